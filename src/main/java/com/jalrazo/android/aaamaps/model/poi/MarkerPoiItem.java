package com.jalrazo.android.aaamaps.model.poi;

import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

/**
 * MarkerPoiItem is a class that houses the Google Map markers that are represented on the Google Map.
 * The Google markers are made up of a Google Marker and a POI object to store the information about that POI.
 */
public class MarkerPoiItem implements Serializable
{
	/**
	 * Transient because a map Marker cannot be serialized. After deserialization this is null and
	 * must be set again before use.
	 */
	private transient Marker marker;
	private Poi poi;
	private String tag;
	private boolean isOnScreen;
	private String tag2;
	private String tag3;

	public MarkerPoiItem(Marker marker, Poi poi)
	{
		this.setMarker(marker);
		this.setPoi(poi);
	}

	public MarkerPoiItem(Marker marker, Poi poi, String tag) {
		this.setMarker(marker);
		this.setPoi(poi);
		this.setTag(tag);
	}

	/**
	 * caqId is stored in tag and matchName in tag2. tag3 is left null here.
	 */
	public MarkerPoiItem(Marker marker, Poi poi, String caqId, String matchName) {
		this.setMarker(marker);
		this.setPoi(poi);
		this.setTag(caqId);
		this.setTag2(matchName);
	}

	/**
	 * @return the marker
	 */
	public Marker getMarker() {
		return marker;
	}

	/**
	 * @param marker the marker to set
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * @return the poi
	 */
	public Poi getPoi() {
		return poi;
	}

	/**
	 * @param poi the poi to set
	 */
	public void setPoi(Poi poi) {
		this.poi = poi;
	}

	/**
	 * Calculates the POI distance from the provided LatLng.
	 * @param latlng - LatLng to do a distance calculation from.
	 * @param unit - units of distance to add information to.
	 * @return float
	 */
	public float getPOIDistanceFromLocation(LatLng latlng, DistanceUnits unit) {

		// Returns -1 when no distance can be computed, so callers must treat any negative result
		// as unknown.
		float distance = -1;

		// A latitude or longitude of exactly 0 counts as no location, so points on the equator or
		// prime meridian also return -1.
		if (latlng != null && unit != null && latlng.latitude != 0 && latlng.longitude != 0) {
			// getPoi() must not be null here, or this throws a NullPointerException.
			if (getPoi().getLatLng() != null) {
				distance = GlobalUtilities.getDistanceBetweenPoint(getPoi().getLatLng(), latlng, unit);
			}
		}
		return distance;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the isOnScreen
	 */
	public boolean isOnScreen() {
		return isOnScreen;
	}

	/**
	 * @param isOnScreen the isOnScreen to set
	 */
	public void setIsOnScreen(boolean isOnScreen) {
		this.isOnScreen = isOnScreen;
	}

	public String getTag2() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	public String getTag3() {
		return tag3;
	}

	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}
}
