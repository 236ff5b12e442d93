/*
 * Loads and shows points of interest on the map through two helpers: one for single markers with
 * cards and one for clusters. Both helpers are created in setAAAMapsController, so that call must
 * come before any other method here. onInitMap registers a receiver for "MY_PLACES_CHANGED" that
 * calls back into this object, and onClose unregisters it. onInitMap either refreshes the map at
 * once or replays a pending shared-POI location. A POI-count request is sent to MapPoiApiCalls
 * with this object as its listener, and the result is handed to the abstract
 * poiCountSuccess/poiCountFailure hooks. Subclasses decide how updateMap turns the current state
 * into marker or cluster loads.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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

public abstract class MapPoiBaseManager extends MapManager implements MapPoiApiCalls.MarkerCountResultListener,
        MyPlacesSaveUnsaveDialogFragmentListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so the
     * polling runnable below runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Taken from the application context in setAAAMapsController and null before then; it holds
     * the shared repository of markers and pending clicks.
     */
    BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;
    protected MapPoiSubMarkerManager mapPoiSubMarkerManager;
    protected MapPoiSubClusterManager mapPoiSubClusterManager;
    /**
     * Set when a tap on a cluster starts an async fetch of the POIs around it, so a subclass can
     * tell that the next "POI" result came from a cluster tap.
     */
    protected boolean wasLastClickAsyncPoiFetch = false;

    /**
     * Applies a pending shared POI once the UI is ready. If the controller, the attached fragment
     * view or a loaded MapRouteManager is missing, it reposts itself every 500 ms with no retry
     * limit.
     */
    Runnable mapQueryStartLatLngLocation = new Runnable() {
        public void run() {
            if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null
                    && getAAAMapsController().getFragmentView().isActivityAttached() && getAAAMapsController().isManagerLoaded(MapRouteManager.class)) {
                LatLng pendingLatLngClick = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
                String[] pendingCategoriesOnlyOn = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();
                // All categories are switched off first so that only the pending ones end up on.
                // Each pending one is toggled only when it is off, because toggleCategory flips
                // the state; a duplicate entry therefore sees "on" and is left alone.
                getAAAMapsController().getMapCategoriesRepo().toggleAllCategoriesOff();
                if (pendingCategoriesOnlyOn != null && pendingCategoriesOnlyOn.length > 0) {
                    for (String finalCategory : pendingCategoriesOnlyOn) {
                        if (!getAAAMapsController().getMapCategoriesRepo().getCategoryState(finalCategory)) {
                            getAAAMapsController().getMapCategoriesRepo().toggleCategory(finalCategory);
                        }
                    }
                }
                // The camera moves before updateMap so that the load uses the new bounds at the
                // fixed map-it zoom.
                getAAAMapsController().moveToLatLngZoom(pendingLatLngClick, LastMapStateRepo.MAP_IT_ZOOM_LEVEL);
                updateMap(null);
                //Notify listeners that the shared POI has been shown
                Intent intent = new Intent("SHARED_POI_COMPLETE");
                LocalBroadcastManager.getInstance(getAAAMapsController().getAaaMapsApplicationContext().getApplicationContext()).sendBroadcast(intent);
            } else {
                handler.postDelayed(mapQueryStartLatLngLocation, 500);
            }
        }
    };
    /**
     * Read and reset by a subclass's updateMap to choose a direct area search over a count-first
     * load.
     */
    boolean nextSearchShouldBeAreaSearchFlag = false;

    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
    private IntentFilter myPlacesChangedIntentFilter;

    /**
     * Only wiring happens here; the receiver is registered in onInitMap, and its callbacks land in
     * the onMyPlacesChanged and onGeocodedLocationAddedToMyPlaces methods.
     */
    public MapPoiBaseManager() {
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");
    }

    @Override
    public void onZoomedToNewLocation(Boolean isAreaSearch){
        super.onZoomedToNewLocation(isAreaSearch);
        nextSearchShouldBeAreaSearchFlag = false;
        if(isAreaSearch != null){
            nextSearchShouldBeAreaSearchFlag = isAreaSearch;
        }

    }

    @Override
    public void onCameraChange(float currentZoom, MapCameraBounds mapCameraBounds){
        super.onCameraChange(currentZoom, mapCameraBounds);
    }

    /**
     * Returns true as soon as any category of the clicked POI is in the on-list. Either list being
     * null gives false, and so does an empty clicked list.
     */
    private static boolean isAtLeastOneCategoryTurnedOn(List<String> clickedPOICategories, List<String> allOnCategories) {

        if (clickedPOICategories == null || allOnCategories == null) {
            return false;
        }

        for (String onCategory : clickedPOICategories) {

            if (allOnCategories.contains(onCategory))
                return true;
        }

        return false;

    }

    @Override
    public void setAAAMapsController(AAAMapsController aaaMapsController) {
        super.setAAAMapsController(aaaMapsController);
        mapPoiSubMarkerManager = new MapPoiSubMarkerManager(this);
        mapPoiSubClusterManager = new MapPoiSubClusterManager(this);
        baseMapMarkerPoiItemsManager = aaaMapsController.getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager();
    }

    /**
     * Only the exact string "Markers" hides markers and clusters; any other object, including
     * null, does nothing.
     */
    @Override
    public void hideItems(Object objItemsToHide) {
        if (objItemsToHide instanceof String) {
            if (((String) objItemsToHide).equals("Markers")) {
                mapPoiSubMarkerManager.hideAllMarkers();
                mapPoiSubClusterManager.hideAllClusters();
            }
        }

    }

    /**
     * The object is cast to String, so a non-String argument throws ClassCastException; null is
     * skipped.
     */
    protected void removePOIsWithCardsInRegionByCategory(Object objCategoryToRemove) {
        if (objCategoryToRemove != null) {
            String category = (String) objCategoryToRemove;
            mapPoiSubMarkerManager.removePOIsWithCardsInRegionByCategory(category);
        }
    }

    @Override
    public void loadBlankPois() {
        // Loads card POIs without clearing clusters or existing cards and without the area-search
        // flag.
        getPOIsWithCards(false, false, false);

    }

    protected abstract void updateMap(Object objClearAllLoadedPOIs);

    /**
     * Clusters are cleared even when no category is on, but cards are fetched only when at least
     * one category is on.
     */
    protected void getPOIsWithCards(boolean shouldClearClusters, boolean shouldClearCardPois, boolean isLastNavXtion) {
        if (shouldClearClusters) {
            mapPoiSubClusterManager.clearClusters();
        }
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
            mapPoiSubMarkerManager.getPOIsWithCardsInRegion(shouldClearCardPois, isLastNavXtion);
        }
    }

    /**
     * Existing card POIs are cleared only when some exist. The second flag dismisses the open
     * business card rather than clearing clusters, and clusters are cleared only when no category
     * is on.
     */
    protected void getClusteredPOIs(boolean shouldClearCardPois, boolean shouldClearClusters, boolean isLastNavXtion) {
        if (shouldClearCardPois && mapPoiSubMarkerManager.getPoiCount(true) > 0) {
            mapPoiSubMarkerManager.clearAllCardPois();
        }
        if (shouldClearClusters) {
            getAAAMapsController().dismissBusinessCardView();
        }
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
            mapPoiSubClusterManager.getArrayOfClusteredPOIs(isLastNavXtion);
        } else {
            mapPoiSubClusterManager.clearClusters();
        }


    }

    /**
     * Marks a request as loading before the async count call, whose result comes back through
     * success/failure. If building the call throws, the flag is reset and the stack trace printed.
     * With no category on, no request is sent and the map is emptied instead.
     */
    public void getPOIsCountInRegion() {
        if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {

            try {
                String aaaClubCode = Club.getInstance(context).getClubcode();
                setRequestLoadingFlag(true);
                MapPoiApiCalls.getPOIsCountInRegion(MapPoiBaseManager.this, getAAAMapsController().getMapCategoriesRepo().getOnCategories(), getAAAMapsController().getMapCameraBounds(), "TTPMOBILE", aaaClubCode);
            } catch (Exception e) {
                setRequestLoadingFlag(false);
                e.printStackTrace();
            }
        } else {
            mapPoiSubMarkerManager.clearAllCardPois();
            mapPoiSubClusterManager.clearClusters();
        }

    }

    /**
     * A non-null item is passed straight to updateMap. With null, the map reloads only if some
     * category is on, and is otherwise emptied.
     */
    @Override
    public void onRefreshMap(Object dashBoardItem) {
        if (dashBoardItem != null) {
            updateMap(dashBoardItem);
        } else {
            if (!getAAAMapsController().getMapCategoriesRepo().getOnCategories().isEmpty()) {
                updateMap(null);
            } else {
                mapPoiSubMarkerManager.clearAllCardPois();
                mapPoiSubClusterManager.clearClusters();
            }
        }

    }

    /**
     * The receiver registered here must be unregistered in onClose. My Places markers load first
     * so that they exist before any POI load. The first load is flagged complete right away, even
     * when the shared-POI runnable has only been posted and has not yet run.
     */
    @Override
    public void onInitMap(Object objClearAllLoadedPOIs) {

        LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);

        mapPoiSubMarkerManager.loadMyPlacesPOIs();

        LatLng pendingLatLngClick = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
        String[] pendingCategoriesOnlyOn = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();

        // Both pending values must be non-null to replay a shared POI; otherwise a normal refresh
        // runs.
        if (pendingLatLngClick != null && pendingCategoriesOnlyOn != null) {
            handler.post(mapQueryStartLatLngLocation);
        } else {
            updateMap(null);
        }

        setFirstLoadComplete(true);
    }

    /**
     * Closes the open business card only when the toggled category belongs to its POI and none of
     * that POI's categories is still on. For example, with POI categories [A, B] and A toggled: an
     * on-list of [B] keeps the card, while an empty on-list dismisses it.
     */
    protected void dismissVisibleBusinessCardViewIfApplicable(Object objCategory) {
        if (objCategory != null && getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            MarkerPoiItem vbcmarkerPoiItem = getAAAMapsController().getFragmentView().getBusinessCard().getMarkerPoiItem();
            if (vbcmarkerPoiItem != null) {
                Poi vbcPoi = vbcmarkerPoiItem.getPoi();
                if (vbcPoi != null && vbcPoi.getCategories().contains(objCategory)) {
                    if (!isAtLeastOneCategoryTurnedOn(vbcPoi.getCategories(), getAAAMapsController().getMapCategoriesRepo().getOnCategories())) {
                        getAAAMapsController().dismissBusinessCardView();
                    }
                }
            }
        }
    }

    /**
     * Passing true also clears every card POI from the shared repository; false keeps them for
     * later use.
     */
    @Override
    public void onClose(boolean computerTurnOff) {

        LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);

        if (computerTurnOff) {
            baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
        }
    }

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float zoomLevel, boolean isCurrentLocation) {
        return getClosestDistanceToLatLngInternal(latLng, zoomLevel, isCurrentLocation);
    }

    abstract ItemDistance getClosestDistanceToLatLngInternal(LatLng latLng, Float zoomLevel, boolean isCurrentLocation);

    /**
     * With no action, the bubble view for the tap comes back. With "CLUSTER_ACTION", cards are
     * cleared and POIs are fetched asynchronously around the nearest cluster with a radius
     * argument of 13.5F, and null is returned. Any other action also returns null.
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float zoomLevel, String action) {
        ViewBuilder viewBuilder = null;
        if (action == null) {
            viewBuilder = mapPoiSubMarkerManager.getBubbleViewBuilder(latLng, zoomLevel);
        } else if ("CLUSTER_ACTION".equals(action)) {
            wasLastClickAsyncPoiFetch = true;
            mapPoiSubMarkerManager.clearAllCardPois();
            LatLng latLngResurrectedClosestCluster = mapPoiSubClusterManager.getClosestClusterLatLng(latLng, zoomLevel);
            mapPoiSubMarkerManager.getPOIsWithCardsLatLngRadius(false, latLngResurrectedClosestCluster, 13.5F, true);
        }

        return viewBuilder;

    }

    /**
     * These three listener callbacks from MapPoiApiCalls only forward to the subclass hooks below.
     */
    @Override
    public void success(PoiCountResponse poiCountResponse) {
        poiCountSuccess(poiCountResponse);
    }

    @Override
    public void failure(Request request, IOException e) {
        poiCountFailure(request, e);
    }

    @Override
    public void failure(String failTestString) {
        poiCountFailure(failTestString);
    }

    protected abstract void poiCountSuccess(PoiCountResponse poiCountResponse);

    protected abstract void poiCountFailure(Request request, IOException e);

    protected abstract void poiCountFailure(String failTestString);


    /**
     * Updates one saved place after a save or unsave, but only while the view is attached and both
     * the id and the category are given. An item whose first category is the address code is
     * removed from the repository. Any other item gets its old marker removed and a new forced
     * marker added. The closest-item query then runs only for a null caller or the
     * BaseMapMarkerPoiItemsManager caller.
     */
    @Override
    public void onMyPlacesChanged(LatLng clickedLatLng, String myPlaceId, String category, MyPlaceAction action, String calledByTitleCase) {

        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

                if (myPlaceId != null && category != null) {

                    MarkerPoiItem markerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(myPlaceId, category);

                    if (markerPoiItem != null) {

                        if (AAAMapsCategories.ADDRESS.code.equals(markerPoiItem.getPoi().getCategories().get(0))) {

                                baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().removeMarkerPoiItem(myPlaceId, category);

                        } else {
                            Marker marker = markerPoiItem.getMarker();
                            if (marker != null) {
                                marker.remove();
                            }
                            markerPoiItem.setMarker(mapPoiSubMarkerManager.addPoiMarker(markerPoiItem.getPoi(), true));
                        }

                        if (calledByTitleCase == null) {
                            getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, clickedLatLng, 5.0F);
                        } else if (BaseMapMarkerPoiItemsManager.class.getSimpleName().equals(calledByTitleCase)) {
                            getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, clickedLatLng, 5.0F);
                        }


                    }
                }
        }
    }

    /**
     * Replaces all My Places markers with the given list: the repository entries are cleared, a
     * forced marker is added for each place, and then only My Places are shown among the
     * categories. MyPlace is iterated as Poi, so it must be a Poi subtype.
     */
    @Override
    public void onMyPlacesChanged (List<MyPlace> myPlaces) {

        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearMyPlacesMarkerPoiItems();

        for (Poi poi : myPlaces) {
            //true for force marker
            mapPoiSubMarkerManager.addMapMarker(poi, true);
        }

        mapPoiSubMarkerManager.showOnlyMyPlacesInCategories();

    }

    /**
     * Turns the dropped pin into a saved-place marker, then queries the closest item at that point
     * so that the new place can be picked up.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces (LatLng geoCodedLatLng, MyPlace myPlace) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            mapPoiSubMarkerManager.addMapMarker(myPlace, true);
            getAAAMapsController().clearDroppedPin();
            getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, geoCodedLatLng, 5.0F);

        }

    }



}
