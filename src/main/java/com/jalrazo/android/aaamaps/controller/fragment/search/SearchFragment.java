/*
 * Runs a location search screen with two inputs: an autocomplete box fed by place predictions
 * biased around the last known location, and a list of recently picked addresses with a "current
 * location" row pinned at index 0. Picking from either yields a GeocodedLocation, which
 * mapSuggestion hands to an attached SearchCallbacks activity, or otherwise to the parent
 * container before popping the screen. onAttach picks the delivery path, and onViewCreated builds
 * the views, adapters and Places client. onActivityCreated then loads location and radius, which
 * the filter needs before its first request, starts a reverse geocode and prefills any address.
 * Contact addresses arrive by local broadcast while resumed, or through onDialogFragmentMessage.
 */
package com.jalrazo.android.aaamaps.controller.fragment.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.contacts.ContactsFragment;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.RecentSelectedAddresses;
import com.jalrazo.android.aaamaps.model.places.Prediction;
import com.jalrazo.android.aaamaps.model.places.Predictions;
import com.jalrazo.android.aaamaps.repository.recentaddresses.RecentAddressesRepo;
import com.jalrazo.android.aaamaps.service.geocode.ReverseGeocodeTask;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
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
import com.joanzapata.android.iconify.Iconify;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchFragment extends ToolBarDialogFragment implements DialogFragmentListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag constant; unlike the keys below it is not final.
     */
    public static String SEARCH_FRAGMENT_TAG = "search_frag";
    /**
     * Bundle key under which mapSuggestion stores the chosen GeocodedLocation; it is also the
     * broadcast name used when not launched from the map.
     */
    public final static String SEARCH_SUGGESTION = "SEARCH_SUGGESTION";
    /**
     * Bundle flag that mapSuggestion always sets to true next to SEARCH_SUGGESTION.
     */
    public final static String HAS_SEARCH_SUGGESTION = "HAS_SEARCH_SUGGESTION";

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    public static final String ARG_CURRENT_ADDRESS = "currentAddress";
    public static final String ARG_LAUNCHED_FROM_MAP = "launchedFromMap";

    private AutoCompleteTextView locationSearchBox;
    private ListView recentLocations;
    private TextView clearLocationSearchBox;
    private ProgressBar progressBar;
    private TextView clearRecentsIcon;

    private RecentLocationsAdapter recentLocationsAdapter;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    /**
     * Static, so it is shared by every instance; it is written on the filter's worker thread each
     * time performFiltering runs.
     */
    private static String searchString;

    /**
     * Set in onAttach only when the activity implements SearchCallbacks; while non-null,
     * mapSuggestion delivers to it and the screen is not popped.
     */
    SearchCallbacks searchCallbacks;

    /**
     * Makes the argument address prefill in onActivityCreated happen once per instance, even if
     * that callback runs again.
     */
    private boolean firstLoadFlag = false;

    /**
     * Localized "current location" label, assigned in onViewCreated and later given as the name of
     * the reverse-geocoded location.
     */
    String currentLocation;

    /**
     * Created in onViewCreated and used both by the autocomplete filter and by the fetch made when
     * a prediction is picked.
     */
    PlacesClient placesClient;

    /**
     * Radius in whole meters as text, set in onActivityCreated and parsed with Float.valueOf when
     * the filter builds its bounds, so it must be set before the first filtering pass.
     */
    String searchRadiusMetersString;
    /**
     * "lat,lng" text taken from the map center, or from the current location when there is no
     * center; it stays null when both are unknown.
     */
    String searchLatLngString;
    private int searchRadiusMiles;

    boolean isLaunchedFromMap;

    /**
     * Last stored location from the app's map state; null when none is stored, and it is also the
     * point the search bounds are built around.
     */
    private LatLng currentLatLng;
    private LatLng mapCenterLatLng;
    private String currentAddress;

    /**
     * Filled asynchronously by the reverse geocode started in onActivityCreated; while null, a tap
     * on row 0 maps the placeholder row instead.
     */
    private GeocodedLocation currentGeocodedLoc;

    /**
     * Implemented by a host activity that wants the result bundle directly instead of through the
     * parent container.
     */
    public interface SearchCallbacks {
        public void sendGeocodedLocationBundle(Bundle bundle);
    }

    //note: supply tag name as argument to newInstance when instantiating this class
    public static SearchFragment newInstance(final String tag, final String title, final String currentAddress, final boolean showToolbar,
                                             final boolean launchedFromMap, final boolean showBottomMenuBar) {
        // Every option is stored as a fragment argument, so it is kept across recreation;
        // launchedFromMap later chooses how mapSuggestion delivers its result.
        final SearchFragment cf = new SearchFragment();
        cf.setFragTag(tag);
        cf.putArg("title", title);
        cf.putArg(ARG_CURRENT_ADDRESS, currentAddress);
        cf.putArg(ARG_LAUNCHED_FROM_MAP, launchedFromMap);
        cf.putArg("show_toolbar", showToolbar);
        cf.putArg("show_bottom_menu_bar", showBottomMenuBar);

        return (cf);
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater layoutInflater, View rootView) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected String getConcreteClassName() {
        return SearchFragment.class.getSimpleName();
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum whichActionButton) {
        switch (whichActionButton) {

            case RightMenuButton:
                if (PermissionsUtil.hasContactsPermissions(getContext())) {
                    launchContacts();
                } else {
                    // The request code here must match the case in onRequestPermissionsResult, or
                    // the grant will not open contacts.
                    PermissionsUtil.requestPermissions(this, 8114, false, false, true, false);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the contacts request code is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case 8114:
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, "android.permission.READ_CONTACTS")) {
                    launchContacts();
                } else {
                    PermissionsUtil.notifyNoContactsPermission(getActivity());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The contacts screen is opened after a 500 ms delay on the main looper, which also covers
     * calls made from the permission result callback. It is not opened once this screen has been
     * left.
     */
    private void launchContacts() {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after this fragment is detached, and getResources
                // would then throw, so it stops early.
                if (!isAdded()) {
                    return;
                }
                final String title = getResources().getString(R.string.contact_addresses);
                final String fragTag = getFragmentTagName(ContactsFragment.class);
                final ContactsFragment contactsFragment = ContactsFragment.newInstance(fragTag, title);
                // Gives the contacts screen the same parent callback so it can talk to the
                // container this screen uses.
                contactsFragment.setParentContainerCallback(parentContainerCallback);
                addChildBackFragment(contactsFragment, fragTag);
            }
        }, 500);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        currentLocation = getString(R.string.current_location);

        // Initialize Places.
        Places.initialize(getContext().getApplicationContext(), getString(R.string.google_maps_key));
        // Create a new Places client instance.
        placesClient = Places.createClient(getContext());

        clearRecentsIcon = (TextView) view.findViewById(R.id.clearRecentsIcon);
        clearRecentsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askConfirmRemoveItemsRecent();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        locationSearchBox = (AutoCompleteTextView) view.findViewById(R.id.locationSearchBox);

        // Suggestions shown under the box come from this adapter's own Predictions, not from the
        // box's typed text.
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.search_list_item);
        locationSearchBox.setAdapter(placesAutoCompleteAdapter);
        locationSearchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes straight into the adapter's current predictions; a
                // stale or out-of-range index gives null and nothing happens.
                Prediction prediction = placesAutoCompleteAdapter.getSuggestion(i);
                if (prediction != null) {
                    // The box stays disabled while the place is fetched, so no second pick starts;
                    // success, the catch block and failure each enable it again.
                    locationSearchBox.setEnabled(false);
                    // Four fields are requested, but only the name and LatLng of the returned
                    // place are read below.
                    final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS,
                            Place.Field.LAT_LNG, Place.Field.NAME);

                    // Construct a request object, passing the place ID and fields array.
                    final FetchPlaceRequest request = FetchPlaceRequest.builder(prediction.getPlace_id(), placeFields)
                            .build();

                    placesClient.fetchPlace(request)
                            .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                @Override
                                public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                    final Place thePlace = fetchPlaceResponse.getPlace();
                                    if (getActivity() != null) {
                                        // View updates go through runOnUiThread, and nothing is
                                        // done once the fragment has no activity.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    GeocodedLocation loc = new GeocodedLocation();
                                                    // After a pick the box holds the chosen prediction's
                                                    // description, so that text is the address; e.g. "12
                                                    // Main St, Springfield, USA" gives name "12 Main
                                                    // St".
                                                    final String fullAddress = locationSearchBox.getText().toString();
                                                    String placeName = thePlace.getName();
                                                    String[] split = fullAddress.split(",");
                                                    // The place name is used only when the split yields
                                                    // no parts, such as text made only of commas.
                                                    loc.setName(split.length > 0 ? split[0] : placeName);
                                                    loc.setSingleLineAddress(locationSearchBox.getText().toString());
                                                    loc.setLat(String.valueOf(thePlace.getLatLng().latitude));
                                                    loc.setLng(String.valueOf(thePlace.getLatLng().longitude));
                                                    // Saved to recents before the box is cleared;
                                                    // addSuggestion skips an address that is already
                                                    // listed.
                                                    recentLocationsAdapter.addSuggestion(loc);
                                                    locationSearchBox.setText(null);
                                                    locationSearchBox.setEnabled(true);
                                                    mapSuggestion(loc);
                                                } catch (Exception e) {
                                                    locationSearchBox.setText(null);
                                                    locationSearchBox.setEnabled(true);
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // On failure the box is enabled again and its text is kept, so
                                    // the user can pick again.
                                    locationSearchBox.setEnabled(true);
                                }
                            });
                }
            }
        });

        clearLocationSearchBox = (TextView) view.findViewById(R.id.clearLocationSearchBox);
        Iconify.setIcon(clearLocationSearchBox, Iconify.IconValue.fa_times);
        clearLocationSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing to null also empties the suggestions shown under the box.
                locationSearchBox.setText(null);
            }
        });
        recentLocationsAdapter = new RecentLocationsAdapter(getActivity());
        recentLocations = (ListView) view.findViewById(R.id.recentLocations);
        recentLocations.setAdapter(recentLocationsAdapter);
        recentLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the current-location entry: the reverse-geocoded location is sent when
                // it exists, otherwise the placeholder row, which holds only the label, goes
                // through getGeocodedLocation.
                if (currentGeocodedLoc != null && (i == 0)) {
                    mapSuggestion(currentGeocodedLoc);
                } else {
                    GeocodedLocation geocodedLocation = recentLocationsAdapter.getGeocodedLocation(i);
                    locationSearchBox.setText(null);
                    if (geocodedLocation != null) {
                        mapSuggestion(geocodedLocation);
                    }
                }
            }
        });

        recentLocations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0, the current-location entry, cannot be removed; returning true consumes
                // the long press.
                if (position > 0) {
                    askConfirmRemoveItemRecent(position);
                }

                return true;
            }
        });

        // The action button is set before super.onViewCreated runs.
        setActionButtonNumberFontAwesome(ToolBarDialogFragment.ActionButtonEnum.RightMenuButton, Iconify.IconValue.fa_user);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fills the search box with an address from the contacts screen; intents without extras or
     * without the address extra are ignored.
     */
    BroadcastReceiver contactAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String contactAddress = bundle.getString(ContactsFragment.ADDRESS_FROM_CONTACTS);
                if (contactAddress != null) {
                    setAddress(contactAddress);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The same constant is both the broadcast action and the extra key the receiver reads.
        final IntentFilter intentFilter = new IntentFilter(ContactsFragment.ADDRESS_FROM_CONTACTS);
        // Registered here and unregistered in onPause, so contact addresses are only taken while
        // this screen is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(contactAddressReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contactAddressReceiver);
    }

    /**
     * Overrides count and item lookup to read from its Predictions field, so ArrayAdapter's own
     * list never holds items; the filter replaces predictions asynchronously.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        private LayoutInflater mInflater;
        private int mResource;

        /**
         * Starts empty and is replaced as a whole by setPredictions on the UI thread, never edited
         * in place.
         */
        private Predictions predictions = new Predictions();

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = LayoutInflater.from(context);
            mResource = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return createViewFromResource(mInflater, position, convertView, parent, mResource);
        }

        /**
         * Same row handling as ArrayAdapter: reuse convertView when given, else inflate the
         * resource, whose root must be a TextView.
         */
        private View createViewFromResource(LayoutInflater inflater, int position, View convertView, ViewGroup parent,
                                            int resource) {
            View view;
            TextView text;

            if (convertView == null) {
                view = inflater.inflate(resource, parent, false);
            } else {
                view = convertView;
            }

            try {
                // A non-TextView root throws ClassCastException here, turned into
                // IllegalStateException with a clear message.
                text = (TextView) view;
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            final String s = getItem(position);
            // A null item, from an index past the end, hides the row with GONE instead of showing
            // empty text.
            if (s != null) {
                text.setText(s);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getCount() {
            // Gives 0 when either the holder or its list is null, which makes every lookup below
            // return null.
            if (predictions != null && predictions.getPredictions() != null) {
                return predictions.getPredictions().size();
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {

            // Negative positions pass this check; get then throws IndexOutOfBoundsException, which
            // is caught, so e.g. position -1 returns null.
            if (getCount() > position) {
                try {
                    Prediction prediction = predictions.getPredictions().get(position);
                    return prediction.getDescription();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Same bounds handling as getItem but returns the whole Prediction, whose place id the
         * item click needs.
         */
        public Prediction getSuggestion(int position) {

            if (getCount() > position) {
                try {
                    return predictions.getPredictions().get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on the Filter's worker thread and returns no results; it
            // starts an async request, and its success listener sets the predictions and calls
            // notifyDataSetChanged, so publishResults has nothing to do.
            Filter myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint starts no request and leaves the progress bar unchanged.
                    if (constraint == null) {
                        return null;
                    }

                    searchString = constraint.toString();

                    if (getActivity() != null) {
                        // This is the worker thread, so showing the progress bar is posted to the
                        // UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressBarVisible(true);
                            }
                        });
                    }

                    // Bias bounds come from currentLatLng and the meter radius, both set in
                    // onActivityCreated before any typing can trigger filtering.
                    final RectangularBounds bounds = RectangularBounds.newInstance(GlobalUtilities.getLatLngBounds(currentLatLng, Float.valueOf(searchRadiusMetersString)));
                    final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest
                            .builder()
                            .setLocationBias(bounds)
                            .setQuery(searchString)
                            .build();

                    placesClient.findAutocompletePredictions(request)
                            .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                                @Override
                                public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                                    final List<AutocompletePrediction> autocompletePredictions = findAutocompletePredictionsResponse.getAutocompletePredictions();
                                    // results of this query only, so earlier queries don't pile up
                                    final Predictions newPredictions = new Predictions();
                                    for (AutocompletePrediction prediction : autocompletePredictions) {
                                        prediction.getSecondaryText(null);
                                        Prediction pred = new Prediction();
                                        final CharSequence fullText = prediction.getFullText(null);
                                        final String placeId = prediction.getPlaceId();

                                        if (isValidPrediction(prediction)) {
                                            if (fullText != null && placeId != null) {
                                                pred.setDescription(fullText.toString());
                                                pred.setPlace_id(placeId);
                                                newPredictions.getPredictions().add(pred);
                                            }
                                        }
                                    }

                                    // With no accepted predictions the previous list stays on
                                    // screen; only the progress bar is hidden.
                                    if (newPredictions.getPredictions().size() > 0) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The new list is set and announced on the UI
                                                    // thread, where the adapter is read.
                                                    setPredictions(newPredictions);
                                                    notifyDataSetChanged();
                                                    setProgressBarVisible(false);
                                                }
                                            });
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setProgressBarVisible(false);
                                                }
                                            });
                                        }
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failure only logs the error; predictions and views are left as they
                            // are.
                            Log.e("SearchFragment2", "Error getting autocomplete prediction API call: " + e.toString());
                        }
                    });

                    // Null results reach publishResults, which does nothing with them.
                    return null;
                }

                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                }
            };

            return myFilter;
        }

        public void setPredictions(Predictions predictions) {
            this.predictions = predictions;
        }
    }

    // Checks whether the prediction's full text names one of the supported countries

    private boolean isValidPrediction(@NonNull AutocompletePrediction prediction) {
        final CharSequence fullText = prediction.getFullText(null);

        if (fullText != null) {
            for (int i = 0; i < AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES.length; i++) {
                String validCountry = AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES[i];
                if (fullText.toString().contains(validCountry)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the saved recent addresses in memory with a "current location" placeholder inserted at
     * index 0. Each change removes the placeholder, saves the list to the repo, and inserts the
     * placeholder again.
     */
    private class RecentLocationsAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private RecentAddressesRepo recentAddressesRepo;
        private RecentSelectedAddresses recentSelectedAddresses;

        public RecentLocationsAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recentAddressesRepo = getAAAaaMapsApplicationContext().getRecentAddressesRepo();
            // The repo may hold no list yet; an empty one is used so the placeholder can still be
            // added.
            recentSelectedAddresses = recentAddressesRepo.getRecentSelectedAddresses();

            if (recentSelectedAddresses == null) {
                recentSelectedAddresses = new RecentSelectedAddresses();
            }

            // must set current location item after retrieving previous recent addresses
            addCurrentLocationItem();
        }

        public RecentSelectedAddresses getRecentSelectedAddresses() {
            return recentSelectedAddresses;
        }

        /**
         * Clears both the repo and the in-memory list, then re-adds the placeholder so row 0 is
         * still the current location.
         */
        public void clearRecentSelectedAddresses() {
            recentAddressesRepo.clearRecentSelectedAddresses();
            getRecentSelectedAddresses().getGeocodedLocations().clear();
            addCurrentLocationItem();
            notifyDataSetChanged();
        }

        private void addCurrentLocationItem() {
            final String currentLocStr = getResources().getString(R.string.current_location);
            // This local shadows the field of the same name; the placeholder carries only the
            // label, with no coordinates.
            GeocodedLocation currentGeocodedLoc = new GeocodedLocation();
            currentGeocodedLoc.setSingleLineAddress(currentLocStr);
            getRecentSelectedAddresses().getGeocodedLocations().add(0, currentGeocodedLoc);
        }

        public void removeRecentAddress(int position) {
            // Example with [Current, A, B] and position 1: A is removed, giving [Current, B]; the
            // placeholder is removed and [B] is saved; then [Current, B] is shown.
            if (position > 0) {
                getRecentSelectedAddresses().getGeocodedLocations().remove(position);
                recentLocationsAdapter.getRecentSelectedAddresses().getGeocodedLocations().remove(0);
                recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
                addCurrentLocationItem();
                notifyDataSetChanged();
            }
        }

        public void addSuggestion(GeocodedLocation geocodedLocation) {

            boolean containsValue = false;
            for (GeocodedLocation someLoc : getRecentSelectedAddresses().getGeocodedLocations()) {

                if (someLoc.getSingleLineAddress().equals(geocodedLocation.getSingleLineAddress())) {
                    containsValue = true;
                    break;
                }
            }

            if (!containsValue) {
                getRecentSelectedAddresses().getGeocodedLocations().add(geocodedLocation);
                recentLocationsAdapter.getRecentSelectedAddresses().getGeocodedLocations().remove(0);
                recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
                addCurrentLocationItem();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (recentSelectedAddresses != null && recentSelectedAddresses.getGeocodedLocations() != null) {
                return recentSelectedAddresses.getGeocodedLocations().size();
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {

            if (getCount() > position) {
                GeocodedLocation geocodedLocation = recentSelectedAddresses.getGeocodedLocations().get(position);
                return geocodedLocation.getSingleLineAddress();
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.search_list_item, parent, false);
            }

            ((TextView) convertView).setText(recentSelectedAddresses.getGeocodedLocations().get(position).getSingleLineAddress());
            return convertView;
        }

        /**
         * Same bounds handling as the other adapter: positions at or past the count, or negative
         * ones, give null.
         */
        public GeocodedLocation getGeocodedLocation(int i) {
            if (getCount() > i) {
                try {
                    return recentSelectedAddresses.getGeocodedLocations().get(i);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Suffixes isValidPrediction accepts, covering several names and some French forms for each
     * listed country; each starts with ", " so only a later part of an address matches.
     */
    private String[] AAA_MAPS_AUTOCOMPLETE_VALID_COUNTRIES = {", États-Unis", ", United States", ", USA", ", Canada", ", Porto Rico", ", Puerto Rico", ", Bahamas", ", The Bahamas", ", Îles Vierges des États-Unis", ", U.S. Virgin Islands", ", USVI"};

    /**
     * Returns the stored last location, or null when there is no app context or no stored
     * location.
     */
    public LatLng getCurrentLatLng() {
        LatLng currentLocation = null;
        final AAAMapsApplicationContext aaaContext = getAAAaaMapsApplicationContext();
        if (aaaContext != null) {
            if (aaaContext != null && aaaContext.getLastMapStateRepo() != null && aaaContext.getLastMapStateRepo().getLastLocationLatLng() != null) {
                currentLocation = aaaContext.getLastMapStateRepo().getLastLocationLatLng();
            } else {
                currentLocation = null;

            }
        }

        return currentLocation;
    }

    /**
     * Returns the stored screen center, but only when a last location is stored too; otherwise
     * null.
     */
    private LatLng getMapCenterLocation() {
        LatLng currentLocation = null;

        final AAAMapsApplicationContext aaaContext = getAAAaaMapsApplicationContext();
        if (aaaContext != null) {
            if (aaaContext != null && aaaContext.getLastMapStateRepo() != null && aaaContext.getLastMapStateRepo().getLastLocationLatLng() != null) {
                currentLocation = aaaContext.getLastMapStateRepo().getLastLiveScreenCenterLatLng();
            } else {
                currentLocation = null;
            }
        }

        return currentLocation;
    }

    /**
     * Uses the app's configured radius, falling back to 10 miles when there is no app context.
     */
    private int getSearchRadiusMiles() {
        final AAAMapsApplicationContext aaaContext = getAAAaaMapsApplicationContext();
        int searchRadiusMiles;
        if (aaaContext != null) {
            searchRadiusMiles = aaaContext.getAddressSearchRadiusMiles();
        } else {
            searchRadiusMiles = 10;
        }

        return searchRadiusMiles;
    }


    private void mapSuggestion(GeocodedLocation geocodedLocation) {
        // With no host callback the result goes to the parent container and the screen pops
        // itself; with a callback the bundle goes to the activity and the screen stays.
        if (searchCallbacks == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SEARCH_SUGGESTION, geocodedLocation);
            bundle.putBoolean(HAS_SEARCH_SUGGESTION, true);
            // From the map the bundle is sent straight to the parent container; otherwise it is
            // broadcast under SEARCH_SUGGESTION.
            if (isLaunchedFromMap) {
                sendMessageBundleToParentContainer(bundle);
            } else {
                sendMessageBundleBroadcastToParentContainer(SEARCH_SUGGESTION, bundle);
            }
            popMeOffBackStack();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(SEARCH_SUGGESTION, geocodedLocation);
            bundle.putBoolean(HAS_SEARCH_SUGGESTION, true);
            searchCallbacks.sendGeocodedLocationBundle(bundle);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, not in onCreate, and are expected to be present since
        // newInstance always sets them.
        isLaunchedFromMap = getArguments().getBoolean(ARG_LAUNCHED_FROM_MAP);

        currentLatLng = getCurrentLatLng();
        mapCenterLatLng = getMapCenterLocation();

        searchRadiusMiles = getSearchRadiusMiles();
        // miles to meters
        searchRadiusMetersString = String.valueOf((int) (searchRadiusMiles * 1609.34));
        if (mapCenterLatLng != null) {
            searchLatLngString = String.valueOf(mapCenterLatLng.latitude) + "," + String.valueOf(mapCenterLatLng.longitude);
        } else if (currentLatLng != null) {
            searchLatLngString = String.valueOf(currentLatLng.latitude) + "," + String.valueOf(currentLatLng.longitude);
        }

        // Reverse geocoding runs asynchronously; when it yields a location, that location becomes
        // the row-0 target, named with the current-location label.
        ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
            @Override
            public void onAddress(GeocodedLocation geocodedLocation) {
                if (geocodedLocation != null) {
                    currentGeocodedLoc = geocodedLocation;
                    currentGeocodedLoc.setName(currentLocation);
                }
            }
        });
        reverseGeocodeTask.execute(currentLatLng);

        if (!firstLoadFlag) {
            // With a host callback the argument address is not read, so currentAddress stays as it
            // is and only a non-null value is prefilled.
            if (searchCallbacks == null) {
                currentAddress = getArguments().getString(ARG_CURRENT_ADDRESS);
            }
            if (currentAddress != null) {
                // All platform line separators are removed, so e.g. "1 Main St\nSpringfield"
                // becomes "1 Main StSpringfield" before it fills the box.
                currentAddress = currentAddress.replace(System.getProperty("line.separator"), "");
                setAddress(currentAddress);
            }
            firstLoadFlag = true;
        }
    }

    private void setAddress(String address) {

        // On API 17 and newer, setText with filter true filters as the address is set, which
        // starts an autocomplete request; older versions use plain setText and invalidate. Both
        // put the cursor at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (address != null) {
                locationSearchBox.setText(address, true);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing SearchCallbacks changes how mapSuggestion delivers
        // results.
        if (activity instanceof SearchCallbacks) {
            searchCallbacks = (SearchCallbacks) activity;
        }
    }

    private void clearLocations() {
        recentLocationsAdapter.clearRecentSelectedAddresses();
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuItem) {

    }

    // handles messages received from contacts list fragment
    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        // The address extra may be absent; setAddress ignores a null address.
        if (bundle != null) {
            final String theContactAddress = bundle.getString(ContactsFragment.ADDRESS_FROM_CONTACTS);
            setAddress(theContactAddress);
        }
    }

    private void setProgressBarVisible(boolean enabled) {
        // The progress bar and the clear icon share one spot, so showing one hides the other.
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            clearLocationSearchBox.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            clearLocationSearchBox.setVisibility(View.VISIBLE);
        }
    }

    private void askConfirmRemoveItemRecent(final int position) {

        // The dialog cannot be dismissed by tapping outside; only OK removes the row, through the
        // adapter, which also updates the repo.
        new MaterialDialog.Builder(getActivity())
                .content(getActivity().getString(R.string.remove_recent_item))
                .cancelable(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        recentLocationsAdapter.removeRecentAddress(position);
                    }
                })
                .show();
    }

    private void askConfirmRemoveItemsRecent() {

        // Same non-cancelable confirmation, but OK clears every saved recent address, leaving only
        // the current-location row.
        new MaterialDialog.Builder(getActivity())
                .content(getActivity().getString(R.string.clear_all_recent_items))
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clearLocations();
                    }
                })
                .negativeText(getActivity().getString(R.string.cancel))
                .show();
    }

    @Override
    public void onDialogFragmentButtonClicked(int dialogFragmentIdentifier) {

    }
}
