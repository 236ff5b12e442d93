/*
 * Holds a parsed route response as strings and nested lists and turns parts of it into values a
 * map or summary can use. Coordinate lists store longitude at index 0 and latitude at index 1.
 * getRoutePoints and getManeuverLatLngPts swap them into LatLng objects, and getRouteBounds builds
 * a box from getRoutePoints. Segment rows are string lists read by position. The per-segment and
 * per-route origin and destination texts look names up through the attached itinerary, so
 * setItinerary must be called before them. getDistanceRange sorts the distance string into a
 * labelled range.
 */
package com.jalrazo.android.aaamapsv2.modelsv2.routingv2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RouteV2 {
    private static final String TAG = RouteV2.class.getSimpleName();

    private String status;
    private String responseType;
    private String mexmin;
    private String meymin;
    private String mexmax;
    private String meymax;
    private String centerX;
    private String centerY;
    private String summary;
    private String distance;
    private String time;
    private String hasFerries;
    private String hasTolls;
    private String copyrights;
    private String startNarrative;
    /**
     * Each row is read by position: 0 is the origin location index and 1 the destination index,
     * both as numeric strings; 2 is maneuvers, 3 distance and 4 time.
     */
    private List<List<String>> segments = new ArrayList<>();
    private List<LocObjV2> locObjs = new ArrayList<LocObjV2>();
    private List<String> narrative = new ArrayList<String>();
    private List<String> maneuvers = new ArrayList<String>();
    /**
     * Each entry is one point stored as [longitude, latitude].
     */
    private List<List<Float>> maneuverPts = new ArrayList<List<Float>>();
    /**
     * The outer list is segments, and each segment is a list of [longitude, latitude] points;
     * getRoutePoints flattens it in order.
     */
    private List<List<List<Float>>> routePts = new ArrayList<>();
    private List<String> warnings = new ArrayList<>();

    /**
     * Source of the location names and addresses that the origin and destination text methods
     * read.
     */
    public ItineraryV2 itinerary;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getMexmin() {
        return mexmin;
    }

    public void setMexmin(String mexmin) {
        this.mexmin = mexmin;
    }

    public String getMeymin() {
        return meymin;
    }

    public void setMeymin(String meymin) {
        this.meymin = meymin;
    }

    public String getMexmax() {
        return mexmax;
    }

    public void setMexmax(String mexmax) {
        this.mexmax = mexmax;
    }

    public String getMeymax() {
        return meymax;
    }

    public void setMeymax(String meymax) {
        this.meymax = meymax;
    }

    public String getCenterX() {
        return centerX;
    }

    public void setCenterX(String centerX) {
        this.centerX = centerX;
    }

    public String getCenterY() {
        return centerY;
    }

    public void setCenterY(String centerY) {
        this.centerY = centerY;
    }

    // example: 245.8 Miles
    public String getDistance() {
        return distance;
    }

    /**
     * Strips the unit suffix, parses the number and picks a bucket. For example, "245.8 Miles"
     * parses to 245.8, falls in "150-300" and becomes "150-300 mi". A null distance returns null.
     */
    public String getDistanceRange() {
        String formattedDistance = null;
        try {
            if (distance != null) {
                boolean isMiles = distance.contains(" Miles");
                String distanceForShow = distance.replace(" Miles", "");
                distanceForShow = distanceForShow.replace(" Kilometers", "");
                // Throws on any leftover text, such as a unit other than Miles or Kilometers; the
                // catch then returns null, since the bucket was never set.
                float distanceVal = Float.valueOf(distanceForShow);
                if (distanceVal < 150) {
                    formattedDistance = "0-150";
                } else if (distanceVal >= 150 && distanceVal < 300) {
                    formattedDistance = "150-300";
                } else if (distanceVal >= 300 && distanceVal < 500) {
                    formattedDistance = "300-500";
                } else if (distanceVal >= 500 && distanceVal < 1000) {
                    formattedDistance = "500-1000";
                } else if (distanceVal >= 1000) {
                    formattedDistance = "1000";
                }

                // Any distance without " Miles" is labelled km, including one that carries no unit
                // at all.
                formattedDistance = (isMiles) ? formattedDistance + " mi" : formattedDistance + " km";

                // Only the open-ended top bucket gets this suffix after the unit, so "1200
                // Kilometers" becomes "1000 km plus".
                if (distanceVal >= 1000) {
                    formattedDistance = formattedDistance + " plus";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return formattedDistance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartNarrative() {
        return startNarrative;
    }

    public void setStartNarrative(String startNarrative) {
        this.startNarrative = startNarrative;
    }

    public List<List<String>> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<List<String>> segments) {
        this.segments = segments;
    }

    public List<LocObjV2> getLocObjs() {
        return locObjs;
    }

    public void setLocObjs(ArrayList<LocObjV2> locObjs) {
        this.locObjs = locObjs;
    }

    public List<String> getNarrative() {
        return narrative;
    }

    public void setNarrative(ArrayList<String> narrative) {
        this.narrative = narrative;
    }

    public List<String> getManeuvers() {
        return maneuvers;
    }

    public void setManeuvers(ArrayList<String> maneuvers) {
        this.maneuvers = maneuvers;
    }

    public List<List<Float>> getManeuverPts() {
        return maneuverPts;
    }

    public void setManeuverPts(ArrayList<List<Float>> maneuverPts) {
        this.maneuverPts = maneuverPts;
    }

    /**
     * Swaps each stored [longitude, latitude] into LatLng(latitude, longitude); each entry must
     * hold at least two non-null values.
     */
    public List<LatLng> getManeuverLatLngPts(){
        List<LatLng> result = new LinkedList<>();
        for (List<Float> maneuverPt : maneuverPts) {
            LatLng ll = new LatLng(maneuverPt.get(1), maneuverPt.get(0));
            result.add(ll);
        }
        return result;
    }


    public List<List<List<Float>>> getRoutePts() {
        return routePts;
    }

    public void setRoutePts(ArrayList<List<List<Float>>> routePts) {
        this.routePts = routePts;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHasFerries() {
        return hasFerries;
    }

    public void setHasFerries(String hasFerries) {
        this.hasFerries = hasFerries;
    }

    public String getHasTolls() {
        return hasTolls;
    }

    public void setHasTolls(String hasTolls) {
        this.hasTolls = hasTolls;
    }

    public String getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }

    /**
     * Returns column 2 of the segment row, or null for an index at or past the end; the index must
     * be non-negative.
     */
    public String getManeuversForSegment(int index) {
        if (index < segments.size()) {
            return segments.get(index).get(2);
        }
        return null;
    }

    /**
     * Segment 0 always starts at itinerary location 0 without reading its row; later segments read
     * the origin index from column 0. A non-empty name is preferred over the address. The result
     * is null when there is no itinerary or no location at that index.
     */
    public String getOriginTextForSegment(int index) {
        int originIndex = 0;

        if (index != 0) {
            // Column 0 must parse as an integer, or Integer.valueOf throws.
            originIndex = Integer.valueOf(getSegments().get(index).get(0));
        }

        if (this.itinerary != null) {
            AddressLocationV2 originLoc = this.itinerary.getLocAtIndex(originIndex);
            if (originLoc != null) {
                return originLoc.getName() == null || originLoc.getName().isEmpty() ? originLoc.getAddress() : originLoc.getName();
            }
        }
        return null;
    }

    /**
     * Requires a non-null itinerary with a non-null origin; returns a non-empty name, otherwise
     * the address.
     */
    public String getOriginTextForRoute() {
        if ( this.itinerary.getOrigin().getName() != null && !this.itinerary.getOrigin().getName().isEmpty() ){
            return this.itinerary.getOrigin().getName();
        } else{
            return this.itinerary.getOrigin().getAddress();
        }

    }

    public String getDestinationTextForRoute(){
        if (this.itinerary.getDestination().getName() != null && !this.itinerary.getDestination().getName().isEmpty() ){
            return this.itinerary.getDestination().getName();
        } else{
            return this.itinerary.getDestination().getAddress();
        }
    }

    /**
     * Mirrors getOriginTextForSegment, reading column 1; segment 0 defaults to itinerary location
     * 1, so the first segment ends at the second location.
     */
    public String getDestinationTextForSegment(int index) {
        int destinationIndex = 1;
        if (index != 0) {
            destinationIndex = Integer.valueOf(getSegments().get(index).get(1));
        }

        if (this.itinerary != null) {
            AddressLocationV2 originLoc = this.itinerary.getLocAtIndex(destinationIndex);
            if (originLoc != null) {
                return originLoc.getName() == null || originLoc.getName().isEmpty() ? originLoc.getAddress() : originLoc.getName();
            }
        }
        return null;
    }

    /**
     * Column 3 of the segment row, or null past the end.
     */
    public String getDistanceForSegment(int index) {
        if (index < segments.size()) {
            return segments.get(index).get(3);
        }
        return null;
    }

    /**
     * Column 4 of the segment row, or null past the end.
     */
    public String getTimeForSegment(int index) {
        if (index < segments.size()) {
            return segments.get(index).get(4);
        }
        return null;
    }

    /**
     * True only for "true" in any letter case; any other text gives false, and the field must be
     * set first.
     */
    public boolean hasTolls() {
        return hasTolls.equalsIgnoreCase("true");
    }

    public boolean hasFerries() {
        return hasFerries.equalsIgnoreCase("true");
    }

    public ItineraryV2 getItinerary() {
        return itinerary;
    }

    public void setItinerary(ItineraryV2 itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Scans every flattened route point, keeping the minimum and maximum latitude and longitude.
     * For example, points (10, 20) and (12, 18) give a south-west corner of (10, 18) and a
     * north-east corner of (12, 20).
     */
    public LatLngBounds getRouteBounds() {
        LatLngBounds bounds = null;
        Double southernmostPoint = null,
                westernmostPoint = null,
                northernmostPoint = null,
                easternmostPoint = null;

        List<LatLng> routePoints = getRoutePoints();
        for (LatLng point : routePoints) {
            if (southernmostPoint == null) {
                southernmostPoint = point.latitude;
            } else if (point.latitude < southernmostPoint) {
                southernmostPoint = point.latitude;
            }

            if (westernmostPoint == null) {
                westernmostPoint = point.longitude;
            } else if (point.longitude < westernmostPoint) {
                westernmostPoint = point.longitude;
            }

            if (northernmostPoint == null) {
                northernmostPoint = point.latitude;
            } else if (point.latitude > northernmostPoint) {
                northernmostPoint = point.latitude;
            }

            if (easternmostPoint == null) {
                easternmostPoint = point.longitude;
            } else if (point.longitude > easternmostPoint) {
                easternmostPoint = point.longitude;
            }
        }

        // All four values are assigned together on the first point, so this check means at least
        // one point exists; with none, null is returned.
        if (southernmostPoint != null && westernmostPoint != null &&
                northernmostPoint != null && easternmostPoint != null) {
            LatLng southWestPoint = new LatLng(southernmostPoint, westernmostPoint);
            LatLng northEastPoint = new LatLng(northernmostPoint, easternmostPoint);
            bounds = LatLngBounds.builder().include(southWestPoint).include(northEastPoint).build();
        }

        return bounds;
    }

    /**
     * Flattens all segments in order into one list; a point with fewer than two values or a null
     * coordinate is skipped rather than failing.
     */
    public List<LatLng> getRoutePoints() {
        List<LatLng> result = new LinkedList<>();
        for (List<List<Float>> segment : routePts) {
            for (List<Float> routePoint : segment) {
                if (routePoint.size() < 2) {
                    continue;
                }
                if (routePoint.get(0) != null && routePoint.get(1) != null) {
                    double latitude = routePoint.get(1); //LAT is index 1 of routePoint
                    double longitude = routePoint.get(0); //LNG is index 0 of routePoint
                    LatLng ll = new LatLng(latitude, longitude);
                    result.add(ll);
                }
            }
        }

        return result;
    }

    /**
     * Uses the itinerary, not the hasFerries field. Returns true when any location's route
     * exception has type "ferry" and at least one via. A missing or empty itinerary gives false.
     */
    public boolean getHasFerriesInRoute() {
        boolean hasFerries = false;
        ItineraryV2 itin = getItinerary();
        if (itin != null && getItinerary().getAll() != null && getItinerary().size() > 0) {
            for (AddressLocationV2 loc : getItinerary().getAll()) {
                if (loc.getRouteExceptionItem() != null && loc.getRouteExceptionItem().getVias() != null) {
                    if (loc.getRouteExceptionItem().getVias().size() > 0) {
                        if ("ferry".equals(loc.getRouteExceptionItem().getType())) {
                            hasFerries = true;
                        }
                    }
                }
            }
        }
        return hasFerries;
    }
}
