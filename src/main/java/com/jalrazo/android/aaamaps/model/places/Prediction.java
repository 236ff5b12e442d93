/*
 * Holds one suggestion's display text and its place id; the id field and its accessors keep the
 * snake_case name place_id as written.
 */
package com.jalrazo.android.aaamaps.model.places;

/**
 * One place suggestion: its text and Google place id.
 */
public class Prediction {

    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
