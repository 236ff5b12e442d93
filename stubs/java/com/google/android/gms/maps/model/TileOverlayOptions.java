/*
 * Stand-in for Google Play services (maps): what a tile overlay is made from (GoogleMap.addTileOverlay).
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	TileProvider tileProvider;

	public TileOverlayOptions() {
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
