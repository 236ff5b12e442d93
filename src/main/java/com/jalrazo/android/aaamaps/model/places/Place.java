/*
 * Mirrors the nested result.geometry.location shape of a place-details answer as three static
 * nested classes, each reached by a getter, ending in latitude and longitude as doubles.
 */
package com.jalrazo.android.aaamaps.model.places;

/**
 * A place's details, as the Places details web service returns them (result.geometry.location).
 */
public class Place {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * The coordinates are primitive doubles, so a missing value reads as 0.0 rather than null.
     */
    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
