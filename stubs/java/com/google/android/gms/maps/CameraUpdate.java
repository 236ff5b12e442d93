/*
 * Stand-in for Google Play services (maps): a camera move, as CameraUpdateFactory makes it.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one works out
 * the new camera for real from the current camera and the map view's size (see Projection for the maths).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	static final int LAT_LNG = 0;
	static final int LAT_LNG_ZOOM = 1;
	static final int BOUNDS = 2;
	static final int BOUNDS_SIZE = 3;
	static final int POSITION = 4;

	private final int kind;
	private final LatLng latLng;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;
	private final CameraPosition position;

	CameraUpdate(int kind, LatLng latLng, float zoom, LatLngBounds bounds, int width, int height, int padding,
			CameraPosition position) {
		this.kind = kind;
		this.latLng = latLng;
		this.zoom = zoom;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
		this.position = position;
	}

	/**
	 * The camera after this update, from the current one on a map of the given size (pixels), density and padding
	 * (left, top, right, bottom), with the zoom held between minZoom and maxZoom.
	 */
	CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density, int[] mapPadding,
			float minZoom, float maxZoom) {
		CameraPosition next;
		switch (kind) {
		case LAT_LNG:
			next = new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			break;
		case LAT_LNG_ZOOM:
			next = new CameraPosition(latLng, zoom, current.tilt, current.bearing);
			break;
		case BOUNDS:
			// Before layout the map's size comes in as the screen's, so this still fits; Play
			// services throws IllegalStateException for this update then.
			next = fit(mapWidth - mapPadding[0] - mapPadding[2], mapHeight - mapPadding[1] - mapPadding[3], density,
					maxZoom);
			break;
		case BOUNDS_SIZE:
			next = fit(width, height, density, maxZoom);
			break;
		default:
			next = position;
			break;
		}
		float z = Math.max(minZoom, Math.min(maxZoom, next.zoom));
		return new CameraPosition(next.target, z, next.tilt, next.bearing);
	}

	/** The camera that shows the bounds as large as they fit in width x height less the padding on each side. */
	private CameraPosition fit(int areaWidth, int areaHeight, float density, float maxZoom) {
		double west = Projection.x(bounds.southwest.longitude);
		double east = Projection.x(bounds.northeast.longitude);
		if (east < west) {
			east += 1.0;
		}
		double north = Projection.y(bounds.northeast.latitude);
		double south = Projection.y(bounds.southwest.latitude);
		double spanX = east - west;
		double spanY = south - north;
		double w = Math.max(1, areaWidth - 2 * padding);
		double h = Math.max(1, areaHeight - 2 * padding);
		double z = maxZoom;
		if (spanX > 0) {
			z = Math.min(z, log2(w / (spanX * Projection.worldSize(0, density))));
		}
		if (spanY > 0) {
			z = Math.min(z, log2(h / (spanY * Projection.worldSize(0, density))));
		}
		double cx = (west + east) / 2.0;
		LatLng center = new LatLng(Projection.latitude((north + south) / 2.0), Projection.longitude(cx - Math.floor(cx)));
		return new CameraPosition(center, (float) z, 0f, 0f);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2.0);
	}
}
