/*
 * Stand-in for Google Play services (maps): makes camera moves (see CameraUpdate for the maths).
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Usable at once; Play services throws until the maps library is initialized.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(CameraUpdate.LAT_LNG, latLng, 0f, null, 0, 0, 0, null);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(CameraUpdate.LAT_LNG_ZOOM, latLng, zoom, null, 0, 0, 0, null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(CameraUpdate.BOUNDS, null, 0f, bounds, 0, 0, padding, null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(CameraUpdate.BOUNDS_SIZE, null, 0f, bounds, width, height, padding, null);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(CameraUpdate.POSITION, null, 0f, null, 0, 0, 0, cameraPosition);
	}
}
