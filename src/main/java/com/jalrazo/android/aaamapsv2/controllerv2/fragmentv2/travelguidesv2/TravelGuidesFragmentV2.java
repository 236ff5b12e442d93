/*
 * Hosts a web travel guide in a WebView and turns what the page reports into native screens: a
 * sorted list of the current guide's points of interest, a map launcher, and actions on each poi.
 * The page calls back through a JavaScript bridge. Page changes update the title, the navigation
 * icon and the current panel id and name. Tab changes start a background fetch whose result
 * replaces the marker manager's items, refills the list adapter and enables the list and map
 * buttons. A two-page pager switches between the WebView and the list, and back presses step
 * through the list, then the WebView history, then the host.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.travelguidesv2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.adaptersv2.TravelGuidesPoiAdapterV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HertzLaunchHelper;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.TravelGuideMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAATravelGuidesMapActivityV2;
import com.jalrazo.android.aaamapsv2.modelsv2.poifetch.PoiFetchV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stickyheadersv2.StickyHeaderLayoutManager;

/**
 * Acts as the adapter's action listener and as the My Places change listener. Most of its state
 * (panel id and name, bounds, fetch result, pending objects) is written by bridge callbacks or
 * async results and read later by button and action handlers.
 */
public class TravelGuidesFragmentV2 extends ToolBarDialogFragment2 implements ViewOnActionListener, MyPlacesSaveUnsaveDialogFragmentListenerV2 {

    /**
     * Used both to build the first guide URL and to decide which links stay inside the WebView;
     * the host comparison there ignores case.
     */
    private static final String TRAVEL_GUIDES_HOST = "gis.travelclub.example";

    /**
     * Looked up from the application context under its class simple name in onViewCreated.
     * processPois replaces its items, and most actions read its repository, so it has to be set
     * before onResume and before any bridge callback.
     */
    private TravelGuideMapMarkerPoiItemsManagerV2 travelGuideMapMarkerPoiItemsManager;
    TravelGuidesPoiAdapterV2 travelGuidesPoiAdapterV2;
    RecyclerView travelGuidesPoiList;
    private Typeface latoRegular;
    TextView poiShowListBtn;

    LinearLayout travelGuidesWebViewContainer;
    LinearLayout travelGuidesListViewContainer;
    private WebView travelGuidesWebView;

    private ProgressBar loadingSpinner;

    AAAViewPager viewPager;
    /**
     * Set by the show/hide list button and read only in actionButtonCallback, where it picks which
     * page name the map click is logged under.
     */
    boolean isPoiListPageShown = false;
    /**
     * Holds the first breadcrumb's page name from the latest page change ("REGIONS", "CITYLIST" or
     * "CITYDETAIL"). It stays null until the page first reports, and tg_searchClicked uses it to
     * pick a log page.
     */
    String lastSelectedPage = null;
    /**
     * Both are set only when a CITYDETAIL page is reported and keep their old values on other
     * pages. They are passed to the adapter, to every map launch intent and to most log calls.
     */
    String panelId = null;
    String panelName = null;

    private FrameLayout parentFrameLayout;

    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;

    private MoreInfoV2BroadcastReceiver moreInfoV2BroadcastReceiver;
    private IntentFilter moreInfoV2IntentFilter;

    /**
     * Built by processPois from the fetched pois and null when no poi could be included; it is
     * passed as-is to each map activity launch, so the map can receive null.
     */
    private LatLngBounds latLngBounds;
    /**
     * Keeps the ROUTE_IT target while the storage permission request is pending, so the route
     * dialog can be shown for it once permission is granted.
     */
    private Object navigationObject;
    /**
     * Written by clearMapListNavigation (false) and by the posted runnable in setIsFirstPage; the
     * runnable also switches the navigation icon to match.
     */
    boolean isFirstPage = false;

    /**
     * Always shows the toolbar and hides its navigation icon at first; setIsFirstPage later sets
     * the icon once the page reports. Only the bottom menu bar depends on the caller.
     */
    public static TravelGuidesFragmentV2 newInstance(String fragTag, boolean showBottomMenuBar) {
        TravelGuidesFragmentV2 fragment = new TravelGuidesFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg("show_bottom_menu_bar", showBottomMenuBar);
        fragment.putArg("show_toolbar", true);
        fragment.putArg("show_nav_icon",false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        // The receiver's filter action is this class's simple name, the same string MORE_INFO
        // passes to the more-info fragment as its caller tags.
        moreInfoV2BroadcastReceiver = new MoreInfoV2BroadcastReceiver();
        moreInfoV2IntentFilter = new IntentFilter(TravelGuidesFragmentV2.class.getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the application context returns this manager type for this key.
        travelGuideMapMarkerPoiItemsManager = (TravelGuideMapMarkerPoiItemsManagerV2) getAAAaaMapsApplicationContext().getMarkerPoiItemsManager(TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName());

        // The receiver calls back onMyPlacesChanged on this fragment. It is registered only
        // between onResume and onPause.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        parentFrameLayout = (FrameLayout) view.findViewById(R.id.parentFrameLayout);
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);

        travelGuidesPoiList = (RecyclerView) view.findViewById(R.id.travelGuidesPoiList);

        // Distance units and the last map center are read once here and handed to the adapter at
        // construction.
        DistanceUnits distanceUnits = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
        LatLng centerMapGpsLatLng = ((LastMapStateRepoV2)getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLocationLatLng();

        travelGuidesPoiAdapterV2 = new TravelGuidesPoiAdapterV2(getContext(),distanceUnits,centerMapGpsLatLng);
        travelGuidesPoiAdapterV2.setViewOnActionListener(this);

        // Sticky headers layout manager for the poi list.
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();

        travelGuidesPoiList.setLayoutManager(layoutManager);
        travelGuidesPoiList.setAdapter(travelGuidesPoiAdapterV2);

        poiShowListBtn = (TextView) view.findViewById(R.id.poiShowListBtn);
        poiShowListBtn.setTypeface(latoRegular);
        poiShowListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the pager's two pages: page 0 (WebView) moves to the list and
                // sets the flag, page 1 moves back. Each direction logs a link click and a page
                // view.
                if (viewPager.getCurrentItem() == 0) {
                    //press first time to show List
                    updatePoiShowListBtnText(1);
                    isPoiListPageShown = true;
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPTravelGuidesOverviewPageView","TTPPOIList");
                    TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPTravelGuidesOverviewListPageView");
                } else {
                    updatePoiShowListBtnText(0);
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPTravelGuidesOverviewListPageView","TTPHideList");
                    TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPTravelGuidesOverviewPageView","TTPTravelGuide",panelId,panelName);
                    isPoiListPageShown = false;
                }
            }
        });

        // Must come after poiShowListBtn is looked up, since it hides that button. The list button
        // and map button stay hidden until a tab fetch succeeds.
        clearMapListNavigation();
        // Posted to the main looper, so the navigation icon is set after onViewCreated returns.
        setIsFirstPage(true);

        travelGuidesWebViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesWebViewContainer);
        travelGuidesListViewContainer = (LinearLayout) view.findViewById(R.id.travelGuidesListViewContainer);

        travelGuidesWebView = (WebView) view.findViewById(R.id.travelGuidesWebView);
        viewPager = (AAAViewPager) view.findViewById(R.id.travelGuidesViewPager);
        // Swiping is off, so only the list button and back handling change pages.
        viewPager.setPagingEnabled(false);

        // With two pages and a limit of 2, both containers stay attached while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TravelGuidesPagerAdapter());
        viewPager.setCurrentItem(0);

        // The client, chrome client and JavaScript bridge are installed before the first load, so
        // the first page can already call back.
        initWebView();

        Uri.Builder tgURL = new Uri.Builder();
        tgURL.scheme("https")
                .authority(TRAVEL_GUIDES_HOST)
                .appendPath("components")
                .appendPath("travelguides_versioned")
                .appendPath("v20161101")
                .appendPath("regions.html")
                .appendQueryParameter("club", Club.getInstance(getContext()).getClubcode())
                .appendQueryParameter("appid", "YOUR_APP_ID");

        travelGuidesWebView.loadUrl(tgURL.build().toString());

        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPTravelGuidesRegionsPageView");

    }



    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered here and unregistered in onPause, so broadcasts are
        // handled only while the fragment is resumed.
        LocalBroadcastManager.
        getInstance(getActivity()).
        registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
        LocalBroadcastManager.
        getInstance(getActivity()).
        registerReceiver(moreInfoV2BroadcastReceiver, moreInfoV2IntentFilter);

        // Reloads the adapter from the repository's sorted list on each resume, so items placed by
        // processPois or reloadMarkerPoiItems while paused are shown.
        List<MarkerPoiItem> markerPoiItems = travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getContext(), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        travelGuidesPoiAdapterV2.setMarkerPoiItems(markerPoiItems);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume; unregistering twice or without registering
        // would be an error in LocalBroadcastManager's bookkeeping.
        LocalBroadcastManager.
                getInstance(getActivity()).
                    unregisterReceiver(myPlacesChangedBroadcastReceiver);
        LocalBroadcastManager.
                getInstance(getActivity()).
                    unregisterReceiver(moreInfoV2BroadcastReceiver);
    }


    /**
     * Moves the pager first, then reads the page back to pick the text: page 0 shows "show list",
     * any other page shows "hide list".
     */
    private void updatePoiShowListBtnText(int currentItem) {
        viewPager.setCurrentItem(currentItem);
        if (viewPager.getCurrentItem() == 0) {
            poiShowListBtn.setText(R.string.show_list);

        } else {
            poiShowListBtn.setText(R.string.hide_list);
        }
    }

    /**
     * Dispatches adapter card actions. Every branch except ROUTE_IT acts only on a MarkerPoiItem
     * and ignores other objects. ROUTE_IT passes any object on, and its helpers check the type
     * again.
     */
    @Override
    public void onAction(ViewActionKey action, final Object actionObject, String param1, String param2) {
        switch (action) {
            case MAP_IT:
            {

                if (actionObject instanceof MarkerPoiItem) {
                    MarkerPoiItem markerPoiItem = (MarkerPoiItem) actionObject;
                    // Records the poi id and type as the repository's pending click before the map
                    // activity starts; showPOILocal does the same for page links.
                    travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());

                    Intent intent = new Intent(getContext(), AAATravelGuidesMapActivityV2.class);
                    intent.putExtra(AAATravelGuidesMapActivityV2.TRIP_TITLE, this.getTitle());
                    intent.putExtra(AAATravelGuidesMapActivityV2.LAT_LON_BOUNDS, latLngBounds);
                    intent.putExtra("itemId", panelId);
                    intent.putExtra("itemName", panelName);
                    // Uses the shared start request code; onActivityResult reacts only to request
                    // code 1, so this result just goes to the base class.
                    startActivityForResult(intent, BaseParentContainerActivity.START_REQUEST_CODE);
                }
            }
            break;

            case ROUTE_IT:
            {
                // Without storage permission, the target is kept in navigationObject and a request
                // is made with code 8112, which onRequestPermissionsResult matches. The early
                // return delays the dialog until that answer arrives.
                if (!PermissionsUtil.hasStoragePermissions(getContext())) {
                    navigationObject = actionObject;
                    PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
                    return;

                }

                showRouteSelectDialog(actionObject);

            }
            break;
            case MORE_INFO:
            {
                if (actionObject instanceof MarkerPoiItem) {


                    // Opens a details fragment for the poi as a child back fragment. The caller
                    // tag and source tag are this class's simple name, and the marker manager is
                    // passed by its simple name.
                    String moreInfoTag = getFragmentTagName(AAAMoreInfoFragmentV2.class);
                    String moreInfoTitle = getResources().getString(R.string.details);
                    MarkerPoiItem markerPoiItemObj = (MarkerPoiItem) actionObject;
                    String poiId = markerPoiItemObj.getPoi().getId();
                    String poiType = markerPoiItemObj.getPoi().getType();
                    boolean showClearMapButton = true;
                    boolean createGoogleTagActivity = false;
                    boolean isVisibleOnBottomMenuBar = false;
                    boolean isCoiPoi = true;//always true because this load poi from markerPoiItem
                    boolean showDoneButton = true;
                    String callerFragmentTag = TravelGuidesFragmentV2.class.getSimpleName();
                    AAAMoreInfoFragmentV2 fragment = AAAMoreInfoFragmentV2.newInstance(moreInfoTag, moreInfoTitle, poiId, poiType, isCoiPoi, showClearMapButton, isVisibleOnBottomMenuBar, TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName(), createGoogleTagActivity,showDoneButton,callerFragmentTag, "TTPTravelGuides", panelId,  panelName,TravelGuidesFragmentV2.class.getSimpleName());
                    addChildBackFragment(fragment, moreInfoTag);

                }
            }
            break;
            case BOOK_IT:
                // Lodging is checked first, so a poi in both categories opens the hotel
                // reservation. A poi in neither category does nothing.
                if (actionObject instanceof MarkerPoiItem) {
                    MarkerPoiItem mapMarkerPoiItem = (MarkerPoiItem) actionObject;
                    String title = getResources().getString(R.string.reservation);
                    if(mapMarkerPoiItem.getPoi() != null && mapMarkerPoiItem.getPoi().getCategories() != null) {
                        if (mapMarkerPoiItem != null && mapMarkerPoiItem.getPoi() != null && mapMarkerPoiItem.getPoi().getCategories() != null) {
                            if (mapMarkerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code)) {
                                String hotelName = mapMarkerPoiItem.getPoi().getName();
                                String fragmentTag = getFragmentTagName(HotelReservationFragmentV2.class);
                                HotelReservationFragmentV2_2 hotelReservationFragment = HotelReservationFragmentV2_2.newInstance(fragmentTag,
                                        title,
                                        hotelName,
                                        mapMarkerPoiItem,
                                        true,
                                        BookingService.getProvider(),
                                        BookingService.getMobileSRC(),
                                        BookingService.getVendorId(mapMarkerPoiItem.getPoi()),
                                        BookingService.getDomain());
                                addChildBackFragment(hotelReservationFragment, fragmentTag);

                            } else if (mapMarkerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {

                                // The helper builds the reservation URL from the poi and booking
                                // settings, and the URL is then opened in a custom tab.
                                String url = HertzLaunchHelper.launchHertzReservationChrometab(getActivity(),
                                        mapMarkerPoiItem,
                                        BookingService.getMobileSRC(),
                                        BookingService.getProvider(),
                                        BookingService.getDomain());

                                ViewUtilsV2.triggerChromeTabLaunch(getActivity(),url,null);

                            }
                        }
                    }
                }

                break;
            case SAVE_IT:
                // Saving takes up to three steps: log in if there is no customer key, register TPT
                // if the stored flag is false, then open the save/unsave dialog.
                if (getActivity() != null) {
                    //Launch login dialog if user is not member
                    if (actionObject instanceof MarkerPoiItem) {

                        User user = User.getInstance(getActivity());
                        // The object is kept in lastPendingSaveUnsave by displayLoginDialog, and
                        // onActivityResult resumes the save after a successful login.
                        if (!Strings.notEmpty(user.getCustKey())) {
                            //No custkey, display login dialog.
                            displayLoginDialog(actionObject);
                            return;
                        }

                        //If user has custkey but no TPT registration flag then TPT must register first.
                        SharedPreferences prefs =
                        getAAAaaMapsApplicationContext().getSharedPreferences();
                        // Reads the stored flag with false as the default, so a user with no
                        // stored flag goes through registration.
                        boolean thisTPTRegistered =
                                Boolean.valueOf(
                                    prefs.getBoolean("TPT_REGISTRATION_STATUS", false));
                        if(!thisTPTRegistered) {
                            //User has native member-hood if native memberNumber is not empty
                            String clubFlag = user.getClub().getClubcode();
                            // For example, a user with member number "123" sends "Y"; an empty or
                            // missing member number sends "N".
                            String isMember = Strings.notEmpty(user.getMemberNumber()) ? "Y" : "N";


                            TPTRegistrationServiceCallback callback =
                                    new TPTRegistrationServiceCallback(prefs);

                            //Action will be executed after a successful registration.
                            callback.setPostSuccessAction(new Action() {
                                @Override
                                public void execute() {
                                    launchSavePoiToMyPlaces(actionObject);
                                }
                            });//end anon class

                            // Returns right after starting registration, so the save is not
                            // launched here.
                            TPTRegistrationAPI.register(user.getCustKey(),isMember,clubFlag,callback);

                            return;
                        }

                        // Already logged in and registered: open the save dialog at once.
                        launchSavePoiToMyPlaces(actionObject);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Matches the code used in ROUTE_IT. When read-storage access is granted, the route
            // dialog for the stored navigationObject is posted to the main looper with a 500 ms
            // delay.
            case 8112:
                //External storage (read/write)
                if(PermissionsUtil.isPermissionGranted(permissions,grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRouteSelectDialog(navigationObject);
                        }
                    },500);
                } else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
                break;

            default:
                // Other request codes go to the base class unchanged.
                super.onRequestPermissionsResult( requestCode,  permissions,  grantResults);
                break;
        }



    }

    /**
     * Shows a list dialog of routing choices for the object. The option array and the meaning of
     * each position depend on the maps link check.
     */
    private void showRouteSelectDialog(final Object actionObject) {
        // Asks GlobalUtilities about a maps URL with zero coordinates; the answer picks the option
        // array and callback below.
        boolean isGoogleIntentSafe = GlobalUtilities.isIntentSafe(getActivity(), "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0");

        int routeNavArrayId = R.array.route_nav_options_list_map_safe_v2;
        MaterialDialog.ListCallback callback = null;
        // Two-option layout: position 0 routes to the poi and position 1 adds it to the itinerary.
        // These positions must match the order of the option array.
        if(!isGoogleIntentSafe) {
            routeNavArrayId = R.array.route_nav_options_list_map_unsafe_v2;
            callback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    // which is the position selected
                    if(which == 0)//Route To
                    {
                        // Logging
                        if(actionObject instanceof MarkerPoiItem){
                            com.jalrazo.android.aaamaps.model.poi.Poi poi= ((MarkerPoiItem)actionObject).getPoi();
                            HashMap<String,String> poiExtras= TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(), "logTTPTravelGuidesOverviewListPageView", "TTPRouteToHere",  panelId,  panelName, poiExtras);
                        }

                        // Logging runs only for a MarkerPoiItem, but getDirections is called for
                        // any object and checks the type itself.
                        getDirections(actionObject);

                        return;
                    }

                    if(which == 1)//Add To Itinerary
                    {
                        // Logging
                        if(actionObject instanceof MarkerPoiItem){
                            com.jalrazo.android.aaamaps.model.poi.Poi poi= ((MarkerPoiItem)actionObject).getPoi();
                            HashMap<String,String> poiExtras= TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(), "logTTPTravelGuidesOverviewListPageView", "TTPAddToItinerary",  panelId,  panelName, poiExtras);
                        }

                        // The snackbar is shown even when addToItinerary returns early or the
                        // object type is not handled.
                        addToItinerary(actionObject);
                        ViewUtilsV2.showMessageSnackBar(parentFrameLayout, R.string.item_added_to_itinerary);

                        return;
                    }
                }
            };

        } else {
            // Three-option layout: position 0 routes, 1 starts external navigation, 2 adds to the
            // itinerary. The positions must match the option array order.
            callback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    // which is the position selected
                    if(which == 0)//Route To
                    {
                        // Logging
                        if(actionObject instanceof MarkerPoiItem){
                            com.jalrazo.android.aaamaps.model.poi.Poi poi= ((MarkerPoiItem)actionObject).getPoi();
                            HashMap<String,String> poiExtras= TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(), "logTTPTravelGuidesOverviewListPageView", "TTPRouteToHere",  panelId,  panelName, poiExtras);
                        }

                        getDirections(actionObject);

                        return;
                    }

                    if(which == 1)//Navigate
                    {
                        // Logging
                        if(actionObject instanceof MarkerPoiItem){
                            com.jalrazo.android.aaamaps.model.poi.Poi poi= ((MarkerPoiItem)actionObject).getPoi();
                            HashMap<String,String> poiExtras= TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(), "logTTPTravelGuidesOverviewListPageView", "TTPNavigateToHere",  panelId,  panelName, poiExtras);
                        }

                        launchNavigation(actionObject);

                        return;
                    }

                    if(which == 2)//Add To Itinerary
                    {
                        // Logging
                        if(actionObject instanceof MarkerPoiItem){
                            com.jalrazo.android.aaamaps.model.poi.Poi poi= ((MarkerPoiItem)actionObject).getPoi();
                            HashMap<String,String> poiExtras= TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(), "logTTPTravelGuidesOverviewListPageView", "TTPAddToItinerary",  panelId,  panelName, poiExtras);
                        }

                        addToItinerary(actionObject);
                        ViewUtilsV2.showMessageSnackBar(parentFrameLayout, R.string.item_added_to_itinerary);

                        return;
                    }
                }//end onSelection() of anon ListCallback

            };//end defn of anon ListCallback
        }

        // The close button only dismisses; selections other than the handled positions do nothing.
        new MaterialDialog.Builder(getActivity())
                .items(routeNavArrayId)
                .title(R.string.routing_options)
                .negativeText(R.string.close)
                .itemsCallback(callback)
                .show();


    }

    /**
     * Only acts on a MarkerPoiItem whose poi and coordinates are non-null. It turns the poi into a
     * geocoded location and sends it to the parent container as a direct route target.
     */
    private void getDirections(Object actionObject) {
        if (actionObject instanceof MarkerPoiItem) {

            com.jalrazo.android.aaamaps.model.poi.Poi poi = ((MarkerPoiItem) actionObject).getPoi();
            if (poi != null && poi.getLatLng()!=null) {
                LatLng toLatLng = poi.getLatLng();
                GeocodedLocation geocodedLocation = new GeocodedLocation();
                geocodedLocation.setName(poi.getName());
                geocodedLocation.setSingleLineAddress(poi.getSingleLineAddress());
                geocodedLocation.setNameFromAddress();//In case name is empty use address
                // Coordinates are stored as strings, e.g. latitude 40.5 becomes "40.5".
                geocodedLocation.setLat(String.valueOf(toLatLng.latitude));
                geocodedLocation.setLng(String.valueOf(toLatLng.longitude));
                Bundle args = new Bundle();
                args.putBoolean("HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT", true);
                args.putSerializable("ROUTE_TO_GEOCODED_LOCATION_DIRECT", geocodedLocation);

                // The bundle is sent to the parent before child fragments are cleared.
                sendMessageBundleToParentContainer(args);
                clearAllChildFragments();

            }
        }
    }


    /**
     * Opens an ACTION_VIEW maps URL from the device's last known location to the poi. For example,
     * current 40.0,-75.0 and poi 41.0,-74.0 give "...maps?saddr=40.0,-75.0&daddr=41.0,-74.0".
     * Nothing happens when there is no last location.
     */
    private void launchNavigation(Object actionObject) {
        if (actionObject instanceof MarkerPoiItem) {

            com.jalrazo.android.aaamaps.model.poi.Poi poi = ((MarkerPoiItem) actionObject).getPoi();
            if(getAAAaaMapsApplicationContext() != null && poi != null) {
            	MyLocationRepoV2 myLocationRepoV2 = (MyLocationRepoV2) getAAAaaMapsApplicationContext().getMyLocationRepoV2();

                if(myLocationRepoV2 != null && myLocationRepoV2.getLastLatLng() != null) {
                    LatLng currentLatLong = myLocationRepoV2.getLastLatLng();
                    String saddr = "saddr=" + currentLatLong.latitude + "," + currentLatLong.longitude;
                    String daddr = "daddr=" + poi.getLat() + "," + poi.getLong();
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + saddr + "&" + daddr));
                    startActivity(navigation);
                }
            }
        }
    }

    /**
     * Appends the object to the stored itinerary and writes the itinerary back. It starts from an
     * empty itinerary when there is no file. A load IOException returns without changes, and a
     * write IOException is only printed.
     */
    private void addToItinerary(Object actionObject)
    {
        ItineraryV2 itinerary;
        CurrentItineraryRepoV2 currentItineraryRepo = (CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2();

        //Add poi to itinerary
        try
        {
            if(currentItineraryRepo.hasItineraryFile())
            {
                itinerary = currentItineraryRepo.getItinerary();
            }
            else
            {
                itinerary = new ItineraryV2();
            }
        } catch (IOException e) {
            e.printStackTrace();

            return;
        }



        if(actionObject instanceof MarkerPoiItem) {
            com.jalrazo.android.aaamaps.model.poi.Poi poi = ((MarkerPoiItem)actionObject).getPoi();

            try {
                // For a MyPlace the poi name also fills the address field; other pois use their
                // single-line address.
                if(poi instanceof MyPlace){

                    AddressLocationV2 itineraryItem = new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi.getName(), new LatLong(poi.getLat(),poi.getLong()));
                    itinerary.add(itineraryItem);
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                }else {
                    AddressLocationV2 itineraryItem = new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi.getSingleLineAddress(), new LatLong(poi.getLat(),poi.getLong()));
                    itinerary.add(itineraryItem);
                    currentItineraryRepo.setItinerary(getActivity(), itinerary);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(actionObject instanceof GeocodedLocation) {

            try {
                GeocodedLocation geoCodedLocation = (GeocodedLocation) actionObject;

                // Coordinates are parsed from the location's strings with Double.valueOf;
                // updateNameIfNotExists fills in a missing name.
                AddressLocationV2 itineraryItem = new AddressLocationV2(false, geoCodedLocation.getName(), geoCodedLocation.getSingleLineAddress(), new LatLong(Double.valueOf(geoCodedLocation.getLat()),Double.valueOf(geoCodedLocation.getLng())));
                itineraryItem.updateNameIfNotExists();
                itinerary.add(itineraryItem);
                currentItineraryRepo.setItinerary(getActivity(), itinerary);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the save/unsave dialog for a MarkerPoiItem (by poi id and type) or a
     * GeocodedLocation, and does nothing for other types or null.
     */
    private void launchSavePoiToMyPlaces(Object actionObject) {
        if (actionObject != null) {
            String callerFragmentTag = TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName();

            MyPlacesSaveUnsaveDialogFragmentV2 fragment = null;

            if (actionObject instanceof MarkerPoiItem) {
                MarkerPoiItem markerPoiItemObj = (MarkerPoiItem) actionObject;
                fragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(markerPoiItemObj.getPoi().getId(), markerPoiItemObj.getPoi().getType(), callerFragmentTag,TravelGuidesFragmentV2.class.getSimpleName());
            } else if (actionObject instanceof GeocodedLocation) {
                GeocodedLocation geocodedLocation = (GeocodedLocation) actionObject;
                fragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(geocodedLocation, callerFragmentTag,TravelGuidesFragmentV2.class.getSimpleName());
            }

            // Shown only while the fragment is attached. An IllegalStateException from show, such
            // as after state has been saved, is printed rather than thrown.
            if (fragment != null && isAdded()) {
                try {
                    fragment.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }

            // The pending object is cleared after each non-null attempt, whether or not the dialog
            // was shown.
            lastPendingSaveUnsave = null;
        }
    }

    /**
     * The object waiting for login; set by displayLoginDialog and used by onActivityResult on a
     * successful login.
     */
    Object lastPendingSaveUnsave;

    /**
     * Built once and reused, so its callbacks keep reading the current panelId and panelName
     * fields when clicked.
     */
    MaterialDialog loginDialog;
    protected void displayLoginDialog(Object actionObject) {
        // The pending object is replaced on every call, so only the latest save request resumes
        // after login.
        lastPendingSaveUnsave = actionObject;
        if (loginDialog == null) {
            loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                            // Logging
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPTravelGuidesOverviewListPageView",panelId,panelName,"TTPLogin");
                            // Request code 1 is the one onActivityResult matches to resume the
                            // save.
                            Intent result = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
                            startActivityForResult(result, 1);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                            // Logging
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPTravelGuidesOverviewListPageView",panelId,panelName,"TTPLoginCancel");

                        }
                    })
                    .build();
        }
        // Prevents stacking a second show while the dialog is already up.
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }


    /**
     * A single place changed, so the adapter's state is updated at that location without a full
     * reload.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String customImageUrl, String label, MyPlaceAction myPlaceAction, String itemId,String itemName) {
        travelGuidesPoiAdapterV2.updateMyPlaceState(latLng,customImageUrl,myPlaceAction);
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces) {
        // A whole-list change triggers a full delayed reload of the marker items.
        reloadMarkerPoiItems();
    }

    protected void reloadMarkerPoiItems(){
        // Handler() binds to the calling thread's looper, which is the thread the receiver
        // callback runs on. The reload runs 500 ms later.
        Handler uiHandler = new Handler();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // clean and reload data fetch status for each marker poi item
                List<MarkerPoiItem> markerPoiItems = travelGuideMapMarkerPoiItemsManager.reloadMarkerPoiItems(getContext());
                // update adapter
                travelGuidesPoiAdapterV2.setMarkerPoiItems(markerPoiItems);
            }
        }, 500);
    }

    /**
     * Geocoded additions need no update on this screen.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng geoCodedlatLng, MyPlace myPlace) {
    }



    private void initWebView() {
        // false clears only the in-memory cache, not disk files.
        travelGuidesWebView.clearCache(false);
        // JavaScript is required for the page to call the bridge. DOM storage is turned on for the
        // page's own use.
        travelGuidesWebView.getSettings().setJavaScriptEnabled(true);
        travelGuidesWebView.getSettings().setBuiltInZoomControls(false);
        travelGuidesWebView.getSettings().setDomStorageEnabled(true);

        travelGuidesWebView.setWebViewClient(new TravelGuidesWebViewClient());
        travelGuidesWebView.setWebChromeClient(new TravelGuideWebChromeClient());

        // The page reaches the bridge methods through the global name "Android".
        travelGuidesWebView.addJavascriptInterface(new TravelGuideJavascriptInterface(), "Android");
    }

    /**
     * Keeps http(s) links on the guide host inside the WebView and hands every other URL to the
     * system with ACTION_VIEW.
     */
    private class TravelGuidesWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TRAVEL_GUIDES_HOST.equalsIgnoreCase(uri.getHost())
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Log.d("TG_LOG",url);
            // Returning true tells the WebView not to load the URL itself; in-host links were
            // already loaded above.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("TG_LOG",url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("TG_LOG",url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("TG_LOG",url);
        }
    }

    private class TravelGuideWebChromeClient extends WebChromeClient {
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
     * Target of Gson parsing in tg_pageChanged. The JSON keys must match the field names, header
     * and breadcrumbs.
     */
    private class PageInfo {
        private String header;
        private List<Breadcrumb> breadcrumbs = new ArrayList<>();

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public List<Breadcrumb> getBreadcrumbs() {
            return breadcrumbs;
        }

        public void setBreadcrumbs(List<Breadcrumb> breadcrumbs) {
            this.breadcrumbs = breadcrumbs;
        }
    }

    /**
     * One breadcrumb entry parsed by Gson. Only page and id from the first entry are read by
     * tg_pageChanged.
     */
    private class Breadcrumb {
        private String id;

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        private String regionCode;
        private String page;
        private String typeCode;

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Target of Gson parsing in tg_tabShown. pois lists the type and id pairs that GetMultiPois
     * turns into its query.
     */
    private class TabInfo {
        private String name;
        private Boolean active;
        private List<Poi> pois = new ArrayList<>();


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public List<Poi> getPois() {
            return pois;
        }

        public void setPois(List<Poi> pois) {
            this.pois = pois;
        }
    }

    /**
     * This inner Poi shadows the model Poi, which is why the rest of the class names the model
     * type by its full package name.
     */
    private class Poi {
        private String type;
        private String id;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Handles broadcasts sent with this class's simple name as action, replaying map or route
     * requests through onAction as if the card icon were tapped.
     */
    private class MoreInfoV2BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Runs only while registered, between onResume and onPause, when the fragment has an
            // activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Bundle args = intent.getExtras();

                    // Both flags default to false and are checked independently, so one intent can
                    // trigger both a map and a route action.
                    boolean mapPoiAction = args.getBoolean("MAP_POI_ACTION");

                    // If this is coming from a map poi action, we fire a map action for that poi, as if you clicked on the icon in the card
                    if (mapPoiAction) {
                        String poiItemId = args.getString("PoiItemId");
                        String poiItemType = args.getString("PoiItemType");

                        if (poiItemId != null && poiItemType != null) {

                            // Items missing from the repository are ignored.
                            MarkerPoiItem markerPoiItem = travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(poiItemId, poiItemType);

                            if (markerPoiItem != null) {
                                onAction(ViewActionKey.MAP_IT, markerPoiItem, null, null);
                            }
                        }
                    }

                    boolean hasRouteToPoiItemId = args.getBoolean("HAS_ROUTE_TO_POIITEMID");

                    if (hasRouteToPoiItemId) {
                        String poiItemId = args.getString("ROUTE_TO_POIITEMID");
                        String poiItemType = args.getString("ROUTE_TO_POIITEMTTYPE");

                        if (poiItemId != null && poiItemType != null) {
                            MarkerPoiItem markerPoiItem = travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(poiItemId, poiItemType);
                            // Routing goes through ROUTE_IT, so the storage permission check
                            // applies here too.
                            if (markerPoiItem != null)
                                onAction(ViewActionKey.ROUTE_IT, markerPoiItem, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * WebView calls these methods on a background thread, so each one posts its work to the main
     * looper before touching views or fragment state.
     */
    private class TravelGuideJavascriptInterface {

        @JavascriptInterface
        public void tg_tabShown(final String tabInfo) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // A JSON "null" or empty input gives null, which skips the fetch and logging.
                    TabInfo activeTab = gson.fromJson(tabInfo, TabInfo.class);

                    if (activeTab!=null) {
                        // Each shown tab starts a new fetch that will replace the list, bounds and
                        // button state when it finishes.
                        new GetMultiPois(getContext()).execute(activeTab);
                        String activeTabName = activeTab.getName();

                        // Tab names are matched exactly; other tab names start the fetch but log
                        // nothing.
                        if ("Must-Do".equals(activeTabName)) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesOverviewPageView", "TTPTravelGuideMustDo");
                        } else if ("Itineraries".equals(activeTabName)) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesOverviewPageView", "TTPTravelGuideItineraries");
                        } else if ("For Kids".equals(activeTabName)) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesOverviewPageView", "TTPTravelGuideForKids");
                        }
                    }//endif on activeTab !=null

                }
            });

        }

        @JavascriptInterface
        public void tg_pageChanged(final String pageInfoString) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d("TG_LOG","tg_pageChanged");

                    // Any page change hides the spinner and resets the list and map buttons; a
                    // later tab fetch re-enables them.
                    loadingSpinner.setVisibility(View.GONE);

                    clearMapListNavigation();

                    Gson gson = new Gson();
                    PageInfo pageInfo = gson.fromJson(pageInfoString, PageInfo.class);

                    if(pageInfo != null) {

                        String displayPageTitle = pageInfo.getHeader();

                        setPageTitle(displayPageTitle);

                        // Only the first breadcrumb decides the page type; an empty or missing
                        // list leaves the first-page flag, panel and last page unchanged.
                        if(pageInfo.getBreadcrumbs() != null && pageInfo.getBreadcrumbs().size() > 0) {
                            // Only the regions page counts as the first page, which shows the
                            // close icon instead of the back arrow.
                            boolean isRegion = "REGIONS".equals(pageInfo.getBreadcrumbs().get(0).getPage());
                            setIsFirstPage(isRegion);

                            if ("CITYLIST".equals(pageInfo.getBreadcrumbs().get(0).getPage())) {
                                lastSelectedPage = "CITYLIST";

                                Map<String, String> map = new HashMap<>();
                                map.put("itemName", displayPageTitle);
                                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesRegionsPageView", "TTPTravelGuideRegion", map);
                                TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPTravelGuidesListPageView");
                                // Loads My Places when a city list page is shown.
                                MyPlacesAPI.loadMyPlacesAPI(getContext());
                            } else if ("CITYDETAIL".equals(pageInfo.getBreadcrumbs().get(0).getPage())) {
                                lastSelectedPage = "CITYDETAIL";
                                // The city detail's panel id and the page header become the panel
                                // used by the adapter, map launches and logs.
                                panelId = pageInfo.getBreadcrumbs().get(0).getId();
                                panelName = displayPageTitle;

                                travelGuidesPoiAdapterV2.setPanelInfo(panelId, panelName);

                                Map<String, String> map = new HashMap<>();
                                map.put("itemName", displayPageTitle);
                                map.put("itemId", panelId);
                                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesListPageView", "TTPTravelGuide", map);
                                TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPTravelGuidesOverviewPageView","TTPTravelGuide", panelId, panelName);
                            } else if ("REGIONS".equals(pageInfo.getBreadcrumbs().get(0).getPage())) {
                                lastSelectedPage = "REGIONS";
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void tg_linkClicked(final String type, final String id) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A link in the page opens the map focused on that poi.
                    showPOILocal(type, id);
                }
            });
        }

        @JavascriptInterface
        public void tg_searchClicked(final String query) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The search click is logged under the last reported page; on any other page
                    // nothing is logged.
                    if ("REGIONS".equals(lastSelectedPage)) {
                        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesRegionsPageView", "TTPTravelGuidesSearch");
                    }
                    else if ("CITYLIST".equals(lastSelectedPage)) {
                        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesListPageView", "TTPTravelGuidesSearch");
                    }
                }

            });
        }

        @JavascriptInterface
        public void tg_clickedTGInsideSearch(final String id, final String name) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Logs a guide picked from search results with its id and name.
                    Map<String, String> map = new HashMap<>();
                    map.put("itemId", id);
                    map.put("itemName", name);
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPTravelGuidesSearchPageView", "TTPTravelGuide", map);
                }
            });
        }
    }

    /**
     * Serves the two existing layout containers instead of inflating views: position 1 is the poi
     * list and every other position is the WebView container.
     */
    private class TravelGuidesPagerAdapter extends PagerAdapter {
        int pages = 2;
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            if(position == 1) {
                return travelGuidesListViewContainer;
            } else {
                return travelGuidesWebViewContainer;
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Detaches the container from the pager; with the offscreen limit set in onViewCreated
            // this is not reached while switching pages.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity comparison is enough.
            return view == object;
        }

    }

    /**
     * Hides the list button, blanks the map button, disables map launches and clears the
     * first-page flag. It runs before each page change and each tab fetch, and at startup.
     */
    private void clearMapListNavigation() {
        poiShowListBtn.setVisibility(View.GONE);

        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
        canLaunchMap = false;
        isFirstPage = false;
    }

    /**
     * Posting defers the title change to a later main-thread message, even when called from the
     * main thread.
     */
    private void setPageTitle(final String title) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_travel_guides_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return null;
    }

    /**
     * True only after a fetch delivered a non-null poi list; clearMapListNavigation and
     * onPreExecute reset it.
     */
    boolean canLaunchMap = false;

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {

        // The right menu button launches the guide map only while a poi list is loaded; otherwise
        // it stays blank and ignores taps.
        if (actionButtonEnum == ActionButtonEnum.RightMenuButton1) {
            if(canLaunchMap) {


                Intent intent = new Intent(getContext(), AAATravelGuidesMapActivityV2.class);
                intent.putExtra(AAATravelGuidesMapActivityV2.TRIP_TITLE, this.getTitle());
                intent.putExtra(AAATravelGuidesMapActivityV2.LAT_LON_BOUNDS, latLngBounds);
                intent.putExtra("itemId", panelId);
                intent.putExtra("itemName", panelName);
                startActivityForResult(intent, BaseParentContainerActivity.START_REQUEST_CODE);

                // Picks the log page from which pager page the map was opened.
                if(isPoiListPageShown) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPTravelGuidesOverviewListPageView",panelId, panelName, "TTPTravelGuideMap");
                }else {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPTravelGuidesOverviewPageView",panelId, panelName, "TTPTravelGuideMap");
                }
            }
        }
    }

    /**
     * Fetches the details of the active tab's pois off the main thread and, if the response gives
     * a poi list, installs it on the list, map bounds and buttons.
     */
    private class GetMultiPois extends AsyncTask<TabInfo, String, PoiFetchV2> {
        Context context;
        String club;
        protected PoiFetchV2 poiFetchV2Local = null;

        public GetMultiPois(Context context) {
            this.context = context;
            // The club code is read on the calling thread when the task is created.
            club = Club.getInstance(context).getClubcode();
        }

        /**
         * Resets the last result and hides the buttons before the fetch, so a failed fetch leaves
         * them hidden.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            canLaunchMap = false;
            poiFetchV2 = null;
            clearMapListNavigation();
        }

        @Override
        protected PoiFetchV2 doInBackground(TabInfo... params) {

            if(params != null && params.length > 0) {
                TabInfo p = params[0];
                StringBuilder poiListAsQueryParam = null;

                // Builds "type|id," for each poi. For example, pois (A,1) and (B,2) give
                // "A|1,B|2," with a trailing comma, and an empty list sends no request.
                if(p.getPois() != null && p.getPois().size() > 0)
                {
                    for(Poi poi:p.getPois())
                    {
                        if(poiListAsQueryParam == null) {
                            poiListAsQueryParam = new StringBuilder();
                            poiListAsQueryParam.append(poi.getType());
                            poiListAsQueryParam.append("|");
                            poiListAsQueryParam.append(poi.getId());
                            poiListAsQueryParam.append(",");
                        }
                        else {
                            poiListAsQueryParam.append(poi.getType());
                            poiListAsQueryParam.append("|");
                            poiListAsQueryParam.append(poi.getId());
                            poiListAsQueryParam.append(",");
                        }
                    }

                    if (poiListAsQueryParam != null) {

                        Uri.Builder pois = new Uri.Builder();
                        // appendQueryParameter encodes the id list, so the '|' and ',' separators
                        // are sent percent-encoded.
                        pois.scheme("http")
                                .authority("tdr.travelclub.example")
                                .appendPath("tdrl")
                                .appendPath("ttp")
                                .appendQueryParameter("UserName","YOUR_USER_NAME")
                                .appendQueryParameter("club", club)
                                .appendQueryParameter("imagetypelist","v")
                                .appendQueryParameter("uniquepoilist","Y")
                                .appendQueryParameter("idlist",poiListAsQueryParam.toString());

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(pois.toString())
                                .build();
                        Response response;
                        try {
                            // Synchronous call on the background thread; an IOException leaves the
                            // result null.
                            response = client.newCall(request).execute();

                            if (response != null && response.body() != null && response.body().toString() != null) {
                                Gson gson = new Gson();
                                // The body is read once with string() and parsed straight into
                                // PoiFetchV2.
                                poiFetchV2Local = gson.fromJson(response.body().string(), PoiFetchV2.class);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                }
            }
            return poiFetchV2Local;
        }

        protected void onPostExecute(PoiFetchV2 poiFetchV2) {
            super.onPostExecute(poiFetchV2);
            // The result is stored even when null. The list, map bounds and buttons are updated
            // only when it has a poi list.
            TravelGuidesFragmentV2.this.poiFetchV2 = poiFetchV2;
            if (TravelGuidesFragmentV2.this.poiFetchV2!= null && poiFetchV2.getPois() != null) {
                processPois();
                setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.world_map);
                poiShowListBtn.setVisibility(View.VISIBLE);
                // A new result always shows page 0 (the WebView) with the "show list" text.
                updatePoiShowListBtnText(0);
                canLaunchMap = true;
            }
        }
    }



    /**
     * Latest fetch result; written by GetMultiPois and read by processPois.
     */
    private PoiFetchV2 poiFetchV2 = null;

    /**
     * Turns the fetched pois into marker items and bounds, replaces the manager's card pois with
     * them, and refills the adapter from the repository's sorted list.
     */
    private void processPois() {
        if(poiFetchV2 != null && poiFetchV2.getPois() != null && travelGuideMapMarkerPoiItemsManager != null) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            boolean hasBoundsPoint = false;

            List<com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem> markerPoiItems = new ArrayList<>();

            for (com.jalrazo.android.aaamaps.model.poi.Poi poi : poiFetchV2.getPois()) {
                try {
                    // A poi whose coordinates cannot be included throws, is printed, and is left
                    // out of both the bounds and the list.
                    builder.include(poi.getLatLng());
                    hasBoundsPoint = true;
                    com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem markerPoiItem = new com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem(null, poi);
                    markerPoiItems.add(markerPoiItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no included poi, the bounds stay null rather than building an empty box.
            latLngBounds = hasBoundsPoint ? builder.build() : null;

            // Existing card pois are cleared first, so the list holds only the current tab's pois.
            travelGuideMapMarkerPoiItemsManager.clearAllCardPois();
            for (com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem markerPoiItem : markerPoiItems) {
                travelGuideMapMarkerPoiItemsManager.addMarkerPoiItem(markerPoiItem,null);
            }

            List<MarkerPoiItem> markerPoiItemsSorted = travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getSortedPOIList(getContext(), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
            travelGuidesPoiAdapterV2.setMarkerPoiItems(markerPoiItemsSorted);
        }
    }

    /**
     * Opens the guide map focused on the given poi id and type, then logs the poi's type, id and
     * name, leaving out any that are null. Logging is skipped when the repository has no poi for
     * that pair.
     */
    public void showPOILocal(final String type, final String id) {
        if(travelGuideMapMarkerPoiItemsManager != null) {

            travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().setPendingPoiClickIdType(id, type);

            Intent intent = new Intent(getContext(), AAATravelGuidesMapActivityV2.class);
            intent.putExtra(AAATravelGuidesMapActivityV2.TRIP_TITLE, this.getTitle());
            intent.putExtra(AAATravelGuidesMapActivityV2.LAT_LON_BOUNDS, latLngBounds);
            intent.putExtra("itemId", panelId);
            intent.putExtra("itemName", panelName);

            startActivityForResult(intent, BaseParentContainerActivity.START_REQUEST_CODE);

            //Log PoiItem google tag
            com.jalrazo.android.aaamaps.model.poi.Poi poi = travelGuideMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPoi(id, type);
            if(poi != null) {
                Map<String, String> map = new HashMap<>();
                if(poi.getType() != null) {
                    map.put("itemType", poi.getType());
                }
                if(poi.getId() != null) {
                    map.put("itemId", poi.getId());
                }
                if(poi.getName() != null) {
                    map.put("itemName", poi.getName());
                }
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction1(getActivity(),"logTTPTravelGuidesOverviewPageView","TTPPOIHyperlink", panelId ,panelName ,map);

            }
        }
    }



    /**
     * The toolbar navigation icon uses the same back logic as the back key.
     */
    @Override
    protected boolean actionNavigationCallback() {
        return onCloseAction();
    }

    private boolean onCloseAction() {
        // Tries in-screen back first; only when nothing was undone does the close-app argument get
        // checked.
        boolean isHidden = handleBackNavigation();

        if(!isHidden)
        {
            //If user has indicated that they want to always hide main menu.
            if(shouldCloseMapsApp())
            {
                // With the argument set, the activity closes and the back press counts as handled.
                closeActivity();
                isHidden = true;
                return isHidden;
            }
        }

        return isHidden;
    }

    private boolean shouldCloseMapsApp() {
        boolean shouldCloseParent = false;
        // True only when the arguments exist and hold PARAMETER_ALWAYS_HIDE_MAIN_MENU set to true.
        if(getArguments() != null && getArguments().getBoolean("PARAMETER_ALWAYS_HIDE_MAIN_MENU"))
        {
            shouldCloseParent = true;
        }

        return shouldCloseParent;
    }

    //Handles back navigation if true. Returns false if cannot go back
    private boolean handleBackNavigation() {
        boolean hasHandledBack = false;
        // On the list page, back returns to the WebView page; otherwise it steps back in the
        // WebView history when possible. It returns false only when neither applies.
        if(viewPager.getCurrentItem() == 1) {
            hasHandledBack = true;
            updatePoiShowListBtnText(0);

        } else {
            if (travelGuidesWebView.canGoBack()) {
                travelGuidesWebView.goBack();
                hasHandledBack = true;
            }
        }

        return hasHandledBack;
    }



    @Override
    protected String getConcreteClassName() {
        return TravelGuidesFragmentV2.class.getSimpleName();
    }

    /**
     * Falls back to the base class only when neither the screen nor the close-app rule handled the
     * back press.
     */
    @Override
    public boolean onBackAction() {
        boolean handled = onCloseAction();
        if(!handled)
        {
            handled = super.onBackAction();
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login (request code 1) resumes the pending save; any other result is
        // ignored here.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            launchSavePoiToMyPlaces(lastPendingSaveUnsave);
        }
    }

    @Override
    protected int getMenuPosition() {
        return 6;
    }

    /**
     * Posted to the main looper because bridge callbacks call it. The first page shows the close
     * icon and any other page the back arrow; the map button is blanked in both cases.
     */
    private void setIsFirstPage(final boolean isFirstPage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TravelGuidesFragmentV2.this.isFirstPage = isFirstPage;

                if(TravelGuidesFragmentV2.this.isFirstPage) {
                    setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);

                    setNavigationIcon(R.drawable.x_icon_white);
                } else {
                    setNavigationIcon(R.drawable.left_arrow2);


                    setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);
                }
            }
        });
    }
}
