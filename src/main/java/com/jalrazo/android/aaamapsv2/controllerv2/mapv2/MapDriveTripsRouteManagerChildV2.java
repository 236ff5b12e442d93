/*
 * Draws a saved drive trip on the map. Each segment origin gets a numbered marker, and the last
 * segment's destination gets a finish marker. Each segment's route is drawn as one or more
 * polylines, and the camera then zooms to fit either the selected segment or the whole trip. The
 * segments come from DriveTripRouteRepoV2, which setAAAMapsController fetches, so it must run
 * before onInitMap triggers addTripToMap. The marker list and the bitmap cache keyed by marker id
 * are filled while drawing and are later read by the distance lookup and the card builder, so taps
 * only resolve against markers already added.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.modelsv2.drivetripsv2.SegmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.drivetriproutev2.DriveTripRouteRepoV2;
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

public class MapDriveTripsRouteManagerChildV2 extends MapManagerV2
{
    private static final String TAG = MapDriveTripsRouteManagerChildV2.class.getSimpleName();
    /**
     * Color.parseColor reads this as #AARRGGBB, so the route line is drawn partially transparent.
     */
    public static int POLYLINE_COLOR = Color.parseColor("#A02b60de");
    public static float POLYLINE_Z_INDEX = 2f;
    public static float POLYLINE_WIDTH = 14f;
    /**
     * Padding around the zoomed bounds, in dp; addTripToMap converts it to pixels for the screen
     * density, e.g. 100 dp becomes 300 px at density 3.
     */
    static int tripExtendsPadding = 100;

    private DriveTripRouteRepoV2 driveTripRouteRepo;

    private List<Polyline> routeSegmentPolylines = new LinkedList<Polyline>();
    /**
     * Maximum number of points per polyline: addRoutePolyLine flushes the gathered points into a
     * new polyline each time the list reaches this size.
     */
    private int PolyLine_Point_Limit = 1000;

    /**
     * Every marker added by addMarkers, in trip order; both distance lookups scan this list.
     */
    private List<Marker> routePointMarkers = new LinkedList<Marker>();
    /**
     * Bitmaps keyed by Marker.getId(), so the info card can show the same start, numbered or
     * finish image as the marker on the map.
     */
    private Map<String,Bitmap> routePointMarkerBitmapCache = new HashMap<String,Bitmap>();

    /**
     * Looks up the drive-trip repository from the application context; this must run before
     * onInitMap, whose drawing reads the segments from it.
     */
    @Override
    public void setAAAMapsController(AAAMapsControllerV2 aaaMapsController)
    {
        super.setAAAMapsController(aaaMapsController);
        driveTripRouteRepo = (DriveTripRouteRepoV2)aaaMapsController.getAaaMapsApplicationContext().getDriveTripRouteRepoV2();
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers()
    {
        return false;
    }

    /**
     * The passed map object is not read; all drawing goes through the controller's addMarker and
     * addPolyLine.
     */
    @Override
    public void onInitMap(Object googleMap)
    {
        addTripToMap();
    }

    @Override
    public void loadBlankPois() {}

    /**
     * Returns the shortest distance in meters from latLng to any route marker strictly under
     * maxDistance, or a null distance if none qualifies; e.g. markers at 30 m and 80 m give 30
     * with maxDistance 50 and null with maxDistance 20. preCalculateAll does not affect the
     * result.
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float maxDistance, boolean preCalculateAll)
    {
        Float shortestDistance = null;
        if(routePointMarkers.size() > 0)
        {
            for(Marker idw : routePointMarkers)
            {
                if(idw != null && idw.getPosition() != null)
                {
                    Float distance = GlobalUtilities.getDistanceBetweenPoint(idw.getPosition(), latLng, DistanceUnits.METERS);
                    if(distance < maxDistance && (shortestDistance == null || distance < shortestDistance))
                    {
                        shortestDistance = distance;
                    }
                }
            }
        }

        // The distance, which may be null, is paired with this class's simple name as its source
        // label.
        return new ItemDistance(shortestDistance, MapDriveTripsRouteManagerChildV2.class.getSimpleName());

    }

    /**
     * Returns the last marker in list order whose distance is under maxDistance, or null; unlike
     * getClosestDistanceToLatLng it does not compare the candidates with each other.
     */
    private Marker getClosestMarker(LatLng latLng, Float maxDistance)
    {
        Marker found = null;

        if(routePointMarkers.size() > 0)
        {
            for(Marker idw : routePointMarkers)
            {
                if(idw != null && idw.getPosition() != null)
                {
                    Float distance = GlobalUtilities.getDistanceBetweenPoint(idw.getPosition(), latLng, DistanceUnits.METERS);
                    if(distance < maxDistance)
                    {
                        found = idw;
                    }
                }
            }
        }

        return found;
    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {

    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String type)
    {

    }

    @Override
    public void firstLoadComplete() {}

    /**
     * Returns null unless the fragment view is attached to its activity and a route marker lies
     * within maxDistance of latLng; tag is not read.
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float maxDistance, String tag)
    {
        SearchLocationCardViewBuilder vb = null;
        if(getAAAMapsController() != null
                && getAAAMapsController().getFragmentView() != null
                && getAAAMapsController().getFragmentView().isActivityAttached())
        {
            Marker marker = getClosestMarker(latLng, maxDistance);
            if(marker != null)
            {
                // The card is built from the marker itself: its title, the stop's address set in
                // addMarker, becomes the single-line address, and its position supplies the
                // coordinates as strings.
                GeocodedLocation geo = new GeocodedLocation();
                geo.setSingleLineAddress(marker.getTitle());
                geo.setLat(String.valueOf(marker.getPosition().latitude));
                geo.setLng(String.valueOf(marker.getPosition().longitude));

                AAAMapsApplicationContext application = getAAAMapsController().getAaaMapsApplicationContext();
                vb = new SearchLocationCardViewBuilder(application, geo, null);
                // The bitmap is taken from routePointMarkerBitmapCache by marker id, so the card
                // shows the pin's own image; the GeocodedLocation is attached as the builder's
                // tag.
                vb.setViewParent(null)
                        .setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setOffsetType1(BusinessCard.OFFSET_TYPE.PIN)
                        .setBitmap1(routePointMarkerBitmapCache.get(marker.getId()))
                        .setBackGroundColorResId(R.color.white)
                        .setTag(geo);
            }
        }

        return vb;
    }

    /**
     * Draws the markers first, then the polylines for each segment that has a route, then zooms;
     * the zoom uses itinerary points, not the drawn polylines.
     */
    private void addTripToMap()
    {
        addMarkers(driveTripRouteRepo.getSegments());

        for(SegmentV2 segment : driveTripRouteRepo.getSegments())
        {
            if(segment.getRoute() != null)
            {
                addRoutePolyLine(segment.getRoute());
            }
        }

        // getSelectedSegmentId is matched against segment tags, so a non-null id limits the zoom
        // to that one segment.
        LatLngBounds llb = getLatLngBounds(driveTripRouteRepo.getSegments(), driveTripRouteRepo.getSelectedSegmentId());
        int padding = GlobalUtilities.getPixelsFromDp(context,tripExtendsPadding);
        getAAAMapsController().zoomToLatLngBounds(llb,padding,false);
    }

    /**
     * Collects itinerary points into bounds. With a selected tag, only the first segment whose tag
     * equals it is used. With a null tag, every segment that has both an itinerary and a tag is
     * used. Segments without them add nothing.
     */
    private LatLngBounds getLatLngBounds(List<SegmentV2> segments, String selectedSegmentTag)
    {
        LatLngBounds.Builder llb = new LatLngBounds.Builder();

        if(selectedSegmentTag != null)
        {
            for(SegmentV2 segment : segments)
            {
                if(segment.getItinerary() != null && segment.getTag() != null && segment.getTag().equals(selectedSegmentTag))
                {
                    ItineraryV2 its = segment.getItinerary();

                    if(its != null && its.getAll() != null)
                    {
                        for(AddressLocationV2 loc : its.getAll())
                        {
                            llb.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
                        }
                    }

                    break;
                }
            }
        }
        else
        {
            for(SegmentV2 segment : segments)
            {
                if(segment.getItinerary() != null && segment.getTag() != null)
                {
                    ItineraryV2 its = segment.getItinerary();

                    if(its != null && its.getAll() != null)
                    {
                        for(AddressLocationV2 loc : its.getAll())
                        {
                            llb.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
                        }
                    }
                }
            }
        }

        // LatLngBounds.Builder.build throws IllegalStateException if no point was included, e.g.
        // when the selected tag matches no segment or no segment has itinerary points.
        return llb.build();
    }

    /**
     * Numbers stops by their position in the list, so ndx advances even for segments without an
     * itinerary, and their number is skipped; e.g. with three segments where the second has no
     * itinerary, the markers are 1 (start), 3 and the finish.
     */
    private void addMarkers(List<SegmentV2> segments)
    {
        Integer ndx = 0;
        for(SegmentV2 segment : segments)
        {
            if(segment.getItinerary() != null && segment.getItinerary().getOrigin() != null)
            {
                // Only the last segment also adds its destination, with a null point so that it
                // gets the finish image.
                if(ndx == (driveTripRouteRepo.getSegments().size() - 1))
                {
                    routePointMarkers.add(addMarker(segment.getItinerary().getOrigin(), ndx+1));
                    routePointMarkers.add(addMarker(segment.getItinerary().getDestination(), null));
                }
                else
                {
                    routePointMarkers.add(addMarker(segment.getItinerary().getOrigin(), ndx+1));
                }
            }

            ndx++;
        }
    }

    /**
     * Adds one marker at the stop's spot location, with its address as title and its name as
     * snippet. It then caches a separately drawn bitmap of the same image under the new marker's
     * id.
     */
    private Marker addMarker(AddressLocationV2 loc, Integer point)
    {
        Marker marker = getAAAMapsController().addMarker(new MarkerOptions().position(loc.getSpotLocation().getLatLng()).title(loc.getAddress()).snippet(loc.getName()).zIndex(1.0f).icon(getIconForRoutePoint(point)));
        // Google Maps shows only one info window at a time, so after addMarkers the last marker
        // added keeps its window open.
        marker.showInfoWindow();
        routePointMarkerBitmapCache.put(marker.getId(),getBitmapForRoutePoint(point));
        return marker;
    }

    private Bitmap getBitmapFromResourceId(Context context, int resId)
    {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Chooses the pin image: point 1 gets the start image without text, any other number gets the
     * point image with that number drawn on it, and null gets the finish image.
     */
    private BitmapDescriptor getIconForRoutePoint(Integer point)
    {
        BitmapDescriptor iconDescripter;
        int resourceId;
        String text = null;

        if(point != null)
        {
            if(point == 1)
            {
                resourceId = R.drawable.route_start;
            }
            else
            {
                resourceId = R.drawable.route_point;
                text = String.valueOf(point);
            }
        }
        else
        {
            resourceId = R.drawable.route_finish;
        }

        iconDescripter = BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(context, resourceId, text));

        return iconDescripter;
    }

    /**
     * Makes the same choice as getIconForRoutePoint but returns the plain Bitmap for the card
     * cache instead of a map descriptor.
     */
    private Bitmap getBitmapForRoutePoint(Integer point)
    {
        Bitmap bitmap;
        int resourceId;
        String text = null;

        if(point != null)
        {
            if(point == 1)
            {
                resourceId = R.drawable.route_start;
            }
            else
            {
                resourceId = R.drawable.route_point;
                text = String.valueOf(point);
            }
        }
        else
        {
            resourceId = R.drawable.route_finish;
        }

        bitmap = drawTextToBitmap(context, resourceId, text);

        return bitmap;
    }

    /**
     * Decodes the drawable into a mutable copy and, when text is given, draws it in white bold;
     * with null text the copy is returned without drawing.
     */
    private Bitmap drawTextToBitmap(Context gContext, int resourceId, String text)
    {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        if(text != null)
        {
            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - white
            paint.setColor(Color.rgb(255, 255, 255));
            // text size in pixels
            paint.setTextSize((int) (20 * scale));
            paint.setFakeBoldText(true);

            // Text size is 20 scaled by display density, e.g. 40 px at density 2; the measured
            // text bounds then decide where the text goes.
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Places the text at 40 percent of the free width and at 40 percent of bitmap height
            // plus text height, with y as the baseline; e.g. a 60x80 px bitmap and 20x30 px text
            // give x = 16 and y = 44.
            int x = (int)Math.round((bitmap.getWidth() - bounds.width()) * .4);
            int y = (int)Math.round((bitmap.getHeight() + bounds.height()) * .4);

            canvas.drawText(text, x, y, paint);
        }

        return bitmap;
    }

    /**
     * Turns the gathered points into one polyline with the shared color, width and z-index and
     * records it. It then clears the list, which addRoutePolyLine relies on to start each next
     * chunk empty.
     */
    private void addLinePointsToMap(List<LatLng> linePoints)
    {
        PolylineOptions options = new PolylineOptions();
        options.color(POLYLINE_COLOR);
        options.width(POLYLINE_WIDTH);
        options.zIndex(POLYLINE_Z_INDEX);

        for(LatLng latlng : linePoints)
        {
            options.add(latlng);
        }

        this.routeSegmentPolylines.add(getAAAMapsController().addPolyLine(options));

        linePoints.clear();
    }
    /**
     * Each entry of getRoutePts is a list of [longitude, latitude] pairs. Only every other pair is
     * kept, and addPoint keeps alternating across chunk boundaries instead of restarting for each
     * chunk.
     */
    private void addRoutePolyLine(RouteV2 routeV2)
    {
        List<LatLng> linePoints = new LinkedList<LatLng>();

        Float lastLat = null;
        Float lastLng = null;
        // only every other point entry is used
        boolean addPoint = true;
        for(List<List<Float>> segment : routeV2.getRoutePts())
        {
            for(List<Float> points : segment)
            {
                if(addPoint)
                {
                    // repeat the last point of the previous chunk so the polylines join
                    if(lastLat != null && lastLng != null)
                    {
                        linePoints.add(new LatLng(lastLat, lastLng));
                        lastLat = null;
                        lastLng = null;
                    }

                    Float lat = points.get(1);
                    Float lng = points.get(0);

                    linePoints.add(new LatLng(lat,lng));

                    // Flushes when the list reaches the limit; since addLinePointsToMap empties
                    // it, the next kept point is preceded by this one. E.g. 2500 raw pairs keep
                    // 1250: the first polyline gets 1000, and the second gets the repeated point
                    // plus 250, so 251.
                    if(linePoints.size() % PolyLine_Point_Limit == 0)
                    {
                        lastLat = lat;
                        lastLng = lng;

                        addLinePointsToMap(linePoints);
                    }

                }
                addPoint = !addPoint;
            }
        }

        // Draws whatever remains below the limit; the list is empty when the kept count is an
        // exact multiple of the limit, and then no extra polyline is added.
        if(linePoints.size() > 0)
        {
            addLinePointsToMap(linePoints);
        }
    }
}
