/*
 * Carries a route id and the avoid-highways, avoid-ferries and avoid-tolls choices as a
 * SharedContentEvent. The constructor sets only those four, so routeOptionsAvailable and
 * departureTime stay at false and 0 until their setters are called.
 */
package com.jalrazo.android.aaamaps.model.routing;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;

public class SharedRouteEvent implements SharedContentEvent {

    private String routeid;
    private boolean avoidHighways;
    private boolean avoidFerries;
    private boolean avoidTolls;
    /**
     * Not taken by the constructor; it stays false unless setRouteOptionsAvailable is called.
     */
    private boolean routeOptionsAvailable;
    /**
     * Its unit isn't fixed by this class. 0 means it was never set, because the constructor leaves
     * it alone.
     */
    private long departureTime;

    /**
     * routeid isn't checked, so a null id is stored as given.
     */
    public SharedRouteEvent(String routeid, boolean avoidHighways, boolean avoidFerries, boolean avoidTolls ){
        this.routeid = routeid;
        this.avoidHighways = avoidHighways;
        this.avoidFerries = avoidFerries;
        this.avoidTolls = avoidTolls;
    }

    public String getRouteid() {
        return routeid;
    }

    public void setRouteid(String routeid) {
        this.routeid = routeid;
    }

    public boolean isAvoidHighways() {
        return avoidHighways;
    }

    public void setAvoidHighways(boolean avoidHighways) {
        this.avoidHighways = avoidHighways;
    }

    public boolean isAvoidFerries() {
        return avoidFerries;
    }

    public void setAvoidFerries(boolean avoidFerries) {
        this.avoidFerries = avoidFerries;
    }

    public boolean isAvoidTolls() {
        return avoidTolls;
    }

    public void setAvoidTolls(boolean avoidTolls) {
        this.avoidTolls = avoidTolls;
    }

    public boolean isRouteOptionsAvailable() {
        return routeOptionsAvailable;
    }

    public void setRouteOptionsAvailable(boolean routeOptionsAvailable) {
        this.routeOptionsAvailable = routeOptionsAvailable;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }
}
