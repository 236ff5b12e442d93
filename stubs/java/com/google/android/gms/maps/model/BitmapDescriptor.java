/*
 * Stand-in for Google Play services (maps): an image for a marker or overlay, as BitmapDescriptorFactory makes it.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one only keeps
 * what the image was made from (a resource id, a bitmap or a default marker hue).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;
	final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor{resourceId=" + resourceId + ", bitmap=" + bitmap + ", hue=" + hue + "}";
	}
}
