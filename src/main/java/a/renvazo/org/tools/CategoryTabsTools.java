/*
 * Keeps the on/off state of the map's category filter buttons for each map mode in
 * TabController.mapType, and caches the POIs loaded for each category. initCategoryMenu tags each
 * button with its array index and marks it from the selection array for the current mode.
 * clickCategory later reads that tag back, flips the button and the array entry, and on
 * deselection removes the markers of that category's cached POIs. getCategory() and
 * isHaveCategory() read the same mode-specific array to build a query string or to test for any
 * selection. All state is static and shared, and only modes 0 and 1 save selections to
 * Globals.store.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.model.POI;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CategoryTabsTools {

	public static Toast toast ;
	/**
	 * The nine-entry trip arrays are parallel, so index i means the same category in every one of
	 * them. For example, index 3 is map_category_gas, named "GAS", with identifier "J".
	 */
	public static final int[] triptikID = {R.id.map_category_lodging, R.id.map_category_restaurant, R.id.map_category_attraction, R.id.map_category_gas, R.id.map_category_auto, R.id.map_category_event, R.id.map_category_caa, R.id.map_category_ev, R.id.map_category_camp};
	/**
	 * Mode-0 defaults. initCategoryMenu overwrites them from stored values, and with these
	 * defaults getCategory() builds "L|R|J|T".
	 */
	public static boolean[] triptikSelect = {true, true, false, true, false, false, true, false, false};
	/**
	 * Fixed one-category presets for modes 2/3, 4 and 5. They are never stored, so each starts
	 * again from these literals when the class loads.
	 */
	public static boolean[] gasSelect = {false, false, false, true, false, false, false, false, false};
	public static boolean[] aarsSelect = {false, false, false, false, true, false, false, false, false};
	public static boolean[] evSelect = {false, false, false, false, false, false, false, true, false};
	/**
	 * triptikName gives the keys into pois that clickCategory uses when deselecting, and
	 * triptikIdentifier gives the codes that getCategory() joins.
	 */
	public static final String[] triptikName = {"LODGING", "RESTAURANT", "ATTRACTION", "GAS", "AAR", "COE", "AAAOFFICE", "EVCS", "CAMPGROUND" };
	public static final String[] triptikIdentifier = {"L", "R", "A", "J", "P", "C", "T", "Q", "D"};

	/**
	 * The rewards order differs from the trip order: lodging sits at index 1 here but at index 0
	 * in triptikID.
	 */
	public static final int[] rewardsID = {R.id.map_category_shopping, R.id.map_category_lodging, R.id.map_category_restaurant, R.id.map_category_entertainment, R.id.map_category_health, R.id.map_category_car, R.id.map_category_travel, R.id.map_category_services};
	/**
	 * With these defaults getCategory() in mode 1 builds "DISC004|DISC002".
	 */
	public static boolean[] rewardsSelect = {false, true, true, false, false, false, false, false};
	public static boolean[] shoppingSelect = {true, false, false, false, false, false, false, false};
	/**
	 * The two rewards arrays hold the same entries, so a category's pois key and its query code
	 * are the same string.
	 */
	public static final String[] rewardsName = {"DISC007", "DISC004", "DISC002", "DISC003", "DISC006", "DISC001", "DISC008", "DISC005"};
	public static final String[] rewardsIdentifier = {"DISC007", "DISC004", "DISC002", "DISC003", "DISC006", "DISC001", "DISC008", "DISC005"};
	
	// save the pois on map
	public static Hashtable<String, List<POI>> pois = new Hashtable<String, List<POI>>();

	// mapType: 0 triptik, 1 rewards, 2 and 3 gas, 4 aars, 5 ev, 6 shopping
	public static void initCategoryMenu(HorizontalScrollView categoryMenu, View.OnClickListener listener) {
		// A stored value is read only when its key exists. Calling getBoolean with a false default
		// would otherwise turn default-on categories such as index 1 off on first launch.
		if (TabController.mapType == 1) {
			for (int cnt = 0; cnt < rewardsSelect.length; cnt++) {
				if(Globals.store.contains(Consts.SP_CATEGORY_REWARDS + cnt))
					rewardsSelect[cnt] = Globals.store.getBoolean(Consts.SP_CATEGORY_REWARDS + cnt, false);
				ImageView button = (ImageView) categoryMenu.findViewById(rewardsID[cnt]);
				button.setSelected(rewardsSelect[cnt]);
				// The index is kept as a String tag, and clickCategory parses it back to find the
				// array slot.
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
			}
		} else if (TabController.mapType == 0) {
			for (int cnt = 0; cnt < triptikSelect.length; cnt++) {
				if(Globals.store.contains(Consts.SP_CATEGORY_TRIPTIK + cnt))
				triptikSelect[cnt] = Globals.store.getBoolean(Consts.SP_CATEGORY_TRIPTIK + cnt, false);
				ImageView button = (ImageView) categoryMenu.findViewById(triptikID[cnt]);
				button.setSelected(triptikSelect[cnt]);
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
			}
		} else if (TabController.mapType == 2 || TabController.mapType == 3) {
			// Modes 2 to 5 reuse the nine trip buttons but mark them from a fixed preset, and do
			// not read the store. Any mapType outside 0 to 6 leaves the buttons untouched.
			for (int cnt = 0; cnt < triptikSelect.length; cnt++) {
				ImageView button = (ImageView) categoryMenu.findViewById(triptikID[cnt]);
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
				button.setSelected(gasSelect[cnt]);
			}
		}
		else if (TabController.mapType == 4) {
			for (int cnt = 0; cnt < triptikSelect.length; cnt++) {
				ImageView button = (ImageView) categoryMenu.findViewById(triptikID[cnt]);
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
				button.setSelected(aarsSelect[cnt]);
			}
		}
		else if (TabController.mapType == 5) {
			for (int cnt = 0; cnt < triptikSelect.length; cnt++) {
				ImageView button = (ImageView) categoryMenu.findViewById(triptikID[cnt]);
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
				button.setSelected(evSelect[cnt]);
			}
		}
		else if (TabController.mapType == 6) {			
			// Mode 6 marks the eight rewards buttons from shoppingSelect.
			for (int cnt = 0; cnt < rewardsSelect.length; cnt++) {
				ImageView button = (ImageView) categoryMenu.findViewById(rewardsID[cnt]);
				button.setTag(String.valueOf(cnt));
				button.setOnClickListener(listener);
				button.setSelected(shoppingSelect[cnt]);
			}
		}
	}
	
	/**
	 * Joins the identifiers of the selected entries with "|" in array order, and returns null when
	 * none is selected. Mode 6 pairs shoppingSelect with rewardsIdentifier and gives "DISC007".
	 * The final else covers mode 0 and every unlisted mode.
	 */
	public static String getCategory() {
		String category = null;
		if (TabController.mapType == 1) {
			for (int cnt = 0; cnt < rewardsSelect.length; cnt++) {
				if(rewardsSelect[cnt]) {
					if (category == null) category = rewardsIdentifier[cnt];
					else category = category + "|" + rewardsIdentifier[cnt];
				}
			}
		}
		else if (TabController.mapType == 6) {
			for (int cnt = 0; cnt < shoppingSelect.length; cnt++) {
				if (shoppingSelect[cnt]) {
					if (category == null) category = rewardsIdentifier[cnt];
					else category = category + "|" + rewardsIdentifier[cnt];
				}
			}
		}
		else if (TabController.mapType == 2 || TabController.mapType == 3) {
			for (int cnt = 0; cnt < gasSelect.length; cnt++) {
				if (gasSelect[cnt]) {
					if (category == null) category = triptikIdentifier[cnt];
					else category = category + "|" + triptikIdentifier[cnt];
				}
			}
		}
		else if (TabController.mapType == 4) {
			for (int cnt = 0; cnt < aarsSelect.length; cnt++) {
				if (aarsSelect[cnt]) {
					if (category == null)
						category = triptikIdentifier[cnt];
					else
						category = category + "|" + triptikIdentifier[cnt];
				}
			}
		}
		else if (TabController.mapType == 5) {
			for (int cnt = 0; cnt < evSelect.length; cnt++) {
				if (evSelect[cnt]) {
					if (category == null)
						category = triptikIdentifier[cnt];
					else
						category = category + "|" + triptikIdentifier[cnt];
				}
			}
		}
		else {
			for (int cnt = 0; cnt < triptikSelect.length; cnt++) {
				if (triptikSelect[cnt]) {
					if (category == null) category = triptikIdentifier[cnt];
					else category = category + "|" + triptikIdentifier[cnt];
				}
			}
		}
		return category;
	}

	/**
	 * Checks the same selection array that getCategory reads for the current mapType.
	 */
	public static boolean isHaveCategory(){
		// Starts from triptikSelect so that mode 0 and unlisted modes fall through to it, as in
		// getCategory's else branch. The result is true exactly when getCategory() returns
		// non-null.
		boolean[] select = triptikSelect;
		if (TabController.mapType == 1) {
			select = rewardsSelect;
		} else if (TabController.mapType == 6) {
			select = shoppingSelect;
		} else if (TabController.mapType == 2 || TabController.mapType == 3) {
			select = gasSelect;
		} else if (TabController.mapType == 4) {
			select = aarsSelect;
		} else if (TabController.mapType == 5) {
			select = evSelect;
		}
		for (int cnt = 0; cnt < select.length; cnt++) {
			if(select[cnt]) return true;
		}
		return false;
	}

	/**
	 * Never returns null. A missing category gets a new empty Vector stored under that key. With
	 * cleanPois set, clean() is called on each POI and the same list instance is then emptied, so
	 * any caller holding that list sees it empty.
	 */
	public static List<POI> getCategory(String category, boolean cleanPois){
		List<POI> categoryPois = pois.get(category);
		if (categoryPois == null) {
			categoryPois = new Vector<POI>();
			pois.put(category, categoryPois);
		} else if (cleanPois) {
			for (int cnt = 0; cnt < categoryPois.size(); cnt++) {
				POI p = categoryPois.get(cnt);
				p.clean();
			}
			categoryPois.clear();
		}
		return categoryPois;
	}

	/**
	 * Returns true only when the category has just become selected. A null item, a deselection in
	 * modes 0 and 1, or a deselection in unlisted modes returns false.
	 */
	public static boolean clickCategory(ImageView categoryItem){
		if (categoryItem != null) {
			// The tag must be the numeric String set by initCategoryMenu; a missing or other tag
			// makes parseInt throw NumberFormatException.
			int categoryCnt = Integer.parseInt((String) categoryItem.getTag()); 
			// The view is flipped first, and the mode 2 to 6 branches copy its new state into
			// their arrays.
			categoryItem.setSelected(!categoryItem.isSelected());
			if (TabController.mapType == 1) {
				// Writes a key such as "categoryRewards2" synchronously with commit, so the value
				// initCategoryMenu reads next time matches the button.
				Globals.store.edit().putBoolean(Consts.SP_CATEGORY_REWARDS + categoryCnt, categoryItem.isSelected()).commit();
				List<POI> categoryPois = pois.get(rewardsName[categoryCnt]);
				// The array is flipped on its own rather than copied from the view, so it stays
				// equal to the button only if the two matched before the click.
				rewardsSelect[categoryCnt] = !rewardsSelect[categoryCnt];
				if (rewardsSelect[categoryCnt]) return true;
				else {
					// Deselecting removes the map markers but keeps the POIs in the cached list.
					if (categoryPois != null) {
						for (int cnt = 0; cnt < categoryPois.size(); cnt++) {
							POI poi = categoryPois.get(cnt);
							if(poi.getMarker()!=null) poi.getMarker().remove();
						}
					}
				}
			}
			else if (TabController.mapType == 6) {
				shoppingSelect[categoryCnt] = categoryItem.isSelected();
				return categoryItem.isSelected();
			}
			else if(TabController.mapType == 2 || TabController.mapType == 3){
				gasSelect[categoryCnt] = categoryItem.isSelected();
				return categoryItem.isSelected();
			}
			else if(TabController.mapType == 4){
				aarsSelect[categoryCnt] = categoryItem.isSelected();
				return categoryItem.isSelected();
			}
			else if(TabController.mapType == 5){
				evSelect[categoryCnt] = categoryItem.isSelected();
				return categoryItem.isSelected();
			}
			else {
				// Only mode 0 saves its selection; unlisted modes share this branch and the trip
				// arrays but are not stored.
				if(TabController.mapType == 0)
					Globals.store.edit().putBoolean(Consts.SP_CATEGORY_TRIPTIK + categoryCnt, categoryItem.isSelected()).commit();
				// Looks up the cached list by name, for example "GAS" for index 3, before the
				// flip.
				List<POI> categoryPois = pois.get(triptikName[categoryCnt]); 
				triptikSelect[categoryCnt] = !triptikSelect[categoryCnt];
				if (triptikSelect[categoryCnt]) return true;
				else {
					if (categoryPois != null) {
						for (int cnt = 0; cnt < categoryPois.size(); cnt++) {
							POI poi = categoryPois.get(cnt);
							if(poi.getMarker()!=null) poi.getMarker().remove();
						}
					}
				}
			}
		}
		return false;
	}

	public static POI getPOIFromID(String category, String ID){
		// Calling getCategory with false never clears the list, but it registers an empty list for
		// a category not seen before.
		List<POI> categoryPois = CategoryTabsTools.getCategory(category, false);
		if (categoryPois != null) {
			for (int cnt = 0; cnt < categoryPois.size(); cnt++) {
				POI p = categoryPois.get(cnt);
				// Returns a clone of the first POI whose ID equals ID, so changes to the result do
				// not touch the cached POI. It returns null when nothing matches.
				if(p.getID().equals(ID))
					return p.clone();
			}
		}
		return null;
	}
}
