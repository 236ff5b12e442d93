/*
 * Lets a maps activity supply its current location and re-check shared content when asked.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

import com.google.android.gms.maps.model.LatLng;

public interface AAAMapsActivityV2Callback {
    LatLng getCurrentLocationV2();

    void retestEvaluateSharedContentIfApplicable();
}
