/*
 * Plain holder for a drive-trip details reply. It carries a return code, a user key, a route id,
 * two change markers and an ordered list of locations, and each value is read and written through
 * an unchecked getter and setter.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.drivetripsv2;

import com.jalrazo.android.aaamaps.model.mytrips.Location;

import java.util.List;

public class DriveTripsDetailsResponseV2 {

    /**
     * Every String field starts null and is stored exactly as set, with no parsing or validation.
     */
    private String retCode;
    private String userKey;
    private String myRouteId;
    private String changeId;
    private String lastChange;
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
     * Stores the caller's list reference itself, so later changes to that list show through
     * getLocations; the field stays null until this is called.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

}
