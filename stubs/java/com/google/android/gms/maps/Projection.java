/*
 * Stand-in for Google Play services (maps): turns map coordinates into screen points and back.
 * The real maps library is a renderer and a service on the device that cannot be had here; this projection does
 * the real web-mercator maths from the camera (target, zoom, bearing) and the map view's size and padding: at zoom z
 * the world is 256 dp * 2^z wide, and the camera target sits at the centre of the padded view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	static final double MAX_LATITUDE = 85.05112878;

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double scale;
	private final double centerX;
	private final double centerY;
	private final double cos;
	private final double sin;

	Projection(CameraPosition camera, int width, int height, float density, int[] padding) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.scale = worldSize(camera.zoom, density);
		this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
		this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
		double bearing = Math.toRadians(camera.bearing);
		this.cos = Math.cos(bearing);
		this.sin = Math.sin(bearing);
	}

	/** Width of the whole world in pixels at this zoom. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2.0, zoom);
	}

	/** Longitude as a fraction of the world's width, 0 at 180 W. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double y(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitude(double x) {
		return x * 360.0 - 180.0;
	}

	static double latitude(double y) {
		double clamped = Math.max(0.0, Math.min(1.0, y));
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - clamped) * 2 * Math.PI)) - Math.PI / 2);
	}

	/**
	 * Camera tilt is ignored here; the real projection applies perspective when tilted.
	 */
	public Point toScreenLocation(LatLng location) {
		double dx = x(location.longitude) - x(camera.target.longitude);
		dx -= Math.floor(dx + 0.5); // the shorter way round the world
		dx *= scale;
		double dy = (y(location.latitude) - y(camera.target.latitude)) * scale;
		double sx = dx * cos + dy * sin;
		double sy = -dx * sin + dy * cos;
		return new Point((int) Math.round(centerX + sx), (int) Math.round(centerY + sy));
	}

	private LatLng latLngAt(double px, double py) {
		double sx = px - centerX;
		double sy = py - centerY;
		double dx = sx * cos - sy * sin;
		double dy = sx * sin + sy * cos;
		double wx = x(camera.target.longitude) + dx / scale;
		double wy = y(camera.target.latitude) + dy / scale;
		return new LatLng(latitude(wy), longitude(wx - Math.floor(wx)));
	}

	/**
	 * With tilt ignored, the far corners are simply the view's top corners; on the real map they
	 * recede when tilted.
	 */
	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = latLngAt(0, height);
		LatLng nearRight = latLngAt(width, height);
		LatLng farLeft = latLngAt(0, 0);
		LatLng farRight = latLngAt(width, 0);
		LatLngBounds bounds;
		if (camera.bearing == 0f) {
			double west = farLeft.longitude;
			double east = farRight.longitude;
			if (width >= scale) {
				west = -180.0;
				east = 180.0;
			}
			bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farLeft.latitude, east));
		} else {
			bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight)
					.build();
		}
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
	}
}
