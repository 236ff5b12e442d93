/*
 * Lets the user type an involved party's vehicle year, make, model and colour, and keeps them in
 * the temporary vehicle fields of the shared ClaimTools singleton. onResume fills the four fields
 * from those temp values, so coming back to the screen shows what was last saved. Save runs check,
 * which writes back only when all four are filled and then leaves via the back key. Cancel leaves
 * without writing anything.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InsuranceEnterPartyVehicleManually extends ApplicationNavigationActivity{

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
	 * Fetched in onResume rather than onCreate, so check depends on onResume having run before any
	 * click reaches it.
	 */
	private ClaimTools instance;
	
	//
	// ====$ CONSTRUCTORS $=========================================== //
	//
	public InsuranceEnterPartyVehicleManually()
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
		String title = getString(R.string.TXT_TITLE_INVOLVED_PARTY).toUpperCase();
		createCustomNavigationBar(4, title);
		
		//Find ui components
		txtYear = (EditText) findViewById(R.id.txtYear);
		txtMake = (EditText) findViewById(R.id.txtMake);
		txtModel = (EditText) findViewById(R.id.txtModel);
		txtColor = (EditText) findViewById(R.id.txtColor);
		
		btnNext = (Button) findViewById(R.id.btnNext);
		// The same layout is used by the own-vehicle screen, where Next is shown; here Next is
		// hidden and the Save/Cancel row is shown instead.
		btnNext.setVisibility(View.GONE);
		LinearLayout linearLayoutSaveCancel = (LinearLayout) findViewById(R.id.linearLayoutSaveCancel);
		linearLayoutSaveCancel.setVisibility(View.VISIBLE);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		instance = ClaimTools.getInstance();
		txtYear.setText(instance.tempVehicleYear);
		txtMake.setText(instance.tempVehicleMake);
		txtModel.setText(instance.tempVehicleModel);
		txtColor.setText(instance.tempVehicleColor);
	}
	
	//
	// ====$ METHODS $================================================ //
	//
	
	public boolean check()
	{
		// Trimmed text is written back into the fields, so the emptiness test and the stored
		// values both use it; for example "  Blue " is saved as "Blue", and a field holding only
		// spaces counts as empty.
		txtYear.setText(txtYear.getText().toString().trim());
		txtMake.setText(txtMake.getText().toString().trim());
		txtModel.setText(txtModel.getText().toString().trim());
		txtColor.setText(txtColor.getText().toString().trim());
		
		// One combined dialog covers any missing field, and nothing is written to the singleton
		// while it is shown.
		if(txtYear.getText().toString().equalsIgnoreCase("")
		|| txtMake.getText().toString().equalsIgnoreCase("")
		|| txtModel.getText().toString().equalsIgnoreCase("")
		|| txtColor.getText().toString().equalsIgnoreCase(""))
		{
			String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
			new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getString(R.string.MSG_TXT_RR_VEHICLE_INFO_NO_COMPLETE), buttons).show();
			return false;
		}
		
		// Set only after validation passes, together with the four values below.
		instance.tempManually = true;
		
		instance.tempVehicleYear = txtYear.getText().toString();
		instance.tempVehicleMake = txtMake.getText().toString();
		instance.tempVehicleModel = txtModel.getText().toString();
		instance.tempVehicleColor = txtColor.getText().toString();
		
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		// Save leaves only when check passes, so a failed check keeps the user here with the
		// dialog open; any other view goes to the base class handler.
		if(v == btnSave)
		{
			if(check())
				clickBackKey();
		}
		else if(v == btnCancel)
			clickBackKey();
		else
			super.onClick(v);
	}
}
