/*
 * Shows the detail page for one map point of interest in a WebView and, when the button bar is
 * enabled, offers save, map, book, directions and table or appointment actions for it. Values
 * written by addArguments are read back in onCreate, which also looks up the MarkerPoiItem in the
 * repository chosen by the datastore argument; onViewCreated then wires the buttons and loads the
 * details URL. Load progress, errors and timeouts go through the TimeOutWebView listener into
 * lastWebError, which updateWebViewVisibility reads to show or hide the page and the button bar. A
 * local broadcast receiver, registered only between onResume and onPause, calls back
 * onMyPlacesChanged so the save label is refreshed after a save or unsave. Subclasses supply the
 * app id, link handling, JavaScript setup, post-load work and the save label.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.TimeOutWebView;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HertzLaunchHelper;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * onCreate takes its state only from the arguments bundle that addArguments fills, so a subclass
 * sets its arguments through addArguments before the fragment is created.
 */
abstract public class MoreInfoFragmentV2 extends ToolBarDialogFragment2 implements
        MyPlacesSaveUnsaveDialogFragmentListenerV2 {
    /**
     * Carried through to MyPlacesSaveUnsaveDialogFragmentV2.newInstance when a save or unsave
     * dialog is opened.
     */
    private static final String ARG_PARENT = "ARG_PARENT";

    /**
     * The stored value picks which MarkerPoiItemsRepo onCreate asks for, so the same poiId can be
     * looked up in different stores.
     */
    private static final String ARG_POI_DATASTORE = "poi_datastore";
    public static final String ARG_POIID = "poiId";
    public static final String ARG_POITYPE = "poiType";
    public static final String ARG_TURNOFFDIRECTIONS="turnOffDirections";
    public static final String ARG_SHOWBUTTONBAR="showButtonBar";
    public static final String ARG_SHOWADDTOITINERARYDIRECTIONS="showAddToItineraryDirections";
    public static final String ARG_MAP_INTENTFILTERNAME="intentFilterName";
    public static final String ARG_SUB_CATEGORY = "subCategory";
    public static final String ARG_PANEL_ID = "panelId";
    public static final String ARG_PANEL_NAME = "panelName";

    public static final String HAS_ROUTE_TO_POIITEMID = "HAS_ROUTE_TO_POIITEMID";
    public static final String ROUTE_TO_POIITEMID = "ROUTE_TO_POIITEMID";
    public static final String ROUTE_TO_POIITEMTYPE = "ROUTE_TO_POIITEMTTYPE";

    /**
     * Keys of the bundle that getDirections sends to the parent container: a true flag and the
     * serialized GeocodedLocation to route to.
     */
    public static final String HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT = "HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT";
    public static final String ROUTE_TO_GEOCODED_LOCATION_DIRECT = "ROUTE_TO_GEOCODED_LOCATION_DIRECT";

    /**
     * Keys of the bundle the map button sends: MAP_POI_ACTION is true and the other two carry the
     * poi id and type to show on the map.
     */
    public static final String MAP_POI_ACTION = "MAP_POI_ACTION";
    public static final String KEY_POI_ITEM_ID = "PoiItemId";
    public static final String KEY_POI_ITEM_TYPE = "PoiItemType";

    private String poiDatastore;
    /**
     * When null, the map button messages the parent container directly and clears all child
     * fragments; otherwise it broadcasts under this name and pops only this fragment.
     */
    private String intentFilterName;
    /**
     * These three values are only passed on to the TTPTagHelperV2 logging calls.
     */
    private String subCategory;
    private String panelId;
    private String panelName;

    private String parent;

    protected String poiId;
    protected String poiType;
    /**
     * Read from arguments; when true the directions button is hidden and gets no click listener.
     */
    boolean turnOffDirections = false;
    boolean showAddToItineraryDirections = false;
    /**
     * When false, none of the bar buttons is looked up, so btnBook, btnSave, btnMap, btnDirections
     * and btnFindATable stay null.
     */
    boolean showButtonBar = false;

    protected Button btnSave;
    private Button btnMap;
    private Button btnBook;
    private Button btnDirections;
    private Button btnFindATable;
    private LinearLayout btnBar;
    private TextView btnReload;

    protected TimeOutWebView detailsWebView;
    private LinearLayout fullScreenProgressIndicator;
    private TextView progressIndicator;
    /**
     * Null means the last load ended with no error; it holds the error description or "Load
     * Timeout" otherwise, and is cleared before each load.
     */
    private String lastWebError = null;
    /**
     * Set by displayBookingButtonIfApplicable and read by triggerBookNow to choose the car-rental
     * path over the hotel reservation fragment.
     */
    boolean isHertz = false;
    /**
     * Set by displayOpenTableButtonIfApplicable; when true btnFindATable opens an appointment page
     * instead of a table booking.
     */
    boolean isAAR = false;

    /**
     * Can be replaced by onMyPlacesChanged after a save or unsave; a null value in onViewCreated
     * makes the fragment remove itself.
     */
    protected MarkerPoiItem markerPoiItem;
    private MarkerPoiItemsRepo markerPoiItemsRepo;

    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    private IntentFilter myPlacesChangedIntentFilter;
    RelativeLayout moreInfoParentV2;

    Typeface typefaceLatoRegular;

    /**
     * Sent as the devicetype query parameter of the details URL.
     */
    public static final String ANDROID_PHONE = "PHONE";

    /**
     * Holds the number while a call-permission request is pending, so onRequestPermissionsResult
     * can still show the call prompt afterwards.
     */
    private String phoneCallUrl = null;

    /**
     * Every key written here must match what onCreate reads back; booleans and strings go into the
     * arguments bundle through putArg.
     */
    protected void addArguments(String fragTag, String title, String poiId, String poiType,
                             boolean showToolBar, boolean showButtonBar, boolean showBottomMenuBar,
                             String datastore, boolean turnOffDirections, boolean showAddToItineraryDirections, String intentFilterName,
                             String subCategory, String panelId, String panelName, String parent) {

        setFragTag(fragTag);
        putArg("title",title);
        putArg("show_toolbar",showToolBar);
        putArg(ARG_POI_DATASTORE, datastore);
        putArg(ARG_TURNOFFDIRECTIONS, turnOffDirections);
        putArg(ARG_SHOWBUTTONBAR, showButtonBar);
        putArg("show_bottom_menu_bar", showBottomMenuBar);
        putArg(ARG_POIID, poiId);
        putArg(ARG_POITYPE, poiType);
        putArg(ARG_SHOWADDTOITINERARYDIRECTIONS, showAddToItineraryDirections);
        putArg(ARG_MAP_INTENTFILTERNAME, intentFilterName);
        putArg(ARG_SUB_CATEGORY,subCategory);
        putArg(ARG_PANEL_ID,panelId);
        putArg(ARG_PANEL_NAME,panelName);
        putArg(ARG_PARENT,parent);
    }

    /**
     * Restores the arguments into fields, prepares the My Places receiver and loads the item
     * before any view exists, so onViewCreated can decide whether to show anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        // A missing or empty bundle leaves all string fields null and all flags false.
        if (data != null && data.size() > 0){
            poiId = data.getString(ARG_POIID);
            poiType = data.getString(ARG_POITYPE);
            poiDatastore = data.getString(ARG_POI_DATASTORE);
            turnOffDirections=data.getBoolean(ARG_TURNOFFDIRECTIONS);
            showAddToItineraryDirections = data.getBoolean(ARG_SHOWADDTOITINERARYDIRECTIONS);
            showButtonBar = data.getBoolean(ARG_SHOWBUTTONBAR);
            showToolbar = data.getBoolean("show_toolbar");
            intentFilterName = data.getString(ARG_MAP_INTENTFILTERNAME);
            subCategory = data.getString(ARG_SUB_CATEGORY);
            panelId = data.getString(ARG_PANEL_ID);
            panelName = data.getString(ARG_PANEL_NAME);
            parent = data.getString(ARG_PARENT);
        }

        // The receiver is only built here; it is registered in onResume and unregistered in
        // onPause, and reports back to this fragment through the listener interface.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        // The host activity has to be an AAAMapsApplication, or this cast throws
        // ClassCastException.
        markerPoiItemsRepo = ((AAAMapsApplication) getActivity()).getAAAMapsApplicationContext().getMarkerPoiItemsRepo(poiDatastore);
        // May return null when the id and type are not in the repository; onViewCreated checks
        // this before using the item.
        markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so My Places broadcasts only reach this
        // fragment while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_more_info_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater layoutInflater, View parent) {
        return null;
    }

    @Override
    protected String getConcreteClassName() {
        return MoreInfoFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButton) {

    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    /**
     * Releases the web view when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // detailsWebView is still null if onViewCreated returned early because no item was found.
        if (detailsWebView != null){
            detailsWebView.destroy();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Everything below needs the item, so with no item nothing is wired up.
        if(markerPoiItem == null) {

            // No item to show: pop this fragment off the back stack shortly
            final Handler handler = new Handler(Looper.getMainLooper());
            // The pop is posted on the main looper 100 ms later rather than run during view
            // creation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popMeOffBackStack();
                }
            }, 100);
            // Returning here leaves detailsWebView, the progress views and every button null.
            return;
        }

        moreInfoParentV2 = (RelativeLayout) view.findViewById(R.id.moreInfoParentV2);

        //this is the nav-bar
        setNavigationIcon(R.drawable.x_icon_white);

        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        detailsWebView = (TimeOutWebView) view.findViewById(R.id.detailsWebView);

        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        progressIndicator.setTypeface(typefaceLatoRegular);

        btnBar = (LinearLayout) view.findViewById(R.id.btnBar);
        // The bar stays hidden until updateWebViewVisibility sees a load with no error and
        // showButtonBar set.
        btnBar.setVisibility(View.GONE);
        if (showButtonBar) {
            btnBook = (Button) view.findViewById(R.id.btnBook);
            // Starts hidden; displayBookingButtonIfApplicable below may make it visible.
            btnBook.setVisibility(View.GONE);
            btnBook.setTypeface(typefaceLatoRegular);
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false means the click is ignored while the full-screen progress
                    // indicator is showing.
                    triggerBookNow(false);
                }
            });

            // Has to run after btnBook is found, since it sets that button's visibility.
            displayBookingButtonIfApplicable();

            btnDirections = (Button) view.findViewById(R.id.btnDirections);
            btnDirections.setTypeface(typefaceLatoRegular);

            if(turnOffDirections == true) {
                btnDirections.setVisibility(View.GONE);
            }
            else
            {
                btnDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        launchRouteSelectionDialog();
                    }
                });
            }
            btnSave = (Button) view.findViewById(R.id.btnSave);
            // Save is hidden when member features are off or when the item has the HERTZ_CAR
            // category; otherwise it is styled, labelled by the subclass and wired up.
            if (!AppPreferencesV2.memberFeaturesOn) {
                btnSave.setVisibility(View.GONE);
            } else if(markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getCategories()!=null && markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)){
                btnSave.setVisibility(View.GONE);
            }
            else {
                btnSave.setTypeface(typefaceLatoRegular);

                updateSaveButtonLabel();

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerSaveToMyPlaces();
                    }
                });
            }

            btnMap = (Button) view.findViewById(R.id.btnMap);
            btnMap.setTypeface(typefaceLatoRegular);

            btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a bundle with MAP_POI_ACTION true plus the poi id and type; nothing
                    // is sent if the item or its poi is null.
                    if (markerPoiItem != null) {
                        Poi poi = markerPoiItem.getPoi();
                        if (poi != null) {
                            String mapNavPoiId = poi.getId();
                            String mapNavPoiType = poi.getType();
                            Bundle data = new Bundle();
                            data.putBoolean(MAP_POI_ACTION, true);
                            data.putString(KEY_POI_ITEM_ID, mapNavPoiId);
                            data.putString(KEY_POI_ITEM_TYPE, mapNavPoiType);

                            // No filter name: message the parent container and clear every child
                            // fragment. With a name: broadcast under it and pop only this
                            // fragment.
                            if (intentFilterName == null) {
                                sendMessageBundleToParentContainer(data);
                                clearAllChildFragments();
                            } else {
                                sendMessageBundleBroadcastToParentContainer(intentFilterName, data);
                                popMeOffBackStack();
                            }
                            //log link click
                            HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPMap", panelId, panelName, extras);
                        }
                    }
                }
            });
            btnFindATable = (Button) view.findViewById(R.id.btnFindATable);
            // Hidden by default; displayOpenTableButtonIfApplicable decides whether to show it and
            // which label it carries.
            btnFindATable.setVisibility(View.GONE);
            btnFindATable.setTypeface(typefaceLatoRegular);

            btnFindATable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(markerPoiItem != null && markerPoiItem.getPoi() != null) {
                        // For an AAR item the page is an appointment URL built from the poi id,
                        // e.g. id 123 gives a path ending in shop/id-123 with appointmentonly=Y;
                        // other items open their table-booking path.
                        if(isAAR == true) {
                            String aarUrl = "https://www.jalrazo.com/autorepair/shop/id-" + markerPoiItem.getPoi().getId() + "?appointmentonly=Y";
                            ViewUtilsV2.triggerChromeTabLaunch(getActivity(), aarUrl, null);
                        }
                        else {
                            Poi poi = markerPoiItem.getPoi();
                            String openTablePath = poi.getOpenTablePath();

                            ViewUtilsV2.triggerChromeTabLaunchOpenTable(getActivity(), openTablePath);
                            //log link click
                            HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(poi);
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPBookRestaurant", panelId, panelName, extras);
                        }
                    }
                }
            });

            // Runs after the listener is set, since it may show the button and change its icon and
            // text.
            displayOpenTableButtonIfApplicable();
        }

        // Settings are applied before loadUrl below so the first load already uses them.
        detailsWebView.getSettings().setJavaScriptEnabled(true);
        detailsWebView.getSettings().setBuiltInZoomControls(false);
        detailsWebView.getSettings().setDomStorageEnabled(true);
        detailsWebView.setTimeOutWebViewListener(new TimeOutWebView.TimeOutWebViewListener() {

            @Override
            public void onPageLoadTimeOut() {
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                lastWebError = "Load Timeout";
                updateWebViewVisibility();
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Each link navigation is passed to the subclass's handleUrl, and its result is
                // returned to the web view unchanged.
                return handleUrl(url);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                                        final String description, final String failingUrl) {
                // The error description becomes lastWebError, so updateWebViewVisibility hides the
                // page.
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                lastWebError = description;
                updateWebViewVisibility();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Visibility is updated from lastWebError first, then the progress views clear and
                // the subclass's onPageLoadFinished hook runs.
                updateWebViewVisibility();
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                onPageLoadFinished();
            }

            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // getResources throws once the fragment is detached, so progress updates are
                // ignored then.
                if(MoreInfoFragmentV2.this.isAdded()) {
                    fullScreenProgressIndicator.setVisibility(View.VISIBLE);
                    // The label is the loading string, the percentage and a percent sign, e.g.
                    // progress 42 shows "Loading 42 %" for that string.
                    String prct = MoreInfoFragmentV2.this.getResources().getString(R.string.loading) + " " + progress + " %";
                    progressIndicator.setText(prct);
                    // At 100 the indicator is hidden and visibility updated even before
                    // onPageFinished arrives.
                    if (progress == 100) {
                        fullScreenProgressIndicator.setVisibility(View.GONE);
                        progressIndicator.setText(null);

                        updateWebViewVisibility();
                    }
                }
            }
        });

        // Clearing the error and installing the JavaScript functions both come before the first
        // loadUrl.
        lastWebError = null;
        loadJsFunctions();
        detailsWebView.loadUrl(getDetailsUrl());

        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setTypeface(typefaceLatoRegular);

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the error first lets a successful reload show the page again.
                lastWebError = null;
                detailsWebView.loadUrl(getDetailsUrl());
            }
        });

        // One page-view log is sent each time the view is created.
        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPPoiDetailsPageView", subCategory, panelId, panelName);
    }

    /**
     * Sent as the appid query parameter of the details URL.
     */
    protected abstract String getAppId();

    /**
     * True only when a User exists and its customer key is non-empty.
     */
    protected boolean isUserLoggedIn(){
        User u = User.getInstance(getActivity());
        if (u != null && Strings.notEmpty(u.getCustKey())) {
            return true;
        }
        return false;
    }

    /**
     * Saving needs a logged-in user; an unregistered user is registered first and the save dialog
     * opens only after that succeeds, and a user with no customer key gets a login prompt instead.
     */
    protected void triggerSaveToMyPlaces() {
        if (getActivity() != null) {
            // Taps while the page is still loading are ignored.
            boolean isLoading = fullScreenProgressIndicator.isShown();
            if (!isLoading) {

                User u = User.getInstance(getActivity());
                if (Strings.notEmpty(u.getCustKey())) {

                    final SharedPreferences pSharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
                    // Registration status is a boolean stored under TPT_REGISTRATION_STATUS and
                    // defaults to false when absent.
                    Object tptRegistryStatus = pSharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);

                    if ((Boolean) tptRegistryStatus == false){
                        String clubCode = u.getClub().getClubcode();
                        // "Y" when the user has a non-empty member number, "N" otherwise.
                        String memberNumFlag = Strings.notEmpty(u.getMemberNumber()) ? "Y" : "N";
                        TPTRegistrationServiceCallback tptRegistrationServiceCallback = new TPTRegistrationServiceCallback(pSharedPreferences);

                        // The save dialog is deferred to the callback's post-success action, so a
                        // failed registration opens nothing.
                        tptRegistrationServiceCallback.setPostSuccessAction(new Action() {
                            @Override
                            public void execute() {
                                launchSavePoiToMyPlaces(markerPoiItem);
                            }
                        });

                        TPTRegistrationAPI.register( u.getCustKey(), memberNumFlag, clubCode, tptRegistrationServiceCallback);

                    } else {
                        launchSavePoiToMyPlaces(markerPoiItem);
                    }

                } else {
                    // Not logged in: the dialog offers to log in, logging both the login choice
                    // and the cancel choice.
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                            .cancelable(false)
                            .positiveText(R.string.login)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent i = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
                                    // Request code 1 is the one onActivityResult checks to resume
                                    // the save after login.
                                    startActivityForResult(i, 1);

                                    //log link click
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPLogin", panelId, panelName, null);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    //Cancel Action// log link click
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPLoginCancel", panelId, panelName, null);
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * force skips the check that the page is still loading; the button in this class always passes
     * false.
     */
    protected void triggerBookNow(boolean force) {
        if (markerPoiItem != null) {
            Poi poi = markerPoiItem.getPoi();
            if (poi != null) {
                //log link click
                HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(poi);

                boolean isLoading = fullScreenProgressIndicator.isShown();
                if (!isLoading || force) {

                    String title = getResources().getString(R.string.reservation);
                    //Check to see if this is a Hertz brand location.
                    if (isHertz) {

                        String url = HertzLaunchHelper.launchHertzReservationChrometab(getActivity(), markerPoiItem, BookingService.getMobileSRC(), BookingService.getProvider(), BookingService.getDomain());

                        ViewUtilsV2.triggerChromeTabLaunch(getActivity(), url, null);
                        //log link click
                        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPBookCarRental", panelId, panelName,  extras );
                    }
                    else {
                        String locationName = poi.getName();
                        String tagName = getFragmentTagName(HotelReservationFragmentV2.class);
                        // The fragment gets the poi name, the item and the provider, source,
                        // vendor and domain values from BookingService.
                        HotelReservationFragmentV2_2 fragmentV2 = HotelReservationFragmentV2_2.newInstance(tagName, title, locationName,markerPoiItem, true, BookingService.getProvider(), BookingService.getMobileSRC(), BookingService.getVendorId(markerPoiItem.getPoi()), BookingService.getDomain());

                        addChildBackFragment(fragmentV2, tagName);
                        TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPBookHotel", panelId, panelName,  extras );

                    }
                }
            }
        }
    }

    /**
     * Shows btnBook only when booking is enabled, the item has categories, it is lodging or
     * HERTZ_CAR, and the club code is not 285; lodging also needs a non-empty getPricelineID.
     */
    private void displayBookingButtonIfApplicable(){

        try {

            if (markerPoiItem != null && markerPoiItem.getPoi() != null) {

                // Without categories the button keeps the hidden state set in onViewCreated and
                // isHertz stays false.
                if(markerPoiItem.getPoi().getCategories()==null){
                    return;
                }

                if(BookingService.shouldBook()){

                    boolean isLodge = false;

                    // set up some util variables
                    isHertz = markerPoiItem.getPoi().getCategories()
                            .contains(AAAMapsCategories.HERTZ_CAR.code);
                    // Example: a lodging item with an empty getPricelineID stays hidden, while a
                    // HERTZ_CAR item in another club becomes visible.
                    isLodge = markerPoiItem.getPoi().getCategories()
                            .contains(AAAMapsCategories.LODGGING.code);
                    // Compared without regard to case against the club code from Club.getInstance.
                    String clubCode = Club.getInstance(getActivity()).getClubcode();


                    // lodging and Hertz items can show the book button, except for club 285
                    if ((isLodge == true || isHertz == true) && !"285".equalsIgnoreCase(clubCode)) {
                        if(isLodge){
                            if(Strings.isEmpty(markerPoiItem.getPoi().getPricelineID())){
                                btnBook.setVisibility(View.GONE);
                            }else {
                                btnBook.setVisibility(View.VISIBLE);
                            }
                        } else {
                            btnBook.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch(Exception e){
            if (btnBook != null)
                btnBook.setVisibility(View.GONE);
        }

    }

    /**
     * Shows btnFindATable for items whose open-table indicator is "Y" and turns it into an
     * appointment button for AAR items that book online.
     */
    private void displayOpenTableButtonIfApplicable(){

        try {

            if (markerPoiItem != null && markerPoiItem.getPoi() != null) {


                if (markerPoiItem.getPoi().getOpenTableInd() != null && markerPoiItem.getPoi() != null) {

                    // Any other non-null indicator hides the button; a null indicator leaves it as
                    // it was.
                    if ("Y".equals(markerPoiItem.getPoi().getOpenTableInd())) {
                        btnFindATable.setVisibility(View.VISIBLE);
                    } else {
                        btnFindATable.setVisibility(View.GONE);
                    }

                }
            }

            // An AAR item with book-online "Y" reuses the same button, with the appointment icon
            // and label, and the click listener then opens the appointment URL.
            isAAR = markerPoiItem.getPoi().getCategories()
                    .contains(AAAMapsCategories.AAR.code);
            if (isAAR == true) {
                if ("Y".equals(markerPoiItem.getPoi().getBookOnlineInd())) {
                    btnFindATable.setVisibility(View.VISIBLE);

                    Resources.Theme theme = getContext().getTheme();
                    btnFindATable.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(getResources(), R.drawable.appointment_icon, theme), null, null);
                    btnFindATable.setText(R.string.appointment);

                }
            }
        } catch (Exception e) {
            if (btnFindATable != null)
                btnFindATable.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the booking provider is refreshed and, 1000 ms later, the save
        // button is clicked again to resume the save the user started.
        if (requestCode == 1) { // 1 for login intent result
            if (resultCode == Activity.RESULT_OK) {
                BookingService.refreshBookingProvider(getContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnSave.callOnClick();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Accepts a MarkerPoiItem or a GeocodedLocation and opens the save or unsave dialog for it;
     * any other object opens nothing.
     */
    private void launchSavePoiToMyPlaces(Object pObject) {
        MyPlacesSaveUnsaveDialogFragmentV2 myPlacesDialogFragment = null;

        if (pObject instanceof MarkerPoiItem) {
            MarkerPoiItem mpi = (MarkerPoiItem) pObject;

            if (mpi.getPoi() != null) {
                Poi p = mpi.getPoi();

                // A MyPlace poi is already saved, so the click is logged as an unsave; every other
                // poi is logged as a save.
                if (p instanceof MyPlace) {
                    HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(p);

                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null,  "TTPUnsavePOI", panelId, panelName,  extras );
                }
                else {
                    HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(p);

                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null,  "TTPSavePOI", panelId, panelName,  extras );
                }

                myPlacesDialogFragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(mpi.getPoi().getId(), mpi.getPoi().getType(), poiDatastore, parent);
            }
        } else if (pObject instanceof GeocodedLocation) {
            GeocodedLocation gl = (GeocodedLocation) pObject;

            myPlacesDialogFragment = MyPlacesSaveUnsaveDialogFragmentV2.newInstance(gl, poiDatastore, parent);
        }

        // The dialog is shown only while this fragment is added; an IllegalStateException from
        // show is caught and printed.
        if (myPlacesDialogFragment != null && MoreInfoFragmentV2.this.isAdded()) {
            try {
                myPlacesDialogFragment.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides how a link clicked on the details page is handled; its result is returned from
     * shouldOverrideUrlLoading.
     */
    protected abstract boolean handleUrl(String url);

    /**
     * Called after the load ends, once the progress views are hidden.
     */
    protected abstract void onPageLoadFinished();

    /**
     * Called before each first load in onViewCreated.
     */
    protected abstract void loadJsFunctions();

    /**
     * With no error the page shows, and the button bar too if enabled; with an error the page
     * hides and the bar keeps its current state.
     */
    private void updateWebViewVisibility() {
        if (lastWebError == null) {
            detailsWebView.setVisibility(View.VISIBLE);
            if(showButtonBar){
                btnBar.setVisibility(View.VISIBLE);
            }
        }
        else {
            detailsWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when btnSave is set up and again when My Places changes, so it reflects the current
     * markerPoiItem.
     */
    protected abstract void updateSaveButtonLabel();

    /**
     * The number is stored first because the permission result comes back later in
     * onRequestPermissionsResult under request code 8113.
     */
    protected void askLaunchCallAction(String phoneNumber){
        if( PermissionsUtil.hasPhoneCallPermissions(getContext()) == false ){
            phoneCallUrl = phoneNumber;
            PermissionsUtil.requestPermissions(this, 8113, false, false, false, true);
        }
        else {
            phoneCallUrl = phoneNumber;
            showAskLaunchCallAction(phoneCallUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 8112 comes from launchRouteSelectionDialog and a denial does nothing; 8113 comes from
        // askLaunchCallAction and a denial shows a notice; other codes go to the superclass.
        switch (requestCode) {
            case 8112:
                if(PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showRouteSelectDialog();
                }
                break;
            case 8113:
                if(PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.CALL_PHONE)) {
                    showAskLaunchCallAction(phoneCallUrl);
                }
                else {
                    PermissionsUtil.notifyNoCallPermission(getActivity());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void showAskLaunchCallAction(final String phoneNumber){
        // A "tel:" prefix is dropped from the prompt, e.g. "tel:555-0100" shows the call string,
        // then 555-0100 and a question mark.
        String callAlert = getString( R.string.call ) + " " +  phoneNumber.replace("tel:", "") + " ?";
        new MaterialDialog.Builder(getActivity())

                .content(callAlert)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        launchCallAction(phoneNumber);
                    }
                })
                .show();
    }

    private void launchCallAction(String phoneNumber){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Every character other than digits, '|' and '+' is removed before "tel:" is added back,
        // e.g. "tel:(555) 010-0100" becomes "tel:5550100100".
        String uri = "tel:" + phoneNumber.replaceAll("[^0-9|\\+]", "");
        callIntent.setData(Uri.parse(uri));
        // ACTION_CALL places the call directly, so it is only reached from the confirm dialog
        // after the call permission check.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Storage permission is requested under 8112 first; the route dialog then opens from
     * onRequestPermissionsResult if it is granted.
     */
    private void launchRouteSelectionDialog() {
        if (PermissionsUtil.hasStoragePermissions(getContext()) == false) {
            PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
        }
        else{
            showRouteSelectDialog();
        }
    }

    /**
     * Picks the list of route options by whether any app can open a maps URL, and maps each list
     * position to an action, so the positions must follow the order of the string array.
     */
    private void showRouteSelectDialog(){

        int routeOptions = R.array.route_nav_options_list_map_safe_v2;
        MaterialDialog.Builder builder = null;
        MaterialDialog.ListCallback listener = null;

        // The probe uses a maps URL with zero coordinates only to test whether an activity
        // resolves it.
        if (GlobalUtilities.isIntentSafe(getActivity(), "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0") == false) {
            routeOptions = R.array.route_nav_options_list_map_unsafe_v2;
            // Without a maps handler the list has two entries: directions and add to itinerary.
            listener = new MaterialDialog.ListCallback() {

                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    switch (which) {
                        case 0: //get directions
                            getDirections();
                            break;
                        case 1: // Add to Itinerary
                            addToItinerary();

                            ViewUtilsV2.showMessageSnackBar(moreInfoParentV2, R.string.item_added_to_itinerary);

                            break;
                    }
                }

            };


        } else {
            // With a maps handler a third entry, navigate to here, sits between directions and add
            // to itinerary.
            listener = new MaterialDialog.ListCallback() {

                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    switch (which) {
                        case 0: //get directions
                            getDirections();
                            break;
                        case 1: // navigate to here
                            launchNavigation();
                            break;
                        case 2: // Add to Itinerary
                            addToItinerary();

                            ViewUtilsV2.showMessageSnackBar( moreInfoParentV2, R.string.item_added_to_itinerary);
                            break;
                    }
                }

            };

        }

        builder = new MaterialDialog.Builder(getActivity()).items(routeOptions).title(R.string.routing_options).negativeText(R.string.close).itemsCallback(listener);

        builder.show();

        // The directions click is logged once the dialog is shown, whatever option is then chosen.
        if(markerPoiItem != null && markerPoiItem.getPoi() != null) {
            HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(markerPoiItem.getPoi());
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPDirections", panelId, panelName, extras);
        }
    }

    /**
     * Turns the poi into a GeocodedLocation and asks the parent container to route to it; a poi
     * with no LatLng sends nothing.
     */
    private void getDirections() {
        if (markerPoiItem != null && markerPoiItem.getPoi() != null) {

            Poi pPoi = markerPoiItem.getPoi();
            if (pPoi.getLatLng() != null) {

                Poi p = markerPoiItem.getPoi();
                LatLng ll = p.getLatLng();

                GeocodedLocation geoLoc = new GeocodedLocation();
                geoLoc.setName(p.getName());
                geoLoc.setSingleLineAddress(p.getSingleLineAddress());
                // Called after both name and address are set, since it works from those values.
                geoLoc.setNameFromAddress();

                // Coordinates are stored as strings, e.g. latitude 40.5 becomes "40.5".
                geoLoc.setLat(String.valueOf(ll.latitude));
                geoLoc.setLng(String.valueOf(ll.longitude));

                Bundle data = new Bundle();
                data.putBoolean(HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT, true);
                data.putSerializable(ROUTE_TO_GEOCODED_LOCATION_DIRECT, geoLoc);

                // The message goes to the parent container before every child fragment is cleared.
                sendMessageBundleToParentContainer(data);
                clearAllChildFragments();

                //log link click
                HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(p);
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPRouteToHere", panelId, panelName, extras);
            }
        }
    }

    /**
     * Opens an external maps view from the last known location to the poi; with no last location
     * nothing happens.
     */
    private void launchNavigation() {

        if (getAAAaaMapsApplicationContext() != null) {
            if (markerPoiItem == null || markerPoiItem.getPoi() == null) {
                return;
            }

            MyLocationRepoV2 mMyLocationRepoV2 = (MyLocationRepoV2)getAAAaaMapsApplicationContext().getMyLocationRepoV2();
            Poi item = markerPoiItem.getPoi();

            if (item != null && mMyLocationRepoV2 != null && mMyLocationRepoV2.getLastLatLng() != null) {

                LatLng myLocationLatLng = mMyLocationRepoV2.getLastLatLng();

                StringBuilder sourceLatLong = new StringBuilder();

                // Example: a last location of 40.1, -75.2 and a poi at 40.5, -74.9 give
                // saddr=40.1,-75.2&daddr=40.5,-74.9.
                sourceLatLong.append("saddr=");
                sourceLatLong.append(myLocationLatLng.latitude);
                sourceLatLong.append(",");
                sourceLatLong.append(myLocationLatLng.longitude);

                StringBuilder destLatLong = new StringBuilder();

                destLatLong.append("daddr=");
                destLatLong.append(item.getLat());
                destLatLong.append(",");
                destLatLong.append(item.getLong());

                Intent in =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
                                + sourceLatLong + "&" + destLatLong));
                startActivity(in);

                // log TTP link click navigate to here
                HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(item);
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPNavigateToHere", panelId, panelName, extras);
            }
        }
    }

    private void addToItinerary() {

        // Loads the stored itinerary or starts a new one, appends this poi and saves it back.
        CurrentItineraryRepoV2 currentItineraryRepoV2 = (CurrentItineraryRepoV2)getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2();
        ItineraryV2 itinerary = null;

        // A read failure adds nothing, so the stored itinerary is kept.
        boolean hasItineraryFile = currentItineraryRepoV2.hasItineraryFile();

        if(hasItineraryFile){
            try {
                itinerary = currentItineraryRepoV2.getItinerary();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            itinerary = new ItineraryV2();
        }

        if (markerPoiItem != null) {

            Poi item = markerPoiItem.getPoi();

            try {
                // A MyPlace uses its name as the address text; other pois use their single-line
                // address.
                if (item instanceof MyPlace) {

                    AddressLocationV2 addressLocation = new AddressLocationV2(false, item.getName(), item.getId(), item.getType(),
                            item.getName(), new LatLong(item.getLat(), item.getLong()));
                    itinerary.add(addressLocation);
                    // Each add is written back immediately; an IOException is printed and the add
                    // is not logged.
                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                } else {
                    AddressLocationV2 addressLocation = new AddressLocationV2(false, item.getName(), item.getId(), item.getType(),
                            item.getSingleLineAddress(), new LatLong(item.getLat(), item.getLong()));
                    itinerary.add(addressLocation);

                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                }

                //log link click
                HashMap<String, String> extras = TTPTagHelperV2.getPoiExtras(item);
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPPoiDetailsPageView", subCategory, null, "TTPAddToItinerary", panelId, panelName, extras);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the https details URL from the poi type and id, club code, app id, language and
     * device type; markerPoiItem must be non-null, which onViewCreated ensures before any load.
     */
    private String getDetailsUrl() {
        Uri.Builder ub = new Uri.Builder();
        String clubCode = Club.getInstance(getActivity()).getClubcode();

        // The language code is upper-cased, e.g. a default locale of en gives lang=EN.
        String language = Locale.getDefault().getLanguage().toUpperCase();

        ub.scheme("https")
                .encodedAuthority("www.jalrazo.com")
                .appendPath("travelinfo")
                .appendPath("itemdetails")
                .appendPath("detail")
                .appendPath("hotels")
                .appendPath("poi.html")
                .appendQueryParameter("detailtype", markerPoiItem.getPoi().getType())
                .appendQueryParameter("id", markerPoiItem.getPoi().getId())
                .appendQueryParameter("direct","Y")
                .appendQueryParameter("club", clubCode)
                .appendQueryParameter("appid", getAppId())
                .appendQueryParameter("lang", language)
                .appendQueryParameter("devicetype", ANDROID_PHONE)
                .appendQueryParameter("saved", markerPoiItem.getPoi() instanceof MyPlace ? "Y" : "N");

        return ub.build().toString();
    }

    /**
     * Saves of geocoded locations need no change on this page.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng pLatLng, MyPlace pMyPlace) {

    }

    /**
     * Looks up the item named by the broadcast's id and type, not this fragment's own arguments,
     * and replaces markerPoiItem with it.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, final String poiId, final String poiType, MyPlaceAction action, String poiDataStore, String parent) {
        // After a short delay, look up the marker item again and refresh the save button label
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Missing ids or a failed lookup show a "Save Error" toast, but only while the
                // fragment is added.
                if (Strings.notEmpty(poiId) && Strings.notEmpty(poiType)) {
                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);

                    if (markerPoiItem != null) {
                        updateSaveButtonLabel();
                    } else {
                        if (MoreInfoFragmentV2.this.isAdded()) {
                            Toast.makeText(MoreInfoFragmentV2.this.getActivity(), "Save Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (MoreInfoFragmentV2.this.isAdded()) {
                        Toast.makeText(MoreInfoFragmentV2.this.getActivity(), "Save Error", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }, 200);

    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> pOldMyPlaces) {
        //Not being used
    }
}
