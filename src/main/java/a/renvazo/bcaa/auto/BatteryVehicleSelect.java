/*
 * Runs a four-step picker cascade for the battery quote. Each choice is written into the static
 * RSOTools fields, and the next list's request reads it from there. Answers come back as
 * onHandleEvent events that fill the next picker from VehicleTools. Changing an earlier choice
 * empties and disables the pickers after it, so requests follow year, make, model, engine in
 * order.
 */
package a.renvazo.bcaa.auto;

import a.renvazo.actions.GetQuoteAction;
import a.renvazo.actions.GetVehicleEnginesAction;
import a.renvazo.actions.GetVehicleMakeAction;
import a.renvazo.actions.GetVehicleModelAction;
import a.renvazo.actions.GetVehicleYearAction;
import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Battery quote, step one (screen 102): the vehicle's year, make, model and engine, each list asked from the server
 * once the one before is chosen (get_car_years, get_car_makes, get_car_models, get_car_engine, events "101" to "104").
 * The choices go into RSOTools, where the requests read them; "Get quote" asks get_battery_quote and shows the
 * prices (screen 103). The first item of each picker is its prompt.
 */
public class BatteryVehicleSelect extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener {

	private Spinner year, make, model, engine;
	private Button quote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_vehicle_select);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.TXT_TITLE_BATTERY_QUOTE));
		year = spinner(R.id.battery_year);
		make = spinner(R.id.battery_make);
		model = spinner(R.id.battery_model);
		engine = spinner(R.id.battery_engine);
		quote = (Button) findViewById(R.id.battery_get_quote);
		quote.setOnClickListener(this);
		// The button stays disabled until an engine is chosen; onItemSelected re-evaluates it
		// after each choice.
		quote.setEnabled(false);
		// Resets the shared vehicle choices, vehicleEngines included, before the cascade starts,
		// so the first comparisons in onItemSelected and the fields the requests send start empty.
		RSOTools.clearVehice();
		RSOTools.vehicleEngines = "";
		showProcessBar();
		new GetVehicleYearAction(this, "101").start();
	}

	private Spinner spinner(int id) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setOnItemSelectedListener(this);
		spinner.setEnabled(false);
		return spinner;
	}

	@Override
	public void onHandleEvent(String event, Hashtable<String, String> result) {
		if (event.equals("101")) {
			fill(year, R.string.TXT_LBL_SELECT_YEAR, VehicleTools.getInstance().getVehicleYears());
		} else if (event.equals("102")) {
			fill(make, R.string.TXT_LBL_BATTERY_SELECT_MAKE, VehicleTools.getInstance().getVehicleMakes());
		} else if (event.equals("103")) {
			fill(model, R.string.TXT_LBL_BATTERY_SELECT_MODEL, VehicleTools.getInstance().getVehicleModels());
		} else if (event.equals("104")) {
			fill(engine, R.string.TXT_LBL_BATTERY_SELECT_ENGINE, VehicleTools.getInstance().getVehicleEngines());
		} else if (event.equals("105")) {
			// The quote answer's table goes on to screen 103, which reads its fields.
			setScreen(BATTERY_RESULT, result);
		} else {
			super.onHandleEvent(event, result);
		}
	}

	/**
	 * Position 0 is the prompt, so n items give n + 1 entries. A null list leaves only the prompt,
	 * and the picker is still enabled.
	 */
	private void fill(Spinner spinner, int prompt, List<String> items) {
		List<String> list = new ArrayList<String>();
		list.add(getString(prompt));
		if (items != null) {
			list.addAll(items);
		}
		spinner.setAdapter(new BasicSpinnerAdapter<String>(this, list));
		spinner.setEnabled(true);
	}

	private void clear(Spinner spinner) {
		// An empty adapter leaves the picker with no selection, so getSelectedItemPosition reports
		// -1.
		spinner.setAdapter(new BasicSpinnerAdapter<String>(this, new ArrayList<String>()));
		spinner.setEnabled(false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A picker may report a choice again; only a changed one asks for the next list.
		String value = position > 0 ? parent.getItemAtPosition(position).toString() : "";
		// The prompt maps to "", which still counts as a change. Picking year "2016" after "2015"
		// empties make, model and engine and asks for makes; going back to the prompt stores ""
		// and asks for nothing.
		if (parent == year && !value.equals(RSOTools.vehicleYear)) {
			RSOTools.vehicleYear = value;
			clear(make);
			clear(model);
			clear(engine);
			if (position > 0) {
				showProcessBar();
				new GetVehicleMakeAction(this, "102").start();
			}
		} else if (parent == make && !value.equals(RSOTools.vehicleMake)) {
			RSOTools.vehicleMake = value;
			clear(model);
			clear(engine);
			if (position > 0) {
				showProcessBar();
				new GetVehicleModelAction(this, "103").start();
			}
		} else if (parent == model && !value.equals(RSOTools.vehicleModel)) {
			RSOTools.vehicleModel = value;
			clear(engine);
			if (position > 0) {
				showProcessBar();
				new GetVehicleEnginesAction(this, "104").start();
			}
		} else if (parent == engine) {
			RSOTools.vehicleEngines = value;
		}
		// An engine on a real item (position 1 or more) enables the quote. The prompt (0) or an
		// emptied picker (-1) disables it.
		quote.setEnabled(engine.getSelectedItemPosition() > 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v == quote) {
			showProcessBar();
			// get_battery_quote sends year, make, model and engine from RSOTools; its answer
			// arrives as event "105".
			new GetQuoteAction(this, "105").start();
		} else {
			super.onClick(v);
		}
	}
}
