package com.jalrazo.android.aaamaps.model.geo;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses the user picked lately in search, newest first; stored as JSON.
 */
public class RecentSelectedAddresses {

    /**
     * Starts empty rather than null. The getter returns this same list, so edits to it change this
     * object.
     */
    private List<GeocodedLocation> geocodedLocations = new ArrayList<GeocodedLocation>();

    public List<GeocodedLocation> getGeocodedLocations() {
        return geocodedLocations;
    }
}
