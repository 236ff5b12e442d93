/*
 * Stand-in for Google Play services (maps): makes marker images.
 * The real maps library is a renderer and a service on the device that cannot be had here; the descriptors made
 * here only keep their source (see BitmapDescriptor).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * The real factory throws before maps are initialized; this never does.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image);
	}
}
