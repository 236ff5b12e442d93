package a.renvazo.bcaa;

import a.renvazo.actions.SplashLaunchAction;
import a.renvazo.actions.SplashLaunchWithLoginedAction;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.tools.Consts;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import java.util.Hashtable;
import java.util.UUID;

/**
 * The launcher (screen 0, the splash). It starts the app's session with the server: a signed-in user
 * (store "signedIn") runs SplashLaunchWithLoginedAction and goes on to Home (4); anyone else runs
 * SplashLaunchAction and goes on to the member/non-member screen (2). When start-up fails the app cannot
 * start: the dialog "99999999" puts it in the background. ProfileTools is not touched here: it decrypts the
 * stored token with the key getAppInfo delivers.
 */
public class Launch extends ApplicationNavigationActivity {

	private boolean signedIn;

	public Launch() {
		// Set in the constructor, so it is already false when the base onCreate runs.
		haveMenu = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch);

		// The device id the gateway headers carry, made once per install.
		Globals.DevicePIN = Globals.store.getString(Consts.SP_DEVICE_ID, "");
		if (Globals.DevicePIN.equals("")) {
			// Falls back to a random UUID when ANDROID_ID is null or empty. The id is saved once,
			// so later launches reuse it.
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			Globals.DevicePIN = id != null && !id.equals("") ? id : UUID.randomUUID().toString();
			Globals.store.edit().putString(Consts.SP_DEVICE_ID, Globals.DevicePIN).commit();
		}
		SettingsTools.currentLang = SettingsTools.getInstance().getLanguage();
		String pushId = Globals.store.getString(Consts.SP_EMP_PUSH_ID, "");
		// An empty stored id becomes null, the marker for no push id yet.
		Globals.EMPPushID = pushId.equals("") ? null : pushId;

		// Only the exact stored string "true" counts as signed in; a missing or any other value
		// takes the non-member path.
		signedIn = "true".equals(Globals.store.getString(Consts.SP_SIGNED_IN, ""));
		showProcessBar(getString(R.string.TXT_STR_LAUNCH_LOADING));
		if (signedIn) {
			new SplashLaunchWithLoginedAction(this).start();
		} else {
			new SplashLaunchAction(this).start();
		}
	}

	@Override
	public void onHandleEvent(String event, Hashtable<String, String> result) {
		// Any event means start-up finished; the next screen depends only on the signed-in flag
		// read in onCreate.
		closeProcessBar();
		startScreenWithClean(signedIn ? SCREEN_HOME : SCREEN_MEMBER_DEFINE);
	}

	@Override
	public void showErrorDialog(String statusCode, String eventCode, String errorMessage) {
		closeProcessBar();
		String[] buttons = { getString(R.string.MSG_BTN_DISMISS) };
		MessageDialog dialog;
		// Both dialogs use the same id "99999999"; only the title and text change, depending on
		// whether the device has a network.
		if (!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
			dialog = new MessageDialog(this, "99999999", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_NO_INTERNET),
					getString(R.string.MSG_TXT_NO_INTERNET), buttons);
		} else {
			dialog = new MessageDialog(this, "99999999", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR),
					getString(R.string.MSG_TXT_GETAPPINFO_FAIL), buttons);
		}
		dialog.setOnDialogListener(this);
		dialog.show();
	}
}
