/*
 * Fetches the signed-in user's auto and home insurance policies and shows each as a row, with one
 * tappable sub-row per vehicle or residence that opens a detail screen. onCreate wires the two
 * buttons and, when a network is available, starts BackgroundTaskMap; otherwise it only shows a
 * no-internet dialog. The task fetches both lists on a separate thread and builds one row per
 * policy through createDirectionStepLayout into listPolicies. It then posts
 * uiPrimaryUpdaterThread, which attaches those rows to llPolicies. listPolicies is the state
 * shared between the worker thread and the UI-thread runnable.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPolicy extends ApplicationNavigationActivity {

	private Button btnAddPolicy;
	private Button btnRequestChanges;
	private LinearLayout llPolicies;
	
	/**
	 * Filled by the worker thread and read by uiPrimaryUpdaterThread, which attaches rows in
	 * insertion order: every auto policy first, then every home policy.
	 */
	private ArrayList <LinearLayout> listPolicies = new ArrayList<LinearLayout>();
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_policy);
		
		createCustomNavigationBar(4, this.getString(R.string.TXT_TITLE_YOUR_POLICIES).toUpperCase());

		llPolicies = (LinearLayout) findViewById (R.id.linearLayoutPolicies);
		
		btnAddPolicy = (Button) findViewById(R.id.btnAddPolicy);
		btnAddPolicy.setOnClickListener(this);
		
		btnRequestChanges = (Button) findViewById(R.id.btnRequestChanges);
		btnRequestChanges.setOnClickListener(this);
		
		listPolicies.clear();
		
		// When offline no fetch is started, so the dialog is the only feedback and the policy list
		// stays empty.
		if (!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog msgDialog = new MessageDialog(this, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_NO_INTERNET), getString(R.string.MSG_TXT_NO_INTERNET), buttons);
			msgDialog.show();
		} else {
			new BackgroundTaskMap().execute();
		}
		
	}
	
	public void onResume() {
		
		super.onResume();
		
	}
	
	public void onClick(View v) {
		// Clicks are matched by view identity; any view other than these two falls through to the
		// superclass handler.
		if (v == btnAddPolicy) {
			setScreen(420);
		} else if (v == btnRequestChanges) {
			// The request-changes screen receives its page address and title through this table.
			Hashtable <String, String> responseHashTable = new Hashtable<String, String>();
			responseHashTable.put("url", "https://motorclub.example/insurancechange");
			responseHashTable.put("title", "REQUEST CHANGES");
			setScreen(517, responseHashTable);
		} else {
			super.onClick(v);
		}
	}
	
	// vehicles and homeLocations hold "id=description" entries
	public LinearLayout createDirectionStepLayout(String policyNum, String validThru, ArrayList <String> vehicles, ArrayList <String> homeLocations, boolean isAuto) {
		// Builds one policy row: icon, number, expiry text and a sub-row per entry. Only the list
		// that matches isAuto is read, so the other may be null, as the background task passes it.
		LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout routeSteps = (LinearLayout) layoutInflater.inflate(R.layout.view_policy_row, null);
		
		ImageView imageType = (ImageView) routeSteps .findViewById(R.id.imageViewType); 
		
		if (isAuto == true)
			imageType.setImageResource(R.drawable.car);
		else
			imageType.setImageResource(R.drawable.house);
				
		TextView textViewPolicyNumber = (TextView) routeSteps.findViewById(R.id.textViewPolicyNumber);
		if (textViewPolicyNumber != null) {
			String modus = "";
			String msg = getString(R.string.TXT_LBL_POLICY) + " " + policyNum + modus;
			textViewPolicyNumber.setText(msg);
		}
		
		TextView textViewValidThru = (TextView) routeSteps.findViewById(R.id.textViewValidThru);
		String months[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
		// validThru is sliced by fixed positions (year at 0-3, month at 5-6, day at 8-9); month
		// "03" parses to 3, minus 1 selects months[2], "MAR". A string shorter than ten
		// characters, or an empty one from optString, throws, and so does a month outside 01-12.
		// In the background task that exception lands in its catch block, which shows the error
		// dialog.
		String year = validThru.substring(0, 4);
		String month = months[Integer.parseInt(validThru.substring(5, 7))-1];
		String day = validThru.substring(8, 10);
		
		textViewValidThru.setText(getString(R.string.TXT_LBL_VALID_THRU)+"\n" + month + " " + day + ", " + year);
		
		
		
		if (isAuto == true)  {
			LinearLayout linearLayoutSubRows = (LinearLayout) routeSteps.findViewById(R.id.linearLayoutSubRows);
				
			for (int x = 0; x < vehicles.size(); x++) {
				LinearLayout subRowLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_policy_sub_row, null);
					
				TextView textViewType = (TextView) subRowLayout.findViewById(R.id.textViewType);
				TextView btnDetail = (TextView) subRowLayout.findViewById(R.id.btnDetail);
					
				textViewType.setText(getString(R.string.TXT_LBL_VEHICLE).toUpperCase());
				// Each entry is split on "="; "12=YEAR MAKE MODEL" gives id "12" and the
				// description after it. Text after a second "=" is dropped, and an entry with no
				// "=" throws ArrayIndexOutOfBoundsException.
				final String id = vehicles.get(x).split("=")[0];
				final String vehicle = vehicles.get(x).split("=")[1];
				btnDetail.setText(Globals.convertToFirstLetterCapital(vehicle));
				
				// The listener captures this entry's id and description together with policyNum,
				// so each sub-row opens the detail screen for its own vehicle, tagged with type
				// "auto".
				btnDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Hashtable <String, String> responseHashTable = new Hashtable<String, String>();
						responseHashTable.put("type", "auto");
						responseHashTable.put("id", id);
						responseHashTable.put("title", vehicle);
						responseHashTable.put("policyNumber", policyNum);
						setScreen(422, responseHashTable);										
					}
				});
					
				linearLayoutSubRows.addView(subRowLayout);
			}
			
		} else {
			// Mirrors the vehicle branch, with the residence label and type "home" passed to the
			// detail screen.
			LinearLayout linearLayoutSubRows = (LinearLayout) routeSteps.findViewById(R.id.linearLayoutSubRows);
			
			for (int x = 0; x < homeLocations.size(); x++) {
				LinearLayout subRowLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_policy_sub_row, null);
				TextView textViewType = (TextView) subRowLayout.findViewById(R.id.textViewType);
				TextView btnDetail = (TextView) subRowLayout.findViewById(R.id.btnDetail);
					
				textViewType.setText(getString(R.string.TXT_LBL_RESIDENCE).toUpperCase());
				
				// Same "id=description" split rule and failure cases as for vehicles.
				final String id = homeLocations.get(x).split("=")[0];
				final String home =homeLocations.get(x).split("=")[1];
				btnDetail.setText(Globals.convertToFirstLetterCapital(home));
				btnDetail.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Hashtable <String, String> responseHashTable = new Hashtable<String, String>();
						responseHashTable.put("type", "home");
						responseHashTable.put("id", id);
						responseHashTable.put("title", home);
						responseHashTable.put("policyNumber", policyNum);
						setScreen(422, responseHashTable);										
					}
					
				});
				
				linearLayoutSubRows.addView(subRowLayout);
			}
		}
		
		return routeSteps;
	}
	
	/**
	 * Runs on the UI thread through runOnUiThread. Removing existing views first keeps a repeat
	 * run from doubling the rows, and the progress bar is closed once the rows are in place.
	 */
	public Runnable uiPrimaryUpdaterThread = new Runnable() {
		public void run() {
			llPolicies.removeAllViews();
			for (int i = 0; i < listPolicies.size(); i++)
				llPolicies.addView(listPolicies.get(i));
			closeProcessBar();
		}
	};
		
	/**
	 * onPreExecute shows the progress bar. doInBackground starts a plain thread and joins it, so
	 * onPostExecute runs only after fetching and parsing have finished or failed.
	 */
	public class BackgroundTaskMap  extends AsyncTask<String, Integer, String> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessBar(getString(R.string.TXT_STR_LOADING));
		}
		
        protected String doInBackground(String... params) {
			try {
				Thread thread = new Thread(new Runnable() { 
					public void run() {
						// A plain Thread has no Looper, and this one gives it one for any code on
						// it that needs a Looper.
						Looper.prepare();
						// Both responses start as "" so the catch handler can see which one was
						// never filled.
						String homePolicy = "";
						String autoPolicy = "";
						try {
							// The auto list is fetched before the home list, both with the same
							// profile access token. Parsing starts only after both requests
							// return.
							autoPolicy = JSONConnection.getJSONResultOAuthGet(GlobalsConnection.getPolicyURL("auto_policy_holder_policies"), ProfileTools.getInstance().getAccessToken());
							homePolicy = JSONConnection.getJSONResultOAuthGet(GlobalsConnection.getPolicyURL("home_policy_holder_policies"), ProfileTools.getInstance().getAccessToken());
							
							// Any parse or type error aborts the whole load. Rows built up to that
							// point stay in listPolicies but are never attached, because
							// uiPrimaryUpdaterThread is posted only at the end.
							JSONArray autoPolicies = new JSONArray(autoPolicy);
							JSONObject thePolicyObjectAuto;
							
							for (int k = 0; k < autoPolicies.length(); k++) {
								thePolicyObjectAuto = autoPolicies.getJSONObject(k);
								
								String policyNumber = thePolicyObjectAuto.optString("policyNumber");
								String termExpiryDate = thePolicyObjectAuto.optString("termExpiryDate");
								
								ArrayList <String> vehicles = new ArrayList<String>();
								
								JSONArray vehicleArray = thePolicyObjectAuto.optJSONArray("Vehicles");
								
								// optJSONArray returns null when "Vehicles" is missing, so a
								// policy without that key is listed with no vehicles.
								for (int i = 0; vehicleArray != null && i < vehicleArray.length(); i++) {
									JSONObject theVehicle = vehicleArray.getJSONObject(i);
									
									int vehicleId = theVehicle.optInt("vehicleId");
									String year = theVehicle.optString("year");
									String make = theVehicle.optString("make");
									String model = theVehicle.optString("model");
									
									// optInt returns 0 and optString returns "" for missing
									// fields, so a bare vehicle object yields "0=  ".
									String vehicleDescription = vehicleId + "=" + year + " " + make + " " + model;
									
									vehicles.add(vehicleDescription);
								}
								
								// isAuto is true here, so the null home list is never read.
								listPolicies.add(createDirectionStepLayout(policyNumber, termExpiryDate, vehicles, null, true));
								
							}
							
							JSONArray homePolicies = new JSONArray(homePolicy);
							JSONObject thePolicyObjectHome;							
							
							for (int k = 0 ; k < homePolicies.length(); k ++) {
								
								// The element is cast directly; a non-object entry throws
								// ClassCastException, which the catch below handles.
								thePolicyObjectHome = (JSONObject) homePolicies.get(k);
								
								String policyNumber = thePolicyObjectHome.optString("policyNumber");
								String termExpiryDate = thePolicyObjectHome.optString("termExpiryDate");
								
								ArrayList <String> homeLocations = new ArrayList<String>();
								
								JSONArray homeArray = thePolicyObjectHome.optJSONArray("HomeLocations");
								for (int i = 0; homeArray != null && i < homeArray.length(); i++) {
									
									JSONObject theHome = homeArray.getJSONObject(i);
									
									// A missing locationId becomes 0, giving an entry such as
									// "0=description".
									int locationId = theHome.optInt("locationId");
									
									
									JSONArray riskArray = theHome.optJSONArray("RiskLocations");
									
									// Only the first RiskLocations entry describes a home; a
									// location with an empty or missing array is skipped.
									if (riskArray == null || riskArray.length() == 0) continue;
									// formDesc supplies the text shown on the residence sub-row.
									String riskLocationDescription = riskArray.getJSONObject(0).optString("formDesc");
									
									String homeLocationDescription = locationId + "=" + riskLocationDescription;
									
									homeLocations.add(homeLocationDescription);
									
									
								}
								
								listPolicies.add(createDirectionStepLayout(policyNumber, termExpiryDate, null, homeLocations, false));
								
							}
							
								
							// Reached only when both lists parsed without error.
							runOnUiThread(uiPrimaryUpdaterThread);
							
						} catch (Exception ex) {		
							ex.printStackTrace();
							final String finalResponseHome = homePolicy;
							final String finalResponseAuto = autoPolicy;
							runOnUiThread(new Runnable() {
								public void run() {
									String extraMessage = "";
									
									// Checks run home first, then auto; null selects one message
									// and "" another. When both responses are non-empty, as after
									// a parse error, extraMessage stays empty.
									if (finalResponseHome == null) extraMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_AMA_INSU_CODE_20);
									else if (finalResponseHome.equals("")) extraMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_AMA_INSU_CODE_19);
									else if (finalResponseAuto == null) extraMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_AMA_INSU_CODE_22);
									else if (finalResponseAuto.equals("")) extraMessage = getString(R.string.TXT_STR_TT_TECHNICAL_DIFF_AMA_INSU_CODE_21);
									
																									
									String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
									MessageDialog msgDialog = new MessageDialog(ViewPolicy.this, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_UNKNOWN_ERROR), extraMessage, buttons);
									msgDialog.show();
								}
							});
						} 
					}
				});
				thread.start();
				// join blocks the task's worker until the fetch thread ends, which keeps
				// onPostExecute from closing the progress bar early.
				thread.join();
			} catch (Exception ex) {			
				ex.printStackTrace();
			}
            return "DONE!";
        }
        protected void onPostExecute(String result) {
        	// Runs on both success and failure. On success the bar was already closed by
        	// uiPrimaryUpdaterThread, which was posted before join returned.
        	closeProcessBar();
        }
		
	}
	
}
