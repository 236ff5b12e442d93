/*
 * Runs an OAuth authorization-code sign-in inside a WebView. It builds the authorization URL from
 * app settings for the current club, loads it with member headers, and intercepts any redirect
 * whose query carries "code=". The code is stored, and a member or non-member login action starts
 * depending on the static isNonMember flag. Event "100" and event "200" results either finish back
 * to the map-login caller or set up a signed-in session and restart at screen 4. The skip dialog
 * and the ui-change code 99 complete the two exit paths, and onDestroy clears cookies and the
 * WebView after a delay.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.LoginWithNonMemberAction;
import a.renvazo.actions.LoginWithOauthAction;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;

public class OauthLogin extends ApplicationNavigationActivity implements View.OnClickListener {

	/**
	 * Static and reset on every onCreate from the "non_member" extra. Only an extra equal to
	 * "true", ignoring case, sets it.
	 */
	public static boolean isNonMember;
	
	private RelativeLayout banner;
	private ImageButton back;
	private ImageView logo;
	private LinearLayout skip;
	private WebView webview;
	/**
	 * Set once an authorization code is caught. It keeps onPageFinished from closing the progress
	 * bar while the login action runs.
	 */
	private boolean showProgress;
	
	public OauthLogin() {
		haveMenu = false;
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oauth_login);
		
		//not allow swipe menu
		notAllowSwipMenu();
		
		if (getIntent().getStringExtra("non_member") != null
				&& getIntent().getStringExtra("non_member").equalsIgnoreCase("true")) {
			isNonMember = true;
		} else {
			isNonMember = false;
		}
		
		banner = (RelativeLayout) findViewById(R.id.oauth_banner);
		changeBannerBackgroundColor(banner);

		back = (ImageButton) findViewById(R.id.oauth_back);
		back.setOnClickListener(this);
		
		skip = (LinearLayout) findViewById(R.id.oauth_skip);
		skip.setOnClickListener(this);

		logo = (ImageView) findViewById(R.id.oauth_logo);
		updateBannerImage(logo);
		
		webview = (WebView)findViewById(R.id.oauth_web);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProcessBar(getString(R.string.TXT_STR_RR_REQUESTING));
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(!showProgress)
					closeProcessBar();
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// The base handler cancels the load, and an error dialog is then shown in its
				// place.
				super.onReceivedSslError(view, handler, error);
				
				MessageDialog d = new MessageDialog(OauthLogin.this, "1000", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR), getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_SSL), new String[]{getString(R.string.MSG_BTN_DISMISS)});
				d.show();
				
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				closeProcessBar();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				try {

					// A URL that cannot be parsed throws, and returning false in the catch lets
					// the WebView load it itself.
					URL url1=new URL(url);
					String query=url1.getQuery();

					

					if (query!=null&&query.contains("code=")) {
						showProgress = true;

						// Takes the value from the first pair that starts with "code=". For
						// example, "state=x&code=ab12" stores "ab12".
						String param[]=query.split("&");
						for (String pair : param) {
							if (pair.startsWith("code=")) {
								ProfileTools.getInstance().setAccessCode(pair.substring(5));
								break;
							}
						}

						if(OauthLogin.isNonMember) {
							ProfileTools.getInstance().setValidMemberStatus(false);
							new LoginWithOauthAction(OauthLogin.this).startNonMember();
						} else {
							ProfileTools.getInstance().setValidMemberStatus(true);
							new LoginWithOauthAction(OauthLogin.this).start();
						}
						return true;
					}else{
						// Links ending in ".pdf" are opened through an online document viewer;
						// every other link loads in this same WebView.
						if (url.endsWith(".pdf")) {
							view.loadUrl("https://docs.google.com/viewer?url="+url);
						}else	
							view.loadUrl(url);

						return true;
					}
				} catch (Exception e) {
					return false;
				}
			}

		});

		String[] infos=new String[]{"authorization_url","client_id","redirect_url","scope"};
		String[] values = null;
		try {
			// If the lookup throws, an error dialog shows and values stays null, so authURL stays
			// empty and nothing is loaded.
			values = AppInfoTools.getAppInfoByKeys(ProfileTools.getInstance().getClubID(),infos, OauthLogin.isNonMember);
		} catch (Exception e) {
			MessageDialog d = new MessageDialog(OauthLogin.this, "1000", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR), getString(R.string.MSG_TXT_UNKNOWN_ERROR), new String[]{getString(R.string.MSG_BTN_DISMISS)});
			d.show();
		}
		
		String authURL="";
			
		if (values!=null) {
			// values holds, in order, the authorization URL, client ID, redirect URL and scope,
			// matching the order of infos.
			authURL=values[0]+"?client_id="+values[1]+"&redirect_uri="+values[2]+"&response_type=code&scope="+values[3];
		}
		
		HashMap<String, String> headers=new HashMap<String, String>();
		String memberNumber=ProfileTools.getInstance().getMemberNumber();
		// Each header is added only when its profile value is non-empty.
		if(!memberNumber.equals(""))
			headers.put("Member_Number", memberNumber);
		
		String postalCode=ProfileTools.getInstance().getPostalCode();
		if(!postalCode.equals(""))
			headers.put("Postal_Code", postalCode);

		Log.e("authURL", authURL);
		if (!authURL.equals("")) {
			webview.loadUrl(authURL,headers);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==back){
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				super.clickBackKey();
			}
		}else if(v==skip){
			
			String buttons[]={getResources().getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog d=new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,"",getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), buttons);
			d.setOnDialogListener(this);
			d.show();
		}
	}

	@Override
	public void clickBackKey() {
		if(webview.canGoBack()){
			webview.goBack();
		}else{
			super.clickBackKey();
		}
	}
	

	@Override
	public void onDialogClick(String what, int position, String value) {
		// Tag "10000" is the skip dialog, which has one button, so any click takes this branch.
		if (what.equals("10000")) {
			// When started from the map login, skipping just clears that flow's flags and closes;
			// otherwise it continues as a non-member sign-in.
			if (AAAMapLogin.isAAALogin) {
				AAAMapLogin.isAAALogin = false;
				AAAMapLogin.isOAuthSkip = true;
				finish();
			} else {
				//show process bar and call api
				showProcessBar(getString(R.string.TXT_STR_LAUNCH_LOADING));
				ProfileTools.getInstance().setValidMemberStatus(false);
				new LoginWithNonMemberAction(this,"200").start();
			}
		}else{
			super.onDialogClick(what, position, value);
		}
	}
	
	@Override
	public void onHandleEvent(String what, Hashtable<String, String> obj) {
		if(what.equals("100")) {
			// A profile not marked as a valid member falls back to the non-member login, whose
			// result returns as "200".
			if (!ProfileTools.getInstance().isValidateMember()) {
				showProcessBar(getString(R.string.TXT_STR_LAUNCH_LOADING));
				ProfileTools.getInstance().setValidMemberStatus(false);
				new LoginWithNonMemberAction(this,"200").start();
			} else if (ProfileTools.getInstance().checkMemberStatus(this)) {
				if (AAAMapLogin.isAAALogin) {
					//Set cusKey
					ProfileTools.getInstance().dlCustKey(getApplicationContext());

					// Code 99 is handled in onUiChangeFromHandle, which closes this screen with
					// RESULT_OK.
					HandlerHelper.getInstance().sendOnUiChangeEvent(6000, 99, this);
				} else {
					closeProcessBar();
					
					Globals.displayPopUps=true;
					// commit writes the three popup flags before the screen stack is cleared and
					// screen 4 starts.
					SharedPreferences.Editor editor = Globals.store.edit();
					editor.putBoolean("show_popup_3", true);
					editor.putBoolean("show_popup_1", true);
					editor.putBoolean("show_popup_2", true);
					editor.commit();

					ProfileTools.getInstance().setSignIn();
					cleanScreens();
					cleanAllPrev();
					startScreenWithClean(4);
				}
			} else {
				// A failed member-status check still completes sign-in the same way as the success
				// branch.
				closeProcessBar();

				Globals.displayPopUps=true;
				SharedPreferences.Editor editor = Globals.store.edit();
				editor.putBoolean("show_popup_3", true);
				editor.putBoolean("show_popup_1", true);
				editor.putBoolean("show_popup_2", true);
				editor.commit();

				ProfileTools.getInstance().setSignIn();
				cleanScreens();
				cleanAllPrev();
				startScreenWithClean(4);
			}
		} else if(what.equals("200")) {
			// Handles the non-member login result with the same two exits as event "100", but
			// without a member-status check.
			if (AAAMapLogin.isAAALogin) {
				//Set cusKey
				ProfileTools.getInstance().dlCustKey(getApplicationContext());

				HandlerHelper.getInstance().sendOnUiChangeEvent(6000, 99, this);
			} else {
				Globals.displayPopUps = true;
				SharedPreferences.Editor editor = Globals.store.edit();
				editor.putBoolean("show_popup_3", true);
				editor.putBoolean("show_popup_1", true);
				editor.putBoolean("show_popup_2", true);
				editor.commit();

				ProfileTools.getInstance().setSignIn();
				cleanScreens();
				cleanAllPrev();
				startScreenWithClean(4);
			}
		}
	}
	@Override
	public boolean onUiChangeFromHandle(int wat) {
		switch (wat) {
			case 99:
				closeProcessBar();
				AAAMapLogin.isAAALogin = false;
				AAAMapLogin.isOAuthSkip = true;

				ProfileTools.getInstance().setSignIn();

				// Copies club ID, postal code and member number from the profile into the Club and
				// User objects and persists them before returning RESULT_OK to the caller.
				Club c = Club.getInstance(this);
				c.setClubcode(String.valueOf(ProfileTools.getInstance().getClubID()));
				c.setPostalCode(ProfileTools.getInstance().getPostalCode());
				c.setAssociation("caa");
				c.persist(getApplicationContext());
				User u = User.getInstance(getApplicationContext());
				u.setMemberNumber(ProfileTools.getInstance().getMemberNumber());
				u.persist(getApplicationContext());

				setResult(RESULT_OK);
				finish();
				break;
			default:
				super.onUiChangeFromHandle(wat);
				break;
		}
		return true;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cleanup waits for the zoom-controls timeout plus 1000 ms, since built-in zoom controls
		// are on. Clearing cookies, cache and history means the next visit starts a fresh
		// authorization.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				CookieManager.getInstance().removeAllCookie();
				if(webview != null) {
					webview.clearCache(true);
					webview.clearHistory();
					webview.destroy();
				}

			}
		}, ViewConfiguration.getZoomControlsTimeout() + 1000);
	}
}
