/*
 * Stand-in for Google Play services (maps): what a circle is made from (GoogleMap.addCircle).
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int strokeColor = 0xff000000;
	int fillColor;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radiusMeters) {
		this.radius = radiusMeters;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
