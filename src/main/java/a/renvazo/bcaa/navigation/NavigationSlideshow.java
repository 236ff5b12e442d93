/*
 * Shows the page at NavigationDetail.strSlideShowUrl in a WebView built in code and added to the
 * webViewLayout container. A progress dialog is handed to HttpsWebViewClient, and cancelling that
 * dialog stops the load. JavaScript is enabled, zoom is disabled, and saving of passwords and form
 * data is turned off. Any failure during setup is printed, leaving rootView inflated without the
 * page.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.R;
import a.renvazo.org.web.HttpsWebViewClient;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class NavigationSlideshow extends TabFragment {
    public WebViewClient webViewClient;
    public WebView webView;
    public NavigationSlideshow() {}

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.navigation_slideshow, container, false);

        try {
            final ProgressDialog progressdialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressdialog.setMessage(getString(R.string.TXT_STR_LOADING));
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    webView.stopLoading();
                }
            });
            LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.webViewLayout);
            // This class never shows the dialog itself; the client receives it along with a null
            // second argument.
            webViewClient = new HttpsWebViewClient(progressdialog,null);
            webView = new WebView(getActivity());
            // Filling the parent in both directions lets the page take the whole container.
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(webViewClient);
            WebSettings webSettings = webView.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            layout.addView(webView);
            // The URL is read from a static field when the UI is built, so it must be set before
            // this fragment loads.
            webView.loadUrl(NavigationDetail.strSlideShowUrl);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            Log.d("CAA", "url being sent "+NavigationDetail.strSlideShowUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
