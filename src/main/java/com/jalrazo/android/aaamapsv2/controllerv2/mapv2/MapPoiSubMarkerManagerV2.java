/*
 * Fetches points of interest that carry business cards, either for the current camera view or for
 * a square around a point. It turns the asynchronous response into Google Maps markers kept in the
 * shared marker repository. Each request passes this object to MapPoiApiCalls as its listener
 * after raising MapManagerV2's loading flag. The success and failure callbacks switch to the UI
 * thread, clear that flag, add markers and report back to MapManagerV2. addMapMarker merges a
 * saved MyPlace with a card POI of the same id and type, so one marker stands for both.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.map.MapPoiSubMarkerManager;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MapPoiSubMarkerManagerV2 implements MapPoiApiCalls.MarkerPoiResultListener {
    /**
     * The tag is taken from MapPoiSubMarkerManager's simple name, so marker errors from
     * addPoiMarker are logged under that name.
     */
    private final static String TAG = MapPoiSubMarkerManager.class.getSimpleName();
    private MapManagerV2 mapPoiManager;
    private AAAMapsControllerV2 aaaMapsController;
    private BaseMapMarkerPoiItemsManager markerPoiItems;
    private Context applicationContext;
    private IMapCategoriesRepo mapCategoriesRepo;
    /**
     * This is the result cap passed to every request. The one exception is an area search from
     * getPOIsWithCardsInRegion, which uses the application context's own cap instead.
     */
    private static int MAX_POI_COUNT = 3500;

    /**
     * The repositories and the application context are resolved once, through the controller, and
     * cached. The controller and its fragment view must already exist when this is constructed.
     */
    public MapPoiSubMarkerManagerV2(MapManagerV2 mapPoiManager) {
        this.mapPoiManager = mapPoiManager;
        aaaMapsController = mapPoiManager.getAAAMapsController();
        markerPoiItems = aaaMapsController.getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager();
        applicationContext = aaaMapsController.getFragmentView().getApplicationContext();
        mapCategoriesRepo = aaaMapsController.getAaaMapsApplicationContext().getIMapCategoriesRepo();
    }

    public void removePOIsWithCardsInRegionByCategory(String cat) {
        AAAMapsApplicationContext aaaMapsApplicationContext = aaaMapsController.getAaaMapsApplicationContext();
        // The flag is raised and lowered around a synchronous repository call, so it is only set
        // while the removal runs.
        mapPoiManager.setRequestLoadingFlag(true);
        markerPoiItems.getMarkerPoiItemsRepo().removePOIsWithCardsInRegionByCategory(aaaMapsApplicationContext, cat);
        mapPoiManager.setRequestLoadingFlag(false);
    }
    /**
     * Turns a center and radius into the same four-corner camera bounds the map uses. The request
     * is sent with areaSearch set and findInArea cleared, so success() later zooms to the area the
     * server returns. The raw radius goes in the slot where getPOIsWithCardsInRegion passes the
     * zoom level.
     */
    public void getPOIsWithCardsLatLngRadius(final boolean showResultsOnMap, LatLng latLng, float radius, boolean areaSearch) {

        MapCameraBounds mapCameraBounds = new MapCameraBounds();
        // We want to preserve the api usages of within radius from a center, but internally to the map
        // it uses a bounding box: The x axis is a little more accurate, but the y axis is not since latitude is
        // bent in a mercator projection
        LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(latLng, GlobalUtilities.getQueryRadius(radius));
        // The corners come from the square's two extremes: far-right is the northeast corner and
        // near-left is the southwest corner. Far-left pairs the north latitude with the west
        // longitude, and near-right pairs the south latitude with the east longitude.
        mapCameraBounds.setFarRight(latLngBounds.northeast);
        mapCameraBounds.setNearLeft(latLngBounds.southwest);
        mapCameraBounds.setFarLeft(new LatLng(latLngBounds.northeast.latitude,latLngBounds.southwest.longitude));
        mapCameraBounds.setNearRight(new LatLng(latLngBounds.southwest.latitude,latLngBounds.northeast.longitude));
        // A request is sent only when at least one category is switched on. With none on, the card
        // POIs are cleared instead of being fetched.
        if (mapCategoriesRepo.getOnCategories().size() > 0) {
            try {
                String locale =  Locale.getDefault().getLanguage();
                // The flag stays raised until a callback lowers it. The catch block below lowers
                // it if the call throws before a callback can run.
                mapPoiManager.setRequestLoadingFlag(true);
                String clubCode = Club.getInstance(applicationContext).getClubcode();
                MapPoiApiCalls.getArrayOfPOIsWithCardsInRegion(this, mapCategoriesRepo
                        .getOnCategories(), mapCameraBounds, MAX_POI_COUNT, radius,
                        locale, showResultsOnMap, areaSearch, false, clubCode);
            } catch (Exception e) {
                Log.e("MapPoiSubMarkerManager","There was an exception getPOIsWithCardsLatLngRadius ",e);
                mapPoiManager.setRequestLoadingFlag(false);
            }
        } else {
            clearAllCardPois();
        }
    }

    /**
     * Queries the controller's current camera bounds and zoom level. When findInArea is true, the
     * server may return fewer or more results, because the cap comes from the application context
     * rather than MAX_POI_COUNT.
     */
    public void getPOIsWithCardsInRegion(final boolean onlyShowMyPlaces, final boolean findInArea) {
        if (mapCategoriesRepo.getOnCategories().size() > 0) {
            try {
                String locale =  Locale.getDefault().getLanguage();
                mapPoiManager.setRequestLoadingFlag(true);
                int maxCount = MAX_POI_COUNT;
                if (findInArea) {
                    maxCount = aaaMapsController.getAaaMapsApplicationContext().getMaxAreaPoiCount();
                }

                String clubCode = Club.getInstance(applicationContext).getClubcode();
                // onlyShowMyPlaces goes in the argument position that getPOIsWithCardsLatLngRadius
                // fills with showResultsOnMap. areaSearch is always false from here.
                MapPoiApiCalls.getArrayOfPOIsWithCardsInRegion(this, mapCategoriesRepo
                        .getOnCategories(), aaaMapsController.getMapCameraBounds(), maxCount,
                        aaaMapsController.getZoomLevel(), locale,
                        onlyShowMyPlaces, false, findInArea, clubCode);
            } catch (Exception e) {
                Log.e("MapPoiSubMarkerManager","getPOIsWithCardsInRegion threw an exception",e);
                mapPoiManager.setRequestLoadingFlag(false);
                e.printStackTrace();
            }
        } else {
            clearAllCardPois();
        }
    }

    /**
     * Does nothing without a customer key. If the stored TPT registration status is false, it
     * registers first and loads My Places only from the registration callback's success action.
     * Otherwise it loads My Places straight away with the key.
     */
    public void loadMyPlacesPOIs() {
        User user = User.getInstance(applicationContext);
        String custKey = user.getCustKey();
        if (Strings.notEmpty(custKey)) {
            SharedPreferences prefs = aaaMapsController.getAaaMapsApplicationContext().getSharedPreferences();
            Boolean isRegistered = prefs.getBoolean("TPT_REGISTRATION_STATUS", false);

            if (!isRegistered) {
                String clubCode = user.getClub().getClubcode();
                // The value is "Y" when the user has a non-empty member number, else "N".
                String rebrandedTPT = (Strings.notEmpty(user.getMemberNumber())) ? "Y" : "N";
                TPTRegistrationServiceCallback callback = new TPTRegistrationServiceCallback(prefs);
                callback.setPostSuccessAction(new Action() {
                    @Override
                    public void execute() {
                        // This success path calls the single-argument loadMyPlacesAPI, without the
                        // customer key that the already-registered path passes.
                        MyPlacesAPI.loadMyPlacesAPI(applicationContext);
                    }
                });

                TPTRegistrationAPI.register(custKey, rebrandedTPT, clubCode, callback);

            } else {
                MyPlacesAPI.loadMyPlacesAPI(applicationContext,custKey);
            }


        }
    }

    /**
     * Get the number of pois
     */
    public int getPoiCount(boolean bShowingPois) {
        return markerPoiItems.getMarkerPoiItemsRepo().getPoiCount(bShowingPois);
    }

    public ItemDistance getClosestDistanceToLatLng(LatLng center, Float zoomLevel, boolean filter, boolean bShowingSheet) {
        return markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(center, zoomLevel, filter, bShowingSheet);
    }

    /**
     * Returns null when the fragment's activity is detached, so callers must accept a null
     * builder. Hidden markers are excluded according to MapManagerV2's setting.
     */
    public ViewBuilder getBubbleViewBuilder(LatLng center, Float radius) {
        if (aaaMapsController.getFragmentView().isActivityAttached()) {
            return markerPoiItems.getMarkerPoiItemsRepo().getBubbleViewBuilder(aaaMapsController.getAaaMapsApplicationContext(), center, radius,mapPoiManager.shouldexcludeHiddenMarkers());
        } else {
            return null;
        }
    }

    /**
     * The response is dropped unless the fragment is still attached and its host activity is not
     * finishing. All map work then runs on the UI thread, because markers and the camera may only
     * be touched there.
     */
    @Override
    public void success(final PoiCardsResponse poiCardsResponse) {
        // If the MapFragment has already been disconnected, just return, nothing to do anymore
        if (null != aaaMapsController && null != aaaMapsController.getFragmentView()
                && aaaMapsController.getFragmentView().isActivityAttached()
                && !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a package whose status equals "SUCCESS" adds markers. Any other status
                    // is just logged, but the flag reset and load-complete steps below still run.
                    if (null != poiCardsResponse && null != poiCardsResponse.getPoisPackage() &&
                            "SUCCESS".equals(poiCardsResponse.getPoisPackage().getStatus())) {
                        if (poiCardsResponse.isAreaSearch()){
                            Log.d("POICALLS", "Response Center Lat: " + poiCardsResponse.getCenterLatLng().latitude);
                            Log.d("POICALLS", "Response Center Lon: " + poiCardsResponse.getCenterLatLng().longitude);
                            Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                            Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());
                            // In an area search the server returns two opposite corners in
                            // Mercator units (A and C). These are converted to LatLng and built
                            // into bounds, and the camera zooms to fit those bounds.
                            LatLng aLatLng = MercatorConverter.merc2LatLng(Double.valueOf(poiCardsResponse.getAX()),Double.valueOf(poiCardsResponse.getAY()));
                            LatLng cLatLng = MercatorConverter.merc2LatLng(Double.valueOf(poiCardsResponse.getCX()),Double.valueOf(poiCardsResponse.getCY()));
                            LatLngBounds latLngBounds = LatLngBounds.builder().include(aLatLng).include(cLatLng).build();

                            // This message is sent to MapManagerV2 before zoomToLatLngBounds, so
                            // it arrives ahead of the camera change that the zoom causes.
                            mapPoiManager.onMapSubMarkerManagerMessage("SUPPRESS_NEXT_LOAD");
                            aaaMapsController.zoomToLatLngBounds(latLngBounds, 0, true);
                            addMapPois(poiCardsResponse.getPoisPackage().getPois(), poiCardsResponse.isShowResultsOnMap());
                        }
                        else {
                            Log.d("POICALLS", "Response Center Lat1: " + poiCardsResponse.getCenterLatLng().latitude);
                            Log.d("POICALLS", "Response Center Lon1: " + poiCardsResponse.getCenterLatLng().longitude);
                            Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                            Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());
                            // For a normal query the markers are added first, and only then is
                            // MapManagerV2 told with "POI".
                            addMapPois(poiCardsResponse.getPoisPackage().getPois(), poiCardsResponse.isShowResultsOnMap());
                            mapPoiManager.onMapSubMarkerManagerMessage("POI");
                        }

                    } else {
                        Log.d("POICALLS", "Response Center Lat1: " + poiCardsResponse.getCenterLatLng().latitude);
                        Log.d("POICALLS", "Response Center Lon1: " + poiCardsResponse.getCenterLatLng().longitude);
                        Log.d("POICALLS", "Response Zoom: " + poiCardsResponse.getZoomLevel());
                        Log.d("POICALLS", "Response Poi Count: " + poiCardsResponse.getCount());
                    }

                    mapPoiManager.setRequestLoadingFlag(false);
                    // A Handler made here binds to the UI thread's looper, because this code runs
                    // inside runOnUiThread. Load-complete is reported 500 ms later, after the flag
                    // has already been cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapPoiManager.onMapSubMarkerManagerLoadComplete(MapPoiSubMarkerManagerV2.class.getSimpleName());
                        }
                    }, 500);

                    if (poiCardsResponse.isShowBubbleOnResult()) {
                        // The bubble search radius is three times the query radius derived from
                        // the response's zoom level. For example, a query radius of 2 gives a
                        // bubble radius of 6.
                        float radius = GlobalUtilities.getQueryRadius(Float.valueOf(poiCardsResponse.getZoomLevel()).floatValue());

                        final ViewBuilder bubbleView = getBubbleViewBuilder(poiCardsResponse.getCenterLatLng(), radius * 3);
                        aaaMapsController.injectViewInMapBubble(bubbleView);
                    }
                }
            });
        }
    }

    /**
     * A transport failure only lowers the loading flag, behind the same attachment guard as
     * success(). No markers are changed.
     */
    @Override
    public void failure(Request request, IOException ioException) {
        // If the MapFragment has already been disconnected, just return, nothing to do anymore
        if (null != aaaMapsController && null != aaaMapsController.getFragmentView()
                && aaaMapsController.getFragmentView().isActivityAttached()
                && !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }

    /**
     * A server error message is handled exactly like a transport failure: the flag is lowered on
     * the UI thread and nothing else happens.
     */
    @Override
    public void failure(String errorMsg) {
        // If the MapFragment has already been disconnected, just return, nothing to do anymore
        if (null != aaaMapsController && null != aaaMapsController.getFragmentView()
                && aaaMapsController.getFragmentView().isActivityAttached()
                && !aaaMapsController.getFragmentView().getHostActivity().isFinishing()) {
            aaaMapsController.getFragmentView().getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapPoiManager.setRequestLoadingFlag(false);
                }
            });
        }
    }

    /**
     * Clears the card POIs using the NON_MYPLACES command, then marks every stored marker as off
     * screen.
     */
    public void clearAllCardPois() {
        markerPoiItems.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.NON_MYPLACES);
        markerPoiItems.getMarkerPoiItemsRepo().setAllMarkersOffScreen();
    }

    /**
     * Each POI's LatLng is set before its marker is built, because addPoiMarker skips any POI with
     * no position. The list must not be null.
     */
    public void addMapPois(List<Poi> bPois, boolean showResultsOnMap) {
        Iterator<Poi> iter = bPois.iterator();
        while (iter.hasNext()) {
            Poi poi = iter.next();
            poi.setLatLng();

            addMapMarker(poi, showResultsOnMap);
        }
        // The visible bounds come from the camera's far-left and near-right corners. The
        // repository uses them, together with the fresh result list, to drop POIs it now counts as
        // stale.
        LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(aaaMapsController.getMapCameraBounds().getFarLeft(),
                aaaMapsController.getMapCameraBounds().getNearRight());
        markerPoiItems.getMarkerPoiItemsRepo().cleanStalePois(bPois, latLngBounds);
        // The MyPlaces category filter is reapplied after every batch, so newly added markers obey
        // it too.
        showOnlyMyPlacesInCategories();
    }

    /**
     * Returns at once when the application context says My Places are always shown. Otherwise
     * "ADDRESS" is appended to the category list handed to the repository, so saved addresses are
     * never filtered out.
     */
    public void showOnlyMyPlacesInCategories() {
        if (aaaMapsController.getAaaMapsApplicationContext().getShowsMyPlacesAlways()){
            return; // We can show all pois
        }
        List<String> categories = mapCategoriesRepo.getOnCategories();
        categories.add("ADDRESS"); // Also allow addresses to be shown
        markerPoiItems.getMarkerPoiItemsRepo().showOnlyMyPlacesInCategories(categories);
    }

    /**
     * There are three cases. An unknown POI gets a new marker and is stored only if that marker is
     * not null. An incoming MyPlace replaces a stored item with the same id and type, and keeps
     * any stored card POI inside itself. An incoming card POI is attached to a stored MyPlace, and
     * the marker is redrawn from the stored POI. For example, card X/T arriving while MyPlace X/T
     * is stored becomes that MyPlace's inner POI.
     */
    public void addMapMarker(Poi poi, boolean showIcon) {
        if (markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi)) {
            if(poi instanceof MyPlace ) { // combine with CARD
                final MyPlace savedPlace = (MyPlace) poi;
                // The MyPlace's own saved name becomes the marker title.
                savedPlace.setName(savedPlace.getMyPlaceName());
                MarkerPoiItem bMarkerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().removeMarkerPoiItem(poi.getId(), poi.getType());
                Poi oldpoi = bMarkerPoiItem.getPoi();
                if (!(oldpoi instanceof MyPlace)) {
                    savedPlace.setPoi(oldpoi);
                }

                // Merged MyPlaces are always drawn with a full icon, whatever showIcon says.
                Marker marker = addPoiMarker(poi, true);
                if (null != marker) {
                    MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                    LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(aaaMapsController.getMapCameraBounds().getFarLeft(),
                            aaaMapsController.getMapCameraBounds().getNearRight());
                    markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem, latLngBounds);
                }
            }else {
                // combine existing MP with POI
                MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poi.getId(), poi.getType());
                Poi oldpoi = markerPoiItem.getPoi();
                if (oldpoi instanceof MyPlace) {
                    MyPlace savedPlace = (MyPlace) oldpoi;
                    savedPlace.setPoi(poi);
                }
                // The stored item keeps its place in the repository. Only its marker is swapped,
                // and the old marker is removed from the map first so the two are not drawn on top
                // of each other.
                Marker marker = markerPoiItem.getMarker();
                if (null != marker) {
                    marker.remove();
                    marker = addPoiMarker(oldpoi, true);
                    markerPoiItem.setMarker(marker);
                }
            }
        } else {
            Marker marker = addPoiMarker(poi, showIcon);
            if (null != marker) {
                MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(aaaMapsController.getMapCameraBounds().getFarLeft(),
                        aaaMapsController.getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem, latLngBounds);
            }
        }
    }

    /**
     * Returns null when the POI has no categories, or when no icon or position can be found. In
     * those two later cases it logs an error. A MyPlace always gets a category icon with the
     * MyPlace flag on. Any other POI gets a category icon only when showIcon is true, and
     * otherwise gets the blank descriptor.
     */
    public Marker addPoiMarker(Poi poi, boolean showIcon) {
        Marker marker = null;
        if (poi.getCategories().size() > 0) {
            BitmapDescriptor icon = null;
            List<String> catList = poi.getCategories();

            CategoryIcon categoryIcon = null;
            boolean isMyPlace = false;
            boolean dontShowMyPlaceBadge = aaaMapsController.getAaaMapsApplicationContext().dontShowMyPlaceBadge();

            if (poi instanceof MyPlace) {
                isMyPlace = true;
                // A MyPlace with an active category is drawn for that one category instead of its
                // full category list.
                String aCat = ((MyPlace) poi).getActiveCat();
                if (aCat != null) {
                    String type = poi.getType();
                    // A POI listed under FUEL whose type is "EVCS" is drawn with the
                    // charging-station icon. Its category list is replaced by just the
                    // CHARGING_STATION code.
                    if (null != type && poi.getCategories().contains(AAAMapsCategories.FUEL.code) && "EVCS".equals(type)) {
                        List<String> chargeCats = new LinkedList<>();
                        chargeCats.add(AAAMapsCategories.CHARGING_STATION.code);
                        categoryIcon = mapCategoriesRepo.getCategoryIcon(chargeCats, poi.getFeatureType(),
                                poi.getDiscounts().size() > 0, true, dontShowMyPlaceBadge, poi.isCANADAPoi(), true);
                        icon = mapCategoriesRepo.getMapIcon(categoryIcon);
                    } else {
                        ArrayList<String> activeCat = new ArrayList<>();
                        activeCat.add(aCat);
                        categoryIcon = mapCategoriesRepo.getCategoryIcon(activeCat, poi.getFeatureType(),
                                poi.getDiscounts().size() > 0, true, dontShowMyPlaceBadge, poi.isCANADAPoi(), true);
                        icon = mapCategoriesRepo.getMapIcon(categoryIcon);
                    }
                } else {
                    categoryIcon = mapCategoriesRepo.getCategoryIcon(catList, poi.getFeatureType(),
                            poi.getDiscounts().size() > 0, true, dontShowMyPlaceBadge, poi.isCANADAPoi(), true);
                    icon = mapCategoriesRepo.getMapIcon(categoryIcon);
                }
            } else if (showIcon) {
                String type = poi.getType();
                if (null != type && poi.getCategories().contains(AAAMapsCategories.FUEL.code) && "EVCS".equals(type)) {
                    List<String> chargeCats = new LinkedList<>();
                    chargeCats.add(AAAMapsCategories.CHARGING_STATION.code);
                    categoryIcon = mapCategoriesRepo.getCategoryIcon(chargeCats, poi.getFeatureType(),
                            poi.getDiscounts().size() > 0, isMyPlace, dontShowMyPlaceBadge, poi.isCANADAPoi(), true);
                    icon = mapCategoriesRepo.getMapIcon(categoryIcon);
                } else {
                    categoryIcon = mapCategoriesRepo.getCategoryIcon(catList, poi.getFeatureType(),
                            poi.getDiscounts().size() > 0, isMyPlace, dontShowMyPlaceBadge, poi.isCANADAPoi(), true);
                    icon = mapCategoriesRepo.getMapIcon(categoryIcon);
                }

            } else {
                // A blank marker leaves categoryIcon null, so it never gets the centered anchor
                // below.
                icon = mapCategoriesRepo.getMapBlankBitmapDescriptor();
            }

            LatLng latLng = poi.getLatLng();

            if (null != icon && null != latLng) {
                MarkerOptions options = new MarkerOptions();
                options.title(poi.getName());
                // The snippet carries the POI id, not text for display.
                options.snippet(poi.getId());
                options.icon(icon);
                options.position(latLng);
                // Centered icons are anchored at their middle. All others keep the Maps default
                // anchor at the bottom center.
                if (null != categoryIcon && categoryIcon.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                    options.anchor(.5f, .5f);
                }
                marker = aaaMapsController.addMarker(options);
            } else {
                Log.e(TAG, "Failed adding a marker on the map with no icon: [" + icon + "] or no lat and long: [" +
                        latLng + "], that belongs to poi with id=" + poi.getId());
            }
        }
        return marker;
    }

    public void hideAllMarkers() {
        markerPoiItems.getMarkerPoiItemsRepo().hideMarkerPoiItems();
    }

    @Override
    public void success(String str) {

    }
}
