/*
 * Lets the user choose the vehicle involved in an insurance claim in one of three ways: from a
 * saved-vehicle list that opens under a toggle button, by manual entry on screen 405, or by
 * scanning a VIN barcode with the camera. onCreate stores the claim mode from the launching intent
 * in ClaimTools, onResume reads it back into mode, and that mode is passed on to the next screens.
 * Saved vehicles are fetched once through GetSavedVehiclesFromEMPAction. Its event "100" posts UI
 * change 1001, which builds the list, and sets hadLoadingVehicleData so that later clicks only
 * toggle the list. A scanned VIN that passes the checks is looked up with
 * GetVehicleInfoByVINAction, and its reply leads to screen 407.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.actions.GetSavedVehiclesFromEMPAction;
import a.renvazo.actions.GetVehicleInfoByVINAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class InsuranceInvolvedVehicle extends ApplicationNavigationActivity
{
	private Button btnSelectASavedVehicle, btnSelectVehicleManually, btnScanYourVehicle;
	
	private LinearLayout listSavedVehicles;

	/**
	 * True while the saved-vehicle rows are on screen. It drives the open/close toggle in onClick
	 * and the rebuild in onResume.
	 */
	private boolean isShowingVehicleList = false;
	/**
	 * Set once the saved-vehicle fetch has answered with event 100. Until then, a click on the
	 * saved-vehicle button starts a fetch instead of toggling the list.
	 */
	private boolean hadLoadingVehicleData = false;
	
	/**
	 * Claim mode read from ClaimTools on each resume. It is compared with editClaim when a row is
	 * tapped.
	 */
	private String mode;
	
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Action code given to the VIN lookup. The same code comes back as the event code in
	 * onHandleEvent.
	 */
	private static final String ACTION_CODE_VIN = "200";
	

	@SuppressLint("DefaultLocale") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_involved_vehicle);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_INVOLVED_VEHICLE).toUpperCase());

		btnSelectASavedVehicle = (Button) findViewById(R.id.btnSelectASavedVehicle);
		btnSelectASavedVehicle.setOnClickListener(this);
		
		listSavedVehicles = (LinearLayout) findViewById(R.id.linearLayoutSavedVehicles);

		btnSelectVehicleManually = (Button) findViewById(R.id.btnSelectVehicleManually);
		btnSelectVehicleManually.setOnClickListener(this);
		
		btnScanYourVehicle = (Button) findViewById(R.id.btnScanYourVehicle);
		btnScanYourVehicle.setOnClickListener(this);
		
		// Stored in the shared ClaimTools so that onResume and later screens read the same mode.
		String claimMode = getIntent().getStringExtra("claimMode");
		ClaimTools.getInstance().setMode(claimMode);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mode = ClaimTools.getInstance().getMode();
		
		// The saved-vehicle button is enabled only when the local store returns vehicle rows.
		if(new VehicleDTO(this).get() == null)
			btnSelectASavedVehicle.setEnabled(false);
		else
			btnSelectASavedVehicle.setEnabled(true);
		
		// Coming back with the list open rebuilds it from the store. If the store is now empty,
		// the list is marked closed and the arrow points right again.
		if(isShowingVehicleList)
		{
			listSavedVehicles.removeAllViews();
			if(new VehicleDTO(this).get() != null)
				createVehicleList();
			else
			{
				isShowingVehicleList = false;
				setArrow(btnSelectASavedVehicle, true);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		Hashtable<String, String> params;
		
		if(view == btnSelectASavedVehicle)
		{
			// The first press only starts the server fetch. The list is drawn later, when event
			// 100 arrives, not here.
			if(!hadLoadingVehicleData)
			{
				new GetSavedVehiclesFromEMPAction(this).start();
			}
			else
			{
				if(isShowingVehicleList)
				{
					listSavedVehicles.removeAllViews();
					isShowingVehicleList = false;
					setArrow(btnSelectASavedVehicle, true);
				}
				else
				{
					createVehicleList();
				}
			}
		}
		else if(view == btnSelectVehicleManually)
		{
            params = new Hashtable<String, String>();
			params.put("claimMode", mode);
			setScreen(405, params);
		}
		else if(view == btnScanYourVehicle)
		{			
			// Clears the VIN from any earlier scan before a new scan starts.
			VehicleTools.getInstance().setVehicleScannerVin("");
			final Intent intentScan = new Intent().setClass(this, ZBarScannerActivity.class);
			
			// The scanner starts only after the camera permission is granted. A denial does
			// nothing on this screen.
			BaseActivity.setAndroidPermissionListener(this, new PermissionListener() {

				@Override
				public void onPermissionGranted() {
					final DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
					
					// Scanning needs an activity that resolves the intent and a camera not
					// disabled by device policy. Otherwise a dismiss-only dialog reports the
					// camera as disabled.
					if(intentScan.resolveActivity(getPackageManager()) != null && !dpm.getCameraDisabled(null))
					{
						startActivityForResult(intentScan, ZBAR_SCANNER_REQUEST);
					}
					else
					{
						//CAMERA DISABLED
						String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
						MessageDialog messageBox = new MessageDialog(InsuranceInvolvedVehicle.this, "10001", MessageDialog.STYLE_HORIZONTAL_1, 
								getResources().getString(R.string.TXT_TITLE_CAMERA_DISABLED), 
								getResources().getString(R.string.TXT_LBL_CAMERA_DISABLED), 
								buttons);
						messageBox.show();
					}
				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				}
	        }, new String[]{Manifest.permission.CAMERA}, getResources().getString(R.string.ALERT_CAMERA_PERMISSION));
		}
		else
		{
			super.onClick(view);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		//if app user choose another language when use camera, need change back  
        if((resultCode == Activity.RESULT_OK))
        {
        	String localeLanguage = getResources().getConfiguration().locale.getLanguage();
        	
        	// Language setting 0 maps to en and any other value to fr. The resources locale is
        	// reset only when it differs from that value.
        	String systemLanguage = "";
    		if(SettingsTools.getInstance().getLanguage() == 0)
    			systemLanguage = "en";
    		else
    			systemLanguage = "fr";
    		
        	
        	if(!localeLanguage.equals(systemLanguage))
        	{
        		Resources result = getResources();
                DisplayMetrics dm = result.getDisplayMetrics();
                Configuration conf = result.getConfiguration();
        		conf.locale = (SettingsTools.getInstance().getLanguage() == 0) ? new Locale("en") : new Locale("fr");
        		
                result.updateConfiguration(conf, dm);
            }

        	// The scanned value is stored in VehicleTools before validation, so a rejected value
        	// is kept there as well.
        	String barcode = data.getStringExtra("SCAN_RESULT");
			VehicleTools.getInstance().setVehicleScannerVin(barcode);
			
			// A VIN must be exactly 17 characters and pass startVinValidation. For example, a
			// 16-character code goes straight to the not-in-system dialog without a server call.
			if(barcode.equals("") || barcode.length() != 17 || !ValidateTools.startVinValidation(barcode))
        	{
        		String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
        		MessageDialog alert = new MessageDialog(this, "10002", MessageDialog.STYLE_HORIZONTAL_1, 
						getResources().getString(R.string.TXT_TITLE_ERROR), 
						getResources().getString(R.string.MSG_VIN_NOT_IN_SYSTEM), 
						buttons);
        		alert.setOnDialogListener(this);
        		alert.show();
        	}
        	else
        	{
        		// The progress bar is closed again in onHandleEvent when the lookup answers.
        		showProcessBar();
        		new GetVehicleInfoByVINAction(this, ACTION_CODE_VIN).start();
        	}
        }
	}
	
	@Override
	public boolean onUiChangeFromHandle(int actionCode) {
		// onHandleEvent posts 1001 after the saved-vehicle fetch, so the list is built through the
		// handler rather than inside the event callback.
		if(actionCode == 1001)
		{
			createVehicleList();
			return true;
		}
		else
			return super.onUiChangeFromHandle(actionCode);
	}
	
	@Override
    public void onHandleEvent(String eventCode, Hashtable<String, String> params)
    {
		// Every event closes the progress bar, including events passed on to the parent.
		closeProcessBar();
		
		// Event 100 still reaches super.onHandleEvent, because the check below diverts only the
		// VIN code.
		if(eventCode.equals("100"))
		{
			HandlerHelper.getInstance().sendOnUiChangeEvent(1001, this);
			hadLoadingVehicleData = true;
		}
		
		if(eventCode.equals(ACTION_CODE_VIN))
		{
			Hashtable<String, String> params1 = new Hashtable<String, String>();
			params1.put("claimMode", mode);
			setScreen(407, params1);
		}
		else
			super.onHandleEvent(eventCode, params);
    }
	
	/**
	 * Clears the container before adding rows, so repeated calls do not stack duplicate rows.
	 * Afterwards the list counts as shown and the arrow points down.
	 */
	public void createVehicleList()
	{
		listSavedVehicles = (LinearLayout) findViewById(R.id.linearLayoutSavedVehicles);
		listSavedVehicles.removeAllViews();

		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lllp.setMargins(0, 0, 0, 0);
		
		String[][] savedVehicles = new VehicleDTO(this).get();
		for (int i = 0; i < savedVehicles.length; i++)
		{
			listSavedVehicles.addView(createDirectionStepLayout(savedVehicles[i]), lllp);
		}

		isShowingVehicleList = true;
		setArrow(btnSelectASavedVehicle,false);
	}

	/**
	 * Inflates one tappable row for a saved vehicle. Indexes 2 to 5 are read as year, make, model
	 * and colour, so each row from VehicleDTO needs at least six entries.
	 */
	public LinearLayout createDirectionStepLayout(String[] savedVehicle)
	{
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.insurance_vehicle_row, null);
		layout.setFocusable(true);
		
		String vehicleYear = savedVehicle[2];
		String vehicleMake = savedVehicle[3];
		String vehicleModel = savedVehicle[4];
		String vehicleColour = savedVehicle[5];
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In editClaim mode, the tapped vehicle is added, the claim is saved and the
				// screen closes. For any other mode, including null, the flow goes to screen 408
				// with mode addClaim.
				ClaimTools.getInstance().addVehicle(vehicleYear, vehicleMake, vehicleModel, vehicleColour);
				
				Hashtable<String, String> p;
				if(mode != null && mode.equalsIgnoreCase("editClaim"))
				{
					ClaimTools.getInstance().saveClaimDTO();
					clickBackKey();
				}
				else
				{
					p = new Hashtable<String, String>();
			        p.put("claimMode", "addClaim");
			        setScreen(408, p);
				}
			}
		});
	            
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		if(text != null)
		{
			text.setText(vehicleYear + " " + vehicleMake + " " + vehicleModel + " " + vehicleColour);
			text.setTextColor(layout.getContext().getResources().getColor(R.color.black));
		}

		return layout;
	}

	/**
	 * A right arrow marks the list as closed and a down arrow as open. Only the right-hand
	 * drawable is passed, so the other three positions are set to none.
	 */
	public void setArrow(Button button, boolean right)
	{
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, 
				right ? getResources().getDrawable(R.drawable.arrow_right_white) : getResources().getDrawable(R.drawable.arrow_down_white), 
				null);
	}
}
