/*
 * Callback for location fixes, provider status changes and forwarded permission request results.
 */
package com.renvazo.a.ama_reward.listener;

import android.location.Location;

public interface OnLocationListener {
    void onLocation(Location location);

    void onStatusChange(String provider, int status);

    void onRequestPermissionsResult(
            final int requestCode, final String[] permissions,
            final int[] grantResults);
}
