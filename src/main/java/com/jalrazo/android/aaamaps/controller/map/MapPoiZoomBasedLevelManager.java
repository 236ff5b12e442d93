package com.jalrazo.android.aaamaps.controller.map;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.model.poi.SharedPoiEvent;
import com.jalrazo.android.aaamaps.model.routing.SharedRouteEvent;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Used for controlling what level of POIs (individual POIs or clusters) should
 * be on the map, depending on the zoom level.
 */
public class MapPoiZoomBasedLevelManager extends MapPoiBaseManager {

    private int zoomCeilingForOnlyPois;
    private int zoomFloorForOnlyClusters;

    private SharedPoiEvent sharedPoiEvent;
    private SharedRouteEvent sharedRouteEvent;
    /**
     * This is a one-shot flag set from a sub-manager message and consumed by updateMap.
     */
    boolean shouldSuppressNextLoad = false;

    public MapPoiZoomBasedLevelManager(int zoomCeilingForOnlyPois, int zoomFloorForOnlyClusters) {
        this.zoomFloorForOnlyClusters = zoomFloorForOnlyClusters;
        this.zoomCeilingForOnlyPois = zoomCeilingForOnlyPois;
    }

    @Override
    public void onContentShared(SharedContentEvent sharedContentEvent) {
        if (sharedContentEvent instanceof SharedPoiEvent) {
            // Only the latest shared POI is kept. An event that arrives before the first load
            // waits until firstLoadComplete.
            sharedPoiEvent = (SharedPoiEvent) sharedContentEvent;

            if (this.isFirstLoadComplete()) {
                // Already loaded, load this right away
                loadSharedPoi();
            }
        }
    }

    @Override
    public void firstLoadComplete() {
        // This replays a shared POI that arrived before the map finished its first load.
        loadSharedPoi();
    }

    private void loadSharedPoi() {
        if (sharedPoiEvent != null) {
            String category = sharedPoiEvent.getPoiCategory();
            LatLng gps = sharedPoiEvent.getLatLng();

            if (category != null) {
                this.getAAAMapsController()
                        .getAaaMapsApplicationContext()
                        .getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo()
                        .setPendingCategoriesOnlyOn(new String[]{category});
            }

            if (gps != null) {
                this.getAAAMapsController()
                        .getAaaMapsApplicationContext()
                        .getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo()
                        .setPendingLatLngClick(gps);
            }

            // The query runs 500 ms later rather than immediately, after the pending category and
            // location are set.
            new Handler().postDelayed(mapQueryStartLatLngLocation, 500);

            // The event is cleared so it is applied only once, even if firstLoadComplete runs
            // again.
            sharedPoiEvent = null;
        }
    }

    @Override
    protected void updateMap(Object source) {

        /**
         * Check if there is a suppression coming or not
         */
        if (shouldSuppressNextLoad) {
            // The suppression is used once. It resets the same flags a normal update would, then
            // returns without loading or dismissing the business card.
            nextSearchShouldBeAreaSearchFlag = false;
            wasLastClickAsyncPoiFetch = false;
            shouldSuppressNextLoad = false;
            return;
        }

        wasLastClickAsyncPoiFetch = false;
        dismissVisibleBusinessCardViewIfApplicable(source);

        /*
        *  We want to treat the special case in which the ceiling is the same as the floor  where we only want to
        * see pois (no clusters at all) as basically one variable. So if this circumstance exists, pois only will be
        * displayed above the zoom ceiling and clusters only below the variable.
        */
        if (zoomCeilingForOnlyPois == zoomFloorForOnlyClusters) {

            // When the ceiling equals the floor there is no middle band: any zoom below it shows
            // clusters only, and that zoom or above shows POIs only.
            if (getAAAMapsController().getZoomLevel() < zoomCeilingForOnlyPois) {

                getClusteredPOIs(true, true, false);

            } else {

                if (source != null) // handle accordingly if the source was a business card or a click event
                {
                    removePOIsWithCardsInRegionByCategory(source);
                } else {
                    getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
                }
            }
            // If the ceiling for POIS is higher than the floor for clusters, we have the top (POIs on map), the bottom (clusters on map) and the middle which
            // might be POIs or clusters depending on whether the POI count from the server is at most 100
        } else if (zoomFloorForOnlyClusters < zoomCeilingForOnlyPois) {
            // When the floor is above the ceiling, neither branch runs, so nothing is loaded and
            // only the area-search flag is reset below.
            if (getAAAMapsController().getZoomLevel() >= zoomCeilingForOnlyPois) {

                if (source != null) // handle accordingly if the source was a business card or a click event
                {
                    removePOIsWithCardsInRegionByCategory(source);
                } else {
                    getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
                }
            } else if (getAAAMapsController().getZoomLevel() < zoomCeilingForOnlyPois && getAAAMapsController().getZoomLevel() > zoomFloorForOnlyClusters) {
                // Between the floor and the ceiling, the server count decides what is shown. The
                // count is fetched when no POIs are loaded yet or the update has no source.
                // Otherwise the POIs for the source are removed and clusters are reloaded
                // directly.
                if (mapPoiSubMarkerManager.getPoiCount(true) <= 0 || source == null) {
                    getPOIsCountInRegion(); // get POI count and then depending on the count handle accordingly
                } else {
                    removePOIsWithCardsInRegionByCategory(source);
                    getClusteredPOIs(true, true, false);
                }
            } else {
                // At or below the floor, only clusters are shown.
                getClusteredPOIs(true, true, false);
            }
        }

        nextSearchShouldBeAreaSearchFlag = false;
    }


    @Override
    ItemDistance getClosestDistanceToLatLngInternal(LatLng gps, Float maxDistance, boolean difference) {

        ItemDistance itemDistance = null;

        // We want to treat the special case in which the ceiling is the same as the floor  where we only want to
        // see pois (no clusters at all) as basically one variable. So if this circumstance exists, pois only will be
        // displayed above the zoom ceiling and clusters only below the variable.

        if (zoomFloorForOnlyClusters == zoomCeilingForOnlyPois && getAAAMapsController().getZoomLevel() >= zoomCeilingForOnlyPois) {

            // A direct POI lookup ends any pending async fetch state, so the next click is judged
            // on loaded POIs.
            wasLastClickAsyncPoiFetch = false;
            if (mapPoiSubMarkerManager.getPoiCount(true) > 0) {
                itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(gps, maxDistance, false, false);
            }
        } else {

            // The following two sub-cases deal with the situation in which we are between the ceiling and floor. The zoom level is
            // either higher than the floor and lower than the ceiling, or it is lower than the floor. The maps display is different in
            // each of these two cases; so the logic is also different.

            if (getAAAMapsController().getZoomLevel() <= zoomFloorForOnlyClusters || ((getAAAMapsController().getZoomLevel() > zoomFloorForOnlyClusters && getAAAMapsController()
                    .getZoomLevel() < zoomCeilingForOnlyPois) && ((mapPoiSubMarkerManager.getPoiCount(false) == 0 || wasLastClickAsyncPoiFetch)))) {

                // With equal bounds this branch only runs below the ceiling. itemDistance then
                // stays null, so nothing is matched there.
                if (zoomFloorForOnlyClusters < zoomCeilingForOnlyPois) {
                    itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(gps, maxDistance, true, false);
                }

                // A result with no distance is tagged as a cluster action so the caller can treat
                // it differently from a POI hit.
                if (itemDistance != null && itemDistance.getDistance() == null) {
                    itemDistance.setTag("CLUSTER_ACTION");
                }

            } else {

                wasLastClickAsyncPoiFetch = false;
                if (mapPoiSubMarkerManager.getPoiCount(true) > 0) {
                    itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(gps, maxDistance, false, false);
                }

            }

        }

        return itemDistance;
    }


    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        // Hidden markers are never excluded by this manager.
        return false;
    }

    @Override
    protected void poiCountSuccess(PoiCountResponse response) {
        // The result may arrive after the fragment has detached. In that case nothing is posted
        // and the loading flag is left as it is.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

            FragmentActivity activity = getAAAMapsController().getFragmentView()
                    .getHostActivity();

            /**
             * if the POI count is <= 100 then display the POIs.
             */
            if (response.getCountInt() <= 100) {
                // The count callback may run off the main thread, so the map work is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            setRequestLoadingFlag(false);

                            getClusteredPOIs(true, true, true);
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

                            getClusteredPOIs(true, true, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onMapSubMarkerManagerLoadComplete(String managerName) {
        // Only the POI sub-manager's completion replays a pending click. Other managers are
        // ignored.
        if (managerName != null && managerName
                .equals(MapPoiSubMarkerManager.class.getSimpleName())) {
            final LatLng pendingLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
            if (pendingLatLng != null) {
                // replay the pending click once the markers have loaded, then clear the pending state
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The pending click and category filter are cleared before the query. This
                        // way the query triggered here does not replay them again.
                        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingLatLngClick(null);
                        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);
                        getAAAMapsController().queryMapByLocation(pendingLatLng);
                        Log.d("MapClick", pendingLatLng.toString());
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void poiCountFailure(Request request, IOException e) {
        // Both failure paths only reset the loading flag on the UI thread, and only while the host
        // activity is attached.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

            FragmentActivity activity = getAAAMapsController().getFragmentView()
                    .getHostActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // just set the loading flag to false
                    setRequestLoadingFlag(false);
                }
            });
        }
    }

    @Override
    public synchronized void onMapSubMarkerManagerMessage(String msg) {
        if (msg != null) {
            if ("SUPPRESS_NEXT_LOAD".equals(msg)) {
                // Only this exact message sets suppression. The flag is cleared by the next
                // updateMap call, so it affects just one update.
                shouldSuppressNextLoad = true;
            }
        }
    }

    @Override
    protected void poiCountFailure(String resp) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

            FragmentActivity activity = getAAAMapsController().getFragmentView()
                    .getHostActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // just set the loading flag to false
                    setRequestLoadingFlag(false);
                }
            });
        }
    }

    @Override
    public void onZoomedOutAreaSearch() {
        // do nothing
    }
}
