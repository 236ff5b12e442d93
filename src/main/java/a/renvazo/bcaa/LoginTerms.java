package a.renvazo.bcaa;

import a.renvazo.org.tools.SettingsTools;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;

/** The terms and conditions (screen 3), opened from the sign-in screen's terms link: the terms page of the app's language. */
public class LoginTerms extends ApplicationNavigationActivity {

	private WebView webView;

	public LoginTerms() {
		// Set in the constructor so it is already in place when the base class's onCreate runs.
		haveMenu = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses the FAQ layout, whose web view shows the terms page here.
		setContentView(R.layout.settings_faq);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.TXT_LBL_P5_AGREE_CONDITIONS));
		setMenuBtnHidden();
		webView = (WebView) findViewById(R.id.settings_faq_web);
		// Any language other than English gets the French page.
		webView.loadUrl(SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? "file:///android_asset/terms_en.html"
				: "file:///android_asset/terms_fr.html");
	}

	@Override
	public void actionBack(ImageButton v) {
		clickBackKey();
	}
}
