package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.GlobalsConnection;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen shows either an auto policy or a home policy, chosen by the "type" extra. Its rows
 * are built off the UI thread into the lists below, then attached by uiPrimaryUpdaterThread.
 */
public class ViewPolicyDetails extends ApplicationNavigationActivity {
	private String type;
	private String vehicleId;
	private String homeId;
	private String policyNumber;
	
	// AUTO
	private Button btnToggleDrivers;
	private LinearLayout llDrivers;
	private RelativeLayout rlDrivers;
	/**
	 * These lists are filled only by the loader and read only by uiPrimaryUpdaterThread, which
	 * runs after they are complete.
	 */
	private ArrayList<LinearLayout> drivers = new ArrayList<LinearLayout>();
	
	private Button btnToggleDetails;
	private LinearLayout llDetails;
	private RelativeLayout rlDetails;
	private ArrayList<LinearLayout> details = new ArrayList<LinearLayout>();
	
	private Button btnToggleCoverages;
	private LinearLayout llCoverages;
	private RelativeLayout rlCoverages;
	private ArrayList<LinearLayout> coverages = new ArrayList<LinearLayout>();
	
	private Button btnToggleEndorsements;
	private LinearLayout llEndorsements;
	private RelativeLayout rlEndorsements;
	private ArrayList<LinearLayout> endorsements = new ArrayList<LinearLayout>();
	
	// HOME
	private Button btnToggleLocation;
	private LinearLayout llLocation;
	private LinearLayout llLocationDetails;
	private RelativeLayout rlLocation;
	private ArrayList<LinearLayout> locations = new ArrayList<LinearLayout>();
	
	private Button btnToggleFloaters;
	private LinearLayout llFloaters;
	private RelativeLayout rlFloaters;
	private ArrayList<LinearLayout> floaters = new ArrayList<LinearLayout>();
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_policy_details);
		
		Intent i = getIntent();
		// The intent must carry "title", "type", "policyNumber" and "id" extras. A missing title
		// or type throws a NullPointerException here or at the type check.
		String title = i.getExtras().getString("title");
		createCustomNavigationBar(4, title.toUpperCase().toUpperCase());
		
		type = i.getExtras().getString("type");
		policyNumber = i.getExtras().getString("policyNumber");
		
		// Checks which view to set and the id of the policy is used to send to the vehicle/policy summary web service.
		ScrollView svAuto = (ScrollView) findViewById(R.id.scrollViewAuto);
		ScrollView svHome = (ScrollView) findViewById(R.id.scrollViewHome);
		
		// Depending on the view that needs to be shown, sets the id's of the lists, buttons, and relative layouts.
		if(type.equalsIgnoreCase("auto")) {
			svAuto.setVisibility(View.VISIBLE);
			svHome.setVisibility(View.GONE);
			
			// This id is compared with each vehicle's "vehicleId" in the auto summary.
			vehicleId = i.getExtras().getString("id"); // The vehicleId is used which matches up with a vehicle on the policy summary.
			
			llDrivers = (LinearLayout) findViewById(R.id.linearLayoutDrivers);
			// Every section starts collapsed, with "+" on its button and the fully rounded
			// background. onClick relies on GONE meaning collapsed.
			llDrivers.setVisibility(View.GONE);
			btnToggleDrivers = (Button) findViewById(R.id.btnToggleDrivers);
			btnToggleDrivers.setText("+");
			rlDrivers = (RelativeLayout) findViewById(R.id.relativeLayoutDrivers);
			rlDrivers.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleDrivers.setOnClickListener(this);
			
			llDetails = (LinearLayout) findViewById(R.id.linearLayoutDetails);
			llDetails.setVisibility(View.GONE);
			btnToggleDetails = (Button) findViewById(R.id.btnToggleDetails);
			btnToggleDetails.setText("+");
			rlDetails = (RelativeLayout) findViewById(R.id.relativeLayoutDetails);
			rlDetails.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleDetails.setOnClickListener(this);
			
			llCoverages = (LinearLayout) findViewById(R.id.linearLayoutCoverages);
			llCoverages.setVisibility(View.GONE);
			btnToggleCoverages = (Button) findViewById(R.id.btnToggleCoverages);
			btnToggleCoverages.setText("+");
			rlCoverages = (RelativeLayout) findViewById(R.id.relativeLayoutCoverages);
			rlCoverages.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleCoverages.setOnClickListener(this);
			
			llEndorsements = (LinearLayout) findViewById(R.id.linearLayoutEndorsements);
			llEndorsements.setVisibility(View.GONE);
			btnToggleEndorsements = (Button) findViewById(R.id.btnToggleEndorsements);
			btnToggleEndorsements.setText("+");
			rlEndorsements = (RelativeLayout) findViewById(R.id.relativeLayoutEndorsements);
			rlEndorsements.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleEndorsements.setOnClickListener(this);
			
		} else {
			svAuto.setVisibility(View.GONE);
			svHome.setVisibility(View.VISIBLE);
			
			// This id is compared with each home's "locationId" in the home summary.
			homeId = i.getStringExtra("id"); // The homeId is used which matches up with a home on the policy summary.
			
			// Location rows go into llLocationDetails, while the toggle shows and hides the outer
			// llLocation.
			llLocation = (LinearLayout) findViewById(R.id.linearLayoutLocation);
			llLocationDetails = (LinearLayout) findViewById(R.id.linearLayoutLocationDetails);
			llLocation.setVisibility(View.GONE);
			btnToggleLocation = (Button) findViewById(R.id.btnToggleLocation);
			btnToggleLocation.setText("+");
			rlLocation = (RelativeLayout) findViewById(R.id.relativeLayoutLocation);
			rlLocation.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleLocation.setOnClickListener(this);
			
			llFloaters = (LinearLayout) findViewById(R.id.linearLayoutFloaters);
			llFloaters.setVisibility(View.GONE);
			btnToggleFloaters = (Button) findViewById(R.id.btnToggleFloaters);
			btnToggleFloaters.setText("+");
			rlFloaters = (RelativeLayout) findViewById(R.id.relativeLayoutFloaters);
			rlFloaters.setBackgroundResource(R.drawable.bg_round_transparent);
			btnToggleFloaters.setOnClickListener(this);
		}
		
		// With no network, no load is started. The sections stay empty, and only the dialog is
		// shown.
		if(!GlobalsConnection.isNetworkAvailable(getApplicationContext())) {
			String[] strButtons = {getString(R.string.MSG_BTN_DISMISS)};
    		new MessageDialog(this, "noInternet", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_NO_INTERNET), getString(R.string.MSG_TXT_NO_INTERNET), strButtons).show();
		} else {
			new BackgroundTaskMap().execute();
		}
	}
	
	@Override
	public void onClick(View v) {
	    // Buttons are matched by identity. In auto mode the home buttons are null, and the reverse
	    // in home mode, so only the current mode's branches can match.
	    if(v == btnToggleDrivers) { // Toggles what is shown for drivers.
	    	if(llDrivers.getVisibility() == View.GONE) {
	    		// The dash marks an expanded section. The top-only rounded background lets the
	    		// header join the list shown below it.
	    		btnToggleDrivers.setText("—");
	    		rlDrivers.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llDrivers.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleDrivers.setText("+");
	    		rlDrivers.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llDrivers.setVisibility(View.GONE);
	    	}
	    } else if(v == btnToggleDetails) { // Toggles what is shown for details.
	    	if(llDetails.getVisibility() == View.GONE) {
	    		btnToggleDetails.setText("—");
	    		rlDetails.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llDetails.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleDetails.setText("+");
	    		rlDetails.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llDetails.setVisibility(View.GONE);
	    	}
	    } else if(v == btnToggleCoverages) { // Toggles what is shown for coverages.
	    	if(llCoverages.getVisibility() == View.GONE) {
	    		btnToggleCoverages.setText("—");
	    		rlCoverages.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llCoverages.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleCoverages.setText("+");
	    		rlCoverages.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llCoverages.setVisibility(View.GONE);
	    	}
	    } else if (v == btnToggleEndorsements) { // Toggles what is shown for endorsements.
	    	if(llEndorsements.getVisibility() == View.GONE) {
	    		btnToggleEndorsements.setText("—");
	    		rlEndorsements.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llEndorsements.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleEndorsements.setText("+");
	    		rlEndorsements.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llEndorsements.setVisibility(View.GONE);
	    	}
	    } else if (v == btnToggleLocation) { // Toggles what is shown for location.
	    	if(llLocation.getVisibility() == View.GONE) {
	    		btnToggleLocation.setText("—");
	    		rlLocation.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llLocation.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleLocation.setText("+");
	    		rlLocation.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llLocation.setVisibility(View.GONE);
	    	}
	    } else if (v == btnToggleFloaters) { // Toggles what is shown for floaters.
	    	if(llFloaters.getVisibility() == View.GONE) {
	    		btnToggleFloaters.setText("—");
	    		rlFloaters.setBackgroundResource(R.drawable.bg_round_top_transparent);
	    		llFloaters.setVisibility(View.VISIBLE);
	    	} else {
	    		btnToggleFloaters.setText("+");
	    		rlFloaters.setBackgroundResource(R.drawable.bg_round_transparent);
	    		llFloaters.setVisibility(View.GONE);
	    	}
	    } else {
	    	// Clicks on anything else, such as navigation bar controls, are left to the parent
	    	// activity.
	    	super.onClick(v);
	    }
	}
	
	/**
	 * This background task map handles connecting to the vehicle and policy summaries, retrieving details information, retrieving
	 * driver information, retrieving coverage information, retrieving endorsement information, retrieving home location information,
	 * and retrieving the floater information. Once this is done it updates the particular view for the detail page.
	 */
	public class BackgroundTaskMap extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            showProcessBar(getString(R.string.TXT_STR_LOADING));
        }
		
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread hThread = new Thread(new Runnable() {
					public void run() {
						// The worker thread gets its own Looper here. Without it, any call on this
						// thread that needs a Looper, such as creating a Handler, would throw.
						Looper.prepare();
						
						String strUrl;
						JSONObject json = new JSONObject();
						LinearLayout aJobj;
						try {
							// If the type is auto, then gets auto data.
							if(type.equalsIgnoreCase("auto")) {
								// This web service call will retrieve a policies information auto wise.
								strUrl = GlobalsConnection.getPolicyURL("auto_policy_summary").replace("{id}", policyNumber);
								
								// The JSON object returned has the vehicles.
								String strResult = JSONConnection.getJSONResultOAuthGet(strUrl, ProfileTools.getInstance().getAccessToken());
								
								// A null result leaves every list empty, and no UI update is
								// posted.
								if(strResult != null) {
									json = new JSONObject(strResult);
									
									// A response without "Vehicles" makes optJSONArray return
									// null, and length() then throws. The catch below swallows it.
									JSONArray jArrayVehicles = json.optJSONArray("Vehicles");
									for(int i = 0; i < jArrayVehicles.length(); i++) {
										JSONObject jObject = jArrayVehicles.getJSONObject(i);
										
										// If the currently selected vehicle ID is equal to the iterated vehicle id, then gets
										// necessary information for the auto view.
										if(vehicleId.equalsIgnoreCase(jObject.optString("vehicleId"))) {
											// Get drivers.
											JSONArray jArrayDrivers = jObject.optJSONArray("Drivers");
											
											// Get coverages.
											JSONArray jArrayCoverages = jObject.optJSONArray("Coverages");
											
											// Get endorsements.
											JSONArray jArrayEndorsements = jObject.optJSONArray("Endorsements");
											
											// Iterates through the drivers and adds them on the drivers view.
											for(int j = 0; j < jArrayDrivers.length(); j++) {
												JSONObject jObj = jArrayDrivers.getJSONObject(j);
												
												// (White)
												// Title: Driver First Name + Last Name
												// Sub: Driver Type
												aJobj = createAutoWhiteRow(Globals.convertToFirstLetterCapital(jObj.optString("firstName")) + " " + Globals.convertToFirstLetterCapital(jObj.optString("lastName")), jObj.optString("driverType").toUpperCase());
												drivers.add(aJobj);
											}
											
											// Details - Body Type, Vin, Primary Use. (White)
											aJobj = createAutoWhiteRow(jObject.optString("bodyType"), getString(R.string.TXT_LBL_BODY_TYPE));
											details.add(aJobj);
											aJobj = createAutoWhiteRow(jObject.optString("vin"), getString(R.string.TXT_LBL_VIN));
											details.add(aJobj);
											aJobj = createAutoWhiteRow(jObject.optString("vehicleUse"), getString(R.string.TXT_LBL_USAGE));
											details.add(aJobj);
											
											// Iterates through the coverages and adds them on the coverages view.
											for(int j = 0; j < jArrayCoverages.length(); j++) {
												JSONObject jObj = jArrayCoverages.getJSONObject(j);
												
												// (Gray)
												// Title: Coverage Short Name
												// Sub: Limit, Deductible
												if(jObj.optInt("limit") != 0) {
													aJobj = createAutoGrayRow(jObj.optString("description"), jObj.optString("limit"), jObj.optString("deductible"));
													coverages.add(aJobj);
												}
											}
											
											// Iterates through the endorsements and adds them to the endorsements view.
											for(int j = 0; j < jArrayEndorsements.length(); j++) {
												JSONObject jObj = jArrayEndorsements.getJSONObject(j);
												
												// (Gray)
												// Title: Coverage Description
												// Sub: Limit, Deductible
												if(jObj.optInt("limit") != 0) {
													aJobj = createAutoGrayRow(jObj.optString("description"), jObj.optString("limit"), jObj.optString("deductible"));
													endorsements.add(aJobj);
												}
											}
											
											// Updates the auto view.
											runOnUiThread(uiPrimaryUpdaterThread);
											
											break;
										}
									}
								}
							} else {
								// This web service call will retrieve a policies information home wise.
								strUrl = GlobalsConnection.getPolicyURL("home_policy_summary").replace("{id}", policyNumber);
								
								// The JSON object returned has the locations.
								String strResult = JSONConnection.getJSONResultOAuthGet(strUrl, ProfileTools.getInstance().getAccessToken());

								if(strResult != null) {
									json = new JSONObject(strResult);
									
									JSONArray jArrayHomeLocations = json.optJSONArray("HomeLocations");
									
									for(int i = 0; i < jArrayHomeLocations.length(); i++) {
										JSONObject jObject = jArrayHomeLocations.getJSONObject(i);
										
										// If the currently selected home ID is equal to the iterated home id, then gets
										// necessary information for the home view.
										if(homeId.equalsIgnoreCase(jObject.optString("locationId"))) {
											// Get risk locations.
											JSONArray jArrayRiskLocations = jObject.optJSONArray("RiskLocations");
											
											// Get floaters.
											JSONArray jArrayFloaters = jObject.optJSONArray("Floaters");
											
											// Details - Form, Occupancy, Structure, Deductible, Dwelling Limit.
											// (White)
											// Title: (formDesc, occupancyType, structureType, deductible, dwellingLimit)
											// Sub: (Form, Occupancy, Structure, Deductible, Dwelling Limit)
											JSONObject jObj = jArrayRiskLocations.getJSONObject(0);
											
											aJobj = createHomeWhiteRow(jObj.optString("formDesc"), getString(R.string.TXT_LBL_DESCRIPTION).toUpperCase());
											locations.add(aJobj);
											aJobj = createHomeWhiteRow(jObj.optString("occupancyType"), getString(R.string.TXT_LBL_OCCUPANCY).toUpperCase());
											locations.add(aJobj);
											aJobj = createHomeWhiteRow(jObj.optString("structureType"), getString(R.string.TXT_LBL_STRUCTURE).toUpperCase());
											locations.add(aJobj);
											
											// The home deductible and dwelling limit go into fixed
											// views in the layout, not into generated rows.
											NumberFormat formatter = NumberFormat.getCurrencyInstance();
											
											final TextView hTxtDeductible = (TextView) findViewById(R.id.textViewDeductible);
											// Double.parseDouble throws on an empty or non-numeric
											// value, such as a missing "deductible" key. That
											// exception ends the whole load through the catch
											// below, before any rows reach the screen.
											final String strDeductible = formatter.format(Double.parseDouble(jObj.optString("deductible")));
											
											final TextView hTxtLimit = (TextView) findViewById(R.id.textViewLimit);
											final String strLimit = formatter.format(Double.parseDouble(jObj.optString("dwellingLimit")));
											runOnUiThread(new Runnable() {
												public void run() {
													hTxtDeductible.setText(strDeductible);
													hTxtLimit.setText(strLimit);
												}
											});
											
											// Iterates through the floaters and adds them on the floaters view.
											for(int j = 0; j < jArrayFloaters.length(); j++) {
												jObj = jArrayFloaters.getJSONObject(j);
												
												// If the value amount of the item is not 0, then adds the row.
												// (Gray)
												// Title: Group (articleGroup)
												// Sub: Description (articleDescription), Count (itemCount), Value (valueAmount)
												if(jObj.optInt("valueAmount") != 0) {
													aJobj = createHomeGrayRow(jObj.optString("articleGroup"), jObj.optString("articleDescription"), jObj.optString("itemCount"), jObj.optString("valueAmount"));
													floaters.add(aJobj);
												}
											}
											
											// Updates the home view.
											runOnUiThread(uiPrimaryUpdaterThread);
											
											break;
										}
									}
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				
				hThread.start();
				// join() holds doInBackground until the worker thread has finished, so
				// onPostExecute (and its closeProcessBar) runs only after loading has ended or
				// failed. The worker's own exceptions are caught inside it and never reach this
				// try.
				hThread.join();
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			// The returned string is not read by onPostExecute.
			return "DONE!";
		}
		
		/**
		 * Makes sure the progress dialog stops showing.
		 */
		@Override
		protected void onPostExecute(String result) {
			closeProcessBar();
		}
	}
	
	/**
	 * This will create a white auto row.
	 */
	public LinearLayout createAutoWhiteRow(String pTitle, String pSub) {
		// The row is inflated without a parent so it can be built on the worker thread and
		// attached later on the UI thread.
		LinearLayout llMaster = (LinearLayout) this.getLayoutInflater().inflate(R.layout.view_policy_detail_auto_white_sub_row, null);
		
		TextView hTxtName = (TextView) llMaster.findViewById(R.id.textViewName);
		if(hTxtName != null) {
			// The name is set as title case if it is not a vin.
			if(!pSub.equalsIgnoreCase("vin")) {
				hTxtName.setText(Globals.convertToFirstLetterCapital(pTitle));
			} else { 
				hTxtName.setText(pTitle);
			}

		}
		
		TextView hTxtStatus = (TextView) llMaster.findViewById(R.id.textViewTitle);
		if(hTxtStatus != null) {
			hTxtStatus.setText(pSub);
		}
		
		return llMaster;
	}
	
	/**
	 * This will create a gray auto row.
	 */
	public LinearLayout createAutoGrayRow(String pTitle, String pLimit, String pDeductible) {
		LinearLayout llMaster = (LinearLayout) this.getLayoutInflater().inflate(R.layout.view_policy_detail_auto_gray_sub_row, null);
		
		TextView hTxtTitle = (TextView) llMaster.findViewById(R.id.textViewTitle);
		if(hTxtTitle != null) {
			hTxtTitle.setText(pTitle);
		}
		
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		TextView hTxtLimit = (TextView) llMaster.findViewById(R.id.textViewLimit);
		if(hTxtLimit != null) {
			// Values are formatted with the default locale's currency format. For example, "1000"
			// becomes "$1,000.00" in a US locale. A non-numeric limit or deductible throws
			// NumberFormatException to the caller.
			hTxtLimit.setText(nf.format(Double.parseDouble(pLimit)));
		}
		
		TextView hTxtDeductible = (TextView) llMaster.findViewById(R.id.textViewDeductible);
		if(hTxtDeductible != null) {
			hTxtDeductible.setText(nf.format(Double.parseDouble(pDeductible)));
		}
		
		return llMaster;
	}
	
	/**
	 * This will create a white home row.
	 */
	public LinearLayout createHomeWhiteRow(String pTitle, String pSub) {
		LinearLayout llMaster = (LinearLayout) this.getLayoutInflater().inflate(R.layout.view_policy_detail_home_white_sub_row, null);
		
		TextView hTxtName = (TextView) llMaster.findViewById(R.id.textViewName);
		if(hTxtName != null) {
			hTxtName.setText(pTitle);
		}
		
		TextView hTxtStatus = (TextView) llMaster.findViewById(R.id.textViewTitle);
		if(hTxtStatus != null) {
			hTxtStatus.setText(pSub);
		}
		
		return llMaster;
	}
	
	/**
	 * This will create a gray home row.
	 */
	public LinearLayout createHomeGrayRow(String pTitle, String pSub, String pCount, String pValue) {
		LinearLayout llMaster = (LinearLayout) this.getLayoutInflater().inflate(R.layout.view_policy_detail_home_gray_sub_row, null);
		
		TextView hTxtTitle = (TextView) llMaster.findViewById(R.id.textViewTitle);
		if(hTxtTitle != null) {
			hTxtTitle.setText(pTitle);
		}
		
		TextView hTxtDescription = (TextView) llMaster.findViewById(R.id.textViewDescription);
		if(hTxtDescription != null) {
			hTxtDescription.setText(pSub.toUpperCase());
		}
		
		TextView hTxtItemCount = (TextView) llMaster.findViewById(R.id.textViewItemCount);
		if(hTxtItemCount != null) {
			hTxtItemCount.setText(pCount);
		}
		
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		TextView hTxtValue = (TextView) llMaster.findViewById(R.id.textViewValue);
		if(hTxtValue != null) {
			// pValue must parse as a number. Callers only reach this after optInt on valueAmount
			// was non-zero.
			hTxtValue.setText(nf.format(Double.parseDouble(pValue)));
		}
		
		return llMaster;
	}
	
	/**
	 * Updates the UI thread with the received data.
	 */
	public Runnable uiPrimaryUpdaterThread = new Runnable() { 
	    public void run() {
	    	// The view to display is found based on the type.
	    	if(type.equalsIgnoreCase("auto")) {
	    		// Fills in the drivers, details, coverages, and endorsements for auto.
				for(int i = 0; i < drivers.size(); i++) {
					llDrivers.addView(drivers.get(i));
				}
				
				for(int i = 0; i < details.size(); i++) {
					llDetails.addView(details.get(i));
				}
				
				// A section with no rows is hidden entirely, header and list both, rather than
				// shown empty and expandable.
				if(coverages.size() > 0) {
					for(int i = 0; i < coverages.size(); i++) {
						llCoverages.addView(coverages.get(i));
					}
				} else {
					rlCoverages.setVisibility(View.GONE);
					llCoverages.setVisibility(View.GONE);
				}
				
				if(endorsements.size() > 0) {
					for(int i = 0; i < endorsements.size(); i++) {
						llEndorsements.addView(endorsements.get(i));
					}
				} else {
					rlEndorsements.setVisibility(View.GONE);
					llEndorsements.setVisibility(View.GONE);
				}
			} else {
				// Fills in the location and floaters for home.
				for(int i = 0; i < locations.size(); i++) {
					llLocationDetails.addView(locations.get(i));
				}
				
				// Like coverages, the floaters header disappears when no floater has a non-zero
				// value.
				if(floaters.size() > 0) {
					for(int i = 0; i < floaters.size(); i++) {
						llFloaters.addView(floaters.get(i));
					}
				} else {
					rlFloaters.setVisibility(View.GONE);
					llFloaters.setVisibility(View.GONE);
				}
			}
	    	
	    	// The progress bar is also closed in onPostExecute, so closeProcessBar runs twice on a
	    	// successful load.
	    	closeProcessBar();
	    }
	};
}
