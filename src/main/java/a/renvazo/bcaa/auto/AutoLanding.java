/*
 * Landing screen whose body is the server's dynamic buttons of group "101". onResume rebuilds them
 * each time the screen shows, server events rebuild the buttons or the menu, and a tap on a button
 * runs its action through DynamicButtonTools.
 */
package a.renvazo.bcaa.auto;

import a.renvazo.actions.SplashLaunchWithLoginedAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.DynamicContentsDTO;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.ui.DynamicButton;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

/** The auto and driving landing page (screen 101): the server's dynamic buttons of group "101", as the other landing pages show theirs. */
public class AutoLanding extends ApplicationNavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_landing);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.TXT_TITLE_AUTO_LANDING));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up content that changed while another screen was on
		// top.
		createOrRefreshDynamicContent();
	}

	public void createOrRefreshDynamicContent() {
		LinearLayout panel = (LinearLayout) findViewById(R.id.auto_dynamic_manager);
		// Old buttons are removed first, so a refresh replaces them rather than appending.
		panel.removeAllViews();
		DynamicContentsDTO contents = new DynamicContentsDTO(this, "101");
		DynamicButtonTools.createDynamicButton(this, this, panel, "101", contents.get(), true);
		// The contents store is closed once its entries have become buttons.
		contents.close();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof DynamicButton) {
			DynamicButtonTools.actionDynamicButton(this, (DynamicButton) v);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onHandleEvent(String event, Hashtable<String, String> data) {
		// "100003" passes both tests and rebuilds buttons and menu. "100001" rebuilds only the
		// buttons, "100002" only the menu, and any other event is ignored.
		if (event.equals("100001") || event.equals("100003")) {
			createOrRefreshDynamicContent();
		}
		if (event.equals("100002") || event.equals("100003")) {
			createDynamicMenu();
		}
	}

	@Override
	public void onForeground() {
		// Returning to the foreground reruns the signed-in start-up action, with argument 2.
		new SplashLaunchWithLoginedAction(this).start(2);
	}
}
