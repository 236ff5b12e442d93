/*
 * Base class for map managers attached to an AAAMapsController. It holds the controller, the
 * application context taken from its fragment view, a free tag and a first-load flag. Map
 * lifecycle callbacks such as init, camera change, refresh, close, shared content, hiding items
 * and dropped pins default to doing nothing, and distance and bubble queries default to null.
 * Subclasses must implement the first-load, blank-POI, sub-marker, zoomed-out search and
 * hidden-marker hooks.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.Context;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;

public abstract class MapManager
{

	private AAAMapsController aaaMapsController;
	private boolean firstLoadComplete = false;
	private Object tag;
	protected Context context;

	public void setRequestLoadingFlag(boolean requestLoadingFlag)
	{
		// Throws a NullPointerException if setAAAMapsController has not been called yet.
		aaaMapsController.setRequestLoadingFlag(requestLoadingFlag);
	}

	public AAAMapsController getAAAMapsController()
	{
		return aaaMapsController;
	}

	public void setAAAMapsController(AAAMapsController aaaMapsController)
	{
		this.aaaMapsController = aaaMapsController;
		// Requires the controller to already have a fragment view; the context is its application
		// context and is shared with subclasses.
		this.context = aaaMapsController.getFragmentView().getApplicationContext();
	}

	public Object getTag()
	{
		return tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	public boolean isFirstLoadComplete()
	{
		return firstLoadComplete;
	}

	public void setFirstLoadComplete(boolean firstLoadComplete)
	{
		this.firstLoadComplete = firstLoadComplete;
		// Setting true calls firstLoadComplete() on every such call, including repeated ones;
		// setting false only resets the flag.
		if(firstLoadComplete) firstLoadComplete();
	}

	public void onRefreshLayers(float cameraZoomLevel, MapCameraBounds cameraBounds)
	{

	}

	public void onCameraChange(float zoom, MapCameraBounds mapCameraBoundsForSearchRadius)
	{
	}

	public void onRefreshMap(Object googleMap)
	{

	}

	public abstract void firstLoadComplete();

	public abstract void loadBlankPois();

	public abstract void onMapSubMarkerManagerLoadComplete(String myPlaceMarkerType);

	public abstract void onMapSubMarkerManagerMessage(String subMarkerManagerMessage);

	public abstract void onZoomedOutAreaSearch();

	protected abstract boolean shouldexcludeHiddenMarkers();

	public void clearDroppedPin()
	{

	}

	public ItemDistance getClosestDistanceToLatLng(LatLng searchCenter, Float proximityMeters, boolean includePartialPoisInDistance)
	{
		// The default null means this manager reports no distance.
		return null;
	}

	public ViewBuilder getMapBubbleViewBuilder(LatLng bsLatLon, Float searchRadius, String currentMInutesText)
	{
		// The default null means this manager has no bubble view to show.
		return null;
	}

	public void onInitMap(Object map)
	{

	}

	public void onContentShared(SharedContentEvent data)
	{

	}

	public void onClose(boolean returnToPreviousWindow)
	{

	}

	public void onZoomedToNewLocation(Boolean change)
	{

	}

	public void hideItems(Object dataCatogery)
	{

	}

	public void onDroppedPin(GeocodedLocation geocodedLocation)
	{

	}
}
