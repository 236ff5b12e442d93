/*
 * Requests clustered POIs for the visible map area and shows the returned cluster points as a tile
 * overlay above the map. getArrayOfClusteredPOIs turns the four camera corners into a
 * south/north/west/east box and starts the request with this object as the listener. It raises the
 * MapManager's loading flag first, and the result callbacks lower it again. success stores the
 * points in one reused ClusterTileProvider and replaces the overlay on the UI thread, while the
 * failure callbacks mark clusters as not shown. getClosestClusterLatLng snaps a tap to the nearest
 * stored point, and clearClusters empties the provider and removes the overlay.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.app.Activity;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.map.tileprovider.ClusterTileProvider;
import com.jalrazo.android.aaamaps.model.poi.PoiClusterResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <h1>MapPoiSubClusterManager</h1>
 * <p></p>
 * <b>MapPoiSubClusterManager</b> loads clustered POIs for the visible map region and draws them as a tile overlay.
 */
public class MapPoiSubClusterManager implements MapPoiApiCalls.MarkerClusterResultListener {

    /**
     * The owning MapManager; it receives the loading flag, the "CLUSTER" message and the blank-POI
     * load request.
     */
    MapManager mapPoiManager;
    /**
     * Supplies the categories that are switched on; with none on, no cluster request is made.
     */
    IMapCategoriesRepo mapCategoriesRepo;
    /**
     * The overlay currently drawn; each later successful result replaces it, and clearClusters
     * removes it.
     */
    private TileOverlay tileOverlay;
    AAAMapsController aaaMapsController;
    /**
     * Created on the first successful result and reused afterwards; its point list is what the
     * overlay draws and what getClosestClusterLatLng searches.
     */
    private ClusterTileProvider clusterTileProvider;

    /**
     * Constructor
     */
    public MapPoiSubClusterManager(MapManager mapPoiManager) {
        // The controller and the categories repo are read once from the map manager here, so the
        // manager must already hold its controller.
        this.mapPoiManager = mapPoiManager;
        this.aaaMapsController = mapPoiManager.getAAAMapsController();
        mapCategoriesRepo = aaaMapsController.getAaaMapsApplicationContext().getIMapCategoriesRepo();
    }

    /**
     * Requests the clustered POIs within the current camera bounds.
     */
    public void getArrayOfClusteredPOIs(boolean autoLoadAfter) {
        // With no category switched on, the method returns without changing the loading flag.
        if (mapCategoriesRepo.getOnCategories().size() > 0) {
            // The four corners need not form a north-up box, so the min and max over all four give
            // a box that encloses them; e.g. corner latitudes 10, 10.2, 10.5 and 10.4 give south
            // 10 and north 10.5.
            LinkedList<Double> latList = new LinkedList<Double>();
            latList.add(aaaMapsController.getMapCameraBounds().getNearLeft().latitude);
            latList.add(aaaMapsController.getMapCameraBounds().getNearRight().latitude);
            latList.add(aaaMapsController.getMapCameraBounds().getFarRight().latitude);
            latList.add(aaaMapsController.getMapCameraBounds().getFarLeft().latitude);
            LinkedList<Double> lngList = new LinkedList<Double>();
            lngList.add(aaaMapsController.getMapCameraBounds().getNearLeft().longitude);
            lngList.add(aaaMapsController.getMapCameraBounds().getNearRight().longitude);
            lngList.add(aaaMapsController.getMapCameraBounds().getFarRight().longitude);
            lngList.add(aaaMapsController.getMapCameraBounds().getFarLeft().longitude);

            Double southLat = Collections.min(latList);
            Double northLat = Collections.max(latList);
            Double westLng = Collections.min(lngList);
            Double eastLng = Collections.max(lngList);
            try {
                // The flag is raised before the call; if the call throws synchronously no callback
                // will follow, so the catch lowers it again.
                mapPoiManager.setRequestLoadingFlag(true);
                // The box, the "SERVICES" value and the integer zoom level go with the on
                // categories, and autoLoadAfter is passed through unchanged.
                MapPoiApiCalls.getArrayOfClusteredPOIsInRegion(this, mapCategoriesRepo.getOnCategories()
                        , southLat, northLat, westLng, eastLng, "SERVICES"
                        , aaaMapsController.getZoomLevelInt(), autoLoadAfter);
            } catch (Exception e) {
                mapPoiManager.setRequestLoadingFlag(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored cluster point nearest to tapLatLng among those strictly within
     * searchRadius metres, or tapLatLng itself when none qualifies; e.g. points at 30 m and 80 m
     * with radius 50 return the 30 m point, and with radius 20 the tap comes back.
     */
    public LatLng getClosestClusterLatLng(LatLng tapLatLng, Float searchRadius) {
        LatLng closest = null;
        Float closestSoFar = null;
        if (null != clusterTileProvider && clusterTileProvider.getClusterPoints() != null && clusterTileProvider.getClusterPoints().size() > 0) {
            for (LatLng clusterPointLatLng : clusterTileProvider.getClusterPoints()) {
                // Null entries in the point list are skipped.
                if (clusterPointLatLng != null) {
                    // get the distance between one point and another then search for the closest
                    Float distance = GlobalUtilities.getDistanceBetweenPoint(clusterPointLatLng, tapLatLng, DistanceUnits.METERS);
                    if (distance < searchRadius) {
                        // The first point inside the radius is taken, and a later one replaces it
                        // only when strictly closer, so on a tie the earlier point wins.
                        if (closestSoFar == null || (distance < closestSoFar && distance < closestSoFar)) {
                            closest = clusterPointLatLng;
                            closestSoFar = distance;
                        }
                    }
                }
            }
        }
        if (null == closest) {
            return tapLatLng;
        } else {
            return closest;
        }
    }


    /**
     * The success method for getClusteredPOIs.
     *
     * @param response the PoiClusterResponse object containing list of cluster POIs.
     */
    @Override
    public void success(final PoiClusterResponse response) {
        // Overlay work needs the host activity's UI thread, so the response is used only while the
        // fragment is attached and its activity is not finishing; otherwise only the flag is
        // lowered.
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null && aaaMapsController.getFragmentView().isActivityAttached() && !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            Activity activity = aaaMapsController.getFragmentView().getHostActivity();
            final AAAMapsApplicationContext aaaMapsApplicationContext = aaaMapsController.getAaaMapsApplicationContext();
            // A response counts only with a non-null POI list and status "SUCCESS"; anything else
            // lowers the flag and leaves the current overlay in place.
            if (null != response && response.getPois() != null && response.getStatus() != null && response.getStatus().equals("SUCCESS")) {
                List<LatLng> clusterPoints = response.getCollectionLatLng();
                // The shared "showing clusters" state follows whether any points came back, and it
                // is set before the overlay is updated.
                boolean isShowingClusters = !clusterPoints.isEmpty();
                aaaMapsApplicationContext.setIsShowingClusters(isShowingClusters);
                // On the first result the provider is created and filled before the overlay that
                // reads it is added.
                if (clusterTileProvider == null) {
                    clusterTileProvider = new ClusterTileProvider(aaaMapsApplicationContext);
                    clusterTileProvider.setClusterPoints(clusterPoints);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The overlay is added with z-index 2, and the flag is lowered
                                // only once it is in place.
                                tileOverlay = aaaMapsController.addTileOverlay(new TileOverlayOptions().tileProvider(clusterTileProvider));
                                tileOverlay.setFadeIn(true);
                                tileOverlay.setZIndex(2f);
                                mapPoiManager.setRequestLoadingFlag(false);
                                if (response.isLoadBlankPois()) {
                                    mapPoiManager.loadBlankPois();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Later results swap the points into the same provider, then remove the old
                    // overlay and add a new one so its tiles are drawn again from the new points;
                    // this branch sets no z-index.
                    clusterTileProvider.setClusterPoints(clusterPoints);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            tileOverlay.remove();
                            tileOverlay = aaaMapsController.addTileOverlay(new TileOverlayOptions().tileProvider(clusterTileProvider));
                            tileOverlay.setFadeIn(true);
                            mapPoiManager.setRequestLoadingFlag(false);
                                if (response.isLoadBlankPois()) {
                                    mapPoiManager.loadBlankPois();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // This message is sent at once on the calling thread, before the posted UI work
                // has run.
                mapPoiManager.onMapSubMarkerManagerMessage("CLUSTER");
            } else {
                mapPoiManager.setRequestLoadingFlag(false);
            }
        } else {
            mapPoiManager.setRequestLoadingFlag(false);
        }
    }

    /**
     * The failure method for getClusteredPOIs.
     *
     * @param e the IOException object.
     */
    @Override public void failure(final Request request, final IOException e) {
        // While the fragment is attached, clusters are marked hidden and the UI thread shows the
        // error text and lowers the flag; when it is not attached, nothing changes, the flag
        // included.
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null && aaaMapsController.getFragmentView().isActivityAttached()) {
            aaaMapsController.getAaaMapsApplicationContext().setIsShowingClusters(false);
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    aaaMapsController.getFragmentView().debugInfo(e.getMessage());
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }

    /**
     * The failure method for getClusteredPOIs.
     *
     * @param error the error string.
     */
    @Override public void failure(final String error) {
        // Same handling as the IOException failure, with the error string shown as it is.
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null && aaaMapsController.getFragmentView().isActivityAttached()) {
            aaaMapsController.getAaaMapsApplicationContext().setIsShowingClusters(false);
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    aaaMapsController.getFragmentView().debugInfo(error);
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }


    /**
     * Acts only when both the provider and an overlay exist. The provider is kept with a null
     * point list, so the next success reuses it and getClosestClusterLatLng returns the tap
     * unchanged.
     */
    public void clearClusters() {
        if (null != clusterTileProvider && tileOverlay != null) {
            clusterTileProvider.setClusterPoints(null);
            tileOverlay.remove();
            aaaMapsController.getAaaMapsApplicationContext().setIsShowingClusters(false);
        }
    }

    public void hideAllClusters() {
        clearClusters();
    }

    /**
     * String results are ignored here; cluster data arrives through the PoiClusterResponse
     * overload.
     */
    @Override
    public void success(String result) {

    }


}
