/*
 * Edits the other party's insurance company, policy number and vehicle, all held in temp fields of
 * the shared ClaimTools. onResume copies those fields into the form. Save runs check, which writes
 * them back before going back, while Cancel goes back without writing. The vehicle comes either
 * from a chained spinner frame, whose requests return here as events 101 to 103, or from manual
 * entry on screen 416.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnSpinnerFrameListener;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.ui.MessageDialog;
import a.renvazo.org.ui.VehicleFrameForSpinner;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Hashtable;

public class InsurancePartyInsurance extends ApplicationNavigationActivity implements OnSpinnerFrameListener
{
	private TextView txtInsuranceComp, txtInsurancePolicy;
	private Button enterVehicleManually;
	private Button btnSave, btnCancel;

	private VehicleFrameForSpinner frameSpinner;
	
	/**
	 * Assigned in onResume, so check must not run before the first resume.
	 */
	private ClaimTools instance;

	@SuppressLint("DefaultLocale") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_party_insurance);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INVOLVED_PARTY).toUpperCase());


		txtInsuranceComp = (TextView) findViewById(R.id.txtInsuranceComp);
		txtInsuranceComp.setTypeface(null, Typeface.NORMAL);

		txtInsurancePolicy = (TextView) findViewById(R.id.txtInsurancePolicyNum);
		txtInsurancePolicy.setTypeface(null, Typeface.NORMAL);
		
		frameSpinner = (VehicleFrameForSpinner)findViewById(R.id.vehicle_new_car);
		// Starts loading the spinner data. The frame's replies return through onHandleEvent and
		// are forwarded back to it.
		frameSpinner.getVehicleYearsAction();
		frameSpinner.setSpinnerFrameListener(this);

		enterVehicleManually = (Button) findViewById(R.id.btnEnterVehicleManually);
		enterVehicleManually.setOnClickListener(this);
		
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
		txtInsuranceComp.setText(instance.tempInsuranceComp);
		txtInsurancePolicy.setText(instance.tempInsurancePolicyNum);
		
		// An empty temp year means no vehicle is stored yet, so the spinners keep their initial
		// state.
		if(!instance.tempVehicleYear.equalsIgnoreCase(""))
		{
			frameSpinner.setAllInfo(instance.tempVehicleYear, instance.tempVehicleMake, instance.tempVehicleModel, instance.tempVehicleColor);
		}
	}

	@Override public void onClick(View v)
	{
		if(v == btnSave)
		{
			if(check())
				clickBackKey();
		}
		else if(v == btnCancel)
		{
			clickBackKey();
		}
		else if(v == enterVehicleManually)
		{
			setScreen(416);
		}
		else
			super.onClick(v);
	}

	public boolean check()
	{
		txtInsuranceComp.setText(txtInsuranceComp.getText().toString().trim());
		txtInsurancePolicy.setText(txtInsurancePolicy.getText().toString().trim());
		
		// getPositionInfo gives one selected index per spinner, year first. An index of 0 is
		// treated as no choice.
		int position[] = frameSpinner.getPositionInfo();
		// vehicle info is only taken from the spinners when a year was picked and not entered manually
		if(!instance.tempManually && position[0] != 0)
		{
			// With a year picked but a later spinner unset, for example positions {3, 2, 0, 0}, a
			// dialog asks for more information and nothing is saved.
			if(position[0] == 0 || position[1] == 0 || position[2] == 0 || position[3] == 0)
			{
				String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
				MessageDialog dialog = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, 
						getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
						getString(R.string.MSG_TXT_RR_VEHICLE_INFO_NO_COMPLETE), 
						buttons);
				dialog.show();
				return false;
			}
			String[] vehicleInfo = frameSpinner.getAllInfo();
			instance.tempVehicleYear = vehicleInfo[0];
			instance.tempVehicleMake = vehicleInfo[1];
			instance.tempVehicleModel = vehicleInfo[2];
			instance.tempVehicleColor = vehicleInfo[3];
		}
		// Company and policy number are saved even when the vehicle step is skipped, for example
		// when the vehicle was entered manually.
		instance.tempInsuranceComp = txtInsuranceComp.getText().toString();
		instance.tempInsurancePolicyNum = txtInsurancePolicy.getText().toString();
		return true;
	}

	@Override public void onHandleEvent(String eventType, Hashtable<String, String> params)
	{

		// spinner request handler
		if(eventType.equals("101"))
		{
			// Each spinner event code is handed to the frame unchanged, and other codes are
			// ignored.
			frameSpinner.handleActions("101");
		}
		else if(eventType.equals("102"))
		{
			frameSpinner.handleActions("102");	
		}
		else if(eventType.equals("103"))
		{
			frameSpinner.handleActions("103");
		}
	}

	@Override
	public void onSpinnerHadSelectedAll() {
		// The null check covers the callback arriving before btnSave is assigned in onCreate.
		if(btnSave != null)
			btnSave.setEnabled(true);
	}

	/**
	 * Clearing a selection does not disable Save.
	 */
	@Override
	public void onSpinnerNonSelected() {
		
	}
}
