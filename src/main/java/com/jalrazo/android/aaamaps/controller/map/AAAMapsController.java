/*
 * Connects one GoogleMap to a list of registered MapManager objects. It configures the map from an
 * optional launch Bundle, installs the map's listeners, and sends each map event to every manager
 * through one dispatch switch. Camera moves are debounced on a Handler, so managers get change and
 * refresh calls only once the camera has been still for a short delay; category toggles post their
 * refresh the same way. Taps are resolved by asking every manager for its closest item and showing
 * the winning manager's view in the fragment's business-card container. setUpMap must run before
 * the methods that use the map directly. A request counter drives the registered loading
 * indicators, and camera and location state is written to the application context's last-map-state
 * repository.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.mytrips.MyTripsSaveFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RouteSharingFragment;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.MyRouteLocations;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.maplayers.MapLayersRepo;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.repository.sharedcontent.SharedContentRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AAAMapsController {
    /**
     * Delay in milliseconds that the camera must stay still before onCameraChangeRunnable reaches
     * the managers; each new camera change restarts this wait.
     */
    private final int mapSettleTimeOut = 50;
    private final AAAMapsApplicationContext aaaMapsApplicationContext;
    /**
     * Starts true and is cleared by setUpMap when launch parameters give a target or a saved
     * camera center exists; the location listener reads it once, on the first fix after map load,
     * to decide whether to jump to the device position.
     */
    boolean shouldMoveToCurrentLocationFirstEverMapLoad;
    /**
     * Set when an ON_SHARED_CONTENT dispatch happens; while true, ON_INIT_MAP skips
     * moveToLastKnownPosition and leaves loadFirstFromLocation untouched.
     */
    boolean wasLaunchedWithSharedLocation;
    /**************************************************************************
     * CONTROLLER OBSERVERABLES/CALLBACKS *
     *************************************************************************/
    // controller callbacks
    private MapWrapperFrameLayoutChangeListener mapWrapperFrameLayoutChangeListener;
    /**
     * Optional listener, told about each toggle made through toggleCategory; toggleCategories does
     * not notify it.
     */
    private OnSelectedCategoryListener onSelectedCategoryListener;
    private GoogleMap map;
    private MapFragmentView mapFragmentView;
    /**
     * Set by ON_INIT_MAP to true when no saved camera center exists; the first location fix
     * outside dialog mode uses it and resets it to false, so only one fix can move the camera this
     * way.
     */
    private boolean loadFirstFromLocation = false;
    /**
     * Handler bound to the Looper of the thread that builds the controller; both the camera-settle
     * runnable and the category refresh tasks are posted on it.
     */
    private Handler handler = new Handler();
    /**
     * Sends ON_CAMERA_CHANGE before ON_REFRESH, so managers receive the new zoom and visible
     * bounds before they are asked to refresh.
     */
    private Runnable onCameraChangeRunnable = new Runnable() {

        @Override
        public void run() {
            callBackMapManagers(MapManagersCallBackType.ON_CAMERA_CHANGE, null);
            callBackMapManagers(MapManagersCallBackType.ON_REFRESH, null);
        }
    };
    /**
     * Managers in registration order; every dispatch visits them in this order and skips null
     * entries.
     */
    private List<MapManager> mapManagers;
    private List<LoadingIndicatorView> loadingIndicatorsViewSubscribers;
    /**
     * In ZOOM_TO_LOCATION, later location fixes are only forwarded to the fragment view and the
     * camera does not follow the device.
     */
    private LocationTrackingState locationTrackingState = LocationTrackingState.ZOOM_TO_LOCATION;
    /**
     * In dialog mode the first location fix never moves the camera, and setUpMap does not update
     * the route pager.
     */
    private boolean isDialogMode;
    /**
     * Count of outstanding requests reported through setRequestLoadingFlag; indicators are shown
     * when it goes from 0 to 1 and hidden when it drops to 0 or below.
     */
    private int requestLoadingCounter = 0;
    /**
     * Zoom cached from the latest camera change; before the first change it holds the
     * getInitialZoomLevel value of 13.5.
     */
    private float googleZoomLevel;
    private Bundle initializationBundle;
    private IMapCategoriesRepo mapCategoriesRepo;
    /**
     * Last bearing seen by getBearing, 0 until a fix with a bearing arrives; it is returned when
     * the current fix has none.
     */
    private float lastBearing = 0;
    /**
     * -1 means no launch menu item was requested; setUpMap sets a value from 4 to 8 depending on
     * the mapping action.
     */
    private int initialMenuLaunchItem = -1;

    /**
     * Stores dependencies only; no map is attached until setUpMap. initializationBundle may be
     * null, in which case setUpMap skips all launch parameters.
     */
    public AAAMapsController(final AAAMapsApplicationContext aaaMapsApplicationContext, MapFragmentView mapFragmentView, boolean isDialogMode, Bundle initializationBundle) {
        this.shouldMoveToCurrentLocationFirstEverMapLoad = true;
        this.wasLaunchedWithSharedLocation = false;
        this.mapFragmentView = mapFragmentView;
        this.isDialogMode = isDialogMode;
        this.mapManagers = new ArrayList<>();
        this.loadingIndicatorsViewSubscribers = new ArrayList<>(2);
        this.googleZoomLevel = getInitialZoomLevel();
        this.initializationBundle = initializationBundle;
        // setup dependencies
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
        this.mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
    }

    public OnSelectedCategoryListener getOnSelectedCategoryListener() {
        return onSelectedCategoryListener;
    }

    public void setOnSelectedCategoryListener(OnSelectedCategoryListener onSelectedCategoryListener) {
        this.onSelectedCategoryListener = onSelectedCategoryListener;
    }

    /**
     * The list allows duplicates, so a view registered twice gets every show and hide call twice;
     * unregister removes one occurrence.
     */
    public void registerContentLoadingIndicatorViews(LoadingIndicatorView loadingIndicatorView) {
        this.loadingIndicatorsViewSubscribers.add(loadingIndicatorView);
    }

    public void unregisterContentLoadingIndicatorView(LoadingIndicatorView loadingIndicatorView) {
        this.loadingIndicatorsViewSubscribers.remove(loadingIndicatorView);
    }

    public AAAMapsApplicationContext getAaaMapsApplicationContext() {
        return aaaMapsApplicationContext;
    }

    public void setMapWrapperFrameLayoutChangeListener(MapWrapperFrameLayoutChangeListener mapWrapperFrameLayoutChangeListener) {
        this.mapWrapperFrameLayoutChangeListener = mapWrapperFrameLayoutChangeListener;
    }

    /**
     * The back reference is set before the manager is added, so it can already call into this
     * controller from its first callback.
     */
    public void registerMapManager(MapManager mapManager) {
        mapManager.setAAAMapsController(this);
        this.mapManagers.add(mapManager);
    }

    public void unRegisterMapManager(MapManager mapManager) {
        this.mapManagers.remove(mapManager);
    }

    /**
     * Single dispatcher for all manager events: each case loops over the registered managers, and
     * some cases also read or write the last-map-state repo. It returns early only when both map
     * and manager list are null. A type without a case here, such as ON_MARKER_SELECTED, is
     * ignored.
     */
    private void callBackMapManagers(MapManagersCallBackType callBackType, Object callBackData) {
        if ((this.map == null && this.mapManagers == null)) {
            return;
        }

        switch (callBackType) {
            case ON_INIT_MAP: {
                // After shared content the saved camera is not restored; otherwise the returned
                // flag (true when no saved center exists) lets the first location fix move the
                // camera.
                if (!this.wasLaunchedWithSharedLocation) {
                    loadFirstFromLocation = moveToLastKnownPosition();
                }

                // callBackData here is the launch Bundle that setUpMap passes from the map-loaded
                // callback, and it may be null.
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onInitMap(callBackData);
                    }
                }
                break;
            }
            case ON_CAMERA_CHANGE: {
                for (MapManager mapManager : this.mapManagers) {
                    // Each manager gets its own MapCameraBounds built from the projection's four
                    // visible corners, along with the current camera zoom.
                    if (this.map != null && this.map.getCameraPosition() != null && mapManager != null && getMapCameraBounds() != null) {
                        MapCameraBounds cameraBounds = new MapCameraBounds(getMapCameraBounds());
                        mapManager.onCameraChange(this.map.getCameraPosition().zoom, cameraBounds);
                    }
                }
                if (mapWrapperFrameLayoutChangeListener != null) {
                    mapWrapperFrameLayoutChangeListener.onCameraChange();
                }
                // update the map camera defaults here
                if (this.map != null && this.map.getCameraPosition() != null) {
                    this.aaaMapsApplicationContext.getLastMapStateRepo().setLastLiveScreenCenterLatLng(this.map.getCameraPosition().target);
                    this.aaaMapsApplicationContext.getLastMapStateRepo().setLastLiveZoomLevel(this.map.getCameraPosition().zoom);
                }
                break;
            }
            case ON_REFRESH_LAYERS: {
                for (MapManager mapManager : this.mapManagers) {
                    if (this.map != null && mapManager != null && this.map.getCameraPosition() != null && getMapCameraBounds() != null) {
                        MapCameraBounds cameraBounds = new MapCameraBounds(getMapCameraBounds());
                        mapManager.onRefreshLayers(this.map.getCameraPosition().zoom, cameraBounds);
                    }
                }
                break;
            }
            case ON_REFRESH: {
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onRefreshMap(callBackData);
                    }
                }
                break;
            }
            case ON_HIDE_ITEMS: {
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.hideItems(callBackData);
                    }
                }
                break;
            }
            case ON_CLOSE: {

                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onClose(false);
                    }
                }
                break;
            }
            case ON_CLOSE_FINAL: {
                // The camera is saved only while the my-location layer is enabled; these are the
                // values moveToLastKnownPosition reads at the next setup.
                if (this.map != null && this.map.isMyLocationEnabled() && this.map.getCameraPosition() != null) {
                    this.aaaMapsApplicationContext.getLastMapStateRepo().setLastScreenCenterLatLng(this.map.getCameraPosition().target);
                    this.aaaMapsApplicationContext.getLastMapStateRepo().setZoomLevel(this.map.getCameraPosition().zoom);
                }

                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onClose(true);
                    }
                }
                break;
            }
            // callBackData must be a GeocodedLocation or null; any other type throws
            // ClassCastException at this cast.
            case ON_DROP_PIN: {
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onDroppedPin((GeocodedLocation) callBackData);
                    }
                }
                break;
            }
            case ON_SHARED_CONTENT: {
                // The flag is set before managers are called, so an ON_INIT_MAP that comes later
                // skips restoring the saved camera.
                this.wasLaunchedWithSharedLocation = true;
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onContentShared((SharedContentEvent) callBackData);
                    }
                }
                break;
            }
            case ON_ZOOMED_TO_NEW_LOCATION: {
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        // Any data that is not a Boolean, including null, reaches managers as
                        // false.
                        Boolean shouldSendToRecentSContent = false;
                        if (callBackData instanceof Boolean) {
                            shouldSendToRecentSContent = (Boolean) callBackData;
                        }

                        mapManager.onZoomedToNewLocation(shouldSendToRecentSContent);
                    }
                }
                break;
            }
            case ON_ZOOMED_OUT_AREA_SEARCH: {
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        mapManager.onZoomedOutAreaSearch();
                    }
                }
                break;
            }
        }
    }

    /**
     * The snapshot is requested only when both map and callback are non-null; otherwise the
     * callback is never invoked.
     */
    public void getMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        if (this.map != null && snapshotReadyCallback != null) {
            this.map.snapshot(snapshotReadyCallback);
        }
    }

    /**
     * Only GET_CLOSETS_ITEM is handled: param1 must be a LatLng and param2 a Float click radius,
     * or the casts throw. Managers are split into MapPoiBaseManager ones and the rest, each group
     * keeps its own closest hit, and a non-POI hit always wins. Example: a POI manager reports 30
     * and a non-POI manager reports 80, so the non-POI manager's view is shown even though it is
     * farther away.
     */
    public void queryMapManagers(MapMapManagersQueryType queryType, Object param1, Object param2) {
        switch (queryType) {
            case GET_CLOSETS_ITEM: {
                ItemDistance poiItemDistance = null;
                MapManager poiMapManager = null;
                ItemDistance nonPoiItemDistance = null;
                MapManager nonPoiMapManager = null;
                LatLng latLng = (LatLng) param1;
                Float clickRadius = (Float) param2;
                for (MapManager mapManager : this.mapManagers) {
                    if (mapManager != null) {
                        if (mapManager instanceof MapPoiBaseManager) {
                            ItemDistance calculatedItemDistance = mapManager.getClosestDistanceToLatLng(latLng, clickRadius, false);
                            if (calculatedItemDistance != null && calculatedItemDistance.getDistance() != null) {
                                // The first POI hit that has a distance is kept; later hits
                                // replace it only when strictly closer, so on a tie the
                                // earlier-registered manager keeps the pick.
                                if (poiItemDistance == null) {
                                    poiItemDistance = calculatedItemDistance;
                                    poiMapManager = mapManager;
                                } else {
                                    if (calculatedItemDistance.getDistance() < poiItemDistance.getDistance()) {
                                        poiItemDistance = calculatedItemDistance;
                                        poiMapManager = mapManager;
                                    }
                                }
                            } else if (calculatedItemDistance != null) {
                                // A result without a distance counts only when tagged
                                // CLUSTER_ACTION, and it then replaces the current POI pick
                                // whatever that pick's distance was.
                                if ("CLUSTER_ACTION".equals(calculatedItemDistance.getTag())) {
                                    poiMapManager = mapManager;
                                    poiItemDistance = calculatedItemDistance;
                                }
                            }
                        } else {
                            ItemDistance calculatedItemDistance = mapManager.getClosestDistanceToLatLng(latLng, clickRadius, false);
                            if (calculatedItemDistance != null && calculatedItemDistance.getDistance() != null) {
                                // Same strictly-closer rule as the POI branch; non-POI results
                                // without a distance are dropped, whatever their tag.
                                if (nonPoiItemDistance == null) {
                                    nonPoiItemDistance = calculatedItemDistance;
                                    nonPoiMapManager = mapManager;
                                } else {
                                    if (calculatedItemDistance.getDistance() < nonPoiItemDistance.getDistance()) {
                                        nonPoiItemDistance = calculatedItemDistance;
                                        nonPoiMapManager = mapManager;
                                    }
                                }
                            }
                        }
                    }
                }

                if (nonPoiMapManager != null) {
                    // prioritize non poi manager views over poi ones.
                    ViewBuilder viewBuilder = nonPoiMapManager.getMapBubbleViewBuilder(latLng, clickRadius, null);
                    if (viewBuilder != null) {
                        this.mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
                    }
                } else if (poiMapManager != null) {
                    if (poiItemDistance.getDistance() != null) {
                        ViewBuilder viewBuilder = poiMapManager.getMapBubbleViewBuilder(latLng, clickRadius, null);
                        if (viewBuilder != null) {
                            this.mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
                        }
                    } else if ("CLUSTER_ACTION".equals(poiItemDistance.getTag())) {
                        // For a cluster hit the manager is called with the CLUSTER_ACTION tag, and
                        // any builder it returns is not shown here.
                        poiMapManager.getMapBubbleViewBuilder(latLng, clickRadius, "CLUSTER_ACTION");
                    }
                } else {
                    // No manager reported a hit within the radius, so passing null clears the
                    // business-card container.
                    this.mapFragmentView.showViewInBusinessCardViewContainer(null);
                }
                break;
            }
        }

    }

    /**
     * Takes the latest event from the SharedContentRepo singleton and, when one exists, dispatches
     * ON_SHARED_CONTENT right away; returns whether an event was found.
     */
    public boolean verifySharedContent() {
        boolean wasShared = false;
        SharedContentEvent sharedContentEvent = SharedContentRepo.getInstance().popLatestEvent();
        if (sharedContentEvent != null) {
            wasShared = true;
            Log.d("aaaMapsController", "A share event was sent!");
            // Do handling of shared events over in the basemap Manager and the other managers
            callBackMapManagers(MapManagersCallBackType.ON_SHARED_CONTENT, sharedContentEvent);
        }

        return wasShared;
    }

    /**
     * Converts the current itinerary into MyRouteLocations JSON and opens MyTripsSaveFragment with
     * the user's customer key, the given name and that JSON. It does nothing when there is no
     * fragment view, the activity is detached, or User.getInstance returns null. An IOException or
     * NullPointerException while building the JSON is printed and shown as a short toast.
     */
    public void saveCurrentRoute(String routeName) {
        if (mapFragmentView != null && mapFragmentView.isActivityAttached()) {
            User user = User.getInstance(mapFragmentView.getApplicationContext());
            if (user != null) {
                try {
                    Itinerary currentItinerary = aaaMapsApplicationContext.getCurrentItineraryRepo().getItinerary();
                    List<Location> finalCurrentItineraryLocations = new LinkedList<>();
                    for (AddressLocation addressLocation : currentItinerary.getAll()) {
                        Location location = new Location();
                        // A stop without an id or a name is saved as type ADDRESS with its address
                        // also used as the name; other stops keep their own id, name and type.
                        // Coordinates are stored as strings through String.valueOf.
                        if (addressLocation.getId() == null || addressLocation.getName() == null) {
                            location.setType("ADDRESS");
                            location.setName(addressLocation.getAddress());
                            location.setSingleLineAddress(addressLocation.getAddress());
                            // isVia returns an object, so a null there throws
                            // NullPointerException, which the catch below turns into a toast.
                            location.setVia(addressLocation.isVia().toString());
                            location.setSubType("SLG");
                            location.setLat(String.valueOf(addressLocation.getLatitude()));
                            location.setLong(String.valueOf(addressLocation.getLongitude()));
                        } else {
                            location.setId(addressLocation.getId());
                            location.setName(addressLocation.getName());
                            location.setSingleLineAddress(addressLocation.getAddress());
                            location.setType(addressLocation.getType());
                            location.setVia(addressLocation.isVia().toString());
                            location.setSubType("SLG");
                            location.setLat(String.valueOf(addressLocation.getLatitude()));
                            location.setLong(String.valueOf(addressLocation.getLongitude()));
                        }
                        finalCurrentItineraryLocations.add(location);
                    }
                    MyRouteLocations myRouteLocations = new MyRouteLocations();
                    myRouteLocations.setLocations(finalCurrentItineraryLocations);
                    Gson gson = new Gson();
                    final String jsonObj = gson.toJson(myRouteLocations);

                    // save to mytrips
                    final MyTripsSaveFragment saveFragment = MyTripsSaveFragment.newInstance(user.getCustKey(), routeName, null, jsonObj);
                    // The dialog is shown through the host activity's support FragmentManager
                    // under the tag mytrips_save_frag.
                    saveFragment.show(mapFragmentView.getHostActivity().getSupportFragmentManager(), "mytrips_save_frag");

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(mapFragmentView.getHostActivity(), "Fix This!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Builds the same location JSON as saveCurrentRoute but needs no signed-in user, and hands the
     * JSON to RouteSharingFragment.
     */
    public void shareCurrentRoute() {
        if (mapFragmentView != null && mapFragmentView.isActivityAttached()) {
            try {
                Itinerary currentItinerary = aaaMapsApplicationContext.getCurrentItineraryRepo().getItinerary();
                List<Location> finalCurrentItineraryLocations = new LinkedList<>();
                for (AddressLocation addressLocation : currentItinerary.getAll()) {
                    Location location = new Location();
                    if (addressLocation.getId() == null || addressLocation.getName() == null) {
                        location.setType("ADDRESS");
                        location.setName(addressLocation.getAddress());
                        location.setSingleLineAddress(addressLocation.getAddress());
                        location.setVia(addressLocation.isVia().toString());
                        location.setSubType("SLG");
                        location.setLat(String.valueOf(addressLocation.getLatitude()));
                        location.setLong(String.valueOf(addressLocation.getLongitude()));
                    } else {
                        location.setId(addressLocation.getId());
                        location.setName(addressLocation.getName());
                        location.setSingleLineAddress(addressLocation.getAddress());
                        location.setType(addressLocation.getType());
                        location.setVia(addressLocation.isVia().toString());
                        location.setSubType("SLG");
                        location.setLat(String.valueOf(addressLocation.getLatitude()));
                        location.setLong(String.valueOf(addressLocation.getLongitude()));
                    }
                    finalCurrentItineraryLocations.add(location);
                }

                MyRouteLocations myRouteLocations = new MyRouteLocations();
                myRouteLocations.setLocations(finalCurrentItineraryLocations);
                Gson gson = new Gson();
                final String jsonObj = gson.toJson(myRouteLocations);

                RouteSharingFragment routeSharingFragment = RouteSharingFragment.newInstance(jsonObj);
                routeSharingFragment.show(mapFragmentView.getHostActivity().getSupportFragmentManager(), "ROUTE_SHARING_FRAGMENT_TAG");
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(mapFragmentView.getHostActivity(), "Fix This!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The card is cleared only when one is showing and it has no geocoded location; a card that
     * holds a geocoded location stays open.
     */
    public void dismissBusinessCardView() {
        if (mapFragmentView != null && mapFragmentView.getBusinessCard() != null
                && mapFragmentView.getBusinessCard().getGeocodedLocation() == null) {
            this.mapFragmentView.showViewInBusinessCardViewContainer(null);
        }
    }

    public void clearDroppedPin() {
        for (MapManager mapManager : this.mapManagers) {
            if (mapManager != null) {
                mapManager.clearDroppedPin();
            }
        }
    }

    /**
     * ************************************************************************
     * ALL GOOGLE MAPS RELATED *
     * ************************************************************************
     */
    public void setUpMap(GoogleMap map, final boolean enableUserLocation) {
        // The map is stored before the null check, so passing null throws IllegalArgumentException
        // and leaves this.map null.
        this.map = map;
        if (this.map == null) {
            throw new IllegalArgumentException("A Google Map instance is needed so this controller functions properly");
        }

        //initialize map settings/variables
        LatLng finalMapLatLng = null;
        // Zero padding by default; the launch bundle replaces it with MAP_PADDING or with a 10dp
        // default on each side.
        int[] mapPadding = new int[]{0, 0, 0, 0};

        // start input params
        if (initializationBundle != null) {
            // route params
            boolean avoidHwys = initializationBundle.getBoolean("AVOID_HIGHWAYS");
            // Bundle.getBoolean returns false for missing keys, so any route option absent from
            // the bundle turns that avoidance off instead of keeping its previous value.
            boolean avoidTolls = initializationBundle.getBoolean("AVOID_TOLLS");
            boolean avoidFerries = initializationBundle.getBoolean("PARAMETER_AVOID_FERRIES");
            RouteOptionsRepo routeOptionsRepo = getAaaMapsApplicationContext().getRouteOptionsRepo();
            routeOptionsRepo.setAvoidFerries(avoidFerries);
            routeOptionsRepo.setAvoidHighways(avoidHwys);
            routeOptionsRepo.setAvoidTolls(avoidTolls);
            // map layers
            boolean constructionLayer = initializationBundle.getBoolean("SHOW_CONSTRUCTIONS");
            // Missing layer keys likewise turn layers off; refreshMapLayers later applies the
            // satellite and traffic values to the map itself.
            boolean satLayer = initializationBundle.getBoolean("SHOW_SATELLITE");
            boolean scenicBywayLayer = initializationBundle.getBoolean("SHOW_SCENIC_BYWAYS");
            boolean trafficLayer = initializationBundle.getBoolean("SHOW_TRAFFIC");
            MapLayersRepo mapLayersRepo = getAaaMapsApplicationContext().getMapLayersRepo();
            mapLayersRepo.setConstruction(constructionLayer);
            mapLayersRepo.setSatellite(satLayer);
            mapLayersRepo.setScenicByway(scenicBywayLayer);
            mapLayersRepo.setTraffic(trafficLayer);
            // sort settings
            SortSettingsStateRepo sortSettingsStateRepo = getAaaMapsApplicationContext().getSortSettingsStateRepo();
            // The value must be the exact name of a DistanceUnits constant, since any other
            // non-empty string makes valueOf throw IllegalArgumentException; MILES also sets
            // isMiles true, and every other unit sets it false.
            String distanceUnits = initializationBundle.getString("DISTANCE_UNITS");
            if (Strings.notEmpty(distanceUnits)) {
                final DistanceUnits finalUnits = DistanceUnits.valueOf(distanceUnits);
                sortSettingsStateRepo.setDistanceUnits(finalUnits);
                // set is miles
                routeOptionsRepo.setIsMiles(DistanceUnits.MILES.equals(finalUnits));
            }
            // Same rule as the distance units: a non-empty value must match a PreferredGasGrade
            // constant name exactly.
            String gasGradeValue = initializationBundle.getString("PREFERRED_GAS_GRADE");
            if (Strings.notEmpty(gasGradeValue)) {
                sortSettingsStateRepo.setPreferredGasGrade(PreferredGasGrade.valueOf(gasGradeValue));
            }

            // The array is applied only when it has exactly four entries, in setPadding's left,
            // top, right, bottom order; an array of another length is kept in mapPadding but not
            // applied.
            if (initializationBundle.getIntArray("MAP_PADDING") != null) {
                mapPadding = initializationBundle.getIntArray("MAP_PADDING");
                if (mapPadding.length == 4) {
                    this.map.setPadding(mapPadding[0], mapPadding[1], mapPadding[2], mapPadding[3]);
                }
            } else {
                // default map padding for the shared POI location
                final AAAMapsApplicationContext finalAAAMapsApplicationContext = getAaaMapsApplicationContext();
                // Without MAP_PADDING, the same 10dp value converted by UIUtils and truncated to
                // int is used on all four sides, so the length check below always passes.
                mapPadding = new int[]{(int) UIUtils.convertDpToPixel(10.0F, finalAAAMapsApplicationContext.getApplicationContext()),
                        (int) UIUtils.convertDpToPixel(10.0F, finalAAAMapsApplicationContext.getApplicationContext()),
                        (int) UIUtils.convertDpToPixel(10.0F, finalAAAMapsApplicationContext.getApplicationContext()),
                        (int) UIUtils.convertDpToPixel(10.0F, finalAAAMapsApplicationContext.getApplicationContext())};
                if (mapPadding.length == 4) {
                    this.map.setPadding(mapPadding[0], mapPadding[1], mapPadding[2], mapPadding[3]);
                }
            }

            // MAPPING_ACTION picks one launch mode, and an unknown or missing action falls through
            // to the final else. In every branch a LATLNG either becomes a pending click, a
            // pending route target or a direct camera move.
            if ("MAP_IT".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(parcelableLatLng);
                }
                this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
            } else if ("ROUTE".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                // add lat long so that we can work with other apps to launch us to a specific point
                finalMapLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                // Without LATLNG, ROUTE leaves the first-fix move turned on and the camera where
                // it is.
                if (finalMapLatLng != null) {
                    aaaMapsApplicationContext.getCurrentItineraryRouteRepo().setPendingRouteToLocation(finalMapLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
            } else if ("DIRECTIONS".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                // The launch menu item number differs per action: DIRECTIONS 4, DRIVE_TRIPS 5,
                // TRAVEL_GUIDES 6, SAVED_PLACES 7, SAVED_TRIPS 8; it is read back through
                // getInitialMenuLaunchItem.
                setInitialMenuLaunchItem(4);
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    // With LATLNG the camera jumps there and the first-fix move is turned off;
                    // without it the saved camera is restored, and the first-fix move stays on
                    // only when no saved center existed.
                    this.moveToLatLng(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                } else {
                    boolean result = moveToLastKnownPosition();
                    if (!result) {
                        this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                    }
                }
            } else if ("SAVED_PLACES".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                setInitialMenuLaunchItem(7);
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
                // Unlike DIRECTIONS, the saved camera is restored even when LATLNG is set, because
                // here LATLNG becomes a pending click and not a camera move.
                boolean result = moveToLastKnownPosition();
                if (!result) {
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
            } else if ("SAVED_TRIPS".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                setInitialMenuLaunchItem(8);
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
                // Same flow as SAVED_PLACES: pending click for LATLNG, then the saved camera is
                // restored when one exists.
                boolean result = moveToLastKnownPosition();
                if (!result) {
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
            } else if ("TRAVEL_GUIDES".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                setInitialMenuLaunchItem(6);
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
                // Same flow as SAVED_PLACES, differing only in the launch menu item number.
                boolean result = moveToLastKnownPosition();
                if (!result) {
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
            } else if ("DRIVE_TRIPS".equals(initializationBundle.getString("MAPPING_ACTION"))) {
                setInitialMenuLaunchItem(5);
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                if (parcelableLatLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
                // Same flow as SAVED_PLACES, differing only in the launch menu item number.
                boolean result = moveToLastKnownPosition();
                if (!result) {
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                }
            } else {
                // search category params
                setupInitialCategories();
                // add lat long so that we can work with other apps to launch us to a specific point
                final LatLng parcelableLatLng = (LatLng) initializationBundle.getParcelable("LATLNG");
                // The default branch handles LATLNG like DIRECTIONS but leaves the launch menu
                // item at -1.
                if (parcelableLatLng != null) {
                    this.moveToLatLng(parcelableLatLng);
                    this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                } else {
                    boolean result = moveToLastKnownPosition();
                    if (!result) {
                        this.shouldMoveToCurrentLocationFirstEverMapLoad = false;
                    }
                }
            }
        }
        // end input params

        this.map.clear();
        // Register to events
        if (enableUserLocation) {
            // The location layer is enabled only when both fine and coarse permissions are
            // granted; otherwise ON_CLOSE_FINAL saves no camera and setTrackLocationState just
            // shows a toast.
            Context context = getAaaMapsApplicationContext().getApplicationContext();
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.map.setMyLocationEnabled(enableUserLocation);
            }
        }
        // The built-in my-location button and zoom controls are turned off on every setup.
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        // Every marker's info window uses the same inflated layout, whatever the marker is.
        this.map.setInfoWindowAdapter(new LocalInfoWindowAdapter(this.aaaMapsApplicationContext.getApplicationContext()));
        //Map Events
        initEvents();

        // Applies the satellite and traffic settings to the map without dispatching
        // ON_REFRESH_LAYERS to the managers.
        refreshMapLayers(false);

        // ON_INIT_MAP runs only once the map has finished loading, and it reaches only the
        // managers registered by then.
        this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                callBackMapManagers(MapManagersCallBackType.ON_INIT_MAP, initializationBundle);
            }
        });

        // Before we set the lat/long position, check to see if we got content to share executes and sends event in BaseMapManager
        if (!verifySharedContent() && !isDialogMode && finalMapLatLng == null) {
            // verifySharedContent always runs first and may dispatch shared content before the map
            // has loaded; the route pager is updated only when nothing was shared, dialog mode is
            // off and ROUTE gave no target.
            mapFragmentView.updateRoutePager();
        }
    }

    /**
     * Called only from setUpMap branches that have a non-null bundle. PERSIST_CATEGORIES defaults
     * to true. A non-empty CATEGORIES wins over CATEGORY: all categories are turned off again and
     * each listed one is toggled. Example: CATEGORY "a" with CATEGORIES ["b","c"] leaves only b
     * and c on, and the pending list is ["b","c"]. An empty CATEGORIES array turns everything off
     * and sets the pending list to null.
     */
    private void setupInitialCategories() {
        boolean persistCategories = this.initializationBundle.getBoolean("PERSIST_CATEGORIES", true);
        getMapCategoriesRepo().setPersistCategoryToggleState(persistCategories);
        String initialCategoryValue = this.initializationBundle.getString("CATEGORY");
        if (initialCategoryValue != null) {
            getMapCategoriesRepo().toggleAllCategoriesOff();
            getMapCategoriesRepo().toggleCategory(initialCategoryValue);
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(new String[]{initialCategoryValue});
        }
        String[] initialCategoriesValue = this.initializationBundle.getStringArray("CATEGORIES");
        if (initialCategoriesValue != null && initialCategoriesValue.length > 0) {
            getMapCategoriesRepo().toggleAllCategoriesOff();
            for (String singleCategory : initialCategoriesValue) {
                getMapCategoriesRepo().toggleCategory(singleCategory);
            }
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(initialCategoriesValue);
        } else if (initialCategoriesValue != null && initialCategoriesValue.length == 0) {
            getMapCategoriesRepo().toggleAllCategoriesOff();
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);
        }
    }

    private void initEvents() {

        // Fixes can arrive only after setMyLocationEnabled(true), which setUpMap calls only when
        // location permissions are granted.
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(final android.location.Location location) {
                // Outside dialog mode, the first fix after ON_INIT_MAP found no saved center moves
                // to the device position at the saved zoom, but only if the first-fix move is
                // still on; the flag is then reset so later fixes use the tracking path. In dialog
                // mode this branch is never taken.
                if (loadFirstFromLocation && !isDialogMode) {
                    // if we do need to load, then do more stuff
                    if (shouldMoveToCurrentLocationFirstEverMapLoad) {
                        moveToLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), aaaMapsApplicationContext.getLastMapStateRepo().getZoomLevel());
                        callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, true);
                    }
                    loadFirstFromLocation = false;
                } else if (map != null) {
                    // Camera tracking uses map.getMyLocation, while the fragment view gets the
                    // location passed to this callback.
                    android.location.Location myLocation = map.getMyLocation();
                    switch (locationTrackingState) {
                        case TRACK_LOCATION:
                            trackMyLocation(myLocation);
                            mapFragmentView.onLocationAndBearingUpdate(location, locationTrackingState);
                            break;
                        case TRACK_LOCATION_BEARING:
                            trackMyLocationAndBearing(myLocation);
                            mapFragmentView.onLocationAndBearingUpdate(location, locationTrackingState);
                            mapFragmentView.onLocationAndBearingUpdate(location, locationTrackingState);
                            break;
                        case ZOOM_TO_LOCATION:
                        default:
                            mapFragmentView.onLocationAndBearingUpdate(location, locationTrackingState);
                            break;
                    }
                }
                // Every fix is stored as the last location, whichever branch ran above.
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                aaaMapsApplicationContext.getLastMapStateRepo().setLastLocationLatLng(latLng);
            }
        });

        // Set camera change listener
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The zoom is cached at once, but managers hear of the change only after
                // mapSettleTimeOut ms without another change, because removing and reposting the
                // same runnable restarts the delay. Example: changes at 0, 20 and 40 ms give a
                // single dispatch at about 90 ms.
                if (map != null && map.getCameraPosition() != null) {
                    googleZoomLevel = map.getCameraPosition().zoom;
                    handler.removeCallbacks(onCameraChangeRunnable);
                    handler.postDelayed(onCameraChangeRunnable, mapSettleTimeOut);
                }
            }
        });

        // Set a marker click listener
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning true consumes the click, so the map neither centers on the marker nor
            // opens its info window.
            boolean doNotMoveCameraToCenterMarker = true;

            @Override
            public boolean onMarkerClick(final Marker marker) {

                mapFragmentView.dismissCloseableViews();
                // Marker taps go through the same nearest-item query as map taps, using the
                // marker's position as the point.
                queryMapByLocation(marker.getPosition());

                return doNotMoveCameraToCenterMarker;
            }
        });

        // Set a map click listener
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {

                mapFragmentView.dismissCloseableViews();
                queryMapByLocation(latLng);

            }
        });


        //Long Map click listener
        this.map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                mapFragmentView.dismissCloseableViews();
                // A long press only closes open views and passes the coordinate to the fragment
                // view; managers are not queried.
                mapFragmentView.mapLongClickCoordinate(latLng);
            }
        });
    }

    /**************************************************************************
     * HELPER/MEDIATOR METHODS *
     *************************************************************************/
    public LatLng getCurrentLocation() {
        // Returns null when location permission is missing, no fix exists yet, or the map throws
        // IllegalStateException; map must already be set.
        LatLng latLng = null;
        try {
            if (PermissionsUtil.hasLocationPermissions(getAaaMapsApplicationContext().getApplicationContext())) {
                if (map.getMyLocation() != null) {
                    latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return latLng;
    }

    /**
     * Falls back to the last stored bearing, 0 at first, when permission is missing or the current
     * fix has no bearing.
     */
    public float getBearing() {
        float bearing = lastBearing;

        if (PermissionsUtil.hasLocationPermissions(getAaaMapsApplicationContext().getApplicationContext())) {
            if (map.getMyLocation() != null && map.getMyLocation().hasBearing()) {
                bearing = map.getMyLocation().getBearing();
                lastBearing = bearing;
            }
        }

        return bearing;
    }

    /**
     * Null bounds are ignored. CameraUpdateFactory.newLatLngBounds with padding needs the map view
     * to have been laid out, so this is meant to be called after layout.
     */
    public void zoomToLatLngBounds(LatLngBounds latLngBounds, int padding, boolean animateMoveToBounds) {
        if (latLngBounds != null) {
            if (animateMoveToBounds) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            }
        }
    }

    /**
     * Clears the keep-screen-on flag that the tracking methods set, then animates to the point and
     * dispatches ON_ZOOMED_TO_NEW_LOCATION with the given flag; a null latLng still clears the
     * flag but does nothing more.
     */
    public void zoomToLocation(LatLng latLng, float desiredZoom, Boolean shouldSendToRecentSearchContent) {
        if (this.mapFragmentView != null && this.mapFragmentView.isActivityAttached()) {
            Activity hostActivity = this.mapFragmentView.getHostActivity();

            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (latLng != null) {
                moveToLatLngZoom(latLng, desiredZoom);
                callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, shouldSendToRecentSearchContent);
            }
        }
    }

    /**
     * Follows the device with its heading: the current zoom is kept, the bearing comes from the
     * fix, and the screen is kept on. A fix without a bearing falls back to north-up
     * trackMyLocation, and a null location shows a toast.
     */
    public void trackMyLocationAndBearing(android.location.Location location) {
        if (map != null && this.map.getCameraPosition() != null && this.mapFragmentView != null && this.mapFragmentView.isActivityAttached()) {

            Activity hostActivity = this.mapFragmentView.getHostActivity();
            // have the map follow the user's location
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (location != null) {
                LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
                if (location.hasBearing()) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(coordinate)
                            .zoom(this.map.getCameraPosition().zoom)
                            .bearing(location.getBearing()).build();
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    // if we don't have bearing, drop to track location method
                    trackMyLocation(location);
                }
            } else {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.current_location_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public LocationTrackingState getTrackLocationState() {
        return locationTrackingState;
    }

    /**
     * The mode changes only when location permission is held and the my-location layer is enabled;
     * it then acts once at once with the current fix and broadcasts the new state. Otherwise the
     * mode stays as it was and a toast is shown.
     */
    public void setTrackLocationState(LocationTrackingState locationTrackingState) {
        if (PermissionsUtil.hasLocationPermissions(getAaaMapsApplicationContext().getApplicationContext())
                && (map != null && map.isMyLocationEnabled())) {
            this.locationTrackingState = locationTrackingState;
            android.location.Location syncLocation = map.getMyLocation();
            switch (this.locationTrackingState) {
                case ZOOM_TO_LOCATION:
                    zoomToMyLocation();
                    break;
                case TRACK_LOCATION:
                    trackMyLocation(syncLocation);
                    break;
                case TRACK_LOCATION_BEARING:
                    trackMyLocationAndBearing(syncLocation);
                    break;
            }

            sendLocationTrackingStateUpdate(locationTrackingState);
        } else {
            Toast.makeText(getAaaMapsApplicationContext().getApplicationContext(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes the mode and broadcasts it without moving the camera or checking permissions.
     */
    public void setTrackLocationStateOnly(final LocationTrackingState locationTrackingState) {
        this.locationTrackingState = locationTrackingState;
        sendLocationTrackingStateUpdate(locationTrackingState);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get it; the enum
     * travels as a Serializable extra.
     */
    private void sendLocationTrackingStateUpdate(final LocationTrackingState locationTrackingState) {
        Intent intent = new Intent("LOCATION_TRACKING_STATE");
        intent.putExtra("LOCATION_TRACKING_STATE_VALUE", locationTrackingState);
        LocalBroadcastManager.getInstance(getAaaMapsApplicationContext().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Animates to the current fix at a fixed zoom of 13.5 and dispatches ON_ZOOMED_TO_NEW_LOCATION
     * with true. Without permission it calls notifyNoLocationPermission; without a fix, or when
     * the map throws IllegalStateException, it shows a toast.
     */
    public void zoomToMyLocation() {
        if (mapFragmentView != null && mapFragmentView.isActivityAttached()) {

            Activity hostActivity = mapFragmentView.getHostActivity();

            if (hostActivity != null) {
                if (PermissionsUtil.hasLocationPermissions(hostActivity)) {
                    try {
                        if (map.getMyLocation() != null) {
                            moveToLatLngZoom(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()), 13.5F);
                            callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, true);
                        } else {
                            Toast.makeText(hostActivity, hostActivity.getString(R.string.current_location_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Toast.makeText(hostActivity, hostActivity.getString(R.string.current_location_not_found), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PermissionsUtil.notifyNoLocationPermission(hostActivity);
                }
            }
        }
    }

    public void zoomedOutAreaSearch() {
        callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_OUT_AREA_SEARCH, null);
    }

    /**
     * Re-centers on the current camera target at zoom 13.5 and dispatches
     * ON_ZOOMED_TO_NEW_LOCATION with false, where zoomToMyLocation sends true.
     */
    public void zoomToMapCenterLocation() {
        if (map != null && map.getCameraPosition() != null) {
            LatLng mapCenterLocation = map.getCameraPosition().target;
            if (mapCenterLocation != null) {
                moveToLatLngZoom(new LatLng(mapCenterLocation.latitude, mapCenterLocation.longitude), 13.5F);
                callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, false);
            }
        }
    }

    /**
     * Follows the device north-up: the bearing is reset to 0, the current zoom is kept and the
     * screen is kept on; a null location shows a toast.
     */
    public void trackMyLocation(android.location.Location location) {
        if (map != null && this.map.getCameraPosition() != null && this.mapFragmentView != null && this.mapFragmentView.isActivityAttached()) {

            Activity hostActivity = this.mapFragmentView.getHostActivity();
            // have the map follow the user's location
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (location != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(this.map.getCameraPosition().zoom)
                        .bearing(0.0F).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                Toast.makeText(hostActivity, hostActivity.getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The click radius comes from GlobalUtilities.getQueryRadius applied to the cached zoom, so it
     * follows the most recent camera change.
     */
    public void queryMapByLocation(LatLng latLng) {
        Float clickRadius = GlobalUtilities.getQueryRadius(getZoomLevel());
        queryMapManagers(MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, clickRadius);
    }

    public void injectViewInMapBubble(ViewBuilder viewBuilder) {
        mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
    }

    public void toggleAllCategoriesOff() {
        this.mapCategoriesRepo.toggleAllCategoriesOff();
    }

    /**
     * Toggles only when the category is currently off, so calling it for a category that is
     * already on leaves it on and posts no refresh.
     */
    public void toggleOnCategory(String categoryName) {
        Boolean categoryState = Boolean.valueOf(this.mapCategoriesRepo.getCategoryState(categoryName));
        if (!categoryState) {
            toggleCategory(categoryName);
        }
    }

    /**
     * Toggles each name in the repo, then posts one ON_REFRESH with null data after 500 ms; unlike
     * toggleCategory, the selected-category listener is not told.
     */
    public void toggleCategories(List<String> categoryNames) {
        for (String categoryName : categoryNames) {
            mapCategoriesRepo.toggleCategory(categoryName);
        }
        MapRefreshTask poiMapRefreshTask = new MapRefreshTask(null);
        handler.removeCallbacks(poiMapRefreshTask);
        handler.postDelayed(poiMapRefreshTask, 500);
    }

    public boolean toggleCategory(String categoryName) {
        // The repo returns the category's new state; when it turned off, its name becomes the
        // ON_REFRESH data, and when it turned on the data is null.
        Boolean categoryState = mapCategoriesRepo.toggleCategory(categoryName);
        Object pois = null;
        if (!categoryState) {
            pois = categoryName;
        }
        MapRefreshTask poiMapRefreshTask = new MapRefreshTask(pois);
        handler.removeCallbacks(poiMapRefreshTask);
        handler.postDelayed(poiMapRefreshTask, 500);
        // The listener is told at once, before the refresh posted 500 ms later has run.
        if (this.onSelectedCategoryListener != null) {
            this.onSelectedCategoryListener.onSelectedCategory(categoryName, categoryState);
        }
        return categoryState;
    }

    public boolean getRequestLoadingFlag() {
        return requestLoadingCounter > 0;
    }

    /**
     * synchronized guards the counter between threads, while indicator calls are posted to the UI
     * thread. Calls made while no activity is attached are ignored and leave the counter as it is.
     * Example: true, true, false leaves 1 with indicators shown once; one more false brings it to
     * 0 and hides them.
     */
    public synchronized void setRequestLoadingFlag(boolean mapLoading) {

        if (this.mapFragmentView != null && this.mapFragmentView.isActivityAttached()) {
            Activity hostActivity = this.mapFragmentView.getHostActivity();
            if (mapLoading) {
                requestLoadingCounter++;
                if(requestLoadingCounter == 1) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyShowLoadingIndicators(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
            } else {
                requestLoadingCounter--;
                // An unmatched false at 0 drops the counter to -1, still posts a hide, and then
                // resets the counter to 0.
                if( requestLoadingCounter <= 0) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyHideLoadingIndicators();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    requestLoadingCounter = 0;
                }

            }
            Log.i("aaaMapsController", "requestLoadingCounter: " + requestLoadingCounter);
        }

    }

    /**
     * A null or empty message uses the no-argument indicator call; setRequestLoadingFlag always
     * passes null.
     */
    private void notifyShowLoadingIndicators(String message) {
        for (LoadingIndicatorView contentLoadingIndicatorView : loadingIndicatorsViewSubscribers) {
            if (Strings.notEmpty(message)) {
                contentLoadingIndicatorView.showLoadingIndicator(message);
            } else {
                contentLoadingIndicatorView.showLoadingIndicator();
            }
        }
    }

    private void notifyHideLoadingIndicators() {
        for (LoadingIndicatorView contentLoadingIndicatorView : loadingIndicatorsViewSubscribers) {
            contentLoadingIndicatorView.hideLoadingIndicator();
        }
    }

    /**
     * Resets the counter without notifying indicators, so a shown indicator stays shown until a
     * later hide.
     */
    public void clearRequestFlag() {
        requestLoadingCounter = 0;
    }

    /**************************************************************************
     * PUBLIC METHODS *
     *************************************************************************/
    public MapFragmentView getFragmentView() {
        return this.mapFragmentView;
    }


    /**
     * Reads the four corners of the projection's visible region; the map must already be set.
     */
    public MapCameraBounds getMapCameraBounds() {
        MapCameraBounds mapCameraBounds = new MapCameraBounds();
        mapCameraBounds.setNearLeft(map.getProjection().getVisibleRegion().nearLeft);
        mapCameraBounds.setNearRight(map.getProjection().getVisibleRegion().nearRight);
        mapCameraBounds.setFarLeft(map.getProjection().getVisibleRegion().farLeft);
        mapCameraBounds.setFarRight(map.getProjection().getVisibleRegion().farRight);

        return mapCameraBounds;
    }

    public IMapCategoriesRepo getMapCategoriesRepo() {
        return mapCategoriesRepo;
    }

    /**
     * Returns null when latLng or the map is null.
     */
    public Point getScreenPointFromLatLon(final LatLng latLng) {
        Point point = null;

        if (latLng != null && map != null) {
            point = map.getProjection().toScreenLocation(latLng);
        }

        return point;
    }

    /**
     * The marker, circle, polyline and tile overlay helpers pass straight to the map, so setUpMap
     * must have run first.
     */
    public Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return map.addCircle(circleOptions);
    }

    public Polyline addPolyLine(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions tileOverlayOptions) {
        return map.addTileOverlay(tileOverlayOptions);
    }

    /**
     * Jumps without animation; unlike animateToLatLng, latLng must be non-null.
     */
    public void moveToLatLng(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        this.map.moveCamera(cameraUpdate);
    }

    public void animateToLatLng(LatLng latLng) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            this.map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Animates, because it delegates to animateToLatLngZoom; a null latLng does nothing.
     */
    public void moveToLatLngZoom(LatLng latLng, float zoom) {
        animateToLatLngZoom(latLng, zoom);
    }

    public void animateToLatLngZoom(LatLng latLng, float zoom) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            this.map.animateCamera(cameraUpdate);
        }
    }

    /**
     * The same 13.5 is used as the fixed zoom in zoomToMyLocation and zoomToMapCenterLocation.
     */
    public float getInitialZoomLevel() {
        return 13.5F;
    }

    public float getZoomLevel() {
        return googleZoomLevel;
    }

    /**
     * Truncates toward zero, so a zoom of 13.5 gives 13.
     */
    public int getZoomLevelInt() {
        return (int) googleZoomLevel;
    }

    /**
     * Matches the exact class, not subclasses; the first matching manager decides, and the result
     * is false when none is registered.
     */
    public boolean isManagerLoaded(final Class managerClasss) {
        boolean loaded = false;

        for (MapManager loadedMapManger : mapManagers) {
            if (loadedMapManger.getClass().equals(managerClasss)) {
                loaded = loadedMapManger.isFirstLoadComplete();
                break;
            }
        }

        return loaded;
    }

    /**
     * Final closing first saves the camera, when allowed, and then calls onClose(true) on each
     * manager; otherwise each gets onClose(false).
     */
    public void close(boolean isFinalizeClosing) {
        if (isFinalizeClosing) {
            callBackMapManagers(MapManagersCallBackType.ON_CLOSE_FINAL, null);
        } else {
            callBackMapManagers(MapManagersCallBackType.ON_CLOSE, null);
        }
    }

    public void refreshLayers() {
        refreshMapLayers(true);
    }

    /**
     * The satellite flag picks the map type and the traffic flag is applied directly; managers are
     * told only when refreshLayers asks for it.
     */
    private void refreshMapLayers(boolean shouldAlertMapManagers) {

        if (this.map != null) {
            MapLayersRepo mapLayersRepo = aaaMapsApplicationContext.getMapLayersRepo();
            if (mapLayersRepo.isSatellite()) {
                this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            this.map.setTrafficEnabled(mapLayersRepo.isTraffic());


            if (shouldAlertMapManagers) {
                // for now, reload everything
                callBackMapManagers(MapManagersCallBackType.ON_REFRESH_LAYERS, null);
            }
        }
    }

    /**
     * Each manager receives the location through onDroppedPin.
     */
    public void dropPinOnMap(GeocodedLocation callbackParam) {
        callBackMapManagers(MapManagersCallBackType.ON_DROP_PIN, callbackParam);
    }

    /**
     * The data is passed unchanged to every manager's hideItems.
     */
    public void hideItemsOnMap(Object callBackData) {
        callBackMapManagers(MapManagersCallBackType.ON_HIDE_ITEMS, callBackData);
    }

    /**
     * Returns true when no saved center exists (a center of exactly 0,0 counts as none) and leaves
     * the camera alone. Otherwise it moves without animation to the saved center and zoom and
     * returns false. Example: saved center 37.7,-122.4 at zoom 12 moves the camera there and
     * returns false.
     */
    public boolean moveToLastKnownPosition() {
        boolean shouldLaunchMyLocation;
        final LatLng lastScreenCenterLatLng = aaaMapsApplicationContext.getLastMapStateRepo().getLastScreenCenterLatLng();
        final Float zoomLevel = aaaMapsApplicationContext.getLastMapStateRepo().getZoomLevel();

        if ((lastScreenCenterLatLng.latitude != 0) || (lastScreenCenterLatLng.longitude != 0)) {
            shouldLaunchMyLocation = false;
            final CameraUpdate lastLocationZoomLevel = CameraUpdateFactory.newLatLngZoom(lastScreenCenterLatLng, zoomLevel);
            this.map.moveCamera(lastLocationZoomLevel);
        } else {
            shouldLaunchMyLocation = true;
        }

        return shouldLaunchMyLocation;
    }

    public boolean isDialogMode() {
        return isDialogMode;
    }

    public void setDialogMode(boolean dialogMode) {
        isDialogMode = dialogMode;
    }

    public int getInitialMenuLaunchItem() {
        return initialMenuLaunchItem;
    }

    public void setInitialMenuLaunchItem(int initialMenuLaunchItem) {
        this.initialMenuLaunchItem = initialMenuLaunchItem;
    }

    /**
     * Returns null before setUpMap or while the map has no camera position.
     */
    public LatLng getMapCenterLocation() {
        LatLng syncLocation = null;
        if (this.map != null && this.map.getCameraPosition() != null) {
            syncLocation = this.map.getCameraPosition().target;
        }
        return syncLocation;
    }

    public boolean isMapNull() {
        boolean returnValue = false;
        if (this.map == null) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Does nothing when the fragment's activity is detached.
     */
    public void addView(View view, FrameLayout.LayoutParams layoutParams) {
        if(getFragmentView().isActivityAttached()) {
            getFragmentView().addView(view, layoutParams);
        }
    }

    /**
     * Receives the category name and its new on/off state after each toggleCategory call.
     */
    public interface OnSelectedCategoryListener {
        void onSelectedCategory(String currentCategory, boolean currentState);
    }

    /**
     * show is called when the request count goes from 0 to 1, hide when it drops to 0 or below;
     * both run on the UI thread.
     */
    public interface LoadingIndicatorView {
        void showLoadingIndicator();

        void showLoadingIndicator(String message);

        void hideLoadingIndicator();
    }

    public enum MapMapManagersQueryType {
        GET_CLOSETS_ITEM
    }

    /**
     * ZOOM_TO_LOCATION zooms once to the device; TRACK_LOCATION follows it north-up;
     * TRACK_LOCATION_BEARING follows it with its heading.
     */
    public enum LocationTrackingState {
        ZOOM_TO_LOCATION,
        TRACK_LOCATION,
        TRACK_LOCATION_BEARING
    }

    /**************************************************************************
     * ENUMS, CLASS REFERENCES *
     *************************************************************************/
    enum MapManagersCallBackType {
        /**
         * Event kinds sent by callBackMapManagers; the matching manager method is chosen in its
         * switch.
         */
        ON_INIT_MAP,
        ON_CAMERA_CHANGE,
        ON_REFRESH,
        ON_REFRESH_LAYERS,
        ON_MARKER_SELECTED,
        ON_HIDE_ITEMS,
        ON_CLOSE,
        ON_CLOSE_FINAL,
        ON_DROP_PIN,
        ON_SHARED_CONTENT,
        ON_ZOOMED_TO_NEW_LOCATION,
        ON_ZOOMED_OUT_AREA_SEARCH
    }

    /**
     * Carries the category that was turned off, or null, as the ON_REFRESH data when it runs on
     * the handler.
     */
    private class MapRefreshTask implements Runnable {
        private Object offCategory;

        public MapRefreshTask(Object offCategory) {
            this.offCategory = offCategory;
        }

        @Override
        public void run() {
            callBackMapManagers(MapManagersCallBackType.ON_REFRESH, offCategory);
        }
    }

    /**
     * Both methods inflate the same layout with no parent; a non-null getInfoWindow result is used
     * by the map as the whole info window.
     */
    class LocalInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater layoutInflater;

        public LocalInfoWindowAdapter(Context context) {

            // The inflater is fetched once from the application context and reused for every
            // marker.
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getInfoContents(Marker marker) {

            View v = layoutInflater.inflate(R.layout.local_info_window, null);

            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View v = layoutInflater.inflate(R.layout.local_info_window, null);

            return v;
        }

    }
}
