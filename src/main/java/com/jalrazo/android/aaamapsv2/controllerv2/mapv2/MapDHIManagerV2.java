/*
 * Draws DHI projects of two types, construction (DNC) and scenic, as colored polylines for the
 * visible area and answers tap queries against them. Camera changes and layer refreshes store the
 * zoom and bounds, then schedule a debounced task that clears any disabled type and, if either
 * type is enabled, fetches projects for the extent asynchronously. addPolylines turns each new
 * project's geometry into one polyline per path and records it twice: links by polyline id, and
 * projects by an MD5 of their text fields to block duplicates. getClosestDistanceToLatLng picks
 * the nearest link and remembers it for getMapBubbleViewBuilder.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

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
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.MD5Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows DHI projects (construction and scenic byways) as polylines on the map.
 */
@SuppressWarnings("unused")
public class MapDHIManagerV2 extends MapManagerV2 {

    private static final String LOG_TAG = "MapDHIManagerV2";

    /**
     * Yellow at alpha 240 of 255 for construction lines; its z-index of 1 puts it under scenic
     * lines (z-index 2) where they overlap.
     */
    public static int DNC_POLYLINE_COLOR = Color.argb(240, 255, 255, 0);// yellow
    public static float DNC_POLYLINE_Z_INDEX = 1;
    public static int SCENIC_POLYLINE_COLOR = Color.argb(255, 0, 255, 0); // green
    public static float SCENIC_POLYLINE_Z_INDEX = 2;
    /*
        Threshold zoom levels for which polyline width is going to change from DHI_POLYLINE_MIN_WIDTH
        to DHI_POLYLINE_MAX_WIDTH i.e when the zoom level increases beyond DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD
     */
    public static int DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD = 14;

    /*
        Zoom level threshold for which the DHI projects need to be shown as polylines on the map. Only if the zoom level
        is greater than or equal to this threshold will these projects be shown.
     */
    public static int DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD = 6;

    /**
     * Widths chosen in addPolylines: zoom 14 gives the minimum 13, while zoom 14.5 gives the
     * maximum 15, because the threshold test is strict.
     */
    public static float DHI_POLYLINE_MIN_WIDTH = 13f;
    public static float DHI_POLYLINE_MAX_WIDTH = 15f;

    /**
     * Last zoom and extent from onCameraChange or onRefreshLayers; the runnable reads both, so one
     * of those callbacks must have run before the task fires.
     */
    private float zoomLevel;
    private MapCameraBounds mapCameraBounds;
    /**
     * Keyed by polyline id, so a project split into several paths has several entries here but
     * only one in dhiProjectOnMap, keyed by the MD5 of its text fields.
     */
    private Map<String, Link> dhiLinksMap = new HashMap<>();
    private Map<String, DHIProject> dhiProjectOnMap = new HashMap<>();
    private DHIAPI dhiAPI = new DHIAPI();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this manager, so the
     * task runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable dhiRunnableTask = new DHIRunnableTask();
    /**
     * Set by getClosestDistanceToLatLng and read by getMapBubbleViewBuilder, so the bubble
     * reflects the most recent distance query.
     */
    private Link closestLastSelectedRoute;
    private LatLng closestLastSelectedPoint;

    public MapDHIManagerV2() {

    }

    public void refreshDHI() {
        // Dropping any pending run before posting debounces refreshes: a burst of camera changes
        // leads to one fetch, 500 ms after the last one.
        handler.removeCallbacks(dhiRunnableTask);
        handler.postDelayed(dhiRunnableTask, 500);
    }

    /**
     * Requires an attached activity, the construction layer toggle in the map layers repository,
     * and a zoom of at least 6; at zoom 5.9 the task clears this type instead.
     */
    private boolean shouldShowDNCRoutes(double currentZoomLevel) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

        return (aaaMapsController != null) && (aaaMapsController.getFragmentView() != null) &&
                (aaaMapsController.getFragmentView().isActivityAttached()) &&
                (getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isConstruction()) &&
                (currentZoomLevel >= DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD);
    }

    /**
     * Same conditions as the construction check, but tied to the scenic byway layer toggle.
     */
    private boolean shouldShowScenicRoutes(double currentZoomLevel) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

        return (aaaMapsController != null) && (aaaMapsController.getFragmentView() != null) &&
                (aaaMapsController.getFragmentView().isActivityAttached()) &&
                (getAAAMapsController().getAaaMapsApplicationContext().getMapLayersRepo().isScenicByway()) &&
                (currentZoomLevel >= DHI_PROJECTS_ZOOM_LEVEL_THRESHOLD);
    }

    private class DHIRunnableTask implements Runnable {
        @Override
        public void run() {
            boolean shouldShowDNCRoutes = shouldShowDNCRoutes(zoomLevel);
            boolean shouldShowScenicRoutes = shouldShowScenicRoutes(zoomLevel);

            // Disabled types are cleared before any fetch, so turning a layer off or zooming out
            // below 6 removes its lines even when the other type still triggers a request.
            if (!shouldShowDNCRoutes) {
                clearDNCRoutes();
            }
            if (!shouldShowScenicRoutes) {
                clearScenicRoutes();
            }
            if (shouldShowDNCRoutes || shouldShowScenicRoutes) {

                // The request covers the four camera corners stored by the last camera callback;
                // projects arrive later through the callback, not from this call.
                dhiAPI.fetchDHIProjectsByExtent(
                        mapCameraBounds.getNearLeft(),
                        mapCameraBounds.getFarLeft(),
                        mapCameraBounds.getNearRight(),
                        mapCameraBounds.getFarRight(),
                        new Callback<DHIProjects>() {
                            @Override
                            public void success(DHIProjects dhiProjects, Response response) {
                                // Make sure that the routes should still be displayed,
                                // because the layers may have been turned off by the
                                // time this async request comes back
                                if (shouldShowDNCRoutes(zoomLevel) || shouldShowScenicRoutes(zoomLevel)) {
                                    // Projects already on the map are skipped inside addPolylines,
                                    // so repeated fetches of overlapping extents add only new
                                    // projects.
                                    addPolylines(dhiProjects);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Nothing is retried; lines already drawn stay as they are until a
                                // later refresh.
                                Log.e(LOG_TAG, "Error fetching DHI Projects by extent");
                            }
                        }
                );
            }
        }
    }

    private void addPolylines(DHIProjects dhiProjects) {
        AAAMapsControllerV2 aaaMapsController = getAAAMapsController();

        int polylineColor = -1;
        float polylineZIndex = -1;
        // Width follows the controller's current zoom, which may differ from the stored zoomLevel
        // if the camera moved while the request was pending.
        double currentZoomLevel = aaaMapsController.getZoomLevel();
        float polylineWidth;

        if (currentZoomLevel > DHI_PROJECTS_ZOOM_LEVEL_WIDTH_CHANGE_THRESHOLD) {
            polylineWidth = DHI_POLYLINE_MAX_WIDTH;
        } else {
            polylineWidth = DHI_POLYLINE_MIN_WIDTH;
        }

        for (DHIProject dhiProject : dhiProjects.getDHIProjects()) {


            // A project's identity is its name, description, from-to text and type joined
            // together; two projects equal in all four are drawn once.
            String projectId = dhiProject.getName() + dhiProject.getDesc() + dhiProject.getFromTo() + dhiProject.getType();

            String projectIdMD5 = MD5Utils.md5(projectId);

            // Only add the polyline this DHI project isn't already on the map
            if (dhiProjectOnMap.get(projectIdMD5) == null) {

                //Ok now check to see if Dnc Scenic is disabled. If so, skip this project
                if ((DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType()) && !shouldShowDNCRoutes(currentZoomLevel)) ||
                        (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType()) && !shouldShowScenicRoutes(currentZoomLevel))) {
                    // Projects of a type whose layer is now off, or below zoom 6, are skipped
                    // without being recorded, so a later fetch can still add them.
                    continue;
                }

                if (DHIAPI.DHIProjectType.DNC.name().equalsIgnoreCase(dhiProject.getType())) {
                    polylineColor = DNC_POLYLINE_COLOR;
                    polylineZIndex = DNC_POLYLINE_Z_INDEX;
                } else if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                    polylineColor = SCENIC_POLYLINE_COLOR;
                    polylineZIndex = SCENIC_POLYLINE_Z_INDEX;
                }

                // The DHI project can have more than two LatLng points. A certain portion of
                // the project will be from one coordinate to another. A separate polyline needs
                // to be added for each portion.
                String geoValue = dhiProject.getGeo();
                // Takes the text between the first "((" and the next "))", then splits it into
                // paths at "),(": for example "X((1 2,3 4),(5 6,7 8))" yields paths "1 2,3 4" and
                // "5 6,7 8". A geometry without "((" makes the [1] index throw.
                String[] geoPaths = geoValue.split("\\(\\(")[1].split("\\)\\)")[0].split("\\),\\(");

                for (String geoPath : geoPaths) {

                    PolylineOptions polylineOptions = new PolylineOptions()
                            .color(polylineColor)
                            .zIndex(polylineZIndex)
                            .width(polylineWidth)
                            .visible(true)
                            .geodesic(true);

                    String[] geoPathPoints = geoPath.split(",");

                    for (String geoPathPoint : geoPathPoints) {

                        String[] geoPoint = geoPathPoint.split(" ");
                        // Each point is "longitude latitude" separated by one space, so "3 4"
                        // becomes LatLng(4, 3).
                        polylineOptions.add(new LatLng(Double.parseDouble(geoPoint[1]), Double.parseDouble(geoPoint[0])));
                    }

                    // Each path becomes its own polyline sharing the project's color, z-index and
                    // width.
                    Polyline polyline = aaaMapsController.addPolyLine(polylineOptions);

                    Link link = new Link();
                    link.setParentProject(dhiProject);
                    link.setPolyline(polyline);
                    link.setProjectIdMD5(projectIdMD5);

                    dhiLinksMap.put(polyline.getId(), link);
                    dhiProjectOnMap.put(projectIdMD5, dhiProject);
                }
            }
        }
    }

    public void clearDNCRoutes() {
        clearRoute(DHIAPI.DHIProjectType.DNC);
    }

    public void clearScenicRoutes() {
        clearRoute(DHIAPI.DHIProjectType.SCENIC);
    }

    private void clearRoute(DHIAPI.DHIProjectType dhiProjectType) {

        // A null type is rejected before either map is touched.
        if (dhiProjectType == null) {
            throw new IllegalArgumentException("Seriously, passing null to the project type? C'mon");
        }

        // Remove the DHI polylines that are on the map in the current extent bounds
        for (Iterator<?> iterator = dhiLinksMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry pairs = (Map.Entry) iterator.next();

            Link dhiLink = (Link) pairs.getValue();

            // Matching is by type name ignoring case, so a project typed "dnc" is cleared along
            // with DNC lines.
            if (dhiProjectType.name().equalsIgnoreCase(dhiLink.getParentProject().getType())) {

                // Remove it from the map
                dhiLink.getPolyline().remove();

                // Remove it from the data structure
                iterator.remove();
            }
        }

        // Also remove it from the dhiProjectOnMap in order to allow for this
        // dhiProject to be added in again if someone zooms in/out on the map again
        for (Iterator<?> iterator = dhiProjectOnMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry pairs = (Map.Entry) iterator.next();
            DHIProject dhiProject = (DHIProject) pairs.getValue();

            // Clearing both maps for the same type keeps them consistent: no recorded project is
            // left without its polylines.
            if (dhiProjectType.name().equalsIgnoreCase(dhiProject.getType())) {

                iterator.remove();
            }
        }
    }

    @Override
    public void onCameraChange(float zoomLevel, MapCameraBounds mapCameraBounds) {
        // Set the current zoom level to be used in corresponding add/clear methods
        this.zoomLevel = zoomLevel;
        this.mapCameraBounds = mapCameraBounds;

        // Zoom and bounds must be stored before refreshDHI, because the delayed task reads these
        // fields rather than arguments.
        refreshDHI();
    }

    @Override
    public void onRefreshLayers(float zoomLevel, MapCameraBounds mapCameraBounds) {
        // Set the current zoom level to be used in corresponding add/clear methods
        this.zoomLevel = zoomLevel;
        this.mapCameraBounds = mapCameraBounds;

        refreshDHI();
    }

    @Override
    public void loadBlankPois() {
    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {
    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String logTag) {
    }

    @Override
    public void onClose(boolean recenterMap) {
        // Clear all of the DHI Routes for every project
        clearAllRoutes();
    }

    public void clearAllRoutes() {
        // Clears construction lines first, then scenic lines; onClose calls this so closing the
        // map removes both kinds of lines and their records.
        clearDNCRoutes();
        clearScenicRoutes();
    }

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float distanceAwayFromLatLng, boolean considerMapzenConversion) {
        // Example with a 20 m limit: links whose nearest points lie 30 m and 12 m away give 12 m
        // and that link; if every link is farther than 20 m, the distance is null and no route is
        // remembered.
        if (!dhiLinksMap.isEmpty()) {
            Float closestDistance = null;
            Link closestRoute = null;
            LatLng closestPoint = null;
            for (Link link : dhiLinksMap.values()) {
                // Distance is measured to the nearest point on the polyline's segments, not just
                // to its vertices.
                LatLng nearestPoint = findNearestPoint(latLng, link.getPolyline().getPoints());
                float currentDistance = GlobalUtilities.getDistanceBetweenPoint(nearestPoint, latLng, DistanceUnits.METERS);
                // Skip points whose distance is reported as -1
                if (currentDistance == -1) {
                    continue;
                }
                if (closestDistance == null) { // No distances have been computed yet, so set the initial values
                    if (currentDistance <= distanceAwayFromLatLng) {
                        closestDistance = currentDistance;
                        closestRoute = link;
                        closestPoint = nearestPoint;
                    }
                } else if (currentDistance < closestDistance && currentDistance <= distanceAwayFromLatLng) {
                    closestDistance = currentDistance;
                    closestRoute = link;
                    closestPoint = nearestPoint;
                }
            }
            // These are overwritten even when nothing is within range, which clears any earlier
            // selection.
            closestLastSelectedRoute = closestRoute;
            closestLastSelectedPoint = closestPoint;
            return new ItemDistance(closestDistance, MapDHIManagerV2.class.getSimpleName());
        }

        // With no lines on the map the result carries a null distance and the selection is
        // cleared.
        closestLastSelectedRoute = null;
        closestLastSelectedPoint = null;

        return new ItemDistance(null, MapDHIManagerV2.class.getSimpleName());
    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float distanceAwayFromLatLng, String markerName) {
        DHIProjectDetailsViewBuilder viewBuilder = null;
        AAAMapsControllerV2 aaaMapsControllerV2 = getAAAMapsController();
        // Returns null unless the activity is attached and a previous getClosestDistanceToLatLng
        // call selected a route.
        if (aaaMapsControllerV2 != null && aaaMapsControllerV2.getFragmentView() != null && aaaMapsControllerV2.getFragmentView().isActivityAttached()) {
            LatLng latLngToUse = latLng;
            // The bubble anchors at the snapped point on the line when one was found, otherwise at
            // the tapped position.
            if (closestLastSelectedPoint != null) {
                latLngToUse = closestLastSelectedPoint;
            }
            if (closestLastSelectedRoute != null) {
                FragmentActivity fragmentActivity = getAAAMapsController().getFragmentView().getHostActivity();
                DHIProject dhiProject = closestLastSelectedRoute.getParentProject();
                // Scenic projects get a named bubble and a scenic analytics tag; every other type,
                // including DNC, gets the construction bubble and tag.
                if (DHIAPI.DHIProjectType.SCENIC.name().equalsIgnoreCase(dhiProject.getType())) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(fragmentActivity, "logTTPMapPageView", "TTPScenicBywayInfo");
                    ScenicProjectDescriptionViewBuilder scenicProjectDescriptionViewBuilder = new ScenicProjectDescriptionViewBuilder(fragmentActivity, latLngToUse, null);
                    scenicProjectDescriptionViewBuilder.setDhiProjectName(dhiProject.getName());
                    viewBuilder = scenicProjectDescriptionViewBuilder;
                } else {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(fragmentActivity, "logTTPMapPageView", "TTPConstructionInfo");
                    viewBuilder = new DNCProjectDescriptionViewBuilder(fragmentActivity, latLngToUse, null);
                }
                viewBuilder.setDhiProjectLocation(dhiProject.getFromTo());
                viewBuilder.setDhiProjectDescription(dhiProject.getDesc());
                viewBuilder.setTag(MapDHIManagerV2.class.getSimpleName());
            }
        }
        return viewBuilder;
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    @Override
    public void firstLoadComplete() {

    }

    /**
     * Walks each consecutive pair of points plus the pair from the last point back to the first,
     * keeps the pair with the smallest PolyUtil.distanceToLine, and returns the projection onto
     * it; null inputs or an empty list return latLng unchanged.
     */
    private LatLng findNearestPoint(LatLng latLng, List<LatLng> polylinePoints) {
        if (latLng == null || polylinePoints == null) {
            return latLng;
        }
        LatLng nearestPointFromPointsOnLine = latLng;
        double distanceOnNearestPointFromPointsOnLine = -1;
        for (int i = 0; i < polylinePoints.size(); i++) {
            LatLng nodeA = polylinePoints.get(i);
            LatLng nodeB = (i + 1 < polylinePoints.size()) ? polylinePoints.get(i + 1) : polylinePoints.get(0);
            double distanceBetweenLatLngAndNodeAAndNodeB = PolyUtil.distanceToLine(latLng, nodeA, nodeB);

            // -1 marks that no segment has been measured yet, so the first segment is always
            // taken.
            if (distanceOnNearestPointFromPointsOnLine == -1 || distanceBetweenLatLngAndNodeAAndNodeB < distanceOnNearestPointFromPointsOnLine) {
                nearestPointFromPointsOnLine = findNearestPoint(latLng, nodeA, nodeB);
                distanceOnNearestPointFromPointsOnLine = distanceBetweenLatLngAndNodeAAndNodeB;
            }
        }
        return nearestPointFromPointsOnLine;
    }

    // Projects p onto the segment start-end and returns the closest point on that segment
    private LatLng findNearestPoint(LatLng p, LatLng start, LatLng end) {
        // A zero-length segment would divide by zero below, so its single point is the answer.
        if (start.equals(end)) {
            return start;
        }

        double s0lat = Math.toRadians(p.latitude);
        double s0lng = Math.toRadians(p.longitude);
        double s1lat = Math.toRadians(start.latitude);
        double s1lng = Math.toRadians(start.longitude);
        double s2lat = Math.toRadians(end.latitude);
        double s2lng = Math.toRadians(end.longitude);

        double s2s1lat = s2lat - s1lat;
        double s2s1lng = s2lng - s1lng;
        // u is the position of p's projection along start to end, treating radian latitude and
        // longitude as flat coordinates; for example start (0,0), end (0,2) and p (1,1) give u =
        // 0.5 and the point (0,1).
        double u = ((s0lat - s1lat) * s2s1lat + (s0lng - s1lng) * s2s1lng)
                / (s2s1lat * s2s1lat + s2s1lng * s2s1lng);
        // Clamping keeps the result on the segment: a u of -0.3 returns start and 1.4 returns end.
        if (u <= 0) {
            return start;
        }
        if (u >= 1) {
            return end;
        }

        // Interpolating in degrees gives the same point as in radians, since the conversion is
        // linear.
        return new LatLng(start.latitude + (u * (end.latitude - start.latitude)), start.longitude + (u * (end.longitude - start.longitude)));
    }

}
