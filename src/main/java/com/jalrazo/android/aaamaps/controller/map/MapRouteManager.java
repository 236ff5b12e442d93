/*
 * Draws the saved itinerary route on the map as numbered pin markers and blue polyline segments,
 * and removes it again when the map closes. onInitMap either opens a pending route-to location or
 * loads the saved route file, then registers a local broadcast receiver. That receiver can redraw
 * the route or move a red maneuver-point circle, whose radius is rescaled on each camera change.
 * Markers, their card bitmaps and the polylines are shared state that clearRoute empties before
 * every redraw. Shared-route events fetch route details from the server, save them as the current
 * itinerary and open the routing dialog.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RouteSharingFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingFragment;
import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.RouteDetailsResponse;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.model.routing.SharedRouteEvent;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.itinerary.CurrentItineraryRepo;
import com.jalrazo.android.aaamaps.service.myroute.RouteManagerAPI;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Map layer for the current route; besides drawing, it answers the controller's nearest-item and
 * info-card queries for the route's pins.
 */
public class MapRouteManager extends MapManager {

    private static final String TAG = MapRouteManager.class.getSimpleName();

    /**
     * Key of a boolean extra on an Update_Route broadcast; when true the receiver reloads the
     * whole saved route.
     */
    public static String Refresh_Route = "Refresh_Route";
    /**
     * Key of a boolean extra asking to redraw the maneuver circle at the "lat"/"lng" double
     * extras; checked only when Refresh_Route is false.
     */
    public static String Refresh_Maneuver_Pt = "Refresh_Maneuver_Pt";
    /**
     * Intent action the receiver is registered for in startListening.
     */
    public static String Update_Route = "Update_Route";
    /**
     * Opaque blue for every route segment.
     */
    public static int POLYLINE_COLOR = Color.argb(255, 0, 0, 255);
    public static float POLYLINE_Z_INDEX = 2;
    public static float POLYLINE_WIDTH = 14;
    /**
     * Padding in dp around the route bounds when zooming; converted to pixels before use.
     */
    public static int routeExtendsPadding = 100;
    /**
     * Maximum points held in one polyline before it is flushed to the map and a new segment
     * begins.
     */
    private static final int PolyLine_Point_Limit = 1000;

    private CurrentItineraryRouteRepo currentItineraryRouteRepo;
    private CurrentItineraryRepo currentItineraryRepo;
    /**
     * Single red circle marking the current maneuver point; replaced, not added to, on each
     * refresh.
     */
    private Circle maneuverPt;
    private List<Polyline> routeSegmentPolylines = new LinkedList<>();
    private List<Marker> routePointMarkers = new LinkedList<>();
    /**
     * Card bitmaps keyed by Marker id, filled in addMarker and read by getMapBubbleViewBuilder;
     * cleared together with routePointMarkers.
     */
    private HashMap<String, Bitmap> routePointMarkerBitmapCache = new HashMap<>();
    /**
     * Id of the last shared route fetched, so a repeated event for the same id is ignored; reset
     * when no saved route file exists.
     */
    private String lastSharedRouteId;

    private BroadcastReceiver routeMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts may arrive after the fragment detached, so map work runs only while its
            // activity is attached.
            if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                if(intent.getBooleanExtra(Refresh_Route, false)) {
                    displaySavedRouteIfExists();
                } else if(intent.getBooleanExtra(Refresh_Maneuver_Pt, false)) {
                    // Removing the previous circle first keeps at most one maneuver point on the
                    // map.
                    if(maneuverPt != null) {
                        maneuverPt.remove();
                    }
                    // Missing extras default to 0, which places the circle at latitude 0,
                    // longitude 0.
                    LatLng location = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
                    // Radius comes from the current zoom so the circle keeps a steady on-screen
                    // size; onCameraChange recomputes it the same way.
                    double radius = GlobalUtilities.getScaledCircleRadius(getAAAMapsController().getZoomLevel());
                    CircleOptions circleOptions = new CircleOptions()
                            .center(location)
                            .radius(radius)
                            .strokeColor(Color.RED)
                            .fillColor(Color.RED);
                    maneuverPt = getAAAMapsController().addCircle(circleOptions);
                }
            }
        }
    };

    @Override
    public void setAAAMapsController(AAAMapsController aaaMapsController) {
        super.setAAAMapsController(aaaMapsController);
        // Both repositories are read from the application context here, so this must run before
        // onInitMap or any route loading uses them.
        this.currentItineraryRouteRepo =  aaaMapsController.getAaaMapsApplicationContext().getCurrentItineraryRouteRepo();
        this.currentItineraryRepo =  aaaMapsController.getAaaMapsApplicationContext().getCurrentItineraryRepo();
    }

    /**
     * Returns whether a route file exists, not whether it loaded; drawing happens later in the
     * callback.
     */
    private boolean displaySavedRouteIfExists() {
        // Clearing first stops a reload from stacking a second set of markers and polylines on the
        // old ones.
        clearRoute();
        boolean hasRouteFile = this.currentItineraryRouteRepo.hasRouteFile();
        if(hasRouteFile) {
            this.currentItineraryRouteRepo.loadRouteFile(context, new CurrentItineraryRouteRepo.LoadItineraryRouteCallback() {
                @Override
                public void onRouteLoaded(Route route) {
                    // Rechecks attachment because the fragment can detach before the route
                    // finishes loading.
                    if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                        if (route != null) {
                            addMarkers(route);
                            addRoutePolyLine(route);

                            // Zooming needs at least two stops with both an origin and a
                            // destination.
                            if (route.getItinerary().size() > 1) {
                                AddressLocation startLocation = route.getItinerary().getOrigin();
                                AddressLocation endLocation = route.getItinerary().getDestination();


                                if (startLocation != null && endLocation != null) {

                                    LatLngBounds latLngBounds = route.getRouteBounds();

                                    if (latLngBounds != null) {
                                        int padding = GlobalUtilities.getPixelsFromDp(context, routeExtendsPadding);
                                        getAAAMapsController().zoomToLatLngBounds(latLngBounds, padding, false);
                                        // On a successful load, first load is marked complete only
                                        // here, after the camera has moved, so a route with no
                                        // bounds leaves it unset in this callback.
                                        setFirstLoadComplete(true);
                                    }


                                }

                            }
                        }
                    }
                }

                @Override
                public void onRouteLoadedError() {
                    setFirstLoadComplete(true);
                }
            });
        } else {
            // No saved route, so forget the last shared id; the same shared route can then be
            // fetched again.
            lastSharedRouteId = null;
            setFirstLoadComplete(true);
        }

        return hasRouteFile;
    }

    @Override
    public void onCameraChange(float zoom, MapCameraBounds mapBoundingBox) {
        if(maneuverPt!= null) {
            double radius = GlobalUtilities.getScaledCircleRadius(zoom);
            maneuverPt.setRadius(radius);
        }
    }

    @Override
    public void onInitMap(Object map) {
        // A pending route-to location takes priority; the saved route is shown only when none is
        // pending.
        if(!routeToPendingLocationIfExists()) {
            displaySavedRouteIfExists();
        }
        // The receiver is registered only after the initial route work, and onClose unregisters
        // it.
        startListening();
    }

    /**
     * Consumes the pending location by setting it to null, so it is routed at most once; returns
     * true when it did so.
     */
    private boolean routeToPendingLocationIfExists() {
        boolean result = false;
        LatLng pendingLocation = currentItineraryRouteRepo.getPendingRouteToLocation();
        if(pendingLocation != null) {
            getAAAMapsController().getFragmentView().mapRouteToCoordinate(pendingLocation);
            currentItineraryRouteRepo.setPendingRouteToLocation(null);
            result = true;
        }
        return result;
    }

    @Override
    public void onClose(boolean isReset) {
        clearRoute();
        stopListening();
    }

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng position, Float timeZoneShift, boolean showCompassVisibleState) {
        Float closestDistance = null;
        if(routePointMarkers.size() > 0) {
            for (Marker marker : routePointMarkers) {
                if (marker != null && marker.getPosition() != null) {
                    Float latLngDistance = GlobalUtilities.getDistanceBetweenPoint(marker.getPosition(), position, DistanceUnits.METERS);
                    // Only pins strictly closer than timeZoneShift meters are candidates.
                    if(latLngDistance < timeZoneShift) {
                        if (closestDistance == null || latLngDistance < closestDistance) {
                            closestDistance = latLngDistance;
                        }
                    }
                }
            }
        }
        return new ItemDistance(closestDistance, MapRouteManager.class.getSimpleName());
    }

    /**
     * Same search as getClosestDistanceToLatLng but returns the marker itself, or null when none
     * lies within timeZoneShift meters.
     */
    private Marker getClosestMarker(LatLng position, Float timeZoneShift) {
        Marker closestMarker = null;
        Float closestDistance = null;
        if(routePointMarkers.size() > 0) {
            for (Marker marker : routePointMarkers) {
                if (marker != null && marker.getPosition() != null) {
                    Float latLngDistance = GlobalUtilities.getDistanceBetweenPoint(marker.getPosition(), position, DistanceUnits.METERS);
                    if(latLngDistance < timeZoneShift && (closestDistance == null || latLngDistance < closestDistance)) {
                        closestMarker = marker;
                        closestDistance = latLngDistance;
                    }
                }
            }
        }
        return closestMarker;
    }



    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng location, Float timeZoneShift, String taskId) {
        SearchLocationCardViewBuilder viewBuilder = null;

        if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

            Marker markerForRoutePoint = getClosestMarker(location, timeZoneShift);

            if (markerForRoutePoint != null) {

                // The card's location is rebuilt from the marker's title and position, since
                // markers keep no other link to the itinerary.
                GeocodedLocation geocodedLocation = new GeocodedLocation();
                geocodedLocation.setSingleLineAddress(markerForRoutePoint.getTitle());
                geocodedLocation.setLat(String.valueOf(markerForRoutePoint.getPosition().latitude));
                geocodedLocation.setLng(String.valueOf(markerForRoutePoint.getPosition().longitude));

                AAAMapsApplicationContext aaaMapsApplicationContext = getAAAMapsController().getAaaMapsApplicationContext();
                viewBuilder = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, geocodedLocation, null);
                viewBuilder.setViewParent(null)
                        .setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setOffsetType1(BusinessCard.OFFSET_TYPE.PIN)
                        .setBitmap1(routePointMarkerBitmapCache.get(markerForRoutePoint.getId()))
                        .setBackGroundColorResId(R.color.white);

                // Tagging the builder with the location lets the card's buttons find the point
                // they act on.
                viewBuilder.setTag(geocodedLocation);
            }
        }
        return viewBuilder;
    }

    /**
     * Removes the maneuver circle, every pin and every polyline segment, and empties the bitmap
     * cache with the markers so stale ids do not linger.
     */
    private void clearRoute() {
        if(maneuverPt != null) {
            maneuverPt.remove();
        }
        if(routePointMarkers != null) {
            for(Marker routePointMarker: routePointMarkers) {
                if(routePointMarker != null) {
                    routePointMarker.remove();
                }
            }
            routePointMarkers.clear();
            routePointMarkerBitmapCache.clear();
        }
        for(Polyline route: routeSegmentPolylines ) {
            route.remove();
        }
        routeSegmentPolylines.clear();
    }

    /**
     * Route points come as [lng, lat] pairs; skip flips on every point, including across list
     * boundaries, so only the 1st, 3rd, 5th and later points are drawn.
     */
    private void addRoutePolyLine(Route route) {
        List<LatLng> points = new LinkedList<>();
        boolean skip = true;
        // state1/state2 hold the lat/lng of the last point of a flushed segment so the next
        // segment can start from it.
        Float state1 = null;
        Float state2 = null;
        for( List<List<Float>> ptsForType: route.getRoutePts()) {
            for(List<Float> polypoint: ptsForType) {
                if(skip) {
                    // Re-adding the carried point joins consecutive segments without a gap; with a
                    // 1000-point limit, segment one holds points 1..1000 and segment two starts
                    // again at point 1000.
                    if(state1 != null && state2 != null) {
                        points.add(new LatLng(state1.floatValue(), state2.floatValue()));
                        state1 = null;
                        state2 = null;
                    }
                    float lat = polypoint.get(1);
                    float lng = polypoint.get(0);
                    points.add(new LatLng(lat, lng));
                    // addLinePointsToMap clears the list, so the size hits a multiple of the limit
                    // again only after another full segment.
                    if(points.size()%PolyLine_Point_Limit == 0){
                       state1 = lat;
                       state2 = lng;
                       addLinePointsToMap(points);
                    }
                }
                skip = !skip;
            }
        }

        // Flushes the remainder; if the loop ended just after a flush the list is empty and
        // nothing is added.
        if(points.size() > 0) {
            addLinePointsToMap(points);
        }

        Log.d(TAG,"Segment Count "+routeSegmentPolylines.size());

    }

    /**
     * Turns the points into one styled polyline, records it for clearRoute, and clears the
     * caller's list in place, which addRoutePolyLine relies on.
     */
    private void addLinePointsToMap(List<LatLng> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(POLYLINE_COLOR);
        polylineOptions.width(POLYLINE_WIDTH);
        polylineOptions.zIndex(POLYLINE_Z_INDEX);
        for(LatLng latLng: points) {
            polylineOptions.add(latLng);
        }
        Polyline polyline = getAAAMapsController().addPolyLine(polylineOptions);
        routeSegmentPolylines.add(polyline);
        points.clear();
    }

    /**
     * Adds a pin for each non-via itinerary point; stops early when the route or its origin is
     * missing.
     */
    private void addMarkers(Route route) {

        Log.e(TAG, "syncPins() called");

        if (route == null) {
            return;
        }

        if (route.itinerary.getOrigin() == null) {
            Log.e(TAG, "route.getOrigin() == null ");
            return;
        }

        // Two for origin and destination plus every stopover and via; with 1 stopover and 2 vias
        // the loop visits indexes 0 to 4.
        int pointCount = 2;
        int stopoverCount = route.itinerary.getStopoverCount();
        Log.e(TAG, "stopoverCount is " + stopoverCount);

        int viaCount = route.itinerary.getViaCount();
        pointCount += stopoverCount + viaCount;

        Log.e(TAG, "stopover + via count is " + pointCount);

        // used to show a warning if one or more were missing
        boolean someMissing = false;


        for (
            Integer i = 0;
            i < pointCount;
            i=i+1
            ) {

            AddressLocation addressLocation = route.itinerary.getLocAtIndex(i);

                // A gap in the itinerary is skipped but remembered so one warning can be shown
                // after the loop.
                if (addressLocation == null) {
                    someMissing = true;

                    continue;
                }
                Log.v(TAG, "loc at index " + i + " is " + addressLocation.getAddress());


            if (addressLocation.isVia()) { //only add stopovers to markers
                continue;
            }
            // Each marker added to the map is stored for clearRoute and the nearest-pin lookups.
            routePointMarkers.add(addMarker(route.itinerary, i));

        }

        if (
                someMissing
                && (getAAAMapsController() != null)
                && (getAAAMapsController().getFragmentView() != null)
                && getAAAMapsController().getFragmentView().isActivityAttached()
                ) {
                // Duration 0 is Toast.LENGTH_SHORT; the toast is shown only while the activity is
                // attached.
                Toast.makeText(
                        getAAAMapsController().getFragmentView().getHostActivity(),
                        "One or more markers could not be added to the map.",0)
                        .show();
        }

    }

    /**
     * Expects a non-null location at index; addMarkers filters out nulls before calling.
     */
    private Marker addMarker(Itinerary itinerary, int index) {

        AAAMapsController aaaMapsController = getAAAMapsController();

        AddressLocation addressLocation = itinerary.getLocAtIndex(index);

        MarkerOptions options = new MarkerOptions()
                .position(addressLocation.getSpotLocation().getLatLng())
                .title(addressLocation.getAddress())
                .snippet(addressLocation.getName())
                .icon(getIconForRoutePoint(itinerary, index));
        Marker marker = aaaMapsController.addMarker(options);
        // Shows the pin's title and snippet at once rather than waiting for a tap.
        marker.showInfoWindow();
        // A second copy of the pin bitmap is stored by marker id because a BitmapDescriptor cannot
        // be read back for the info card.
        routePointMarkerBitmapCache.put(marker.getId(), getBitmapForRoutePoint(itinerary, index));
        return marker;
    }

    /**
     * Pin type 0 selects the origin drawable, 3 the destination drawable, and any other type the
     * stopover drawable; the itinerary letter for the index is painted on top.
     */
    private BitmapDescriptor getIconForRoutePoint(Itinerary itinerary, int index) {
        Resources resources = context.getResources();
        int type = itinerary.getPinType(index);
        String iconName = "route_stopover";
        switch (type) {
            case 0:
                iconName = "route_origin";
                break;
            case 3:
                iconName = "route_destination";
                break;
            case 1:
            case 2:
                break;
            default:
        }

        // The drawable is looked up by name at runtime, so renaming one of these resources breaks
        // it without a compile error.
        int resId = resources.getIdentifier(iconName, "drawable", context.getPackageName());
        String text = itinerary.getCharForItineraryPosition(index);
        Bitmap bitmap = drawTextToBitmap(context, resId, text);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same drawing as getIconForRoutePoint, returned as a raw Bitmap for the info card instead of
     * a map icon.
     */
    private Bitmap getBitmapForRoutePoint(Itinerary itinerary, int index) {
        Resources resources = context.getResources();
        int type = itinerary.getPinType(index);
        String iconName = "route_stopover";
        switch (type) {
            case 0:
                iconName = "route_origin";
                break;
            case 3:
                iconName = "route_destination";
                break;
            case 1:
            case 2:
                break;
            default:
        }

        int resId = resources.getIdentifier(iconName, "drawable", context.getPackageName());
        String text = itinerary.getCharForItineraryPosition(index);
        Bitmap bitmap = drawTextToBitmap(context, resId, text);

        return bitmap;
    }
    
    /**
     * Decodes the drawable, makes a mutable copy and paints gText on it in bold white; a null text
     * returns the plain icon copy.
     */
    private Bitmap drawTextToBitmap(Context gContext, int gResId, String gText) {

        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        if (gText != null) {
            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - white
            paint.setColor(Color.rgb(255, 255, 255));
            // text size in pixels
            paint.setTextSize((int) (20 * scale));

            paint.setFakeBoldText(true);

            // draw text horizontally centered on the Canvas
            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);


            // Centers horizontally; for a 100x120 px pin and 24x30 px text bounds, x = round(76 *
            // 0.5) = 38.
            int x = (int) Math.round((bitmap.getWidth() - bounds.width()) * 0.5);
            // Baseline sits above the middle, into the pin head; with the same sizes, y =
            // round(150 * 0.35) = round(52.5) = 53.
            int y = (int) Math.round((bitmap.getHeight() + bounds.height()) * 0.35);
            canvas.drawText(gText, x, y, paint);
        }

        return bitmap;
    }

    /**
     * Receives only Update_Route broadcasts sent through LocalBroadcastManager for this app.
     */
    public void startListening() {
        IntentFilter filter = new IntentFilter(Update_Route);
        LocalBroadcastManager.getInstance(context).registerReceiver(routeMessageReceiver, filter);
    }

    /**
     * Paired with startListening through onClose so the receiver does not outlive the map.
     */
    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(routeMessageReceiver);
    }

    @Override
    public void onContentShared(SharedContentEvent event) {
        // check for a route sharing event; install new route if needed
        if(event instanceof SharedRouteEvent) {
            final SharedRouteEvent sharedRouteEvent = (SharedRouteEvent) event;
            final String routeid = sharedRouteEvent.getRouteid();
            if(Strings.notEmpty(routeid) && !routeid.equals(lastSharedRouteId)) {
                Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.retrieving_shared_route_message, Toast.LENGTH_LONG).show();
                try {
                    // The listener's results are posted to the UI thread, and attachment is
                    // checked again inside each Runnable because it may change before it runs.
                    RouteManagerAPI.getRouteDetails(new RouteManagerAPI.RouteDetailsResultListener() {
                        @Override
                        public void success(final RouteDetailsResponse routeDetailsResponse) {
                            if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                                getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                                            if (routeDetailsResponse != null) {
                                                // A return code of "0" is treated as success; any
                                                // other code or a null response shows the load-error
                                                // toast.
                                                if("0".equals(routeDetailsResponse.getRetCode())) {
                                                    Itinerary itinerary = new Itinerary();
                                                    for(Location location: routeDetailsResponse.getLocations()) {
                                                        String latString = location.getLat();
                                                        String lngString = location.getLong();
                                                        boolean isVia = "true".equals(location.getVia());
                                                        AddressLocation addressLocation;
                                                        // Coordinates are parsed only when both lat and lng
                                                        // are non-empty; otherwise the location carries only
                                                        // its address.
                                                        if(Strings.notEmpty(latString) && Strings.notEmpty(lngString)) {
                                                            addressLocation = new AddressLocation(isVia, location.getSingleLineAddress(), new LatLong(Double.valueOf(latString), Double.valueOf(lngString)));
                                                        } else {
                                                            addressLocation = new AddressLocation(isVia, location.getSingleLineAddress());
                                                        }
                                                        itinerary.add(addressLocation);
                                                    }
                                                    // The itinerary is tidied before saving so the
                                                    // repository and dialog get it without empty
                                                    // entries.
                                                    itinerary.collapseItinerary();
                                                    itinerary.removeEmptyLocations();
                                                    itinerary.toJson();
                                                    try {
                                                        currentItineraryRepo.setItinerary(getAAAMapsController().getFragmentView().getHostActivity(), itinerary);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Avoid-highway, ferry and toll flags from the share
                                                    // are applied as temporary route options only when
                                                    // the event carries them.
                                                    if(sharedRouteEvent.isRouteOptionsAvailable()) {
                                                        getAAAMapsController().getAaaMapsApplicationContext().getRouteOptionsRepo().applyTempSettings(sharedRouteEvent.isAvoidHighways(), sharedRouteEvent.isAvoidFerries(), sharedRouteEvent.isAvoidTolls());
                                                    }
                                                    // Recorded once the response is handled, so a
                                                    // repeated event for this id will not fetch it
                                                    // again.
                                                    lastSharedRouteId = routeid;
                                                    if(!getAAAMapsController().getFragmentView().getHostActivity().isFinishing()) {
                                                        RoutingFragment fragment = RoutingFragment.newInstance(itinerary, RoutingFragment.DirectionsType.ITINERARY);
                                                        fragment.setDialogFragmentListener(new DialogFragmentListener() {
                                                            @Override
                                                            public void onDialogFragmentButtonClicked(int button) { } //ignore

                                                            @Override
                                                            public void onDialogFragmentMessage(Bundle bundle) {
                                                                // The dialog asks for a route refresh by sending a
                                                                // bundle with UpdateRoute set to true.
                                                                if (bundle.getBoolean("UpdateRoute") && getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                                                                    try {
                                                                        getAAAMapsController().getFragmentView().updateRoutePager();
                                                                    } catch (IllegalStateException e) {
                                                                        //ignore
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onDialogFragmentMenuClicked(int menuItem) { } //ignore
                                                        });
                                                        try {
                                                            // Showing a fragment after the activity saved its
                                                            // state throws IllegalStateException, which is
                                                            // swallowed so the saved itinerary is kept.
                                                            fragment.show(getAAAMapsController().getFragmentView().getHostActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                                                        } catch (IllegalStateException e) { } //ignore
                                                    }
                                                } else {
                                                    Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    }
                                });


                            }
                        }

                        @Override
                        public void failure(final Request request, final IOException e) {
                            if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                                getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(final String message) {
                            if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
                                getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(message != null) {
                                            Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    }, RouteSharingFragment.SOCIAL_SHARING_USER_NAME, routeid);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Error Getting route details from the server");
                }
            }
        }
    }

    @Override
    public void firstLoadComplete() {}

    @Override
    public void loadBlankPois() {}

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        // Route pins are not excluded as hidden markers.
        return false;
    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String taskId) { } //not used

    @Override
    public void onMapSubMarkerManagerMessage(String message) { } //not used

    @Override
    public void onZoomedOutAreaSearch() { } //not used
}
