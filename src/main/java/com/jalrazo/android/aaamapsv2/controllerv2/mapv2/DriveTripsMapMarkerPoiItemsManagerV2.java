package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Marker poi item manager for drive trips, backed by its own repository.
 */
public class DriveTripsMapMarkerPoiItemsManagerV2 implements MarkerPoiItemsManager {

    private MarkerPoiItemsRepo markerPoiItemsRepo;
    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;
    private String segmentId;

    public DriveTripsMapMarkerPoiItemsManagerV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        markerPoiItemsRepo = new MarkerPoiItemsRepo(aaaMapsApplicationContext);
        markerPoiItemsRepo.setHostClass(getClass());
        // The base map manager is looked up by its simple class name, so it must be registered
        // under that key before this constructor runs.
        baseMapMarkerPoiItemsManager = (BaseMapMarkerPoiItemsManager) aaaMapsApplicationContext.getMarkerPoiItemsManager(BaseMapMarkerPoiItemsManager.class.getSimpleName());
    }

    @Override
    public MarkerPoiItemsRepo getMarkerPoiItemsRepo() {
        return markerPoiItemsRepo;
    }

    /**
     * Adds a marker poi item. If the base map already holds the same poi as a My Place,
     * a copy of that My Place is used as the item's poi.
     *
     * @param markerPoiItem the marker poi item to add
     * @param latLngBounds the current bounds of the map
     */
    public void addMarkerPoiItem(MarkerPoiItem markerPoiItem, LatLngBounds latLngBounds) {

        //Integrity check
        if (markerPoiItem != null && markerPoiItem.getPoi() != null) {

            // Looked up by poi id and type, so a match means the same poi is already on the base
            // map.
            MarkerPoiItem otherMarkerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());
            if (otherMarkerPoiItem == null || !(otherMarkerPoiItem.getPoi() instanceof MyPlace)) {
                // With no base map match, or a match that is not a My Place, the item is added
                // with its own poi unchanged.
                markerPoiItemsRepo.addMarkerPoiItem(markerPoiItem, latLngBounds);
            }else{
                //Copy the My Place from the base map
                MyPlace likeSubType = new MyPlace((MyPlace)otherMarkerPoiItem.getPoi());

                //Use it as the poi of this item
                markerPoiItem.setPoi(likeSubType);

                //Add the marker poi item
                markerPoiItemsRepo.addMarkerPoiItem(markerPoiItem, latLngBounds);
            }

        }

    }

    /**
     * <h3>Clear all poi cards!</h3>
     * <p/>
     * <div>
     * Clears the card pois of this instance's repository, except My Places.
     * </div>
     *
     */
    public void clearAllCardPois() {
        // My Places stay in the repository; only other card pois are cleared.
        markerPoiItemsRepo.clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.NON_MYPLACES);
    }

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        // The segment id is stored only; nothing in this class reads it.
        this.segmentId = segmentId;
    }
}
