/*
 * Screen for turning push notifications on or off. onCreate loads the stored preferences into
 * SettingsTools and mirrors the static SettingsTools.pushSwitch into the switch. Toggling the
 * switch only changes that flag and sets showPopup. Saving is posted as UI message 100 to
 * onUiChangeFromHandle, where UpdatePushPref starts ChangeDevicePushStatusAction tagged "2000".
 * The result returns through onHandleEvent, which persists the preferences, clears showPopup and
 * logs the choice. Back navigation reads showPopup to decide whether to offer saving before
 * leaving.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.actions.ChangeDevicePushStatusAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.org.httpconnect.HttpConnectionControll;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.SettingsTools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNotification extends ApplicationNavigationActivity implements OnUIChangeListener {
	private SwitchCompat pushSwitch;
	/**
	 * Becomes true once the switch has been changed since the last successful save, and
	 * onPrevState reads it to decide whether to ask before leaving.
	 */
	private boolean showPopup = false;
	private boolean isEmpCalled = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_push_notification);

		createCustomNavigationBar(5, this.getString(R.string.TXT_LBL_NOTIFICATIONS_SETTINGS));
		
		// Called before loadSwitchFromShared, which reads SettingsTools.pushSwitch to set the
		// switch.
		SettingsTools.getNotificationPrefs();
		
		
		pushSwitch = (SwitchCompat)findViewById(R.id.pushSwitch);
		
		// setChecked runs before the listener is attached, so loading the stored state does not
		// set showPopup.
		loadSwitchFromShared();
		
		final CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getId() == R.id.pushSwitch) {
					// Only the static flag changes here; nothing is persisted until a save
					// succeeds in onHandleEvent.
					SettingsTools.pushSwitch = isChecked;
				}
				// Set on any change, even toggling back to the starting value, so the confirm
				// dialog still appears.
				showPopup = true;
			}

		};		
		pushSwitch.setOnCheckedChangeListener(changeListener);
		
		// savePref belongs to a superclass; its clicks arrive in onClick as the save_notification
		// case.
		savePref.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_main_btnBack:
			onPrevState();
			break;
		case R.id.actionbar_main_btnMenu:
			actionMenu();
			break;
		case R.id.save_notification:
			// The save is not run directly but posted through HandlerHelper as message 100, which
			// onUiChangeFromHandle handles.
			HandlerHelper.getInstance().sendOnUiChangeEvent(100, this);
		default:
			break;
		}
	}
	
	@Override
	public boolean onUiChangeFromHandle(int messageId){
		// Only message 100 starts a save, yet every message is reported as handled by returning
		// true.
		if(messageId == 100){
			showProcessBar();
			UpdatePushPref();
		}
		return true;
	}
	private void UpdatePushPref() {
		// Without a network the progress bar is closed here and no request is sent.
		if (GlobalsConnection.isNetworkAvailable(this)) {
			// The status change needs a non-empty EMPPushID; with null or "" the failure alert is
			// shown instead.
			if (Globals.EMPPushID != null && !Globals.EMPPushID.equals("")){
				// The tag "2000" is the value onHandleEvent checks to treat the result as a
				// successful save.
				new ChangeDevicePushStatusAction(this, "2000").start();
			}
			else{
				showAlertDialogue(R.string.TXT_STR_TT_TECHNICAL_DIFF_NOTI_PREF_FAILS);
			}
		}
		else {
			closeProcessBar();
			showAlertDialogue(R.string.MSG_INTERNET_NOT_AVAILABLE);
		}
	}

	private void loadSwitchFromShared(){
		pushSwitch.setChecked(SettingsTools.pushSwitch);
	}
	
	@Override
	protected boolean onPrevState() {
		// With unsaved changes a dialog asks about saving: Yes sits on the negative button and
		// calls UpdatePushPref, while No leaves through gotoBack without reverting
		// SettingsTools.pushSwitch.
		if(showPopup){
			new AlertDialog.Builder(this)
			.setMessage(R.string.MSG_TXT_CONFIRM_PREF_SAVE)
			.setNegativeButton(R.string.MSG_BTN_YES,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdatePushPref();
				}}
			)
			.setPositiveButton(R.string.MSG_BTN_NO, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoBack();
				}}
			)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
		else{
			gotoBack();
		}
				
		// Reports the back action as handled in every case, whether the dialog or gotoBack ran.
		return true;
	}
	private void gotoBack(){
		int prevScreen = getPrevScreen();

		// A value of -1 from getPrevScreen closes the HTTP connection controller and the activity;
		// any other value starts that screen with a slide-right animation.
		if (prevScreen == -1) {
			HttpConnectionControll.getInstance().close();
			close();
		} else {
			startScreen(
					prevScreen,
					R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onHandleEvent(String action, Hashtable<String, String> params) {
		// The progress bar is closed first, whatever the outcome.
		closeProcessBar();
		if (action.equals("2000")) {
			showPopup = false;
			// Preferences are persisted only here, and clearing showPopup lets a later back press
			// leave without asking.
			SettingsTools.saveNotificationPrefs();
			showAlertDialogue(R.string.MSG_TXT_CONFIRM_SAVED);
			
			JSONObject light = new JSONObject();
			try {
				// Records the saved state in the log payload, e.g. {"allow":"1"} when the switch
				// is on and {"allow":"0"} when off.
				light.put("allow", SettingsTools.pushSwitch? "1": "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Logger.sendExtendedLogActivityWithEncryption(this, this.getScreenId()+"", "objectClicked", "nativeButton","1114", "SavePushSettings", null, light.toString(),AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");		}
		else if(action.equals("5000")){
			// On "5000" the update is attempted again through UpdatePushPref.
			isEmpCalled = true;
			UpdatePushPref();
		}
		else {
			showAlertDialogue(R.string.TXT_STR_TT_TECHNICAL_DIFF_NOTI_PREF_FAILS);
		}
			
	
	}
	private void showAlertDialogue(int resourceId) {
		// Any exception while building or showing the dialog is swallowed, so a failed alert never
		// interrupts the caller.
		try {
			new AlertDialog.Builder(this)
					.setMessage(resourceId)
					.setCancelable(true)
					.setNeutralButton(R.string.TXT_BTN_DISMISS,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create().show();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Closing the bar here keeps a pending progress indicator from outliving the activity.
		closeProcessBar();
	}
}
