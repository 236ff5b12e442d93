/*
 * Stand-in for Google Play services (maps): a tile overlay that GoogleMap.addTileOverlay put on the map.
 * The real maps library is a renderer and a service on the device that cannot be had here: the overlay keeps its
 * TileProvider and settings; no tiles are drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

	private final String id;
	private final List<Object> contents;
	private final TileProvider tileProvider;
	private boolean fadeIn = true;
	private float zIndex;

	/** Made by the map stand-in only: contents is the map's own. */
	public TileOverlay(String id, TileOverlayOptions options, List<Object> contents) {
		this.id = id;
		this.contents = contents;
		this.tileProvider = options.tileProvider;
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void remove() {
		contents.remove(this);
	}

	@Override
	public String toString() {
		return "TileOverlay{" + id + ", " + tileProvider + "}";
	}
}
