/*
 * Runs the home screen: it shows the member greeting, the login or logout area, server-driven
 * dynamic buttons, a tips pager, a swipe-open member card with a CODE_128 barcode, and a live
 * service tracker. Five overlay flags record what covers the screen (GPS alert, French warning,
 * tips, member card, drawer). While any of them is set, a push broadcast only sets pendingRefresh,
 * and tryRefresh later runs that held refresh once everything is closed. Call details are polled
 * in a fixed order: onResume requests them and sets needAddTimer, the first "1002" reply in
 * onHandleEvent schedules a 30-second timer, and onPause or a logout cancels it. Logout runs in
 * order from the "1000" dialog to AsyncLogout, then to LogMemberValidationAction, then to the
 * "200" branch of onHandleEvent.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.GetCallDetailAction;
import a.renvazo.actions.LogMemberValidationAction;
import a.renvazo.actions.RefreshNonMemberHomeAction;
import a.renvazo.actions.SplashLaunchWithLoginedAction;
import a.renvazo.actions.UpdateAppLanguageAction;
import a.renvazo.adapter.MainPagerAdapter;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.data.DynamicContentsDTO;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.listener.SubmitClaimStateListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.FireBaseTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.UploadFileTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.DynamicButton;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.gun0912.tedpermission.PermissionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The activity is its own gesture listener for member card flings, its own page listener for the
 * tips pager dots, and its own drawer listener so that drawerOpen follows the side menu.
 */
@SuppressLint({"DefaultLocale", "ResourceAsColor"})
public class Home extends ApplicationNavigationActivity implements SubmitClaimStateListener, View.OnTouchListener,
	GestureDetector.OnGestureListener, OnGoogleMapListener, ViewPager.OnPageChangeListener, DrawerLayout.DrawerListener {

	// Polls call details every 30 seconds once started by addTimerTaskOfGetCallDetails. It is
	// cancelled and nulled in onPause, when the tracker has nothing to show, and before logout.
	private Timer checkServiceTracker;

	
	// Whenever onHandleEvent runs and this is non-null, it is written to the profile as the member
	// number and then cleared, so it is applied at most once.
	String membership;

	/**
	 * swipe member card
	 */
	private GestureDetector mGestureDetector;

	// Minimum horizontal travel in pixels between the down and up points for onFling to treat a
	// gesture as a swipe. With a minimum speed of 0, any nonzero horizontal velocity passes.
	private final static int FLING_MIN_DISTANCE = 20;
	/**
	 * Fling Minimum Speed
	 */
	private final static int FLING_MIN_VELOCITY = 0;

	private TextView serviceTrackerButton;
	private TextView homeHello;

	private LinearLayout dotView;
	// Buttons of the tip pages. The set ending in 1 belongs to the first tip and the set ending in
	// 3 to the add-vehicle tip. Next buttons move the pager and close buttons hide it.
	private Button btnNext1, btnNext2, btnNext3;
	private Button btnClose1, btnClose2, btnClose3;
	private Button btnHT;
	private TextView noShow1, noShow2, noShow3;
	private ImageView imageOpen, imageClose, imageCard;

	// Tip pages inflated in showPopupWindowMessage and handed to adapter, which backs the pages
	// ViewPager inside pagerLayout.
	private View popup1, popup2, popup3;
	private ViewPager pages;
	private MainPagerAdapter adapter;
	private RelativeLayout pagerLayout;

	// Built once on the first showMemberDialog call and reused afterwards. Its dismiss listener
	// clears memberCardOpened.
	private Dialog memberDialog;
	private LinearLayout scrollChild;
	private ScrollView scroll_home;
	private ImageView upArrow, downArrow;
	private ImageButton logoutIcon;
	private LinearLayout layoutLogin, layoutLogout;
	// Written by AsyncLogout on its background thread and read in onPostExecute on the UI thread
	// to choose between finishing the logout and showing an error.
	private boolean canLogout;
	private TextView homePersonName;
	private TextView homePersonLocation;
	private TextView homePersonMemberSince;
	private LinearLayout homePerson;
	private LinearLayout linearLayoutServiceTracker;
	// Each of these flags is true while its overlay is on screen. While any is true, a push
	// refresh is deferred through pendingRefresh. onPause resets all five but leaves
	// pendingRefresh as it is.
	private boolean memberCardOpened = false;
	private boolean gpsAlertOpen = false;
	private boolean tipsOpen = false;
	private boolean frenchWarningOpen = false;
	private boolean pendingRefresh = false;
	private boolean drawerOpen = false;
	// Mirrors the stored "displayFrenchWarning" preference, which defaults to true until
	// showFrenchWarning has run once.
	private boolean displayFrenchWarning = true;

	// Index of the selected tip page, with 99 meaning none yet. It restores the page when the tips
	// reappear and tells actionChangePage which dot to reset.
	private int previousTip = 99;

	// Task run by checkServiceTracker. It is kept so it can be cancelled together with the timer.
	TimerTask callDetailsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FireBaseTools.start(getApplicationContext(), ProfileTools.getInstance().getClubID());

		ProfileTools.getInstance().dlCustKey(this.getApplicationContext());

		setContentView(R.layout.home);
		createCustomNavigationBar(1, "");
		serviceTrackerButton = (TextView) findViewById(R.id.home_screen_svc_tracker);
		serviceTrackerButton.setOnClickListener(this);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		homePerson = (LinearLayout) findViewById(R.id.home_person);
		homePersonName = (TextView) findViewById(R.id.homePersonName);
		homePersonName.setTypeface(tf2);
		homePersonMemberSince = (TextView) findViewById(R.id.homePersonMemberSince);
		homePersonLocation = (TextView) findViewById(R.id.homePersonLocation);
		homeHello = (TextView) findViewById(R.id.homeHello);
		homeHello.setTypeface(tf);
		// The detector reports flings to this activity. onTouch feeds it events from the greeting
		// block and the member card layout.
		mGestureDetector = new GestureDetector(this);

		imageOpen = (ImageView) findViewById(R.id.home_open);
		imageCard = (ImageView) findViewById(R.id.home_call_louder);
		linearLayoutServiceTracker = (LinearLayout) findViewById(R.id.linearLayoutServiceTracker);

		RSOTools.getInstance().getRoadsideCsiID();

		// An empty member number marks a non-member, so the personal greeting block is hidden.
		if (ProfileTools.getInstance().getMemberNumber().equals("")) {
			homePerson.setVisibility(View.GONE);
		} else {
			homePersonName.setText(
					", " + ProfileTools.getInstance().getFirstName());
			// The label is recased to an initial capital with the rest in lowercase, so a label
			// "MEMBER SINCE" becomes "Member since", followed by a space and the stored date.
			homePersonMemberSince.setText(getString(R.string.TXT_LBL_PERSONAL_GREETING_MEMBER_SINCE).substring(0, 1).toUpperCase() +
				getString(R.string.TXT_LBL_PERSONAL_GREETING_MEMBER_SINCE).substring(1).toLowerCase() + " " +
				ProfileTools.getInstance().getMemberSince());
			homePersonLocation.setText(ProfileTools.getInstance().getCity() + ", " + ProfileTools.getInstance().getProvince());
		}

		// check this app need log out
		layoutLogout = (LinearLayout) findViewById(R.id.layout_logout);
		layoutLogin = (LinearLayout) findViewById(R.id.layout_login);
		// The club's "secure_login" setting decides the login area. With OAuth login, a non-empty
		// access token shows logout and hides login, and an empty token does the reverse. Without
		// OAuth, only the logout area is hidden. onResume repeats this check.
		String oauth = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "secure_login");
		if (AppInfoTools.isOauthLogin(oauth)) {
			if (!ProfileTools.getInstance().getAccessToken().equals("")) {
				layoutLogin.setVisibility(View.GONE);
				layoutLogout.setVisibility(View.VISIBLE);
			} else {
				layoutLogin.setVisibility(View.VISIBLE);
				layoutLogout.setVisibility(View.GONE);
			}
		} else {
			layoutLogout.setVisibility(View.GONE);
		}

		// The language update is only sent once a push ID is known.
		if (Globals.EMPPushID != null && !Globals.EMPPushID.equals("")) {
			new UpdateAppLanguageAction(this).start();
		}

		/**
		 * Hide the logout icon on the French version of the app
		 */
		if (SettingsTools.getInstance().getLanguage() == 1) {
			logoutIcon = (ImageButton) findViewById(R.id.logout_icon);
			logoutIcon.setVisibility(View.GONE);
		}

		/**
		 * Show French Warning Popup on the French version of the app
		 */
		if (SettingsTools.getInstance().getLanguage() == 1 && Globals.displayFrenchWarning) {
			// The warning needs both the session flag and the stored preference. showFrenchWarning
			// clears both, so later launches read false and skip it.
			displayFrenchWarning = Globals.store.getBoolean("displayFrenchWarning", true);
			if (displayFrenchWarning) {
				frenchWarningOpen = true;
				showFrenchWarning();
			}
		}

		scrollChild = (LinearLayout) findViewById(R.id.home_scroll_child);
		scroll_home = (ScrollView) findViewById(R.id.scroll_home);
		scroll_home.setOnTouchListener(this);
		upArrow = (ImageView) findViewById(R.id.home_up_arrow);
		downArrow = (ImageView) findViewById(R.id.home_down_arrow);

		// Without this listener, drawerOpen would never change and a push refresh held back by the
		// drawer would not run on close.
		drawerLayout.setDrawerListener(this);

		// Activity start
		if (Globals.reload) {
			// The flag is cleared before the action starts, so only this creation runs the
			// non-member refresh. The logout branch of onHandleEvent sets it again.
			showPriorityProcessBar();
			Globals.reload = false;
			new RefreshNonMemberHomeAction(this).start();
		}
	}

	// Refresh only when nothing is covering the screen and a refresh is pending
	private void tryRefresh() {
		// Example: a push arrives while the drawer is open, so pendingRefresh becomes true.
		// onDrawerClosed clears drawerOpen and calls this. With the other four flags false,
		// refreshScreen(4, null) runs once and pendingRefresh is cleared.
		boolean notificationsPending = gpsAlertOpen || frenchWarningOpen || tipsOpen || memberCardOpened || drawerOpen;
		if (!notificationsPending && pendingRefresh) {
			pendingRefresh = false;
			refreshScreen(4, null);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Only records the state. A push arriving now is deferred by the receiver.
		drawerOpen = true;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Closing the drawer is one of the points where a held-back refresh can run.
		drawerOpen = false;
		tryRefresh();
	}

	/**
	 * Dialog to display no GPS has been turned ON
	 * if user taps SETTINGS will take to the Phone Setting options called LOCATION SOURCE SETTINGS
	 */
	private void showDialogGPS() {
		// The dialog cannot be cancelled by back or an outside tap, so only its buttons close it.
		// The negative slot carries the settings label and opens the system location settings. The
		// positive slot carries the cancel label.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);

		String message = getString(R.string.TXT_LBL_TURN_ON_GPS);
		String settings = getString(R.string.TXT_BTN_SETTINGS);
		String cancel = getString(R.string.TXT_BTN_CANCEL);

		alertDialog.setMessage(message);
		alertDialog.setInverseBackgroundForced(true);

		alertDialog.setNegativeButton(settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Home.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
			}
		});

		alertDialog.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Both buttons dismiss the dialog, so both paths clear gpsAlertOpen here and give a
		// deferred refresh its chance.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				gpsAlertOpen = false;
				tryRefresh();
			}
		});

		alertDialog.create().show();
	}

	/**
	 * Dialog warning about the French version of the app, shown only once
	 */
	private void showFrenchWarning() {
		// The dialog cannot be cancelled and has a single dismiss button, whose dismissal clears
		// frenchWarningOpen and may run a held-back refresh.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);

		String message = getString(R.string.MSG_TXT_FRENCH_WARNING);
		String title = getString(R.string.MSG_TTL_FRENCH_WARNING);
		String dismiss = getString(R.string.TXT_BTN_DISMISS);

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(dismiss, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				frenchWarningOpen = false;
				tryRefresh();
			}
		});

		alertDialog.create().show();

		/*
		 * Store dontDisplayFrenchWarning.
		 * */
		Globals.displayFrenchWarning = false;
		// The preference is written right after show() rather than on dismiss, so the warning does
		// not return even if the activity ends before the user taps dismiss. commit() writes
		// synchronously.
		displayFrenchWarning = false;
		SharedPreferences.Editor edit = Globals.store.edit();
		edit.putBoolean("displayFrenchWarning", displayFrenchWarning);
		edit.commit();
	}

	/**
	 * Shows the tips pager with the tips that are still enabled
	 */
	@SuppressLint("ResourceAsColor")
	public void showPopupWindowMessage() {
		// tipsOpen is raised first so a push arriving during setup is deferred. It is lowered
		// again in the else branch when nothing is shown.
		tipsOpen = true;

		// The first tip needs both its "show_popup_1" preference and Globals.showRememberedTip().
		// The add-vehicle tip needs "show_popup_3" and the same check.
		boolean isShowingOneTip = Globals.store.getBoolean("show_popup_1", true) &&
			Globals.showRememberedTip();

		boolean isShowingAnotherTip = false;
		if (Globals.store.getBoolean("show_popup_2", true)) {
			if (ProfileTools.getInstance().getMemberNumber().equals("")) {
				isShowingAnotherTip = true;
			}
		}

		boolean isShowingLastTip = Globals.store.getBoolean("show_popup_3", true) &&
			Globals.showRememberedTip();
		// Globals.displayPopUps is cleared once the tips are shown. Because onResume calls this
		// method on every resume, the tips appear only once until that flag is set again.
		if (Globals.displayPopUps && (isShowingOneTip || isShowingLastTip)) {
			Globals.displayPopUps = false;

			// Both stay disabled while the pager covers the screen. Each close path in onClick
			// turns them back on.
			setActionBarClickable(false); // disable click action bar
			notAllowSwipMenu(); // disable slide action from drawer
			LayoutInflater mInflater = LayoutInflater.from(this);
			adapter = new MainPagerAdapter();
			pagerLayout = (RelativeLayout) findViewById(R.id.home_viewGroup);
			pagerLayout.setVisibility(View.VISIBLE);
			pages = (ViewPager) findViewById(R.id.home_viewpager);
			pages.setAdapter(adapter);

			if (isShowingOneTip) {
				popup1 = mInflater.inflate(R.layout.custom_popwindow,
					null);

				TextView title1 = (TextView) popup1.findViewById(R.id.popwindow_title);
				TextView message1 = (TextView) popup1.findViewById(R.id.popwindow_message);
				message1.setText(getResources().getString(R.string.TXT_LBL_DESC_VIEW_1));
				btnNext1 = (Button) popup1.findViewById(R.id.popup_button_2);
				btnNext1.setOnClickListener(this);
				btnClose1 = (Button) popup1.findViewById(R.id.popup_button_1);
				btnClose1.setOnClickListener(this);
				noShow1 = (TextView) popup1.findViewById(R.id.popwindow_other_message);
				noShow1.setOnClickListener(this);
				ImageView arrow1 = (ImageView) popup1.findViewById(R.id.bubble_right);
				arrow1.setVisibility(View.INVISIBLE);
				adapter.addView(popup1);
			}
			if (isShowingLastTip) {
				popup3 = mInflater.inflate(R.layout.custom_popwindow, null);
				LinearLayout add_linearLayout = (LinearLayout) popup3.findViewById(R.id.popup_linearLayout);
				// Moves the bubble content 40 px right and 200 px down inside the page, in pixels
				// rather than dp.
				add_linearLayout.setX(40);
				add_linearLayout.setY(200);

				TextView title3 = (TextView) popup3.findViewById(R.id.popwindow_title);
				title3.setText("+");
				title3.setTextColor(getResources().getColor(R.color.pop_button_blue));

				TextView message3 = (TextView) popup3.findViewById(R.id.popwindow_message);
				message3.setText(getResources().getString(R.string.TXT_LBL_TIPS_ADD_VEHICLE_INFO));
				btnClose3 = (Button) popup3.findViewById(R.id.popup_button_1);
				btnClose3.setText(getResources().getString(R.string.TXT_BTN_ADD_VEHICLES_NOW));
				btnClose3.setOnClickListener(this);
				btnNext3 = (Button) popup3.findViewById(R.id.popup_button_2);
				btnNext3.setVisibility(View.GONE);
				noShow3 = (TextView) popup3.findViewById(R.id.popwindow_other_message);
				noShow3.setOnClickListener(this);
				noShow3.setText(getResources().getString(R.string.TXT_BTN_CLOSE));
				RelativeLayout bubble_layout = (RelativeLayout) popup3.findViewById(R.id.bubble_layout);
				bubble_layout.setVisibility(View.INVISIBLE);
				adapter.addView(popup3);
			}

			dotView = (LinearLayout) findViewById(R.id.home_dot_view);
			// Old dots are removed first so repeated calls do not pile up. One dot is added per
			// adapter page, sized to the normal dot bitmap with a 10 px right margin.
			dotView.removeAllViews();
			Bitmap normalbitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_dot_normal);
			for (int i = 0; i < adapter.getCount(); i++) {
				Button dot = new Button(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					normalbitmap.getWidth(), normalbitmap.getHeight());

				params.setMargins(0, 0, 10, 0);
				dot.setLayoutParams(params);
				dot.setBackgroundResource(R.drawable.icon_dot_normal);
				dotView.addView(dot);
			}

			pages.setOnPageChangeListener(this);
			// Restores the last selected page. Example: with two tips and previousTip 1, the pager
			// opens on the add-vehicle tip and its dot is highlighted.
			if (this.previousTip != 99) {
				pages.setCurrentItem(this.previousTip);
				this.actionChangePage(this.previousTip);
			} else {
				pages.setCurrentItem(0);
				this.actionChangePage(0);
			}
		} else {
			tipsOpen = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		/**
		 * Show NO INTERNET CONNECTION when required
		 */
		if (!GlobalsConnection.isNetworkAvailable(this.getApplicationContext())) {
			// This check only shows a message. The rest of onResume runs whether or not there is a
			// connection.
			String messageCode = "noInternet";
			String title = this.getResources().getString(R.string.MSG_TTL_NO_INTERNET);
			String message = this.getResources().getString(R.string.MSG_TXT_NO_INTERNET);
			String[] buttons = { this.getResources().getString(R.string.MSG_BTN_DISMISS) };
			MessageDialog dialog = new MessageDialog(this, messageCode, MessageDialog.STYLE_HORIZONTAL_1, title, message, buttons);
			dialog.show();
		}

		/**
		 * Check this app's logout status again, the access token may have changed.
		 * */
		String oauth = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "secure_login");
		if (AppInfoTools.isOauthLogin(oauth)) {
			if (!ProfileTools.getInstance().getAccessToken().equals("")) {
				layoutLogin.setVisibility(View.GONE);
				layoutLogout.setVisibility(View.VISIBLE);
			} else {
				layoutLogin.setVisibility(View.VISIBLE);
				layoutLogout.setVisibility(View.GONE);
			}
		} else {
			layoutLogout.setVisibility(View.GONE);
		}

		// false clears the dynamic area before rebuilding, so each resume shows the current
		// buttons once.
		createOrRefreshDynamicContent(false);

		if (ClaimTools.hasUploadingClaim()) {
			// If there are any uploading claims starts the uploading class
			UploadFileTools.getInstance(this).startTools();
		}

		this.showPopupWindowMessage();

		// Only a non-blank, valid member number starts call-detail polling. needAddTimer makes the
		// first "1002" reply schedule the 30-second timer.
		if (!ProfileTools.getInstance().getMemberNumber().trim().equals("") &&
			ValidateTools.isValidMemberShipNumber(ProfileTools.getInstance().getMemberNumber())) {
			new GetCallDetailAction(this, "1002").start();
			this.needAddTimer = true;
		}
		// register PushNotification listener
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			new IntentFilter("new_push"));

		// A "membership_card" value of "0" hides the card icons. Any other value lets the card
		// open either by tapping imageOpen or by swiping the greeting block, whose touches reach
		// the gesture detector through onTouch.
		try {
			String canshowVCard = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "membership_card");
			if (canshowVCard.equalsIgnoreCase("0")) {
				imageOpen.setVisibility(View.GONE);
				imageCard.setVisibility(View.GONE);
			} else {
				imageOpen.setVisibility(View.VISIBLE);
				imageCard.setVisibility(View.VISIBLE);
				imageOpen.setOnClickListener(this);
				homePerson.setOnTouchListener(this);
				homePerson.setLongClickable(true);
			}
		} catch (Exception ex) {
			// membership_card key can't be found
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location is requested only when the permission or GPS is missing. If permission is
		// granted with GPS on, the location service starts. With GPS off, the GPS dialog is shown
		// once per Globals.displayLocationWarning.
		if (!GPSTools.checkLocationPermission(this) || !GPSTools.checkGps(this)) {
			com.gun0912.tedpermission.PermissionListener permissionListener = new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					if (GPSTools.checkGps(Home.this)) {

						startLocationService(Home.this);

					} else {
						if (Globals.displayLocationWarning) {
							// When the setting are changed the location must be updated
							GPSTools.locationLastKnow = null;
							gpsAlertOpen = true;
							showDialogGPS();
							// set false and make stop drawing dialog
							Globals.displayLocationWarning = false;
						}
					}
				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				}
			};

			if (!GPSTools.checkGps(this)) {
				// The cached last location is cleared while GPS is off, so an old fix is not
				// reused.
				GPSTools.locationLastKnow = null;
			}

			BaseActivity.setAndroidPermissionListener(this, permissionListener, new String[] { "android.permission.ACCESS_FINE_LOCATION" },
				this.getResources().getString(R.string.ALERT_LOC_PERMISSION));
		}
	}

	@Override
	public void onPause() {
		// Polling and the push receiver are only active while the screen is resumed. A later
		// onResume starts both again.
		super.onPause();
		if (this.checkServiceTracker != null) {
			this.checkServiceTracker.cancel();
			this.checkServiceTracker = null;
		}
		if (this.callDetailsTask != null) {
			this.callDetailsTask.cancel();
			this.callDetailsTask = null;
		}
		// a call-details reply that comes after the pause adds no poll timer
		this.needAddTimer = false;
		// unregister PushNotification listener
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

		// Overlays are treated as closed after a pause, so a deferred refresh is not blocked by
		// stale flags on the next resume.
		tipsOpen = false;
		gpsAlertOpen = false;
		frenchWarningOpen = false;
		drawerOpen = false;
		memberCardOpened = false;
	}

	// PushNotification triggers this receiver
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same five flags as tryRefresh. A push during any overlay waits and
			// otherwise refreshes at once.
			if (gpsAlertOpen || frenchWarningOpen || tipsOpen || memberCardOpened || drawerOpen) {
				pendingRefresh = true;
			} else {
				refreshScreen(4, null);
			}
		}
	};

	// create new dynamic content
	public void createOrRefreshDynamicContent(boolean refresh) {
		// With refresh false, existing views are removed before adding. With true, new buttons are
		// appended to what is there. The DTO is closed once its data has been passed on.
		LinearLayout dynamic_manager = (LinearLayout) findViewById(R.id.home_dynamic_manager);
		if (!refresh)
			dynamic_manager.removeAllViews();
		DynamicContentsDTO dynamicContentsDTO = new DynamicContentsDTO(this, "100");
		DynamicButtonTools.createDynamicButton(this, this, dynamic_manager, "100",
			dynamicContentsDTO.get(), true);
		dynamicContentsDTO.close();
	}

	@Override
	public void onClick(View view) {
		// While the card is closed, every control is dispatched. While it is open, only the card
		// icon, the close icon and the menu button act, and all other clicks go to the parent
		// handler.
		if (!(memberCardOpened)) {
			if (view instanceof DynamicButton) { // click on dynamic button such as "shop online" button
				DynamicButtonTools.actionDynamicButton(this, (DynamicButton) view);
			} else if (view == serviceTrackerButton) {
				this.setScreen(114);
			}
			/**
			 * Click on Member info. for swipe action
			 */
			else if (view == imageOpen) {
				showMemberDialog();
			} else if (view == imageClose) {
				memberCardOpened = false;
				allowSwipMenu();
				memberDialog.dismiss();
			} else if (view == btnNext1) {
				// Index 1 is the second page. btnNext2 instead jumps to the last page, getCount()
				// minus one.
				pages.setCurrentItem(1);
			} else if (view == btnNext2) {
				pages.setCurrentItem((adapter.getCount() - 1));
			} else if (view == btnClose3) { // go add vehicle
				// Adding a vehicle turns off all three tips and the remembered tips before opening
				// screen 505.
				SharedPreferences.Editor edit = Globals.store.edit();
				edit.putBoolean("show_popup_1", false);
				edit.putBoolean("show_popup_2", false);
				edit.putBoolean("show_popup_3", false);
				edit.commit();
				Globals.setRememberedTips(false);

				setScreen(505);
			} else if (view == btnClose1 || view == btnClose2 || view == noShow3) {
				// Only noShow3 turns the tips off for good. btnClose1 and btnClose2 just hide the
				// pager, so the tips can come back when Globals.displayPopUps allows.
				if (view == noShow3) {
					SharedPreferences.Editor edit = Globals.store.edit();
					edit.putBoolean("show_popup_3", false);
					edit.putBoolean("show_popup_1", false);
					edit.putBoolean("show_popup_2", false);
					edit.commit();
					Globals.setRememberedTipsLast(false);
				}
				// GONE takes the whole pager out of layout, so none of its views take clicks.
				pagerLayout.setVisibility(View.GONE); // GONE to disable all click in layout.

				tipsOpen = false;
				tryRefresh();
				setActionBarClickable(true); // enable actionBar click
				allowSwipMenu();
			} else if (view == noShow1) {
				// Turns all tips off, removes the first page from the adapter and hides the pager.
				SharedPreferences.Editor edit = Globals.store.edit();
				edit.putBoolean("show_popup_3", false);
				edit.putBoolean("show_popup_1", false);
				edit.putBoolean("show_popup_2", false);
				edit.commit();
				Globals.setRememberedTips(false);

				adapter.removeView(pages, popup1);
				pagerLayout.setVisibility(View.INVISIBLE);

				tipsOpen = false;
				tryRefresh();
				setActionBarClickable(true); // enable actionBar click
				allowSwipMenu();
			} else if (view == noShow2) {
				SharedPreferences.Editor edit = Globals.store.edit();
				edit.putBoolean("show_popup_3", false);
				edit.putBoolean("show_popup_1", false);
				edit.putBoolean("show_popup_2", false);
				edit.commit();

				adapter.removeView(pages, popup2);
				pagerLayout.setVisibility(View.INVISIBLE);

				tipsOpen = false;
				tryRefresh();
				setActionBarClickable(true); // enable actionBar click
				allowSwipMenu();
			} else {
				super.onClick(view); // at default all click to handle.
			}
		} else if (view == imageOpen) {
			showMemberDialog();
		} else if (view == imageClose) {
			memberCardOpened = false;
			allowSwipMenu();
			memberDialog.dismiss();
		} else if (view.getId() == R.id.actionbar_btnMenu) {
			// With the card open, the menu button first closes the card and re-enables the drawer
			// swipe, then lets the parent handle the menu.
			memberCardOpened = false;
			allowSwipMenu();
			memberDialog.dismiss();
			super.onClick(view);
		} else {
			super.onClick(view);
		}
	}

	@Override
	public boolean onUiChangeFromHandle(int reason) {
		// Reasons 88888 and 1 both rebuild the dynamic buttons before the parent handles the
		// reason.
		if (reason == 88888) {
			createOrRefreshDynamicContent(false);
		}

		if (reason == 1) {
			createOrRefreshDynamicContent(false);
		}
		return super.onUiChangeFromHandle(reason);
	}

	@Override
	public void onHandleEvent(String groupOfClass, Hashtable<String, String> result) {
		if (groupOfClass.equals("100001")) { // ShopOnline
			createOrRefreshDynamicContent(false);
		}

		if (groupOfClass.equals("100002")) { // Dynamic menus
			this.createDynamicMenu();
		}

		if (groupOfClass.equals("100003")) {
			this.showProgress = false;
			closeProcessBar();

			createOrRefreshDynamicContent(false);
			this.createDynamicMenu();

		}

		// Runs for every event group, before the group-specific branches below.
		if (this.membership != null) {
			ProfileTools.getInstance().setMemberNumber(this.membership);
			this.membership = null;
		}

		if (groupOfClass.equals("1002")) { // call details for the live service tracker
			String showServiceTracker = AppInfoTools.getAppInfoByKey(ProfileTools.getInstance().getClubID(), "st_enabled");
			String callEta = RSOTools.getInstance().getCallEta();
			String callState = RSOTools.getInstance().getCallState();

			// The tracker is hidden and polling stops unless "st_enabled" is "1" and the call has
			// both an ETA and a state. The early return skips the timer logic.
			if (!(showServiceTracker.equals("1")) || callEta == null || callEta.equals("") || callState == null || callState.equals("")) {
				if (this.checkServiceTracker != null) {
					this.checkServiceTracker.cancel();
					this.checkServiceTracker = null;
				}
				if (this.callDetailsTask != null) {
					this.callDetailsTask.cancel();
					this.callDetailsTask = null;
				}

				linearLayoutServiceTracker.setVisibility(View.GONE);
				return;
			}

			linearLayoutServiceTracker.setVisibility(View.VISIBLE);

			TextView textView = (TextView) findViewById(R.id.textViewETATime);
			TextView textView2 = (TextView) findViewById(R.id.textViewETAAMPM);

			// the last two characters are the AM/PM part
			String timeText = callEta.substring(0, callEta.length() - 2);
			String ampmText = callEta.substring(callEta.length() - 2);
			textView.setText(timeText);
			textView2.setText(ampmText);

			ImageView imageView = (ImageView) findViewById(R.id.server_tracker_process);

			// Language 0 uses the English drawables and any other language the French ones. Each
			// state code picks its drawable, and an unrecognised code leaves the image unchanged.
			if (SettingsTools.getInstance().getLanguage() == 0) {
				if (callState.equals("AS")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_assigned));
				} else if (callState.equals("ER")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_euroute));
				} else if (callState.equals("DI")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_despached));
				} else if (callState.equals("OS") || callState.equals("UT")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_arrived));
				}
			} else {
				if (callState.equals("AS")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_assigned_fr));
				} else if (callState.equals("ER")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_euroute_fr));
				} else if (callState.equals("DI")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_despatched_fr));
				} else if (callState.equals("OS") || callState.equals("UT")) {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_arrived_fr));
				}
			}

			// needAddTimer is set only by onResume and cleared here and in onPause, so each resume
			// schedules at most one timer from this reply.
			if (this.needAddTimer) {
				this.addTimerTaskOfGetCallDetails();
				this.needAddTimer = false;
			}
		} else if (groupOfClass.equals("200")) { // logout of app.

			// store popup preferencs in a variable
			boolean show_popup3 = Globals.store.getBoolean("show_popup_3", true);
			boolean show_popup1 = Globals.store.getBoolean("show_popup_1", true);
			boolean show_popup2 = Globals.store.getBoolean("show_popup_2", true);

			// store shared preferences in a variable
			int clubID = ProfileTools.getInstance().getClubID();
			String postalCode = ProfileTools.getInstance().getPostalCode();

			// add a reset of the token
			ProfileTools.getInstance().setAccessToken("");

			ProfileTools.getInstance().logout(this.getApplicationContext());

			ProfileTools.getInstance().setSignIn(); // set sign in screen, not display any buttons at sign
			// in.
			ProfileTools.getInstance().setPostalCode(postalCode); // this field must be saved, this will be set
			// when logout.
			ProfileTools.getInstance().setClubID(clubID); // this field must be saved, this will be set when
			// logout.

			// make blank the member identification
			ProfileTools.getInstance().setMemberNumber("");

			SharedPreferences.Editor edit = Globals.store.edit();
			edit.putBoolean("show_popup_3", show_popup3);
			edit.putBoolean("show_popup_1", show_popup1);
			edit.putBoolean("show_popup_2", show_popup2);
			edit.commit();

			// Clearing messages, setting Globals.reload and resetting ClientState lets the next
			// home creation run the non-member refresh from a clean state.
			Message.messages.clear();
			Globals.reload = true;
			ClientState = -1;

			showProgress = false;

			closeProcessBar();

			// clean previous activity.
			cleanScreens();

			// The back stack is cleared before screen 4 starts, so the logged-in screens cannot be
			// returned to.
			startScreenWithClean(4);
		}
	}

	// The member check is repeated because this is called from a network reply. The task first
	// runs 30000 ms after scheduling and then every 30000 ms on the timer's thread, each run
	// reporting back through onHandleEvent with "1002".
	public void addTimerTaskOfGetCallDetails() {
		if (!ProfileTools.getInstance().getMemberNumber().trim().equals("") &&
			ValidateTools.isValidMemberShipNumber(ProfileTools.getInstance().getMemberNumber())) {
			this.checkServiceTracker = new Timer();
			this.callDetailsTask = new TimerTask() {
				@Override
				public void run() {
					new GetCallDetailAction(Home.this, "1002").start();
				}
			};
			this.checkServiceTracker.schedule(this.callDetailsTask, 30000L
				, 30000L);
		}
	}

	// True from onResume until the first "1002" reply that schedules the timer, or until onPause
	// clears it.
	private boolean needAddTimer;

	@Override
	public void onBackGround() {
		// A stored tracking ID starts the relaunch action with this activity and mode 1. Otherwise
		// it starts with no activity and no mode.
		if (Globals.TrackingID != null && !Globals.TrackingID.equals("")) {
			new SplashLaunchWithLoginedAction(this).start(1);
		} else {
			new SplashLaunchWithLoginedAction(null).start();
		}
	}

	@Override
	public void onForeground() {
		// Coming back to the foreground always starts the relaunch action in mode 2.
		new SplashLaunchWithLoginedAction(this).start(2);
	}

	@Override
	public void onDialogClick(String groupOfClass, int tag, String result) {

		// Only tag 1 of the "1000" dialog logs out. Polling stops first so no call-detail reply
		// arrives during logout.
		if (groupOfClass.equals("1000")) { // this is logout or not logged in use.
			if (tag == 1) {

				// stop polling the call details
				if (this.checkServiceTracker != null) {
					this.checkServiceTracker.cancel();
					this.checkServiceTracker = null;
				}
				if (this.callDetailsTask != null) {
					this.callDetailsTask.cancel();
					this.callDetailsTask = null;
				}

				// Call logout now.
				new AsyncLogout().execute();
			}
		}
	}

	/**
	 * For SWIPE open action
	 */
	public void showMemberDialog() {
		// The dialog is built once and reused. Its dismiss listener clears memberCardOpened and
		// runs any refresh that was held back while the card was open.
		// A non-member has no card to show.
		if (ProfileTools.getInstance().getMemberNumber().equals("")) {
			return;
		}
		if (memberDialog == null) { // no member dialog display.
			memberDialog = new Dialog(this, R.style.myDialogTheme);
			memberDialog.setContentView(R.layout.new_person_infomation);
			memberDialog.setCanceledOnTouchOutside(false);
			memberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					memberCardOpened = false;
					tryRefresh();
				}
			});
		}

		// Disable member card and left menu drawer from opening when opens
		memberCardOpened = true;
		// While the card is shown, the drawer cannot be swiped open. Every close path calls
		// allowSwipMenu.
		notAllowSwipMenu();

		final LinearLayout personLayout = (LinearLayout) memberDialog
			.findViewById(R.id.fragment_menulayout);
		// Touches on the card reach the gesture detector through onTouch, so a right fling on the
		// card closes it.
		personLayout.setOnTouchListener(this);
		personLayout.setLongClickable(true);

		imageClose = (ImageView) memberDialog.findViewById(R.id.new_personinfo_close);
		imageClose.setOnClickListener(this);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

		final TextView validThroughText = (TextView) memberDialog.findViewById(R.id.validThroughText);
		validThroughText.setTypeface(tf);
		final TextView validThroughDate = (TextView) memberDialog.findViewById(R.id.validThrough);
		validThroughDate.setTypeface(regular);
		final TextView fullName = (TextView) memberDialog.findViewById(R.id.fullName);
		fullName.setTypeface(tf2);
		final TextView memberNumber1 = (TextView) memberDialog.findViewById(R.id.memberNumber1);
		final TextView memberNumber2 = (TextView) memberDialog.findViewById(R.id.memberNumber2);
		final TextView memberNumber3 = (TextView) memberDialog.findViewById(R.id.memberNumber3);
		final TextView memberNumber4 = (TextView) memberDialog.findViewById(R.id.memberNumber4);
		memberNumber1.setTypeface(tf);
		memberNumber2.setTypeface(tf);
		memberNumber3.setTypeface(tf);
		memberNumber4.setTypeface(tf);

		TextView memberTextInfo = (TextView) memberDialog.findViewById(R.id.member_text_info);
		memberTextInfo.setTypeface(tf);
		// Finds the physical-card phrase inside the info text and sets a sans-serif span over
		// exactly that phrase. Example: a phrase starting at index 12 with length 8 spans 12 to
		// 20.
		if (memberTextInfo != null) {
			int sansSerifIndex = -1;
			String text = memberTextInfo.getText().toString();
			String sansSerif = this.getResources().getString(R.string.TXT_LBL_PHYSICAL_MEMBER_CARD);
			sansSerifIndex = text.indexOf(sansSerif);
			SpannableStringBuilder str = new SpannableStringBuilder(text);
			str.setSpan(new TypefaceSpan("sans-serif"), sansSerifIndex, sansSerifIndex + sansSerif.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			memberTextInfo.setText(str);
		}

		final ImageView imageViewBarcode = (ImageView) memberDialog.findViewById(R.id.imageViewBarcode);
		final View dividerBarcode = memberDialog.findViewById(R.id.dividerBarcode);
		ProfileTools profile = ProfileTools.getInstance();

		// The stored expiry is parsed as "yyyy-MM-dd". It is shown as "MMMM dd, yyyy" in English
		// or "dd MMMM yyyy" in Canadian French, and as "N/A" when it cannot be parsed.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = (Date) formatter.parse(profile.getMemberExpiryDate());
			SimpleDateFormat newFormatter;
			if (SettingsTools.getInstance().getLanguage() == 0) {
				newFormatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
			} else {
				newFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.CANADA_FRENCH);
			}
			String memberExpiryDate = newFormatter.format(date);
			validThroughDate.setText(memberExpiryDate);
		} catch (ParseException e) {
			Log.e("Date Parse", "Error parsing expiration date because of: " + e.getMessage());
			validThroughDate.setText("N/A");
		}
		fullName.setText(profile.getFirstName() + " " + profile.getLastName());
		// The number is shown in four groups: characters 0–2, 3–5, 6–12 and 13 to the end. A
		// 16-character number splits 3, 3, 7 and 3.
		memberNumber1.setText(profile.getMemberNumber().substring(0, 3));
		memberNumber2.setText(profile.getMemberNumber().substring(3, 6));
		memberNumber3.setText(profile.getMemberNumber().substring(6, 13));
		memberNumber4.setText(profile.getMemberNumber().substring(13));
		// The "barcode" setting only controls visibility. The bitmap is still generated below.
		if (AppInfoTools.isShowBarcode(AppInfoTools.getAppInfoByKey(profile.getClubID(), "barcode"))) {
			imageViewBarcode.setVisibility(View.VISIBLE);
			dividerBarcode.setVisibility(View.VISIBLE);
		} else {
			imageViewBarcode.setVisibility(View.GONE);
			dividerBarcode.setVisibility(View.GONE);
		}
		try {
			// The barcode spans the screen width and is 30% as tall. A 1080 px wide screen gives a
			// 1080 by 324 image.
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			int height = (int) (width * 0.3);
			Bitmap bitmap = encodeAsBitmap(
				profile.getMemberNumber(), BarcodeFormat.CODE_128, width, height);
			imageViewBarcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		Window window1 = memberDialog.getWindow();
		WindowManager.LayoutParams params = window1.getAttributes();

		window1.setGravity(Gravity.TOP | Gravity.LEFT);
		window1.setWindowAnimations(R.style.dialogWindowAnim);

		DisplayMetrics dm = new DisplayMetrics();

		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		params.x = 0;// change the right/left.
		// The window is pinned top-left at full width and offset down by the custom navigation
		// bar's height, so the card opens just below it.
		params.y = customView.getHeight();// change the top/bottom

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1.0f;
		window1.setAttributes(params);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the card to the activity, which is how the
		// menu button still reaches onClick while the card is open.
		window1.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		memberDialog.show();

		Logger.sendExtendedLogActivityWithEncryption(this, "" + getScreenId(),
			"objectClicked", "nativeButton", "1107",
			"LaunchVirtualCard", null, "", AppInfoTools.encrypt.equalsIgnoreCase("1"),
			"staticButton");
	}

	@Override
	public void onRouteDTO(RouteDTO dto) {

	}

	@Override
	public void onAddress(Hashtable<String, String[]> address) {
		// Only a non-empty result updates the city line. The update runs on the UI thread and
		// stops the location service once the text is set. The progress bar closes in every case.
		if (address != null) {
			if (address.size() > 0) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homePersonLocation.setText(
							address.get("locality")[0] + ", " + address.get("administrative_area_level_1")[0]);
						stopLocationService(Home.this);
					}
				});
			}
		}
		closeProcessBar();
	}

	@Override
	public void onAddress(Vector<String[]> address) {
	}

	@Override
	public void onStateChange(int newState) {

	}

	@Override
	public void onStaticMap(int type, Bitmap bmp) {
	}

	@Override
	public void onStatusChange(String code, int state) {

	}

	/****************************************************************************
	 * MEMBERCARD START SWIPE TO OPEN FROM LAYOUT
	 ****************************************************************************/

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Example: a down at x 300 and an up at x 250 travel 50 px left, which is more than 20, so
		// the card opens. The same travel to the right closes it only if it is showing. The method
		// always returns false.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// left flip open member card screen
			showMemberDialog();
		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// close memberdialog screen for right flip only
			if (memberDialog != null && memberDialog.isShowing()) {
				// right flip close member card screen
				memberCardOpened = false;
				allowSwipMenu();
				memberDialog.dismiss();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// While the card is open, scrolls are consumed so the page behind does not move.
		if (memberCardOpened) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// The up arrow hides at the top. The down arrow hides when the scroll offset plus the
		// visible height equals the content height, e.g. 500 + 1000 == 1500.
		if (view == scroll_home) {
			if (scroll_home.getScrollY() == 0) {
				upArrow.setVisibility(View.INVISIBLE);
			} else {
				upArrow.setVisibility(View.VISIBLE);
			}
			if (scroll_home.getScrollY() + scroll_home.getMeasuredHeight() == scrollChild
				.getMeasuredHeight()) {
				downArrow.setVisibility(View.INVISIBLE);
			} else {
				downArrow.setVisibility(View.VISIBLE);
			}
			// Returning true while the card is open stops the home page from scrolling under it.
			if (memberCardOpened) {
				return true; // return true to avoid touch.
			} else {
				return false;
			}
		} else {
			// Touches from every other view this activity listens to, the greeting block and the
			// card layout, go to the fling detector.
			return mGestureDetector.onTouchEvent(motionevent);
		}
	}

	public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws
		WriterException {
		// Returns null for null contents and for a format the writer rejects. The character-set
		// hint is only added when guessAppropriateEncoding finds a character outside Latin-1.
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		String encoding = this.guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		MultiFormatWriter barCodewriter = new MultiFormatWriter();
		BitMatrix result = null;
		try {
			result = barCodewriter.encode(contents, format, img_width, img_height, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		// Pixels are laid out row by row, so (x, y) is at y * width + x. In a 4-wide matrix, (1,
		// 1) is index 5. Set modules are black and all others white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	private String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			// Any character above 0xFF needs UTF-8. Otherwise null leaves the hints out and the
			// writer uses its default character set.
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	/**
	 * For Jump tips Page
	 *
	 */

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		this.actionChangePage(arg0);
	}

	// The dot view must hold a child at arg0, and previousTip must be a valid child index or 99.
	// The old dot is reset before the new one is marked, so exactly one dot shows as selected.
	public void actionChangePage(int arg0) {
		if (this.previousTip != 99) {
			Button prev = (Button) dotView.getChildAt(this.previousTip);
			prev.setBackgroundResource(R.drawable.icon_dot_normal);
		}
		Button dot = (Button) dotView.getChildAt(arg0);
		dot.setBackgroundResource(R.drawable.icon_dot_selected);
		this.previousTip = arg0;
	}

	@Override
	public boolean onSubmitStateCallBack(int claimState, int subState) {
		return true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/**
	 * Asynctask called when trying to log out from the app the the sernverside code
	 * will verify if this is allowed or not
	 */
	public class AsyncLogout extends AsyncTask {

		/**
		 * Runs on the UI thread before the request. It logs the logout tap and blocks the screen
		 * with the progress bar.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Logger.sendExtendedLogActivityWithEncryption(Home.this, "" + getScreenId(),
				"objectClicked", "nativeButton", "1108",
				"Logout", null, "", AppInfoTools.encrypt.equalsIgnoreCase("1"),
				"staticButton");
			showPriorityProcessBar();
		}

		/**
		 * Runs on the background thread. Any exception, including a failed connection, counts as
		 * the server refusing the logout.
		 */
		public void actionLogout() {
			try {
				String urlToLogout = JSONConnection.getURL("logoutOauth");
				String accessToken = ProfileTools.getInstance().getAccessToken();
				canLogout = JSONConnection.getBooleanResultOAuthGet(urlToLogout, accessToken);
			} catch (Exception e) {
				Log.e("caa logout", "exception when trying to connect to oauth logout " + e.getMessage());
				canLogout = false;
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			actionLogout();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Success marks the member invalid and starts the validation action with "200", whose
			// reply reaches the logout branch of onHandleEvent. On failure the error dialog uses
			// group "10000", which onDialogClick does not act on, so dismissing it only closes it.
			if (canLogout) {
				ProfileTools.getInstance().setValidMemberStatus(false);
				new LogMemberValidationAction(Home.this, "200").start();
			} else {
				Log.e("caa logout", "NON EXCEPTION problem logging out: connection created but not accepted on the server");
				String[] buttons = { Home.this.getResources().getString(R.string.MSG_BTN_DISMISS) };
				MessageDialog messageDialog = new MessageDialog(Home.this, "10000",
					MessageDialog.STYLE_HORIZONTAL_1, Home.this.getString(R.string.MSG_TTL_UNKNOWN_ERROR),
					Home.this.getString(R.string.MSG_TXT_UNKNOWN_ERROR), buttons);
				messageDialog.setOnDialogListener(Home.this);
				messageDialog.show();
				showProgress = false;

				closeProcessBar();
			}
		}
	}
}
