/*
 * Draws DNC and scenic DHI projects as colored polylines for the current camera extent and answers
 * tap queries against them. Camera changes and layer refreshes store the zoom and bounds, then
 * refreshDHI debounces a fetch; when the delayed task runs it clears the types that should not
 * show, fetches projects for the extent, and addPolylines redraws them all. Every drawn polyline
 * is kept in dhiLinksMap with its parent project, and clearRoute removes entries by project type.
 * getClosestDistanceToLatLng stores the nearest route and vertex in fields that
 * getMapBubbleViewBuilder reads later, so it must run first for the bubble to match the tap.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.dhi.DHIProject;
import com.jalrazo.android.aaamaps.model.dhi.DHIProjects;
import com.jalrazo.android.aaamaps.model.dhi.Link;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.service.dhi.DHIAPI;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.DHIProjectDetailsViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.DNCProjectDescriptionViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ScenicProjectDescriptionViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapDHIManager extends MapManager {

    private static final String LOG_TAG = MapDHIManager.class.getSimpleName();
    /**
     * Yellow with alpha 240, so DNC routes are slightly translucent.
     */
    public static int DNC_POLYLINE_COLOR = Color.argb(240, 255, 255, 0);
    public static float DNC_POLYLINE_Z_INDEX = 1;
    public static int SCENIC_POLYLINE_COLOR = Color.argb(255, 0, 255, 0);
    /**
     * Scenic routes get the higher z-index, so they draw on top wherever they overlap DNC routes.
     */
    public static float SCENIC_POLYLINE_Z_INDEX = 2;
    /**
     * The comparison against this value is strict: zoom 14 gives the narrow width and 14.5 gives
     * the wide one.
     */
    public static int DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD = 14;
    /**
     * Both route types need a zoom of at least 8; at 7.9 nothing is fetched and both types are
     * cleared.
     */
    public static int DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD = 8;
    public static float DHI_POLYLINE_MIN_WIDTH = 13;
    public static float DHI_POLYLINE_MAX_WIDTH = 15;
    /**
     * Keyed by polyline id. It holds every polyline this manager has put on the map, and it is the
     * only way the clear methods and the tap lookup find them.
     */
    private Map<String, Link> dhiLinksMap = new HashMap<>();
    private DHIAPI dhiAPI = new DHIAPI();
    /**
     * Built with the no-argument constructor, so posted tasks run on the looper of the thread that
     * creates this manager.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in refreshDHI can cancel a pending run.
     */
    private Runnable dhiRunnableTask = new DHIRunnableTask();
    /**
     * zoomLevel and mapCameraBounds are written by the camera callbacks before refreshDHI is
     * called, and read when the delayed task fires.
     */
    private float zoomLevel;
    private MapCameraBounds mapCameraBounds;
    /**
     * Written on every call to getClosestDistanceToLatLng, including misses, which reset them to
     * null.
     */
    private LatLng closestLastSelectedPoint;
    private Link closestLastSelectedRoute;

    /**
     * Each call cancels any pending run and schedules a new one 500 ms later, so a burst of camera
     * moves produces one fetch that uses the latest zoom and bounds.
     */
    public void refreshDHI() {
        handler.removeCallbacks(dhiRunnableTask);
        handler.postDelayed(dhiRunnableTask, 500);
    }

    /**
     * Runs after the debounce. It immediately clears any type whose layer or zoom no longer
     * qualifies, and makes a network request only when at least one type still qualifies.
     */
    private class DHIRunnableTask implements Runnable {
        @Override
        public void run() {
            boolean showDNCRoutes = shouldShowDNCRoutes(zoomLevel);
            boolean showScenicRoutes = shouldShowScenicRoutes(zoomLevel);

            if (!showDNCRoutes) {
                clearDNCRoutes();
            }
            if (!showScenicRoutes) {
                clearScenicRoutes();
            }
            if (showDNCRoutes || showScenicRoutes) {
                dhiAPI.fetchDHIProjectsByExtent(mapCameraBounds.getNearLeft(), mapCameraBounds.getFarLeft(),
                        mapCameraBounds.getNearRight(), mapCameraBounds.getFarRight(), new Callback<DHIProjects>() {
                            @Override
                            public void success(DHIProjects dhiProjects, Response response) {
                                // Checked again because the layers, the activity or the stored
                                // zoom may have changed while the request was in flight.
                                if (shouldShowDNCRoutes(zoomLevel) || shouldShowScenicRoutes(zoomLevel)) {
                                    addPolylines(dhiProjects);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure the polylines already drawn stay as they are.
                                Log.e(LOG_TAG, "Error fetching DHI Projects by extent");
                            }
                        });
            }
        }
    }

    /**
     * True only when the controller exists, its fragment view is attached to an activity, the
     * construction layer is on, and the zoom is at least 8. The && chain short-circuits, so the
     * repository is reached only after the null checks pass.
     */
    private boolean shouldShowDNCRoutes(double currentZoomLevel) {
        AAAMapsController aaaMapsController = getAAAMapsController();
        return aaaMapsController != null &&
            aaaMapsController.getFragmentView() != null &&
            aaaMapsController.getFragmentView().isActivityAttached() &&
            // Ensure zoom level is above threshold
            // Ensure DNC layer for construction projects is checked
            getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isConstruction()
                && currentZoomLevel >= DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD;
    }

    /**
     * Same checks as shouldShowDNCRoutes, except the scenic byway layer must be on instead of the
     * construction layer.
     */
    private boolean shouldShowScenicRoutes(double currentZoomLevel) {
        AAAMapsController aaaMapsController = getAAAMapsController();
        return aaaMapsController != null &&
            aaaMapsController.getFragmentView() != null &&
            aaaMapsController.getFragmentView().isActivityAttached() &&
            // Check zoom level is above threshold
            // Check scenic layer is checked
            getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isScenicByway()
                && currentZoomLevel >= DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD;
    }

    /**
     * Clears the earlier polylines before adding, so a project seen in several fetches is drawn
     * and mapped only once.
     */
    private void addPolylines(DHIProjects dhiProjects) {
        // Reached only after shouldShow... has returned true, and that check is what keeps the
        // controller non-null here.
        AAAMapsController aaaMapsController = getAAAMapsController();
        clearAllRoutes();

        // Uses the map's current zoom rather than the stored field, both for the width and for the
        // per-project filtering below.
        double currentZoomLevel = aaaMapsController.getZoomLevel();
        // Wider polylines when zoomed in past the threshold
        float polylineWidth = currentZoomLevel > DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD ?
                DHI_POLYLINE_MAX_WIDTH : DHI_POLYLINE_MIN_WIDTH;
        // Fallback color and z-index for project types that are neither DNC nor scenic
        int polylineColor = -1;
        float polylineZIndex = -1;
        // Each project is drawn only if its own type's layer is shown, so a response that mixes
        // both types can be partly skipped.
        for (DHIProject dhiProject: dhiProjects.getDHIProjects()) {
            // If both the zoom and the DNC menu item are checked, show the DNC routes
            if (DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType()) &&
                    !shouldShowDNCRoutes(currentZoomLevel)) {
                continue;
            }
            // If both the zoom and the scenic menu item are checked, show the scenic routes
            if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType()) &&
                    !shouldShowScenicRoutes(currentZoomLevel)) {
                continue;
            }
            if (DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType())) {
                polylineColor = DNC_POLYLINE_COLOR;
                polylineZIndex = DNC_POLYLINE_Z_INDEX;
            } else if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                polylineColor = SCENIC_POLYLINE_COLOR;
                polylineZIndex = SCENIC_POLYLINE_Z_INDEX;
            }
            // Strip away the leading ((
            String[] dhiProjectGeoArray = dhiProject.getGeo().split("\\(\\(");
            // Strip away the trailing ))
            dhiProjectGeoArray = dhiProjectGeoArray[1].split("\\)\\)");
            // Extract all separate latLng lists
            dhiProjectGeoArray = dhiProjectGeoArray[0].split("\\),\\(");
            // Each parenthesized list becomes its own polyline and its own Link, and all of them
            // share the same parent project.
            for (String latLngList: dhiProjectGeoArray) {
                PolylineOptions polylineOptions = new PolylineOptions().color(polylineColor).
                        zIndex(polylineZIndex).
                        width(polylineWidth).
                        visible(true).
                        geodesic(true);
                // Split the individual points
                String[] latLngArray = latLngList.split(",");
                for (String coordinate: latLngArray) {
                    // "-80.1 25.7" splits into longitude -80.1 and latitude 25.7, which LatLng
                    // takes in the reverse order.
                    String[] coordinateArray = coordinate.split(" ");
                    // Each point is ordered longitude, latitude
                    LatLng latLng = new LatLng(Double.parseDouble(coordinateArray[1]), Double.parseDouble(coordinateArray[0]));
                    polylineOptions.add(latLng);
                }
                Polyline polyline = aaaMapsController.addPolyLine(polylineOptions);
                Link link = new Link();
                link.setParentProject(dhiProject);
                link.setPolyline(polyline);
                // Keyed by the map-assigned polyline id, so the tap lookup and clearRoute can
                // reach the polyline and its project.
                dhiLinksMap.put(polyline.getId(), link);
            }
        }
    }

    public void clearDNCRoutes() {
        clearRoute(DHIAPI.DHIProjectType.DNC);
    }

    public void clearScenicRoutes() {
        clearRoute(DHIAPI.DHIProjectType.SCENIC);
    }

    /**
     * Removes every link whose parent project type matches the enum name, ignoring case. A link
     * whose type is neither DNC nor scenic is never removed by the public clear methods.
     */
    private void clearRoute(DHIAPI.DHIProjectType type) {
        if (type == null) {
            throw new IllegalArgumentException("Seriously, passing null to the project type? C'mon");
        }
        // An explicit iterator is used so that entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Link>> iterator = dhiLinksMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Link> entry = iterator.next();
            Link link = entry.getValue();
            if (type.name().equalsIgnoreCase(link.getParentProject().getType())) {
                // Remove the individual polyline from the map
                link.getPolyline().remove();
                // Remove it from our collection of DHI links
                iterator.remove();
            }
        }
    }

    @Override
    public void onCameraChange(float mMapZoomLevel, MapCameraBounds mapBounds) {
        zoomLevel = mMapZoomLevel;
        mapCameraBounds = mapBounds;
        refreshDHI();
    }

    @Override
    public void onRefreshLayers(float currentMapZoomLevel, MapCameraBounds mapCameraBounds) {
        zoomLevel = currentMapZoomLevel;
        this.mapCameraBounds = mapCameraBounds;
        refreshDHI();
    }

    @Override
    public void onClose(boolean programmatic) {
        clearAllRoutes();
    }

    /**
     * Clears DNC first and then scenic; each pass walks the whole map.
     */
    public void clearAllRoutes() {
        clearDNCRoutes();
        clearScenicRoutes();
    }

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float pixelDistance, boolean shouldUpdateUI) {
        LatLng selectedLatLng = null;
        Float leastDistance = null;
        Link selectedLink = null;
        if (!dhiLinksMap.isEmpty()) {
            for (Link link : dhiLinksMap.values()) {
                List<LatLng> latLngList = link.getPolyline().getPoints();
                for (LatLng point : latLngList) {
                    float distanceFromThisPoint = GlobalUtilities.getDistanceBetweenPoint(point, latLng, DistanceUnits.METERS);
                    // -1 signals that the distance could not be computed
                    if (distanceFromThisPoint == -1.0F) {
                        continue;
                    }
                    if (distanceFromThisPoint <= pixelDistance &&
                            (leastDistance == null || distanceFromThisPoint < leastDistance)) {
                        leastDistance = distanceFromThisPoint;
                        selectedLatLng = point;
                        selectedLink = link;
                    }
                }
            }
        }
        // Set the instance variables to the last selected route and point
        closestLastSelectedRoute = selectedLink;
        closestLastSelectedPoint = selectedLatLng;

        // leastDistance stays null when there are no routes or no point lies within range.
        return new ItemDistance(leastDistance, MapDHIManager.class.getSimpleName());
    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float pixelDistance, String typeId) {
        AAAMapsController aaaMapsController = getAAAMapsController();
        if (aaaMapsController == null || aaaMapsController.getFragmentView() == null ||
                !aaaMapsController.getFragmentView().isActivityAttached()) {
            // No bubble without an attached activity
            return null;
        }
        // Set the latLng of the clicked point
        LatLng newMarkerLatLng = latLng;
        // If there's a closest last selected point, use that as the latLng
        if (closestLastSelectedPoint != null) {
            newMarkerLatLng = closestLastSelectedPoint;
        }
        DHIProjectDetailsViewBuilder viewBuilder = null;
        if (closestLastSelectedRoute != null) {
            FragmentActivity hostActivity = getAAAMapsController().getFragmentView().getHostActivity();
            DHIProject dhiProject = closestLastSelectedRoute.getParentProject();
            // Any type other than scenic gets the DNC builder. Only the scenic builder is given
            // the project name.
            if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                ScenicProjectDescriptionViewBuilder scenicViewBuilder = new ScenicProjectDescriptionViewBuilder(hostActivity,
                        newMarkerLatLng, null);
                scenicViewBuilder.setDhiProjectName(dhiProject.getName());
                viewBuilder = scenicViewBuilder;
            } else {
                viewBuilder = new DNCProjectDescriptionViewBuilder(hostActivity, newMarkerLatLng, null);
            }
            // Set common properties between the two view builders
            viewBuilder.setDhiProjectLocation(dhiProject.getFromTo());
            viewBuilder.setDhiProjectDescription(dhiProject.getDesc());
        }
        // Null when the last lookup found no route within range.
        return viewBuilder;
    }

    @Override
    public void loadBlankPois() {
        // do nothing
    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String mapSubMarkerManagerKey) {
        // do nothing
    }

    @Override
    public void firstLoadComplete() {
        // do nothing
    }

    @Override
    public void onZoomedOutAreaSearch() {
        // do nothing
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    @Override
    public void onMapSubMarkerManagerMessage(String msg) {
        // do nothing
    }
}
