/*
 * Stores the four corner positions of the visible map region, all null until set.
 */
package com.jalrazo.android.aaamaps.model.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * The four corners of the visible map region.
 */
public class MapCameraBounds {

    private LatLng farLeft;
    private LatLng farRight;
    private LatLng nearLeft;
    private LatLng nearRight;

    public MapCameraBounds() {
    }

    /**
     * Copies the corner references, so both instances share the same LatLng objects; a later
     * setter call on one replaces only that instance's reference. A null argument gives all four
     * corners null.
     */
    public MapCameraBounds(MapCameraBounds other) {
        if (other != null) {
            farLeft = other.farLeft;
            farRight = other.farRight;
            nearLeft = other.nearLeft;
            nearRight = other.nearRight;
        }
    }

    public LatLng getFarLeft() {
        return farLeft;
    }

    public void setFarLeft(LatLng farLeft) {
        this.farLeft = farLeft;
    }

    public LatLng getFarRight() {
        return farRight;
    }

    public void setFarRight(LatLng farRight) {
        this.farRight = farRight;
    }

    public LatLng getNearLeft() {
        return nearLeft;
    }

    public void setNearLeft(LatLng nearLeft) {
        this.nearLeft = nearLeft;
    }

    public LatLng getNearRight() {
        return nearRight;
    }

    public void setNearRight(LatLng nearRight) {
        this.nearRight = nearRight;
    }
}
