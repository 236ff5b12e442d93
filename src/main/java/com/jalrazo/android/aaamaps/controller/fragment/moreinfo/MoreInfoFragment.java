/*
 * Base for screens that show a point of interest's details page in a timed web view, with an
 * optional bar of save, directions and booking buttons. onCreate reads the item, datastore name
 * and flags from the arguments; an activity implementing MoreInfoCallbacks may supply them first
 * in onAttach. onViewCreated wires the buttons and the web view listener, lets the subclass add
 * its script functions, then loads the built details URL. Load progress, errors and timeouts drive
 * a full-screen progress panel and lastWebError, which together decide whether the web view and
 * button bar are shown, and the save and book actions are skipped while that panel is showing.
 * Saving passes a login check, a registration call when a stored flag is unset, and a save/unsave
 * dialog, while a local broadcast receiver registered between onResume and onPause reloads the
 * item and save label when places change.
 */
package com.jalrazo.android.aaamaps.controller.fragment.moreinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HertzReservationFragment;
import com.jalrazo.android.aaamaps.controller.fragment.reservations.HotelReservationFragment;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.controller.map.MyPlacesChangedBroadcastReceiver;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.view.control.TimeOutWebView;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Abstract super class of controllers that override webview and some
 * other fragment functionality.
 */
public abstract class MoreInfoFragment extends ToolBarDialogFragment implements MyPlacesSaveUnsaveDialogFragmentListener {

    /**
     * Implemented by a hosting activity to supply the item, datastore name and directions flag in
     * onAttach and to take over directions and hotel booking; when the activity does not implement
     * it, moreInfoCallbacks stays null and the fragment sends a result bundle or opens a
     * reservation fragment itself.
     */
    public interface MoreInfoCallbacks {
        void onDirections(Poi poi);

        MarkerPoiItem getMarkerPoiItem();

        void onBookHotel(String reservation, String hotelName, MarkerPoiItem poiItem, String bookingSource, String mobileSrc, String vendorCode, String domain);

        /**
         * Only consulted when isHertz is false; returning false makes the fragment open its own
         * HotelReservationFragment even though callbacks are present.
         */
        boolean showHandleBook();

        String getPoiDatastoreName();

        boolean getTurnOffDirections();
    }

    public static final String MORE_INFO_FRAGMENT_TAG = "moreinfo_frag";

    /**
     * Argument keys written by addArguments and read back in onCreate.
     */
    public static final String ARG_MARKERPOIITEM = "markerPoiItem";

    public static final String ARG_TURNOFFDIRECTIONS = "turnOffDirections";

    public static final String ARG_SHOWBUTTONBAR = "showButtonBar";

    private static final String ARG_POI_DATASTORE = "poi_datastore";

    /**
     * Keys of the result bundle that triggerDirections sends to the parent container when no
     * callbacks are present.
     */
    public static final String HAS_ROUTE_TO_POIITEMID = "HAS_ROUTE_TO_POIITEMID";

    public static final String ROUTE_TO_POIITEMID = "ROUTE_TO_POIITEMID";

    public static final String ROUTE_TO_POITYPE = "ROUTE_TO_POITYPE";

    /**
     * Sent as the devicetype query parameter of the details URL.
     */
    public static final String ANDROID_PHONE = "PHONE";

    protected MarkerPoiItem markerPoiItem;

    protected TimeOutWebView detailsWebView;

    private LinearLayout fullScreenProgressIndicator;

    private TextView progressIndicator;

    private LinearLayout btnBar;

    protected Button btnSave;

    private Button btnDirections;

    private Button btnBook;

    private TextView btnReload;

    /**
     * When true the directions button is hidden and never gets a click listener.
     */
    boolean turnOffDirections = false;

    /**
     * When false none of the button views are looked up, so btnBook, btnDirections and btnSave
     * stay null.
     */
    boolean showButtonBar = false;

    /**
     * Null means the current load has no error; set by the error and timeout callbacks, cleared
     * before each load, and read by updateWebViewVisibility.
     */
    private String lastWebError = null;

    private String poiDatastore;

    private MarkerPoiItemsRepo markerPoiItemsRepo;

    /**
     * Booking values cached in onCreate; only the callback booking path in triggerBookNow uses
     * them.
     */
    private String bookingDomain;

    private String bookingMobileSRC;

    private String bookingProvider;

    private String bookingVendorId;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is resumed.
     */
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver;

    private IntentFilter myPlacesChangedIntentFilter;

    MoreInfoCallbacks moreInfoCallbacks;

    /**
     * Set from the item's categories by displayBookingButtonIfApplicable; stays false when booking
     * is off or the button bar is disabled.
     */
    boolean isHertz = false;

    /**
     * Holds the number URL across the runtime permission request so onRequestPermissionsResult can
     * show the confirmation for it.
     */
    private String phoneCallUrl = null;


    /**
     * Add arguments unique to MoreInfoFragment
     */
    protected void addArguments(String fragTag, String title, MarkerPoiItem markerPoiItem, boolean showToolbar, boolean showButtonBar, String poiDatastore, boolean turnOffDirections) {
        // Keys match those read in onCreate, except "title", which is only stored here.
        setFragTag(fragTag);
        putArg("title", title);
        putArg("show_toolbar", showToolbar);
        putArg(ARG_POI_DATASTORE, poiDatastore);
        putArg(ARG_TURNOFFDIRECTIONS, turnOffDirections);
        putArg(ARG_SHOWBUTTONBAR, showButtonBar);
        putArg(ARG_MARKERPOIITEM, markerPoiItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so when the bundle is non-empty its values replace those
        // taken from MoreInfoCallbacks; a missing or empty bundle keeps them.
        Bundle aBundle = getArguments();
        if (aBundle != null && aBundle.size() > 0) {
            markerPoiItem = (MarkerPoiItem) aBundle.getSerializable(ARG_MARKERPOIITEM);
            poiDatastore = (String) aBundle.getString(ARG_POI_DATASTORE);
            turnOffDirections = aBundle.getBoolean(ARG_TURNOFFDIRECTIONS);
            showButtonBar = aBundle.getBoolean(ARG_SHOWBUTTONBAR);
            // showToolbar is inherited from the superclass.
            showToolbar = aBundle.getBoolean("show_toolbar");
        }

        // This fragment becomes the receiver's listener, so change events come back through
        // onMyPlacesChanged.
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        bookingDomain = BookingService.getDomain();
        bookingMobileSRC = BookingService.getMobileSRC();
        bookingProvider = BookingService.getProvider();
        // The vendor id depends on the poi, so markerPoiItem must already be set from the
        // arguments or callbacks.
        bookingVendorId = BookingService.getVendorId(markerPoiItem.getPoi());

        // Repository for the datastore named by poiDatastore; onMyPlacesChanged reloads the item
        // from it.
        markerPoiItemsRepo = ((AAAMapsApplication) getActivity()).getAAAMapsApplicationContext().getMarkerPoiItemsRepo(poiDatastore);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only activities implementing the interface supply values here; otherwise
        // moreInfoCallbacks stays null and the arguments are the only source.
        if (activity instanceof MoreInfoCallbacks) {
            moreInfoCallbacks = (MoreInfoCallbacks) activity;

            // Get moreInfo specific Args.
            markerPoiItem = moreInfoCallbacks.getMarkerPoiItem();
            poiDatastore = moreInfoCallbacks.getPoiDatastoreName();
            turnOffDirections = moreInfoCallbacks.getTurnOffDirections();
        }
    }

    /* (non-Javadoc)
     * @see com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    /* (non-Javadoc)
     * @see com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
    }

    /**
     * Return id of layout resource to set in the container view.
     *
     * @return id of layout resource to set in the container view.
     */
    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_more_info;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container) {
        return null;
    }

    /**
     * Returns the class name of this fragment.
     */
    @Override
    protected String getConcreteClassName() {
        return MoreInfoFragment.class.getSimpleName();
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the web view when the fragment leaves its activity.
        detailsWebView.destroy();
    }

    /**
     * Called once per view creation, after the web view listener is set and before the first
     * loadUrl, so anything it adds to the web view is in place when the page starts loading.
     */
    protected abstract void loadJsFunctions();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detailsWebView = (TimeOutWebView) view.findViewById(R.id.detailsWebView);
        fullScreenProgressIndicator = (LinearLayout) view.findViewById(R.id.fullScreenProgressIndicator);
        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        btnBar = (LinearLayout) view.findViewById(R.id.btnBar);

        // Hide the button bar until the page has loaded.
        btnBar.setVisibility(View.GONE);

        // The buttons are only found and wired when the bar is enabled.
        if (showButtonBar) {
            btnBook = (Button) view.findViewById(R.id.btnBook);
            // Hidden first; displayBookingButtonIfApplicable may show it again.
            btnBook.setVisibility(View.GONE);
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerBookNow(false);
                }
            });

            // If applicable (is a hotel/hertz car rental and user's club uses Priceline/Hertz), show the button.
            displayBookingButtonIfApplicable();

            btnDirections = (Button) view.findViewById(R.id.btnDirections);
            if (turnOffDirections) {
                btnDirections.setVisibility(View.GONE);
            } else {
                btnDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerDirections();
                    }
                });
            }

            btnSave = (Button) view.findViewById(R.id.btnSave);
            // The subclass sets the label before the click listener is attached.
            updateSaveButtonLabel();
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerSaveToMyPlaces();
                }
            });
        }

        // Setup WebView.
        detailsWebView.getSettings().setJavaScriptEnabled(true);
        detailsWebView.getSettings().setBuiltInZoomControls(false);
        detailsWebView.getSettings().setDomStorageEnabled(true);

        detailsWebView.setTimeOutWebViewListener(new TimeOutWebView.TimeOutWebViewListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each URL the page tries to open is handed to handleUrl, whose result is
                // returned.
                return handleUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Hides the panel and records the description so that updateWebViewVisibility
                // hides the web view.
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                lastWebError = description;
                updateWebViewVisibility();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Visibility is updated before the panel is hidden; if this load recorded an error
                // the web view stays hidden, but onPageLoadFinished still runs.
                updateWebViewVisibility();
                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);

                onPageLoadFinished();
            }

            @Override
            public void onPageLoadTimeOut() {

                fullScreenProgressIndicator.setVisibility(View.GONE);
                progressIndicator.setText(null);
                // A timeout is treated like any other error: the fixed message makes lastWebError
                // non-null.
                lastWebError = "Load Timeout";
                updateWebViewVisibility();
            }

            /**
             * Updates progressIndicator with progress.
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // getResources throws when the fragment is not attached, so progress reported
                // after detaching is ignored. With newProgress 42 the text reads the loading
                // string followed by " 42 %"; at 100 the panel is hidden at once.
                if (isAdded()) { // OK to update loading percentage.
                    fullScreenProgressIndicator.setVisibility(View.VISIBLE);
                    String loading = getResources().getString(R.string.loading) + " " + newProgress + " %";
                    progressIndicator.setText(loading);
                    if (newProgress == 100) {
                        fullScreenProgressIndicator.setVisibility(View.GONE);
                        progressIndicator.setText(null);
                        updateWebViewVisibility();
                    }
                }
            }
        });
        // Cleared before the first load so that an error from an earlier view cannot hide this
        // page.
        lastWebError = null;

        // Let derived classes load their javascript functions into the webview.
        loadJsFunctions();

        // Load url after creating callbacks.
        detailsWebView.loadUrl(getDetailsUrl());

        btnReload = (TextView) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, otherwise the next successful finish would still hide the web
                // view.
                lastWebError = null;
                detailsWebView.loadUrl(getDetailsUrl());
            }
        });
    }

    /**
     * Runs from onPageFinished after the panel is hidden, even when lastWebError is set.
     */
    protected abstract void onPageLoadFinished();

    /**
     * Receives each URL from shouldOverrideUrlLoading and supplies its return value.
     */
    protected abstract boolean handleUrl(String url);

    /**
     * Sent as the appid query parameter of the details URL.
     */
    protected abstract String getAppId();

    // ===========
    // Is user logged in.
    // ===========

    protected boolean isUserLoggedIn() {
        // Counts as logged in only when a user exists and its cust key is non-empty.
        boolean userLoggedIn = false;
        User loggedInUser = User.getInstance(getActivity());
        if (loggedInUser != null && Strings.notEmpty(loggedInUser.getCustKey())) {
            userLoggedIn = true;
        }

        return userLoggedIn;
    }

    // ===========
    // Save poi to MyPlaces through save/unsave dialog.
    // ===========

    protected void triggerSaveToMyPlaces() {
        // Skipped while a page is loading, that is while the progress panel is shown.
        if (getActivity() != null && !fullScreenProgressIndicator.isShown()) {

            User loggedInUser = User.getInstance(getActivity());

            boolean isLoggedIn = false;
            if (Strings.notEmpty(loggedInUser.getCustKey())) {
                isLoggedIn = true;
            }
            if (isLoggedIn) {
                final SharedPreferences sharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
                // When the stored flag is false the user is registered first and the dialog opens
                // only from the callback's post-success action; otherwise the dialog opens right
                // away.
                Boolean tptRegistrationStatus = sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);
                if (!tptRegistrationStatus) {

                    String clubNumber = loggedInUser.getClub().getClubcode();
                    String paidFlag = "N";
                    // paidFlag is "Y" when the user has a non-empty member number, "N" otherwise.
                    if (Strings.notEmpty(loggedInUser.getMemberNumber())) paidFlag = "Y";

                    TPTRegistrationServiceCallback asynchronousServiceCallback = new TPTRegistrationServiceCallback(sharedPreferences);
                    asynchronousServiceCallback.setPostSuccessAction(new Action() {
                        @Override
                        public void execute() {
                            launchSavePoiToMyPlaces(markerPoiItem);
                        }
                    });

                    TPTRegistrationAPI.register(loggedInUser.getCustKey(), paidFlag, clubNumber, asynchronousServiceCallback);
                } else {
                    launchSavePoiToMyPlaces(markerPoiItem);
                }
            } else {
                // Ask the user to log in first.
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.login_alert_dialog_message, getString(R.string.my_places))
                        .cancelable(false)
                        .positiveText(R.string.login)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Request code 1 is matched in onActivityResult after the login
                                // screen returns.
                                startActivityForResult(new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT"), 1);
                            }

                        })
                        .show();
            }
        }
    }

    protected abstract void updateSaveButtonLabel();

    protected void triggerDirections() {
        // With callbacks present the activity handles directions and the loading check below is
        // skipped.
        if (moreInfoCallbacks != null) {
            moreInfoCallbacks.onDirections(markerPoiItem.getPoi());

        } else {
            if (!fullScreenProgressIndicator.isShown()) {
                String poiId = markerPoiItem.getPoi().getId();
                String poiType = markerPoiItem.getPoi().getType();

                Bundle result = new Bundle();
                result.putBoolean(HAS_ROUTE_TO_POIITEMID, true);
                result.putString(ROUTE_TO_POIITEMID, poiId);
                result.putString(ROUTE_TO_POITYPE, poiType);

                // The parent gets the poi id and type under the route keys; the fragment then
                // removes itself from the back stack.
                sendMessageBundleToParentContainer(result);

                try {
                    // popMeOffBackStack can throw IllegalStateException; it is swallowed and the
                    // fragment stays where it is.
                    popMeOffBackStack();
                } catch (IllegalStateException e) {
                    // The back stack can't be popped at this point; ignore.
                }
            }
        }
    }

    protected void triggerBookNow(boolean allowBookIfLoading) {
        // allowBookIfLoading lets callers skip the loading check; the book button always passes
        // false.
        if (!fullScreenProgressIndicator.isShown() || allowBookIfLoading) {
            String reservationString = getResources().getString(R.string.reservation);
            // This branch and the fallback below query BookingService again instead of using the
            // cached booking fields.
            if (isHertz) {
                String hertzTag = getFragmentTagName(HotelReservationFragment.class);
                HertzReservationFragment hertzFragment = HertzReservationFragment.newInstance(hertzTag, markerPoiItem,
                        reservationString, markerPoiItem.getPoi().getName(), BookingService.getProvider(),
                        BookingService.getMobileSRC(), BookingService.getVendorId(markerPoiItem.getPoi()),
                        BookingService.getDomain(), true);

                addChildBackFragment(hertzFragment, hertzTag);

            } else {
                // So we know if the class implements the MoreInfoCallbacks.
                if (moreInfoCallbacks != null && moreInfoCallbacks.showHandleBook()) {
                    // Only this activity path receives the booking fields cached in onCreate.
                    String hotelName = markerPoiItem.getPoi().getName();
                    moreInfoCallbacks.onBookHotel(reservationString, hotelName, markerPoiItem, bookingProvider, bookingMobileSRC, bookingVendorId, bookingDomain);
                } else {
                    String hotelName = markerPoiItem.getPoi().getName();
                    String hotelTag = getFragmentTagName(HotelReservationFragment.class);
                    HotelReservationFragment reserveFragment = HotelReservationFragment.newInstance(hotelTag, reservationString, hotelName, markerPoiItem,
                            true, BookingService.getProvider(), BookingService.getMobileSRC(), BookingService.getVendorId(markerPoiItem.getPoi()),
                            BookingService.getDomain());

                    addChildBackFragment(reserveFragment, hotelTag);
                }
            }
        }
    }

    private void displayBookingButtonIfApplicable() {
        // Nothing changes unless BookingService.shouldBook() is true, so the button keeps the GONE
        // set in onViewCreated. A LODGGING item with an empty getPricelineID() value stays hidden
        // and one with a value is shown, a HERTZ_CAR item is shown with no id check, and the
        // selected club "285" never shows it.
        if (BookingService.shouldBook()) {
            isHertz = markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code);
            boolean isHotel = markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code);
            String selectedClub = Club.getInstance(getActivity()).getClubcode();

            if ((isHotel || isHertz) && !"285".equalsIgnoreCase(selectedClub)) {

                if (isHotel) {
                    if (Strings.isEmpty(markerPoiItem.getPoi().getPricelineID())) {
                        btnBook.setVisibility(View.GONE);
                    } else {
                        btnBook.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnBook.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    // ===========
    // Save to My Places after login.
    // ===========

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callOnClick runs triggerSaveToMyPlaces again, now with a logged-in user; btnSave only
        // exists when showButtonBar was true.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                btnSave.callOnClick();
            }
        }
    }

    /**
     * Shows the save/unsave dialog for the given place.
     */
    private void launchSavePoiToMyPlaces(Object placeToBeSaved) {
        // Takes an Object so one method serves both item types; any other type, or a detached
        // fragment, shows nothing.
        MyPlacesSaveUnsaveDialogFragment saveUnsave_fragment = null;
        if (placeToBeSaved instanceof MarkerPoiItem) {
            MarkerPoiItem poiItem = (MarkerPoiItem) placeToBeSaved;
            saveUnsave_fragment = MyPlacesSaveUnsaveDialogFragment.newInstance(poiItem.getPoi().getId(), poiItem.getPoi().getType(), poiDatastore);
        } else if (placeToBeSaved instanceof GeocodedLocation) {
            saveUnsave_fragment = MyPlacesSaveUnsaveDialogFragment.newInstance((GeocodedLocation) placeToBeSaved, poiDatastore);
        }

        if (saveUnsave_fragment != null && isAdded()) {
            try {
                // show can throw IllegalStateException; it is swallowed, so the dialog is simply
                // not shown.
                saveUnsave_fragment.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
            } catch (IllegalStateException e) {
                // The dialog can't be shown at this point; ignore.
            }
        }
    }

    /**
     * Sets the correct visibility for the webview and buttonbar based on the
     * lastWebError value.
     */
    private void updateWebViewVisibility() {

        // The button bar is only made visible here, and only when showButtonBar is true; an error
        // hides the web view but leaves the bar as it was.
        if (lastWebError == null) {
            detailsWebView.setVisibility(View.VISIBLE);
            if (showButtonBar) {
                btnBar.setVisibility(View.VISIBLE);
            }
        } else {
            detailsWebView.setVisibility(View.GONE);
        }
    }

    protected void askLaunchCallAction(String url) {

        // Both branches store url in phoneCallUrl; without permission the dialog is deferred to
        // onRequestPermissionsResult, matched by request code 8113.
        if (!PermissionsUtil.hasPhoneCallPermissions(getContext())) {

            // request the required permission(s)
            phoneCallUrl = url;
            PermissionsUtil.requestPermissions(this, 8113, false, false, false, true);
        } else {
            // we have the required permissions. Proceed as usual
            phoneCallUrl = url;
            showAskLaunchCallAction(phoneCallUrl);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 8113:
                // On grant the stored phoneCallUrl is shown for confirmation; on denial the user
                // is notified and nothing is dialled.
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.CALL_PHONE)) {
                    showAskLaunchCallAction(phoneCallUrl);
                } else {
                    PermissionsUtil.notifyNoCallPermission(getActivity());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showAskLaunchCallAction(final String url) {

        // Only the "tel:" prefix is removed for display; the rest is shown as the page wrote it.
        String phoneNumber = url.replace("tel:", "");

        String confirm = getString(R.string.call) + " " + phoneNumber + " ?";

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(confirm)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Dialling only happens after the user confirms.
                        launchCallAction(url);
                    }
                })
                .show();
    }

    private void launchCallAction(String url) {
        // send user to Dialer...
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Keeps only digits, plus signs and '|' characters, so the letters of the old prefix go
        // too: "tel:(012) 345-6789" becomes "tel:0123456789".
        callIntent.setData(Uri.parse("tel:" + url.replaceAll("[^0-9|\\+]", "")));
        // ACTION_CALL dials directly and needs the CALL_PHONE permission checked in
        // askLaunchCallAction.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Builds the url used to load TimeOutWebView control.
     */
    private String getDetailsUrl() {

        // appendPath and appendQueryParameter percent-encode their values, so ids with spaces or
        // symbols keep their meaning in the URL.
        Uri.Builder uri = new Uri.Builder();

        String clubCode = Club.getInstance(getActivity()).getClubcode();
        // A default locale language of "en" gives "EN".
        String language = Locale.getDefault().getLanguage().toUpperCase();

        uri.scheme("https");
        uri.encodedAuthority("www.motorclub.example");
        uri.appendPath("travelinfo");
        uri.appendPath("itemdetails");
        uri.appendPath("detail");
        uri.appendPath("hotels");
        uri.appendPath("test.html");

        uri.appendQueryParameter("detailtype", markerPoiItem.getPoi().getType());
        uri.appendQueryParameter("id", markerPoiItem.getPoi().getId());
        uri.appendQueryParameter("direct", "Y");
        uri.appendQueryParameter("club", clubCode);
        uri.appendQueryParameter("appid", getAppId());
        uri.appendQueryParameter("lang", language);
        uri.appendQueryParameter("devicetype", ANDROID_PHONE);

        String saved = "N";
        // saved is "Y" only when the poi object is a MyPlace.
        if (markerPoiItem.getPoi() instanceof MyPlace) saved = "Y";

        uri.appendQueryParameter("saved", saved);

        Uri theUri = uri.build();

        return theUri.toString();
    }

    @Override
    public void onMyPlacesChanged(LatLng latLng, final String poiId, final String poiType, MyPlaceAction action, String label) {

        // Reloads markerPoiItem from the repository by id and type and refreshes the save label,
        // showing "Save Error" when either key is empty or no item is found.
        class UpdateWebViewAfterSavePoi implements Runnable {
            public void run() {

                if (Strings.notEmpty(poiId) && Strings.notEmpty(poiType)) {
                    markerPoiItem = markerPoiItemsRepo.getMarkerPoiItem(poiId, poiType);
                    if (markerPoiItem != null) {
                        updateSaveButtonLabel();
                    } else {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), "Save Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Save Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Allow dialog to go away and wait a bit before refreshing the save button label.
        final int DELAY = 200;
        // new Handler() binds to the calling thread's Looper, so the runnable runs on that thread
        // 200 ms later.
        Handler handler = new Handler();
        handler.postDelayed((new UpdateWebViewAfterSavePoi()), DELAY);
    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {
        // Ignore, MoreInfo does not include place search.
    }
    /**
     * The list form of the change event is ignored; only the id-based overload reloads the item.
     */
    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces) {

    }

}
