/*
 * Shows the battery quote from the string extras of the starting intent (iyear, cmake, cmodel,
 * cengine, ccustomfit, MemberPrice, NonMemberPrice). It makes no request itself.
 */
package a.renvazo.bcaa.auto;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;

import android.os.Bundle;
import android.widget.TextView;

/** Battery quote, step two (screen 103): the vehicle and the battery's member and non-member prices, as get_battery_quote answered. */
public class BatteryResult extends ApplicationNavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_result);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.TXT_TITLE_BATTERY_QUOTE));
		// Year "2015", make "M" and model "X" read "2015 M X". A missing make keeps both spaces:
		// "2015  X".
		show(R.id.battery_result_vehicle, extra("iyear") + " " + extra("cmake") + " " + extra("cmodel"));
		show(R.id.battery_result_engine, extra("cengine"));
		show(R.id.battery_result_battery, extra("ccustomfit"));
		show(R.id.battery_result_member_price, extra("MemberPrice"));
		show(R.id.battery_result_non_member_price, extra("NonMemberPrice"));
	}

	private String extra(String name) {
		// A missing extra becomes "", so the field shows empty rather than the word null.
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
