package a.renvazo.org.ui;

import a.renvazo.actions.GetVehicleMakeAction;
import a.renvazo.actions.GetVehicleModelAction;
import a.renvazo.actions.GetVehicleYearAction;
import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnSpinnerFrameListener;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Year, make, model and colour pickers for a vehicle, placed in a screen's layout. Years, makes and models
 * come from the server (get_car_years, get_car_makes, get_car_models): the frame starts each lookup with the
 * event codes "101", "102", "103", and the screen hands the events back through handleActions. Each choice is
 * kept in RSOTools.vehicleYear/Make/Model/Color, where the next lookup and the screens read it; the listener
 * learns whether all four are chosen. The first item of each picker is its prompt.
 */
public class VehicleFrameForSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {

	private final Spinner year;
	private final Spinner make;
	private final Spinner model;
	private final Spinner color;
	private OnSpinnerFrameListener listener;
	/** Values to select once their lists arrive (setAllInfo). */
	private String initYear, initMake, initModel;
	/** The year and make chosen last: a picker may report the same choice again, which changes nothing. */
	private String chosenYear, chosenMake;

	public VehicleFrameForSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		year = addSpinner(R.id.vehicle_frame_year);
		make = addSpinner(R.id.vehicle_frame_make);
		model = addSpinner(R.id.vehicle_frame_model);
		color = addSpinner(R.id.vehicle_frame_color);
		// Colours come from resources, not the server, so this picker is ready at once. Its first
		// item serves as the prompt.
		color.setAdapter(new BasicSpinnerAdapter<String>(context, Arrays.asList(getResources().getStringArray(R.array.vehicle_colors))));
		// Leaves make and model empty and disabled until a year is chosen.
		initSpinnerStatus();
	}

	private Spinner addSpinner(int id) {
		Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
		spinner.setId(id);
		addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		spinner.setOnItemSelectedListener(this);
		return spinner;
	}

	/**
	 * The frame must sit in an ApplicationNavigationActivity. In any other context the cast throws
	 * ClassCastException and the lookups cannot start.
	 */
	private ApplicationNavigationActivity activity() {
		return (ApplicationNavigationActivity) getContext();
	}

	public void setSpinnerFrameListener(OnSpinnerFrameListener listener) {
		this.listener = listener;
	}

	/** Asks the server for the years (event "101"). */
	public void getVehicleYearsAction() {
		new GetVehicleYearAction(activity(), "101").start();
	}

	/** "101"/"102"/"103": the years, makes or models arrived (VehicleTools); "save_demanded": keep the choice in RSOTools. */
	public void handleActions(String code) {
		if (code.equals("101")) {
			// Selects initYear when the list holds it, then forgets it, so a later reload starts
			// on the prompt.
			fill(year, R.string.TXT_LBL_SELECT_YEAR, VehicleTools.getInstance().getVehicleYears(), initYear);
			initYear = null;
		} else if (code.equals("102")) {
			fill(make, R.string.start_select_make, VehicleTools.getInstance().getVehicleMakes(), initMake);
			initMake = null;
		} else if (code.equals("103")) {
			fill(model, R.string.start_select_model, VehicleTools.getInstance().getVehicleModels(), initModel);
			initModel = null;
		} else if (code.equals("save_demanded")) {
			// Reads what the pickers show now, with "" for a prompt. This overwrites whatever
			// onItemSelected stored.
			String[] all = getAllInfo();
			RSOTools.vehicleYear = all[0];
			RSOTools.vehicleMake = all[1];
			RSOTools.vehicleModel = all[2];
			RSOTools.vehicleColor = all[3];
		}
	}

	/**
	 * The prompt is always item 0, so server items start at position 1. A null list leaves only
	 * the prompt.
	 */
	private void fill(Spinner spinner, int prompt, List<String> items, String select) {
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(prompt));
		if (items != null) {
			list.addAll(items);
		}
		spinner.setAdapter(new BasicSpinnerAdapter<String>(getContext(), list));
		spinner.setEnabled(true);
		// A null value, or one not in the list, selects the prompt. index > 0 also keeps a value
		// equal to the prompt text from counting as chosen.
		int index = select == null ? -1 : list.indexOf(select);
		// The spinner may report this selection later through onItemSelected. chosenYear and
		// chosenMake keep such repeats from restarting lookups.
		spinner.setSelection(index > 0 ? index : 0);
	}

	private void clear(Spinner spinner) {
		// With an empty list the selected position is -1, which selected() and getPositionInfo
		// both treat as the prompt.
		spinner.setAdapter(new BasicSpinnerAdapter<String>(getContext(), new ArrayList<String>()));
		spinner.setEnabled(false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the prompt: it counts as no choice and is stored as "".
		String value = position > 0 ? parent.getItemAtPosition(position).toString() : "";
		if (parent == year) {
			// Without this check, a repeated report of the same year would clear make and model
			// and fetch the makes again.
			if (value.equals(chosenYear)) {
				return;
			}
			chosenYear = value;
			// A new year invalidates the make, so choosing the same make name again still loads
			// its models.
			chosenMake = null;
			RSOTools.vehicleYear = value;
			clear(make);
			clear(model);
			// With the year back on its prompt, make and model stay empty and disabled.
			if (position > 0) {
				new GetVehicleMakeAction(activity(), "102").start();
			}
		} else if (parent == make) {
			if (value.equals(chosenMake)) {
				return;
			}
			chosenMake = value;
			RSOTools.vehicleMake = value;
			clear(model);
			if (position > 0) {
				new GetVehicleModelAction(activity(), "103").start();
			}
		} else if (parent == model) {
			// Model and colour end the chain; selecting them only stores the choice.
			RSOTools.vehicleModel = value;
		} else if (parent == color) {
			RSOTools.vehicleColor = value;
		}
		// Every accepted change tells the listener, a step back to a prompt included. Repeated
		// year or make reports returned above and notify nobody.
		notifyListener();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void notifyListener() {
		if (listener != null) {
			// All four pickers must be past their prompts; a cleared picker reads 0.
			if (getPositionInfo()[0] > 0 && getPositionInfo()[1] > 0 && getPositionInfo()[2] > 0 && getPositionInfo()[3] > 0) {
				listener.onSpinnerHadSelectedAll();
			} else {
				listener.onSpinnerNonSelected();
			}
		}
	}

	/** Back to the prompts, with only the year picker (and the colour) to choose from. */
	public void initSpinnerStatus() {
		// Pending setAllInfo values are dropped as well.
		initYear = initMake = initModel = null;
		chosenYear = chosenMake = null;
		// The year list may not have arrived yet. An empty adapter is left alone.
		if (year.getAdapter() != null && year.getAdapter().getCount() > 0) {
			year.setSelection(0);
		}
		clear(make);
		clear(model);
		color.setSelection(0);
	}

	/** The vehicle to show: the colour at once, year, make and model as their lists arrive. */
	public void setAllInfo(String vehicleYear, String vehicleMake, String vehicleModel, String vehicleColor) {
		// Year, make and model wait in handleActions for their lists. The year lookup still has to
		// be started through getVehicleYearsAction.
		initYear = vehicleYear;
		initMake = vehicleMake;
		initModel = vehicleModel;
		List<String> colors = Arrays.asList(getResources().getStringArray(R.array.vehicle_colors));
		int index = colors.indexOf(vehicleColor);
		// An unknown colour, or one equal to the prompt text, leaves the prompt selected.
		color.setSelection(index > 0 ? index : 0);
	}

	/** Year, make, model and colour chosen ("" for a picker on its prompt). */
	public String[] getAllInfo() {
		return new String[] { selected(year), selected(make), selected(model), selected(color) };
	}

	private static String selected(Spinner spinner) {
		int position = spinner.getSelectedItemPosition();
		return position > 0 ? spinner.getItemAtPosition(position).toString() : "";
	}

	/** The chosen positions (0: the prompt). */
	public int[] getPositionInfo() {
		// The -1 of an empty picker becomes 0, so callers need only test for > 0.
		return new int[] { Math.max(0, year.getSelectedItemPosition()), Math.max(0, make.getSelectedItemPosition()),
				Math.max(0, model.getSelectedItemPosition()), Math.max(0, color.getSelectedItemPosition()) };
	}
}
