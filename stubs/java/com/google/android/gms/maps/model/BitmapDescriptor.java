/*
 * Stand-in for Google Play services (maps): an image for a marker or overlay, as BitmapDescriptorFactory makes it.
 * The real maps library is a renderer and a service on the device that cannot be had here; this one only keeps
 * what the image was made from (a resource id or a bitmap).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor{resourceId=" + resourceId + ", bitmap=" + bitmap + "}";
	}
}
