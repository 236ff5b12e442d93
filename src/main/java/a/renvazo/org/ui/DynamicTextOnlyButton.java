package a.renvazo.org.ui;

import a.renvazo.bcaa.R;
import a.renvazo.org.tools.SettingsTools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A server-sent button that shows only its text (bannerType textOnlyButton), in the app's language. */
public class DynamicTextOnlyButton extends DynamicButton {

	public DynamicTextOnlyButton(Context context, String screenID, String[] data, View.OnClickListener listener, boolean isReward) {
		super(context, screenID, data, R.layout.dynamic_text_button);
		TextView text = (TextView) findViewById(R.id.dynamic_button_text);
		// data[3] is the English text; data[4], the French one, is used for every language but
		// English.
		text.setText(SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? data[3] : data[4]);
		setOnClickListener(listener);
	}
}
