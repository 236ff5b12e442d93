/*
 * Loads points of interest for the map's enabled categories, turns them into Google Maps markers,
 * and keeps the shared marker repository in step with each response. Requests go to MapPoiApiCalls
 * with this object as the listener; the request methods raise MapManager's loading flag, and a
 * success or either failure lowers it again on the UI thread. A success adds markers, prunes stale
 * ones against the current camera bounds, applies the My Places category filter, notifies
 * MapManager and can open an info bubble. addMapMarker reconciles incoming POIs with markers
 * already stored, so that a POI that is also a saved place keeps a single marker with both records
 * linked.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCardsResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.MercatorConverter;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MapPoiSubMarkerManager implements MapPoiApiCalls.MarkerPoiResultListener {
    private static final String TAG = MapPoiSubMarkerManager.class.getSimpleName();
    /**
     * Default cap on POIs per request; getPOIsWithCardsInRegion replaces it with the application
     * context's area limit when the request is an area search.
     */
    private static int MAX_POI_COUNT = 3500;

    /**
     * Collaborators are all taken from the MapManager in the constructor, so the controller must
     * already have its fragment view and application context when this object is built.
     */
    private AAAMapsController aaaMapsController;
    private MapManager mapPoiManager;
    /**
     * Owner of the marker repository that this class adds to, prunes and hides; every marker
     * operation goes through its getMarkerPoiItemsRepo().
     */
    private BaseMapMarkerPoiItemsManager markerPoiItems;
    private Context applicationContext;
    private IMapCategoriesRepo mapCategoriesRepo;

    /**
     * Reads the controller, the marker manager, the Android application context and the category
     * repository once and keeps them for the object's lifetime.
     */
    public MapPoiSubMarkerManager(MapManager mapManager) {
        this.mapPoiManager = mapManager;
        this.aaaMapsController = mapManager.getAAAMapsController();
        this.markerPoiItems = aaaMapsController.getAaaMapsApplicationContext()
                .getBaseMapMarkerPoiItemsManager();
        this.applicationContext = aaaMapsController.getFragmentView().getApplicationContext();
        mapCategoriesRepo = aaaMapsController.getAaaMapsApplicationContext()
                .getIMapCategoriesRepo();
    }

    /**
     * The removal is synchronous, so the loading flag is raised only for the length of the
     * repository call and is lowered before this method returns.
     */
    public void removePOIsWithCardsInRegionByCategory(final String category) {
        AAAMapsApplicationContext aaaMapsApplicationContext =
                aaaMapsController.getAaaMapsApplicationContext();

        mapPoiManager.setRequestLoadingFlag(true);
        markerPoiItems.getMarkerPoiItemsRepo()
                .removePOIsWithCardsInRegionByCategory(aaaMapsApplicationContext, category);
        mapPoiManager.setRequestLoadingFlag(false);
    }

    /**
     * Queries a square around latLng rather than the visible camera area; the query radius comes
     * from the zoom level, so a lower zoom gives a larger square.
     */
    public void getPOIsWithCardsLatLngRadius(
            final boolean showResultsOnMap, final LatLng latLng, final float zoomLevel2,
            final boolean areaSearch) {
        // Fills the four corners from the radius bounds: northeast becomes far right and southwest
        // near left, and the two mixed corners take the north latitude with the west longitude
        // (far left) and the south latitude with the east longitude (near right).
        MapCameraBounds zoomLL = new MapCameraBounds();

        double zoomLevel = zoomLevel2;

        LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(latLng,
                GlobalUtilities.getQueryRadius(zoomLevel));

        zoomLL.setFarRight(latLngBounds.northeast);
        zoomLL.setNearLeft(latLngBounds.southwest);
        zoomLL.setFarLeft(new LatLng(latLngBounds.northeast.latitude,
                latLngBounds.southwest.longitude));
        zoomLL.setNearRight(new LatLng(latLngBounds.southwest.latitude,
                latLngBounds.northeast.longitude));

        // With no category switched on there is nothing to ask for, so the non-My-Places card POIs
        // are cleared instead of making a request.
        if (mapCategoriesRepo.getOnCategories().size() > 0) {
            try {
                String language;

                language = Locale.getDefault().getLanguage();

                // The flag is raised before the call and is lowered by the success or failure
                // callback, or by the catch below when the call never starts.
                mapPoiManager.setRequestLoadingFlag(true);

                String clubCode = Club.getInstance(applicationContext).getClubcode();

                // The two boolean arguments after showResultsOnMap are passed here as (areaSearch,
                // false), while getPOIsWithCardsInRegion passes them as (false, areaSearch).
                MapPoiApiCalls.getArrayOfPOIsWithCardsInRegion(MapPoiSubMarkerManager.this,
                        mapCategoriesRepo.getOnCategories(), zoomLL, MAX_POI_COUNT, zoomLevel, language,
                        showResultsOnMap, areaSearch, false, clubCode);
            } catch (Exception e) {
                // No callback will arrive after an exception, so the loading flag must be lowered
                // here or it stays raised.
                Log.e(TAG, "There was an exception getPOIsWithCardsLatLngRadius ", e);
                mapPoiManager.setRequestLoadingFlag(false);
            }
        } else {
            clearAllCardPois();
        }
    }

    /**
     * Requests POIs for the controller's current camera bounds and zoom, in the device language
     * and for the user's club.
     */
    public void getPOIsWithCardsInRegion(
            final boolean showResultsOnMap, final boolean areaSearch) {
        if (mapCategoriesRepo.getOnCategories().size() > 0) {
            try {
                String language = Locale.getDefault().getLanguage();

                mapPoiManager.setRequestLoadingFlag(true);

                int maxCount = MAX_POI_COUNT;
                // An area search uses the configurable count from the application context; a
                // normal region load keeps MAX_POI_COUNT.
                if (areaSearch) {
                    maxCount = aaaMapsController.getAaaMapsApplicationContext()
                            .getMaxAreaPoiCount();
                }

                String clubCode = Club.getInstance(applicationContext).getClubcode();

                MapPoiApiCalls.getArrayOfPOIsWithCardsInRegion(MapPoiSubMarkerManager.this,
                        mapCategoriesRepo.getOnCategories(),
                        aaaMapsController.getMapCameraBounds(), maxCount, aaaMapsController.getZoomLevel(),
                        language, showResultsOnMap, false, areaSearch, clubCode);

            } catch (Exception e) {
                Log.e(TAG, "getPOIsWithCardsInRegion threw an exception", e);
                mapPoiManager.setRequestLoadingFlag(false);
                e.printStackTrace();
            }
        } else {
            // With no enabled categories the map is emptied of card POIs and no network request is
            // made.
            clearAllCardPois();
        }
    }

    /**
     * Does nothing unless the user has a customer key; otherwise it loads My Places, first
     * registering with TPT when the stored status flag says registration has not yet happened.
     */
    public void loadMyPlacesPOIs() {
        User user = User.getInstance(applicationContext);
        String custKey = user.getCustKey();

        if (Strings.notEmpty(custKey)) {
            SharedPreferences settings = aaaMapsController.getAaaMapsApplicationContext()
                    .getSharedPreferences();
            // Missing preference defaults to false, which sends the flow through registration.
            Boolean myPlacesTptRegistered = settings.getBoolean("TPT_REGISTRATION_STATUS", false);

            if (myPlacesTptRegistered.equals(false)) {
                String clubCode = user.getClub().getClubcode();
                // Member flag is "Y" when the user has a non-empty member number and "N"
                // otherwise.
                String memberFlag = (Strings.notEmpty(user.getMemberNumber())) ? "Y" : "N";

                TPTRegistrationServiceCallback callback = new TPTRegistrationServiceCallback(
                        settings);
                // On the unregistered path My Places is loaded only after registration succeeds,
                // through this action; the single-argument loadMyPlacesAPI is used there, unlike
                // the two-argument call on the registered path.
                callback.setPostSuccessAction(new Action() {
                    @Override
                    public void execute() {
                        MyPlacesAPI.loadMyPlacesAPI(applicationContext);
                    }
                });

                TPTRegistrationAPI.register(custKey, memberFlag, clubCode, callback);
            } else {
                MyPlacesAPI.loadMyPlacesAPI(applicationContext, custKey);
            }

        }
    }

    /**
     * Delegates to the marker repository; showAll is passed through unchanged.
     */
    public int getPoiCount(boolean showAll) {
        return markerPoiItems.getMarkerPoiItemsRepo().getPoiCount(showAll);
    }

    /**
     * Delegates to the marker repository, which searches within radius of startPoint for the
     * nearest item under the given traffic and label options.
     */
    public ItemDistance getClosestDistanceToLatLng(LatLng startPoint, Float radius, boolean isMajorTraffic,
            boolean includeLabels) {
        return markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(startPoint,
                radius, isMajorTraffic, includeLabels);
    }

    /**
     * Returns null when the host activity is detached; otherwise the repository builds the bubble
     * view for items near the anchor, honouring MapManager's choice about hidden markers.
     */
    public ViewBuilder getBubbleViewBuilder(LatLng mAnchorPoint, Float INFOWINDOW_QUERY_RADIUS) {
        ViewBuilder viewBuilder = null;

        if (aaaMapsController.getFragmentView().isActivityAttached()) {
            viewBuilder = markerPoiItems.getMarkerPoiItemsRepo()
                    .getBubbleViewBuilder(
                            aaaMapsController.getAaaMapsApplicationContext(),
                            mAnchorPoint,
                            INFOWINDOW_QUERY_RADIUS,
                            mapPoiManager.shouldexcludeHiddenMarkers());
        }
        return viewBuilder;
    }

    /**
     * The network callback is moved onto the UI thread because it adds markers and moves the
     * camera; if the activity is gone or finishing the response is dropped and this method does
     * not touch the loading flag.
     */
    @Override
    public void success(final PoiCardsResponse poiCardsResponse) {
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null &&
                aaaMapsController.getFragmentView().isActivityAttached() &&
                !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a response whose package status is exactly "SUCCESS" adds markers; any
                    // other status is only logged before the shared cleanup below.
                    if (poiCardsResponse != null && poiCardsResponse.getPoisPackage() != null &&
                            "SUCCESS".equals(poiCardsResponse.getPoisPackage().getStatus())) {
                        if (poiCardsResponse.isAreaSearch()) {
                            Log.d("POICALLS", "Response Center Lat: " + poiCardsResponse
                                    .getCenterLatLng().latitude);
                            Log.d("POICALLS", "Response Center Lon: " + poiCardsResponse
                                    .getCenterLatLng().longitude);
                            Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                            Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());

                            // The response gives the result area as Mercator corners, A for
                            // southwest and C for northeast, which are converted back to latitude
                            // and longitude to build the bounds.
                            LatLng southwest = MercatorConverter.merc2LatLng(
                                    Double.valueOf(poiCardsResponse.getAX()),
                                    Double.valueOf(poiCardsResponse.getAY()));
                            LatLng northeast = MercatorConverter.merc2LatLng(
                                    Double.valueOf(poiCardsResponse.getCX()),
                                    Double.valueOf(poiCardsResponse.getCY()));
                            LatLngBounds latLngBounds = LatLngBounds.builder().include(southwest)
                                    .include(northeast).build();

                            // MapManager receives "SUPPRESS_NEXT_LOAD" before zoomToLatLngBounds,
                            // so the message reaches it ahead of the camera move that this zoom
                            // starts.
                            mapPoiManager.onMapSubMarkerManagerMessage("SUPPRESS_NEXT_LOAD");
                            aaaMapsController.zoomToLatLngBounds(latLngBounds, 0, true);

                            // Markers are added after the zoom call, so the stale-marker pruning
                            // inside addMapPois uses the camera bounds the controller reports at
                            // that moment.
                            addMapPois(poiCardsResponse.getPoisPackage().getPois(),
                                    poiCardsResponse.isShowResultsOnMap());
                        } else {
                            Log.d("POICALLS", "Response Center Lat1: " + poiCardsResponse
                                    .getCenterLatLng().latitude);
                            Log.d("POICALLS", "Response Center Lon1: " + poiCardsResponse
                                    .getCenterLatLng().longitude);
                            Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                            Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());

                            addMapPois(poiCardsResponse.getPoisPackage().getPois(),
                                    poiCardsResponse.isShowResultsOnMap());

                            // For a normal region load MapManager is sent "POI" only after the
                            // markers are in place.
                            mapPoiManager.onMapSubMarkerManagerMessage("POI");
                        }
                    } else {
                        Log.d("POICALLS", "Response Center Lat1: " + poiCardsResponse
                                .getCenterLatLng().latitude);
                        Log.d("POICALLS", "Response Center Lon1: " + poiCardsResponse
                                .getCenterLatLng().longitude);
                        Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                        Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());
                    }
                    // Runs for success and for a non-success status alike, so every response that
                    // passes the guard above ends the loading state.
                    mapPoiManager.setRequestLoadingFlag(false);
                    // The Handler is created inside runOnUiThread, so it posts to the main looper;
                    // MapManager is told about completion 500 ms after the flag is lowered, under
                    // this class's simple name.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapPoiManager
                                    .onMapSubMarkerManagerLoadComplete(MapPoiSubMarkerManager.class
                                            .getSimpleName());
                        }
                    }, 500);
                    // The bubble search radius is three times the query radius for the response
                    // zoom; a query radius r gives 3r, and a null view builder is passed on
                    // unchanged when the activity is detached.
                    if (poiCardsResponse.isShowBubbleOnResult()) {
                        float radius = (float) GlobalUtilities.getQueryRadius(
                                Float.valueOf(poiCardsResponse.getZoomLevel()).floatValue());
                        ViewBuilder viewBuilder = getBubbleViewBuilder(
                                poiCardsResponse.getCenterLatLng(), radius * 3);

                        aaaMapsController.injectViewInMapBubble(viewBuilder);
                    }
                }
            });
        }
    }

    @Override
    public void failure(Request request, IOException e) {
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null &&
                aaaMapsController.getFragmentView().isActivityAttached() &&
                !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }

    @Override
    public void failure(String errorMessage) {
        if (aaaMapsController != null && aaaMapsController.getFragmentView() != null &&
                aaaMapsController.getFragmentView().isActivityAttached() &&
                !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }

    /**
     * Clears only the non-My-Places card POIs, then marks every remaining marker as off screen.
     */
    public void clearAllCardPois() {
        markerPoiItems.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.NON_MYPLACES);
        markerPoiItems.getMarkerPoiItemsRepo().setAllMarkersOffScreen();
    }

    /**
     * Each POI's position is set before its marker is built, because addPoiMarker skips any POI
     * whose position is null.
     */
    public void addMapPois(List<Poi> pois, boolean showResultsOnMap) {
        for (Poi poi : pois) {
            poi.setLatLng();
            addMapMarker(poi, showResultsOnMap);  // Draws it if in view
        }

        // Clear out stale poi markers.

        LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds
                (aaaMapsController.getMapCameraBounds().getFarLeft(),
                        aaaMapsController.getMapCameraBounds().getNearRight());

        // Pruning runs even when pois is empty, with bounds built from the far-left and near-right
        // camera corners, which are opposite corners of the view.
        markerPoiItems.getMarkerPoiItemsRepo().cleanStalePois(pois, latLngBounds);

        // Category filtering runs last so that it also covers the markers just added.
        showOnlyMyPlacesInCategories();
    }

    /**
     * Skipped when the application shows My Places always; otherwise "ADDRESS" is added to the
     * enabled category codes before the repository filters My Places by them.
     */
    public void showOnlyMyPlacesInCategories() {
        if (!aaaMapsController.getAaaMapsApplicationContext().getShowsMyPlacesAlways()) {
            List<String> myCatCodes = mapCategoriesRepo.getOnCategories();
            myCatCodes.add("ADDRESS");
            markerPoiItems.getMarkerPoiItemsRepo().showOnlyMyPlacesInCategories(myCatCodes);
        }
    }

    /**
     * Three cases: a new POI gets a new marker; an incoming My Place replaces the stored item; an
     * incoming plain POI updates an existing one, and if that one is a My Place the new data is
     * linked into it.
     */
    public void addMapMarker(Poi poi, boolean showResultsOnMap) {
        if (markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi) == false) {
            Marker marker = addPoiMarker(poi, showResultsOnMap);
            // A null marker, meaning no categories, no icon or no position, leaves the POI out of
            // the repository, so it is treated as new again next time.
            if (marker != null) {
                MarkerPoiItem marketPoiItem =
                        new MarkerPoiItem(marker, poi);
                LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds
                        (aaaMapsController.getMapCameraBounds().getFarLeft(),
                                aaaMapsController.getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo()
                        .addMarkerPoiItem(marketPoiItem, latLngBounds);
            }
        } else { // Marker exists
            // An incoming My Place takes its display name from the saved place name, and the
            // stored item is removed before it is replaced.
            if (poi instanceof MyPlace) {
                MyPlace myPlace = (MyPlace) poi;
                poi.setName(myPlace.getMyPlaceName());
                MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo()
                        .removeMarkerPoiItem(poi.getId(), poi.getType());
                Poi existingPoi = markerPoiItem.getPoi();

                // When the stored item was a plain POI, its data is attached to the incoming My
                // Place so both records share the single marker.
                if (!(existingPoi instanceof MyPlace)) {
                    myPlace.setPoi(existingPoi);
                }

                // A replacement My Place marker is always drawn with showResultsOnMap true, so it
                // gets its real icon rather than the blank one.
                Marker marker = addPoiMarker(poi, true);
                if (marker != null) {
                    MarkerPoiItem marketPoiItem =
                            new MarkerPoiItem(marker, poi);
                    LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds
                            (aaaMapsController.getMapCameraBounds().getFarLeft(),
                                    aaaMapsController.getMapCameraBounds().getNearRight());
                    markerPoiItems.getMarkerPoiItemsRepo()
                            .addMarkerPoiItem(marketPoiItem, latLngBounds);
                }
            } else {
                MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo()
                        .getMarkerPoiItem(poi.getId(), poi.getType());
                Poi existingPoi = markerPoiItem.getPoi();

                // When a My Place already holds this spot, the fresh POI data is linked into it
                // and the marker is redrawn from the existing My Place, so the My Place icon is
                // kept.
                if (existingPoi instanceof MyPlace) {
                    MyPlace existingMyPlace = (MyPlace) existingPoi;
                    existingMyPlace.setPoi(poi);
                }

                Marker marker = markerPoiItem.getMarker();
                // The old marker is removed from the map before the new one is drawn, and the new
                // one, which can be null, is stored on the same repository item.
                if (marker != null) {
                    marker.remove();
                    marker = addPoiMarker(existingPoi, true);
                    markerPoiItem.setMarker(marker);
                }
            }
        }
    }

    //TODO Ask if there there are any categories besides the first one that contain the fuel category
    // in which we would have to ADD the MAP_FUEL category to the list of categories when
    // adding a marker for any POI that contains Fuel and is an EV Charging Station
    public Marker addPoiMarker(Poi poi, boolean showResultsOnMap) {
        // Returns null for a POI with no categories; otherwise it picks an icon and adds the
        // marker only when both the icon and the position are non-null.
        Marker marker = null;
        CategoryIcon categoryIcon = null;
        if (poi.getCategories().size() > 0) {
            List<String> categories = poi.getCategories();
            BitmapDescriptor mapBitmapDescriptor;
            boolean noMyPlaceBadge = aaaMapsController
                    .getAaaMapsApplicationContext()
                    .dontShowMyPlaceBadge();

            boolean isMyPlacePoi = poi instanceof MyPlace;
            if (isMyPlacePoi) {
                MyPlace myPlace = (MyPlace) poi;
                String catCode = myPlace.getActiveCat();
                // A My Place with an active category is drawn from a single-category list:
                // CHARGING_STATION when its type is "EVCS" and its categories contain FUEL, and
                // its active category in every other case.
                if (catCode != null) {
                    String poiType = poi.getType();
                    if (poiType != null && poi.getCategories().contains(AAAMapsCategories.FUEL.code)) {
                        if ("EVCS".equals(poiType)) {
                            categories = new LinkedList<>();
                            categories.add(AAAMapsCategories.CHARGING_STATION.code);
                            categoryIcon = mapCategoriesRepo
                                    .getCategoryIcon(
                                            categories,
                                            poi.getFeatureType(),
                                            poi.getDiscounts().size() > 0, true,
                                            noMyPlaceBadge, poi.isCANADAPoi(), true);
                            mapBitmapDescriptor = mapCategoriesRepo
                                    .getMapIcon(categoryIcon);
                        } else {
                            categories = new ArrayList<>();
                            categories.add(catCode);
                            categoryIcon = mapCategoriesRepo
                                    .getCategoryIcon(
                                            categories,
                                            poi.getFeatureType(),
                                            poi.getDiscounts().size() > 0, true,
                                            noMyPlaceBadge, poi.isCANADAPoi(), true);
                            mapBitmapDescriptor = mapCategoriesRepo
                                    .getMapIcon(categoryIcon);
                        }
                    } else {
                        categories = new ArrayList<>();
                        categories.add(catCode);
                        categoryIcon = mapCategoriesRepo
                                .getCategoryIcon(
                                        categories,
                                        poi.getFeatureType(),
                                        poi.getDiscounts().size() > 0, true,
                                        noMyPlaceBadge, poi.isCANADAPoi(), true);
                        mapBitmapDescriptor = mapCategoriesRepo
                                .getMapIcon(categoryIcon);

                    }
                } else {
                    // No active category: use the poi's own categories
                    categoryIcon = mapCategoriesRepo
                            .getCategoryIcon(categories, poi.getFeatureType(),
                                    poi.getDiscounts().size() > 0, true, noMyPlaceBadge,
                                    poi.isCANADAPoi(), true);

                    mapBitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
                }
            } else {
                // A plain POI gets a category icon only when results are to be shown; otherwise it
                // gets the blank descriptor and categoryIcon stays null.
                if (showResultsOnMap) {
                    String poiType = poi.getType();
                    // Type "EVCS" with FUEL among the categories swaps the list for
                    // CHARGING_STATION alone; any other fuel POI keeps its own categories, as do
                    // the remaining POIs.
                    if (poiType != null && poi.getCategories().contains(AAAMapsCategories.FUEL.code)) {
                        if ("EVCS".equals(poiType)) {
                            categories = new LinkedList<>();
                            categories.add(AAAMapsCategories.CHARGING_STATION.code);
                            categoryIcon = mapCategoriesRepo
                                    .getCategoryIcon(
                                            categories,
                                            poi.getFeatureType(),
                                            poi.getDiscounts().size() > 0, isMyPlacePoi,
                                            noMyPlaceBadge, poi.isCANADAPoi(), true);
                            mapBitmapDescriptor = mapCategoriesRepo
                                    .getMapIcon(categoryIcon);
                        } else {
                            categoryIcon = mapCategoriesRepo
                                    .getCategoryIcon(
                                            categories,
                                            poi.getFeatureType(),
                                            poi.getDiscounts().size() > 0, isMyPlacePoi,
                                            noMyPlaceBadge, poi.isCANADAPoi(), true);
                            mapBitmapDescriptor = mapCategoriesRepo
                                    .getMapIcon(categoryIcon);
                        }
                    } else {
                        categoryIcon = mapCategoriesRepo
                                .getCategoryIcon(
                                        categories,
                                        poi.getFeatureType(),
                                        poi.getDiscounts().size() > 0, isMyPlacePoi,
                                        noMyPlaceBadge, poi.isCANADAPoi(), true);
                        mapBitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
                    }
                } else {
                    mapBitmapDescriptor = mapCategoriesRepo.getMapBlankBitmapDescriptor();
                }
            }

            LatLng latLng = poi.getLatLng();
            if (mapBitmapDescriptor != null && latLng != null) {
                MarkerOptions options = new MarkerOptions();
                options.title(poi.getName());
                // The snippet carries the POI id.
                options.snippet(poi.getId());
                options.icon(mapBitmapDescriptor);
                options.position(latLng);
                // Only CENTERED icons are anchored at their middle (0.5, 0.5); the others, and
                // blank icons with no categoryIcon, keep the default Maps anchor, which is the
                // bottom centre.
                if (categoryIcon != null) {
                    if (categoryIcon.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                        options.anchor(0.5f, 0.5f);
                    }
                }
                marker = aaaMapsController.addMarker(options);
            } else {
                Log.e(TAG, "Failed adding a marker on the map with no icon: [" + mapBitmapDescriptor
                        + "] or no lat and long: [" + latLng + "], " +
                        "that belongs to poi with id=" + poi.getId());
            }
        }
        return marker;
    }

    /**
     * Delegates to the repository's hideMarkerPoiItems.
     */
    public void hideAllMarkers() {
        markerPoiItems.getMarkerPoiItemsRepo().hideMarkerPoiItems();
    }

    /**
     * Success reported as a plain message is ignored: the loading flag is left as it is and
     * MapManager is not notified.
     */
    @Override
    public void success(String message) {
    }
}
