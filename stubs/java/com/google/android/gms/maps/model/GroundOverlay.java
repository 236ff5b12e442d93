/*
 * Stand-in for Google Play services (maps): a ground overlay put on the map (android-maps-utils' KML layer).
 * The real maps library is a renderer and a service on the device that cannot be had here; this one keeps its
 * state and removes itself from the map's contents.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

	private final String id;
	private final List<Object> contents;
	private boolean visible;

	/** Made by the map stand-in only: contents is the map's own. */
	public GroundOverlay(String id, GroundOverlayOptions options, List<Object> contents) {
		this.id = id;
		this.contents = contents;
		this.visible = options.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		contents.remove(this);
	}

	@Override
	public String toString() {
		return "GroundOverlay{" + id + "}";
	}
}
