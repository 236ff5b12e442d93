package com.jalrazo.android.aaamapsv2.modelsv2.poifetch;

import com.jalrazo.android.aaamaps.model.poi.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * POIs looked up by id list (the TDR lookup).
 */
public class PoiFetchV2 {

    /**
     * Starts empty, so a reply without pois gives an empty list, not null.
     */
    private List<Poi> pois = new ArrayList<Poi>();

    public List<Poi> getPois() {
        return pois;
    }
}
