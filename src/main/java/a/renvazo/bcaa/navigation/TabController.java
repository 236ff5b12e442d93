/*
 * Hosts the navigation screens as fragments in one tab_content container under a four-button tab
 * bar, mapping tab indexes and numeric screen ids to fragment classes. A tab click goes through
 * setCurrentTab, which marks one button and, when asked, calls setScreen. setScreen replaces the
 * container content and pushes each newly created screen on the back stack. clickBackKey pops that
 * stack and resets the title bar. The statics mapType, inMap and the tab buttons are shared with
 * fragments such as NavigationTrips, and activity events go to the fragment that last resumed.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.SettingsTools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;

public class TabController extends ApplicationNavigationActivity {

	public static final int TYPE_TRIP_TIK = 0;
	public static final int TYPE_SAVING_REWARDS = 1;
	public static final int TYPE_FIND_CHEAPEST_GAS_STATION = 2;
	public static final int TYPE_FIND_NEAREST_GAS_STATION = 3;
	public static final int TYPE_FIND_AARS = 4;
	public static final int TYPE_FIND_EV = 5;
	public static final int TYPE_FIND_SHOPPING = 6;
	
	public static final int TAB_LIST = 0;
	public static final int TAB_MAP = 1;
	public static final int TAB_DIRECTIONS = 2;
	public static final int TAB_MORE = 3;
	public static int arbitraryStep = -1;
	
	// For MAP
	public static int mapType = TYPE_TRIP_TIK;
	/**
	 * When true, clickBackKey skips popping fragments and goes straight to the parent's back
	 * handling.
	 */
	public static boolean inMap = false;
	
	/**
	 * Fragments keyed by screen id as text; setScreen uses a stored one instead of creating a new
	 * one.
	 */
	protected Hashtable<String, Fragment> stores;
	protected TabFragment lastFragment;
	
	/**
	 * Static so the static highlightTab can reach them; they hold the views found by the most
	 * recent onCreate.
	 */
	private static ImageView list, map, directions, more;
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.tab_main);
		
		// The extra is a tab index as text: "2" selects TAB_DIRECTIONS and opens screen 207. A
		// missing or non-numeric extra keeps TAB_MAP. A number outside 0 to 3 selects no tab and
		// navigates nowhere, since setCurrentTab has no default case.
		int screen = TAB_MAP;
		String tab = getIntent().getStringExtra("screen");
		if(tab != null) {
			try {
				screen = Integer.parseInt(tab);
			} catch(Exception e) {
				// keep the default tab
			}
		}
		
		stores = new Hashtable<String, Fragment>();
		
		list = (ImageView) findViewById(R.id.tab_list);
		list.setOnClickListener(this);
		
		map = (ImageView) findViewById(R.id.tab_map);
		map.setOnClickListener(this);
		
		directions = (ImageView) findViewById(R.id.tab_directions);
		directions.setOnClickListener(this);
		
		more = (ImageView) findViewById(R.id.tab_more);
		more.setOnClickListener(this);
		
		// French tab images are used when the device locale's language ends with "fr" or the app
		// setting returns language 1.
		if(getResources().getConfiguration().locale.getLanguage().endsWith("fr") || SettingsTools.getInstance().getLanguage() == 1) {
			updateTabBarByLanguage();
		}
		
		
		// Must run after the four buttons are found, since setCurrentTab changes the selection of
		// all of them.
		setCurrentTab(screen, true);
		MapCategoryTools.fillStart(getApplicationContext().getApplicationContext());
	}
	
	private void updateTabBarByLanguage() {
		list.setImageResource(R.drawable.tab_list_selector_fr);
		map.setImageResource(R.drawable.tab_map_selector_fr);
		directions.setImageResource(R.drawable.tab_directions_selector_fr);
		more.setImageResource(R.drawable.tab_more_selector_fr);
	}

	@Override
	public void onClick(View v) {
		if(v == list) {
			setCurrentTab(TAB_LIST, true);
		} else if(v == map) {
			setCurrentTab(TAB_MAP, true);
		} else if(v == directions) {
			setCurrentTab(TAB_DIRECTIONS, true);
		} else if(v == more) {
			setCurrentTab(TAB_MORE, true);
		} else {
			super.onClick(v);
		}
	}
	/**
	 * Changes only the highlight, without navigating; an index outside 0 to 3 leaves all four
	 * buttons unselected.
	 */
	public static void highlightTab(int tab){

		list.setSelected(false);
		map.setSelected(false);
		directions.setSelected(false);
		more.setSelected(false);
		switch(tab) {
			case TAB_LIST:
				list.setSelected(true);
				break;
			case TAB_MAP:
				map.setSelected(true);
				break;
			case TAB_DIRECTIONS:
				directions.setSelected(true);
				break;
			case TAB_MORE:
				more.setSelected(true);
				break;
		}
	
	}
	
	/**
	 * Clearing all four first leaves exactly one button marked for a valid index. With navigate
	 * false only the highlight changes; otherwise list opens 206, map 203, directions 207 and more
	 * 212.
	 */
	public void setCurrentTab(int tab, boolean navigate) {
		list.setSelected(false);
		map.setSelected(false);
		directions.setSelected(false);
		more.setSelected(false);
		
		switch(tab) {
			case TAB_LIST:
				list.setSelected(true);
				if(navigate) {
					setScreen(206);
				}
				break;
			case TAB_MAP:
				map.setSelected(true);
				if(navigate) {
					setScreen(203);
				}
				break;
			case TAB_DIRECTIONS:
				directions.setSelected(true);
				if(navigate) {
					setScreen(207);
				}
				break;
			case TAB_MORE:
				more.setSelected(true);
				if(navigate) {
					setScreen(212);
				}
				break;
		}
	}
	@Override
	public void clickBackKey() {
		// Outside the map, and with a back stack count other than one, a screen is popped and the
		// title is restored. mapType 0, 2 and 3 get the trip title, 1 the rewards title, and other
		// values keep the current bar. Otherwise lastFragment and the shared MapCategoryTools
		// state are cleared before the parent handles back.
		if(!inMap && getSupportFragmentManager().getBackStackEntryCount() != 1) {
			getSupportFragmentManager().popBackStackImmediate();
			if(mapType == 0 || mapType == 2 || mapType == 3) {
				createCustomNavigationBar(4, getString(R.string.TXT_TTL_TRIP_TIK_REG));
			} else if(mapType == 1) {
				createCustomNavigationBar(4, getString(R.string.TXT_TITLE_CAA_REWARDS));
			}
		} else {
				
			lastFragment = null;
			MapCategoryTools.clean();
			super.clickBackKey();	
		}
	}
	
	@Override
	public void onHandleEvent(String event, Hashtable<String, String> data) {	
		// lastFragment is set from TabFragment.onResume and cleared in clickBackKey; while it is
		// null, events are dropped.
		if(lastFragment != null) {
			lastFragment.onHandleEvent(event, data);
		}
	}
	
	@Override
	public void setScreen(int screen) {					
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A fragment found in stores keeps backable false, so it is shown without a back stack
		// entry.
		Fragment fragment = stores.get(String.valueOf(screen));
		boolean backable = false;
		
		// create fragment
		if(fragment == null) {
			// need to create
			switch(screen) {	
				case 203:
					fragment = new NavigationMap();
					backable = true;
					break;
				case 204:
					fragment = new NavigationSearch();
					// The search title depends on NavigationSearch.ScreenModel, so that value must
					// be set before setScreen(204); values other than 0, 1 or 2 leave the bar
					// unchanged.
					if(NavigationSearch.ScreenModel == 1){
						// title start at
						createCustomNavigationBar(4, getString(R.string.TXT_LBL_STARTING_AT));
					} else if(NavigationSearch.ScreenModel == 2){
						// title travelling to
						createCustomNavigationBar(4, getString(R.string.TXT_LBL_TRAVELLING_TO));
					} else if(NavigationSearch.ScreenModel == 0){
						// title search near
						createCustomNavigationBar(4, getString(R.string.TXT_TITLE_SEARCH_NEAR));
					}
					
					backable = true;
					break;
				case 205:
					fragment = new NavigationDetail();
					backable = true;
					break;
				case 206:
					fragment = new NavigationList();
					backable = true;
					break;
				case 207:
					fragment = new NavigationDirections();
					backable = true;
					break;
				case 208:
					fragment = new NavigationRouteMain();					
					backable = true;
					break;
				case 209:
					createCustomNavigationBar(4, getString(R.string.TXT_TTL_MY_TRIPS));
					fragment = new NavigationTrips();
					backable = true;
					break;
				case 210:
					fragment = new NavigationSave();
					backable = true;
					break;
				case 211:
					fragment = new NavigationSlideshow();
					backable = true;
					break;	
				case 212:
					fragment = new NavigationMore();
					backable = true;
					break;
				case 213:
					fragment = new NavigationEdit();
					backable = true;
					break;
			}
		}
		
		if(fragment != null) {
			// replace the fragment
			transaction.replace(R.id.tab_content, fragment, String.valueOf(screen));
			// The back stack entry is named by the screen id, the same text used as the fragment
			// tag.
			if(backable) {
				transaction.addToBackStack(String.valueOf(screen));
			}
			transaction.commit();
		} else {
			super.setScreen(screen);
		}
	}
	
	public void setLastTabFragment(TabFragment fragment) {
		lastFragment = fragment;
	}
	
}
