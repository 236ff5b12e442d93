/*
 * Shows a list of drive trips in a WebView and, once one is picked, that trip's detail page, then
 * turns what the page reports into routed segments for the map and directions screens. The page
 * talks back through the "Android" JavaScript interface, whose methods move onto the UI thread and
 * move hierarchyLevel between list (0), detail (1), itinerary (2) and leg (3). When a detail page
 * reaches 100 % progress, the trip's locations are fetched and cut into segments using the index
 * pairs stored by getSegmentIndices. Those segments are then routed one at a time through
 * RoutingEngine. When the last route returns, per-segment and total time and distance are pushed
 * back into the page as JavaScript and segmentRouteState becomes COMPLETE, which unlocks the map
 * button, POI taps and directions; a network failure of the detail fetch sets ERROR instead.
 */
package com.jalrazo.android.aaamaps.controller.fragment.drivetrips;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingEngine;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingFragment;
import com.jalrazo.android.aaamaps.controller.map.AAAMapsFragment;
import com.jalrazo.android.aaamaps.model.drivetrips.DriveTripsDetailsResponse;
import com.jalrazo.android.aaamaps.model.drivetrips.Segment;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoisPackage;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.DriveTripsMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.drivetrips.DriveTripsAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RoutingEngine listener, receiving each segment's route in onRouteComplete, and
 * as the DialogFragmentListener for the directions dialog that launchDirections opens.
 */
public class DriveTripsFragment extends ToolBarDialogFragment implements RoutingEngine.RoutingEngineListener, DialogFragmentListener{
    public static final String DRIVE_TRIPS_FRAGMENT_TAG = "drivetrips_frag";
    private static final String TAG = "DriveTripsFragment";
    private static final String TDR_HOST= "tdr.motorclub.example";
    private static final String XSL_HOST = "gis.motorclub.example/mobile/v6/drivetripsiPhone";
    /**
     * Both page URLs ask the server to render through a stylesheet on XSL_HOST, passed as the
     * style parameter; goToDriveTripDetail appends id, club and ident to the detail URL, which
     * also sets poijson=Y.
     */
    private static final String DRIVE_TRIPS_LIST_URL = "https://" + TDR_HOST + "/tdrl/" + "search.jsp?searchtype=DT" + "&style=https://" + XSL_HOST + "/driveTripsListMobile.xsl";
    private static final String DRIVE_TRIP_DETAIL_URL = "https://" + TDR_HOST + "/tdrl/" + "details2.5.jsp?detailtype=DT" +"&poijson=Y&style=https://" + XSL_HOST + "/driveTripDetailMobile.xsl";
    private static final String DRIVE_TRIPS_XSL_URL = "https://" + XSL_HOST + "/driveTripsListMobile.xsl";
    private static final String DRIVE_TRIP_DETAIL_XSL_URL = "https://" + XSL_HOST + "/driveTripDetailMobile.xsl";

    /**
     * Routed pieces of the current trip, rebuilt from scratch on each successful detail fetch; a
     * segment's position in this list is the index passed to and returned by RoutingEngine.
     */
    private final List<Segment> segments = new LinkedList<>();
    /**
     * Leg names in the order the POI JSON's keys were read; onRouteComplete tags segment i with
     * entry i, so it needs at least as many names as there are segments.
     */
    private final List<String> legNameIds = new LinkedList<>();
    private WebView webView;
    private String driveTripId, currentSegmentName;
    private LinearLayout fullScreenProgressIndicator;
    private TextView progressIndicator;
    private RoutingEngine routingEngine;
    private DriveTripsDetailsResponse driveTripsDetailsResponse;
    private final Gson gson = new Gson();
    /**
     * Last POI JSON received from the page, keyed by leg name; processPois reads each leg's value
     * from it.
     */
    private JSONObject poisByLeg = null;
    /**
     * Inclusive [startLeg, endLeg] pairs from getSegmentIndices, counted over non-via stops; while
     * this is null, a detail fetch builds no segments.
     */
    private ArrayList<ArrayList<Integer>> segmentIndices = null;
    private DriveTripsMapMarkerPoiItemsManager driveTripsMapMarkerPoiItemsManager;
    private DriveTripRouteRepo driveTripRouteRepo;
    /**
     * Gate for the map button, POI taps and directions: PENDING while routes are outstanding and
     * after returning to the list, COMPLETE once every segment has a route, ERROR after the detail
     * fetch fails on the network.
     */
    private SegmentRouteState segmentRouteState = SegmentRouteState.PENDING;
    /**
     * 0 is the trip list, 1 the trip detail, 2 the itinerary and 3 a single leg; goBack and
     * onProgressChanged branch on it.
     */
    private int hierarchyLevel = 0;

    enum SegmentRouteState{
        PENDING,
        COMPLETE,
        ERROR
    }

    /**
     * Only stores the tag, a visible toolbar and the title as arguments; the WebView and its
     * helpers are set up later in onViewCreated.
     */
    public static DriveTripsFragment newInstance(String fragTag, String title) {

        DriveTripsFragment driveTripsFragment = new DriveTripsFragment();
        driveTripsFragment.setFragTag(fragTag);
        driveTripsFragment.putArg("show_toolbar", true);
        driveTripsFragment.putArg("title", title);

        return driveTripsFragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_drive_trips;
    }
    
    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be looked up before initWebView, because it starts loading the list at
        // once and both web clients write to the progress views.
        webView = (WebView) view.findViewById(R.id.driveTripsWebView);
        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);

        initWebView();

        TextView btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload requests the current page again, which runs the 100 % progress hook again
                // and so, at detail level, repeats the detail fetch.
                webView.reload();
            }
        });

        // The POI manager is looked up by its simple class name, the same key later handed to
        // AAAMapsFragment, so both screens address the same manager.
        routingEngine = new RoutingEngine(getAAAaaMapsApplicationContext(), this);
        driveTripsMapMarkerPoiItemsManager = (DriveTripsMapMarkerPoiItemsManager) getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManager.class.getSimpleName());
        driveTripRouteRepo = getAAAaaMapsApplicationContext().getDriveTripRouteRepo();

    }

    @Override
    public boolean onBackAction(){
        // Back is always consumed here; goBack decides between stepping the page back and closing
        // the fragment.
        goBack();
        return true;
    }

    private void initWebView() {
        // Enable the JavascriptInterface class. This lets the page's JavaScript call into this fragment
        webView.addJavascriptInterface(new DriveTripJavascriptInterface(), "Android");

        // Clearing the cache, together with the timestamp that goToDriveTripsList appends, keeps
        // the list from being served from an earlier load.
        webView.clearCache(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new DriveTripsWebViewClient());
        webView.setWebChromeClient(new DriveTripsChromeClient());

        // This listener lasts only until goToDriveTripsList below, whose driveTripListSettings
        // replaces it with one that calls goBack.
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "dismiss on click");
                popMeOffBackStack();
            }
        });

        goToDriveTripsList();
    }

    /**
     * Tracks whether the current page load failed, so the WebView stays hidden instead of showing
     * an error page.
     */
    private class DriveTripsWebViewClient extends WebViewClient {
        /**
         * Reset at each page start and set by onReceivedError, so when onPageFinished checks it,
         * it reflects only the current load.
         */
        String lastWebError = null;

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            lastWebError = null;
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            // Finishing always hides the progress overlay; whether the page is shown then depends
            // on whether an error was recorded for this load.
            fullScreenProgressIndicator.setVisibility(View.GONE);
            progressIndicator.setText(null);
            updateWebViewVisibility();
        }

        /**
         * Hides the page and records the description; onPageFinished can still follow an error,
         * which is why it re-checks lastWebError rather than showing the view unconditionally.
         */
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            fullScreenProgressIndicator.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            progressIndicator.setText(null);
            lastWebError = description;
        }

        private void updateWebViewVisibility() {
            if (lastWebError == null) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
        }

        /**
         * Because every URL is refused, pages change only through this fragment's own loadUrl
         * calls, so the WebView history holds just the list and detail pages loaded here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Block all navigation away from the loaded page
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Drives the full-screen progress overlay and starts the detail fetch once a detail page has
     * loaded completely.
     */
    private class DriveTripsChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // All UI work is skipped when no activity is attached, since getResources needs an
            // attached fragment.
            if (isActivityAttached()) {
                fullScreenProgressIndicator.setVisibility(View.VISIBLE);
                // Example: at progress 40 the label reads the loading string followed by " 40 %".
                String progressText = getResources().getString(R.string.loading) + " " + newProgress + " %";
                progressIndicator.setText(progressText);
                if(newProgress == 100) {
                    fullScreenProgressIndicator.setVisibility(View.GONE);
                    progressIndicator.setText(null);
                    // Only at detail level does reaching 100 % fetch the trip's locations;
                    // driveTripId was stored by goToDriveTripDetail before that page load began.
                    if(hierarchyLevel == 1) {
                        if(driveTripId != null) {
                            loadDriveTripDetails(driveTripId);
                        }
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        // Captures javascript console.log events and send them to the LogCat logger
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            Log.d(TAG, message.message());
            return true;
        }
    }

    /**
     * Clears the selected leg in both the route repo and the POI manager, undoing both settings
     * made by goToItineraryLeg, so neither keeps a stale leg.
     */
    private void clearSegmentId(){
        driveTripRouteRepo.setSelectedSegmentId(null);
        driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
        Log.d(TAG, "called clearSegmentId( )");
    }

    private void goBack(){
        Log.e(TAG, "SHOULD SEE THIS for hierarchyLevel " + hierarchyLevel);
        // Cases 1 and 2 have no break, so levels 1, 2 and 3 all clear the selected segment (level
        // 1 twice), step the WebView back one page and reset to list settings; level 0 closes the
        // fragment instead. Example: from level 3 a single back press ends at level 0.
        switch (hierarchyLevel){
            case 1:
                Log.e(TAG, "case 1");
                clearSegmentId();
            case 2:
                Log.e(TAG, "case 2");
                clearSegmentId();
            case 3:
                Log.d(TAG, "case 3");
                webView.goBack();
                Log.d(TAG, "backFromDetails");
                driveTripListSettings();
                break;
            case 0:
                Log.e(TAG, "case 0");
                popMeOffBackStack();
                break;

            default:
                break;
        }
    }

    private void goToDriveTripsList() {
        // Using the current time as a query parameter makes each list URL differ from the previous
        // one.
        long time= System.currentTimeMillis();
        String url = DRIVE_TRIPS_LIST_URL + "&timeStamp=" + time;
        Log.d(TAG, "driveTrips URL = " + url);
        webView.loadUrl(url);
        driveTripListSettings();
    }

    /**
     * Puts the toolbar into list mode: level 0, no subtitle, a blank right button and a goBack
     * handler. Resetting segmentRouteState to PENDING keeps the map and directions from acting on
     * the previous trip's routes.
     */
    private void driveTripListSettings(){
        hierarchyLevel = 0;
        setSubTitle(null);
        segmentRouteState = SegmentRouteState.PENDING;
        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_blank) ;
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Fetches the trip's locations, then on the UI thread splits them into one Itinerary per
     * segmentIndices pair and asks RoutingEngine for the first segment's route; onRouteComplete
     * requests the rest in order.
     */
    private void loadDriveTripDetails(String driveTripId) {


        try {
            DriveTripsAPI.getMyRouteDetails(new DriveTripsAPI.DriveTripsDetailsResultListener() {
                @Override
                public void success(final DriveTripsDetailsResponse driveTripsDetailsResponse) {

                    // The result is applied on the UI thread and only while the fragment is
                    // attached, because it rebuilds segments and starts routing.
                    if (isActivityAttached()) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try{

                                    DriveTripsFragment.this.driveTripsDetailsResponse = driveTripsDetailsResponse;

                                    // Without indices from the page or without a response, nothing
                                    // is built and segmentRouteState keeps its current value.
                                    if (segmentIndices != null && DriveTripsFragment.this.driveTripsDetailsResponse != null) {

                                        // Cleared so that a repeated fetch for the same page, for
                                        // example after a reload, does not append a second copy of
                                        // each segment.
                                        segments.clear();

                                        for (List<Integer> segmentIndex : segmentIndices) {
                                            Itinerary itinerary = new Itinerary();
                                            AddressLocation address;
                                            String lat;
                                            String lng;

                                            // A pair that does not hold exactly two numbers
                                            // produces no segment.
                                            if(segmentIndex.size() == 2){
                                                int startIndex = segmentIndex.get(0);
                                                int endIndex = segmentIndex.get(1);
                                                int legIteration = startIndex;
                                                int locationIndex = 0;
                                                int legsSkipped = 0;
                                                // Example with locations A, B (via), C, D and pair
                                                // [1, 2]: the skip pass counts A (legsSkipped
                                                // becomes 1), passes the via B and stops at C; the
                                                // loop below adds C and D and ends when legIteration
                                                // reaches 3, giving C, D. Pair [0, 1] gives A, B, C.
                                                List<Location> allLocations = DriveTripsFragment.this.driveTripsDetailsResponse.getLocations();
                                                // Finds the location of leg startIndex by counting
                                                // non-via stops, since via stops use up no leg.
                                                while (locationIndex < allLocations.size() && (legsSkipped < startIndex || "true".equals(allLocations.get(locationIndex).getVia()))) {
                                                    if (!"true".equals(allLocations.get(locationIndex).getVia())) {
                                                        legsSkipped += 1;
                                                    }
                                                    locationIndex += 1;
                                                }
                                                // legIteration counts only non-via stops, so via
                                                // stops between two stops are included without using
                                                // up a leg; the loop ends after stop endIndex has
                                                // been added, or earlier if the locations run out.
                                                while(legIteration <= endIndex){

                                                    if(legIteration >= startIndex){
                                                        if(locationIndex >= DriveTripsFragment.this.driveTripsDetailsResponse.getLocations().size()){
                                                            break;
                                                        }
                                                        boolean viaStop = Boolean.valueOf("true".equals(DriveTripsFragment.this.driveTripsDetailsResponse.getLocations().get(locationIndex).getVia()));

                                                        Location location = DriveTripsFragment.this.driveTripsDetailsResponse.getLocations().get(locationIndex);
                                                        lat = location.getLat();
                                                        lng = location.getLong();

                                                        // Coordinates are attached only when both strings
                                                        // are non-empty; otherwise the stop keeps just its
                                                        // one-line address.
                                                        if (Strings.notEmpty(lat) && Strings.notEmpty(lng)) {
                                                            address = new AddressLocation(viaStop, location.getSingleLineAddress(), new LatLong(Double.valueOf(lat), Double.valueOf(lng)));
                                                        } else {
                                                            address = new AddressLocation(viaStop, location.getSingleLineAddress());
                                                        }

                                                        itinerary.add(address);

                                                        if(viaStop == false){
                                                            legIteration += 1;
                                                        }

                                                        locationIndex += 1;

                                                    }

                                                }

                                                // Each segment's itinerary goes through
                                                // collapseItinerary and removeEmptyLocations before
                                                // routing; launchDirections runs the same pass on
                                                // the joined itinerary.
                                                itinerary.collapseItinerary();
                                                itinerary.removeEmptyLocations();

                                                Segment segment = new Segment();
                                                segment.setItinerary(itinerary);
                                                segments.add(segment);
                                            }
                                        }

                                        Log.d(TAG, "Segment Count " + String.valueOf(segments.size()));

                                        // Only segment 0 is requested here; each completion in
                                        // onRouteComplete asks for the next index, so routes
                                        // arrive one at a time and in order.
                                        if (segments.size() > 0) {
                                            routingEngine.getRouteForItinerary(segments.get(0).getItinerary(), 0);
                                            Log.d(TAG, "Getting Route for Index " + 0);
                                        }
                                    }

                                }catch (NullPointerException e){
                                    // A NullPointerException while building is only printed,
                                    // leaving segments possibly partly built and segmentRouteState
                                    // unchanged.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }

                @Override
                public void failure(Request request, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure clears the response, writes "Network Error"
                                // into the overview's time and distance through the page's setter,
                                // and sets ERROR so the gated actions show the network error
                                // toast.
                                driveTripsDetailsResponse = null;
                                Log.d(TAG, "Get DriveTrip Details Failed");

                                StringBuilder failureTimeDistance = new StringBuilder();
                                failureTimeDistance.insert(0, "'0':{ 'time':'Network Error','distance':'Network Error'}");
                                failureTimeDistance.insert(0, "var s = {");

                                // Produces "javascript: {var s = {'0':{ 'time':'Network
                                // Error','distance':'Network Error'}};for ...}", the same script
                                // shape onRouteComplete builds, here with only entry 0.
                                String jJavaScript = "javascript: {" +
                                        failureTimeDistance.append("};").toString() +
                                        "for ( var prop in s ) {" +
                                        "if ( prop == 0 ) {setDriveTripOverviewDistanceAndTime(s[prop].distance, s[prop].time);} else {" +
                                        "setDriveTripSegmentOverviewDistanceAndTime(prop, s[prop].distance, s[prop].time);" +
                                        "setDriveTripSegmentHeaderDistanceAndTime(prop, s[prop].distance, s[prop].time);}}}";

                                // A javascript: URL runs the script inside the loaded page rather
                                // than navigating away from it.
                                webView.loadUrl(jJavaScript);

                                segmentRouteState = SegmentRouteState.ERROR;
                            }
                        });
                    }
                }

                // This failure only clears the response; segmentRouteState keeps its value, so the
                // gated actions keep showing the toast for that state.
                @Override
                public void failure(String errorMessage) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                driveTripsDetailsResponse = null;
                            }
                        });
                    }
                }
            }, "DRIVE_TRIPS_CLIENT_ID", driveTripId);

        } catch (Exception ex) {
            // Any exception thrown while issuing the request is swallowed after the response is
            // cleared.
            driveTripsDetailsResponse = null;
        }
    }

    /**
     * Called from the page's showDTDetail; driveTripId is stored first so that the 100 % progress
     * hook can start the detail fetch for this trip.
     */
    private void goToDriveTripDetail(String driveTripId, String driveTripTitle) {
        Log.d(TAG, "goToDriveTripDetail, this is "  + this.toString());
        Log.d(TAG, "called goToDriveTripDetail(" + driveTripId + ", " + driveTripTitle + ")");
        this.driveTripId = driveTripId;
        // The club code comes from the User instance for the current activity; ident is a fixed
        // value.
        String  url = DRIVE_TRIP_DETAIL_URL + "&id=" + driveTripId + "&club=" + User.getInstance(getActivity()).getClub().getClubcode() + "&ident=TTPMOBILE";
        Log.d(TAG, "goToDriveTripDetail url is "  + url);
        webView.loadUrl(url);
        detailSettings(driveTripTitle);
        // currentSegmentName only feeds the logging in showDriveTripSection.
        currentSegmentName = "overview";
        showDriveTripSection();
    }

    /**
     * Puts the toolbar into detail mode at level 1 with the trip's title and a blank right button;
     * the button shows the map icon only after onRouteComplete finishes every segment.
     */
    private void detailSettings(String driveTripTitle){
        hierarchyLevel = 1;
        setTitle(driveTripTitle);
        setLeftTitle(null);
        setSubTitle(null);
        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_blank) ;
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Page-triggered move to the itinerary view at level 2; any leg selection is cleared first so
     * no leg stays selected.
     */
    private void goToItinerary(){
        Log.d(TAG, "called goToItinerary( )");
        clearSegmentId();
        itinerarySettings();
    }

    private void itinerarySettings(){
        hierarchyLevel = 2;
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Selects one leg at level 3 by setting the same id in the route repo and the POI manager;
     * clearSegmentId undoes both.
     */
    private void goToItineraryLeg(String derivedDataLegId){
        Log.d(TAG, "called goToItineraryLeg(" + derivedDataLegId + ")");
        driveTripRouteRepo.setSelectedSegmentId(derivedDataLegId);
        driveTripsMapMarkerPoiItemsManager.setSegmentId(derivedDataLegId);
        itineraryLegSettings();
    }

    private void itineraryLegSettings(){
        hierarchyLevel = 3;
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    /**
     * Only logs the id; a POI selection changes no state here.
     */
    private void selectedPOILocal(String driveTripPOIId) {
        Log.d(TAG, "called selectedPOI(" + driveTripPOIId + ")");
    }


    /**
     * Replaces all card POIs with those in the page's JSON, an object keyed by leg name whose
     * values parse as PoisPackage, and records the leg names in key order for onRouteComplete. On
     * a JSON error it logs and returns null, possibly after clearing and partly refilling.
     */
    private JSONObject getPOIListLocal(String poisListJSONObject) {
        try {
            poisByLeg = new JSONObject(poisListJSONObject);
            Log.d(TAG, "getPOIList() names(keys): " + poisByLeg.names());

            // Clearing both first means a repeated call replaces the POIs and leg names rather
            // than adding to them.
            driveTripsMapMarkerPoiItemsManager.clearAllCardPois();
            legNameIds.clear();

            Iterator iterator = poisByLeg.keys();
            while (iterator.hasNext()) {
                String legName = iterator.next().toString();
                Log.d(TAG, "getPOIList(): " + legName + " = " + poisByLeg.get(legName));
                legNameIds.add(legName);

                processPois(legName);
            }
            return poisByLeg;
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }


    /**
     * Deserialises one leg's value with Gson and adds one marker item per POI, each tagged with
     * legName; a JSONException from reading the leg is logged and the leg is skipped.
     */
    private void processPois(String legName) {
        try {
            if (poisByLeg.get(legName) != null) {
                String stringedJsonObject = poisByLeg.get(legName).toString();
                PoisPackage poisPackage = gson.fromJson(stringedJsonObject, PoisPackage.class);
                Log.d(TAG, "getPOIList(): " + legName + " = " + poisPackage.getPois());

                for (Poi poi : poisPackage.getPois()) {
                    driveTripsMapMarkerPoiItemsManager.addMarkerPoiItem(new MarkerPoiItem(null, poi, legName), null);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }


    /**
     * Opens the map only once all routes are ready. The POI id and category are first stored as a
     * pending click in the manager's repo, and the map fragment gets the manager's simple name as
     * its key, the same one used in onViewCreated.
     */
    private void showPOILocal(String driveTripPOICategory, String driveTripPOIId) {

        if (segmentRouteState.equals(SegmentRouteState.COMPLETE)) {
            MarkerPoiItemsRepo markerPoiItemsRepo = driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo();
            markerPoiItemsRepo.setPendingPoiClickIdType(driveTripPOIId, driveTripPOICategory);
            String fragTag = getFragmentTagName(AAAMapsFragment.class);
            AAAMapsFragment f = AAAMapsFragment.newInstance(fragTag, true, R.string.trips, false, false, true, false, false, true, true,
                    DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(), true, null);
            addChildBackFragment(f, fragTag);
        }
        else if(segmentRouteState.equals(SegmentRouteState.PENDING)) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        } else if(segmentRouteState.equals(SegmentRouteState.ERROR)) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Directions need storage permission; without it a request goes out with code 8112, and
     * onRequestPermissionsResult matches that code to continue.
     */
    private void directionsButtonPressed() {
        if (PermissionsUtil.hasStoragePermissions(getContext()) == false) {
            PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
        }
        else {
            launchDirections();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 8112:
                // Only READ_EXTERNAL_STORAGE is checked in the result; if it is denied, the user
                // is notified and no directions open.
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    launchDirections();
                }
                else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * When COMPLETE, joins every segment's stops in segment order into one itinerary, saves it as
     * the current itinerary and opens RoutingFragment for it; otherwise it shows the same toasts
     * as the map button.
     */
    private void launchDirections() {

        if (segmentRouteState.equals(SegmentRouteState.COMPLETE)) {

            Itinerary allSegmentsItinerary = new Itinerary();
            for (Segment segment : segments) {
                List<AddressLocation> segmentItinerary = segment.getItinerary().getAll();

                for (AddressLocation address : segmentItinerary) {
                    allSegmentsItinerary.add(address);
                }
            }

            // Overlapping pairs such as [0, 1] and [1, 2] both contain stop 1, so the joined list
            // repeats that stop before this pass.
            allSegmentsItinerary.collapseItinerary();
            allSegmentsItinerary.removeEmptyLocations();

            // A failed save is only printed; the dialog still opens with the joined itinerary.
            try {
                getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), allSegmentsItinerary);
            } catch (IOException e) {
                e.printStackTrace();
            }

            RoutingFragment routingFragment = RoutingFragment.newInstance(allSegmentsItinerary, RoutingFragment.DirectionsType.ITINERARY);
            routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
            // Registering as listener sends the dialog's messages to onDialogFragmentMessage.
            routingFragment.setDialogFragmentListener(this);
        }
        else if(segmentRouteState.equals(SegmentRouteState.PENDING)) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        } else if(segmentRouteState.equals(SegmentRouteState.ERROR)) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs which section is current; no view changes here.
     */
    private void showDriveTripSection() {

        if ("overview".equalsIgnoreCase(currentSegmentName) == true) {
            Log.d(TAG, "call showDriveTripSection() for overview");
        } else {
            Log.d(TAG, "call showDriveTripSection() for " + currentSegmentName);
        }
    }

    /**
     * The WebView is destroyed when the fragment leaves its activity, and all card POIs are
     * cleared from the shared manager's repo; the null check skips this when no view was ever
     * created.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.clearCache(false);
            webView.destroy();
            driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
        }
    }

    /**
     * Expects JSON such as {"indices":[[0,1],[1,3]]}; the array is re-serialised and handed to
     * Gson, producing a list of integer lists stored in segmentIndices. On a JSON error,
     * segmentIndices keeps its previous value.
     */
    private void getSegmentIndicesLocal(String segmentIndicesJSONObject) {

        Log.d(TAG, "called getSegmentIndices(): " + segmentIndicesJSONObject);
        try {
            JSONObject obj = new JSONObject(segmentIndicesJSONObject);
            JSONArray segmentIndicesArray = new JSONArray(obj.get("indices").toString());
            Log.d(TAG, "segmentIndicesArray(): = " + segmentIndicesArray);
            // The TypeToken carries the nested generic type to Gson, which creates ArrayList
            // instances for List targets; the cast relies on that.
            Type type = new TypeToken<List<List<Integer>>>() {}.getType();
            segmentIndices = (ArrayList<ArrayList<Integer>>) gson.fromJson(segmentIndicesArray.toString(), type);
            Log.d(TAG, "segmentIndices = " + segmentIndices);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    protected void actionButtonCallback(ToolBarDialogFragment.ActionButtonEnum actionButton) {
        Log.d(TAG, "actionButtonCallback(" + actionButton + ")") ;

        // Only the right menu button is handled: once routes are COMPLETE it opens the map with
        // the drive-trip POI manager, otherwise it shows the pending or network error toast.
        switch (actionButton) {
            case RightMenuButton:
                if (segmentRouteState.equals(SegmentRouteState.COMPLETE)) {
                    String fragTag = getFragmentTagName(AAAMapsFragment.class);
                    AAAMapsFragment f = AAAMapsFragment.newInstance(fragTag, true, R.string.trips, false, false, true,
                            false, false, true, true, DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(), true, null);
                    addChildBackFragment(f, fragTag);
                }
                else if(segmentRouteState.equals(SegmentRouteState.PENDING)) {
                    Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
                } else if(segmentRouteState.equals(SegmentRouteState.ERROR)) {
                    Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    protected String getConcreteClassName() {
        return DriveTripsFragment.class.getSimpleName();
    }

    /**
     * The page's JavaScript calls these methods as Android.<method>. WebView runs them on a
     * background thread, so each one posts its work with runOnUiThread and does nothing when the
     * fragment has no activity.
     */
    public class DriveTripJavascriptInterface {
        /**
         * Shadows the fragment's TAG, so log lines from these methods carry this class's name.
         */
        private final String TAG = DriveTripJavascriptInterface.class.getSimpleName();

        DriveTripJavascriptInterface() {
        }

        /**
         * Posts only a log line; input is not used.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showToast(String input) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d(TAG, "showToast");
                    }
                });
            }
        }

        /**
         * Entry point from the list page into a trip's detail view.
         */
        @JavascriptInterface
        public void showDTDetail(String driveTripId, String driveTripTitle) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "showDTDetail");
                        goToDriveTripDetail(driveTripId, driveTripTitle);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showItineraryLeg(String derivedDataLegId) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "showItineraryLeg");
                        goToItineraryLeg(derivedDataLegId);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showItinerary() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "showItinerary");
                        goToItinerary();
                    }
                });
            }
        }

        @JavascriptInterface
        public void selectedPOI(String driveTripPOIId) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "selectedPOI");
                        selectedPOILocal(driveTripPOIId);
                    }
                });
            }
        }

        /**
         * Each call replaces all card POIs and the leg name list used to tag segments.
         */
        @JavascriptInterface
        public void getPOIList(String poisListJSONObject) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getPOIList");
                        getPOIListLocal(poisListJSONObject);
                    }
                });
            }
        }

        /**
         * segmentIndices is read when the detail fetch succeeds, so segments are built only if
         * this call has landed by then.
         */
        @JavascriptInterface
        public void getSegmentIndices(String segmentIndicesJSONObject) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getSegmentIndices");
                        getSegmentIndicesLocal(segmentIndicesJSONObject);
                    }
                });
            }
        }

        /**
         * Acts only once routes are COMPLETE; otherwise it shows a toast for the current state.
         */
        @JavascriptInterface
        public void showPOI(String driveTripPOICategory, String driveTripPOIId) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPOILocal(driveTripPOICategory, driveTripPOIId);
                    }
                });
            }
        }

        /**
         * Goes through the storage permission check before directions open.
         */
        @JavascriptInterface
        public void showDirections() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                     public void run() {
                        directionsButtonPressed();
                    }
                });
            }
        }
    }

    /**
     * Called once per requested segment route with that segment's index. It stores the route and
     * tag, then requests index + 1, or after the last segment builds the totals and pushes them
     * into the page.
     */
    @Override
    public void onRouteComplete(final Route route, final int index) {

        if (isActivityAttached()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // segments and legNameIds share the same index, so legNameIds needs an entry
                    // for every segment or get throws.
                    segments.get(index).setRoute(route);
                    segments.get(index).setTag(legNameIds.get(index));

                    int i = index + 1;
                    // Example with three segments: completing 0 requests 1, completing 1 requests
                    // 2, and completing 2 runs the summary below.
                    if (i <= segments.size() - 1) {
                        routingEngine.getRouteForItinerary(segments.get(i).getItinerary(), i);
                        Log.d(TAG, "Getting Route for Index " + i);

                    } else {
                        Log.d(TAG, "All Routes complete!");

                        StringBuilder sb = new StringBuilder();
                        int totalTimeHours = 0;
                        int totalTimeMinutes = 0;
                        float totalDistanceMiles = 0f;
                        float totalDistanceKilometers = 0f;
                        String routeTime;
                        int segmentIterator = 1;

                        for (Segment segment : segments) {

                            routeTime = segment.getRoute().getTime();

                            String[] timeSegments = null;
                            // Times are parsed by their unit words. "2 Hours 15 Minutes" splits on
                            // " Hours " into "2" and "15 Minutes"; "1 Hour 5 Minutes" is caught by
                            // the "Hour" check; "45 Minutes" has no hour part and adds 45
                            // directly. "Hours" is tested before "Hour" and " Minutes" before "
                            // Minute" because each shorter word is contained in the longer one.
                            if (routeTime.contains("Hours")) {
                                timeSegments = segment.getRoute().getTime().split(" Hours ");
                            } else if (routeTime.contains("Hour")) {
                                timeSegments = segment.getRoute().getTime().split(" Hour ");
                            } else if (routeTime.contains(" Minutes")) {
                                timeSegments = null;

                                int minutes = Integer.valueOf(routeTime.replace(" Minutes", ""));
                                totalTimeMinutes += minutes;
                            } else if (routeTime.contains(" Minute")) {
                                timeSegments = null;

                                int minutes = Integer.valueOf(routeTime.replace(" Minute", ""));
                                totalTimeMinutes += minutes;
                            }

                            if(timeSegments != null) {
                                // Only a two-part split counts; a time such as "3 Hours" with no
                                // minutes after it does not contain " Hours ", stays one piece and
                                // adds nothing.
                                if (timeSegments.length == 2) {
                                    int hours = Integer.valueOf(timeSegments[0]);
                                    totalTimeHours += hours;

                                    if (timeSegments[1].contains(" Minutes")) {
                                        int minutes = Integer.valueOf(timeSegments[1].replace(" Minutes", ""));
                                        totalTimeMinutes += minutes;

                                    } else if (timeSegments[1].contains(" Minute")) {
                                        int minutes = Integer.valueOf(timeSegments[1].replace(" Minute", ""));
                                        totalTimeMinutes += minutes;
                                    }
                                }
                            }

                            // Example: "12.5 Miles" without "Miles" is "12.5 ", which
                            // Float.valueOf accepts because it trims whitespace; miles and
                            // kilometers are summed separately.
                            if(segment.getRoute().getDistance().contains("Miles")) {
                                float miles = Float.valueOf(segment.getRoute().getDistance().replace("Miles", ""));
                                totalDistanceMiles += miles;
                            } else if(segment.getRoute().getDistance().contains("Kilometers")) {
                                float kilometers = Float.valueOf(segment.getRoute().getDistance().replace("Kilometers", ""));
                                totalDistanceKilometers += kilometers;
                            }

                            // Each segment becomes an entry keyed by its 1-based position, e.g.
                            // '1':{ 'time':'2 Hours 15 Minutes','distance':'12.5 Miles'}, with a
                            // comma after every entry except the last.
                            sb.append("'");
                            sb.append(segmentIterator);
                            sb.append("':{ 'time':'");
                            sb.append(segment.getRoute().getTime());
                            sb.append("','distance':'");
                            sb.append(segment.getRoute().getDistance());
                            sb.append("'}");
                            if (segmentIterator < segments.size()) {
                                if (segmentIterator != segments.size()) {
                                    sb.append(",");
                                }
                            }

                            segmentIterator++;
                        }

                        // Hours and minutes are folded into one minute count and split again.
                        // Example: 2 Hours 15 Minutes plus 50 Minutes gives 120 + 65 = 185
                        // minutes, shown as "3 Hours 5 Minutes".
                        int totalTimeMinutesFromHours = totalTimeHours * 60;
                        int totalMinutes = totalTimeMinutesFromHours + totalTimeMinutes;
                        int totalHours = totalMinutes / 60;
                        int totalMinutesRemainder = totalMinutes % 60;

                        String totalTime = totalHours + " Hours " + totalMinutesRemainder + " Minutes";

                        String totalDistance = null;
                        // Miles are used whenever any mile distance was summed; kilometers only
                        // when the mile total is zero, and totalDistance stays null if neither
                        // unit matched. "%.2f" formats with the default locale.
                        if (totalDistanceMiles > 0f) {
                            totalDistance = String.format("%.2f", totalDistanceMiles) + " Miles";
                        } else if (totalDistanceKilometers > 0f) {
                            totalDistance = String.format("%.2f", totalDistanceKilometers) + " Kilometers";
                        }

                        // Entry '0' holds the trip total and goes ahead of the segment entries;
                        // the page script sends key 0 to the overview setter and every other key
                        // to both segment setters.
                        sb.insert(0, "'0':{ 'time':'" + totalTime + "','distance':'" + totalDistance + "'},");

                        sb.insert(0, "var s = {");

                        String jJavaScript = "javascript: {" +
                                sb.append("};").toString() +
                                "for ( var prop in s ) {" +
                                "if ( prop == 0 ) {setDriveTripOverviewDistanceAndTime(s[prop].distance, s[prop].time);} else {" +
                                "setDriveTripSegmentOverviewDistanceAndTime(prop, s[prop].distance, s[prop].time);" +
                                "setDriveTripSegmentHeaderDistanceAndTime(prop, s[prop].distance, s[prop].time);}}}";

                        webView.loadUrl(jJavaScript);

                        // COMPLETE is set only after the page has been updated, and in the same
                        // step the segments go to the route repo and the map icon is shown.
                        segmentRouteState = SegmentRouteState.COMPLETE;

                        driveTripRouteRepo.setSegments(segments);
                        setActionButtonNumberResourceId(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, R.drawable.icon_map_string);
                    }
                }
            });
        }
    }

    @Override
    public void onDialogFragmentButtonClicked(int button_num) {

    }

    @Override
    public void onDialogFragmentMenuClicked(int menu_position) {

    }

    /**
     * Handles messages from RoutingFragment: a bundle with UpdateRoute true is passed on whole
     * through onDataBundleMessage, and this fragment then closes.
     */
    @Override
    public void onDialogFragmentMessage(Bundle data) {

        if (data != null && data.getBoolean("UpdateRoute")) {

            Bundle error_condition = new Bundle();
            error_condition.putBoolean("UpdateRoute", true) ;
            onDataBundleMessage(data);
            popMeOffBackStack();
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected int getMenuPosition() {
        return 5;
    }
}
