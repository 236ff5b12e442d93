/*
 * Settings screen with three single-choice groups: map units with two options, sort order with
 * three and distance origin with two. Tapping a row writes that option's number to the
 * SettingsTools singleton and then redraws its group, showing the index image on the chosen row
 * and hiding the others. loadUI runs the same three redraws once, so the screen opens with the
 * stored values marked.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.R;
import a.renvazo.org.tools.SettingsTools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NavigationMore extends TabFragment implements View.OnClickListener {

	/**
	 * Each clickable row is paired with an Index image that is visible only while that option is
	 * stored.
	 */
	private LinearLayout settingsKM;
	private ImageView settingsKMIndex;
	private LinearLayout settingsMiles;
	private ImageView settingsMilesIndex;
	private LinearLayout settingsName;
	private ImageView settingsNameIndex;
	private LinearLayout settingsDistance;
	private ImageView settingsDistanceIndex;
	private LinearLayout settingsCurrent;
	private ImageView settingsCurrentIndex;
	private LinearLayout settingsSearch;
	private ImageView settingsSearchIndex;
	private LinearLayout settingsCategory;
	private ImageView settingsCategoryIndex;
	
	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.settings_map, container, false);
		
		settingsKM = (LinearLayout)rootView.findViewById(R.id.settings_km);
		settingsKM.setOnClickListener(this);
		
		settingsKMIndex = (ImageView)rootView.findViewById(R.id.settings_km_index);	
		
		settingsMiles = (LinearLayout)rootView.findViewById(R.id.settings_miles);	
		settingsMiles.setOnClickListener(this);
		
		settingsMilesIndex = (ImageView)rootView.findViewById(R.id.settings_miles_index);
		
		settingsName = (LinearLayout)rootView.findViewById(R.id.settings_name);
		settingsName.setOnClickListener(this);
		
		settingsNameIndex = (ImageView)rootView.findViewById(R.id.settings_name_index);
		
		settingsDistance = (LinearLayout)rootView.findViewById(R.id.settings_distance);
		settingsDistance.setOnClickListener(this);
		
		settingsDistanceIndex = (ImageView)rootView.findViewById(R.id.settings_distance_index);
		
		settingsCategory = (LinearLayout)rootView.findViewById(R.id.settings_category);
		settingsCategory.setOnClickListener(this);
		
		settingsCategoryIndex = (ImageView)rootView.findViewById(R.id.settings_category_index);
		
		settingsCurrent = (LinearLayout)rootView.findViewById(R.id.settings_current);
		settingsCurrent.setOnClickListener(this);
		
		settingsCurrentIndex = (ImageView)rootView.findViewById(R.id.settings_current_index);
		
		settingsSearch = (LinearLayout)rootView.findViewById(R.id.settings_search);
		settingsSearch.setOnClickListener(this);
		
		settingsSearchIndex = (ImageView)rootView.findViewById(R.id.settings_search_index);		
		
		// These redraws need every Index view found first, so they come after all lookups.
		setMapUnits();
		
		setSortBy();
		
		setDistanceFrom();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Marks tab 3 as the active tab.
		TabController.highlightTab(3);
	}
	
	@Override
	public void onClick(View v) {
		if(v == settingsKM) {
			// Units: 0 for the km row, 1 for the miles row.
			SettingsTools.getInstance().setMapUnits(0);	
			
			setMapUnits();
		} else if(v == settingsMiles) {
			SettingsTools.getInstance().setMapUnits(1);
			
			setMapUnits();
		} else if(v == settingsName) {
			// Sort order: 0 for the name row, 1 for distance, 2 for category.
			SettingsTools.getInstance().setSortBy(0);	

			setSortBy();
		} else if(v == settingsDistance) {
			SettingsTools.getInstance().setSortBy(1);
			
			setSortBy();
		} else if(v == settingsCategory) {
			SettingsTools.getInstance().setSortBy(2);
			
			setSortBy();
		} else if(v == settingsCurrent) {
			// Distance origin: 0 for the current row, 1 for the search row.
			SettingsTools.getInstance().setDistanceFrom(0);	
			
			setDistanceFrom();
		} else if(v == settingsSearch) {
			SettingsTools.getInstance().setDistanceFrom(1);
			
			setDistanceFrom();
		}
	}
	
	private void setMapUnits() {
		// Reads the value back from SettingsTools rather than the clicked row; any value other
		// than 0 marks miles. INVISIBLE keeps each image's space, so rows don't shift.
		if(SettingsTools.getInstance().getMapUnits() == 0) {
			settingsKMIndex.setVisibility(View.VISIBLE);
			settingsMilesIndex.setVisibility(View.INVISIBLE);			
		} else {
			settingsKMIndex.setVisibility(View.INVISIBLE);
			settingsMilesIndex.setVisibility(View.VISIBLE);			
		}		
	}
	
	private void setSortBy() {
		if(SettingsTools.getInstance().getSortBy() == 0) {
			settingsNameIndex.setVisibility(View.VISIBLE);
			settingsDistanceIndex.setVisibility(View.INVISIBLE);
			settingsCategoryIndex.setVisibility(View.INVISIBLE);
		} else if(SettingsTools.getInstance().getSortBy() == 1) {
			settingsNameIndex.setVisibility(View.INVISIBLE);
			settingsDistanceIndex.setVisibility(View.VISIBLE);
			settingsCategoryIndex.setVisibility(View.INVISIBLE);
		} else {
			settingsNameIndex.setVisibility(View.INVISIBLE);
			settingsDistanceIndex.setVisibility(View.INVISIBLE);
			settingsCategoryIndex.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDistanceFrom() {
		// Any value other than 0 marks the search row.
		if(SettingsTools.getInstance().getDistanceFrom() == 0) {
			settingsCurrentIndex.setVisibility(View.VISIBLE);
			settingsSearchIndex.setVisibility(View.INVISIBLE);
		} else {
			settingsCurrentIndex.setVisibility(View.INVISIBLE);
			settingsSearchIndex.setVisibility(View.VISIBLE);
		}
	}
}
