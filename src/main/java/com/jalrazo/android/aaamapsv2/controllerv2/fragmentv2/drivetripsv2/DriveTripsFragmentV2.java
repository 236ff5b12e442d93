/*
 * Shows a web-based drive-trip browser in a toolbar dialog fragment and connects it to native
 * routing, map and directions screens. The page calls into the fragment through a JavaScript
 * object registered as "Android", and most callbacks post their work to the main looper, where
 * they update shared fields such as driveTripInfo, legId, isSegmentPage and segmentRouteState.
 * When a trip is shown, its details are fetched and split into segments by location index. Each
 * segment's itinerary is then routed in turn through RoutingEngineV2, and onRouteComplete requests
 * the next index. After the last route returns, the totals are summed and pushed back into the
 * page as JSON, and the state becomes COMPLETE. Only in that state do the map button, POI clicks
 * and directions open native screens; in the other states they show a toast.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.drivetripsv2;

import android.content.Context;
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

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.model.drivetrips.DriveTripsDetailsResponse;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.service.drivetrips.DriveTripsAPI;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingEngineV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.DriveTripsMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAADriveTripsMapActivityV2;
import com.jalrazo.android.aaamapsv2.modelsv2.drivetripsv2.SegmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.poifetch.PoiFetchV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.drivetriproutev2.DriveTripRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the routing listener, so segment routes arrive in onRouteComplete. It is also the dialog
 * listener for the RoutingFragmentV2 it opens, so that dialog's result reaches
 * onDialogFragmentMessage.
 */
public class DriveTripsFragmentV2 extends ToolBarDialogFragment2
        implements RoutingEngineV2.RoutingEngineListenerV2, DialogFragmentListenerV2 {

    private WebView driveTripsWebView;
    private ProgressBar loadingSpinner;
    private RoutingEngineV2 routingEngine;
    private DriveTripRouteRepoV2 driveTripRouteRepo;
    /**
     * Holds the last successful details response for the shown trip. It is reset to null when the
     * trip is cleared or a details request fails.
     */
    private DriveTripsDetailsResponse driveTripsDetailsResponse;
    /**
     * This manager is shared through the application context and holds the POI marker items used
     * by the drive-trips map activity. Its segment id follows the leg currently selected in the
     * page.
     */
    private DriveTripsMapMarkerPoiItemsManagerV2 driveTripsMapMarkerPoiItemsManager;
    /**
     * Parsed from the page's JSON in dt_driveTripShown. It is null before a trip is shown and
     * after clearDriveTripInfo. Code that runs in the COMPLETE state reads it without a null
     * check.
     */
    DriveTripInfo driveTripInfo;

    /**
     * Gates the map button, POI clicks and directions. It stays PENDING until the last segment
     * route arrives, and becomes ERROR only when the details request fails with an IOException.
     */
    private SegmentRouteState segmentRouteState = SegmentRouteState.PENDING;
    /**
     * Holds the totals computed after the last segment is routed. While it is non-null,
     * dt_driveTripShown resends it to the page instead of fetching the trip again.
     */
    PathInfo pathInfo = null;
    /**
     * Holds one segment per leg, or a single segment for the whole trip, in leg order.
     * loadDriveTripDetails fills it, onRouteComplete attaches each segment's route and leg tag,
     * and clearDriveTripInfo empties it.
     */
    private final List<SegmentV2> segments = new LinkedList<>();
    /**
     * Keeps the requested leg index across the storage permission request, so
     * onRequestPermissionsResult can launch directions for the same leg.
     */
    String tempLegIndex = null;

    /**
     * True only while the last page change reported a DRIVETRIPLEG page. It chooses whether
     * tagging uses the segment page with legId and legName, or the overview page with the trip's
     * id and title.
     */
    boolean isSegmentPage = false;
    /**
     * legId and legName are set by dt_legShown from the leg at the index the page reports.
     */
    String legId = null;
    String legName = null;

    /**
     * True only on the REGIONS page. setIsFirstPage uses it to choose the close icon over the back
     * arrow.
     */
    boolean isFirstPage = false;


    /**
     * Builds the fragment with its tag and arguments. The toolbar is always shown, and the caller
     * decides the bottom menu bar and the title.
     */
    public static DriveTripsFragmentV2 newInstance(String fragTag, String titleBarText, boolean showMenuBar) {
        DriveTripsFragmentV2 driveTripsFragment = new DriveTripsFragmentV2();

        driveTripsFragment.setFragTag(fragTag);

        driveTripsFragment.putArg("show_bottom_menu_bar", showMenuBar);
        driveTripsFragment.putArg("show_toolbar", true);

        driveTripsFragment.putArg("title", titleBarText);

        return driveTripsFragment;
    }

    /**
     * The repository, marker manager and routing engine are set up before the WebView, because
     * every page callback and route callback uses them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        driveTripRouteRepo = (DriveTripRouteRepoV2) getAAAaaMapsApplicationContext().getDriveTripRouteRepoV2();
        driveTripsMapMarkerPoiItemsManager = (DriveTripsMapMarkerPoiItemsManagerV2)
                getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManagerV2.class.getSimpleName());

        // Passes this fragment as the listener, so each route the engine finishes comes back
        // through onRouteComplete with the index it was requested for.
        routingEngine = new RoutingEngineV2(getAAAaaMapsApplicationContext(), (RoutingEngineV2.RoutingEngineListenerV2) this);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
        driveTripsWebView = (WebView) view.findViewById(R.id.driveTripsWebView);

        // initWebView must run before loadUrl, so that the JavaScript interface and the client
        // that reinstalls the page hooks are in place when the first page finishes.
        initWebView();
        // clearMapListNavigation blanks the map button and clears isFirstPage.
        // setIsFirstPage(true) then sets the flag again and shows the close icon for the starting
        // regions page.
        clearMapListNavigation();
        setIsFirstPage(true);

        driveTripsWebView.loadUrl("https://gis.example/components/drivetrips_versioned/v20180313/#/regions");

        // Logs the regions page view here because the page loaded at startup is the regions list,
        // and no pageChanged call comes for it.
        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPDriveTripsRegionsPageView");
    }

    /**
     * Reloads the saved places before this fragment leaves the back stack, so screens shown
     * afterwards get a fresh list.
     */
    @Override
    protected void popMeOffBackStack()
    {
       //force reload current places when leaving drive trips
        MyPlacesAPI.loadMyPlacesAPI(getContext());
        super.popMeOffBackStack();
    }

    /**
     * Resets all per-trip state, so the next trip starts again in PENDING with no segments, no
     * totals and no selected segment. It is called whenever the page moves outside the overview
     * and leg pages.
     */
    private void clearDriveTripInfo() {
        driveTripsDetailsResponse = null;
        driveTripInfo = null;
        pathInfo = null;
        driveTripRouteRepo.setSelectedSegmentId(null);
        // Clears any POI click still waiting for the map activity, so a later map launch does not
        // focus a POI from the previous trip.
        driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);
        driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
        driveTripsMapMarkerPoiItemsManager.clearAllCardPois();
        segmentRouteState = SegmentRouteState.PENDING;
        segments.clear();
    }

    /**
     * Enables JavaScript and DOM storage, which the page component needs. The interface name
     * "Android" is the name the hooks in overrideJsFunctions test with typeof before calling.
     */
    private void initWebView() {
        driveTripsWebView.clearCache(false);
        driveTripsWebView.getSettings().setJavaScriptEnabled(true);
        driveTripsWebView.getSettings().setBuiltInZoomControls(false);
        driveTripsWebView.getSettings().setDomStorageEnabled(true);
        driveTripsWebView.setWebViewClient(new DriveTripsWebViewClient());
        driveTripsWebView.setWebChromeClient(new DriveTripsWebChromeClient());
        driveTripsWebView.addJavascriptInterface(new DriveTripsJavascriptInterface(), "Android");
    }

    /**
     * Receives the route for segment `index`. It returns to the failure dialog when no trip or
     * segments exist, or when a non-null route reports status "failed". A null route passes these
     * checks. The rest runs on the main thread, storing the route and requesting the next segment.
     * After the last segment it builds the totals shown by the page.
     */
    @Override
    public void onRouteComplete(final RouteV2 route, final int index) {
        /*this is a route for a segment*/
        try {
            if (driveTripInfo == null || segments == null) {
                showRouteFailedDialog();
                return;
            }

            if (segments.size() == 0) {
                showRouteFailedDialog();
                return;
            }

            if (route != null && route.getStatus().equals("failed")) {
                showRouteFailedDialog();
                return;
            }

            // When the fragment is detached nothing is posted, so the chain of route requests
            // stops and the state stays PENDING.
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        segments.get(index).setRoute(route);
                        // Tags the segment with the leg id at the same index. launchDirections
                        // finds a leg's segment by comparing this tag with the leg id.
                        segments.get(index).setTag(driveTripInfo.getLegs().get(index).getId());

                        // Requests the next segment only after the current one has arrived, so
                        // routes are fetched one at a time in index order. With 3 segments, index
                        // 0 triggers 1, 1 triggers 2, and 2 goes on to compute the totals.
                        int SEGMENT_INDEX = index + 1;
                        if (SEGMENT_INDEX <= segments.size() - 1) {
                            routingEngine.getRouteForItinerary(segments.get(SEGMENT_INDEX).getItinerary(), SEGMENT_INDEX);
                        } else {
                            int totalHours = 0;
                            int totalMinutes = 0;
                            float totalMiles = 0;
                            float totalKilometers = 0;

                            List<LegInfo> legInfoList = new LinkedList<>();
                            // Walks every segment, including ones whose time or distance is
                            // missing, so the leg list has exactly one entry per segment.
                            for (SegmentV2 segment : segments) {
                               String time = segment.getRoute().getTime();
                               String distance = segment.getRoute().getDistance();

                               if (time != null && distance != null)
                               {
                                    String[] hourAndMinuteData = null;
                                    // "Hours" is tested before "Hour" because "Hours" contains
                                    // "Hour". For example, "2 Hours 15 Minutes" splits into ["2",
                                    // "15 Minutes"], adding 2 hours and 15 minutes. "1 Hour 5
                                    // Minutes" splits on " Hour " into ["1", "5 Minutes"].
                                    if (time.contains("Hours")) {
                                        hourAndMinuteData = segment.getRoute().getTime().split(" Hours ");
                                    } else if (time.contains("Hour")) {
                                        hourAndMinuteData = segment.getRoute().getTime().split(" Hour ");
                                    } else {
                                        // A time with no hour part is minutes only. For example,
                                        // "45 Minutes" adds 45. " Minutes" is checked before "
                                        // Minute" for the same containment reason as the hour
                                        // units.
                                        if (time.contains(" Minutes")) {
                                            totalMinutes += Integer.valueOf(time.replace(" Minutes", ""));
                                        } else if (time.contains(" Minute")) {
                                            totalMinutes += Integer.valueOf(time.replace(" Minute", ""));
                                        }
                                    }

                                    if (hourAndMinuteData != null && hourAndMinuteData.length == 2) {
                                        totalHours += Integer.valueOf(hourAndMinuteData[0]);
                                        if (hourAndMinuteData[1].contains(" Minutes")) {
                                            totalMinutes += Integer.valueOf(hourAndMinuteData[1].replace(" Minutes", ""));
                                        } else if (hourAndMinuteData[1].contains(" Minute")) {
                                            totalMinutes += Integer.valueOf(hourAndMinuteData[1].replace(" Minute", ""));
                                        }

                                    }

                                    // The unit word is stripped and Float.valueOf ignores the
                                    // leftover surrounding space. For example, "12.5 Miles"
                                    // becomes "12.5 " and adds 12.5 to the miles total. Miles and
                                    // kilometers are summed separately.
                                    if (segment.getRoute().getDistance().contains("Miles")) {
                                        totalMiles += Float.valueOf(segment.getRoute().getDistance().replace("Miles", ""));
                                    } else if (segment.getRoute().getDistance().contains("Kilometers")) {
                                        totalKilometers += Float.valueOf(segment.getRoute().getDistance().replace("Kilometers", ""));
                                    }
                               }

                                LegInfo legInfo = new LegInfo();
                                // Substitutes "-" for a missing value, so the page still gets an
                                // entry for that leg.
                                legInfo.setDistance(distance != null ? distance : "-");
                                legInfo.setDuration(time != null ? time : "-");
                                legInfoList.add(legInfo);
                            }

                            // Converts everything to minutes and back, so minute overflow carries
                            // into hours. For example, 3 hours and 75 minutes gives 255 minutes,
                            // which reads as "4 Hours 15 Minutes".
                            totalHours = (totalHours * 60) + totalMinutes;
                            String totalTime = totalHours / 60 + " Hours " + totalHours % 60 + " Minutes";

                            String totalDistance;
                            // Miles win when any segment reported miles, so kilometers are shown
                            // only when no miles were summed. When neither unit was found, the
                            // result is "0.00" with no unit.
                            if (totalMiles > 0) {
                                totalDistance = String.format("%.2f", totalMiles) + " Miles";
                            } else if (totalKilometers > 0) {
                                totalDistance = String.format("%.2f", totalKilometers) + " Kilometers";
                            } else {
                                totalDistance = String.format("%.2f", 0.0f);
                            }

                            pathInfo = new PathInfo();
                            Overview overview = new Overview();
                            overview.setDistance(totalDistance);
                            overview.setDuration(totalTime);
                            pathInfo.setOverview(overview);
                            pathInfo.setLegs(legInfoList);

                            // Sends the totals to the page before setting COMPLETE. The segments
                            // are stored in the route repository for the map activity, and the
                            // right toolbar button now shows the map icon.
                            setPathInfo(pathInfo);
                            segmentRouteState = SegmentRouteState.COMPLETE;
                            driveTripRouteRepo.setSegments(segments);

                            setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.world_map);
                        }
                    }
                });
            }
        } catch (Exception e) {
            showRouteFailedDialog();
        }
    }

    /**
     * Keeps the leg index, then asks for storage permission with request code 8112 when it is
     * missing. onRequestPermissionsResult resumes the launch from tempLegIndex.
     */
    private void directionsButtonPressed(String index) {
        if (getActivity() != null) {
            tempLegIndex = index;
            if (!PermissionsUtil.hasStoragePermissions(getContext())) {
                PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
            } else {
                launchDirections(index);
            }
        }
    }

    /**
     * Handles only request code 8112 itself and passes every other code to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 8112:
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults,
                        "android.permission.READ_EXTERNAL_STORAGE")) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Waits 500 ms after the grant before opening directions for the remembered
                    // leg index.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            launchDirections(tempLegIndex);
                        }
                    }, 500);

                } else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds an itinerary either for one leg or for the whole trip. It cleans the itinerary,
     * stores it as the current itinerary and opens the routing dialog. This needs at least two
     * locations after cleaning. Outside COMPLETE it only shows a toast, and
     * directionsButtonPressed reaches it only from the page's directions action.
     */
    private void launchDirections(String index) {
        if (segmentRouteState == SegmentRouteState.COMPLETE) {
            // log click to tag pages
            if (isSegmentPage) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsSegmentPageView","TTPDirections",legId, legName);
            } else {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsOverViewPageView","TTPDirections",driveTripInfo.getDriveTripId(), driveTripInfo.getTitle());
            }

            ItineraryV2 itinerary = new ItineraryV2();
            // A null index or the text "undefined" both mean the trip overview. In that case the
            // locations of every segment are joined in order.
            if (index != null && !"undefined".equals(index)) {
                // Parses the page's index as a position in the leg list. A non-numeric value
                // throws NumberFormatException.
                Leg leg = driveTripInfo.getLegs().get(Integer.valueOf(index));
                if (leg != null) {
                    for (SegmentV2 segment : segments) {
                        // Uses the first segment whose tag equals the leg's id. If none matches,
                        // the itinerary stays empty and the toast for a single location is shown.
                        if (segment.getTag().equals(leg.getId())) {
                            for (AddressLocationV2 addressLocation : segment.getItinerary().getAll()) {
                                addressLocation.updateNameIfNotExists();
                                itinerary.add(addressLocation);
                            }

                            break;
                        }
                    }
                }
            } else {
                for (SegmentV2 segment : segments) {
                    for (AddressLocationV2 addressLocation : segment.getItinerary().getAll()) {
                        addressLocation.updateNameIfNotExists();
                        itinerary.add(addressLocation);
                    }
                }
            }

            // The itinerary is collapsed, stripped of empty locations and de-duplicated before its
            // size is checked. Joined segments repeat their shared boundary stops.
            itinerary.collapseItinerary();
            itinerary.removeEmptyLocations();
            itinerary.removeDuplicates();

            if (itinerary.size() > 1) {
                // A failure to save the current itinerary is only printed, and the routing dialog
                // still opens with the in-memory itinerary.
                try {
                    ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).setItinerary(getActivity(), itinerary);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RoutingFragmentV2 routingFragment = RoutingFragmentV2.newInstance(itinerary, RoutingFragmentV2.DirectionsType.ITINERARY);

                routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragmentV2.ROUTING_FRAGMENT_TAG);
                // Registers this fragment so the dialog's "UpdateRoute" result reaches
                // onDialogFragmentMessage.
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


    /**
     * Calls the page component's clearPathInfo through a javascript: URL. It runs when the page
     * reports the scenic byway leg index "-2".
     */
    private void clearPathInfo() {
        String completeJs = "javascript: {"+
                "window.dtComponentRef.component.clearPathInfo();" +
        "}";

        driveTripsWebView.loadUrl(completeJs);
    }

    /**
     * Serializes the totals with Gson and embeds the JSON in a single-quoted string that the page
     * parses and passes to pathCalculated. A null value sends nothing.
     */
    private void setPathInfo(PathInfo pathInfo) {
        if (pathInfo != null) {
            String completeJs = "javascript: { " +
                    "window.document.pathCalculated(JSON.parse('" + new Gson().toJson(pathInfo) + "'));" +
                    "}";

            driveTripsWebView.loadUrl(completeJs);
        }
    }

    /**
     * Hidden once the page reports its module loaded. Nothing else in the fragment shows the
     * spinner again.
     */
    private void showHideLoadingSpinner(boolean show) {
        loadingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * In COMPLETE, records the clicked POI as pending in the marker repository and opens the map
     * activity with the trip title and segment bounds. It then logs the click. In the other states
     * it shows the matching toast.
     */
    private void showPOILocal(String id, String type) {
        if (segmentRouteState == SegmentRouteState.COMPLETE) {
            // The POI's id and type are saved before the map activity starts, so the map can read
            // which POI was clicked.
            driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(id, type);


            Intent intent = new Intent(getContext(), AAADriveTripsMapActivityV2.class);
            intent.putExtra(AAADriveTripsMapActivityV2.TRIP_TITLE, getTitle());
            intent.putExtra(AAADriveTripsMapActivityV2.LAT_LON_BOUNDS, getSegmentBounds());
            intent.putExtra("itemId", driveTripInfo.getDriveTripId());
            intent.putExtra("itemName", driveTripInfo.getTitle());

            startActivityForResult(intent, BaseParentContainerActivity.START_REQUEST_CODE);

            Poi poi = driveTripsMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPoi(id, type);
            Map<String, String> data = new HashMap<>();
            // When the repository has no such POI, the click is still logged, just without item
            // data.
            if (poi != null) {
                data.put("itemId", poi.getId());
                data.put("itemType", poi.getType());
                data.put("itemName", poi.getName());
            }
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsSegmentPageView","TTPPOICard",legId, legName, data);

        } else if (segmentRouteState == SegmentRouteState.PENDING) {
            Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
        } else if (segmentRouteState == SegmentRouteState.ERROR) {
            Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Spans every located stop of every segment, skipping null itineraries, locations and
     * coordinates. LatLngBounds.Builder.build throws IllegalStateException when no point was
     * included, so at least one segment needs a located stop.
     */
    private LatLngBounds getSegmentBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (SegmentV2 segment : segments) {
            if (segment != null && segment.getItinerary() != null && segment.getItinerary().getAll() != null) {
                for (AddressLocationV2 addressLocationV2 : segment.getItinerary().getAll()) {
                    if (addressLocationV2 != null && addressLocationV2.getSpotLocation() != null && addressLocationV2.getSpotLocation().getLatLng() != null) {
                        builder.include(addressLocationV2.getSpotLocation().getLatLng());
                    }
                }
            }
        }

        return builder.build();
    }


    /**
     * Returns one [start, end] pair of location indices per leg. A leg's destination is its last
     * POI, found by id in the details' locations. The end is the first non-via location after the
     * destination, and the next leg starts there. Legs without POIs run from the current start to
     * the last location. A leg whose destination is missing adds no pair, and the count mismatch
     * then empties the whole result.
     */
    private ArrayList<ArrayList<Integer>> calculateSegmentIndeces3(DriveTripInfo driveTripInfo, DriveTripsDetailsResponse details) {
        ArrayList<ArrayList<Integer>> segmentIndceArray = new ArrayList<>();

        if (driveTripInfo != null && driveTripInfo.getLegs() != null && details != null && details.getLocations() != null) {
            int segmentStart = 0;
            int segmentEnd;
            int i;


            // go through legs, find the location matching each leg's destination id and calculate segment array
            for (Leg leg : driveTripInfo.getLegs()) {
                // The search index restarts at 0 for every leg, so each destination is looked up
                // across the full location list. The start value is carried over from the previous
                // leg.
                segmentEnd = 0;
                i = 0;

                // check that the leg has interests
                List<PointOfInterest> poiList = leg.getPointsOfInterests() != null ? leg.getPointsOfInterests().getPointOfInterest() : null;
                if (poiList != null && !poiList.isEmpty()) {
                    // find the matching destination of this leg
                    int lastIndex = poiList.size() - 1;
                    String destinationId = poiList.get(lastIndex).getId();
                    for (Location locationItem : details.getLocations()) {
                        // if destination is found, add segment indeces to array
                        if (destinationId.equals(locationItem.getId())) {
                            // Example with locations A, B(via), C, D(via), E, F. The first leg
                            // ends at C: i = 2, so the end becomes 3. getNextNonViaIndex skips D
                            // to reach 4, giving [0,4]. The next leg ends at F: i = 5, so the end
                            // becomes 6. That lookup returns -1, so the value is clamped to min(6,
                            // 5), giving [4,5].
                            segmentEnd = i;
                            ArrayList<Integer> segmentIndeces = new ArrayList<>();
                            segmentIndeces.add(segmentStart);
                            segmentEnd++;
                            segmentStart = getNextNonViaIndex(segmentEnd, details);
                            if (segmentStart == -1) {
                                segmentStart = Math.min(segmentEnd, details.getLocations().size() - 1);
                            }

                            segmentIndeces.add(segmentStart);
                            segmentIndceArray.add(segmentIndeces);
                            break;
                        }
                        i++;
                    }
                } else {
                    // if no interest data, the segment runs to the last location
                    ArrayList<Integer> segmentIndeces = new ArrayList<>();
                    segmentIndeces.add(segmentStart);
                    segmentIndeces.add(details.getLocations().size() - 1);
                    segmentIndceArray.add(segmentIndeces);
                }
            }


            // This fallback covers the whole location list. It survives only when the trip has
            // exactly one leg, because the size check below clears it otherwise.
            if (segmentIndceArray.size() == 0) {
                // use one segment to cover all the points
                ArrayList<Integer> segmentIndeces = new ArrayList<>();
                segmentIndeces.add(0);
                segmentIndeces.add(details.getLocations().size() - 1);
                segmentIndceArray.add(segmentIndeces);
            }

            // if not all the legs were added to segment array, clear the array
            if (driveTripInfo.getLegs().size() != segmentIndceArray.size()) {
                segmentIndceArray.clear();
            }
        }


        return segmentIndceArray;
    }

    /**
     * Returns the first index at or after `index` whose location's via flag is not the text
     * "true", or -1 once it passes the last location. Each recursive call consumes one via
     * location. For example, with flags [false, true, true, false], a start of 1 returns 3.
     */
    private int getNextNonViaIndex(int index, DriveTripsDetailsResponse details) {

        if (index > details.getLocations().size() - 1) {
            return -1;
        }

        Location location = details.getLocations().get(index);
        if (location.getVia() != null && location.getVia().equals("true")) {
            index++;
            index = getNextNonViaIndex(index, details);
        }

        return index;

    }

    /**
     * Fetches POI details for every point of interest in the trip on a background thread. The
     * result is turned into marker items on the main thread, tagged with the id of the leg that
     * lists each POI.
     */
    private class GetMultiPois extends AsyncTask<DriveTripInfo, String, PoiFetchV2> {

        PoiFetchV2 poiFetch = null;
        Context context;
        String club;

        public GetMultiPois(Context context) {
            this.context = context;
            // The club code is read when the task is constructed, which here is inside a Runnable
            // posted to the main thread.
            this.club = Club.getInstance(context).getClubcode();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected PoiFetchV2 doInBackground(DriveTripInfo... driveTripsInfo)
        {
            poiFetch = null;

            // Missing input, a null trip, or a trip without legs leaves the result null, and
            // onPostExecute then adds nothing.
            if (driveTripsInfo != null && driveTripsInfo.length > 0) {
                DriveTripInfo driveTripInfo = driveTripsInfo[0];
                if (driveTripInfo != null && driveTripInfo.getLegs() != null && driveTripInfo.getLegs().size() > 0) {

                    String idList = null;

                    for (Leg leg : driveTripInfo.getLegs()) {
                        if (leg.getPointsOfInterests() != null && leg.getPointsOfInterests().getPointOfInterest() != null) {
                            for (PointOfInterest pointOfInterest : leg.getPointsOfInterests().getPointOfInterest()) {
                                // Each POI adds "type|id," to the list in leg order, with a
                                // trailing comma after the last entry. For example, two POIs give
                                // "t1|a,t2|b,".
                                if (idList == null) {
                                    idList = pointOfInterest.getType() + "|" + pointOfInterest.getId() + ",";
                                } else {
                                    idList += pointOfInterest.getType() + "|" + pointOfInterest.getId() + ",";
                                }

                            }
                        }
                    }

                    // When no leg has any POI, no request is made.
                    if (idList != null) {
                        Uri.Builder builder = new Uri.Builder();
                        // Uri.Builder encodes each query value. The id list and the club code are
                        // the values that vary per call.
                        builder.scheme("http")
                                .authority("tdr.example")
                                .appendPath("tdrl")
                                .appendPath("ttp")
                                .appendQueryParameter("UserName", "YOUR_USER_NAME")
                                .appendQueryParameter("club", club)
                                .appendQueryParameter("imagetypelist", "v")
                                .appendQueryParameter("uniquepoilist", "Y")
                                .appendQueryParameter("idlist", idList);

                        OkHttpClient okhttpClient = new OkHttpClient();
                        Request httpRequest = new Request.Builder()
                                .url(builder.toString())
                                .build();
                        Response result = null;
                        try {
                            // A blocking call, which is allowed here because doInBackground runs
                            // off the main thread.
                            result = okhttpClient.newCall(httpRequest).execute();

                            if(result != null && result.body() != null && result.body().toString() != null) {
                                Gson gson = new Gson();
                                // Reads the whole body as a string and maps it with Gson into
                                // PoiFetchV2.
                                poiFetch =  gson.fromJson(result.body().string(), PoiFetchV2.class);
                            }

                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

           return poiFetch;
        }

        /**
         * Searches the fragment's current driveTripInfo, not the task's argument. It returns the
         * first leg whose POI list contains an entry with this POI's id, or null.
         */
        private String getLegId(Poi poi) {
            if (driveTripInfo != null) {
                for (Leg leg : driveTripInfo.getLegs()) {
                    if (leg != null && leg.getPointsOfInterests() != null && leg.getPointsOfInterests().getPointOfInterest() != null) {
                        for (PointOfInterest pointOfInterest : leg.getPointsOfInterests().getPointOfInterest()) {
                            if (poi.getId().equals(pointOfInterest.getId())) {
                                return leg.getId();
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(PoiFetchV2 poi)
        {
            super.onPostExecute(poi);
            // Stores the result in the fragment's field even when it is null. Marker items are
            // added only when the result has a POI list.
            poiFetchV2 = poi;
            if (poiFetchV2 != null && poi.getPois() != null) {
                for (Poi p : poiFetchV2.getPois()) {
                    String legId = getLegId(p);
                    driveTripsMapMarkerPoiItemsManager.addMarkerPoiItem(new MarkerPoiItem(null, p, legId), null);
                }
            }

        }
    }

    /**
     * The most recent result of the POI fetch, set on the main thread by GetMultiPois.
     */
    private PoiFetchV2 poiFetchV2 = null;

    /**
     * Keeps every navigation inside this WebView, because returning true after loading the URL
     * stops the system from handing it to another app. It also reinstalls the page hooks on each
     * finished page.
     */
    private class DriveTripsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each page load gives a new document, so the window.document hooks must be defined
            // again after every finish.
            overrideJsFunctions();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

    }

    /**
     * Both overrides only delegate to the default behaviour.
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

    /**
     * Debug output for the segment pairs. For example, [[0,4],[4,5]] logs as "[0,4][4,5]".
     */
    private void printSegmentIndeces(String tag, ArrayList<ArrayList<Integer>> segmentIndceArrayList) {
        if (segmentIndceArrayList != null) {
            String seg = "";
            for (ArrayList<Integer> segment : segmentIndceArrayList) {
                seg += "[" + segment.get(0) + "," + segment.get(1) + "]";
            }

            Log.d(tag, seg);
        }
    }

    /**
     * The page calls these methods on the WebView's own background thread. Methods that change the
     * UI or fragment state post a Runnable to the main looper, and skip the work when the fragment
     * has no activity.
     */
    private class DriveTripsJavascriptInterface {
        /**
         * Set by dt_legShown when the page reports "-2". It is read and then reset by the next
         * dt_driveTripShown, so it affects only the trip shown right after it.
         */
        boolean isScenicByway = false;

        /**
         * Called when the page shows a trip. With totals already computed, it only resends them.
         * Otherwise it parses the trip, logs the overview, starts the POI fetch and loads the
         * details. The details source depends on whether the scenic byway flag was set.
         */
        @JavascriptInterface
        public void dt_driveTripShown(final String driveTripInfo) {
            Log.d("DT_LOG", "driveTripShown: " + driveTripInfo);
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (pathInfo != null) {
                            setPathInfo(pathInfo);
                        } else {
                            Gson gson = new Gson();
                            DriveTripsFragmentV2.this.driveTripInfo = gson.fromJson(driveTripInfo, DriveTripInfo.class);
                            if (DriveTripsFragmentV2.this.driveTripInfo != null) {
                                TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPDriveTripsOverViewPageView", null, null, DriveTripsFragmentV2.this.driveTripInfo.driveTripId, DriveTripsFragmentV2.this.driveTripInfo.title);

                                new GetMultiPois(getContext()).execute(DriveTripsFragmentV2.this.driveTripInfo);

                                if (isScenicByway) {
                                    // Renames the first leg to "-2", matching the index
                                    // dt_legShown receives, and selects that segment in both the
                                    // route repository and the marker manager.
                                    DriveTripsFragmentV2.this.driveTripInfo.getLegs().get(0).setId("-2");
                                    driveTripRouteRepo.setSelectedSegmentId("-2");
                                    driveTripsMapMarkerPoiItemsManager.setSegmentId("-2");
                                    loadDriveTripDetails(DriveTripsFragmentV2.this.driveTripInfo, "aaascenicbyways");
                                } else {
                                    loadDriveTripDetails(DriveTripsFragmentV2.this.driveTripInfo, "aaadrivetrips");
                                }
                            }
                        }

                        // Resets the flag on every call, including when cached totals were resent.
                        isScenicByway = false;
                    }
                });

            }
        }

        /**
         * Handles a leg shown in the page. "-2" clears the page's totals and marks a scenic byway
         * for the next trip shown. Any other value is parsed as a leg index: the leg's id and name
         * are recorded, the view is logged, and the leg is selected in the repository and the
         * marker manager.
         */
        @JavascriptInterface
        public void dt_legShown(final String legIndex) {
            Log.d("DT_LOG", "legShown: " + legIndex);
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        if (legIndex.equals("-2")) {
                            clearPathInfo();
                            isScenicByway = true;
                        } else {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsOverViewPageView","TTPDriveTripSegment",driveTripInfo.getDriveTripId(), driveTripInfo.getTitle());
                            isScenicByway = false;

                            // Depends on driveTripInfo already being set by dt_driveTripShown. The
                            // index must be numeric and within the leg list.
                            legId = driveTripInfo.getLegs().get(Integer.valueOf(legIndex)).getId();
                            legName = driveTripInfo.getLegs().get(Integer.valueOf(legIndex)).getName();

                            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPDriveTripsSegmentPageView", null, "TTPDriveTripSegment",legId, legName);

                            driveTripRouteRepo.setSelectedSegmentId(legId);
                            driveTripsMapMarkerPoiItemsManager.setSegmentId(legId);
                        }
                    }
                });

            }

        }

        /**
         * Handles page navigation in the web component. It updates the title, clears trip state
         * when leaving a trip, logs list and overview views, and sets isSegmentPage and the
         * first-page flag from the page type.
         */
        @JavascriptInterface
        public void dt_pageChanged(final String pageInfo) {
            Log.d("DT_LOG", "pageChanged: " + pageInfo);
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        PageInfo page = new Gson().fromJson(pageInfo, PageInfo.class);
                        // Reset before the checks, so the flag is true only when this page is a
                        // DRIVETRIPLEG page.
                        isSegmentPage = false;
                        if (page != null) {
                            if (page.getHeader() != null) {
                                setTitle(page.getHeader());
                            }

                            String pageType = page.getPage();
                            // Any page other than a trip's overview or leg discards the trip, its
                            // segments and its totals. Re-entering a trip then fetches and routes
                            // it again.
                            if (!"DRIVETRIPOVERVIEW".equals(pageType) && !"DRIVETRIPLEG".equals(pageType)) {
                                clearDriveTripInfo();
                                clearMapListNavigation();
                            }

                            if ("DRIVETRIPOVERVIEW".equals(pageType))
                            {
                                // The overview covers the whole trip, so no single segment stays
                                // selected for the map.
                                driveTripRouteRepo.setSelectedSegmentId(null);
                                driveTripsMapMarkerPoiItemsManager.setSegmentId(null);
                                Map<String, String> data = new HashMap<>();
                                data.put("itemName", page.getHeader());
                                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPDriveTripsListPageView","TTPDriveTrip", data);

                            }

                            if ("DRIVETRIPLIST".equals(pageType))
                            {
                                Map<String, String> data = new HashMap<>();
                                data.put("itemName", page.getHeader());
                                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPDriveTripsRegionsPageView","TTPDriveTripRegion", data);

                                TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPDriveTripsListPageView");
                            }


                            if ("DRIVETRIPLEG".equals(pageType))
                            {
                                isSegmentPage = true;
                            }

                            // Only the REGIONS page counts as the first page, which switches the
                            // navigation icon to close.
                            setIsFirstPage("REGIONS".equals(pageType));
                        }
                    }
                });

            }
        }

        /**
         * Forwards a POI click from the page. Note that the page passes type before id, while
         * showPOILocal takes id first.
         */
        @JavascriptInterface
        public void dt_poiClicked(final String poiType, final String poiId) {
            Log.d("DT_LOG", "poiClicked: " + poiType + "-" + poiId);
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        showPOILocal(poiId, poiType);
                    }
                });

            }
        }

        /**
         * Forwards the page's directions request. The index may be "undefined" for the whole trip.
         */
        @JavascriptInterface
        public void dt_convertToDirections(final String legIndex) {
            Log.d("DT_LOG", "legIndex: " + legIndex);
            if (getActivity() != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        directionsButtonPressed(legIndex);
                    }
                });
            }
        }

        /**
         * dt_clickLog, dt_backClicked and dt_errorOccurred only write to the debug log.
         */
        @JavascriptInterface
        public void dt_clickLog(String pageClick) {
            Log.d("DT_LOG", "pageClick: " + pageClick);
        }

        @JavascriptInterface
        public void dt_backClicked() {
            Log.d("DT_LOG", "backClicked");
        }

        @JavascriptInterface
        public void dt_errorOccurred(String error) {
            Log.d("DT_LOG", "errorOccured");
        }

        /**
         * Runs without the activity check. The spinner change is still posted, because view
         * changes must happen on the main thread.
         */
        @JavascriptInterface
        public void dt_driveTripModuleLoaded() {
            Log.d("DT_LOG", "driveTripModuleLoaded");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    showHideLoadingSpinner(false);
                }
            });
        }

        /**
         * Logs a trip picked from the page's search directly on the bridge thread, with its id and
         * name as item data.
         */
        @JavascriptInterface
        public void dt_clickedDTInsideSearch(String id, String name) {
            Log.d("DT_LOG", "clickedDTInsideSearch - " + id + " " + name);
            Map<String, String> data = new HashMap<>();
            data.put("itemId", id);
            data.put("itemName", name);
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPDriveTripsSearchPageView","TTPDriveTrip", data);
        }

        /**
         * Maps the two search types to their tagging pages. Any other value logs nothing.
         */
        @JavascriptInterface
        public void dt_searchTagging(String searchType) {
            Log.d("DT_LOG", "searchTagging - " + searchType);
            if ("DriveTripsSearch".equals(searchType))
            {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPDriveTripsRegionsPageView","TTPDriveTripsSearch", null);
            }
            else if ("DriveTripsRegionSearch".equals(searchType))
            {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPDriveTripsListPageView","TTPDriveTripsSearch", null);
            }
        }
    }

    /**
     * Requests the full trip details from `source`. On success, on the main thread, it splits the
     * locations into per-leg segments and routes segment 0, which starts the chain in
     * onRouteComplete. An IOException failure sets the state to ERROR and shows "Network Error" in
     * the page. The other failure only clears the response.
     */
    private void loadDriveTripDetails(final DriveTripInfo driveTripInfo, final String source) {
        // get details for full trip
        try {
            DriveTripsAPI.getMyRouteDetails(new DriveTripsAPI.DriveTripsDetailsResultListener() {
                @Override
                public void success(final DriveTripsDetailsResponse driveTripsDetailsResponse) {
                    if (getActivity() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    DriveTripsFragmentV2.this.driveTripsDetailsResponse = driveTripsDetailsResponse;
                                    ArrayList<ArrayList<Integer>> segmentIndceArray3 = null;

                                    if (driveTripInfo != null) {
                                        segmentIndceArray3 = calculateSegmentIndeces3(driveTripInfo, DriveTripsFragmentV2.this.driveTripsDetailsResponse);

                                        // An empty pair list means the legs could not be matched
                                        // to locations, and the user is offered only the dialog
                                        // that navigates back.
                                        if (segmentIndceArray3.isEmpty()) {
                                            showRouteFailedDialog();
                                            return;
                                        }

                                        printSegmentIndeces("segmentIndices3", segmentIndceArray3);

                                        int tempNumLegs;
                                        int tempNumSegments;
                                        int tempLastEndSegment;
                                        int tempCurrentEnd;
                                        int tempLastStartSegment;
                                        ArrayList<Integer> tempList;

                                        tempNumLegs = driveTripInfo.getLegs().size();
                                        tempNumSegments = segmentIndceArray3.size();
                                        // Trims surplus pairs down to the leg count while keeping
                                        // the overall end. For example, with 2 legs and pairs
                                        // [0,3][3,5][5,8], the last end 8 is kept and [5,8] is
                                        // removed. The last kept pair [3,5] is replaced by [3,8],
                                        // giving [0,3][3,8].
                                        if (tempNumSegments > tempNumLegs) {
                                            // over nested, keep the end of the last returned segment
                                            tempLastEndSegment = segmentIndceArray3.get(segmentIndceArray3.size() - 1).get(1);
                                            tempCurrentEnd = segmentIndceArray3.size() - tempNumLegs;
                                            for (int index = 1; index < tempCurrentEnd + 1; index++) {
                                                // remove extra leg, starting with the last leg
                                                segmentIndceArray3.remove(tempNumSegments - index);
                                            }

                                            tempLastStartSegment = segmentIndceArray3.get(segmentIndceArray3.size() - 1).get(0);

                                            segmentIndceArray3.remove(segmentIndceArray3.size() - 1);
                                            tempList = new ArrayList<>(2);
                                            tempList.add(tempLastStartSegment);
                                            tempList.add(tempLastEndSegment);

                                            segmentIndceArray3.add(tempList);
                                        }
                                    }


                                    if (segmentIndceArray3 != null && DriveTripsFragmentV2.this.driveTripsDetailsResponse != null) {
                                        segments.clear();
                                        // With a single pair the whole location list is used,
                                        // whatever indices the pair holds.
                                        if (segmentIndceArray3.size() == 1) {
                                            // no nested segments
                                            ItineraryV2 itinerary = new ItineraryV2();
                                            for (Location location : DriveTripsFragmentV2.this.driveTripsDetailsResponse.getLocations()) {
                                                boolean isVia = "true".equals(location.getVia());
                                                String lat = location.getLat();
                                                String lon = location.getLong();
                                                // A location with either coordinate empty becomes an
                                                // address-only entry. Otherwise both coordinates are
                                                // parsed as doubles, and a non-numeric value throws
                                                // NumberFormatException.
                                                AddressLocationV2 adl = (!Strings.notEmpty(lat) || !Strings.notEmpty(lon)) ?
                                                        new AddressLocationV2(isVia, location.getSingleLineAddress()) :
                                                        new AddressLocationV2(isVia, location.getName(), location.getSingleLineAddress(),
                                                                new LatLong(Double.valueOf(lat), Double.valueOf(lon)));
                                                itinerary.add(adl);
                                            }
                                            itinerary.collapseItinerary();
                                            itinerary.removeEmptyLocations();
                                            SegmentV2 segment = new SegmentV2();
                                            segment.setItinerary(itinerary);
                                            segments.add(segment);
                                        } else {
                                            // nested segments
                                            for (List<Integer> sIndices : segmentIndceArray3) {
                                                ItineraryV2 itinerary = new ItineraryV2();
                                                int startIndex = sIndices.get(0);
                                                int endIndex = sIndices.get(1);

                                                // The end index is inclusive, so neighbouring
                                                // segments share their boundary location. With
                                                // [0,4][4,5], location 4 ends the first segment and
                                                // starts the second.
                                                for (int i = startIndex; i <= endIndex; ++i) {
                                                    Location location = DriveTripsFragmentV2.this.driveTripsDetailsResponse.getLocations().get(i);
                                                    boolean isVia = "true".equals(location.getVia());
                                                    String lat = location.getLat();
                                                    String lon = location.getLong();
                                                    AddressLocationV2 adl = (!Strings.notEmpty(lat) || !Strings.notEmpty(lon)) ?
                                                            new AddressLocationV2(isVia, location.getSingleLineAddress()) :
                                                            new AddressLocationV2(isVia, location.getName(), location.getSingleLineAddress(),
                                                                    new LatLong(Double.valueOf(lat), Double.valueOf(lon)));
                                                    itinerary.add(adl);
                                                }

                                                // Only collapsing and empty-location removal happen
                                                // here. Duplicate removal is left to
                                                // launchDirections.
                                                itinerary.collapseItinerary();
                                                itinerary.removeEmptyLocations();
                                                SegmentV2 segment = new SegmentV2();
                                                segment.setItinerary(itinerary);
                                                segments.add(segment);
                                            }
                                        }


                                        if (segments.size() > 0) {
                                            // Starts the sequential routing at index 0. Each later
                                            // index is requested from onRouteComplete.
                                            routingEngine.getRouteForItinerary(segments.get(0).getItinerary(), 0);
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // there was a null pointer exception, log the error and continue
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }

                // Shows "Network Error" in the page's totals and sets ERROR, so the map and
                // directions actions show the network toast.
                @Override
                public void failure(Request request, IOException e) {
                    if (getActivity() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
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

                // Clears only the response and leaves the state as it was, so actions keep showing
                // the "please wait" toast.
                @Override
                public void failure(String type) {
                    if (getActivity() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                driveTripsDetailsResponse = null;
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
     * Posted to the main looper because callers may be on other threads. The dialog cannot be
     * dismissed except by OK, which moves the WebView back one page when it has history.
     */
    private void showRouteFailedDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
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
                                    }
                        )
                .cancelable(false)
                .show();
            }
        });
    }

    /**
     * On the first page, the map button is blanked and the close icon shown. On other pages, only
     * the icon changes to the back arrow, and the map button keeps whatever icon it had.
     */
    private void setIsFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
        if (isFirstPage) {
           // hide action bar button
            setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);

            setNavigationIcon(R.drawable.x_icon_white);
        } else {
            setNavigationIcon(R.drawable.left_arrow2);
        }
    }

    /**
     * Sets the field directly, without changing the navigation icon, unlike setIsFirstPage.
     */
    private void clearMapListNavigation() {
        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
        isFirstPage = false;
    }

    /**
     * Defines on window.document each hook the page calls and forwards it to the Android
     * interface. Object arguments are passed through JSON.stringify, because the bridge passes
     * strings and primitives only. The typeof test lets the page call a hook even where the
     * interface is absent. It must run after every page finish, as DriveTripsWebViewClient does.
     */
    private void overrideJsFunctions() {
        String completeJs = "javascript: { " +
                "window.document.driveTripShown = function(driveTripInfo) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_driveTripShown(JSON.stringify(driveTripInfo)); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.pageChanged = function(pageInfo) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_pageChanged(JSON.stringify(pageInfo)); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.legShown = function(legIndex) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_legShown(legIndex); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.poiClicked = function(type, id) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_poiClicked(type, id); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.convertToDirections = function(legIndex) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_convertToDirections(legIndex); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.clickLog = function(pageClick) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_clickLog(JSON.stringify(pageClick)); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.backClicked = function() { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_backClicked(); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.errorOccurred = function(error) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_errorOccurred(error); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

        completeJs = "javascript: { " +
                "window.document.driveTripModuleLoaded = function() { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_driveTripModuleLoaded(); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);


        completeJs = "javascript: { " +
                "window.document.searchTagging = function(searchType) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_searchTagging(searchType); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);


        completeJs = "javascript: { " +
                "window.document.clickedDTInsideSearch = function(id, name) { " +
                " if (typeof Android != \"undefined\") { " +
                " Android.dt_clickedDTInsideSearch(id, name); " +
                " } " +
                " } " +
                " }";

        driveTripsWebView.loadUrl(completeJs);

    }

    /**
     * Web history is used first. When the page cannot go back and the app is not set to close, the
     * saved places are reloaded and the default back handling runs.
     */
    @Override
    public boolean onBackAction() {

        boolean handledOnCloseAction = onCloseAction();

        if (!handledOnCloseAction) {
            //force reload current places when leaving drive trips
            MyPlacesAPI.loadMyPlacesAPI(getContext());
            return super.onBackAction();
        }

        return handledOnCloseAction;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_drive_trips_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View containerView) {
        return null;
    }

    /**
     * Opens the map activity for the trip only when all segment routes are done, logging the tap
     * against the segment or overview page. In the other states it shows the same toasts as
     * directions.
     */
    @Override
    protected void actionButtonCallback(ActionButtonEnum button) {

        if (button == ActionButtonEnum.RightMenuButton1) {
            if (segmentRouteState == SegmentRouteState.COMPLETE) {
                Intent intent = new Intent(getContext(), AAADriveTripsMapActivityV2.class);
                intent.putExtra(AAADriveTripsMapActivityV2.TRIP_TITLE, getTitle());
                intent.putExtra(AAADriveTripsMapActivityV2.LAT_LON_BOUNDS, getSegmentBounds());
                intent.putExtra("itemId", driveTripInfo.getDriveTripId());
                intent.putExtra("itemName", driveTripInfo.getTitle());

                startActivityForResult(intent, BaseParentContainerActivity.START_REQUEST_CODE);

                if (isSegmentPage) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsSegmentPageView","TTPDriveTripMap",legId, legName);
                } else {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPDriveTripsOverViewPageView","TTPDriveTripMap",driveTripInfo.getDriveTripId(), driveTripInfo.getTitle());
                }

            } else if (segmentRouteState.equals(SegmentRouteState.PENDING)) {
                Toast.makeText(getActivity(), R.string.calculating_directions_please_wait, Toast.LENGTH_SHORT).show();
            } else if (segmentRouteState.equals(SegmentRouteState.ERROR)) {
                Toast.makeText(getActivity(), R.string.network_error_drive_trips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The toolbar navigation icon follows the same path as back: web history first, then closing
     * the activity if the argument asks for it.
     */
    @Override
    protected boolean actionNavigationCallback() {
        return onCloseAction();
    }

    /**
     * Returns true when the WebView went back a page or the activity was closed. false lets the
     * caller continue with its default handling.
     */
    private boolean onCloseAction()
    {
        boolean handledBackNavigation = handleBackNavigation();

        if(!handledBackNavigation) {
            if (shouldCloseMapsApp()) {
                closeActivity();
                handledBackNavigation = true;
            }
        }

        return handledBackNavigation;
    }

    /**
     * True only when the fragment was given the "PARAMETER_ALWAYS_HIDE_MAIN_MENU" argument set to
     * true.
     */
    private boolean shouldCloseMapsApp()
    {
        return getArguments() != null && getArguments().getBoolean("PARAMETER_ALWAYS_HIDE_MAIN_MENU");
    }

    private boolean handleBackNavigation() {
        if (driveTripsWebView.canGoBack()) {
            driveTripsWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves nothing beyond what the superclass saves.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected String getConcreteClassName() {
        return DriveTripsFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return 5;
    }


    /**
     * When the routing dialog reports "UpdateRoute", the received bundle is passed on through
     * onDataBundleMessage and this fragment leaves the back stack.
     */
    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        if (bundle != null && bundle.getBoolean("UpdateRoute")) {
            Bundle data = new Bundle();
            data.putBoolean("UpdateRoute", true);
            onDataBundleMessage(bundle);
            popMeOffBackStack();

        }
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonId) {
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuItemId) {
    }


    /**
     * The Gson model of the JSON the page passes to driveTripShown. Field names must match the
     * JSON keys for values to be filled.
     */
    public class DriveTripInfo {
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
     * A leg of the trip. Its id tags the matching segment, and the last entry in its POI list is
     * treated as the leg's destination.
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
     * The Gson model of the pageChanged JSON. The page values this fragment checks are REGIONS,
     * DRIVETRIPLIST, DRIVETRIPOVERVIEW and DRIVETRIPLEG.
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
     * Wraps the leg's POI array to match the nesting of the page's JSON.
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

    /**
     * A POI entry in a leg. Its type and id form the fetch list, and its id is matched against
     * location ids and fetched POIs.
     */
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
     * Serialized with Gson and passed to the page's pathCalculated. The legs list holds one entry
     * per segment, in segment order.
     */
    private class PathInfo {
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
     * Trip-wide totals as display strings, or "Network Error" when the details request fails.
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
     * One segment's distance and duration, as text taken from its route, with "-" when the route
     * lacks a value.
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
     * PENDING from the start of a trip until its totals are built; COMPLETE once they are; ERROR
     * after a network failure fetching details.
     */
    enum SegmentRouteState {
        PENDING,
        COMPLETE,
        ERROR
    }
}
