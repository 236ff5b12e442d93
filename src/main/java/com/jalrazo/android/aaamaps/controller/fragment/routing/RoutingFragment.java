/*
 * Runs routing for one dialog. onActivityCreated calls tryGetRoute, which when online builds a
 * fresh hidden WebView with the router page for the device language. When that page finishes
 * loading, doRoute is called with the request from getRouteParams. The script's answer reaches
 * sendResult on a WebView thread, becomes a Route, and on the UI thread is either saved or
 * reported through failed. When offline, a bar offers Close or Retry, and Retry runs tryGetRoute
 * again. The arguments carry the itinerary as Gson JSON and the directions type as its enum name.
 */
package com.jalrazo.android.aaamaps.controller.fragment.routing;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.model.routing.RouteBuilder;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.Globals;
import com.jalrazo.android.aaamapsv2.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Routes an itinerary through the hidden routing page (assets googleRouter*.html, whose script
 * answers through androidRouteListener.sendResult), shows its progress, and saves the route (and
 * for MAP the itinerary) as the current one. The opener hears "UpdateRoute" or KeyFailedRoute.
 */
public class RoutingFragment extends FullScreenDialogFragment {

    /**
     * These are keys of the boolean passed to sendMessageBundle. Only KeyUpdateRoute and
     * KeyFailedRoute are sent in this class.
     */
    public static final String KeyUpdateRoute = "UpdateRoute";
    public static String KeyFailedRoute = "FailedRoute";
    public static String KeyClearRoute = "ClearRoute";
    public static String ROUTING_FRAGMENT_TAG = "frag_routing";

    private static final String ARG_ROUTEFROM = "routeFrom";
    private static final String ARG_ROUTETO = "routeTo";
    private static final String ARG_DIRECTIONS_TYPE = "directionsType";
    private static final String ARG_ITINERARY = "itinerary";

    /**
     * MAP also stores this itinerary as the current one, while ITINERARY saves only the route.
     */
    public enum DirectionsType {
        MAP,
        ITINERARY
    }

    private DirectionsType directionsType;
    private Itinerary itinerary;
    /**
     * Written by sendResult on a WebView thread and read in the runnable it posts to the UI
     * thread.
     */
    private Route route;

    private LinearLayout btnBar;
    private ProgressBar loadingProgress;
    private TextView progressIndicator;
    private TextView routeDistanceName;
    /**
     * Built anew on each attempt, and destroyed on the next attempt and on dismiss.
     */
    private WebView googleRouterHiddenWebView;

    /**
     * from and to only fill the two labels at the top. The route itself is built from the
     * itinerary's locations, which must round-trip through Gson.
     */
    public static RoutingFragment newInstance(Itinerary itinerary, String from, String to, DirectionsType directionsType,
                                              RevealLocation revealLocation) {
        RoutingFragment fragment = new RoutingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROUTEFROM, from);
        args.putString(ARG_ROUTETO, to);
        args.putString(ARG_ITINERARY, new Gson().toJson(itinerary));
        args.putString(ARG_DIRECTIONS_TYPE, directionsType.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the labels from the addresses of the itinerary's origin and destination.
     */
    public static RoutingFragment newInstance(Itinerary itinerary, DirectionsType directionsType) {
        return newInstance(itinerary, itinerary.getOrigin().getAddress(), itinerary.getDestination().getAddress(),
                directionsType, RevealLocation.CENTER_SCREEN);
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_routing_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // valueOf throws on an unknown name. newInstance always stores name(), so the two match.
        directionsType = DirectionsType.valueOf(getArguments().getString(ARG_DIRECTIONS_TYPE));
        itinerary = new Gson().fromJson(getArguments().getString(ARG_ITINERARY), Itinerary.class);
        ((TextView) view.findViewById(R.id.fromLocationName)).setText(getArguments().getString(ARG_ROUTEFROM));
        ((TextView) view.findViewById(R.id.toLocationName)).setText(getArguments().getString(ARG_ROUTETO));
        routeDistanceName = (TextView) view.findViewById(R.id.routeDistanceName);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        progressIndicator.setText(R.string.generating_route);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        btnBar = (LinearLayout) view.findViewById(R.id.btnBar);
        // The Close/Retry bar stays hidden until an attempt finds no connection, and hides again
        // whenever the page starts loading.
        btnBar.setVisibility(View.GONE);
        view.findViewById(R.id.btnBottomLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseDialog();
            }
        });
        view.findViewById(R.id.btnBottomRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGetRoute();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The first attempt runs here, after onViewCreated has bound the widgets that tryGetRoute
        // and the page callbacks write to.
        tryGetRoute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the WebView and its JavaScript bridge. The field is still null if every attempt
        // so far found the device offline.
        if (googleRouterHiddenWebView != null) {
            googleRouterHiddenWebView.destroy();
        }
        super.onDismiss(dialog);
    }

    private void tryGetRoute() {
        // When offline, no WebView is built. The spinner is replaced by the no-connection text and
        // the Close/Retry bar.
        if (GlobalUtilities.isOnline(getActivity())) {
            try {
                createWebView();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            btnBar.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            progressIndicator.setText(R.string.no_connection);
        }
    }

    private void createWebView() throws IOException {
        // Destroys the WebView from any earlier attempt, so a retry leaves only one page running.
        if (googleRouterHiddenWebView != null) {
            googleRouterHiddenWebView.destroy();
        }
        googleRouterHiddenWebView = new WebView(getActivity());
        googleRouterHiddenWebView.getSettings().setJavaScriptEnabled(true);
        // The page's script reaches sendResult under this name.
        googleRouterHiddenWebView.addJavascriptInterface(new JavaScriptInterface(), "androidRouteListener");
        String page = "googleRouter.html";
        // Picks the page by the device language: fr gives the French page, es the Spanish page,
        // and any other language the default. For example, a de device gets googleRouter.html.
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            page = "googleRouterFrench.html";
        } else if (language.equalsIgnoreCase("es")) {
            page = "googleRouterSpanish.html";
        }
        String html = Globals.replaceClubCode(getActivity(), GlobalUtilities.assetNameToString(getActivity(), page));
        googleRouterHiddenWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.VISIBLE);
                btnBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Routing starts only once the page has loaded and defined doRoute. The request is
                // spliced into the URL as a JavaScript object literal.
                googleRouterHiddenWebView.loadUrl("javascript:doRoute(" + getRouteParams() + ")");
            }
        });
        // The HTML is passed as a string with an http base URL, so the page's relative references
        // and origin resolve against that base.
        googleRouterHiddenWebView.loadDataWithBaseURL("http://www.maps-club.example", html, "text/html", "UTF-8", null);
    }

    /**
     * Builds one JavaScript property rather than strict JSON. It uses coordinates when known,
     * otherwise the address quoted by JSONObject.quote so that quotes and backslashes cannot break
     * the literal. When isStopover is false it appends stopover:false. For example, a via at
     * 40.1,-75.2 with type location gives location:{ lat:40.1, lng:-75.2}, stopover:false.
     */
    private static String getLocParams(AddressLocation location, String locationType, boolean isStopover) {
        String stopover = isStopover ? "" : ", stopover:false";
        if (location.hasLatLongCoordinates()) {
            return locationType + ":{ lat:" + location.getLatitude() + ", lng:" + location.getLongitude() + "}" + stopover;
        }
        return locationType + ":{ address:" + JSONObject.quote(location.getAddress()) + " }" + stopover;
    }

    /** The doRoute request: origin, destination, waypoints (vias do not stop), the avoid options, now, the units. */
    private String getRouteParams() {
        RouteOptionsRepo options = getAAAaaMapsApplicationContext().getRouteOptionsRepo();
        String origin = null;
        String destination = null;
        StringBuilder waypoints = new StringBuilder();
        // Index 0 is the origin and the last index is the destination; everything between becomes
        // a waypoint. With four locations, indexes 1 and 2 turn into [{location:...},
        // {location:...}], and each via gets stopover:false.
        for (int i = 0; i < itinerary.size(); i++) {
            AddressLocation location = itinerary.get(i);
            if (i == 0) {
                origin = getLocParams(location, "origin", true);
            } else if (i == itinerary.size() - 1) {
                destination = getLocParams(location, "destination", true);
            } else {
                // The comma goes before every entry but the first, so the list never starts with a
                // comma.
                waypoints.append(waypoints.length() > 0 ? ", {" : "{")
                        .append(getLocParams(location, "location", !location.isVia())).append("}");
            }
        }
        return "{ " + origin + ", " + destination
                + ", travelMode:google.maps.DirectionsTravelMode.DRIVING, provideRouteAlternatives:true"
                + ", waypoints:[" + waypoints + "]"
                + ", avoidHighways:" + options.isAvoidHighways()
                + ", avoidTolls:" + options.isAvoidTolls()
                + ", avoidFerries:" + options.isAvoidFerries()
                + ", drivingOptions:{departureTime:new Date(" + new Date().getTime() + ")}"
                + ", unitSystem:google.maps.UnitSystem." + (options.isMiles() ? "IMPERIAL" : "METRIC")
                + " }";
    }

    /**
     * The success callback sends KeyUpdateRoute and closes the dialog. A save error or an
     * IOException goes to failed instead. For MAP the itinerary is stored as soon as saveRoute
     * returns, whichever callback has run by then. An IOException thrown by saveRoute skips that
     * step.
     */
    private void saveRoute() {
        try {
            getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepo().saveRoute(getActivity(), route,
                    new CurrentItineraryRouteRepo.SaveItineraryRouteCallback() {
                        @Override
                        public void onRouteSaved() {
                            Bundle args = new Bundle();
                            args.putBoolean(KeyUpdateRoute, true);
                            sendMessageBundle(args);
                            onCloseDialog();
                        }

                        @Override
                        public void onRouteSavedError() {
                            failed();
                        }
                    });
            if (directionsType == DirectionsType.MAP) {
                getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), itinerary);
            }
        } catch (IOException e) {
            failed();
        }
    }

    /**
     * Tells the opener the route failed, then closes the dialog.
     */
    private void failed() {
        Bundle args = new Bundle();
        args.putBoolean(KeyFailedRoute, true);
        sendMessageBundle(args);
        onCloseDialog();
    }

    private class JavaScriptInterface {

        /** Called by the page's script on a WebView thread. */
        @JavascriptInterface
        public void sendResult(String json) {
            // Builds the route on the WebView thread, then touches views only on the UI thread and
            // only while the fragment is still added. A result that arrives after the fragment has
            // gone is dropped.
            route = new RouteBuilder().buildWithJson(itinerary, json);
            if (getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        routeDistanceName.setText(route.getDistance());
                        // Only a status equal to failed goes to failed(). Any other status, null
                        // included, is saved.
                        if (!"failed".equals(route.getStatus())) {
                            saveRoute();
                        } else {
                            failed();
                        }
                    }
                });
            }
        }
    }
}
