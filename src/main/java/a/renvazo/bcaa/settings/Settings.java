/*
 * Settings hub: each row click maps to a screen id through setScreen, and feedback opens an email
 * composer pre-filled with profile and device details. Logout shows a confirm dialog, then runs an
 * OAuth logout request in AsyncLogout. On success it starts LogMemberValidationAction, whose "200"
 * result in onHandleEvent resets the stored profile and restarts at screen 4. The notification row
 * is shown and made clickable only in onResume when the system allows notifications for the app.
 * canLogout carries the request result from the background step to onPostExecute.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.actions.LogMemberValidationAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.Message;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class Settings extends ApplicationNavigationActivity implements OnDialogListener, OnUIChangeListener{

	private LinearLayout mapSetting;
	private View mapDivider;
	private LinearLayout languageSetting;
	private LinearLayout notificationSetting;
	private View notificationDivider;
	private LinearLayout faqSetting;
	private LinearLayout feedBackSetting;
	private LinearLayout termsSetting;
	private LinearLayout aboutSetting;
	
	private Button logout;
	
	/**
	 * Written by actionLogout on the AsyncTask worker and read in onPostExecute on the UI thread;
	 * AsyncTask runs these two steps in that order.
	 */
	private boolean canLogout;
	String membership;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_SETTINGS_SUPPORT));
		
		mapSetting = (LinearLayout)findViewById(R.id.settings_map);
		mapSetting.setOnClickListener(this);
		mapDivider = (View) findViewById(R.id.settings_map_divider);
		
		languageSetting = (LinearLayout)findViewById(R.id.settings_language);
		languageSetting.setOnClickListener(this);
		
		notificationSetting = (LinearLayout)findViewById(R.id.notification_setting);
		// No click listener is attached here; onResume adds it only when notifications are
		// enabled.
		notificationDivider = (View)findViewById(R.id.settings_notification_divider);

		faqSetting = (LinearLayout)findViewById(R.id.settings_faq);
		faqSetting.setOnClickListener(this);
		
		feedBackSetting = (LinearLayout)findViewById(R.id.settings_feedback);
		feedBackSetting.setOnClickListener(this);
		
		termsSetting = (LinearLayout)findViewById(R.id.settings_terms);
		termsSetting.setOnClickListener(this);
		
		aboutSetting = (LinearLayout)findViewById(R.id.settings_about);
		aboutSetting.setOnClickListener(this);
		
		logout = (Button)findViewById(R.id.settings_logout);
		// With an empty stored access token the logout button is hidden and never gets a listener,
		// so it cannot reach onClick.
		if(ProfileTools.getInstance().getAccessToken().equals("")){
			logout.setVisibility(View.GONE);
		}else
			logout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only in onCreate, so the row hides or reappears after the
		// user changes notification permission in system settings.
		if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			if (notificationSetting != null) {
				notificationSetting.setVisibility(View.GONE);
			}
			if (notificationDivider != null) {
				notificationDivider.setVisibility(View.GONE);
			}
		} else {
			if (notificationSetting != null) {
				notificationSetting.setVisibility(View.VISIBLE);
				notificationSetting.setOnClickListener(this);
			}
			if (notificationDivider != null)
				notificationDivider.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the stored fields; anything unmatched, such as
		// navigation bar buttons, goes to super.onClick.
		if(v == mapSetting){
			setScreen(509);
		}else if(v == languageSetting){
			setScreen(510);
		}else if(v == faqSetting){
			setScreen(511);
		}else if(v == feedBackSetting){
			try{
				// ACTION_SENDTO with a mailto URI targets email apps only; if none is installed,
				// startActivity throws ActivityNotFoundException and the error dialog below is
				// shown instead.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", "feedback@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.TXT_LBL_SETTINGS_SUBJECT));
				emailIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackContent());
				startActivity(emailIntent);			
			}catch(ActivityNotFoundException e){
				String[] titles = new String[] {this.getResources().getString(R.string.MSG_BTN_DISMISS)};
				new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,"Error","Please set up an email client before proceeding",titles).show();
			}
		}
		else if(v == termsSetting){
			setScreen(515);
		}else if(v == aboutSetting){
			setScreen(513);
		}else if(v == logout){
			String[] titles = new String[]{getString(R.string.MSG_BTN_YES),getString(R.string.MSG_BTN_NO)};
			MessageDialog md = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_SIGNOUT_CONFIRMATION), getString(R.string.MSG_TXT_SIGNOUT_CONFIRMATION), titles);
			md.setOnDialogListener(this);
			md.show();
		}else if(v == notificationSetting){
			setScreen(519);
		}
		else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onDialogClick(String dialogID, int styleButton, String action) {
		// Only dialog "1000", the logout confirmation, is handled here: styleButton 1 starts
		// AsyncLogout and other buttons do nothing. Every other dialog id, such as the "10000"
		// error dialogs, goes to the superclass.
		if(dialogID.equals("1000")){
			if(styleButton == 1){
				new AsyncLogout().execute();
			}
		}else
		super.onDialogClick(dialogID, styleButton, action);
	}
	
	private String getFeedbackContent(){
		 String output = getString(R.string.TXT_LBL_SETTINGS_BODY)+"\n";
		 // An empty member number makes the body identify the user by postal code; otherwise the
		 // membership number is written.
		 if(ProfileTools.getInstance().getMemberNumber().equals(""))
			 output +="Postal Code:"+ProfileTools.getInstance().getPostalCode()+"\n";
		 else
			 output +="Membership Number:"+ProfileTools.getInstance().getMemberNumber()+"\n";
		 
		 output +="Device Type:"+Globals.DeviceType+"\n";
		 output +="Device Model:"+Globals.DeviceModel+"\n";
		 output +="Device OS Version:"+Globals.DeviceOSVersion+"\n";
		 // Location state is read while the body is built, so it reflects the moment of the
		 // feedback click.
		 output +="Location Service:"+GPSTools.getInstance(this).isGPSEnabledNoDialog(this)+"\n";
		 output +="Application Version:7.26.1018\n" ;
		 output +="Device Tracking ID:"+Globals.TrackingID+"\n";
		 return output;
	}
	
	/**
	 * onPreExecute logs the tap and shows a priority progress bar on the UI thread; doInBackground
	 * makes the network call; onPostExecute acts on canLogout.
	 */
	public class AsyncLogout extends AsyncTask{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			Logger.sendExtendedLogActivityWithEncryption(Settings.this, Settings.this.getScreenId()+"","objectClicked", "nativeButton", "1108", "Logout", null, "", AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");
			showPriorityProcessBar();
		}
		public void actionLogout(){
			
			try{
				String url = JSONConnection.getURL("logoutOauth");
				String access = ProfileTools.getInstance().getAccessToken();
				
				// Any exception, including a failed connection, sets canLogout to false, so
				// onPostExecute shows the unknown-error dialog.
				canLogout = JSONConnection.getBooleanResultOAuthGet(url,access);
			}
			catch(Exception e){
				Log.e("caa logout","exception when trying to connect to oauth logout "+e.getMessage());
				canLogout = false;
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			actionLogout();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object object){
			// On success the member is marked invalid and LogMemberValidationAction "200" starts;
			// the progress bar stays up until onHandleEvent closes it.
			if(canLogout){
				ProfileTools.getInstance().setValidMemberStatus(false);
				new LogMemberValidationAction(Settings.this, "200").start();

			}
			else{
				Log.e("caa logout","NON EXCEPTION problem logging out: connection created but not accepted on the server");
				String[] titles = new String[] {Settings.this.getResources().getString(R.string.MSG_BTN_DISMISS)};
				MessageDialog md = new MessageDialog(Settings.this, "10000", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR), getString(R.string.MSG_TXT_UNKNOWN_ERROR), titles);
				md.setOnDialogListener(Settings.this);
				md.show();
				// No further action follows a failure, so showProgress is cleared and the bar
				// closed here.
				showProgress = false;
				closeProcessBar();
			}
			
		}
		
		
	}

	@Override
	public void onHandleEvent(String action, Hashtable<String, String> params) { 
		closeProcessBar();
		ProfileTools.getInstance().setMemberNumber(membership);
    	// Only "200", the tag given to LogMemberValidationAction, triggers the profile reset; any
    	// other action only closes the bar and sets the member number.
    	if(action.equals("200")){
    		// The postal code and club ID are read before logout so they can be written back after
    		// it, keeping the same club and postal code for the signed-out user.
    		String memNum = ProfileTools.getInstance().getPostalCode();
    		int clubID=ProfileTools.getInstance().getClubID();

    		ProfileTools.getInstance().setMemberNumber("");
			ProfileTools.getInstance().setMemberTempNumber("");
			ProfileTools.getInstance().setTempPostalCode(memNum);
			ProfileTools.getInstance().setAccessToken("");
			// keep the popup flags across the logout reset
			boolean shownLogin = Globals.store.getBoolean("show_popup_3", true);
			boolean shownLocation = Globals.store.getBoolean("show_popup_1", true);
			boolean shownBreakdown = Globals.store.getBoolean("show_popup_2", true);
			
			// logout runs between reading and rewriting the popup flags, postal code and club ID,
			// so moving those reads after it would read values after the reset.
			ProfileTools.getInstance().logout(getApplicationContext());
			ProfileTools.getInstance().setSignIn();
			ProfileTools.getInstance().setPostalCode(memNum);
			ProfileTools.getInstance().setClubID(clubID);
			SharedPreferences.Editor editor = Globals.store.edit();
			editor.putBoolean("show_popup_3", shownLogin);			
			editor.putBoolean("show_popup_1", shownLocation);			
			editor.putBoolean("show_popup_2", shownBreakdown);
			// commit writes synchronously, so the restored flags are stored before the screen
			// restart below.
			editor.commit();
			// Clears the static message list so the signed-out user's messages are not shown.
			Message.messages.clear();
			
			Globals.reload = true;
			showProgress = false;
			closeProcessBar();
			
     		// The screen history is cleaned before screen 4 starts, as the last step of the reset.
     		cleanScreens();
     		startScreenWithClean(4);

    	}
	}
}
