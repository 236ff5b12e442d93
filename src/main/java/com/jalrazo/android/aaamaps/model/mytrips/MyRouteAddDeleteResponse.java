/*
 * A plain mutable holder of six String values, each with a getter and setter that only read or
 * assign it, with no validation or conversion. Every field stays null until it is set, so callers
 * must check for null before using one.
 */
package com.jalrazo.android.aaamaps.model.mytrips;

public class MyRouteAddDeleteResponse {
    /**
     * retCode is stored as text and is never parsed or compared here. Any interpretation of its
     * value is left to the code that reads it.
     */
    private String retCode ;
    private String userKey ;
    private String myRouteId ;
    private String myRouteClientId ;
    private String changeId;
    private String lastChange;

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

    public String getMyRouteClientId() {
        return myRouteClientId;
    }

    public void setMyRouteClientId(String myRouteClientId) {
        this.myRouteClientId = myRouteClientId;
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
}
