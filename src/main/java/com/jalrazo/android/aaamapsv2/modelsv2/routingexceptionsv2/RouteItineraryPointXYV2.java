package com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2;

/** One itinerary point sent to the route-exceptions service: x = longitude, y = latitude. */
public class RouteItineraryPointXYV2 {

    /**
     * Coordinates travel as strings, and there are no getters to read them back.
     */
    private String x;
    private String y;

    public RouteItineraryPointXYV2(String x, String y) {
        this.x = x;
        this.y = y;
    }
}
