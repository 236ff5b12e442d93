/*
 * Shows the points of interest of the selected categories as markers on a Google map and searches
 * again whenever the camera settles. loadUI starts GPS if it is on, sets the search centre and
 * asks for the map; onMapReady then stores the map in the static field and registers this screen
 * for all map events. Each camera change starts or resets a countdown thread, and when the camera
 * is still the handler event 100 runs an extent search. Results come back through onHandleEvent,
 * which adds one marker per new position and records it in the parallel locations and markers
 * lists. Marker taps move the highlight held in lastSelected, and an info-window tap saves that
 * POI and switches screens.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.actions.SearchExpandPOIAction;
import a.renvazo.actions.SearchExtentPOIAction;
import a.renvazo.adapter.POIAdapter;
import a.renvazo.bcaa.R;
import a.renvazo.data.PoiDTO;
import a.renvazo.model.POI;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.GPSTools;
import a.renvazo.org.tools.HandlerHelper;
import a.renvazo.org.tools.MapCategoryTools;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class NavigationMap extends NavigationTabScreen implements OnLocationListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLoadedCallback, Runnable, OnMapReadyCallback {
	
	private EditText search;
	/**
	 * Positions that already carry a marker. onHandleEvent skips any POI whose position is in
	 * here, so two POIs at identical coordinates share one marker.
	 */
	private ArrayList<LatLng> locations;
	/**
	 * Markers this screen added, kept in step with locations; removeMarkers walks this list to
	 * drop one category.
	 */
	private ArrayList<Marker> markers;
	private boolean loaded;
	/**
	 * Countdown in 100 ms ticks that run waits out; onCameraChange resets it to 15, so a search
	 * fires about 1.5 seconds after the last camera move.
	 */
	private int delay = 0;
	/**
	 * Null until onMapReady runs, which is why the pause and search paths check it before use.
	 */
	public static GoogleMap map;
	public static Marker markerSearched;
	/**
	 * Set once the gas POI chosen for map type 2 or 3 has been auto-selected, so later result
	 * batches don't select it again.
	 */
	private boolean loadGAS;
	/**
	 * The one marker drawn highlighted; cleared when its marker is removed so it is never touched
	 * afterwards.
	 */
	private Marker lastSelected;

	@Override
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.navigation_map, container, false);
		
		initCategoryTabs();
		
		// With GPS on, tracking starts and, in current-location mode, the search centre comes from
		// the device; otherwise the fixed centre is set.
		if(GPSTools.getInstance(getActivity()).isGPSEnabled(getActivity())) {
			GPSTools.getInstance(getActivity()).start(null, getContext());
			if(MapCategoryTools.isCurrent) {
				MapCategoryTools.setCurrentLocationCenterForSearch(getActivity().getApplicationContext());	
			}
		} else {
			if(MapCategoryTools.isCurrent) {
				MapCategoryTools.setCanadaCenterForSearch();
			}
		}
		
		search = (EditText)rootView.findViewById(R.id.map_search);
		search.setOnClickListener(this);

		SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady, so the map field can still be null when
		// onResume first runs.
		map.getMapAsync(this);
		loaded = false;		
	}

	@Override
	public void onResume() {
		super.onResume();

		isInSearch = false;
		
		// On the first resume map can still be null; onMapReady calls load again once the map
		// exists.
		MapCategoryTools.load(map);
		
		if(MapCategoryTools.searchAddress != null) {
			search.setText(MapCategoryTools.searchAddress);	
		}
		
		TabController.highlightTab(1);	
		
		TabController.inMap = true;
	}

	@Override
	public void onMapLoaded() {
		loaded = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if(map != null) {
			// Saves the current zoom and visible bounds in MapCategoryTools before the screen
			// leaves.
			MapCategoryTools.cachedMapZoom = map.getCameraPosition().zoom;
			MapCategoryTools.cachedMapBounds = map.getProjection().getVisibleRegion().latLngBounds;
		}
		
		TabController.inMap = false;	
		
		GPSTools.getInstance(getActivity()).stop();
	}

	@Override
	protected void searchExtentPOIAction() {
		// isInSearch stops a second extent search from starting while one is running; a ready map
		// and at least one category are also required.
		if(!isInSearch && CategoryTabsTools.isHaveCategory() && map != null) {
			setStatus(true, null);

			isInSearch = true;
			
			// The action is given only the activity, so the viewport to search is stored in
			// MapCategoryTools before it starts.
			MapCategoryTools.cachedMapZoom = map.getCameraPosition().zoom;
			MapCategoryTools.cachedMapBounds = map.getProjection().getVisibleRegion().latLngBounds;
			
			SearchExtentPOIAction search = new SearchExtentPOIAction((TabController) getActivity());
			search.start();	
		}		
	}

	@Override
	protected void removeMarkers(String id) {
		String name;

		// Map types 1 and 6 use the rewards names, any other the triptik names; id is an index
		// into that array, so a non-numeric or out-of-range id throws.
		if(TabController.mapType != 1 && TabController.mapType != 6) {
			name = CategoryTabsTools.triptikName[Integer.valueOf(id).intValue()];
		} else {
			name = CategoryTabsTools.rewardsName[Integer.valueOf(id).intValue()];
		}

		if(markers != null) {
			Iterator<Marker> iterator = markers.iterator();
			while (iterator.hasNext()) {
				Marker marker = iterator.next();
				if(name.equals(marker.getTitle())) {
					if(marker == lastSelected) {
						lastSelected = null;
					}
					
					marker.remove();
					// Drops the first equal position so a later search can put a marker there
					// again.
					locations.remove(marker.getPosition());
					// Removing through the iterator avoids a ConcurrentModificationException on
					// markers.
					iterator.remove();						
				}
			}
		}
	}	
	
	@Override
	protected void searchExpandPOIAction() {
		if(CategoryTabsTools.isHaveCategory() && map != null) {
			setStatus(true, null);
			
			isInSearch = true;
			
			MapCategoryTools.cachedMapZoom = map.getCameraPosition().zoom;
			MapCategoryTools.cachedMapBounds = map.getProjection().getVisibleRegion().latLngBounds;
			
			// "200" is the action id that onHandleEvent checks before fitting the camera to the
			// returned bounds.
			SearchExpandPOIAction search = new SearchExpandPOIAction((TabController) getActivity(), "200");
			search.start();
		}		
	}
	
	@Override
	public void onClick(View v) {
		if(v == search) {
			NavigationSearch.ScreenModel = 0;
			((TabController) getActivity()).setScreen(204);	
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void run() {	
	    // Sleeps in 100 ms steps until delay reaches zero; a reset to 15 during the wait extends
	    // it.
	    while(delay > 0) {	    	
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			delay--;
	    }
	    
	    // Result 100 is handled on the UI thread by onUiChangeFromHandle, which starts the extent
	    // search.
	    HandlerHelper.getInstance().sendOnUiChangeEvent(100, this);
	}
	
	@Override	
	public void onCameraChange(CameraPosition position) {
		// restart the countdown; only one waiting thread runs at a time
		if (delay > 0) {
			delay = 15;
		} else {
			delay = 15;
			new Thread(this).start();	
		}
	}
	
	@Override
	public boolean onUiChangeFromHandle(int result) {
		if (result == 100 && CategoryTabsTools.isHaveCategory()) {
			searchExtentPOIAction();
		} else {
			// Any other result, or no selected category, goes to the superclass and hides the
			// status view.
			super.onUiChangeFromHandle(result);
			status.setVisibility(View.GONE);
		}
		
        return true;	
	}

	@Override
	public void onLocation(Location location) {}

	@Override
	public void onStatusChange(String s, int i) {}
	
	@Override
	public void onMapClick(LatLng latLng) {
		if(lastSelected != null) {
			// Only removes the highlight; lastSelected keeps the marker so the next tap can switch
			// from it.
			POI.setImage(lastSelected, false);	
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The searched-address marker is left as it is; returning true for every marker stops the
		// map's own camera move and info-window handling.
		if(!marker.equals(markerSearched))	{	
			if(lastSelected != null) {
				POI.setImage(lastSelected, false);	
			}
			lastSelected = marker;
			
			POI.setImage(lastSelected, true);
			lastSelected.showInfoWindow();
		}

		return true;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker title is used as the category name and the snippet as the POI id.
		String category = marker.getTitle();
		String id = marker.getSnippet();
		
		// If no POI matches, nothing is saved or shown.
		if(CategoryTabsTools.getPOIFromID(category, id) == null) {
			return;
		}
		NavigationDetail.end = CategoryTabsTools.getPOIFromID(category, id);	
		
		// Eight-field row for PoiDTO; only name, address, latitude and longitude are filled, the
		// other four are empty strings.
		String[] set = new String[8];
		
		if(NavigationDetail.end != null) {
			set[0] = NavigationDetail.end.getName();
			set[1] = NavigationDetail.end.getAddress();
			set[2] = String.valueOf(NavigationDetail.end.getLatitude());
			set[3] = String.valueOf(NavigationDetail.end.getLongtitude());
			set[4] = "";
			set[5] = "";
			set[6] = "";
			set[7] = "";
			
			PoiDTO poiDTO = new PoiDTO(getActivity(), null);		
			poiDTO.add(set);
			// Closed right after the single add, so each tap opens its own PoiDTO.
			poiDTO.close();	
			
	    	((TabController) getActivity()).setScreen(205);			
		}
	}

	@Override
	public void onHandleEvent(String actionId, Hashtable<String, String> returnValues) {		
		isInSearch = false;
	
		if(map != null) {
			if(returnValues != null) {
				// The count from the results is shown in the status; with no results "0" is shown.
				setStatus(true, returnValues.get("count"));
			} else {
				setStatus(true, "0");
			}
			
			if(locations == null) {
				locations = new ArrayList<LatLng>();
			}
			
			if(markers == null) {
				markers = new ArrayList<Marker>();
			}

			if(TabController.mapType != 1 && TabController.mapType != 6) {
				for(int i = 0; i < CategoryTabsTools.triptikName.length; i++) {
					List<POI> poiSet = CategoryTabsTools.getCategory(CategoryTabsTools.triptikName[i], false);

					for(int j = 0; j < poiSet.size(); j++) {
						POI poi = poiSet.get(j);

						LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongtitude());

						// Exact LatLng equality: a POI moved by even a tiny amount gets a new
						// marker.
						if(!locations.contains(latLng)) {			
							Marker marker = map.addMarker(new MarkerOptions().title(CategoryTabsTools.triptikName[i]).position(latLng).icon(BitmapDescriptorFactory.fromResource(poi.getIconID())));
							poi.setMarker(marker);
							
							locations.add(latLng);
							markers.add(marker);						
						}		
						
						// Selects the POI matching MapCategoryTools.cheapeastGas for type 2 or
						// nearestGas for type 3, once, as if its marker were tapped.
						if(!loadGAS && poi.getMarker() != null) {
							if(TabController.mapType == 2) {
								if(MapCategoryTools.cheapeastGas != null && poi.getID().equals(MapCategoryTools.cheapeastGas.getID())) {
									onMarkerClick(poi.getMarker());
									loadGAS = true;						
								}
							} else if(TabController.mapType == 3) {
								if(MapCategoryTools.nearestGas != null && poi.getID().equals(MapCategoryTools.nearestGas.getID())) {
									onMarkerClick(poi.getMarker());
									loadGAS = true;						
								}							
							}
						}
					}
				}					
			} else {
				for(int i = 0; i < CategoryTabsTools.rewardsName.length; i++) {
					List<POI> poiSet = CategoryTabsTools.getCategory(CategoryTabsTools.rewardsName[i], false);

					for(int j = 0; j < poiSet.size(); j++) {
						POI poi = poiSet.get(j);

						LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongtitude());

						if(!locations.contains(latLng)) {			
							Marker marker = map.addMarker(new MarkerOptions().title(CategoryTabsTools.rewardsName[i]).position(latLng).icon(BitmapDescriptorFactory.fromResource(poi.getIconID())));
							poi.setMarker(marker);
							
							locations.add(latLng);
							markers.add(marker);						
						}						
					}
				}					
			}
			
			if(actionId.equals("200") && returnValues != null) {
				// x values are used as latitude and y as longitude; a missing key makes
				// parseDouble throw. LatLngBounds expects the southwest corner first.
				LatLng min = new LatLng(Double.parseDouble(returnValues.get("xMin")), Double.parseDouble(returnValues.get("yMin")));
				LatLng max = new LatLng(Double.parseDouble(returnValues.get("xMax")), Double.parseDouble(returnValues.get("yMax")));

				LatLngBounds bounds = new LatLngBounds(min, max);
				// Padding 0 fits the bounds edge to edge.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		
		NavigationMap.map.setOnCameraChangeListener(this);		
		NavigationMap.map.setOnMapClickListener(this);	
		NavigationMap.map.setOnMarkerClickListener(this);			
		NavigationMap.map.setOnInfoWindowClickListener(this);			
		NavigationMap.map.setInfoWindowAdapter(new POIAdapter(getActivity()));
		NavigationMap.map.setOnMapLoadedCallback(this);
		
		// Applies the stored MapCategoryTools state now that the map exists.
		MapCategoryTools.load(NavigationMap.map);		
	}
}
