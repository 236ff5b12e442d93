package com.jalrazo.android.aaamaps.controller.map.tileprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for tile providers that draw each map tile onto a square bitmap and return it as PNG bytes.
 * Subclasses only implement onDraw.
 */
public abstract class CanvasTileProvider implements TileProvider {

    private static final String TAG = "CanvasTileProvider";
    protected static int TILE_SIZE_DP = 128;
    protected Context context = null;
    private int tile_Size;
    /**
     * One reusable bitmap per thread, so concurrent getTile calls never draw into the same bitmap
     * while each thread avoids a new allocation per tile.
     */
    private BitMapThreadLocal tlBitmap;

    public CanvasTileProvider(Context context) {
        this.context = context;
        // Tile edge in pixels comes from TILE_SIZE_DP scaled by screen density, so the tile holds
        // more pixels on dense screens.
        tile_Size = GlobalUtilities.getPixelsFromDp(this.context, TILE_SIZE_DP);
        tlBitmap = new BitMapThreadLocal();
    }

    private static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument; it keeps the alpha channel, so undrawn
        // areas stay transparent over the base map.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Checks if the point is inside the polygon
     * Implementation of the Jordan curve theorem (ray casting)
     * @param polyPoints List of LatLng points containing the polygon
     * @param latLng LatLng point to check
     * @return TRUE if the point is inside the polygon list else false
     */
    private static boolean isPointInsidePolygon(List<LatLng> polyPoints, LatLng latLng) {
        // 1. Count the number of intersections between the
        //  line from the point to some particular direction and all the edges
        // 2. If it is odd, then return IN, otherwise false OUT
        boolean inIt = false;
        int numOfEdges = polyPoints.size();
        // j trails i by one and starts at the last vertex, so the closing edge from the last point
        // back to the first is also tested. An empty list leaves the loop unrun and returns false.
        for (int i =0, j = numOfEdges-1; i < numOfEdges; j = i++) {
            LatLng ptI = polyPoints.get(i);
            LatLng ptJ = polyPoints.get(j);

            // check alignment
            if ((ptI.latitude > latLng.latitude) != (ptJ.latitude > latLng.latitude)) {
                // point lies west of both endpoints, so the ray crosses this edge
                if ((latLng.longitude <= ptI.longitude) && (latLng.longitude <= ptJ.longitude)) {
                    // Both endpoints lie east of the point, so a ray cast eastward always crosses
                    // this edge without computing the intersection.
                    inIt = !inIt;
                } else if ((latLng.longitude >= ptI.longitude) && (latLng.longitude >= ptJ.longitude)){
                    // point lies east of both endpoints, no crossing
                    continue;
                } else {
                    // longitude where the edge crosses the point's latitude
                    double slopeOfIntersection = ptI.longitude + (latLng.latitude - ptI.latitude) * (ptJ.longitude - ptI.longitude) / (ptJ.latitude - ptI.latitude);
                    // Only a crossing strictly east of the point counts. The division above cannot
                    // divide by zero because the alignment check already rules out edges with
                    // equal latitudes.
                    if (latLng.longitude < slopeOfIntersection) {
                        inIt = inIt ? false : true;
                    }
                }
            }
        }
        return inIt;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // A fresh projection per request, since x, y and zoom differ per tile.
        TileProjection tileProjection = new TileProjection(tile_Size, x, y, zoom);
        Bitmap tileBitmap = getNewBitmap();
        // The bitmap is reused per thread, so it must be fully encoded before this thread draws
        // another tile.
        onDraw(new Canvas(tileBitmap), tileProjection, zoom);
        byte[] bitmapByteArray = bitmapToByteArray(tileBitmap);
        // The Tile size is given in pixels and matches the bitmap, not the dp value.
        return new Tile(tile_Size, tile_Size, bitmapByteArray);
    }

    private Bitmap getNewBitmap() {
        Bitmap bm_fill = tlBitmap.get();
        // Clears the previous tile's drawing from the reused bitmap; without it old dots would
        // show on the next tile.
        bm_fill.eraseColor(Color.TRANSPARENT);
        return bm_fill;
    }


    /**
     * Checks if the incoming point is within the specified bounds.
     * @param polyPoints bounds of the tile
     * @param latLng point to check
     * @return TRUE if point is within bounds else FALSE
     */
    protected boolean isPointInsideTileBounds(LatLngBounds polyPoints, LatLng latLng) {
        // Builds the corners in order SW, SE, NE, NW so the edges form the rectangle's outline
        // rather than a crossed shape. A bounds rectangle that crosses the antimeridian (west
        // longitude greater than east) is not handled as wrapping.
        List<LatLng> bounds = new LinkedList<>();
        LatLng southwest = polyPoints.southwest;
        LatLng northeast = polyPoints.northeast;
        LatLng southeast = new LatLng(southwest.latitude, northeast.longitude);
        LatLng northwest = new LatLng(northeast.latitude, southwest.longitude);
        bounds.add(southwest);
        bounds.add(southeast);
        bounds.add(northeast);
        bounds.add(northwest);
        return isPointInsidePolygon(bounds, latLng);
    }

    abstract void onDraw(Canvas canvas, TileProjection projection, int zoom);

    /**
     * Inner class so initialValue can read tile_Size, which is set in the constructor before this
     * is created.
     */
    class BitMapThreadLocal extends ThreadLocal<Bitmap> {
        @Override protected Bitmap initialValue() {
            return Bitmap.createBitmap(tile_Size,tile_Size, Bitmap.Config.ARGB_8888);
        }
    }
}
