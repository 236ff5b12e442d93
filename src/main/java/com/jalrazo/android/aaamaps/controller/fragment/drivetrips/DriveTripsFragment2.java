/*
 * Shows a web-based drive trips component in a WebView and connects its events to native routing,
 * map and directions screens. After each page load, nine JavaScript hooks on window.document are
 * replaced with functions that forward to a Java bridge named "Android". The bridge re-posts each
 * event to the main looper. When the page shows a trip, its POIs are fetched in the background and
 * its location details are requested. The details are split into one segment per leg and routed
 * one segment at a time through RoutingEngine, and the summed distance and duration go back into
 * the page as JSON. segmentRouteState holds back the map, POI and directions actions until routing
 * completes or the details request fails.
 */
package com.jalrazo.android.aaamaps.controller.fragment.drivetrips;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the RoutingEngine listener, so each segment route comes back through onRouteComplete.
 * It is also the listener of the RoutingFragment that launchDirections opens, so that fragment's
 * UpdateRoute message can close this screen.
 */
public class DriveTripsFragment2 extends ToolBarDialogFragment2 implements RoutingEngine.RoutingEngineListener, DialogFragmentListener {
    private ProgressBar loadingSpinner;
    private WebView driveTripsWebView;
    /**
     * Host of the component URL, recorded in onViewCreated. isDriveTripsUrl compares link hosts
     * against it to decide whether a link stays inside the WebView.
     */
    private String driveTripsHost;
    private RoutingEngine routingEngine;

    /**
     * Receives the routed segments and the selected leg id; shared through the application
     * context.
     */
    private DriveTripRouteRepo driveTripRouteRepo;
    /**
     * Holds the drive trip POI markers and the selected segment id. It is looked up by its simple
     * class name, the same key passed to the map fragment, so the map shows the markers added
     * here.
     */
    private DriveTripsMapMarkerPoiItemsManager driveTripsMapMarkerPoiItemsManager;

    /**
     * PENDING until every segment has a route (COMPLETE) or the details request fails (ERROR). The
     * map button, POI clicks and directions each branch on all three values.
     */
    enum SegmentRouteState {
        PENDING,
        COMPLETE,
        ERROR
    }

    /**
     * Set to COMPLETE only after the last segment is routed, set to ERROR only by the details
     * request failure callbacks, and returned to PENDING by clearDriveTripInfo.
     */
    private SegmentRouteState segmentRouteState = SegmentRouteState.PENDING;

    /**
     * Parsed from the JSON the page passes to dt_driveTripShown. Leg index strings from the page
     * address its legs list, and its leg ids become segment tags.
     */
    DriveTripInfo driveTripInfo;
    private DriveTripsDetailsResponse driveTripsDetailsResponse;
    /**
     * One Segment per leg, in leg order. Position i is both the index passed to the routing engine
     * and the leg index used for tagging. The list is final and is cleared in place, and this same
     * list is handed to driveTripRouteRepo when routing completes.
     */
    private final List<Segment> segments = new LinkedList<>();

    /**
     * True only on the page reported as REGIONS, where the toolbar shows a close icon instead of a
     * back arrow.
     */
    boolean isFirstPage = false;

    /**
     * Stores the title and the bottom bar flag as arguments through putArg. The toolbar argument
     * is always true.
     */
    public static DriveTripsFragment2 newInstance(String fragTag, String title, boolean showBottomMenuBar) {
        DriveTripsFragment2 fragment = new DriveTripsFragment2();
        fragment.setFragTag(fragTag);

        fragment.putArg("show_bottom_menu_bar", showBottomMenuBar);
        fragment.putArg("show_toolbar", true);
        fragment.putArg("title", title);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The repo and the marker manager come from the application-wide context, so the map
        // fragment opened later sees the same segments and POIs.
        driveTripRouteRepo = getAAAaaMapsApplicationContext().getDriveTripRouteRepo();
        driveTripsMapMarkerPoiItemsManager = (DriveTripsMapMarkerPoiItemsManager)getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManager.class.getSimpleName());

        // Routing results for each segment come back to this fragment through onRouteComplete.
        routingEngine = new RoutingEngine(getAAAaaMapsApplicationContext(), this);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        driveTripsWebView = (WebView) view.findViewById(R.id.driveTripsWebView);

        // The clients, JavaScript settings and the Android bridge must be installed before
        // loadUrl, or the first page would load without them.
        initWebView();

        // Blanks the map button first; setIsFirstPage(true) then restores the first-page state
        // with the close icon.
        clearMapListNavigation();
        setIsFirstPage(true);

        // The region part of the component path comes from the club code of the current Club
        // instance.
        String urlString = "https://gis.example/components/drivetrips_versioned/v20161101/standalone/#/components/drivetrips_versioned/v20161101/standalone/regions/" + Club.getInstance(getContext()).getClubcode() + "/ttpmobile";

        // Only the host is kept; DriveTripsWebViewClient uses it to tell component links from
        // outside links.
        driveTripsHost = Uri.parse(urlString).getHost();

        driveTripsWebView.loadUrl(urlString);
    }


    /**
     * Resets everything tied to the trip currently shown, and runs whenever the page leaves the
     * overview and leg pages. Clearing pathInfo makes the next dt_driveTripShown parse and load
     * its trip again, instead of re-sending cached totals.
     */
    private void clearDriveTripInfo() {
        driveTripsDetailsResponse = null;

        driveTripInfo = null;
        pathInfo = null;

        driveTripRouteRepo.setSelectedSegmentId(null);
        // The repo, the marker manager and the segment list lose their trip data, so the map does
        // not keep the previous trip's selection or card POIs.
        driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);
        driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
        driveTripsMapMarkerPoiItemsManager.clearAllCardPois();
        segmentRouteState = SegmentRouteState.PENDING;
        segments.clear();
    }

    private void initWebView() {
        // With false, WebView drops only its in-memory cache and keeps disk files.
        driveTripsWebView.clearCache(false);
        // JavaScript must be on, because the component is a script application and
        // overrideJsFunctions injects code through javascript: URLs.
        driveTripsWebView.getSettings().setJavaScriptEnabled(true);
        driveTripsWebView.getSettings().setBuiltInZoomControls(false);
        // The component may use DOM storage; it stays unavailable unless enabled here.
        driveTripsWebView.getSettings().setDomStorageEnabled(true);

        driveTripsWebView.setWebViewClient(new DriveTripsWebViewClient());
        driveTripsWebView.setWebChromeClient(new DriveTripsWebChromeClient());

        // The name "Android" must match the typeof Android checks and the Android.dt_ calls
        // written by overrideJsFunctions.
        driveTripsWebView.addJavascriptInterface(new DriveTripsJavascriptInterface(), "Android");
    }


    /**
     * Handles one segment's route, then chains the next request, so at most one request from this
     * fragment is in flight. After the last index it sums the totals, builds PathInfo, sends it to
     * the page, caches it, marks COMPLETE, publishes the segments and shows the map button.
     */
    @Override
    public void onRouteComplete(final Route route, final int index) {
        try {
            // driveTripInfo becomes null when the page leaves the trip, so a late result after
            // navigation shows the failure dialog instead of tagging against a missing trip.
            if (driveTripInfo == null || segments == null) {
                showRouteFailedDialog();
                return;
            } else if (segments.size() == 0) {
                showRouteFailedDialog();
                return;
            } else if (route == null || "failed".equals(route.getStatus())) {
                showRouteFailedDialog();
                return;
            } else if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // index is the value given to getRouteForItinerary, so it addresses the
                        // same segment. The tag is the leg id at that index, and launchDirections
                        // later matches the tag against that id.
                        segments.get(index).setRoute(route);
                        segments.get(index).setTag(driveTripInfo.getLegs().get(index).getId());

                        // True while another segment remains. With 3 segments, results for index 0
                        // and 1 request the next segment, and index 2 falls through to the totals.
                        if (index + 1 <= segments.size() -1) {
                            routingEngine.getRouteForItinerary(segments.get(index + 1).getItinerary(), index + 1);
                        } else {
                            List<LegInfo> legInfos = new LinkedList<>();
                            int hours = 0;
                            int minutes = 0;
                            float miles = 0.0f;
                            float kilometers = 0.0f;
                            for (Segment segment : segments) {
                                // Durations are parsed from text. "2 Hours 15 Minutes" splits on "
                                // Hours " into "2" and "15 Minutes", and "45 Minutes" adds 45
                                // directly. "Hours" is tested before "Hour", because "Hours" also
                                // contains "Hour".
                                String[] hourMinutes = null;

                                String routeDuration = segment.getRoute().getTime();
                                String routeDistance = segment.getRoute().getDistance();

                                if (routeDuration != null && routeDistance != null) {
                                    if (segment.getRoute().getTime().contains("Hours")) {
                                        hourMinutes = segment.getRoute().getTime().split(" Hours ");
                                    } else if (segment.getRoute().getTime().contains("Hour")) {
                                        hourMinutes = segment.getRoute().getTime().split(" Hour ");
                                    } else if (routeDuration.contains(" Minutes")) {
                                        // Plural is tested before singular, so "1 Minute" reaches
                                        // the next branch and adds 1.
                                        int m = Integer.valueOf(routeDuration.replace(" Minutes", ""));
                                        minutes += m;
                                    } else if (routeDuration.contains(" Minute")) {
                                        int m = Integer.valueOf(routeDuration.replace(" Minute", ""));
                                        minutes += m;
                                    }

                                    // Only a two-part split adds hours. For "1 Hour 5 Minutes", h
                                    // is 1 and m is 5.
                                    if (hourMinutes != null && hourMinutes.length == 2) {
                                        int h = Integer.valueOf(hourMinutes[0]).intValue();
                                        hours += h;

                                        if (hourMinutes[1].contains(" Minutes")) {
                                            int m = Integer.valueOf(hourMinutes[1].replace(" Minutes", "")).intValue();
                                            minutes += m;
                                        } else if (hourMinutes[1].contains(" Minute")) {
                                            int m = Integer.valueOf(hourMinutes[1].replace(" Minute", "")).intValue();
                                            minutes += m;
                                        }
                                    }

                                    // Replacing "Miles" in "12.5 Miles" leaves "12.5 ", which
                                    // Float.valueOf accepts because it trims surrounding
                                    // whitespace. Miles and kilometers are summed separately.
                                    if (segment.getRoute().getDistance().contains("Miles")) {
                                        miles = miles + Float.valueOf(segment.getRoute().getDistance().replace("Miles", ""));
                                    } else if (segment.getRoute().getDistance().contains("Kilometers")) {
                                        kilometers = kilometers + Float.valueOf(segment.getRoute().getDistance().replace("Kilometers", ""));
                                    }
                                }

                                // One LegInfo is added per segment, in order, with "-" where the
                                // route has no time or distance. The page therefore gets an entry
                                // for every leg.
                                LegInfo legInfo = new LegInfo();

                                legInfo.setDistance(routeDistance != null ? routeDistance : "-");
                                legInfo.setDuration(routeDuration != null ? routeDuration : "-");

                                legInfos.add(legInfo);
                            }

                            // Carry-over minutes are folded into hours. For segments of "1 Hour 50
                            // Minutes" and "30 Minutes", hours is 1 and minutes is 80, so
                            // totalMinutes is 140 and the text is "2 Hours 20 Minutes". The units
                            // stay plural for any value.
                            int totalMinutes = (hours * 60) + minutes;
                            String totalDuration = (totalMinutes / 60) + " Hours " + (totalMinutes % 60) + " Minutes";

                            String totalDistance;

                            // If any miles were summed, miles win and kilometers are not shown.
                            // With neither, the total is "0.00" with no unit.
                            if (miles > 0)
                                totalDistance = String.format("%.2f", miles) + " Miles";
                            else if (kilometers > 0)
                                totalDistance = String.format("%.2f", kilometers) + " Kilometers";
                            else
                                totalDistance = String.format("%.2f", 0f);

                            // Assigns the field, not a local. A later dt_driveTripShown then
                            // re-sends these totals instead of reloading the trip.
                            pathInfo = new PathInfo();

                            Overview overview = new Overview();

                            overview.setDistance(totalDistance);
                            overview.setDuration(totalDuration);

                            pathInfo.setOverview(overview);
                            pathInfo.setLegs(legInfos);

                            setPathInfo(pathInfo);

                            segmentRouteState = SegmentRouteState.COMPLETE;

                            // The repo receives the segments only once every one of them has a
                            // route and a tag.
                            driveTripRouteRepo.setSegments(segments);

                            // Shows the map icon on the right button; actionButtonCallback opens
                            // the map only in the COMPLETE state set just above.
                            setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.world_map);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers only the guard checks and the post; the posted Runnable runs later, outside
            // this try.
            showRouteFailedDialog();
        }
    }


    /**
     * Messages come from the RoutingFragment opened in launchDirections. An UpdateRoute flag
     * forwards the received bundle through onDataBundleMessage and then pops this fragment.
     */
    @Override
    public void onDialogFragmentMessage(Bundle data) {
        if (data != null && data.getBoolean("UpdateRoute")) {
            Bundle updateRouteMessage = new Bundle();
            updateRouteMessage.putBoolean("UpdateRoute", true);

            onDataBundleMessage(data);

            popMeOffBackStack();
        }
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuIndex) {

    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonIndex) {

    }

    /**
     * Keeps the requested leg index while the permission prompt is shown, because the result
     * arrives in a separate callback that does not carry it.
     */
    String tempLegIndex = null;
    /**
     * Asks for storage permission before opening directions. Request code 8112 must match the one
     * tested in onRequestPermissionsResult.
     */
    private void directionsButtonPressed(String legIndex) {
        if (getActivity() != null) {
            tempLegIndex = legIndex;
            if (!com.jalrazo.android.common.util.PermissionsUtil.hasStoragePermissions(getContext())) {
                PermissionsUtil.requestPermissions(DriveTripsFragment2.this, 8112, false, true, false, false);
            } else {
                launchDirections(legIndex);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code belongs to the base class.
        if (requestCode != 8112) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Only READ_EXTERNAL_STORAGE is checked. When granted, launchDirections runs 500 ms
            // later on the main looper with the stored index.
            if (com.jalrazo.android.common.util.PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchDirections(tempLegIndex);
                    }
                }, 500);
            } else {
                com.jalrazo.android.common.util.PermissionsUtil.notifyNoStoragePermission(getActivity());
            }
        }
    }

    /**
     * Builds an Itinerary from the routed segments: all of them when legIndex is null or
     * "undefined", otherwise only the segment tagged with that leg's id. Directions open only when
     * more than one location is left after cleanup. In the PENDING or ERROR state, it shows a
     * toast instead.
     */
    private void launchDirections(String legIndex) {
        if (segmentRouteState == SegmentRouteState.COMPLETE) {
            Itinerary itinerary = new Itinerary();

            if (legIndex == null || "undefined".equals(legIndex)) {
                // The locations of all segments are appended in order. updateNameIfNotExists runs
                // on each location before it is added.
                for (Segment segment : segments) {
                    for (AddressLocation location : segment.getItinerary().getAll()) {
                        location.updateNameIfNotExists();
                        itinerary.add(location);
                    }
                }
            } else {
                // legIndex must be a decimal position within driveTripInfo's legs. Integer.valueOf
                // throws on other text, and get throws outside the range.
                Leg leg = driveTripInfo.getLegs().get(Integer.valueOf(legIndex));
                if (leg != null) {
                    for (Segment segment : segments) {
                        // COMPLETE is set only after every segment has been tagged, so getTag is
                        // set here. The first segment whose tag equals the leg id is used.
                        if (segment.getTag().equals(leg.getId())) {
                            for (AddressLocation location : segment.getItinerary().getAll()) {
                                location.updateNameIfNotExists();
                                itinerary.add(location);
                            }
                            break;
                        }
                    }
                }
            }

            // Cleanup runs before the size check, so duplicates and empty entries do not count
            // toward the two locations needed.
            itinerary.collapseItinerary();
            itinerary.removeEmptyLocations();
            itinerary.removeDuplicates();

            // A single location cannot produce directions, so a toast is shown instead.
            if (itinerary.size() > 1) {
                try {
                    // A save failure is only printed; the directions screen still opens.
                    getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), itinerary);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, RoutingFragment.DirectionsType.ITINERARY);
                routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                // Registering as listener lets an UpdateRoute message from the routing screen
                // reach onDialogFragmentMessage.
                routingFragment.setDialogFragmentListener(this);
            } else {
                Toast.makeText(getActivity(), R.string.cant_generate_directions_for_single_location, Toast.LENGTH_SHORT).show();
            }
        } else if (segmentRouteState.equals(SegmentRouteState.PENDING)) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        } else if (segmentRouteState.equals(SegmentRouteState.ERROR)) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearPathInfo() {
        // Calls the component's clearPathInfo through its window.dtComponentRef object;
        // dt_legShown uses it for the "-2" leg.
        driveTripsWebView.loadUrl("javascript: {window.dtComponentRef.component.clearPathInfo();}");
    }
    /**
     * Serializes PathInfo with Gson and passes it to the page's pathCalculated hook through
     * JSON.parse. A null argument sends nothing.
     */
    private void setPathInfo(PathInfo pathInfo) {
        if (pathInfo != null) {
            Gson gson = new Gson();
            String pathInfoJson = gson.toJson(pathInfo);

            String javaScript = "javascript: { window.document.pathCalculated(JSON.parse('" + pathInfoJson + "'));}";

            driveTripsWebView.loadUrl(javaScript);
        }
    }

    /**
     * The only call hides the spinner, from dt_driveTripModuleLoaded once the page reports that
     * its module has loaded.
     */
    private void showHideLoadingSpinner(boolean show) {
        loadingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Records the clicked POI as a pending click in the marker repo, then opens the map fragment
     * with the drive trips marker manager key, so the map can act on that pending click. Like the
     * map button, it is held back until routing completes.
     */
    private void showPOILocal(String poiId, String poiType) {
        if (segmentRouteState == SegmentRouteState.COMPLETE) {
            driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(poiId, poiType);

            String fragTag = getFragmentTagName(AAAMapsFragment.class);

            addChildBackFragment(
                    AAAMapsFragment.newInstance(
                            fragTag,
                            true,
                            R.string.trips,
                            false,
                            false,
                            true,
                            false,
                            false,
                            true,
                            true,
                            DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(),
                            true,
                            null
                    ), fragTag);
        } else if (segmentRouteState == SegmentRouteState.PENDING) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        } else if (segmentRouteState == SegmentRouteState.ERROR) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Totals of the trip currently loaded. When non-null, dt_driveTripShown re-sends it instead of
     * loading again. Set in onRouteComplete and cleared in clearDriveTripInfo.
     */
    PathInfo pathInfo = null;

    /**
     * Returns one [start, next] pair of location indices per leg. The leg's last POI id is looked
     * up among the detail locations. The pair runs from the current start to the first non-via
     * location after that POI, and that location becomes the next leg's start. If the pairs do not
     * match the legs one to one, the result is empty.
     */
    private ArrayList<ArrayList<Integer>> calculateSegmentIndeces3(DriveTripInfo driveTripInfo, DriveTripsDetailsResponse driveTripsDetailsResponse) {
        ArrayList<ArrayList<Integer>> indeces = new ArrayList<>();
        if (driveTripInfo != null && driveTripInfo.getLegs() != null && driveTripsDetailsResponse != null && driveTripsDetailsResponse.getLocations() != null) {
            int driveTripsLocationsCounter = 0;
            int segmentStartIndex = 0;

            // Example: locations L0 to L6, leg 1 ends at L2, L3 is via, and leg 2 ends at L6. Leg
            // 1 gives [0,4]; leg 2 finds no location after L6, falls back to 7, and gives [4,7].
            for (Leg leg : driveTripInfo.getLegs()) {
                List<PointOfInterest> poisInLeg = leg.getPointsOfInterests().getPointOfInterest();

                if (poisInLeg != null) {
                    String endPoiId = poisInLeg.get(poisInLeg.size() - 1).getId();

                    // The search always starts from the first location, so the first match of the
                    // end POI id is used.
                    driveTripsLocationsCounter = 0;
                    for (Location location : driveTripsDetailsResponse.getLocations()) {

                            if (endPoiId.equals(location.getId())) {
                                ArrayList<Integer> indeces2 = new ArrayList<>();
                                indeces2.add(segmentStartIndex);

                                // Starts just past the matched location and skips via points. If
                                // the rest of the list is via or empty, it falls back to one past
                                // the match.
                                segmentStartIndex = driveTripsLocationsCounter + 1;
                                segmentStartIndex = getNextNonViaIndex(segmentStartIndex, driveTripsDetailsResponse);

                                if (segmentStartIndex == -1)
                                    segmentStartIndex = driveTripsLocationsCounter + 1;

                                indeces2.add(segmentStartIndex);
                                indeces.add(indeces2);
                                break;
                            }

                        driveTripsLocationsCounter++;
                    }

                } else {
                    // A leg whose POI list is null covers everything from the current start to the
                    // last location.
                    ArrayList<Integer> indeces2 = new ArrayList<>();
                    indeces2.add(segmentStartIndex);
                    indeces2.add(driveTripsDetailsResponse.getLocations().size() -1 );
                    indeces.add(indeces2);
                }
            }

            // If no leg produced a pair, one pair spans all locations. It survives the count check
            // below only when the trip has exactly one leg.
            if (indeces.size() == 0) {
                ArrayList<Integer> indeces2 = new ArrayList<>();
                indeces2.add(0);
                indeces2.add(driveTripsDetailsResponse.getLocations().size() -1 );
                indeces.add(indeces2);
            }

            // Indices that don't map one to one onto the legs are discarded
            if (driveTripInfo.getLegs().size() != indeces.size())
                indeces.clear();


        }

        return indeces;
    }

    /**
     * Returns currentIndex or the first later index whose via is not "true". It returns -1 when
     * the index passes the end of the list. Each consecutive via location adds one level of
     * recursion. Example: from 3 with L3 via and L4 not, the result is 4.
     */
    private int getNextNonViaIndex(int currentIndex, DriveTripsDetailsResponse driveTripsDetailsResponse) {
        if (currentIndex > driveTripsDetailsResponse.getLocations().size() - 1)
            return -1;

        Location location = driveTripsDetailsResponse.getLocations().get(currentIndex);
        if (location.getVia() != null && location.getVia().equals("true")) {
            currentIndex = currentIndex + 1;
            currentIndex = getNextNonViaIndex(currentIndex, driveTripsDetailsResponse);
        }

        return currentIndex;
    }

    /**
     * Requests the trip's location details for the given source and trip id. On success it builds
     * one segment per index pair and starts routing with segment 0. On failure it sets ERROR; a
     * network failure also writes "Network Error" into the page's totals. Each callback re-posts
     * to the main looper and does nothing without an activity.
     */
    private void loadDriveTripDetails(final DriveTripInfo driveTripInfo, String source) {
        try {
            DriveTripsAPI.getMyRouteDetails(new DriveTripsAPI.DriveTripsDetailsResultListener() {
                @Override
                public void success(final DriveTripsDetailsResponse driveTripsDetailsResponse) {
                    if (getActivity() != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // The response is stored on the fragment, and the index
                                    // calculation and location reads below use that stored copy.
                                    DriveTripsFragment2.this.driveTripsDetailsResponse = driveTripsDetailsResponse;
                                    ArrayList<ArrayList<Integer>> segmentIndeces3 = null;

                                    if (driveTripInfo != null) {
                                        segmentIndeces3 = calculateSegmentIndeces3(driveTripInfo, DriveTripsFragment2.this.driveTripsDetailsResponse);
                                        // An empty result means the legs and the location list
                                        // could not be matched one to one, so the failure dialog
                                        // is shown and routing never starts.
                                        if (segmentIndeces3.isEmpty()) {
                                            showRouteFailedDialog();
                                            return;
                                        }

                                        // Logs the pairs as, for example, "[0,4][4,7]" under the
                                        // tag segmentIndices3.
                                        printSegmentIndeces("segmentIndices3", segmentIndeces3);

                                        int legSize = driveTripInfo.getLegs().size();
                                        int segmentIndeces3Size = segmentIndeces3.size();

                                        if (segmentIndeces3Size > legSize) {
                                            int maxSegmentLocationIndex = segmentIndeces3.get(segmentIndeces3.size() - 1).get(1);
                                            int sizeDifference = segmentIndeces3.size() - legSize;

                                            for (int i = 1; i < sizeDifference + 1; i++) {
                                                segmentIndeces3.remove(segmentIndeces3Size - i);
                                            }

                                            int segmentLocationIndex = segmentIndeces3.get(segmentIndeces3.size() - 1).get(0);
                                            segmentIndeces3.remove(segmentIndeces3.size() - 1);

                                            ArrayList<Integer> newList = new ArrayList<>(2);
                                            newList.add(segmentLocationIndex);
                                            newList.add(maxSegmentLocationIndex);
                                            segmentIndeces3.add(newList);
                                        }
                                    }

                                    // segmentIndeces3 stays null when driveTripInfo is null, and
                                    // then nothing is built or routed.
                                    if (segmentIndeces3 != null && DriveTripsFragment2.this.driveTripsDetailsResponse != null) {
                                        // Clear previous segments
                                        segments.clear();

                                        // With one pair, every location in the response is used,
                                        // whatever the pair's bounds.
                                        if (segmentIndeces3.size() == 1) {
                                            Itinerary itinerary = new Itinerary();

                                            List<Location> locations = DriveTripsFragment2.this.driveTripsDetailsResponse.getLocations();

                                            for (Location location : locations) {
                                                // A via value of "true" marks a transit location.
                                                // Coordinates are attached only when both lat and
                                                // long are non-empty; otherwise the location carries
                                                // only its single-line address.
                                                boolean isTransitLocation = "true".equals(location.getVia());

                                                String lat = location.getLat();
                                                String lng = location.getLong();

                                                if (Strings.notEmpty(lat) && Strings.notEmpty(lng)) {
                                                    itinerary.add(new AddressLocation(isTransitLocation, location.getName(), location.getSingleLineAddress(), new LatLong(Double.valueOf(lat), Double.valueOf(lng))));
                                                } else
                                                    itinerary.add(new AddressLocation(isTransitLocation, location.getSingleLineAddress()));
                                            }

                                            // Each itinerary is cleaned before it is handed to the
                                            // routing engine.
                                            itinerary.collapseItinerary();
                                            itinerary.removeEmptyLocations();

                                            Segment segment = new Segment();
                                            segment.setItinerary(itinerary);
                                            segments.add(segment);
                                        } else {
                                            // Both bounds are inclusive, so with [0,4] and [4,7],
                                            // L4 ends one segment and starts the next, and
                                            // consecutive legs join at that location.
                                            for (List<Integer> segment : segmentIndeces3) {
                                                Itinerary itinerary = new Itinerary();

                                                for (int i = segment.get(0); i <= segment.get(1); i++) {
                                                    Location location = DriveTripsFragment2.this.driveTripsDetailsResponse.getLocations().get(i);
                                                    boolean isTransitLocation = "true".equals(location.getVia());

                                                    String lat = location.getLat();
                                                    String lng = location.getLong();

                                                    if (Strings.notEmpty(lat) && Strings.notEmpty(lng)) {
                                                        itinerary.add(new AddressLocation(isTransitLocation, location.getName(), location.getSingleLineAddress(), new LatLong(Double.valueOf(lat), Double.valueOf(lng))));
                                                    } else
                                                        itinerary.add(new AddressLocation(isTransitLocation, location.getSingleLineAddress()));
                                                }

                                                itinerary.collapseItinerary();
                                                itinerary.removeEmptyLocations();

                                                Segment segment2 = new Segment();
                                                segment2.setItinerary(itinerary);
                                                segments.add(segment2);
                                            }
                                        }

                                        // Only the first request is made here; onRouteComplete
                                        // requests each later segment after the previous one
                                        // returns.
                                        if (segments.size() > 0)
                                            routingEngine.getRouteForItinerary(segments.get(0).getItinerary(), 0);
                                    }
                                } catch (NullPointerException npe) {
                                    npe.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(Request request, IOException ioe) {
                    if (getActivity() != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                driveTripsDetailsResponse = null;

                                PathInfo pathInfo = new PathInfo();

                                Overview overview = new Overview();
                                overview.setDistance("Network Error");
                                overview.setDuration("Network Error");

                                pathInfo.setOverview(overview);

                                setPathInfo(pathInfo);
                                segmentRouteState = SegmentRouteState.ERROR;
                            }
                        });
                    }
                }

                @Override
                public void failure(String errorString) {
                    if (getActivity() != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                driveTripsDetailsResponse = null;
                                segmentRouteState = SegmentRouteState.ERROR;
                            }
                        });
                    }
                }
            }, source, driveTripInfo.driveTripId);
        } catch (Exception e) {
            driveTripsDetailsResponse = null;
        }
    }
    /**
     * May be called from any thread, so the dialog is posted to the main looper. The dialog cannot
     * be cancelled, and OK moves the WebView back one page if it has history.
     */
    private void showRouteFailedDialog() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.oops)
                        .content(R.string.drive_trips_error_message)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                handleBackNavigation();
                            }
                        })
                        .cancelable(false)
                        .show();
            }
        });
    }

    /**
     * Debug output of index pairs, using title as the log tag; null input logs nothing.
     */
    private void printSegmentIndeces(String title, ArrayList<ArrayList<Integer>> indeces) {
        if (indeces != null) {
            String message = "";
            for (ArrayList<Integer> segmentIndex : indeces) {
                message = message + "[" + segmentIndex.get(0) + "," + segmentIndex.get(1) + "]";
            }

            Log.d(title, message);
        }
    }

    /**
     * The first page blanks the map button and shows the close icon. Other pages show the back
     * arrow and leave the map button unchanged.
     */
    private void setIsFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;

        if (this.isFirstPage == true) {
            setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
            setNavigationIcon(R.drawable.x_icon_white);
        } else {
            setNavigationIcon(R.drawable.left_arrow2);
        }

    }
    /**
     * Blanks the map button and clears isFirstPage without changing the navigation icon.
     */
    private void clearMapListNavigation() {
        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);

        isFirstPage = false;
    }

    /**
     * Runs after every page load and replaces nine window.document hooks with functions that
     * forward to the Android.dt_ method of the same name. Objects are passed through
     * JSON.stringify, so Java receives strings that Gson parses. The typeof guard leaves each hook
     * doing nothing when the bridge is absent.
     */
    private void overrideJsFunctions() {
        driveTripsWebView.loadUrl("javascript: { window.document.driveTripShown = function(driveTripInfo) {  if (typeof Android != \"undefined\") {  Android.dt_driveTripShown(JSON.stringify(driveTripInfo));  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.pageChanged = function(pageInfo) {  if (typeof Android != \"undefined\") {  Android.dt_pageChanged(JSON.stringify(pageInfo));  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.legShown = function(legIndex) {  if (typeof Android != \"undefined\") {  Android.dt_legShown(legIndex);  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.poiClicked = function(type, id) {  if (typeof Android != \"undefined\") {  Android.dt_poiClicked(type, id);  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.convertToDirections = function(legIndex) {  if (typeof Android != \"undefined\") {  Android.dt_convertToDirections(legIndex);  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.clickLog = function(pageClick) {  if (typeof Android != \"undefined\") {  Android.dt_clickLog(JSON.stringify(pageClick));  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.backClicked = function() {  if (typeof Android != \"undefined\") {  Android.dt_backClicked();  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.errorOccurred = function(error) {  if (typeof Android != \"undefined\") {  Android.dt_errorOccurred(error);  }  }  }");
        driveTripsWebView.loadUrl("javascript: { window.document.driveTripModuleLoaded = function() {  if (typeof Android != \"undefined\") {  Android.dt_driveTripModuleLoaded();  }  }  }");
    }



    /**
     * Keeps component links inside the WebView and hands every other link to an ACTION_VIEW
     * activity. Returning true means WebView never loads a URL on its own here.
     */
    private class DriveTripsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isDriveTripsUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    // Without a matching activity, the exception is printed and the link is
                    // ignored.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * True only for an http or https URL whose host equals driveTripsHost, compared ignoring
         * case. A null URL or host counts as outside.
         */
        private boolean isDriveTripsUrl(String url) {
            if (url == null || driveTripsHost == null)
                return false;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && driveTripsHost.equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A newly loaded document loses functions assigned earlier, so the hooks are installed
            // again after each load.
            overrideJsFunctions();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }
    /**
     * Both overrides only call the base class.
     */
    private class DriveTripsWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
    private class DriveTripsJavascriptInterface {
        /**
         * Set by dt_legShown for leg "-2" and consumed and reset by the next dt_driveTripShown.
         */
        boolean isScenicByway = false;

        @JavascriptInterface
        public void dt_pageChanged(final String pageInfo) {
            if (getActivity() != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for empty input, and then the event is ignored.
                        PageInfo pageInfoObject = new Gson().fromJson(pageInfo, PageInfo.class);
                        if (pageInfoObject != null) {
                            String header = pageInfoObject.getHeader();
                            if (header != null)
                                setTitle(header);

                            String page = pageInfoObject.getPage();

                            if (!"DRIVETRIPOVERVIEW".equals(page) && !"DRIVETRIPLEG".equals(page)) {
                                clearDriveTripInfo();
                                clearMapListNavigation();
                            }

                            // On the overview page no leg is selected
                            if ("DRIVETRIPOVERVIEW".equals(page)) {
                                driveTripRouteRepo.setSelectedSegmentId(null);
                                driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
                            }

                            setIsFirstPage("REGIONS".equals(page) ? true : false);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void dt_driveTripShown(final String driveTripInfo) {
            if (getActivity() != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pathInfo != null)
                            setPathInfo(pathInfo);
                        else {
                            Gson gson = new Gson();
                            DriveTripInfo driveTripInfoObject = gson.fromJson(driveTripInfo, DriveTripInfo.class);
                            DriveTripsFragment2.this.driveTripInfo = driveTripInfoObject;

                            if (driveTripInfoObject != null) {
                                new GetMultiPois().execute(driveTripInfoObject);

                                if (isScenicByway) {
                                    // The first leg's id is replaced with "-2" before routing and
                                    // before GetMultiPois maps POIs to legs. That mapping runs in
                                    // onPostExecute on the main thread, after this runnable
                                    // returns, so segment tags, POI leg ids and the selected id
                                    // all read "-2".
                                    driveTripInfoObject.getLegs().get(0).setId("-2");

                                    driveTripRouteRepo.setSelectedSegmentId("-2");
                                    driveTripsMapMarkerPoiItemsManager.setSegmentId("-2");

                                    loadDriveTripDetails(DriveTripsFragment2.this.driveTripInfo, "aaascenicbyways");
                                } else {
                                    loadDriveTripDetails(DriveTripsFragment2.this.driveTripInfo, "aaadrivetrips");
                                }
                            }
                        }

                        // Reset on every call, so the flag affects only the first trip shown after
                        // a "-2" leg event.
                        isScenicByway = false;
                    }
                });
            }
        }

        @JavascriptInterface
        public void dt_legShown(final String legIndex) {
            if (getActivity() != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (legIndex.equals("-2")) {
                            clearPathInfo();

                            isScenicByway = true;
                        } else {
                            isScenicByway = false;

                            Leg leg = driveTripInfo.getLegs().get(Integer.valueOf(legIndex));
                            String legId = leg.getId();

                            driveTripRouteRepo.setSelectedSegmentId(legId);
                            driveTripsMapMarkerPoiItemsManager.setSegmentId(legId);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void dt_poiClicked(final String type, final String id) {
            if (getActivity() != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPOILocal(id, type);
                    }
                });
            }
        }

        @JavascriptInterface
        public void dt_convertToDirections(final String legIndex) {
            if (getActivity() != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        directionsButtonPressed(legIndex);
                    }
                });
            }
        }

        /**
         * Receives the page's backClicked hook and does nothing; back presses go through
         * handleBackNavigation.
         */
        @JavascriptInterface
        public void dt_backClicked() {

        }

        /**
         * Receives the click log hook; the event is not used.
         */
        @JavascriptInterface
        public void dt_clickLog(String pageClick) {

        }

        /**
         * Receives the error hook; errors reported by the page are not acted on.
         */
        @JavascriptInterface
        public void dt_errorOccurred(String error) {

        }

        @JavascriptInterface
        public void dt_driveTripModuleLoaded() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showHideLoadingSpinner(false);
                }
            });
        }
    }

    /**
     * Gson target for the JSON from the page's driveTripShown hook; field names must match the
     * JSON keys. The order of legs is the index order the page uses in leg and directions events.
     */
    public class DriveTripInfo {
        private String description;
        private String src;
        private String photoCredit;
        private String title;
        private String driveTripId;
        private List<Leg> legs = new ArrayList<Leg>();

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
     * The id links segment tags, POI marker leg ids and the selected segment in the repo and the
     * marker manager.
     */
    private class Leg {
        private String name;
        private String content;
        private String id;
        private PointsOfInterests pointsOfInterests;
        private String imgSrc;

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
     * Mirrors a nested JSON object that wraps the leg's POI list.
     */
    private class PointsOfInterests {
        private List<PointOfInterest> pointOfInterest = new ArrayList<PointOfInterest>();

        public List<PointOfInterest> getPointOfInterest() {
            return pointOfInterest;
        }

        public void setPointOfInterest(List<PointOfInterest> pointOfInterest) {
            this.pointOfInterest = pointOfInterest;
        }
    }

    /**
     * id is matched against detail location ids to find where a leg ends, and type and id are
     * joined as "type|id" for the POI request.
     */
    private class PointOfInterest {
        private String content;
        private String id;
        private String type;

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
     * page takes the values REGIONS, DRIVETRIPOVERVIEW and DRIVETRIPLEG in this fragment's checks,
     * and header becomes the toolbar title.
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

    /**
     * Sent to the page's pathCalculated hook; its field names become the JSON keys overview and
     * legs.
     */
    private class PathInfo {
        private Overview overview;
        private List<LegInfo> legs = new ArrayList<LegInfo>();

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
     * Trip totals as display text, or "Network Error" after a failed details request.
     */
    private class Overview {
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
     * Distance and duration of one segment, in segment order, with "-" when the route lacks a
     * value.
     */
    private class LegInfo {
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
     * Last result delivered by GetMultiPois; null until a fetch returns a package.
     */
    private PoiPackage poiPackage = null;

    /**
     * Fetches every POI of a trip in one request on a background thread, then adds a marker item
     * for each returned POI on the main thread, tagged with the id of the leg that lists it.
     */
    private class GetMultiPois extends AsyncTask<DriveTripInfo, String, PoiPackage> {
        /**
         * Shadows the outer field; doInBackground fills it, and onPostExecute receives the
         * returned value as its parameter.
         */
        PoiPackage poiPackage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PoiPackage doInBackground(DriveTripInfo... driveTripInfos) {
            poiPackage = null;

            if (driveTripInfos != null && driveTripInfos.length > 0) {
                DriveTripInfo driveTripInfo = driveTripInfos[0];

                if (driveTripInfo != null && driveTripInfo.getLegs() != null && driveTripInfo.getLegs().size() > 0) {
                    // The list holds one "type|id," entry per POI across all legs, keeping the
                    // trailing comma. Two POIs give "A|1,B|2,".
                    String poiIdList = null;
                    for (Leg leg : driveTripInfo.getLegs()) {
                        if (leg.getPointsOfInterests() != null && leg.getPointsOfInterests().getPointOfInterest() != null) {
                            for (PointOfInterest poi :leg.getPointsOfInterests().getPointOfInterest()) {
                                if (poiIdList == null) {
                                    poiIdList = poi.getType() + "|" + poi.getId() + ",";
                                } else {
                                    poiIdList = poiIdList + poi.getType() + "|" + poi.getId() + ",";
                                }
                            }
                        }
                    }


                    // A trip with no POIs makes no request and returns null.
                    if (poiIdList != null) {
                        // Uri.Builder encodes the id list as a query parameter.
                        Uri.Builder builder =
                                new Uri.Builder()
                                        .scheme("http")
                                        .authority("tdr.example")
                                        .appendPath("tdrl")
                                        .appendPath("ttp")
                                        .appendQueryParameter("idlist", poiIdList);

                        OkHttpClient httpClient = new OkHttpClient();

                        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(builder.toString()).build();
                        try {
                            // The call is synchronous, which is allowed here because
                            // doInBackground runs off the main thread.
                            Response response = httpClient.newCall(request).execute();

                            if (response != null && response.body() != null && response.body().toString() != null) {
                                poiPackage = new Gson().fromJson(response.body().string(), PoiPackage.class);
                            }
                        } catch (IOException e) {
                            // An IOException leaves poiPackage null, so no markers are added.
                            e.printStackTrace();
                        }
                    }
                }
            }

            return poiPackage;
        }

        /**
         * Linear search over every leg's POIs; it returns the id of the first leg that lists the
         * POI, or null when none does or no trip is set.
         */
        private String getLegId(Poi poi) {
            if (driveTripInfo != null) {
                for (Leg leg : driveTripInfo.getLegs()) {

                    if (leg != null && leg.getPointsOfInterests() != null && leg.getPointsOfInterests().getPointOfInterest() != null) {
                        for (PointOfInterest pointOfInterest : leg.getPointsOfInterests().getPointOfInterest()) {
                            if (poi.getId().equals(pointOfInterest.getId()))
                                return leg.getId();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(PoiPackage poiPackage) {
            super.onPostExecute(poiPackage);

            // Each POI in each category becomes a marker item in the drive trips manager, which
            // the map fragment reads through the shared key.
            DriveTripsFragment2.this.poiPackage = poiPackage;

            if (DriveTripsFragment2.this.poiPackage != null) {
                for (Category category : DriveTripsFragment2.this.poiPackage.getCategories()) {
                    for (Poi poi : category.getPois()) {
                        String legId = getLegId(poi);
                        driveTripsMapMarkerPoiItemsManager.addMarkerPoiItem(new MarkerPoiItem(null, poi, legId), null);
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackAction() {
        boolean handled = handleBackNavigation();

        if (!handled)
            handled = super.onBackAction();

        return handled;
    }

    @Override
    protected boolean actionNavigationCallback() {
        return handleBackNavigation();
    }

    /**
     * Returns true only when the WebView had history and went back one page.
     */
    private boolean handleBackNavigation() {
        boolean handled = false;

        if (driveTripsWebView.canGoBack()) {
            driveTripsWebView.goBack();
            handled = true;
        }

        return handled;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {
        if (actionButtonEnum == ActionButtonEnum.RightMenuButton1) {
            if (segmentRouteState == SegmentRouteState.COMPLETE) {
                String fragTag = getFragmentTagName(AAAMapsFragment.class);

                addChildBackFragment(
                        AAAMapsFragment.newInstance(
                                fragTag,
                                true,
                                R.string.trips,
                                false,
                                false,
                                true,
                                false,
                                false,
                                true,
                                true,
                                DriveTripsMapMarkerPoiItemsManager.class.getSimpleName(),
                                true,
                                null
                        ), fragTag);
            } else if (segmentRouteState.equals(SegmentRouteState.PENDING)) {
                Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
            } else if (segmentRouteState.equals(SegmentRouteState.ERROR)) {
                Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        return null;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_drive_trips2;
    }

    @Override
    protected String getConcreteClassName() {
        return DriveTripsFragment2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return 5;
    }
}
