/*
 * Routing preferences: three avoid flags, a departure time and a travel mode. The mode defaults to
 * the driving constant, and each value is exposed through a getter and setter.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2;

public class RouteOptionsV2 {
    /**
     * The three mode values are fixed strings; only MODE_DRIVING is used as a default here.
     */
    public static final String MODE_DRIVING = "google.maps.TravelMode.DRIVING";
    public static final String MODE_BICYCLING = "google.maps.TravelMode.BICYCLING";
    public static final String MODE_WALKING = "google.maps.TravelMode.WALKING";

    /**
     * The avoid flags and departure time are Strings, not booleans or times, and each stays null
     * until set.
     */
    private String avoidTolls;
    private String avoidFerries;
    private String avoidHighways;
    private String departureTime;
    private String travelMode = MODE_DRIVING;

    public String getAvoidTolls() {
        return avoidTolls;
    }

    public void setAvoidTolls(String avoidTolls) {
        this.avoidTolls = avoidTolls;
    }

    public String getAvoidFerries() {
        return avoidFerries;
    }

    public void setAvoidFerries(String avoidFerries) {
        this.avoidFerries = avoidFerries;
    }

    public String getAvoidHighways() {
        return avoidHighways;
    }

    public void setAvoidHighways(String avoidHighways) {
        this.avoidHighways = avoidHighways;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getTravelMode() {
        return travelMode;
    }

    /**
     * Accepts any string, including null, not only the three MODE_ constants.
     */
    public void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }
}
