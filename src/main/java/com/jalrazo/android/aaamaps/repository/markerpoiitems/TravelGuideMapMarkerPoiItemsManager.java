/*
 * Keeps the travel-guide map's marker items in its own MarkerPoiItemsRepo, tagged with this class,
 * and checks each new item against the base map manager's repo from the application context. When
 * the base map holds the same point as a MyPlace, the item's poi is replaced by a new MyPlace
 * built from it before being added.
 */
package com.jalrazo.android.aaamaps.repository.markerpoiitems;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.google.android.gms.maps.model.LatLngBounds;

public class TravelGuideMapMarkerPoiItemsManager implements MarkerPoiItemsManager {
    private MarkerPoiItemsRepo markerPoiItemsRepo;

    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

    public TravelGuideMapMarkerPoiItemsManager(AAAMapsApplicationContext aaaMapsApplicationContext) {
        markerPoiItemsRepo = new MarkerPoiItemsRepo(aaaMapsApplicationContext);
        markerPoiItemsRepo.setHostClass(this.getClass());

        baseMapMarkerPoiItemsManager = aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager();
    }

    public MarkerPoiItemsRepo getMarkerPoiItemsRepo() {
        return markerPoiItemsRepo;
    }

    public void addMarkerPoiItem(MarkerPoiItem markerPoiItem, LatLngBounds mapVisibleRegion) {
        // A null item or poi is dropped silently: no lookup runs and nothing is added.
        if(markerPoiItem == null || markerPoiItem.getPoi() == null) return;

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
}
