/*
 * Stand-in for Google Play services (maps): a polygon that GoogleMap.addPolygon put on the map.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one keeps its
 * state and removes itself from the map's contents.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

	private final String id;
	private final List<Object> contents;
	private float zIndex;
	private boolean visible;
	private boolean clickable;

	/** Made by the map stand-in only: contents is the map's own. */
	public Polygon(String id, PolygonOptions options, List<Object> contents) {
		this.id = id;
		this.contents = contents;
		this.zIndex = options.zIndex;
		this.visible = options.visible;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void remove() {
		contents.remove(this);
	}

	@Override
	public String toString() {
		return "Polygon{" + id + "}";
	}
}
