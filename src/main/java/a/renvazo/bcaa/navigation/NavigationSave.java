/*
 * Lets the user name the currently chosen route and store it as a trip. loadUI builds a default
 * title from the shared start and end arrays in MapCategoryTools and reads all saved rows once
 * into values. onClick checks the trimmed title against that snapshot, ignoring case. On a match
 * it shows an exists dialog; otherwise it writes an 11-field row through TripsDTO, logs the save
 * and goes back. onTextChanged keeps the save button disabled while the title is empty, and
 * TabController.mapType picks which of two DTO names is opened, both on load and on save.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.TripsDTO;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.ui.MessageDialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationSave extends TabFragment implements View.OnClickListener, TextWatcher {

	private EditText title;
	private Button save;

	/**
	 * Rows read in loadUI, with column 0 holding each stored title; the duplicate check sees only
	 * rows present when the UI was built.
	 */
	private String[][] values;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {

		rootView = inflater.inflate(R.layout.navigation_save, container,
				false);

		title = (EditText) rootView.findViewById(R.id.map_save_title);
		// Index 1 is preferred for the label and index 0 is used when it is empty, so start {"A",
		// ""} and end {"B", "C"} give "A", the to-label, then "C".
		String start = MapCategoryTools.start[1];
		if (start.equals(""))
			start = MapCategoryTools.start[0];
		String end = MapCategoryTools.end[1];
		if (end.equals(""))
			end = MapCategoryTools.end[0];
		title.setText(start + " "+getString(R.string.TXT_LBL_TO)+" " + end);
		title.addTextChangedListener(this);

		save = (Button) rootView.findViewById(R.id.map_save);
		save.setOnClickListener(this);
		
		TripsDTO dto;		
		if (TabController.mapType == 1) {
			dto = new TripsDTO(
					getActivity().getApplicationContext(), "Rewards");
		} else {
			dto = new TripsDTO(getActivity().getApplicationContext(), "Triptik");
		}

		 // The DTO is closed right after reading, so values is the only copy used later.
		 values = dto.get();

		dto.close();

		
	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			// Comparison uses the trimmed title and ignores case, so "  Home " matches a stored
			// "home".
			if (isHave(title.getText().toString().trim())) {
				String[] btns = { getString(R.string.MSG_BTN_YES),
						getString(R.string.MSG_BTN_NO) };
				MessageDialog dialog = new MessageDialog(getActivity(), "10000",
						MessageDialog.STYLE_HORIZONTAL_2,
						getString(R.string.MSG_TTL_TRIP_EXIST),
						getString(R.string.MSG_TXT_TRIP_EXIST), btns);

				dialog.show();
			} else {

				// Row layout: 0 title, 1–4 start[0..3], 5–8 end[0..3], 9 current time in
				// milliseconds as text, 10 the same DTO name used to open the store.
				String[] value = new String[11];
				value[0] = title.getText().toString().trim();
				value[1] = MapCategoryTools.start[0];
				value[2] = MapCategoryTools.start[1];
				value[3] = MapCategoryTools.start[2];
				value[4] = MapCategoryTools.start[3];
				value[5] = MapCategoryTools.end[0];
				value[6] = MapCategoryTools.end[1];
				value[7] = MapCategoryTools.end[2];
				value[8] = MapCategoryTools.end[3];
				value[9] = System.currentTimeMillis() + "";

				TripsDTO dto;
                                if (TabController.mapType == 1) {
					value[10] = "Rewards";
					dto = new TripsDTO(getActivity()
							.getApplicationContext(), "Rewards");
				} else {
					value[10] = "Triptik";
					dto = new TripsDTO(getActivity().getApplicationContext(), "Triptik");
				}
				dto.add(value);
				dto.close();
				// A JSON failure only prints the trace; the row is already stored and clickBack
				// still runs.
				try {
					JSONObject jData = new JSONObject();
					jData.put("tripName",MapCategoryTools.end[1]);
					jData.put("source",MapCategoryTools.start[2]+","+MapCategoryTools.start[3]);
					jData.put("destination",MapCategoryTools.end[2]+","+MapCategoryTools.end[3]);

					Logger.sendExtendedLogActivityWithEncryption(getActivity(), ((ApplicationNavigationActivity)getActivity()).getScreenId() + "",
							"objectClicked",
							"nativeButton", "1115", "SaveTrip", null,jData.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1"),
							"staticButton");
				}catch (JSONException je){
					je.printStackTrace();
				}
				clickBack();
			}
		}

	}

	/**
	 * A null values, meaning nothing was read, counts as no duplicate.
	 */
	private boolean isHave(String value) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i][0].equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only an exactly empty text disables the button; a title of spaces keeps it enabled and
		// onClick trims it.
		if(title.getText().toString().equalsIgnoreCase("")){
			save.setEnabled(false);
		}else{
			save.setEnabled(true);
		}
		
	}

}
