/*
 * Runs a location search screen: a toolbar text box above a two-page pager that shows saved recent
 * addresses on page 0 and Places autocomplete suggestions on page 1. Typing more than two
 * characters runs the autocomplete filter, which asks PlacesClient for predictions biased to a box
 * around the current position, keeps those whose text names an accepted country, and pushes them
 * into the suggestion adapter on the main thread. Choosing a suggestion fetches its coordinates,
 * saves it to the recents and hands it to mapSuggestion, which the recent rows and the
 * current-location button also call. onCreate reads the arguments, onCreateView builds the views
 * and adapters, and onActivityCreated computes the search radius, starts reverse geocoding of the
 * current position and prefills the box.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.contacts.ContactsFragment;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.RecentSelectedAddresses;
import com.jalrazo.android.aaamaps.model.places.Prediction;
import com.jalrazo.android.aaamaps.model.places.Predictions;
import com.jalrazo.android.aaamaps.repository.recentaddresses.RecentAddressesRepo;
import com.jalrazo.android.aaamaps.service.geocode.ReverseGeocodeTask;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchFragmentV2 extends ContainedFragment implements DialogFragmentListenerV2, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Of the keys here, only SEARCH_SUGGESTION, HAS_SEARCH_SUGGESTION and HAS_LAUNCH_TAG are used
     * by the code below, as keys of the result bundle that mapSuggestion builds.
     */
    public static final String LAUNCH_SEARCH_MAP_LOCATION = "LAUNCH_SEARCH_MAP_LOCATION";
    public static final String LAUNCH_SEARCH_BROADCAST_LOCATION = "LAUNCH_SEARCH_BROADCAST_LOCATION";
    public static final String SEARCH_SUGGESTION = "SEARCH_SUGGESTION";
    public static final String HAS_SEARCH_SUGGESTION = "HAS_SEARCH_SUGGESTION";

    public static final String HAS_LAUNCH_TAG = "HAS_LAUNCH_TAG";
    /**
     * Argument keys written by newInstance and read back from getArguments in onCreate and
     * onActivityCreated.
     */
    public static final String ARG_CURRENT_ADDRESS = "currentAddress";
    public static final String ARG_LAUNCHED_FROM_MAP = "launchedFromMap";
    public static final String ARG_CURRENT_LAT_LNG = "currentLatLng";
    public static final String ARG_LAUNCH_TAG = "launchTag";

    Typeface typefaceLatoLight;
    Typeface typefaceLatoRegular;
    Typeface typefaceLatoSemiBold;

    /**
     * Read from the arguments in onActivityCreated; decides whether mapSuggestion replies with a
     * direct message to the parent container or with a broadcast.
     */
    boolean isLaunchedFromMap;

    private AAAViewPager locationsViewPager;
    private LocationsPagerAdapter locationsPagerAdapter;
    private ListView recentLocations;
    private ListView searchSuggestionsLocations;

    private RecentLocationsAdapter recentLocationsAdapter;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    private RelativeLayout myCurrentLocationButton;
    private Toolbar searchToolbar;

    /**
     * Last live screen center from the map state repo, or null; when present it takes priority
     * over currentLatLng when searchLatLngString is built.
     */
    private LatLng mapCenterLatLng;
    /**
     * Position passed in by the caller; it centers the autocomplete bias box and is the input to
     * the reverse geocode task.
     */
    private LatLng currentLatLng;
    /**
     * Radius in miles, taken from the application context in onActivityCreated, falling back to 10
     * when the context is null.
     */
    private int searchRadiusMiles;
    /**
     * The same radius in whole meters, kept as a string and parsed back to a float when the
     * autocomplete bias box is built.
     */
    String searchRadiusMetersString;
    /**
     * Static, so it holds the query of the most recent autocomplete request made by any instance
     * of this fragment.
     */
    private static String searchString;
    /**
     * Holds "lat,lng" of the map center, or of currentLatLng when no map center is known; it stays
     * null when neither is known.
     */
    String searchLatLngString;
    private EditText locationSearchBox;

    PlacesClient placesClient;
    private TextView listHeaderLabel;
    private String currentAddress;


    private TextView myCurrentLocationLabel;
    private ImageView clearSearch;

    /**
     * Set after the first prefill in onActivityCreated, so a rebuilt view on the same fragment
     * instance does not overwrite what the user has typed.
     */
    private boolean firstLoadFlag = false;
    String launchTag;

    // Country suffixes accepted in autocomplete results; they are also stripped from the displayed text.
    private String[] AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES = {", \u00c9tats-Unis", ", United States", ", USA", ", Canada", ", Porto Rico", ", Puerto Rico", ", Bahamas", ", The Bahamas", ", \u00celes Vierges des \u00c9tats-Unis", ", U.S. Virgin Islands", ", USVI"};

    /**
     * Alternative result channel: when one is set, mapSuggestion passes the chosen location to it
     * and the fragment stays on screen instead of popping itself.
     */
    public interface SearchCallbacks {
        void sendGeocodedLocationBundle(Bundle messageBundle);
    }
    SearchCallbacks searchCallbacks;

    public SearchFragmentV2() {
        // Required empty public constructor
    }

    /**
     * Needs a hosting activity that implements AAAMapsApplication, because onCreateView builds the
     * recents adapter from that application context and throws otherwise.
     */
    public static SearchFragmentV2 newInstance(String fragmentTag, String currentAddress, LatLng currentLatLng, boolean launchedFromMap, String launchTag) {
        SearchFragmentV2 newFragment = new SearchFragmentV2();
        newFragment.setFragTag(fragmentTag);
        newFragment.putArg(ARG_CURRENT_ADDRESS, currentAddress);
        newFragment.putArg(ARG_LAUNCHED_FROM_MAP, launchedFromMap);
        newFragment.putArg(ARG_CURRENT_LAT_LNG, currentLatLng);
        newFragment.putArg(ARG_LAUNCH_TAG, launchTag);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_v2, container, false);

        typefaceLatoLight = TypeFaceHelperV2.getTypeFaceLatoLight(getContext());
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        typefaceLatoSemiBold = TypeFaceHelperV2.getTypeFaceLatoSemiBold(getContext());

        // Cached here because the reverse geocode callback uses it as the name of the current
        // location, and that callback may run after the view is built.
        currentLocation = getString(R.string.current_location);

        // Places is initialized with the key resource before the client is created, as the Places
        // SDK requires.
        Places.initialize(getContext().getApplicationContext(), getString(R.string.google_maps_key));
        placesClient = Places.createClient(getContext());

        myCurrentLocationButton = (RelativeLayout) view.findViewById(R.id.myCurrentLocationButton);
        myCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentGeocodedLoc is filled asynchronously by the reverse geocode started in
                // onActivityCreated, so until that returns, a tap only shows the not-found
                // message.
                if (currentGeocodedLoc != null) {
                    mapSuggestion(currentGeocodedLoc);
                } else {
                    ViewUtilsV2.showMessageSnackBar(getView(), R.string.current_location_not_found);

                }
            }
        });
        myCurrentLocationLabel = (TextView) view.findViewById(R.id.myCurrentLocationLabel);
        myCurrentLocationLabel.setTypeface(typefaceLatoRegular);

        searchToolbar = (Toolbar) view.findViewById(R.id.searchToolbar);
        searchToolbar.setNavigationIcon(R.drawable.x_icon_white);
        searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                popMeOffBackStack();
            }
        });

        listHeaderLabel = (TextView) view.findViewById(R.id.listHeaderLabel);
        listHeaderLabel.setTypeface(typefaceLatoSemiBold);
        listHeaderLabel.setText(R.string.recent_searches);

        // Created before the search box listeners are attached because both the text watcher and
        // the Done action go through this adapter.
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.search_list_item_v2);

        RelativeLayout customSearchView = (RelativeLayout) inflater.inflate(R.layout.custom_auto_search_view2, null);
        clearSearch = (ImageView)customSearchView.findViewById(R.id.clearSearch);
        clearSearch.setVisibility(View.INVISIBLE);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher's short-input branch, which hides this
                // button and switches back to the recents page.
                locationSearchBox.setText("");
            }
        });

        locationSearchBox = (EditText) customSearchView.findViewById(R.id.locationSearchBox);
        locationSearchBox.setTypeface(typefaceLatoLight);
        // The box takes focus at once, so typing on this screen goes straight into the query.
        locationSearchBox.requestFocus();

        locationSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done picks the first suggestion when the query is long enough to search
                // and the list has any, as if that row were tapped; returning false keeps the
                // default IME handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (locationSearchBox.getText().length() > 2 && searchSuggestionsLocations != null && searchSuggestionsLocations.getCount() > 0) {
                        selectedItemAction( 0);
                    }
                }
                return false;
            }
        });

        locationSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Queries of two characters or fewer never reach Places: "ab" only shows recent
                // searches, while "abc" runs the filter and switches to page 1. Both branches post
                // to the main looper so the view changes run outside the watcher callback.
                if (Strings.isEmpty(s) || (Strings.notEmpty(s) && s.length() <= 2)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                clearSearch.setVisibility(View.INVISIBLE);
                                // Page changes are made without animation, so the list swaps
                                // instantly as the length crosses the threshold.
                                locationsViewPager.setCurrentItem(0, false);
                                listHeaderLabel.setText(R.string.recent_searches);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    public void run() {
                        try {
                            // The text is read again when the runnable runs; if it is empty by
                            // then, the recents page is restored and the keyboard is hidden, as
                            // long as the fragment is still attached and some view has focus.
                            String finalString = s.toString();
                            // The filter only starts an asynchronous Places request; the
                            // suggestion list changes later, when the adapter receives the
                            // predictions.
                            placesAutoCompleteAdapter.getFilter().filter(finalString);

                            if(getActivity() != null && Strings.isEmpty(finalString)) {
                                clearSearch.setVisibility(View.INVISIBLE);
                                locationsViewPager.setCurrentItem(0, false);
                                listHeaderLabel.setText(R.string.recent_searches);

                                if(getActivity().getCurrentFocus() != null)
                                    hideKeyboard();
                            }
                            else {
                                listHeaderLabel.setText(R.string.best_matches);
                                locationsViewPager.setCurrentItem(1, false);
                                clearSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchToolbar.addView(customSearchView);

        searchSuggestionsLocations = (ListView) view.findViewById(R.id.searchSuggestionsLocations);
        searchSuggestionsLocations.setAdapter(placesAutoCompleteAdapter);
        // The list's filtering uses the adapter's Filter, the same one the text watcher drives.
        searchSuggestionsLocations.setTextFilterEnabled(true);
        searchSuggestionsLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long id) {
                selectedItemAction(pos);
            }
        });


        recentLocationsAdapter = new RecentLocationsAdapter(getActivity());

        recentLocations = (ListView) view.findViewById(R.id.recentLocations);
        recentLocations.setAdapter(recentLocationsAdapter);
        recentLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Returns null for a position past the end, so a stale tap does nothing.
                GeocodedLocation suggestion = recentLocationsAdapter.getGeocodedLocation(pos);

                // Clearing the box before mapping also resets the pager to the recents page
                // through the text watcher.
                locationSearchBox.setText(null);

                if (suggestion != null) {
                    mapSuggestion(suggestion);
                }
            }
        });

        recentLocations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long theRow) {
                // Removal waits for confirmation in a dialog; the row position is captured now and
                // used if OK is pressed.
                askConfirmRemoveItemRecent(position);
                return true;
            }
        });

        locationsPagerAdapter = new LocationsPagerAdapter();
        locationsViewPager = (AAAViewPager) view.findViewById(R.id.locationsViewPager);
        // With paging turned off, the page shown is chosen only by the setCurrentItem calls in the
        // text watcher.
        locationsViewPager.setPagingEnabled(false);
        // A limit of 2 covers both pages, so neither page's view is dropped when the other is
        // shown.
        locationsViewPager.setOffscreenPageLimit(2);
        locationsViewPager.setAdapter(locationsPagerAdapter);
        locationsViewPager.setCurrentItem(0, false);

        return view;
    }

    /**
     * Shared by row taps and the keyboard Done action: pos indexes the current predictions, and a
     * position with no prediction does nothing.
     */
    private void selectedItemAction(int pos) {

        final Prediction prediction = placesAutoCompleteAdapter.getSuggestion(pos);

        if (prediction != null) {

            // The search box is disabled so edits cannot start a new query while the fetch is in
            // flight; it is re-enabled on the exception and failure paths below.
            locationSearchBox.setEnabled(false);

            final String placeId = prediction.getPlace_id();
            // Coordinates come from the fetched place; the displayed address comes from the
            // prediction text, so only LAT_LNG of these fields is read below.
            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.NAME);

            FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

            placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse response) {
                    final Place thePlace = response.getPlace();

                    // When the fragment has been detached, the fetched place is dropped and
                    // nothing is saved or mapped.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    GeocodedLocation geocodedLocation = new GeocodedLocation();
                                    // The prediction's full text becomes the single-line address,
                                    // so the duplicate check in addSuggestion compares the text
                                    // the user saw.
                                    geocodedLocation.setSingleLineAddress(prediction.getDescription());
                                    geocodedLocation.setLat(String.valueOf(thePlace.getLatLng().latitude));
                                    geocodedLocation.setLng(String.valueOf(thePlace.getLatLng().longitude));
                                    geocodedLocation.setNameFromAddress();

                                    // Added to recents before mapping, so the choice is saved even
                                    // when the fragment then pops itself off the back stack.
                                    recentLocationsAdapter.addSuggestion(geocodedLocation);
                                    locationSearchBox.setText(null);
                                    mapSuggestion(geocodedLocation);
                                }
                                catch (Exception ex) {
                                    // Any failure while building the location, such as a place
                                    // with no coordinates, clears and re-enables the box so the
                                    // user can search again.
                                    locationSearchBox.setText(null);
                                    locationSearchBox.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception result) {

                    Log.e("SearchFragment2", "Error getting place details API call: " + result.toString());
                    locationSearchBox.setEnabled(true);
                }
            });
        }
    }

    /**
     * Uses the fragment view's window token, so it needs the view to exist and the fragment to be
     * attached.
     */
    private void hideKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Throws IllegalStateException when the fragment has no activity or the activity does not
     * implement AAAMapsApplication; getMapCenterLocation, getSearchRadiusMiles and the recents
     * adapter all depend on this.
     */
    public AAAMapsApplicationContext getAAAaaMapsApplicationContext() throws IllegalStateException {

        FragmentActivity hostingActivity = getActivity();
        if (hostingActivity instanceof AAAMapsApplication) {
            return ((AAAMapsApplication) hostingActivity).getAAAMapsApplicationContext();
        }
        throw new IllegalStateException("Hosting activity needs to implement AAAMapsApplication interface or activity is null");
    }

    /**
     * Returns the last live screen center only when the repo also holds a last location; otherwise
     * null, which makes onActivityCreated fall back to currentLatLng.
     */
    private LatLng getMapCenterLocation() {

        LatLng mapCenterLocation = null;
        AAAMapsApplicationContext aaaMapsApplicationContext = getAAAaaMapsApplicationContext();

        if (aaaMapsApplicationContext != null) {
            LastMapStateRepoV2 lastMapStateRepoV2 = (LastMapStateRepoV2) aaaMapsApplicationContext.getLastMapStateRepoV2();
            if (lastMapStateRepoV2 != null) {

                if (lastMapStateRepoV2.getLastLocationLatLng() != null) {
                    mapCenterLocation = lastMapStateRepoV2.getLastLiveScreenCenterLatLng();
                }
            }
        }

        return mapCenterLocation;
    }

    /**
     * Defaults to 10 miles when the application context is null; any value the context returns is
     * used as is.
     */
    private int getSearchRadiusMiles() {

        int searchRadiusMiles = 10;
        AAAMapsApplicationContext aaaMapsApplicationContext = getAAAaaMapsApplicationContext();

        if (aaaMapsApplicationContext != null) {

            searchRadiusMiles = aaaMapsApplicationContext.getAddressSearchRadiusMiles();
        }

        return searchRadiusMiles;
    }

    String currentLocation;
    private GeocodedLocation currentGeocodedLoc;

    /**
     * Without callbacks, the bundle carries the location, a true flag and the launch tag, goes to
     * the parent container directly or by broadcast depending on isLaunchedFromMap, and the
     * fragment then pops itself. With callbacks, the bundle has no launch tag and the fragment
     * stays.
     */
    private void mapSuggestion(GeocodedLocation geocodedLocation) {

        if(searchCallbacks == null) {
            Bundle args = new Bundle();
            args.putSerializable(SEARCH_SUGGESTION, geocodedLocation);
            args.putBoolean(HAS_SEARCH_SUGGESTION, true);
            args.putString(HAS_LAUNCH_TAG, launchTag);

            if (isLaunchedFromMap) {
                sendMessageBundleToParentContainer(args);
            }
            else {
                sendMessageBundleBroadcastToParentContainer(SEARCH_SUGGESTION, args);
            }
            popMeOffBackStack();
        }
        else {
            Bundle args = new Bundle();
            args.putSerializable(SEARCH_SUGGESTION, geocodedLocation);
            args.putBoolean(HAS_SEARCH_SUGGESTION, true);
            searchCallbacks.sendGeocodedLocationBundle(args);
        }
    }

    @Override
    public boolean useParentContainerDefaultAnimation() {

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here in onCreate because the autocomplete filter and the reverse geocode both use
        // currentLatLng later.
        currentLatLng = (LatLng) getArguments().getParcelable(ARG_CURRENT_LAT_LNG);
        launchTag = getArguments().getString(ARG_LAUNCH_TAG);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isLaunchedFromMap = getArguments().getBoolean(ARG_LAUNCHED_FROM_MAP);
        mapCenterLatLng = getMapCenterLocation();
        searchRadiusMiles = getSearchRadiusMiles();
        // Miles are converted at 1609.34 meters per mile and truncated: 10 miles gives 16093.4,
        // which is cast to 16093 and stored as "16093".
        searchRadiusMetersString = String.valueOf((int)(searchRadiusMiles * 1609.34));

        // Example: with a map center at latitude 1.5 and longitude 2.25 the string becomes
        // "1.5,2.25"; with neither position known it keeps its previous value.
        if(mapCenterLatLng != null) {

            Double latMapCenter = mapCenterLatLng.latitude;
            Double lngMapCenter = mapCenterLatLng.longitude;

            searchLatLngString = String.valueOf(latMapCenter) + ","
                    + String.valueOf(lngMapCenter);
        }
        else if(currentLatLng != null) {

            Double latMapCenter = currentLatLng.latitude;
            Double lngMapCenter = currentLatLng.longitude;

            searchLatLngString = String.valueOf(latMapCenter) + ","
                    + String.valueOf(lngMapCenter);
        }

        // Runs in the background; when an address comes back it is kept under the current-location
        // label, and a null result leaves the current-location button showing its not-found
        // message.
        new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
            @Override
            public void onAddress(GeocodedLocation returnedGeocodedLoc) {
                if(returnedGeocodedLoc != null) {
                    currentGeocodedLoc = returnedGeocodedLoc;
                    currentGeocodedLoc.setName(currentLocation);
                }
            }
        }).execute(currentLatLng);

        if(!firstLoadFlag) {
            if(searchCallbacks == null) {
                // The address argument is only used when no callbacks are set; with callbacks,
                // whatever currentAddress already holds is used.
                currentAddress = getArguments().getString(ARG_CURRENT_ADDRESS);
            }

            if(currentAddress != null) {
                // Line separators are stripped so a multi-line address fits the single-line box;
                // setting the text then fires the watcher, which starts a search when the result
                // is longer than two characters.
                currentAddress = currentAddress.replace(System.getProperty("line.separator"), "");
                setAddress(currentAddress);
            }
            firstLoadFlag = true;
        }
    }

    /**
     * Puts the address in the box with the cursor at its end, and ignores null; on releases older
     * than Jelly Bean MR1 the box is also invalidated.
     */
    private void setAddress(String address) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (address != null) {
                locationSearchBox.setText(address);
                locationSearchBox.setSelection(address.length());
            }
        } else {
            if (address != null) {
                locationSearchBox.setText(address);
                locationSearchBox.setSelection(address.length());
                locationSearchBox.invalidate();
            }
        }
    }

    @Override
    public void onDialogFragmentButtonClicked(int clickedButtonId) {

    }

    @Override
    public void onDialogFragmentMessage(Bundle messageBundle) {

        if (messageBundle != null) {
            // An address picked in the contacts screen replaces the query; a bundle without that
            // key gives null, which setAddress ignores.
            setAddress(messageBundle.getString(ContactsFragment.ADDRESS_FROM_CONTACTS));
        }
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuItemId) {

    }

    /**
     * Serves the two pages already in the layout instead of inflating new ones: position 0 returns
     * the recents page and 1 the suggestions page, both looked up by id in the pager.
     */
    private class LocationsPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup viewgroup, int status) {

            switch(status) {
                case 0:
                    return viewgroup.findViewById(R.id.location_page_one);

                case 1:
                    return viewgroup.findViewById(R.id.location_page_two);
                default:
                    return viewgroup.findViewById(0);
            }
        }

        @Override
        public int getCount() {

            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object other) {

            // Pages are the views themselves, so matching is by identity.
            return view == other;
        }
    }

    //======================CACHE Adapter==================//

    private class RecentLocationsAdapter extends BaseAdapter {

        /**
         * Keeps the recent addresses in memory and writes the whole list back to the repo after
         * each change.
         */
        private LayoutInflater layoutInflater;
        private RecentAddressesRepo recentAddressesRepo;
        private RecentSelectedAddresses recentSelectedAddresses;

        public RecentLocationsAdapter(Context context) {

            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            recentAddressesRepo = getAAAaaMapsApplicationContext().getRecentAddressesRepo();
            // A repo with no saved list gets an empty in-memory list, so the other methods here
            // never see a null list object.
            recentSelectedAddresses = recentAddressesRepo.getRecentSelectedAddresses();
            if (recentSelectedAddresses == null) {
                recentSelectedAddresses = new RecentSelectedAddresses();
            }
        }

        public RecentSelectedAddresses getRecentSelectedAddresses() {

            return recentSelectedAddresses;
        }

        /**
         * Clears both the saved copy and the in-memory list, then refreshes the rows.
         */
        public void clearRecentSelectedAddresses() {

            recentAddressesRepo.clearRecentSelectedAddresses();
            getRecentSelectedAddresses().getGeocodedLocations().clear();
            this.notifyDataSetChanged();
        }

        public void removeRecentAddress(int position) {

            // Removes by index, then saves the list through the outer recentLocationsAdapter
            // field, which refers to this adapter once onCreateView has assigned it.
            getRecentSelectedAddresses().getGeocodedLocations().remove(position);
            recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
            this.notifyDataSetChanged();
        }

        public void addSuggestion(GeocodedLocation geocodedLocation)
        {
            // Duplicates are found by exact single-line address; a repeated choice keeps its old
            // position rather than moving to the top.
            boolean containsAddress = false;

            for (GeocodedLocation existingAddress : getRecentSelectedAddresses().getGeocodedLocations())
            {
                if (existingAddress.getSingleLineAddress().equals(geocodedLocation.getSingleLineAddress()))
                {
                    containsAddress = true;
                    break;
                }
            }

            if (!containsAddress)
            {
                // New entries go to index 0, so the list shows the newest choice first.
                getRecentSelectedAddresses().getGeocodedLocations().add(0, geocodedLocation);
                recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {

            return (recentSelectedAddresses != null && recentSelectedAddresses.getGeocodedLocations() != null) ? recentSelectedAddresses.getGeocodedLocations().size() : 0;
        }

        @Override
        public String getItem(int position) {

            // Returns the address text for a position inside the list and null past its end.
            return (getCount() > position) ? recentSelectedAddresses.getGeocodedLocations().get(position).getSingleLineAddress() : null;
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0; rows are looked up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = layoutInflater.inflate(R.layout.search_list_item_v2, parent, false);
            }

            TextView suggestionTextView = (TextView) view.findViewById(R.id.txtSuggestion);
            suggestionTextView.setTypeface(typefaceLatoLight);

            // Display formatting: "Part1, Part2, United States" becomes "Part1\nPart2" by turning
            // the first ", " into a line break and removing ", United States"; "Part1" is then
            // shown in bold. Text with no comma, or starting with the break, is shown without
            // bold.
            String address = recentSelectedAddresses.getGeocodedLocations().get(position).getSingleLineAddress();

            String frontNumber = null;

            if(Strings.notEmpty(address)) {
                address = address.replaceFirst(", ", "\n");
                address =  address.replaceFirst(", United States", "");
                int startLocation = address.indexOf("\n");
                if(startLocation > 0) {
                    frontNumber = address.substring(0, startLocation);
                }
            }

            if (Strings.notEmpty(frontNumber)) {
                suggestionTextView.setText(ViewUtilsV2.makeSectionOfTextBold(address, frontNumber));
            } else {
                suggestionTextView.setText(address);
            }

            return view;
        }

        /**
         * Returns null for a position past the end or one that throws IndexOutOfBoundsException,
         * such as a negative index, so callers only check for null.
         */
        public GeocodedLocation getGeocodedLocation(int pos) {

            try {
                if (getCount() > pos) {
                    return recentSelectedAddresses.getGeocodedLocations().get(pos);
                }
            }
            catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    private void askConfirmRemoveItemRecent(final int pos) {
        new MaterialDialog.Builder(getActivity()).content(getActivity().getString(R.string.remove_recent_item)).cancelable(false).positiveText(R.string.ok).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                recentLocationsAdapter.removeRecentAddress(pos);
            }
        }).show();
    }

    //================AUTOCOMPLETE ADAPTER=================//

    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * Holds the latest Predictions from Places; getCount, getItem and getSuggestion all read
         * this object rather than the ArrayAdapter's own list.
         */
        private LayoutInflater mInflater;
        private int mResource;
        private Predictions predictions;
        /**
         * Posts results to the main thread because the Places listener and the filter callbacks
         * are not tied to the UI thread here.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        public PlacesAutoCompleteAdapter(Context context, int resource) {

            super(context, resource);
            predictions = new Predictions();
            mInflater = LayoutInflater.from(context);
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return createViewFromResource(mInflater, position, convertView, parent, mResource);
        }

        private View createViewFromResource(LayoutInflater inflater, int position, View convertView,
                                            ViewGroup parent, int resource) {
            View view;
            TextView text;

            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                text = (TextView) view.findViewById(R.id.txtSuggestion);
                text.setTypeface(typefaceLatoRegular);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            // An out-of-range position yields null and the row is hidden rather than failing.
            String item = getItem(position);
            if (item != null) {
                // The current query is bolded within the suggestion, so typing "main" highlights
                // that part of each row.
                String boldThis = locationSearchBox.getText().toString();

                if(Strings.notEmpty(item)) {

                    // The first ", " becomes a line break, then each accepted country suffix is
                    // removed once, so the country never shows in a row.
                    item = item.replaceFirst(", ", "\n");
                    for(int i = 0; i < AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES.length; i++) {
                        item = item.replaceFirst(AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES[i], "");
                    }
                }

                SpannableStringBuilder builder = ViewUtilsV2.makeSectionOfTextBold(item, boldThis);

                text.setTypeface(typefaceLatoLight);
                text.setText(builder);
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getCount() {

            // Null-safe: with no predictions set, the list reports zero rows.
            return predictions != null && predictions.getPredictions() != null ? predictions.getPredictions().size() : 0;
        }

        @Override
        public String getItem(int position) {

            // Positions outside the list, including negative ones caught as
            // IndexOutOfBoundsException, give null instead of throwing.
            if (getCount() > position) {
                try {
                    return predictions.getPredictions().get(position).getDescription();
                }
                catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            return null;
        }

        /**
         * Returns the full prediction, with the place id that selectedItemAction needs to fetch
         * details; null when pos has no entry.
         */
        public Prediction getSuggestion(int pos) {

            Prediction theSuggestion = null;

            if (getCount() > pos) {
                try {
                    theSuggestion = predictions.getPredictions().get(pos);
                }
                catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }

            return theSuggestion;
        }

        @Override
        public Filter getFilter() {

            // A new Filter is made on each call; its performFiltering runs on the Filter's worker
            // thread, and it only starts the Places request.
            Filter filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // A null query starts no request and leaves the current suggestions as they
                    // are.
                    if (constraint == null) {
                        return null;
                    }

                    searchString = constraint.toString();

                    RectangularBounds bounds = null;
                    // With a current position, the bias box is derived from it and the radius in
                    // meters; without one, a fixed rectangle given by two corner coordinates is
                    // used.
                    if(currentLatLng != null) {
                        LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(currentLatLng, Float.valueOf(searchRadiusMetersString));
                        bounds = RectangularBounds.newInstance(latLngBounds);
                    }
                    else {
                        bounds = RectangularBounds.newInstance(new LatLng(20.8867244720459, -130.8486785888672), new LatLng(48.63813018798828, -57.89946365356445));
                    }
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(bounds)
                            .setQuery(searchString)
                            .build();

                    // Results arrive asynchronously and are pushed to the adapter directly, so nothing is published here.
                    placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse response) {

                            List<AutocompletePrediction> results = response.getAutocompletePredictions();

                            final Predictions currentPredictions = new Predictions();

                            // Each prediction is kept only when its text contains an accepted
                            // country suffix and both its text and place id are present.
                            for (AutocompletePrediction prediction : results) {

                                Prediction currentPrediction = new Prediction();
                                CharSequence textDescription = prediction.getFullText(null);
                                String place_id = prediction.getPlaceId();

                                if(isValidPrediction(prediction) && textDescription != null && place_id != null) {
                                    currentPrediction.setDescription(textDescription.toString());
                                    currentPrediction.setPlace_id(place_id);
                                    currentPredictions.getPredictions().add(currentPrediction);
                                }
                            }
                            // An empty result, or a fragment that has been detached, leaves the
                            // previous suggestions in place instead of clearing the list.
                            if(currentPredictions.getPredictions().size() > 0 && getActivity() != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The predictions are replaced and the list is redrawn
                                        // together on the main thread, so counts and rows always
                                        // come from the same Predictions object.
                                        setPredictions(currentPredictions);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception result) {

                            Log.e("SearchFragment2", "Error getting autocomplete prediction API call: " + result.toString());
                        }
                    });

                    // Returning null with an empty publishResults keeps the Filter from touching
                    // the adapter; results arrive only through the listener above.
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }
            };

            return filter;
        }

        public void setPredictions(Predictions currentPredictions) {
            this.predictions = currentPredictions;
        }
    }

    /**
     * Accepts text that contains any accepted suffix anywhere, not only at the end: "..., Canada"
     * passes, text naming none of them fails, and null text always fails.
     */
    private boolean isValidPrediction(@NonNull AutocompletePrediction currentTestPrediction) {

        boolean isValidPrediction = false;
        CharSequence fullText = currentTestPrediction.getFullText(null);

        if(fullText != null) {
            for (int i = 0; i < AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES.length; i++) {
                String currentValidString = AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES[i];
                String stringToCheck = fullText.toString();
                if (stringToCheck.contains(currentValidString)) {
                    isValidPrediction = true;
                    break;
                }
            }
        }
        return isValidPrediction;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
