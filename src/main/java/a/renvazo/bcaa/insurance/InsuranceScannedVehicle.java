/*
 * Lets the user confirm or type the year, make, model and colour of their own vehicle for a claim.
 * onCreate stores the intent's "from" extra as the ClaimTools mode, and onResume reads that mode
 * back and prefills year, make and model from RSOTools. On Next, check() trims and validates the
 * four fields. When all four pass, it records the vehicle on the claim, stores a row through
 * VehicleDTO, and starts a VehicleTools sync if a member number exists. The mode then decides
 * whether to go forward to screen 408 or to save the claim and step back two screens.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class InsuranceScannedVehicle extends ApplicationNavigationActivity{
	
	private EditText txtYear, txtMake, txtModel, txtColor;
	private Button btnNext;
	private String mode;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_scanned_vehicle);
        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_INVOLVED_VEHICLE).toUpperCase());
        
		txtYear = (EditText)findViewById(R.id.txtYear);
		txtMake = (EditText)findViewById(R.id.txtMake);
		txtModel = (EditText)findViewById(R.id.txtModel);
		txtColor = (EditText)findViewById(R.id.txtColor);
        
		btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		Intent in = getIntent();        
		// The mode is held in the ClaimTools singleton and read back in onResume, which runs after
		// onCreate.
		ClaimTools.getInstance().setMode(in.getStringExtra("from"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mode = ClaimTools.getInstance().getMode();
		// Runs on every resume, so year, make and model are overwritten from RSOTools each time
		// the screen comes back to the front. Colour is never prefilled and keeps what the user
		// typed.
		txtYear.setText(RSOTools.vehicleYear);
		txtMake.setText(RSOTools.vehicleMake);
		txtModel.setText(RSOTools.vehicleModel);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnNext) {
			if (check()) {
				// "addClaim", matched ignoring case, moves forward. Any other mode saves the claim
				// instead and presses back twice, leaving this screen and the one beneath it.
				if (mode.equalsIgnoreCase("addClaim")) {
					setScreen(408);
				}
				else {
					ClaimTools.getInstance().saveClaimDTO();
					clickBackKey();
					clickBackKey();
				}
			}
		}
		else {
			super.onClick(v);
		}
	}
	
	public boolean check()
	{
		// Writes the trimmed text back into each field, so the fields show what will be saved and
		// input of only spaces counts as empty.
		txtYear.setText(txtYear.getText().toString().trim());
		txtMake.setText(txtMake.getText().toString().trim());
		txtModel.setText(txtModel.getText().toString().trim());
		txtColor.setText(txtColor.getText().toString().trim());
		
		// Fields are checked in the order year, make, model, colour, and only the first empty one
		// is reported, in a single-button dialog.
		if(txtYear.getText().toString().equalsIgnoreCase(""))
		{
			String[] str = new String[1];
			str[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, 
					          "dismiss",
					          MessageDialog.STYLE_HORIZONTAL_1,
					          getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
					          getString(R.string.MSG_TXT_VEHICLE_YEAR_REQUIRED),
					          str).show();
			
			return false;
		}
		else if (txtMake.getText().toString().equalsIgnoreCase("")) {
			String[] str = new String[1];
			str[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, 
			          "dismiss",
			          MessageDialog.STYLE_HORIZONTAL_1,
			          getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
			          getString(R.string.MSG_TXT_VEHICLE_MAKE_REQUIRED),
			          str).show();

			return false;
		}
		else if (txtModel.getText().toString().equalsIgnoreCase("")) {
			String[] str = new String[1];
			str[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, 
			          "dismiss",
			          MessageDialog.STYLE_HORIZONTAL_1,
			          getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
			          getString(R.string.MSG_TXT_VEHICLE_MODEL_REQUIRED),
			          str).show();

			return false;
		}
		else if (txtColor.getText().toString().equalsIgnoreCase("")) {
			String[] str = new String[1];
			str[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, 
			          "dismiss",
			          MessageDialog.STYLE_HORIZONTAL_1,
			          getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
			          getString(R.string.MSG_TXT_VEHICLE_COLOUR_REQUIRED),
			          str).show();

			return false;
		}
		else {
			// Runs only when all four fields are filled, so each successful call adds the vehicle
			// to the claim and stores a new vehicle row.
			ClaimTools.getInstance().addVehicle(txtYear.getText().toString(), txtMake.getText().toString(), txtModel.getText().toString(), txtColor.getText().toString());

			//save RSO vehicle
			String[] vData = new String[]
										{
					                    "",
					                    "MOB-RSO",
					                    txtYear.getText().toString(),
					                    txtMake.getText().toString(),
					                    txtModel.getText().toString(),
					                    txtColor.getText().toString(),
					                    "",
					                    String.valueOf(System.currentTimeMillis())
					                    };

			// vData is positional: an empty string, the "MOB-RSO" value, the four fields, another
			// empty string, and the current time in milliseconds as text.
			VehicleDTO vehicle = new VehicleDTO(this);
			vehicle.add(vData);
			vehicle.close();
			String membershipnumber = ProfileTools.getInstance().getMemberNumber();
			// The sync starts only when the profile member number is neither null nor empty.
			if(membershipnumber != null && !membershipnumber.equals(""))
				VehicleTools.getInstance().startAddorReplace(this);

		}
		
		return true;
	}
	
}
