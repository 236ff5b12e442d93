/*
 * Base fragment for map screens that carry a search field and a category icon bar.
 * initCategoryTabs binds views from rootView and chooses one of two category sets by
 * TabController.mapType, 1 or 6 versus any other value. Tapping a category icon shows a short
 * status panel with its icon and an on/off label, then either asks for a POI search or removes
 * that category's markers through overridable hooks. setStatus reports loading or a result count,
 * and timed events sent through HandlerHelper come back to onUiChangeFromHandle to hide the panels
 * again.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.HandlerHelper;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationTabScreen extends TabFragment implements View.OnClickListener, OnUIChangeListener {

	protected boolean isInSearch;
	/**
	 * Set true by setStatus for the high-zoom and dense-area results; only then does tapping
	 * result call searchExpandPOIAction.
	 */
	protected boolean click;
	
	public LinearLayout result;
	public TextView resultValue;
	public LinearLayout load;
	
	public ImageView searchToggle; 
	public EditText searchTab;
	public ImageView categoryToggle;
	public HorizontalScrollView categoryTab;
	public FrameLayout status;
	public LinearLayout categoryStatus;
	/**
	 * Count of category panels still waiting to be hidden: each icon tap adds one and each id-2000
	 * event removes one.
	 */
	public int showTime;

	/**
	 * Must run after rootView is inflated; when rootView is null nothing is bound and every view
	 * field stays null.
	 */
	protected void initCategoryTabs() {

		if(rootView != null){
			status = (FrameLayout) rootView.findViewById(R.id.map_category_status_root);
			load = (LinearLayout) rootView.findViewById(R.id.map_category_status_manager);
			result = (LinearLayout) rootView.findViewById(R.id.map_category_result_manager);
			result.setOnClickListener(this);
			resultValue = (TextView) rootView.findViewById(R.id.map_category_result);

			searchToggle = (ImageView) rootView.findViewById(R.id.map_search_selector);
			searchToggle.setSelected(true);
			searchToggle.setOnClickListener(this);
			searchTab = (EditText) rootView.findViewById(R.id.map_search);

			// mapType 1 or 6 hides the second category bar and keeps the first, and any other
			// value does the opposite. The same test picks the toggle and scroll view below, so
			// they always belong to the visible bar.
			if(TabController.mapType == 1 || TabController.mapType == 6){
				LinearLayout triptik = (LinearLayout) rootView.findViewById(R.id.map_category_triptik_manager);
				triptik.setVisibility(View.GONE);
			}else{
				LinearLayout rewards = (LinearLayout) rootView.findViewById(R.id.map_category_rewards_manager);
				rewards.setVisibility(View.GONE);
			}

			if(TabController.mapType == 1 || TabController.mapType == 6){
				categoryToggle = (ImageView) rootView.findViewById(R.id.map_category_rewards_selector);
			}else{
				categoryToggle = (ImageView) rootView.findViewById(R.id.map_category_selector);
			}

			categoryToggle.setSelected(true);
			categoryToggle.setOnClickListener(this);
			if(TabController.mapType == 1 || TabController.mapType == 6){
				categoryTab = (HorizontalScrollView) rootView.findViewById(R.id.map_category_rewards);
			}else{
				categoryTab = (HorizontalScrollView) rootView.findViewById(R.id.map_category_triptik);
			}

			CategoryTabsTools.initCategoryMenu(categoryTab, this);

			categoryStatus = (LinearLayout) rootView.findViewById(R.id.map_category_status);

		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchToggle) {
			searchToggle.setSelected(!searchToggle.isSelected());
			if (searchToggle.isSelected()) {
				searchTab.setVisibility(View.VISIBLE);
			} else {
				searchTab.setVisibility(View.GONE);
			}
		}else if(v == categoryToggle){
			categoryToggle.setSelected(!categoryToggle.isSelected());
			if (categoryToggle.isSelected()) {
				categoryTab.setVisibility(View.VISIBLE);
			} else {
				categoryTab.setVisibility(View.GONE);
			}
		}else if(v == result){
			// The tap is ignored until setStatus has set click.
			if(click){
				searchExpandPOIAction();
			}
		}else {

			// Any other clicked view is taken to be a category icon whose tag is its string key,
			// "0", "1" and so on.
			ImageView iv = (ImageView) v;
			String key = (String) iv.getTag();
			ImageView icon = (ImageView) categoryStatus
					.findViewById(R.id.toast_icon);
			icon.setSelected(true);

			int id_icon = getIDForToast(key);
			icon.setImageResource(id_icon);
			TextView text = (TextView) categoryStatus
					.findViewById(R.id.toast_text);
			// The label uses the inverse of the icon's selection, read before clickCategory runs.
			text.setText(getTextForToast(key, !iv.isSelected()));
			categoryStatus.setVisibility(View.VISIBLE);
			showTime++;
			// Delay 1500 with id 2000. Example: two quick taps raise showTime to 2; the first
			// event lowers it to 1 and the panel stays, the second lowers it to 0 and hides it.
			HandlerHelper.getInstance().sendOnUiChangeEvent(1500, 2000, this);
			// A true return starts a fresh extent search; false removes the markers for that key.
			boolean status = CategoryTabsTools.clickCategory(iv);
			if (status){
				searchExtentPOIAction();
			} else{
				removeMarkers(key);
            }
		}
	}

	/**
	 * A null count means a search is still running, so the loader shows and the result row hides.
	 * The isInSearch parameter shadows the field of the same name and affects only this call.
	 */
	protected void setStatus(boolean isInSearch, String count) {

		if (isInSearch) {
			status.setVisibility(View.VISIBLE);
		} else {
			status.setVisibility(View.GONE);
		}
		if (count != null) {
			load.setVisibility(View.GONE);
			result.setVisibility(View.VISIBLE);

			int counter = 0;
			try {
				// A non-numeric count leaves counter at 0, so it reads as no location found.
				counter = Integer.parseInt(count);
			}catch (Exception e){

			}

			// Example: "0" shows the no-location text with delay 2000; "-1" or "150" show the zoom
			// or dense text with delay 10000 and enable taps on result; "12" shows "12 " plus the
			// found text with delay 2000.
			int delay = 10000;
			try{
				if(counter == 0){
					resultValue.setText(getString(R.string.TXT_STR_TT_NO_LOCATION_FOUND));
					delay = 2000;
				}else if(counter == -1){
					click = true;
					resultValue.setText(getString(R.string.TXT_STR_TT_HIGH_ZOOM));
				}else if(counter > 100){
					click = true;
					resultValue.setText(getString(R.string.TXT_STR_TT_DENSE_AREA));
				}else {
					resultValue.setText(count + " "
							+ getString(R.string.TXT_STR_TT_LOCATION_FOUND));
					delay = 2000;
				}
				// The id-1000 event later hides status unless the isInSearch field is true.
				HandlerHelper.getInstance()
						.sendOnUiChangeEvent(delay, 1000, this);
			}catch (Exception e){

			}
		} else {
			load.setVisibility(View.VISIBLE);
			result.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onUiChangeFromHandle(int uiId) {

		if (uiId == 1000) {
			if (status != null) {
				// Reads the field, not any value last passed to setStatus.
				if (!isInSearch) {
					status.setVisibility(View.GONE);
				}
			}

		} else if (uiId == 2000) {
			showTime--;
			if (showTime == 0) {
				categoryStatus.setVisibility(View.GONE);
			}

		}
		// Returns true for every id, including ids not handled above.
		return true;
	}

	public int getIDForToast(String key) {

		// A key outside the active set returns 0.
		int id_icon = 0;
		// The same keys name different categories in the two sets: key "0" is shopping for mapType
		// 1 or 6 and lodging otherwise, and only the second set has a key "8".
		if(TabController.mapType == 1 || TabController.mapType == 6){
			
			if (key.equals("0")) {
				id_icon = R.drawable.icon_category_shopping_on;
			} else if (key.equals("1")) {
				id_icon = R.drawable.icon_category_lodging_on;
			} else if (key.equals("2")) {
				id_icon = R.drawable.icon_category_restaurant_on;
			} else if (key.equals("3")) {
				id_icon = R.drawable.icon_category_entertainment_on;
			} else if (key.equals("4")) {
				id_icon = R.drawable.icon_category_health_on;
			} else if (key.equals("5")) {
				id_icon = R.drawable.icon_category_car_on;
			} else if (key.equals("6")) {
				id_icon = R.drawable.icon_category_travel_on;
			} else if (key.equals("7")) {
				id_icon = R.drawable.icon_category_services_on;
			}

		}else{
			if (key.equals("0")) {
				id_icon = R.drawable.icon_category_lodging_on;
			} else if (key.equals("1")) {
				id_icon = R.drawable.icon_category_restaurant_on;
			} else if (key.equals("2")) {
				id_icon = R.drawable.icon_category_attraction_on;
			} else if (key.equals("3")) {
				id_icon = R.drawable.icon_category_gas_on;
			} else if (key.equals("4")) {
				id_icon = R.drawable.icon_category_auto_on;
			} else if (key.equals("5")) {
				id_icon = R.drawable.icon_category_event_on;
			} else if (key.equals("6")) {
				id_icon = R.drawable.icon_category_caa_on;
			} else if (key.equals("7")) {
				id_icon = R.drawable.icon_category_ev_on;
			} else if (key.equals("8")) {
				id_icon = R.drawable.icon_category_camp_on;
			}
		}

		
		return id_icon;
	}

	public String getTextForToast(String key, boolean isOn) {

		// An unknown key leaves this empty, so the result is just a space followed by the on or
		// off word.
		String value = "";

		
		if(TabController.mapType == 1 || TabController.mapType == 6){
			
			if (key.equals("0")) {
				value = getString(R.string.TXT_LBL_SHOPPING);
			} else if (key.equals("1")) {
				value = getString(R.string.TXT_STR_TT_LODGING);
			} else if (key.equals("2")) {
				value = getString(R.string.TXT_LBL_DINING);
			} else if (key.equals("3")) {
				value = getString(R.string.TXT_LBL_ENTERTAINMENT);
			} else if (key.equals("4")) {
				value = getString(R.string.TXT_LBL_HEALTH);
			} else if (key.equals("5")) {
				value = getString(R.string.TXT_LBL_AUTOMOTIVE);
			} else if (key.equals("6")) {
				value = getString(R.string.TXT_LBL_TRAVEL);
			} else if (key.equals("7")) {
				value = getString(R.string.TXT_LBL_SERVICES);
			}
			
		}else{
			if (key.equals("0")) {
				value = getString(R.string.TXT_STR_TT_LODGING);
			} else if (key.equals("1")) {
				value = getString(R.string.TXT_STR_TT_RESTAURANTS);
			} else if (key.equals("2")) {
				value = getString(R.string.TXT_STR_TT_ATTRACTIONS);
			} else if (key.equals("3")) {
				value = getString(R.string.TXT_STR_TT_GAS_STATIONS);
			} else if (key.equals("4")) {
				value = getString(R.string.TXT_STR_TT_AUTOREPAIR);
			} else if (key.equals("5")) {
				value = getString(R.string.TXT_STR_TT_EVENTS);
			} else if (key.equals("6")) {
				value = getString(R.string.TXT_STR_TT_CAA_AA_OFFICES);
			} else if (key.equals("7")) {
				value = getString(R.string.TXT_STR_TT_EVE_LOCATIONS);
			} else if (key.equals("8")) {
				value = getString(R.string.TXT_STR_TT_CAMPGROUNDS);
			}
		}

		
		
		if (isOn) {
			value += " " + getString(R.string.TXT_STR_TT_ON);
		} else {
			value += " " + getString(R.string.TXT_STR_TT_OFF);
		}


		return value;

	}

	/**
	 * These three hooks do nothing here; a subclass can override them to search, expand the search
	 * or clear markers.
	 */
	protected void searchExtentPOIAction() {
	}

	protected void searchExpandPOIAction() {
	}

	protected void removeMarkers(String key) {}

}
