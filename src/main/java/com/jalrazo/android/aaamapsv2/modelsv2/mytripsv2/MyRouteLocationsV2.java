package com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2;

import com.jalrazo.android.aaamaps.model.mytrips.MyRouteLocations;

/** The route a trip is saved with (myRouteJson): its stops and its route options. */
public class MyRouteLocationsV2 extends MyRouteLocations {

    /**
     * This stays null until setRouteOptions is called, because nothing here assigns it.
     */
    private RouteOptionsV2 routeOptions;

    public void setRouteOptions(RouteOptionsV2 routeOptions) {
        this.routeOptions = routeOptions;
    }
}
