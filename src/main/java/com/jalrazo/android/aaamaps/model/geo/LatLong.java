package com.jalrazo.android.aaamaps.model.geo;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A plain latitude/longitude pair that Gson can store (itineraries, route caches).
 */
public class LatLong implements Serializable {

    public double latitude;
    public double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A new LatLng is made on each call, so later changes to the fields do not reach it.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
