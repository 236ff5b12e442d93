/*
 * Stand-in for Google Play services (the old location.places API): a place from Places.GeoDataApi.
 * The real API reached Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

	private final String id;
	private final CharSequence name;
	private final CharSequence address;
	private final LatLng latLng;

	Place(String id, CharSequence name, CharSequence address, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.latLng = latLng;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	@Override
	public String toString() {
		return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
	}
}
