/*
 * Decides by zoom level whether the map shows individual POIs or clusters, and resolves a map tap
 * to the nearest POI or cluster. updateMap drives loading: at or above the POI ceiling it loads
 * POIs, below the cluster floor it loads clusters, and between the two it requests a POI count
 * whose callback picks the load. A shared POI event stores a pending category filter and tap point
 * in the marker repository, and the tap is replayed once the sub-marker manager reports its load
 * complete. The shouldSuppressNextLoad and wasLastClickAsyncPoiFetch flags carry state between
 * these callbacks.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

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
 * The floor and ceiling are fixed at construction, and every loading and tap decision below
 * compares the controller's current zoom level against them.
 */
public class MapPoiZoomBasedLevelManagerV2 extends MapPoiBaseManagerV2 {

    private SharedRouteEvent sharedRouteEvent;
    /**
     * Zoom level at or below which only clusters are requested when it is lower than the ceiling.
     */
    private int zoomFloorForOnlyClusters;
    /**
     * Zoom level at or above which individual POIs are loaded.
     */
    private int zoomCeilingForOnlyPois;

    /**
     * The ceiling comes first in the argument list, ahead of the floor, which is the opposite
     * order to the field declarations.
     */
    public MapPoiZoomBasedLevelManagerV2(int zoomCeilingForOnlyPois, int zoomFloorForOnlyClusters) {
        super();
        this.zoomFloorForOnlyClusters = zoomFloorForOnlyClusters;
        this.zoomCeilingForOnlyPois = zoomCeilingForOnlyPois;
    }

    /**
     * Holds a shared POI event until the first map load has finished, so that it can be applied
     * then.
     */
    private SharedPoiEvent sharedPoiEvent;

    @Override
    public void onContentShared(SharedContentEvent event) {
        // Other event types are ignored; a POI event that arrives before the first load is only
        // stored, and firstLoadComplete applies it later.
        if (event instanceof SharedPoiEvent) {
            sharedPoiEvent = (SharedPoiEvent) event;
            if (this.isFirstLoadComplete()) {
                loadSharedPoi();
            }
        }
    }

    @Override
    public void firstLoadComplete() {
        loadSharedPoi();
    }

    /**
     * Either filter may be absent; each is set only when its value is non-null, and the map query
     * is scheduled 500 ms later in every case.
     */
    private void loadSharedPoi() {
        if (sharedPoiEvent != null) {
            final String poiCategory = sharedPoiEvent.getPoiCategory();
            final LatLng latLng = sharedPoiEvent.getLatLng();
            if (poiCategory != null) {
                this.getAAAMapsController().getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(new String[]{poiCategory});
            }
            if (latLng != null) {
                this.getAAAMapsController().getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
            }
            // A Handler built without a Looper binds to the calling thread's Looper, so this must
            // run on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(mapQueryStartLatLngLocation, 500);
            // Clearing the event makes it apply once, so a later firstLoadComplete does not replay
            // it.
            sharedPoiEvent = null;
        }

    }

    /**
     * Set by a SUPPRESS_NEXT_LOAD message and consumed by exactly one updateMap call.
     */
    boolean shouldSuppressNextLoad = false;

    /**
     * Loads POIs or clusters depending on the zoom level relative to the POI ceiling and the cluster floor.
     **/
    @Override
    protected void updateMap(Object o) {

        // A suppressed load still resets the area-search and async-fetch flags, so the next real
        // load starts from the defaults.
        if (shouldSuppressNextLoad) {
            shouldSuppressNextLoad = false;
            setNextSearchShouldBeAreaSearchFlag(false);
            wasLastClickAsyncPoiFetch = false;
            return;
        }

        wasLastClickAsyncPoiFetch = false;
        dismissVisibleBusinessCardViewIfApplicable(o);
        // With floor and ceiling both at 14, zoom 14 loads POIs and zoom 13 loads clusters.
        if (zoomCeilingForOnlyPois == zoomFloorForOnlyClusters) {
            //floor and ceiling are the same: POIs at or above it, clusters below
            if (getAAAMapsController().getZoomLevel() >= zoomCeilingForOnlyPois) {
                //POIs Mode
                if (o != null) {
                    // A non-null argument removes POIs of a category from the region instead of
                    // fetching again.
                    removePOIsWithCardsInRegionByCategory(o);
                } else {
                    getPOIsWithCards(true, true, isNextSearchShouldBeAreaSearchFlag());
                }
            } else {
                //get clusters
                getClusteredPOIs(true, true, false);
            }
        } else if (zoomFloorForOnlyClusters < zoomCeilingForOnlyPois) {
            // With floor 10 and ceiling 14: zoom 15 loads POIs, zoom 12 falls in the middle band,
            // and zoom 10 loads clusters.
            if (getAAAMapsController().getZoomLevel() >= zoomCeilingForOnlyPois) {
                //POIs Mode
                if (o != null) {
                    removePOIsWithCardsInRegionByCategory(o);
                } else {
                    getPOIsWithCards(true, true, isNextSearchShouldBeAreaSearchFlag());
                }
            } else if (getAAAMapsController().getZoomLevel() < zoomCeilingForOnlyPois
                    && getAAAMapsController().getZoomLevel() > zoomFloorForOnlyClusters) {
                //between POI and cluster Zoom Levels
                if (mapPoiSubMarkerManager.getPoiCount(true) > 0 && o != null) {
                    // In the middle band, when POIs are shown and an argument is given, they are
                    // removed and clusters loaded directly, without asking for a count.
                    removePOIsWithCardsInRegionByCategory(o);
                    getClusteredPOIs(true, true, false);
                } else {
                    //the POI count in the region decides between POIs and clusters
                    getPOIsCountInRegion();
                }
            } else {
                //at or below the cluster floor... get clusters
                getClusteredPOIs(true, true, false);
            }
        }
        //reset the area search flag for the next load
        setNextSearchShouldBeAreaSearchFlag(false);
    }

    /**
     * Returns null when no candidate lies within range; the zoom band and cached POI count decide
     * whether POIs or clusters are searched.
     */
    @Override
    ItemDistance getClosestDistanceToLatLngInternal(LatLng latLng, Float radiusInMeters, boolean shouldOnlyIncludeSortableData) {
        ItemDistance itemDistance = null;
        // Equal floor and ceiling at or above that level searches POIs only, and only when some
        // are cached.
        if (this.zoomFloorForOnlyClusters == this.zoomCeilingForOnlyPois
                && getAAAMapsController().getZoomLevel() >= this.zoomCeilingForOnlyPois) {
            wasLastClickAsyncPoiFetch = false;
            //Handle case when the floor & ceiling are the same
            if (mapPoiSubMarkerManager.getPoiCount(true) > 0) {
                itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(latLng, radiusInMeters, false, false);
            }
        } else if (getAAAMapsController().getZoomLevel() <= this.zoomFloorForOnlyClusters
                || (getAAAMapsController().getZoomLevel() > this.zoomFloorForOnlyClusters
                && getAAAMapsController().getZoomLevel() < this.zoomCeilingForOnlyPois
                && (mapPoiSubMarkerManager.getPoiCount(false) == 0 || wasLastClickAsyncPoiFetch))) {
            // When floor equals ceiling and the zoom is below it, this search is skipped and the
            // result stays null.
            if (zoomFloorForOnlyClusters < zoomCeilingForOnlyPois) {
                //retrieve the closest cluster: at or below the cluster floor, or between POIs & clusters
                // without cached POIs or after an async POI fetch
                itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(latLng, radiusInMeters, true, false);
            }

            // Only results without a distance receive the tag; a cluster result that has a
            // distance is returned untagged.
            if (itemDistance != null && itemDistance.getDistance() == null) {
                //mark the result as a cluster click
                itemDistance.setTag("CLUSTER_ACTION");
            }
        } else {
            // Reached above the ceiling when the floor is lower, or in the middle band with POIs
            // cached and no async fetch pending.
            wasLastClickAsyncPoiFetch = false;
            if (mapPoiSubMarkerManager.getPoiCount(true) > 0) {
                itemDistance = mapPoiSubMarkerManager.getClosestDistanceToLatLng(latLng, radiusInMeters, false, false);
            }
        }

        return itemDistance;
    }

    /**
     * We have a success response, so now we can decide whether we want to get POIs or Clusters
     *
     * @param response the POI count for the region
     */
    @Override
    protected void poiCountSuccess(PoiCountResponse response) {

        // The count callback may arrive after the fragment has detached, so nothing is loaded
        // unless a host activity is still attached.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            final FragmentActivity activity = getAAAMapsController().getFragmentView().getHostActivity();
            if (activity != null) {
                try {
                    // A count of 100 calls getClusteredPOIs with its last argument true, while 101
                    // calls it with false.
                    if (response.getCountInt() <= 100) {
                        //get POIs
                        activity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       try {
                                                           // The loading flag is cleared before the next
                                                           // request starts.
                                                           setRequestLoadingFlag(false);
                                                           getClusteredPOIs(true, true, true);
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               }

                        );
                    } else {
                        //get clusters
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
                                               }

                        );
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A failed count only clears the loading flag on the UI thread; no load is retried, so the map
     * keeps its current markers.
     */
    @Override
    protected void poiCountFailure(Request request, IOException error) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
            getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestLoadingFlag(false);
                }
            });
        }
    }

    /**
     * Same handling as the request-based failure, for failures reported as a message.
     */
    @Override
    protected void poiCountFailure(String message) {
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
    public void onMapSubMarkerManagerLoadComplete(String message) {
        // Only the completion message carrying the sub-marker manager's simple class name triggers
        // the replay.
        if (message != null && message.equals(MapPoiSubMarkerManagerV2.class.getSimpleName())) {
            //replay the pending map click after a delay
            final LatLng pendingLatLngClick = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
            if (pendingLatLngClick != null) {
                Handler handler = new Handler();
                // After 1000 ms the pending tap and category filter are cleared before the query,
                // so the stored tap replays once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingLatLngClick(null);
                        baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);
                        getAAAMapsController().queryMapByLocation(pendingLatLngClick);
                        Log.d("MapClick", pendingLatLngClick.toString());
                    }
                }, 1000);
            }
        }
    }

    /**
     * Synchronized so that setting the flag does not interleave with other synchronized calls on
     * this manager; any message other than SUPPRESS_NEXT_LOAD is ignored.
     */
    @Override
    public synchronized void onMapSubMarkerManagerMessage(String message) {
        if (message != null) {
            if ("SUPPRESS_NEXT_LOAD".equals(message)) {
                shouldSuppressNextLoad = true;
            }
        }
    }

    /**
     * Returning false means hidden markers are kept rather than excluded.
     */
    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }
}
