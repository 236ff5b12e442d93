/*
 * Shows a progress dialog from each page start to its finish, then tells the optional listener
 * PAGE_FINISHED. The dialog and the listener may both be null.
 */
package a.renvazo.org.web;

import a.renvazo.org.listener.OnUIChangeListener;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps page loads inside the web view and shows the progress dialog while a page loads; the listener, when
 * given, is told PAGE_FINISHED.
 */
public class HttpsWebViewClient extends WebViewClient {

	public static final int PAGE_FINISHED = 1;

	private final ProgressDialog progress;
	private final OnUIChangeListener listener;

	public HttpsWebViewClient(ProgressDialog progress, OnUIChangeListener listener) {
		this.progress = progress;
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps every link inside this web view instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The isShowing checks keep repeated start or finish callbacks from showing or dismissing
		// the dialog twice.
		if (progress != null && !progress.isShowing()) {
			progress.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (listener != null) {
			listener.onUiChangeFromHandle(PAGE_FINISHED);
		}
	}
}
