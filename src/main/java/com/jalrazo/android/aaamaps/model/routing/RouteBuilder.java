/*
 * Builds a Route from a JSON reply with Gson, attaches the caller's Itinerary, then normalizes the
 * result in three steps. It adds a whole-route summary row when the reply lacks one, replaces
 * hyphens in maneuver codes and turns newlines in narratives into HTML breaks. The private steps
 * all work on the shared route field set by buildWithJson.
 */
package com.jalrazo.android.aaamaps.model.routing;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RouteBuilder {

    private static final String TAG = RouteBuilder.class.getSimpleName();

    /**
     * Replaced by each buildWithJson call. The private steps read it, so they act on the route
     * from the latest parse.
     */
    protected Route route;

    public RouteBuilder(){
        Log.v(TAG, "RouteBuilder()  " );
    }

    public Route buildWithJson( Itinerary itinerary, String json ){

        route = new Gson().fromJson( json, Route.class );
        route.setItinerary( itinerary );
        if( route == null ) {
            Log.e(TAG, "RouteBuilder() route is null");
        }

        // The summary row has to be added before callers index segments, because inserting it
        // shifts every existing row up by one.
        addSummarySegment();
        adjustManeuversText();
        adjustNarrativeText();

        return route;
    }

    /**
     * Works only when there is more than one row and the second row's origin index isn't 0. It
     * then inserts at position 0 a row of "0", the last location index, "0", total distance and
     * total time. Example: 3 locObjs and rows starting at 0 and 1 give ["0","2","0",distance,time]
     * as a new first row.
     */
    private void addSummarySegment(){
        // locObjs starts as an empty list, so this is null only when the JSON sets it null.
        if( route.getLocObjs() == null ){
            return;
        }

        int locRouteSize = route.getLocObjs().size();

        //Add in summary segment if there is more than one segment (meaning between segments have waypoints)
        if( route.getSegments().size() > 1 ){
            Log.d(TAG, "MORE THAN ONE SEGMENT." );
            String firstSegLocObj1 = route.getSegments().get( 1 ).get( 0 );
            int firstSegLocObj1Int = Integer.valueOf( firstSegLocObj1 );
            //If first segment doesn't start at 0 then there is no segment for the entire route
            //Add a segment for the entire route:
            if( firstSegLocObj1Int != 0 ){
                List< String > eagleViewSegment = new ArrayList<>();
                eagleViewSegment.add( "0" );
                eagleViewSegment.add( Integer.valueOf( locRouteSize-1 ).toString() );
                eagleViewSegment.add( "0" );
                eagleViewSegment.add( route.getDistance() );
                eagleViewSegment.add( route.getTime() );
                route.getSegments().add( 0, eagleViewSegment );
            }
        }
    }

    /**
     * replaceAll takes a regex, but "-" outside brackets matches itself literally, so "turn-left"
     * becomes "turn_left".
     */
    private void adjustManeuversText(){
        int maneuverSize = route.getManeuvers().size();
        for( int m = 0; m < maneuverSize; m++ ){
            String newManeuver = route.getManeuvers().get(m).replaceAll( "-", "_" );
            route.getManeuvers().set( m, newManeuver );
        }
    }

    /**
     * Replaces each "\n" with "<br />" in every narrative, skipping any that contains the arrival
     * sentence, which keeps its newlines.
     */
    private void adjustNarrativeText(){
        int narrativeSize = route.getNarrative().size();
        for( int n = 0; n < narrativeSize; n++ ){
            //Turn newlines into HTML line breaks, except in the arrival narrative
            String narr = route.getNarrative().get( n );
            if( !narr.contains( "You have reached your destination." ) ) {
                String newText = route.getNarrative().get( n ).replaceAll( "\n", "<br />" );
                route.getNarrative().set( n, newText );
            }
        }
    }

    //Route Key names
    public static final String SUMMARY_KEY = "summary";
    public static final String SEGMENTS_KEY = "segments";
    public static final String LOC_OBJS_KEY = "locObjs";
    public static final String NARRATIVE_KEY = "narrative";
    public static final String MANEUVERS_KEY = "maneuvers";
    public static final String MANEUVER_PTS_KEY = "maneuverPts";
    public static final String WARNINGS_KEY = "warnings";
    private static final String ROUTE_SERVER_KEY = "routeServer";
    private static final String ROUTE_URI_KEY = "routeURI";
    private static final String ROUTE_PTS_KEY = "routePts";
    private static final String LOC_LIST_KEY = "loclist";
    private static final String MEXMIN_KEY = "mexmin";
    private static final String MEYMIN_KEY = "meymin";
    private static final String MEXMAX_KEY = "mexmax";
    private static final String MEYMAX_KEY = "meymax";
    public static final String TIME_KEY = "time";
    public static final String DISTANCE_KEY = "distance";
    public static final String HAS_TOLLS_KEY = "hasTolls";
    public static final String HAS_FERRIES_KEY = "hasFerries";

}
