/*
 * Stand-in for Google Play services (maps): readies the maps library.
 * The real maps library is a renderer and a service on the device that cannot be had here; the stand-in needs no
 * setting up and reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context) {
		// Always reports success, unlike the real one.
		return ConnectionResult.SUCCESS;
	}
}
