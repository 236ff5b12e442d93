/*
 * Android screen that collects a policy holder's name, birth date, policy type and policy number,
 * checks them and sends them to a verification service. A submit click runs check(), which trims
 * the text fields and shows a dialog for the first rule that fails. When every rule passes,
 * BackgroundTaskMap shows a progress bar and runs the request on a worker thread. A non-empty
 * policy_holder_id saves the three identity values to Globals.store and moves on to the next
 * screen. On later visits onCreate finds those saved values and hides the identity inputs, so only
 * the type and number are entered.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.NameValuePair;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONObject;

public class ViewAddPolicy extends ApplicationNavigationActivity {
	private Button btnSubmit;
	private DatePickerDialog mDatePicker;
	private TextView txtDate;
	private TextView tv;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtPolicyNumber;
	private Spinner spinnerPolicyTypes;

	/**
	 * Posted with runOnUiThread by the worker thread when the response has no holder id, so the
	 * invalid-policy dialog is built on the UI thread.
	 */
	public Runnable uiPrimaryUpdaterThread = new Runnable() {
		@Override
		public void run() {
			// Labels for the dialog's buttons; one entry gives a single dismiss button, as in
			// every dialog here.
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_INVALID_POLICY),
					getString(R.string.MSG_TXT_INVALID_POLICY), c);
			me.show();
		}
	};
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_add_policy);

		createCustomNavigationBar(4,
				getString(R.string.TXT_TITLE_ADD_A_POLICY).toUpperCase());

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		tv = (TextView) findViewById(R.id.textView02);
		tv.setFocusable(true);
		tv.setFocusableInTouchMode(true);
		
		ArrayList<String> PolicyTypes = new ArrayList<String>();
		
		// The blank first entry stands for "no type chosen"; check() rejects a submit while it is
		// still selected.
		PolicyTypes.add("");
		PolicyTypes.add(this.getString(R.string.TXT_BTN_AUTO));
		PolicyTypes.add(this.getString(R.string.TXT_BTN_HOME));
		spinnerPolicyTypes = (Spinner) findViewById(R.id.spinnerPolicyTypes);
		spinnerPolicyTypes.setFocusable(true);
		spinnerPolicyTypes.setFocusableInTouchMode(true);
		// Opens the dropdown as soon as focus reaches the spinner, for example when focus moves on
		// from the previous field.
		spinnerPolicyTypes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						spinnerPolicyTypes.performClick();
					}
				}
				
			});
		spinnerPolicyTypes.setAdapter(new BasicSpinnerAdapter(this, PolicyTypes));
		// This listener reads txtFirstName and txtPolicyNumber, which are assigned further down in
		// onCreate, before any selection callback can run.
		spinnerPolicyTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView< ? > parent, View view,
					int position, long id) {
				// Position 0 is the blank entry, so the selection made when the spinner is first
				// laid out does not move focus or raise the keyboard.
				if (position != 0){
					// When the identity fields are hidden, focus skips straight to the policy
					// number.
					if (txtFirstName.getVisibility()==View.VISIBLE){					
						txtFirstName.requestFocus();
					    InputMethodManager  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.showSoftInput(txtFirstName, InputMethodManager.SHOW_IMPLICIT); 
					}else{
						txtPolicyNumber.requestFocus();
					    InputMethodManager  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.showSoftInput(txtPolicyNumber, InputMethodManager.SHOW_IMPLICIT);
					}
				}				
			}

			public void onNothingSelected(AdapterView< ? > parent) {
			}
		});
		
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtPolicyNumber = (EditText) findViewById(R.id.txtPolicyNumber);
		
		txtDate = (TextView) this.findViewById(R.id.txtBirthDate);
		txtDate.setFocusable(true);
		txtDate.setFocusableInTouchMode(true);
		// Same focus-to-click pattern as the spinner: focusing the date field opens the date
		// picker through onClick.
		txtDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						txtDate.performClick();
					}
				}
				
			});
		txtDate.setOnClickListener(this);
		
		// Pre-fills the identity fields with values saved by an earlier successful verification,
		// or empty text when none are saved.
		txtFirstName.setText(Globals.store.getString("2FA_first_name", ""));
		txtLastName.setText(Globals.store.getString("2FA_last_name", ""));
		txtDate.setText(Globals.store.getString("2FA_birth_date", ""));
		
		// the holder's identity is already stored, so only the policy number is asked for
		if (Globals.store.getString("2FA_first_name", "").equalsIgnoreCase("")==false && Globals.store.getString("2FA_last_name", "").equalsIgnoreCase("")==false && Globals.store.getString("2FA_birth_date", "").equalsIgnoreCase("")==false){
			// tv is reused here only as a handle for hiding the labels; its earlier value is no
			// longer needed.
			tv = (TextView) findViewById(R.id.textViewPrompt);
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.TextViewFirstName);
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.TextViewLastName);
			tv.setVisibility(View.GONE);
			tv = (TextView) findViewById(R.id.TextViewBirthDate);
			tv.setVisibility(View.GONE);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutBirthDate);
			rl.setVisibility(View.GONE);
			txtFirstName.setEnabled(false);
			txtLastName.setEnabled(false);
			txtDate.setEnabled(false);
			txtFirstName.setVisibility(View.GONE);
			txtLastName.setVisibility(View.GONE);
			ImageView iv = (ImageView) findViewById(R.id.imageViewArrow);
			// Swaps the arrow image beside the date field to match the disabled state.
			iv.setImageResource(R.drawable.arrow_right_grey);
		}
	
	}



	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Dispatches by view identity; any view other than submit and the date field goes to the
	 * superclass handler.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			if (check() == true) {
				new BackgroundTaskMap().execute();
				
			}
		} else if (v == txtDate) {
			int year, month, day;

			// Reopening the picker starts from the date last shown in it, even if that dialog was
			// cancelled; the first time it starts from today.
			if (mDatePicker != null) {
				year = mDatePicker.getDatePicker().getYear();
				month = mDatePicker.getDatePicker().getMonth();
				day = mDatePicker.getDatePicker().getDayOfMonth();
			} else {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			mDatePicker = new DatePickerDialog(ViewAddPolicy.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					// Formats the date as dd/MM/yyyy. DatePicker months start at zero, so
					// monthOfYear 2 with dayOfMonth 5 and year 1990 gives "05/03/1990".
					String day=""+dayOfMonth;
					String month=""+(monthOfYear+1);

					if (dayOfMonth<10){
						day="0"+dayOfMonth;
					}
					
					if ((monthOfYear +1)<10){
						month="0"+(monthOfYear+1);
					}
					//displays in TextView txtDate
					txtDate.setText(day + "/" + month + "/" + year);
				}
			}, year, month, day);

			mDatePicker.setTitle("Select Date");
			mDatePicker.show();
			
			// Hides the soft keyboard that may still be open from a text field, so it does not
			// cover the picker.
			InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	        View cv = this.getCurrentFocus();
	        im.hideSoftInputFromWindow(cv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
		} else {
			super.onClick(v);
		}
	}



	/**
	 * Returns true only when the network is available and no field is empty. Rules are checked in
	 * order, and the first one that fails shows its dialog and returns false. The trimmed text is
	 * written back into the fields, so the background task sends trimmed values. Text made only of
	 * whitespace becomes empty and fails.
	 */
	public boolean check() {

		// This code is to make sure there is no white space
		// characters (tabs, spaces,...) at the end or beginning of
		// the entered text
		
		
		EditText etFirstName = this.txtFirstName;
		etFirstName.setText(etFirstName.getText().toString().trim());

		EditText etLastName = this.txtLastName;
		etLastName.setText(etLastName.getText().toString().trim());

		EditText etPolicyNumber = this.txtPolicyNumber;
		etPolicyNumber.setText(etPolicyNumber.getText().toString().trim());

		if (!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_NO_INTERNET),
					getString(R.string.MSG_TXT_NO_INTERNET), c);
			me.show();
			return false;
		}
		else if (spinnerPolicyTypes.getSelectedItem().toString().equalsIgnoreCase("")){
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_POLICY_TYPE),
					getString(R.string.MSG_TXT_EMPTY_POLICY_TYPE), c);
			me.show();
			return false;
		}
		else if (this.txtFirstName.getText().toString().equalsIgnoreCase("")) {
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_FIRSTNAME),
					getString(R.string.MSG_TXT_EMPTY_FIRSTNAME), c);
			me.show();
			return false;
		}
		else if (this.txtLastName.getText().toString().equalsIgnoreCase("")) {
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_LASTNAME),
					getString(R.string.MSG_TXT_EMPTY_LASTNAME), c);
			me.show();
			return false;
		}
		else if (this.txtPolicyNumber.getText().toString().equalsIgnoreCase("")) {
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_POLICY_NUMBER),
					getString(R.string.MSG_TXT_EMPTY_POLICY_NUMBER), c);
			me.show();
			return false;
		}
		else if (txtDate.getText().toString().equalsIgnoreCase("")) {
			final String c[] = { getString(R.string.MSG_BTN_DISMISS) };

			MessageDialog me = new MessageDialog(
					ViewAddPolicy.this,
					"noInternet",
					MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_BIRTH_DATE),
					getString(R.string.MSG_TXT_EMPTY_BIRTH_DATE), c);
			me.show();
			return false;
		}
		
		return true;
	}
	
    /**
     * Shows a progress bar on the UI thread, runs the verification in doInBackground, then closes
     * the bar in onPostExecute.
     */
    public class BackgroundTaskMap extends AsyncTask<String, Integer, String> {
      
    	
    	@Override   
    	protected void onPreExecute() {
     	super.onPreExecute();

           showProcessBar(getString(R.string.TXT_STR_RR_SUBMITTING));
         
        }
    	
		@Override
		protected String doInBackground(String... params) {
			try {
		    	// The request runs on its own thread, and doInBackground waits for it with join,
		    	// so the progress bar stays up until the request and its handling finish.
		    	Thread map = new Thread(new Runnable() {
		    		 
					public void run() {  			
						// Gives this thread a Looper. Looper.loop is never called, so the thread
						// ends when run returns.
						Looper.prepare();
						try{
							ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

							// Reads the trimmed field values straight from the views on this
							// worker thread.
							parameters.add(new NameValuePair("first_name", txtFirstName.getText().toString()));  
							parameters.add(new NameValuePair("last_name", txtLastName.getText().toString()));
							parameters.add(new NameValuePair("birth_date", txtDate.getText().toString()));
							parameters.add(new NameValuePair("policy_number", txtPolicyNumber.getText().toString()));

							String whichMethod;
							// The auto endpoint is chosen only when the displayed label equals
							// "auto" ignoring case; any other label, including the home entry,
							// goes to the home endpoint.
							if(spinnerPolicyTypes.getSelectedItem().toString().equalsIgnoreCase("auto")){
								whichMethod = "auto_policy_holder_verify";
							}else{
								whichMethod = "home_policy_holder_verify";
							}
							// Posts the parameters together with the current access token. A
							// response that is not valid JSON throws and ends in the generic error
							// dialog below.
							String result = JSONConnection.getJSONResultOAuthPost(GlobalsConnection.getPolicyURL(whichMethod), parameters,ProfileTools.getInstance().getAccessToken());
							JSONObject obj = new JSONObject(result);
							
							// optString gives "" for a missing key and the text "null" for a JSON
							// null, which is why both are treated as a failed verification.
							String value = obj.optString("policy_holder_id");
							
							//store the values is local storage 
							if(value.equalsIgnoreCase("null")||value.equalsIgnoreCase("")){
								ViewAddPolicy.this.runOnUiThread(uiPrimaryUpdaterThread);
							}else{
							
								// Saving all three identity values makes onCreate hide the
								// identity inputs on the next visit.
								Globals.store.edit().putString("2FA_first_name", txtFirstName.getText().toString()).commit();
								Globals.store.edit().putString("2FA_last_name", txtLastName.getText().toString()).commit();
								Globals.store.edit().putString("2FA_birth_date", txtDate.getText().toString()).commit();
								Hashtable<String, String> hash = new Hashtable<String, String>();
								hash.put("new", "true");
								setScreen(421, hash);
							}
						}catch(Exception e){
							// Any failure, whether network, parsing or storage, ends here and
							// shows one generic error dialog on the UI thread.
							e.printStackTrace();
							ViewAddPolicy.this.runOnUiThread(new Runnable() {

								public void run() {
									final String c[] = { getString(R.string.MSG_BTN_DISMISS)};

									MessageDialog dialog = new MessageDialog(ViewAddPolicy.this, "noInternet",
											MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR),
											getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_AMA_INSU_CODE_23), c);
									dialog.show();
								}
							});
						}	
					}
				});
				map.start();
				// Blocks the AsyncTask thread until the worker finishes; an InterruptedException
				// from this join is caught below.
				map.join();
				
				
		
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			// The returned text is not used; onPostExecute only closes the progress bar.
			return "DONE!";
		}
		
		
		 protected void onPostExecute(String result) {
			 ViewAddPolicy.this.closeProcessBar();
			 
		    }

     



    }

}
