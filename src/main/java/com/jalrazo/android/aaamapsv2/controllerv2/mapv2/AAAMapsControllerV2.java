/*
 * Wraps one Google Maps instance and fans its events out to a list of registered map managers, so
 * each manager reacts to init, camera moves, refreshes, taps, dropped pins, shared content and
 * close. `setUpMap` must run first: it stores the map, copies launch options from the
 * initialization bundle into shared repositories, installs the map listeners and defers
 * `ON_INIT_MAP` until the map has loaded. Camera moves are debounced on a main-thread handler,
 * then delivered as a camera-change callback followed by a refresh. Taps ask every manager for its
 * nearest item and show the winner's view in the fragment's business card container. A request
 * counter drives show/hide calls to loading indicator subscribers, and the camera center and zoom
 * are saved to `LastMapStateRepoV2` on each settled move and on final close.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.maplayers.MapLayersRepo;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.repository.sharedcontent.SharedContentRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.AAAMapsApplicationContextImplV2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A non-child instance registers itself with the location repository in its constructor, so that
 * repository can reach back into this controller.
 */
public class AAAMapsControllerV2 {

    //Google map instance
    private GoogleMap map;

    /**
     * Source of every repository and of the application `Context` used by this controller.
     */
    private final AAAMapsApplicationContext aaaMapsApplicationContext;
    private IMapCategoriesRepo mapCategoriesRepo;
    private MyLocationRepoV2 myLocationRepoV2;

    //List map managers
    private List<MapManagerV2> mapManagers;

    /**
     * Starts at `getInitialZoomLevel()` (13.5) and is updated on every raw camera change, before
     * the debounced manager callbacks run. `getZoomLevel` therefore reflects the newest camera
     * even while a refresh is still pending.
     */
    private float googleZoomLevel;


    /**
     * Bound to the main looper, so the debounced camera callback and category refresh tasks always
     * run on the UI thread, whatever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Debounce window in milliseconds between the last camera change and the manager callbacks.
     */
    private final int mapSettleTimeOut = 50;
    /**
     * Set to true by `ON_INIT_MAP` when the first load starts from the last known or current
     * position.
     */
    private boolean loadFirstFromLocation = false;

    private MapFragmentViewV2 mapFragmentView;
    /**
     * A child instance does not register with the location repository and never triggers
     * `updateRoutePager` from `setUpMap`.
     */
    private boolean isChildMode;
    /**
     * May be null. When it is null, `setUpMap` skips all bundle-driven setup, including
     * `setupInitialCategories`, which reads it without a null check.
     */
    private Bundle initializationBundle;

    /**
     * Receivers of the show/hide calls made by the request counter in `setRequestLoadingFlag`.
     */
    private List<LoadingIndicatorView> loadingIndicatorsViewSubscribers;

    /**
     * Told about camera changes after all managers have received `onCameraChange`.
     */
    private MapWrapperFrameLayoutChangeListenerV2 mapWrapperFrameLayoutChangeListener;

    void setMapWrapperFrameLayoutChangeListener(MapWrapperFrameLayoutChangeListenerV2 mapWrapperFrameLayoutChangeListener) {
        this.mapWrapperFrameLayoutChangeListener = mapWrapperFrameLayoutChangeListener;
    }

    public void pauseMap(){
        // Dispatches synchronously to every non-null manager's `onPauseMap`.
        callBackMapManagers(MapManagersCallBackType.ON_PAUSE_MAP, null);
    }
    public void resumeMap(){
        callBackMapManagers(MapManagersCallBackType.ON_RESUME_MAP, null);
    }

    private OnSelectedCategoryListener onSelectedCategoryListener;

    interface OnSelectedCategoryListener {
        void onSelectedCategory(String category, boolean isEnabled);
    }

    /**
     * Carries the category that was just switched off, or null, into each manager's `onRefreshMap`
     * when the task runs on the handler.
     */
    private class MapRefreshTask implements Runnable {

        private Object offCategory;

        MapRefreshTask(Object offCategory){
            this.offCategory = offCategory;
        }

        @Override
        public void run() {
            callBackMapManagers(MapManagersCallBackType.ON_REFRESH, offCategory);
        }
    }

    public OnSelectedCategoryListener getOnSelectedCategoryListener() {
        return onSelectedCategoryListener;
    }

    public void setOnSelectedCategoryListener(OnSelectedCategoryListener onSelectedCategoryListener) {
        this.onSelectedCategoryListener = onSelectedCategoryListener;
    }

    /**
     * If the host activity is not attached, the view is not added and nothing is reported.
     */
    public void addView(View view, FrameLayout.LayoutParams layoutParams) {
        if (getFragmentView().isActivityAttached()) {
            getFragmentView().addView(view, layoutParams);
        }
    }

    /**
     * Returns null before `setUpMap`, or while the map has no camera position.
     */
    public LatLng getMapCenterLocation(){
        if (map != null && map.getCameraPosition() != null) {
            return map.getCameraPosition().target;
        }
        return null;
    }

    /**
     * Returns null for a null position, before setup, or when no projection is available.
     */
    public Point toScreenLocation(LatLng latLng) {
        if (latLng != null && map != null && map.getProjection() != null) {
            return map.getProjection().toScreenLocation(latLng);
        }
        return null;
    }

    /**
     * Subscribers receive one show call when the request counter rises from 0 to 1, and one hide
     * call when it falls back to 0 or below.
     */
    public interface LoadingIndicatorView {
        void showLoadingIndicator();
        void showLoadingIndicator(String message);
        void hideLoadingIndicator();
    }

    /**
     * The repositories are fetched once here. The location repository is cast to
     * `MyLocationRepoV2`, so the context must supply that type.
     */
    public AAAMapsControllerV2(AAAMapsApplicationContext aaaMapsApplicationContext, MapFragmentViewV2 mapFragmentView, boolean isChildMode, Bundle initializationBundle) {
        this.mapFragmentView = mapFragmentView;
        this.isChildMode = isChildMode;
        this.mapManagers = new ArrayList<>();
        this.loadingIndicatorsViewSubscribers  = new ArrayList<>(2);
        this.googleZoomLevel = getInitialZoomLevel();
        this.initializationBundle  = initializationBundle;
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
        this.mapCategoriesRepo = this.aaaMapsApplicationContext.getIMapCategoriesRepo();
        this.myLocationRepoV2 = (MyLocationRepoV2)this.aaaMapsApplicationContext.getMyLocationRepoV2();
        if(!isChildMode) {
            this.myLocationRepoV2.setAaaMapsController(this);  //register this controller with the location repo
        }


    }

    /**
     * `ArrayList.add` accepts duplicates; a view registered twice gets every show and hide call
     * twice, and each unregister call removes only one entry.
     */
    public void registerContentLoadingIndicatorViews(LoadingIndicatorView loadingIndicatorView){
        this.loadingIndicatorsViewSubscribers.add(loadingIndicatorView);
    }

    public void unregisterContentLoadingIndicatorView(LoadingIndicatorView loadingIndicatorView){
        this.loadingIndicatorsViewSubscribers.remove(loadingIndicatorView);
    }

    public AAAMapsApplicationContext getAaaMapsApplicationContext() {
        return aaaMapsApplicationContext;
    }

    public MapFragmentViewV2 getFragmentView() {
        return mapFragmentView;
    }





    //MAP MANAGERS CALL BACKS
    public void registerMapManager(MapManagerV2 mapManagerV2) {
        // The back reference is set before the manager joins the list, so it can already use the
        // controller when the next dispatch reaches it.
        mapManagerV2.setAAAMapsController(this);
        mapManagers.add(mapManagerV2);

    }

    public void unRegisterMapManager(MapManagerV2 mapManagerV2) {
        mapManagers.remove(mapManagerV2);
    }

    /**
     * Each value selects one branch of `callBackMapManagers`, which decides what `data` carries:
     * the init bundle, an off category, a `GeocodedLocation`, a `SharedContentEvent` or a
     * `Boolean`.
     */
    private enum MapManagersCallBackType {
        ON_INIT_MAP,
        ON_RESUME_MAP,
        ON_PAUSE_MAP,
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
        ON_ZOOM_TO_MY_LOCATION,
        ON_MAP_MY_LOCATION_TRACKING
    }

    /**
     * Posted with the debounce delay. `ON_CAMERA_CHANGE` runs first so managers have the new zoom
     * and bounds before `ON_REFRESH` asks them to reload, with null as the off category.
     */
    private Runnable onCameraChangeRunnable = new Runnable() {
        @Override
        public void run() {
            callBackMapManagers(MapManagersCallBackType.ON_CAMERA_CHANGE, null);
            callBackMapManagers(MapManagersCallBackType.ON_REFRESH, null);
        }
    };


    /**
     * Central dispatcher for all manager callbacks. Null entries in the manager list are skipped
     * in every branch. Some branches also update controller state or the last-map-state
     * repository.
     */
    private void callBackMapManagers(MapManagersCallBackType mapManagersCallBackType, Object data) {

        if(map == null && mapManagers == null) return;

        boolean isFirstLoad = false;

        switch (mapManagersCallBackType) {
            case ON_INIT_MAP:
                // For example, a `MAP_IT` launch clears `shouldMoveToCurrentLocationOnMapLoad`,
                // and a shared event sets `wasLaunchedWithSharedLocation`; either makes this
                // false, so the camera stays where the launch put it.
                isFirstLoad = !wasLaunchedWithSharedLocation && isShouldMoveToCurrentLocationOnMapLoad();
                if (isFirstLoad) {
                    // On a first-ever load, this only clears the repository flag and does not
                    // move. On later loads, it jumps to the center and zoom saved at the last
                    // final close.
                    moveToLastKnownPosition(true);
                    setLoadFirstFromLocation(true);
                }

                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null)
                        mapManagerV2.onInitMap(data);
                }
                // On the first-load path, this method does not send the `SHOW_MAIN_MAP` broadcast.
                if (!isFirstLoad && !wasLaunchedWithSavedRoute) {
                    notifyShowMap();
                }
                break;
            case ON_RESUME_MAP:

                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null)
                        mapManagerV2.onResumeMap();
                }
                break;
            case ON_PAUSE_MAP:

                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null)
                        mapManagerV2.onPauseMap();
                }
                break;
            case ON_CAMERA_CHANGE:

                //Map data filtering
                for (MapManagerV2 mapManagerV2 : mapManagers) {

                    // Managers are skipped while there is no camera position, but the listener and
                    // persistence steps below still run.
                    if (map == null || map.getCameraPosition() == null) {
                        continue;
                    }

                    if (mapManagerV2 != null && getMapCameraBounds() != null) {
                        // Each manager gets a new `MapCameraBounds` built from a fresh projection
                        // read, so a manager's own instance is not shared with the next manager.
                        MapCameraBounds mapCameraBounds = new MapCameraBounds(getMapCameraBounds());
                        mapManagerV2.onCameraChange(map.getCameraPosition().zoom, mapCameraBounds);
                    }
                }
                if (mapWrapperFrameLayoutChangeListener != null) {
                    mapWrapperFrameLayoutChangeListener.onCameraChange();
                }

                if(map != null && map.getCameraPosition() != null){

                    LastMapStateRepoV2 lastMapStateRepo = (LastMapStateRepoV2)aaaMapsApplicationContext.getLastMapStateRepoV2();
                    // Live values are written on every settled camera change. They are kept apart
                    // from the center and zoom saved on final close, which
                    // `moveToLastKnownPosition` reads.
                    lastMapStateRepo.setLastLiveScreenCenterLatLng(map.getCameraPosition().target);
                    lastMapStateRepo.setLastLiveZoomLevel(map.getCameraPosition().zoom);
                }

                break;
            case ON_REFRESH_LAYERS:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    // Unlike `ON_CAMERA_CHANGE`, this branch re-checks the map and camera inside
                    // the condition for each manager.
                    if (map != null && mapManagerV2 != null &&
                            map.getCameraPosition() != null &&
                            getMapCameraBounds() != null) {
                        MapCameraBounds mapCameraBounds = new MapCameraBounds(getMapCameraBounds());
                        mapManagerV2.onRefreshLayers(map.getCameraPosition().zoom, mapCameraBounds);
                    }
                }
                break;
            case ON_REFRESH:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) mapManagerV2.onRefreshMap(data);
                }
                break;
            case ON_HIDE_ITEMS:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) mapManagerV2.hideItems(data);
                }
                break;
            case ON_CLOSE:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 !=  null) mapManagerV2.onClose(false);
                }
                break;
            case ON_CLOSE_FINAL:

                // Saves the center and zoom before the managers close, so the next `ON_INIT_MAP`
                // can restore them through `moveToLastKnownPosition`.
                if(map != null && map.getCameraPosition() != null){

                    LastMapStateRepoV2 lastMapStateRepo = (LastMapStateRepoV2)aaaMapsApplicationContext.getLastMapStateRepoV2();
                    lastMapStateRepo.setLastScreenCenterLatLng(map.getCameraPosition().target);
                    lastMapStateRepo.setZoomLevel(map.getCameraPosition().zoom);
                }

                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) mapManagerV2.onClose(true);
                }
                break;
            case ON_DROP_PIN:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) mapManagerV2.onDroppedPin((GeocodedLocation)data);
                }
                break;
            case ON_SHARED_CONTENT:

                // Set before managers are notified, so an `ON_INIT_MAP` that runs afterwards skips
                // the move to the last position.
                this.wasLaunchedWithSharedLocation = true;

                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) {
                        mapManagerV2.onContentShared((SharedContentEvent) data);
                    }
                }
                break;
            case ON_ZOOMED_TO_NEW_LOCATION:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) {
                        boolean calledFromHoldingCard = false;
                        // Null or a non-`Boolean` value counts as false; `zoomToLocation` passes
                        // its nullable `isCancellable` here, so null becomes false.
                        if(data instanceof Boolean){
                            calledFromHoldingCard = (Boolean) data;
                        }
                        mapManagerV2.onZoomedToNewLocation(calledFromHoldingCard);
                    }
                }
                break;
            case ON_ZOOM_TO_MY_LOCATION:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) {
                        // Always passes true, whatever `data` the caller sent.
                        mapManagerV2.onZoomToMyLocation(true);
                    }
                }
                break;
            case ON_MAP_MY_LOCATION_TRACKING:
                for (MapManagerV2 mapManagerV2 : mapManagers) {
                    if (mapManagerV2 != null) {
                        mapManagerV2.onMapMyLocationTracking(data);
                    }
                }
                break;
        }
    }

    /**
     * Get a snapshot of the current map state in a callback
     * @param snapshotReadyCallback The callback
     */
    public void getMapSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback){

        // Does nothing when the map is not set up or the callback is null, so the callback is then
        // never invoked.
        if(map != null && snapshotReadyCallback != null){

            map.snapshot(snapshotReadyCallback);
        }
    }

    //MAP MANAGERS QUERIES
    enum MapMapManagersQueryType {
        GET_CLOSETS_ITEM
    }

    /**
     * Splits managers into POI managers (`MapPoiBaseManagerV2`) and all others, and keeps the
     * smallest distance in each group. The strict `<` keeps the earlier registered manager on a
     * tie. For example, POI distances 30 and 12 and a non-POI distance 50 give a non-POI winner,
     * because the non-POI group is checked first below. A null result or null distance from a
     * non-POI manager is ignored.
     */
    void queryMapManagers(MapMapManagersQueryType mapMapManagersQueryType, Object data1, Object data2) {

        switch (mapMapManagersQueryType) {
            case GET_CLOSETS_ITEM:
                ItemDistance closestPoiItemDistance = null;
                ItemDistance closestNonPoiItemDistance = null;
                MapManagerV2 closestItemPoiManagerV2 = null;
                MapManagerV2 closestItemNonPoiManagerV2 = null;

                // `data1` must be a `LatLng` and `data2` a `Float`, or these casts throw.
                LatLng queryLatLng = (LatLng) data1;
                Float queryRadius = (Float) data2;

                for (MapManagerV2 mapManagerV2 : mapManagers) {

                    if (mapManagerV2 != null && mapManagerV2 instanceof MapPoiBaseManagerV2) {
                        ItemDistance itemDistance;

                        itemDistance = mapManagerV2.getClosestDistanceToLatLng(queryLatLng, queryRadius, false);

                        if (itemDistance != null && itemDistance.getDistance() != null) {
                            if (closestPoiItemDistance == null || (itemDistance.getDistance() < closestPoiItemDistance.getDistance())) {
                                closestItemPoiManagerV2 = mapManagerV2;
                                closestPoiItemDistance = itemDistance;
                            }
                       }else if(itemDistance != null && "CLUSTER_ACTION".equals(itemDistance.getTag())){

                            closestItemPoiManagerV2 = mapManagerV2;
                            closestPoiItemDistance = itemDistance;
                        }


                    } else if (mapManagerV2 != null) {
                        ItemDistance itemDistance = mapManagerV2.getClosestDistanceToLatLng(queryLatLng, queryRadius, false);
                        if (itemDistance != null && itemDistance.getDistance() != null) {
                            if (closestNonPoiItemDistance == null || (itemDistance.getDistance() < closestNonPoiItemDistance.getDistance())) {
                                closestItemNonPoiManagerV2 = mapManagerV2;
                                closestNonPoiItemDistance = itemDistance;
                            }
                        }
                    }


                }

                //Non-POI items take priority over POI items
                if (closestItemNonPoiManagerV2 != null) {
                    // A non-POI winner is asked for its bubble view with a null action; a null
                    // builder leaves the container as it is.
                    ViewBuilder viewBuilder = closestItemNonPoiManagerV2.getMapBubbleViewBuilder(queryLatLng, queryRadius, null);
                    if (viewBuilder != null) {
                        mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
                    }
                } else if (closestItemPoiManagerV2 != null ) {
                    if (closestPoiItemDistance.getDistance() != null) {
                        ViewBuilder viewBuilder = closestItemPoiManagerV2.getMapBubbleViewBuilder(queryLatLng, queryRadius, null);
                        if (viewBuilder != null) {
                            mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
                        }
                    } else if ("CLUSTER_ACTION".equals(closestPoiItemDistance.getTag())) {
                        //Forward the cluster action to the POI manager
                        closestItemPoiManagerV2.getMapBubbleViewBuilder(queryLatLng, queryRadius, "CLUSTER_ACTION");
                    }
                } else {
                    // Nothing found within the radius, so the container is cleared.
                    mapFragmentView.showViewInBusinessCardViewContainer(null);
                }
                break;
        }
    }


    /**
     * `popLatestEvent` removes the event, so one event is dispatched at most once. Returns true
     * only when an event was dispatched.
     */
    public boolean verifySharedContent() {

        SharedContentEvent sharedContentEvent = SharedContentRepo.getInstance().popLatestEvent();

        if (sharedContentEvent != null) {
            Log.d("aaaMapsController", "A share event was sent!");
            callBackMapManagers(MapManagersCallBackType.ON_SHARED_CONTENT, sharedContentEvent);
            return true;
        }
        return false;
    }


    //VIEW INFO WINDOWS
    private class LocalInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        LayoutInflater layoutInflater;

        LocalInfoWindowAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getInfoContents(Marker marker) {

            return layoutInflater.inflate(R.layout.local_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            return layoutInflater.inflate(R.layout.local_info_window, null);
        }
    }

    void dismissBusinessCardView(){
        // The card is cleared only when it exists and holds no geocoded location, so a card
        // showing a location stays open.
        if(mapFragmentView != null && mapFragmentView.getBusinessCard() != null && mapFragmentView.getBusinessCard().getGeocodedLocation() == null) {
            mapFragmentView.showViewInBusinessCardViewContainer(null);
        }
    }

    private boolean wasLaunchedWithSavedRoute = false;

    /**
     * Set by `ON_SHARED_CONTENT`; makes `ON_INIT_MAP` skip the move to the last known position.
     */
    boolean wasLaunchedWithSharedLocation = false;

    /**
     * Cleared by launch actions that come with a target, and by `MAP_IT`. While true,
     * `ON_INIT_MAP` starts from the last known position.
     */
    private boolean shouldMoveToCurrentLocationOnMapLoad = true;

    public void clearDroppedPin(){
        for (MapManagerV2 mapManagerV2 : mapManagers) {
            if (mapManagerV2 != null)
                mapManagerV2.clearDroppedPin();
        }
    }
    /**
     * Order matters. The map is stored and checked, the bundle options go into the repositories,
     * the map is cleared and configured, listeners and layers are applied, `ON_INIT_MAP` is
     * deferred to map load, and shared content is checked last.
     */
    public void setUpMap(GoogleMap googleMap, boolean enableMyLocation)
    {

        this.map = googleMap;
        if (map == null) {
            // The field is already assigned when this throws, so a later `isMapNull()` still
            // returns true.
            throw new IllegalArgumentException("A Google Map instance is needed so this controller functions properly");
        }
        LatLng routeToLatLng = null;

        //Set parameters
        int[] mapPadding = new int[]{0, 0, 0, 0};

        if(initializationBundle != null) {
            // A missing key reads as false, so a bundle without these keys turns every avoid
            // option off rather than keeping earlier repository values.
            boolean avoidHighways = initializationBundle.getBoolean("AVOID_HIGHWAYS");
            boolean avoidTolls = initializationBundle.getBoolean("AVOID_TOLLS");
            boolean avoidFerries = initializationBundle.getBoolean("PARAMETER_AVOID_FERRIES");
            RouteOptionsRepo routeOptionsRepo = getAaaMapsApplicationContext().getRouteOptionsRepo();
            routeOptionsRepo.setAvoidFerries(avoidFerries);
            routeOptionsRepo.setAvoidHighways(avoidHighways);
            routeOptionsRepo.setAvoidTolls(avoidTolls);

            boolean showConstructionsLayer = initializationBundle.getBoolean("SHOW_CONSTRUCTIONS");
            boolean showSatelliteLayer = initializationBundle.getBoolean("SHOW_SATELLITE");
            boolean showScenicBywaysLayer = initializationBundle.getBoolean("SHOW_SCENIC_BYWAYS");
            boolean showTraffic = initializationBundle.getBoolean("SHOW_TRAFFIC");

            MapLayersRepo mapLayersRepo = getAaaMapsApplicationContext().getMapLayersRepo();
            mapLayersRepo.setConstruction(showConstructionsLayer);
            mapLayersRepo.setSatellite(showSatelliteLayer);
            mapLayersRepo.setScenicByway(showScenicBywaysLayer);
            mapLayersRepo.setTraffic(showTraffic);

            SortSettingsStateRepo sortSettingsStateRepo = getAaaMapsApplicationContext().getSortSettingsStateRepo();
            String distanceUnits = initializationBundle.getString("DISTANCE_UNITS");
            if (Strings.notEmpty(distanceUnits)) {
                // `valueOf` throws `IllegalArgumentException` for a name that is not a constant of
                // the enum. An empty or null string skips the update.
                DistanceUnits distance = DistanceUnits.valueOf(distanceUnits);
                sortSettingsStateRepo.setDistanceUnits(distance);
                routeOptionsRepo.setIsMiles(DistanceUnits.MILES.equals(distance));
            }

            String preferredGasGrade = initializationBundle.getString("PREFERRED_GAS_GRADE");
            if (Strings.notEmpty(preferredGasGrade)) {
                PreferredGasGrade gasGrade = PreferredGasGrade.valueOf(preferredGasGrade);
                sortSettingsStateRepo.setPreferredGasGrade(gasGrade);
            }


            // Padding is applied only for an array of exactly four values, in the order left, top,
            // right, bottom that `setPadding` expects. Without the key, the default is 10 dp on
            // each side, converted to pixels.
            if(initializationBundle.getIntArray("MAP_PADDING") != null){
                mapPadding = initializationBundle.getIntArray("MAP_PADDING");
                if (mapPadding.length == 4) {
                    map.setPadding(mapPadding[0], mapPadding[1], mapPadding[2], mapPadding[3]);
                }
            }else{
                Context ctx = aaaMapsApplicationContext.getApplicationContext();
                mapPadding = new int[] {
                        (int)UIUtils.convertDpToPixel(10, ctx),
                        (int)UIUtils.convertDpToPixel(10, ctx),
                        (int)UIUtils.convertDpToPixel(10, ctx),
                        (int)UIUtils.convertDpToPixel(10, ctx)
                };
                if (mapPadding.length == 4) {
                    map.setPadding(mapPadding[0], mapPadding[1], mapPadding[2], mapPadding[3]);
                }
            }


            //Set bundle(initializationBundle) actions in settings
            String mappingAction = initializationBundle.getString("MAPPING_ACTION");
            // Every branch except `ROUTE` applies the bundle's categories. A `LATLNG` becomes
            // either a pending click for the marker repository or an immediate camera move.
            // `MAP_IT` clears the move-on-load flag even without a `LATLNG`. Each other branch
            // clears it only when a position is present.
            if("MAP_IT".equals(mappingAction)){
                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
                }
                shouldMoveToCurrentLocationOnMapLoad = false;
            }else if("ROUTE".equals(mappingAction)){

                // A non-null route target also stops `setUpMap` from updating the route pager at
                // its end.
                routeToLatLng = initializationBundle.getParcelable("LATLNG");
                if (routeToLatLng != null) {
                    CurrentItineraryRouteRepoV2 currentItineraryRouteRepo = (CurrentItineraryRouteRepoV2)aaaMapsApplicationContext.getCurrentItineraryRouteRepoV2();
                    currentItineraryRouteRepo.setPendingRouteToLocation(routeToLatLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;

                }


            }else if("DIRECTIONS".equals(mappingAction)){
                // The number is only stored for `getInitialMenuLaunchItem`.
                setInitialMenuLaunchItem(4);
                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    moveToLatLng(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }else if("SAVED_PLACES".equals(mappingAction)){
                setInitialMenuLaunchItem(7);
                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }else if("SAVED_TRIPS".equals(mappingAction)){
                setInitialMenuLaunchItem(8);
                setupInitialCategories();


                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }else if("TRAVEL_GUIDES".equals(mappingAction)){
                setInitialMenuLaunchItem(6);
                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }else if("DRIVE_TRIPS".equals(mappingAction)){
                setInitialMenuLaunchItem(5);

                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {

                    aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingLatLngClick(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }else{

                // No action, or an unrecognised one, moves the camera directly to `LATLNG` at the
                // current zoom.
                setupInitialCategories();

                LatLng latLng = initializationBundle.getParcelable("LATLNG");
                if (latLng != null) {
                    moveToLatLng(latLng);
                    shouldMoveToCurrentLocationOnMapLoad = false;
                }
            }
        }

        // Removes any markers, shapes and overlays on the map. The camera move made above is not
        // affected.
        map.clear();
        if (enableMyLocation) {
            Context ctx = getAaaMapsApplicationContext().getApplicationContext();
            // Both fine and coarse permissions must be granted, or the my-location layer stays off
            // without any notice.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(enableMyLocation);
            }
        }
        // The built-in location button and zoom controls are hidden whatever `enableMyLocation`
        // is.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setInfoWindowAdapter(new LocalInfoWindowAdapter(aaaMapsApplicationContext.getApplicationContext()));

        initEvents();

        //Force refresh of traffic/mapType
        refreshMapLayers(false);

        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The bundle, possibly null, reaches every manager's `onInitMap` once the map has
                // loaded.
                callBackMapManagers(MapManagersCallBackType.ON_INIT_MAP, initializationBundle);
            }
        });

        // `verifySharedContent` is evaluated first and always runs, popping any pending event. The
        // pager updates only when no event was shared, the instance is not a child and no route
        // target was set.
        if(!verifySharedContent() && !this.isChildMode && routeToLatLng == null){
            mapFragmentView.updateRoutePager();
        }
    }

    /**
     * Reads the bundle without a null check, so it must only run with a non-null bundle.
     * `PERSIST_CATEGORIES` defaults to true. A non-empty `CATEGORIES` array overrides `CATEGORY`,
     * because it turns everything off again. For example, `CATEGORY` "a" with `CATEGORIES`
     * ["b","c"] leaves only b and c on.
     */
    private void setupInitialCategories() {
        boolean persistCategories = initializationBundle.getBoolean("PERSIST_CATEGORIES", true);
        getMapCategoriesRepo().setPersistCategoryToggleState(persistCategories);

        String singleCategory = initializationBundle.getString("CATEGORY");
        if(singleCategory != null) {
            getMapCategoriesRepo().toggleAllCategoriesOff();
            getMapCategoriesRepo().toggleCategory(singleCategory);
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(new String[]{singleCategory});
        }

        String[] moreCategories = initializationBundle.getStringArray("CATEGORIES");
        if(moreCategories != null && moreCategories.length > 0){
            getMapCategoriesRepo().toggleAllCategoriesOff();
            for (String category : moreCategories) {
                getMapCategoriesRepo().toggleCategory(category);
            }
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(moreCategories);
        }else if(moreCategories != null && moreCategories.length == 0){
            //empty array always disables everything
            getMapCategoriesRepo().toggleAllCategoriesOff();
            aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo().setPendingCategoriesOnlyOn(null);
        }
    }

    public float getInitialZoomLevel(){
        return 13.5f;
    }


    /**
     * Installs the camera, marker, tap and long-press listeners. Each tap-style listener first
     * dismisses closeable views.
     */
    private void initEvents() {
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (map != null && map.getCameraPosition() != null) {
                    googleZoomLevel = map.getCameraPosition().zoom;

                    // Each camera change cancels the pending run and schedules a new one. For
                    // example, changes at 0, 20 and 40 ms lead to one callback at about 90 ms.
                    handler.removeCallbacks(onCameraChangeRunnable);
                    handler.postDelayed(onCameraChangeRunnable, mapSettleTimeOut);
                }
            }

        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            boolean doNotMoveCameraToCenterMarker = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                mapFragmentView.dismissCloseableViews();
                queryMapByLocation(marker.getPosition());

                //Event handled, do not show info window
                return doNotMoveCameraToCenterMarker;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mapFragmentView.dismissCloseableViews();
                queryMapByLocation(latLng);
            }
        });

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                mapFragmentView.dismissCloseableViews();

                // Long presses skip the nearest-item query and hand the coordinate to the fragment
                // view.
                mapFragmentView.mapLongClickCoordinate(latLng);
            }
        });

    }

    /**
     * Notifies the managers only; the camera is not moved here.
     */
    public void signalBeforeZoomedToNewLocation(boolean calledFromHoldingCard){
        callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, calledFromHoldingCard);
    }

    public void zoomToLatLngBounds(LatLngBounds latLngBounds, int padding, boolean animate) {

        // A null bounds value is ignored. `padding` is in pixels, as `newLatLngBounds` expects.
        if (latLngBounds != null) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            }
        }
    }

    public void zoomToLocation(LatLng latLng, float zoomLevel, Boolean isCancellable) {


        //Prevents crash due to activity not being available
        if (mapFragmentView == null || !mapFragmentView.isActivityAttached()) {
            return;
        }

        // Clears the host window's keep-screen-on flag before any null check on the position.
        mapFragmentView.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (latLng != null) {
            // Always animates; the managers are notified right after the animation starts, not
            // when it ends.
            moveToLatLngZoom(latLng, zoomLevel, true);

            callBackMapManagers(MapManagersCallBackType.ON_ZOOMED_TO_NEW_LOCATION, isCancellable);
        }

    }

    public enum LocationTrackingState {ZOOM_TO_LOCATION, TRACK_LOCATION, TRACK_LOCATION_BEARING}

    /**
     * This value is only stored and returned; no code shown reads it to move the camera.
     */
    public LocationTrackingState getTrackLocationState() {
        return locationTrackingState;
    }

    public void setTrackLocationStateOnly(LocationTrackingState state) {
        locationTrackingState = state;
    }

    private LocationTrackingState locationTrackingState = LocationTrackingState.ZOOM_TO_LOCATION;

    public boolean isLoadFirstFromLocation() {
        return loadFirstFromLocation;
    }

    public void setLoadFirstFromLocation(boolean loadFirstFromLocation) {
        this.loadFirstFromLocation = loadFirstFromLocation;
    }

    public void zoomToMyLocation() {

        if (mapFragmentView == null || !mapFragmentView.isActivityAttached()) {
            return;
        }

        final FragmentActivity hostActivity = mapFragmentView.getHostActivity();
        if (hostActivity == null) {
            return;
        }

        //Check permission before requesting location
        if (PermissionsUtil.hasLocationPermissions(hostActivity)) {
            callBackMapManagers(MapManagersCallBackType.ON_ZOOM_TO_MY_LOCATION, true);
        } else {
            PermissionsUtil.notifyNoLocationPermission(hostActivity);
        }
    }

    //ADVANCED SEARCHES
    void queryMapByLocation(LatLng clickedLatLng) {

        //Find the query radius of the marker
        Float queryRadius = GlobalUtilities.getQueryRadius(getZoomLevel());
        queryMapManagers(MapMapManagersQueryType.GET_CLOSETS_ITEM, clickedLatLng, queryRadius);
    }

    void injectViewInMapBubble(ViewBuilder viewBuilder) {
        //Inject views in current map bubble
        mapFragmentView.showViewInBusinessCardViewContainer(viewBuilder);
    }

    public IMapCategoriesRepo getMapCategoriesRepo() {
        return mapCategoriesRepo;
    }

    public void toggleAllCategoriesOff(){
        mapCategoriesRepo.toggleAllCategoriesOff();
    }

    public void toggleOnCategory(String category) {
        // Toggles only when the current state is not on, so repeated calls leave the category on.
        if(!Boolean.valueOf(mapCategoriesRepo.getCategoryState(category))) {
            toggleCategory(category);
        }
    }



    /**
     * Flips each category rather than setting it on, so a category listed twice ends where it
     * started. The refresh runs 500 ms later with no off category, and the selection listener is
     * not called.
     */
    public void toggleCategories(List<String> categories) {
        for(String category : categories) {
            mapCategoriesRepo.toggleCategory(category);
        }
        Runnable mapRefreshTask = new MapRefreshTask(null);
        //Refresh the map after a short delay
        handler.removeCallbacks(mapRefreshTask);
        handler.postDelayed(mapRefreshTask, 500);
    }

    /**
     * Returns the category's new state. When the category was switched off, its name goes to the
     * managers' `onRefreshMap` after 500 ms, and the listener then receives the same state.
     */
    private boolean toggleCategory(String category) {
        Boolean isNowOn = mapCategoriesRepo.toggleCategory(category);
        Object offCategory = null;
        if(!isNowOn) {
            offCategory = category;
        }
        Runnable mapRefreshTask = new MapRefreshTask(offCategory);
        //Refresh the map after a short delay
        handler.removeCallbacks(mapRefreshTask);
        handler.postDelayed(mapRefreshTask, 500);

        if (onSelectedCategoryListener != null) {
            onSelectedCategoryListener.onSelectedCategory(category, isNowOn);
        }

        return isNowOn;
    }

    public boolean isShouldMoveToCurrentLocationOnMapLoad() {
        return shouldMoveToCurrentLocationOnMapLoad;
    }

    //LOADING STATE MANAGEMENT
    private int requestLoadingCounter = 0;

    public boolean getRequestLoadingFlag() {

        return requestLoadingCounter > 0;
    }


    /**
     * Reference counter for overlapping requests. Two starts raise it to 2 with a single show; the
     * first end leaves 1; the second reaches 0 and hides. An extra end call drops it to -1, hides
     * again and resets it to 0. Calls made while the activity is detached do not change the
     * counter.
     */
    synchronized void setRequestLoadingFlag(boolean newValue) {

        //Prevents crash due to activity not being available
        if (mapFragmentView == null || !mapFragmentView.isActivityAttached()) {
            return;
        }

        Activity activity = mapFragmentView.getHostActivity();

        if (newValue) {

            //STARTING A NEW REQUEST
            requestLoadingCounter++;
            if (requestLoadingCounter == 1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyShowLoadingIndicators(null);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else {

            //REQUEST COMPLETE FOR A CLIENT, DECREMENT COUNTER
            requestLoadingCounter--;

            if (requestLoadingCounter <= 0) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyHideLoadingIndicators();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Clamped to 0 right after the hide is posted, so a later start again counts from
                // 1 and shows the indicators.
                requestLoadingCounter = 0;
            }
        }

        Log.i("aaaMapsController", "requestLoadingCounter: " + requestLoadingCounter);
    }

    private void notifyShowMap() {
        // `sendBroadcastSync` runs the matching local receivers before this method returns.
        Intent intent = new Intent(AAAMapsApplicationContextImplV2.SHOW_MAIN_MAP);
        LocalBroadcastManager.getInstance(aaaMapsApplicationContext.getApplicationContext()).sendBroadcastSync(intent);
    }

    private void notifyShowLoadingIndicators(String notifcationMessage) {
        for(LoadingIndicatorView loadingIndicatorView : loadingIndicatorsViewSubscribers){
            // An empty or null message selects the no-argument show call.
            if(Strings.notEmpty(notifcationMessage)){
                loadingIndicatorView.showLoadingIndicator(notifcationMessage);
            } else {
                loadingIndicatorView.showLoadingIndicator();
            }
        }
    }

    private void notifyHideLoadingIndicators() {
        for(LoadingIndicatorView loadingIndicatorView : loadingIndicatorsViewSubscribers){
            loadingIndicatorView.hideLoadingIndicator();
        }
    }

    /**
     * Resets the counter without calling hide, so visible indicators stay visible until the next
     * hide.
     */
    public void clearRequestFlag() {
        requestLoadingCounter = 0;
    }


    /*
     * MAP FUNCTIONS
     * */
    public MapCameraBounds getMapCameraBounds() {

        MapCameraBounds mapCameraBounds = new MapCameraBounds();
        mapCameraBounds.setNearLeft(map.getProjection().getVisibleRegion().nearLeft);
        mapCameraBounds.setNearRight(map.getProjection().getVisibleRegion().nearRight);
        mapCameraBounds.setFarLeft(map.getProjection().getVisibleRegion().farLeft);
        mapCameraBounds.setFarRight(map.getProjection().getVisibleRegion().farRight);
        return mapCameraBounds;
    }

    public LatLngBounds getMapLatLonBounds() {
        // Returns the smallest bounding box that holds the visible region.
        return map.getProjection().getVisibleRegion().latLngBounds;
    }

    public Point getScreenPointFromLatLon(LatLng latLng) {
        if (latLng != null && map != null) {
            return map.getProjection().toScreenLocation(latLng);
        }

        return null;
    }

    Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return map.addCircle(circleOptions);
    }

    Polyline addPolyLine(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    TileOverlay addTileOverlay(TileOverlayOptions tileOverlayOptions) {
        return map.addTileOverlay(tileOverlayOptions);
    }

    /**
     * Keeps the current zoom and moves without animation.
     */
    public void moveToLatLng(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        map.moveCamera(cameraUpdate);
    }

    public void animateToLatLng(LatLng latLng) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            map.animateCamera(cameraUpdate);
        }
    }

    public void moveBearing(LatLng latLng, float bearing, float zoomLevel, boolean bearingAnimation) {
        // Delegates, so the camera animates when `bearingAnimation` is true, despite the method
        // name.
        animateBearing(latLng, bearing, zoomLevel, bearingAnimation);
    }

    public void animateBearing(LatLng latLng, float bearing, float zoomLevel, boolean bearingAnimation) {
        CameraPosition cameraPosition = CameraPosition.builder().bearing(bearing).zoom(zoomLevel).target(latLng).build();

        if (bearingAnimation) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    public void moveToLatLngZoom(LatLng latLng, float zoomLevel, boolean animate) {
        // Delegates to the private method, which ignores a null position.
        animateToLatLngZoom(latLng, zoomLevel, animate);
    }

    private void animateToLatLngZoom(LatLng latLng, float zoomLevel, boolean animate) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);

            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }

        }
    }

    float getZoomLevel() {
        return googleZoomLevel;
    }

    int getZoomLevelInt() {
        // Truncates toward zero, so 13.5 becomes 13.
        return (int) googleZoomLevel;
    }

    /**
     * Matches the exact class, not a subclass. The first matching manager decides, and false means
     * no manager of that class is registered or it has not finished its first load.
     */
    boolean isManagerLoaded(Class clazz) {
        for (MapManagerV2 mapManagerV2 : mapManagers) {
            if (mapManagerV2.getClass().equals(clazz)) {
                return mapManagerV2.isFirstLoadComplete();
            }
        }

        return false;
    }

    public void close(boolean finalCall) {
        // A final close saves the camera, closes the managers with true, then drops them all. A
        // non-final close keeps them registered.
        if (finalCall) {
            callBackMapManagers(MapManagersCallBackType.ON_CLOSE_FINAL, null);

            mapManagers.clear();

        } else {
            callBackMapManagers(MapManagersCallBackType.ON_CLOSE, null);
        }
    }

    public void refreshLayers() {
        refreshMapLayers(true);
    }

    /**
     * Map type and traffic always follow the repository. Managers receive `ON_REFRESH_LAYERS` only
     * when asked, which `refreshLayers` does and `setUpMap` does not.
     */
    private void refreshMapLayers(boolean notifyManagers) {
        if (null != map) {
            MapLayersRepo mapLayersRepo = aaaMapsApplicationContext.getMapLayersRepo();

            if (mapLayersRepo.isSatellite()) {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            map.setTrafficEnabled(mapLayersRepo.isTraffic());

            if (notifyManagers) {
                callBackMapManagers(MapManagersCallBackType.ON_REFRESH_LAYERS, null);
            }
        }
    }


    public void dropPinOnMap(GeocodedLocation geocodedLocation) {
        callBackMapManagers(MapManagersCallBackType.ON_DROP_PIN, geocodedLocation);
    }

    public void hideItemsOnMap(Object data) {
        callBackMapManagers(MapManagersCallBackType.ON_HIDE_ITEMS, data);
    }

    /**
     * Returns whether this is the first-ever load. If it is not, the camera jumps to the saved
     * center and zoom. If it is, the camera stays put and the flag is cleared only when
     * `doNotInvoke` is true, so the next load restores the saved position.
     */
    private boolean moveToLastKnownPosition(boolean doNotInvoke) {

        LastMapStateRepoV2 lastMapStateRepo = (LastMapStateRepoV2)aaaMapsApplicationContext.getLastMapStateRepoV2();

        boolean isfirstEverLoad = lastMapStateRepo.isFirstEverLoad();

        LatLng lastScreenCenterLatLng = lastMapStateRepo.getLastScreenCenterLatLng();
        Float zoomLevel = lastMapStateRepo.getZoomLevel();

        if (!isfirstEverLoad) {

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastScreenCenterLatLng, zoomLevel);
            map.moveCamera(cameraUpdate);

        } else {

            if(doNotInvoke){
                lastMapStateRepo.setIsFirstEverLoad(false);
            }
        }

        return isfirstEverLoad;

    }

    public boolean isChildMode() {
        return isChildMode;
    }

    public void setChildMode(boolean childMode) {
        isChildMode = childMode;
    }

    /**
     * Stays -1 unless a launch action in `setUpMap` sets it.
     */
    private int initialMenuLaunchItem = -1;
    public int getInitialMenuLaunchItem() {
        return initialMenuLaunchItem;
    }

    private void setInitialMenuLaunchItem(int menuItem) {
        this.initialMenuLaunchItem = menuItem;
    }

    public boolean isMapNull() {
        return (map == null);
    }

    /**
     * Only stored and returned here; the controller itself never calls it.
     */
    private MyLocationScreenCenterListener myLocationScreenCenterListener;

    public MyLocationScreenCenterListener getMyLocationScreenCenterListener() {
        return myLocationScreenCenterListener;
    }

    public void setMyLocationScreenCenterListener(MyLocationScreenCenterListener myLocationScreenCenterListener) {
        this.myLocationScreenCenterListener = myLocationScreenCenterListener;
    }

    public interface MyLocationScreenCenterListener {
        boolean updateMyLocationScreenCenterDistance(double distance);
    }

}
