/*
 * Shows a web page, passed in by intent extras for its URL, title and whether to send an auth
 * token, inside a WebView that keeps all navigation in-app. A WebViewClient ties the activity's
 * progress bar to page loads and shows a dismiss dialog when loading fails. Back presses, from
 * both the toolbar button and the hardware key, step back through the WebView history before
 * leaving the screen.
 */
package a.renvazo.bcaa.more;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Presents a generic web resource.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class MyDynamicWeb extends ApplicationNavigationActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	String url = getIntent().getStringExtra("url");
	String titleText = getIntent().getStringExtra("title");
	String tokenized = getIntent().getStringExtra("tokenized");
	
	setContentView(R.layout.settings_faq);
	// A null or empty title gives an empty navigation-bar title; otherwise it is shown
	// upper-cased.
	createCustomNavigationBar(4, (titleText != null && !titleText.equals("") ? titleText.toUpperCase() : "").toUpperCase());

	
	webView = (WebView) findViewById(R.id.settings_faq_web);
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setBuiltInZoomControls(true);
	webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	webView.getSettings().setDomStorageEnabled(true);

	// The progress bar opens on each page start and closes on either finish or error, so a failed
	// load does not leave it spinning.
	webView.setWebViewClient(new WebViewClient() {

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		closeProcessBar();
		String title = MyDynamicWeb.this.getString(R.string.MSG_TTL_UNKNOWN_ERROR);
		String message = MyDynamicWeb.this.getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_EXTERNAL_URL_FAILED);
		String[] btnLabels = { MyDynamicWeb.this.getString(R.string.MSG_BTN_DISMISS) };
		new MessageDialog(MyDynamicWeb.this, "1000", MessageDialog.STYLE_HORIZONTAL_1, title, message, btnLabels).show();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		closeProcessBar();
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Skips the progress bar while the activity is finishing, since a page can start loading
		// during teardown.
		if (!MyDynamicWeb.this.isFinishing()) {
		    showProcessBar();
		}
	    }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending exactly in ".pdf" (case-sensitive) are loaded through the online
            // document viewer with the link appended. All other links load in this same WebView,
            // and returning true stops the system from handling them.
            if(url.endsWith(".pdf")){
                view.loadUrl("https://docs.google.com/viewer?url="+url);
                return true;
            }
            view.loadUrl(url);

            return true;
        }
	});

	// Only an exact "true", compared without case, adds the bearer-token header. The header is
	// sent only with this first load; links followed later are loaded without it.
	if ((tokenized != null) && (tokenized.equalsIgnoreCase("true"))) {
	    Map<String, String> headers = new HashMap<String, String>();
	    String token = ProfileTools.getInstance().getAccessToken();
	    headers.put("Authorization", "Bearer " + token);
	    webView.loadUrl(url, headers);
	} else {
	    webView.loadUrl(url);
	}
    }

    @Override
    public void actionBack(ImageButton button) {
	// Goes back one page in web history while there is one, and only then falls through to the
	// activity's normal back action.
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
