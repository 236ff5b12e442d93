package com.jalrazo.android.aaamaps.model.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The POIs of a Finder search, with the engine's status ("SUCCESS" when the search ran).
 */
public class PoisPackage {

    private String status;
    /**
     * Starts empty, so an answer without a pois key gives an empty list, not null.
     */
    private List<Poi> pois = new ArrayList<Poi>();

    public String getStatus() {
        return status;
    }

    public List<Poi> getPois() {
        return pois;
    }
}
