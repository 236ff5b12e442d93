/*
 * Shows the FAQ page in a WebView with JavaScript enabled. The progress bar shows while a page
 * loads and closes when loading finishes. The request URL gets a language parameter from the
 * stored setting, and the first request carries device details as extra headers. Both the
 * on-screen back button and the hardware back key step back through the WebView history first, and
 * leave the screen only when no earlier page remains.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.SettingsTools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled") public class SettingFAQ extends ApplicationNavigationActivity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_faq);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_FAQ));

		webView = (WebView) findViewById(R.id.settings_faq_web);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				closeProcessBar();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				showProcessBar();
			}

		});

		String faqURL = "https://motorclub.example/service-war/getFaq";

		// Language 0 requests English; any other stored value requests French.
		if (SettingsTools.getInstance().getLanguage() == 0) {
			faqURL += "?device=android" + "&language=" + "en";

		} else {
			faqURL += "?device=android" + "&language=" + "fr";
		}

		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("platform", Globals.DeviceType);
		headers.put("model", Globals.DeviceModel);
		// The app_version header is a fixed value, not read from the package.
		headers.put("app_version", "3");
		headers.put("make", Globals.DeviceMake);
		headers.put("serial_number", Globals.DevicePIN);
		headers.put("os_version", Globals.DeviceOSVersion);

		webView.loadUrl(faqURL, headers);
	}

	@Override
	public void actionBack(ImageButton button) {

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.actionBack(button);
		}
	}

	@Override
	public void clickBackKey() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.clickBackKey();
		}
	}
}
