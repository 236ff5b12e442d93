/*
 * Collects the user's own vehicle year, make, model and colour for a claim. onCreate copies the
 * claimMode intent extra into the ClaimTools singleton, and onResume reads it back. When a vehicle
 * is already saved, onResume prefills the fields, and in editClaim mode it swaps Next for Save and
 * Cancel. Next and Save both go through check, which validates the fields, adds the vehicle to the
 * claim, stores a row through VehicleDTO and may start a VehicleTools update. After that, Next
 * moves to another screen, while Save calls saveClaimDTO and returns.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class InsuranceEnterVehicleManually extends ApplicationNavigationActivity{

	//
	// ====$ CLASS MEMBERS $=========================================== //
	//

	private EditText txtYear;
	private EditText txtMake;
	private EditText txtModel;
	private EditText txtColor;
	private Button btnNext;
	private Button btnCancel;
	private Button btnSave;
	
	/**
	 * Refreshed from ClaimTools on every resume; it gets its value indirectly from the intent
	 * extra stored in onCreate.
	 */
	private String mode;
	//
	// ====$ CONSTRUCTORS $=========================================== //
	//
	public InsuranceEnterVehicleManually()
	{
		
	}
	
	//
	// ====$ METHOD_OVERRIDES $======================================= //
	//
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Set Layout
		setContentView(R.layout.insurance_enter_vehicle_manually);
		
		//Set Custom Navigation
		String title = getString(R.string.TXT_TITLE_MY_INVOLVED_VEHICLE).toUpperCase();
		createCustomNavigationBar(4, title);
		
		//Find ui components
		txtYear = (EditText) findViewById(R.id.txtYear);
		txtMake = (EditText) findViewById(R.id.txtMake);
		txtModel = (EditText) findViewById(R.id.txtModel);
		txtColor = (EditText) findViewById(R.id.txtColor);
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);	
		
		ClaimTools instance = ClaimTools.getInstance();
		Intent intent = getIntent();		
		String claimMode = intent.getStringExtra("claimMode");		
		// Stored on the singleton before onResume runs, and onResume reads it back to decide which
		// buttons to show.
		instance.setMode(claimMode);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ClaimTools instance = ClaimTools.getInstance();
		mode = instance.getMode();
		// Without a saved vehicle the fields keep their layout defaults and Next stays the visible
		// button.
		if(instance.isVehicleSaved()){
			if(mode.equalsIgnoreCase("editClaim")){
				LinearLayout linearLayoutSaveCancel = (LinearLayout) findViewById(R.id.linearLayoutSaveCancel);
				linearLayoutSaveCancel.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.GONE);
			}
			
			txtYear.setText(instance.getVehicleYear());
			txtMake.setText(instance.getVehicleMake());
			txtModel.setText(instance.getVehicleModel());
			txtColor.setText(instance.getVehicleColor());
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == btnNext)
		{
			// Navigation happens only after check has already recorded the vehicle and written the
			// row.
			if(check()){
				Hashtable<String,String> data = new Hashtable<String,String>();
				data.put("claimMode", "addClaim");
				setScreen(408);
			}
		}
		else if(v == btnSave)
		{
			if(check()){
				//Save Claim DB
				ClaimTools instance = ClaimTools.getInstance();
				// Runs after check has added the vehicle to the claim, so the saved claim includes
				// the values just entered.
				instance.saveClaimDTO();
				clickBackKey();
			}
		}
		else if(v == btnCancel)
			clickBackKey();
		else
			super.onClick(v);
	}
	//
	// ====$ PRIVATE $ METHOD ====================================================== //
	//
	private boolean check(){
		// Fields are tested in the order year, make, model, colour, and only the first empty one
		// gets its own dialog; for example, an empty make and an empty colour show only the make
		// message. The values are trimmed locally, but the fields keep their untrimmed text.
		String year = txtYear.getText().toString().trim();
		String make = txtMake.getText().toString().trim();
		String model = txtModel.getText().toString().trim();
		String colour = txtColor.getText().toString().trim();
		
		if(year.equalsIgnoreCase("")){
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_VEHICLE_YEAR), getString(R.string.MSG_TXT_EMPTY_VEHICLE_YEAR), buttons).show();
			return false;
		}
		if(make.equalsIgnoreCase("")){
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_VEHICLE_MAKE), getString(R.string.MSG_TXT_EMPTY_VEHICLE_MAKE), buttons).show();
			return false;
		}
		if(model.equalsIgnoreCase("")){
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_VEHICLE_MODEL), getString(R.string.MSG_TXT_EMPTY_VEHICLE_MODEL), buttons).show();
			return false;
		}
		if(colour.equalsIgnoreCase("")){
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_VEHICLE_COLOUR), getString(R.string.MSG_TXT_EMPTY_VEHICLE_COLOUR), buttons).show();
			return false;
		}
		
		// Passing validation has side effects: each successful call repeats these steps, so
		// pressing Next or Save again adds the vehicle and passes another row to VehicleDTO.
		ClaimTools.getInstance().addVehicle(year, make, model, colour);
		
		// The row holds the trimmed values in fixed slots, with the current time in milliseconds
		// as its last entry.
		String[] ins_data = { "", "MOB-RSO", year, make, model, colour, "", String.valueOf(System.currentTimeMillis()) };
		VehicleDTO vehicleDB = new VehicleDTO(this);
		vehicleDB.add(ins_data);
		// Closed right after the single add, so the helper is not kept open across the activity's
		// life.
		vehicleDB.close();
		
		String memberNumber = ProfileTools.getInstance().getMemberNumber();
		// The VehicleTools step runs only when the profile has a non-null, non-empty member
		// number; otherwise it is skipped and check still returns true.
		if(memberNumber != null && !memberNumber.equals(""))
		{
			VehicleTools.getInstance().startAddorReplace(this);
		}
		
		return true;
	}
}
