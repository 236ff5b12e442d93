/*
 * Opens the "url" extra in a WebView under a navigation bar titled with the upper-cased "title"
 * extra. JavaScript, DOM storage, zoom and geolocation are turned on, and the cache is cleared
 * before loading. The Browser client shows the progress bar when a page starts (unless the
 * activity is finishing) and closes it when the page finishes or an error occurs. On an error it
 * also opens a one-button dialog, and it keeps every link inside the WebView. Geolocation prompts
 * are granted only to the start URL's origin and are not retained.
 */
package a.renvazo.bcaa.more;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class WebRSO extends ApplicationNavigationActivity {
    public Browser client;
    public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		setContentView(R.layout.web_rso);
		// The "title" extra must be present, because calling toUpperCase on null throws.
		createCustomNavigationBar(4, title.toUpperCase());


        webView = (WebView) findViewById(R.id.rso_web);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.clearCache(true);
		webView.requestFocusFromTouch();

		client = new Browser();
		webView.setWebViewClient(client);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Because the retain flag is false, the answer is not remembered and each request
                // prompts again. An origin with an explicit port 443 is denied against a start URL
                // without a port, since getPort gives 443 versus -1.
                callback.invoke(origin, isSameOrigin(origin, url), false);

            }
        };
        webView.setWebChromeClient(webChromeClient);

		webView.loadUrl(url);

	}


	@Override
	public void clickBackKey() {
		super.clickBackKey();
	}

	/**
	 * The result is false if either string is null or the first lacks a scheme or host; scheme and
	 * host are compared ignoring case, and ports must match exactly.
	 */
	private static boolean isSameOrigin(String first, String second) {
		if (first == null || second == null)
			return false;
		Uri a = Uri.parse(first);
		Uri b = Uri.parse(second);
		return a.getScheme() != null && a.getHost() != null
				&& a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}

    private class Browser extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeProcessBar();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The isFinishing check keeps the bar from being shown on an activity that is closing.
            if (!isFinishing())
                showProcessBar();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            closeProcessBar();
            // The dialog ID "1000" with a single dismiss button tells the user the external page
            // failed.
            MessageDialog messageDialog = new MessageDialog(WebRSO.this,
                    "1000", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_UNKNOWN_ERROR),
                    getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_EXTERNAL_URL_FAILED), new String[] { getString(R.string.MSG_BTN_DISMISS) });
            messageDialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load every URL itself instead of handing it to
            // another app.
            return false;
        }
    }
}
