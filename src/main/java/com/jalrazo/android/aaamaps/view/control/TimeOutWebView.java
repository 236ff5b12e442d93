/*
 * WebView that gives up on a page load after a time limit. Each loadUrl restarts a delayed
 * Runnable on a Handler, and the client callbacks keep isLoading true only while a load is in
 * progress. If the Runnable fires while isLoading is still true, it stops the load and calls
 * onPageLoadTimeOut. The other client and chrome callbacks are passed on to a single
 * TimeOutWebViewListener, which may be null.
 */
package com.jalrazo.android.aaamaps.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TimeOutWebView extends WebView {

    /**
     * Created in initWebView. The no-argument Handler binds to the constructing thread's Looper,
     * so the view must be built on a thread that has one.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Milliseconds, with a default of 60000 (one minute). It is read at each loadUrl, so a change
     * applies to the next load.
     */
    private int timeOut = 60000;
    /**
     * Set true only by onPageStarted. It is cleared by page finish, an error, 100% progress, a URL
     * the listener overrides, or the timeout.
     */
    private boolean isLoading = false;
    private TimeOutWebViewListener timeOutWebViewListener;

    public TimeOutWebView(Context context) {
        super(context);
        initWebView();
    }

    public TimeOutWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public TimeOutWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public TimeOutWebViewListener getTimeOutWebViewListener() {
        return timeOutWebViewListener;
    }

    public void setTimeOutWebViewListener(TimeOutWebViewListener timeOutWebViewListener) {
        this.timeOutWebViewListener = timeOutWebViewListener;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Removing the old callback first leaves only the latest load's timer pending. Navigations
        // that do not go through loadUrl do not restart the timer.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, timeOut);
    }


    private void initWebView() {
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (timeOutWebViewListener != null) {
                    result = timeOutWebViewListener.shouldOverrideUrlLoading(view, url);
                    // When the listener handles the URL itself, the WebView does not load it, so
                    // the load is no longer counted as in progress.
                    if (result) {
                        isLoading = false;
                    }
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoading = false;
                if (timeOutWebViewListener != null) {
                    timeOutWebViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoading = true;
                if (timeOutWebViewListener != null) {
                    timeOutWebViewListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                if (timeOutWebViewListener != null) {
                    timeOutWebViewListener.onPageFinished(view, url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100% counts as loaded even if onPageFinished arrives later.
                if (newProgress == 100) {
                    isLoading = false;
                }

                if (timeOutWebViewListener != null) {
                    timeOutWebViewListener.onProgressChanged(view, newProgress);
                }
            }
        });

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // With no listener set, the onPageLoadTimeOut call throws after stopLoading. The
                // catch prints the stack trace instead of letting the exception propagate.
                try {
                    if (isLoading) {
                        TimeOutWebView.this.stopLoading();
                        timeOutWebViewListener.onPageLoadTimeOut();

                        isLoading = false;
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        };
    }

    public interface TimeOutWebViewListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);

        void onPageLoadTimeOut();
    }
}
