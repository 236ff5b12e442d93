/*
 * Keeps the drive-trips map's marker items in its own MarkerPoiItemsRepo while consulting the base
 * map manager's repo, taken from the application context, so a point the base map holds as a
 * MyPlace is added here as a MyPlace too. It also carries a segment id for callers.
 */
package com.jalrazo.android.aaamaps.repository.markerpoiitems;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.google.android.gms.maps.model.LatLngBounds;

public class DriveTripsMapMarkerPoiItemsManager implements MarkerPoiItemsManager {
    private MarkerPoiItemsRepo markerPoiItemsRepo;
    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;
    private String segmentId;

    public DriveTripsMapMarkerPoiItemsManager(AAAMapsApplicationContext aaaMapsApplicationContext) {
        markerPoiItemsRepo = new MarkerPoiItemsRepo(aaaMapsApplicationContext);
        markerPoiItemsRepo.setHostClass(this.getClass());

        baseMapMarkerPoiItemsManager = aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager();

    }

    public MarkerPoiItemsRepo getMarkerPoiItemsRepo() {
        return markerPoiItemsRepo;
    }

    /**
     * The base repo is searched by the poi's id and type; with no null check here, a null item or
     * poi throws NullPointerException before anything is added. Both branches end with the item in
     * this manager's repo.
     */
    public void addMarkerPoiItem(MarkerPoiItem markerPoiItem, LatLngBounds mapVisibleRegion) {
        // check if this poi has been added to the MyPlaces, and if it has, we need to change the original poi to MyPlace poi
        MarkerPoiItem baseMapMarkerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());
        if(baseMapMarkerPoiItem != null && baseMapMarkerPoiItem.getPoi() instanceof MyPlace) {
            markerPoiItem.setPoi(new MyPlace((MyPlace)baseMapMarkerPoiItem.getPoi()));
            markerPoiItemsRepo.addMarkerPoiItem(markerPoiItem, mapVisibleRegion);
        } else {
            markerPoiItemsRepo.addMarkerPoiItem(markerPoiItem, mapVisibleRegion);
        }
    }

    /**
     * Only this manager's repo is cleared; the base map repo keeps its items.
     */
    public void clearAllCardPois() {
        markerPoiItemsRepo.clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.NON_MYPLACES);
    }

    public String getSegmentId() {
        return segmentId;
    }

    /**
     * segmentId stays null until set, and nothing in this class reads it.
     */
    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }
}
