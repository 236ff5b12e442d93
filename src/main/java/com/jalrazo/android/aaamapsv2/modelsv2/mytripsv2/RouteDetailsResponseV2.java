/*
 * Plain holder for a saved route's details reply. It carries a return code, a user key, a route
 * id, change markers, the route options and an ordered list of locations, all through unchecked
 * getters and setters.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2;

import com.jalrazo.android.aaamaps.model.mytrips.Location;

import java.util.List;

public class RouteDetailsResponseV2 {

    /**
     * Each String field starts null and is kept exactly as received or set.
     */
    private String retCode;
    private String userKey;
    private String myRouteId;
    private String changeId;
    private String lastChange;
    /**
     * Held as a raw String rather than a RouteOptionsV2, so any conversion into options objects
     * happens outside this class.
     */
    private String routeOptions;
    private List<Location> locations;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getMyRouteId() {
        return myRouteId;
    }

    public void setMyRouteId(String myRouteId) {
        this.myRouteId = myRouteId;
    }

    public String getChangeId() {
        return changeId;
    }

    public void setChangeId(String changeId) {
        this.changeId = changeId;
    }

    public String getLastChange() {
        return lastChange;
    }

    public void setLastChange(String lastChange) {
        this.lastChange = lastChange;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Keeps the caller's list reference, so edits to that list show through getLocations; the
     * field is null until set.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getRouteOptions() {
        return routeOptions;
    }

    public void setRouteOptions(String routeOptions) {
        this.routeOptions = routeOptions;
    }

}
