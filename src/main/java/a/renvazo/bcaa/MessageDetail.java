/*
 * Shows one notification, identified by the static MessageDetail.selectedMessageID that the inbox
 * sets. On create it requests the detail. Event "100" fills the text views, stores the action
 * title and URL, and marks an unread message as read. The action button either opens a stored
 * claim or opens screen 517 with the URL, while posting a click-tracking form on a background
 * thread. Deletion goes through a confirm dialog tagged "1000"; event "300" returns to the inbox
 * screen 601.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.DeleteMessageAction;
import a.renvazo.actions.GetMessageDetailAction;
import a.renvazo.actions.SetMessageReadAction;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetail extends ApplicationNavigationActivity {

	private Button action;
	
	/**
	 * Both start empty and are normalised from null in onHandleEvent, so equalsIgnoreCase and trim
	 * never run on null.
	 */
	private String actionTitle="";
	private String actionUrl="";
	
	public static String selectedMessageID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		createCustomNavigationBar(3, "");

		// With no selected ID nothing is requested, and the layout stays as inflated.
		if(selectedMessageID!=null){
			showProcessBar();
			new GetMessageDetailAction(this).start();
		}
	}

	@Override
	protected void actionDelete() {
		logOut();
	}

	/**
	 * Does the same as the action-button branch of onClick. The tracking form here uses the field
	 * names push_message_id, push_message_url and emp_device_push_id, where onClick sends
	 * messageId, url and deviceUser.
	 */
	public void deleteMessage(){
		if(actionTitle.equalsIgnoreCase("See your submitted claim information")){
			// The claim number is read from the shared preferences under the message ID as the
			// key; if it is absent, an empty string is passed on.
			String claimNumber=Globals.store.getString(selectedMessageID, "");
			ClaimTools.getNewInstance(claimNumber);
			setScreen(419);			
		}else{
			Hashtable<String,String> bundle=new Hashtable<String, String>();
			bundle.put("url", actionUrl);
			bundle.put("title", actionTitle);
			
			// The tracking post runs on its own thread so the network call stays off the UI
			// thread. With no callbacks passed, its result is ignored, and screen 517 opens
			// without waiting for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<NameValuePair> nvps0 = new ArrayList<NameValuePair>();
					NameValuePair nvp0 = new NameValuePair("push_message_id", selectedMessageID);
					nvps0.add(nvp0);
					NameValuePair nvp1 = new NameValuePair("push_message_url", actionUrl);
					nvps0.add(nvp1);
					NameValuePair nvp2 = new NameValuePair("emp_device_push_id", Globals.EMPPushID);
					nvps0.add(nvp2); 
					Hashtable<String, Object> args = new Hashtable<String, Object>();
					args.put("type", "UrlEncodedFormEntity");
					args.put("body", nvps0);

					JSONConnection.getJSONResultWithPost("https://notify-app.example/service/trackURLAccessClicks", args,null, null);
				}

			}).start();

			setScreen(517,bundle);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// action stays null until event "100" assigns it, so before that every click falls through
		// to super.
		if(v==action){
			if(actionTitle.equalsIgnoreCase("See your submitted claim information")){
				String claimNumber=Globals.store.getString(selectedMessageID, "");
				ClaimTools.getNewInstance(claimNumber);
				setScreen(419);			
			}else{
				Hashtable<String,String> bundle=new Hashtable<String, String>();
				bundle.put("url", actionUrl);
				bundle.put("title", actionTitle);
				
				//send url access metrics

				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
						NameValuePair nvp0 = new NameValuePair("messageId", selectedMessageID);
						nvps.add(nvp0);
						NameValuePair nvp1 = new NameValuePair("url", actionUrl);
						nvps.add(nvp1);
						NameValuePair nvp2 = new NameValuePair("deviceUser", Globals.EMPPushID);
						nvps.add(nvp2); 
						Hashtable<String, Object> args = new Hashtable<String, Object>();
						args.put("type", "UrlEncodedFormEntity");
						args.put("body", nvps);

						JSONConnection.getJSONResultWithPost("https://notify-app.example/service/trackURLAccessClicks", args,null, null);
					}

				}).start();

				setScreen(517,bundle);
			}
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onHandleEvent(String what, Hashtable<String, String> obj) {
		if(what.equals("100")){
			//set screen
			if(obj!=null){
				
				((TextView)findViewById(R.id.message_list_date)).setText(obj.get("timestamp"));//Date
				((TextView)findViewById(R.id.message_list_title)).setText(obj.get("notification"));//Title
				((TextView)findViewById(R.id.message_list_message)).setText(obj.get("message"));//Notification
				
				((TextView)findViewById(R.id.message_list_subject)).setText(obj.get("subject_header"));//header
				
				actionTitle=obj.get("action_title");
				actionUrl=obj.get("action_url");
				
				// A missing key gives null from the Hashtable, which is replaced by an empty
				// string before the trim checks below.
				if(actionTitle==null) actionTitle="";
				if(actionUrl==null) actionUrl="";
				
				action=(Button)findViewById(R.id.message_list_action);
				// The button stays hidden unless both title and URL contain non-blank text, for
				// example a title with an empty URL keeps it hidden.
				if(!(actionTitle.trim().equals("")||actionUrl.trim().equals(""))){
					action.setText(actionTitle);//action
					action.setVisibility(View.VISIBLE);
					action.setOnClickListener(this);
				}

				
				//Mark Read
				String readFlag=obj.get("read");
				// Only an explicit "0" triggers the read call. A missing or other value leaves the
				// message as it is.
				if(readFlag!=null && readFlag.equals("0")){
					new SetMessageReadAction(this, "200").start();
				}
				
				try {
					// Tracking Message clicks
					JSONObject trackTransactionDetails = new JSONObject();
					trackTransactionDetails.put("ID", obj.get("id"));

					// The encryption flag is true only when AppInfoTools.encrypt equals "1",
					// ignoring case.
					Logger.sendExtendedLogActivityWithEncryption(this,
							getScreenId() + "",
							"objectClicked",
							"nativeButton",
							"1120",
							"ViewNotification",
							null,
							trackTransactionDetails.toString(),
							AppInfoTools.encrypt.equalsIgnoreCase("1"),
							"staticButton");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				
			}	
		}else if(what.equals("300")){
			//delete page	
			setScreen(601);
		}
	}
	
	@Override
	protected void logOut() {
		String buttons[]={getString(R.string.MSG_BTN_YES),getString(R.string.MSG_BTN_NO)};
		MessageDialog d=new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_DELETE_NOTIFICATION), getString(R.string.MSG_TXT_DELETE_NOTIFICATION), buttons);
		d.setOnDialogListener(this);
		d.show();
	}
	
	@Override
	public void onDialogClick(String what, int position, String value) {
		if(what.equals("1000")){
			// As on the inbox screen, button index 1 starts the delete, and its "300" result sends
			// the user back to screen 601.
			if(position==1){
				showProcessBar();
				new DeleteMessageAction(this, "300").start();
			}
		}else{
			super.onDialogClick(what, position, value);
		}
	}
	
	@Override
	public void clickBackKey() {
		setScreen(601);
	}
}
