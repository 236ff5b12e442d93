/*
 * Hosts a Google MapView inside a ContainedFragment and shows a floating card, with a marker
 * overlay, pinned to whichever map location was last selected. setAaaMapsApplicationContext must
 * run before onCreate, because onCreate uses both the context and the controller it builds.
 * createOverlayView then inflates the views and requests the map. onMapReady asks for location
 * permission before setUpMapIfNeeded registers the optional map managers and hands the ready
 * controller to the caller. showViewInBusinessCardViewContainer records the selection in the
 * businessCard field, and updateBusinessCardPositionOnMap moves the card to follow it. Local
 * broadcasts, registered only between onResume and onPause, toggle the child card and list
 * fragments and replay map or route actions through onAction.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.activity.MapInitErrorListener;
import com.jalrazo.android.aaamaps.controller.fragment.legend.LegendFragment;
import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.AAAMoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.map.MapRouteManager;
import com.jalrazo.android.aaamaps.controller.map.MapWrapperFrameLayout;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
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
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.maplayersv2.MapLayerFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiSingleCardFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poilistholderv2.PoiListFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HertzLaunchHelper;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapDHIManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapDriveTripsPoiManagerChildV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapDriveTripsRouteManagerChildV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapFragmentViewV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapTravelGuidesPoiManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapWrapperFrameLayoutV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * <p/>
 * This fragment is designed to be a container for all of specialized map interactions and callback interface for child elements.
 * It will do all interaction with map from primitive operations, to initializing the google maps container and app context and all map interactions in a single container
 */
public class AAAMapsFragmentChildV2 extends ContainedFragment implements MapWrapperFrameLayout.MarkerLocationListener, MapFragmentViewV2,ViewOnActionListener, OnMapReadyCallback {

    /**
     * Log tag that debugInfo uses in child container mode.
     */
    public static final String AAA_MAP_FRAGMENT_DIALOG_TAG = "aaa_map_dialog_frag";
    /**
     * Log tag that debugInfo uses when the fragment is embedded, that is, not in child container
     * mode.
     */
    public static final String AAA_MAP_FRAGMENT_EMBEDDED_TAG = "aaa_map_embedded_frag";
    /**
     * Log tag resumeMap writes under once the MapView has been resumed.
     */
    public static final String TAG_AAA_MAPS_FRAGMENT = "AAAMapsFragmentChildV2";
    /**
     * Bundle key, set to true, that option 1 of the more-options dialog sends to the parent
     * container.
     */
    public static final String SHOW_FULL_MAP = "SHOW_FULL_MAP";

    /**
     * Argument keys that setInitialValues writes and onCreate reads back under the same names;
     * renaming one side alone loses that value.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_SUB_CATEGORY = "subCategory";
    public static final String ARG_PANEL_ID = "panelId";
    public static final String ARG_PANEL_NAME = "panelName";
    public static final String ARG_POIPORVIDERNAME = "poiProviderName";
    public static final String ARG_ISCHILDCONTAINERMODE = "isChildContainerMode";
    public static final String ARG_ADDMAPDHIMANAGER = "addMapDHIManager";
    public static final String ARG_ADDMAPTRAVELGUIDESMAPMANAGER = "addMapTravelGuidesMapManager";
    public static final String ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER = "addMapDriveTripsPoiMapManager";
    public static final String ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER = "addMapDriveTripsRoutePoiMapManager";
    /**
     * Key of the Serializable extra that onActivityResult reads for request code 1.
     */
    public static final String LOGIN_OBJECT_TAG = "login_object_tag";

    /**
     * Overlay that holds tipTop and tipBottom; updateBusinessCardPinPosition moves it over the
     * selected point with margins.
     */
    private LinearLayout focusedMarkerOverlayView;

    MapInitErrorListener mapInitErrorListener;
    /**
     * Global layout listener added in onActivityCreated; it repositions the card, without
     * animation, after every layout pass of the container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener observer;
    private MapView mapView;
    /**
     * Default display, set in onActivityCreated; its size is the screen size used for card
     * placement and the flip threshold.
     */
    private Display display;
    /**
     * Read from the arguments in onCreate. It decides whether the toolbar shows, whether the
     * layer-refresh receiver is registered, how onDestroy closes, and the toolbar correction in
     * vertical offsets.
     */
    private boolean isChildContainerMode;
    /**
     * setUpMapIfNeeded reads these four flags to decide which map managers to register; the
     * travel-guides flag also reveals the directions button.
     */
    private boolean addMapDHIManager;
    private boolean addMapTravelGuidesMapManager;
    private boolean addMapDriveTripsPoiMapManager;
    private boolean addMapDriveTripsRouteMapManager;
    /**
     * Must be set through setAaaMapsApplicationContext before onCreate, which uses it to pick the
     * marker repository.
     */
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    /**
     * Camera bounds for the first map setup; when still null at that point, setUpMapIfNeeded fills
     * in a fixed default box.
     */
    private LatLngBounds latLngBounds;
    /**
     * Holds the built card view. Its tag is a Boolean that records whether a card is showing, and
     * infoBubbleCloseable reads it.
     */
    private FrameLayout businessCardViewContainer;
    /**
     * Receives views through addView and is initialized with the controller only after
     * setUpMapIfNeeded has run setUpMap.
     */
    private MapWrapperFrameLayoutV2 mapWrapperFrameLayout;

    /**
     * Notified once the controller has been set up with the map; it may be null, in which case
     * nothing is notified.
     */
    private OnAAAMapsFragmentV2ControllerReadyCallback onAAAMapsFragmentV2ControllerReadyCallback;
    private String title;
    /**
     * Page view name passed to tagging calls; onCreate sets it from subCategory.
     */
    String pageViewType;
    private String subTitle;
    private String subCategory;
    private String panelId;
    private String panelName;
    private TextView subTitleTV;
    Typeface typefaceLatoHeavy;
    Typeface typefaceLatoRegular;
    Typeface typefaceLatoLight;
    /**
     * Hard-close flag that onDestroy passes to close, only when not in child container mode.
     */
    private boolean isFinalClose = false;
    private TextView mainTitle;
    private ImageView navPin;

    /**
     * The only closeable that createOverlayView subscribes; dismissCloseableViews closes it when a
     * card is marked visible.
     */
    private CloseableView infoBubbleCloseable = new CloseableView() {

        @Override
        public void close() {
            clearBubble();
        }

        @Override
        public boolean isVisible() {
            // A null tag counts as not visible; the cast relies on every setTag call in this class
            // storing a Boolean.
            return businessCardViewContainer.getTag() != null && ((Boolean) businessCardViewContainer.getTag()).booleanValue();
        }
    };
    /**
     * Rebuilt each time the view is created, so it holds exactly infoBubbleCloseable after
     * createOverlayView.
     */
    private List<CloseableView> subscribedCloseables;

    /**
     * Listens on an action equal to this class's simple name, the same string MORE_INFO passes to
     * the more-info fragment.
     */
    private MoreInfoV2BroadcastReceiver moreInfoV2BroadcastReceiver;
    private IntentFilter moreInfoV2IntentFilter;

    /**
     * Captured in onAttachFragment; the show, hide and back methods dereference these, so they
     * assume both children have attached.
     */
    PoiSingleCardFragmentV2 poiSingleCardFragment;
    PoiListFragmentV2 poiListFragment;

    /**
     * Chosen in onCreate: the provider's repository when poiProviderName is set, otherwise the
     * base map repository. MAP_IT and the more-info receiver look items up here.
     */
    MarkerPoiItemsRepo markerPoiItemsRepo;

    //view references
    private View tipTop;
    /**
     * Shows the selected marker's bitmap; showViewInBusinessCardViewContainer sizes and animates
     * it for each new card.
     */
    private ImageView overlayMarker;
    ImageView directionsButton;
    //Map data
    private BusinessCard businessCard;

    boolean isUnLocked = true;

    /**
     * Created by setAaaMapsApplicationContext; a second call replaces it with a fresh controller.
     */
    private AAAMapsControllerV2 aaaMapsController;
    private Toolbar toolbarHeader;

    /**
     * Kept from onMapReady so that onRequestPermissionsResult can still set up the map after the
     * permission answer arrives.
     */
    private GoogleMap googleMap;
    private View tipBottom;


    /**
     * Bundle key, set to true, that the directions button sends to the parent container.
     */
    public static String KeyLaunchDirections = "KeyLaunchDirections";


    /**
     * Reacts to the REFRESH_MAP_LAYERS local broadcast; it is registered only in child container
     * mode.
     */
    private BroadcastReceiver onRefreshMapLayersBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             refreshLayers();
        }
    };


    /**
     * Receives broadcasts on broadcastCallbackTag and decides which child card fragment shows the
     * current card.
     */
    private PoiCardChangedBroadcastReceiver poiCardChangedBroadcastReceiver;
    private IntentFilter poiCardChangedIntentFilter;
    /**
     * Random per instance and set in onCreate. It is both the action poiCardChangedIntentFilter
     * matches and the tag given to each new BusinessCard.
     */
    private String broadcastCallbackTag;
    private String poiProviderName;
    /**
     * Last on-screen state reported to the card config; updateBusinessCardViewContainerPosition
     * reports only when this changes.
     */
    boolean lastIsOnScreen = false;
    /**
     * True while the current card came from a builder whose String tag equals MapDHIManagerV2's
     * simple name; it forces the bubble and its tips to show even when the config disables the
     * bubble.
     */
    boolean showDHIBubble = false;
    /**
     * Only read and cleared in the storage permission result.
     */
    private LatLng directionsLatLng;
    /**
     * Destination held by ROUTE_IT while storage permission is requested; it is cleared when the
     * grant arrives.
     */
    private Object navigationObject;
    /**
     * Guards that stop a second pointer or card animation from starting until the running one
     * reports its end.
     */
    boolean isAnimatingPin = false;
    boolean isAnimatingBusinessCard = false;
    /**
     * Padding in dp around the bounds when the camera is fitted at setup.
     */
    public static int poiExtendsPadding = 30;

    /**
     * Besides storing the context, it builds a new controller bound to this fragment, so it must
     * come before onCreate.
     */
    public void setAaaMapsApplicationContext(AAAMapsApplicationContext aaaMapsApplicationContext) {
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;

        aaaMapsController = new AAAMapsControllerV2(aaaMapsApplicationContext, this, true, null);
    }

    /**
     * Takes effect only if set before the map becomes ready, since setUpMapIfNeeded reads it once.
     */
    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    /**
     * Child card and list fragments start hidden as they attach and become visible only through
     * the show methods, which the card-changed broadcast drives. Both children get this fragment
     * as their action callback, so their buttons arrive in onAction.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof PoiSingleCardFragmentV2) {
            poiSingleCardFragment = (PoiSingleCardFragmentV2) childFragment;
            poiSingleCardFragment.setOnActionCallback(AAAMapsFragmentChildV2.this);
            poiSingleCardFragment.setPoiProviderName(this.poiProviderName);
            //hide as default
            getChildFragmentManager().beginTransaction().hide(poiSingleCardFragment).commit();
        } else if (childFragment instanceof PoiListFragmentV2) {
            poiListFragment = (PoiListFragmentV2) childFragment;
            poiListFragment.setOnActionCallback(AAAMapsFragmentChildV2.this);
            //hide as default
            getChildFragmentManager().beginTransaction().hide(poiListFragment).commit();
        }
    }

    /**
     * Creates the fragment and stores every setting as arguments through setInitialValues; the
     * application context still has to be set separately before onCreate.
     */
    public static AAAMapsFragmentChildV2 newInstance(String fragTag, String title,
            boolean isChildContainerMode, boolean addMapDHIManager,
            boolean addMapTravelGuidesMapManager, boolean addMapDriveTripsPoiMapManager,
            boolean addMapDriveTripsRoutePoiMapManager,
            String poiProviderName, String subCategory, String panelId,
            String panelName) {
        AAAMapsFragmentChildV2 fragment = new AAAMapsFragmentChildV2();
        fragment.setInitialValues(fragTag, title, isChildContainerMode, addMapDHIManager,
                addMapTravelGuidesMapManager, addMapDriveTripsPoiMapManager,
                addMapDriveTripsRoutePoiMapManager, poiProviderName, subCategory, panelId,
                panelName);
        return fragment;
    }

    /**
     * Writes each value under its ARG_ key; onCreate reads the same keys, so both sides must
     * change together.
     */
    public void setInitialValues(String fragTag, String title, boolean isChildContainerMode,
            boolean addMapDHIManager, boolean addMapTravelGuidesMapManager,
            boolean addMapDriveTripsPoiMapManager, boolean addMapDriveTripsRoutePoiMapManager,
            String poiProviderName, String subCategory, String panelId,
            String panelName) {
        setFragTag(fragTag);
        putArg(ARG_TITLE, title);
        putArg(ARG_ISCHILDCONTAINERMODE, isChildContainerMode);
        putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        putArg(ARG_POIPORVIDERNAME, poiProviderName);
        putArg(ARG_SUB_CATEGORY, subCategory);
        putArg(ARG_PANEL_ID, panelId);
        putArg(ARG_PANEL_NAME, panelName);
    }


    /**
     * Restores settings from the arguments; absent boolean keys read as false and absent string
     * keys as null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString(ARG_TITLE);
            isChildContainerMode = extras.getBoolean(ARG_ISCHILDCONTAINERMODE);
            addMapDriveTripsPoiMapManager = extras.getBoolean(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER);
            addMapTravelGuidesMapManager = extras.getBoolean(ARG_ADDMAPTRAVELGUIDESMAPMANAGER);
            addMapDHIManager = extras.getBoolean(ARG_ADDMAPDHIMANAGER);
            addMapDriveTripsRouteMapManager = extras.getBoolean(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER);
            poiProviderName = extras.getString(ARG_POIPORVIDERNAME);
            subCategory = extras.getString(ARG_SUB_CATEGORY);
            panelId = extras.getString(ARG_PANEL_ID);
            panelName = extras.getString(ARG_PANEL_NAME);
        }
        // Defaults to the drive-trip page name; only a subCategory exactly equal to
        // "TTPTravelGuides" selects the travel-guides name.
        pageViewType = "logTTPDriveTripMapPageViewPageView";
        if (subCategory != null) {
            if (subCategory.equals("TTPTravelGuides")) {
                pageViewType = "logTravelGuidesMapPageView";
            }
        }
        // A fresh random tag per instance keeps this fragment's card-changed filter separate from
        // other instances.
        this.broadcastCallbackTag = UUID.randomUUID().toString();
        poiCardChangedBroadcastReceiver = new PoiCardChangedBroadcastReceiver();
        poiCardChangedIntentFilter = new IntentFilter(broadcastCallbackTag);

        moreInfoV2BroadcastReceiver = new MoreInfoV2BroadcastReceiver();
        moreInfoV2IntentFilter = new IntentFilter(AAAMapsFragmentChildV2.class.getSimpleName());
        // Keeps this instance, with its controller and fields, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
        aaaMapsController.setChildMode(isChildContainerMode);
        // A provider name selects that provider's repository; without one the base map's
        // repository is used.
        if (poiProviderName != null) {
            markerPoiItemsRepo = aaaMapsApplicationContext.getMarkerPoiItemsRepo(poiProviderName);
        } else {
            markerPoiItemsRepo = aaaMapsApplicationContext
                    .getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The whole view hierarchy comes from createOverlayView.
        return createOverlayView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds every view reference on each view creation, including the closeable list and a new
     * MapView whose map is requested asynchronously.
     */
    @SuppressWarnings("ResourceType")
    public View createOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        typefaceLatoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());

        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        typefaceLatoLight = TypeFaceHelperV2.getTypeFaceLatoLight(getContext());

        // Recreated on each call, so subscribedCloseables never piles up duplicates across view
        // recreations.
        subscribedCloseables = new ArrayList<>();
        subscribedCloseables.add(infoBubbleCloseable);
        // Inflated with a null parent, so the layout root's XML layout parameters are not applied
        // here.
        View view = inflater.inflate(R.layout.fragment_aaa_map_child_v2, null, false);
        directionsButton = (ImageView) view.findViewById(R.id.directionsButton);
        // Only travel-guide maps show the directions button; otherwise it keeps its visibility
        // from the layout.
        if(addMapTravelGuidesMapManager){
            directionsButton.setVisibility(View.VISIBLE);
            ViewUtilsV2.setRippleImage(getContext(), directionsButton,R.drawable.directions_icon_v2);
            // The tap is only forwarded: the parent container receives a bundle with
            // KeyLaunchDirections set to true.
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(KeyLaunchDirections, true);
                    sendMessageBundleToParentContainer(bundle);
                }
            });
        }
        toolbarHeader = (Toolbar) view.findViewById(R.id.toolbarHeader);
        toolbarHeader.inflateMenu(R.menu.aaa_maps_v2_menu);

        // subTitleTV shows subTitle when it is non-null and is removed from layout otherwise.
        subTitleTV = (TextView) view.findViewById(R.id.txtSubTitle);
        if (subTitle != null) {
            subTitleTV.setText(subTitle);
        } else {
            subTitleTV.setVisibility(View.GONE);
        }
        mainTitle = (TextView) view.findViewById(R.id.mainTitle);
        mainTitle.setTypeface(typefaceLatoLight);
        mainTitle.setText(title);

        // Outside child container mode the toolbar is hidden entirely. In child mode it gets a
        // close icon that closes the host activity and a more button that opens
        // showMoreNavigationOptions.
        if (!isChildContainerMode) {
            toolbarHeader.setVisibility(View.GONE);
        } else {
            toolbarHeader.setNavigationIcon(R.drawable.x_icon_white);
            toolbarHeader.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentContainerCallback.closeActivity();
                }
            });
            toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setIcon(R.drawable.more_icon);
            toolbarHeader.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.rightMenuButton1) {
                        showMoreNavigationOptions();
                    }
                    // Returning false leaves the menu event open to other handlers even after the
                    // dialog has been shown.
                    return false;
                }
            });
            // bring it to the front to the overlay
            toolbarHeader.bringToFront();
        }

        // A retained instance can reach here with a MapView from an earlier view, which is
        // destroyed before the new one replaces it.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = (MapView) view.findViewById(R.id.aaaMapView);
        // The map is requested before onCreate(null); the null bundle means no saved map state is
        // restored.
        mapView.getMapAsync(this);
        mapView.onCreate(null);

        businessCardViewContainer = (FrameLayout) view.findViewById(R.id.businessCardViewContainer);
        focusedMarkerOverlayView = (LinearLayout) view.findViewById(R.id.focusedMakerOverlayView);
        tipTop = focusedMarkerOverlayView.findViewById(R.id.tipTop);
        tipBottom = focusedMarkerOverlayView.findViewById(R.id.tipBottom);
        overlayMarker = (ImageView) view.findViewById(R.id.overlayMarker);


        // The movable pin starts hidden; updateNavLocationPin places it, and onScreenMoved hides
        // it again.
        navPin = (ImageView) view.findViewById(R.id.moveableLocationPin);
        navPin.setVisibility(View.GONE);

        mapWrapperFrameLayout = (MapWrapperFrameLayoutV2) view.findViewById(R.id.map_frame_layout);

        return view;
    }

    /**
     * Choice 0 opens the map layers fragment as a child back fragment. Choice 1 asks the parent
     * container for the full map. The indexes follow the order of the map_menu_more_items_child_v2
     * array.
     */
    @SuppressWarnings("UnnecessaryContinue")
    private void showMoreNavigationOptions() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.profile_options)
                .negativeText(R.string.close)
                .items(R.array.map_menu_more_items_child_v2)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence s) {
                        switch (i) {
                            case 0:
                                String layersTitle = getResources().getString(R.string.map_layers);
                                // The back-stack tag is built from the LegendFragment class name
                                // even though MapLayerFragmentV2 is added.
                                String mapLayersTag = getFragmentTagName(
                                        LegendFragment.class);
                                MapLayerFragmentV2 mapLayerFragmentV2 = MapLayerFragmentV2.newInstance(
                                        mapLayersTag, layersTitle, false);
                                mapLayerFragmentV2.setParentContainerCallback(parentContainerCallback);

                                addChildBackFragment(mapLayerFragmentV2, mapLayersTag);
                                break;
                            case 1:
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(SHOW_FULL_MAP, true);
                                sendMessageBundleToParentContainer(bundle);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Safe to call before the controller exists; it then does nothing.
     */
    public void refreshLayers() {
        if (aaaMapsController != null) {
            aaaMapsController.refreshLayers();
        }
    }


    /**
     * Reads the display size source and attaches a global layout listener to the card container.
     * Each layout pass posts a non-animated reposition, which runs after layout so it sees
     * measured sizes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        WindowManager windowManager = activity.getWindowManager();
        display = windowManager.getDefaultDisplay();
        observer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                businessCardViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBusinessCardPositionOnMap(false);
                    }
                });
            }
        };
        businessCardViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(observer);
    }


    /**
     * Returns the location repository's last known position, which can be null when none has been
     * recorded.
     */
    @Override
    public LatLng getCurrentLocation() {
        MyLocationRepoV2 myLocationRepo = (MyLocationRepoV2) getAaaMapsController()
                .getAaaMapsApplicationContext()
                .getMyLocationRepoV2();
        return myLocationRepo.getLastLatLng();
    }


    /**
     * Returns the last live screen center, but only when the repository also holds a last
     * location; otherwise it returns null.
     */
    protected LatLng getMapCenterLocation() {
        LatLng mapCenterLocation;

        LastMapStateRepoV2 lastMapStateRepo = (LastMapStateRepoV2) aaaMapsApplicationContext.getLastMapStateRepoV2();
        if (aaaMapsApplicationContext != null && lastMapStateRepo != null && lastMapStateRepo.getLastLocationLatLng() != null) {
            mapCenterLocation = lastMapStateRepo.getLastLiveScreenCenterLatLng();
        } else {
            mapCenterLocation = null;
        }

        return mapCenterLocation;
    }

    /**
     * Add view to wrapper frame layout.
     */
    @Override
    public void addView(final View view, final FrameLayout.LayoutParams lyParams) {
        if (lyParams != null) {
            mapWrapperFrameLayout.addView(view, lyParams);
        } else {
            mapWrapperFrameLayout.addView(view);
        }
    }

    /**
     * Registers the broadcast receivers, with the layer-refresh receiver only in child mode,
     * clears the controller's request flag, and resumes the map view; onPause undoes each step.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isChildContainerMode) {
            IntentFilter intentFilter = new IntentFilter("REFRESH_MAP_LAYERS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onRefreshMapLayersBroadcastReceiver, intentFilter);
        }
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(
                poiCardChangedBroadcastReceiver, poiCardChangedIntentFilter);

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(
                moreInfoV2BroadcastReceiver, moreInfoV2IntentFilter);
        aaaMapsController.clearRequestFlag();

        resumeMap();
    }

    /**
     * Mirrors onResume: the receivers are unregistered under the same child-mode condition, so
     * register and unregister calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isChildContainerMode) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onRefreshMapLayersBroadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(
                poiCardChangedBroadcastReceiver);

        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(
                moreInfoV2BroadcastReceiver);
        pauseMap();
    }


    /**
     * Asks the route manager, by local broadcast, to redraw the maneuver point at the given
     * coordinates.
     */
    private void refreshManeuverPtOnMap(double lat, double lng) {
        Intent refreshManeuver = new Intent(MapRouteManager.Update_Route);
        refreshManeuver.putExtra(MapRouteManager.Refresh_Maneuver_Pt, true);
        refreshManeuver.putExtra("lat", lat);
        refreshManeuver.putExtra("lng", lng);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshManeuver);
    }

    /**
     * Asks the route manager, by local broadcast, to redraw the whole route.
     */
    private void refreshRouteOnMap() {
        Intent refreshRoute = new Intent(MapRouteManager.Update_Route);
        refreshRoute.putExtra(MapRouteManager.Refresh_Route, true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshRoute);
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Delegates to the controller; a hard close is passed through unchanged.
     */
    @Override
    public void close(boolean hardClose) {
        aaaMapsController.close(hardClose);
    }

    /**
     * Child container mode always closes softly, while embedded mode closes hard only when
     * isFinalClose is set; the MapView is destroyed after the controller has closed.
     */
    @Override
    public void onDestroy() {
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
        mapView.onLowMemory();
    }

    /**
     * Builds a fallback location named "dropped pin" at the long-pressed coordinate, then
     * reverse-geocodes that coordinate in the background. When the geocoder finds nothing, the
     * fallback is used. The result is shown as a card with route, clear and save buttons, and a
     * pin is dropped there.
     */
    @Override
    public void mapLongClickCoordinate(LatLng latLng) {
        final GeocodedLocation geocodedLocation = new GeocodedLocation();
        geocodedLocation.setSingleLineAddress(getResources().getString(R.string.dropped_pin));
        geocodedLocation.setLat(String.valueOf(latLng.latitude));
        geocodedLocation.setLng(String.valueOf(latLng.longitude));
        (new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
            @Override
            public void onAddress(GeocodedLocation geocodedLocationResult) {
                try {
                    if (geocodedLocationResult == null) {
                        //Geocode got nothing, fall back to the dropped pin
                        geocodedLocationResult = geocodedLocation;
                    }
                    // The geocode callback can arrive after the fragment has left its activity; in
                    // that case nothing is shown.
                    if (isActivityAttached()) {
                        IMapCategoriesRepo iMapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                        // The card uses the selected variant of the ADDRESS category's map icon as
                        // its overlay bitmap.
                        CategoryIcon categoryIcon = iMapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
                        Bitmap mapIcon = iMapCategoriesRepo
                                .getBitmapResource(categoryIcon.getIconResSelected());
                        SearchLocationCardViewBuilder view = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, geocodedLocationResult, null);
                        view.setViewParent(null).setConvertView(null)
                                .setBtnBottomLeft2TextResId(R.string.route)
                                .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                                .setBtnBottomMiddleTextResId(R.string.clear)
                                .setBtnBottomRightTextResId(R.string.save)
                                .setBackGroundColorResId(R.color.white)
                                .setOffsetType1(categoryIcon.getOffsetType())
                                .setBitmap1(mapIcon).setTag(geocodedLocationResult);
                        showViewInBusinessCardViewContainer(view);
                        aaaMapsController.dropPinOnMap(geocodedLocationResult);
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        })).execute(latLng);
    }

    /**
     * Centers the pin image on the point through its margins and rotates the image about its
     * center. For example, a 40 by 60 pin at point (500, 800) gets margins (480, 770).
     */
    private void updateNavLocationPin(Point point, float rotateInDegrees) {
        int pinWidth = navPin.getWidth();
        int pinWidthHalf = pinWidth / 2;
        int pinHeight = navPin.getHeight();
        int pinHeightHalf = pinHeight / 2;

        int imageX = point.x - pinWidthHalf;
        int imageY = point.y - pinHeightHalf;


        Matrix matrix = new Matrix();
        // An ImageView applies its image matrix only with the MATRIX scale type, so the rotation
        // needs this setting.
        navPin.setScaleType(ImageView.ScaleType.MATRIX);   //required
        matrix.postRotate(rotateInDegrees, pinWidthHalf, pinHeightHalf);
        navPin.setImageMatrix(matrix);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) navPin.getLayoutParams();
        lp.setMargins(imageX, imageY, 0, 0);
        navPin.setLayoutParams(lp);
        navPin.invalidate();
    }

    @Override
    public void debugInfo(String info) {
        // The tag follows the mode, and a null message is dropped rather than logged.
        String debugTag = isChildContainerMode ? AAA_MAP_FRAGMENT_DIALOG_TAG
                : AAA_MAP_FRAGMENT_EMBEDDED_TAG;
        if (info != null) {
            Log.d(debugTag, info);
        }
    }


    /**
     * Records the state and reports it to the card config, which reacts to the card entering or
     * leaving the screen.
     */
    private void setLastIsOnScreen(boolean isOnScreen) {
        lastIsOnScreen = isOnScreen;
        Log.d("ISONSCREEN", "Is On Screen: " + lastIsOnScreen);
        aaaMapsApplicationContext.getBusinessCardViewConfig()
                .onBusinessCardViewOnOffScreen(lastIsOnScreen);
    }

    /**
     * Every call starts from an empty container and a new BusinessCard carrying this instance's
     * callback tag. A null or clear builder ends in a clear notification. A builder without a
     * display point ends the same way and clears the card's points and items. Otherwise the card
     * is filled from the builder, the overlay marker is sized by offset type, listeners are told,
     * and the card is positioned with animation.
     */
    @Override
    public void showViewInBusinessCardViewContainer(final ViewBuilder viewBuilder) {
        showDHIBubble = false;
        businessCardViewContainer.removeAllViews();

        businessCard = new BusinessCard(broadcastCallbackTag);
        if (viewBuilder != null && !viewBuilder.isClearCard()) {
            if (viewBuilder.getDisplayLatLng() != null) {
                businessCardViewContainer.setTag(true);

                if (viewBuilder.getTag() instanceof String) {
                    // Only a String tag equal to MapDHIManagerV2's simple name marks the card as
                    // that manager's bubble.
                    if (MapDHIManagerV2.class.getSimpleName().equals(viewBuilder.getTag())) {
                        showDHIBubble = true;
                    }
                }

                View baseView;
                // The view is added to the container only when the config shows map bubbles, or
                // for the DHI bubble. Otherwise it is built detached, and that detached view is
                // still passed to onBusinessCardViewComplete.
                if (aaaMapsApplicationContext.getBusinessCardViewConfig().showMapBubble() ||
                        showDHIBubble) {
                    baseView = viewBuilder.buildView(businessCardViewContainer, this);
                    businessCardViewContainer.addView(baseView);
                } else {
                    baseView = viewBuilder.buildView(null, this);
                }


                businessCard
                        .setBusinessCardViewContainerDisplayLatLng(viewBuilder.getDisplayLatLng());
                businessCard
                        .setBusinessCardViewContainerClickLatLng(viewBuilder.getClickLatLng());
                businessCard.setOffsetType(viewBuilder.getOffsetType());
                businessCard.setOverlayMarkerBitmap(viewBuilder.getBitmap());
                businessCard.setClearCard(viewBuilder.isClearCard());

                // The tag's type decides which selection the card holds: one marker item, a
                // geocoded location or a list of items. Each branch nulls the other two, so at
                // most one is set. A list replaces the builder's bitmap with the config's cluster
                // marker bitmap.
                if (viewBuilder.getTag() instanceof MarkerPoiItem) {
                    businessCard.setMarkerPoiItem(
                            (MarkerPoiItem) viewBuilder.getTag());
                    businessCard.setGeocodedLocation(null);
                    businessCard.setMarkerPoiItems(null);
                } else if (viewBuilder.getTag() instanceof GeocodedLocation) {
                    businessCard.setGeocodedLocation(
                            (GeocodedLocation) viewBuilder.getTag());
                    businessCard.setMarkerPoiItem(null);
                    businessCard.setMarkerPoiItems(null);
                } else if (viewBuilder.getTag() instanceof List) {
                    businessCard.setMarkerPoiItem(null);
                    businessCard.setGeocodedLocation(null);
                    businessCard.setMarkerPoiItems(
                            (List<MarkerPoiItem>) viewBuilder.getTag());
                    businessCard.setOverlayMarkerBitmap(aaaMapsApplicationContext
                            .getBusinessCardViewConfig().getClusterOverlayMarkerBitmap());
                } else if (showDHIBubble) {
                    businessCard.setGeocodedLocation(null);
                    businessCard.setMarkerPoiItem(null);
                    businessCard.setMarkerPoiItems(null);
                }

                LinearLayout.LayoutParams linearParams;
                // With no item, no location and no bitmap there is nothing to highlight. A DHI
                // bubble still gets a zero-offset marker at the configured zero size; any other
                // card collapses the marker to 0 by 0 with no bitmap.
                if (businessCard.getMarkerPoiItem() == null
                        && businessCard.getGeocodedLocation() == null
                        && businessCard.getOverlayMarkerBitmap() == null) {
                    if (showDHIBubble) {
                        businessCard.setOffsetType(BusinessCard.OFFSET_TYPE.ZERO_OFFSET);
                        BusinessCardViewConfig cardViewConfig = getAaaMapsController()
                                .getAaaMapsApplicationContext()
                                .getBusinessCardViewConfig();

                        int overlayMarkerSelectedWidth = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getZeroSelectedSizeDp(), getContext());
                        int overlayMarkerSelectedHeight = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getZeroSelectedSizeDp(), getContext());
                        linearParams = new LinearLayout.LayoutParams(overlayMarkerSelectedWidth
                                ,
                                overlayMarkerSelectedHeight);
                        overlayMarker.setLayoutParams(linearParams);

                        cardViewConfig.animateClusterSelectedMarker(overlayMarker,
                                businessCard.getOverlayMarkerBitmap(), null);
                    } else {
                        linearParams = new LinearLayout.LayoutParams(0, 0);
                        overlayMarker.setLayoutParams(linearParams);
                        overlayMarker.setImageBitmap(null);
                    }
                } else {

                    BusinessCardViewConfig cardViewConfig = aaaMapsApplicationContext
                            .getBusinessCardViewConfig();
                    int overlayMarkerSelectedWidth = 0;
                    int overlayMarkerSelectedHeight = 0;
                    // CENTERED uses the centered size, while PIN and CLUSTERED both use the pin
                    // size; any other offset type leaves the marker at 0 by 0 with no animation.
                    if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                        overlayMarkerSelectedWidth = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getCenteredSelectedSizeDp(), getContext());
                        overlayMarkerSelectedHeight = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getCenteredSelectedSizeDp(), getContext());
                    } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN) {
                        overlayMarkerSelectedWidth = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getPinSelectedSizeDp(), getContext());
                        overlayMarkerSelectedHeight = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getPinSelectedSizeDp(), getContext());
                    } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                        overlayMarkerSelectedWidth = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getPinSelectedSizeDp(), getContext());
                        overlayMarkerSelectedHeight = (int) UIUtils.convertDpToPixel(
                                cardViewConfig.getPinSelectedSizeDp(), getContext());
                    }

                    linearParams = new LinearLayout.LayoutParams(overlayMarkerSelectedWidth,
                            overlayMarkerSelectedHeight);
                    overlayMarker.setLayoutParams(linearParams);

                    if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
                        cardViewConfig.animateCenteredSelectedMarker(overlayMarker,
                                businessCard.getOverlayMarkerBitmap(), null);

                    } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN) {
                        cardViewConfig.animatePinSelectedMarker(overlayMarker,
                                businessCard.getOverlayMarkerBitmap(), null);
                    } else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                        cardViewConfig.animateClusterSelectedMarker(overlayMarker,
                                businessCard.getOverlayMarkerBitmap(), null);
                    }
                }

                // Announced as on screen before positioning; the later position check reports
                // again only if the real position disagrees.
                setLastIsOnScreen(true);
                aaaMapsApplicationContext.getBusinessCardViewConfig()
                        .onBusinessCardViewComplete(businessCard, baseView);
            } else {
                // A builder without a display point clears the card: the container is marked
                // hidden, the card's points and selections are emptied, and listeners get a clear
                // card.
                businessCardViewContainer.setTag(false);

                businessCard.setBusinessCardViewContainerDisplayLatLng(null);
                businessCard.setBusinessCardViewContainerClickLatLng(null);
                businessCard.setMarkerPoiItem(null);
                businessCard.setGeocodedLocation(null);

                setLastIsOnScreen(false);
                sendClearViewBuilder();
            }
            // Runs for both outcomes above. It animates when a point exists; without one it hides
            // the container and overlay.
            updateBusinessCardPositionOnMap(true);
        } else {
            // A null builder or one flagged as clear skips positioning and only marks the
            // container hidden and broadcasts a clear card.
            businessCardViewContainer.setTag(false);
            sendClearViewBuilder();
        }
    }

    /**
     * Marks the current card as clear and reports it with a null view; it relies on businessCard
     * having just been replaced.
     */
    private void sendClearViewBuilder() {
        businessCard.setClearCard(true);
        aaaMapsApplicationContext.getBusinessCardViewConfig()
                .onBusinessCardViewComplete(businessCard, null);
    }

    /**
     * Does nothing once detached. With a display point it projects the point to the screen, moves
     * it up by the toolbar's measured height, then places the card and the pin overlay. Without a
     * display point it hides both.
     */
    private void updateBusinessCardPositionOnMap(boolean zoomSelectedMarkerBitmap) {
        if (isActivityAttached()) {
            if (businessCard != null
                    && businessCard.getBusinessCardViewContainerDisplayLatLng() != null) {
                Point point = new Point();
                display.getSize(point);
                BusinessCardViewConfig config = aaaMapsApplicationContext.getBusinessCardViewConfig();
                // The flip threshold is the display height times the config's factor for the
                // selected item; for example, a factor of 0.5 on a 1920 px tall display gives 960,
                // and markers below that get the card above them.
                float screenHeight = (point.y * config
                        .screenFlipFactor(businessCard.getMarkerPoiItem()));

                int toolbarHeight = toolbarHeader.getMeasuredHeight();

                Point screenPointFromLatLon = aaaMapsController
                        .getScreenPointFromLatLon(
                                businessCard.getBusinessCardViewContainerDisplayLatLng());
                // A point the controller cannot project leaves the card and overlay where they
                // are.
                if (screenPointFromLatLon != null) {
                    screenPointFromLatLon.y -= toolbarHeight;
                    updateBusinessCardViewContainerPosition(screenPointFromLatLon, point,
                            (int) screenHeight, zoomSelectedMarkerBitmap);
                    updateBusinessCardPinPosition(screenPointFromLatLon, (int) screenHeight,
                            zoomSelectedMarkerBitmap);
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

    /**
     * Centers the overlay horizontally on the marker and raises it by the config's vertical
     * offset. With a bubble, the tip pointing at the marker is shown on the side facing the card.
     * For example, marker x 540 with overlay width 100 gives left margin 490, and y 900 with
     * offset 120 gives top margin 780.
     */
    private void updateBusinessCardPinPosition(Point screenPoint, int screenHeight,
            boolean zoomSelectedMarkerBitmap) {
        int focusedMarkerOverlayWidth = focusedMarkerOverlayView.getWidth();
        int markerPinOffsetX = focusedMarkerOverlayWidth / 2;
        BusinessCardViewConfig cardViewConfig = aaaMapsApplicationContext
                .getBusinessCardViewConfig();
        if (cardViewConfig.showMapBubble() || showDHIBubble) {
            // A marker below the threshold means the card sits above it, so the bottom tip shows;
            // otherwise the top tip shows.
            if (screenPoint.y > screenHeight) {
                tipTop.setVisibility(View.INVISIBLE);
                tipBottom.setVisibility(View.VISIBLE);
                // The pointer animates only on animated calls and not while another pointer
                // animation is running; the end listener clears the flag.
                if (!isAnimatingPin && zoomSelectedMarkerBitmap) {
                    isAnimatingPin = true;
                    cardViewConfig.animateSelectedPinPointer(tipBottom, true,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimatingPin = false;
                                    tipBottom.animate().setListener(null);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }
            } else {
                tipTop.setVisibility(View.VISIBLE);
                tipBottom.setVisibility(View.INVISIBLE);
                if (!isAnimatingPin && zoomSelectedMarkerBitmap) {
                    isAnimatingPin = true;
                    cardViewConfig.animateSelectedPinPointer(tipTop, false,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimatingPin = false;
                                    tipBottom.animate().setListener(null);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }
            }
        } else {
            tipTop.setVisibility(View.INVISIBLE);
            tipBottom.setVisibility(View.INVISIBLE);
        }

        // In child mode the toolbar height is subtracted from the offset, which moves the overlay
        // down; for example, offset 120 with a 56 px toolbar becomes 64.
        float vertOffset = cardViewConfig.getVertOffset(businessCard.getOffsetType(),
                overlayMarker.getHeight(), tipBottom.getHeight(), true);
        if (isChildContainerMode) {
            vertOffset += -toolbarHeader.getHeight();
        }
        int imageX = screenPoint.x - markerPinOffsetX;
        int imageY = screenPoint.y - (int) vertOffset;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) focusedMarkerOverlayView
                .getLayoutParams();
        lp.setMargins(imageX, imageY, 0, 0);
        focusedMarkerOverlayView.setLayoutParams(lp);
        focusedMarkerOverlayView.setVisibility(View.VISIBLE);
        focusedMarkerOverlayView.invalidate();
    }

    /**
     * Places the business card view based on the screen point of the marker: the card is centered
     * horizontally on the marker and shown above or below it, kept within the screen width where
     * possible.
     *
     * @param screenPoint              location of marker on screen
     * @param screenSize               size of screen
     * @param screenHeightHalf         vertical threshold below which the card is placed above the marker
     * @param zoomSelectedMarkerBitmap whether to animate the card
     */
    private void updateBusinessCardViewContainerPosition(Point screenPoint, Point screenSize,
            int screenHeightHalf, boolean zoomSelectedMarkerBitmap) {
        int businessCardViewContainerWidth = businessCardViewContainer.getWidth();
        int businessCardViewContainerHeight = businessCardViewContainer.getHeight();
        int imageX;
        int imageY;
        boolean isTipDown = false;
        BusinessCardViewConfig cardViewConfig = aaaMapsApplicationContext
                .getBusinessCardViewConfig();
        // Above the marker the top is y minus card height minus offset; below it the top is y plus
        // offset. The toolbar height shrinks the upward offset and grows the downward one in child
        // mode.
        if (screenPoint.y > screenHeightHalf) {
            isTipDown = true;
            float vertOffset = cardViewConfig.getVertOffset(businessCard.getOffsetType(),
                    overlayMarker.getHeight(), tipBottom.getHeight(), true);
            if (isChildContainerMode) {
                vertOffset += -toolbarHeader.getHeight();
            }

            imageY = screenPoint.y - businessCardViewContainerHeight - (int) vertOffset;
        } else {
            float vertOffset = cardViewConfig.getVertOffset(businessCard.getOffsetType(),
                    overlayMarker.getHeight(), tipTop.getHeight(), false);
            if (isChildContainerMode) {
                vertOffset += toolbarHeader.getHeight();
            }
            imageY = screenPoint.y + (int) vertOffset;

        }

        //center it horizontally first
        imageX = screenPoint.x - businessCardViewContainerWidth / 2;

        if (imageX < 0) {
            // When the marker itself is left of the screen, at x 0 or less, the card is pushed a
            // full width further left, off screen with it; for example, x -50 gives -650.
            if (screenPoint.x > 0) {
                imageX = 0;
            } else {
                imageX = (screenPoint.x - businessCardViewContainerWidth);
            }
        }

        if (imageX + businessCardViewContainerWidth > screenSize.x) {
            // When the marker is at or beyond the right edge, the card is pushed a full width to
            // the right; for example, x 1200 gives 1800.
            if (screenPoint.x < screenSize.x) {
                imageX = screenSize.x - businessCardViewContainerWidth;
            } else {
                imageX = screenPoint.x + businessCardViewContainerWidth;
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) businessCardViewContainer
                .getLayoutParams();
        lp.setMargins(imageX, imageY, 0, 0);

        // Only animated calls start the card animation; its end listener resets the flag and
        // detaches itself from the container's animator.
        if (!isAnimatingBusinessCard && zoomSelectedMarkerBitmap) {
            cardViewConfig
                    .animateSelectedBusinessCard(businessCardViewContainer, isTipDown,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimatingBusinessCard = false;
                                    businessCardViewContainer.animate().setListener(null);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
        }

        // Listeners hear about on-screen changes only when the state flips, not on every
        // reposition.
        boolean isOnScreen = aaaMapsApplicationContext.getBusinessCardViewConfig().isCardOnScreen(screenPoint, screenSize);
        if (lastIsOnScreen != isOnScreen) {
            setLastIsOnScreen(isOnScreen);
        }
        businessCardViewContainer.setLayoutParams(lp);
        businessCardViewContainer.setVisibility(View.VISIBLE);
        businessCardViewContainer.invalidate();
    }

    @Override
    public boolean isActivityAttached() {
        // Attachment here means the fragment is currently added to an activity.
        return isAdded();
    }

    @Override
    public Context getApplicationContext() {
        // Goes through the host activity, so it needs the fragment to be attached.
        return getHostActivity().getApplicationContext();
    }

    /**
     * Runs once the map and the permission answer are both known. It fits the camera to the
     * bounds, registers each map manager whose flag is set, and sets up the controller with the
     * permission result. It then initializes the wrapper, tells the ready callback, and finally
     * lets the controller continue any shared content.
     */
    private void setUpMapIfNeeded(GoogleMap map, boolean granted) {
        if (map != null) {

            if(latLngBounds == null) {
                //USA Bounds
                LatLng southwestUSA = new LatLng(20.8867244720459, -130.8486785888672);
                LatLng northeastUSA = new LatLng(48.63813018798828, -57.89946365356445);

                latLngBounds = LatLngBounds.builder().include(southwestUSA).include(
                        northeastUSA).build();
            }

            // Passing the display's pixel size lets the camera fit the bounds without waiting for
            // the map view to be laid out.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = GlobalUtilities.getPixelsFromDp(getContext(), poiExtendsPadding);

            map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding));

            // Managers are registered before setUpMap, so the controller sets up with all of them
            // in place.
            if (addMapDHIManager) {
                aaaMapsController.registerMapManager(new MapDHIManagerV2());
            }
            if (addMapTravelGuidesMapManager) {
                aaaMapsController.registerMapManager(new MapTravelGuidesPoiManagerV2());
            }

            if (addMapDriveTripsPoiMapManager) {
                aaaMapsController.registerMapManager(new MapDriveTripsPoiManagerChildV2());
            }

            if (addMapDriveTripsRouteMapManager) {
                aaaMapsController.registerMapManager(new MapDriveTripsRouteManagerChildV2());
            }

            aaaMapsController.setUpMap(map, granted);

            mapWrapperFrameLayout.init(aaaMapsController, this);

            // The callback fires only after setUpMap and the wrapper init, so it always receives a
            // prepared controller.
            if (onAAAMapsFragmentV2ControllerReadyCallback != null) {
                onAAAMapsFragmentV2ControllerReadyCallback
                        .onAAAMapsFragmentControllerReady(aaaMapsController);
            }
            //Continue from the launch page if needed
            aaaMapsController.verifySharedContent();
        }
    }

    @Override
    public void refreshInfoWindowPosition() {
        // Repositions without animation; callers use it when the map moves under an existing card.
        updateBusinessCardPositionOnMap(false);
    }

    @Override
    public void onScreenMoved() {
        // Any screen move outside zoom-to-location tracking hides the movable pin and switches the
        // state through the controller's state-only setter.
        if (aaaMapsController.getTrackLocationState()
                != AAAMapsControllerV2.LocationTrackingState.ZOOM_TO_LOCATION) {
            navPin.setVisibility(View.GONE);
            aaaMapsController.setTrackLocationStateOnly(
                    AAAMapsControllerV2.LocationTrackingState.ZOOM_TO_LOCATION);
        }
    }

    @Override
    public void clearView() {
        // Clearing goes through clearBubble, which ends in a clear card notification.
        clearBubble();
    }

    /**
     * Produces no view; it only carries the clear flag so that showViewInBusinessCardViewContainer
     * takes its clear branch.
     */
    private class ClearBubbleViewBuilder extends ViewBuilder {

        public ClearBubbleViewBuilder() {
        }

        @Override
        protected View setUpView() {
            return null;
        }
    }

    /**
     * Routes clearing through the normal card path, so listeners get the same clear notification
     * as any other clear.
     */
    private void clearBubble() {
        ClearBubbleViewBuilder clearBubbleViewBuilder = new ClearBubbleViewBuilder();
        clearBubbleViewBuilder.setClearCard(true);
        showViewInBusinessCardViewContainer(clearBubbleViewBuilder);
    }

    /**
     * The MapView's lifecycle calls are wrapped; a NullPointerException from them is printed and
     * the lifecycle continues.
     */
    public void pauseMap() {
        if (mapView != null) {
            try {
                //weird NullPointerException
                mapView.onPause();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

    public void resumeMap() {

        if (mapView != null) {
            try {
                //weird NullPointerException
                mapView.onResume();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            Log.d(TAG_AAA_MAPS_FRAGMENT, "MapView Resumed");

        }
    }


    /**
     * A fixed 10 miles, which subclasses may override since the method is protected.
     */
    protected int getSearchRadiusMiles() {
        return 10;
    }

    //*********************************************************************************************
    //*********************************************************************************************
    // ViewOnActionListener
    //*********************************************************************************************
    //*********************************************************************************************
    @Override
    public void onAction(ViewActionKey viewActionKey, Object navigationObject, String actionPanelId, String actionPanelName) {

        // Card and list buttons land here. CLEAR_IT removes the card, BOOK_IT opens a booking
        // flow, MAP_IT centers on a marker, ROUTE_IT offers routing choices and MORE_INFO opens
        // details. Any other key, SAVE_IT included, does nothing here.
        switch (viewActionKey) {
            case CLEAR_IT:
                clearBubble();
                break;
            case BOOK_IT:
                if (navigationObject instanceof MarkerPoiItem) {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;
                    if (markerPoiItem.getPoi() != null) {
                        Poi poi = markerPoiItem.getPoi();
                        HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);
                        String title = getResources().getString(R.string.reservation);
                        // Lodging is checked first, so a place in both categories opens the hotel
                        // reservation and not the car rental. A place in neither category does
                        // nothing.
                        if(poi.getCategories() != null) {
                            if (poi.getCategories().contains(AAAMapsCategories.LODGGING.code)) {

                                String hotelName = ((MarkerPoiItem) navigationObject).getPoi()
                                        .getName();
                                String hotelReservationTag = getFragmentTagName(
                                        HotelReservationFragmentV2.class);

                                // The reservation fragment receives the booking service's
                                // provider, source, domain and this place's vendor id.
                                addChildBackFragment(HotelReservationFragmentV2_2.newInstance(
                                        hotelReservationTag, title, hotelName, markerPoiItem,
                                            true, BookingService.getProvider(), BookingService.getMobileSRC(),
                                                BookingService.getVendorId(markerPoiItem.getPoi()), BookingService.getDomain()),
                                        hotelReservationTag);
                                TTPTagHelperV2
                                        .AAAMapsContextImplV2LogHelperLinkClickAction(
                                                getActivity(),
                                                pageViewType, subCategory,
                                                null, "TTPBookHotel", panelId,
                                                panelName, extraTagInfo);
                            } else if (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {

                                // The car-rental branch builds a reservation URL with the launch
                                // helper and opens it in a custom tab through ViewUtilsV2.
                                String hertzUrl = HertzLaunchHelper
                                        .launchHertzReservationChrometab(getActivity(),
                                                markerPoiItem,
                                                BookingService.getMobileSRC(),
                                                BookingService.getProvider(), BookingService.getDomain());
                                ViewUtilsV2.triggerChromeTabLaunch(getActivity(), hertzUrl, null);
                                TTPTagHelperV2
                                        .AAAMapsContextImplV2LogHelperLinkClickAction(
                                                getActivity(),
                                                pageViewType, subCategory,
                                                null, "TTPBookCarRental", panelId,
                                                panelName, extraTagInfo);
                            }
                        }
                    }
                }
                break;
            case MAP_IT:
                if (navigationObject instanceof MarkerPoiItem) {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;
                    // The item is looked up again by id and type, so the card and camera use the
                    // repository's item and its marker. A miss, or an item with no marker, does
                    // nothing.
                    String poiId = markerPoiItem.getPoi().getId();
                    String poiType = markerPoiItem.getPoi().getType();
                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);

                    if (markerPoiItem != null && markerPoiItem.getMarker() != null) {
                        LatLng latlng = markerPoiItem.getMarker().getPosition();
                        ViewBuilder viewBuilder = markerPoiItemsRepo.getBubbleViewBuilder(aaaMapsApplicationContext,
                                markerPoiItem, latlng);
                        showViewInBusinessCardViewContainer(viewBuilder);
                        aaaMapsController
                                .moveToLatLngZoom(markerPoiItem.getMarker().getPosition(),
                                        LastMapStateRepo.MAP_IT_ZOOM_LEVEL, true);
                    }
                }
                break;
            case ROUTE_IT:
                // Without storage permission, the destination is kept and request code 8112 is
                // sent; the grant handler clears it without opening the dialog.
                if (PermissionsUtil.hasStoragePermissions(getContext())) {
                    showRouteSelectDialog(navigationObject);
                } else {
                    // hold the destination for later
                    this.navigationObject = navigationObject;

                    // request permission to view the result
                    PermissionsUtil.requestPermissions(this,
                            8112,
                            false, true, false, false);
                }
                break;
            case MORE_INFO:
                // Tags the click, then opens the details fragment; this class's simple name passed
                // there matches moreInfoV2IntentFilter, through which the details screen can send
                // map and route requests back.
                if (navigationObject instanceof MarkerPoiItem) {
                    Poi poi = ((MarkerPoiItem) navigationObject).getPoi();
                    if (poi != null) {
                        HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);
                        TTPTagHelperV2
                                .AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),
                                        pageViewType, actionPanelName,
                                        "TTPPOICard", panelId,
                                        panelName, extraTagInfo);
                        String moreInfoTAG = getFragmentTagName(AAAMoreInfoFragment.class);
                        addChildBackFragment(
                                AAAMoreInfoFragmentV2.newInstance(moreInfoTAG, getResources().getString(R.string.details),
                                        poi.getId(), poi.getType(),  true, true, false, poiProviderName,
                                        false, true, AAAMapsFragmentChildV2.class.getSimpleName(),
                                        subCategory, panelId, panelName,
                                        AAAMapsFragmentChildV2.class.getSimpleName()),
                                moreInfoTAG);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK and a non-null extras bundle is handled; the
        // serialized extra is replayed through onAction as SAVE_IT.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Serializable serializable = data.getExtras().getSerializable(LOGIN_OBJECT_TAG);
                onAction(ViewActionKey.SAVE_IT, serializable, null, null);
            }
        }
    }

    //*********************************************************************************************
    //*********************************************************************************************
    // ViewOnActionListener END
    //*********************************************************************************************
    //*********************************************************************************************

    public interface OnAAAMapsFragmentV2ControllerReadyCallback {

        /**
         * Called from setUpMapIfNeeded with the controller after it has been set up with the map.
         */
        void onAAAMapsFragmentControllerReady(AAAMapsControllerV2 aaaMapsController);

        void onFirstSavedPlacesLoaded();
    }

    @Override
    public FragmentActivity getHostActivity() {
        // Returns null while detached.
        return getActivity();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored first so that a later permission answer can still set it up.
        this.googleMap = map;
        // When the request is pending, setup waits for onRequestPermissionsResult with code 8111.
        boolean isPermited = PermissionsUtil.requestPermissions(this, 8111, true, false, false, false);
        if (!isPermited) {
            //Set up map manually, the permission is granted
            setUpMapIfNeeded(this.googleMap, true);
        }
    }

    //*********************************************************************************************
    //*********************************************************************************************
    // Request Permission
    //*********************************************************************************************
    //*********************************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 8111 sets up the map whether or not fine location is granted, passing the result as
        // the granted flag. Code 8112 is the storage request from ROUTE_IT. Any other code goes to
        // the superclass.
        switch (requestCode) {
            case 8111:
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //Permission is granted, setup map
                    if (googleMap != null) setUpMapIfNeeded(googleMap, true);
                } else {
                    //Location permission denied, still render the map without it
                    if (googleMap != null) setUpMapIfNeeded(googleMap, false);
                }
                break;
            case 8112:
                // A grant clears a held directionsLatLng first, and otherwise the held
                // navigationObject, without opening the route dialog.
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    if (this.directionsLatLng != null) {
                        this.directionsLatLng = null;
                    } else
                    if (navigationObject != null) {
                        navigationObject = null;
                    }

                } else {
                    // A denial tells the user that storage permission is missing.
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
                break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }
    }

    /**
     * Nothing to update; this fragment has no route pager.
     */
    @Override
    public void updateRoutePager() {

    }

    @Override
    public BusinessCard getBusinessCard() {
        // Null until the first card is shown; the card-changed receiver can replace it with the
        // config's last card.
        return businessCard;
    }

    @Override
    public boolean dismissCloseableViews() {
        // Closes every visible subscribed view and returns true if at least one closed, so a back
        // press that only dismissed something is consumed.
        boolean hasDismissed = false;
        if (subscribedCloseables != null) {
            for (CloseableView closeableView : subscribedCloseables) {
                if (closeableView.isVisible()) {
                    closeableView.close();
                    hasDismissed = true;
                }
            }
        }
        return hasDismissed;
    }

    /**
     * The controller from the last setAaaMapsApplicationContext call, or null before that call.
     */
    public AAAMapsControllerV2 getAaaMapsController() {
        return aaaMapsController;
    }

    public void setOnAAAMapsFragmentControllerReadyCallback(
            OnAAAMapsFragmentV2ControllerReadyCallback onAAAMapsFragmentV2ControllerReadyCallback) {
        // Must be set before the map is ready to hear about the controller.
        this.onAAAMapsFragmentV2ControllerReadyCallback = onAAAMapsFragmentV2ControllerReadyCallback;
    }


    /**
     * Show and hide both use slide-from-bottom animations; each show pushes the current
     * businessCard into the child first, so it renders the latest selection.
     */
    private void hidePoiSingleCardFragment() {
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2, R.anim.enter_from_bottom2, R.anim.exit_to_bottom2).hide(poiSingleCardFragment).commit();
    }

    private void showPoiSingleCardFragment() {
        // The single card also receives the tagging context and this class's name.
        poiSingleCardFragment.setBusinessCard(businessCard, false, subCategory, panelId, panelName, AAAMapsFragmentChildV2.class.getSimpleName());
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2, R.anim.enter_from_bottom2, R.anim.exit_to_bottom2).show(poiSingleCardFragment).commit();
    }

    private void hidePoiListFragment() {
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2, R.anim.enter_from_bottom2, R.anim.exit_to_bottom2).hide(poiListFragment).commit();
    }

    private void showPoiListFragment() {
        poiListFragment.setBusinessCard(businessCard);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2, R.anim.enter_from_bottom2, R.anim.exit_to_bottom2).show(poiListFragment).commit();
    }

    @Override
    public boolean onBackAction() {
        // A visible card or list takes priority: the view is cleared and the press consumed.
        // Otherwise any visible closeable is dismissed, and false is returned when nothing closed.
        if (poiSingleCardFragment.isVisible() || poiListFragment.isVisible()) {
            clearView();
            return true;
        } else {
            if (dismissCloseableViews()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On each broadcast on this instance's tag, it takes the config's last card as current. One
     * item or a location shows the single card, a list shows the list, and anything else,
     * including no card, hides both.
     */
    private class PoiCardChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    businessCard = aaaMapsApplicationContext
                            .getBusinessCardViewConfig()
                            .getLastMapBusinessCard();
                    if (businessCard != null) {
                        if (businessCard.getMarkerPoiItem() != null || businessCard.getGeocodedLocation() != null) {
                            showPoiSingleCardFragment();
                            hidePoiListFragment();
                        } else if (businessCard.getMarkerPoiItems() != null) {
                            hidePoiSingleCardFragment();
                            showPoiListFragment();
                        } else {
                            hidePoiSingleCardFragment();
                            hidePoiListFragment();
                        }
                    } else {
                        hidePoiSingleCardFragment();
                        hidePoiListFragment();
                    }
                }
            });
        }
    }

    /**
     * Two independent requests can arrive in one intent: MAP_POI_ACTION focuses the item on the
     * map, then HAS_ROUTE_TO_POIITEMID opens routing for it. Ids that are missing or not found in
     * the repository are ignored.
     */
    private class MoreInfoV2BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle args = intent.getExtras();
                    if (args.getBoolean("MAP_POI_ACTION")) {
                        String poiItemId = args.getString("PoiItemId");
                        String poiItemType = args.getString("PoiItemType");
                        if (poiItemId != null && poiItemType != null) {
                            MarkerPoiItem markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiItemId, poiItemType);
                            if (markerPoiItem != null) {
                                onAction(ViewActionKey.MAP_IT, markerPoiItem, null, null);
                            }
                        }
                    }
                    if (args.getBoolean("HAS_ROUTE_TO_POIITEMID")) {
                        String poiItemId = args.getString("ROUTE_TO_POIITEMID");
                        String poiItemType = args.getString("ROUTE_TO_POIITEMTTYPE");
                        if (poiItemId != null && poiItemType != null) {
                            MarkerPoiItem markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiItemId, poiItemType);
                            if (markerPoiItem != null) {
                                onAction(ViewActionKey.ROUTE_IT, markerPoiItem, null, null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks whether any installed app can open a maps URL. When one can, the choices are
     * directions, navigation and itinerary; when none can, navigation is dropped and itinerary
     * moves to index 1. The directions click is tagged as soon as the dialog shows, whatever is
     * later picked.
     */
    private void showRouteSelectDialog(final Object navigationObject) {
        boolean isGoogleMapLaunchSafe = GlobalUtilities.isIntentSafe(getActivity(),
                "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0");
        int resourceArray = R.array.route_nav_options_list_map_safe_v2;
        MaterialDialog.ListCallback listCallback;
        if (!isGoogleMapLaunchSafe) {
            resourceArray = R.array.route_nav_options_list_map_unsafe_v2;
            listCallback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which,
                        CharSequence text) {
                    switch (which) {
                        case 0:
                            getDirections(navigationObject);
                            break;
                        case 1:
                            addToItinerary(navigationObject);

                            // The confirmation shows after addToItinerary returns, even if the
                            // item could not be loaded or saved.
                            ViewUtilsV2.showMessageSnackBar(mapWrapperFrameLayout,
                                    R.string.item_added_to_itinerary);
                            break;
                    }
                }
            };

        } else {
            listCallback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which,
                        CharSequence text) {
                    switch (which) {
                        case 0:
                            getDirections(navigationObject);
                            break;
                        case 1:
                            launchNavigation(navigationObject);
                            break;
                        case 2:
                            addToItinerary(navigationObject);

                            ViewUtilsV2.showMessageSnackBar(mapWrapperFrameLayout,
                                    R.string.item_added_to_itinerary);
                            break;
                    }
                }
            };
        }
        new MaterialDialog.Builder(getActivity())
                .items(resourceArray)
                .title(R.string.routing_options)
                .negativeText(R.string.cancel)
                .itemsCallback(listCallback).show();

        if (navigationObject instanceof MarkerPoiItem) {
            MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;
            if (markerPoiItem.getPoi() != null) {
                HashMap<String, String> extraTagInfo = TTPTagHelperV2
                        .getPoiExtras(markerPoiItem.getPoi());
                TTPTagHelperV2
                        .AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), pageViewType, subCategory, null,
                                "TTPDirections", panelId, panelName, extraTagInfo);
            }
        }
    }

    /**
     * Only a marker item whose place has coordinates leads anywhere. That place becomes a geocoded
     * location, which is sent to the parent container as a direct route target; child fragments
     * are then cleared and the click tagged.
     */
    private void getDirections(Object navigationObject) {
        if (navigationObject instanceof MarkerPoiItem) {

            MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;

            if (((MarkerPoiItem) navigationObject).getPoi() != null) {
                if (markerPoiItem.getPoi().getLatLng() != null) {
                    Poi poi = markerPoiItem.getPoi();


                    LatLng poiLatLng = markerPoiItem.getPoi().getLatLng();
                    if (poiLatLng != null) {

                        GeocodedLocation geocodedLocation = new GeocodedLocation();
                        geocodedLocation.setName(poi.getName());
                        geocodedLocation.setSingleLineAddress(poi.getSingleLineAddress());
                        geocodedLocation.setNameFromAddress();
                        geocodedLocation.setLat(String.valueOf(poiLatLng.latitude));
                        geocodedLocation.setLng(String.valueOf(poiLatLng.longitude));

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT",
                                true);
                        bundle.putSerializable("ROUTE_TO_GEOCODED_LOCATION_DIRECT",
                                geocodedLocation);
                        sendMessageBundleToParentContainer(bundle);
                        clearAllChildFragments();

                        HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);
                        TTPTagHelperV2
                                .AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                        pageViewType, subCategory,
                                        null, "TTPRouteToHere", panelId,
                                        panelName, extraTagInfo);
                    }
                }
            }
        }
    }

    private void launchNavigation(Object navigationObject) {
        MyLocationRepoV2 myLocationRepo = (MyLocationRepoV2) getAaaMapsController()
                .getAaaMapsApplicationContext()
                .getMyLocationRepoV2();

        LatLng myLocation = myLocationRepo.getLastLatLng();
        if (myLocation != null) {
            if (navigationObject instanceof MarkerPoiItem) {
                MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;
                Poi poi = markerPoiItem.getPoi();

                String sourceLatLng = "saddr=" + myLocation.latitude + "," + myLocation.longitude;
                String destinationLatLng = "daddr=" + poi.getLat() + "," + poi.getLong();
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"
                                + sourceLatLng + "&" + destinationLatLng)));

                HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        pageViewType, subCategory, null, "TTPNavigateToHere"
                        , panelId, panelName, extraTagInfo);

            } else if (navigationObject instanceof GeocodedLocation) {
                GeocodedLocation geocodedLocation;
                geocodedLocation = (GeocodedLocation) navigationObject;
                String sourceLatLng = "saddr=" + myLocation.latitude + "," + myLocation.longitude;
                String destinationLatLng = "daddr=" + geocodedLocation.getLat() + "," + geocodedLocation.getLng();
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"
                                + sourceLatLng + "&" + destinationLatLng)));
            }
        } else {
            Toast.makeText(getActivity(), R.string.current_location_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the current itinerary, or starts a new one when there is no file; when it cannot be
     * read, nothing is added. It adds the target and saves it. If saving fails, it is logged and the add is lost.
     */
    private void addToItinerary(Object navigationObject) {
        CurrentItineraryRepoV2 currentItineraryRepoV2 = (CurrentItineraryRepoV2) aaaMapsApplicationContext
                .getCurrentItineraryRepoV2();
        ItineraryV2 itinerary;
        if (currentItineraryRepoV2.hasItineraryFile()) {
            try {
                itinerary = currentItineraryRepoV2.getItinerary();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            itinerary = new ItineraryV2();
        }

        if (navigationObject instanceof MarkerPoiItem) {

            MarkerPoiItem markerPoiItem = (MarkerPoiItem) navigationObject;
            Poi poi = markerPoiItem.getPoi();

            try {
                // A saved place stores its name as the address text; other places store their
                // single-line address.
                if(poi instanceof  MyPlace){
                    AddressLocationV2 aObj = new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(),
                            poi.getName(), new LatLong(poi.getLat(), poi.getLong()));
                    itinerary.add(aObj);
                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                } else {
                    AddressLocationV2 aObj = new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(),
                            poi.getSingleLineAddress(), new LatLong(poi.getLat(), poi.getLong()));
                    itinerary.add(aObj);
                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                }

                HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);

                String currentPage;

                // Chooses the same page name that onCreate derives for pageViewType.
                if (subCategory != null && subCategory.equals("TTPTravelGuides")) {
                    currentPage = "logTravelGuidesMapPageView";
                } else {
                    currentPage = "logTTPDriveTripMapPageViewPageView";
                }

                TTPTagHelperV2
                        .AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                currentPage, subCategory, null,
                                "TTPAddToItinerary", panelId, panelName,
                                extraTagInfo);
            } catch (IOException ie) {
                ie.printStackTrace();
            }

        } else if (navigationObject instanceof GeocodedLocation) {
            GeocodedLocation gl = (GeocodedLocation) navigationObject;
            try {
                // The stored lat and lng strings are parsed with Double.valueOf; a non-numeric
                // value throws NumberFormatException, which the IOException handler does not
                // catch. Objects of any other type add nothing and save nothing.
                AddressLocationV2 aObj = new AddressLocationV2(false, gl.getName(),
                        gl.getSingleLineAddress(),
                        new LatLong(Double.valueOf(gl.getLat()), Double.valueOf(gl.getLng())));
                aObj.updateNameIfNotExists();
                itinerary.add(aObj);
                currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Empty; this fragment takes no action on that call.
     */
    @Override
    public void mapRouteToCoordinate(LatLng latLng) {
    }
}
