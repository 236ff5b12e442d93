/*
 * Lets the user set where a claim's incident happened, as street address, city and province, and
 * stores the result in the shared ClaimTools singleton. When the "isManually" extra is "true", the
 * fields are refilled from the ClaimTools temp values. Otherwise the screen asks for fine location
 * permission, starts GPS and passes the last known fix to MapTools for an address lookup, and
 * MapTools answers through onAddress. Next or Save validates the fields, writes them back to
 * ClaimTools and then leaves the screen. GPS is started on each resume along the lookup path and
 * stopped on each pause.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class InsuranceIncidentLocation extends ApplicationNavigationActivity implements View.OnClickListener, OnGoogleMapListener{

	private Button btnNext;
	private Button btnSave;
	private Button btnCancel;

	private TextView txtStreetAddress;
	private TextView txtCity;
	private TextView txtProvince;

	/**
	 * Raw intent extra. Only the text "true", in any case, selects the manual path; null or any
	 * other value takes the GPS lookup path.
	 */
	private String isManually;

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_incident_location);
		createCustomNavigationBar(4, getResources().getString(R.string.TXT_TITLE_LOCATION).toUpperCase());

		txtStreetAddress = (TextView)findViewById(R.id.txtStreetAddress);
		txtStreetAddress.setTypeface(null, Typeface.NORMAL);
		txtCity = (TextView)findViewById(R.id.txtCity);
		txtCity.setTypeface(null, Typeface.NORMAL);
		txtProvince = (TextView)findViewById(R.id.txtProvince);
		txtProvince.setTypeface(null, Typeface.NORMAL);
		
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		// The mode lives in the ClaimTools singleton, so onResume here and the other claim screens
		// read it from there rather than from this intent.
		ClaimTools.getInstance().setMode(getIntent().getStringExtra("claimMode"));
		isManually = getIntent().getStringExtra("isManually");
	}

	@Override
	public void onResume() {
		super.onResume();

		ClaimTools instance = ClaimTools.getInstance();
		// In "editClaim" mode the Save/Cancel row replaces Next. Save and Next both take the same
		// validate-then-back path in onClick.
		if(instance.getMode().equalsIgnoreCase("editClaim")) {
			((LinearLayout)findViewById(R.id.linearLayoutSaveCancel)).setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
		}

		// Runs on every resume. The fields are either refilled from ClaimTools or looked up again
		// each time the screen returns to the front.
		if(isManually != null && isManually.equalsIgnoreCase("true")){
			txtStreetAddress.setText(instance.tempStreetAddress);
			txtCity.setText(instance.tempCity);
			txtProvince.setText(instance.tempProvince);
		}else{
			// Nothing starts until fine location permission is granted. On denial nothing happens,
			// and the fields keep whatever they held.
			BaseActivity.setAndroidPermissionListener(this, new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					GPSTools.getInstance(InsuranceIncidentLocation.this).start(null, InsuranceIncidentLocation.this);

					// Needs both GPS enabled and a connected network. If either is missing, the
					// location-unavailable dialog is shown and no lookup is made.
					if(GPSTools.getInstance(InsuranceIncidentLocation.this).isGPSEnabled(InsuranceIncidentLocation.this) && isNetworkAvailable()) {
						GPSTools.getInstance(InsuranceIncidentLocation.this).getLastKnownGPSFix(InsuranceIncidentLocation.this);
						// getLastKnownGPSFix is read back through the static locationLastKnow. The
						// progress bar opened here is closed in onAddress.
						if(GPSTools.locationLastKnow != null){
							showProcessBar();
							MapTools.getInstance().getAddressWithLocation(InsuranceIncidentLocation.this , GPSTools.locationLastKnow, InsuranceIncidentLocation.this);
						}else{
							String[] lbs = {getResources().getString(R.string.MSG_BTN_DISMISS)};
							MessageDialog msgDlg = new MessageDialog(InsuranceIncidentLocation.this, "10001", MessageDialog.STYLE_HORIZONTAL_1,
									getString(R.string.MSG_TTL_RR_LOCATION_NOT_FOUND), getString(R.string.MSG_TXT_RR_LOCATION_NOT_FOUND), lbs);
							msgDlg.show();
						}
					}else{
						String[] lbs = {getResources().getString(R.string.MSG_BTN_DISMISS)};
						MessageDialog msgDlg = new MessageDialog(InsuranceIncidentLocation.this, "10001", MessageDialog.STYLE_HORIZONTAL_1,
								getString(R.string.MSG_TTL_LOCATION_UNAVAILABLE), getString(R.string.MSG_TXT_LOCATION_UNAVAILABLE), lbs);
						msgDlg.show();
					}
				}
				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}
			}, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, getResources().getString(R.string.ALERT_LOC_PERMISSION));
		}
	}

	/**
	 * Returns true only when there is an active network and it reports connected. No active
	 * network, as in airplane mode, gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void onClick(View v) {
		// Next and Save go back only when check() passes, and check() is also what saves the
		// fields. Cancel goes back without saving. Other views, such as the navigation bar, go to
		// the superclass.
		if(v == btnNext || v == btnSave){
			if(check()) {
				clickBackKey();
			}
		}else if(v == btnCancel){
			clickBackKey();
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void onAddress(Hashtable<String, String[]> address) {
		if(address != null && address.size() > 0){
			final Hashtable<String, String[]> addressResult = address;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtStreetAddress.setText(addressResult.get("street_number")[0] + " " + addressResult.get("route")[0]);
					txtCity.setText(addressResult.get("locality")[0]);
					txtProvince.setText(addressResult.get("administrative_area_level_1")[0]);
				}
			});
		}
		closeProcessBar();
	}

	/**
	 * This callback and the remaining listener callbacks take no action on this screen.
	 */
	@Override
	public void onAddress(Vector<String[]> components) {

	}

	@Override
	public void onRouteDTO(RouteDTO route) {

	}

	@Override
	public void onStaticMap(int statusCode, Bitmap map) {

	}

	@Override
	public void onStateChange(int state) {

	}

	/**
	 * Trims each field and checks them in the order street, city, province. The first empty one
	 * shows its own dialog and returns false, so only one message appears at a time; text made
	 * only of spaces counts as empty. On success it writes the trimmed values into ClaimTools and
	 * sets locationSaved.
	 */
	private boolean check(){
		String streetAddress = txtStreetAddress.getText().toString().trim();
		String city = txtCity.getText().toString().trim();
		String province = txtProvince.getText().toString().trim();

		if(streetAddress.equalsIgnoreCase("")) {
			String[] lbs = {getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog msgDlg = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_STREET_ADDRESS), getString(R.string.MSG_TXT_EMPTY_STREET_ADDRESS), lbs);
			msgDlg.show();
			return false;
		}
		if(city.equalsIgnoreCase("")) {
			String[] lbs = {getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog msgDlg = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_CITY), getString(R.string.MSG_TXT_EMPTY_CITY), lbs);
			msgDlg.show();
			return false;
		}
		if(province.equalsIgnoreCase("")) {
			String[] lbs = {getString(R.string.MSG_BTN_DISMISS)};
			MessageDialog msgDlg = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_EMPTY_PROVINCE), getString(R.string.MSG_TXT_EMPTY_PROVINCE), lbs);
			msgDlg.show();
			return false;
		}

		ClaimTools.getInstance().tempStreetAddress = streetAddress;
		ClaimTools.getInstance().tempCity = city;
		ClaimTools.getInstance().tempProvince = province;
		ClaimTools.getInstance().locationSaved = true;
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates while the screen is hidden. onResume starts them again only along
		// the lookup path.
		GPSTools.getInstance(this).stop();
	}
}
