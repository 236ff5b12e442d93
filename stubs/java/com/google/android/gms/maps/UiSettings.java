/*
 * Stand-in for Google Play services (maps): the map's on-screen controls.
 * The real maps library is a renderer and a service on the device that cannot be had here; no controls are drawn,
 * the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}
}
