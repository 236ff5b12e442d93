/*
 * Runs the app's home menu screen. It inflates the map, hotels, restaurants, drive trips and
 * travel guides sections plus the profile, search and settings icons, and sends each tap through a
 * tag log and then launchAction, which opens a child fragment in the container activity, posts it
 * a data bundle, or reveals the map. Alongside this it keeps lastLatLng current: onStart checks
 * permissions, connects the Google location client, takes the last known fix and reverse geocodes
 * it off the main thread to label the city. Search, restaurants and hotels read lastLatLng, and a
 * search suggestion broadcast can overwrite it. Profile, my places and my trips need a customer
 * key; without one they go through a shared login dialog, and onActivityResult resumes them by
 * request code. The container activity and map reveal must be set through the setters before taps
 * arrive, and the host must implement AAAMapsApplication before onCreate runs.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.mainmenuv2;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.drivetripsv2.DriveTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hotelsv2.HotelsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2.RestaurantsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.settingsv2.SettingsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.travelguidesv2.TravelGuidesFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2Callback;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.MapRevealV2;
import com.jalrazo.android.aaamapsv2.enumsv2.LaunchActionV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.hotelsv2.HotelsNearMeRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.restaurantsv2.RestaurantsNearMeRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.SimpleSpanBuilderV2;
import com.jalrazo.android.aaamapsv2.utilsv2.StateAbbreviationV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.Utils;

import java.io.IOException;
import java.util.List;

public class MainMenuFragmentV2 extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Receives the search suggestion the user picked
    BroadcastReceiver searchedAddressReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so suggestions that are broadcast while
        // the fragment is paused are never delivered here.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is dropped. handleBundle also checks the launch tag, so
            // suggestions started elsewhere are ignored.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                handleBundle(bundle);
            }
        }
    };
    /**
     * Cached customer key. Every login-gated path reads it again from User before deciding,
     * because login can change it between taps.
     */
    String custKey;
    /**
     * Read by the login dialog's button callbacks when they are clicked. displayLoginDialog
     * changes it only for the my trips and my places actions, so a profile login logs whatever
     * value it last held.
     */
    String launchPage = "logTTPEntryPageView";  // Default until the user clicks on an item that changes it

    /**
     * Keys of the boolean bundles posted to the container activity when the user picks Login or
     * Cancel in the login dialog.
     */
    public static final String LOGIN_LAUNCHED_MAIN_MENU = "LOGIN_LAUNCHED_MAIN_MENU";
    public static final String LOGIN_CANCELED_MAIN_MENU = "LOGIN_CANCELED_MAIN_MENU";


    // layout
    ImageView profileIcon;
    ImageView settingsIcon;
    ImageView searchIcon2;
    TextView cityName;
    ImageView mapSection;
    ImageView hotelsSection;
    TextView hotelsTitle;
    TextView hotelsSubTitle;
    ImageView restaurantsSection;
    TextView restaurantsTitle;
    TextView restaurantsSubTitle;
    ImageView driveTripsSection;
    TextView driveTripsTitle;
    TextView driveTripsSubTitle;
    ImageView travelGuidesSection;
    TextView travelGuidesTitle;
    TextView travelGuidesSubTitle;
    ProgressBar restaurantLoadWaitSpinner;
    ProgressBar hotelLoadWaitSpinner;

    // location services
    GoogleApiClient googleApiClient;
    /**
     * Shared repositories taken from the application context in onCreate. Each stays null if the
     * registered object is not of the expected type.
     */
    RestaurantsNearMeRepoV2 restaurantsNearMeRepoV2;
    HotelsNearMeRepoV2 hotelsNearMeRepoV2;

    /**
     * Current position shared by the search, restaurants and hotels actions. It is set from the
     * device's last known location or from a picked search suggestion, and it stays null until one
     * of these arrives.
     */
    LatLng lastLatLng;
    /**
     * Raw fix from the fused location API. Only its latitude and longitude are copied into
     * lastLatLng.
     */
    Location lastLocation;

    /**
     * Public position constants. Nothing in this class reads them.
     */
    public static final int DIRECTIONS_POSITION = 4;
    public static final int DRIVETRIPS_POSITION = 5;
    public static final int TRAVELGUIDES_POSITION = 6;
    public static final int MYPLACES_POSITION = 7;
    public static final int MYTRIPS_POSITION = 8;

    /**
     * Container that hosts the child fragments and receives data bundles. It must be set through
     * setBaseParentContainerActivity before any section or toolbar tap, because most launch paths
     * dereference it.
     */
    private BaseParentContainerActivity baseParentContainerActivity;

    /**
     * Optional. The MAPS action does nothing while this is null.
     */
    private MapRevealV2 mapReveal;

    private Toolbar toolbarHeader;

    /**
     * Created on the first login prompt and reused afterwards, so at most one instance exists per
     * fragment.
     */
    private MaterialDialog loginDialog;

    /**
     * Request code for the login activity. It is read inside the positive-button callback at click
     * time, so the shared dialog always starts the login for the most recent launch action.
     */
    private int loginDialogLaunchAction;

    /**
     * Request codes for login and result routing in onActivityResult. The values 12, 13 and 14
     * must stay distinct from each other and from other request codes used by this fragment.
     */
    public static int LAUNCH_ACTION_PROFILE = 12;
    public static int LAUNCH_ACTION_MY_PLACES = 13;
    public static int LAUNCH_ACTION_MY_TRIPS = 14;
    /**
     * Launch tags from the last my places and my trips requests. They are kept so onActivityResult
     * can repeat the request after a successful login.
     */
    String lastLaunchMyPlacesTagStr = null;
    String lastLaunchMyTripsTagStr = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The Google API client is built here but is connected only from refreshLocation or after
        // the location permission is granted, and onStop disconnects it.
        super.onCreate(savedInstanceState);

        // 3rd Party API hooks
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Signed-in users get their saved places loaded as soon as the menu is created. An empty
        // key skips the load.
        custKey = User.getInstance(getActivity()).getCustKey();

        if (!Strings.isEmpty(custKey)) {
            MyPlacesAPI.loadMyPlacesAPI(getContext(), custKey);
        }


        // Repositories
        if (getAAAaaMapsApplicationContext().getMarkerPoiItemsRepo(RestaurantsNearMeRepoV2.class.getSimpleName())
                instanceof RestaurantsNearMeRepoV2) {
            // Repositories are looked up by simple class name and cast only after the instanceof
            // check, so a missing or mismatched entry leaves the field null rather than throwing a
            // ClassCastException.
            restaurantsNearMeRepoV2 = (RestaurantsNearMeRepoV2) getAAAaaMapsApplicationContext()
                    .getMarkerPoiItemsRepo(RestaurantsNearMeRepoV2.class.getSimpleName());
        }

        if (getAAAaaMapsApplicationContext().getMarkerPoiItemsRepo(HotelsNearMeRepoV2.class.getSimpleName())
                instanceof HotelsNearMeRepoV2) {
            hotelsNearMeRepoV2 = (HotelsNearMeRepoV2) getAAAaaMapsApplicationContext()
                    .getMarkerPoiItemsRepo(HotelsNearMeRepoV2.class.getSimpleName());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Search results come back over a local broadcast with this action. launchAction SEARCH
        // starts that round trip.
        IntentFilter searchedAddressFilter = new IntentFilter("SEARCH_SUGGESTION");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchedAddressReceiver, searchedAddressFilter);

        IntentFilter locationPermissionFilter = new IntentFilter("REQUEST_CODE_ASK_PERMISSIONS_LOCATION");
        // Another component can broadcast this action after it handles a location permission
        // request; the receiver then runs refreshLocation again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationPermissionReceiver, locationPermissionFilter);
    }

    @Override
    public void onPause() {
        // Unregistering here keeps the registrations paired with onResume, so no receiver is
        // registered twice or left behind.
        super.onPause();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchedAddressReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationPermissionReceiver);
    }

    @Override
    public void onStart() {
        // refreshLocation runs on each start, so a denied permission is requested again every time
        // the fragment becomes visible.
        super.onStart();

        refreshLocation();
    }

    /**
     * Re-runs the whole permission and location flow whenever the permission broadcast arrives.
     */
    BroadcastReceiver locationPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLocation();
        }
    };

    /**
     * Refreshes the current location. Location and storage permissions are requested first
     * if they have not been granted yet.
     */
    private void refreshLocation() {
        // request permissions if we have none
        if (!PermissionsUtil.hasLocationPermissions(getContext()) && !PermissionsUtil.hasStoragePermissions(getContext())) {
            // Both are missing, so both are requested in one prompt with request code 8111, which
            // onRequestPermissionsResult handles. The first two flags follow the branches: the
            // first is set when location is missing and the second when storage is missing.
            PermissionsUtil.requestPermissions(this, 8111, true, true, false, false);
        }

        // request location permissions if just that is denied
        else if (!PermissionsUtil.hasLocationPermissions(getContext())) {
            PermissionsUtil.requestPermissions(this, 8111, true, false, false, false);
        }

        // request storage permissions if just that is denied
        else if (!PermissionsUtil.hasStoragePermissions(getContext())) {
            PermissionsUtil.requestPermissions(this, 8111, false, true, false, false);
        }

        // we should have all the permissions necessary for the app to continue
        else {
            // user has permissions for location
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                // An unconnected client is connected first. The fix is then read in onConnected,
                // because getLastLocation needs a connected client.
                googleApiClient.connect();
            } else {
                // Reached when the client is already connected, and also when it is null.
                updateLastLocation();
            }
        }
    }

    /**
     * Handles processing the users acceptance or rejection of the requested permissions after the
     * user clicks on the applicable permission request actions. If the user denies these permissions, then
     * they will continue to be asked after the onStart method is called.
     *
     * @param requestCode  permission request code.
     * @param permissions  requested permissions.
     * @param grantResults permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only code 8111 is handled here. Location and storage are checked independently, so one
        // result can both connect the client and trigger the shared-content retest.
        switch (requestCode) {
            case 8111:
                // check for location permissions
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The client may be missing if this callback comes before onCreate has built
                    // it, so it is built again with the same APIs and listeners.
                    if (googleApiClient == null) {
                        googleApiClient = new GoogleApiClient.Builder(getActivity())
                                .addConnectionCallbacks(this)
                                .addOnConnectionFailedListener(this)
                                .addApi(LocationServices.API)
                                .build();
                    }
                    // connect to google api client to acquire the user's current location.
                    googleApiClient.connect();
                }

                // check for storage permissions
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The retest needs both read and write storage granted. It is posted to the
                    // main looper so it runs after this callback returns. The host activity is
                    // fetched and cast again inside the Runnable.
                    if (getActivity() instanceof AAAMapsActivityV2Callback) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AAAMapsActivityV2Callback callback =
                                        (AAAMapsActivityV2Callback) getActivity();
                                callback.retestEvaluateSharedContentIfApplicable();
                            }
                        });
                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    // location api listeners

    /**
     * Once connected, the last location of the user is acquired and geocoded to update the
     * city name.
     *
     * @param bundle location bundle data.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs after connect() succeeds. This is the asynchronous half of refreshLocation's
        // connect path.
        updateLastLocation();
    }

    /**
     * Reads the fused last known location and starts reverse geocoding. Without location
     * permission, or when no fix is cached (getLastLocation returns null), lastLatLng and the city
     * label stay as they were. A SecurityException is printed and ignored.
     */
    private void updateLastLocation() {
        if (PermissionsUtil.hasLocationPermissions(getContext())) {
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if (lastLocation != null) {
                    lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    geoCodeLatLng(lastLatLng);
                }
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * Method takes a latitude and longitude as an input, and returns an Address
     * Subclass. The Address subclass holds the address components we are interested in (ex. City).
     * The returned Address subclass is delivered to onPostExecute and is used to updated the
     * cityName component.
     *
     * @param latLng latitude & longitude that we are geocoding.
     */
    private void geoCodeLatLng(@NonNull LatLng latLng) {
        // The geocoder lookup is blocking I/O, so it runs in doInBackground, and the resulting
        // Address is handed to onPostExecute on the main thread to update cityName.
        AsyncTask<LatLng, String, Address> latLngGeoCoder = new AsyncTask<LatLng, String, Address>() {
            @Override
            protected Address doInBackground(LatLng... params) {
                Address geoCodedAddress = null;
                if (params != null && params.length > 0) {
                    LatLng latLngToGeoCode = params[0];
                    // The context is read on the background thread, when the task runs.
                    Geocoder geocoder = new Geocoder(getContext());

                    List<Address> addresses;
                    try {
                        // Asks for at most one result. An I/O failure is treated the same as no
                        // result.
                        addresses = geocoder.getFromLocation(latLngToGeoCode.latitude,
                                latLngToGeoCode.longitude, 1);
                    } catch (IOException ioException) {
                        // Catch network or other I/O problems.
                        ioException.printStackTrace();
                        addresses = null;
                    }

                    // Null or empty results give a null Address, and onPostExecute then leaves the
                    // label unchanged.
                    if (addresses != null && addresses.size() > 0) {
                        geoCodedAddress = addresses.get(0);
                    }
                }

                return geoCodedAddress;
            }

            // we want to get the Locality  & AdminArea from the address object, which we can then
            // place on the cityName text view. Note that the AdminArea is abbreviated using the
            // StateAbbreviation Repository when an abbreviation is known.
            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);

                // Example: locality L with an admin area that the abbreviation lookup maps to S
                // gives "L (S)", with the bracketed part drawn at half size. An unknown area shows
                // its full name in the brackets, and a missing locality leaves only the bracketed
                // part.
                if (address != null) {
                    SimpleSpanBuilderV2 spanBuilderV2 = new SimpleSpanBuilderV2();

                    if (address.getLocality() != null) {
                        spanBuilderV2.append(address.getLocality());
                    }

                    if (address.getAdminArea() != null) {
                        String state = StateAbbreviationV2.getInstance()
                                .getStateAbbreviation(address.getAdminArea());

                        if (state != null) {
                            spanBuilderV2.append(" (" + state + ")",
                                    new RelativeSizeSpan(0.5f));
                        } else {
                            spanBuilderV2.append(" (" + address.getAdminArea() + ")",
                                    new RelativeSizeSpan(0.5f));
                        }
                    }

                    // This writes to cityName, a view set in onCreateView.
                    cityName.setText(spanBuilderV2.build());
                }
            }
        };

        // Each call starts a separate task, and each result overwrites the label when it arrives.
        latLngGeoCoder.execute(latLng);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged. The next onStart calls refreshLocation again,
        // which reconnects the client if it is not connected.
        Log.d("LOCMM", "Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("LOCMM", "Connection Failed");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the connect calls; the next onStart reconnects through refreshLocation.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }


    // Main layout

    /**
     * Inflates the menu and wires up its sections.
     *
     * @param inflater  main inflater.
     * @param container parent view group.
     * @param savedInstanceState saved state.
     * @return the inflated menu view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the fragment manager adds the
        // returned root.
        View rootView = inflater.inflate(R.layout.fragment_home_menu_v2, container, false);
        final Typeface typeFaceLatoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());
        final Typeface typeFaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        final Typeface typeFaceLatoLight = TypeFaceHelperV2.getTypeFaceLatoLight(getContext());

        toolbarHeader = rootView.findViewById(R.id.toolbarHeader);

        // The close icon delegates to the container activity, so baseParentContainerActivity must
        // already be set when it is tapped.
        toolbarHeader.setNavigationIcon(R.drawable.x_icon_white);
        toolbarHeader.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseParentContainerActivity.closeActivity();
            }
        });

        // main title
        ((TextView) rootView.findViewById(R.id.mainTitle)).setTypeface(typeFaceLatoHeavy);

        // load spinners
        restaurantLoadWaitSpinner = rootView.findViewById(R.id.restaurantLoadWaitSpinner);
        hotelLoadWaitSpinner = rootView.findViewById(R.id.hotelLoadWaitSpinner);

        // profile icon
        profileIcon = rootView.findViewById(R.id.profileIcon);
		// The member-features switch decides once per view creation whether profile is reachable.
		// When it is off, the icon is removed from the layout.
		if (AppPreferencesV2.memberFeaturesOn) {
			profileIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPProfile");

					// Ask for a login
                    custKey = User.getInstance(getActivity()).getCustKey();
                    // The key is read again at tap time. Signed-in users go straight to the
                    // profile options; others see the login dialog with request code 12.
                    if (!Strings.isEmpty(custKey)) {
                        launchAction(LaunchActionV2.PROFILE, null);
                    } else {
                        displayLoginDialog(LAUNCH_ACTION_PROFILE, MainMenuFragmentV2.class.getSimpleName());
                    }
				}
			});
		} else
		{
			// GONE rather than INVISIBLE, so the icon also takes no space in the header.
			profileIcon.setVisibility(View.GONE);
		}


        // search icon2
        searchIcon2 = rootView.findViewById(R.id.searchIcon2);
        // Search always uses the map-location variant, which passes the current lastLatLng
        // (possibly null) to the container.
        searchIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPAddressSearch");
                launchAction(LaunchActionV2.SEARCH, "LAUNCH_SEARCH_MAP_LOCATION");
            }
        });

        // settings icon
        settingsIcon = rootView.findViewById(R.id.settingsIcon);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPSettings");
                launchAction(LaunchActionV2.SETTINGS, null);
            }
        });

        // city location
        cityName = rootView.findViewById(R.id.cityName);
        cityName.setTypeface(typeFaceLatoLight);

        // hotels section
        hotelsSection = rootView.findViewById(R.id.hotelsSection);
        // Each section gets a ripple overlay image from ViewUtilsV2 and a click listener that logs
        // a tag before launching. The title and subtitle fonts are the heavy and regular typefaces
        // loaded above.
        ViewUtilsV2.setRippleImage(getContext(), hotelsSection, R.drawable.hotels_near_me_overlay);
        hotelsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPHotelsNearMe");
                launchAction(LaunchActionV2.HOTELS, null);
            }
        });
        hotelsTitle = rootView.findViewById(R.id.hotelsTitle);
        hotelsTitle.setTypeface(typeFaceLatoHeavy);
        hotelsSubTitle = rootView.findViewById(R.id.hotelsSubTitle);
        hotelsSubTitle.setTypeface(typeFaceLatoRegular);

        // restaurants section
        restaurantsSection = rootView.findViewById(R.id.restaurantsSection);
        ViewUtilsV2.setRippleImage(getContext(), restaurantsSection, R.drawable.restaurants);
        restaurantsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPRestaurantsNearMe");
                launchAction(LaunchActionV2.RESTAURANTS, null);
            }
        });
        restaurantsTitle = rootView.findViewById(R.id.restaurantsTitle);
        restaurantsTitle.setTypeface(typeFaceLatoHeavy);
        restaurantsSubTitle = rootView.findViewById(R.id.restaurantsSubTitle);
        restaurantsSubTitle.setTypeface(typeFaceLatoRegular);

        // drive trips section
        driveTripsSection = rootView.findViewById(R.id.driveTripsSection);
        ViewUtilsV2.setRippleImage(getContext(), driveTripsSection, R.drawable.drive_trips);
        driveTripsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPDriveTrips");
                launchAction(LaunchActionV2.DRIVE_TRIPS, null);
            }
        });
        driveTripsTitle = rootView.findViewById(R.id.driveTripsTitle);
        driveTripsTitle.setTypeface(typeFaceLatoHeavy);
        driveTripsSubTitle = rootView.findViewById(R.id.driveTripsSubTitle);
        driveTripsSubTitle.setTypeface(typeFaceLatoRegular);

        // travel guides section
        travelGuidesSection = rootView.findViewById(R.id.travelGuidesSection);
        ViewUtilsV2.setRippleImage(getContext(), travelGuidesSection, R.drawable.travel_guides);
        travelGuidesSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPTravelGuides");
                launchAction(LaunchActionV2.TRAVEL_GUIDES, null);
            }
        });
        travelGuidesTitle = rootView.findViewById(R.id.travelGuidesTitle);
        travelGuidesTitle.setTypeface(typeFaceLatoHeavy);
        travelGuidesSubTitle = rootView.findViewById(R.id.travelGuidesSubTitle);
        travelGuidesSubTitle.setTypeface(typeFaceLatoRegular);

        // map section
        mapSection = rootView.findViewById(R.id.mapSection);
        ViewUtilsV2.setRippleImage(getContext(), mapSection, R.drawable.home_page_map);
        // The map section has no title views; a tap only logs and asks the map reveal to show the
        // map.
        mapSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPMap");
                launchAction(LaunchActionV2.MAPS, null);
            }
        });

        return rootView;
    }

    /**
     * This method will display the login dialog with a message built from the
     * passed in launch action.
     * @param launchAction - The project specific launch action for navigation
     * @param launchTag - Optional launch tag
     */
    private void displayLoginDialog(final int launchAction, final String launchTag) {
        // Login is handled by another activity found by this intent action. resolveActivity checks
        // that some installed activity handles it before the dialog offers Login.
        Intent signUpIntent = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");

        final Intent loginAppIntent = signUpIntent;
        // When nothing resolves the login action, a plain message dialog is shown in place of the
        // login prompt, and no login is started.
        if (signUpIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Build the login resource and launch page.
            int loginType = R.string.profile_options;
            // Picks the message resource and analytics page from the launch action. Example: code
            // 14 yields my_trips and logTTPSavedTripsPageView, code 13 yields my_places and
            // logTTPSavedPlacesPageView, and 12 keeps profile_options.
            if (LAUNCH_ACTION_MY_TRIPS == launchAction) {
                loginType = R.string.my_trips;
                launchPage = "logTTPSavedTripsPageView";
            } else if (LAUNCH_ACTION_MY_PLACES == launchAction) {
                loginType = R.string.my_places;
                launchPage = "logTTPSavedPlacesPageView";
            }
            // The dialog is built once and reused. Later calls replace its message text and the
            // launch action that the Login button reads at click time.
            loginDialogLaunchAction = launchAction;
            // Built only once. The callbacks capture loginAppIntent from the first call, which is
            // equivalent on later calls because the intent action is fixed.
            if (loginDialog == null) {
                    loginDialog = new MaterialDialog.Builder(getActivity())
                            .content(R.string.login_alert_dialog_message, getString(loginType))
                            .cancelable(false)
                            .positiveText(R.string.login)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void
                                onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                                    // Order: log, tell the container a login was launched, then
                                    // start the login activity with the current launch action as
                                    // request code, so onActivityResult can resume the right flow.
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), launchPage, "TTPLogin");

                                    Bundle loginLaunched = new Bundle();
                                    loginLaunched.putBoolean(LOGIN_LAUNCHED_MAIN_MENU, true);
                                    baseParentContainerActivity.onDataBundleMessage(loginLaunched);
                                    // The request code is read from the field at click time, not
                                    // from the value captured when the dialog was built.
                                    startActivityForResult(loginAppIntent, loginDialogLaunchAction);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                                    // Cancel only logs and notifies the container. No activity is
                                    // started, so onActivityResult is not involved.
                                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), launchPage, "TTPLoginCancel");
                                    Bundle loginCanceled = new Bundle();
                                    loginCanceled.putBoolean(LOGIN_CANCELED_MAIN_MENU, true);
                                    baseParentContainerActivity.onDataBundleMessage(loginCanceled);
                                }
                            })
                            .build();
            } else {
                // Reuse path: only the message text is refreshed here; loginDialogLaunchAction and
                // launchPage were already updated above.
                loginDialog.setContent(R.string.login_alert_dialog_message, getString(loginType));
            }
            // The isShowing check avoids calling show twice when a second prompt comes while the
            // dialog is already up.
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            // The dialog is non-cancelable, so the user must press OK to dismiss it.
            new MaterialDialog.Builder(getActivity()).content(R.string.mytrips_no_login_message)
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a canceled or failed login leaves the menu as it was. The
        // profile path also needs member features on and a non-empty customer key after the login.
        if (requestCode == LAUNCH_ACTION_PROFILE && resultCode == Activity.RESULT_OK) {
            if (AppPreferencesV2.memberFeaturesOn) {
                // The login action was completed successfully.  Handle that here.
                custKey = User.getInstance(getActivity()).getCustKey();
                if (!Strings.isEmpty(custKey)) {
                    // After a successful login the booking provider is refreshed and saved places
                    // are reloaded before the profile options are shown.
                    BookingService.refreshBookingProvider(getContext());

                    //Login was successful, reload my places.
                    MyPlacesAPI.loadMyPlacesAPI(getContext(), custKey);

                    // User is logged in at this time. Show the profile options.
                    launchAction(LaunchActionV2.PROFILE, null);
                }
            }

        } else if (requestCode == LAUNCH_ACTION_MY_PLACES && resultCode == Activity.RESULT_OK) {
            // Repeats the pending request with back stack enabled and the stored tag.
            // launchMyPlaces checks the key again, so if login produced no key the dialog appears
            // again.
            launchMyPlaces(true, lastLaunchMyPlacesTagStr);
        } else if (requestCode == LAUNCH_ACTION_MY_TRIPS && resultCode == Activity.RESULT_OK) {
            launchMyTrips(true,  lastLaunchMyTripsTagStr);
        }
    }

    /**
     * Simple user options for profile icon
     */
    private void showProfileOptions() {
        // The container activity and a host are both needed, for the child fragments and for the
        // dialog builder. If either is missing the call does nothing.
        if (baseParentContainerActivity == null || getActivity() == null) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.profile_options)
                .negativeText(R.string.close)
                .items(R.array.home_profile_items_v2)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Positions follow the order in the home_profile_items_v2 array: 0 opens
                        // saved places, 1 opens saved trips, and any other position does nothing.
                        // Both open without a back stack entry.
                        if(which == 0) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPSavedPlaces");
                            launchMyPlaces(false, MainMenuFragmentV2.class.getSimpleName());
                        } else if (which == 1) {
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPEntryPageView", "TTPSavedTrips");
                            launchMyTrips(false, MainMenuFragmentV2.class.getSimpleName());
                        }
                    }
                });
        builder.show();
    }

    /**
     * Public function to allow parent container access to launch my places
     * @param addBack - true if we need to add back stack, false otherwise.
     */
    public void launchMyPlaces(boolean addBack, String launchTag) {
        // The tag is stored before the key check, so a login started from here can replay the same
        // request in onActivityResult.
        lastLaunchMyPlacesTagStr = launchTag;
        custKey = User.getInstance(getActivity()).getCustKey();
        // User is logged in at this time. Show the overlay.
        if (!Strings.isEmpty(custKey)) {
            launchMyPlacesFinal(addBack);
        } else {
            displayLoginDialog(LAUNCH_ACTION_MY_PLACES, lastLaunchMyPlacesTagStr);
        }
    }

    // Adds the my places fragment to the container
    private void launchMyPlacesFinal(boolean addBack) {
        // My places and my trips share the MyPlacesMyTripsFragmentV2 tag, so they occupy the same
        // container slot. They differ in the state string and in the two trailing flags, which are
        // swapped.
        String tagName = baseParentContainerActivity.getFragmentTagName(MyPlacesMyTripsFragmentV2.class);
        MyPlacesMyTripsFragmentV2 myPlacesMyTripsFragment = MyPlacesMyTripsFragmentV2.newInstance
                (null, tagName, "MY_PLACES_STATE", false, true);

        // addBack decides whether the container adds a back stack entry: a replay after login
        // passes true, and the profile menu passes false.
        baseParentContainerActivity.addChildBackFragment(myPlacesMyTripsFragment, tagName, addBack);
    }

    /**
     * Public function to allow parent container access to launch my trips
     * @param addBack - true if we need to add back stack, false otherwise.
     */
    public void launchMyTrips(boolean addBack, String launchTag) {
        // Same flow as launchMyPlaces, with the my trips request code and state.
        lastLaunchMyTripsTagStr = launchTag;
        custKey = User.getInstance(getActivity()).getCustKey();
        // User is logged in at this time. Show the overlay.
        if (!Strings.isEmpty(custKey)) {
            launchMyTripsFinal(addBack);
        } else {
            displayLoginDialog(LAUNCH_ACTION_MY_TRIPS, lastLaunchMyTripsTagStr);
        }
    }

    // Adds the my trips fragment to the container
    private void launchMyTripsFinal(boolean addBack) {
        String tagName = baseParentContainerActivity.getFragmentTagName(MyPlacesMyTripsFragmentV2.class);
        MyPlacesMyTripsFragmentV2 myPlacesMyTripsFragment = MyPlacesMyTripsFragmentV2.newInstance
                (null, tagName, "MY_TRIPS_STATE", true, false);

        baseParentContainerActivity.addChildBackFragment(myPlacesMyTripsFragment, tagName, addBack);
    }

    /**
     * This method launches the corresponding callback to the user's selected action. The flow is a
     * bit different when it comes to retrieving restaurants/hotels near me. Specifically, the user's
     * current location has to be retrieved first. Furthermore, this task can take up a bit of time, hence
     * the progress bar that waits on the Restaurant/Hotels near me category.
     *
     * @param launchAction requested action.
     * @param locationType search launch type, used by the search action.
     */
    private void launchAction(LaunchActionV2 launchAction, String locationType) {
        // SEARCH and MAPS message the container or the map reveal. SETTINGS, DRIVE_TRIPS and
        // TRAVEL_GUIDES add a child fragment. RESTAURANTS and HOTELS need a location first, and
        // PROFILE shows the options dialog. Other values are ignored.
        switch (launchAction) {
            case SEARCH:
                // The bundle's key names the variant. The map variant only sends the current
                // position; the broadcast variant also adds this class's launch tag, so the
                // suggestion broadcast later gets back to handleBundle here.
                if ("LAUNCH_SEARCH_MAP_LOCATION".equals(locationType)) {
                    Bundle loginLaunched = new Bundle();
                    loginLaunched.putBoolean("LAUNCH_SEARCH_MAP_LOCATION", true);
                    loginLaunched.putParcelable("currentLatLng", lastLatLng);
                    baseParentContainerActivity.onDataBundleMessage(loginLaunched);
                } else if ("LAUNCH_SEARCH_BROADCAST_LOCATION".equals(locationType)){
                    Bundle loginLaunched = new Bundle();
                    loginLaunched.putBoolean("LAUNCH_SEARCH_BROADCAST_LOCATION", true);
                    loginLaunched.putParcelable("currentLatLng", lastLatLng);
                    loginLaunched.putString("launchTag", MainMenuFragmentV2.class.getSimpleName());
                    baseParentContainerActivity.onDataBundleMessage(loginLaunched);
                }
                Log.d("MAPSV2", LaunchActionV2.SEARCH.name());
                break;
            case SETTINGS:
                // Settings uses the two-argument addChildBackFragment and does not clear existing
                // child fragments first, unlike drive trips and travel guides.
                String settingsLabel = getResources().getString(R.string.settings);
                String settingsTag = baseParentContainerActivity.getFragmentTagName(SettingsFragmentV2.class);
                SettingsFragmentV2 settingsFragment = SettingsFragmentV2.newInstance(settingsTag, settingsLabel);
                baseParentContainerActivity.addChildBackFragment(settingsFragment, settingsTag);
                Log.d("MAPSV2", LaunchActionV2.SETTINGS.name());
                break;
            case PROFILE:
                showProfileOptions();
                Log.d("MAPSV2", LaunchActionV2.PROFILE.name());
                break;
            case MAPS:
                // A null map reveal makes this tap do nothing apart from the log.
                if (mapReveal != null) {
                    mapReveal.showMap(true);
                }
                Log.d("MAPSV2", LaunchActionV2.MAPS.name());
                break;
            case DRIVE_TRIPS:
                if (baseParentContainerActivity != null) {
                    // Existing child fragments are cleared first, so only the new fragment remains
                    // in the container. The block is skipped if the container activity was never
                    // set.
                    baseParentContainerActivity.clearAllChildFragments();
                    String driveTripsLabel = getResources().getString(R.string.drive_trips2);
                    String driveTripsTag = baseParentContainerActivity.getFragmentTagName(DriveTripsFragmentV2.class);
                    DriveTripsFragmentV2 driveTripsFragment = DriveTripsFragmentV2.newInstance(driveTripsTag, driveTripsLabel, false);
                    baseParentContainerActivity.addChildBackFragment(driveTripsFragment, driveTripsTag);
                    Log.d("MAPSV2", LaunchActionV2.DRIVE_TRIPS.name());
                }
                break;
            case TRAVEL_GUIDES:
                if (baseParentContainerActivity != null) {
                    baseParentContainerActivity.clearAllChildFragments();
                    String travelGuidesTag = baseParentContainerActivity.getFragmentTagName(TravelGuidesFragmentV2.class);
                    TravelGuidesFragmentV2 travelGuidesFragment = TravelGuidesFragmentV2.newInstance(travelGuidesTag, false);
                    baseParentContainerActivity.addChildBackFragment(travelGuidesFragment, travelGuidesTag);
                    Log.d("MAPSV2", LaunchActionV2.TRAVEL_GUIDES.name());
                }
                break;

            case RESTAURANTS:
                // With no position yet, the user is sent to search first, and handleBundle resumes
                // the restaurants flow once a suggestion comes back.
                if (lastLatLng == null) {
                    launchAction(LaunchActionV2.SEARCH, "LAUNCH_SEARCH_BROADCAST_LOCATION");
                }
                else {
                    launchRestaurantsNearMe();
                }
                break;
            case HOTELS:
                // Hotels has no search fallback: without a position, launchHotelsNearMe only shows
                // the not-found snackbar.
                launchHotelsNearMe();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a search suggestion broadcast that was launched from this fragment and shows the
     * restaurants near the suggested location.
     *
     * @param bundle this contains the data that represents the suggestion the user clicked on.
     *               Specifically, it contains the latitude and longitude that represent the location.
     */
    private void handleBundle(Bundle bundle) {
        try {
            // Only suggestions tagged with this class's simple name are handled, which limits this
            // receiver to searches launched from this menu.
            if (bundle != null && MainMenuFragmentV2.class.getSimpleName()
                    .equals(bundle.getString("HAS_LAUNCH_TAG"))) {

                GeocodedLocation geocodedLocation = (GeocodedLocation) bundle.getSerializable("SEARCH_SUGGESTION");

                if (geocodedLocation != null &&
                        geocodedLocation.getLat() != null &&
                        geocodedLocation.getLng() != null) {
                    // The picked suggestion replaces any device-derived position, so later hotels
                    // and search taps use it too.
                    lastLatLng = new LatLng(
                            Double.valueOf(geocodedLocation.getLat()),
                            Double.valueOf(geocodedLocation.getLng()));
                    launchRestaurantsNearMe();
                }
            }
        } catch(IllegalStateException e){
            // An IllegalStateException during the launch is printed and swallowed instead of
            // escaping from the broadcast receiver.
            e.printStackTrace();
        }
    }

    /**
     * This method validates whether or not we have the correct lat/lng, and if so, decides what
     * to do when the user taps on Restaurants/Eats section.
     */
    private void launchRestaurantsNearMe() {
        // Without a position this only shows the not-found snackbar. With one, the fetch goes to
        // the shared repository.
        if (lastLatLng != null) {
            restaurantLoadWaitSpinner.setVisibility(View.VISIBLE);
            // The section is disabled while the fetch is in flight, so repeat taps cannot start
            // overlapping requests. Both listener branches turn it back on.
            restaurantsSection.setEnabled(false);

            restaurantsNearMeRepoV2.getRestaurantsNearMe(lastLatLng, new RestaurantsNearMeRepoV2.RestaurantsNearMeRepoV2Listener() {
                @Override
                public void onRestaurantsFetched(int numberOfRestaurantsReceived) {
                    // A positive count opens the restaurants fragment centered on lastLatLng, read
                    // when the callback runs. Zero hides the spinner and shows the not-found
                    // snackbar.
                    if (numberOfRestaurantsReceived > 0) {
                        baseParentContainerActivity.clearAllChildFragments();
                        String subTitle = getResources().getString(R.string.near_me);
                        String mainTitle = getResources().getString(R.string.restaurants_title);
                        String tag = baseParentContainerActivity.getFragmentTagName(RestaurantsFragmentV2.class);
                        // The trailing false is passed the same way to the hotels, drive trips and
                        // travel guides fragments launched from this menu.
                        RestaurantsFragmentV2 restaurantsFragmentV2 = RestaurantsFragmentV2.newInstance(tag, subTitle, mainTitle, lastLatLng, false);
                        baseParentContainerActivity.addChildBackFragment(restaurantsFragmentV2, tag);
                        restaurantLoadWaitSpinner.setVisibility(View.GONE);
                        restaurantsSection.setEnabled(true);
                    } else {
                        restaurantLoadWaitSpinner.setVisibility(View.GONE);
                        restaurantsSection.setEnabled(true);
                        ViewUtilsV2.showMessageSnackBar(getView(), R.string.no_restaurants_found_near_me);
                    }
                }
            });
        } else {
            // Reached only when called while lastLatLng is null; launchAction routes that case to
            // search instead.
            ViewUtilsV2.showMessageSnackBar(getView(), R.string.no_restaurants_found_near_me);
        }
    }


    /**
     * This method validates whether or not we have the correct lat/lng, and if so, decides what
     * to do when the user taps on Hotels/Lodging section.
     */
    private void launchHotelsNearMe() {
        // Same pattern as the restaurants launch: show the spinner, disable the section, fetch,
        // then restore the section whichever way the fetch turns out.
        if (lastLatLng != null) {
            hotelLoadWaitSpinner.setVisibility(View.VISIBLE);
            hotelsSection.setEnabled(false);

            // The hotels repository from onCreate is used here.
            hotelsNearMeRepoV2.getHotelsNearMe(lastLatLng, new HotelsNearMeRepoV2.HotelsNearMeRepoV2Listener() {
                @Override
                public void onHotelsFetched(int numberOfHotelsReceived) {
                    // The container is cleared only when hotels were found, so an empty result
                    // keeps the current child fragments.
                    if (numberOfHotelsReceived > 0) {
                        baseParentContainerActivity.clearAllChildFragments();
                        String subTitle = getResources().getString(R.string.near_me);
                        String mainTitle = getResources().getString(R.string.hotels_title);
                        String tag = baseParentContainerActivity.getFragmentTagName(HotelsFragmentV2.class);
                        HotelsFragmentV2 hotelsFragmentV2 = HotelsFragmentV2.newInstance(tag, subTitle, mainTitle, lastLatLng, false);
                        baseParentContainerActivity.addChildBackFragment(hotelsFragmentV2, tag);
                        hotelLoadWaitSpinner.setVisibility(View.GONE);
                        hotelsSection.setEnabled(true);
                    } else {
                        hotelLoadWaitSpinner.setVisibility(View.GONE);
                        hotelsSection.setEnabled(true);
                        ViewUtilsV2.showMessageSnackBar(getView(), R.string.no_hotels_found_near_me);
                    }
                }
            });

        } else {
            // Hotels reaches this branch whenever no location has arrived yet, because
            // launchAction calls launchHotelsNearMe directly.
            ViewUtilsV2.showMessageSnackBar(getView(), R.string.no_hotels_found_near_me);
        }
    }

    /**
     * This method provides the MapReveal class with a Point to use in order to properly center,
     * and do the circular reveal from.
     *
     * @return Point object
     */
    public Point getMapRevealPoint() {
        // Gives the center of the map section in its parent's coordinates. Example: width 400 at x
        // 0 and height 300 at y 500 give (200, 650). The values are 0 until the view has been
        // measured.
        int x = (mapSection.getMeasuredWidth() / 2 + ((int)mapSection.getX()));
        int y = (mapSection.getMeasuredHeight() / 2 + ((int)mapSection.getY()));

        // handle translation due to our toolbar position
        if (isToolbarShown) {
            // Adds 60dp when the header toolbar is visible; on a screen where 60dp is 120px the
            // example above becomes (200, 770).
            y = y + Utils.dpToPx(60, getResources());
        }

        return new Point(x, y);
    }

    //region "Setters/Getters"

    public void setBaseParentContainerActivity(BaseParentContainerActivity baseParentContainerActivity) {
        // Must be called before the first tap or toolbar click, because the launch paths and
        // dialog callbacks use this reference without a null check.
        this.baseParentContainerActivity = baseParentContainerActivity;
    }

    /**
     * Optional; MAPS taps are ignored until this is set.
     */
    public void setMapReveal(MapRevealV2 mapReveal) {
        this.mapReveal = mapReveal;
    }

    /**
     * Called from onCreate, so the hosting activity must implement AAAMapsApplication by then. A
     * null activity also fails the instanceof test and throws.
     */
    public AAAMapsApplicationContext getAAAaaMapsApplicationContext() throws IllegalStateException {
        FragmentActivity activity = this.getActivity();
        if( !(activity instanceof AAAMapsApplication) ) {
            throw new IllegalStateException("Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        } else {
            AAAMapsApplication app = (AAAMapsApplication) activity;
            return app.getAAAMapsApplicationContext();
        }
    }

    // track if our toolbar is shown or not
    private boolean isToolbarShown = false;
    /**
     * Updates the flag read by getMapRevealPoint and the header's visibility together, so the
     * reveal offset matches what is drawn. It must be called after onCreateView has bound
     * toolbarHeader.
     */
    public void showDefaultToolbar(boolean shouldShow) {
        isToolbarShown = shouldShow;
        if (isToolbarShown) {
            toolbarHeader.setVisibility(View.VISIBLE);
        } else {
            toolbarHeader.setVisibility(View.GONE);
        }
    }


    //endregion
}
