/*
 * Computes driving routes by loading a localized HTML page into an off-screen WebView and calling
 * its doRoute function with a Google Maps directions request. The request is built from an
 * itinerary and the user's route options. The constructor creates the WebView, exposes a bridge
 * object to page script and loads the page chosen by the default locale; onPageFinished then sets
 * a ready flag. getRouteForItinerary stores the request and schedules a runnable that polls once a
 * second until the page is ready, then sends the call. The page's answer comes back through
 * sendResult, which posts to the handler, builds a RouteV2 from the JSON and passes it with its
 * index to the listener.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteBuilderV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.Globals;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class RoutingEngineV2 {

    private String TAG = RoutingEngineV2.class.getSimpleName();

    /**
     * itinerary and index hold the latest request; routedItinerary and routedIndex are copied when
     * doRoute is sent, and only those are used when the result returns.
     */
    private ItineraryV2 itinerary;
    private int index;
    private ItineraryV2 routedItinerary;
    private int routedIndex;

    private boolean newRouteNeeded;
    private boolean copilotGenerated;

    private boolean initialLocsUpdated;

    private String languageUsed;
    private String unitsUsed;

    private boolean whichWayRequest;

    private WebView googleRouterHiddenWebView;
    private String htmlDataEnglish;
    private String htmlDataFrench;
    private String htmlDataSpanish;

    /**
     * Set only by onPageFinished and polled by routeRunnable; nothing in this class resets it, so
     * it stays true after the first load.
     */
    private boolean isPageReady = false;

    private Context context;
    private RouteOptionsRepoV2 routeOptionsRepo;

    /**
     * Created at field initialization, so it is bound to the looper of the thread that constructs
     * the engine. Both the one-second polling and the delivery of results run on that thread.
     */
    private Handler handler = new Handler();

    private RoutingEngineListenerV2 routingEngineListener;

    public interface RoutingEngineListenerV2 {
        void onRouteComplete(RouteV2 route, int index);
    }

    public RoutingEngineV2(AAAMapsApplicationContext context, RoutingEngineListenerV2 listener){
        // Keeping the application context, not the caller's, means the long-lived WebView does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        this.routeOptionsRepo = (RouteOptionsRepoV2) context.getRouteOptionsRepoV2();
        this.routingEngineListener = listener;
        createWebView();
    }

    public void destroy(){
        if(googleRouterHiddenWebView != null){
            googleRouterHiddenWebView.destroy();
        }
    }

    private void createWebView() {
        try {
            // Any earlier WebView is destroyed before it is replaced, so only one hidden page
            // exists per engine.
            if (googleRouterHiddenWebView != null) {
                googleRouterHiddenWebView.destroy();
            }
            googleRouterHiddenWebView = new WebView(context);
            initWebView();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initWebView() throws IOException {
        if (googleRouterHiddenWebView != null) {

            WebSettings settings = googleRouterHiddenWebView.getSettings();
            // JavaScript must be on for both the doRoute call and the page's calls into the bridge
            // object.
            settings.setJavaScriptEnabled(true);

            JavaScriptInterface joi = new JavaScriptInterface();
            // Exposes the @JavascriptInterface methods of joi, here sendResult, to page script
            // under the name androidRouteListener.
            googleRouterHiddenWebView.addJavascriptInterface(joi, "androidRouteListener");

            String htmlDataGeneric = GlobalUtilities.assetNameToString(context, "googleRouter.html");
            String htmlDataFrench = GlobalUtilities.assetNameToString(context, "googleRouterFrench.html");
            String htmlDataSpanish = GlobalUtilities.assetNameToString(context, "googleRouterSpanish.html");

            // Each of the three pages gets the club code substituted before any of them is loaded.
            htmlDataEnglish = Globals.replaceClubCode(context, htmlDataGeneric);
            this.htmlDataFrench = Globals.replaceClubCode(context, htmlDataFrench);
            this.htmlDataSpanish = Globals.replaceClubCode(context,htmlDataSpanish);
            languageUsed = Locale.getDefault().toString();

            googleRouterHiddenWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    isPageReady = true;
                }
            });

            // The page is chosen once, from the default locale at construction time; later locale
            // changes do not reload it.
            loadRoutePageData(languageUsed);
        }
    }

    //Call this in order to cause a new route call to be made.
    public void getRouteForItinerary(ItineraryV2 itinerary, int index) {
        // A second call before the runnable fires replaces the stored itinerary and index and
        // posts the runnable again. Each run then routes whatever is stored at that moment.
        this.index = index;

        this.itinerary = itinerary;

        // A null itinerary is still stored, but no route is scheduled.
        if (itinerary != null) {
            copilotGenerated = false;
            if (routeOptionsRepo.isMiles()) {
                unitsUsed = "Mi";
            } else {
                unitsUsed = "Km";
            }

            // Routing always waits at least one second, even when the page is already ready.
            handler.postDelayed(routeRunnable, 1000);
        }
    }

    private Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            if(isPageReady){
                // Passes the current locale string, which may differ from the one that chose the
                // loaded page.
                routeForItinerary(unitsUsed, Locale.getDefault().toString(), false);
            } else {
                handler.postDelayed(routeRunnable, 1000);
            }
        }
    };

    /**
     * Builds one JavaScript object-literal property for a stop. For example, origin at lat 45.5,
     * lng -73.6 gives origin:{ lat:45.5, lng:-73.6}. Passing nonVia as false appends ",
     * stopover:false".
     */
    private String getLocParams(AddressLocationV2 location, String nodeTag, boolean nonVia) {

        String strStopover = (nonVia == true) ? "" : ", stopover:false";

        if (location.hasLatLongCoordinates()) {
            return nodeTag + ":{ lat:" + location.getLatitude() + ", lng:" + location.getLongitude() + "}" + strStopover;
        } else {
            // escape the address so it stays inside the JavaScript string literal
            String address = location.getAddress();
            if (address != null) {
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again.
                address = address.replace("\\", "\\\\").replace("\"", "\\\"");
            }
            return nodeTag + ":{ address:\"" + address + "\"}" + strStopover;
        }
    }

    private void routeForItinerary(String units, String lang, boolean whichWay) {

        whichWayRequest = whichWay;

        newRouteNeeded = false;
        initialLocsUpdated = true;

        languageUsed = lang;
        // Snapshot of the request actually sent, read later by sendResult even if a newer request
        // has replaced itinerary and index.
        routedItinerary = itinerary;
        routedIndex = index;

        StringBuilder paramStringBuf = new StringBuilder();

        StringBuilder locationsStringBuf = new StringBuilder();
        int count = itinerary.size();
        String origin = null;
        String dest = null;
        // The first entry becomes the origin, the last the destination and every one between a
        // waypoint, so both ends are set only when the itinerary has at least two entries.
        for (int i = 0; i < count; i++) {
            AddressLocationV2 loc = itinerary.get(i);
            if (i == 0) {
                origin = getLocParams(loc, "origin", true);
            } else if (i == count - 1) {
                dest = getLocParams(loc, "destination", true);
            } else {
                // Via stops get stopover:false, so the route passes through them without a stop;
                // other middle stops are ordinary stopovers.
                String paramString = getLocParams(loc, "location", loc.isVia() ? false : true);
                // Waypoints are separated by ", ". For example, two middle stops give
                // [{location:{...}}, {location:{...}}].
                if (locationsStringBuf.length() > 0) {
                    locationsStringBuf.append(", {");
                    locationsStringBuf.append(paramString);
                    locationsStringBuf.append("}");
                } else {
                    locationsStringBuf.append("{");
                    locationsStringBuf.append(paramString);
                    locationsStringBuf.append("}");
                }
            }
        }

        paramStringBuf.append("{ ");

        paramStringBuf.append(origin);
        paramStringBuf.append(", ");
        paramStringBuf.append(dest);

        paramStringBuf.append(", travelMode:google.maps.DirectionsTravelMode.DRIVING, provideRouteAlternatives:true");

        paramStringBuf.append(", waypoints:[");
        paramStringBuf.append(locationsStringBuf);
        paramStringBuf.append("]");

        //check for any avoid options
        if (routeOptionsRepo.isAvoidHighways()) {
            paramStringBuf.append(", avoidHighways:true");
        } else {
            paramStringBuf.append(", avoidHighways:false");
        }

        if (routeOptionsRepo.isAvoidTolls()) {
            paramStringBuf.append(", avoidTolls:true");
        } else {
            paramStringBuf.append(", avoidTolls:false");
        }

        if (routeOptionsRepo.isAvoidFerries()) {

            paramStringBuf.append(", avoidFerries:true");
        } else {
            paramStringBuf.append(", avoidFerries:false");
        }

        long millis = (new Date()).getTime();
        // The departure time is the current time in epoch milliseconds, rebuilt as a JavaScript
        // Date inside the page.
        paramStringBuf.append(", drivingOptions:{departureTime:new Date(" + String.valueOf(millis) + ")}");

        // "Mi", in any case, selects imperial units; any other value selects metric.
        if (units.equalsIgnoreCase("Mi")) {
            paramStringBuf.append(", unitSystem:google.maps.UnitSystem.IMPERIAL");
        } else {
            paramStringBuf.append(", unitSystem:google.maps.UnitSystem.METRIC");
        }

        paramStringBuf.append(" }");
        String fullTheString = paramStringBuf.toString();
        // A javascript: URL runs the call inside the loaded page; the route arrives later and
        // asynchronously through sendResult.
        googleRouterHiddenWebView.loadUrl("javascript:doRoute(" + fullTheString + ")");
        Log.d(TAG, "javascript:doRoute(" + fullTheString + ")");
    }

    private void loadRoutePageData(String languageUsed) throws IOException {

        // The language part of the locale string, such as "fr" in "fr_CA", picks the page;
        // any other language falls through to English.
        String languageCode = languageUsed.split("_")[0];
        // Locale.FRENCH.getLanguage() is "fr", so, for example, "fr_CA" and "fr" both load the
        // French page.
        if (languageCode.equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.club.example", htmlDataFrench, "text/html", "UTF-8", null);
        } else if (languageCode.equalsIgnoreCase("es")) {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.club.example", htmlDataSpanish, "text/html", "UTF-8", null);
        } else {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.club.example", htmlDataEnglish, "text/html", "UTF-8", null);
        }
    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public void sendResult(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RouteBuilderV2 builder = new RouteBuilderV2();
                    // Built on the main thread against the itinerary and index the page was asked
                    // to route, not ones a newer request has stored since.
                    RouteV2 route = builder.buildWithJson(routedItinerary, json);

                    // Without a listener the built route is discarded.
                    if(routingEngineListener != null){
                        routingEngineListener.onRouteComplete(route, routedIndex);
                    }
                }
            });
        }
    }
}
