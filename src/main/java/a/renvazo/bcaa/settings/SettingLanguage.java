/*
 * Lets the user switch between English and French. Tapping the row that is not already active
 * records the pending choice in SettingsTools.currentLang, shows a progress bar and posts UI
 * change event 1000 through HandlerHelper. onUiChangeFromHandle then checks the network and calls
 * updateLanguage, which either starts UpdateAppLanguageAction with code "2000" or, with no push
 * ID, calls onHandleEvent with "2000" directly. Only on "2000" is the stored language replaced by
 * the pending one; the texts, menu and a log entry are then refreshed.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.actions.UpdateAppLanguageAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.httpconnect.HttpConnectionControll;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.FileTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.SettingsTools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLanguage extends ApplicationNavigationActivity implements OnUIChangeListener {

	private LinearLayout settingsEN, settingsFR;
	private ImageView settingsENIndex, settingsFRIndex;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_language);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_LANGAUGE_SETTINGS));
	
		settingsEN = (LinearLayout) findViewById(R.id.settings_en);
		settingsEN.setOnClickListener(this);

		settingsENIndex = (ImageView) findViewById(R.id.settings_en_index);

		settingsFR = (LinearLayout) findViewById(R.id.settings_fr);
		settingsFR.setOnClickListener(this);

		settingsFRIndex = (ImageView) findViewById(R.id.settings_fr_index);

		title = (TextView) findViewById(R.id.settings_title);

		setLanguage();
	}

	@Override
	public void onClick(View v) {

		if (v == settingsEN) {

			// Tapping the active language does nothing; the new value lives only in currentLang
			// until a success result, so a failure leaves the stored setting unchanged.
			if (SettingsTools.getInstance().getLanguage() != 0) {

				SettingsTools.currentLang = 0;

				showProcessBar(getString(R.string.TXT_STR_RR_SUBMITTING));

				// Work continues in onUiChangeFromHandle when code 1000 is delivered.
				HandlerHelper.getInstance().sendOnUiChangeEvent(1000, this);
			}

		} else if (v == settingsFR) {

			if (SettingsTools.getInstance().getLanguage() != 1) {

				SettingsTools.currentLang = 1;

				showProcessBar(getString(R.string.TXT_STR_RR_SUBMITTING));

				HandlerHelper.getInstance().sendOnUiChangeEvent(1000, this);
			}
		

		} else if (v.getId() == R.id.actionbar_main_btnBack) {

			onPrevState();

		} else {
			super.onClick(v);
		}
	}

	private void setLanguage() {

		if (SettingsTools.getInstance().getLanguage() == 0) {

			settingsENIndex.setVisibility(View.VISIBLE);
			settingsFRIndex.setVisibility(View.INVISIBLE);

		} else {

			settingsENIndex.setVisibility(View.INVISIBLE);
			settingsFRIndex.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean onPrevState() {

		int prevScreen = getPrevScreen();

		// -1 means there is no previous screen, so the HttpConnectionControll connection and the
		// activity are closed; otherwise the previous screen opens with a slide-right animation.
		if (prevScreen == -1) {

			HttpConnectionControll.getInstance().close();

			close();

		} else {

			startScreen(prevScreen, R.anim.slide_in_left, R.anim.slide_out_right);
		}

		return true;
	}

	/**
	 * After a successful change this refreshes the label, the title, the check icons and the
	 * dynamic menu, then deletes the dynamic folder through FileTools.
	 */
	private void createScreen() {

		title.setText(R.string.TXT_LBL_SETTINGS_LANGUAGE);

		updateTitle(getString(R.string.TXT_TITLE_LANGAUGE_SETTINGS));

		setLanguage();

		createDynamicMenu();

		FileTools.getInstance().deleteDynamicFolder();
	}

	@Override
	public boolean onUiChangeFromHandle(int code) {

		if (code == 1000) {

			// With no network the progress bar closes and an alert is shown; the pending
			// currentLang stays unapplied.
			if (GlobalsConnection.isNetworkAvailable(this)) {

				updateLanguage();

			} else {

				closeProcessBar();

				showAlertDialogue(R.string.MSG_INTERNET_NOT_AVAILABLE);
			}
		}
		return true;
	}

	@Override
	public void onHandleEvent(String resultCode, Hashtable<String, String> data) {

		// The progress bar closes for every result; data is never read here, so the null passed
		// from updateLanguage needs no handling.
		closeProcessBar();

		if (resultCode.equals("2000")) {

			SettingsTools.getInstance().setLanguage(SettingsTools.currentLang);

			changeLanguage();

			showAlertDialogue(R.string.MSG_TXT_LANG_CONFIRM_SAVED);

			createScreen();
			
			// The payload records the language just saved, e.g. language 1 gives {"lang":"fr"};
			// encryption is used when AppInfoTools.encrypt equals "1", ignoring case.
			JSONObject params = new JSONObject();
		    try {
		    	if(SettingsTools.getInstance().getLanguage() == 1){
		    		params.put("lang", "fr");
		    	} else {
		    		params.put("lang", "en");
		    	}
		    	
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		    
			Logger.sendExtendedLogActivityWithEncryption(this, getScreenId() + "", "objectClicked", "nativeButton", "1112", "SaveLanguageSettings", null, params.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1")?true:false, "staticButton");

		} else {

			showAlertDialogue(R.string.TXT_STR_TT_TECHNICAL_DIFF_LANG_PREF_FAILS);
		}
	}

	private void updateLanguage() {

		// A null or empty push ID skips the server action and reports success at once, so the
		// change applies only locally.
		if (Globals.EMPPushID != null && !Globals.EMPPushID.equals("")) {

			UpdateAppLanguageAction action = new UpdateAppLanguageAction(this, "2000");

			action.start();

		} else {

			onHandleEvent("2000", null);
		}
	}

	/**
	 * Shows a cancelable message with a single dismiss button.
	 */
	private void showAlertDialogue(int message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setCancelable(true).setNeutralButton(R.string.TXT_BTN_DISMISS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The progress bar is also closed on destroy, which covers paths where no result arrived.
		closeProcessBar();
	}
}
