package com.jalrazo.android.aaamaps.model.places;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions, as the Places autocomplete web service returns them.
 */
public class Predictions {

    /**
     * Starts empty, so a missing predictions key still gives an empty list.
     */
    private List<Prediction> predictions = new ArrayList<Prediction>();

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
