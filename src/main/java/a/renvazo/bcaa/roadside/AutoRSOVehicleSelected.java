/*
 * Lets the user pick the vehicle for a roadside request in one of three ways: from a list of saved
 * vehicles, through a year/make/model spinner frame, or by scanning a VIN with the camera. Two
 * toggle buttons each open one panel, and opening one resets the other panel's flag and arrow.
 * Background actions report back through onHandleEvent: "100" fills the saved list, "101" to "103"
 * go to the spinner frame, and "200" follows a VIN lookup to screen 115. A chosen vehicle is
 * written into the static RSOTools fields before the screen moves to 112.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.actions.GetSavedVehiclesFromEMPAction;
import a.renvazo.actions.GetVehicleInfoByVINAction;
import a.renvazo.adapter.SaveVehicleAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.data.VehicleEntity;
import a.renvazo.org.listener.OnSpinnerFrameListener;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;
import a.renvazo.org.ui.VehicleFrameForSpinner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class AutoRSOVehicleSelected extends ApplicationNavigationActivity implements OnSpinnerFrameListener, AdapterView.OnItemClickListener{
	private Button btnSelectedSaveVehicle, btnSelectVehicle, btnEnterManually, btnScanVin, btnNext;
	private VehicleFrameForSpinner frameSpinner;
	/**
	 * Each flag records whether its panel is open; a click on one button toggles its own flag and
	 * sets the other to false.
	 */
	private boolean listViewShowFlag = false, linearLaoutShowFlag = false;
	private LinearLayout llSelectVehicle;
	private ListView listSaveVehicles;
	/**
	 * Saved vehicles are loaded on event "100"; while this is null or empty, opening the saved
	 * list starts a new fetch instead of showing the list.
	 */
	private List<VehicleEntity> entitys;
	private ImageView mapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_rso_problem_vehicle);
		createCustomNavigationBar(4, this.getString(R.string.TXT_TITLE_RR_VEHICLE_INFORMATION));
				
		
		
		btnSelectedSaveVehicle=(Button) findViewById(R.id.auto_rso_problem_vehicle_btnSelectASavedVehicle);
		btnSelectVehicle=(Button) findViewById(R.id.auto_rso_problem_vehicle_btnEnterVehicleManually);
		llSelectVehicle=(LinearLayout) findViewById(R.id.auto_rso_problem_vehicle_linearLayoutSelectVehicle);
		frameSpinner=(VehicleFrameForSpinner) findViewById(R.id.auto_rso_problem_vehicle_spinnerFrame);
		btnEnterManually=(Button) findViewById(R.id.auto_rso_problem_vehicle_btnDidntFindTheirVehicle);
		btnScanVin=(Button) findViewById(R.id.auto_rso_problem_vehicle_btnScanYourVehicle);
		listSaveVehicles=(ListView) findViewById(R.id.auto_rso_problem_vehicle_ListView);
		btnNext=(Button) findViewById(R.id.auto_rso_problem_vehicle_btnNext);
		mapView=(ImageView)findViewById(R.id.auto_rso_problem_vehicle_map);
		
		btnSelectedSaveVehicle.setOnClickListener(this);
		btnSelectVehicle.setOnClickListener(this);
		btnScanVin.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnEnterManually.setOnClickListener(this);
		frameSpinner.setSpinnerFrameListener(this);
		
		// Next stays disabled until the spinner frame calls onSpinnerHadSelectedAll, and
		// onSpinnerNonSelected disables it again.
		btnNext.setEnabled(false);
		
		// The map prefers the current location bitmap and falls back to the default one; if both
		// are null the image view keeps whatever the layout gives it.
		if(RSOTools.currentlocationBitmap!=null)
			mapView.setImageBitmap(RSOTools.currentlocationBitmap);
		else if(RSOTools.defaultlocationBitmap!=null)
			mapView.setImageBitmap(RSOTools.defaultlocationBitmap);
	}
	
	/**
	 * True shows the right-pointing arrow and false the down-pointing one; callers pass a panel's
	 * flag before toggling it, so a closed panel (false) gets the down arrow as it opens.
	 */
	public void setArrow(Button btn, boolean isDown){
		btn.setCompoundDrawablesWithIntrinsicBounds(null, null,
				isDown?getResources().getDrawable(R.drawable.arrow_right_white): getResources().getDrawable(R.drawable.arrow_down_white), null);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnSelectedSaveVehicle) {
			setArrow(btnSelectedSaveVehicle, listViewShowFlag);
			listViewShowFlag = !listViewShowFlag;

			if (listViewShowFlag) {
				// On the first opening nothing is shown here; the list becomes visible only when
				// event "100" arrives with at least one vehicle.
				if (entitys == null || entitys.size()==0)
					(new GetSavedVehiclesFromEMPAction(this)).start();
				else {
					listSaveVehicles.setVisibility(View.VISIBLE);
					llSelectVehicle.setVisibility(View.GONE);
				}
			} else {
				// The list is hidden only when vehicles exist, because with none it was never made
				// visible.
				if (entitys != null && entitys.size()!=0)
					listSaveVehicles.setVisibility(View.GONE);
			}
			// Resetting the manual panel's flag and arrow means the next click on that button
			// opens it.
			linearLaoutShowFlag = false;
			setArrow(btnSelectVehicle, true);						

		} else if (v == btnSelectVehicle) {
			setArrow(btnSelectVehicle, linearLaoutShowFlag);
			linearLaoutShowFlag = !linearLaoutShowFlag;
			if (linearLaoutShowFlag) {
				// The spinner frame is asked to load years on every opening, not only the first.
				frameSpinner.getVehicleYearsAction();
				llSelectVehicle.setVisibility(View.VISIBLE);
				listSaveVehicles.setVisibility(View.GONE);
			} else
				llSelectVehicle.setVisibility(View.GONE);
			
			listViewShowFlag = false;
			setArrow(btnSelectedSaveVehicle, true);
		} else if (v == btnEnterManually) {
			setScreen(111);
		} else if (v == btnScanVin) {
			// The scanned VIN is cleared first, so a scan that does not return RESULT_OK leaves it
			// empty.
			VehicleTools.getInstance().setVehicleScannerVin("");
			
			final Intent intentScan = new Intent().setClass(this, ZBarScannerActivity.class);
			// The scanner starts only after CAMERA permission is granted, an activity resolves the
			// intent, and device policy leaves the camera enabled; otherwise dialog "10001" is
			// shown. Denial does nothing.
			BaseActivity.setAndroidPermissionListener(this, new PermissionListener() {
				
				@Override
				public void onPermissionGranted() {
					DevicePolicyManager devicePolicyManager=(DevicePolicyManager)getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
					
					if (intentScan.resolveActivity(getPackageManager())!=null&&
							!devicePolicyManager.getCameraDisabled(null))
						startActivityForResult(intentScan, ZBAR_SCANNER_REQUEST);
					else{
						String[] buttons={getResources().getString(R.string.MSG_BTN_DISMISS)};
						MessageDialog dialog = new MessageDialog(AutoRSOVehicleSelected.this, "10001", MessageDialog.STYLE_HORIZONTAL_1, 
								getResources().getString(R.string.TXT_TITLE_CAMERA_DISABLED) , getResources().getString(R.string.TXT_LBL_CAMERA_DISABLED), buttons);
						dialog.setOnDialogListener(AutoRSOVehicleSelected.this);
						dialog.show();
					}
				}
				
				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				
				}
			},new String[]{Manifest.permission.CAMERA},getResources().getString(R.string.ALERT_CAMERA_PERMISSION));
			
		} else if (v == btnNext) {
			// The spinner frame is told to save its selection before the shared manual-vehicle
			// data is cleared and the screen moves to 112.
			frameSpinner.handleActions("save_demanded");
			RSOTools.clearVehicleManaually();
			setScreen(112, false);
		}
		
		super.onClick(v);
	}
	
	/**
	 * The request code is sent with the scanner intent; onActivityResult checks only the result
	 * code.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/*
	 * get scan result and look up the scanned VIN
	 */
	private static final String ACTION_CODE_VIN = "200";
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {			
			// restore the app language if it differs from the current locale
			String language = getResources().getConfiguration().locale
					.getLanguage();
			// A language setting of 0 means "en" and any other value means "fr". For example, a
			// setting of 1 while the resources locale is "en" switches the configuration to
			// French.
			String curLang = SettingsTools.getInstance().getLanguage() == 0 ? "en"
					: "fr";

			if (!language.equals(curLang)) {
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = new Locale(
						SettingsTools.getInstance().getLanguage() == 0 ? "en"
								: "fr");
				res.updateConfiguration(conf, dm);
			}

			// The VIN is stored before it is checked, so an invalid scan still stays in
			// VehicleTools. A result must be 17 characters long and pass startVinValidation; a
			// 16-character result shows dialog "10002" and no lookup runs.
			String contents = data.getStringExtra("SCAN_RESULT");
			VehicleTools.getInstance().setVehicleScannerVin(contents);
			
			if (contents.equals("") || contents.length() != 17
					|| ValidateTools.startVinValidation(contents) == false) {
				String[] buttons = { getResources().getString(R.string.MSG_BTN_DISMISS) };
				MessageDialog dialog= new MessageDialog(AutoRSOVehicleSelected.this, "10002",
						MessageDialog.STYLE_HORIZONTAL_1,
						getResources().getString(R.string.TXT_TITLE_ERROR), getResources().getString(R.string.MSG_VIN_NOT_IN_SYSTEM),
						buttons);
				dialog.setOnDialogListener(this);
				dialog.show();
				return;
			}
			
			(new GetVehicleInfoByVINAction(this,ACTION_CODE_VIN)).start();
		}
		
	}

	@Override
	public void onHandleEvent(String strEventName, Hashtable<String, String> hashParams) {
		if(strEventName.equals("100")){
			// If VehicleDTO returns no vehicles, nothing is shown and entitys stays empty or null,
			// so the next opening fetches again.
			entitys = (new VehicleDTO(this)).getAllVehicles();
			if (entitys != null && entitys.size()>0) {
				listSaveVehicles.setAdapter(new SaveVehicleAdapter(this, entitys));
				listSaveVehicles.setOnItemClickListener(this);
				listSaveVehicles.setVisibility(View.VISIBLE);
				llSelectVehicle.setVisibility(View.GONE);
			} 
		} else if(strEventName.equals("101")) {
			// Events "101" to "103" are passed through unchanged for the spinner frame to handle.
			frameSpinner.handleActions("101");
		} else if(strEventName.equals("102")) {
			frameSpinner.handleActions("102");
		} else if(strEventName.equals("103")) {
			frameSpinner.handleActions("103");
		} else if(strEventName.equals(ACTION_CODE_VIN)){			
			setScreen(115);
		} else {
			super.onHandleEvent(strEventName, hashParams);
		}
	}

	@Override
	public void onSpinnerHadSelectedAll() {
		
			btnNext.setEnabled(true);
			
		
	}

	@Override
	public void onSpinnerNonSelected() {
		btnNext.setEnabled(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==listSaveVehicles){
			// The saved vehicle's year, make, model and colour go into the shared RSOTools fields
			// that later screens read, for example the confirmation text in AutoRSOVinConfirm.
			VehicleEntity entity = entitys.get(position);

			((SaveVehicleAdapter) listSaveVehicles.getAdapter()).notifyDataSetChanged();
			
			RSOTools.vehicleYear = entity.getVehicleYear();
			RSOTools.vehicleMake = entity.getVehicleMake();
			RSOTools.vehicleModel = entity.getVehicleModel();
			RSOTools.vehicleColor = entity.getVehicleColor();
			RSOTools.clearVehicleManaually();
			setScreen(112, false);
		}
	}
}
