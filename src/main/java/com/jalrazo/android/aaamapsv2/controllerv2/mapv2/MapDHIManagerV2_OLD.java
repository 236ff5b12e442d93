/*
 * Draws construction (DNC) and scenic-byway project routes as polylines on the map, and answers
 * tap lookups against them. Camera and layer events store the zoom and camera bounds, then
 * schedule a debounced task that clears any hidden type, fetches the projects inside the camera
 * bounds, and on success redraws every route from the response. Each drawn polyline is kept in a
 * map keyed by polyline id, together with its parent project. getClosestDistanceToLatLng caches
 * the nearest route and point, and getMapBubbleViewBuilder reads that cache, so the lookup has to
 * run first.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalrazo.android.aaamaps.controller.map.MapDHIManager;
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

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapDHIManagerV2_OLD extends MapManagerV2 {
    private static final String LOG_TAG = MapDHIManager.class.getSimpleName();

    public static int DNC_POLYLINE_COLOR = Color.argb(240, 255, 255, 0);
    public static float DNC_POLYLINE_Z_INDEX = 1.0f;
    public static int SCENIC_POLYLINE_COLOR = Color.argb(255, 0, 255, 0);
    public static float SCENIC_POLYLINE_Z_INDEX = 2.0f;
    public static int DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD = 14;
    public static int DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD = 8;
    public static float DHI_POLYLINE_MIN_WIDTH = 13.0f;
    public static float DHI_POLYLINE_MAX_WIDTH = 15.0f;

    /**
     * Each entry ties a drawn Polyline, keyed by its id, to its parent project. Entries are added
     * only in addPolylines and removed only in clearRoute, which also removes the polyline from
     * the map.
     */
    private Map<String, Link> dhiLinksMap = new HashMap<>();
    private DHIAPI dhiAPI = new DHIAPI();
    /**
     * Bound to the looper of the thread that builds this manager; the refresh task and its later
     * calls run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable dhiRunnableTask = new DHIRunnableTask();

    /**
     * Written together with zoomLevel by onCameraChange and onRefreshLayers before they schedule
     * the task, which reads both when it runs.
     */
    private MapCameraBounds mapCameraBounds;
    private float zoomLevel;
    /**
     * Cache written by every getClosestDistanceToLatLng call (null when nothing was in range) and
     * read by getMapBubbleViewBuilder.
     */
    private Link closestLastSelectedRoute;
    private LatLng closestLastSelectedPoint;

    /**
     * Debounces refreshes: removing the pending task before reposting means a burst of calls runs
     * the task once, 500 ms after the last call.
     */
    public void refreshDHI() {
        handler.removeCallbacks(dhiRunnableTask);
        handler.postDelayed(dhiRunnableTask, 500);
    }

    /**
     * The null and attachment checks come first so the short-circuit stops before any dereference;
     * the DNC layer toggle and a minimum zoom must also hold.
     */
    private boolean shouldShowDNCRoutes(double zoomLevel) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

        return aaaMapsController != null && aaaMapsController.getFragmentView() != null &&
                aaaMapsController.getFragmentView().isActivityAttached() &&
                getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isConstruction() &&
                zoomLevel >= MapDHIManager.DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD;
    }

    private boolean shouldShowScenicRoutes(double zoomLevel) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

        return aaaMapsController != null && aaaMapsController.getFragmentView() != null &&
                aaaMapsController.getFragmentView().isActivityAttached() &&
                getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isScenicByway() &&
                zoomLevel >= MapDHIManager.DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD;
    }

    /**
     * Width is chosen once for the whole batch: a zoom above the width threshold gives the wider
     * line, otherwise the narrower one.
     */
    private void addPolylines(DHIProjects dhiProjectsList) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();
        double zoomLevel = aaaMapsController.getZoomLevel();
        float width = zoomLevel > MapDHIManager.DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD ?
                MapDHIManager.DHI_POLYLINE_MAX_WIDTH : MapDHIManager.DHI_POLYLINE_MIN_WIDTH;
        int color = -1;
        float zIndex = -1;

        for (DHIProject dhiProject : dhiProjectsList.getDHIProjects()) {
            // Skips a project whose type is currently hidden. A type that matches neither DNC nor
            // SCENIC is not skipped and keeps color and zIndex from the previous iteration, which
            // start at -1.
            if ((DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType()) && !shouldShowDNCRoutes(zoomLevel)) ||
                    (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType()) && !shouldShowScenicRoutes(zoomLevel))) {
                continue;
            }

            if (DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType())) {
                color = MapDHIManager.DNC_POLYLINE_COLOR;
                zIndex = MapDHIManager.DNC_POLYLINE_Z_INDEX;
            } else if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                color = MapDHIManager.SCENIC_POLYLINE_COLOR;
                zIndex = MapDHIManager.SCENIC_POLYLINE_Z_INDEX;
            }

            // Takes the text between the first "((" and the next "))" and splits it on "),(", e.g.
            // "X((1 2,3 4),(5 6,7 8))" gives "1 2,3 4" and "5 6,7 8". Each part becomes its own
            // polyline. A geo without "((" throws ArrayIndexOutOfBoundsException.
            String geo = dhiProject.getGeo();
            geo = geo.split("\\(\\(")[1];
            geo = geo.split("\\)\\)")[0];
            String[] geoElementStrings = geo.split("\\),\\(");
            for (String geoElement : geoElementStrings) {
                PolylineOptions polylineOptions = new PolylineOptions().color(color).zIndex(zIndex).
                        width(width).visible(true).geodesic(true);

                // Coordinates are comma-separated "x y" pairs with longitude first, so "-80.1
                // 26.5" becomes LatLng(26.5, -80.1). A space after a comma leaves an empty first
                // token and makes parseDouble throw.
                String[] coordinates = geoElement.split(",");
                for (String coordinate : coordinates) {
                    String[] latLngStr = coordinate.split(" ");
                    LatLng latLng = new LatLng(Double.parseDouble(latLngStr[1]), Double.parseDouble(latLngStr[0]));
                    polylineOptions.add(latLng);
                }

                // Registering by polyline id is what lets clearRoute and the distance lookup find
                // this segment and its project later.
                Polyline polyline = aaaMapsController.addPolyLine(polylineOptions);
                Link link = new Link();
                link.setParentProject(dhiProject);
                link.setPolyline(polyline);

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
     * Type names are compared case-insensitively against each link's parent project type. Removal
     * goes through the iterator so entries can be dropped during iteration without a
     * ConcurrentModificationException.
     */
    private void clearRoute(DHIAPI.DHIProjectType dhiProjectType) {
        if (dhiProjectType == null) {
            throw new IllegalArgumentException("Seriously, passing null to the project type? C'mon");
        }

        Iterator<Map.Entry<String, Link>> iterator = dhiLinksMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Link> element = iterator.next();
            Link link = element.getValue();
            if (dhiProjectType.name().equalsIgnoreCase(link.getParentProject().getType())) {
                link.getPolyline().remove();
                iterator.remove();
            }
        }
    }

    @Override
    public void loadBlankPois() {

    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    /**
     * onRefreshLayers does the same, so layer toggles and camera moves share one debounced refresh
     * path.
     */
    @Override
    public void onCameraChange(float zoomLevel, MapCameraBounds mapCameraBounds) {
        this.zoomLevel = zoomLevel;
        this.mapCameraBounds = mapCameraBounds;
        refreshDHI();
    }

    @Override
    public void onRefreshLayers(float zoomLevel, MapCameraBounds mapCameraBounds) {
        this.zoomLevel = zoomLevel;
        this.mapCameraBounds = mapCameraBounds;
        refreshDHI();
    }

    /**
     * Clears both route types whatever the destroyed flag says; a pending refresh task is not
     * cancelled here.
     */
    @Override
    public void onClose(boolean destroyed) {
        clearAllRoutes();
    }

    public void clearAllRoutes() {
        clearDNCRoutes();
        clearScenicRoutes();
    }

    @Override
    public void onMapSubMarkerManagerMessage(String title) {

    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String title) {

    }

    /**
     * Only the stored vertices of each polyline are checked, not the segments between them.
     * Iteration follows HashMap order, and ties keep the first match because replacement needs a
     * strictly smaller distance. maxOffSet is unboxed, so a null value throws. Example: with
     * maxOffSet 50 and vertices at 70, 40 and 30 m, 70 is ignored, 40 seeds the result and 30
     * replaces it.
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng mapPoint, Float maxOffSet, boolean isTripTick) {
        Float closestPoint = null;
        Link closestLink = null;
        LatLng closestIntersectionPoint = null;

        if (!dhiLinksMap.isEmpty()) {
            Collection<Link> values = dhiLinksMap.values();
            for (Link link : values) {
                Polyline polyline = link.getPolyline();
                List<LatLng> points = polyline.getPoints();

                for (LatLng point : points) {
                    float distanceBetweenPoint = GlobalUtilities.getDistanceBetweenPoint(point, mapPoint, DistanceUnits.METERS);
                    // A distance of -1 from the utility is treated as unusable and skipped.
                    if (distanceBetweenPoint == -1) {
                        continue;
                    }

                    // The first valid distance within maxOffSet seeds closestPoint together with
                    // its link and point; later points must be strictly smaller.
                    if (closestPoint == null && distanceBetweenPoint <= maxOffSet) {
                        closestPoint = distanceBetweenPoint;
                        closestLink = link;
                        closestIntersectionPoint = point;
                    }

                    // Only points within maxOffSet can replace closestPoint, so the returned
                    // distance always belongs to the selected link.
                    if (closestPoint != null && distanceBetweenPoint < closestPoint && distanceBetweenPoint <= maxOffSet) {
                        closestPoint = distanceBetweenPoint;
                        closestLink = link;
                        closestIntersectionPoint = point;
                    }
                }
            }
        }

        // Set the data locally so we don't have to recalculate this for subsequent calls of getMapBubbleViewBuilder
        closestLastSelectedRoute = closestLink;
        closestLastSelectedPoint = closestIntersectionPoint;

        // The distance is null when no vertex lay within maxOffSet; the item is tagged with
        // MapDHIManager's simple name.
        return new ItemDistance(closestPoint, MapDHIManager.class.getSimpleName());
    }

    /**
     * Returns null when the controller, fragment view or attached activity is missing, or when the
     * last lookup found no route. Any type other than SCENIC gets the DNC builder, and only the
     * scenic builder also receives the project name.
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng mapPoint, Float maxOffset, String searchName) {
        DHIProjectDetailsViewBuilder dhiProjectDetailsViewBuilder = null;
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();
        if (aaaMapsController == null || aaaMapsController.getFragmentView() == null ||
                !aaaMapsController.getFragmentView().isActivityAttached()) {
            return dhiProjectDetailsViewBuilder;
        }

        // Set the incoming lat lng to the intersection point, if it exists; otherwise, just use the current incoming
        // latlng
        mapPoint = closestLastSelectedPoint != null ? closestLastSelectedPoint : mapPoint;

        if (closestLastSelectedRoute != null) {
            FragmentActivity activity = aaaMapsController.getFragmentView().getHostActivity();
            DHIProject dhiProject = closestLastSelectedRoute.getParentProject();

            if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                dhiProjectDetailsViewBuilder = new ScenicProjectDescriptionViewBuilder(activity, mapPoint, null);
                ((ScenicProjectDescriptionViewBuilder) dhiProjectDetailsViewBuilder).setDhiProjectName(dhiProject.getName());
            } else {
                dhiProjectDetailsViewBuilder = new DNCProjectDescriptionViewBuilder(activity, mapPoint, null);
            }

            dhiProjectDetailsViewBuilder.setDhiProjectLocation(dhiProject.getFromTo());
            dhiProjectDetailsViewBuilder.setDhiProjectDescription(dhiProject.getDesc());
        }

        return dhiProjectDetailsViewBuilder;
    }

    @Override
    public void firstLoadComplete() {

    }

    /**
     * Runs on the handler's thread. Hidden types are cleared at once, before any network call, so
     * a layer turned off disappears without waiting for a fetch. The request passes all four
     * corners of the stored camera bounds.
     */
    private class DHIRunnableTask implements Runnable {
        @Override
        public void run() {
            boolean showDNC = shouldShowDNCRoutes(zoomLevel);
            boolean showScenic = shouldShowScenicRoutes(zoomLevel);
            if (!showDNC) {
                clearDNCRoutes();
            }
            if (!showScenic) {
                clearScenicRoutes();
            }
            boolean canShowRoutes = showDNC || showScenic;

            if (canShowRoutes) {
                dhiAPI.fetchDHIProjectsByExtent(mapCameraBounds.getNearLeft(), mapCameraBounds.getFarLeft(),
                        mapCameraBounds.getNearRight(), mapCameraBounds.getFarRight(), new Callback<DHIProjects>() {

                            @Override
                            public void success(DHIProjects dhiProjects, Response response) {
                                // Checks again when the response arrives because layers or
                                // attachment may have changed during the request; earlier
                                // polylines are cleared before the new ones are added.
                                if (shouldShowDNCRoutes(zoomLevel) || shouldShowScenicRoutes(zoomLevel)) {
                                    clearAllRoutes();
                                    addPolylines(dhiProjects);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // On failure the routes drawn before stay on the map, and no retry
                                // is scheduled.
                                Log.e(LOG_TAG, "Error fetching DHI Projects by extent");
                            }
                        });
            }
        }
    }
}
