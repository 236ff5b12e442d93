/*
 * Models a parsed routing reply: bounds and center values, total distance and time, per-segment
 * rows, location objects, narrative and maneuver texts, point lists and flag strings. An Itinerary
 * attached after parsing supplies the names or addresses shown for the whole route or for one
 * segment. Segment helpers read each row by fixed positions: 0 origin index, 1 destination index,
 * 2 maneuvers, 3 distance, 4 time. Point helpers turn [longitude, latitude] float pairs into
 * LatLng lists, and getRouteBounds derives a bounding box from those points.
 */
package com.jalrazo.android.aaamaps.model.routing;

import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class Route {

    private static final String TAG = Route.class.getSimpleName();

    private String status;
    private String responseType;
    private String mexmin;
    private String meymin;
    private String mexmax;
    private String meymax;
    private String centerX;
    private String centerY;
    private String distance;
    private String time;
    private String startNarrative;
    /**
     * Each row is a list of strings read by position; RouteBuilder may insert a whole-route row at
     * index 0.
     */
    private List< List<String> > segments = new ArrayList<>();
    private List< LocObj > locObjs = new ArrayList<>();
    private List< String > narrative = new ArrayList<>();
    private List< String > maneuvers = new ArrayList<>();
    /**
     * Each entry is a [longitude, latitude] pair, in that order.
     */
    private List< List< Float > > maneuverPts = new ArrayList<>();
    /**
     * Nested lists of [longitude, latitude] pairs; getRoutePoints flattens them in order.
     */
    private List< List< List< Float > > > routePts = new ArrayList<>();
    private List< String > warnings = new ArrayList<>();
    private String summary;
    private String hasFerries;
    private String hasTolls;
    private String copyrights;

    /**
     * Left null by parsing and attached afterwards. The text helpers need it to turn location
     * indexes into names.
     */
    public Itinerary itinerary;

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

    public String getDistance() {
        return distance;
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

    public void setSegments( ArrayList< List< String > > segments ) {
        this.segments = segments;
    }

    public List<LocObj> getLocObjs() {
        return locObjs;
    }

    public void setLocObjs( ArrayList< LocObj > locObjs ) {
        this.locObjs = locObjs;
    }

    public List<String> getNarrative() {
        return narrative;
    }

    public void setNarrative( ArrayList< String > narrative) {
        this.narrative = narrative;
    }

    public List<String> getManeuvers() {
        return maneuvers;
    }

    public void setManeuvers(ArrayList<String> maneuvers) {
        this.maneuvers = maneuvers;
    }

    public List<List<Float> > getManeuverPts() {
        return maneuverPts;
    }

    public void setManeuverPts(ArrayList<List<Float>> maneuverPts) {
        this.maneuverPts = maneuverPts;
    }

    /**
     * Swaps each pair into LatLng(lat, lon): [-77.03, 38.9] becomes LatLng(38.9, -77.03). There is
     * no size or null check here, so a pair shorter than two or holding a null throws.
     */
    public List<LatLng> getManeuverLatLngPts() {
        List< LatLng > latLngList = new LinkedList< >();

        for( List< Float > pointList : maneuverPts ) {
            double lon = pointList.get( 0 ).floatValue();
            double lat = pointList.get( 1 ).floatValue();
            LatLng latLng = new LatLng( lat, lon );
            latLngList.add( latLng );
        }

        return latLngList;
    }

    public List<List<List<Float>>> getRoutePts() {
        return routePts;
    }

    public void setRoutePts(ArrayList<List< List< Float > > > routePts) {
        this.routePts = routePts;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList< String > warnings) {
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
     * Returns position 2 of the row, or null when segmentNumber is at or past the row count. A
     * negative number throws.
     */
    public String getManeuversForSegment(int segmentNumber){
        if(segmentNumber < getSegments().size()) {
            return getSegments().get(segmentNumber).get(2);
        }
        return null;
    }

    /**
     * Segment 0 always starts at location 0. Other segments parse position 0 of their row, so a
     * row ["2","3",...] gives location 2, and text that isn't a number throws
     * NumberFormatException. The location's name wins when non-empty, otherwise its address is
     * used. Returns null when no itinerary is attached or the itinerary returns null for that
     * index.
     */
    public String getOriginTextForSegment(int segmentNumber){
        int locNum = 0;
        if(segmentNumber != 0)
            locNum = Integer.valueOf(getSegments().get(segmentNumber).get(0));

        if(itinerary != null) {
            AddressLocation loc = itinerary.getLocAtIndex(locNum);
            if (loc != null) {
                if(loc.getName() != null && !loc.getName().isEmpty()){
                    return loc.getName();
                }else{
                    return loc.getAddress();
                }
            }
        }
        return null;
    }

    /**
     * Needs an attached itinerary with an origin; this method has no null check and throws
     * otherwise. An empty name falls back to the address.
     */
    public String getOriginTextForRoute(){

        if(itinerary.getOrigin().getName() != null && !itinerary.getOrigin().getName().isEmpty()){
            return itinerary.getOrigin().getName();
        }else{
            return itinerary.getOrigin().getAddress();
        }
    }

    public String getDestinationTextForRoute(){
        if(itinerary.getDestination().getName() != null && !itinerary.getDestination().getName().isEmpty()){
            return itinerary.getDestination().getName();
        }else{
            return itinerary.getDestination().getAddress();
        }
    }

    /**
     * Mirrors getOriginTextForSegment. Segment 0 always ends at location 1, and other segments
     * read position 1 of their row.
     */
    public String getDestinationTextForSegment(int segmentNumber){
        int locNum = 1;
        if(segmentNumber != 0)
            locNum = Integer.valueOf(getSegments().get(segmentNumber).get(1));

        if(itinerary != null) {
            AddressLocation loc = itinerary.getLocAtIndex(locNum);
            if (loc != null) {
                if(loc.getName() != null && !loc.getName().isEmpty()){
                    return loc.getName();
                }else{
                    return loc.getAddress();
                }
            }
        }
        return null;
    }


    /**
     * Position 3 of the row, or null past the last row.
     */
    public String getDistanceForSegment(int segmentNumber){
        if(segmentNumber < getSegments().size()) {
            return getSegments().get(segmentNumber).get(3);
        }
        return null;
    }

    /**
     * Position 4 of the row, or null past the last row.
     */
    public String getTimeForSegment(int segmentNumber){
        if(segmentNumber < getSegments().size()) {
            return getSegments().get(segmentNumber).get(4);
        }
        return null;
    }

    public boolean hasTolls(){
        // Any casing of "true" counts as true and any other text as false. A missing value throws.
        return hasTolls.equalsIgnoreCase("true");
    }

    public boolean hasFerries(){
        return hasFerries.equalsIgnoreCase("true");
    }

    public Itinerary getItinerary() {
        return itinerary;
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Walks getRoutePoints once, seeding all four extremes from the first point and widening them
     * afterwards. Example: points (38.9, -77.0) and (39.2, -76.6) give south-west (38.9, -77.0)
     * and north-east (39.2, -76.6).
     */
    public LatLngBounds getRouteBounds(){

        //Figures out min and max lat long bounds for route
        Double minLat = null;
        Double maxLat = null;
        Double minLng = null;
        Double maxLng = null;
        for( LatLng latLng : getRoutePoints() ){

            //Determine min and max for routes
            if( minLat == null ){
                minLat = latLng.latitude;
            }else if( latLng.latitude < minLat ){
                minLat = latLng.latitude;
            }
            if( minLng == null ){
                minLng = latLng.longitude;
            }else if( latLng.longitude < minLng ){
                minLng = latLng.longitude;
            }
            if( maxLat == null ){
                maxLat = latLng.latitude;
            }else if( latLng.latitude > maxLat ){
                maxLat = latLng.latitude;
            }
            if( maxLng == null ){
                maxLng = latLng.longitude;
            }else if( latLng.longitude > maxLng ){
                maxLng = latLng.longitude;
            }

        }

        LatLngBounds bounds = null;
        // The first point sets all four values together, so this fails only when no usable point
        // exists, and then the method returns null.
        if( minLat != null && minLng != null && maxLat != null && maxLng != null ) {
            LatLng southWest = new LatLng( minLat, minLng );
            LatLng northEast = new LatLng( maxLat, maxLng );

            bounds = new LatLngBounds.Builder()
                    .include( southWest )
                    .include( northEast )
                    .build();

        }

        return bounds;
    }


    /**
     * Skips any pair with fewer than two entries or a null coordinate instead of throwing. Each
     * float widens to double before the LatLng is built.
     */
    public List< LatLng > getRoutePoints(){

        List< LatLng > latLngList = new LinkedList< >();

        for( List< List< Float > > routeList : routePts ) {

            for (List<Float> pointList : routeList) {

                if( pointList.size() > 1 && pointList.get( 0 ) != null && pointList.get( 1 ) != null ) {

                    double lon = pointList.get( 0 ).floatValue();
                    double lat = pointList.get( 1 ).floatValue();
                    LatLng latLng = new LatLng( lat, lon );
                    latLngList.add( latLng );
                }

            }

        }

        return latLngList;
    }

}
