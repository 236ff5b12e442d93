/*
 * Shows one saved vehicle passed in the intent extras, lets the user re-pick it in a spinner
 * frame, and confirms deleting or updating it through yes/no dialogs. onClick opens a dialog
 * tagged "10000" (delete) or "10001" (update). On button index 1, onDialogClick records the chosen
 * vehicle's ID in VehicleTools and then does one of two things: with no member number it calls
 * onHandleEvent directly, otherwise it starts DeleteSavedVehicleAction or UpdateSavedVehicleAction
 * and logs the click. onHandleEvent deletes or rewrites the local VehicleDTO row matched by the
 * "time" extra and goes back, and it forwards events "101" to "103" to the spinner frame.
 */
package a.renvazo.bcaa.more;

import a.renvazo.actions.DeleteSavedVehicleAction;
import a.renvazo.actions.UpdateSavedVehicleAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.BundleTools;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.MessageDialog;
import a.renvazo.org.ui.VehicleFrameForSpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVehiclesDetail extends ApplicationNavigationActivity {
	/**
	 * Status is written back unchanged on update, and time is the key that picks the local row to
	 * delete or update.
	 */
	private String selectedVehicleStatus;
	private String selectedVehicleTime;
	private Button delete;
	private Button update;
	/**
	 * The init values only seed the spinner text; the update writes RSOTools values instead.
	 */
	private String initYear = "";
	private String initMake = "";
	private String initModel = "";
	private String initColor = "";

	/**
	 * Serves both as the action ID handed to UpdateSavedVehicleAction and as the onHandleEvent
	 * case that rewrites the row.
	 */
	private static final String VEHICLE_UPDATA = "201";

	private VehicleFrameForSpinner frameSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_vehicles_detail);
		createCustomNavigationBar(4,
				getString(R.string.TXT_TITLE_RR_VEHICLE_DESC));

		// get information from intent
		Bundle myBundle = getIntent().getExtras();
		initYear = BundleTools.getStringValueFromBundleObject(myBundle, "year");
		initMake = BundleTools.getStringValueFromBundleObject(myBundle, "make");
		initModel = BundleTools.getStringValueFromBundleObject(myBundle,
				"model");
		initColor = BundleTools.getStringValueFromBundleObject(myBundle,
				"color");
		selectedVehicleStatus = BundleTools.getStringValueFromBundleObject(
				myBundle, "status");
		selectedVehicleTime = BundleTools.getStringValueFromBundleObject(
				myBundle, "time");

		// set custom spinner view
		frameSpinner = (VehicleFrameForSpinner) findViewById(R.id.vehicle_new_car);
		delete = (Button) findViewById(R.id.vehicle_delete);
		// The activity itself is the listener, and onClick tells the two buttons apart by
		// reference.
		delete.setOnClickListener(this);
		update = (Button) findViewById(R.id.vehicle_update);
		update.setOnClickListener(this);

		// set init spinner text
		frameSpinner.setAllInfo(initYear, initMake, initModel, initColor);
		// The frame gets the stored values before it starts loading year choices.
		frameSpinner.getVehicleYearsAction();
	}

	@Override
	public void onClick(View v) {
		// Any view other than these two buttons goes to the parent's onClick.
		if (v == delete) {

			String btnText[] = new String[] {
					getString(R.string.MSG_BTN_YES),
					getString(R.string.MSG_BTN_NO) };

			// The ID "10000" is what onDialogClick matches to run the delete path.
			MessageDialog messageDialog = new MessageDialog(this,
					"10000",
					MessageDialog.STYLE_HORIZONTAL_2,
					getString(R.string.MSG_TTL_DELETE_VEHICLE),
					getString(R.string.MSG_TXT_DELETE_VEHICLE), btnText);

			messageDialog.setOnDialogListener(this);
			messageDialog.show();

		} else if (v == update) {

			String btnText[] = new String[] {
					getString(R.string.MSG_BTN_YES),
					getString(R.string.MSG_BTN_NO) };

			// The ID "10001" routes to the update path in onDialogClick.
			MessageDialog messageDialog = new MessageDialog(this,
					"10001",
					MessageDialog.STYLE_HORIZONTAL_2,
					getString(R.string.MSG_TTL_UPDATE_VEHICLE),
					getString(R.string.MSG_TXT_UPDATE_VEHICLE), btnText);

			messageDialog.setOnDialogListener(this);
			messageDialog.show();

		} else
			super.onClick(v);

	}

	@Override
	public void onDialogClick(String ALERT_ID, int index, String args) {
		// remember the selected vehicle's ID before handling the dialog
		String info[][] = new VehicleDTO(this).get();
		// The rows are read on every dialog click, including other buttons, so the VehicleTools
		// index must be within the rows or the lookup throws.
		int vehicleIndex = VehicleTools.getInstance()
				.getActionVehicleIndex();
		VehicleTools.getInstance().setActionVehicleID(info[vehicleIndex][0]);

		// Only index 1 runs a vehicle action; every other index goes to the parent handler.
		if (index == 1) {

			if (ALERT_ID.equals("10000")) {
				showProcessBar();

				// With a null or empty member number, no action is started and the local delete
				// runs at once through event "100".
				if (ProfileTools.getInstance().getMemberNumber() == null
						|| ProfileTools.getInstance().getMemberNumber()
								.equals("")) {

					onHandleEvent("100", null);
				} else {

					new DeleteSavedVehicleAction(this).start();

					// The JSON is built after the action starts, from columns 0, 2, 3, 4 and 6; a
					// JSONException only prints, so whatever keys were already put still get
					// logged.
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("Color", info[vehicleIndex][6]);
						jsonObject.put("Make", info[vehicleIndex][3]);
						jsonObject.put("Model", info[vehicleIndex][4]);
						jsonObject.put("PK", info[vehicleIndex][0]);
						jsonObject.put("Year", info[vehicleIndex][2]);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The encryption flag is true only when AppInfoTools.encrypt equals "1",
					// ignoring case.
					Logger.sendExtendedLogActivityWithEncryption(this, ""
							+ getScreenId(), "objectClicked",
							"nativeButton", "1106", "DeleteVehicle", null,
							jsonObject.toString(),
							(AppInfoTools.encrypt
									.equalsIgnoreCase("1") ? true : false),
							"staticButton");

				}

			} else if (ALERT_ID.equals("10001")) {
				showProcessBar();

				if (ProfileTools.getInstance().getMemberNumber() == null
						|| ProfileTools.getInstance().getMemberNumber()
								.equals("")) {

					// This uses the same ID the update action is given, so both paths reach the
					// same onHandleEvent case.
					onHandleEvent(VEHICLE_UPDATA, null);
				} else {

					new UpdateSavedVehicleAction(this, VEHICLE_UPDATA).start();

					JSONObject json = new JSONObject();
					try {
						json.put("Color", info[vehicleIndex][6]);
						json.put("Make", info[vehicleIndex][3]);
						json.put("Model", info[vehicleIndex][4]);
						json.put("PK", info[vehicleIndex][0]);
						json.put("Year", info[vehicleIndex][2]);
					} catch (JSONException e) {

						e.printStackTrace();

					}

					Logger.sendExtendedLogActivityWithEncryption(this, ""
							+ getScreenId(), "objectClicked",
							"nativeButton", "1119", "UpdateVehicle", null,
							json.toString(),
							(AppInfoTools.encrypt
									.equalsIgnoreCase("1") ? true : false),
									"staticButton");
				}

			}

		} else {
			super.onDialogClick(ALERT_ID, index, args);
		}

	}

	@Override
	public void onHandleEvent(String ACTION_ID, Hashtable<String, String> map) {
		if (ACTION_ID.equals("100")) {

			// delete vehicle
			VehicleDTO dto = new VehicleDTO(this);
			// Every row whose "time" column equals the selected time is deleted.
			dto.delete("time", selectedVehicleTime);
			dto.close();
			clickBackKey();
		} else if (ACTION_ID.equals(VEHICLE_UPDATA)) {
			VehicleDTO dto = new VehicleDTO(this);
			// The eight slots are, in order: ID, a fixed source tag, year, make, model, color,
			// status and time.
			String info[] = new String[] { "", "", "", "", "", "", "", "" };

			info[0] = VehicleTools.getInstance().getActionVehicleID();
			info[1] = "MOB-RSO";
			// The new year, make, model and color are taken from RSOTools static fields, not from
			// the init fields.
			info[2] = RSOTools.vehicleYear;
			info[3] = RSOTools.vehicleMake;
			info[4] = RSOTools.vehicleModel;
			info[5] = RSOTools.vehicleColor;
			info[6] = selectedVehicleStatus;
			info[7] = selectedVehicleTime;
			dto.update(info, "time", selectedVehicleTime);
			dto.close();
			clickBackKey();
		} else if (ACTION_ID.equals("101")) {

			// Events "101" to "103" pass unchanged to the spinner frame.
			frameSpinner.handleActions("101");
		} else if (ACTION_ID.equals("102")) {

			frameSpinner.handleActions("102");
		} else if (ACTION_ID.equals("103")) {

			frameSpinner.handleActions("103");
		}

	}
}
