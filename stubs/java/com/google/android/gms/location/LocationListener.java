/*
 * Stand-in for Google Play services (location): receives fused location updates.
 * The real fused location provider runs in Play services on the device, which cannot be had here.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
