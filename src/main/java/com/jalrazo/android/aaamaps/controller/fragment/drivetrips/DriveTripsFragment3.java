/*
 * Shows drive trips in an embedded web page and turns what the page reports into map markers,
 * route segments and turn-by-turn directions. Once a page finishes loading, JavaScript hooks on
 * the page's document are redefined so they call the "Android" bridge object; each bridge method
 * posts its work to the main thread. When a trip is shown, its points of interest are fetched in
 * the background and added as map markers, and the trip's detailed stops are loaded, cut into one
 * itinerary per leg, and sent to the routing engine. The trip info, the segments and
 * segmentRouteState are shared by the bridge callbacks, the directions flow and the map button,
 * which all check segmentRouteState before acting.
 */
package com.jalrazo.android.aaamaps.controller.fragment.drivetrips;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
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
import com.jalrazo.android.aaamaps.model.poipackage.Category;
import com.jalrazo.android.aaamaps.model.poipackage.PoiPackage;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.DriveTripsMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.service.drivetrips.DriveTripsAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Toolbar dialog fragment that hosts the drive-trip web view. It is the routing engine's listener
 * for route results and the dialog listener of the RoutingFragment it opens, so it hears back when
 * that dialog asks for a route update.
 */
public class DriveTripsFragment3 extends ToolBarDialogFragment2 implements RoutingEngine.RoutingEngineListener,
        DialogFragmentListener {

    private WebView driveTripsWebView;
    /**
     * Application-wide repository that holds which drive-trip segment is selected; the bridge
     * callbacks set it to a leg id, to "-2" for scenic byways, or to null for the whole trip.
     */
    private DriveTripRouteRepo driveTripRouteRepo;
    /**
     * Marker manager shared with the map fragment through its simple class name; it receives the
     * POI markers built here, the selected segment id and any pending POI click.
     */
    private DriveTripsMapMarkerPoiItemsManager driveTripsMapMarkerPoiItemsManager;
    /**
     * Detail response for the trip being shown; its ordered locations list is the source that the
     * segment index pairs point into. Set to null on clear and on every failure path.
     */
    private DriveTripsDetailsResponse driveTripsDetailsResponse;
    private RoutingEngine routingEngine;
    private ProgressBar loadingSpinner;
    /**
     * Gate for the map button, POI clicks and directions: PENDING shows a please-wait toast, ERROR
     * shows a network-error toast, and only COMPLETE lets them proceed. Reset to PENDING when the
     * trip info is cleared.
     */
    private SegmentRouteState segmentRouteState = SegmentRouteState.PENDING;

    enum SegmentRouteState {
        PENDING,
        COMPLETE,
        ERROR
    }

    /**
     * Trip info parsed from the page's driveTripShown JSON; a leg index sent by the page is an
     * index into its legs list, so it must be set before dt_legShown or dt_convertToDirections use
     * a numeric index.
     */
    DriveTripInfo driveTripInfo;

    /**
     * When non-null, dt_driveTripShown resends this path info to the page instead of parsing and
     * loading the trip again; clearDriveTripInfo sets it back to null.
     */
    PathInfo pathInfo = null;
    /**
     * Keeps the leg index across the storage-permission request, because
     * onRequestPermissionsResult gets no leg index of its own.
     */
    String tempLegIndex = null;

    /*Route segments built from the drive trip details.*/
    private final List<Segment> segments = new LinkedList<>();

    /**
     * Called by the RoutingFragment opened in launchDirections. Only a bundle with "UpdateRoute"
     * set to true is acted on: the same bundle is passed to onDataBundleMessage and this fragment
     * is then popped off the back stack; null bundles and other messages are ignored.
     */
    @Override
    public void onDialogFragmentMessage(Bundle messageBundle) {
        if (messageBundle != null && messageBundle.getBoolean("UpdateRoute")) {
            Bundle updateRouteBundle = new Bundle();
            updateRouteBundle.putBoolean("UpdateRoute", true);
            onDataBundleMessage(messageBundle);
            popMeOffBackStack();
        }

    }


    /**
     * Builds the fragment with its tag and arguments: the bottom menu bar flag, a toolbar that is
     * always shown, and the toolbar title.
     */
    public static DriveTripsFragment3 newInstance(String fragTag, String menuTitle, boolean shouldShowBottomMenuBar) {

        DriveTripsFragment3 fragment = new DriveTripsFragment3();
        fragment.setFragTag(fragTag);
        fragment.putArg("show_bottom_menu_bar", shouldShowBottomMenuBar);
        fragment.putArg("show_toolbar", true);
        fragment.putArg("title",menuTitle);

        return fragment;
    }

    /**
     *
     *      DRIVE TRIP JAVASCRIPT INTERFACE
     *
     */

    boolean isFirstPage = false;

    /**
     * Stores the first-page flag and updates the toolbar. On the first page the right menu button
     * is blanked and the navigation icon becomes a close icon; on other pages only the navigation
     * icon changes, to a back arrow, and the right button is left as it was.
     */
    private void setIsFirstPage(boolean shouldSet) {
        isFirstPage = shouldSet;

        if (isFirstPage) {
            this.setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1,
                    R.drawable.icon_blank);
            this.setNavigationIcon(R.drawable.x_icon_white);
        } else {

            this.setNavigationIcon(R.drawable.left_arrow2);

        }
    }

    /**
     * Blanks the right menu button and clears the first-page flag. Called on start and whenever
     * the page leaves the trip overview or leg pages.
     */
    private void clearMapListNavigation() {

        this.setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
        isFirstPage = false;

    }

    /**
     * Gson target for the pageChanged JSON; field names must match the keys the page sends, and
     * missing keys stay null.
     */
    private class PageInfo {
        private String header;
        private String page;
        private String pageAnchor;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getPageAnchor() {
            return pageAnchor;
        }

        public void setPageAnchor(String pageAnchor) {
            this.pageAnchor = pageAnchor;
        }
    }

    // An instance of this class will be registered as a JavaScript interface.
    private class DriveTripsJavascriptInterface {

        /**
         * Set by dt_legShown("-2") and read by the next dt_driveTripShown, which then loads the
         * trip as a scenic byway; that call always resets it to false, so the flag covers only one
         * trip display.
         */
        boolean isScenicByway = false;

        /*
            Function: dt_driveTripShown
                Called when a drive trip is shown
            Params
                value – (String) JavaScript object serialized to string containing drive trip info
            Invoke JavaScript callback function
                javascript:document.driveTripShown(obj)
         */
        @JavascriptInterface
        public void dt_driveTripShown(final String driveTripInfoJson) {

            // Bridge methods run on a WebView background thread, so the work is posted to the main
            // looper; nothing is done once the fragment is detached from its activity.
            if (getActivity() != null) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // A stored path result is resent to the page as is; otherwise the trip
                        // JSON is parsed and the markers and stop details are fetched.
                        if (pathInfo != null) {
                            setPathInfo(pathInfo);
                        } else {
                            Gson gson = new Gson();
                            driveTripInfo = gson.fromJson(driveTripInfoJson, DriveTripInfo.class);

                            if (driveTripInfo != null) {

                                // Starts the POI fetch; AsyncTask.execute must be called on the
                                // main thread, which holds inside this posted runnable.
                                new GetMultiPois().execute(driveTripInfo);

                                if (isScenicByway) {

                                    // Scenic byways use -2 as the leg ID.
                                    Leg leg = driveTripInfo.getLegs().get(0);
                                    // Requires at least one leg, since get(0) is read without a
                                    // size check. The leg id, the selected segment and the marker
                                    // manager's segment are all set to "-2" so markers and routes
                                    // line up with the scenic-byway leg index the page uses.
                                    leg.setId("-2");

                                    driveTripRouteRepo.setSelectedSegmentId("-2");
                                    driveTripsMapMarkerPoiItemsManager.setSegmentId("-2");

                                    loadDriveTripDetails(driveTripInfo, "aaascenicbyways");

                                } else {
                                    loadDriveTripDetails(driveTripInfo, "aaadrivetrips");
                                }
                            }
                        }

                        // Reset after every trip display, including the branch that only resends
                        // path info, so a later non-byway trip is not loaded from the scenic-byway
                        // source.
                        isScenicByway = false;

                    }
                });
            }
        }

    /*
        Function: dt_pageChanged
            Called after each page change
        Params
            value – (String) JavaScript object serialized to string containing page info
        Invoke JavaScript callback function
            javascript:document.pageChanged(obj)
     */
    @JavascriptInterface
    public void dt_pageChanged(final String pageInfo) {

        if (getActivity() != null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    Gson gson = new Gson();
                    // A JSON null or empty message gives a null PageInfo and the callback does
                    // nothing.
                    PageInfo newPageInfo = gson.fromJson(pageInfo, PageInfo.class);

                    if (newPageInfo != null) {

                        String header = newPageInfo.getHeader();
                        if (header != null) {
                            setTitle(header);
                        }

                        String newPage = newPageInfo.getPage();

                        // Any page other than the trip overview or a leg page ends the current
                        // trip: the trip state and the right menu button are cleared, so the map
                        // button no longer refers to the old trip.
                        if (!"DRIVETRIPOVERVIEW".equals(newPage) && !"DRIVETRIPLEG".equals(newPage)) {

                            clearDriveTripInfo();
                            clearMapListNavigation();
                        }

                        // The overview covers the whole trip, so no single segment is selected.
                        if ("DRIVETRIPOVERVIEW".equals(newPage)) {

                            driveTripRouteRepo.setSelectedSegmentId(null);
                            driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
                        }

                        // Only the "REGIONS" page counts as the first page; this runs after
                        // clearMapListNavigation, so on that page the flag ends up true and the
                        // close icon is shown.
                        setIsFirstPage("REGIONS".equals(newPage));

                    }
                }
            });
        }
    }

    /*
        Function: dt_legShown
            Called when drive trip leg shown
        Params
            value – (String) String containing index of leg shown
        Invoke JavaScript callback function
            javascript:document.legShown(legIndex)

            Leg Index – Zero based index.  If a trip contains four legs the index values would be 0, 1, 2, 3
            If a scenic bywayleg is shown the leg index is -2.
    */
        @JavascriptInterface
        public void dt_legShown(final String legIndex) {

            // Leg "-2" means a scenic byway: the page's path info is cleared and the flag is set
            // for the following dt_driveTripShown. Any other value is a zero-based leg index, for
            // example "1" selects the second leg and its id becomes the selected segment.
            if(getActivity()!=null) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (legIndex.equals("-2")) {
                            //Arrays don't support negative indexes.
                            clearPathInfo();
                            isScenicByway = true;
                        } else {

                            isScenicByway = false;

                            // Requires driveTripInfo from an earlier dt_driveTripShown and a
                            // numeric legIndex within the legs list; otherwise an exception is
                            // thrown inside the posted runnable.
                            int index = Integer.valueOf(legIndex);
                            Leg leg = driveTripInfo.getLegs().get(index);
                            String driveTripId = leg.getId();
                            driveTripRouteRepo.setSelectedSegmentId(driveTripId);
                            driveTripsMapMarkerPoiItemsManager.setSegmentId(driveTripId);

                        }
                    }
                });
            }

        }

    /*
        Function: dt_poiClicked
            Called when a POI is clicked
        Params
            value – type – (String) Type specified for this POI.
            value – id – (String) If no ID specified, will be a GUID.
        Invoke JavaScript callback function
            javascript:document.poiClicked(type, id)
    */
    @JavascriptInterface
        public void dt_poiClicked(final String type, final String id) {

            if(getActivity()!=null) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // Argument order is swapped here: showPOILocal takes the id first and the
                        // type second.
                        showPOILocal(id, type);
                    }
                });
            }

        }

    /*
        Function: dt_convertToDirections
            Called when a leg is selected for directions
        Params
            value – (String) String containing index of leg converted
        Invoke JavaScript callback function
            javascript:document.convertToDirections(legIndex)
     */
    @JavascriptInterface
        public void dt_convertToDirections(final String legIndex) {

            // The leg index is passed through as a string, so "undefined" from the page reaches
            // directionsButtonPressed unchanged and means the whole trip.
            if(getActivity()!=null) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        directionsButtonPressed(legIndex);
                    }
                });
            }
        }

    /*
        Function: dt_clickLog
            Called to log page clicks
        Param
            value – (String) JavaScript object serialized to string containing info being logged
    */
    @JavascriptInterface
        public void dt_clickLog(String pageClick) {

        }

    /*
        Function: dt_backClicked
            Called on Back click
    */
    @JavascriptInterface
        public void dt_backClicked() {

        }

    /*
        Function: dt_errorOccurred
            Called when an error occurs
        Param
            value – (String) String containing error message
    */
    @JavascriptInterface
        public void dt_errorOccurred(String error) {

        }

    /*
        Function: dt_driveTripModuleLoaded
            Called when the Drive Trip module is finished loading
     */
    @JavascriptInterface
        public void dt_driveTripModuleLoaded() {

            // Unlike the other bridge methods this posts even without an activity; it hides the
            // loading spinner once the page module reports it has loaded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    showHideLoadingSpinner(false);
                }
            });
        }
    }

    /**
     * Resets all per-trip state so the next trip starts clean: the detail response, trip info and
     * stored path info are dropped, the selected segment and pending POI click are cleared, card
     * POIs are removed, the routing state goes back to PENDING and the segments are emptied.
     */
    private void clearDriveTripInfo() {

        driveTripsDetailsResponse= null;
        driveTripInfo= null;
        pathInfo= null;

        driveTripRouteRepo.setSelectedSegmentId(null);
        driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);
        driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
        driveTripsMapMarkerPoiItemsManager.clearAllCardPois();
        segmentRouteState = SegmentRouteState.PENDING;
        segments.clear();

    }

    /**
     *
     *      DRIVE TRIPS WEB VIEW CLIENT
     *
     */

    private class DriveTripsWebViewClient extends WebViewClient{

        /**
         * Every link is loaded in this same web view and reported as handled, so navigation stays
         * inside the fragment and adds to the history that handleBackNavigation walks back
         * through.
         */
        public boolean shouldOverrideUrlLoading(WebView webview, String url){
           webview.loadUrl(url);

            return true; // Claim we handled URL so it doesn't get loaded into browser

        }

        public void onLoadResource(WebView webview, String url){

        }

        public void onPageStarted(WebView webview, String url, Bitmap favicon){

        }

        /**
         * Each finished page load gets a fresh document, so the JavaScript hooks are installed
         * again after every load rather than once.
         */
        public void onPageFinished(WebView webview, String url){

            super.onPageFinished(webview, url);

            // Override JavaScript Functions after webview is loaded
            overrideJsFunctions();

        }
    }

    /**
     *
     *      DRIVE TRIPS WEB CHROME CLIENT
     *
     */

    private class DriveTripsWebChromeClient extends WebChromeClient{

        public void onProgressChanged(WebView view, final int progress){

            super.onProgressChanged(view, progress);
        }

        public void onReceivedTitle(WebView view, String title){

            super.onReceivedTitle(view, title);
        }
    }

    /**
     *
     *      DRIVE TRIPS INFO AND DETAILS
     *
     */

    public class DriveTripInfo {
        /**
         * Legs keep the order the page sends; a leg's position is the index that dt_legShown and
         * dt_convertToDirections receive and that calculateSegmentIndeces3 walks.
         */
        private List<Leg> legs = new ArrayList<>();
        private String description;
        private String src;
        private String photoCredit;
        private String title;
        private String driveTripId;

        public List<Leg> getLegs() {
            return legs;
        }

        public void setLegs(List<Leg> legs) {
            this.legs = legs;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getPhotoCredit() {
            return photoCredit;
        }

        public void setPhotoCredit(String photoCredit) {
            this.photoCredit = photoCredit;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDriveTripId() {
            return driveTripId;
        }

        public void setDriveTripId(String driveTripId) {
            this.driveTripId = driveTripId;
        }
    }

    /**
     * One trip leg from the page JSON; its id is the segment id used for markers and route
     * selection, and the last entry of its POI list marks where the leg ends in the detail
     * locations.
     */
    private class Leg {
        private PointsOfInterests pointsOfInterests;
        private String name;
        private String id;
        private String imgSrc;
        private String content;

        public PointsOfInterests getPointsOfInterests() {
            return pointsOfInterests;
        }

        public void setPointsOfInterests(PointsOfInterests pointsOfInterests) {
            this.pointsOfInterests = pointsOfInterests;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Wrapper matching the nested JSON shape, where a leg's POIs sit under a pointOfInterest list.
     */
    private class PointsOfInterests {

        private List<PointOfInterest> pointOfInterest = new ArrayList<>();

        public List<PointOfInterest> getPointOfInterest() {
            return pointOfInterest;
        }

        public void setPointOfInterest(List<PointOfInterest> pointOfInterest) {
            this.pointOfInterest = pointOfInterest;
        }

    }

    private class PointOfInterest {
        private String type;
        private String id;
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

        /**
         *
         *      DRIVE TRIPS PATH INFO
         *
         *
         * var pathCalculated = { "legs": [ {"distance": "58 mi", "duration": "1 hr 15 mins"} , {"distance": "107 mi", "duration": "2 hr 22 mins"}, {"distance": "31 mi", "duration": "48 mins"} ], "overview": {"distance": "196 mi", "duration": "4 hr 25 mins"} }
         */
    private class PathInfo{
            /**
             * Serialized with Gson and handed to the page's pathCalculated function; fields are
             * written in declaration order, overview first and then legs.
             */
            private Overview overview;
            private List<LegInfo> legs = new ArrayList<>();

            public Overview getOverview() {
                return overview;
            }

            public void setOverview(Overview overview) {
                this.overview = overview;
            }

            public List<LegInfo> getLegs() {
                return legs;
            }

            public void setLegs(List<LegInfo> legs) {
                this.legs = legs;
            }
        }

        /**
         * Whole-trip distance and duration as display strings, not numbers; the failure path fills
         * both with "Network Error".
         */
        private class Overview{
            private String distance;
            private String duration;

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }
        }

        private class LegInfo{
            private String distance;
            private String duration;

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }
        }



    /**
     * Sets up the shared repositories and the routing engine before the web view starts loading,
     * because the bridge callbacks triggered by the page use them.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        // Both objects come from the application context, so the selection and markers set here
        // are what the map fragment sees.
        driveTripRouteRepo = getAAAaaMapsApplicationContext().getDriveTripRouteRepo();
        driveTripsMapMarkerPoiItemsManager = (DriveTripsMapMarkerPoiItemsManager) getAAAaaMapsApplicationContext().
                getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManager.class.getSimpleName());

        routingEngine = new RoutingEngine(getAAAaaMapsApplicationContext(), this);

        loadingSpinner = (ProgressBar) v.findViewById(R.id.loadingSpinner);
        driveTripsWebView = (WebView) v.findViewById(R.id.driveTripsWebView);

        // Initialize WebView
        initWebView();

        // Clears the right button first, then marks the first page so the close icon shows before
        // the page reports any page change.
        clearMapListNavigation();

        setIsFirstPage(true);

        // The start page is the regions list for the current club, with the club code from Club
        // appended to the path.
        String driveTripsUrl = "https://gis.maps.example/components/drivetrips_versioned/v20161101/standalone/#/components/drivetrips_versioned/v20161101/standalone/regions/"
                + Club.getInstance(getContext()).getClubcode() + "/ttpmobile";
        driveTripsWebView.loadUrl(driveTripsUrl);
    }

    /*
     *  Initialize web view
     */
    private void initWebView()
    {
        // Clear cache
        driveTripsWebView.clearCache(false);

        // Enable JavaScript for WebView
        driveTripsWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the page and for the bridge; DOM storage is enabled for the
        // page's own storage use. clearCache(false) clears the in-memory cache but keeps files on
        // disk.
        driveTripsWebView.getSettings().setBuiltInZoomControls(false);
        driveTripsWebView.getSettings().setDomStorageEnabled(true);

        // Set WebViewClient to driveTripsWebView
        driveTripsWebView.setWebViewClient(new DriveTripsWebViewClient());

        // WebViewChromeClient
        driveTripsWebView.setWebChromeClient(new DriveTripsWebChromeClient());

        // Add JavacScript interface
        driveTripsWebView.addJavascriptInterface(new DriveTripsJavascriptInterface(), "Android");
    }

    /*
     *  Log the segments and the calculated route segments
     */

    @Override
    public void onRouteComplete(Route routes, int index) {

        // Only logs the segment locations and the returned route segments for debugging; it
        // changes no state.
        if (driveTripInfo != null && segments != null && getActivity()!=null) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // The counter runs across all segments, so indices continue from one segment
                    // to the next; with segments of 3 and 2 locations the logged indices are 0 to
                    // 2, then 3 and 4.
                    int count = 0;
                    for (Segment segment : segments) {
                        Itinerary itinerary = segment.getItinerary();

                        List<AddressLocation> addressLocations = itinerary.getAll();

                        Log.d("AddressLocation", "Start of Segment");
                        for (AddressLocation addressLocation : addressLocations) {
                            Log.d("AddressLocation", "AddressLocation Index: " + count);
                            count++;
                        }
                        Log.d("AddressLocation", "End of Segment");

                    }

                    // Each entry of the route's segments is a list of strings, logged as one line
                    // per segment.
                    for (List<String> itineraryIndexList : routes.getSegments()) {
                        Log.d("AddressLocation", itineraryIndexList.toString());
                    }

                }
            });
        }
    }

    /**
     * Fetches details for every POI listed in the trip's legs off the main thread and, back on the
     * main thread, turns each returned POI into a map marker tagged with its leg id.
     */
    private class GetMultiPois extends AsyncTask<DriveTripInfo, String, PoiPackage>{

        PoiPackage poiPackage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected PoiPackage doInBackground(DriveTripInfo... params) {

            // The task's own field is reset; onPostExecute uses its parameter and stores it on the
            // fragment instead.
            poiPackage =  null;

            if (params != null && params.length > 0) {

                String idList = null;

                DriveTripInfo driveTripInfo = params[0];
                if (driveTripInfo != null && driveTripInfo.getLegs() != null && driveTripInfo.getLegs().size() > 0) {
                    List<Leg> legs = driveTripInfo.getLegs();

                    for (Leg leg : legs) {
                        if (leg.getPointsOfInterests() != null && leg.getPointsOfInterests().getPointOfInterest() != null) {

                            for (PointOfInterest pointOfInterest: leg.getPointsOfInterests().getPointOfInterest()){
                                // Builds "type|id," entries back to back; POIs (park, 12) and
                                // (museum, 7) give "park|12,museum|7," with a trailing comma. If
                                // no leg has POIs, idList stays null and no request is made.
                                if(idList==null) {
                                    idList = pointOfInterest.getType() + "|" +  pointOfInterest.getId() +",";
                                }

                                else{

                                    idList = idList + pointOfInterest.getType() + "|" +  pointOfInterest.getId() +",";
                                }
                            }
                        }
                    }

                    // The list goes into one query parameter, which Uri.Builder percent-encodes,
                    // so the "|" and "," separators are escaped in the URL.
                    if(idList!=null) {

                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme("http")
                                .authority("tdr.maps.example")
                                .appendPath("tdrl")
                                .appendPath("ttp")
                                .appendQueryParameter("idlist", idList);


                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(uriBuilder.toString())
                                .build();

                        try {
                            // A blocking call, acceptable only because doInBackground runs off the
                            // main thread. An IOException is printed and the task returns null, so
                            // no markers are added.
                            Response response = client.newCall(request).execute();
                            if (response != null && response.body() != null && response.body().toString() != null) {
                                Gson gson = new Gson();
                                // The body is read once as a string and parsed into a PoiPackage;
                                // the JSON must match PoiPackage's field names.
                                poiPackage = gson.fromJson(response.body().string(), PoiPackage.class);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            return poiPackage;
        }


        /**
         * Finds which leg a returned POI belongs to by matching ids against the fragment's current
         * driveTripInfo, not the trip passed to the task; the first leg listing the id wins, and
         * null is returned when no leg lists it or no trip is loaded.
         */
        private String getLegId(Poi poi) {

            String legId = null;

            if(driveTripInfo != null ) {
                for (Leg leg: driveTripInfo.getLegs()){

                    if(leg != null && leg.getPointsOfInterests()!=null && leg.getPointsOfInterests().getPointOfInterest()!=null) {

                        for (PointOfInterest pointOfInterest: leg.getPointsOfInterests().getPointOfInterest()){

                            // Requires the returned POI to have a non-null id, since equals is
                            // called on it.
                            if(poi.getId().equals(pointOfInterest.getId())) {
                                legId = leg.getId();
                                return legId;
                            }

                        }

                    }
                }
            }

            return legId;
        }

        @Override
        protected void onPostExecute(PoiPackage poiPackage1) {
            super.onPostExecute(poiPackage1);

            // The fetched package is kept on the fragment; a null result, from no POIs or a failed
            // request, adds no markers.
            DriveTripsFragment3.this.poiPackage =  poiPackage1;

            if(DriveTripsFragment3.this.poiPackage!=null) {

                List<Category>  categories = DriveTripsFragment3.this.poiPackage.getCategories();

                for (Category category : categories) {

                    List<Poi> pois = category.getPois();

                    for (Poi poi : pois) {

                        // Each marker is created with a null first argument, the POI, and its leg
                        // id, so the map can filter markers by the selected segment id.
                        String legId = getLegId(poi);
                        MarkerPoiItem markerPoiItem = new MarkerPoiItem(null,
                                poi, legId);

                        driveTripsMapMarkerPoiItemsManager.addMarkerPoiItem(markerPoiItem, null);
                    }
                }
            }

        }
    }

    /**
     * Last POI package fetched for a trip; written in GetMultiPois.onPostExecute.
     */
    private PoiPackage poiPackage = null;

    /**
     * Turns each leg into a [start, end] pair of indexes into the detail response's locations. A
     * leg with POIs ends one past the location whose id matches its last POI, and the next leg
     * starts there. With locations A..F, leg 0 ending at C (index 2) gives [0,3], leg 1 ending at
     * E (index 4) gives [3,5], and a third leg with no POIs gives [5,5]. A leg whose last POI is
     * not found adds no pair and leaves the start unchanged.
     */
    private ArrayList<ArrayList<Integer>> calculateSegmentIndeces3(DriveTripInfo driveTripInfo,
                                                                   DriveTripsDetailsResponse driveTripsDetailsResponse)
    {

            ArrayList<ArrayList<Integer>> sectionIndeces = new ArrayList<>();

            // Missing trip legs, response or locations give an empty list, which the caller turns
            // into no segments.
            if(driveTripInfo==null||driveTripInfo.getLegs()==null
                    || driveTripsDetailsResponse ==null || driveTripsDetailsResponse.getLocations() == null) {
                return sectionIndeces;
            }

            //Get all legs in trip.
            List<Leg> legs = driveTripInfo.getLegs();
            // Start index for the next leg; it moves forward only when a leg's last POI is found.
            int sectionStart = 0;

            for(int legIndex = 0; legIndex < legs.size(); legIndex++) {
                Leg leg = legs.get(legIndex);

                List<PointOfInterest> pointsOfInterest = leg.getPointsOfInterests() != null
                        ? leg.getPointsOfInterests().getPointOfInterest() : null;

                if(pointsOfInterest != null && !pointsOfInterest.isEmpty()) {
                    // This is the last POI for the current leg.
                    String lastPoiId = pointsOfInterest.get(pointsOfInterest.size()-1).getId();

                    // We now find the POI via the driveTripsDetailsResponse.
                    int locationCount = 0;

                    for (Location location: driveTripsDetailsResponse.getLocations()){

                        String locationId = location.getId();

                        // Requires a non-null POI id, since equals is called on lastPoiId.
                        if(lastPoiId.equals(locationId)){

                            ArrayList<Integer> segmentIndex = new ArrayList<>();

                            segmentIndex.add(sectionStart);

                            // The end is one past the match and becomes the next start, so with an
                            // inclusive slice two neighbouring legs share that boundary location.
                            sectionStart =  locationCount + 1;
                            segmentIndex.add(sectionStart);

                            // This is the segment index arraylist for current leg
                            sectionIndeces.add(segmentIndex);
                            break;

                        }

                        // Counts locations checked so far, so at a match it equals the matched
                        // location's index.
                        locationCount++;

                    }

                }
                else{

                    // A leg without POIs runs from the current start to the last location, for
                    // example [5,5] with six locations and a start of 5.
                    ArrayList<Integer> segmentIndex = new ArrayList<>();

                    segmentIndex.add(sectionStart);
                    segmentIndex.add(driveTripsDetailsResponse.getLocations().size()-1);
                    sectionIndeces.add(segmentIndex);

                }

            }

            // With no legs at all, or no POI ids found, one pair covering the whole list is
            // returned; with six locations that is [0,5].
            if(sectionIndeces.size()==0) {

                ArrayList<Integer> segmentIndex = new ArrayList<>();
                segmentIndex.add(0);
                segmentIndex.add(driveTripsDetailsResponse.getLocations().size()-1);
                sectionIndeces.add(segmentIndex);
            }

            return sectionIndeces;
        }

    /**
     * Writes the pairs as one debug line, for example "[0,3][3,5]"; each inner list must have at
     * least two entries.
     */
    private void printSegmentIndeces(String funcName, ArrayList<ArrayList<Integer>> segmentIndeces){

        if(segmentIndeces!=null) {

            String immediateResult = "";
            for (ArrayList<Integer> segment : segmentIndeces) {
                immediateResult += "[" + segment.get(0) + "," + segment.get(1) + "]";
            }

            Log.d(funcName, immediateResult);

        }
    }

    /*
     * Calculate the detailed list of drive trip stops
     */
    private void loadDriveTripDetails(DriveTripInfo tripInfo, String isScenicBywayCall) {

        // Asks the drive-trips API for the trip's stop details, using the given source string and
        // trip id, and handles success, network failure and error-message failure. Exceptions
        // thrown while making the call, including a null tripInfo whose id is read as an argument,
        // only clear the detail response.
        try {
            DriveTripsAPI.getMyRouteDetails(new DriveTripsAPI.DriveTripsDetailsResultListener() {
                @Override
                public void success(final DriveTripsDetailsResponse response) {

                    if(getActivity()!=null) {

                        // Results are applied on the main thread, the same thread where the bridge
                        // runnables touch the shared fields.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    driveTripsDetailsResponse = response;

                                    DriveTripInfo driveTripInfo2 = tripInfo;

                                    ArrayList<ArrayList<Integer>> segmentIndeces3 = null;

                                    if (driveTripInfo2 != null) {

                                        // The pairs are computed from the trip passed in, not from
                                        // the driveTripInfo field, which may have been cleared or
                                        // replaced by a later page change.
                                        segmentIndeces3 = calculateSegmentIndeces3(driveTripInfo2, driveTripsDetailsResponse);
                                        printSegmentIndeces("segmentIndices3", segmentIndeces3);

                                        int numLegs = driveTripInfo2.getLegs().size();
                                        int numSegments = segmentIndeces3.size();

                                        // When there are more pairs than legs, the extra pairs at
                                        // the end are dropped and the last kept pair is extended
                                        // to where the dropped ones ended. With two legs and
                                        // [0,3],[3,5],[5,8]: the end 8 is saved, [5,8] is removed,
                                        // then [3,5] is replaced by [3,8], giving [0,3],[3,8].
                                        if (numSegments > numLegs) {

                                            ArrayList<Integer> indices = segmentIndeces3.get(segmentIndeces3.size() - 1);

                                            int previousEndIndex = (int) indices.get(1);

                                            int numToRemove = segmentIndeces3.size() - numLegs;

                                            // Removes from the end using the original count: with
                                            // numSegments 3 and one to remove, only index 2 is
                                            // removed.
                                            for (int i = 1; i < numToRemove + 1; i++) {
                                                segmentIndeces3.remove(numSegments - i);
                                            }

                                            indices = segmentIndeces3.get(segmentIndeces3.size() - 1);
                                            int lastStartIndex = (int) indices.get(0);
                                            segmentIndeces3.remove(segmentIndeces3.size() - 1);

                                            ArrayList<Integer> fixedIndices = new ArrayList<>(2);
                                            fixedIndices.add(lastStartIndex);
                                            fixedIndices.add(previousEndIndex);


                                            segmentIndeces3.add(fixedIndices);
                                        }


                                    }



                                    // Rebuilds the segment list from scratch; it is cleared first
                                    // so a second load never appends to the previous trip's
                                    // segments.
                                    if (segmentIndeces3 != null && driveTripsDetailsResponse !=null) {

                                        segments.clear();
                                        AddressLocation addressLocation = null;

                                        // With a single pair every location is used and the pair's
                                        // own indices are ignored; otherwise each pair is sliced
                                        // from the locations list with both ends included.
                                        if (segmentIndeces3.size() == 1) {

                                            Itinerary itinerary = new Itinerary();

                                            for (Location location : driveTripsDetailsResponse.getLocations()) {

                                                String latString = (location.getLat());
                                                String lngString = (location.getLong());

                                                String name = location.getName();
                                                String address = location.getSingleLineAddress();
                                                // A stop is a via point only when the field is
                                                // exactly the string "true"; null or other values
                                                // give false.
                                                boolean isVia = "true".equals(location.getVia());

                                                // Coordinates are used only when both strings are
                                                // non-empty; otherwise the stop keeps only its via
                                                // flag and address for later resolving. Non-numeric
                                                // coordinate strings make Double.valueOf throw
                                                // NumberFormatException.
                                                if (Strings.notEmpty(latString) && Strings.notEmpty(lngString)) {
                                                    double lat = Double.valueOf(latString);
                                                    double lng = Double.valueOf(lngString);

                                                    addressLocation = new AddressLocation(isVia, name, address,
                                                            new LatLong(lat, lng));
                                                } else {
                                                    addressLocation = new AddressLocation(isVia,
                                                            address);
                                                }

                                                itinerary.add(addressLocation);

                                            }

                                            // Each segment's itinerary is collapsed and emptied of
                                            // blank locations before it is stored, so later
                                            // merging and directions work from the cleaned list.
                                            itinerary.collapseItinerary();
                                            itinerary.removeEmptyLocations();

                                            Segment segment = new Segment();

                                            segment.setItinerary(itinerary);

                                            segments.add(segment);
                                        } else {
                                            for (ArrayList<Integer> indeces : segmentIndeces3) {

                                                int startIndex = indeces.get(0);
                                                int endIndex = indeces.get(1);

                                                Itinerary itinerary = new Itinerary();

                                                // Both ends are inclusive: the pair [0,3] takes
                                                // locations 0, 1, 2 and 3, and every index must be
                                                // within the locations list.
                                                for (int index = startIndex; index <= endIndex; index++) {

                                                    Location location = driveTripsDetailsResponse.getLocations().get(index);

                                                    String latString = (location.getLat());
                                                    String lngString = (location.getLong());

                                                    String name = location.getName();
                                                    String address = location.getSingleLineAddress();
                                                    boolean isVia = "true".equals(location.getVia());

                                                    if (Strings.notEmpty(latString) && Strings.notEmpty(lngString)) {
                                                        double lat = Double.valueOf(latString);
                                                        double lng = Double.valueOf(lngString);

                                                        addressLocation = new AddressLocation(isVia, name, address,
                                                                new LatLong(lat, lng));
                                                    } else {
                                                        addressLocation = new AddressLocation(isVia,
                                                                address);
                                                    }

                                                    itinerary.add(addressLocation);

                                                }

                                                itinerary.collapseItinerary();
                                                itinerary.removeEmptyLocations();

                                                Segment segment = new Segment();
                                                segment.setItinerary(itinerary);

                                                segments.add(segment);
                                            }

                                        }

                                        // Appends every segment's locations in order into one
                                        // itinerary so the whole trip is routed with one request,
                                        // at index 0; the result comes back in onRouteComplete.
                                        Itinerary itinerary = new Itinerary();
                                        ArrayList<AddressLocation> addressLocations;

                                        for (Segment segment : segments) {

                                            addressLocations = segment.getItinerary().getAll();
                                            itinerary.getAll().addAll(addressLocations);
                                        }

                                        routingEngine.getRouteForItinerary(itinerary, 0);

                                    }

                                } catch (NullPointerException e) {
                                    // A null value anywhere in the build is caught here and marks
                                    // the routing state as ERROR, so the map button and directions
                                    // show the network-error toast.
                                    e.printStackTrace();
                                    segmentRouteState = SegmentRouteState.ERROR;
                                }
                            }
                        });
                    }

                }

                @Override
                public void failure(Request request, IOException e) {

                    if(getActivity()!=null) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                // On a network failure the page is told that both distance and
                                // duration are "Network Error" through setPathInfo, giving JSON
                                // like {"overview":{"distance":"Network Error","duration":"Network
                                // Error"},"legs":[]}, and the state becomes ERROR.
                                driveTripsDetailsResponse = null;

                                PathInfo errorPathInfo = new PathInfo();

                                Overview pathInfoOverview = new Overview();
                                pathInfoOverview.setDistance("Network Error");
                                pathInfoOverview.setDuration("Network Error");
                                errorPathInfo.setOverview(pathInfoOverview);
                                setPathInfo(errorPathInfo);

                                segmentRouteState = SegmentRouteState.ERROR;
                            }
                        });
                    }
                }

                // An error message from the API only clears the detail response; segmentRouteState
                // and the page's path info are left as they were.
                @Override
                public void failure(String errorMessage) {

                    if(getActivity()!=null) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                driveTripsDetailsResponse = null;

                            }
                        });
                    }
                }
            }, isScenicBywayCall, tripInfo.driveTripId);

        } catch (Exception e) {

            driveTripsDetailsResponse = null;

        }

    }

    /**
     *
     *  PROCEED WITH THE DRIVE TRIP SELECTED
     *
     */
    private void directionsButtonPressed(String legIndex){

        // Directions need storage permission; the leg index is saved first so the permission
        // result can launch directions for the same leg.
        if(getActivity()!=null) {
            tempLegIndex = legIndex;

            if (!PermissionsUtil.hasStoragePermissions(getContext())) {

                PermissionsUtil.requestPermissions(this,
                        8112, false, true, false, false);

            } else {

                launchDirections(legIndex);
            }
        }
    }

    /**
     * Request code 8112 is the one used in directionsButtonPressed. If read-storage permission is
     * granted, directions for the saved leg launch after a 500 ms delay on the main looper; if
     * denied, a no-permission notice is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case 8112: {
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, "android.permission.READ_EXTERNAL_STORAGE")) {

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchDirections(tempLegIndex);
                        }
                    },500);


                } else {

                    PermissionsUtil.notifyNoStoragePermission(getActivity());

                }
                break;
            }
            // Other request codes go to the base class.
            default:

                // Other request codes are handled by the parent.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Builds an itinerary from the routed segments and opens the directions dialog, but only when
     * segmentRouteState is COMPLETE; PENDING and ERROR show a toast instead. A null or "undefined"
     * leg index means the whole trip, every segment in order; a numeric index picks the segment
     * whose tag equals that leg's id.
     */
    private void launchDirections(final String legIndex){

        if(segmentRouteState == SegmentRouteState.COMPLETE) {
            Itinerary itinerary2;
            //Need to take the current selected index and get the corresponding selected segment.

            Itinerary itinerary = new Itinerary();
            Leg leg = null;

            // "undefined" is what the page sends when no leg is selected; both cases use all
            // segments.
            if(legIndex==null ||"undefined".equals(legIndex)) {
                for (Segment segment2 : segments) {
                    itinerary2 = segment2.getItinerary();
                    List<AddressLocation> locations = itinerary2.getAll();
                    for (AddressLocation location : locations) {

                        // Fills in a location's name where it has none before the location is
                        // added, so the directions list shows a label for every stop.
                        location.updateNameIfNotExists();
                        itinerary.add(location);
                    }
                }
            }
            else{

                // Requires driveTripInfo and a numeric index within its legs; the labelled loop
                // stops at the first segment whose tag matches, and each segment's tag must be
                // non-null because equals is called on it.
                leg = driveTripInfo.getLegs().get(Integer.valueOf(legIndex));
                if(leg != null){

                    loop_label:
                    for (Segment segment : segments) {
                        if(segment.getTag().equals(leg.getId())){
                            itinerary2 = segment.getItinerary();
                            List<AddressLocation> locations = itinerary2.getAll();
                            for (AddressLocation location : locations) {

                                location.updateNameIfNotExists();
                                itinerary.add(location);
                            }
                            break loop_label;
                        }
                    }
                }
            }

            // Segments that share a boundary stop repeat it, so the merged itinerary is collapsed,
            // emptied of blank locations and de-duplicated before its size is checked.
            itinerary.collapseItinerary();
            itinerary.removeEmptyLocations();
            itinerary.removeDuplicates();

            // Directions need at least two locations; an empty or one-stop itinerary only shows a
            // toast.
            if (itinerary.size() > 1) {

                try {
                    // Stores the itinerary as the app's current one before the routing dialog
                    // opens; an IOException while saving is printed and the dialog still opens.
                    getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), itinerary);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RoutingFragment dialog = RoutingFragment.newInstance(itinerary,
                        RoutingFragment.DirectionsType.ITINERARY);
                dialog.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                // Setting this fragment as listener lets the dialog's UpdateRoute message reach
                // onDialogFragmentMessage.
                dialog.setDialogFragmentListener(this);


            } else {
                Toast.makeText(getActivity(), R.string.cant_generate_directions_for_single_location, Toast.LENGTH_SHORT).show();
            }

        }
        else if(segmentRouteState.equals(SegmentRouteState.PENDING)) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        }
        else if(segmentRouteState.equals(SegmentRouteState.ERROR)) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     *      DRIVE TRIPS HELPER FUNCTIONS
     *
     */

    /*
     *  Clear PathInfo
     */
    private void clearPathInfo(){

        // Runs the page component's clearPathInfo through a javascript: URL; the page must have
        // loaded its component for this to take effect.
        String jsFunction = "javascript: {window.dtComponentRef.component.clearPathInfo();}";

        driveTripsWebView.loadUrl(jsFunction);

    }

    /*
     *  Set PathInfo
     */
    private void setPathInfo(PathInfo pathInfo){

        // If valid pathInfo then set it
        if(pathInfo != null){

            // The Gson JSON is placed inside a single-quoted JavaScript string and parsed on the
            // page, for example {"overview":{"distance":"196 mi","duration":"4 hr 25
            // mins"},"legs":[...]}. A null pathInfo sends nothing.
            String jsFunction =  "javascript: { window.document.pathCalculated(JSON.parse('"
                    + new Gson().toJson(pathInfo) + "'));}";

            driveTripsWebView.loadUrl(jsFunction);
        }
    }

        /**
         * Shows or hides the spinner; loadingSpinner must have been looked up in onViewCreated.
         */
        private void showHideLoadingSpinner(boolean shouldShow) {


            loadingSpinner.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        }

   /*
     *  Override JavaScript functions
     */
    private void overrideJsFunctions(){

        // Override JS Functions
        String jsFunction = "javascript: { window.document.driveTripShown = function(driveTripInfo) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_driveTripShown(JSON.stringify(driveTripInfo)); " +
                " } " +
                " } " +
                " }";

        // Each javascript: URL redefines one hook on window.document so the page's calls reach the
        // matching Android.dt_ method; object arguments are passed as JSON strings and the typeof
        // check skips the call when no bridge object is present.
        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.pageChanged = function(pageInfo) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_pageChanged(JSON.stringify(pageInfo)); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.legShown = function(legIndex) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_legShown(legIndex); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.poiClicked = function(type, id) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_poiClicked(type, id); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.convertToDirections = function(legIndex) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_convertToDirections(legIndex); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.clickLog = function(pageClick) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_clickLog(JSON.stringify(pageClick)); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.backClicked = function() { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_backClicked(); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.errorOccurred = function(error) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_errorOccurred(error); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);

        jsFunction = "javascript: { window.document.driveTripModuleLoaded = function() { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_driveTripModuleLoaded(); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(jsFunction);
    }

    /**
     * Takes the POI id first and its type second. Only when segmentRouteState is COMPLETE is the
     * click stored as pending in the marker repository and the map fragment opened with the
     * drive-trip marker manager, so the map can pick up the clicked POI; otherwise a please-wait
     * or network-error toast is shown.
     */
    private void showPOILocal(String value, final String type) {

        if(segmentRouteState == SegmentRouteState.COMPLETE) {

            driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(value,type);
            String fragTag = getFragmentTagName(AAAMapsFragment.class);

            // The marker manager's simple class name tells the map fragment which manager's
            // markers to show; the same argument list is used by the right menu button.
            addChildBackFragment(AAAMapsFragment.newInstance(fragTag, true, R.string.trips,
                    false, false, true, false, false, true,
                    true, DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(), true, null), fragTag);
        }

        else if(segmentRouteState == SegmentRouteState.PENDING) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        }
        else if(segmentRouteState == SegmentRouteState.ERROR) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The web view's history is used first; only when it cannot go back is the back action passed
     * to the base class.
     */
    @Override
    public boolean onBackAction() {
    boolean canHandle = handleBackNavigation();
        if (!canHandle) {
            return super.onBackAction();
        }
        return canHandle;
    }

    /**
     *
     *      ABSTRACT METHODS
     *
     */

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_drive_trips2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View injectedLayout) {

        // No view is built here; the layout comes from getInjectedLayoutResId.
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return 5;
    }

    /**
     * The right menu button opens the trip on the map under the same segmentRouteState rules as
     * POI clicks; other buttons are ignored.
     */
    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButton) {

        switch(actionButton){
            case RightMenuButton1:

                if(segmentRouteState == SegmentRouteState.COMPLETE) {

                    String fragTag = getFragmentTagName(AAAMapsFragment.class);

                    addChildBackFragment(AAAMapsFragment.newInstance(fragTag, true, R.string.trips, false, false, true, false, false, true,
                            true, DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(), true, null), fragTag);
                }
                else if(segmentRouteState.equals(SegmentRouteState.PENDING)) {
                    Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
                }
                else if(segmentRouteState.equals(SegmentRouteState.ERROR)) {
                    Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    @Override
    protected boolean actionNavigationCallback() {
       // The toolbar navigation button steps back in the web view and reports whether it could.
       return handleBackNavigation();
    }

    /*
    *          HELPER FUNCTIONS
    * */

    private boolean handleBackNavigation() {

        // Returns true only after going back one page in the web view; false means the web view
        // has no history left.
        boolean canHandle = false;

        // If back navigation is valid
        if (driveTripsWebView.canGoBack()) {
            driveTripsWebView.goBack();

            canHandle = true;
        }

        return canHandle;
    }

    /*
    *           SAVE INSTANCE STATE
    * */

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Default Save Instance State
        super.onSaveInstanceState(outState);

    }

    /*
*           Misc Functions
* */
    @Override
    public void onDialogFragmentButtonClicked(int buttonIndex) {

    }

    @Override
    public void onDialogFragmentMenuClicked(int menuIndex) {

    }

    /**
     * Returns this class's simple name to the base class.
     */
    @Override
    protected String getConcreteClassName() {
        return DriveTripsFragment3.class.getSimpleName();
    }

}
