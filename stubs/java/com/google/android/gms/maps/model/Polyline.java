/*
 * Stand-in for Google Play services (maps): a polyline that GoogleMap.addPolyline put on the map.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one keeps its
 * state and removes itself from the map's contents.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final String id;
	private final List<Object> contents;
	private List<LatLng> points;
	private float zIndex;
	private boolean visible;

	/** Made by the map stand-in only: contents is the map's own. */
	public Polyline(String id, PolylineOptions options, List<Object> contents) {
		this.id = id;
		this.contents = contents;
		this.points = new ArrayList<LatLng>(options.points);
		this.zIndex = options.zIndex;
		this.visible = options.visible;
	}

	public String getId() {
		return id;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void remove() {
		contents.remove(this);
	}

	@Override
	public String toString() {
		return "Polyline{" + id + ", " + points.size() + " points}";
	}
}
