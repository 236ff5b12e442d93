/*
 * Switches the map between individual POI markers with cards and clustered POIs, depending on the
 * camera zoom relative to two thresholds given to the constructor. Refresh, init and
 * category-toggle events all lead into updateMap, which loads card POIs through the sub marker
 * manager, asks the sub cluster manager for clusters, or first requests a POI count whose success
 * callback picks regional or non-regional clustering. Taps are resolved in
 * getClosestDistanceToLatLng, which may start an async card-POI fetch around the nearest cluster
 * and records that in wasLastClickAsyncPoiFetch. A local broadcast receiver, registered in
 * onInitMap and unregistered in onClose, feeds My Places changes back into the markers.
 * setAAAMapsController must run before the other methods, because it creates both sub managers.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.common.model.Club;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

@Deprecated
public class MapPoiZoomLevelManagerOld extends MapManager implements MapPoiApiCalls.MarkerCountResultListener, MyPlacesSaveUnsaveDialogFragmentListener {

    /**
     * Built in the constructor with this manager set as the receiver's listener, and registered
     * with LocalBroadcastManager only between onInitMap and onClose.
     */
    private IntentFilter myPlacesChangedIntentFilter;
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver;

    private MapPoiSubMarkerManager mapPoiSubMarkerManager;
    private MapPoiSubClusterManager mapPoiSubClusterManager;
    /**
     * With minimum 12 and maximum 15, zoom 12 or less shows clusters, 13 to 14.x is the mixed
     * band, and 15 or more shows card POIs. Equal values give a single cut-off, and if the floor
     * is above the ceiling, updateMap runs neither zoom branch.
     */
    private int zoomFloorForOnlyClusters;
    private int zoomCeilingForOnlyPois;
    /**
     * Shared repository holder taken from the application context in setAAAMapsController; it
     * supplies the pending click location and categories read on init.
     */
    BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

    /**
     * Created with the looper of the constructing thread, so runnables posted here run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * True after a tap started an async fetch. In the mixed band it keeps the next tap on the
     * cluster path even though card POIs are now cached. Reset by updateMap and by taps that take
     * the other branches.
     */
    private boolean wasLastClickAsyncPoiFetch = false;

    Runnable mapQueryStartLatLngLocation = new Runnable() {
        @Override
        public void run() {

            // Polls every 500 ms until the fragment is attached and MapRouteManager is loaded, so
            // the camera move and category changes below have a live map to act on.
            if (getAAAMapsController() == null ||
                    getAAAMapsController().getFragmentView() == null ||
                    !getAAAMapsController().getFragmentView().isActivityAttached() ||
                    !getAAAMapsController().isManagerLoaded(MapRouteManager.class)) {

                // retry until the map and its route manager are ready
                handler.postDelayed(mapQueryStartLatLngLocation, 500);
            } else {
                LatLng startLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
                String[] categories = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();

                // Turning every category off first leaves only the pending categories on. The
                // state check skips categories that are already on, so a duplicate entry in the
                // array is not toggled back off.
                getAAAMapsController().getMapCategoriesRepo().toggleAllCategoriesOff();
                if (categories != null && categories.length > 0) {
                    for (String category : categories) {
                        if (!getAAAMapsController().getMapCategoriesRepo().getCategoryState(category)) {
                            getAAAMapsController().getMapCategoriesRepo().toggleCategory(category);
                        }
                    }
                }
                // Moving the camera before updateMap makes the zoom-band choice use the new zoom
                // level rather than the old one.
                getAAAMapsController().moveToLatLngZoom(startLatLng, LastMapStateRepo.MAP_IT_ZOOM_LEVEL);
                updateMap(null);
            }
        }
    };

    /**
     * Argument order is the reverse of the field order: new MapPoiZoomLevelManagerOld(15, 12) sets
     * the POI ceiling to 15 and the cluster floor to 12.
     */
    public MapPoiZoomLevelManagerOld(int maxPoisZoom, int minClustersZoom) {
        super();
        this.zoomFloorForOnlyClusters = minClustersZoom;
        this.zoomCeilingForOnlyPois = maxPoisZoom;
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");
    }

    /**
     * Passed to getPOIsWithCards as removeCardPoisOutsideExpandedRegion and cleared at the end of
     * updateMap, so it affects only one update.
     */
    boolean nextSearchShouldBeAreaSearchFlag = false;

    @Override
    public void onZoomedToNewLocation(Boolean isAreaSearchFlag) {
        super.onZoomedToNewLocation(isAreaSearchFlag);
        // A null argument counts as false, not as "keep the previous value".
        nextSearchShouldBeAreaSearchFlag = false;
        if (isAreaSearchFlag != null) {
            nextSearchShouldBeAreaSearchFlag = isAreaSearchFlag;
        }
    }

    @Override
    public void onCameraChange(float zoomLevel, MapCameraBounds mapCameraBounds) {
        super.onCameraChange(zoomLevel, mapCameraBounds);
    }

    /**
     * Returns true if any of the business categories is currently turned on.
     */
    private static boolean isAtLeastOneCategoryTurnedOn(List<String> businessCategories, List<String> onCategories) {
        // A null list on either side yields false rather than an exception.
        if (businessCategories != null && onCategories != null) {
            for (String businessCategory : businessCategories) {
                if (onCategories.contains(businessCategory)) return true;
            }
        }
        return false;
    }

    public int getZoomFloorForOnlyClusters() {
        return zoomFloorForOnlyClusters;
    }

    public int getZoomCeilingForOnlyPois() {
        return zoomCeilingForOnlyPois;
    }

    @Override
    public void setAAAMapsController(AAAMapsController aaaMapsController) {
        super.setAAAMapsController(aaaMapsController);
        // Both sub managers receive this manager and exist only after this call; methods using
        // them throw NullPointerException if called earlier.
        mapPoiSubMarkerManager = new MapPoiSubMarkerManager(this);
        mapPoiSubClusterManager = new MapPoiSubClusterManager(this);
        baseMapMarkerPoiItemsManager = aaaMapsController.getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager();
    }


    @Override
    public void onMapSubMarkerManagerLoadComplete(String subManagerClassSimpleName) {
        // Only the marker sub manager's completion matters here. If a pending click exists, the
        // location query runs 500 ms later on a new Handler tied to the calling thread.
        if (subManagerClassSimpleName != null && subManagerClassSimpleName.equals(MapPoiSubMarkerManager.class.getSimpleName())) {
            final LatLng startLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
            if (startLatLng != null) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAAAMapsController().queryMapByLocation(startLatLng);
                    }

                }, 500);
            }
        }
    }

    /**
     * Loads the POIs with cards for the ON categories in the current map region
     */
    @Override
    public void loadBlankPois() {
        getPOIsWithCards(false, false, false);
    }

    /**
     * The optional cluster clear happens even when no category is on; the card-POI load itself is
     * skipped in that case.
     */
    private void getPOIsWithCards(boolean clearPoiClusters, boolean removeExtranoues, boolean removeCardPoisOutsideExpandedRegion) {

        if (clearPoiClusters) {
            mapPoiSubClusterManager.clearClusters();
        }

        //determine if any categories are on
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
            mapPoiSubMarkerManager.getPOIsWithCardsInRegion(removeExtranoues, removeCardPoisOutsideExpandedRegion);
        }
    }

    /**
     * 1. optionally clears the card POIs and dismisses the business card
     * 2. if any categories are on, fetches the clustered POIs
     * 3. if no, clears any clusters currently on map
     */
    private void getClusteredPOIs(boolean invalidateExisting, boolean isRegionalSearch) {

        // Card POIs are cleared and the business card dismissed only when the marker manager
        // reports a count above zero for getPoiCount(true).
        if (invalidateExisting) {
            int mapSubMarkerManagerTrimCount = mapPoiSubMarkerManager.getPoiCount(true);
            if (mapSubMarkerManagerTrimCount > 0) {
                mapPoiSubMarkerManager.clearAllCardPois();
                getAAAMapsController().dismissBusinessCardView();
            }
        }

        //determine if any categories are on
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {

            mapPoiSubClusterManager.getArrayOfClusteredPOIs(isRegionalSearch);

        } else {
            mapPoiSubClusterManager.clearClusters();
        }
    }

    /**
     * Sets the loading flag before the async count request; success and both failure callbacks
     * clear it. If building the request throws, the catch clears it at once.
     */
    public void getPOIsCountInRegion() {

        //determine if any categories are on
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
            //POINT POI COUNT QUERY
            try {
                String clubCode = Club.getInstance(context).getClubcode();
                setRequestLoadingFlag(true);
                // The result arrives in success or failure on this object, not as a return value.
                MapPoiApiCalls.getPOIsCountInRegion(this, getAAAMapsController().getMapCategoriesRepo().getOnCategories(), getAAAMapsController().getMapCameraBounds(), "TTPMOBILE", clubCode);
            } catch (Exception e) {
                setRequestLoadingFlag(false);
                e.printStackTrace();
            }
        } else {
            mapPoiSubMarkerManager.clearAllCardPois();
            mapPoiSubClusterManager.clearClusters();
        }
    }

    private void removePOIsWithCardsInRegionByCategory(Object category) {
        if (category != null) {
            // Any non-String category throws ClassCastException here.
            String categoryStr = (String) category;
            mapPoiSubMarkerManager.removePOIsWithCardsInRegionByCategory(categoryStr);
        }
    }

    /**
     * hide markers
     *
     * @param o key to which items to hide
     */
    @Override
    public void hideItems(Object o) {
        // Only the exact key "Markers" hides anything; other values are ignored.
        if ((o instanceof String) && o.equals("Markers")) {
            mapPoiSubMarkerManager.hideAllMarkers();
            mapPoiSubClusterManager.hideAllClusters();
        }
    }

    /**
     * this should trigger when the user wants to refresh the map
     *
     * @param o toggled category, or null
     */
    @Override
    public void onRefreshMap(Object o) {
        // A toggled category goes straight to updateMap. A plain refresh with no category on
        // clears markers and clusters instead of querying.
        if (o != null) {
            updateMap(o);
        } else if (!getAAAMapsController().getMapCategoriesRepo().getOnCategories().isEmpty()) {
            updateMap(null);
        } else {
            mapPoiSubMarkerManager.clearAllCardPois();
            mapPoiSubClusterManager.clearClusters();
        }
    }

    @Override
    public void onInitMap(Object o) {
        // Must be paired with the unregister in onClose, or the receiver stays registered after
        // the map closes.
        LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
        mapPoiSubMarkerManager.loadMyPlacesPOIs();
        LatLng startLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
        String[] categories = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();
        // The deferred runnable is used only when both the pending location and categories are
        // set; otherwise the map updates immediately for the current camera.
        if (startLatLng != null && categories != null) {
            handler.post(mapQueryStartLatLngLocation);
        } else {
            updateMap(null);
        }
    }

    @Override
    public void firstLoadComplete() {

    }

    @Override
    public void onClose(boolean reset) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
        if (reset) {
            // Card POIs in the shared repository survive a close unless reset is true.
            baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
        }
    }

    /**
     * @param currentLatLng
     * @return the closest item to currentLatLng, or null if none was found or an async fetch was started
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng currentLatLng, Float radius, boolean markerInfoWindowIsShowing) {
        // With floor 12 and ceiling 15: zoom 16 looks in cached card POIs. Zoom 13 with no cached
        // POIs takes the cluster path, trying marker items first; if none is found, it clears card
        // POIs, fetches card POIs around the closest cluster and returns null. With both
        // thresholds at 14, zoom 13 skips that lookup, so every tap starts a fetch.
        ItemDistance closestItemDistance = null;
        int minZoomForSingleClusters = zoomFloorForOnlyClusters;
        int maxZoomForSinglePois = zoomCeilingForOnlyPois;

        if (minZoomForSingleClusters == maxZoomForSinglePois && getAAAMapsController().getZoomLevel() >= maxZoomForSinglePois) {
            //SHOW POIS ONLY
            wasLastClickAsyncPoiFetch = false;
            int cardPoiCount = mapPoiSubMarkerManager.getPoiCount(true);
            if (cardPoiCount > 0) {
                closestItemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(currentLatLng, radius, false, false);
            }
        }
        //ZOOMED OUT, OR BETWEEN THRESHOLDS WITHOUT CACHED POIS
        else if (getAAAMapsController().getZoomLevel() <= minZoomForSingleClusters
                || (getAAAMapsController().getZoomLevel() > minZoomForSingleClusters
                && getAAAMapsController().getZoomLevel() < maxZoomForSinglePois
                && (mapPoiSubMarkerManager.getPoiCount(false) == 0 || wasLastClickAsyncPoiFetch))) {
            // The marker lookup here is skipped when thresholds are equal, so closestItemDistance
            // stays null and the async fetch below always runs.
            if (minZoomForSingleClusters < maxZoomForSinglePois) {
                closestItemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(currentLatLng, radius, true, false);
            }
            //TRIGGER AN ASYNC GET ALL POIS NO CLIENT SIDE CACHE
            if (closestItemDistance == null) {
                // Marks the fetch so a later tap in the mixed band comes back here instead of
                // reading the partial cache.
                wasLastClickAsyncPoiFetch = true;
                //Bring Up Closest CLuster
                mapPoiSubMarkerManager.clearAllCardPois();
                LatLng closestClusterLatLng = mapPoiSubClusterManager.getClosestClusterLatLng(currentLatLng, radius);
                float zoomLevelClusterOverride = 13.5f;
                mapPoiSubMarkerManager.getPOIsWithCardsLatLngRadius(false, closestClusterLatLng, zoomLevelClusterOverride, true);
            }
        } else {
            wasLastClickAsyncPoiFetch = false;
            int cardPoiCount = mapPoiSubMarkerManager.getPoiCount(true);
            if (cardPoiCount > 0) {
                closestItemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(currentLatLng, radius, false, false);
            }
        }

        return closestItemDistance;

    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float f, String addressHtmlString) {
        //GET VIEW FROM SUB MAANGER
        return mapPoiSubMarkerManager.getBubbleViewBuilder(latLng, f);
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    @Override
    public void onZoomedOutAreaSearch() {

    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {

    }

    @Override
    public void success(PoiCountResponse poiCountResponse) {
        // Results that arrive after the activity detaches are dropped without touching the map.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            FragmentActivity activity = getAAAMapsController().getFragmentView().getHostActivity();
            // A count of 100 requests regional clustering; 101 or more requests non-regional. Both
            // paths invalidate card POIs first.
            if (poiCountResponse.getCountInt().intValue() <= 100) {
                // Callbacks may come off the main thread, so map work is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setRequestLoadingFlag(false);
                            getClusteredPOIs(true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setRequestLoadingFlag(false);
                            getClusteredPOIs(true, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void failure(Request request, IOException e) {
        // Failure only clears the loading flag on the UI thread; the existing markers and clusters
        // stay as they were.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestLoadingFlag(false);
                }
            });
        }

    }

    @Override
    public void failure(String nullBodyStr) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestLoadingFlag(false);
                }
            });
        }
    }

    private void dissmissVisibleBusinessCardViewIfApplicable(Object category) {
        // With categories [A, B] on the shown POI and A just toggled off, the card stays open
        // while B is on and is dismissed once neither is on.
        if (category != null && getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            MarkerPoiItem mpi = getAAAMapsController().getFragmentView().getBusinessCard().getMarkerPoiItem();
            if (mpi != null) {
                Poi poi = mpi.getPoi();
                if (poi != null) {
                    if (poi.getCategories().contains(category)) {
                        if (!isAtLeastOneCategoryTurnedOn(poi.getCategories(), getAAAMapsController().getMapCategoriesRepo().getOnCategories())) {
                            //dismisses the current business card view because it's category has been deselected
                            getAAAMapsController().dismissBusinessCardView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows POIs with cards or clusters depending on the current zoom level
     * relative to the configured zoom thresholds.
     */
    private void updateMap(Object toggledAllOffCategory) {
        // Clearing this lets the next tap in the mixed band use POIs cached by this update.
        wasLastClickAsyncPoiFetch = false;
        dissmissVisibleBusinessCardViewIfApplicable(toggledAllOffCategory);
        if (zoomCeilingForOnlyPois == zoomFloorForOnlyClusters) {
            //SINGLE BEHAVIOR
            if (getAAAMapsController().getZoomLevel() < zoomCeilingForOnlyPois) {
                //SHOW UNSELECTED CARD POI CLUSTERS, HIDES CARD POIS
                getClusteredPOIs(true, false);
            } else {
                if (toggledAllOffCategory != null) {
                    removePOIsWithCardsInRegionByCategory(toggledAllOffCategory);
                } else {
                    getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
                }
            }
        }

        //COMPLEX ZOOM
        else if (zoomFloorForOnlyClusters < zoomCeilingForOnlyPois) {
            //ZOOMED IN MOST
            if (getAAAMapsController().getZoomLevel() >= zoomCeilingForOnlyPois) {
                if (toggledAllOffCategory != null) {
                    removePOIsWithCardsInRegionByCategory(toggledAllOffCategory);
                } else {
                    getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
                }
            }
            //ZOOMED IN SMALL
            else if (getAAAMapsController().getZoomLevel() < zoomCeilingForOnlyPois && getAAAMapsController().getZoomLevel() > zoomFloorForOnlyClusters) {

                // When no card POIs are cached, or no category was toggled, the count query
                // decides between regional and non-regional clustering.
                int mapSubMarkerManagerPoiCount = mapPoiSubMarkerManager.getPoiCount(true);
                if (mapSubMarkerManagerPoiCount > 0 && toggledAllOffCategory != null) {
                    removePOIsWithCardsInRegionByCategory(toggledAllOffCategory);
                    getClusteredPOIs(true, false);
                } else {
                    getPOIsCountInRegion();
                }
            }
            //ZOOMED OUT
            else {
                //SHOWING ONLY ZOOMED FAR OUT CLUSTERS
                getClusteredPOIs(true, false);
            }
        }

        // Consumes the area-search request so only the first update after the zoom uses it.
        if (nextSearchShouldBeAreaSearchFlag) {
            nextSearchShouldBeAreaSearchFlag = false;
        }
    }

    @Override
    public void onMyPlacesChanged(LatLng myPlaceLatLng, String myPlaceId, String myPlaceSource, MyPlaceAction myPlaceAction, String addressTypeIfApplicable) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached() &&
                myPlaceId != null && myPlaceSource != null) {
            // Looks up the item by both id and source; nothing happens when it is not in the
            // repository.
            MarkerPoiItem mmpi = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(myPlaceId, myPlaceSource);
            if (mmpi != null) {

                // The first category is treated as the primary one; an empty category list throws
                // here.
                String poiPrimaryCode = mmpi.getPoi().getCategories().get(0);

                if (AAAMapsCategories.ADDRESS.code.equals(poiPrimaryCode)) {
                    // Address-type places are removed from the repository instead of being
                    // redrawn.
                    baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().removeMarkerPoiItem(myPlaceId, myPlaceSource);
                } else {
                    Marker thisMarker = mmpi.getMarker();
                    if (thisMarker != null) {
                        // Removing the old marker first keeps the map from showing two markers for
                        // the same place.
                        thisMarker.remove();
                    }
                    thisMarker = mapPoiSubMarkerManager.addPoiMarker(mmpi.getPoi(), true);
                    mmpi.setMarker(thisMarker);
                }


                // Asks all map managers for the closest item within 5.0 of the changed place.
                getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM,
                        myPlaceLatLng, 5.0f);
            }
        }
    }


    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlacesGeoJsonList) {
        // Clears and rebuilds the My Places items from the full list, so places missing from the
        // list disappear. Visibility is then filtered by category.
        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearMyPlacesMarkerPoiItems();
        for (Poi poi : myPlacesGeoJsonList) {
            mapPoiSubMarkerManager.addMapMarker(poi, true);
        }
        mapPoiSubMarkerManager.showOnlyMyPlacesInCategories();
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng geocodedLatLng, MyPlace geocodedPoi) {
        // Adds the marker only while the fragment is attached, then runs the same closest-item
        // query within 5.0 at the geocoded point.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            mapPoiSubMarkerManager.addMapMarker(geocodedPoi, true);
            getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM,
                    geocodedLatLng, 5.0f);
        }
    }
}
