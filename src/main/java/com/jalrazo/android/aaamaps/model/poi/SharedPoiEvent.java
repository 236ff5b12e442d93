/*
 * Carries a point-of-interest category and its LatLng as a SharedContentEvent.
 */
package com.jalrazo.android.aaamaps.model.poi;

import android.support.annotation.NonNull;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.google.android.gms.maps.model.LatLng;

public class SharedPoiEvent implements SharedContentEvent {

    private String poiCategory;
    private LatLng latLng = null;

    public SharedPoiEvent(@NonNull String poiCategory, @NonNull LatLng latLng){
        this.poiCategory = poiCategory;
        this.latLng = latLng;
    }

    public String getPoiCategory() {
        return poiCategory;
    }

    public void setPoiCategory(String poiCategory) {
        this.poiCategory = poiCategory;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
