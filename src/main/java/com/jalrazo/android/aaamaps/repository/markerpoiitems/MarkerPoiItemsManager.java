/*
 * Gives each manager one shared accessor for the MarkerPoiItemsRepo it owns.
 */
package com.jalrazo.android.aaamaps.repository.markerpoiitems;

public interface MarkerPoiItemsManager {
    MarkerPoiItemsRepo getMarkerPoiItemsRepo();
}
