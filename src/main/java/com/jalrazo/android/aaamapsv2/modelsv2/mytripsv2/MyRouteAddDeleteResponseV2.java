/*
 * Plain holder for the reply to adding or deleting a saved route. It carries a return code, a user
 * key, the route's server and client ids, change markers and a name, each exposed through an
 * unchecked getter and setter.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2;

public class MyRouteAddDeleteResponseV2 {

    /**
     * All seven fields are Strings that stay null until their setters run; none is parsed or
     * checked here.
     */
    private String retCode;
    private String userKey;
    private String myRouteId;
    /**
     * Kept separate from myRouteId, and nothing in this class relates or compares the two ids.
     */
    private String myRouteClientId;
    private String changeId;
    private String lastChange;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
