/*
 * Abstract base for a map manager that a map controller drives through lifecycle and camera
 * callbacks. setAAAMapsController must run first, because it stores the controller and takes the
 * application context from the controller's fragment view. Most hooks are empty defaults that
 * subclasses override as needed. Subclasses must implement the first-load, sub-marker-manager,
 * blank-POI and hidden-marker hooks. A first-load flag and an opaque tag are the only other state.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;

abstract public class MapManagerV2 {

	protected Context context;

	private AAAMapsControllerV2 aaaMapsController;

	private Object tag;

	/**
	 * Forwards to the controller, so calling it before setAAAMapsController throws a
	 * NullPointerException.
	 */
	public void setRequestLoadingFlag(boolean requestLoadingFlag){
		aaaMapsController.setRequestLoadingFlag(requestLoadingFlag);
	}

	public AAAMapsControllerV2 getAAAMapsController() {
		return aaaMapsController;
	}

	public void setAAAMapsController(
			AAAMapsControllerV2 aaaMapsController) {
		this.aaaMapsController = aaaMapsController;
		// The controller must already have a fragment view here. The context stays fixed at attach
		// time and is the application context, not the activity.
		this.context = aaaMapsController.getFragmentView().getApplicationContext();
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	private boolean firstLoadComplete;

	public boolean isFirstLoadComplete() {
		return firstLoadComplete;
	}

	/**
	 * Each call with true runs the firstLoadComplete hook, even if the flag was already true. A
	 * call with false only clears the flag.
	 */
	public void setFirstLoadComplete(boolean firstLoadComplete) {
		this.firstLoadComplete = firstLoadComplete;
		if (firstLoadComplete) {
			firstLoadComplete();
		}
	}

	public void onRefreshLayers(float zoom, MapCameraBounds mapCameraBounds) { }

	public void onCameraChange(float zoom, MapCameraBounds mapCameraBounds) { }

	public void onDroppedPin(GeocodedLocation geocodedLocation) { }

	public void clearDroppedPin() { }

	public void onContentShared(SharedContentEvent sharedContentEvent) { }

	abstract public void firstLoadComplete();

	public void onInitMap(Object managerTag) { }
	
	public void onResumeMap() { }
	
	public void onPauseMap() { }

	public void onClose(boolean switchActivity) { }

	public void hideItems(Object managerTag) { }

	public void onZoomedToNewLocation(Boolean locatioChangedFromAreaSearchEnabledButton) { }

	public void onZoomToMyLocation(boolean onMyLocationClick) { }

	public void onRefreshMap(Object managerTag) { }

	public void onMapMyLocationTracking(Object managerTag) { }

	abstract public void onMapSubMarkerManagerLoadComplete(String subManagerTag);

	abstract public void onMapSubMarkerManagerMessage(String message);

	/**
	 * The default null means this manager has no item near the click. Managers that own clickable
	 * items override this.
	 */
	public ItemDistance getClosestDistanceToLatLng(LatLng clickLatLng, Float zoomLevel, boolean shouldexcludeHiddenMarkers) {
		return null;
	}

	public ViewBuilder getMapBubbleViewBuilder(LatLng bubbleLatLngPosition, Float zoomLevel, String action) {
		return null;
	}

	abstract public void loadBlankPois();

	abstract protected boolean shouldexcludeHiddenMarkers();

}
