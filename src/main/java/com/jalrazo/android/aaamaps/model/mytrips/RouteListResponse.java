package com.jalrazo.android.aaamaps.model.mytrips;

import java.util.List;

/** The answer of GETMYROUTESLIST: retCode "0" and the user's saved trips. */
public class RouteListResponse {

    /**
     * Unlike the int retCode of MyPlaces, this is a string, so compare it with "0".
     */
    private String retCode;
    private List<RouteItem> myRoutes;

    public String getRetCode() {
        return retCode;
    }

    public List<RouteItem> getMyRoutes() {
        return myRoutes;
    }
}
