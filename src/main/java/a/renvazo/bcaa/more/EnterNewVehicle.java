/*
 * Screen where the user enters a vehicle's year, make, model and colour and saves it. The year
 * spinner is filled on create, and the colour spinner stays disabled until a real year is picked,
 * at which point its sorted colour list is loaded. The save button is switched on and off by
 * text-change checks and by spinner selections. A save click re-checks every field in order, shows
 * a dialog for the first one that fails, then stores the record, publishes the values to RSOTools
 * and goes back.
 */
package a.renvazo.bcaa.more;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enter new vehicle
 */
public class EnterNewVehicle extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener{

	
	private EditText txtModel;
	private EditText txtMake;
	private Spinner spinnerYear;
	private Spinner spinnerColor;
	private Button btnSave;
	
	/**
	 * These four fields are written only by areFiledValid and read by saveVehicle, so validation
	 * must run before every save.
	 */
	private String year;
	private String make;
	private String model;
	private String color;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_vehicle_enter_new);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_RR_VEHICLE_DESC));
		txtModel = (EditText)findViewById(R.id.my_vehicle_enter_new_txtModel);
		txtMake = (EditText)findViewById(R.id.my_vehicle_enter_new_txtMake);
		spinnerYear = (Spinner)findViewById(R.id.my_vehicle_enter_new_spinnerYear);
		spinnerYear.setEnabled(true);
		spinnerColor = (Spinner)findViewById(R.id.my_vehicle_enter_new_spinnerColor);
		// Colour stays locked until onItemSelected sees a non-prompt year.
		spinnerColor.setEnabled(false);
		
		btnSave = (Button)findViewById(R.id.my_vehicle_enter_new_btnSave);
		btnSave.setOnClickListener(this);
		// Starts disabled; checkFieldsStatus and onItemSelected are the only code here that
		// enables it.
		btnSave.setEnabled(false);
		
		txtModel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Runs on every keystroke, so the button state always reflects the current text.
				checkFieldsStatus();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		txtMake.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkFieldsStatus();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		// The year list is built before the listeners are attached, and the colour list is built
		// only later, from onItemSelected.
		fillSpinnerYear();
		setListenerForSpinnerYear();
		setListenerForSpinnerColor();
	}

	public void onClick(View v) {
		if(v ==  btnSave) {
			if(areFiledValid()) {
				saveVehicle();
				clickBackKey();
			}
		}
		// Called for every click, save or not, so the base class still handles its own navigation
		// buttons.
		super.onClick(v);
	}
	
	public boolean areFiledValid() {

		// The prompt entry is also read here; it fails the year pattern, so it produces the "year
		// required" dialog.
		year = spinnerYear.getSelectedItem().toString();
		if(!isYearValid(year)){
			String[] buttons = new String[1];
			buttons[0] = getResources().getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(EnterNewVehicle.this, "10000", MessageDialog.STYLE_HORIZONTAL_1, 
					getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getResources().getString(R.string.MSG_TXT_VEHICLE_YEAR_REQUIRED), 
					buttons).show();
			return false;
		}
		
		// Trimmed, so whitespace-only text is rejected here even though checkFieldsStatus, which
		// does not trim, may have enabled the button.
		make = txtMake.getText().toString().trim();
		if (make == null || make.equals("")){
			String[] buttons = new String[1];
			buttons[0] = getResources().getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(EnterNewVehicle.this, "10000", MessageDialog.STYLE_HORIZONTAL_1, 
					getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getResources().getString(R.string.MSG_TXT_VEHICLE_MAKE_REQUIRED), 
					buttons).show();
			return false;
		}

		model = txtModel.getText().toString().trim();
		if (model == null || model.equals("")) {
			String[] buttons = new String[1];
			buttons[0] = getResources().getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(EnterNewVehicle.this, "10000", MessageDialog.STYLE_HORIZONTAL_1, 
					getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getResources().getString(R.string.MSG_TXT_VEHICLE_MODEL_REQUIRED), 
					buttons).show();
			return false;
		}
		
		color = spinnerColor.getSelectedItem().toString();
		// Position 0 is the prompt text put first by fillSpinnerColor.
		if(spinnerColor.getSelectedItemPosition() == 0){
			String[] buttons = new String[1];
			buttons[0] = getResources().getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(EnterNewVehicle.this, "10000", MessageDialog.STYLE_HORIZONTAL_1, 
					getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getResources().getString(R.string.MSG_TXT_VEHICLE_COLOUR_REQUIRED), 
					buttons).show();
			return false;
		}
		return true;
	}

	public boolean isYearValid(String year){
		// Four digits with the first digit 1 or 2: "2015" and "1920" match, while "3000" and the
		// prompt text do not.
		Pattern p = Pattern.compile("[1-2]{1}[0-9]{3}");
		Matcher m = p.matcher(year);
		return m.matches();
	}
	
	public void saveVehicle() {
		// Record layout: slots 0 and 6 are empty, slot 1 is a fixed tag, slots 2 to 5 hold the
		// entered values and slot 7 holds the save time in milliseconds.
		String[] vehicleInfo = new String[8];
		
		vehicleInfo[0] = "";
		vehicleInfo[1] = "MOB-RSO";
		vehicleInfo[2] = year;											//Vehicle year
		vehicleInfo[3] = make;											//Vehicle make
		vehicleInfo[4] = model;											//Vehicle model
		vehicleInfo[5] = color;											//Vehicle color
		vehicleInfo[6] = "";
		vehicleInfo[7] = String.valueOf(System.currentTimeMillis());	//time stamp
		
		VehicleDTO vehicleDTO = new VehicleDTO(this);
		vehicleDTO.add(vehicleInfo);
		// The DTO is closed right after the single insert.
		vehicleDTO.close();
		
		// Static fields, so the new vehicle becomes visible to any code that reads RSOTools.
		RSOTools.vehicleYear = year;
		RSOTools.vehicleMake = make;
		RSOTools.vehicleModel = model;
		RSOTools.vehicleColor = color;
		
		String membershipNumber = ProfileTools.getInstance().getMemberNumber();
		// The add-or-replace step is started only when the profile has a non-empty member number;
		// otherwise the vehicle is saved locally only.
		if(membershipNumber != null && !membershipNumber.equals("")) {
			VehicleTools vehicleTools = VehicleTools.getInstance();
			vehicleTools.startAddorReplace(this);
		}
	}
	
	public void fillSpinnerYear() {
		ArrayList<String> yearArr = new ArrayList<String>();
		yearArr.add(getString(R.string.TXT_LBL_SELECT_YEAR));
		
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 2 is March. For a current year Y, in January or
		// February the list runs from Y down to 1920; from March onward it runs from Y+1 down to
		// 1920.
		if(cal.get(Calendar.MONTH) >= 2) year ++; // from March on, next year's models are listed too
		
		// The post-decrement adds the current value before lowering it, so 1920 is the last entry
		// added.
		while(year > 1919) // years down to 1920
			yearArr.add(String.valueOf(year--));

		BasicSpinnerAdapter spinnerYear = new BasicSpinnerAdapter(this, yearArr);
		this.spinnerYear.setAdapter(spinnerYear);
	}
	
	public void fillSpinnerColor() {
		String[] colors = getResources().getStringArray(R.array.vehicle_colors);
		List<String> list = new ArrayList<String>();
		for(int i = 1; i < colors.length; i++) // the first item is prompt text
			list.add(colors[i]);
		// Uses natural String order, which is case-sensitive.
		Collections.sort(list);
		list.add(0, colors[0]); // add the prompt text at first item
		
		BasicSpinnerAdapter spinnerColor = new BasicSpinnerAdapter(this, list);
		this.spinnerColor.setAdapter(spinnerColor);
	}

	/**
	 * Any exception while attaching the listener is only printed; the screen carries on without
	 * it.
	 */
	public void setListenerForSpinnerYear() {
		try {
			spinnerYear.setOnItemSelectedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setListenerForSpinnerColor() {
		try {
			spinnerColor.setOnItemSelectedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == spinnerYear) {
			// Each real year choice rebuilds the colour adapter.
			if(position != 0) {
				spinnerColor.setEnabled(true);
				// fill colors
				fillSpinnerColor();
			}
			else {
				// Choosing the prompt year again locks both colour and save.
				btnSave.setEnabled(false);
				spinnerColor.setEnabled(false);
			}
		}
		else if(parent == spinnerColor) {
			if(position != 0) {
				// Only the colour position is checked here; the make and model text are checked
				// later, on click.
				btnSave.setEnabled(true);
			}
			else {
				btnSave.setEnabled(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	private void checkFieldsStatus() {
		// Make and model are compared untrimmed, so spaces alone enable the button, and
		// areFiledValid then rejects them when the button is clicked.
		if(!txtModel.getText().toString().equals("") && !txtMake.getText().toString().equals("") && spinnerYear.getSelectedItemId() > 0 && spinnerColor.getSelectedItemId() > 0) {
			btnSave.setEnabled(true);			
		}
		else {
			btnSave.setEnabled(false);
		}
	}
}
