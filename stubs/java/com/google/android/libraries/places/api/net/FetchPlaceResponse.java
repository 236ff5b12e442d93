/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): the place a FetchPlaceRequest found.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

	private final Place place;

	FetchPlaceResponse(Place place) {
		this.place = place;
	}

	public Place getPlace() {
		return place;
	}
}
