/*
 * Lists the points of interest found in the current map area, either grouped by category or as one
 * flat list, depending on the sort setting. onResume loads the categories from NavigationMap.map,
 * shows the progress bar and starts a SearchExtentPOIAction. The results come back through
 * onHandleEvent, which rebuilds the lists from CategoryTabsTools. The isInSearch flag lets only
 * one search run at a time, and onHandleEvent clears it. Tapping a place stores it as
 * NavigationDetail.end, saves it through PoiDTO and opens screen 205.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.actions.SearchExtentPOIAction;
import a.renvazo.adapter.POIListAdapter;
import a.renvazo.bcaa.R;
import a.renvazo.data.PoiDTO;
import a.renvazo.model.POI;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.map.CategoryComparator;
import a.renvazo.org.map.POIComparator;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.SettingsTools;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class NavigationList extends NavigationTabScreen implements OnLocationListener, AdapterView.OnItemClickListener{
	private PinnedHeaderListView 	list;
	private POIListAdapter 			adapter;
	private	EditText				search;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.navigation_list, container, false);
		initCategoryTabs();

		this.search = (EditText) rootView.findViewById(R.id.map_search);		
		// The field acts as a button: onClick opens the shared search screen instead of taking
		// text here.
		this.search.setOnClickListener(this);
		
		list = (PinnedHeaderListView) rootView.findViewById(R.id.map_list_poi);
		list.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		
		TabController.highlightTab(0);
		// Categories are loaded before the search starts, since the search and the list build read
		// them.
		MapCategoryTools.load(NavigationMap.map);
		
		// Shows the last searched address, if any, in the search field.
		if( MapCategoryTools.searchAddress != null )
			search.setText(MapCategoryTools.searchAddress);
				
		((TabController) getActivity()).showProcessBar();
		searchExtentPOIAction();
		
	}
	
	@Override
	public void onClick(View v) {
		if( v == search ){
			// ScreenModel 0 opens the search screen as a plain search, not as a start or end pick.
			NavigationSearch.ScreenModel = 0;
			((TabController) getActivity()).setScreen(204);
			return;
		}
		// Any other click, such as a category tab, goes to NavigationTabScreen.
		super.onClick(v);
	}


	@Override
	protected void searchExtentPOIAction() {
		// While a search is running, further calls do nothing until onHandleEvent clears
		// isInSearch.
		if( !isInSearch)
		{
			if( CategoryTabsTools.isHaveCategory() && list != null)
			{
				setStatus(true, null);
				isInSearch = true;
				SearchExtentPOIAction action = new SearchExtentPOIAction(((TabController) getActivity()));
				action.start();	
			}
			else
			{
				// With no category chosen or no list view, no search starts; the loading and
				// status views are hidden and the progress bar from onResume is closed.
				load.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
				((TabController) getActivity()).closeProcessBar();
			}
		}
	}
	
	
	
	@Override
	public void onLocation(Location myLocation) {}
	
	@Override
	public void onHandleEvent(String eventName, Hashtable<String, String> parameters) {
		// Cleared first, even when list is null, so a later resume can start a new search.
		isInSearch = false;

		if(list!=null )
		{
			// The status shows the "count" parameter; null parameters are shown as "0".
			if( parameters != null )
				setStatus(true, parameters.get("count"));
			else setStatus(true, "0");

			List<String> 		groupName 		= new ArrayList<String>();
			List<List<POI>>  	listOfCategory 	= new ArrayList<List<POI>>();
			
			// Map types 1 and 6 use rewardsName in every sort mode. Every other map type uses
			// triptikName.
			if(TabController.mapType != 1 && TabController.mapType != 6 )
			{
				// Sort 2 gives one group per category, with category names ordered by
				// CategoryComparator and pinned headers. Empty categories are dropped; e.g. names
				// [A, B, C] with B empty give groups A and C only.
				if( SettingsTools.getInstance().getSortBy() == 2 )
				{
					List<String> 		tmp = new ArrayList<String>();
					
					for(int i=0; i<CategoryTabsTools.triptikName.length; i++)
					{  
						tmp.add(CategoryTabsTools.triptikName[i]);
					}
					
					Collections.sort(tmp, new CategoryComparator());
						
					
					for(int i=0; i<tmp.size(); i++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(tmp.get(i), false);
						String name = tmp.get(i);
						// On map type 2 the "GAS" group is sorted by price; every other group uses
						// POIComparator(1).
						if((TabController.mapType == 2) && (name.equals("GAS"))){
							Collections.sort(arr, new POIComparator(POIComparator.SORT_BY_PRICE));
						}else{
							Collections.sort(arr, new POIComparator(1));
						}
						
						if( arr.size() > 0 )
						{
							listOfCategory.add(arr);
							groupName.add(tmp.get(i));
						}
					}
					list.setPinHeaders(true);
				}
				else if( SettingsTools.getInstance().getSortBy() == 1 )
				{
					// Sort 1 merges all categories into one flat "DISTANCE" group ordered by
					// POIComparator(1), without pinned headers.
					List<POI> 		tmp			= new ArrayList<POI>();
					
					for(int j=0; j<CategoryTabsTools.triptikName.length; j++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(CategoryTabsTools.triptikName[j], false);
												
						for(int i=0; i<arr.size(); i++)
						{			
							tmp.add(arr.get(i));
						} 
					}
					
					Collections.sort(tmp, new POIComparator(1));
					
					listOfCategory.add(tmp);
					groupName.add("DISTANCE");
					list.setPinHeaders(false);
				}
				else if( SettingsTools.getInstance().getSortBy() == 0 )
				{
					// Sort 0 does the same merge under "NAME", ordered by POIComparator(0). Any
					// other sort value leaves both lists empty, so the adapter gets no groups.
					List<POI> 		tmp			= new ArrayList<POI>();
					
					for(int j=0; j<CategoryTabsTools.triptikName.length; j++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(CategoryTabsTools.triptikName[j], false);
												
						for(int i=0; i<arr.size(); i++)
						{			
							tmp.add(arr.get(i));
						} 
					}
					
					Collections.sort(tmp, new POIComparator(0));
					
					listOfCategory.add(tmp);
					groupName.add("NAME");
					list.setPinHeaders(false);
				}
			}
			else
			{
				if( SettingsTools.getInstance().getSortBy() == 2 )
				{
					// Same three modes over rewardsName, except that here every group is sorted
					// with POIComparator(1) and none by price.
					List<String> 		tmp = new ArrayList<String>();
					
					for(int i=0; i<CategoryTabsTools.rewardsName.length; i++)
					{  
						tmp.add(CategoryTabsTools.rewardsName[i]);
					}
					
					Collections.sort(tmp, new CategoryComparator());
						
					
					for(int i=0; i<tmp.size(); i++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(tmp.get(i), false);
						Collections.sort(arr, new POIComparator(1));
						if( arr.size() > 0 )
						{
							listOfCategory.add(arr);
							groupName.add(tmp.get(i));
						}
					}
					list.setPinHeaders(true);
				}
				else if( SettingsTools.getInstance().getSortBy() == 1 )
				{
					List<POI> 		tmp			= new ArrayList<POI>();
					
					for(int j=0; j<CategoryTabsTools.rewardsName.length; j++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(CategoryTabsTools.rewardsName[j], false);
												
						for(int i=0; i<arr.size(); i++)
						{			
							tmp.add(arr.get(i));
						} 
					}
					
					Collections.sort(tmp, new POIComparator(1));
					
					listOfCategory.add(tmp);
					groupName.add("DISTANCE");
					list.setPinHeaders(false);
				}
				else if( SettingsTools.getInstance().getSortBy() == 0 )
				{
					List<POI> 		tmp			= new ArrayList<POI>();
					
					for(int j=0; j<CategoryTabsTools.rewardsName.length; j++)
					{  
						List<POI> 		arr 		= CategoryTabsTools.getCategory(CategoryTabsTools.rewardsName[j], false);
												
						for(int i=0; i<arr.size(); i++)
						{			
							tmp.add(arr.get(i));
						} 
					}
					
					Collections.sort(tmp, new POIComparator(0));
					
					listOfCategory.add(tmp);
					groupName.add("NAME");
					list.setPinHeaders(false);
				}
			}


			// The adapter is made once on the first result; later results refresh it, so the list
			// keeps the same adapter.
			if ( adapter == null)
			{
				adapter = new POIListAdapter(getActivity().getApplicationContext(),
											groupName, listOfCategory);
				list.setAdapter(adapter);
			}
			else
			{
				adapter.refresh(groupName, listOfCategory);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The item is kept in the static NavigationDetail.end for screen 205; if the position
		// gives null, nothing happens.
		NavigationDetail.end = (POI) parent.getItemAtPosition(pos);
		if(NavigationDetail.end != null)
		{	
			// Eight slots in the same layout as the endpoint arrays: name, address, then latitude
			// and longitude as strings, with slots 4 to 7 left empty.
			String[] mapCategory = new String[8];
			mapCategory[0] = NavigationDetail.end.getName();
			mapCategory[1] = NavigationDetail.end.getAddress();
			mapCategory[2] = String.valueOf(NavigationDetail.end.getLatitude());
			mapCategory[3] = String.valueOf(NavigationDetail.end.getLongtitude());
			mapCategory[4] = "";
			mapCategory[5] = "";
			mapCategory[6] = "";
			mapCategory[7] = "";
			
			PoiDTO poi = new PoiDTO(getActivity(), null);
			poi.add(mapCategory);
			// The record is added and the PoiDTO closed before the screen changes.
			poi.close();
			
			((TabController) getActivity()).setScreen(205);
			return;
		}
	}

	@Override
	public void onStatusChange(String provider, int status) {	}
	


	@Override
	public void removeMarkers(String category) {
		// Removes that category's group from the current adapter without starting a new search.
		adapter.removeCategory(category);
	}
}
