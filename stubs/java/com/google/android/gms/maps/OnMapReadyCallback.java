/*
 * Stand-in for Google Play services (maps): told when the map is ready (MapView / SupportMapFragment.getMapAsync).
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
