/*
 * Final confirmation step of a roadside request. onCreate fills read-only fields from the profile
 * and from the shared RSOTools state, then waits for submit. onClick validates the contact number,
 * writes the member number, contact number and comments back into RSOTools, and starts
 * SumbitRoadsideRequestAction. It also logs a JSON summary of the request. onHandleEvent takes the
 * result: "100" clears the problem state, saves postal code and province to Globals.store, and
 * opens screen 113. Any other code shows a three-button failure dialog, which onDialogClick
 * handles by dialing or by resubmitting.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.actions.SumbitRoadsideRequestAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.StringTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRSORequestConfirmation extends ApplicationNavigationActivity
{
	private EditText txtMemberNumber;
	private EditText txtContact;
	private EditText txtExt;
	private EditText txtMemberName;
	private EditText txtVehicleLocation; //StreetAddress
	private EditText txtVehiclePostalCode;
	private EditText txtLocationType;
	private EditText txtVehicle;
	private EditText txtProblem;
	private EditText txtAdditonalComments;

	private Button btnSubmit;

	private MessageDialog dialog;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.auto_rso_request_confirmation);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_RR_CONFIRM_DETAILS));

		/**
		 * Keep the soft keyboard hidden when the screen opens.
		 */
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ImageView mimgView = (ImageView) findViewById(R.id.auto_rso_request_confirmation_map);
		txtMemberNumber = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtMembershipNumber);

		txtContact = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtNumber);
		txtContact.setTransformationMethod(new NumericKeyBoardTransformationMethod());
		txtExt = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtContactExt);
		txtExt.setTransformationMethod(new NumericKeyBoardTransformationMethod());
		final TextView hintExt = (TextView) findViewById(R.id.auto_rso_request_confirmation_hintExt);
		txtAdditonalComments = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtTowDestAdditionalComments);
		// Language 0 gets the label "Done" and every other value gets "OK"; KEYCODE_ENTER is
		// passed as the action id.
		if(SettingsTools.getInstance().getLanguage() == 0)
		{
			txtAdditonalComments.setImeActionLabel("Done", KeyEvent.KEYCODE_ENTER);			
		}
		else
		{
			txtAdditonalComments.setImeActionLabel("OK", KeyEvent.KEYCODE_ENTER);	
		}
		txtMemberName = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtMemberName);
		txtVehicleLocation = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtVehicleLocation);
		txtVehiclePostalCode = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtVehiclePostalCode);
		txtLocationType = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtLocationType);
		txtVehicle = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtVehicle);
		txtProblem = (EditText) findViewById(R.id.auto_rso_request_confirmation_txtProblem);

		btnSubmit = (Button) findViewById(R.id.auto_rso_request_confirmation_btnNext);

		// The map image is only replaced when an earlier screen stored a bitmap; otherwise the
		// layout's default shows.
		if (null != RSOTools.currentlocationBitmap)
		{
			mimgView.setImageBitmap(RSOTools.currentlocationBitmap);
		}

		// The hint is visible only while the extension field is empty.
		txtExt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(s.length() != 0)
				{
					hintExt.setVisibility(View.GONE);
				}
				else
				{
					hintExt.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		
		txtAdditonalComments.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				//隐藏软键盘
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning true consumes every editor action, so the keyboard's default action
				// does not run after hiding it.
				return true;
			}
		});
		loadDataForTxt();

		btnSubmit.setOnClickListener(this);
	}

	/**
	 * Shows the text as typed, without masking it
	 */
	private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod
	{

		@Override
		public CharSequence getTransformation(CharSequence source, View view)
		{
			return source;
		}
	}

	/**
	 * Loading properties for txt
	 */
	public void loadDataForTxt()
	{
		txtMemberNumber.setText(ProfileTools.getInstance().getMemberNumber());
		// Strips every non-digit: "(604) 555-0199" becomes "6045550199".
		txtContact.setText(ProfileTools.getInstance().getPhoneNumber().replaceAll("\\D+", ""));
		txtMemberName.setText(StringTools.convertName(ProfileTools.getInstance().getFirstName(),
				ProfileTools.getInstance().getLastName()));
		txtVehicleLocation.setText(RSOTools.roadsideStreetAddress);
		txtVehiclePostalCode.setText(RSOTools.roadsidePostalcode);
		txtLocationType.setText(RSOTools.roadsideLocationType);
		// Plain concatenation, so a null part shows as the text "null" and an empty part leaves a
		// double space.
		txtVehicle.setText(RSOTools.vehicleYear + " " + RSOTools.vehicleMake + " "
				+ RSOTools.vehicleModel + " " + RSOTools.vehicleColor);
		txtProblem.setText(RSOTools.roadsideProblemText);
	}

	public void onClick(View v)
	{
		if (v == this.btnSubmit)
		{

			// validateData also trims the contact field and stores it in RSOTools, and it shows
			// its own dialog on failure.
			if (validateData())
			{
				RSOTools.roadsideCaaMemeber = txtMemberNumber.getText().toString();
				// The extension is joined with a hyphen: contact 6045550199 and extension 12 give
				// "6045550199-12".
				if (!txtExt.getText().toString().equalsIgnoreCase(""))
				{
					RSOTools.roadsideContactNum = txtContact.getText().toString() + "-"
							+ txtExt.getText().toString();
				}
				else
				{
					RSOTools.roadsideContactNum = txtContact.getText().toString();
				}
				//add for comments
				RSOTools.roadsideTowComments = txtAdditonalComments.getText().toString();  

				// Disabled so a second tap cannot start another request; only the failure path in
				// onHandleEvent enables it again.
				btnSubmit.setEnabled(false);

				showProcessBar(getString(R.string.TXT_STR_RR_SUBMITTING));
				// The action is given only this activity. postData below feeds only the log call.
				new SumbitRoadsideRequestAction(this).start();
				JSONObject postData = new JSONObject();
				try
				{
					postData.put("RequestId", "CAAMobile");
					postData.put("TCode", RSOTools.roadsideProblemStatus);
					postData.put("Comments", RSOTools.roadsideTowComments);
					postData.put("DeviceId", Globals.DevicePIN);
					postData.put("MembershipNumber", RSOTools.roadsideCaaMemeber);
					postData.put("CallBackNumber", RSOTools.roadsideContactNum);
					postData.put("Comments", "");
					postData.put("LocationType", RSOTools.roadsideLocationType);
					postData.put("StreetName", RSOTools.roadsideStreetAddress);
					postData.put("StreetNum", "");
					postData.put("CrossExit", RSOTools.roadsideCrossStreet);
					postData.put("StateCode", RSOTools.roadsideProvince);
					postData.put("PostalCode", RSOTools.roadsidePostalcode);
					postData.put("Latitude", RSOTools.roadsideLatitude);
					postData.put("Longitude", RSOTools.roadsideLongitude);
					postData.put("Year", RSOTools.vehicleYear);
					postData.put("Make", RSOTools.vehicleMake);
					postData.put("Model", RSOTools.vehicleModel);
					postData.put("Landmarks", RSOTools.roadsideLandmarks);
					postData.put("PaceSetterCode", RSOTools.roadsidePacesetterCode);
					
					// The boolean is sent as the string "1" or "0".
					if (RSOTools.roadsideSendSMS)
					{
						postData.put("SendSMS", "1");
					}
					else
					{
						postData.put("SendSMS", "0");
					}
					
					// Tow destination keys are added only when twoInforFlag is set.
					if (RSOTools.twoInforFlag)
					{
						postData.put("TowDestination", RSOTools.towDestinationValue);
						postData.put("DestinationAddr", RSOTools.towDestinationAddr);
						postData.put("DestinationCity", RSOTools.towDestinationCity);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// Encryption is requested when AppInfoTools.encrypt equals "1", ignoring case.
				Logger.sendExtendedLogActivityWithEncryption(this, getScreenId() + "", "objectClicked",
						"nativeButton", "1117", "SubmitRoadside", null, postData.toString(),
						AppInfoTools.encrypt.equalsIgnoreCase("1"), "staticButton");

			}
		}
		else
			super.onClick(v);
	}

	public boolean validateData()
	{
		//edit contact number
		this.txtContact.setText(txtContact.getText().toString().trim());
			
		String[] messageButtons = { getString(R.string.MSG_BTN_DISMISS) };
		// Empty and badly formatted numbers both use message code "10001" with one dismiss button.
		// That code is not "", so onDialogClick passes these dialogs on to super.
		if (this.txtContact.getText().toString().equalsIgnoreCase(""))
		{
			this.dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_1, this
					.getResources().getString(R.string.MSG_TTL_EMPTY_CONTACT),
					this.getResources().getString(R.string.MSG_TXT_EMPTY_CONTACT), messageButtons);
			this.dialog.show();
			return false;
		} else if(!ValidateTools.isPhoneNumberVerified(this.txtContact.getText().toString())) {
			this.dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_1, this
					.getResources().getString(R.string.MSG_TTL_INVALID_NUMBER),
					this.getResources().getString(R.string.MSG_TXT_INVALID_NUMBER), messageButtons);
			this.dialog.show();
			return false;
		} else
			RSOTools.roadsideContactNum = txtContact.getText().toString();
		return true;
	}

	@SuppressWarnings("unchecked")
	public void onHandleEvent(String eventId, Hashtable<String, String> result)
	{
		// Runs for every event, success or failure, since the submit path always opened a progress
		// bar.
		closeProcessBar();
		
		String[] messageButtons;

		if (eventId.equals("100"))
		{
			// Resets the same problem fields that AutoRSORequest clears. The address fields stay
			// set so postal code and province can be saved just below.
			RSOTools.roadsideCatagoryID = "";
			RSOTools.twoInforFlag = false;
			RSOTools.problemJump = false;
			RSOTools.initProblemItems = null;
			RSOTools.problemItems = null;
			cleanScreens();
			// Each put is committed separately, and commit writes synchronously.
			Globals.store.edit().putString("SP_RRA_POSTAL_CODE", RSOTools.roadsidePostalcode).commit();
			Globals.store.edit().putString("SP_RRA_PROVINCE", RSOTools.roadsideProvince).commit();
            setScreen(113);
		}
		else
		{
			// eventId must be numeric here; a non-numeric id makes parseInt throw.
			Integer code = new Integer(Integer.parseInt(eventId));

			// onDialogClick dials on dismisser 1 and resubmits on dismisser 2, so the button order
			// must stay in step with it.
			messageButtons = new String[] {
					this.getString(R.string.MSG_BTN_CALL_CAA),
					this.getString(R.string.MSG_BTN_TRY_AGAIN), this.getString(R.string.MSG_BTN_DISMISS) };

			switch (code)
			{
				case 601 : // address could not be validated
				{
					// Every failure case builds the dialog with message code "", which is how
					// onDialogClick recognizes it. Each case also stores the unknown-error text
					// under "confirmation_number".
					this.dialog = new MessageDialog(this, "",
							MessageDialog.STYLE_HORIZONTAL_3, this.getResources().getString(
									R.string.MSG_TTL_REQUEST_FAILED), this.getResources().getString(
									R.string.MSG_TXT_ADDRESS_NOT_VALIDATED), messageButtons);
					this.dialog.setOnDialogListener(this);
					this.dialog.show();
					Globals.store.edit().putString("confirmation_number",
					    getString(R.string.MSG_TXT_UNKNOWN_ERROR)).commit();
					break;
				}	
					
				case 602: // city could not be validated
				{
					this.dialog = new MessageDialog(this, "",
							MessageDialog.STYLE_HORIZONTAL_3, this.getResources().getString(
									R.string.MSG_TTL_REQUEST_FAILED), this.getResources().getString(
									R.string.MSG_TXT_CITY_NOT_VALIDATED), messageButtons);
					this.dialog.setOnDialogListener(this);
					this.dialog.show();
					Globals.store.edit().putString("confirmation_number",
					    getString(R.string.MSG_TXT_UNKNOWN_ERROR)).commit();
					break;
				}
					
				case 603:
				{
					this.dialog = new MessageDialog(this, "",
							MessageDialog.STYLE_HORIZONTAL_3, this.getResources().getString(
									R.string.MSG_TTL_REQUEST_FAILED), this.getResources().getString(
									R.string.MSG_TXT_RCS_FAILED), messageButtons);
					this.dialog.setOnDialogListener(this);
					this.dialog.show();
					Globals.store.edit().putString("confirmation_number",
					    getString(R.string.MSG_TXT_UNKNOWN_ERROR)).commit();
					break;
				}
				default:
				{
					this.dialog = new MessageDialog(this, "",
							MessageDialog.STYLE_HORIZONTAL_3, this.getResources().getString(
									R.string.MSG_TTL_REQUEST_FAILED), this.getResources().getString(
									R.string.TXT_STR_TT_TECHNICAL_DIFF_RRA_ADDR_FAILS), messageButtons);
					this.dialog.setOnDialogListener(this);
					this.dialog.show();
					Globals.store.edit().putString("confirmation_number",
					    getString(R.string.MSG_TXT_UNKNOWN_ERROR)).commit();
				}
			}

			// Lets the user submit again after any failure.
			btnSubmit.setEnabled(true);
		}

		// Reached on both the success and the failure path.
		super.onHandleEvent(eventId, result);

	}

	public void onDialogClick(String messageCode, int dismisser, String value)
	{
		// "" marks the failure dialogs built in onHandleEvent; other codes, such as the validation
		// dialogs' "10001", go to super.
		if (messageCode.equals(""))
		{
			if (dismisser == 1)
			{
				// Dials the number AutoRSORequest uses when its profile Quebec check is false.
				PhoneTools.dial(this, "1-800-555-0100");
			}
			else if (dismisser == 2)
			{
				// Resubmits with the RSOTools values from the first attempt, without validating or
				// logging again.
				showProcessBar(getString(R.string.TXT_STR_RR_SUBMITTING));
				new SumbitRoadsideRequestAction(this).start();
			}
		}
		else
			super.onDialogClick(messageCode, dismisser, value);
	}
}
