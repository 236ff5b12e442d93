package com.jalrazo.android.aaamaps.model.mytrips;

import java.util.List;

/** The route a trip is saved with (myRouteJson): its stops in order. */
public class MyRouteLocations {

    /**
     * No default is set, so this is null when the JSON has no locations field.
     */
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
