/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): a place, with the fields that were asked for
 * (the others are null, as in the real SDK).
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

	private final String id;
	private final String name;
	private final String address;
	private final LatLng latLng;

	/** Made by the stand-in's PlacesClient only. */
	public Place(String id, String name, String address, LatLng latLng) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.latLng = latLng;
	}

	public String getName() {
		return name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	@Override
	public String toString() {
		return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
	}

	public enum Field {
		ID, ADDRESS, LAT_LNG, NAME
	}
}
