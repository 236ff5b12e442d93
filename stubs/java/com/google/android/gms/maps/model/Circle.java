/*
 * Stand-in for Google Play services (maps): a circle that GoogleMap.addCircle put on the map.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one keeps its
 * state and removes itself from the map's contents.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

	private final String id;
	private final List<Object> contents;
	private LatLng center;
	private double radius;

	/** Made by the map stand-in only: contents is the map's own. */
	public Circle(String id, CircleOptions options, List<Object> contents) {
		this.id = id;
		this.contents = contents;
		this.center = options.center;
		this.radius = options.radius;
	}

	public void setRadius(double radiusMeters) {
		this.radius = radiusMeters;
	}

	public void remove() {
		contents.remove(this);
	}

	@Override
	public String toString() {
		return "Circle{" + id + ", " + center + ", " + radius + " m}";
	}
}
