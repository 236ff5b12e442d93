/*
 * Builds the base map's own MarkerPoiItemsRepo, tags it with this class as host, and hands it out
 * through the MarkerPoiItemsManager interface; the drive-trips and travel-guide managers look up
 * MyPlace entries in it.
 */
package com.jalrazo.android.aaamaps.repository.markerpoiitems;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

public class BaseMapMarkerPoiItemsManager implements MarkerPoiItemsManager {
    private MarkerPoiItemsRepo markerPoiItemsRepo;

    public BaseMapMarkerPoiItemsManager(AAAMapsApplicationContext aaaMapsApplicationContext) {
        markerPoiItemsRepo = new MarkerPoiItemsRepo(aaaMapsApplicationContext);
        markerPoiItemsRepo.setHostClass(this.getClass());
    }

    public MarkerPoiItemsRepo getMarkerPoiItemsRepo() {
        return markerPoiItemsRepo;
    }
}
