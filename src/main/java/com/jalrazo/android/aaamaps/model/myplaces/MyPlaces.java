package com.jalrazo.android.aaamaps.model.myplaces;

import java.util.List;

/** The answer of GETMYPLACESLIST: retCode 0 and the member's saved places. */
public class MyPlaces {

    private int retCode;
    /**
     * No default is set, so this is null when the answer has no myPlaces field.
     */
    private List<MyPlace> myPlaces;

    public int getRetCode() {
        return retCode;
    }

    public List<MyPlace> getMyPlaces() {
        return myPlaces;
    }
}
