/*
 * Hosts a Google Maps MapView inside a ContainedFragment and connects it to an AAAMapsController,
 * which the fragment creates in onAttach and drives through its lifecycle. When onMapReady
 * delivers the map, the fragment asks for location permission, registers the map managers its
 * arguments enable, and hands the map to the controller. Actions on map items come back as
 * onAction or onDialogFragmentMessage calls. These show a floating info card (the business card)
 * anchored to a screen point, open routing, saving, booking or details screens, or load a route
 * into a swipeable directions tray. The selection is kept in the shared businessCard field, and
 * each layout pass or refreshInfoWindowPosition call re-projects its LatLng to move the card and
 * the highlighted marker overlay.
 */
package com.jalrazo.android.aaamaps.controller.map;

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
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.activity.MapInitErrorListener;
import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.maplayers.MapLayerFragment;
import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.AAAMoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.fragment.moreinfo.MoreInfoFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.print.PrintFragment;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HertzReservationFragment;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HotelReservationFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragmentDeprecated;
import com.jalrazo.android.aaamaps.hostcontainer.activity.ParentContainerCallback;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.itinerary.CurrentItineraryRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.geocode.ReverseGeocodeTask;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.tagging.TTPTagHelper;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.GsonUtils;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.util.ViewUtils;
import com.jalrazo.android.aaamaps.view.BusinessCardViewConfig;
import com.jalrazo.android.aaamaps.view.CloseableView;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AAAMapsFragment extends ContainedFragment implements MapWrapperFrameLayout.MarkerLocationListener, DialogFragmentListener, MapFragmentView, ViewOnActionListener, MyPlacesSaveUnsaveDialogFragmentListener, OnMapReadyCallback
{

    /**
     * Log tag used when the MapView resumes.
     */
    public static final String TAG_AAA_MAPS_FRAGMENT = "AAAMapsFragment";

    /**
     * Log tags for debugInfo, chosen by whether the fragment runs in child container mode.
     */
    public static final String AAA_MAP_FRAGMENT_EMBEDDED_TAG = "aaa_map_embedded_frag";
    public static final String AAA_MAP_FRAGMENT_DIALOG_TAG = "aaa_map_dialog_frag";
    /**
     * Bundle key that carries the pending object through the login activity and back into
     * onActivityResult.
     */
    public static final String LOGIN_OBJECT_TAG = "login_object_tag";
    /**
     * Command string used as the pending object when saving a route needs a login first;
     * launchSaveObject matches it case-insensitively and reopens the save-route dialog.
     */
    private static final String SAVE_CURRENT_ROUTE_COMMAND = "save_current_route";
    /**
     * Bundle flags checked first in onDialogFragmentMessage; either one pauses or resumes the
     * MapView and ends handling of that bundle.
     */
    public static String KeyPauseMap = "PauseMap";
    public static String KeyResumeMap = "ResumeMap";
    /**
     * Argument keys written by newInstance and read back in onCreate, except
     * ARG_INITIALIZATIONBUNDLE, which onAttach reads to build the controller.
     */
    public static final String ARG_ISCHILDCONTAINERMODE = "isChildContainerMode";
    public static final String ARG_LEFTTESTRESID = "leftTextResId";
    public static final String ARG_INITIALIZATIONBUNDLE = "initializationBundle";
    public static final String ARG_ADDMAPPOIMANAGER = "addMapPoiManager";
    public static final String ARG_ADDMAPROUTEMANAGER = "addMapRouteManager";
    public static final String ARG_ADDMAPDHIMANAGER = "addMapDHIManager";
    public static final String ARG_ADDMAPGEOCODEDLOCATIONMANAGER = "addMapGeocodedLocationManager";
    public static final String ARG_ADDMAPTRAVELGUIDESMAPMANAGER = "addMapTravelGuidesMapManager";
    public static final String ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER = "addMapDriveTripsPoiMapManager";
    public static final String ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER= "addMapDriveTripsRoutePoiMapManager";
    public static final String ARG_POIPORVIDERNAME = "poiProviderName";
    public static final String ARG_SHOWDIRECTIONSEMBEDDED = "showDirectionsDefault";

    /**
     * Main-thread handler created in onActivityCreated; updateManeuverPt and updateRoutePager post
     * to it, so they must not run before that callback.
     */
    private Handler handler;
    /**
     * Resolves POI ids and types to marker items; chosen in onCreate from poiProviderName or, when
     * that is null, taken from the base map's marker manager.
     */
    MarkerPoiItemsRepo markerPoiItemsRepo;
    MapInitErrorListener mapInitErrorListener;
    ParentContainerCallback parentContainerCallback;
    private AAAMapsController aaaMapsController;
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    /**
     * True when the map sits in a dialog-style container; it turns the toolbar on, switches menu
     * lists, and gates the search and layer broadcast receivers.
     */
    private boolean isChildContainerMode;
    /**
     * Route loaded from the current itinerary route file; null when no file exists or loading
     * failed. updateManeuverPt and addToItinerary read it.
     */
    private Route currentRoute;
    private MapView mapView;
    private FrameLayout businessCardViewContainer;
    private LinearLayout focusedMarkerOverlayView;
    private View tipTop;
    private View tipBottom;
    private ImageView overlayMarker;
    private ImageView moveableLocationPin;
    /**
     * Layout wrapping the map; it receives views added through addView and reports long presses
     * and route requests through MarkerLocationListener.
     */
    private MapWrapperFrameLayout mapWrapperFrameLayout;
    private Toolbar toolbarHeader;
    /**
     * Holds the item whose card is showing: display and click LatLngs, offset type, overlay
     * bitmap, and the marker item, geocoded location or cluster list. Positioning reads it on
     * every layout.
     */
    private BusinessCard businessCard = new BusinessCard();
    /**
     * Default display; its size is the screen extent used to flip and clamp the card.
     */
    private Display display;
    /**
     * Global layout listener that moves the card again after each layout pass, without animation.
     */
    private ViewTreeObserver.OnGlobalLayoutListener observer;
    private SharedPreferences sharedPreferences;

    private View googleLogoImg;
    private FloatingActionButton clearRouteButton;
    /**
     * Menu of route actions; it is also subscribed as a closeable so dismissCloseableViews can
     * collapse it.
     */
    private CloseableFloatActionMenu moreRouteOptionsFabIcon;
    private FloatingActionButton shareRouteButton;
    private FloatingActionButton saveRouteButton;
    /**
     * String resource for the toolbar's left text button; -1 leaves that button without text or
     * click handler.
     */
    private int leftTextResId;

    /**
     * Cached positive-button callback of the login dialog; displayLoginDialog resets it before
     * each rebuild.
     */
    private MaterialDialog.SingleButtonCallback loginButtonCallback;

    // directions tray
    private ViewGroup trayDirections;
    private FrameLayout parentTrayDirections;

    // directions pager (tray)
    private DirectionsPagerAdapter directionPagerAdapter;
    private ImageButton btnOpenCloseTrayDirections;
    /**
     * Duration in milliseconds for tray slides and the fades that run with them.
     */
    private int trayAnimationSpeed = 500;
    private AAAViewPager directionsPager;
    /**
     * Passed to the controller's close in onDestroy when the fragment is not in child container
     * mode.
     */
    private boolean isFinalClose = false;
    /**
     * True shows the route in the directions tray pager. False uses only the floating route
     * buttons, and route messages are also passed on to the parent container.
     */
    private boolean showDirectionsEmbedded;
    private DialogFragmentListener dialogFragmentListener;
    /**
     * Destination waiting on the storage permission result for request code 8112; cleared once
     * directions open.
     */
    private LatLng directionsLatLng;
    /**
     * Object from a ROUTE_IT action waiting on the same storage result; used only when
     * directionsLatLng is null.
     */
    private Object navigationObject;
    /**
     * Views that dismissCloseableViews closes; createOverlayView fills it with the info bubble and
     * the route options menu.
     */
    private List<CloseableView> subscribedCloseables;

    /**
     * Closeable wrapper for the info card: close clears the card, and visibility comes from the
     * Boolean tag that showViewInBusinessCardViewContainer sets on the container.
     */
    private   CloseableView infoBubbleCloseable = new CloseableView()
    {
        @Override
        public void close()
        {
            clearBubble();
        }

        @Override
        public boolean isVisible()
        {
            // A null tag, as before the first card is shown, counts as not visible.
            return businessCardViewContainer.getTag() != null && (Boolean)businessCardViewContainer.getTag();
        }
    };

    /**
     * Map delivered by onMapReady. It is kept so the permission result can finish setup, and so
     * onResume knows whether layers can be refreshed.
     */
    private GoogleMap googleMap;
    private FloatingActionButton printFabButton;
    private MaterialDialog loginDialog;
    private MaterialDialog saveRouteDialog;

    /**
     * Receiver for local "MY_PLACES_CHANGED" broadcasts that reports back through this fragment's
     * MyPlaces listener methods; registered in onResume and removed in onPause.
     */
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;

    /**
     * Name of the POI provider whose marker repo this map uses; null selects the base map repo.
     */
    private String poiProviderName;
    private boolean addMapRouteManager;

    private boolean addMapPoiManager;
    private boolean addMapDHIManager;
    private boolean addMapGeocodedLocationManager;


    /**
     * In child container mode, shows a searched address sent as a "SEARCH_SUGGESTION" local
     * broadcast. Intents without extras, or without that serializable, are ignored.
     */
    BroadcastReceiver searchedAddressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();

            if(bundle != null)
            {
                GeocodedLocation geocodedLocation = (GeocodedLocation) bundle.getSerializable("SEARCH_SUGGESTION");

                if(geocodedLocation!=null)
                {
                    showGeocodedLocation(geocodedLocation);
                }
            }
        }
    };

    /**
     * In child container mode, refreshes the controller's layers when a "REFRESH_MAP_LAYERS" local
     * broadcast arrives.
     */
    private BroadcastReceiver onRefreshMapLayersBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshLayers();
        }
    };

    private boolean addMapTravelGuidesMapManager;
    private boolean addMapDriveTripsPoiMapManager;
    private boolean addMapDriveTripsRouteMapManager;
    /**
     * Optional listener told when map setup has finished with the controller and when saved places
     * first arrive from the server.
     */
    private OnAAAMapsFragmentControllerReadyCallback onAAAMapsFragmentControllerReadyCallback;

    /**
     * Builds the fragment with the directions tray off. onAttach and onCreate read these
     * arguments, so they must be in place before the fragment is attached.
     */
    public static AAAMapsFragment newInstance(String fragTag, boolean isChildContainerMode, int leftTextResId , boolean addMapPoiManager,boolean addMapRouteManager, boolean addMapDHIManager, boolean addMapGeocodedLocationManager,boolean addMapTravelGuidesMapManager,boolean addMapDriveTripsPoiMapManager,boolean addMapDriveTripsRoutePoiMapManager, String poiProviderName, Bundle initBundle)
    {
        AAAMapsFragment f = new AAAMapsFragment();
        f.setFragTag(fragTag);
        f.putArg(ARG_ISCHILDCONTAINERMODE,isChildContainerMode);
        f.putArg(ARG_ADDMAPPOIMANAGER,addMapPoiManager);
        f.putArg(ARG_ADDMAPROUTEMANAGER, addMapRouteManager);
        f.putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        f.putArg(ARG_ADDMAPGEOCODEDLOCATIONMANAGER, addMapGeocodedLocationManager);
        f.putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        f.putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        f.putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        f.putArg(ARG_POIPORVIDERNAME,poiProviderName);
        f.putArg(ARG_SHOWDIRECTIONSEMBEDDED,false);
        f.putArg(ARG_LEFTTESTRESID,leftTextResId);
        f.putArg(ARG_INITIALIZATIONBUNDLE,initBundle);
        return f;
    }

    /**
     * Same as the other factory, but the caller can choose to show routes in the embedded
     * directions tray.
     */
    public static AAAMapsFragment newInstance(String fragTag, boolean isChildContainerMode, int leftTextResId , boolean addMapPoiManager,boolean addMapRouteManager, boolean addMapDHIManager, boolean addMapGeocodedLocationManager,boolean addMapTravelGuidesMapManager,boolean addMapDriveTripsPoiMapManager,boolean addMapDriveTripsRoutePoiMapManager, String poiProviderName,  boolean showDirectionsEmbedded, Bundle initBundle)
    {
        AAAMapsFragment f = new AAAMapsFragment();
        f.setFragTag(fragTag);
        f.putArg(ARG_ISCHILDCONTAINERMODE,isChildContainerMode);
        f.putArg(ARG_ADDMAPPOIMANAGER,addMapPoiManager);
        f.putArg(ARG_ADDMAPROUTEMANAGER, addMapRouteManager);
        f.putArg(ARG_ADDMAPDHIMANAGER, addMapDHIManager);
        f.putArg(ARG_ADDMAPGEOCODEDLOCATIONMANAGER, addMapGeocodedLocationManager);
        f.putArg(ARG_ADDMAPTRAVELGUIDESMAPMANAGER, addMapTravelGuidesMapManager);
        f.putArg(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER, addMapDriveTripsPoiMapManager);
        f.putArg(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER, addMapDriveTripsRoutePoiMapManager);
        f.putArg(ARG_POIPORVIDERNAME,poiProviderName);
        f.putArg(ARG_SHOWDIRECTIONSEMBEDDED, showDirectionsEmbedded);
        f.putArg(ARG_LEFTTESTRESID,leftTextResId);
        f.putArg(ARG_INITIALIZATIONBUNDLE,initBundle);
        return f;
    }

    public AAAMapsFragment() {
        super();
    }

    /**
     * onAttach has already run by now, so aaaMapsController and aaaMapsApplicationContext exist;
     * the calls below depend on that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // These four flags start true, but when arguments exist they are overwritten, and
        // Bundle.getBoolean returns false for a missing key.
        addMapPoiManager = true;
        addMapRouteManager = true;
        addMapDHIManager = true;
        addMapGeocodedLocationManager = true;

        if (args != null)
        {

            isChildContainerMode = args.getBoolean(ARG_ISCHILDCONTAINERMODE);
            leftTextResId = args.getInt(ARG_LEFTTESTRESID);
            addMapPoiManager  = args.getBoolean(ARG_ADDMAPPOIMANAGER);
            addMapRouteManager = args.getBoolean(ARG_ADDMAPROUTEMANAGER);
            addMapDHIManager = args.getBoolean(ARG_ADDMAPDHIMANAGER);
            addMapGeocodedLocationManager = args.getBoolean(ARG_ADDMAPGEOCODEDLOCATIONMANAGER);
            addMapTravelGuidesMapManager =args.getBoolean(ARG_ADDMAPTRAVELGUIDESMAPMANAGER);
            addMapDriveTripsPoiMapManager =args.getBoolean(ARG_ADDMAPDRIVETRIPSPOIMAPMANAGER);
            addMapDriveTripsRouteMapManager =args.getBoolean(ARG_ADDMAPDRIVETRIPSROUTEMAPMANAGER);
            poiProviderName = args.getString(ARG_POIPORVIDERNAME);
            showDirectionsEmbedded = args.getBoolean(ARG_SHOWDIRECTIONSEMBEDDED);
        }


        // Keeps this instance, and so the controller and route state, when the activity is
        // recreated instead of building a new fragment.
        setRetainInstance(true);

        // Tells the controller whether it runs inside a dialog-style container.
        aaaMapsController.setDialogMode(isChildContainerMode);

        // Preferences that SAVE_IT reads for the registration flag.
        sharedPreferences = aaaMapsController.getAaaMapsApplicationContext().getSharedPreferences();

        // A named provider's repo takes precedence; without a name the base map's marker manager
        // supplies the repo.
        if(poiProviderName != null)
        {
            markerPoiItemsRepo = aaaMapsApplicationContext.getMarkerPoiItemsRepo(poiProviderName);
        }else
            {
                markerPoiItemsRepo = aaaMapsApplicationContext.getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
            }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return createOverlayView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
    }


    /**
     * Inflates the map layout, finds its views and installs click handlers; the returned root
     * becomes the fragment's view. In child container mode the toolbar gets the dialog menu with
     * layer, tracking and search actions; otherwise it is hidden.
     */
    public View createOverlayView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The list is rebuilt for each new view, so closeables from an earlier view hierarchy are
        // not kept.
        subscribedCloseables = new ArrayList<>();
        subscribedCloseables.add(infoBubbleCloseable);

        // Inflated without a parent; the container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_aaa_map, null, false);

        toolbarHeader = (Toolbar) rootView.findViewById(R.id.toolbarHeader);

        // Outside child container mode there is no toolbar, so the menu setup below is skipped.
        if (!isChildContainerMode)
        {
            toolbarHeader.setVisibility(View.GONE);
        } else
        {
            //setup toolbar
            toolbarHeader.inflateMenu(R.menu.map_dialog_menu);

            if(leftTextResId!=-1)
            {
                TextView textViewLeft = (TextView)rootView.findViewById(R.id.leftTextButton);
                textViewLeft.setText(leftTextResId);
                textViewLeft.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The left text button pops this fragment off the back stack.
                        popMeOffBackStack();
                    }
                });
            }

            // Replaces the search item's icon with a font icon.
            setActionButtonNumberFontAwesome(R.id.action_search, Iconify.IconValue.fa_search);

            toolbarHeader.setOnMenuItemClickListener
                    (
                            new Toolbar.OnMenuItemClickListener()
                            {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    if (item.getItemId() == R.id.action_layers)
                                    {
                                        // Each menu action logs a tagging event first, then opens
                                        // its screen as a child back fragment or a dialog.
                                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapLayersMenuAction",null, false);
                                        String fragTag = getFragmentTagName(MapLayerFragment.class);
                                        MapLayerFragment mapLayerFragment = MapLayerFragment.newInstance(fragTag, getActivity().getResources().getString(R.string.map_layers), true);
                                        addChildBackFragment(mapLayerFragment, fragTag);
                                    } else if (item.getItemId() == R.id.action_navigation)
                                    {
                                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logLocationOptionMenuAction",null, false);
                                        showTrackingSelectDialog(isChildContainerMode);

                                    }else if(item.getItemId() == R.id.action_search)
                                    {
                                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logSearchLocationMenuAction",null, false);
                                        String search = getActivity().getResources().getString(R.string.search_near);
                                        String fragTag = getFragmentTagName(SearchFragmentDeprecated.class);
                                        SearchFragment searchFragment = SearchFragment.newInstance(fragTag,search,null,true,false,true);
                                        addChildBackFragment(searchFragment, fragTag);
                                    }

                                    // Every menu click is reported as handled, including ids not
                                    // matched above.
                                    return true;
                                }
                            }
                    );
        }

        mapView = (MapView) rootView.findViewById(R.id.aaaMapView);
        // The map arrives asynchronously in onMapReady. The MapView also needs its lifecycle calls
        // forwarded, here and in resumeMap, pauseMap, onDestroy and onLowMemory.
        mapView.getMapAsync(this);
        // No saved state is passed, so the MapView starts fresh each time the view is created.
        mapView.onCreate(null);

        businessCardViewContainer = (FrameLayout) rootView.findViewById(R.id.businessCardViewContainer);
        focusedMarkerOverlayView = (LinearLayout) rootView.findViewById(R.id.focusedMakerOverlayView);
        tipTop = focusedMarkerOverlayView.findViewById(R.id.tipTop);
        tipBottom = focusedMarkerOverlayView.findViewById(R.id.tipBottom);
        overlayMarker = (ImageView) rootView.findViewById(R.id.overlayMarker);


        moveableLocationPin = (ImageView) rootView.findViewById(R.id.moveableLocationPin);
        // The tracking pin stays hidden until updateNavLocation shows it in a tracking state.
        moveableLocationPin.setVisibility(View.GONE);

        mapWrapperFrameLayout = (MapWrapperFrameLayout) rootView.findViewById(R.id.map_frame_layout);

        // directions tray views
        trayDirections = (ViewGroup) rootView.findViewById(R.id.trayDirections);
        parentTrayDirections = (FrameLayout) rootView.findViewById(R.id.parentTrayDirections);
        btnOpenCloseTrayDirections = (ImageButton) rootView.findViewById(R.id.btnOpenCloseTrayDirections);

        // directions pager
        directionsPager = (AAAViewPager) rootView.findViewById(R.id.directionsPager);
        // The pager neither saves nor restores its own state; updateRoutePager rebuilds its pages
        // from the route file.
        directionsPager.setSaveEnabled(false);

        googleLogoImg = rootView.findViewById(R.id.google_logo_img);
        clearRouteButton = (FloatingActionButton) rootView.findViewById(R.id.clearRoute);
        clearRouteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapClearRouteAction",null, false);

                // Reuses the routing screen's message path. A KeyClearRoute bundle either clears
                // the route here or is forwarded to the parent, depending on
                // showDirectionsEmbedded.
                Bundle bundle = new Bundle();
                bundle.putBoolean(RoutingFragment.KeyClearRoute, true);
                onDialogFragmentMessage(bundle);
                // Collapses the menu without animation after the clear.
                moreRouteOptionsFabIcon.close(false);
            }
        });

        shareRouteButton = (FloatingActionButton) rootView.findViewById(R.id.share_route);
        shareRouteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapShareRouteAction",null, false);
                aaaMapsController.shareCurrentRoute();
            }
        });

        saveRouteButton = (FloatingActionButton) rootView.findViewById(R.id.save_route);
        saveRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapSaveRouteAction",null, false);
                showSaveMyRouteDialog();
            }
        });

        printFabButton  = (FloatingActionButton)rootView.findViewById(R.id.print_route_pdf);
        printFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapDownloadRoutePDFAction",null, false);
                // Opens the route PDF dialog in the activity's fragment manager.
                PrintFragment.newInstance(isChildContainerMode).show(getActivity().getSupportFragmentManager(),"maplayer_frag");
            }
        });

        moreRouteOptionsFabIcon = (CloseableFloatActionMenu) rootView.findViewById(R.id.more_route_options_menu);
        moreRouteOptionsFabIcon.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened)
            {
                // Only opening the menu is logged; closing it is not.
                if(opened) {
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logMapOptionRouteAction",null, false);
                }
            }
        });
        subscribedCloseables.add(moreRouteOptionsFabIcon);

        return rootView;
    }

    /**
     * Does nothing when iconValue is null. Otherwise the item with menuId must exist in the
     * inflated toolbar menu.
     */
    protected void setActionButtonNumberFontAwesome(int menuId,  Iconify.IconValue iconValue) {
        if(iconValue!=null) {
            MenuItem searchMenuItem = toolbarHeader.getMenu().findItem(menuId);
            searchMenuItem.setIcon(getViewBackGroundIcon(iconValue));
        }
    }

    /**
     * Builds a font icon in the font_blue colour at action bar size.
     */
    private Drawable getViewBackGroundIcon(Iconify.IconValue iconValue) {
        Drawable drawable = new IconDrawable(getActivity(), iconValue)
                .colorRes(R.color.font_blue)
                .actionBarSize();
        return drawable;
    }


    /**
     * Does nothing while the controller has not been created yet.
     */
    public void refreshLayers()
    {
        if(aaaMapsController!=null)
        {
            aaaMapsController.refreshLayers();
        }
    }

    /**
     * Sets up the parts that need the activity: the handler, the directions pager adapter, the
     * display, the global layout listener, the tray toggle and the My Places receiver.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();

        directionPagerAdapter = new DirectionsPagerAdapter();
        directionsPager.setAdapter(directionPagerAdapter);
        // Selecting a page moves the camera to that step of the route.
        directionsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(final int position)
            {
                updateManeuverPt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
        });


        display = getActivity().getWindowManager().getDefaultDisplay();

        observer = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Posting delays the position update until after the current layout pass, when
                // view sizes are final.
                businessCardViewContainer.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateBusinessCardPositionOnMap(false);
                    }
                });
            }
        };
        businessCardViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(observer);

        // The toggle's tag records the tray state: "Open", "Pending" while a slide runs, and
        // "Closed" once it ends.
        btnOpenCloseTrayDirections.setTag("Open");
        btnOpenCloseTrayDirections.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // An "Open" tray slides down by its own height while the Google logo and the route
                // menu fade out; any other tag slides it back up.
                if (v.getTag().equals("Open"))
                {
                    v.setTag("Pending");
                    // TranslateAnimation only moves the drawing, so the final state is set by the
                    // visibility changes in onAnimationEnd.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, trayDirections.getHeight());
                    anim.setDuration(trayAnimationSpeed);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            Animation fadeOut = new AlphaAnimation(1.0f, 0f);
                            fadeOut.setDuration(trayAnimationSpeed);

                            if(googleLogoImg != null)
                            {
                                googleLogoImg.clearAnimation();
                                googleLogoImg.startAnimation(fadeOut);
                            }

                            if(moreRouteOptionsFabIcon != null)
                            {
                                moreRouteOptionsFabIcon.clearAnimation();
                                moreRouteOptionsFabIcon.startAnimation(fadeOut);

                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // After the slide the tray is gone, the toggle shows the pull-up
                            // image, and the route menu is collapsed and hidden.
                            trayDirections.setVisibility(View.GONE);
                            btnOpenCloseTrayDirections.setImageResource(R.drawable.pull_up);
                            btnOpenCloseTrayDirections.setVisibility(View.VISIBLE);
                            googleLogoImg.setVisibility(View.INVISIBLE);
                            moreRouteOptionsFabIcon.close(false);
                            moreRouteOptionsFabIcon.setVisibility(View.INVISIBLE);
                            v.setTag("Closed");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });

                    parentTrayDirections.startAnimation(anim);

                } else
                {
                    v.setTag("Pending");
                    // Starts one tray height below its place and slides up into it.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, trayDirections.getHeight(), 0);
                    anim.setDuration(trayAnimationSpeed);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            // The tray becomes visible at the start so it can be seen sliding in.
                            trayDirections.setVisibility(View.VISIBLE);
                            btnOpenCloseTrayDirections.setVisibility(View.VISIBLE);
                            moreRouteOptionsFabIcon.hideMenu(true);

                            Animation fadeIn = new AlphaAnimation(0.0f, 1f);
                            fadeIn.setDuration(trayAnimationSpeed);

                            if(googleLogoImg != null)
                            {
                                googleLogoImg.clearAnimation();
                                googleLogoImg.startAnimation(fadeIn);
                            }
                            moreRouteOptionsFabIcon.close(true);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            v.setTag("Open");
                            btnOpenCloseTrayDirections.setImageResource(R.drawable.pull_down);
                            googleLogoImg.setVisibility(View.VISIBLE);
                            moreRouteOptionsFabIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                    parentTrayDirections.startAnimation(anim);
                }
            }
        });

        // The receiver reports back through this fragment's MyPlaces listener methods and is
        // registered only in onResume.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");


    }


    /**
     * Moves the camera to the page's step 300 ms after selection. Page 0 frames the whole route.
     * Page n, for n from 1 up to the number of maneuver points, zooms to point n-1 at level 15 and
     * broadcasts it to the route layer; any later page zooms to the itinerary destination. With
     * three maneuver points, pages 1 to 3 show them and page 4 shows the destination. currentRoute
     * must be non-null when the runnable runs.
     */
    private void updateManeuverPt(final int position)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (position == 0)
                {

                    LatLngBounds routeBounds = currentRoute.getRouteBounds();

                    //-- add screen parameters
                    int routeExtendsPadding = GlobalUtilities.getPixelsFromDp(getActivity(),MapRouteManager.routeExtendsPadding);

                    aaaMapsController.zoomToLatLngBounds(routeBounds, routeExtendsPadding, false);

                } else if (position <= currentRoute.getManeuverPts().size())
                {
                    List<Float> latLngMnvr = currentRoute.getManeuverPts().get(position - 1);

                    // Each maneuver point holds longitude at index 0 and latitude at index 1.
                    float ptlat = latLngMnvr.get(0 + 1);
                    float ptlng = latLngMnvr.get(0);

                    LatLng ptCamera = new LatLng((double) ptlat, (double) ptlng);

                    aaaMapsController.zoomToLocation(ptCamera, 15.0f,false);
                    refreshManeuverPtOnMap((double) ptlat, (double) ptlng);
                } else
                {

                    double lat = currentRoute.getItinerary().getDestination().getLatitude();
                    double lng = currentRoute.getItinerary().getDestination().getLongitude();

                    LatLng ptCamera = new LatLng(lat, lng);
                    aaaMapsController.zoomToLocation(ptCamera, 15.0f,false);
                    refreshManeuverPtOnMap(lat, lng);
                }
            }
        }, 300);
    }

    @Override
    public LatLng getCurrentLocation()
    {
        return aaaMapsController.getCurrentLocation();
    }

    /**
     * Returns null unless the application context, its last map state repo and that repo's last
     * location all exist; in that case it returns the repo's last live screen center.
     */
    protected LatLng getMapCenterLocation()
    {
        LatLng mapCenterLatLng = null;
        AAAMapsApplicationContext aaaMapsApplicationContext = aaaMapsController.getAaaMapsApplicationContext();

        if (aaaMapsApplicationContext != null && aaaMapsApplicationContext.getLastMapStateRepo() != null && aaaMapsApplicationContext.getLastMapStateRepo().getLastLocationLatLng() != null)
        {
            mapCenterLatLng = aaaMapsApplicationContext.getLastMapStateRepo().getLastLiveScreenCenterLatLng();
        }
        return mapCenterLatLng;
    }



    /**
     * Adds a view on top of the map wrapper, using the given layout params or the defaults when
     * they are null.
     */
    @Override
    public void addView(View newView, FrameLayout.LayoutParams params)
    {
        if(params!=null)
        {
            mapWrapperFrameLayout.addView(newView, params);
        }else
        {
            mapWrapperFrameLayout.addView(newView);
        }
    }

    /**
     * Registers receivers and resumes the map. Each registration here is undone in onPause, and
     * the search and layer receivers are registered only in child container mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
        if(isChildContainerMode) {
            IntentFilter searchedAddressFilter = new IntentFilter("SEARCH_SUGGESTION");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchedAddressReceiver, searchedAddressFilter);
            IntentFilter refreshMapIntent = new IntentFilter("REFRESH_MAP_LAYERS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onRefreshMapLayersBroadcastReceiver, refreshMapIntent);
        }
        aaaMapsController.clearRequestFlag();
        resumeMap();

        // Layers are refreshed only after onMapReady has delivered a map.
        if(googleMap != null)
        {
            refreshLayers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
        if(isChildContainerMode) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchedAddressReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onRefreshMapLayersBroadcastReceiver);
        }
        pauseMap();
    }



    /**
     * Reloads the current route. With showDirectionsEmbedded it also rebuilds the tray. If a route
     * file exists, the tray hides, old pages are dropped and the file loads asynchronously. On
     * success, page 0 is built from origin, destination, distance and time, the tray slides up
     * after 500 ms, and a route refresh is broadcast after 1000 ms. With no file, or on a load
     * error, the tray stays hidden and only the refresh is broadcast. Without
     * showDirectionsEmbedded only currentRoute is updated.
     */
    @Override
    public void updateRoutePager()
    {
        //-- IMPORTANT: a lot of the following logic depends heavily on showDirectionsEmbedded property
        if (isActivityAttached() && showDirectionsEmbedded)
        {
            parentTrayDirections.setVisibility(View.INVISIBLE);
            moreRouteOptionsFabIcon.setVisibility(View.INVISIBLE);

            if (aaaMapsApplicationContext.getCurrentItineraryRouteRepo().hasRouteFile())
            {
                // Removing the adapter first keeps the pager from showing the previous route's
                // pages while the new one loads.
                currentRoute = null;
                directionPagerAdapter.clear();
                directionsPager.setAdapter(null);

                aaaMapsApplicationContext.getCurrentItineraryRouteRepo().loadRouteFile(getActivity(), new CurrentItineraryRouteRepo.LoadItineraryRouteCallback()
                {
                    @Override
                    public void onRouteLoaded(Route route)
                    {
                        // The load finishes later and the fragment may have been detached by then;
                        // in that case nothing is touched.
                        if (isActivityAttached())
                        {
                            currentRoute = route;

                            // HTML for page 0; DirectionsPagerAdapter returns it for position 0
                            // and renders it with Html.fromHtml.
                            String startNarrative = ("<b>" + getResources().getString(R.string.from) + ":</b> " + currentRoute.getItinerary().getOrigin().getAddress()
                                    + "<br><b>" + getResources().getString(R.string.to) + ":  </b> " + currentRoute.getItinerary().getDestination().getAddress() + "<br>"
                                    + getResources().getString(R.string.distance) + ": " + currentRoute.getDistance() + " (" + currentRoute.getTime() + ")");

                            currentRoute.setStartNarrative(startNarrative);

                            directionPagerAdapter.setRoute(currentRoute);
                            // Attaching the adapter again after setRoute makes the pager read the
                            // new page count.
                            directionsPager.setAdapter(directionPagerAdapter);
                            directionPagerAdapter.notifyDataSetChanged();
                            directionsPager.setCurrentItem(0);

                            // Waits 500 ms, then slides the tray up from its own height.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(isActivityAttached())
                                    {
                                        // Slides the tray up into place while the route menu fades
                                        // in.
                                        TranslateAnimation anim = new TranslateAnimation(0, 0, parentTrayDirections.getHeight(), 0);
                                        anim.setDuration(trayAnimationSpeed);

                                        anim.setAnimationListener(new Animation.AnimationListener()
                                        {
                                            @Override
                                            public void onAnimationStart(Animation animation)
                                            {
                                                Animation fadeIn = new AlphaAnimation(0.0f, 1f);
                                                fadeIn.setDuration(trayAnimationSpeed);

                                                if(moreRouteOptionsFabIcon != null)
                                                {
                                                    moreRouteOptionsFabIcon.clearAnimation();
                                                    moreRouteOptionsFabIcon.startAnimation(fadeIn);

                                                }
                                                parentTrayDirections.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation)
                                            {
                                                moreRouteOptionsFabIcon.setVisibility(View.VISIBLE);

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation)
                                            {

                                            }
                                        });
                                        parentTrayDirections.startAnimation(anim);
                                    }
                                }
                            }, 500);

                            // The route refresh is sent 1000 ms after the load, once the tray
                            // slide has had time to finish.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    refreshRouteOnMap();
                                }
                            }, 1000);
                        }
                    }


                    @Override
                    public void onRouteLoadedError()
                    {
                        if (isActivityAttached())
                        {
                            currentRoute = null;
                            parentTrayDirections.setVisibility(View.INVISIBLE);


                            //--- Wait for animations
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    refreshRouteOnMap();
                                }
                            }, 1000);

                        }
                    }
                });
            } else
            {
                // With no route file the pager is emptied and the tray stays hidden.
                currentRoute = null;
                directionPagerAdapter.clear();
                directionsPager.setAdapter(null);
                parentTrayDirections.setVisibility(View.INVISIBLE);
                //--- Wait for animations
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshRouteOnMap();
                    }
                }, 1000);
            }
        } else
        {
            //... this is the case where we show route only floating icons on map (forget about the message pager)

            if (isActivityAttached())
            {
                if (aaaMapsApplicationContext.getCurrentItineraryRouteRepo().hasRouteFile())
                {
                    aaaMapsApplicationContext.getCurrentItineraryRouteRepo().loadRouteFile(getActivity(), new CurrentItineraryRouteRepo.LoadItineraryRouteCallback()
                    {
                        @Override
                        public void onRouteLoaded(Route route)
                        {
                            if (isActivityAttached())
                            {
                                currentRoute = route;

                            }
                        }

                        @Override
                        public void onRouteLoadedError()
                        {
                            currentRoute = null;

                        }
                    });
                } else
                {
                    currentRoute = null;


                }
            }
        }
    }

    /**
     * Sends a local broadcast on MapRouteManager.Update_Route with the Refresh_Maneuver_Pt flag
     * and the point in "lat" and "lng" extras, for any receiver listening on that action.
     */
    private void refreshManeuverPtOnMap(double lat, double lng)
    {

        Intent intent = new Intent(MapRouteManager.Update_Route);
        intent.putExtra(MapRouteManager.Refresh_Maneuver_Pt, true);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Sends a local broadcast on the same action with the Refresh_Route flag, asking listeners to
     * redraw the route.
     */
    private void refreshRouteOnMap()
    {
        Intent intent = new Intent(MapRouteManager.Update_Route);
        intent.putExtra(MapRouteManager.Refresh_Route, true);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    @Override
    public void close(boolean isFinalClose)
    {
        aaaMapsController.close(isFinalClose);
    }

    /**
     * In child container mode the controller is closed with false; otherwise with isFinalClose.
     * The MapView is destroyed before the fragment's own onDestroy runs.
     */
    @Override
    public void onDestroy()
    {
        if(isChildContainerMode)
        {
            close(false);
        }else
        {
            close(isFinalClose);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Handles a long press by reverse geocoding the point, showing an address card and dropping a
     * pin there. The card starts from a fallback location with the dropped_pin label and the
     * pressed coordinates stored as strings; this fallback is used when the reverse geocoder
     * returns null.
     */
    @Override
    public void mapLongClickCoordinate(final LatLng latLng)
    {
        final GeocodedLocation geocodedLocation = new GeocodedLocation();
        geocodedLocation.setSingleLineAddress(getResources().getString(R.string.dropped_pin));
        geocodedLocation.setLat(String.valueOf(latLng.latitude));
        geocodedLocation.setLng(String.valueOf(latLng.longitude));

        new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback()
        {
            @Override
            public void onAddress(GeocodedLocation usGov)
            {
                try
                {

                    if (usGov == null)
                    {
                        usGov = geocodedLocation;
                    }

                    // The geocode result arrives later, so the fragment must still be added before
                    // resources or views are touched.
                    if (isActivityAttached())
                    {

                        IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                        // The selected "ADDRESS" map icon supplies both the overlay bitmap and the
                        // offset type used to place the card.
                        CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
                        final Bitmap overLayMarker = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());

                        // The builder is tagged with the location, so
                        // showViewInBusinessCardViewContainer stores it as a geocoded selection
                        // and later card actions receive it as their object.
                        SearchLocationCardViewBuilder builder =  new SearchLocationCardViewBuilder(aaaMapsApplicationContext,usGov,null);
                        builder.setViewParent(null)
                                .setConvertView(null)
                                .setBtnBottomLeft2TextResId(R.string.route)
                                .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                                .setBtnBottomMiddleTextResId(R.string.clear)
                                .setBtnBottomRightTextResId(R.string.save)
                                .setBackGroundColorResId(R.color.white)
                                .setOffsetType1(categoryIcon.getOffsetType())
                                .setBitmap1(overLayMarker)
                                .setTag(usGov);
                        showViewInBusinessCardViewContainer(builder);

                        //now also display a moveable pin on the map
                        aaaMapsController.dropPinOnMap(usGov);
                    }
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }).execute(latLng);
    }

    /**
     * Opens directions to a map point. If storage permission is missing, it asks for it with
     * request code 8112 and keeps the point in directionsLatLng so onRequestPermissionsResult can
     * continue.
     */
    @Override
    public void mapRouteToCoordinate(LatLng latLng)
    {
        if(!PermissionsUtil.hasStoragePermissions(getContext()))
        {
            directionsLatLng = latLng;
            // Request code 8112 sends the result to the storage case of
            // onRequestPermissionsResult.
            PermissionsUtil.requestPermissions(this,8112, false,true,false,false);
        }else{
            getDirections(latLng);
        }
    }

    @Override
    public void onLocationAndBearingUpdate(android.location.Location location, AAAMapsController.LocationTrackingState locationTrackingState)
    {
        updateNavLocation(location, locationTrackingState);
    }

    /**
     * Shows and animates the tracking pin in the two tracking states and hides it in any other.
     * Nothing changes while the controller has no current location.
     */
    private void updateNavLocation(Location location, AAAMapsController.LocationTrackingState locationTrackingState)
    {
        if (aaaMapsController.getCurrentLocation() != null)
        {
            switch(locationTrackingState)
            {
                case TRACK_LOCATION:
                    moveableLocationPin.setVisibility(View.VISIBLE);
                    animateNavLocationPin(locationTrackingState);
                    break;
                case TRACK_LOCATION_BEARING:
                    moveableLocationPin.setVisibility(View.VISIBLE);
                    animateNavLocationPin(locationTrackingState);
                    break;
                default:
                    moveableLocationPin.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Centres the pin image on a screen point and rotates it by bearing around its own centre. A
     * 40 by 40 pixel pin at (500, 800) gets margins (480, 780).
     */
    private void updateNavLocationPin(Point screenPt, float bearing)
    {
        int imgOffsetx = moveableLocationPin.getWidth()/2;
        int imgOffsety = moveableLocationPin.getHeight()/2;

        int xNavImgOnScreen = (int) (float) screenPt.x - imgOffsetx;
        int yNavImgOnScreen = (int) (float) screenPt.y - imgOffsety;

        Matrix matrix = new Matrix();
        // The image matrix takes effect only with the MATRIX scale type.
        moveableLocationPin.setScaleType(ImageView.ScaleType.MATRIX);   //required
        matrix.postRotate(bearing, imgOffsetx, imgOffsety);
        moveableLocationPin.setImageMatrix(matrix);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)moveableLocationPin.getLayoutParams();

        params.setMargins(xNavImgOnScreen, yNavImgOnScreen, 0, 0);
        moveableLocationPin.setLayoutParams(params);
        moveableLocationPin.invalidate();
    }

    /**
     * Moves the pin to the controller's current location every 16 ms for about one second, roughly
     * 60 frames, so it follows the map while the camera moves. The loop stops early if the
     * location cannot be projected to a screen point.
     */
    public void animateNavLocationPin(final AAAMapsController.LocationTrackingState locationTrackingState)
    {
        final float durationInMs = 1000;

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable()
        {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time as a fraction of the duration. With a linear interpolator v equals
                // t, so no further frame is posted once 1000 ms have passed.
                float t = elapsed / durationInMs;
                float v = interpolator.getInterpolation(t);

                Point pt = aaaMapsController.getScreenPointFromLatLon(aaaMapsController.getCurrentLocation());

                if (pt != null)
                {
                    float bearing = aaaMapsController.getBearing();

                    // In TRACK_LOCATION_BEARING the pin is drawn without rotation; in
                    // TRACK_LOCATION it turns by the controller's bearing.
                    if(locationTrackingState == AAAMapsController.LocationTrackingState.TRACK_LOCATION_BEARING)
                    {
                        bearing = 0.0f;
                    }

                    updateNavLocationPin(pt, bearing);

                    if (v < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            }
        });
    }


    /**
     * Logs only non-null text, under the tag for the current container mode.
     */
    @Override
    public void debugInfo(String info)
    {
        String tag = isChildContainerMode?AAA_MAP_FRAGMENT_DIALOG_TAG:AAA_MAP_FRAGMENT_EMBEDDED_TAG;
        if (info != null )
        {
            Log.d(tag, info);
        }
    }

    /**
     * Last on-screen state reported to BusinessCardViewConfig.
     * updateBusinessCardViewContainerPosition compares against it, so the config hears only
     * changes.
     */
    boolean lastIsOnScreen = false;
    private void setLastIsOnScreen(boolean isOnScreen)
    {
        lastIsOnScreen = isOnScreen;
        Log.d("ISONSCREEN", "Is On Screen: " + lastIsOnScreen);
        //----Notify config that the business card is on/off screen
        aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewOnOffScreen(lastIsOnScreen);
    }

    /**
     * Replaces the info card with the view that viewBuilder builds, or clears it when the builder
     * or its display LatLng is null. On show, the selected marker is hidden and the overlay shows
     * the selected icon, sized by offset type. On clear, that marker becomes visible again and the
     * stored selection is dropped. Either way the container's Boolean tag is updated for
     * infoBubbleCloseable, the config is told, and the card is moved with animation.
     */
    @Override
    public void showViewInBusinessCardViewContainer(ViewBuilder viewBuilder)
    {
        businessCardViewContainer.removeAllViews();

        if (viewBuilder != null && viewBuilder.getDisplayLatLng() != null)
        {
            // A true tag marks the card as showing for infoBubbleCloseable.
            businessCardViewContainer.setTag(true);

            View v = null;
            // When the config hides the map bubble, the view is still built, without a parent, and
            // passed to onBusinessCardViewComplete instead of being added here.
            if(aaaMapsApplicationContext.getBusinessCardViewConfig().showMapBubble())
            {
                v = viewBuilder.buildView(businessCardViewContainer, this);
                businessCardViewContainer.addView(v);
            }else
            {
                v = viewBuilder.buildView(null,this);
            }


            // The display LatLng anchors the card on screen; the click LatLng is stored alongside
            // it.
            businessCard.setBusinessCardViewContainerDisplayLatLng(viewBuilder.getDisplayLatLng());
            businessCard.setBusinessCardViewContainerClickLatLng(viewBuilder.getClickLatLng());
            businessCard.setOffsetType(viewBuilder.getOffsetType());
            businessCard.setOverlayMarkerBitmap(viewBuilder.getBitmap());

            // The builder's tag decides which selection is stored: one marker item, a geocoded
            // location, or a list of marker items for a cluster. A cluster also swaps in the
            // cluster overlay bitmap. Any other tag leaves these three fields as they were.
            if (viewBuilder.getTag() instanceof MarkerPoiItem)
            {
                businessCard.setMarkerPoiItem((MarkerPoiItem) viewBuilder.getTag());
                businessCard.setGeocodedLocation(null);
                businessCard.setMarkerPoiItems(null);
            } else if (viewBuilder.getTag() instanceof GeocodedLocation)
            {
                businessCard.setGeocodedLocation((GeocodedLocation) viewBuilder.getTag());
                businessCard.setMarkerPoiItem(null);
                businessCard.setMarkerPoiItems(null);
            } else if (viewBuilder.getTag() instanceof List)
            {
                //- Special case used for viewing marker cluster items
                businessCard.setMarkerPoiItem(null);
                businessCard.setGeocodedLocation(null);
                businessCard.setMarkerPoiItems((List<MarkerPoiItem>)viewBuilder.getTag());
                businessCard.setOverlayMarkerBitmap(aaaMapsApplicationContext.getBusinessCardViewConfig().getClusterOverlayMarkerBitmap());
            }

            MarkerPoiItem markerPoiItem = businessCard.getMarkerPoiItem();

            // The overlay marker is drawn only when there is a marker item, a geocoded location or
            // a bitmap; otherwise it shrinks to zero size with no image.
            if(markerPoiItem != null  || businessCard.getGeocodedLocation() != null || businessCard.getOverlayMarkerBitmap() != null )
            {
                if(markerPoiItem != null && markerPoiItem.getMarker() != null)
                {
                    // Hides the real marker so only the enlarged overlay shows at that spot; it
                    // becomes visible again when the card clears.
                    markerPoiItem.getMarker().setVisible(false);
                }

                BusinessCardViewConfig businessCardViewConfig = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();

                int desiredWidthPixels = 0;
                int desiredHeightPixels = 0;
                // CENTERED icons use the centered selected size; PIN and CLUSTERED both use the
                // pin selected size, converted from dp. Any other offset type leaves the overlay
                // at 0 by 0 pixels.
                if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED)
                {
                    desiredWidthPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getCenteredSelectedSizeDp(),getContext());
                    desiredHeightPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getCenteredSelectedSizeDp(),getContext());
                }else if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN)
                {
                    desiredWidthPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getPinSelectedSizeDp(),getContext());
                    desiredHeightPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getPinSelectedSizeDp(),getContext());
                }else if (businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED)
                {
                    desiredWidthPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getPinSelectedSizeDp(),getContext());
                    desiredHeightPixels = (int)UIUtils.convertDpToPixel(businessCardViewConfig.getPinSelectedSizeDp(),getContext());
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(desiredWidthPixels, desiredHeightPixels);
                overlayMarker.setLayoutParams(layoutParams);

                if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED)
                {
                    businessCardViewConfig.animateCenteredSelectedMarker(overlayMarker,businessCard.getOverlayMarkerBitmap(),null);
                }else if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.PIN)
                {
                    businessCardViewConfig.animatePinSelectedMarker(overlayMarker,businessCard.getOverlayMarkerBitmap(),null);
                }else if(businessCard.getOffsetType() == BusinessCard.OFFSET_TYPE.CLUSTERED)
                {
                    businessCardViewConfig.animateClusterSelectedMarker(overlayMarker,businessCard.getOverlayMarkerBitmap(),null);
                }

            }else
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
                overlayMarker.setLayoutParams(layoutParams);
                overlayMarker.setImageBitmap(null);
            }

            setLastIsOnScreen(true);

            // Essentially triggers UI changes in config
            aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewComplete(businessCard, v);
        } else
        {
            businessCardViewContainer.setTag(false);
            MarkerPoiItem markerPoiItem = businessCard.getMarkerPoiItem();
            if(markerPoiItem != null  && markerPoiItem.getMarker() != null)
            {
                markerPoiItem.getMarker().setVisible(true);
            }

            businessCardViewContainer.setTag(false);
            businessCard.setBusinessCardViewContainerDisplayLatLng(null);
            businessCard.setBusinessCardViewContainerClickLatLng(null);
            businessCard.setMarkerPoiItem(null);
            businessCard.setGeocodedLocation(null);

            setLastIsOnScreen(false);

            // Essentially triggers UI changes in config
            aaaMapsApplicationContext.getBusinessCardViewConfig().onBusinessCardViewComplete(null, null);

        }

        // Runs for both show and clear; with no display LatLng it hides the card and the overlay.
        updateBusinessCardPositionOnMap(true);
    }

    /**
     * Projects the card's display LatLng to a screen point and moves the card and the marker
     * overlay there, or hides both when nothing is selected. The flip line is the screen height
     * times the config's factor for the selected item: with a 1920 pixel screen and a factor of
     * 0.5 it is 960, and a marker below y 960 gets its card above it. Nothing moves while the
     * point cannot be projected.
     */
    private void updateBusinessCardPositionOnMap(final boolean animate)
    {
        if(isActivityAttached())
        {
            if (businessCard.getBusinessCardViewContainerDisplayLatLng() != null)
            {
                Point mapPt = new Point();

                // Fills mapPt with the display width and height in pixels.
                display.getSize(mapPt);

                float screenFlipFactor = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig().screenFlipFactor(businessCard.getMarkerPoiItem());

                float screenFlipOffset = ((float) mapPt.y) * screenFlipFactor;

                Point pt = aaaMapsController.getScreenPointFromLatLon(businessCard.getBusinessCardViewContainerDisplayLatLng());

                if (pt != null)
                {
                    updateBusinessCardViewContainerPosition(pt, mapPt, (int) screenFlipOffset, animate);

                    updateBusinessCardPinPosition(pt, (int) screenFlipOffset,  animate);
                }
            } else
            {
                businessCardViewContainer.setVisibility(View.GONE);
                businessCardViewContainer.invalidate();

                focusedMarkerOverlayView.setVisibility(View.GONE);
                overlayMarker.setImageBitmap(null);
                focusedMarkerOverlayView.invalidate();
            }
        }
    }

    /**
     * Keeps a second pointer animation from starting before the current one ends.
     */
    boolean isAnimatingPin = false;
    /**
     * Places the highlighted marker overlay, centred horizontally on pt and raised by the config's
     * vertical offset, and shows the arrow tip that points at the card. A marker below the flip
     * line gets the bottom tip and one above it the top tip. No tip shows when the config hides
     * the bubble.
     */
    private void updateBusinessCardPinPosition(final Point pt, final int screenFlipOffset, final boolean animate)
    {
        int width = focusedMarkerOverlayView.getWidth();

        final BusinessCardViewConfig businessCardViewConfig = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();


        if(businessCardViewConfig.showMapBubble())
        {
            if (pt.y > screenFlipOffset )
            {
                tipTop.setVisibility(View.INVISIBLE);
                tipBottom.setVisibility(View.VISIBLE);

                if (!isAnimatingPin && animate)
                {
                    isAnimatingPin = true;
                    businessCardViewConfig.animateSelectedPinPointer(tipBottom, true, new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            isAnimatingPin = false;
                            tipBottom.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {
                        }
                    });
                }
            }
            else
            {
                tipTop.setVisibility(View.VISIBLE);
                tipBottom.setVisibility(View.INVISIBLE);

                if (!isAnimatingPin && animate)
                {
                    isAnimatingPin = true;
                    businessCardViewConfig.animateSelectedPinPointer(tipTop, false, new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isAnimatingPin = false;
                            tipBottom.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {

                        }
                    });
                }
            }
        }else
        {
            tipTop.setVisibility(View.INVISIBLE);
            tipBottom.setVisibility(View.INVISIBLE);
        }

        // Vertical offset from the config for this offset type, overlay height and bottom tip
        // height.
        float customOffsety = businessCardViewConfig.getVertOffset(businessCard.getOffsetType(),overlayMarker.getHeight(),tipBottom.getHeight(),true);
        // In child container mode the offset is reduced by the toolbar height, which moves the
        // overlay down by that amount.
        customOffsety = isChildContainerMode?customOffsety + (-1*toolbarHeader.getHeight()):customOffsety;

        // Centres the overlay on the point: a 120 pixel wide overlay at pt.x 500 gets a left
        // margin of 440.
        int xOnScreen = pt.x - (width / 2);
        int yOnScreen = pt.y - (int)customOffsety;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)focusedMarkerOverlayView.getLayoutParams();
        params.setMargins(xOnScreen, yOnScreen, 0, 0);
        focusedMarkerOverlayView.setLayoutParams(params);
        focusedMarkerOverlayView.setVisibility(View.VISIBLE);
        focusedMarkerOverlayView.invalidate();
    }

    /**
     * Keeps a card animation from starting while one is running.
     */
    boolean isAnimatingBusinessCard = false;
    /**
     * Sets the card's top-left margin so its arrow sits over the marker, then reports on-screen
     * changes. Below the flip line the card goes above the marker, at y = pt.y minus card height
     * minus offset; otherwise it goes below, at pt.y plus offset. Horizontally it is centred on
     * the marker and kept inside the screen while the marker is on screen.
     */
    private void updateBusinessCardViewContainerPosition(Point pt, Point mapPt, int screenFlipOffset, final boolean animate)
    {
        int width = businessCardViewContainer.getWidth();
        int height = businessCardViewContainer.getHeight();

        boolean isBubbleAboveMarker = false;

        int x = 0, y = 0;
        BusinessCardViewConfig businessCardViewConfig = getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig();

        //--Need to position businessCardContainer so that its arrow (tipBottom) will be on center of marker overlayMarker
        if (pt.y > screenFlipOffset)      //place business arrow (tipBottom) on its bottom - place it on top of marker
        {
            isBubbleAboveMarker = true;
            float customOffsety = businessCardViewConfig.getVertOffset(businessCard.getOffsetType(),overlayMarker.getHeight(),tipBottom.getHeight(),true);
            customOffsety = isChildContainerMode?customOffsety + (-1*toolbarHeader.getHeight()):customOffsety;
            y = pt.y - height - (int)customOffsety;
        } else   //place arrow on top - place under marker
        {
            float customOffsety = businessCardViewConfig.getVertOffset(businessCard.getOffsetType(),overlayMarker.getHeight(),tipTop.getHeight(),false);
            customOffsety = isChildContainerMode?customOffsety + (toolbarHeader.getHeight()):customOffsety;
            y = pt.y + (int)customOffsety;
        }

        x = pt.x - (width / 2);


        // A card that would start left of the screen is pinned to x 0 while the marker is on
        // screen: a 300 pixel card at pt.x 100 moves from -50 to 0. With the marker off the left
        // edge, say pt.x -20, x becomes -320 and the card stays off screen with it.
        if (x < 0)
        {
            if (pt.x > 0)
            {
                x = 0;
            } else
            {
                x = pt.x - width;   //marker is outside to left of screen
            }
        }

        // The same on the right: on a 1080 pixel screen, a 300 pixel card at pt.x 1000 starts at
        // 850, would end at 1150, and is moved to 780. A marker past the right edge pushes the
        // card a full width beyond it.
        if (x + width > mapPt.x)
        {
            if (pt.x < mapPt.x)
            {
                x = mapPt.x - width;
            } else
            {
                x = pt.x + width;   //marker is outside to right of screen
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)businessCardViewContainer.getLayoutParams();
        params.setMargins(x, y, 0, 0);

        // The entrance animation runs only on animated updates, not on layout-driven ones, and not
        // while one is already running; onAnimationEnd resets the flag.
        if(!isAnimatingBusinessCard && animate)
        {
            businessCardViewConfig.animateSelectedBusinessCard(businessCardViewContainer,isBubbleAboveMarker, new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    isAnimatingBusinessCard = false;
                    businessCardViewContainer.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {

                }
            });
        }

        // The config decides what counts as on screen; only a change from the last value is
        // reported.
        boolean isContainerOnScreen = aaaMapsApplicationContext.getBusinessCardViewConfig().isCardOnScreen(pt,mapPt);

        if(lastIsOnScreen != isContainerOnScreen)
        {
            setLastIsOnScreen(isContainerOnScreen);
        }

        businessCardViewContainer.setLayoutParams(params);
        businessCardViewContainer.setVisibility(View.VISIBLE);
        businessCardViewContainer.invalidate();
    }


    @Override
    public boolean isActivityAttached()
    {
        return isAdded();
    }

    /**
     * Needs the fragment to be attached, since getHostActivity returns getActivity.
     */
    @Override
    public android.content.Context getApplicationContext()
    {
        return this.getHostActivity().getApplicationContext();
    }

    //********************* MAP INITIALIZED AND DISPLAYED HERE *********************************************
    private void setUpMapIfNeeded(GoogleMap googleMap,boolean fineLocationAccess)
    {
        // Runs once the map exists and the location permission request has been answered. It
        // frames a fixed bounding box, registers the map managers the arguments enable, and hands
        // the map and the location access result to the controller. Then it connects the wrapper
        // layout and notifies the ready callback. A null map does nothing.
        if (googleMap != null)
        {
            LatLng southwest = new LatLng(20.8867244720459, -130.8486785888672);
            LatLng northeast = new LatLng(48.63813018798828, -57.89946365356445);
            // This overload takes the screen size in pixels, so the camera can be set before the
            // map view has been laid out; padding is 0.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(southwest).include(northeast).build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0));

            if(addMapPoiManager)
            {
                // The application context picks the POI manager class. MapPoiCountBasedManager
                // gets the count-based manager; that zoom class and any other value get
                // MapPoiZoomBasedLevelManager, built from the context's zoom ceiling for POIs and
                // floor for clusters.
                Class poiMapManagerClass = aaaMapsApplicationContext.getMapPoiManagerClass();

                if(MapPoiCountBasedManager.class == poiMapManagerClass)
                {
                    aaaMapsController.registerMapManager(new MapPoiCountBasedManager());
                }else if(MapPoiZoomBasedLevelManager.class == aaaMapsApplicationContext.getMapPoiManagerClass())
                {
                    int zoomFloorFotClusters = getAaaMapsController().getAaaMapsApplicationContext().getZoomFloorForOnlyClusters();
                    int zoomCeilingForPois = getAaaMapsController().getAaaMapsApplicationContext().getZoomCeilingForOnlyPois();

                    aaaMapsController.registerMapManager(new MapPoiZoomBasedLevelManager(zoomCeilingForPois,zoomFloorFotClusters));

                }else
                {
                    int zoomFloorFotClusters = getAaaMapsController().getAaaMapsApplicationContext().getZoomFloorForOnlyClusters();
                    int zoomCeilingForPois = getAaaMapsController().getAaaMapsApplicationContext().getZoomCeilingForOnlyPois();
                    aaaMapsController.registerMapManager(new MapPoiZoomBasedLevelManager(zoomCeilingForPois,zoomFloorFotClusters));
                }
            }

            if(addMapRouteManager)
            {
                aaaMapsController.registerMapManager(new MapRouteManager());
            }

            if(addMapDHIManager)
            {
                aaaMapsController.registerMapManager(new MapDHIManager());
            }

            if(addMapGeocodedLocationManager)
            {
                aaaMapsController.registerMapManager(new MapGeocodedLocationManager());
            }

            if(addMapTravelGuidesMapManager)
            {
                aaaMapsController.registerMapManager(new MapTravelGuidesManager());
            }

            if(addMapDriveTripsPoiMapManager)
            {
                aaaMapsController.registerMapManager(new MapDriveTripsPoiManager());
            }

            if(addMapDriveTripsRouteMapManager)
            {
                aaaMapsController.registerMapManager(new MapDriveTripsRouteManager());
            }


            // Managers are registered before setUpMap, so the controller already has them when it
            // sets up the map.
            aaaMapsController.setUpMap(googleMap, fineLocationAccess);

            mapWrapperFrameLayout.init(aaaMapsController, this);

            if(onAAAMapsFragmentControllerReadyCallback != null)
            {
                onAAAMapsFragmentControllerReadyCallback.onAAAMapsFragmentControllerReady(aaaMapsController);
            }

            aaaMapsController.verifySharedContent();
        }
    }


    @Override
    public void refreshInfoWindowPosition()
    {
        updateBusinessCardPositionOnMap(false);
    }

    /**
     * Any camera move ends location tracking: the pin hides and the state drops to
     * ZOOM_TO_LOCATION through setTrackLocationStateOnly.
     */
    @Override
    public void onScreenMoved()
    {
        if (aaaMapsController.getTrackLocationState() != AAAMapsController.LocationTrackingState.ZOOM_TO_LOCATION)
        {
            moveableLocationPin.setVisibility(View.GONE);
            aaaMapsController.setTrackLocationStateOnly(AAAMapsController.LocationTrackingState.ZOOM_TO_LOCATION);
        }
    }

    @Override
    public void clearView()
    {
        clearBubble();
    }

    private void clearBubble()
    {
        showViewInBusinessCardViewContainer(null);
    }

    /**
     * Forwards pause to the MapView; a NullPointerException from it is printed and ignored.
     * resumeMap does the same for resume.
     */
    public void pauseMap()
    {
        if(mapView != null)
        {
            try
            {
                mapView.onPause();
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void resumeMap()
    {
        if(mapView != null)
        {
            try
            {
                mapView.onResume();
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            Log.d(TAG_AAA_MAPS_FRAGMENT,"MapView Resumed");
        }
    }

    /**
     * Handles messages from dialogs and child screens. Keys are checked in a fixed order, and the
     * first match ends handling: pause, resume, maneuver index, route update, route clear, POI to
     * map, POI to route, then a search suggestion. A missing suggestion is passed as null, and
     * showGeocodedLocation ignores it. A null bundle does nothing.
     */
    @Override
    public void onDialogFragmentMessage(Bundle bundle)
    {
        if(bundle != null)
        {
            if(bundle.getBoolean(KeyPauseMap, false)) {
                pauseMap();
                return;
            }
            if(bundle.getBoolean(KeyResumeMap, false)) {
                resumeMap();
                return;
            }

            // -1 means no maneuver index was sent; any other value selects that page of the
            // directions pager.
            int maneuverIndex = bundle.getInt("maneuverIndex",-1);

            if(maneuverIndex!=-1)
            {
                moveToManeuverIndex(maneuverIndex);
                return;
            }

            boolean updateRoute = bundle.getBoolean("UpdateRoute");

            // The route is reloaded in both modes; without the embedded tray the bundle is also
            // passed on to the parent container.
            if(updateRoute)
            {
                if(showDirectionsEmbedded)
                {
                    updateRoutePager();
                }else
                    {
                        updateRoutePager();
                        sendMessageBundleToParentContainer(bundle);
                    }
                return;
            }

            boolean clearRoute = bundle.getBoolean(RoutingFragment.KeyClearRoute);

            // With the embedded tray the route is cleared here; otherwise the parent container
            // gets the bundle and nothing is cleared locally.
            if(clearRoute)
            {
                if(showDirectionsEmbedded)
                {
                    clearRouteOnMap();
                }else
                {
                    sendMessageBundleToParentContainer(bundle);
                }
                return;
            }

            String poiId = bundle.getString("PoiItemId");
            String poiType = bundle.getString("PoiItemType");

            if(poiId != null)
            {
                mapPoi(poiId,poiType);
                return;
            }

            String routeToPoiId = bundle.getString("ROUTE_TO_POIITEMID");
            String routeToPoiType = bundle.getString("ROUTE_TO_POITYPE");

            if(routeToPoiId != null)
            {
                directionsPoi(routeToPoiId,routeToPoiType);
                return;
            }

            GeocodedLocation geocodedLocation = (GeocodedLocation)bundle.getSerializable("SEARCH_SUGGESTION");
            showGeocodedLocation(geocodedLocation);

        }
    }

    /**
     * Deletes the stored route and the temporary route options, then reloads so the tray and the
     * map drop the route. If either step throws an IOException, it is printed and the reload is
     * skipped.
     */
    public void clearRouteOnMap()
    {
        try
        {
            aaaMapsApplicationContext.getCurrentItineraryRouteRepo().clearRoute();
            aaaMapsApplicationContext.getRouteOptionsRepo().clearTempSettings();
            updateRoutePager();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public void moveToManeuverIndex(int index)
    {
        if(index!=-1)
        {
            directionsPager.setCurrentItem(index);
        }
    }

    /**
     * Looks up the marker item by id and type and routes to it through onAction. Nothing happens
     * if either value is null or the repo has no such item.
     */
    public void directionsPoi(String poiId, String poiType) {
        if(poiId != null && poiType != null)
        {
            MarkerPoiItem mkr = markerPoiItemsRepo.getMarkerPoiItem(poiId,poiType);
            if(mkr != null)
            {
                onAction(ViewActionKey.ROUTE_IT,mkr,null,null);
            }
        }
    }


    /**
     * Same lookup as directionsPoi, but shows the item on the map with its card.
     */
    public void mapPoi(String poiId, String poiType) {
        if(poiId != null && poiType != null)
        {
            MarkerPoiItem mkr = markerPoiItemsRepo.getMarkerPoiItem(poiId,poiType);
            if(mkr != null)
            {
                onAction(ViewActionKey.MAP_IT,mkr,null,null);
            }
        }
    }

    /**
     * Shows a card for a searched location. With coordinates, the camera moves there at the
     * controller's initial zoom level. Without them, the call is treated as a request for the
     * current location: the map zooms to the user and the current coordinates are written into the
     * passed object before it is shown. If no current location is known, nothing is shown.
     */
    public void showGeocodedLocation(GeocodedLocation geocodedLocation) {
        if(geocodedLocation != null)
        {
            if(geocodedLocation.getLat() != null && geocodedLocation.getLng() != null)
            {
                TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(),"logSearchAddressLocation",geocodedLocation, false);
                // Latitude and longitude are stored as strings and parsed here with
                // Double.valueOf.
                aaaMapsController.moveToLatLngZoom(new LatLng(Double.valueOf(geocodedLocation.getLat()),Double.valueOf(geocodedLocation.getLng())),aaaMapsController.getInitialZoomLevel());

                IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
                Bitmap overLayMarker = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());

                SearchLocationCardViewBuilder builder =  new SearchLocationCardViewBuilder(aaaMapsApplicationContext,geocodedLocation,null);
                builder.setViewParent(null)
                        .setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBitmap1(overLayMarker)
                        .setOffsetType1(categoryIcon.getOffsetType())
                        .setBackGroundColorResId(R.color.white);

                        builder.setTag(geocodedLocation);

                showViewInBusinessCardViewContainer(builder);
            }else
            {
                //-- This is a current location request (no lat/lng)

                LatLng myLastKnownLatLng = aaaMapsController.getCurrentLocation();

                if(myLastKnownLatLng != null)
                {
                    aaaMapsController.zoomToMyLocation();

                    // The caller's object is changed in place.
                    geocodedLocation.setLat(String.valueOf(myLastKnownLatLng.latitude));
                    geocodedLocation.setLng(String.valueOf(myLastKnownLatLng.longitude));

                    IMapCategoriesRepo mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();
                    CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
                    Bitmap overLayMarker = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());

                    SearchLocationCardViewBuilder builder =  new SearchLocationCardViewBuilder(aaaMapsApplicationContext,geocodedLocation,null);
                    builder.setViewParent(null)
                            .setConvertView(null)
                            .setBtnBottomLeft2TextResId(R.string.route)
                            .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                            .setBtnBottomMiddleTextResId(R.string.clear)
                            .setBtnBottomRightTextResId(R.string.save)
                            .setBitmap1(overLayMarker)
                            .setOffsetType1(categoryIcon.getOffsetType())
                            .setBackGroundColorResId(R.color.white);

                    builder.setTag(geocodedLocation);

                    showViewInBusinessCardViewContainer(builder);
                }
            }
        }
    }

    /**
     * The host activity must implement AAAMapsApplication, or this throws. The controller is
     * created here, from the application context and the arguments' initialization bundle, before
     * onCreate needs it; getArguments must not be null at this point.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // create controller
        if(activity instanceof AAAMapsApplication)
        {
            aaaMapsApplicationContext = ((AAAMapsApplication)activity).getAAAMapsApplicationContext();

            Bundle initialBundle  = getArguments().getBundle(ARG_INITIALIZATIONBUNDLE);

            aaaMapsController = new AAAMapsController(aaaMapsApplicationContext,this,false,initialBundle);

        }else{
            throw new RuntimeException("Hosting activity needs to implement AAAMapsApplication interface");
        }

        // ParentContainerCallback and DialogFragmentListener are optional. A host without the
        // latter leaves dialogFragmentListener null after the exception is printed.
        if(activity instanceof ParentContainerCallback)
        {
            parentContainerCallback = (ParentContainerCallback)activity;
        }

        try {
            setDialogFragmentListener((DialogFragmentListener) activity);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // isChildContainerMode is read from arguments only in onCreate, which runs after onAttach,
        // so on the first attach it still holds false. A retained instance that is attached again
        // keeps the value set in onCreate.
        if(!isChildContainerMode)
        {
            try {
                mapInitErrorListener = (MapInitErrorListener)activity;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Forwards menu clicks to the host's listener when there is one.
     */
    @Override
    public void onDialogFragmentMenuClicked(int actionId)
    {
        DialogFragmentListener listener = getDialogFragmentListener();
        if(listener != null)
        {
            listener.onDialogFragmentMenuClicked(actionId);
        }
    }

    /**
     * Dispatches card and list actions on map items. BOOK_IT, MAP_IT and SHOW_IT look the item up
     * again in markerPoiItemsRepo by the passed item's id and type, so the repo's own instance,
     * with its current marker, is used.
     */
    @Override
    public void onAction(ViewActionKey actionKey, Object obj,String data1, String data2) {
        switch (actionKey) {
            case BOOK_IT:
                if(obj instanceof  MarkerPoiItem) {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) obj;
                    String id = markerPoiItem.getPoi().getId();
                    String type = markerPoiItem.getPoi().getType();
                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, type);
                    String reservations = getResources().getString(R.string.reservation);
                    ContainedFragment reservationsFragment = null;
                    if(markerPoiItem!=null && markerPoiItem.getPoi()!=null && markerPoiItem.getPoi().getCategories()!=null) {
                        // Items in the lodging category open a hotel reservation screen, and items
                        // in the car category checked next open a car reservation screen; items in
                        // neither open nothing.
                        if(markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code)) {
                            String hotelName = markerPoiItem.getPoi().getName();
                            String fragTag = getFragmentTagName(HotelReservationFragment.class);

                            reservationsFragment =   HotelReservationFragment.newInstance(
                                    fragTag, reservations, hotelName, markerPoiItem, true, BookingService.getProvider(), BookingService.getMobileSRC(), BookingService.getVendorId(markerPoiItem.getPoi()), BookingService.getDomain());
                            addChildBackFragment(reservationsFragment, fragTag);
                        } else if(markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
                            String fragTag = getFragmentTagName(HotelReservationFragment.class);
                            String hotelName = markerPoiItem.getPoi().getName();
                            reservationsFragment = HertzReservationFragment.newInstance(fragTag,markerPoiItem, reservations, hotelName, BookingService.getProvider(), BookingService.getMobileSRC(), BookingService.getVendorId(markerPoiItem.getPoi()), BookingService.getDomain(), true);
                            addChildBackFragment(reservationsFragment, fragTag);
                        }
                    }
                }
                break;

            case MAP_IT:
                if(obj instanceof  MarkerPoiItem)
                {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem)obj;
                    String id = markerPoiItem.getPoi().getId();
                    String type = markerPoiItem.getPoi().getType();

                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, type);

                    // An item with no marker on the map cannot be centred, so nothing is shown.
                    if(markerPoiItem != null && markerPoiItem.getMarker() != null )
                    {
                        LatLng clickLatLng = markerPoiItem.getMarker().getPosition();
                        showViewInBusinessCardViewContainer(markerPoiItemsRepo.getBubbleViewBuilder(aaaMapsApplicationContext,markerPoiItem,clickLatLng));
                        // The camera moves to the marker at LastMapStateRepo.MAP_IT_ZOOM_LEVEL
                        // after the card is shown.
                        aaaMapsController.moveToLatLngZoom(markerPoiItem.getMarker().getPosition(), LastMapStateRepo.MAP_IT_ZOOM_LEVEL);
                    }
                }
                break;

            // Like MAP_IT, shows the card but leaves the camera where it is.
            case SHOW_IT:
                if(obj instanceof  MarkerPoiItem)
                {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem)obj;
                    String id = markerPoiItem.getPoi().getId();
                    String type = markerPoiItem.getPoi().getType();

                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, type);

                    if(markerPoiItem != null)
                    {
                        LatLng clickLatLng = markerPoiItem.getMarker().getPosition();
                        showViewInBusinessCardViewContainer(markerPoiItemsRepo.getBubbleViewBuilder(aaaMapsApplicationContext,markerPoiItem,clickLatLng));
                    }
                }
                break;

            case ROUTE_IT:

                // Routing needs storage permission; without it the object waits in
                // navigationObject for request code 8112.
                if(!PermissionsUtil.hasStoragePermissions(getContext()))
                {
                    navigationObject = obj;
                    PermissionsUtil.requestPermissions(this,8112, false,true,false,false);
                }else
                {
                    showRouteSelectDialog(obj);
                }
                break;

            case MORE_INFO:
                if(obj instanceof  MarkerPoiItem)
                {
                    String fragTag = getFragmentTagName(MoreInfoFragment.class);
                    AAAMoreInfoFragment moreInfoFragment = AAAMoreInfoFragment.newInstance(fragTag,getResources().getString(R.string.details),(MarkerPoiItem)obj,true,true,markerPoiItemsRepo.getHostClassSimpleName(),isChildContainerMode);
                    addChildBackFragment(moreInfoFragment, fragTag);
                    getAaaMapsController().getAaaMapsApplicationContext().getBusinessCardViewConfig().onMapBusinessCardAction(actionKey, obj);
                }
                break;

            case CLEAR_IT:
                // The bubble is cleared only for a geocoded location, but the dropped pin is
                // cleared for any object.
                if(obj instanceof  GeocodedLocation)
                {
                    clearBubble();
                }

                aaaMapsController.clearDroppedPin();

                break;


            case SAVE_IT:
                FragmentActivity context = getActivity();
                if (context != null)
                {
                    // Saving needs a logged-in user, meaning a non-empty customer key. A user not
                    // yet marked in TPT_REGISTRATION_STATUS is registered first, and the save
                    // screen opens from the callback's post-success action; a user already marked
                    // goes straight to it.
                    User user = User.getInstance(context);
                    if (Strings.notEmpty(user.getCustKey()))
                    {
                        boolean TPTRegistrationStatus = sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);
                        if (!TPTRegistrationStatus)
                        {
                            // The membership flag is "Y" when the user has a member number,
                            // otherwise "N".
                            String clubCode = user.getClub().getClubcode();
                            String membership = (Strings.notEmpty(user.getMemberNumber())) ? "Y":"N";
                            TPTRegistrationServiceCallback callback = new TPTRegistrationServiceCallback(sharedPreferences);
                            callback.setPostSuccessAction(new Action()
                            {
                                @Override
                                public void execute()
                                {
                                    launchSaveObject(obj);
                                }
                            });
                            TPTRegistrationAPI.register(user.getCustKey(), membership, clubCode, callback);
                        } else
                        {
                            launchSaveObject(obj);
                        }
                    } else
                    {
                        //show login dialog
                        displayLoginDialog(obj);
                    }
                }
                break;


            default:
                break;
        }
    }

    /**
     * The dialog, and the callback through getLoginButtonCallback, are rebuilt whenever the
     * dialog is not showing. Both keep the object from the latest such call.
     */
    protected void displayLoginDialog(Object obj)
    {
        if (loginDialog == null || !loginDialog.isShowing())
        {
            loginButtonCallback = null;
            loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(getLoginButtonCallback(obj))
                    .build();
        }
        // Keeps an already showing dialog from being shown twice.
        if (!loginDialog.isShowing())
        {
            loginDialog.show();
        }
    }

    /**
     * Returns the cached callback, or builds one that starts the login activity with request code
     * 1. The object goes into the extras under LOGIN_OBJECT_TAG only when it is Serializable, so
     * onActivityResult can resume the save with it.
     */
    protected MaterialDialog.SingleButtonCallback getLoginButtonCallback(final Object obj)
    {
        if (loginButtonCallback == null)
            loginButtonCallback = new MaterialDialog.SingleButtonCallback()
            {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                {
                    Intent intent = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
                    if (obj != null && obj instanceof Serializable)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(LOGIN_OBJECT_TAG, (Serializable) obj);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, 1);
                }
            };

        return loginButtonCallback;
    }

    /**
     * After a successful login with request code 1, replays SAVE_IT with the object returned under
     * LOGIN_OBJECT_TAG. A missing object arrives as null, and launchSaveObject ignores null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.getExtras() != null)
            {
                Serializable obj = data.getExtras().getSerializable(LOGIN_OBJECT_TAG);
                onAction(ViewActionKey.SAVE_IT, obj, null, null);
            }
        }
    }

    /**
     * Opens the routing screen from the current location to obj, which may be a marker item, a
     * geocoded location or a raw LatLng; other types do nothing. The current location is reverse
     * geocoded for the origin address, with the current_location label used when the geocoder
     * returns null. Without a current location only a toast is shown. The routing screen reports
     * back to this fragment as its dialog listener.
     */
    private void getDirections(final Object obj)
    {
        final LatLng currentLocationLatLng = aaaMapsController.getCurrentLocation();

        final String currentLocationStr = getString(R.string.current_location);

        if (obj instanceof MarkerPoiItem)
        {
            clearBubble();
            final Poi poi = ((MarkerPoiItem) obj).getPoi();
            if (currentLocationLatLng != null)
            {
                new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback()
                {
                    @Override
                    public void onAddress(GeocodedLocation usGov)
                    {
                        try
                        {
                            String originAddress = (usGov != null)?usGov.getSingleLineAddress():currentLocationStr;

                            AddressLocation originAddressLocation = new AddressLocation(false, currentLocationStr, originAddress, new LatLong(currentLocationLatLng.latitude, currentLocationLatLng.longitude));

                            String destinationAddress = "<Map Address>";
                            AddressLocation destinationAddressLocation = null;
                            // A saved place uses its My Place name as the destination address;
                            // other POIs use their single-line address.
                            if(poi instanceof MyPlace)
                            {
                                destinationAddress = poi.getName();
                                destinationAddressLocation = new AddressLocation(false,destinationAddress, poi.getId(),poi.getType(),((MyPlace)poi).getMyPlaceName(),new LatLong(poi.getLat(),poi.getLong()));
                            }else
                                {
                                    destinationAddress = poi.getName();
                                    destinationAddressLocation = new AddressLocation(false, poi.getName(), poi.getId(),poi.getType(), poi.getSingleLineAddress(),new LatLong(poi.getLat(),poi.getLong()));
                                }


                                Itinerary itinerary = new Itinerary("Map Itinerary");
                            itinerary.add(originAddressLocation);
                            itinerary.add(destinationAddressLocation);

                            RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, originAddressLocation.getAddress(), destinationAddress, RoutingFragment.DirectionsType.MAP, FullScreenDialogFragment.RevealLocation.CENTER_SCREEN);
                            routingFragment.setDialogFragmentListener(AAAMapsFragment.this);

                            routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                        } catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).execute(currentLocationLatLng);
            } else
            {
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof GeocodedLocation)
        {
            clearBubble();
            final GeocodedLocation geocodedLocation = (GeocodedLocation) obj;
            if (currentLocationLatLng != null)
            {
                new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback()
                {
                    @Override
                    public void onAddress(GeocodedLocation usGov)
                    {
                        try
                        {
                            String originAddress = (usGov != null)?usGov.getSingleLineAddress():currentLocationStr;

                            AddressLocation originAddressLocation = new AddressLocation(false,currentLocationStr, originAddress , new LatLong(currentLocationLatLng.latitude, currentLocationLatLng.longitude));

                            AddressLocation destinationAddressLocation = new AddressLocation(false,geocodedLocation.getName(), geocodedLocation.getSingleLineAddress(), new LatLong(Double.valueOf(geocodedLocation.getLat()), Double.valueOf(geocodedLocation.getLng())));

                            Itinerary itinerary = new Itinerary("Map Itinerary");
                            itinerary.add(originAddressLocation);
                            itinerary.add(destinationAddressLocation);

                            RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, originAddressLocation.getAddress(), geocodedLocation.getSingleLineAddress(), RoutingFragment.DirectionsType.MAP,FullScreenDialogFragment.RevealLocation.CENTER_SCREEN);
                            routingFragment.setDialogFragmentListener(AAAMapsFragment.this);
                            routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                        } catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).execute(currentLocationLatLng);
            } else
            {
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if(obj instanceof LatLng)
        {
            // A raw point has no address, so the destination is labelled with the your_destination
            // string; unlike the other branches, this one leaves the card in place.
            final LatLng latLng = (LatLng) obj;
            if (currentLocationLatLng != null)
            {
                new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback()
                {
                    @Override
                    public void onAddress(GeocodedLocation usGov)
                    {
                        try
                        {
                            String originAddress = (usGov != null)?usGov.getSingleLineAddress():currentLocationStr;

                            AddressLocation originAddressLocation = new AddressLocation(false,currentLocationStr, originAddress , new LatLong(currentLocationLatLng.latitude, currentLocationLatLng.longitude));
                            AddressLocation destinationAddressLocation = new AddressLocation(false,getString(R.string.your_destination),new LatLong(latLng.latitude, latLng.longitude));

                            Itinerary itinerary = new Itinerary(getString(R.string.map_itinerary));
                            itinerary.add(originAddressLocation);
                            itinerary.add(destinationAddressLocation);

                            RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, originAddressLocation.getAddress(), getResources().getString(R.string.your_destination), RoutingFragment.DirectionsType.MAP,FullScreenDialogFragment.RevealLocation.CENTER_SCREEN);
                            routingFragment.setDialogFragmentListener(AAAMapsFragment.this);

                            routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                        } catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).execute(currentLocationLatLng);
            } else
            {
                Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Appends obj to the stored itinerary and saves it. The base itinerary is the stored one when
     * a file exists, otherwise the current route's itinerary passed through
     * GsonUtils.gsonItineraryCopy, otherwise a new empty one. Marker items and geocoded locations
     * are added; other types change nothing.
     */
    private void addToItinerary(Object obj) {
        CurrentItineraryRepo currentItineraryRepo = aaaMapsApplicationContext.getCurrentItineraryRepo();
        boolean hasItinerary = currentItineraryRepo.hasItineraryFile();
        boolean hasRoute = currentRoute != null;
        Itinerary itinerary;
        if(!hasItinerary && hasRoute){
            itinerary = GsonUtils.gsonItineraryCopy(currentRoute.getItinerary());
        }
        else if(hasItinerary) {
            try {
                // A failed read adds nothing, so the stored itinerary is kept.
                itinerary = currentItineraryRepo.getItinerary();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        else {
            itinerary = new Itinerary();
        }


        if(obj instanceof MarkerPoiItem) {
            Poi poi = ((MarkerPoiItem)obj).getPoi();
            try {
                if(poi instanceof MyPlace) {
                    // For a saved place the name is also used as the address.
                    itinerary.add(new AddressLocation(false,poi.getName(), poi.getId(), poi.getType(),poi.getName(),new LatLong(poi.getLat(), poi.getLong())));
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                }
                else {
                    itinerary.add(new AddressLocation(false,poi.getName(), poi.getId(), poi.getType(),poi.getSingleLineAddress(), new LatLong(poi.getLat(), poi.getLong())));
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(obj instanceof GeocodedLocation) {
            GeocodedLocation geocodedLocation = (GeocodedLocation)obj;
            try {

                AddressLocation addressLocation = new AddressLocation(false,geocodedLocation.getName(), geocodedLocation.getSingleLineAddress(), new LatLong(Double.valueOf(geocodedLocation.getLat()), Double.valueOf(geocodedLocation.getLng())));
                addressLocation.updateNameIfNotExists();
                itinerary.add(addressLocation);
                currentItineraryRepo.setItinerary(getActivity(), itinerary);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the trip to an external maps app through an ACTION_VIEW intent. Its query carries
     * saddr and daddr as comma-separated latitude and longitude, from the current location to a
     * marker item or a geocoded location. Without a current location only a toast is shown.
     */
    private void launchNavigation(Object obj) {
        LatLng currentLocationLatLng = aaaMapsController.getCurrentLocation();
        if (currentLocationLatLng != null)
        {
            if(obj instanceof MarkerPoiItem) {
                Poi poi = ((MarkerPoiItem)obj).getPoi();
                String saddr = "saddr=" + String.valueOf(currentLocationLatLng.latitude) + ","
                        + String.valueOf(currentLocationLatLng.longitude);
                String daddr = "daddr=" + String.valueOf(poi.getLat()) + ","
                        + String.valueOf(poi.getLong());
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + saddr + "&" + daddr)));
            } else if(obj instanceof GeocodedLocation) {
                GeocodedLocation geocodedLocation = (GeocodedLocation)obj;
                String saddr = "saddr=" + String.valueOf(currentLocationLatLng.latitude) + ","
                        + String.valueOf(currentLocationLatLng.longitude);
                String daddr = "daddr=" + geocodedLocation.getLat() + ","
                        + geocodedLocation.getLng();
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + saddr + "&" + daddr)));
            }
        }
        else
        {
            Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the routing options list for obj. Outside child container mode, the list depends on
     * whether GlobalUtilities.isIntentSafe accepts a sample maps query. If it does, entries 0 to 2
     * are directions, external navigation and add to itinerary; if not, entries 0 and 1 are
     * directions and add to itinerary. In child container mode only entry 0, add to itinerary, is
     * handled. Each callback's indexes must match the order of its array resource.
     */
    private void showRouteSelectDialog(final Object obj) {
        String url = "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0";
        boolean isSafe = GlobalUtilities.isIntentSafe(getActivity(), url);
        int resId = R.array.route_nav_options_list_map_safe_v2;
        MaterialDialog.ListCallback mListCallback = null;

        if(!isChildContainerMode)
        {
            if(!isSafe)
            {
                resId = R.array.route_nav_options_list_map_unsafe_v2;
                mListCallback = new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence item) {
                        if(index==0){
                            getDirections(obj);
                        }
                        else if(index==1) {
                            addToItinerary(obj);
                            ViewUtils.showMessageSnackBar(mapWrapperFrameLayout, R.string.item_added_to_itinerary);
                        }
                    }
                };
            }else
                {
                    mListCallback = new MaterialDialog.ListCallback()
                    {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int index, CharSequence item)
                        {
                            if(index==0){
                                getDirections(obj);
                            }
                            else if(index==1) {
                                launchNavigation(obj);
                            }
                            else if(index==2) {
                                addToItinerary(obj);
                                ViewUtils.showMessageSnackBar(mapWrapperFrameLayout,R.string.item_added_to_itinerary);
                            }
                        }
                    };
                }
        }
        else
        {
            resId = R.array.route_nav_options_list_dialog;
            mListCallback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int index, CharSequence item) {
                    if (index == 0) {
                        addToItinerary(obj);
                        ViewUtils.showMessageSnackBar(mapWrapperFrameLayout, R.string.item_added_to_itinerary);
                    }
                }
            };

        }

        new MaterialDialog.Builder(getActivity())
                .items(resId)
                .title(R.string.routing_options)
                .negativeText(R.string.close)
                .itemsCallback(mListCallback).show();
    }


    /**
     * Lets the user pick a tracking mode: entries 0, 1 and 2 set ZOOM_TO_LOCATION, TRACK_LOCATION
     * and TRACK_LOCATION_BEARING. Child container mode uses a different array resource, read with
     * the same index meaning.
     */
    public void showTrackingSelectDialog(boolean isChildContainerMode)
    {
        int resId = R.array.location_tracking_list;

        if(isChildContainerMode)
        {
            resId = R.array.location_tracking_list_dialog;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.location_and_tracking)
                .items(resId)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int index, CharSequence item)
                    {
                        if(index==0){
                            aaaMapsController.setTrackLocationState(AAAMapsController.LocationTrackingState.ZOOM_TO_LOCATION);

                        }
                        else if(index==1) {
                            aaaMapsController.setTrackLocationState(AAAMapsController.LocationTrackingState.TRACK_LOCATION);
                        }
                        else if(index==2)
                        {
                            aaaMapsController.setTrackLocationState(AAAMapsController.LocationTrackingState.TRACK_LOCATION_BEARING);
                        }

                    }
                })
                .negativeText(R.string.close)
        .show();
    }

    /**
     * Opens the save or unsave dialog for a marker item, by POI id and type, or for a geocoded
     * location, tied to the repo's host class name. The save-route command string opens the
     * save-route dialog instead. Any other object, including null, does nothing.
     */
    private void launchSaveObject(Object obj)
    {
        MyPlacesSaveUnsaveDialogFragment fragmentDialog = null;
        if (obj instanceof MarkerPoiItem)
        {
            MarkerPoiItem markerPoiItem = (MarkerPoiItem) obj;
            fragmentDialog = MyPlacesSaveUnsaveDialogFragment.newInstance(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType(), markerPoiItemsRepo.getHostClassSimpleName());
        } else if (obj instanceof GeocodedLocation)
        {
            GeocodedLocation geocodedLocation = (GeocodedLocation) obj;
            fragmentDialog = MyPlacesSaveUnsaveDialogFragment.newInstance(geocodedLocation, markerPoiItemsRepo.getHostClassSimpleName());
        } else if (obj != null && obj instanceof String)
        {
            if (SAVE_CURRENT_ROUTE_COMMAND.equalsIgnoreCase(obj.toString()))
            {
                showSaveMyRouteDialog();
            }
        }
        if (fragmentDialog != null)
        {
            fragmentDialog.setDialogFragmentListener(this);
            fragmentDialog.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
        }
    }

    @Override
    public FragmentActivity getHostActivity()
    {
        return getActivity();
    }

    public DialogFragmentListener getDialogFragmentListener()
    {
        return dialogFragmentListener;
    }

    public void setDialogFragmentListener(DialogFragmentListener dialogFragmentListener)
    {
        this.dialogFragmentListener = dialogFragmentListener;
    }

    /**
     * When a place is deleted outside child container mode and none of its categories is among the
     * map's categories, its marker is hidden and the card cleared 500 ms later. A place that still
     * matches a map category keeps its marker.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, final String id, final String type, MyPlaceAction action, String title)
    {
        if(!isChildContainerMode && MyPlaceAction.DELETED.equals(action)) {
            MarkerPoiItem markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(id, type);
            if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getCategories() != null) {
                List<String> categoryCodes = markerPoiItem.getPoi().getCategories();
                if (!aaaMapsController.getMapCategoriesRepo().doesHaveThisCategory(categoryCodes)) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (markerPoiItemsRepo != null) {
                                markerPoiItemsRepo.hideMarkerPoiItem(id, type);
                                // Clears whichever card is showing, not only the one for this
                                // place.
                                clearBubble();
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Signals the ready callback when places arrive from the server; the list itself is not used
     * here.
     */
    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlacesFromServer)
    {
        if (onAAAMapsFragmentControllerReadyCallback != null)
        {
            onAAAMapsFragmentControllerReadyCallback.onFirstSavedPlacesLoaded();
        }
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace)
    {
        //no-op
    }

    /**
     * Keeps the map and asks for fine location with request code 8111. If no request is made,
     * setup runs at once with location access; otherwise it waits for onRequestPermissionsResult.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;

        boolean requested = PermissionsUtil.requestPermissions(this,8111, true,false,false,false);

        if(!requested)
        {
            setUpMapIfNeeded(googleMap,true);
        }
    }

    /**
     * Finishes work that waited on a permission. For 8111, map setup runs in both cases, with
     * location access only when fine location was granted. For 8112, a waiting map point takes
     * precedence over a waiting ROUTE_IT object, and each is cleared once used; a denial shows the
     * no-storage notice and leaves them set. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch(requestCode)
        {
            case 8111:
                {
                    boolean granted = PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION);
                    if(granted)
                    {
                        if(googleMap != null)
                        {
                            setUpMapIfNeeded(googleMap,true);
                        }
                    }else
                        {
                            if(googleMap != null)
                            {
                                setUpMapIfNeeded(googleMap,false);
                            }
                        }
                }
                break;

                case 8112:
                {
                    boolean granted = PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if(granted)
                    {
                        if(directionsLatLng != null)
                        {
                            getDirections(directionsLatLng);
                            directionsLatLng = null;
                        }else if(navigationObject != null)
                        {
                            showRouteSelectDialog(navigationObject);
                            navigationObject = null;
                        }
                    }else
                    {
                        PermissionsUtil.notifyNoStoragePermission(getActivity());
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public BusinessCard getBusinessCard()
    {
        return businessCard;
    }

    /**
     * Closes each subscribed view that is visible and returns true if at least one was closed, so
     * a caller can tell whether anything was dismissed.
     */
    @Override
    public boolean dismissCloseableViews()
    {
        boolean isDismissed = false;

        if(subscribedCloseables != null)
        {
            for(CloseableView closeableView:subscribedCloseables)
            {
                if(closeableView.isVisible())
                {
                    closeableView.close();
                    isDismissed = true;
                }
            }
        }

        return isDismissed;
    }


    /**
     * Asks a logged-in user for a trip title and saves the current route under it; a blank title
     * closes the dialog and opens a fresh one. Without a customer key the login dialog opens with
     * SAVE_CURRENT_ROUTE_COMMAND, which after login comes back through SAVE_IT and
     * launchSaveObject to this method.
     */
    public void showSaveMyRouteDialog()
    {

        User user = User.getInstance(getHostActivity());
        if (user != null && Strings.notEmpty(user.getCustKey()))
        {
            EditText customView = new EditText(getActivity());
            customView.setHint(R.string.enter_trip_title);
            saveRouteDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.save_to_my_trips)
                    .customView(customView, true)
                    .positiveText(R.string.save)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            // The field is read when the button is clicked; saveRouteDialog still
                            // points to this dialog, since a new one is built only on the next
                            // call.
                            EditText editText = ((EditText) saveRouteDialog.getCustomView());
                            if (Strings.notEmpty(editText.getText().toString().trim()))
                            {
                                super.onPositive(dialog);
                                aaaMapsController.saveCurrentRoute(editText.getText().toString());
                            } else
                            {
                                super.onPositive(dialog);
                                showSaveMyRouteDialog();
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            super.onNegative(dialog);
                        }
                    }).build();

            saveRouteDialog.show();
        } else
        {
            displayLoginDialog(SAVE_CURRENT_ROUTE_COMMAND);
        }
    }

    /**
     * Lets a host know when the controller is ready after map setup and when saved places first
     * arrive.
     */
    public interface OnAAAMapsFragmentControllerReadyCallback
    {
        void onAAAMapsFragmentControllerReady(AAAMapsController aaaMapsController);

        void onFirstSavedPlacesLoaded();
    }

    public AAAMapsController getAaaMapsController() {
        return aaaMapsController;
    }

    public void setOnAAAMapsFragmentControllerReadyCallback(OnAAAMapsFragmentControllerReadyCallback onAAAMapsFragmentControllerReadyCallback)
    {
        this.onAAAMapsFragmentControllerReadyCallback = onAAAMapsFragmentControllerReadyCallback;
    }

    /**
     * Fixed at 10 miles.
     */
    protected int getSearchRadiusMiles()
    {
        int searchRadiusMiles = 10;
        return searchRadiusMiles;
    }

    @Override
    public void onDialogFragmentButtonClicked(int id)
    {

    }

    /**
     * Pages of the directions tray. Page 0 shows the route's start narrative and page n shows
     * narrative step n-1, formatted. The count is the number of narrative steps plus one, or 0
     * with no route.
     */
    private class DirectionsPagerAdapter extends PagerAdapter
    {
        private Route route = null;
        /**
         * Markers around the distance text inside each narrative step.
         */
        private String startTag = "<DISTANCE>";
        private String endTag = "</DISTANCE>";

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            String string = null;
            if (position > 0)
            {
                int index = position - 1;
                string = formatString((String) route.getNarrative().get(index), index);
            } else
            {
                // Page 0 uses the start narrative built in updateRoutePager; null text leaves the
                // page empty.
                string = route.getStartNarrative();
            }
            // Each page is inflated fresh and added to the container; the view itself is the key
            // that isViewFromObject checks.
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.directions_pager_item, null, false);
            TextView directionsTextview = (TextView) rootView.findViewById(R.id.directionsItem);
            if (string != null)
            {
                directionsTextview.setText(Html.fromHtml(string));
            }
            container.addView(rootView);
            return rootView;
        }

        /**
         * Turns a raw narrative step into numbered bold HTML with a distance line. The text
         * between the DISTANCE markers is kept, and the step is cut at its first '<'. The
         * distance's short unit (the mi, km, then m strings) is replaced by its long word; if no
         * unit appears after the first character, the short-distance phrase is used instead. For
         * "Turn left<DISTANCE>0.5 mi</DISTANCE>" at index 2, with mi and miles holding those
         * words, the result is "<b>2. </b><b>Turn left</b><br>" plus the drive_for text and "0.5
         * miles". Index 0 is returned unchanged.
         */
        private String formatString(String direction, int position)
        {
            if (position > 0)
            {
                int indexOfStartTag = direction.indexOf(startTag, 0);
                indexOfStartTag = indexOfStartTag + startTag.length();
                int indexOfEndTag = direction.indexOf(endTag, 0);

                String str = null;
                if (indexOfStartTag >= 0 && indexOfEndTag >= 0)
                {
                    str = direction.substring(indexOfStartTag, indexOfEndTag);
                }
                // Everything from the first '<' on, including the distance markers, is dropped
                // from the step text.
                int indexOfFirstBracket = direction.indexOf("<");
                if (indexOfFirstBracket >= 0)
                {
                    direction = direction.substring(0, indexOfFirstBracket);
                }
                direction = "<b>" + String.valueOf(position) + ". </b><b>" + direction + "</b><br>";
                if (str != null)
                {
                    // replaceAll treats the unit string as a regular expression.
                    if (str.indexOf(getString(R.string.mi)) > 0)
                    {
                        direction = direction + getString(R.string.drive_for) + str.replaceAll(getString(R.string.mi), getString(R.string.miles));
                    } else if (str.indexOf(getString(R.string.km)) > 0)
                    {
                        direction = direction + getString(R.string.drive_for) + str.replaceAll(getString(R.string.km), getString(R.string.kilometers));
                    } else if (str.indexOf(getString(R.string.m)) > 0)
                    {
                        direction = direction + getString(R.string.drive_for) + str.replaceAll(getString(R.string.m), getString(R.string.meters));
                    } else
                    {
                        direction = direction + getString(R.string.drive_short_distance);
                    }
                }
            }
            return direction;
        }

        @Override
        public int getCount()
        {
            int retVal = 0;
            if (route != null)
            {
                retVal = route.getNarrative().size() + 1;     //+1 for special "Start hints"
            }
            return retVal;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        public Route getRoute()
        {
            return route;
        }

        public void setRoute(Route route)
        {
            this.route = route;
        }

        /**
         * Drops the route so getCount returns 0, then notifies the pager.
         */
        public void clear()
        {
            route = null;
            notifyDataSetChanged();
        }

        /**
         * Removes the page root created in instantiateItem; the cast requires the root of
         * directions_pager_item to be a LinearLayout.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Remove the view from its superview in the hierarchy
            container.removeView((LinearLayout) object);
        }


    }
}
