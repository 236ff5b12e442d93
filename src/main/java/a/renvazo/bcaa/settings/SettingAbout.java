/*
 * Shows the about screen by loading the settings_about layout and setting the navigation bar
 * title, with no further logic.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;

import android.os.Bundle;

public class SettingAbout extends ApplicationNavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_about);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_ABOUT_THIS_APP));
	
	}
}
