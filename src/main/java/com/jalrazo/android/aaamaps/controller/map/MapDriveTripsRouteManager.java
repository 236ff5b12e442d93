/*
 * Draws a drive trip taken from DriveTripRouteRepo: a numbered marker at each segment's origin, a
 * destination marker at the end of the last segment, and each segment's route as one or more
 * polylines. It then zooms to the selected segment's itinerary, or to every itinerary when no
 * segment is selected. setAAAMapsController must run before onInitMap, because it supplies the
 * repository. Route-point markers are kept in a list for distance lookups, and their bitmaps are
 * cached by marker id so the bubble card can show the same image.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.drivetrips.Segment;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapDriveTripsRouteManager extends MapManager {

    /**
     * Opaque pure blue (alpha 255, red 0, green 0, blue 255).
     */
    public static int POLYLINE_COLOR = Color.argb(255, 0, 0, 255);
    public static float POLYLINE_WIDTH = 14f;
    /**
     * Polylines draw above map overlays that have a lower z-index.
     */
    public static float POLYLINE_Z_INDEX = 2;


    /**
     * Padding in dp around the trip bounds, converted to pixels before zooming.
     */
    static int tripExtendsPadding = 100;

    private static final String TAG = "MapDriveTripsRouteManager";

    private DriveTripRouteRepo driveTripRouteRepo;

    /**
     * Every polyline added to the map, including each chunk of a split route.
     */
    private List<Polyline> routeSegmentPolylines = new LinkedList<>();

    /**
     * Largest number of points that one polyline holds; longer routes are flushed into several
     * polylines.
     */
    private int PolyLine_Point_Limit = 1000;

    // markers kept to speed up the search for the closest route point
    private List<Marker> routePointMarkers = new LinkedList<>();

    /**
     * Keyed by marker id; holds a bitmap drawn separately from the marker icon but with the same
     * label and drawable.
     */
    private Map<String, Bitmap> routePointMarkerBitmapCache = new HashMap<>();


    @Override
    public void setAAAMapsController(AAAMapsController controller) {
        super.setAAAMapsController(controller);
        // The repository comes from the application context behind the controller, so it is set as
        // soon as a controller is attached.
        this.driveTripRouteRepo = controller.getAaaMapsApplicationContext().getDriveTripRouteRepo();

    }

    @Override
    public void onInitMap(Object info) {

        addTripToMap();
    }

    @Override
    public void loadBlankPois() {

    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {

    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String managerName) {

    }

    @Override
    public void onZoomedOutAreaSearch() {
    }

    @Override
    public void firstLoadComplete() {
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers(){ return false;}

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float distanceInMeters, boolean showPlusIndicatorToLowerIds) {
        // A point counts only when it is strictly inside distanceInMeters; minDistance stays null
        // when no point qualifies.
        Float minDistance = null;
        if (routePointMarkers.size() > 0) {
            for (Marker routePointMarker : routePointMarkers) {
                if (routePointMarker != null && routePointMarker.getPosition() != null) {
                    float distance = GlobalUtilities.getDistanceBetweenPoint(routePointMarker.getPosition(), latLng, DistanceUnits.METERS);
                    if (distance < distanceInMeters && (minDistance == null || distance < minDistance)) {
                        minDistance = distance;
                    }
                }
            }
        }

        // The result is tagged with this class's simple name, with a null distance when nothing
        // was in range.
        return new ItemDistance(minDistance, MapDriveTripsRouteManager.class.getSimpleName());
    }


    /**
     * Returns the last marker in list order that lies within range, not the nearest one. With
     * markers at 30 m and then 10 m and a 50 m range, it returns the 10 m one only because that
     * one comes later.
     */
    private Marker getClosestMarker(LatLng latLng, Float distanceInMeters) {
        Marker marker = null;
        if (routePointMarkers.size() > 0) {
            for (Marker routePointMarker : routePointMarkers) {
                if (routePointMarker != null && routePointMarker.getPosition() != null) {
                    float distance = GlobalUtilities.getDistanceBetweenPoint(routePointMarker.getPosition(), latLng, DistanceUnits.METERS);
                    if (distance < distanceInMeters) {
                        marker = routePointMarker;
                    }
                }
            }
        }

        return marker;
    }


    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng LatLng, Float distanceInMeters, String itemTypeMarkerSelected) {
        SearchLocationCardViewBuilder viewBuilder = null;

        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {

            Marker marker = getClosestMarker(LatLng, distanceInMeters);

            if (marker != null) {

                // The card location is built from the marker's title and its position, stored as
                // strings.
                GeocodedLocation markerLocation = new GeocodedLocation();
                markerLocation.setSingleLineAddress(marker.getTitle());
                markerLocation.setLat(String.valueOf(marker.getPosition().latitude));
                markerLocation.setLng(String.valueOf(marker.getPosition().longitude));

                AAAMapsApplicationContext applicationContext = getAAAMapsController().getAaaMapsApplicationContext();
                viewBuilder = new SearchLocationCardViewBuilder(applicationContext, markerLocation, null);

                // The card offers Route, Clear and Save buttons and shows the cached bitmap for
                // this marker's id.
                viewBuilder.setViewParent(null).setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setOffsetType1(BusinessCard.OFFSET_TYPE.PIN)
                        .setBitmap1(routePointMarkerBitmapCache.get(marker.getId()))
                        .setBackGroundColorResId(R.color.white);

                // The location is kept as the view's tag for whoever handles the card's buttons.
                viewBuilder.setTag(markerLocation);
            }
        }
        return viewBuilder;
    }


    private void addTripToMap() {
        // Markers are added first, and then a polyline for each segment that has a route.
        addMarkers(driveTripRouteRepo.getSegments());

        for (Segment segment : driveTripRouteRepo.getSegments()) {
            if (segment.getRoute() != null) {
                addRoutePolyLine(segment.getRoute());
            }
        }

        // The bounds can be null when no itinerary has points.
        LatLngBounds bounds = getLatLngBounds(driveTripRouteRepo.getSegments(), driveTripRouteRepo.getSelectedSegmentId());

        int paddingInPixel = GlobalUtilities.getPixelsFromDp(context, tripExtendsPadding);

        getAAAMapsController().zoomToLatLngBounds(bounds, paddingInPixel, false);
    }


    /**
     * With a selected tag, only the first segment whose tag matches is used, and the method
     * returns at once, giving null if that segment has no points. Without one, every segment with
     * an itinerary and a tag is included.
     */
    private LatLngBounds getLatLngBounds(List<Segment> segments, String selectedSegment) {

        LatLngBounds.Builder Builder = new LatLngBounds.Builder();
        boolean hasPoints = false;
        if (selectedSegment != null) {
            for (Segment segment : segments) {
                if (segment.getItinerary() != null && segment.getTag()!=null &&(segment.getTag().equals(selectedSegment))) {
                    Itinerary itinerary = segment.getItinerary();
                    if (itinerary != null && itinerary.getAll() != null) {
                        for (AddressLocation addressLocation : itinerary.getAll()) {
                            Builder.include(new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude()));
                            hasPoints = true;
                        }
                    }
                    return hasPoints ? Builder.build() : null;
                }
            }
        } else {
            for (Segment segment : segments) {
                if (segment.getItinerary() != null && segment.getTag()!=null) {
                    Itinerary itinerary = segment.getItinerary();
                    if (itinerary != null && itinerary.getAll() != null) {
                        for (AddressLocation addressLocation : itinerary.getAll()) {
                            Builder.include(new LatLng(addressLocation.getLatitude(), addressLocation.getLongitude()));
                            hasPoints = true;
                        }
                    }
                }
            }
        }
        return hasPoints ? Builder.build() : null;
    }

    /**
     * The origin of the segment at index i is labelled i + 1, and the last segment also gets its
     * destination with no label. Three segments give markers 1, 2, 3 and a destination marker. A
     * skipped segment still uses up its number, so if the second is skipped the labels are 1 and
     * 3.
     */
    private void addMarkers(List<Segment> segments) {
        int segmentIndex = 0;

        for (Segment segment : segments) {
            if (segment.getItinerary() != null && segment.getItinerary().getOrigin() != null) {
                // last segment: add its origin and the final destination
                if (segmentIndex == driveTripRouteRepo.getSegments().size() - 1) {
                    routePointMarkers.add(addMarker(segment.getItinerary().getOrigin(), segmentIndex + 1));


                    routePointMarkers.add(addMarker(segment.getItinerary().getDestination(), null));


                } else {
                    // add origin
                    routePointMarkers.add(addMarker(segment.getItinerary().getOrigin(), segmentIndex + 1));

                }
            }
            // Incremented even for skipped segments, which keeps each label tied to its segment's
            // position.
            segmentIndex++;
        }
    }

    /**
     * A null segmentIndex marks the trip destination; the icon and the cached bitmap are each
     * drawn from the same inputs.
     */
    private Marker addMarker(AddressLocation addressLocation, Integer segmentIndex) {
        Marker marker = getAAAMapsController()
             .addMarker(new MarkerOptions()
                .position(addressLocation.getSpotLocation().getLatLng())
                .title(addressLocation.getAddress())
                .snippet(addressLocation.getName())
             .icon(getIconForRoutePoint(segmentIndex)));
       marker.showInfoWindow();
        routePointMarkerBitmapCache.put(marker.getId(), getBitmapForRoutePoint(segmentIndex));

        return marker;
    }

    /**
     * A number selects the trip-point drawable with that number as its label; null selects the
     * destination drawable with no text.
     */
    private BitmapDescriptor getIconForRoutePoint(Integer segmentIndex) {
        String text = null;
        int drawable = 0;
        if (segmentIndex != null) {
            text = String.valueOf(segmentIndex);
            drawable = R.drawable.route_trippoint;
        } else {
            drawable = R.drawable.route_destination;
        }

        return (BitmapDescriptorFactory.fromBitmap
                (drawTextToBitmap(context, drawable, text)));
    }

    private Bitmap getBitmapForRoutePoint(Integer segmentIndex) {
        String text = null;
        int drawable = 0;
        if (segmentIndex != null) {
            text = String.valueOf(segmentIndex);
            drawable = R.drawable.route_trippoint;
        } else {
            drawable = R.drawable.route_destination;
        }
        return drawTextToBitmap(context, drawable, text);
    }


    /**
     * The decoded resource is copied into a mutable bitmap, which a Canvas needs for drawing, with
     * ARGB_8888 used when the bitmap has no config. The text is 20 * density pixels, bold and
     * anti-aliased. x is 45% of the free width (40% for "1"), and y is 35% of the bitmap height
     * plus the text height. For a 100x120 bitmap and 20x30 text, x = round(80 * 0.45) = 36 and y =
     * round(150 * 0.35) = 53.
     */
    private Bitmap drawTextToBitmap(Context gContext, int dImageId, String mText) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, dImageId);
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);

        if (mText != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(ContextCompat.getColor(gContext, R.color.font_blue));

            paint.setTextSize((int) (20 * scale));
            paint.setFakeBoldText(true);
            Rect bounds = new Rect();
            paint.getTextBounds(mText, 0, mText.length(), bounds);
            int x = (int) Math.round((bitmap.getWidth() - bounds.width()) * .45);
            if ("1".equals(mText)) {
                x = (int) Math.round((bitmap.getWidth() - bounds.width()) * .4);
            }
            int y = (int) Math.round((bitmap.getHeight() + bounds.height()) * .35);
            canvas.drawText(mText, x, y, paint);
        }

        return bitmap;
    }

    private void addLinePointsToMap(List<LatLng> linePoints) {
        // add the actual polyline to the controller
        PolylineOptions newSegmentLine = new PolylineOptions();
        newSegmentLine.color(POLYLINE_COLOR);
        newSegmentLine.width(POLYLINE_WIDTH);
        newSegmentLine.zIndex(POLYLINE_Z_INDEX);


        for (LatLng p : linePoints) {
            newSegmentLine.add(p);
        }


        Polyline poly = getAAAMapsController().addPolyLine(newSegmentLine);
        routeSegmentPolylines.add(poly);
        // The caller reuses this list, so clearing it lets the size check in addRoutePolyLine
        // trigger again after the next PolyLine_Point_Limit points.
        linePoints.clear();
    }

    /**
     * Each coordinate list is read as longitude at index 0 and latitude at index 1. isLat flips
     * after every coordinate list across the whole route, so only the first, third, fifth and
     * following odd-placed lists become points.
     */
    private void addRoutePolyLine(Route route) {
        // hold the latlng lines
        List<LatLng> linePoints = new LinkedList<>();

        Float splitLat = null;
        Float splitLng = null;

        boolean isLat = true;
        for (List<List<Float>> routePtPairing : route.getRoutePts()) {
            for (List<Float> routePtCoord : routePtPairing) {

                if (isLat == true) {

                    // start the next polyline at the last point of the previous one
                    if (splitLat != null && splitLng != null) {
                        // After a flush the list is empty, so the remembered split point becomes
                        // the first point of the next polyline. Each chunk after the first then
                        // holds 999 new points plus the joining point.
                        linePoints.add(new LatLng(splitLat, splitLng));
                        splitLat = null;
                        splitLng = null;
                    }

                    float lat = routePtCoord.get(1);
                    float lng = routePtCoord.get(0);
                    linePoints.add(new LatLng(lat, lng));


                    // flush a polyline every PolyLine_Point_Limit points
                    if (linePoints.size() % PolyLine_Point_Limit == 0) {

                        // remember the split point so the next polyline joins this one
                        splitLat = lat;
                        splitLng = lng;

                        // Flushes when the list reaches 1000, 2000 and so on, but since the list
                        // is cleared on every flush, each flush happens at exactly 1000 points.
                        addLinePointsToMap(linePoints);
                    }
        }
                // Flipped after every coordinate list, whether or not it was used.
                isLat = !isLat;
    }
        }

        // add the route line
        if (linePoints.size() > 0) {
            // Draws whatever is left after the last flush; nothing is drawn when the route ended
            // exactly on a flush.
            addLinePointsToMap(linePoints);
        }

    }


}
