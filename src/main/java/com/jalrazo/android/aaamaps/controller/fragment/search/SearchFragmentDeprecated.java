/*
 * Lets the user pick a place to show on the map. They can type into an autocomplete box backed by
 * place predictions, tap a recent or current-location row, or fill the box with an address picked
 * from contacts. A typed pick is resolved through a place-details lookup into a GeocodedLocation
 * and stored in the recent list. Every choice ends in mapSuggestion, which hands a bundle either
 * to a host activity that implements SearchCallbacks or to the parent container. The recent list
 * is shared between the adapter and its repository, and its row 0 is a current-location
 * placeholder that is kept in memory and left out of what gets persisted.
 */
package com.jalrazo.android.aaamaps.controller.fragment.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.jalrazo.android.aaamaps.model.places.Place;
import com.jalrazo.android.aaamaps.model.places.Prediction;
import com.jalrazo.android.aaamaps.model.places.Predictions;
import com.jalrazo.android.aaamaps.repository.recentaddresses.RecentAddressesRepo;
import com.jalrazo.android.aaamaps.service.geocode.ReverseGeocodeTask;
import com.jalrazo.android.aaamaps.service.places.PlacesAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class SearchFragmentDeprecated extends ToolBarDialogFragment implements DialogFragmentListener {

    public static final String ARG_LAUNCHED_FROM_MAP = "launchedFromMap";
    public static final String ARG_CURRENT_ADDRESS = "currentAddress";
    public static String SEARCH_FRAGMENT_TAG = "search_frag";

    public static final String SEARCH_SUGGESTION = "SEARCH_SUGGESTION";
    public static final String HAS_SEARCH_SUGGESTION = "HAS_SEARCH_SUGGESTION";

    /**
     * Set after the first onActivityCreated pass, so the address is prefilled once per fragment
     * instance even if onActivityCreated runs again.
     */
    private boolean firstLoadFlag = false;

    private String currentAddress;
    /**
     * Reverse-geocoded device location, filled asynchronously by ReverseGeocodeTask; stays null
     * until that lookup returns a non-null address, which is why row 0 of the recents list ignores
     * taps until then.
     */
    private GeocodedLocation currentGeocodedLoc;

    private TextView clearRecentsIcon;
    private ProgressBar progressBar;
    private AutoCompleteTextView locationSearchBox;

    private RecentLocationsAdapter recentLocationsAdapter;
    private ListView recentLocations;
    private TextView clearLocationSearchBox;

    private LatLng currentLatLng;
    private LatLng mapCenterLatLng;
    /**
     * Search radius in whole meters, as a string for the places query; derived in
     * onActivityCreated.
     */
    String searchRadiusMetersString;
    /**
     * "lat,lng" bias point for place predictions: the map center if known, else the device
     * location; stays null when neither is available.
     */
    String searchLatLngString;
    private int searchRadiusMiles;
    boolean isLaunchedFromMap;
    SearchCallbacks searchCallbacks;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    /**
     * Static, so it is shared by all instances. The filter writes it on the filtering thread, and
     * the runnable it posts reads it on the UI thread.
     */
    private static String searchString;

    /**
     * A host activity that implements this receives selections directly; the fragment is then not
     * popped off the back stack by mapSuggestion.
     */
    public interface SearchCallbacks {
        void sendGeocodedLocationBundle(Bundle bundle);
    }

    /**
     * The booleans are boxed before being stored as arguments. onActivityCreated later reads
     * ARG_LAUNCHED_FROM_MAP and ARG_CURRENT_ADDRESS back from the arguments bundle.
     */
    @Deprecated
    public static SearchFragmentDeprecated newInstance(String fragTag, String title, String currentAddress, boolean showToolbar, boolean isLaunchedFromMap) {
        SearchFragmentDeprecated fragment = new SearchFragmentDeprecated();
        fragment.setFragTag(fragTag);

        fragment.putArg("title", title);
        fragment.putArg(ARG_CURRENT_ADDRESS, currentAddress);
        fragment.putArg(ARG_LAUNCHED_FROM_MAP, Boolean.valueOf(isLaunchedFromMap));
        fragment.putArg("show_toolbar", Boolean.valueOf(showToolbar));
        return fragment;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View v) {
        return null;
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {

        // Only the right menu button is handled: it pushes a ContactsFragment as a child
        // back-stack entry. An address picked there comes back through contactAddressReceiver or
        // onDialogFragmentMessage.
        switch ( actionButtonEnum ) {
            case RightMenuButton:
                String title = getResources().getString(R.string.contact_addresses);
                String fragTag = getFragmentTagName(ContactsFragment.class);
                ContactsFragment contactsFragment = ContactsFragment.newInstance(fragTag, title);
                // The contacts fragment shares this fragment's parent container callback rather
                // than getting its own.
                contactsFragment.setParentContainerCallback(parentContainerCallback);
                addChildBackFragment(contactsFragment, fragTag);
                break;
        }
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonIndex) {

    }

    @Override
    protected String getConcreteClassName() {
        return SearchFragmentDeprecated.class.getSimpleName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Tapping the clear icon asks for confirmation before every recent address is wiped.
        clearRecentsIcon = (TextView) view.findViewById(R.id.clearRecentsIcon);
        clearRecentsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askConfirmRemoveItemsRecent();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        locationSearchBox = (AutoCompleteTextView) view.findViewById(R.id.locationSearchBox);
        // Each row uses search_list_item; the prediction adapter supplies the row text through
        // getItem.
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), R.layout.search_list_item);
        locationSearchBox.setAdapter(placesAutoCompleteAdapter);

        locationSearchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The position indexes the adapter's current predictions, so it refers to the list
                // as shown when the tap happened.
                Prediction suggestion = placesAutoCompleteAdapter.getSuggestion(position);
                // The search box stays disabled while the details are looked up; it is enabled
                // again once they are handled, or on a failure callback.
                locationSearchBox.setEnabled(false);
                try {

                    // Resolves the prediction's place id into coordinates. The listener may be
                    // called off the UI thread, so every view change is posted with runOnUiThread.
                    PlacesAPI.getPlaceDetails(getContext(), suggestion.getPlace_id(), new PlacesAPI.PlaceDetailsResultListener() {
                        @Override
                        public void success(final Place place) {
                            // A null activity means the fragment has been detached, so the result
                            // is dropped.
                            if ( getActivity() != null ) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            GeocodedLocation geocode = new GeocodedLocation();
                                            // The address text comes from the search box, which at
                                            // this point holds the tapped prediction's
                                            // description, not from the place details; only lat
                                            // and lng come from the details, stored as strings.
                                            geocode.setSingleLineAddress(locationSearchBox.getText().toString());
                                            String latStr = String.valueOf(place.getResult().getGeometry().getLocation().getLat());
                                            String lngStr = String.valueOf(place.getResult().getGeometry().getLocation().getLng());
                                            geocode.setLat(latStr);
                                            geocode.setLng(lngStr);
                                            // Adding to recents happens before mapping, so the
                                            // pick is persisted even if mapSuggestion pops this
                                            // fragment.
                                            recentLocationsAdapter.addSuggestion(geocode);
                                            locationSearchBox.setText(null);
                                            locationSearchBox.setEnabled(true);
                                            mapSuggestion(geocode);
                                        } catch (Exception ignore) {

                                            locationSearchBox.setText(null);
                                            locationSearchBox.setEnabled(true);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(Request request, IOException e) {
                            // Both failure paths only re-enable the box; the typed text is kept.
                            enableSearchBoxOnUiThread();
                        }

                        @Override
                        public void failure(String errorMessage) {
                            enableSearchBoxOnUiThread();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        clearLocationSearchBox = (TextView) view.findViewById(R.id.clearLocationSearchBox);
        Iconify.setIcon(clearLocationSearchBox, Iconify.IconValue.fa_times);
        // Clearing the text does not clear the predictions already held by the adapter.
        clearLocationSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSearchBox.setText(null);
            }
        });

        recentLocationsAdapter = new RecentLocationsAdapter(getActivity());
        recentLocations = (ListView) view.findViewById(R.id.recentLocations);
        recentLocations.setAdapter(recentLocationsAdapter);
        recentLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row 0 maps the reverse-geocoded current location only once that lookup has
                // returned an address; before then, tapping row 0 does nothing, since the
                // placeholder has an address string but no coordinates.
                if ( position == 0 ) {
                    if ( currentGeocodedLoc != null ) {
                        mapSuggestion(currentGeocodedLoc);
                    }
                } else {
                    // Any row after 0 is a stored GeocodedLocation and is mapped as it is, without
                    // another lookup.
                    GeocodedLocation suggestion = recentLocationsAdapter.getSuggestion(position);
                    locationSearchBox.setText(null);
                    mapSuggestion(suggestion);
                }
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it. Row 0, the
        // placeholder, can't be removed.
        recentLocations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if ( position > 0 ) {
                    askConfirmRemoveItemRecent(position);
                }
                return true;
            }
        });

        setActionButtonNumberFontAwesome(ActionButtonEnum.RightMenuButton, Iconify.IconValue.fa_user);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed and removed again in
        // onPause, so contact addresses arriving while paused are not delivered.
        IntentFilter intentFilter = new IntentFilter(ContactsFragment.ADDRESS_FROM_CONTACTS);
        LocalBroadcastManager.getInstance( this.getContext() ).registerReceiver( contactAddressReceiver, intentFilter );
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance( this.getContext() ).unregisterReceiver( contactAddressReceiver );
    }

    /**
     * Predictions are held in their own field rather than in ArrayAdapter's internal list, so
     * getCount, getItem and getSuggestion all read that field and ignore the base storage.
     */
    private class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private Predictions predictions;

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId );
        }

        @Override
        public int getCount() {
            // Reports zero rows until the first successful prediction response arrives.
            return predictions != null && predictions.getPredictions() != null ? predictions.getPredictions().size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Unlike getCount, this has no null guard, so it relies on being called only for
            // positions below getCount.
            return predictions.getPredictions().get(position).getDescription();
        }

        public Prediction getSuggestion(int position) {
            return predictions.getPredictions().get(position);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    searchString = constraint.toString();
                    if ( getActivity() != null ) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The query is biased by searchLatLngString and limited by
                                    // searchRadiusMetersString, both prepared in
                                    // onActivityCreated.
                                    PlacesAPI.getPlacesSuggestions(getContext(), searchString, searchLatLngString, searchRadiusMetersString,
                                            new PlacesAPI.PlacesListResultListener() {
                                        @Override
                                        public void success(final Predictions predictions) {
                                            if ( getActivity() != null ) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Replaces the whole prediction set. A slower
                                                        // response to an older query overwrites a newer one
                                                        // if it arrives later.
                                                        PlacesAutoCompleteAdapter.this.setPredictions(predictions);
                                                        PlacesAutoCompleteAdapter.this.notifyDataSetChanged();
                                                        setProgressBarVisible(false);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void failure(Request request, IOException e) {

                                        }

                                        @Override
                                        public void failure(String errorMessage) {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The spinner is shown in place of the clear button while a
                                // request is out; the success path swaps them back.
                                setProgressBarVisible(true);
                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
            return filter;

        }

        public void setPredictions(Predictions predictions) {
            this.predictions = predictions;
        }
    }

    /**
     * Returns the last known device location from the shared map-state repository, or null if the
     * application context, the repository or the location is missing.
     */
    public LatLng getCurrentLatLng() {
        AAAMapsApplicationContext applicationContext = getAAAaaMapsApplicationContext();
        if ( applicationContext != null && applicationContext.getLastMapStateRepo() != null && applicationContext.getLastMapStateRepo().getLastLocationLatLng() != null ) {
            return applicationContext.getLastMapStateRepo().getLastLocationLatLng();
        }
        return null;
    }

    /**
     * Returns the last on-screen map center, or null. It is guarded on the repository and the last
     * location being present.
     */
    private LatLng getMapCenterLocation() {
        AAAMapsApplicationContext applicationContext = getAAAaaMapsApplicationContext();
        if ( applicationContext != null && applicationContext.getLastMapStateRepo() != null && applicationContext.getLastMapStateRepo().getLastLocationLatLng() != null ) {
            return applicationContext.getLastMapStateRepo().getLastLiveScreenCenterLatLng();
        }
        return null;
    }

    /**
     * Falls back to a 10-mile radius when the application context is unavailable.
     */
    private int getSearchRadiusMiles() {

        final AAAMapsApplicationContext applicationContext = getAAAaaMapsApplicationContext();
        if ( applicationContext != null ) {
            return applicationContext.getAddressSearchRadiusMiles();
        }

        return 10;
    }

    private void mapSuggestion(GeocodedLocation suggestion) {
        // Without SearchCallbacks, the result goes to the parent container, by a direct message
        // when launched from the map and by a broadcast keyed SEARCH_SUGGESTION otherwise, and the
        // fragment then pops itself off the back stack.
        if ( searchCallbacks == null ) {
            Bundle suggestionBundle = new Bundle();
            suggestionBundle.putSerializable(SEARCH_SUGGESTION, suggestion);
            suggestionBundle.putBoolean(HAS_SEARCH_SUGGESTION, true);
            if ( isLaunchedFromMap ) {
                sendMessageBundleToParentContainer(suggestionBundle);
            } else {
                sendMessageBundleBroadcastToParentContainer(SEARCH_SUGGESTION, suggestionBundle);
            }
            popMeOffBackStack();
        } else {
            // Bundle contents are the same on both branches; only the delivery route and the
            // back-stack pop differ.
            Bundle suggestionBundle = new Bundle();
            suggestionBundle.putSerializable(SEARCH_SUGGESTION, suggestion);
            suggestionBundle.putBoolean(HAS_SEARCH_SUGGESTION, true);
            searchCallbacks.sendGeocodedLocationBundle(suggestionBundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getBoolean yields false when the key is absent, so a missing flag counts as not
        // launched from the map.
        isLaunchedFromMap = getArguments().getBoolean(ARG_LAUNCHED_FROM_MAP);
        currentLatLng = getCurrentLatLng();
        mapCenterLatLng = getMapCenterLocation();

        searchRadiusMiles = getSearchRadiusMiles();

        // convert miles to meters
        searchRadiusMetersString = String.valueOf( (int) ( searchRadiusMiles * 1609.34 ));

        // The map center takes priority over the device location as the prediction bias point.
        if ( mapCenterLatLng != null ) {
            searchLatLngString = String.valueOf(mapCenterLatLng.latitude) + "," + String.valueOf(mapCenterLatLng.longitude);
        } else if ( currentLatLng != null ) {
            searchLatLngString = String.valueOf(currentLatLng.latitude) + "," + String.valueOf(currentLatLng.longitude);
        }

        // Starts an asynchronous reverse geocode of the device location. A null result leaves
        // currentGeocodedLoc as it was.
        new ReverseGeocodeTask(getActivity(), new ReverseGeocodeTask.AddressCallback() {
            @Override
            public void onAddress(GeocodedLocation address) {
                if ( address != null ) {
                    currentGeocodedLoc = address;
                }
            }
        }).execute(currentLatLng);

        // run this once
        if ( !firstLoadFlag ) {

            // With a SearchCallbacks host the argument is not read, so currentAddress keeps its
            // earlier value and the box is prefilled only if that value is non-null.
            if ( searchCallbacks == null ) {

                currentAddress = getArguments().getString(ARG_CURRENT_ADDRESS);
            }
            if ( currentAddress != null ) {

                // Line separators are removed with no space put in: "12 Main St\nTown" becomes "12
                // Main StTown" when the separator is "\n".
                currentAddress = currentAddress.replace(System.getProperty("line.separator"), "");
                setAddress(currentAddress);
            }
            firstLoadFlag = true;
        }
    }

    /**
     * Fills the search box and moves the cursor to the end; a null address is ignored on both
     * branches.
     */
    private void setAddress(String currAddressStr) {
        if (Build.VERSION.SDK_INT >= 17) {
            if ( currAddressStr != null ) {
                // The two-argument setText, available from API 17, is called with filter true, so
                // setting the text also starts a prediction request.
                locationSearchBox.setText(currAddressStr, true);
                locationSearchBox.setSelection(currAddressStr.length());
            }
        } else {
            if ( currAddressStr != null ) {
                locationSearchBox.setText(currAddressStr);
                locationSearchBox.setSelection(currAddressStr.length());
                // On older APIs the plain setText is used, followed by an explicit invalidate to
                // redraw the box.
                locationSearchBox.invalidate();
            }
        }
    }

    /**
     * Expects an intent whose extras carry the address under the same ADDRESS_FROM_CONTACTS key
     * that is used as the broadcast action; a missing extras bundle or address is ignored.
     */
    BroadcastReceiver contactAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle params = intent.getExtras();
            if (params != null) {
                String address  = params.getString(ContactsFragment.ADDRESS_FROM_CONTACTS);
                if (address != null) {
                    setAddress(address);
                }
            }
        }
    };

    /**
     * Clears both the persisted and the in-memory recents; row 0 is put back by the adapter.
     */
    private void clearLocations() {
        recentLocationsAdapter.clearRecentSelectedAddresses();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Confirm Activity has required callbacks
        if (activity instanceof SearchCallbacks) {
            searchCallbacks = (SearchCallbacks) activity;
        }
    }

    @Override
    public void onDialogFragmentMessage(Bundle bundle) {

        // A bundle without the address key yields null, and setAddress then does nothing.
        if ( bundle != null ) {
            String address = bundle.getString(ContactsFragment.ADDRESS_FROM_CONTACTS);
            setAddress(address);
        }
    }

    @Override
    public void onDialogFragmentMenuClicked(int position) {

    }

    /**
     * Row 0 is always a current-location placeholder added in memory. Every change to the list
     * takes it out, saves the list to the repository, puts it back at index 0 and refreshes, so
     * the stored list never holds the placeholder.
     */
    private class RecentLocationsAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private RecentSelectedAddresses recentSelectedAddresses;
        private RecentAddressesRepo recentAddressesRepo;

        public RecentLocationsAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Requires the application context to be available when the adapter is built in
            // onViewCreated.
            AAAMapsApplicationContext applicationContext = getAAAaaMapsApplicationContext();
            recentAddressesRepo = applicationContext.getRecentAddressesRepo();
            recentSelectedAddresses =  recentAddressesRepo.getRecentSelectedAddresses();

            // A repository with nothing stored starts as an empty list, which still gets the
            // placeholder.
            if ( recentSelectedAddresses == null ) {
                recentSelectedAddresses = new RecentSelectedAddresses();
            }

            addCurrentLocationItem();
        }

        public RecentSelectedAddresses getRecentSelectedAddresses() {
            return recentSelectedAddresses;
        }

        public void clearRecentSelectedAddresses() {

            // Clears storage first, then the in-memory list, then puts the placeholder back so row
            // 0 stays valid.
            recentAddressesRepo.clearRecentSelectedAddresses();
            getRecentSelectedAddresses().getGeocodedLocations().clear();

            addCurrentLocationItem();

            notifyDataSetChanged();
        }

        private void addCurrentLocationItem() {

            // The placeholder has only a display string and no coordinates, which is why row 0
            // taps use currentGeocodedLoc instead.
            String item = getResources().getString(R.string.current_location);
            GeocodedLocation curLoc = new GeocodedLocation();
            curLoc.setSingleLineAddress(item);
            recentSelectedAddresses.getGeocodedLocations().add(0, curLoc);
        }

        public void removeRecentAddress(int position) {

            // Position counts the placeholder. Example: with [placeholder, A, B], removing
            // position 2 drops B, then index 0 drops the placeholder, [A] is saved, and
            // [placeholder, A] is shown.
            if ( position > 0 ) {
                getRecentSelectedAddresses().getGeocodedLocations().remove(position);
                recentLocationsAdapter.getRecentSelectedAddresses().getGeocodedLocations().remove(0);
                recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
                addCurrentLocationItem();
                notifyDataSetChanged();
            }
        }

        /**
         * Duplicates are found by exact single-line address text, checked against every row
         * including the placeholder. A new pick is appended to the end.
         */
        public void addSuggestion(GeocodedLocation suggestion) {
            boolean exists = false;
            for (GeocodedLocation location : getRecentSelectedAddresses().getGeocodedLocations()) {
                if ( location.getSingleLineAddress().equals(suggestion.getSingleLineAddress()) ) {
                    exists = true;
                    break;
                }
            }
            if ( !exists ) {

                getRecentSelectedAddresses().getGeocodedLocations().add(suggestion);
                // Drops the placeholder so that only real addresses are passed to the repository.
                recentLocationsAdapter.getRecentSelectedAddresses().getGeocodedLocations().remove(0);
                recentAddressesRepo.setRecentSelectedAddresses(recentLocationsAdapter.getRecentSelectedAddresses());
                addCurrentLocationItem();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return recentSelectedAddresses != null && recentSelectedAddresses.getGeocodedLocations() != null ? recentSelectedAddresses.getGeocodedLocations().size() : 0;
        }

        @Override
        public String getItem(int position) {
            return recentSelectedAddresses.getGeocodedLocations().get(position).getSingleLineAddress();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers go by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Recycled rows are reused. The layout root must be a TextView, since it is cast
            // directly below.
            if ( view == null ) {
                view = layoutInflater.inflate(R.layout.search_list_item, viewGroup, false );
            }

            TextView textView = (TextView) view;
            textView.setText(recentSelectedAddresses.getGeocodedLocations().get(position).getSingleLineAddress());

            return view;
        }

        public GeocodedLocation getSuggestion(int position) {
            return recentSelectedAddresses.getGeocodedLocations().get(position);
        }
    }

    /**
     * Called from place-details failure callbacks, which may run off the UI thread; a detached
     * fragment is skipped.
     */
    private void enableSearchBoxOnUiThread() {
        if ( getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationSearchBox.setEnabled(true);
                }
            });
        }
    }

    /**
     * The spinner and the clear-text button take turns, so exactly one of them is visible.
     */
    private void setProgressBarVisible(boolean visible) {
        if ( visible ) {
            progressBar.setVisibility(View.VISIBLE);
            clearLocationSearchBox.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            clearLocationSearchBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it, and only OK removes the row; position
     * is captured when the dialog opens.
     */
    private void askConfirmRemoveItemRecent(final int position) {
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
                }).show();
    }

    /**
     * Only OK clears the list, and Cancel does nothing.
     */
    private void askConfirmRemoveItemsRecent() {
        new MaterialDialog.Builder(getActivity())
                .content(getActivity().getString(R.string.clear_all_recent_items))
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clearLocations();
                    }
                }).negativeText(getActivity().getString(R.string.cancel)).show();
    }
}
