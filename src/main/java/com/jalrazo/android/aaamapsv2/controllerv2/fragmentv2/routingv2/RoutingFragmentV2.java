/*
 * Shows a full-screen dialog that works out a route for an itinerary in a hidden WebView and
 * stores the result. After the activity is created, tryGetRoute checks connectivity, builds a
 * fresh WebView and loads one of three bundled HTML router pages, chosen by the device locale.
 * When that page finishes loading, the itinerary's locations and route options are turned into a
 * JavaScript object literal and passed to the page's doRoute function. The page answers through
 * the JavaScriptInterface bridge, whose sendResult builds a RouteV2 from the returned JSON. On
 * success the route, and for MAP requests the itinerary too, is saved through the application's
 * repositories, and the dialog closes; on failure the dialog is dismissed and an alert explains
 * why. Route options are read from a shared event, then saved options, then the global options
 * repository, so the setters must be called before the page finishes loading.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.model.routing.SharedRouteEvent;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.Globals;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteOptionsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteBuilderV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * This Class will display the results of a Route Search the user has made. It will then display the Route Directions
 * and save them for later reference.
 *
 */

public class RoutingFragmentV2 extends FullScreenDialogFragmentV2{

    //---------------------------------------------------------------------
    //
    //region  Declarations & Variables

        private final String TAG = RoutingFragmentV2.class.getSimpleName();

        /**
         * Decodes the itinerary JSON that the newInstance factories store in the arguments bundle.
         */
        private final Gson gson = new Gson();

        public static final String SHARE_ROUTE_AVALIABLE = "SHARE_ROUTE_AVALIABLE";

        /**
         * Key set to true in the bundle passed to sendMessageBundle once the route has been saved,
         * so the receiver knows to refresh.
         */
        public static final String KeyUpdateRoute = "UpdateRoute";
        public static String KeyFailedRoute = "FailedRoute";
        public static String KeyClearRoute = "ClearRoute";

        public static String ROUTING_FRAGMENT_TAG = "frag_routing";

        /**
         * Argument keys shared by the newInstance factories and onViewCreated; ARG_AUTOSAVE is
         * read with getBoolean, which yields false when the key is absent from the bundle.
         */
        private static final String ARG_AUTOSAVE = "autoSave";
        private static final String ARG_ROUTEFROM = "routeFrom";
        private static final String ARG_ROUTETO = "routeTo";
        private static final String ARG_DIRECTIONS_TYPE = "directionsType";
        private static final String ARG_ITINERARY = "itinerary";
        private static final String ARG_TRAVELMODE = "travelMode";

    //endregion
    //---------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region Enum

        public enum DirectionsType{
            /**
             * MAP saves both the route and the itinerary after a successful result, while
             * ITINERARY saves only the route.
             */
            MAP,
            ITINERARY
        }

    //endregion
    // --------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region Variables

        Typeface typeFaceLatoRegular;

        private boolean autoSave;

        private String routeTo;
        private String routeFrom;
        /**
         * Optional script text added as a travelMode property; it is null when a factory without a
         * travel mode was used, and then only the fixed DRIVING mode is sent.
         */
        private String travelMode;

        /**
         * Default locale string used to pick the router page, then replaced by the language passed
         * to routeHashMapForItinerary.
         */
        private String languageUsed;
        /**
         * Either Mi or Km, chosen from the options repository before each route request.
         */
        private String unitsUsed;
        private boolean copilotGenerated;
        private boolean newRouteNeeded;
        private boolean initialLocsUpdated;
        /**
         * Keeps the whichWay flag of the latest request; getRouteForItinerary is its only caller
         * here and passes false.
         */
        private boolean whichWayRequest;

        private DirectionsType directionsType;

        /**
         * Decoded from the arguments in onViewCreated; its first location is the origin, its last
         * the destination, and any in between become waypoints.
         */
        private ItineraryV2 itinerary;

        /**
         * Set by the bridge callback from the page's JSON, then handed to the route repository for
         * saving.
         */
        private RouteV2 route;

    //endregion
    //---------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region FormResidents

        private LinearLayout btnBar;
        private ProgressBar loadingProgress;
        private TextView fromLocationName;
        private TextView toLocationName;
        private TextView routeDistanceName;
        private TextView progressIndicator;

        private TextView btnBottomLeft;
        private TextView btnBottomRight;

        /**
         * Generating-route text, put back on the indicator when a result arrives, because
         * tryGetRoute may have replaced it with the no-connection message.
         */
        private String progressString;

        /**
         * Router page HTML for each language, read from assets and passed through
         * Globals.replaceClubCode in initWebView.
         */
        private String htmlDataEnglish;
        private String htmlDataFrench;
        private String htmlDataSpanish;

        /**
         * Off-screen WebView that runs the router page; it is replaced on every attempt and
         * destroyed when the dialog is dismissed.
         */
        private WebView googleRouterHiddenWebView;



        /**
         * Highest-priority source of the avoid options; it supplies no departure time.
         */
        private SharedRouteEvent sharedRouteOptions;
        /**
         * Used only when no shared options are set, and it is the only source of a departure time.
         */
        private RouteOptionsV2 savedRouteOptions;

    //endregion
    //---------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region Constructors

        public static RoutingFragmentV2 newInstance(ItineraryV2 itinerary, String from, String to, DirectionsType directionsType, RevealLocation revealLocation) {

            RoutingFragmentV2 fragment = new RoutingFragmentV2();

            Bundle args = new Bundle();

            // Here the from and to labels come from the caller rather than from the itinerary, and
            // the reveal location is stored by enum name under its own literal key.
            args.putString(ARG_ROUTEFROM, from);
            args.putString(ARG_ROUTETO, to);
            // The itinerary is stored as Gson JSON text, and onViewCreated decodes it with the
            // same library.
            String itineraryJson = new Gson().toJson(itinerary);
            args.putString(ARG_ITINERARY, itineraryJson);
            // Stored as the enum name so DirectionsType.valueOf can restore it; a null type throws
            // here when name() is called.
            args.putString(ARG_DIRECTIONS_TYPE, directionsType.name());
            args.putString("RevealLocation", revealLocation.name());
            fragment.setArguments(args);
            return fragment;
        }

        public static RoutingFragmentV2 newInstance(ItineraryV2 itinerary, DirectionsType directionsType) {

            RoutingFragmentV2 fragment = new RoutingFragmentV2();

            Bundle args = new Bundle();

            // Labels come from the first and last itinerary locations, so the itinerary must have
            // both an origin and a destination.
            args.putString(ARG_ROUTEFROM, itinerary.getOrigin().getAddress());
            args.putString(ARG_ROUTETO, itinerary.getDestination().getAddress());
            String itineraryJson = new Gson().toJson(itinerary);
            args.putString(ARG_ITINERARY, itineraryJson);
            args.putString(ARG_DIRECTIONS_TYPE, directionsType.name());
            fragment.setArguments(args);
            return fragment;
        }

        public static RoutingFragmentV2 newInstance(ItineraryV2 itinerary, DirectionsType directionsType, String travelMode) {

            RoutingFragmentV2 fragment = new RoutingFragmentV2();

            Bundle args = new Bundle();

            args.putString(ARG_ROUTEFROM, itinerary.getOrigin().getAddress());
            args.putString(ARG_ROUTETO, itinerary.getDestination().getAddress());
            String itineraryJson = new Gson().toJson(itinerary);
            args.putString(ARG_ITINERARY, itineraryJson);
            args.putString(ARG_DIRECTIONS_TYPE, directionsType.name());
            // The travel mode is later inserted unquoted into the script call, so it must already
            // be valid script text.
            args.putString(ARG_TRAVELMODE, travelMode);
            fragment.setArguments(args);
            return fragment;
        }

    //endregion
    //---------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region Lifecycle Overrides

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loaded once here and applied to the labels and buttons in onViewCreated.
            typeFaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        }

        @Override
        protected int getInjectedLayoutResId() {
            return R.layout.fragment_routing_v2;
        }

        @Override
        protected View getInjectedLayoutView(LayoutInflater layoutInflate, View baseLayout) {
            return null;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Arguments are read here rather than in onCreate; a directions type missing from the
            // bundle makes valueOf throw.
            autoSave = getArguments().getBoolean(ARG_AUTOSAVE);
            routeTo = getArguments().getString(ARG_ROUTETO);
            routeFrom = getArguments().getString(ARG_ROUTEFROM);
            travelMode = getArguments().getString(ARG_TRAVELMODE);
            directionsType = DirectionsType.valueOf(getArguments().getString(ARG_DIRECTIONS_TYPE));

            fromLocationName = (TextView) view.findViewById(R.id.fromLocationName);
            fromLocationName.setTypeface(typeFaceLatoRegular);
            fromLocationName.setText(routeFrom);

            toLocationName = (TextView) view.findViewById(R.id.toLocationName);
            toLocationName.setTypeface(typeFaceLatoRegular);
            toLocationName.setText(routeTo);

            routeDistanceName = (TextView) view.findViewById(R.id.routeDistanceName);

            btnBar = (LinearLayout) view.findViewById(R.id.btnBar);
            // Hidden while a route is being worked out, and shown when the device is offline so
            // the user can close or retry.
            btnBar.setVisibility(View.GONE);

            btnBottomLeft = (TextView) view.findViewById(R.id.btnBottomLeft);
            btnBottomLeft.setTypeface(typeFaceLatoRegular);
            btnBottomLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseDialog();
                }
            });

            btnBottomRight = (TextView) view.findViewById(R.id.btnBottomRight);
            btnBottomRight.setTypeface(typeFaceLatoRegular);
            btnBottomRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry runs the whole path again, including a new WebView and a new page
                    // load.
                    tryGetRoute();
                }
            });

            String itineraryJson = getArguments().getString(ARG_ITINERARY);
            itinerary = gson.fromJson(itineraryJson, ItineraryV2.class);

            progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
            progressIndicator.setTypeface(typeFaceLatoRegular);

            loadingProgress = (ProgressBar)view.findViewById(R.id.loadingProgress);

            progressString = getResources().getString(R.string.generating_route);
            progressIndicator.setText(progressString);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            cx = size.x / 2;
            cy = size.y / 2;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Releases the hidden WebView so its page and script bridge do not outlive the dialog.
            if(googleRouterHiddenWebView != null){
                googleRouterHiddenWebView.destroy();
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onActivityCreated(final Bundle bundle) {
            super.onActivityCreated(bundle);

            // Starts the request only once the activity exists, because createWebView and the
            // asset reads need getActivity().
            tryGetRoute();
        }

    //endregion
    //---------------------------------------------------------------------


    //---------------------------------------------------------------------
    //
    //region Method Implementations

    private void createWebView(){
        try {

            // A WebView left from an earlier attempt is destroyed before a new one is made, so a
            // retry does not leave two pages running.
            if (googleRouterHiddenWebView != null) {
                googleRouterHiddenWebView.destroy();
            }
            googleRouterHiddenWebView = new WebView(getActivity());

            initWebView();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void tryGetRoute(){

        // When offline, no request is made and the user gets the button bar to close or retry
        // instead.
        if(GlobalUtilities.isOnline(getActivity())){
            createWebView();
        }
        else{
            btnBar.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            progressIndicator.setText(R.string.no_connection);
        }

    }

    private void saveRoute(){

        // The spinner shows again while saving; both save callbacks end by closing the dialog.
        loadingProgress.setVisibility(View.VISIBLE);

        saveItineraryRoute();

        if(directionsType.equals(DirectionsType.MAP)){
            // Only MAP requests also store the itinerary as the current one.
            saveItinerary();
        }

    }

    private void saveItinerary(){
        try {
            ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).setItinerary(getActivity(), itinerary);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveItineraryRoute(){

        try {
            ((CurrentItineraryRouteRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepoV2()).saveRoute(getActivity(), route, new CurrentItineraryRouteRepoV2.SaveItineraryRouteCallback() {
                @Override
                public void onRouteSaved() {
                    Bundle args = new Bundle();
                    args.putBoolean(KeyUpdateRoute, true);
                    sendMessageBundle(args);
                    onCloseDialog();
                }
                @Override
                public void onRouteSavedError() {
                    Toast.makeText(getActivity(), R.string.error_route_not_saved, Toast.LENGTH_LONG).show();
                    onCloseDialog();
                }
            });
        } catch (IOException e) {
            // If the repository call itself throws, the dialog closes without any message to the
            // user.
            e.printStackTrace();
            onCloseDialog();
        }

    }

    private void initWebView() throws IOException {

        if (googleRouterHiddenWebView != null) {
            // JavaScript must be enabled both for the doRoute call and for the page to call back
            // into sendResult.
            googleRouterHiddenWebView.getSettings().setJavaScriptEnabled(true);

            JavaScriptInterface jsinterface = new JavaScriptInterface();
            // Scripts in the page call the bridge's @JavascriptInterface method under this name;
            // it is registered before any page is loaded because an added interface only becomes
            // visible to pages loaded afterwards.
            googleRouterHiddenWebView.addJavascriptInterface(jsinterface, "androidRouteListener");
            String tmpEnglish, tmpFrench, tmpSpanish;
            // All three language pages are read on every attempt, although only one of them is
            // loaded.
            tmpEnglish = GlobalUtilities.assetNameToString(getActivity(), "googleRouter.html");
            tmpFrench = GlobalUtilities.assetNameToString(getActivity(), "googleRouterFrench.html");
            tmpSpanish = GlobalUtilities.assetNameToString(getActivity(), "googleRouterSpanish.html");

            FragmentActivity activity = getActivity();
            htmlDataEnglish = Globals.replaceClubCode(activity, tmpEnglish);
            htmlDataFrench = Globals.replaceClubCode(activity, tmpFrench);
            htmlDataSpanish = Globals.replaceClubCode(activity, tmpSpanish);

            Log.i(TAG, "googleRouter.html " + htmlDataEnglish.length() + " length");
            Log.i(TAG, "googleRouterFrench.html " + htmlDataFrench.length() + " length");
            Log.i(TAG, "googleRouterSpanish.html " + htmlDataSpanish.length() + " length");

            // The default locale string, for example fr_CA, decides which page loadRoutePageData
            // loads.
            languageUsed = Locale.getDefault().toString();

            googleRouterHiddenWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start shows the spinner and hides the buttons again, which matters
                    // when a retry follows the offline state.
                    loadingProgress.setVisibility(View.VISIBLE);
                    btnBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The route request is sent only after the page has finished loading, since
                    // the doRoute call needs the page's script to be in place.
                    getRouteForItinerary();
                }
            });

            loadRoutePageData(languageUsed);

        }

    }

    private void getRouteForItinerary(){
        copilotGenerated = false;
        // The unit preference is read on each request, so a change to it applies the next time.
        if (((RouteOptionsRepoV2) (getAAAaaMapsApplicationContext().getRouteOptionsRepoV2())).isMiles()) {
            unitsUsed = "Mi";
        } else {
            unitsUsed = "Km";
        }
        // The unit and the current locale go into the request, with whichWay set to false.
        routeHashMapForItinerary(unitsUsed, Locale.getDefault().toString(), false);
    }

    private String getLocParams(AddressLocationV2 location, String locationType, boolean isStopover){

        // Builds one location entry as script object text, using coordinates when present and the
        // address otherwise. Example: an origin at 45.5 and -73.6 gives origin:{ lat:45.5,
        // lng:-73.6}, while a via point with address Main St gives location:{ address:"Main St" },
        // stopover:false.
        String locationString = "";
        String addLatAndLng = "";
        // Non-stopover (via) points are marked so the route passes through them without stopping
        if (isStopover){
            addLatAndLng = "";
        } else {
            addLatAndLng = ", stopover:false";
        }

        if (location.hasLatLongCoordinates()) {
            locationString =  locationType + ":{ lat:" + location.getLatitude() + ", lng:" + location.getLongitude() + "}" + addLatAndLng;
        } else {
            // JSONObject.quote wraps the address in double quotes and escapes quotes and
            // backslashes, so the address stays a valid string literal in the script call.
            locationString = locationType + ":{ address:" + JSONObject.quote(location.getAddress()) + " }" + addLatAndLng;
        }

        return locationString;
    }

    private void routeHashMapForItinerary(String theUnitSystemToUse, String languageToUse, boolean whichWay) {

        // These fields record the state of the latest request.
        whichWayRequest = whichWay;
        newRouteNeeded = false;
        initialLocsUpdated = true;
        languageUsed = languageToUse;

        String destinationLocParams = null;
        String originLocParams = null;
        String departureTimeString = null;

        Boolean avoidHighways = false;
        Boolean avoidTolls = false;
        Boolean avoidFerries = false;

        StringBuilder paramsStringBuild = new StringBuilder();
        String paramsString = "";

        StringBuilder viaStopLocParamsStringBuild = new StringBuilder();

        // Index 0 becomes the origin, the last index the destination, and every index in between a
        // waypoint, kept in itinerary order.
        int numberOfLocations = itinerary.size();

        for(int i = 0; i < numberOfLocations; i++){

            AddressLocationV2 location = itinerary.get(i);

            if (i == 0){
                originLocParams = getLocParams(location, "origin", true);
            } else if (i == numberOfLocations - 1){
                destinationLocParams = getLocParams(location, "destination", true);
            } else {

                Boolean containsViaPoint = !location.isVia();
                String viaStopParams = getLocParams(location, "location", containsViaPoint);

                // Entries after the first are preceded by a comma. Example: with four locations
                // where only the third is a via point, the waypoints read {location:{...}},
                // {location:{...}, stopover:false}.
                if (viaStopLocParamsStringBuild.length() > 0){
                    viaStopLocParamsStringBuild.append(", {");
                    viaStopLocParamsStringBuild.append(viaStopParams);
                    viaStopLocParamsStringBuild.append("}");
                } else {
                    viaStopLocParamsStringBuild.append("{");
                    viaStopLocParamsStringBuild.append(viaStopParams);
                    viaStopLocParamsStringBuild.append("}");
                }
            }
        }

        paramsStringBuild.append("{ ");
        paramsStringBuild.append(originLocParams);
        paramsStringBuild.append(", ");
        paramsStringBuild.append(destinationLocParams);
        // Route alternatives are requested, and DRIVING is only a default: a travelMode entry
        // added later replaces it, since a repeated key in a script object literal keeps its last
        // value.
        paramsStringBuild.append(", travelMode:google.maps.DirectionsTravelMode.DRIVING, provideRouteAlternatives:true");
        paramsStringBuild.append(", waypoints:[");
        paramsStringBuild.append(viaStopLocParamsStringBuild);
        paramsStringBuild.append("]");

        // Only the first source present is used; shared options outrank saved ones, and the global
        // repository is the fallback.
        if(sharedRouteOptions != null) {
           avoidHighways = sharedRouteOptions.isAvoidHighways();
           avoidTolls = sharedRouteOptions.isAvoidTolls();
           avoidFerries = sharedRouteOptions.isAvoidFerries();
        } else if(savedRouteOptions != null) {
            avoidHighways = Boolean.valueOf(savedRouteOptions.getAvoidHighways());
            avoidTolls = Boolean.valueOf(savedRouteOptions.getAvoidTolls());
            avoidFerries = Boolean.valueOf(savedRouteOptions.getAvoidFerries());
            departureTimeString = savedRouteOptions.getDepartureTime();
        } else {
            RouteOptionsRepoV2 routeOptionsRepoV2 = ((RouteOptionsRepoV2)(getAAAaaMapsApplicationContext().getRouteOptionsRepoV2()));
            avoidHighways = routeOptionsRepoV2.isAvoidHighways();
            avoidTolls = routeOptionsRepoV2.isAvoidTolls();
            avoidFerries = routeOptionsRepoV2.isAvoidFerries();
        }

        if (avoidHighways) {
            paramsStringBuild.append(", avoidHighways:true");
        } else {
            paramsStringBuild.append(", avoidHighways:false");
        }

        if (avoidTolls) {
            paramsStringBuild.append(", avoidTolls:true");
        } else {
            paramsStringBuild.append(", avoidTolls:false");
        }

        if (avoidFerries) {
            paramsStringBuild.append(", avoidFerries:true");
        } else {
            paramsStringBuild.append(", avoidFerries:false");
        }

        // A saved time that falls today, or any earlier time, is replaced with the current time; a
        // time on a later day is kept; with no saved time the current time is sent. Example: a
        // saved time of yesterday noon is neither today nor in the future, so now is sent.
        if(departureTimeString != null) {

            // The saved departure time is parsed as epoch milliseconds; text that is not a number
            // makes Long.valueOf throw.
            Long longDate = Long.valueOf(departureTimeString);
            final boolean isToday = DateUtils.isToday(longDate);
            if(isToday) {
                java.util.Date theCurrentDate = new java.util.Date();
                String todayString = String.valueOf(theCurrentDate.getTime());
                paramsStringBuild.append(", drivingOptions:{departureTime:new Date(" + todayString + ")}");
            } else {
                if(longDate > new java.util.Date().getTime()) {
                    paramsStringBuild.append(", drivingOptions:{departureTime:new Date(" + departureTimeString + ")}");
                } else {
                    java.util.Date theCurrentDate = new java.util.Date();
                    String todayString = String.valueOf(theCurrentDate.getTime());
                    paramsStringBuild.append(", drivingOptions:{departureTime:new Date(" + todayString + ")}");
                }
            }
        } else {
            java.util.Date theCurrentDate = new java.util.Date();
            String todayString = String.valueOf(theCurrentDate.getTime());
            paramsStringBuild.append(", drivingOptions:{departureTime:new Date(" + todayString + ")}");
        }

        // Matches the Mi or Km chosen in getRouteForItinerary; any value other than Mi, ignoring
        // case, gives the metric system.
        if (theUnitSystemToUse.equalsIgnoreCase("Mi")) {
            paramsStringBuild.append(", unitSystem:google.maps.UnitSystem.IMPERIAL");
        } else {
            paramsStringBuild.append(", unitSystem:google.maps.UnitSystem.METRIC");
        }

        if(!Strings.isEmpty(travelMode)){paramsStringBuild.append(", travelMode:" + travelMode);}

        paramsStringBuild.append(" }");

        paramsString = paramsStringBuild.toString();

        // Calls doRoute in the loaded page with the object literal as its argument; the result
        // comes back later through the bridge's sendResult.
        googleRouterHiddenWebView.loadUrl("javascript:" + "doRoute(" + paramsString + ")");
        Log.d(TAG, "javascript:" + "doRoute(" + paramsString + ")");
        return;
    }

    private void loadRoutePageData(String languageToUse) throws IOException {

        // The language part of the locale selects the page, so "fr" and "fr_CA" both match French.
        // Spanish matches "es" locales or the "SP" marker. All three pages
        // use the same base URL, and the page scripts run against it.
        String languageCode = languageToUse.split("_")[0];
        if (languageCode.equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.maps-club.example", htmlDataFrench, "text/html", "UTF-8", null);
        } else if (languageToUse.equalsIgnoreCase("SP") || languageCode.equalsIgnoreCase("es")) {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.maps-club.example", htmlDataSpanish, "text/html", "UTF-8", null);
        } else {
            googleRouterHiddenWebView.loadDataWithBaseURL("http://www.maps-club.example", htmlDataEnglish, "text/html", "UTF-8", null);
        }
    }

    /**
     * Bridge object exposed to the page's scripts; it keeps no state of its own and writes its
     * result into the fragment's route field.
     */
    private class JavaScriptInterface {

        /**
         * Called by the page's scripts with the route result as JSON; WebView runs bridge methods
         * on a background thread, so view updates are posted to the UI thread.
         */
        @JavascriptInterface
        public void sendResult(String json){

            RouteBuilderV2 routeBuilderV2 = new RouteBuilderV2();

            // The route is built before the attachment check, so the field is set even when no UI
            // work follows.
            route = routeBuilderV2.buildWithJson(itinerary, json);

            // The UI work is skipped when the fragment is no longer attached, for example after
            // the dialog was dismissed.
            if(getActivity() != null && isAdded()){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        progressIndicator.setText(progressString);

                        routeDistanceName.setText(route.getDistance());

                        // A status of failed ends the dialog with an alert; any other status
                        // counts as success and is saved.
                        if (!route.getStatus().equals("failed")){

                            saveRoute();

                        } else {
                            // The routing dialog is dismissed first, and the alert is then shown
                            // on its own over the activity.
                            dismiss();

                            String failedText1 = getResources().getString(R.string.routeFailText2);
                            String failedText2 = getResources().getString(R.string.routeFailText3);
                            String failedText3 = getResources().getString(R.string.routeFailText4);
                            // The three detail strings are joined with blank lines between them to
                            // form the alert body.
                            String failedTextFull = failedText1 + "\n\n" + failedText2 + "\n\n" + failedText3;

                            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(getActivity());
                            alertBuilder.positiveText(R.string.ok);
                            alertBuilder.title(R.string.routeFailText1);
                            alertBuilder.content(failedTextFull);
                            alertBuilder.show();

                        }

                    }
                });
            }
            else{
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes effect only if set before the page finishes loading, and it outranks any saved
     * options.
     */
    public void setSharedRouteOptions(SharedRouteEvent sharedRouteOptions) {
        this.sharedRouteOptions = sharedRouteOptions;
    }

    /**
     * Consulted only when no shared options are set; it also supplies the departure time.
     */
    public void setSavedRouteOptions(RouteOptionsV2 savedRouteOptions) {
        this.savedRouteOptions = savedRouteOptions;
    }
    //endregion
    //---------------------------------------------------------------------

}
