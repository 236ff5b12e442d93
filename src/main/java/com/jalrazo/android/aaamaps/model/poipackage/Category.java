package com.jalrazo.android.aaamaps.model.poipackage;

import com.jalrazo.android.aaamaps.model.poi.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a PoiPackage and its POIs.
 */
public class Category {

    /**
     * Starts empty, so a category without a pois key gives an empty list.
     */
    private List<Poi> pois = new ArrayList<Poi>();

    public List<Poi> getPois() {
        return pois;
    }
}
