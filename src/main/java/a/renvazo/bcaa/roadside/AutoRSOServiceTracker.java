/*
 * Shows the club's web-based service tracker inside a WebView and keeps navigation within it. The
 * page address is built from a per-club base URL plus the member number, postal code and a
 * language code, and it is first loaded with a "platform" header. Page start, finish and error
 * callbacks show and hide the shared progress bar. Both back controls step through the WebView
 * history before leaving the screen. An event carrying a "location" argument reloads the view at
 * that address.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AutoRSOServiceTracker extends ApplicationNavigationActivity
{
	public WebView     actualWebView;
	public WebViewClient webViewClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_rso_servicetracker);
		createCustomNavigationBar(4, "SERVICE TRACKER");
		actualWebView = ((WebView) findViewById(R.id.webView));

		WebSettings settings = actualWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Caching is turned off, so each load fetches the tracker from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		actualWebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				closeProcessBar();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				showProcessBar();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				closeProcessBar();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)

			{
				// PDFs are shown through an online document viewer
				if (url.endsWith(".pdf"))
				{
					view.loadUrl("https://docs.google.com/viewer?url=" + url);
				}
				else
				{
					view.loadUrl(url);
				}
				// Returning true after loading the URL in this view keeps every link inside the
				// screen rather than handing it to another app.
				return true;
			}

		});

		String serviceTrackerUrl = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "service_tracker_url");
		String memberNumberString = "&membershipNumber=" + ProfileTools.getInstance().getMemberNumber();
		String postalCodeString = "&postalCode=" + ProfileTools.getInstance().getPostalCode();

		// Each added parameter starts with "&" and is joined directly onto the stored base value
		// with no "?" added. Language 0 maps to "en" and any other value to "fr".
		serviceTrackerUrl = serviceTrackerUrl + memberNumberString + postalCodeString + "&lang=" + (SettingsTools.getInstance().getLanguage() == 0 ? "en" : "fr");
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("platform", "android");

		// The extra header goes only with this first load; later loads from link clicks, back
		// steps or onHandleEvent are sent without it.
		actualWebView.loadUrl(serviceTrackerUrl, extraHeaders);
		showProcessBar();

	}

	/**
	 * The toolbar back button follows the same rule as the hardware back key.
	 */
	@Override
	public void actionBack(ImageButton button)
	{
		// Go back in the page history if there's any
		if ((actualWebView).canGoBack())
		{
			(actualWebView).goBack();
		}
		else
		{
			super.clickBackKey();
		}
	}

	@Override
	public void clickBackKey()
	{
		// Go back in the page history if there's any
		if ((actualWebView).canGoBack())
		{
			(actualWebView).goBack();
		}
		else
		{
			super.clickBackKey();
		}
	}

	@Override
	public void onHandleEvent(String eventID, Hashtable<String, String> args)
	{

		// The progress bar is closed for every event, even ones with no usable location.
		closeProcessBar();
		if (args == null)
		{
			return;
		}
		String url = args.get("location");
		if (url == null)
		{
			return;
		}
		actualWebView.loadUrl(url);

	}

}
