/*
 * Edits three map and list preferences held in SettingsTools: distance units, sort order, and the
 * point that distances are measured from. Each row tap writes its code straight to SettingsTools
 * and redraws that group's check icons, so a value is saved the moment it is tapped. The back
 * button logs the current values as a JSON payload and then calls onPrevState. A notice row is
 * hidden when Globals.UseAAAMaps is set.
 */
package a.renvazo.bcaa.settings;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.SettingsTools;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMap extends ApplicationNavigationActivity {

	/**
	 * Rows that take taps, plus aaaNotSupport, a notice row with no tap handling; each tappable
	 * row has a matching check icon below.
	 */
	private LinearLayout settingsKM, settingsMiles, settingsName, settingsDistance, settingsCategory, settingsCurrent, settingsSearch, aaaNotSupport;
	/**
	 * Check icons; in each group exactly one is visible, mirroring the stored code.
	 */
	private ImageView settingsKMIndex, settingsMilesIndex, settingsNameIndex, settingsDistanceIndex, settingsCategoryIndex, settingsCurrentIndex, settingsSearchIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_map);

		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MAP_LIST_SETTINGS));

		settingsKM = (LinearLayout) findViewById(R.id.settings_km);
		settingsKM.setOnClickListener(this);

		settingsKMIndex = (ImageView) findViewById(R.id.settings_km_index);

		settingsMiles = (LinearLayout) findViewById(R.id.settings_miles);
		settingsMiles.setOnClickListener(this);

		settingsMilesIndex = (ImageView) findViewById(R.id.settings_miles_index);

		settingsName = (LinearLayout) findViewById(R.id.settings_name);
		settingsName.setOnClickListener(this);

		settingsNameIndex = (ImageView) findViewById(R.id.settings_name_index);

		settingsDistance = (LinearLayout) findViewById(R.id.settings_distance);
		settingsDistance.setOnClickListener(this);

		settingsDistanceIndex = (ImageView) findViewById(R.id.settings_distance_index);

		settingsCategory = (LinearLayout) findViewById(R.id.settings_category);
		settingsCategory.setOnClickListener(this);

		settingsCategoryIndex = (ImageView) findViewById(R.id.settings_category_index);

		settingsCurrent = (LinearLayout) findViewById(R.id.settings_current);
		settingsCurrent.setOnClickListener(this);

		settingsCurrentIndex = (ImageView) findViewById(R.id.settings_current_index);

		settingsSearch = (LinearLayout) findViewById(R.id.settings_search);
		settingsSearch.setOnClickListener(this);

		settingsSearchIndex = (ImageView) findViewById(R.id.settings_search_index);

		aaaNotSupport = (LinearLayout) findViewById(R.id.settings_aaa_not_support);

		// Otherwise the notice row keeps the visibility set in its layout.
		if (Globals.UseAAAMaps) {
			aaaNotSupport.setVisibility(View.GONE);
		}

		// These three calls set the starting check icons from the stored values before any tap.
		setMapUnits();

		setSortBy();

		setDistanceFrom();
	}

	@Override
	public void onClick(View v) {

		// Codes: units 0 is km and 1 is miles; sort 0 is name, 1 distance, 2 category;
		// distance-from 0 is current location and 1 is search location.
		if (v == settingsKM) {

			SettingsTools.getInstance().setMapUnits(0);

			setMapUnits();

		} else if (v == settingsMiles) {

			SettingsTools.getInstance().setMapUnits(1);

			setMapUnits();

		} else if (v == settingsName) {

			SettingsTools.getInstance().setSortBy(0);

			setSortBy();

		} else if (v == settingsDistance) {

			SettingsTools.getInstance().setSortBy(1);
			setSortBy();

		} else if (v == settingsCategory) {

			SettingsTools.getInstance().setSortBy(2);

			setSortBy();

		} else if (v == settingsCurrent) {

			SettingsTools.getInstance().setDistanceFrom(0);

			setDistanceFrom();

		} else if (v == settingsSearch) {

			SettingsTools.getInstance().setDistanceFrom(1);

			setDistanceFrom();

		} else if (v.getId() == R.id.actionbar_main_btnBack) {
			// Back logs the settings as they stand, then leaves through onPrevState; any other
			// view falls through to the parent's onClick.
			JSONObject params = new JSONObject();
		    try {
		    	// Any units code other than 0 logs "mi", any sort code other than 0 or 1 logs
		    	// "category", and any origin other than 0 logs "search"; e.g. units 1, sort 2,
		    	// origin 0 gives {"units":"mi","sortBy":"category","measuredFrom":"current"}.
		    	if(SettingsTools.getInstance().getMapUnits() == 0){
		    		params.put("units", "km");
		    	} else {
		    		params.put("units", "mi");
		    	}
		    	
		    	if(SettingsTools.getInstance().getSortBy() == 0){
		    		params.put("sortBy", "name");
		    	} else if(SettingsTools.getInstance().getSortBy() == 1) {
		    		params.put("sortBy", "distance");
		    	} else {
		    		params.put("sortBy", "category");
		    	}
		    	
		    	if(SettingsTools.getInstance().getDistanceFrom() == 0){
		    		params.put("measuredFrom", "current");
		    	} else {
		    		params.put("measuredFrom", "search");
		    	}
		    	
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		    
			// The log entry is encrypted only when AppInfoTools.encrypt equals "1", ignoring case.
			Logger.sendExtendedLogActivityWithEncryption(this, getScreenId() + "", "objectClicked", "nativeButton", "1113", "SaveMapListSettings", null, params.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1")?true:false, "staticButton");
		
			onPrevState();

		} else {
			super.onClick(v);
		}
	}

	/**
	 * Units 0 checks km; any other value checks miles.
	 */
	private void setMapUnits() {

		if (SettingsTools.getInstance().getMapUnits() == 0) {

			settingsKMIndex.setVisibility(View.VISIBLE);
			settingsMilesIndex.setVisibility(View.INVISIBLE);

		} else {

			settingsKMIndex.setVisibility(View.INVISIBLE);
			settingsMilesIndex.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sort 0 checks name and 1 checks distance; any other value, even one out of range, checks
	 * category, matching the label that gets logged.
	 */
	private void setSortBy() {

		if (SettingsTools.getInstance().getSortBy() == 0) {

			settingsNameIndex.setVisibility(View.VISIBLE);
			settingsDistanceIndex.setVisibility(View.INVISIBLE);
			settingsCategoryIndex.setVisibility(View.INVISIBLE);

		} else if (SettingsTools.getInstance().getSortBy() == 1) {

			settingsNameIndex.setVisibility(View.INVISIBLE);
			settingsDistanceIndex.setVisibility(View.VISIBLE);
			settingsCategoryIndex.setVisibility(View.INVISIBLE);

		} else {

			settingsNameIndex.setVisibility(View.INVISIBLE);
			settingsDistanceIndex.setVisibility(View.INVISIBLE);
			settingsCategoryIndex.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Origin 0 checks current location; any other value checks search location.
	 */
	private void setDistanceFrom() {

		if (SettingsTools.getInstance().getDistanceFrom() == 0) {

			settingsCurrentIndex.setVisibility(View.VISIBLE);
			settingsSearchIndex.setVisibility(View.INVISIBLE);

		} else {

			settingsCurrentIndex.setVisibility(View.INVISIBLE);
			settingsSearchIndex.setVisibility(View.VISIBLE);
		}
	}

}
