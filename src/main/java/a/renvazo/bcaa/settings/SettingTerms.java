/*
 * Shows the terms page in a WebView with JavaScript enabled, choosing the English or French asset
 * from the language setting. Both the toolbar back button and the back key step back through
 * WebView history before leaving the screen.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.SettingsTools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;

@SuppressLint("SetJavaScriptEnabled")
public class SettingTerms extends ApplicationNavigationActivity {

	public WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_faq);
		
		createCustomNavigationBar(4, getString(R.string.TXT_LBL_P5_AGREE_CONDITIONS));
		webView = (WebView)findViewById(R.id.settings_faq_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// Language 0 selects the English page; any other value selects French.
		if(SettingsTools.getInstance().getLanguage() == 0){
			webView.loadUrl("file:///android_asset/terms_en.html");
		}else{
			webView.loadUrl("file:///android_asset/terms_fr.html");
		}
		
	}
	
	@Override
	public void actionBack(ImageButton v) {
		// Each back press pops one WebView page while history exists, so only a press on the first
		// page leaves the screen.
		if(webView.canGoBack()){
			webView.goBack();
		}else
			super.actionBack(v);
	}
	
	@Override
	public void clickBackKey() {
		if(webView.canGoBack()){
			webView.goBack();
		}else
			super.clickBackKey();
	}
	
	
}
