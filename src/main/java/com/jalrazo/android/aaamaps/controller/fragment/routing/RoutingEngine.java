/*
 * Computes driving routes by running a routing web page in a hidden WebView and sending it
 * requests as JavaScript calls. The constructor builds the WebView, exposes a bridge object named
 * androidRouteListener, and loads one of three localized HTML assets; onPageFinished then marks
 * the page ready. getRouteForItinerary records the itinerary and units, then schedules
 * routeRunnable, which retries each second until the page is ready and then calls doRoute with a
 * request object literal. The page replies through the bridge's sendResult, which is reposted to
 * the handler, parsed with RouteBuilder and passed to the listener together with the routed index.
 */
package com.jalrazo.android.aaamaps.controller.fragment.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.model.routing.RouteBuilder;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.Globals;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

public class RoutingEngine{

    /**
     * index is the value given to getRouteForItinerary for the itinerary that was actually routed.
     */
    public interface  RoutingEngineListener {
        void onRouteComplete(Route route, int index);
    }

    /**
     * The three localized pages, read from assets once in initWebView with the club code already
     * substituted.
     */
    private  String htmlDataEnglish;
    private  String htmlDataFrench;
    private  String htmlDataSpanish;
    private  String TAG = RoutingEngine.class.getSimpleName();

    private  boolean whichWayRequest;
    private  String languageUsed ;
    private  boolean copilotGenerated ;

    private WebView googleRouterHiddenWebView;
    private Context context;
    private boolean isPageReady = false;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the engine must be
     * built on a thread that has one; route results and retries run there.
     */
    private Handler handler = new Handler();

    private Itinerary itinerary;
    private int index;
    /**
     * Copied only when a request is actually sent, so sendResult pairs its answer with the
     * itinerary that was routed rather than one requested later.
     */
    private Itinerary routedItinerary;
    private int routedIndex;
    private String unitsUsed ;
    private RoutingEngineListener routingEngineListener;
    private RouteOptionsRepo routeOptionsRepo;

    private boolean newRouteNeeded = false;
    private boolean initialLocsUpdated = false;

    /**
     * Releases the hidden WebView; the engine cannot route afterwards.
     */
    public void destroy(){
        if ( googleRouterHiddenWebView != null){
            googleRouterHiddenWebView.destroy();
        }
    }

    /**
     * The WebView is created from the application context, so it is not tied to any activity.
     */
    public RoutingEngine( AAAMapsApplicationContext AAAaaMapsApplicationContext ,RoutingEngineListener routingEngineListener ){
        this.context = AAAaaMapsApplicationContext.getApplicationContext();
        this.routeOptionsRepo = AAAaaMapsApplicationContext.getRouteOptionsRepo();
        this.routingEngineListener = routingEngineListener;
        createWebView();
    }

    private void createWebView() {
        try{
            // Destroys any earlier WebView before replacing it.
            if ( googleRouterHiddenWebView != null){
               googleRouterHiddenWebView.destroy();
            }
            googleRouterHiddenWebView = new WebView(context);
            initWebView();
        } catch ( IOException e){
            e.printStackTrace();
        }
    }

    private void initWebView() throws  IOException{

        if ( googleRouterHiddenWebView != null ) {

            // JavaScript must be on for both the bridge and the doRoute calls; page scripts reach
            // sendResult through the name androidRouteListener.
            googleRouterHiddenWebView.getSettings().setJavaScriptEnabled(true);
            JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
            googleRouterHiddenWebView.addJavascriptInterface(javaScriptInterface, "androidRouteListener");

            // All three assets are read whatever the locale; an IOException here skips the page
            // load, so isPageReady stays false.
            String tempHtmlData = GlobalUtilities.assetNameToString(context, "googleRouter.html");
            String tempHtmlDataFrench = GlobalUtilities.assetNameToString(context, "googleRouterFrench.html");
            String tempHtmlDataSpanish = GlobalUtilities.assetNameToString(context, "googleRouterSpanish.html");

            this.htmlDataEnglish = Globals.replaceClubCode(context, tempHtmlData);
            this.htmlDataFrench = Globals.replaceClubCode(context, tempHtmlDataFrench);
            this.htmlDataSpanish = Globals.replaceClubCode(context, tempHtmlDataSpanish);

            // A bare language code such as "fr" chooses which page loadRoutePageData loads.
            languageUsed = Locale.getDefault().getLanguage();

            googleRouterHiddenWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Set once and never reset, so later requests go straight to doRoute.
                    isPageReady = true;
                }
            });

            loadRoutePageData(languageUsed);
        } // end if webView created
    }

    /**
     * With a null itinerary nothing is scheduled, though index and itinerary are still
     * overwritten.
     */
    public void getRouteForItinerary(Itinerary itinerary, int index) {
        this.index = index;
        this.itinerary = itinerary;
        if( itinerary != null ){
            this.copilotGenerated = false;

            if ( routeOptionsRepo.isMiles() ) {
                unitsUsed = "Mi";
            } else {
                unitsUsed = "Km";
            }

            // The first attempt always waits one second, even if the page is already loaded.
            handler.postDelayed(routeRunnable, 1000);//1 second
        }
    }

    // Waits until the router page has loaded before requesting the route
    private Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps reposting itself every second with no limit until the page reports ready; the
            // full locale string, for example "en_US", is passed in place of a bare language code.
            if(isPageReady) {
                routeForItinerary(unitsUsed, Locale.getDefault().toString(), false);
            } else {
                handler.postDelayed(routeRunnable, 1000);
            }
        }
    };

    private class JavaScriptInterface {
        @JavascriptInterface
        public void sendResult ( final String result ){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Route route = new RouteBuilder().buildWithJson(routedItinerary, result);
                    if ( routingEngineListener != null){
                        routingEngineListener.onRouteComplete(route, routedIndex);
                    }
                }
            });

        }
    }

    /**
     * Builds one field of the request literal; for example, "origin" at 45.5, -73.6 gives
     * "origin:{ lat:45.5, lng:-73.6}". Coordinates are used whenever present; otherwise the
     * address is escaped with JSONObject.quote. Passing false for includeStopover appends ",
     * stopover:false".
     */
    private String getLocParams(AddressLocation currentLocation, String param, boolean includeStopover){

        String stopOver = includeStopover ? "" : ", stopover:false";

        String returnStr = "";
        if(currentLocation.hasLatLongCoordinates()){
            returnStr = param + ":{ lat:" + currentLocation.getLatitude() + ", lng:" + currentLocation.getLongitude() + "}" + stopOver;
        }else {
            returnStr = param + ":{ address:" +  JSONObject.quote(currentLocation.getAddress()) + "}" + stopOver;
        }
        return returnStr;

    }


    private void routeForItinerary(String unitsUsed, String languageUsed, boolean whichWayRequest) {
        this.whichWayRequest = whichWayRequest;

        newRouteNeeded = false;
        initialLocsUpdated = true;

        this.languageUsed = languageUsed;
        routedItinerary = itinerary;
        routedIndex = index;

        StringBuilder sb = new StringBuilder();
        StringBuilder waypointsSB = new StringBuilder();

        // The first stop becomes origin, the last becomes destination, and every stop in between
        // becomes a waypoint; via stops are marked stopover:false so the route passes through them
        // without stopping there.
        int len = itinerary.size();
        String start = null, end = null;
        for(int i = 0; i < len; i++) {
            AddressLocation currentLocation = itinerary.get(i);

            if(i == 0) {
                start = getLocParams(currentLocation, "origin", true);
            } else if(i == len - 1) {
                end = getLocParams(currentLocation, "destination", true);
            } else {
                String locParam = getLocParams(currentLocation, "location", !currentLocation.isVia());
                // Waypoint entries are joined with commas, so three middle stops give "{…}, {…},
                // {…}".
                if(waypointsSB.length() > 0) {
                    waypointsSB.append(", {");
                    waypointsSB.append(locParam);
                    waypointsSB.append("}");
                } else {
                    waypointsSB.append("{");
                    waypointsSB.append(locParam);
                    waypointsSB.append("}");
                }
            }
        }

        sb.append("{ ");
        sb.append(start);
        sb.append(", ");
        sb.append(end);
        // Asks the page for alternative routes as well as the main one.
        sb.append(", travelMode:google.maps.DirectionsTravelMode.DRIVING, provideRouteAlternatives:true");
        sb.append(", waypoints:[");
        sb.append(waypointsSB);
        sb.append("]");

        // Each avoid flag is always written explicitly as true or false, matching the current
        // repository settings.
        if(routeOptionsRepo.isAvoidHighways()){
            sb.append(", avoidHighways:true");
        }else{
            sb.append(", avoidHighways:false");
        }
        if(routeOptionsRepo.isAvoidTolls()){
            sb.append(", avoidTolls:true");
        }else{
            sb.append(", avoidTolls:false");
        }
        if(routeOptionsRepo.isAvoidFerries()){
            sb.append(", avoidFerries:true");
        }else{
            sb.append(", avoidFerries:false");
        }

        // "Mi", set when the repository is in miles, selects imperial units; any other value
        // selects metric.
        if(unitsUsed.equalsIgnoreCase("Mi")){
            sb.append(", unitSystem:google.maps.UnitSystem.IMPERIAL");
        }else{
            sb.append(", unitSystem:google.maps.UnitSystem.METRIC");
        }

        sb.append(" }");

        // The request runs as a javascript: URL; its answer arrives later and separately through
        // sendResult.
        googleRouterHiddenWebView.loadUrl("javascript:doRoute(" + sb.toString() + ")");
        Log.d(TAG, "javascript:doRoute(" + sb.toString() + ")");
    }// END ROUTE FOR ITINERARY


    /**
     * French is matched against Locale.FRENCH ("fr"), Spanish against "es", and any other language
     * falls back to the English page; the base URL gives the inline HTML an origin for its
     * relative resources.
     */
    private void loadRoutePageData(String languageUsed) throws IOException{

        String urlBasePath = "http://www.maps-club.example";

        if ( languageUsed.equalsIgnoreCase(Locale.FRENCH.toString())) {
            googleRouterHiddenWebView.loadDataWithBaseURL(urlBasePath, this.htmlDataFrench, "text/html", "UTF-8", null);
        } else if ( languageUsed.equalsIgnoreCase("es")){
            googleRouterHiddenWebView.loadDataWithBaseURL(urlBasePath, this.htmlDataSpanish, "text/html", "UTF-8", null);
        } else {
            googleRouterHiddenWebView.loadDataWithBaseURL(urlBasePath, this.htmlDataEnglish, "text/html", "UTF-8", null);
        }
    }

}
