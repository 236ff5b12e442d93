/*
 * Chooses between individual card POIs and clusters by first asking the server how many POIs lie
 * in the visible region. updateMap either runs a direct area search or sends the count request.
 * poiCountSuccess, on the main looper, compares the count with the app's maximum and loads cards
 * or clusters. A failed count is retried up to twice per updateMap. Messages from the sub marker
 * manager record whether POIs or clusters were last shown, and a tap then either measures distance
 * to a card POI or expands the nearest cluster.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.os.Handler;
import android.os.Looper;

import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MapPoiCountBasedManager extends MapPoiBaseManager {



    /**
     * Starts EMPTY. It is updated by onMapSubMarkerManagerMessage and by a suppressed updateMap,
     * and read when handling taps and when deciding whether to clear cards.
     */
    LastPoiResult lastPoiResult = LastPoiResult.EMPTY;

    enum LastPoiResult {
        EMPTY,
        POI,
        CLUSTER,
    }

    /**
     * Bound to the main looper so that failure retries run on the UI thread whatever thread
     * reports the failure; it is separate from the base class's private handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to 0 only on the count path of updateMap. Failures see 0 and 1 and retry, then see 2
     * and stop, so at most three count requests are sent.
     */
    int retryCount = 0;

    /**
     * Set by the "SUPPRESS_NEXT_LOAD" message and consumed by the next updateMap, which then skips
     * loading entirely.
     */
    boolean shouldSuppressNextLoad = false;


    @Override
    public void onZoomedOutAreaSearch() {
        nextSearchShouldBeAreaSearchFlag = true;
        updateMap(null);
    }

    @Override
    protected void updateMap(Object objCategory) {

        // A suppressed call loads nothing but marks the state as POI and clears the pending flags,
        // so the next call loads normally.
        if(shouldSuppressNextLoad) {
            lastPoiResult = LastPoiResult.POI;
            nextSearchShouldBeAreaSearchFlag = false;
            wasLastClickAsyncPoiFetch = false;
            shouldSuppressNextLoad = false;
            return;
        } else {
            wasLastClickAsyncPoiFetch = false;

            dismissVisibleBusinessCardViewIfApplicable(objCategory);

            // An area search skips the count and fetches card POIs directly, clearing clusters and
            // cards. The flag is reset after either path.
            if (nextSearchShouldBeAreaSearchFlag) {
                getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
            } else {
                retryCount = 0;
                getPOIsCountInRegion();
            }
            nextSearchShouldBeAreaSearchFlag = false;

        }
    }


    @Override
    ItemDistance getClosestDistanceToLatLngInternal(LatLng latLng, Float zoomLevel, boolean isCurrentLocation) {

        // In POI state, this returns the distance to the nearest loaded card POI, or null if there
        // is none. In CLUSTER state, it starts the async fetch around the nearest cluster and
        // returns null. In EMPTY state, it returns null.
        ItemDistance distance = null;
        if (LastPoiResult.POI == lastPoiResult) {
            wasLastClickAsyncPoiFetch = false;
            if (mapPoiSubMarkerManager.getPoiCount(true) > 0) {
                distance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(latLng, zoomLevel, false, true);
            }


        } else if (LastPoiResult.CLUSTER == lastPoiResult) {
            wasLastClickAsyncPoiFetch = true;
            mapPoiSubMarkerManager.clearAllCardPois();
            LatLng latLngResurrectedClosestCluster = mapPoiSubClusterManager.getClosestClusterLatLng(latLng, zoomLevel);
            mapPoiSubMarkerManager.getPOIsWithCardsLatLngRadius(false, latLngResurrectedClosestCluster, 13.5F, true);
        }


        return distance;
    }


    @Override
    protected void poiCountSuccess(final PoiCountResponse poiCountResponse) {
        // For example, with a maximum of 100: a count of 80 loads card POIs, while 150 loads
        // clusters. Old cards are cleared only when the last result was POI or EMPTY. The area
        // flag is read when the runnable runs.
        setRequestLoadingFlag(false);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                int maxAreaPoiCount = getAAAMapsController().getAaaMapsApplicationContext().getMaxAreaPoiCount();
                if (poiCountResponse.getCountInt() <= maxAreaPoiCount) {
                    getPOIsWithCards(true, true, nextSearchShouldBeAreaSearchFlag);
                } else {
                    if (Integer.valueOf(poiCountResponse.getCount()) > maxAreaPoiCount) {
                        boolean shouldClearAllCardPois = (LastPoiResult.POI == lastPoiResult || LastPoiResult.EMPTY == lastPoiResult);
                        getClusteredPOIs(shouldClearAllCardPois, shouldClearAllCardPois, false);
                    }
                }

           }

        });

    }

    /**
     * Both failure forms share the same retry logic and clear the loading flag before retrying.
     */
    @Override
    protected void poiCountFailure(Request request, IOException e) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                setRequestLoadingFlag(false);
                if (retryCount < 2) {
                    getPOIsCountInRegion();
                }
                retryCount++;
            }

        });
    }

    @Override
    protected void poiCountFailure(String failTestString) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                setRequestLoadingFlag(false);
                if (retryCount < 2) {
                    getPOIsCountInRegion();
                }
                retryCount++;
            }

        });
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return true;
    }

    /**
     * The action is ignored and the bubble view is always built; cluster taps are handled through
     * getClosestDistanceToLatLngInternal instead.
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float zoomLevel, String action) {
        return mapPoiSubMarkerManager.getBubbleViewBuilder(latLng, zoomLevel);
    }


    /**
     * Once the sub marker manager has loaded, queries the map at the pending click location, if any.
     */
    @Override
    public void onMapSubMarkerManagerLoadComplete(String message) {

        if (message != null && message.equals(MapPoiSubMarkerManager.class.getSimpleName())) {

            final LatLng pendingLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();

            if (pendingLatLng != null) {

                // The pending values are cleared before the delayed query so that a repeated
                // load-complete message does not replay the click.
                baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingLatLngClick(null);
                baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getAAAMapsController().queryMapByLocation(pendingLatLng);
                    }

                }, 500);

            }
        }
    }


    @Override
    public void firstLoadComplete() {

    }

    /**
     * An unknown or null message is ignored. A "POI" result that follows a cluster-tap fetch is
     * still recorded as CLUSTER, so the next tap keeps expanding clusters.
     */
    @Override
    public synchronized void onMapSubMarkerManagerMessage(String message) {
        if(message != null && "CLUSTER".equals(message)){
            lastPoiResult = LastPoiResult.CLUSTER;

        } else if(message != null && "POI".equals(message)){
            if(wasLastClickAsyncPoiFetch) {
                lastPoiResult = LastPoiResult.CLUSTER;
            } else{
                lastPoiResult = LastPoiResult.POI;
            }
        } else if(message != null && "SUPPRESS_NEXT_LOAD".equals(message)){
            shouldSuppressNextLoad = true;
        }
    }


}
