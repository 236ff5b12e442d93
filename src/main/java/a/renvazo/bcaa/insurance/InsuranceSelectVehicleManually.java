/*
 * Lets the user pick their own vehicle's year, make, model and colour through a
 * VehicleFrameForSpinner, or move to manual entry. onCreate stores the "claimMode" extra as the
 * ClaimTools mode, and onResume reads it back and preselects an already saved vehicle. The frame
 * reports through the listener callbacks whether every choice is made, and those callbacks enable
 * or disable Next and Save together. Next and Save both record the selection on the claim and
 * persist it through saveVehicle. After that, Next moves forward in "addClaim" mode, while Save
 * stores the claim and steps back two screens.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.listener.OnSpinnerFrameListener;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.VehicleFrameForSpinner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class InsuranceSelectVehicleManually extends ApplicationNavigationActivity implements OnSpinnerFrameListener{

	private Button btnNext, btnSave, btnCancel, btnEnterVehicleManually;
	private VehicleFrameForSpinner frameSpinner;
	private String mode;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_select_vehcile_manually);
        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_INVOLVED_VEHICLE).toUpperCase());
        
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		frameSpinner = (VehicleFrameForSpinner)findViewById(R.id.vehicle_new_car);
		frameSpinner.getVehicleYearsAction();
		frameSpinner.setSpinnerFrameListener(this);

		btnEnterVehicleManually = (Button) findViewById(R.id.btnEnterVehicleManually);
		btnEnterVehicleManually.setOnClickListener(this);
		
		Intent in = getIntent();        
		// The mode lives in the ClaimTools singleton and is read back into the field in onResume.
		ClaimTools.getInstance().setMode(in.getStringExtra("claimMode"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ClaimTools instance = ClaimTools.getInstance();
		mode = instance.getMode();
		
		// Applies only when the claim already holds a vehicle. In "editClaim" mode the Save and
		// Cancel row replaces Next, and in every mode the frame is set to the saved year, make,
		// model and colour.
		if (instance.isVehicleSaved()) {
			if (mode.equalsIgnoreCase("editClaim")) {
				LinearLayout linearLayoutSaveCancel = (LinearLayout) findViewById(R.id.linearLayoutSaveCancel);
				linearLayoutSaveCancel.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.GONE);
			}
				
			frameSpinner.setAllInfo(instance.getVehicleYear(), instance.getVehicleMake(), instance.getVehicleModel(), instance.getVehicleColor());
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnNext) {
			// getAllInfo returns the year, make, model and colour in that order, which matches the
			// argument order of addVehicle.
			String[] values = frameSpinner.getAllInfo();
			//Last Added Vehicle's Year Make Model Colour                            
			ClaimTools.getInstance().addVehicle(values[0], values[1], values[2], values[3]);
			saveVehicle();
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("claimMode", "addClaim");
			// Always passes "addClaim" to screen 408, whatever mode this screen was opened with.
			setScreen(408, params);
		}
		else if (v == btnSave) {
			String[] values = frameSpinner.getAllInfo();
			//Last Added Vehicle's Year Make Model Colour
			ClaimTools.getInstance().addVehicle(values[0], values[1], values[2], values[3]);
			saveVehicle();
			// The claim is saved only after the vehicle has been added and stored, so the saved
			// claim includes it. The two back presses then leave this screen and the one beneath
			// it.
			ClaimTools.getInstance().saveClaimDTO();
			clickBackKey();
			clickBackKey();
		}
		else if (v == btnEnterVehicleManually) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			// Passes the current mode through to screen 406 together with "isParty" set to "no".
			params.put("claimMode", mode);
			params.put("isParty", "no");
			setScreen(406, params);
		}
		else if (v == btnNext) {
			setScreen(408);
		}
		else if (v == btnCancel) {
			clickBackKey();
		}
		else {
			super.onClick(v);
		}
	}
	
	@Override
	public void onHandleEvent(String key, Hashtable<String, String> params) {
		// Only keys "101", "102" and "103" are forwarded to the frame unchanged, and any other key
		// is ignored.
		if (key.equals("101")) {
			frameSpinner.handleActions("101");
		}
		else if (key.equals("102")) {
			frameSpinner.handleActions("102");
		}
		else if (key.equals("103")) {
			frameSpinner.handleActions("103");
		}
	}

	@Override
	public void onSpinnerNonSelected() {
		// The null checks keep a callback from failing if it fires before the buttons are
		// assigned. Save and Next are always toggled together.
		if (btnSave != null) {
			btnSave.setEnabled(false);
		}
		if (btnNext != null) {
			btnNext.setEnabled(false);
		}
	}

	@Override
	public void onSpinnerHadSelectedAll() {
		if (btnSave != null) {
			btnSave.setEnabled(true);
		}
		if (btnNext != null) {
			btnNext.setEnabled(true);
		}
	}

	/**
	 * Reads the frame again rather than taking values from the caller, so the stored row reflects
	 * the frame's current selection. It builds the same positional array as the scanned-vehicle
	 * screen.
	 */
	public void saveVehicle() {
		//save RSO vehicle
		String[] values = frameSpinner.getAllInfo();
		
		String[] vData = new String[]
									{
				                    "",
				                    "MOB-RSO",
				                    values[0],
				                    values[1],
				                    values[2],
				                    values[3],
				                    "",
				                    String.valueOf(System.currentTimeMillis())
				                    };

		VehicleDTO vehicle = new VehicleDTO(this);
		vehicle.add(vData);
		vehicle.close();
		String membershipnumber = ProfileTools.getInstance().getMemberNumber();
		// The VehicleTools sync runs only when the profile member number is neither null nor
		// empty.
		if(membershipnumber != null && !membershipnumber.equals(""))
			VehicleTools.getInstance().startAddorReplace(this);
	}

}
