/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): a rectangle autocomplete prefers.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds implements LocationBias {

	private final LatLng southwest;
	private final LatLng northeast;

	private RectangularBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static RectangularBounds newInstance(LatLngBounds bounds) {
		return new RectangularBounds(bounds.southwest, bounds.northeast);
	}

	public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
		return new RectangularBounds(southwest, northeast);
	}

	public LatLng getSouthwest() {
		return southwest;
	}

	public LatLng getNortheast() {
		return northeast;
	}
}
