/*
 * Stand-in for Google Play services (maps): a marker that GoogleMap.addMarker put on the map.
 * The real maps library is a renderer and a service on the device that cannot be had here; this marker keeps its
 * state, removes itself from the map's contents, and shows its info window through the map's InfoWindowAdapter
 * (getInfoWindow, then getInfoContents), one marker at a time, as the real map does.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class Marker {

	private final String id;
	private final List<Object> contents;
	private final AtomicReference<GoogleMap.InfoWindowAdapter> infoWindowAdapter;
	private final AtomicReference<Marker> shownInfoWindow;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float alpha = 1.0f;
	private float zIndex;
	private boolean visible = true;

	/** Made by the map stand-in only: contents, adapter and shown marker are the map's own. */
	public Marker(String id, MarkerOptions options, List<Object> contents,
			AtomicReference<GoogleMap.InfoWindowAdapter> infoWindowAdapter, AtomicReference<Marker> shownInfoWindow) {
		this.id = id;
		this.contents = contents;
		this.infoWindowAdapter = infoWindowAdapter;
		this.shownInfoWindow = shownInfoWindow;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}

	public void showInfoWindow() {
		if (!contents.contains(this) || !visible) {
			return;
		}
		shownInfoWindow.set(this);
		GoogleMap.InfoWindowAdapter adapter = infoWindowAdapter.get();
		// Adapter views are requested but never drawn; with no adapter, the real map would show
		// its default window.
		if (adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}

	public void hideInfoWindow() {
		shownInfoWindow.compareAndSet(this, null);
	}

	public boolean isInfoWindowShown() {
		return shownInfoWindow.get() == this;
	}

	public void remove() {
		hideInfoWindow();
		contents.remove(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && ((Marker) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "Marker{" + id + ", " + position + ", title=" + title + "}";
	}
}
