/*
 * Shows the url stored on RewardActivity in an embedded WebView with a progress bar. loadUI
 * inflates the layout and calls the activity's hideOrShowPopup. initData then reads the url,
 * installs the page and chrome clients, sets JavaScript, DOM storage, cache and layer options, and
 * finally loads the page. The chrome client drives the bar's progress, and the bar is hidden once
 * the first page content becomes visible.
 */
package com.renvazo.a.ama_reward.core.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.base.mvp.BaseFragment;
import com.renvazo.a.ama_reward.core.RewardActivity;

public class OfferWebFragment extends BaseFragment {

    /**
     * Copied from the activity in initData, which OfferDetailsFragment sets just before switching
     * screens.
     */
    private String url;
    private WebView webview;
    private ProgressBar probar;
    /**
     * Set to true in onPageFinished.
     */
    boolean alertShowed = false;
    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        probar = rootView.findViewById(R.id.probar);
        webview = rootView.findViewById(R.id.webview);
        ((RewardActivity) getActivity()).hideOrShowPopup();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_offer_web;
    }

    @Override
    public void initData() {
        super.initData();
        url =((RewardActivity)getActivity()).getWebUrl();
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A starting value of 5 gives the bar some visible progress before the chrome
                // client reports any.
                probar.setProgress(5);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                alertShowed = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from handling the navigation itself: http and
                // https urls are loaded in this same view, and other schemes are not loaded.
                if(url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The bar is hidden once content is visible; nothing shown here makes it visible
                // again for later pages.
                probar.setVisibility(View.GONE);

            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                probar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setBlockNetworkImage(false);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // SDK 19 is Android 4.4, the first release with a Chromium-based WebView.
        if (Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The load comes after the settings, so the page is fetched with JavaScript, DOM storage
        // and no cache already in effect.
        webview.loadUrl(url);
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // On screen 7 the back button is not shown again.
        if(BaseActivity.currentScreen!=7)
        ((RewardActivity) getContext()).showBackButton();
    }
}
