/*
 * Hosts a Google MapView inside a contained fragment and pins a floating card and marker overlay
 * to the selected map location. From that card the user can route, hand off to turn-by-turn
 * navigation, add to an itinerary, share the current route or save it as a trip. The host activity
 * must call initAAAMapsFragment before onCreate, because onCreate and every later callback use the
 * AAAMapsControllerV2 and application context that method stores. When the map arrives in
 * onMapReady, the location permission outcome decides when setUpMapIfNeeded registers the map
 * managers and hands the map to the controller. Card state lives in one BusinessCard object:
 * showViewInBusinessCardViewContainer fills or clears it, and the positioning methods read it on
 * every layout pass. Routing that needs storage permission is parked in a field and resumed from
 * onRequestPermissionsResult.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.activity.MapInitErrorListener;
import com.jalrazo.android.aaamaps.controller.fragment.maplayers.MapLayerFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragmentDeprecated;
import com.jalrazo.android.aaamaps.controller.map.MapPoiCountBasedManager;
import com.jalrazo.android.aaamaps.controller.map.MapPoiZoomBasedLevelManager;
import com.jalrazo.android.aaamaps.controller.map.MapWrapperFrameLayout;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.hostcontainer.activity.ParentContainerCallback;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.geocode.ReverseGeocodeTask;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.BusinessCardViewConfig;
import com.jalrazo.android.aaamaps.view.CloseableView;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyTripsSaveFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RouteSharingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapDHIManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapFragmentViewV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapGeocodedLocationManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapPoiCountBasedManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapPoiZoomBasedLevelManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapRouteManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapTravelGuidesPoiManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapWrapperFrameLayoutV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MyLocationManagerV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteLocationsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteListResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteItineraryPointXYV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteItineraryPointsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteViaV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.servicev2.routingexceptions.RoutingExceptionsAPIV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves several callers at once. The controller calls it back through MapFragmentViewV2, card
 * buttons report through ViewOnActionListener, and the map wrapper reports long presses and route
 * taps. Dialog fragments it launches send their messages back here.
 */
public class AAAMapsFragmentMainV2 extends ContainedFragment implements
        MapWrapperFrameLayout.MarkerLocationListener,
        DialogFragmentListenerV2, MapFragmentViewV2, ViewOnActionListener, MyPlacesSaveUnsaveDialogFragmentListenerV2,
        OnMapReadyCallback {

    /**
     * Log tag for the "MapView Resumed" message written by resumeMap.
     */
    public static final String  TAG_AAA_MAPS_FRAGMENT                   = AAAMapsFragmentMainV2.class.getSimpleName();
    /**
     * debugInfo uses this as its log tag in child container mode and the embedded tag below
     * otherwise.
     */
    public static final String AAA_MAP_FRAGMENT_DIALOG_TAG             = "aaa_map_dialog_frag";
    public static final String AAA_MAP_FRAGMENT_EMBEDDED_TAG           = "aaa_map_embedded_frag";
    /**
     * Extra key under which onActivityResult looks for the login result object when the request
     * code is 1.
     */
    public static final String LOGIN_OBJECT_TAG = "login_object_tag";
    private static final String SAVE_CURRENT_ROUTE_COMMAND = "save_current_route";

    /**
     * Argument keys written by newInstance and read back in onCreate. Keeping the settings in the
     * arguments bundle lets a re-created fragment restore the same configuration.
     */
    public static final       String  ARG_ISCHILDCONTAINERMODE                  = "isChildContainerMode";
    public static final       String  ARG_ADDMAPPOIMANAGER                      = "addMapPoiManager";
    public static final       String  ARG_ADDMAPROUTEMANAGER                    = "addMapRouteManager";
    public static final       String  ARG_ADDMAPROUTEMANAGERV2                    = "addMapRouteManagerV2";
    public static final       String  ARG_ADDMAPDHIMANAGER                      = "addMapDHIManager";
    public static final       String  ARG_ADDMAPGEOCODEDLOCATIONMANAGER         = "addMapGeocodedLocationManager";
    public static final       String  ARG_ADDMAPTRAVELGUIDESMAPMANAGER          = "addMapTravelGuidesMapManager";
    public static final       String  ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER         = "addMapDriveTripsPoiMapManager";
    public static final       String  ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER       = "addMapDriveTripsRoutePoiMapManager";
    public static final       String  ARG_POIPORVIDERNAME                       = "poiProviderName";
    public static final       String  ARG_SHOWDIRECTIONSEMBEDDED                = "showDirectionsDefault";
    public static final       String  ARG_LEFTTESTRESID                         = "leftTextResId";
    public final static       String  ARG_INITIALIZATIONBUNDLE                  = "initializationBundle";

    /**
     * Bundle keys checked first by onDialogFragmentMessage; a true value pauses or resumes both
     * the MapView and the controller.
     */
    public static String KeyPauseMap = "PauseMap";
    public static String KeyResumeMap = "ResumeMap";

    private Toolbar toolbarHeader;

    private Display    display;
    /**
     * Single card state object reused for every selection. A non-null display LatLng is what
     * updateBusinessCardPositionOnMap takes to mean a card is showing.
     */
    private BusinessCard businessCard     = new BusinessCard();

    private MaterialDialog loginDialog;
    private MaterialDialog.SingleButtonCallback loginButtonCallback;

    /**
     * Holds the card view. Its tag carries a Boolean that infoBubbleCloseable reads as the visible
     * flag: true while a card is shown, false after clearing.
     */
    private FrameLayout      businessCardViewContainer;
    /**
     * Overlay column that holds the top and bottom pointer tips and overlayMarker. It is drawn
     * over the selected map marker and positioned separately from the card.
     */
    private LinearLayout     focusedMarkerOverlayView;
    private View             tipTop;
    private View             tipBottom;

    private IntentFilter myPlacesChangedIntentFilter;

    /**
     * Read from the arguments in onCreate. In child mode the toolbar is shown, search and layer
     * broadcasts are registered, and vertical positions are shifted by the toolbar height.
     */
    private boolean isChildContainerMode;
    private MapView mapView;

    //LISTENERS
    MapInitErrorListener mapInitErrorListener;

    //MANAGERS
    MarkerPoiItemsRepo markerPoiItemsRepo;

    private SharedPreferences                  sharedPreferences;
    /**
     * Built in onActivityCreated, registered in onResume and unregistered in onPause for the local
     * "MY_PLACES_CHANGED" action. It calls back into the onMyPlacesChanged methods of this
     * fragment.
     */
    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    private OnAAAMapsFragmentControllerReadyCallback onAAAMapsFragmentControllerReadyCallback;
    private DialogFragmentListenerV2 dialogFragmentListener;
    /**
     * Chooses the marker repository in onCreate; null falls back to the base map's repository.
     */
    private String poiProviderName;
    private ImageView  navPin;

    // Modules which can be added on the fly
    private boolean addMapPoiManager;
    /**
     * Manager flags copied from the arguments. setUpMapIfNeeded consults the POI, route V2, DHI,
     * geocoded-location and travel-guides flags when deciding which managers to register.
     */
    private boolean addMapRouteManager;
    private boolean addMapRouteManagerV2;
    private boolean addMapDHIManager;
    private boolean addMapGeocodedLocationManager;
    private boolean addMapTravelGuidesMapManager;
    private boolean addMapDriveTripsPoiMapManager;
    private boolean addMapDriveTripsRouteMapManager;

    private int leftTextResId; // setting this to something converts to a back button

    /**
     * When true, route updates and route clearing sent by dialogs are handled here; when false
     * they are also or only forwarded to the parent container.
     */
    private boolean showDirectionsEmbedded;
    /**
     * Pending routing target: a card tag that waits for the route options dialog.
     */
    private Object  navigationObject;

    /**
     * Pending routing target: a raw coordinate that waits for directions.
     * onRequestPermissionsResult consumes whichever of the two is set, checking this one first,
     * and nulls it afterwards.
     */
    private LatLng               directionsLatLng;
    /**
     * Closeables walked by dismissCloseableViews. The list is recreated with each view and holds
     * only the info bubble closeable.
     */
    private List<CloseableView> subscribedCloseables;
    private View googleLogoImg;

    /**
     * Passed to the controller's close from onDestroy in embedded mode; it starts false.
     */
    private boolean isFinalClose  = false;
    private AAAMapsControllerV2 aaaMapsController;
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    ParentContainerCallback parentContainerCallback;

    private GoogleMap googleMap;
    private MapWrapperFrameLayoutV2 mapWrapperFrameLayout;
    /**
     * Layout listener installed in onActivityCreated that re-places the card after each layout
     * pass of the container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener observer;
    private ImageView overlayMarker;
    /**
     * Kept in a field so the dialog's positive button callback can read the title EditText back
     * from the built dialog.
     */
    private MaterialDialog saveRouteDialog;

    /**
     * Request code sent with the login intent from showSaveMyRouteDialog; a RESULT_OK for it in
     * onActivityResult restarts the save-trip flow.
     */
    private int LAUNCH_ACTION_DIRECTIONS_ITINERARY_SAVE_TRIP = 13;
    private int LAUNCH_ACTION_DIRECTIONS_ITINERARY_UPDTATE_SAVED_TRIP = 14;

    @Override
    public void onDialogFragmentButtonClicked(int buttonId) {
    }

    /**
     * Lets dismissCloseableViews close the card through clearBubble. Visibility comes from the
     * container's Boolean tag, so before the first card is shown the tag is null and the bubble
     * reports not visible.
     */
    private CloseableView infoBubbleCloseable = new CloseableView() {
        @Override
        public void close() {
            clearBubble();
        }

        @Override
        public boolean isVisible() {
            return businessCardViewContainer.getTag() != null &&
                    (boolean) businessCardViewContainer.getTag();
        }
    };

    /**
     * Builds the fragment with the route manager V2 and embedded directions both forced off. Every
     * setting is written to the arguments bundle so it survives re-creation; passing -1 as
     * leftTextResId means no left label.
     */
    public static AAAMapsFragmentMainV2 newInstance(String tag,
                                                     boolean isChildContainerMode,
                                                     int leftTextResId,
                                                     boolean addMapPoiManager,
                                                     boolean addMapRouteManager,
                                                     boolean addMapDHIManager,
                                                     boolean addMapGeocodedLocationManager,
                                                     boolean addMapTravelGuidesMapManager,
                                                     boolean addMapDriveTripsPoiMapManager,
                                                     boolean addMapDriveTripsRoutePoiMapManager,
                                                     String poiProviderName,
                                                     Bundle initializationBundle) {
        AAAMapsFragmentMainV2 fragmentMainV2 = new AAAMapsFragmentMainV2();
        fragmentMainV2.setFragTag(tag);
        fragmentMainV2.putArg(ARG_ISCHILDCONTAINERMODE, isChildContainerMode);
        fragmentMainV2.putArg(ARG_ADDMAPPOIMANAGER, addMapPoiManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGER, addMapRouteManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGERV2, false);
        fragmentMainV2.putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        fragmentMainV2.putArg(ARG_ADDMAPGEOCODEDLOCATIONMANAGER, addMapGeocodedLocationManager);
        fragmentMainV2.putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        fragmentMainV2.putArg(ARG_POIPORVIDERNAME, poiProviderName);
        fragmentMainV2.putArg(ARG_SHOWDIRECTIONSEMBEDDED, false);
        fragmentMainV2.putArg(ARG_LEFTTESTRESID, leftTextResId);
        fragmentMainV2.putArg(ARG_INITIALIZATIONBUNDLE, initializationBundle);
        return fragmentMainV2;
    }

    /**
     * Same as the first overload, but the caller sets the embedded-directions flag; the route
     * manager V2 stays off.
     */
    public static AAAMapsFragmentMainV2 newInstance(String tag,
                                                    boolean isChildContainerMode,
                                                    int leftTextResId,
                                                    boolean addMapPoiManager,
                                                    boolean addMapRouteManager,
                                                    boolean addMapDHIManager,
                                                    boolean addMapGeocodedLocationManager,
                                                    boolean addMapTravelGuidesMapManager,
                                                    boolean addMapDriveTripsPoiMapManager,
                                                    boolean addMapDriveTripsRoutePoiMapManager,
                                                    String poiProviderName,
                                                    boolean showDirectionsDefault,
                                                    Bundle initializationBundle) {
        AAAMapsFragmentMainV2 fragmentMainV2 = new AAAMapsFragmentMainV2();
        fragmentMainV2.setFragTag(tag);
        fragmentMainV2.putArg(ARG_ISCHILDCONTAINERMODE, isChildContainerMode);
        fragmentMainV2.putArg(ARG_ADDMAPPOIMANAGER, addMapPoiManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGER, addMapRouteManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGERV2, false);
        fragmentMainV2.putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        fragmentMainV2.putArg(ARG_ADDMAPGEOCODEDLOCATIONMANAGER, addMapGeocodedLocationManager);
        fragmentMainV2.putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        fragmentMainV2.putArg(ARG_POIPORVIDERNAME, poiProviderName);
        fragmentMainV2.putArg(ARG_SHOWDIRECTIONSEMBEDDED, showDirectionsDefault);
        fragmentMainV2.putArg(ARG_LEFTTESTRESID, leftTextResId);
        fragmentMainV2.putArg(ARG_INITIALIZATIONBUNDLE, initializationBundle);
        return fragmentMainV2;
    }

    /**
     * Full overload in which the caller supplies every flag, including whether the route manager
     * V2 is registered when the map is set up.
     */
    public static AAAMapsFragmentMainV2 newInstance(String tag,
                                                    boolean isChildContainerMode,
                                                    int leftTextResId,
                                                    boolean addMapPoiManager,
                                                    boolean addMapRouteManager,
                                                    boolean addMapRouteManagerV2,
                                                    boolean addMapDHIManager,
                                                    boolean addMapGeocodedLocationManager,
                                                    boolean addMapTravelGuidesMapManager,
                                                    boolean addMapDriveTripsPoiMapManager,
                                                    boolean addMapDriveTripsRoutePoiMapManager,
                                                    String poiProviderName,
                                                    boolean showDirectionsDefault,
                                                    Bundle initializationBundle) {
        AAAMapsFragmentMainV2 fragmentMainV2 = new AAAMapsFragmentMainV2();
        fragmentMainV2.setFragTag(tag);
        fragmentMainV2.putArg(ARG_ISCHILDCONTAINERMODE, isChildContainerMode);
        fragmentMainV2.putArg(ARG_ADDMAPPOIMANAGER, addMapPoiManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGER, addMapRouteManager);
        fragmentMainV2.putArg(ARG_ADDMAPROUTEMANAGERV2, addMapRouteManagerV2);
        fragmentMainV2.putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        fragmentMainV2.putArg(ARG_ADDMAPGEOCODEDLOCATIONMANAGER, addMapGeocodedLocationManager);
        fragmentMainV2.putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        fragmentMainV2.putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        fragmentMainV2.putArg(ARG_POIPORVIDERNAME, poiProviderName);
        fragmentMainV2.putArg(ARG_SHOWDIRECTIONSEMBEDDED, showDirectionsDefault);
        fragmentMainV2.putArg(ARG_LEFTTESTRESID, leftTextResId);
        fragmentMainV2.putArg(ARG_INITIALIZATIONBUNDLE, initializationBundle);
        return fragmentMainV2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are copied into fields. With no arguments, only the POI, route, DHI and
        // geocoded-location flags default to on; all other flags keep their false defaults.
        Bundle args = getArguments();
        if (args != null) {
            isChildContainerMode = args.getBoolean(ARG_ISCHILDCONTAINERMODE);
            leftTextResId = args.getInt(ARG_LEFTTESTRESID);
            addMapPoiManager = args.getBoolean(ARG_ADDMAPPOIMANAGER);
            addMapRouteManager = args.getBoolean(ARG_ADDMAPROUTEMANAGER);
            addMapRouteManagerV2 = args.getBoolean(ARG_ADDMAPROUTEMANAGERV2);
            addMapDHIManager = args.getBoolean(ARG_ADDMAPDHIMANAGER);
            addMapGeocodedLocationManager = args.getBoolean(ARG_ADDMAPGEOCODEDLOCATIONMANAGER);
            addMapTravelGuidesMapManager = args.getBoolean(ARG_ADDMAPTRAVELGUIDESMAPMANAGER);
            addMapDriveTripsPoiMapManager = args.getBoolean(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER);
            addMapDriveTripsRouteMapManager = args.getBoolean(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER);
            poiProviderName = args.getString(ARG_POIPORVIDERNAME);
            showDirectionsEmbedded = args.getBoolean(ARG_SHOWDIRECTIONSEMBEDDED);
        } else {
            addMapPoiManager = true;
            addMapRouteManager = true;
            addMapDHIManager = true;
            addMapGeocodedLocationManager = true;
        }
        // Retaining the instance keeps the controller, card state and MapView reference across
        // activity re-creation, which is why createOverlayView destroys a leftover MapView.
        setRetainInstance(true);
        // aaaMapsController and aaaMapsApplicationContext are assigned in initAAAMapsFragment, so
        // that method has to run before this point.
        aaaMapsController.setChildMode(isChildContainerMode);
        sharedPreferences = aaaMapsController.getAaaMapsApplicationContext().getSharedPreferences();
        // A named provider selects its own marker repository. MAP_IT lookups and the hiding of
        // deleted places both go through the repository chosen here.
        if(poiProviderName != null) {
            markerPoiItemsRepo = aaaMapsApplicationContext.getMarkerPoiItemsRepo(poiProviderName);
        } else {
            markerPoiItemsRepo = aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createOverlayView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public View createOverlayView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Recreated with each view so that dismissCloseableViews sees only the current info bubble
        // closeable.
        subscribedCloseables = new ArrayList<>();
        subscribedCloseables.add(infoBubbleCloseable);

        // Inflating with a null root means the inflater applies no parent layout params to the
        // root view; the container adds the view itself.
        View rootView = inflater.inflate(R.layout.fragment_aaa_map_main_v2, null, false);

        toolbarHeader = (Toolbar) rootView.findViewById(R.id.toolbarHeader);
        // Embedded mode hides the toolbar entirely. Child mode inflates the dialog menu, adds an
        // optional left back label and tints the search icon.
        if (!isChildContainerMode) {
            toolbarHeader.setVisibility(View.GONE);
        } else {
            toolbarHeader.inflateMenu(R.menu.map_dialog_menu);
            // -1 means no left label. Any other resource id becomes the label text, and tapping
            // the label pops this fragment off the back stack.
            if (leftTextResId != -1) {
                TextView btn = (TextView) rootView.findViewById(R.id.leftTextButton);
                btn.setText(leftTextResId);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popMeOffBackStack();
                    }
                });
            }
            setActionButtonNumberFontAwesome(R.id.action_search, Iconify.IconValue.fa_search);
            toolbarHeader.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The layers and search items open as child back fragments inside this
                    // container, and the navigation item calls showTrackingSelectDialog. Search is
                    // opened with the search_near string as its URL.
                    if (item.getItemId() == R.id.action_layers) {
                        String tag = getFragmentTagName(MapLayerFragment.class);
                        MapLayerFragment fragment = MapLayerFragment.newInstance(tag,
                                getActivity().getResources().getString(R.string.map_layers),
                                true);
                        addChildBackFragment(fragment,tag);
                    } else if (item.getItemId() == R.id.action_navigation) {
                        showTrackingSelectDialog(isChildContainerMode);
                    } else if (item.getItemId() == R.id.action_search) {
                        String searchURL = getActivity().getResources().getString(R.string.search_near);
                        String tag = getFragmentTagName(SearchFragmentDeprecated.class);

                        SearchFragment fragment = SearchFragment.newInstance(tag, searchURL, null,
                                true, false, true);
                        addChildBackFragment(fragment,tag);
                    }
                    // Returning true marks every menu click as handled, including ids that none of
                    // the branches match.
                    return true;
                }
            });
        }
        // Because the instance is retained, a MapView from an earlier view may still be referenced
        // here. It is destroyed before the MapView from the new layout is bound.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = (MapView)rootView.findViewById(R.id.aaaMapView);
        // The GoogleMap is delivered later to onMapReady. onCreate(null) starts the MapView
        // without saved state, so the camera starts from setUpMapIfNeeded rather than from a
        // bundle.
        mapView.getMapAsync(this);
        mapView.onCreate(null);
        businessCardViewContainer = (FrameLayout) rootView.findViewById(R.id.businessCardViewContainer);

        focusedMarkerOverlayView = (LinearLayout) rootView.findViewById(R.id.focusedMakerOverlayView);
        tipTop = focusedMarkerOverlayView.findViewById(R.id.tipTop);
        tipBottom = focusedMarkerOverlayView.findViewById(R.id.tipBottom);
        overlayMarker = (ImageView) rootView.findViewById(R.id.overlayMarker);

        navPin = (ImageView) rootView.findViewById(R.id.moveableLocationPin);
        // The pin starts hidden; onScreenMoved hides it again whenever the user leaves the
        // tracking state.
        navPin.setVisibility(View.GONE);
        mapWrapperFrameLayout = (MapWrapperFrameLayoutV2) rootView.findViewById(R.id.map_frame_layout);
        return rootView;
    }

    /**
     * Replaces a toolbar menu item's icon with an Iconify font icon; a null icon value leaves the
     * item untouched. The toolbar menu must already be inflated, which only happens in child mode.
     */
    protected void setActionButtonNumberFontAwesome(int actionButtonId, Iconify.IconValue iconValue) {
        if (iconValue != null) {
            MenuItem menuItem = toolbarHeader.getMenu().findItem(actionButtonId);
            menuItem.setIcon(getViewBackGroundIcon(iconValue));
        }
    }

    /**
     * Builds the icon tinted with the font_blue colour resource and scaled to action bar size.
     */
    private Drawable getViewBackGroundIcon(Iconify.IconValue iconValue) {
        int imgResId = R.color.font_blue;
        return new IconDrawable(getActivity(), iconValue).colorRes(imgResId).actionBarSize();
    }

    /**
     * Does nothing until initAAAMapsFragment has created the controller.
     */
    public void refreshLayers() {
        if(aaaMapsController != null) {
            aaaMapsController.refreshLayers();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default display's size is the screen extent used when choosing the flip side and
        // clamping the card horizontally.
        display = getActivity().getWindowManager().getDefaultDisplay();

        observer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting defers the reposition until after the current layout pass, so the card's
                // measured width and height are current. These passive updates never animate.
                businessCardViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBusinessCardPositionOnMap(false);
                    }
                });
            }
        };
        businessCardViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(observer);

        //broadcast setup
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        // The receiver is built here but registered only in onResume, so place changes arrive only
        // while the fragment is resumed.
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter =
                new IntentFilter("MY_PLACES_CHANGED");
    }

    @Override
    public LatLng getCurrentLocation() {
        // Returns the last known device location from the V2 location repo; this is null when no
        // fix has been recorded.
        MyLocationRepoV2 myLocation = (MyLocationRepoV2) aaaMapsController.getAaaMapsApplicationContext().getMyLocationRepoV2();
        return myLocation.getLastLatLng();
    }

    /**
     * Returns null when the application context, its last map state repo or the stored last
     * location is missing; otherwise returns that repo's last live screen centre.
     */
    protected LatLng getMapCenterLocation() {
        AAAMapsApplicationContext aaaMapsApplicationContext = aaaMapsController.getAaaMapsApplicationContext();
        LastMapStateRepoV2 lastMapStateRepo = (LastMapStateRepoV2) this.aaaMapsApplicationContext.getLastMapStateRepoV2();
        if(aaaMapsApplicationContext == null || aaaMapsApplicationContext.getLastMapStateRepo() == null ||
                aaaMapsApplicationContext.getLastMapStateRepo().getLastLocationLatLng() == null) {
            return null;
        }
        return aaaMapsApplicationContext.getLastMapStateRepo().getLastLiveScreenCenterLatLng();
    }

    @Override
    public void addView(View view, FrameLayout.LayoutParams layoutParams) {
        // With null layout params the wrapper uses its default parameters for the added child.
        if(layoutParams != null) {
            mapWrapperFrameLayout.addView(view, layoutParams);
        } else {
            mapWrapperFrameLayout.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here has a matching unregister in onPause under the same child-mode
        // condition, and that flag does not change after onCreate.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
        if (isChildContainerMode) {
            IntentFilter intentFilter = new IntentFilter("SEARCH_SUGGESTION");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchedAddressReceiver, intentFilter);
            IntentFilter refreshFilter = new IntentFilter("REFRESH_MAP_LAYERS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onRefreshMapLayersBroadcastReceiver, refreshFilter);
        }
        aaaMapsController.clearRequestFlag();
        // resumeMap restarts the MapView and the controller. Layers are refreshed only once a
        // GoogleMap has been delivered; the first delivery goes through onMapReady instead.
        resumeMap();
        if(googleMap != null) {
            refreshLayers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are removed before the map pauses, so no broadcast can reach a paused map
        // through this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
        if (isChildContainerMode) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchedAddressReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onRefreshMapLayersBroadcastReceiver);
        }
        pauseMap();
    }

    /**
     * Sends a local broadcast on MapRouteManagerV2's Update_Route action with the
     * Refresh_Maneuver_Pt flag set. The coordinates travel as "lat" and "lng" double extras.
     */
    private void refreshManeuverPtOnMap(double latitude, double longitude) {
        Intent updateRouteIntentBroadcast = new Intent(MapRouteManagerV2.Update_Route);
        updateRouteIntentBroadcast.putExtra(MapRouteManagerV2.Refresh_Maneuver_Pt, true);
        updateRouteIntentBroadcast.putExtra("lat", latitude);
        updateRouteIntentBroadcast.putExtra("lng", longitude);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateRouteIntentBroadcast);
    }

    /**
     * Same Update_Route broadcast, but with the Refresh_Route flag instead of a maneuver point.
     */
    private void refreshRouteOnMap() {
        Intent updateRouteIntentBroadcast = new Intent(MapRouteManagerV2.Update_Route);
        updateRouteIntentBroadcast.putExtra(MapRouteManagerV2.Refresh_Route, true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateRouteIntentBroadcast);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void close(boolean isFinalClose) {
        // Closing is delegated entirely to the controller; the flag tells it whether this is the
        // final close.
        aaaMapsController.close(isFinalClose);
    }

    @Override
    public void onDestroy() {
        // Child-mode instances always close with false, while embedded ones pass isFinalClose. The
        // MapView is destroyed only after the controller has been closed.
        if (isChildContainerMode) {
            close(false);
        } else {
            close(isFinalClose);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory events to the MapView, as MapView requires its host to do.
        mapView.onLowMemory();
    }

    @Override
    public void mapLongClickCoordinate(final LatLng latLng) {

        // Fallback card location labelled with the dropped_pin string and carrying the pressed
        // coordinates. It is used when reverse geocoding yields null; a press at 37.5, -122.1
        // stores lat "37.5" and lng "-122.1".
        final GeocodedLocation geocodedLocation = new GeocodedLocation();
        geocodedLocation.setSingleLineAddress(getResources().getString(R.string.dropped_pin));
        geocodedLocation.setLat(String.valueOf(latLng.latitude));
        geocodedLocation.setLng(String.valueOf(latLng.longitude));

        ReverseGeocodeTask task = new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
            @Override
            public void onAddress(GeocodedLocation addressResult) {
                try {
                    GeocodedLocation searchedGeocodedLocation = addressResult == null ? geocodedLocation : addressResult;

                    // The callback arrives asynchronously, so it stops if the fragment was
                    // detached in the meantime.
                    if (!isActivityAttached()) return;

                    IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                    // The ADDRESS category's selected map icon and offset type style the overlay
                    // marker drawn over the dropped pin.
                    CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon(
                            "ADDRESS", IconType.MAP_POI_ICON.name());
                    Bitmap bitmap = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());

                    SearchLocationCardViewBuilder viewBuilder = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, searchedGeocodedLocation, null);
                    viewBuilder.setViewParent(null)
                            .setConvertView(null)
                            .setBtnBottomLeft2TextResId(R.string.route)
                            .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                            .setBtnBottomMiddleTextResId(R.string.clear)
                            .setBtnBottomRightTextResId(R.string.save)
                            .setBackGroundColorResId(R.color.white)
                            .setOffsetType1(categoryIcon.getOffsetType())
                            .setBitmap1(bitmap)
                            .setTag(searchedGeocodedLocation);
                    // The card is shown before the pin is dropped. The card's tag is the location
                    // object, so its route, clear and save buttons pass that object back to
                    // onAction.
                    showViewInBusinessCardViewContainer(viewBuilder);

                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapPageView", "TTPDropAddressMarker");
                    aaaMapsController.dropPinOnMap(searchedGeocodedLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Reverse geocodes the pressed coordinate; the callback above runs when the address lookup
        // completes.
        task.execute(latLng);
    }

    @Override
    public void mapRouteToCoordinate(LatLng latLng) {
        // Without storage permission the target is parked in directionsLatLng; with permission,
        // directions start at once.
        if( ! (PermissionsUtil.hasStoragePermissions(getContext()))) {
            directionsLatLng = latLng;
            // storage permission request; routing continues in onRequestPermissionsResult
            PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
        } else {
            getDirections(latLng);
        }
    }

    /**
     * Centres the navigation pin on the screen point and rotates its image about its own centre. A
     * 48×48 pin at (300, 500) gets margins (276, 476) and rotates about (24, 24). The pin's layout
     * params must be FrameLayout.LayoutParams.
     */
    private void updateNavLocationPin(Point screenPoint, float rotation) {
        int halfWidth = navPin.getWidth() / 2;
        int halfHeight = navPin.getHeight() / 2;
        int leftMargin = screenPoint.x - halfWidth;
        int topMargin = screenPoint.y - halfHeight;
        Matrix matrix = new Matrix();
        navPin.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(rotation, halfWidth, halfHeight);
        navPin.setImageMatrix(matrix);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navPin.getLayoutParams();
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        navPin.setLayoutParams(layoutParams);
        navPin.invalidate();
    }

    @Override
    public void debugInfo(String message) {
        // The log tag tells child-mode output apart from embedded output; null messages are
        // skipped.
        String tag = isChildContainerMode ? AAA_MAP_FRAGMENT_DIALOG_TAG : AAA_MAP_FRAGMENT_EMBEDDED_TAG;
        if (message != null) {
            Log.d(tag, message);
        }
    }

    /**
     * Registered only in child mode. A "SEARCH_SUGGESTION" extra holding a GeocodedLocation is
     * centred and shown as a card; intents without extras or without that value are ignored.
     */
    BroadcastReceiver searchedAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                GeocodedLocation geocodedLocation = (GeocodedLocation) bundle.getSerializable("SEARCH_SUGGESTION");
                if(geocodedLocation != null) {
                    showGeocodedLocation(geocodedLocation);
                }
            }
        }
    };

    /**
     * Registered only in child mode; any REFRESH_MAP_LAYERS broadcast refreshes the layers through
     * the controller.
     */
    private BroadcastReceiver onRefreshMapLayersBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayers();
        }
    };

    /**
     * Card and animation state shared by the show and positioning methods. It covers the last
     * on-screen state reported to the card config, whether the current card is a DHI bubble, and
     * two guards against restarting pointer or card animations.
     */
    boolean lastIsOnScreen = false;
    boolean showDHIBubble = false;
    boolean isAnimatingPin = false;
    boolean isAnimatingBusinessCard = false;

    /**
     * Records the on-screen state and reports it to the card config. Positioning calls this only
     * when the state changes; showing or clearing a card always calls it.
     */
    private void setLastIsOnScreen(boolean isOnScreen) {
        lastIsOnScreen = isOnScreen;
        Log.d("ISONSCREEN","Is On Screen: " + lastIsOnScreen);
        aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewOnOffScreen(lastIsOnScreen);
    }

    @Override
    public void showViewInBusinessCardViewContainer(ViewBuilder viewBuilder) {
        // showDHIBubble is recomputed on every call. Removing all views first means the container
        // holds at most one card view.
        showDHIBubble = false;
        businessCardViewContainer.removeAllViews();

        // A null builder, or one without a display LatLng, takes the clearing branch; clearBubble
        // relies on this by passing null.
        if (viewBuilder != null && viewBuilder.getDisplayLatLng() != null) {
            businessCardViewContainer.setTag(true);
            View view = null;
            // A builder whose tag equals MapDHIManagerV2's simple class name marks a DHI bubble.
            // Such a bubble is always placed in the container, even when the config turns map
            // bubbles off.
            if(viewBuilder.getTag() instanceof String &&
                    MapDHIManagerV2.class.getSimpleName().equals(viewBuilder.getTag())) {
                showDHIBubble = true;
            }
            // When the config turns map bubbles off and this is not a DHI bubble, the view is
            // built with no parent and is not added to the container. It only reaches
            // onBusinessCardViewComplete below.
            if (!aaaMapsApplicationContext.getBusinessCardViewConfig().showMapBubble() && !showDHIBubble) {
                view = viewBuilder.buildView(null, this);
            } else {
                view = viewBuilder.buildView(businessCardViewContainer, this);
                businessCardViewContainer.addView(view);
            }
            businessCard.setBusinessCardViewContainerDisplayLatLng(viewBuilder.getDisplayLatLng());
            businessCard.setBusinessCardViewContainerClickLatLng(viewBuilder.getClickLatLng());
            businessCard.setOffsetType(viewBuilder.getOffsetType());
            businessCard.setOverlayMarkerBitmap(viewBuilder.getBitmap());
            // The tag's type decides which BusinessCard slot holds data, and the other two slots
            // are nulled so at most one is set. A List tag is a cluster, and its overlay bitmap is
            // replaced with the config's cluster bitmap.
            if(viewBuilder.getTag() instanceof MarkerPoiItem) {
                businessCard.setMarkerPoiItem((MarkerPoiItem) viewBuilder.getTag());
                businessCard.setGeocodedLocation(null);
                businessCard.setMarkerPoiItems(null);
            } else if(viewBuilder.getTag() instanceof GeocodedLocation) {
                businessCard.setGeocodedLocation((GeocodedLocation) viewBuilder.getTag());
                businessCard.setMarkerPoiItem(null);
                businessCard.setMarkerPoiItems(null);
            } else if(viewBuilder.getTag() instanceof List) {
                businessCard.setMarkerPoiItem(null);
                businessCard.setGeocodedLocation(null);
                businessCard.setMarkerPoiItems((List<MarkerPoiItem>)viewBuilder.getTag());
                businessCard.setOverlayMarkerBitmap(aaaMapsApplicationContext.getBusinessCardViewConfig().getClusterOverlayMarkerBitmap());
            } if(showDHIBubble) {
                businessCard.setGeocodedLocation(null);
                businessCard.setMarkerPoiItem(null);
                businessCard.setMarkerPoiItems(null);
            }
            MarkerPoiItem markerPoiItem = businessCard.getMarkerPoiItem();
            // With no item, no location and no bitmap, only a DHI bubble gets a visible overlay,
            // using zero offset and the zero-selected size. Otherwise the overlay marker collapses
            // to 0×0 with no image.
            if (markerPoiItem == null && businessCard.getGeocodedLocation() == null &&
                    businessCard.getOverlayMarkerBitmap() == null) {
                if(showDHIBubble) {
                    businessCard.setOffsetType(BusinessCard.OFFSET_TYPE.ZERO_OFFSET);
                    BusinessCardViewConfig bubbleConfig = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();
                    int width = (int) UIUtils.convertDpToPixel(bubbleConfig.getZeroSelectedSizeDp(), getContext());
                    int height = (int) UIUtils.convertDpToPixel(bubbleConfig.getZeroSelectedSizeDp(), getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    overlayMarker.setLayoutParams(layoutParams);
                    bubbleConfig.animateClusterSelectedMarker(overlayMarker,
                            businessCard.getOverlayMarkerBitmap(), null);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                    overlayMarker.setLayoutParams(layoutParams);
                    overlayMarker.setImageBitmap(null);
                }
            } else {
                // The real map marker is hidden while the animated overlay marker is drawn in its
                // place; the clearing branch makes it visible again.
                if (markerPoiItem != null && markerPoiItem.getMarker() != null) {
                    markerPoiItem.getMarker().setVisible(false);
                }


                // The overlay size follows the offset type, with CLUSTERED reusing the pin size.
                // Any other type leaves it at 0×0 and starts no animation.
                int width = 0;
                int height = 0;
                BusinessCardViewConfig bubbleConfig = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();
                if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                    width = (int) UIUtils.convertDpToPixel(bubbleConfig.getCenteredSelectedSizeDp(), getContext());
                    height = (int) UIUtils.convertDpToPixel(bubbleConfig.getCenteredSelectedSizeDp(), getContext());
                } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN) {
                    width = (int) UIUtils.convertDpToPixel(bubbleConfig.getPinSelectedSizeDp(), getContext());
                    height = (int) UIUtils.convertDpToPixel(bubbleConfig.getPinSelectedSizeDp(), getContext());
                } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                    width = (int) UIUtils.convertDpToPixel(bubbleConfig.getPinSelectedSizeDp(), getContext());
                    height = (int) UIUtils.convertDpToPixel(bubbleConfig.getPinSelectedSizeDp(), getContext());
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                overlayMarker.setLayoutParams(layoutParams);
                if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                    bubbleConfig.animateCenteredSelectedMarker(overlayMarker,
                            businessCard.getOverlayMarkerBitmap(), null);
                } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN) {
                    bubbleConfig.animatePinSelectedMarker(overlayMarker,
                            businessCard.getOverlayMarkerBitmap(), null);
                } else if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                    bubbleConfig.animateClusterSelectedMarker(overlayMarker,
                            businessCard.getOverlayMarkerBitmap(), null);
                }
            }
            // Showing a card always reports on-screen; later layout passes report only changes.
            setLastIsOnScreen(true);

            // The config receives the filled card and the built view here; in the clearing branch
            // it receives two nulls.
            aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewComplete(businessCard, view);
        } else {
            // The marker hidden for the previous card is restored before that card's state is
            // forgotten.
            MarkerPoiItem markerPoiItem = businessCard.getMarkerPoiItem();
            if(markerPoiItem != null && markerPoiItem.getMarker() != null) {
                markerPoiItem.getMarker().setVisible(true);
            }
            businessCardViewContainer.setTag(false);
            businessCard.setBusinessCardViewContainerDisplayLatLng(null);
            businessCard.setBusinessCardViewContainerClickLatLng(null);
            businessCard.setMarkerPoiItem(null);
            businessCard.setMarkerPoiItems(null);
            businessCard.setGeocodedLocation(null);
            setLastIsOnScreen(false);
            aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewComplete(null, null);
        }

        // Both branches end here. A shown card is placed with animation; a cleared card leaves a
        // null display LatLng, so the container and overlay are hidden.
        updateBusinessCardPositionOnMap(true);
    }


    /**
     * Places the card and overlay over the card's display LatLng, or hides both when no card is
     * showing. Nothing happens while the fragment is detached, or when the controller returns no
     * screen point for the LatLng.
     */
    private void updateBusinessCardPositionOnMap(boolean animateBusinessCard) {
        if (isActivityAttached()) {
            if (businessCard.getBusinessCardViewContainerDisplayLatLng() != null) {

                Point point = new Point();
                display.getSize(point);
                MarkerPoiItem markerPoiItem = businessCard.getMarkerPoiItem();
                // The flip threshold is a fraction of the display height supplied by the card
                // config for the current item. With a 1920 px display and a factor of 0.5, a
                // marker below y = 960 gets its card drawn above it.
                float flipFactor = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig().screenFlipFactor(markerPoiItem);
                float flippedY = (float) point.y * flipFactor;

                Point screenPoint = aaaMapsController.getScreenPointFromLatLon(businessCard.getBusinessCardViewContainerDisplayLatLng());
                if (screenPoint != null) {
                    updateBusinessCardViewContainerPosition(screenPoint, point, (int)flippedY, animateBusinessCard);
                    updateBusinessCardPinPosition(screenPoint, (int)flippedY, animateBusinessCard);
                }
            } else {
                businessCardViewContainer.setVisibility(View.GONE);
                businessCardViewContainer.invalidate();
                focusedMarkerOverlayView.setVisibility(View.GONE);
                overlayMarker.setImageBitmap(null);
                focusedMarkerOverlayView.invalidate();

            }
        }
    }

    private void updateBusinessCardPinPosition(Point screenPoint, int flippedY, boolean animateBusinessCard) {
        // Positions the overlay column so it is centred horizontally on the marker's screen point,
        // and picks which pointer tip shows.
        int overlayViewWidth = focusedMarkerOverlayView.getWidth();
        BusinessCardViewConfig config = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();
        if(config.showMapBubble() || showDHIBubble) {

            // A flipped card sits above the marker, so the bottom tip shows; otherwise the top tip
            // shows. Both tips stay hidden when the config turns map bubbles off and this is not a
            // DHI bubble.
            if (screenPoint.y > flippedY) {
                tipTop.setVisibility(View.INVISIBLE);
                tipBottom.setVisibility(View.VISIBLE);
                // isAnimatingPin blocks a second pointer animation until the running one ends and
                // its listener resets the flag. Passive layout updates never animate.
                if (!isAnimatingPin && animateBusinessCard) {
                    isAnimatingPin = true;
                    config.animateSelectedPinPointer(tipBottom, true, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimatingPin = false;
                            tipBottom.animate().setListener(null);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            } else {
                tipTop.setVisibility(View.VISIBLE);
                tipBottom.setVisibility(View.INVISIBLE);
                if (!isAnimatingPin && animateBusinessCard) {
                    isAnimatingPin = true;
                    config.animateSelectedPinPointer(tipTop, false, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimatingPin = false;
                            tipBottom.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        } else {
            tipTop.setVisibility(View.INVISIBLE);
            tipBottom.setVisibility(View.INVISIBLE);
        }



        // In child mode the toolbar height is subtracted from the offset, which moves the overlay
        // down by that height. For example, at y = 600 with an offset of 80 and a 56 px toolbar,
        // the top margin becomes 576 instead of 520.
        float vert = config.getVertOffset(businessCard.getOffsetType(),
                overlayMarker.getHeight(), tipBottom.getHeight(), true);

        if(isChildContainerMode) {
            vert += -toolbarHeader.getHeight();
        }

        // Centres the column on the marker: a 120 px wide column at x = 400 gets a left margin of
        // 340.
        int horXOff = screenPoint.x - overlayViewWidth / 2;
        int horYOff = screenPoint.y - (int)vert;
        FrameLayout.LayoutParams focusMarkerLayoutParams = (FrameLayout.LayoutParams) focusedMarkerOverlayView.getLayoutParams();
        focusMarkerLayoutParams.setMargins(horXOff, horYOff, 0, 0);

        focusedMarkerOverlayView.setLayoutParams(focusMarkerLayoutParams);
        focusedMarkerOverlayView.setVisibility(View.VISIBLE);
        focusedMarkerOverlayView.invalidate();
    }

    /**
     * Places the card above the marker when the marker lies below the flip threshold and below the
     * marker otherwise. It then clamps the card horizontally against the display width and reports
     * on-screen changes.
     */
    private void updateBusinessCardViewContainerPosition(Point screenPoint, Point point, int flippedY, boolean animateBusinessCard) {

        int businessCardViewContainerWidth = businessCardViewContainer.getWidth();
        int businessCardViewContainerHeight = businessCardViewContainer.getHeight();
        BusinessCardViewConfig config = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();
        boolean isFlipped;
        float vert;
        int horYOff;

        // Flipped placement puts the card's bottom edge at the bottom tip: top margin = y − card
        // height − offset, with the toolbar height subtracted from the offset in child mode.
        if (screenPoint.y > flippedY) {
            isFlipped = true;

            vert = config.getVertOffset(businessCard.getOffsetType(),
                    overlayMarker.getHeight(), tipBottom.getHeight(), true);

            if(isChildContainerMode) {
                vert += -toolbarHeader.getHeight();
            }
            horYOff = screenPoint.y - businessCardViewContainerHeight - (int)vert;

        } else {
            // Unflipped placement starts the card at the top tip: top margin = y + offset, with
            // the toolbar height added in child mode.
            isFlipped = false;
            vert = config.getVertOffset(businessCard.getOffsetType(),
                    overlayMarker.getHeight(), tipTop.getHeight(), false);

            if(isChildContainerMode) {
                vert += toolbarHeader.getHeight();
            }
            horYOff = screenPoint.y + (int)vert;
        }


        // The card is first centred on the marker. A 400 px card at x = 500 starts at 300 and
        // needs no clamping on a 1080 px display.
        int horXOff = screenPoint.x - businessCardViewContainerWidth / 2;

        // While the marker is on screen, the card is pushed back inside the left edge; x = 100
        // moves the start from −100 to 0. A marker off the left edge keeps the card fully off
        // screen: x = −50 gives −450.
        if (horXOff < 0) {
            if (screenPoint.x > 0) {
                horXOff = 0;
            } else {
                horXOff = screenPoint.x - businessCardViewContainerWidth;
            }
        }
        // The right edge works the same way on a 1080 px display: x = 1000 starts at 800,
        // overflows, and moves to 680. An off-screen x = 1200 moves to 1600, keeping the card
        // fully outside.
        if (horXOff + businessCardViewContainerWidth > point.x) {
            if (screenPoint.x < point.x) {
                horXOff = point.x - businessCardViewContainerWidth;
            } else {
                horXOff = screenPoint.x + businessCardViewContainerWidth;
            }
        }

        FrameLayout.LayoutParams businessCardLayoutParams = (FrameLayout.LayoutParams) businessCardViewContainer.getLayoutParams();
        businessCardLayoutParams.setMargins(horXOff, horYOff, 0, 0);

        // The card animation runs only on the animated calls made when a card is shown, and not
        // while the guard flag is set.
        if(!isAnimatingBusinessCard && animateBusinessCard) {
            config.animateSelectedBusinessCard(businessCardViewContainer, isFlipped, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimatingBusinessCard = false;
                    businessCardViewContainer.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        // The on-screen state is reported to the config only when it changes, so panning does not
        // flood it with repeats.
        boolean isOnScreen = aaaMapsApplicationContext.getBusinessCardViewConfig().isCardOnScreen(screenPoint, point);
        if(lastIsOnScreen != isOnScreen) {
            setLastIsOnScreen(isOnScreen);
        }

        // Applying the params after the margins are set triggers the relayout. The container
        // becomes visible only here, once a position exists.
        businessCardViewContainer.setLayoutParams(businessCardLayoutParams);
        businessCardViewContainer.setVisibility(View.VISIBLE);
        businessCardViewContainer.invalidate();

    }

    // MapFragmentViewV2 Callback Interface

    @Override
    public boolean isActivityAttached() {
        // True only while the fragment is added to an activity; async callbacks and positioning
        // check it before touching views.
        return this.isAdded();
    }

    @Override
    public Context getApplicationContext() {
        // Requires an attached fragment, since the host activity is taken from getActivity.
        return getHostActivity().getApplicationContext();
    }

    /**
     * Fits the camera to a fixed bounds box, registers the map managers chosen by the argument
     * flags, then hands the map to the controller. MyLocationManagerV2 is registered in every
     * case, and a null map makes the method do nothing.
     */
    private void setUpMapIfNeeded(GoogleMap googleMap, boolean hasLocationPermission) {
        if(googleMap != null) {
            LatLng northEast = new LatLng(48.63813018798828,-57.89946365356445);
            LatLng southWest = new LatLng(20.8867244720459, -130.8486785888672);
            LatLngBounds.Builder b = LatLngBounds.builder();
            b.include(southWest);
            b.include(northEast);
            int padding = 0; // offset from edges of the map in pixels
            LatLngBounds latLngBounds = b.build();
            // The four-argument newLatLngBounds takes the display's pixel width and height
            // explicitly, so it can move the camera before the map view has been laid out.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, padding));

            if(addMapPoiManager) {
                // A count-based POI manager class gets MapPoiCountBasedManagerV2. Zoom-based, or
                // any other class, gets the zoom-based V2 manager with the application's POI-only
                // zoom ceiling and cluster-only zoom floor.
                Class<?> mapPoiManagerClass = aaaMapsApplicationContext.getMapPoiManagerClass();
                if(MapPoiCountBasedManager.class == mapPoiManagerClass) {
                    aaaMapsController.registerMapManager(new MapPoiCountBasedManagerV2());
                } else if(MapPoiZoomBasedLevelManager.class == aaaMapsApplicationContext.getMapPoiManagerClass()) {
                    int ceiling = getAaaMapsController().getAaaMapsApplicationContext().getZoomCeilingForOnlyPois();
                    int floor = getAaaMapsController().getAaaMapsApplicationContext().getZoomFloorForOnlyClusters();
                    aaaMapsController.registerMapManager(new MapPoiZoomBasedLevelManagerV2(ceiling, floor));
                } else {
                    int ceiling = getAaaMapsController().getAaaMapsApplicationContext().getZoomCeilingForOnlyPois();
                    int floor = getAaaMapsController().getAaaMapsApplicationContext().getZoomFloorForOnlyClusters();
                    aaaMapsController.registerMapManager(new MapPoiZoomBasedLevelManagerV2(ceiling, floor));
                }
            }
            if(addMapRouteManagerV2) {
                aaaMapsController.registerMapManager(new MapRouteManagerV2());
            }
            if(addMapDHIManager) {
                aaaMapsController.registerMapManager(new MapDHIManagerV2());
            }
            if(addMapGeocodedLocationManager) {
                aaaMapsController.registerMapManager(new MapGeocodedLocationManagerV2());
            }
            if(addMapTravelGuidesMapManager) {
                aaaMapsController.registerMapManager(new MapTravelGuidesPoiManagerV2());
            }
            aaaMapsController.registerMapManager(new MyLocationManagerV2());
            // Managers are registered before the controller receives the map through setUpMap.
            aaaMapsController.setUpMap(googleMap, false);
            // The wrapper gets the controller and this fragment as its listener only after the
            // controller holds the map.
            mapWrapperFrameLayout.init(aaaMapsController, this);
            // The ready callback fires from here, so a callback set after map setup is not called
            // for this map.
            if(onAAAMapsFragmentControllerReadyCallback != null) {
                onAAAMapsFragmentControllerReadyCallback.onAAAMapsFragmentControllerReady(aaaMapsController);
            }

            aaaMapsController.verifySharedContent();
        }
    }

    @Override
    public void refreshInfoWindowPosition() {
        // Repositions the card for the current camera without animation.
        updateBusinessCardPositionOnMap(false);
    }

    @Override
    public void onScreenMoved() {
        // Any map move outside ZOOM_TO_LOCATION hides the navigation pin and switches to that
        // state without triggering its zoom; in ZOOM_TO_LOCATION nothing changes.
        if(aaaMapsController.getTrackLocationState() != AAAMapsControllerV2.LocationTrackingState.ZOOM_TO_LOCATION) {
            navPin.setVisibility(View.GONE);
            aaaMapsController.setTrackLocationStateOnly(AAAMapsControllerV2.LocationTrackingState.ZOOM_TO_LOCATION);
        }
    }

    @Override
    public void clearView() {
        clearBubble();
    }

    /**
     * Passing null takes the clearing branch, which restores the hidden marker and hides the card
     * and overlay.
     */
    public void clearBubble() {
        showViewInBusinessCardViewContainer(null);
    }

    /**
     * The controller pauses first. A MapView pause failure is printed and does not stop the
     * caller.
     */
    public void pauseMap() {
        aaaMapsController.pauseMap();
        if(mapView != null) {
            try {
                mapView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without a MapView nothing resumes. The controller resumes only if MapView.onResume did not
     * throw; any failure is printed.
     */
    public void resumeMap() {
        if(mapView != null) {
            try {
                mapView.onResume();
                aaaMapsController.resumeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG_AAA_MAPS_FRAGMENT, "MapView Resumed");
        }
    }

    @Override
    public void onDialogFragmentMessage(Bundle args) {

        // Null bundles are ignored. Keys are checked in a fixed order: pause, resume, UpdateRoute,
        // clear route, then snackbar and search suggestion, and only the first matching key acts.
        if(args != null) {
            if(args.getBoolean(KeyPauseMap, false)) {
                pauseMap();
            } else if(args.getBoolean(KeyResumeMap, false)) {
                resumeMap();
            } else if(args.getBoolean("UpdateRoute")) {
                // With embedded directions the pager is updated here only. Otherwise the pager is
                // updated and the same bundle is also forwarded to the parent container.
                if(showDirectionsEmbedded) {
                    updateRoutePager();
                } else {
                    updateRoutePager();
                    sendMessageBundleToParentContainer(args);
                }
            } else if(args.getBoolean(RoutingFragmentV2.KeyClearRoute)) {
                // With embedded directions the stored route is cleared here; otherwise only the
                // parent container hears about it.
                if(showDirectionsEmbedded) {
                    clearRouteOnMap();
                } else {
                    sendMessageBundleToParentContainer(args);
                }
            } else {
                if(args.getBoolean(ViewUtilsV2.KeyShowSnackBar)) {
                    int messageResId = args.getInt(ViewUtilsV2.KeySnackBarMessageResId);
                    ViewUtilsV2.showMessageSnackBar(getView(), messageResId);
                }
                // When the bundle has no "SEARCH_SUGGESTION" entry, getSerializable returns null
                // and showGeocodedLocation ignores it.
                showGeocodedLocation((GeocodedLocation) args.getSerializable("SEARCH_SUGGESTION"));
            }
        }
    }

    @Override
    public void updateRoutePager() {
    }

    public void clearRouteOnMap() {
        // Clears the stored current route, then updates the pager; a failing cast or clear is
        // printed and leaves the route as it was.
        try {
            CurrentItineraryRouteRepoV2 currentItineraryRouteRepoV2 =
                    (CurrentItineraryRouteRepoV2)aaaMapsApplicationContext.getCurrentItineraryRouteRepoV2();
            currentItineraryRouteRepoV2.clearRoute();
            updateRoutePager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the map on a location and shows it as a card with a dropped pin; a null location is
     * ignored.
     */
    public void showGeocodedLocation(GeocodedLocation geocodedLocation) {
        if (geocodedLocation != null) {
            // With coordinates, the camera moves to the controller's initial zoom level. A
            // non-numeric lat or lng makes Double.valueOf throw NumberFormatException, which this
            // method does not catch.
            if (geocodedLocation.getLat() != null && geocodedLocation.getLng() != null) {
                LatLng latLng = new LatLng(Double.valueOf(geocodedLocation.getLat()), Double.valueOf(geocodedLocation.getLng()));
                aaaMapsController.moveToLatLngZoom(latLng, aaaMapsController.getInitialZoomLevel(), true);
                IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon(
                        "ADDRESS", IconType.MAP_POI_ICON.name());
                Bitmap bitmap = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());

                SearchLocationCardViewBuilder viewBuilder = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, geocodedLocation, null);
                viewBuilder.setViewParent(null)
                        .setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBitmap1(bitmap)
                        .setOffsetType1(categoryIcon.getOffsetType())
                        .setBackGroundColorResId(R.color.white);
                viewBuilder.setTag(geocodedLocation);
                showViewInBusinessCardViewContainer(viewBuilder);
                aaaMapsController.dropPinOnMap(geocodedLocation);
            } else {
                // Without coordinates, the device's last location is written into the caller's
                // object, and the map zooms to the device position. When there is no fix, nothing
                // is shown.
                MyLocationRepoV2 myLocation = (MyLocationRepoV2) aaaMapsController.getAaaMapsApplicationContext().getMyLocationRepoV2();
                LatLng latLng = myLocation.getLastLatLng();
                if (latLng != null) {
                    aaaMapsController.zoomToMyLocation();
                    geocodedLocation.setLat(String.valueOf(latLng.latitude));
                    geocodedLocation.setLng(String.valueOf(latLng.longitude));
                    IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                    CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon(
                            "ADDRESS", IconType.MAP_POI_ICON.name());
                    Bitmap bitmap = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());
                    SearchLocationCardViewBuilder viewBuilder = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, geocodedLocation, null);
                    viewBuilder.setViewParent(null)
                            .setConvertView(null)
                            .setBtnBottomLeft2TextResId(R.string.route)
                            .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                            .setBtnBottomMiddleTextResId(R.string.clear)
                            .setBtnBottomRightTextResId(R.string.save)
                            .setBitmap1(bitmap)
                            .setOffsetType1(categoryIcon.getOffsetType())
                            .setBackGroundColorResId(R.color.white);
                    viewBuilder.setTag(geocodedLocation);
                    showViewInBusinessCardViewContainer(viewBuilder);
                    aaaMapsController.dropPinOnMap(geocodedLocation);
                }
            }
        }
    }

    /**
     * Must be called with the hosting activity before onCreate. It throws a RuntimeException when
     * the activity does not implement AAAMapsApplication, and it builds the controller from the
     * initialization bundle stored in the arguments.
     */
    public void initAAAMapsFragment(Activity activity) {
        if(!(activity instanceof AAAMapsApplication)) {
            throw new RuntimeException("Hosting activity needs to implement AAAMapsApplication interface");
        }
        aaaMapsApplicationContext = ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
        Bundle initBundle = getArguments().getBundle(ARG_INITIALIZATIONBUNDLE);
        aaaMapsController = new AAAMapsControllerV2(aaaMapsApplicationContext, this,false, initBundle);
        // The parent container callback and dialog listener are optional. A failing cast is
        // printed and leaves the listener null.
        if(activity instanceof ParentContainerCallback) {
            parentContainerCallback = (ParentContainerCallback) activity;
        }


        try {
            setDialogFragmentListener((DialogFragmentListenerV2) activity);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        if(!isChildContainerMode) {
            try {
                mapInitErrorListener = (MapInitErrorListener) activity;
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            }
        }
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuId) {
        // Menu clicks from launched dialogs are passed on to the activity's listener when one was
        // set; otherwise they are dropped.
        DialogFragmentListenerV2 dialogFragmentListener = getDialogFragmentListener();
        if(dialogFragmentListener != null) {
            dialogFragmentListener.onDialogFragmentMenuClicked(menuId);
        }
    }

    @Override
    public void onAction(ViewActionKey viewActionKey, Object tag, String value, String route) {
        // Handles card button actions. MAP_IT focuses a POI, ROUTE_IT goes through the permission
        // check to the route dialog, and CLEAR_IT removes the dropped pin; other keys are ignored.
        switch (viewActionKey) {
            case MAP_IT:
                if (tag instanceof MarkerPoiItem) {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) tag;
                    String id = markerPoiItem.getPoi().getId();
                    String type = markerPoiItem.getPoi().getType();
                    // The marker currently on the map, looked up by POI id and type; when it
                    // exists, the card anchors to its exact position at the MAP_IT zoom level.
                    MarkerPoiItem shownMarkerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, type);
                    if (shownMarkerPoiItem != null && shownMarkerPoiItem.getMarker() != null) {
                        showViewInBusinessCardViewContainer(markerPoiItemsRepo.getBubbleViewBuilder(aaaMapsApplicationContext, shownMarkerPoiItem, shownMarkerPoiItem.getMarker().getPosition()));
                        aaaMapsController.moveToLatLngZoom(shownMarkerPoiItem.getMarker().getPosition(), LastMapStateRepo.MAP_IT_ZOOM_LEVEL, true);
                    } else if (markerPoiItem.getMarker() == null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng() != null) {
                        Poi poi = markerPoiItem.getPoi();
                        LatLng latLng = markerPoiItem.getPoi().getLatLng();
                        IMapCategoriesRepo mapCategoriesRepo = aaaMapsController.getMapCategoriesRepo();
                        String poiCatName = mapCategoriesRepo.getFilteredCatName(poi.getCategories(), false);
                        if(!mapCategoriesRepo.isThisCategoryOn(poiCatName)) {
                            aaaMapsController.getMapCategoriesRepo().toggleCategory(poiCatName);
                        }
                        aaaMapsController.moveToLatLngZoom(latLng, LastMapStateRepo.MAP_IT_ZOOM_LEVEL, true);
                        showViewInBusinessCardViewContainer(markerPoiItemsRepo.getBubbleViewBuilder(aaaMapsApplicationContext, markerPoiItem, latLng));
                    }
                }
                break;
            case ROUTE_IT:
                routeItHelper(tag);
                break;
            case CLEAR_IT:
                // Only a GeocodedLocation card is cleared here, but the dropped pin is cleared for
                // every tag.
                if (tag instanceof GeocodedLocation) {
                    clearBubble();
                }
                aaaMapsController.clearDroppedPin();
                break;
            default:
                break;
        }

    }

    private void routeItHelper(Object tag) {
        // Without storage permission, the tag is parked in navigationObject until the permission
        // result; with permission, the route options dialog opens at once.
        if( ! (PermissionsUtil.hasStoragePermissions(getContext()))) {
            navigationObject = tag;
            // storage permission request; the route dialog is shown in onRequestPermissionsResult
            PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
        } else {
            showRouteSelectDialog(tag);
        }
    }

    /**
     * The dialog is built once and reused. The request code its login button sends is the one from
     * the first call, and an already showing dialog is not shown twice.
     */
    private void displayLoginDialog(final int launchAction) {
        if (loginDialog == null) {
            loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_trips))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapPageView", "TTPLogin");
                            // The login screen is reached through a custom intent action; its
                            // result arrives in onActivityResult with the launchAction code.
                            startActivityForResult(new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT"), launchAction);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapPageView", "TTPLoginCancel");
                            }
                    })
                    .build();

        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 passes the returned login object to onAction as SAVE_IT; a missing
        // result, or one without extras, is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                Serializable loginObject = data.getExtras().getSerializable(LOGIN_OBJECT_TAG);
                onAction(ViewActionKey.SAVE_IT, loginObject, null, null);
            }
        } else if(requestCode == LAUNCH_ACTION_DIRECTIONS_ITINERARY_SAVE_TRIP) {
            if(resultCode == Activity.RESULT_OK ) {
                showSaveMyRouteDialog();;
            }
        }
    }

    /**
     * Starts directions from the device's last location to a POI marker, a geocoded location or a
     * raw LatLng. Other types are ignored, and without a location fix only a toast is shown.
     */
    public void getDirections(Object end) {
        LatLng latLngFromLocation = null;
        MyLocationRepoV2 myLocation = (MyLocationRepoV2) aaaMapsController.getAaaMapsApplicationContext().getMyLocationRepoV2();
        latLngFromLocation = myLocation.getLastLatLng();
        final String locationCurrent = this.getString(R.string.current_location);
        if (end instanceof MarkerPoiItem) {
            clearBubble();
            final Poi poiEnd = ((MarkerPoiItem) end).getPoi();
            if (latLngFromLocation != null) {
                final LatLng currentLocation = latLngFromLocation;
                ReverseGeocodeTask task = new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(GeocodedLocation geoCodedLocation) {
                        try {
                            // The start is reverse geocoded for its address. When that lookup
                            // yields null, the current_location label stands in for the address.
                            String startAddress = geoCodedLocation != null ? geoCodedLocation.getSingleLineAddress() : locationCurrent;

                            AddressLocationV2 addressLocationStart = new AddressLocationV2(false, locationCurrent, startAddress, new LatLong(currentLocation.latitude, currentLocation.longitude));

                            AddressLocationV2 addressLocationEnd;
                            // A saved place uses its own place name as the address field, while
                            // other POIs use their single-line address.
                            if (poiEnd instanceof MyPlace) {
                                poiEnd.getName();
                                addressLocationEnd = new AddressLocationV2(false, poiEnd.getName(), poiEnd.getId(), poiEnd.getType(), ((MyPlace) poiEnd).getMyPlaceName(), new LatLong(poiEnd.getLat(), poiEnd.getLong()));
                            } else {
                                poiEnd.getName();
                                addressLocationEnd = new AddressLocationV2(false, poiEnd.getName(), poiEnd.getId(), poiEnd.getType(), poiEnd.getSingleLineAddress(), new LatLong(poiEnd.getLat(), poiEnd.getLong()));
                            }
                            getDirections(addressLocationStart, addressLocationEnd);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                task.execute(latLngFromLocation);
            } else {
                // The card was already cleared above, so a missing fix leaves only the toast.
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (end instanceof GeocodedLocation) {
            clearBubble();
            if (latLngFromLocation != null) {
                final GeocodedLocation geocodedLocationEnd = (GeocodedLocation) end;
                final LatLng currentLocation = latLngFromLocation;
                ReverseGeocodeTask task = new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(GeocodedLocation geoCodedLocation) {
                        try {
                            String startAddress = geoCodedLocation != null ? geoCodedLocation.getSingleLineAddress() : locationCurrent;
                            AddressLocationV2 addressLocationStart = new AddressLocationV2(false, locationCurrent, startAddress, new LatLong(currentLocation.latitude, currentLocation.longitude));
                            AddressLocationV2 addressLocationEnd = new AddressLocationV2(false, geocodedLocationEnd.getName(), geocodedLocationEnd.getSingleLineAddress(), new LatLong(Double.valueOf(geocodedLocationEnd.getLat()), Double.valueOf(geocodedLocationEnd.getLng())));
                            getDirections(addressLocationStart, addressLocationEnd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                task.execute(latLngFromLocation);
            } else {
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (end instanceof LatLng) {
            // A raw coordinate target keeps the current card, and its destination is named with
            // the your_destination string.
            final LatLng latLngEnd = (LatLng) end;
            if (latLngFromLocation != null) {
                final LatLng currentLocation = latLngFromLocation;
                ReverseGeocodeTask task = new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
                    @Override
                    public void onAddress(GeocodedLocation geoCodedLocation) {
                        try {
                            String startAddress = geoCodedLocation != null ? geoCodedLocation.getSingleLineAddress() : locationCurrent;

                            AddressLocationV2 addressLocationStart = new AddressLocationV2(false, locationCurrent, startAddress, new LatLong(currentLocation.latitude, currentLocation.longitude));
                            AddressLocationV2 addressLocationEnd = new AddressLocationV2(false, getString(R.string.your_destination), new LatLong(latLngEnd.latitude, latLngEnd.longitude));
                            getDirections(addressLocationStart, addressLocationEnd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                task.execute(latLngFromLocation);
            } else {
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a two-stop itinerary, checks it for routing exceptions and then opens the routing
     * dialog, launching the dialog even when the check fails.
     */
    private void getDirections(AddressLocationV2 addressLocationStart, AddressLocationV2 addressLocationEnd) {
        final ItineraryV2 itinerary = new ItineraryV2("Map Itinerary");
        itinerary.add(addressLocationStart);
        itinerary.add(addressLocationEnd);
        // The work is posted to the main looper 500 ms later, so the progress dialog and routing
        // fragment are created on the UI thread whatever thread ran the geocode callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RouteItineraryPointsV2 routeItineraryPoints = new RouteItineraryPointsV2();
                // Each stop becomes a point with longitude as x and latitude as y, matching the
                // via coordinates read back below.
                for (AddressLocationV2 addressLocation : itinerary.getAll()) {
                    addressLocation.updateNameIfNameMatches(getString(R.string.current_location));
                    RouteItineraryPointXYV2 itineraryPoint =
                            new RouteItineraryPointXYV2(String.valueOf(addressLocation.getLongitude()), String.valueOf(addressLocation.getLatitude()));
                    routeItineraryPoints.add(itineraryPoint);
                }
                try {
                    showProgressDialog(R.string.checking_route_exceptions, false);
                    RoutingExceptionsAPIV2.getRoutingExceptions(new RoutingExceptionsAPIV2.RoutingExceptionsResultListener() {
                        @Override
                        public void success(RouteExceptionsV2 routingExceptions) {
                            // Exception items are matched to stops by index; extras beyond the
                            // itinerary are skipped. For two stops and three items, the third is
                            // ignored.
                            if(routingExceptions != null && routingExceptions.size() > 0) {
                                for(int i = 0; i < routingExceptions.size(); i++) {
                                    RouteExceptionItemV2 item = routingExceptions.getRouteExceptionItem(i);
                                    if(item != null && itinerary.size() > i) {
                                        itinerary.get(i).setRouteExceptionItem(item);
                                        if(item.getVias() != null && item.getVias().size() > 0) {
                                            RouteViaV2 itineraryPointVia = (RouteViaV2) item.getVias().get(0);
                                            item.setSelectedRouteViaIndex(0);
                                            AddressLocationV2 mainItem = itinerary.get(i);
                                            // The first via is selected. The stop's spot location
                                            // becomes (newY as latitude, newX as longitude), and
                                            // its name becomes "<via> <to> <original name>".
                                            mainItem.setSpotLocation(new LatLong(Double.valueOf(itineraryPointVia.getNewY()), Double.valueOf(itineraryPointVia.getNewX())));
                                            String originalName = mainItem.getNameOrignal();
                                            String to = getResources().getString(R.string.to);
                                            mainItem.setName(itineraryPointVia.getVia() + " " + to + " " + originalName, false);
                                        }
                                    }
                                }
                            }
                            // Success, both failure callbacks and a thrown exception all hide the
                            // progress dialog and open the routing fragment with the itinerary as
                            // it stands.
                            hideProgressDialog();
                            launchRoutingFragment(itinerary, addressLocationStart, addressLocationEnd);
                        }

                        @Override
                        public void failure(Request request, IOException e) {
                            hideProgressDialog();
                            launchRoutingFragment(itinerary, addressLocationStart, addressLocationEnd);
                        }

                        @Override
                        public void failure(String error) {
                            hideProgressDialog();
                            launchRoutingFragment(itinerary, addressLocationStart, addressLocationEnd);
                        }
                    }, routeItineraryPoints.getJsonObj());
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    launchRoutingFragment(itinerary, addressLocationStart, addressLocationEnd);
                }
            }
        }, 500);
    }

    /**
     * The destination label is always the your_destination string rather than the end stop's
     * address.
     */
    private void launchRoutingFragment(ItineraryV2 itinerary, AddressLocationV2 addressLocationStart, AddressLocationV2 addressLocationEnd) {
        RoutingFragmentV2 fragmentExpandDirections = RoutingFragmentV2.newInstance(itinerary, addressLocationStart.getAddress(), getResources().getString(R.string.your_destination), RoutingFragmentV2.DirectionsType.MAP, FullScreenDialogFragmentV2.RevealLocation.CENTER_SCREEN);
        fragmentExpandDirections.setDialogFragmentListener(AAAMapsFragmentMainV2.this);
        fragmentExpandDirections.show(getActivity().getSupportFragmentManager(), RoutingFragmentV2.ROUTING_FRAGMENT_TAG);
    }

    /**
     * Opens routing for a stored itinerary, using its first and last stops' addresses as labels.
     * Itineraries with fewer than two stops are ignored.
     */
    public void launchRoutingFragment(ItineraryV2 itinerary) {
        if(itinerary != null && itinerary.size() > 1) {
            AddressLocationV2 addressLocationStart = itinerary.get(0);
            AddressLocationV2 addressLocationEnd = itinerary.get(itinerary.size() - 1);
            RoutingFragmentV2 fragmentExpandDirections = RoutingFragmentV2.newInstance(itinerary, addressLocationStart.getAddress(), addressLocationEnd.getAddress(), RoutingFragmentV2.DirectionsType.MAP, FullScreenDialogFragmentV2.RevealLocation.CENTER_SCREEN);
            fragmentExpandDirections.setDialogFragmentListener(AAAMapsFragmentMainV2.this);
            fragmentExpandDirections.show(getActivity().getSupportFragmentManager(), RoutingFragmentV2.ROUTING_FRAGMENT_TAG);
        }


    }

    /**
     * Appends the tagged place to the persisted current itinerary, or to a new one when no
     * itinerary file exists, and saves it. Tags other than POI markers and geocoded locations are
     * ignored.
     */
    private void addToItinerary(Object tag) {
        CurrentItineraryRepoV2 currentItineraryRepo = (CurrentItineraryRepoV2)aaaMapsApplicationContext.getCurrentItineraryRepoV2();
        ItineraryV2 itinerary = null;
        // A stored itinerary that fails to load is kept as it is, and nothing is added.
        if (currentItineraryRepo.hasItineraryFile()) {
            try {
                itinerary = currentItineraryRepo.getItinerary();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            itinerary = new ItineraryV2();
        }
        if (tag instanceof MarkerPoiItem) {
            Poi poi = ((MarkerPoiItem) tag).getPoi();
            try {
                if (poi instanceof MyPlace) {
                    // A saved place stores its name as the address too, while other POIs store
                    // their single-line address.
                    itinerary.add(new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi.getName(), new LatLong(poi.getLat(), poi.getLong())));
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                } else {
                    itinerary.add(new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi.getSingleLineAddress(), new LatLong(poi.getLat(), poi.getLong())));
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tag instanceof GeocodedLocation) {
            GeocodedLocation poi = (GeocodedLocation) tag;
            try {
                // Non-numeric coordinates throw inside the try, so the error is printed and
                // nothing is saved.
                AddressLocationV2 addressLocation = new AddressLocationV2(false, poi.getName(), poi.getSingleLineAddress(), new LatLong(Double.valueOf(poi.getLat()), Double.valueOf(poi.getLng())));
                addressLocation.updateNameIfNotExists();
                itinerary.add(addressLocation);
                currentItineraryRepo.setItinerary(getActivity(), itinerary);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Hands the trip to an external maps app through a VIEW intent with start and destination
     * coordinates. Without a location fix only a toast is shown.
     */
    private void launchNavigation(Object tag) {
        LatLng latLngFromLocation = null;
        MyLocationRepoV2 myLocation = (MyLocationRepoV2) aaaMapsController.getAaaMapsApplicationContext().getMyLocationRepoV2();
        latLngFromLocation = myLocation.getLastLatLng();
        if (latLngFromLocation != null) {
            if (tag instanceof MarkerPoiItem) {
                Poi poiEnd = ((MarkerPoiItem) tag).getPoi();
                // For a fix at 40.0, -75.0 and a POI at 41.0, -74.0, the URL ends
                // "maps?saddr=40.0,-75.0&daddr=41.0,-74.0".
                String pos1 = "saddr=" + latLngFromLocation.latitude + "," + latLngFromLocation.longitude;
                String pos2 = "daddr=" + poiEnd.getLat() + "," + poiEnd.getLong();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + pos1 + "&" + pos2));
                startActivity(intent);
            } else if (tag instanceof GeocodedLocation) {
                GeocodedLocation geocodedLocationEnd = (GeocodedLocation) tag;
                String pos1 = "saddr=" + latLngFromLocation.latitude + "," + latLngFromLocation.longitude;
                String pos2 = "daddr=" + geocodedLocationEnd.getLat() + "," + geocodedLocationEnd.getLng();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + pos1 + "&" + pos2));
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRouteSelectDialog(final Object tag) {
        // GlobalUtilities.isIntentSafe is checked with a maps URL of the same form
        // launchNavigation builds. Its result chooses between the list that includes the navigate
        // option and the list without it.
        boolean isIntentMapSafe = GlobalUtilities.isIntentSafe(getActivity(), "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0");
        MaterialDialog.ListCallback listener = null;
        int arrayResId = 0;

        // In child mode, only position 0 of the list is handled: it adds the tag to the itinerary
        // and confirms with a snackbar.
        if (isChildContainerMode) {
            arrayResId = R.array.route_nav_options_list_dialog;
            listener = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    switch (position) {
                        case 0:
                            addToItinerary(tag);
                            ViewUtilsV2.showMessageSnackBar(mapWrapperFrameLayout,R.string.item_added_to_itinerary);
                            break;
                    }

                }
            };
        } else {
            // With the navigate option present, positions are 0 route, 1 navigate, 2 add to
            // itinerary. POI tags are logged with their extras before each action.
            if (isIntentMapSafe) {
                arrayResId = R.array.route_nav_options_list_map_safe_v2;
                listener = new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                if(tag instanceof MarkerPoiItem && ((MarkerPoiItem) tag).getPoi() != null) {
                                    Poi poi = ((MarkerPoiItem) tag).getPoi();
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                            "logTTPMapPageView", "TTPRouteToHere", TTPTagHelperV2.getPoiExtras(poi));
                                }
                                getDirections(tag);
                                break;
                            case 1:
                                if(tag instanceof MarkerPoiItem && ((MarkerPoiItem) tag).getPoi() != null) {
                                    Poi poi = ((MarkerPoiItem) tag).getPoi();
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                            "logTTPMapPageView", "TTPNavigateToHere", TTPTagHelperV2.getPoiExtras(poi));
                                }
                                launchNavigation(tag);
                                break;
                            case 2:
                                if(tag instanceof MarkerPoiItem && ((MarkerPoiItem) tag).getPoi() != null) {
                                    Poi poi = ((MarkerPoiItem) tag).getPoi();
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                            "logTTPMapPageView", "TTPAddToItinerary", TTPTagHelperV2.getPoiExtras(poi));
                                }
                                addToItinerary(tag);
                                ViewUtilsV2.showMessageSnackBar(mapWrapperFrameLayout,R.string.item_added_to_itinerary);
                                break;
                        }

                    }
                };
            } else {
                // Without the navigate option, positions are 0 route and 1 add to itinerary.
                arrayResId = R.array.route_nav_options_list_map_unsafe_v2;
                listener = new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                if(tag instanceof MarkerPoiItem && ((MarkerPoiItem) tag).getPoi() != null) {
                                    Poi poi = ((MarkerPoiItem) tag).getPoi();
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                            "logTTPMapPageView", "TTPRouteToHere", TTPTagHelperV2.getPoiExtras(poi));
                                }
                                getDirections(tag);
                                break;
                            case 1:
                                if(tag instanceof MarkerPoiItem && ((MarkerPoiItem) tag).getPoi() != null) {
                                    Poi poi = ((MarkerPoiItem) tag).getPoi();
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                            "logTTPMapPageView", "TTPAddToItinerary", TTPTagHelperV2.getPoiExtras(poi));
                                }
                                addToItinerary(tag);
                                ViewUtilsV2.showMessageSnackBar(mapWrapperFrameLayout,R.string.item_added_to_itinerary);
                                break;
                        }

                    }
                };
            }
        }
        // The list resource and callback chosen above must correspond, since each callback acts on
        // list positions.
        new MaterialDialog.Builder(getActivity())
                .items(arrayResId)
                .title(R.string.routing_options)
                .negativeText(R.string.cancel)
                .itemsCallback(listener)
                .show();
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public DialogFragmentListenerV2 getDialogFragmentListener() {
        return dialogFragmentListener;
    }

    public void setDialogFragmentListener(DialogFragmentListenerV2 dialogFragmentListener) {
        this.dialogFragmentListener = dialogFragmentListener;
    }

    /**
     * Fixed 10-mile radius, overridable by subclasses.
     */
    protected int getSearchRadiusMiles() {
        return 10;
    }

    @Override
    public void onMyPlacesChanged(LatLng latLng, final String id, final String placeType, final MyPlaceAction action, String name, String distance) {
        // Only embedded mode reacts. A deleted place whose categories the categories repo does not
        // report having has its marker hidden and the card cleared after 500 ms.
        if(!isChildContainerMode) {
            if (MyPlaceAction.DELETED.equals(action)) {
                final MarkerPoiItem markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, placeType);
                if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getCategories() != null) {
                    final List<String> categories = markerPoiItem.getPoi().getCategories();
                    if (!aaaMapsController.getMapCategoriesRepo().doesHaveThisCategory(categories)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (markerPoiItemsRepo != null) {
                                    markerPoiItemsRepo.hideMarkerPoiItem(id, placeType);
                                    clearBubble();
                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> newPlaces) {
        if(onAAAMapsFragmentControllerReadyCallback != null) {
            onAAAMapsFragmentControllerReadyCallback.onFirstSavedPlacesLoaded();
        }
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace poi) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept for later refreshes. When requestPermissions reports a pending location
        // request, setup waits for onRequestPermissionsResult; otherwise the map is set up now.
        this.googleMap = googleMap;
        // location permission request; when one is pending the map is set up in onRequestPermissionsResult
        if (PermissionsUtil.requestPermissions(this, 8111, true, false, false,false)) {
            // Waiting for the permission result
        } else {
            setUpMapIfNeeded(googleMap, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 8112 :
                // When storage permission is granted, a parked coordinate gets directions first;
                // otherwise a parked tag gets the route dialog. When permission is denied, the
                // user is notified and both parked values are kept.
                if ( PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE) ) {
                    if( directionsLatLng != null ) {
                        getDirections(directionsLatLng);
                        directionsLatLng = null;
                    } else if( navigationObject != null ) {
                        showRouteSelectDialog(navigationObject);
                        navigationObject = null;
                    }
                } else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
                break;

            case 8111:
                // The map is set up whether or not location permission was granted; the result
                // only changes the flag passed to setUpMapIfNeeded.
                if ( PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (googleMap != null) {
                        setUpMapIfNeeded(googleMap, true);
                    }
                } else {
                    if (googleMap != null) {
                        setUpMapIfNeeded(googleMap, false);
                    }
                }
                // One second later a local "REQUEST_CODE_ASK_PERMISSIONS_LOCATION" broadcast
                // announces that the location permission request has been answered.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        Intent intent = new Intent("REQUEST_CODE_ASK_PERMISSIONS_LOCATION");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                };

                handler.postDelayed(r, 1000);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public BusinessCard getBusinessCard() {
        return businessCard;
    }

    /**
     * Closes every visible closeable and returns true if at least one was closed. Before the view
     * exists the list is null and the result is false.
     */
    @Override
    public boolean dismissCloseableViews() {
        if(subscribedCloseables != null) {
            boolean dismissedCloseView = false;
            for(CloseableView closeableView : subscribedCloseables) {
                if(closeableView.isVisible()) {
                    closeableView.close();
                    dismissedCloseView = true;
                }
            }
            return dismissedCloseView;
        }
        return false;
    }

    /**
     * Loads the stored current route and opens the sharing dialog with its stops as JSON. When
     * there is no route file, nothing happens, and load errors are silent.
     */
    public void shareCurrentRoute() {
        CurrentItineraryRouteRepoV2 currentItineraryRouteRepo = (CurrentItineraryRouteRepoV2)
                aaaMapsApplicationContext.getCurrentItineraryRouteRepoV2();
        if (currentItineraryRouteRepo.hasRouteFile()) {
            currentItineraryRouteRepo.loadRouteFile(getContext(), new CurrentItineraryRouteRepoV2.LoadItineraryRouteCallback() {
                @Override
                public void onRouteLoaded(RouteV2 route) {
                    try {
                        if(route != null && route.getItinerary() != null) {

                            ItineraryV2 itineraryV2 = route.getItinerary();
                            List<Location> locations = new LinkedList<>();
                            for(AddressLocationV2 addressLocation : itineraryV2.getAll()) {
                                Location location = new Location();
                                // Stops with both an id and a name keep that identity. Others
                                // become ADDRESS entries named by their address; every entry gets
                                // the "SLG" subtype and string coordinates.
                                if(addressLocation.getId() != null && addressLocation.getName() != null) {
                                    location.setId(addressLocation.getId());
                                    location.setName(addressLocation.getName());
                                    location.setSingleLineAddress(addressLocation.getAddress());
                                    location.setType(addressLocation.getType());
                                    location.setVia(addressLocation.isVia().toString());
                                    location.setSubType("SLG");
                                    location.setLat(String.valueOf(addressLocation.getLatitude()));
                                    location.setLong(String.valueOf(addressLocation.getLongitude()));
                                } else {
                                    location.setType("ADDRESS");
                                    location.setName(addressLocation.getAddress());
                                    location.setSingleLineAddress(addressLocation.getAddress());
                                    location.setVia(addressLocation.isVia().toString());
                                    location.setSubType("SLG");
                                    location.setLat(String.valueOf(addressLocation.getLatitude()));
                                    location.setLong(String.valueOf(addressLocation.getLongitude()));
                                }
                                locations.add(location);
                            }
                            MyRouteLocationsV2 myRouteLocations = new MyRouteLocationsV2();
                            myRouteLocations.setLocations(locations);
                            // Gson serializes the location list; any failure while building it
                            // shows a "Route Error!" toast.
                            String savedRouteItem = new Gson().toJson(myRouteLocations);
                            RouteSharingFragmentV2 routeSharingFragmentV2 = RouteSharingFragmentV2.newInstance(savedRouteItem);
                            routeSharingFragmentV2.show(getFragmentManager(), "ROUTE_SHARING_FRAGMENT_TAG");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Route Error!", Toast.LENGTH_SHORT).show();
                    }

                }
                @Override
                public void onRouteLoadedError() {
                }
            });
        }
    }

    public void showTrackingSelectDialog(boolean isChildContainerMode) {

    }

    /**
     * Opens the trip title dialog for a logged-in user. It first fetches the user's saved routes
     * so the count can be checked; users without a customer key get the login dialog.
     */
    public void showSaveMyRouteDialog() {
        User user = User.getInstance(getHostActivity());
        if(user != null && Strings.notEmpty(user.getCustKey())) {
            final String custKey = user.getCustKey();
            showProgressDialog(R.string.connecting,false);
            try {
                RouteManagerAPIV2.RoutesListResultListenerV2 requestCallback = new RouteManagerAPIV2.RoutesListResultListenerV2() {
                    @Override
                    public void success(final RouteListResponseV2 routes) {
                        // At 200 or more saved routes the title dialog is replaced by the
                        // max-trips message.
                        if(routes.getMyRoutes().size() < 200) {
                            // API callbacks post to the main looper so the dialogs are built on
                            // the UI thread whatever thread runs the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    EditText titleTxt = new EditText(getActivity());
                                    titleTxt.setHint(R.string.enter_trip_title);
                                    MaterialDialog.Builder businessCardViewBuilder = new MaterialDialog.Builder(getActivity())
                                            .title(R.string.save_to_my_trips)
                                            .customView(titleTxt, true)
                                            .positiveText(R.string.save)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // saveRouteDialog is assigned before it is shown, so
                                                    // it is set by the time this button can be pressed.
                                                    EditText title = (EditText) saveRouteDialog.getCustomView();
                                                    String titleString = title.getText().toString().trim();
                                                    if(Strings.notEmpty(titleString)) {
                                                        launchMyTripsSaveDialog(titleString);
                                                    } else {
                                                        showSaveMyRouteDialog();
                                                    }
                                                }
                                            });
                                    saveRouteDialog = businessCardViewBuilder.build();
                                    saveRouteDialog.show();
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    showMessageDialog(R.string.max_trips_reached_message);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(Request request, IOException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                showMessageDialog(R.string.connectin_failed_message);
                            }
                        });
                    }

                    @Override
                    public void failure(String error) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                showMessageDialog(R.string.connectin_failed_message);
                            }
                        });
                    }
                };
                // A throw before the request is sent falls to the catch below and shows the
                // connection-failed message.
                RouteManagerAPIV2.getRoutes(requestCallback, custKey);
            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        showMessageDialog(R.string.connectin_failed_message);
                    }
                });
            }
        } else {
            displayLoginDialog(LAUNCH_ACTION_DIRECTIONS_ITINERARY_SAVE_TRIP);
        }
    }

    /**
     * Turns the stored current route into the save payload and opens the trip save dialog with the
     * user's customer key and the chosen name. Without a user or route file, nothing happens.
     */
    private void launchMyTripsSaveDialog(String myRouteName) {
        User user = User.getInstance(getActivity());
        if(user != null) {
            CurrentItineraryRouteRepoV2 currentItineraryRouteRepo = (CurrentItineraryRouteRepoV2)
                    aaaMapsApplicationContext.getCurrentItineraryRouteRepoV2();
            if (currentItineraryRouteRepo.hasRouteFile()) {
                currentItineraryRouteRepo.loadRouteFile(getContext(), new CurrentItineraryRouteRepoV2.LoadItineraryRouteCallback() {
                    @Override
                    public void onRouteLoaded(RouteV2 route) {
                        try {
                            if(route != null && route.getItinerary() != null) {
                                ItineraryV2 itineraryV2 = route.getItinerary();
                                List<Location> locations = new LinkedList<>();
                                for(AddressLocationV2 addressLocation : itineraryV2.getAll()) {
                                    Location location = new Location();
                                    if(addressLocation.getId() != null && addressLocation.getName() != null) {
                                        location.setId(addressLocation.getId());
                                        location.setName(addressLocation.getName());
                                        location.setSingleLineAddress(addressLocation.getAddress());
                                        location.setType(addressLocation.getType());
                                        location.setVia(addressLocation.isVia().toString());
                                        location.setSubType("SLG");
                                        location.setLat(String.valueOf(addressLocation.getLatitude()));
                                        location.setLong(String.valueOf(addressLocation.getLongitude()));
                                    } else {
                                        location.setType("ADDRESS");
                                        location.setName(addressLocation.getAddress());
                                        location.setSingleLineAddress(addressLocation.getAddress());
                                        location.setVia(addressLocation.isVia().toString());
                                        location.setSubType("SLG");
                                        location.setLat(String.valueOf(addressLocation.getLatitude()));
                                        location.setLong(String.valueOf(addressLocation.getLongitude()));
                                    }
                                    locations.add(location);
                                }
                                MyRouteLocationsV2 myRouteLocations = new MyRouteLocationsV2();
                                myRouteLocations.setLocations(locations);
                                // Unlike sharing, the saved payload also carries the itinerary's
                                // route options.
                                myRouteLocations.setRouteOptions(route.getItinerary().getRouteOptions());
                                String savedRouteItem = new Gson().toJson(myRouteLocations);
                                // The serialized JSON goes through GlobalUtilities.replaceAll,
                                // which replaces "\\n" matches with single spaces before the
                                // payload is handed to the save dialog.
                                savedRouteItem = GlobalUtilities.replaceAll(savedRouteItem, "\\n", " ");

                                MyTripsSaveFragmentV2 myTripsSaveFragment = MyTripsSaveFragmentV2.newInstance(user.getCustKey(), myRouteName,null, savedRouteItem);
                                // This fragment listens to the save dialog, so its messages come
                                // back through onDialogFragmentMessage.
                                myTripsSaveFragment.setDialogFragmentListener(AAAMapsFragmentMainV2.this);
                                myTripsSaveFragment.show(getActivity().getSupportFragmentManager(), "mytrips_save_frag");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Route Error!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onRouteLoadedError() {
                    }
                });
            }
        }
    }

    public AAAMapsControllerV2 getAaaMapsController() {
        return aaaMapsController;
    }

    /**
     * Lets a host learn when the controller has a map and managers, and when saved places arrive.
     */
    public interface OnAAAMapsFragmentControllerReadyCallback {
        void onAAAMapsFragmentControllerReady(AAAMapsControllerV2 aaaMapsController);
        void onFirstSavedPlacesLoaded();
    }

    /**
     * Must be set before the map setup finishes to receive the controller-ready call for that map.
     */
    public void setOnAAAMapsFragmentControllerReadyCallback(OnAAAMapsFragmentControllerReadyCallback onAAAMapsFragmentControllerReadyCallback) {
        this.onAAAMapsFragmentControllerReadyCallback = onAAAMapsFragmentControllerReadyCallback;
    }

    private void launchSaveObject(Object tag) {
    }

}
