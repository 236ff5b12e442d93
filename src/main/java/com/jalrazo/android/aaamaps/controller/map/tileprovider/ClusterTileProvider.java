/*
 * Draws each stored cluster point as a filled circle on a map tile. For every tile, the base class
 * passes onDraw a projection. Each point is tested against that tile's bounds, converted to tile
 * pixels and drawn with a radius that depends on zoom. setClusterPoints must supply the list
 * before tiles are drawn, because onDraw iterates it directly.
 */
package com.jalrazo.android.aaamaps.controller.map.tileprovider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

public class ClusterTileProvider extends CanvasTileProvider {

    Paint paint = new Paint();
    float scaleFactor = 0.0f;
    private List<LatLng> clusterPoints;
    private AAAMapsApplicationContext aaaMapsApplicationContext;

    public ClusterTileProvider(AAAMapsApplicationContext aaaMapsApplicationContext) {
        super(aaaMapsApplicationContext.getApplicationContext());
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
        // Ratio of the tile size to 256; with TILE_SIZE_DP at 128 this is 0.5, which halves every
        // dot size.
        scaleFactor = TILE_SIZE_DP / 256.0f;
        paint.setStyle(Paint.Style.FILL);
        // Default fill colour, kept until getClusterPoiColor returns a non-null value.
        int red_Alpha = Color.parseColor("#88FF0000");
        paint.setColor(red_Alpha);
        paint.setAntiAlias(true);
    }

    @Override
    void onDraw(Canvas canvas, TileProjection tileProjection, int zoom) {
        LatLng latLng;
        for (Iterator<LatLng> iterator = clusterPoints.iterator(); iterator.hasNext(); ) {
            latLng = iterator.next();
            // Points outside this tile's bounds are skipped; the rectangle test is ray casting
            // over its four corners.
            if (isPointInsideTileBounds(tileProjection.getTileBounds(), latLng)) {
                TileProjection.DoublePoint xy = new TileProjection.DoublePoint(0, 0);
                tileProjection.latLngToPoint(latLng, xy);
                // The colour is re-read for every point; a null result leaves the paint with
                // whatever colour it last had.
                Integer clusterPoiColor = aaaMapsApplicationContext.getClusterPoiColor();
                if(clusterPoiColor != null){
                    paint.setColor(clusterPoiColor);
                }
                canvas.drawCircle((float) xy.x, (float) xy.y, getDotSize(zoom), paint);
            }
        }
    }

    public List<LatLng> getClusterPoints() {
        return clusterPoints;
    }

    public void setClusterPoints(List<LatLng> clusterPoints) {
        this.clusterPoints = clusterPoints;
    }

    /**
     * Radius in dp steps down with zoom: 2 at 11 and above, 1.5 at 8–10, 1 at 5–7, 0.5 below 5.
     * For example, zoom 9 gives 1.5 × 0.5 = 0.75 dp before conversion to pixels.
     */
    public float getDotSize(int zoom) {
        Float dotSize = 2.0f;
        if (zoom >= 12) {
            return getDotSize(dotSize);
        } else if (zoom >= 11) {
            return getDotSize(dotSize);
        } else if (zoom >= 10) {
            dotSize = 1.5f;
            return getDotSize(dotSize);
        } else if (zoom >= 9) {
            dotSize = 1.5f;
            return getDotSize(dotSize);
        } else if (zoom >= 8) {
            dotSize = 1.5f;
            return getDotSize(dotSize);
        } else if (zoom >= 7) {
            dotSize = 1.00f;
            return getDotSize(dotSize);
        } else if (zoom >= 6) {
            dotSize = 1.00f;
            return getDotSize(dotSize);
        } else if (zoom >= 5) {
            dotSize = 1.00f;
            return getDotSize(dotSize);
        } else if (zoom >= 4) {
            dotSize = 0.5f;
            return getDotSize(dotSize);
        } else if (zoom >= 3) {
            dotSize = 0.5f;
            return getDotSize(dotSize);
        } else {
            dotSize = 0.5f;
            return getDotSize(dotSize);
        }
    }

    /**
     * Scales the dp size by scaleFactor, then converts it to pixels for the current display.
     */
    private float getDotSize(Float dotSizeDp) {
        return GlobalUtilities.getPixelsFromDp(context, dotSizeDp*scaleFactor);
    }

}
