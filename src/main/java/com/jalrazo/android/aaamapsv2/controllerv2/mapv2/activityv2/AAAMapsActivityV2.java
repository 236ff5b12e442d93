/*
 * Hosts the SDK's map screen: a home menu over the map, a bottom menu, a POI card and a cluster
 * list on the map, and child screens pushed onto a back stack. onCreate builds or restores the
 * fixed fragments, registers four local broadcast receivers that onDestroy removes, and parses a
 * shared-route link. Once the map controller is ready, openInitialMenuItem pushes the screen the
 * launch asked for. Messages from child screens arrive as bundles, and
 * onDataBundleMessageConcreteClass turns each one into a single navigation step. Three flags
 * (default categories loaded, initial item opened, shared content evaluated) keep one-time steps
 * from repeating.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.model.routing.SharedRouteEvent;
import com.jalrazo.android.aaamaps.repository.sharedcontent.SharedContentRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.util.Globals;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.AAAMapsApplicationContextImplV2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.drivetripsv2.DriveTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.mainmenuv2.MainMenuFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.MoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poibottommenuv2.PoiBottomMenuV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiSingleCardFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poilistholderv2.PoiListFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HertzLaunchHelper;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2.SearchFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.settingsv2.SettingsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.travelguidesv2.TravelGuidesFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentMainV2;
import com.jalrazo.android.aaamapsv2.onboardingV2.OnboardingHelper;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The maps SDK's main screen, started by AAAMaps.manager().open()/spot()/savedTrips(). It holds
 * the home menu, the map with its bottom menu, POI card and cluster list, the launch loader, and
 * the child screens (search, directions, lists, details, ...) on its back stack. It takes the
 * messages of those screens and of the drive-trips and travel-guides map screens, and opens the
 * screen the launch asked for once the map is ready.
 */
public class AAAMapsActivityV2 extends AAAMapsBaseActivityV2 implements MapRevealV2, AAAMapsActivityV2Callback,
        ViewOnActionListener {

    private FrameLayout childFragmentContainer;
    private FrameLayout onboardingFragmentContainer;
    private View mainMenuContainer;
    private View launchLoaderContainer;
    /**
     * The loading indicator and its message are driven by the show/hideLoadingIndicator callbacks.
     * The activity registers itself for these with the map controller in
     * onAAAMapsFragmentControllerReady.
     */
    private View loadingIndicator;
    private TextView loadingIndicatorMessage;
    private View mapLoadErrorView;

    private MainMenuFragmentV2 mainMenuFragment;
    private PoiBottomMenuV2 poiBottomMenu;
    /**
     * Set in onAttachFragment, not in onCreate, and null until then. This is why showBusinessCard
     * checks both fragments before using them.
     */
    private PoiSingleCardFragmentV2 poiSingleCardFragment;
    private PoiListFragmentV2 poiListFragment;

    /**
     * Set when the first SHOW_MAIN_MAP broadcast arrives. Until then showMap does not start the
     * map onboarding, because onMainMapShown starts it instead.
     */
    private boolean areDefaultCategoriesLoaded = false;
    /**
     * Guards openInitialMenuItem so the launch screen is pushed at most once per activity
     * instance.
     */
    private boolean initialMenuItemOpened = false;
    /**
     * Set only when a shared route was actually pushed. A check that failed for lack of storage
     * permission can therefore run again later.
     */
    private boolean sharedContentEvaluated = false;

    private final BroadcastReceiver showMainMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMainMapShown();
        }
    };

    private final BroadcastReceiver poiCardChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each MAIN_MAP_POI_CARD_CHANGED broadcast rereads the last business card from the
            // application context; nothing is taken from the intent.
            showBusinessCard();
        }
    };

    /** Messages re-sent by the drive-trips and travel-guides map screens, and shared routes. */
    private final BroadcastReceiver bundleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras still gets an empty bundle, so onDataBundleMessage never
            // receives null.
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // The shared-route action carries no flag of its own. It is turned into UpdateRoute so
            // it follows the same path as a drive trip sent to directions.
            if ("SHARE_ROUTE_AVALIABLE".equals(intent.getAction())) {
                bundle.putBoolean("UpdateRoute", true);
            }
            onDataBundleMessage(bundle);
        }
    };

    private final BroadcastReceiver showFullMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either full-map action clears every child screen and hides the home menu. Only the
            // travel-guides action also turns categories on and fits the map to the bounds.
            clearAllChildFragments();
            showMap(true);
            if (AAATravelGuidesMapActivityV2.SHOW_FULL_MAP_TRAVEL_GUIDES.equals(intent.getAction())) {
                List<String> categories = (List<String>) intent.getSerializableExtra(AAATravelGuidesMapActivityV2.TRAVEL_GUIDE_CATEGORIES);
                LatLngBounds bounds = intent.getParcelableExtra(AAATravelGuidesMapActivityV2.LAT_LON_BOUNDS);
                AAAMapsControllerV2 controller = getAaaMapsController();
                // If the controller isn't ready yet, the categories and bounds are dropped. A
                // missing list or missing bounds skips only its own step, and the edge padding
                // defaults to 0.
                if (controller != null) {
                    if (categories != null) {
                        for (String category : categories) {
                            controller.toggleOnCategory(category);
                        }
                    }
                    if (bounds != null) {
                        controller.zoomToLatLngBounds(bounds, intent.getIntExtra(AAATravelGuidesMapActivityV2.EDGE_PADDING, 0), true);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read before super.onCreate, with the current value as the default. The flag is
            // static, so a launch without the extra keeps whatever value the process already held.
            AppPreferencesV2.memberFeaturesOn = extras.getBoolean(Globals.PARAMETER_MEMBER_FEATURES, AppPreferencesV2.memberFeaturesOn);
        }
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated with the chosen locale's
        // resources.
        applyLanguage();

        setContentView(R.layout.activity_aaa_maps_v2);
        childFragmentContainer = (FrameLayout) findViewById(R.id.childFragmentContainer);
        onboardingFragmentContainer = (FrameLayout) findViewById(R.id.onboardingFragmentContainer);
        mainMenuContainer = findViewById(R.id.mainMenuContainer);
        launchLoaderContainer = findViewById(R.id.launchLoaderContainer);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicatorMessage = (TextView) findViewById(R.id.loadingIndicatorMessage);
        mapLoadErrorView = findViewById(R.id.mapLoadErrorView);

        // After recreation the fragment manager has already restored both fixed fragments, so they
        // are looked up instead of added a second time. On a fresh start both are added in one
        // transaction.
        mainMenuFragment = (MainMenuFragmentV2) getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
        if (mainMenuFragment == null) {
            mainMenuFragment = new MainMenuFragmentV2();
            poiBottomMenu = new PoiBottomMenuV2();
            // commitNow runs the transaction at once instead of queueing it for later.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainMenuContainer, mainMenuFragment)
                    .add(R.id.poiBottomMenuContainer, poiBottomMenu)
                    .commitNow();
        } else {
            // Assumes the bottom menu was restored whenever the main menu was, since both were
            // added in the same transaction.
            poiBottomMenu = (PoiBottomMenuV2) getSupportFragmentManager().findFragmentById(R.id.poiBottomMenuContainer);
        }
        // The listeners are set on every create, because a restored fragment is a new instance
        // that doesn't have them.
        mainMenuFragment.setBaseParentContainerActivity(this);
        mainMenuFragment.setMapReveal(this);
        poiBottomMenu.setAAAMapsBaseActivity(this);

        // A launch straight onto the map (a spot, a route, a directions request) skips the home menu.
        if (extras != null && extras.getString(Globals.PARAMETER_MAPPING_ACTION) != null) {
            // areDefaultCategoriesLoaded is still false at this point, so showMap hides the home
            // menu without starting any onboarding.
            showMap(false);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(showMainMapReceiver, new IntentFilter(AAAMapsApplicationContextImplV2.SHOW_MAIN_MAP));
        broadcastManager.registerReceiver(poiCardChangedReceiver, new IntentFilter(AAAMapsApplicationContextImplV2.MAIN_MAP_POI_CARD_CHANGED));
        // The action is this class's simple name. The same receiver also takes the shared-route
        // action on the next line, and the single unregisterReceiver call in onDestroy removes
        // both registrations.
        broadcastManager.registerReceiver(bundleMessageReceiver, new IntentFilter(AAAMapsActivityV2.class.getSimpleName()));
        broadcastManager.registerReceiver(bundleMessageReceiver, new IntentFilter("SHARE_ROUTE_AVALIABLE"));
        IntentFilter showFullMap = new IntentFilter(AAADriveTripsMapActivityV2.SHOW_FULL_MAP_DRIVE_TRIPS);
        showFullMap.addAction(AAATravelGuidesMapActivityV2.SHOW_FULL_MAP_TRAVEL_GUIDES);
        // One receiver handles both full-map actions and tells them apart by getAction().
        broadcastManager.registerReceiver(showFullMapReceiver, showFullMap);

        // Runs on every create, but does nothing once sharedContentEvaluated is set or while
        // storage permission is missing.
        evaluateSharedContent();
    }

    /** The views of the menu exist from here on. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mainMenuFragment.showDefaultToolbar(!hasHostToolbar());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // All four receivers are removed here. A receiver left registered would keep getting
        // broadcasts for this destroyed instance.
        broadcastManager.unregisterReceiver(showMainMapReceiver);
        broadcastManager.unregisterReceiver(poiCardChangedReceiver);
        broadcastManager.unregisterReceiver(bundleMessageReceiver);
        broadcastManager.unregisterReceiver(showFullMapReceiver);
        super.onDestroy();
    }

    /** The card and cluster-list fragments are declared in the layout; they start hidden. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PoiSingleCardFragmentV2) {
            // Each fragment is caught as it attaches, gets this activity as its callback target,
            // and stays hidden until showBusinessCard shows it.
            poiSingleCardFragment = (PoiSingleCardFragmentV2) fragment;
            poiSingleCardFragment.setAaaMapsActivityV2Callbacks(this);
            poiSingleCardFragment.setOnActionCallback(this);
            getSupportFragmentManager().beginTransaction().hide(poiSingleCardFragment).commit();
        } else if (fragment instanceof PoiListFragmentV2) {
            poiListFragment = (PoiListFragmentV2) fragment;
            poiListFragment.setOnActionCallback(this);
            getSupportFragmentManager().beginTransaction().hide(poiListFragment).commit();
        }
    }

    @Override
    protected AAAMapsApplicationContext initAAAMapsApplicationContext() {
        // The application context is built from the signed-in User's getCustKey().
        return new AAAMapsApplicationContextImplV2(User.getInstance(this).getCustKey(), getApplicationContext());
    }

    /** The main map, with POIs, V2 routes, DHI layers, dropped pins and travel guides. */
    @Override
    protected AAAMapsFragmentMainV2 initAaaMapsFragmentInstance() {
        // The launch intent's extras are passed on to the map fragment, and initAAAMapsFragment
        // then gives the fragment this activity.
        AAAMapsFragmentMainV2 fragment = AAAMapsFragmentMainV2.newInstance(
                AAAMapsFragmentMainV2.AAA_MAP_FRAGMENT_EMBEDDED_TAG, false, -1,
                true, false, true, true, true, true, false, false,
                null, false, getIntent().getExtras());
        fragment.initAAAMapsFragment(this);
        return fragment;
    }

    @Override
    protected int getAAAMapsContainerResId() {
        return R.id.aaaMapsContainer;
    }

    @Override
    protected LinearLayout getHostToolbarFragmentContainer() {
        // This class has no host toolbar, so getToolbarHeight returns 0 and onboarding pages start
        // at the top.
        return null;
    }

    @Override
    protected FrameLayout getChildFragmentContainer() {
        return childFragmentContainer;
    }

    @Override
    protected FrameLayout getOnboardingFragmentContainer() {
        return onboardingFragmentContainer;
    }

    /** True when a subclass shows its own toolbar above the screens. */
    protected boolean hasHostToolbar() {
        return false;
    }

    @Override
    public void onAAAMapsFragmentControllerReady(AAAMapsControllerV2 mapsController) {
        super.onAAAMapsFragmentControllerReady(mapsController);
        // Registers this activity to receive the controller's loading-indicator calls, then opens
        // the launch screen, which needs the controller.
        mapsController.registerContentLoadingIndicatorViews(this);
        openInitialMenuItem();
    }

    /** The map has shown its first content: the loader goes away and the map's buttons work. */
    private void onMainMapShown() {
        areDefaultCategoriesLoaded = true;
        launchLoaderContainer.setVisibility(View.GONE);
        // The onboarding shown depends on what is on top: the home menu's pages if the menu is
        // visible, the map's pages otherwise.
        if (mainMenuContainer.getVisibility() == View.VISIBLE) {
            OnboardingHelper.showOnboard(this, OnboardingHelper.ONBOARD_MAIN_MENU, getToolbarHeight());
        } else {
            OnboardingHelper.showOnboard(this, OnboardingHelper.ONBOARD_MAP, getToolbarHeight());
        }
    }

    /** Opens the screen the launch asked for (directions, drive trips, travel guides, places, trips). */
    private void openInitialMenuItem() {
        // Returns before setting the flag when the controller is missing, so a later ready call
        // can still open the item.
        if (initialMenuItemOpened || getAaaMapsController() == null) {
            return;
        }
        // Set before the switch so a second ready callback never pushes the screen twice.
        initialMenuItemOpened = true;
        // Read once and copied into the drive-trips or travel-guides screen's arguments.
        boolean alwaysHideMainMenu = getIntent().getBooleanExtra(Globals.PARAMETER_ALWAYS_HIDE_MAIN_MENU, false);
        switch (getAaaMapsController().getInitialMenuLaunchItem()) {
            case MainMenuFragmentV2.DIRECTIONS_POSITION:
                launchDirections(false, false, false);
                break;
            case MainMenuFragmentV2.DRIVETRIPS_POSITION:
                String driveTripsTag = getFragmentTagName(DriveTripsFragmentV2.class);
                DriveTripsFragmentV2 driveTrips = DriveTripsFragmentV2.newInstance(driveTripsTag, getString(R.string.drive_trips2), false);
                driveTrips.putArg(Globals.PARAMETER_ALWAYS_HIDE_MAIN_MENU, alwaysHideMainMenu);
                // Launch screens are added with animate set to false.
                addChildBackFragment(driveTrips, driveTripsTag, false);
                break;
            case MainMenuFragmentV2.TRAVELGUIDES_POSITION:
                String travelGuidesTag = getFragmentTagName(TravelGuidesFragmentV2.class);
                TravelGuidesFragmentV2 travelGuides = TravelGuidesFragmentV2.newInstance(travelGuidesTag, false);
                travelGuides.putArg(Globals.PARAMETER_ALWAYS_HIDE_MAIN_MENU, alwaysHideMainMenu);
                addChildBackFragment(travelGuides, travelGuidesTag, false);
                break;
            case MainMenuFragmentV2.MYPLACES_POSITION:
                mainMenuFragment.launchMyPlaces(false, AAAMapsActivityV2.class.getSimpleName());
                break;
            case MainMenuFragmentV2.MYTRIPS_POSITION:
                mainMenuFragment.launchMyTrips(false, AAAMapsActivityV2.class.getSimpleName());
                break;
            // Any other item pushes nothing and leaves the home menu or map as onCreate set it.
            default:
                break;
        }
    }

    public boolean getAreDefaultCategoriesLoaded() {
        return areDefaultCategoriesLoaded;
    }

    /** Pushes the directions itinerary, starting from the last known location. */
    public void launchDirections(boolean animate, boolean isFromMapPreview, boolean hideSwitchToNative) {
        String tag = getFragmentTagName(DirectionsItineraryFragmentV2.class);
        // The itinerary starts from MyLocationRepoV2's last known LatLng at the moment of the
        // call.
        addChildBackFragment(DirectionsItineraryFragmentV2.newInstance(tag, isFromMapPreview, hideSwitchToNative, false,
                ((MyLocationRepoV2) getAAAMapsApplicationContext().getMyLocationRepoV2()).getLastLatLng()), tag, animate);
    }

    /** Height of the toolbar above the screens, where onboarding pages start. */
    public int getToolbarHeight() {
        LinearLayout toolbar = getHostToolbarFragmentContainer();
        // The height counts only when the container exists and is visible. For example, a visible
        // 168-px toolbar gives 168, and a hidden one gives 0.
        return toolbar != null && toolbar.getVisibility() == View.VISIBLE ? toolbar.getHeight() : 0;
    }

    /** A picture of the map's controls layer (the map itself comes from getMapScreenCapture). */
    public Bitmap getMainScreenCapture() {
        View controls = findViewById(R.id.mapControlsLayer);
        // Before layout the controls have zero size, and createBitmap rejects a zero width or
        // height, so null is returned instead.
        if (controls.getWidth() <= 0 || controls.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 1920 layer needs 8,294,400 bytes, about
        // 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(controls.getWidth(), controls.getHeight(), Bitmap.Config.ARGB_8888);
        controls.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void getMapScreenCapture(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {
        // Without a controller the callback is never called, so callers must not wait on it.
        if (getAaaMapsController() != null) {
            getAaaMapsController().getMapSnapshot(snapshotReadyCallback);
        }
    }

    @Override
    public LatLng getCurrentLocationV2() {
        // Uses the same source as launchDirections: the last known location, not a fresh fix.
        return ((MyLocationRepoV2) getAAAMapsApplicationContext().getMyLocationRepoV2()).getLastLatLng();
    }

    /** Loads a route shared by link (http://www.club.example/mapshare/?routeid=ID&ro=HFT) once storage can be used. */
    @Override
    public void retestEvaluateSharedContentIfApplicable() {
        // verifySharedContent is called only when this call has just pushed a route event and the
        // controller exists.
        if (evaluateSharedContent() && getAaaMapsController() != null) {
            getAaaMapsController().verifySharedContent();
        }
    }

    private boolean evaluateSharedContent() {
        Uri data = getIntent().getData();
        // Requires a routeid query parameter and storage permission. A failed check leaves the
        // flag unset, so retestEvaluateSharedContentIfApplicable can try again.
        if (sharedContentEvaluated || data == null || data.getQueryParameter("routeid") == null
                || !PermissionsUtil.hasStoragePermissions(this)) {
            return false;
        }
        sharedContentEvaluated = true;
        // ro is three '0'/'1' flags for highways, ferries and tolls. For example, "101" avoids
        // highways and tolls but not ferries. Any other length, or no ro at all, avoids nothing.
        String options = data.getQueryParameter("ro");
        boolean avoidHighways = options != null && options.length() == 3 && options.charAt(0) == '1';
        boolean avoidFerries = options != null && options.length() == 3 && options.charAt(1) == '1';
        boolean avoidTolls = options != null && options.length() == 3 && options.charAt(2) == '1';
        SharedContentRepo.getInstance().pushEvent(new SharedRouteEvent(data.getQueryParameter("routeid"),
                avoidHighways, avoidFerries, avoidTolls));
        // True means a SharedRouteEvent was pushed to SharedContentRepo during this call.
        return true;
    }

    @Override
    public void showMap(boolean isAnimated) {
        // Hiding the home menu is all it takes to reveal the map underneath.
        mainMenuContainer.setVisibility(View.GONE);
        // Map onboarding starts here only after the default categories have loaded. Before that,
        // onMainMapShown starts it.
        if (areDefaultCategoriesLoaded) {
            OnboardingHelper.showOnboard(this, OnboardingHelper.ONBOARD_MAP, getToolbarHeight());
        }
    }

    @Override
    public void hideMap(boolean isAnimated) {
        // Showing the home menu again covers the map. Only this container's visibility changes.
        mainMenuContainer.setVisibility(View.VISIBLE);
    }

    /** Shows the tapped POI or place as a card, a cluster as a list, or neither. */
    private void showBusinessCard() {
        // Both fragments are set by onAttachFragment. Until both exist, a card change is ignored.
        if (poiSingleCardFragment == null || poiListFragment == null) {
            return;
        }
        com.jalrazo.android.aaamaps.model.map.BusinessCard businessCard =
                getAAAMapsApplicationContext().getBusinessCardViewConfig().getLastMapBusinessCard();
        // A single POI or a geocoded place takes priority over a cluster: the list is hidden
        // first, then the card is filled and slides up from the bottom.
        if (businessCard != null && (businessCard.getMarkerPoiItem() != null || businessCard.getGeocodedLocation() != null)) {
            getSupportFragmentManager().beginTransaction().hide(poiListFragment).commit();
            poiSingleCardFragment.setBusinessCard(businessCard, false, null, null, null, AAAMapsActivityV2.class.getSimpleName());
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2)
                    .show(poiSingleCardFragment).commit();
            OnboardingHelper.showOnboard(this, OnboardingHelper.ONBOARD_MAP_POI_CARD, getToolbarHeight());
        } else if (businessCard != null && businessCard.getMarkerPoiItems() != null) {
            getSupportFragmentManager().beginTransaction().hide(poiSingleCardFragment).commit();
            poiListFragment.setBusinessCard(businessCard);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom2, R.anim.exit_to_bottom2)
                    .show(poiListFragment).commit();
        } else {
            // A null card, or a card with none of the three, hides both fragments.
            getSupportFragmentManager().beginTransaction().hide(poiSingleCardFragment).hide(poiListFragment).commit();
        }
    }

    /** Card and list actions: details open here, the map handles the rest. */
    @Override
    public void onAction(ViewActionKey viewActionKey, Object tag, String value, String route) {
        // Only MORE_INFO and BOOK_IT on a MarkerPoiItem are handled here. Every other action goes
        // to the map fragment, and is dropped if that fragment doesn't exist.
        if (viewActionKey == ViewActionKey.MORE_INFO && tag instanceof MarkerPoiItem) {
            MarkerPoiItem markerPoiItem = (MarkerPoiItem) tag;
            String moreInfoTag = getFragmentTagName(AAAMoreInfoFragmentV2.class);
            // The details screen is given the POI's id and type along with this class's simple
            // name.
            addChildBackFragment(AAAMoreInfoFragmentV2.newInstance(moreInfoTag, getString(R.string.details),
                    markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType(), true, true, false,
                    BaseMapMarkerPoiItemsManager.class.getSimpleName(), false, true,
                    AAAMapsActivityV2.class.getSimpleName(), null, null, null, null), moreInfoTag);
        } else if (viewActionKey == ViewActionKey.BOOK_IT && tag instanceof MarkerPoiItem) {
            book((MarkerPoiItem) tag);
        } else if (getAaaMapsFragment() != null) {
            getAaaMapsFragment().onAction(viewActionKey, tag, value, route);
        }
    }

    /**
     * The Book bar of a card or list row, with the club's booking provider: a hotel opens the
     * reservation screen, a Hertz location the car-rental site; as the child maps do.
     */
    private void book(MarkerPoiItem markerPoiItem) {
        Poi poi = markerPoiItem.getPoi();
        // A POI without categories can't be matched to a booking kind, so nothing happens.
        if (poi == null || poi.getCategories() == null) {
            return;
        }
        // extraTagInfo is built before the branch, so whichever booking runs logs the same POI
        // details.
        HashMap<String, String> extraTagInfo = TTPTagHelperV2.getPoiExtras(poi);
        // Lodging is tested first, so a POI in both the lodging and car-rental categories books a
        // hotel. A POI in neither does nothing.
        if (poi.getCategories().contains(AAAMapsCategories.LODGGING.code)) {
            String tag = getFragmentTagName(HotelReservationFragmentV2.class);
            addChildBackFragment(HotelReservationFragmentV2_2.newInstance(tag, getString(R.string.reservation),
                    poi.getName(), markerPoiItem, true, BookingService.getProvider(), BookingService.getMobileSRC(),
                    BookingService.getVendorId(poi), BookingService.getDomain()), tag);
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(this, "logTTPMapPageView", null, null,
                    "TTPBookHotel", null, null, extraTagInfo);
        } else if (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
            // The helper returns the reservation URL, which triggerChromeTabLaunch then opens in a
            // custom tab.
            String url = HertzLaunchHelper.launchHertzReservationChrometab(this, markerPoiItem,
                    BookingService.getMobileSRC(), BookingService.getProvider(), BookingService.getDomain());
            ViewUtilsV2.triggerChromeTabLaunch(this, url, null);
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(this, "logTTPMapPageView", null, null,
                    "TTPBookCarRental", null, null, extraTagInfo);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    protected void onDataBundleMessageConcreteClass(Bundle bundle) {
        // The flags are tested in this order and only the first true one acts, so a bundle
        // carrying several flags takes just one path.
        if (bundle.getBoolean(SearchFragmentV2.LAUNCH_SEARCH_MAP_LOCATION)) {
            String tag = getFragmentTagName(SearchFragmentV2.class);
            addChildBackFragment(SearchFragmentV2.newInstance(tag, null,
                    (LatLng) bundle.getParcelable(SearchFragmentV2.ARG_CURRENT_LAT_LNG), true, null), tag);
        } else if (bundle.getBoolean(SearchFragmentV2.LAUNCH_SEARCH_BROADCAST_LOCATION)) {
            String tag = getFragmentTagName(SearchFragmentV2.class);
            // The two search launches differ only in the boolean argument and in the launch tag
            // read from the bundle.
            addChildBackFragment(SearchFragmentV2.newInstance(tag, null,
                    (LatLng) bundle.getParcelable(SearchFragmentV2.ARG_CURRENT_LAT_LNG), false,
                    bundle.getString(SearchFragmentV2.ARG_LAUNCH_TAG)), tag);
        } else if (bundle.getBoolean(SearchFragmentV2.HAS_SEARCH_SUGGESTION)) {
            showMap(true);
        } else if (bundle.getBoolean(MainMenuFragmentV2.LOGIN_LAUNCHED_MAIN_MENU)) {
            // Login start and login cancel only change authenticationStatus; no screen is pushed.
            authenticationStatus = AuthenticationFlags.AUTHENTICATING;
        } else if (bundle.getBoolean(MainMenuFragmentV2.LOGIN_CANCELED_MAIN_MENU)) {
            authenticationStatus = AuthenticationFlags.NON_AUTHENTICATED;
        } else if (bundle.getBoolean("UpdateRoute")) {
            showMap(false);
            // A drive trip routed to directions pops itself (and what is above it) right after this message.
            new android.os.Handler().post(new Runnable() {
                @Override
                public void run() {
                    // This runs on a later pass of the main looper, after the sender's pop.
                    // Otherwise the new directions screen would sit above the sender and be popped
                    // along with it.
                    launchDirections(true, true, false);
                }
            });
            // The onboarding call happens now, before the posted push runs.
            OnboardingHelper.showOnboard(this, OnboardingHelper.ONBOARD_MAP_DIRECTIONS_PAGER, getToolbarHeight());
        } else if (bundle.getBoolean(MyPlacesMyTripsFragmentV2.HAS_LOADED_TRIP)) {
            showMap(false);
            // Copied into a final local so the posted Runnable can use it after this method
            // returns.
            final boolean hideSwitchToNative = bundle.getBoolean(Globals.PARAMETER_ALWAYS_HIDE_MAIN_MENU);
            // My Trips opened in trips mode pops itself (and what is above it) right after this message.
            new android.os.Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the shared-route case, isFromMapPreview is false here and
                    // hideSwitchToNative comes from the bundle.
                    launchDirections(true, false, hideSwitchToNative);
                }
            });
        } else if (bundle.getBoolean(MoreInfoFragmentV2.MAP_POI_ACTION)) {
            showMap(true);
            // The POI is looked up by id and type. An unknown POI or a missing map fragment leaves
            // only the map shown.
            MarkerPoiItem markerPoiItem = getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager()
                    .getMarkerPoiItemsRepo().getMarkerPoiItem(bundle.getString(MoreInfoFragmentV2.KEY_POI_ITEM_ID),
                            bundle.getString(MoreInfoFragmentV2.KEY_POI_ITEM_TYPE));
            if (markerPoiItem != null && getAaaMapsFragment() != null) {
                getAaaMapsFragment().onAction(ViewActionKey.MAP_IT, markerPoiItem, null, null);
            }
        } else if (bundle.getBoolean(MoreInfoFragmentV2.HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT)) {
            showMap(true);
            GeocodedLocation destination = (GeocodedLocation) bundle.getSerializable(MoreInfoFragmentV2.ROUTE_TO_GEOCODED_LOCATION_DIRECT);
            if (destination != null && getAaaMapsFragment() != null) {
                // Routes straight to the place. A missing destination leaves only the map shown.
                getAaaMapsFragment().getDirections(destination);
            }
        } else if (bundle.getBoolean(SettingsFragmentV2.LANGUAGE_CHANGED)) {
            // recreate() runs onCreate again, and applyLanguage there picks up the new setting.
            recreate();
        }
    }

    /**
     * The language chosen in the SDK's settings, else the one the app launched with, becomes the
     * screens' locale.
     */
    private void applyLanguage() {
        String language = new AppPreferencesV2(getAAAMapsApplicationContext()).getSettingLanguage();
        // A setting equal to defaultLanguageCode means no language was chosen in settings, so the
        // launch intent's language extra is used instead.
        if (AppPreferencesV2.defaultLanguageCode.equals(language)) {
            language = getIntent().getStringExtra(Globals.PARAMETER_LANGUAGE_CODE);
        }
        if (Strings.isEmpty(language)) {
            // With no language at all, the device locale is left as it is.
            return;
        }
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: the login asked for in checkClubDataAvailable; 65537: a login asked for by a screen.
        if (requestCode == 1) {
            // A login that succeeds and yields club data refreshes the booking provider. A cancel,
            // or missing data, shows the map error view.
            if (resultCode == RESULT_OK && checkClubDataAvailable(this)) {
                BookingService.refreshBookingProvider(getApplicationContext());
            } else {
                onMapLoadError();
            }
        } else if (requestCode == 65537 && resultCode == RESULT_OK) {
            // A successful login requested by a screen reloads My Places.
            com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI.loadMyPlacesAPI(getApplicationContext());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes first to the top child screen, then to the map fragment. If either one
            // consumes it, handling ends here.
            if (notifyTopFragmentBackPressed() || (getAaaMapsFragment() != null && getAaaMapsFragment().onBackAction())) {
                return true;
            }
            // With no child screens and the map shown, back returns to the home menu. A launch
            // with a mapping action skips this step and falls through to super.onKeyDown, so back
            // from the map never reopens a menu that launch bypassed.
            if (!hasChildFragments() && mainMenuContainer.getVisibility() != View.VISIBLE
                    && getIntent().getStringExtra(Globals.PARAMETER_MAPPING_ACTION) == null) {
                hideMap(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void resetMapLoadError() {
        // The error view may be absent from the layout, so this method and onMapLoadError both
        // check for null.
        if (mapLoadErrorView != null) {
            mapLoadErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapLoadError() {
        if (mapLoadErrorView != null) {
            mapLoadErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingIndicator() {
        // Passing null clears any message left by an earlier call.
        showLoadingIndicator(null);
    }

    @Override
    public void showLoadingIndicator(String message) {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicatorMessage.setText(message);
    }

    @Override
    public void hideLoadingIndicator() {
        // Only the indicator is hidden; its message text stays until the next show call replaces
        // it.
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonId) {
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuId) {
    }
}
