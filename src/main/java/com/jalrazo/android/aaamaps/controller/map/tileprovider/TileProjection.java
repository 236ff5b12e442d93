package com.jalrazo.android.aaamaps.controller.map.tileprovider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Maps between LatLng and pixels inside one map tile (x, y, zoom) of the given size, on the
 * spherical Mercator projection the map tiles use.
 */
public class TileProjection {

    /**
     * tileSize is in pixels. x and y are tile indices at this zoom, with tile (0, 0) at the
     * north-west corner of the world.
     */
    private final int tileSize;
    private final int x;
    private final int y;
    private final int zoom;

    public TileProjection(int tileSize, int x, int y, int zoom) {
        this.tileSize = tileSize;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /** The tile's area: its north-west and south-east corners. */
    public LatLngBounds getTileBounds() {
        LatLng northWest = pointToLatLng(0, 0);
        LatLng southEast = pointToLatLng(tileSize, tileSize);
        // LatLngBounds takes the south-west and north-east corners, so the two computed corners
        // are recombined.
        return new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude));
    }

    /** Writes the tile pixel of latLng into result. */
    public void latLngToPoint(LatLng latLng, DoublePoint result) {
        // This is the world width in pixels. For example, zoom 2 with 256-pixel tiles gives 1 << 2
        // = 4 tiles across and a scale of 1024. The zoom must stay below 31 for the shift to
        // remain positive.
        double scale = tileSize * (double) (1 << zoom);
        double worldX = (latLng.longitude + 180.0) / 360.0;
        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        // worldY runs from 0 at the north edge to 1 at the south edge, and latitude 0 gives 0.5.
        // Latitudes of plus or minus 90 give an infinite y.
        double worldY = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        // The result is relative to this tile's top-left corner. Points outside the tile come out
        // below 0 or above tileSize.
        result.x = worldX * scale - (double) x * tileSize;
        result.y = worldY * scale - (double) y * tileSize;
    }

    private LatLng pointToLatLng(double pixelX, double pixelY) {
        double scale = tileSize * (double) (1 << zoom);
        double worldX = (x * (double) tileSize + pixelX) / scale;
        double worldY = (y * (double) tileSize + pixelY) / scale;
        double longitude = worldX * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
        return new LatLng(latitude, longitude);
    }

    /** A pixel position. */
    public static class DoublePoint {
        public double x;
        public double y;

        public DoublePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
