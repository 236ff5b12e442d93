/*
 * Decides on each map update whether to load individual POI cards or a clustered overlay, based on
 * a count of the POIs in the visible region. updateMap either skips once after a suppress message,
 * goes straight to an area card search, or asks for the region count; poiCountSuccess then
 * compares that count with the application's maximum area POI count and starts a card load or a
 * cluster load. Sub-managers report back through onMapSubMarkerManagerMessage, which records
 * whether the last result was POIs or clusters. Taps read that state in
 * getClosestDistanceToLatLngInternal to either search the shown markers or load cards around the
 * nearest cluster. Failed count requests are retried on the main thread, at most twice per update.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.os.Handler;
import android.os.Looper;

import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MapPoiCountBasedManagerV2 extends MapPoiBaseManagerV2 {


    /**
     * Constructor
     */
    public MapPoiCountBasedManagerV2() {}

    /**
     * Kind of result last drawn; EMPTY until updateMap's suppress branch or a sub-manager message
     * sets it.
     */
    enum LastPoiResult {
        EMPTY, POI, CLUSTER
    }

    /**
     * Read by tap handling and by poiCountSuccess, where it decides whether a cluster fetch is
     * passed as a first fetch.
     */
    LastPoiResult lastPoiResult = LastPoiResult.EMPTY;
    /**
     * Main-looper handler shared by both count-failure callbacks, so retries run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts failed count attempts since the last non-area update. Trace: a failure at 0 retries
     * and leaves 1, at 1 retries and leaves 2, at 2 sends nothing and leaves 3, so each update
     * makes at most three requests.
     */
    int retryCount = 0;
    /**
     * Set by a "SUPPRESS_NEXT_LOAD" message and consumed by the very next updateMap call.
     */
    boolean shouldSuppressNextLoad = false;

    @Override
    protected void updateMap(Object params) {
        // One-shot skip: records POI as the last result, clears the area-search and async-click
        // flags, and clears itself so only this one update loads nothing.
        if (shouldSuppressNextLoad) {
            lastPoiResult = LastPoiResult.POI;
            setNextSearchShouldBeAreaSearchFlag(false);
            wasLastClickAsyncPoiFetch = false;
            shouldSuppressNextLoad = false;
            return;
        }
        wasLastClickAsyncPoiFetch = false;
        dismissVisibleBusinessCardViewIfApplicable(params);

        // An area search bypasses the count step and fetches cards directly; the flag is cleared
        // after either branch so it applies to one update only.
        if (isNextSearchShouldBeAreaSearchFlag()) {
            getPOIsWithCards(true, true, isNextSearchShouldBeAreaSearchFlag());
        } else {
            // Each fresh count request starts with a full retry budget.
            retryCount = 0;
            getPOIsCountInRegion();
        }
        setNextSearchShouldBeAreaSearchFlag(false);
    }

    @Override
    ItemDistance getClosestDistanceToLatLngInternal(LatLng latLng, Float radius, boolean isPoiInfoBubble) {
        // With plain POIs shown, the nearest shown marker is returned if there is one, otherwise
        // null.
        if (LastPoiResult.POI == lastPoiResult) {
            wasLastClickAsyncPoiFetch = false;
            int shownPois = mapPoiSubMarkerManager.getPoiCount(true);
            if (shownPois > 0) {
                return mapPoiSubMarkerManager.getClosestDistanceToLatLng(latLng, radius, false, true);
            }
        } else if (LastPoiResult.CLUSTER == lastPoiResult) {
            // load POIs now
            wasLastClickAsyncPoiFetch = true;
            // A cluster tap cannot resolve to a marker yet, so cards are cleared and loaded
            // asynchronously around the nearest cluster point, or the tap itself when none is in
            // radius. The async flag makes the resulting "POI" message keep the state at CLUSTER.
            mapPoiSubMarkerManager.clearAllCardPois();
            LatLng closestClusterLatLng = mapPoiSubClusterManager.getClosestClusterLatLng(latLng, radius);
            mapPoiSubMarkerManager.getPOIsWithCardsLatLngRadius(false, closestClusterLatLng, 13.5f, true);
        }

        // Null means nothing was found synchronously: EMPTY state, no shown POIs, or a cluster tap
        // whose load is still running.
        return null;
    }

    /**
     * The success method called get poi count in region.
     * @param poiCountResponse the poiCountResponse object.
     */
    @Override
    protected void poiCountSuccess(final PoiCountResponse poiCountResponse) {
        // Cleared before the posted decision, which may start a new request that sets the flag
        // again.
        setRequestLoadingFlag(false);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int maxAreaPoiCount = getAAAMapsController().getAaaMapsApplicationContext().getMaxAreaPoiCount();
                int poiResultCount = poiCountResponse.getCountInt();
                // At or below the limit, individual card POIs are loaded; above it, clusters. With
                // a maximum of 50, a count of 50 loads cards and 51 loads clusters.
                if (poiResultCount <= maxAreaPoiCount) {
                    getPOIsWithCards(true, true, isNextSearchShouldBeAreaSearchFlag());
                } else {
                    int poiCount = Integer.valueOf(poiCountResponse.getCount());
                    if (poiCount > maxAreaPoiCount) {
                        // True when switching from POIs or from nothing; when clusters were
                        // already shown, both leading arguments are false.
                        boolean firstFetch = lastPoiResult == LastPoiResult.POI || lastPoiResult == LastPoiResult.EMPTY;
                        getClusteredPOIs(firstFetch, firstFetch, false);
                    }
                }
            }
        });
    }
    /**
     * The failure method called get poi count in region.
     * @param request the request.
     * @param e the IOException.
     */
    @Override protected void poiCountFailure(final Request request, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRequestLoadingFlag(false);
                // Retries while fewer than two retries have been made; the counter grows even when
                // no retry is sent.
                if(retryCount < 2) {
                    getPOIsCountInRegion();
                }
                retryCount++;
            }
        });
    }
    /**
     * The failure method called get poi count in region.
     * @param error the error string.
     */
    @Override protected void poiCountFailure(final String error) {
        // Same retry policy as the IOException variant, sharing the same counter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRequestLoadingFlag(false);
                if(retryCount < 2){
                    getPOIsCountInRegion();
                }
                retryCount++;
            }
        });
    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float radius, String containingActivity) {
        return mapPoiSubMarkerManager.getBubbleViewBuilder(latLng, radius);
    }

    /**
     * Implementation of MapSubMarkerManager to notify pending marker data.
     */
    @Override
    public void onMapSubMarkerManagerLoadComplete(String managerName) {
        // Only a completion from the card marker sub-manager replays a tap that arrived while
        // loading. The pending click and category filter are cleared first, so the replay happens
        // once.
        if (managerName != null && managerName.equals(MapPoiSubMarkerManagerV2.class.getSimpleName())) {
            final LatLng pendingLatLng = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
            if (pendingLatLng != null) {
                baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingLatLngClick(null);
                baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);
                // The no-argument Handler posts to the looper of the thread delivering this
                // callback.
                new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            getAAAMapsController().queryMapByLocation(pendingLatLng);
                        }
                    }, 500); // wait half a second before querying the map
            }
        }
    }

    /**
     * Implementation of the MapPoiSubMarkerManager to get message results.
     */
    @Override
    public synchronized void onMapSubMarkerManagerMessage(String result) {
        // Anything other than these three strings, or null, leaves the state unchanged.
        if (null != result && "CLUSTER".equals(result)) {
            lastPoiResult = LastPoiResult.CLUSTER;
        } else if (null != result && "POI".equals(result)){
            // A "POI" result that followed an async cluster tap keeps the state at CLUSTER, so the
            // next tap still searches clusters.
            if (wasLastClickAsyncPoiFetch){
                lastPoiResult = LastPoiResult.CLUSTER;
            } else {
                lastPoiResult = LastPoiResult.POI;
            }
        } else if (null != result && "SUPPRESS_NEXT_LOAD".equals(result)) {
            shouldSuppressNextLoad = true;
        }
    }

    @Override
    public void firstLoadComplete() {

    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return true;
    }
}
