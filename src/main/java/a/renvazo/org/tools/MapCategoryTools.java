/*
 * Holds static map state shared across screens and uses it to position a GoogleMap. The state
 * covers whether the map follows the device or a searched place, the searched address, point and
 * bounds, a cached zoom, and start/end arrays for directions. setSearchLocation switches to search
 * mode, and clean or setCurrentLocationCenterForSearch switch back. getLocation picks a centre
 * from that mode, TabController.mapType, the two gas POIs and GPSTools.locationLastKnow. load
 * applies that centre and a zoom to a map and marks a searched place.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.NavigationMap;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.model.POI;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapCategoryTools {
	/**
	 * When true, the centre follows the device or the gas POI for the tab; when false, the centre
	 * is searchLocation.
	 */
	public static boolean isCurrent = true;
	public static LatLng searchLocation = null;
	public static LatLngBounds cachedMapBounds = null;
	public static LatLngBounds searchBounds = null;
	public static String searchAddress = null;
	/**
	 * -1 means no zoom has been chosen yet; load replaces it with a default.
	 */
	public static float cachedMapZoom = -1;
	
	/**
	 * start holds label, empty slot, latitude and longitude as strings; end holds name, address,
	 * latitude, longitude and POI ID.
	 */
	public static String[] start = null;
	public static String[] end = null;
	public static POI cheapeastGas = null;
	public static POI nearestGas = null;

	public static boolean[] categoryTabs=null;
	
	/**
	 * A null map is ignored. mapType 0 and 1 keep any cached zoom and default to 15, types 2 to 6
	 * always use 13, and any other value leaves cachedMapZoom unchanged.
	 */
	public static void load(GoogleMap map){
		if(map==null)
			return;
		
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		final LatLng loc= MapCategoryTools.getLocation();
		
		if(TabController.mapType == 0){
			if(MapCategoryTools.cachedMapZoom==-1)
				MapCategoryTools.cachedMapZoom=15f;			
		}else if(TabController.mapType == 1){
			if(MapCategoryTools.cachedMapZoom==-1)
				MapCategoryTools.cachedMapZoom=15f;
		}else if(TabController.mapType == 2){
			MapCategoryTools.cachedMapZoom=13f;
		}else if(TabController.mapType == 3){
			MapCategoryTools.cachedMapZoom=13f;
		}else if(TabController.mapType == 4){	
			MapCategoryTools.cachedMapZoom=13f;
		}else if(TabController.mapType == 5){
			MapCategoryTools.cachedMapZoom=13f;
		}else if(TabController.mapType == 6){
			MapCategoryTools.cachedMapZoom=13f;
		}


		map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc,MapCategoryTools.cachedMapZoom));
		
		// In search mode any earlier search marker is removed first, so the map shows one marker
		// at the searched point.
		if(MapCategoryTools.isCurrent == false){
			if(NavigationMap.markerSearched != null)
				NavigationMap.markerSearched.remove();
			NavigationMap.markerSearched = map.addMarker(new MarkerOptions()
            .position(loc)
            .title("")
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ending_location_label)));
		}
	}

	/**
	 * Expects at least eight strings: address at 0, latitude and longitude at 2 and 3, then
	 * southwest and northeast corner coordinates at 4 to 7; index 1 is not read. Bounds are
	 * replaced only when all four corner strings are non-empty. A non-numeric coordinate throws
	 * NumberFormatException before isCurrent changes.
	 */
	public static void setSearchLocation(String[] searchInfo){
		MapCategoryTools.searchAddress = searchInfo[0];
		MapCategoryTools.searchLocation = new LatLng(Double.parseDouble((String)searchInfo[2]),Double.parseDouble((String)searchInfo[3]));
		if(!searchInfo[4].equals("") && !searchInfo[5].equals("") && !searchInfo[6].equals("") && !searchInfo[7].equals(""))
			MapCategoryTools.searchBounds = new LatLngBounds(
					new LatLng(Double.parseDouble(searchInfo[4]),Double.parseDouble(searchInfo[5])),
					new LatLng(Double.parseDouble(searchInfo[6]),Double.parseDouble(searchInfo[7])));
		
		MapCategoryTools.isCurrent  = false;
	}

	/**
	 * In current mode the order is: cheapest gas POI on tab 2, nearest gas POI on tab 3, the last
	 * GPS fix, then the fixed coordinates fillStart labels as Toronto. In search mode it returns
	 * searchLocation, which may be null.
	 */
	public static LatLng getLocation(){
		if(MapCategoryTools.isCurrent){
			if(TabController.mapType == 2 && MapCategoryTools.cheapeastGas != null)
				return new LatLng(MapCategoryTools.cheapeastGas.getLatitude(),MapCategoryTools.cheapeastGas.getLongtitude());
			
			if(TabController.mapType == 3 && MapCategoryTools.nearestGas != null)
				return new LatLng(MapCategoryTools.nearestGas.getLatitude(),MapCategoryTools.nearestGas.getLongtitude());
			
			if(GPSTools.locationLastKnow==null)
				return new LatLng(43.653225,-79.383184);
			
			return new LatLng(GPSTools.locationLastKnow.getLatitude(),GPSTools.locationLastKnow.getLongitude());
		}
		return MapCategoryTools.searchLocation;
	}

	public static LatLng getGasLocation(){
		
		if(GPSTools.locationLastKnow==null)
			return null;

		return new LatLng(GPSTools.locationLastKnow.getLatitude(),GPSTools.locationLastKnow.getLongitude());
	}
	
	public static LatLng getCurrentLocation(){
		if(GPSTools.locationLastKnow!=null)
			return new LatLng(GPSTools.locationLastKnow.getLatitude(),GPSTools.locationLastKnow.getLongitude());
		
		return null;
	}

	/**
	 * Without a GPS fix, start gets the fixed Toronto label and coordinates; otherwise it gets the
	 * localized current-location label and the fix as decimal strings.
	 */
	public static void fillStart(Context context){
		MapCategoryTools.start = null;
		MapCategoryTools.start = new String[4];
		if(GPSTools.locationLastKnow==null){
			MapCategoryTools.start[0] = "Toronto, ON, Canada";
			MapCategoryTools.start[1] = "";
			MapCategoryTools.start[2] = "43.653225";
			MapCategoryTools.start[3] = "-79.383184";
		}else{
			MapCategoryTools.start[0] = context.getString(R.string.TXT_STR_TT_CURRENT_LOC);
			MapCategoryTools.start[1] = "";
			MapCategoryTools.start[2] = String.valueOf(GPSTools.locationLastKnow.getLatitude());
			MapCategoryTools.start[3] = String.valueOf(GPSTools.locationLastKnow.getLongitude());
		}
	}

	/**
	 * Also refills start, so each call sets both ends of the route. poi must be non-null.
	 */
	public static void fillDirections(Context context, POI poi){
		MapCategoryTools.end = null;
		MapCategoryTools.end = new String[5];
		MapCategoryTools.fillStart(context);
		MapCategoryTools.end[0] = poi.getName();
		MapCategoryTools.end[1] = poi.getAddress();
		MapCategoryTools.end[2] = String.valueOf(poi.getLatitude());
		MapCategoryTools.end[3] = String.valueOf(poi.getLongtitude());
		MapCategoryTools.end[4] = poi.getID();
	}


	/**
	 * Resets search mode, route and gas POIs; cachedMapZoom, cachedMapBounds and categoryTabs are
	 * kept.
	 */
	public static void clean(){
		MapCategoryTools.isCurrent = true;
		MapCategoryTools.searchLocation = null;
		MapCategoryTools.searchAddress = null;
		MapCategoryTools.searchBounds = null;
		MapCategoryTools.start = null;
		MapCategoryTools.end = null;
		MapCategoryTools.cheapeastGas=null;
		MapCategoryTools.nearestGas=null;
	}

	/**
	 * Leaves isCurrent unchanged, so getLocation returns this point only if search mode is already
	 * on.
	 */
	public static void setCanadaCenterForSearch(){
		MapCategoryTools.searchAddress = "Toronto, ON, Canada";
		MapCategoryTools.searchLocation = new LatLng(43.653225,-79.383184);
	}

	/**
	 * searchLocation is null without a GPS fix, but setting isCurrent true makes getLocation
	 * ignore it anyway.
	 */
	public static void setCurrentLocationCenterForSearch(Context context){
		MapCategoryTools.searchAddress = context.getString(R.string.TXT_STR_TT_CURRENT_LOC);
		MapCategoryTools.searchLocation = MapCategoryTools.getCurrentLocation();
		MapCategoryTools.isCurrent = true;
	}
}
