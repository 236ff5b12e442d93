/*
 * Shows the vehicles stored in VehicleDTO and lets the user add one through a
 * year/make/model/color spinner frame. Save is enabled only while the frame reports that every
 * spinner has a selection. Saving writes a local row, resets the spinners, refreshes the list and,
 * for a signed-in member, starts VehicleTools syncing. Events from background actions arrive in
 * onHandleEvent, which either refreshes the list or forwards spinner loading steps to the frame.
 */
package a.renvazo.bcaa.more;

import a.renvazo.actions.GetSavedVehiclesFromEMPAction;
import a.renvazo.adapter.VehicleListAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.listener.OnSpinnerFrameListener;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.VehicleFrameForSpinner;
import a.renvazo.org.ui.WrapHeightListView;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Shows a list of the user's vehicles and allows the user to add details about
 * a new vehicle.
 */
public class MyVehicles extends ApplicationNavigationActivity implements OnSpinnerFrameListener, AdapterView.OnItemClickListener {
	
	private TextView lblSave;
	private TextView lblOr;
	private WrapHeightListView savedVehicles;
	private VehicleFrameForSpinner frameSpinner;
	private Button save;
	private Button enterVehicle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vehicles);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_RR_VEHICLE_DESC));
		lblSave = (TextView) findViewById(R.id.vehicle_saved_lbl);
		lblOr = (TextView) findViewById(R.id.vehicle_or_lbl);
		savedVehicles = (WrapHeightListView) findViewById(R.id.vehicle_cars);
		savedVehicles.setOnItemClickListener(this);
		// Type 0 always builds a fresh adapter from the stored rows.
		createVehicleDetail(0);		
		frameSpinner = (VehicleFrameForSpinner) findViewById(R.id.vehicle_new_car);
		frameSpinner.getVehicleYearsAction();
		frameSpinner.setSpinnerFrameListener(this);
		save = (Button) findViewById(R.id.vehicle_save);
		save.setOnClickListener(this);
		
		enterVehicle = (Button) findViewById(R.id.vehicle_new);
		enterVehicle.setOnClickListener(this);
		
        // Remote loading runs only with a non-empty member number; the progress bar is shown
        // before the fetch action starts.
        String memID = ProfileTools.getInstance().getMemberNumber();
        if (memID != null && !memID.equals("")) {        	
		    showProcessBar();
            new GetSavedVehiclesFromEMPAction(this).start();
            String memberNumber = ProfileTools.getInstance().getMemberNumber();
            if ((memberNumber != null) && (!memberNumber.equals(""))) {
                VehicleTools.getInstance().startAddorReplace(this);
            }
        }
	}
	
	public void onClick(View v) {
		if (v == save) {
			String[] sp = frameSpinner.getAllInfo();
			// Row layout: 0 an empty ID, 1 a fixed source tag, 2 to 5 the four spinner values
			// (year, make, model, color, as onItemClick reads them back), 6 an empty status, and 7
			// the creation time.
			String[] data = new String[8];
			data[0] = "";
			data[1] = "MOB-RSO";
			data[2] = sp[0];
			data[3] = sp[1];
			data[4] = sp[2];
			data[5] = sp[3];
			data[6] = "";
			data[7] = String.valueOf(System.currentTimeMillis());
			
			VehicleDTO dto = new VehicleDTO(this);
			dto.add(data);
			dto.close();
			
			// After saving, the spinners reset and save stays disabled until
			// onSpinnerHadSelectedAll fires again.
			if (frameSpinner != null) {
				frameSpinner.initSpinnerStatus();
			}
			if (save != null) {
				save.setEnabled(false);
			}
			createVehicleDetail(1);
		    
			// VehicleTools is given this screen's ID before any sync starts.
			VehicleTools.getInstance().screenId = (getScreenId());
			
			String no = ProfileTools.getInstance().getMemberNumber();
			if (no != null && !no.equals("")) {
				VehicleTools.getInstance().startAddorReplace(MyVehicles.this);
			}
		} else if (v == enterVehicle) {
			setScreen(506);
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * Code "100" reloads the list; "101" to "103" are passed unchanged to the spinner frame; other
	 * codes are ignored.
	 */
	public void onHandleEvent(String type, Hashtable<String, String> data) {
		if (type.equals("100")) {
			createVehicleDetail(1);
		} else if (type.equals("101")) {
			frameSpinner.handleActions("101");
		} else if (type.equals("102")) {
			frameSpinner.handleActions("102");
		} else if (type.equals("103")) {
			frameSpinner.handleActions("103");
		}
	}
	
	/**
	 * Labels appear only when at least one stored row exists. In refresh mode the existing adapter
	 * is updated only when the row count differs, for example 2 shown against 3 stored.
	 */
	private void createVehicleDetail(int type) {
		String[][] content = new VehicleDTO(MyVehicles.this).get();
		if ((content != null) && (content.length > 0)) {
			if (type == 0) {
				savedVehicles.setAdapter(new VehicleListAdapter(MyVehicles.this, content));
			} else {
				VehicleListAdapter adapter = (VehicleListAdapter) savedVehicles.getAdapter();
				if (adapter == null) {
					savedVehicles.setAdapter(new VehicleListAdapter(MyVehicles.this, content));
				} else if (savedVehicles.getCount() != content.length) {
					adapter.notifyDataSetChanged(content);
				}
			}
			lblSave.setVisibility(View.VISIBLE);
			lblOr.setVisibility(View.VISIBLE);
		} else {
			lblSave.setVisibility(View.GONE);
			lblOr.setVisibility(View.GONE);
		}
	}
	
	public void onSpinnerNonSelected() {
		if (save != null) {
			save.setEnabled(false);
		}
	}
	
	public void onSpinnerHadSelectedAll() {
		if (save != null) {
			save.setEnabled(true);
		}
	}
	
	/**
	 * Passes the row's columns 2 to 7 as named values, and records its ID and list position in
	 * VehicleTools before opening screen 516.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] vehicle = (String[]) (String[]) ((VehicleListAdapter) savedVehicles.getAdapter()).getItem(position);
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("year", vehicle[2]);
		data.put("make", vehicle[3]);
		data.put("model", vehicle[4]);
		data.put("color", vehicle[5]);
		data.put("status", vehicle[6]);
		data.put("time", vehicle[7]);
		
		VehicleTools.getInstance().setActionVehicleID(vehicle[0]);
		VehicleTools.getInstance().setActionVehicleIndex(position);
		setScreen(516, data);
	}
}
