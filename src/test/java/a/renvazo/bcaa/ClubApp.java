package a.renvazo.bcaa;

import static org.robolectric.Shadows.shadowOf;

import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ImageTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.ui.BaseActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIn;

/**
 * Test helper of the club app's tests (a.renvazo.*: start, sign-in and Home; roadside and navigation; insurance):
 * <ul>
 * <li>fresh(): the stand-in server up, the app's static state of an earlier test cleared (add your part's statics
 * to reset() when they must be cleared), the device in Vancouver with location on;</li>
 * <li>launch(): the manifest's launcher through start-up, returning the first screen; member(): from the launcher
 * to Home as a member (postal code, terms, membership number);</li>
 * <li>next(): the screen the program started last, built as Android would; back(): the back key and the screen it
 * leads to;</li>
 * <li>waitFor(): the actions' server calls and the UI thread run until a condition holds; idle() advances the UI
 * thread's clock 50 ms; settle() waits until no action runs;</li>
 * <li>dialog(), message(), title(), press(): the latest MessageDialog, read and answered by button number;
 * shownMessage(): the message of any dialog that shows;</li>
 * <li>browserSignIn(): fills in the club's OAuth sign-in page for the OAuth screen; texts(): what a screen shows.</li>
 * </ul>
 */
public final class ClubApp {

	public static final double[] VANCOUVER = { 49.2827, -123.1207 };
	/** Members of stubs/server/data/club.json. */
	public static final String JANE = "6202731234567892", JANE_POSTAL = "V6B 4Y8";
	public static final String JOHN = "6202731000000011", JOHN_POSTAL = "V5K 0A1";
	/** A member of AMA (272), a club that signs in through OAuth. */
	public static final String ALEX = "6202725550001239", ALEX_POSTAL = "T2P 1J9";

	private static final long TIMEOUT_MS = 20000;

	/** The screens of this test's app that are showing (resumed). */
	private static final List<Activity> shown = new ArrayList<Activity>();

	private ClubApp() {
	}

	/** A new start of the app on this device: server up, no state of an earlier test, location on at Vancouver. */
	public static void fresh() throws Exception {
		StandIn.server();
		reset();
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				shown.add(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				shown.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(VANCOUVER[0]);
		location.setLongitude(VANCOUVER[1]);
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(location);
	}

	/** The screens left showing are left (paused), as a restart leaves them, so that what they run, such as Home's timer, stops. */
	private static void leaveScreens() {
		for (Activity activity : new ArrayList<Activity>(shown)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
		shown.clear();
	}

	/**
	 * The statics a process restart would clear (Robolectric keeps the app's classes between tests), once the
	 * server calls still running have finished.
	 */
	public static void reset() throws Exception {
		leaveScreens();
		settle();
		for (Class<?> type : new Class<?>[] { ProfileTools.class, SettingsTools.class, GPSTools.class, ImageTools.class,
				a.renvazo.org.tools.FileTools.class, a.renvazo.org.tools.HandlerHelper.class, a.renvazo.org.tools.VehicleTools.class,
				a.renvazo.org.tools.RSOTools.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// the receivers of an earlier test's screens (LocalBroadcastManager keeps them in its singleton)
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		Globals.TrackingID = null;
		Globals.EMPPushID = null;
		Globals.DevicePIN = null;
		Globals.MessageCount = 0;
		Globals.logs = null;
		Globals.logExtended = null;
		Globals.logMenuButtons = null;
		Globals.reload = false;
		Globals.displayPopUps = true;
		Globals.displayFrenchWarning = true;
		Globals.displayLocationWarning = true;
		Globals.menuTile = "";
		Globals.JumpFromMenuButton = false;
		Globals.UseAAAMaps = true;
		GPSTools.locationLastKnow = null;
		AppInfoTools.appInfo.clear();
		AppInfoTools.cipherKey = null;
		AppInfoTools.encrypt = "";
		DynamicButtonTools.lastDynamicTime = "last";
		DynamicButtonTools.lastDynamicMenuTime = "last";
		SettingsTools.currentLang = SettingsTools.LANGUAGE_EN;
		SettingsTools.pushSwitch = true;
		BaseActivity.ClientState = 0;
		BaseActivity.state.clear();
		BaseActivity.screens.clear();
		ApplicationNavigationActivity.isforeground = false;
		ApplicationNavigationActivity.run = false;
		ApplicationNavigationActivity.screenName = "";
		Message.messages.clear();
		MessageDetail.selectedMessageID = null;
		OauthLogin.isNonMember = false;
		MemberDefine.isMember = false;
		AAAMapLogin.isAAALogin = false;
		AAAMapLogin.isOAuthSkip = false;
		a.renvazo.org.tools.RSOTools.addressSaved = false;
		a.renvazo.org.tools.RSOTools.currentlocationBitmap = null;
		a.renvazo.org.tools.RSOTools.defaultlocationBitmap = null;
		a.renvazo.org.tools.RSOTools.userCurrentCountry = null;
		a.renvazo.org.tools.MapCategoryTools.clean();
		a.renvazo.org.tools.MapCategoryTools.cachedMapBounds = null;
		a.renvazo.org.tools.CategoryTabsTools.pois.clear();
		a.renvazo.bcaa.navigation.TabController.mapType = 0;
	}

	/** Runs the launcher (Launch) until start-up has opened the next screen, and returns that screen. */
	public static Activity launch() throws Exception {
		Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
		return next(launch);
	}

	/** Waits for the screen the program starts next (after from) and builds it: created, started and resumed. */
	public static Activity next(Activity from) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		waitFor("a new screen after " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		String name = started[0].getComponent() != null ? started[0].getComponent().getClassName()
				: app.getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
		Class<?> type = Class.forName(name);
		@SuppressWarnings("unchecked")
		Class<Activity> activity = (Class<Activity>) type;
		Activity screen = Robolectric.buildActivity(activity, started[0]).setup().get();
		idle();
		return screen;
	}

	/** Lets the UI thread and the actions' server calls run until the condition holds (20 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				AlertDialog shown = showingDialog();
				throw new AssertionError("timed out waiting for " + what
						+ (shown == null ? "" : " (a dialog shows: " + title(shown) + " / " + message(shown) + ")"));
			}
			Thread.sleep(20);
		}
	}

	/** Waits until no action (AsyncTask) is running or waiting and the UI thread has handled their results. */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(20);
		}
	}

	/** Runs what the UI thread has to do in the next 50 ms of its clock (posted tasks, layout, delayed messages). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The back key on the screen, and the screen the program goes back to. */
	public static Activity back(BaseActivity screen) throws Exception {
		screen.clickBackKey();
		idle();
		return next(screen);
	}

	/** Waits for a MessageDialog (or other alert) shown after the ones seen before, and returns it. */
	public static AlertDialog dialog() throws Exception {
		final AlertDialog[] shown = new AlertDialog[1];
		waitFor("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing()) {
					shown[0] = (AlertDialog) latest;
					return true;
				}
				return false;
			}
		});
		return shown[0];
	}

	/** The message of the dialog that shows (a MessageDialog, or a support-library alert), once one shows. */
	public static String shownMessage() throws Exception {
		final String[] text = new String[1];
		waitFor("a message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				TextView message = latest == null || !latest.isShowing() || latest instanceof ProgressDialog ? null
						: (TextView) latest.findViewById(android.R.id.message);
				text[0] = message == null ? null : message.getText().toString();
				return text[0] != null;
			}
		});
		return text[0];
	}

	public static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	public static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Presses the dialog's button by its number (1: the first button the code gave). */
	public static void press(AlertDialog dialog, int number) {
		int[] slots = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		dialog.getButton(slots[number - 1]).performClick();
		idle();
	}

	/** The latest dialog, or null when none is showing. */
	public static AlertDialog showingDialog() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest != null && latest.isShowing() ? latest : null;
	}

	/** Whether a progress bar (ProgressDialog) is showing. */
	public static boolean progressBarShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The texts the screen shows (visible text views, buttons included), top to bottom. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.equals("")) {
				texts.add(text);
			}
		} else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
			texts.add("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static List<String> texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/**
	 * Acts as the browser on the OAuth screen (OauthLogin): opens the sign-in page its web view was given (with
	 * the headers it was given), fills in the form (membership number, null for a non-member, and postal code) and
	 * hands the page's redirect to the screen's web client, which starts the app's sign-in. Returns the page's
	 * text, and the redirect address after "\n".
	 */
	public static String browserSignIn(Activity screen, String number, String postalCode) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.oauth_web);
		String address = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			page.setRequestProperty(header.getKey(), header.getValue());
		}
		String text = read(page);
		String form = new URL(address).getQuery() + (number == null ? "" : "&membership_number=" + URLEncoder.encode(number, "UTF-8"))
				+ "&postal_code=" + URLEncoder.encode(postalCode, "UTF-8");
		HttpURLConnection post = (HttpURLConnection) new URL(address.substring(0, address.indexOf('?'))).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write(form.getBytes("UTF-8"));
		String redirect = post.getHeaderField("Location");
		if (redirect == null) {
			return text + "\n" + read(post);
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		idle();
		return text + "\n" + redirect;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * From the launcher to Home as a member of a club without OAuth: postal code and terms on the first screen,
	 * "I am a member", then the membership number.
	 */
	public static Home member(String postalCode, String number) throws Exception {
		Activity define = launch();
		type(define, R.id.member_define_postal_code, postalCode);
		((android.widget.CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		click(define, R.id.member_define_member);
		Activity cdx = next(define);
		type(cdx, R.id.member_cdx_txtMemberNumber, number);
		click(cdx, R.id.member_cdx_btnContinue);
		return (Home) next(cdx);
	}

	/** From the launcher to Home as a member of an OAuth club (e.g. AMA: ALEX, ALEX_POSTAL): the club's sign-in page. */
	public static Home oauthMember(String postalCode, String number) throws Exception {
		Activity define = launch();
		type(define, R.id.member_define_postal_code, postalCode);
		((android.widget.CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		click(define, R.id.member_define_member);
		Activity oauth = next(define);
		browserSignIn(oauth, number, postalCode);
		return (Home) next(oauth);
	}
}
