/*
 * Hosts a two-page pager, a saved-places list and a saved-trips list, inside a toolbar dialog
 * fragment, and serves as the callback both pages use to reach repositories, dialogs and the map
 * screen. Launch arguments written by newInstance are read in onCreate. onViewCreated then builds
 * the pager, picks the starting page, and can hide the tabs to lock it to one page. Child pages
 * are wired back to this host in the adapter's getItem or in onAttachFragment. Results meant for
 * the map screen leave as Bundles through sendMessageBundleToParentContainer. The item chosen for
 * routing is kept in lastRouteMarkerPoiItem across the permission request and the options dialog.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationAPI;
import com.jalrazo.android.aaamaps.service.registration.TPTRegistrationServiceCallback;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing MyPlacesMyTripsFragmentCallbackV2 lets each child page call into this host, which
 * owns the repositories and the parent messaging, instead of calling the other page.
 */
public class MyPlacesMyTripsFragmentV2 extends ToolBarDialogFragment2 implements MyPlacesMyTripsFragmentCallbackV2 {
    /**
     * Bundle key sent to the parent container by onLoadItinerary to report that a trip was loaded.
     */
    public static final String HAS_LOADED_TRIP = "HAS_LOADED_TRIP";
    /**
     * Argument key that locks the screen to the places page. Its value is read into
     * launchInMyPlacesMode in onCreate.
     */
    public static final String LAUNCHED_IN_MY_PLACES_MODE = "LAUNCHED_IN_MY_PLACES_MODE";
    /**
     * Argument key for the trips-only lock. onLoadItinerary also forwards it to the parent so the
     * parent knows the screen was opened just to pick a trip.
     */
    public static final String LAUNCHED_IN_MY_TRIPS_MODE = "LAUNCHED_IN_MY_TRIPS_MODE";
    /**
     * Compared only with MY_PLACES_STATE. Any other value, including MY_TRIPS_STATE or null, opens
     * page 1.
     */
    private String initialState;
    private boolean launchInMyPlacesMode;
    private boolean launchInMyTripsMode;

    public static final String MY_PLACES_STATE = "MY_PLACES_STATE";
    public static final String MY_TRIPS_STATE = "MY_TRIPS_STATE";

    private static final String INITIAL_STATE = "INITIAL_STATE";
    /**
     * Stores every launch value as a fragment argument so onCreate can read it again when the
     * fragment is recreated. PARAMETER_ALWAYS_HIDE_MAIN_MENU, which shouldCloseMapsApp reads, is
     * not set here.
     */
    public static MyPlacesMyTripsFragmentV2 newInstance(String title, String fragTag, String initialState, Boolean launchInMyTripsMode, Boolean launchInMyPlacesMode) {
        MyPlacesMyTripsFragmentV2 fragment = new MyPlacesMyTripsFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg("show_bottom_menu_bar", false);
        fragment.putArg("show_toolbar", true);
        fragment.putArg("title", title);
        fragment.putArg(INITIAL_STATE, initialState);
        fragment.putArg(MyPlacesMyTripsFragmentV2.LAUNCHED_IN_MY_PLACES_MODE, launchInMyPlacesMode);
        fragment.putArg(MyPlacesMyTripsFragmentV2.LAUNCHED_IN_MY_TRIPS_MODE, launchInMyTripsMode);

        return fragment;
    }

    /**
     * Looked up by the base-map manager's simple name in onCreate. The same name is passed to the
     * more-info and save/unsave dialogs, so all of them address the same repo.
     */
    MarkerPoiItemsRepo markerPoiItemsRepo;
    SortSettingsStateRepo sortSettingsStateRepo;

    TabLayout tabLayout;

    private AAAViewPager myPlacesTripsPager;

    private MyPlacesMyTripsPagerAdapter myPlacesMyTripsPagerAdapter;

    MyPlacesFragmentV2 myPlacesFragmentV2;
    MyTripsFragmentV2 myTripsFragmentV2;

    LinearLayout myPlacesMyTripsFragmentParentV2;

    /**
     * Set by launchDirections and read later by the dialog callbacks, getDirections,
     * launchNavigation and addToItinerary, which all run after the permission flow or a user
     * choice rather than right away.
     */
    MarkerPoiItem lastRouteMarkerPoiItem = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, both lock flags stay false and initialState stays null, so
        // the screen opens on page 1 with tabs shown.
        if (getArguments() != null) {
            initialState = getArguments().getString(INITIAL_STATE);
            launchInMyPlacesMode = getArguments().getBoolean(MyPlacesMyTripsFragmentV2.LAUNCHED_IN_MY_PLACES_MODE);
            launchInMyTripsMode = getArguments().getBoolean(MyPlacesMyTripsFragmentV2.LAUNCHED_IN_MY_TRIPS_MODE);
        }
        // Both repos are fetched once here, before any view exists, because the child pages may
        // call getMyPlacesList or setSortSettings as soon as they are attached.
        markerPoiItemsRepo = getAAAaaMapsApplicationContext().getMarkerPoiItemsRepo(BaseMapMarkerPoiItemsManager.class.getSimpleName());
        sortSettingsStateRepo = getAAAaaMapsApplicationContext().getSortSettingsStateRepo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationIcon(R.drawable.x_icon_white);

        myPlacesMyTripsFragmentParentV2 = (LinearLayout) view.findViewById(R.id.myPlacesMyTripsFragmentParentV2);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // The adapter is given this fragment's child manager, so the page fragments are owned by
        // this fragment.
        myPlacesMyTripsPagerAdapter = new MyPlacesMyTripsPagerAdapter(getChildFragmentManager());

        myPlacesTripsPager = (AAAViewPager) view.findViewById(R.id.myPlacesTripsPager);
        // A limit of 2 with only two pages keeps both children alive once created. The sort button
        // and onMyPlacesEmpty/onMyTripsEmpty call into myPlacesFragmentV2 and myTripsFragmentV2
        // directly, so these fields must already have been set by onAttachFragment.
        myPlacesTripsPager.setOffscreenPageLimit(2);
        // setupWithViewPager below builds the tabs from the adapter's page titles, so the adapter
        // must be set first.
        myPlacesTripsPager.setAdapter(myPlacesMyTripsPagerAdapter);

        tabLayout.setupWithViewPager(myPlacesTripsPager);

        // Must run after setupWithViewPager, because the tab views whose text is restyled do not
        // exist before it.
        changeTabsFont();

        // Chooses the start page and logs a matching page-view tag. Example: initialState
        // MY_TRIPS_STATE fails the equals check, so the trips view is logged and item 1 is
        // selected.
        if(MY_PLACES_STATE.equals(initialState)) {
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),
                    "logTTPSavedPlacesPageView");
            myPlacesTripsPager.setCurrentItem(0);
        } else {
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),
                    "logTTPSavedTripsPageView");
            myPlacesTripsPager.setCurrentItem(1);
        }

        // The trips lock is checked first, so if both flags are true the trips branch wins and no
        // sort button is labelled. Only the places lock gets the sort button, because
        // actionButtonCallback sends it to myPlacesFragmentV2.
        if(launchInMyTripsMode) {
            tabLayout.setVisibility(View.GONE);
            myPlacesTripsPager.setPagingEnabled(false);
        } else if(launchInMyPlacesMode) {
            tabLayout.setVisibility(View.GONE);
            myPlacesTripsPager.setPagingEnabled(false);
            setActionButtonNumberResourceIdText(ActionButtonEnum.RightMenuButton1, R.string.sort);
        }

        // Starts from the my_trips string and is replaced by the welcome text plus the user's
        // ident whenever User.getInstance returns a user.
        String myPlacesTripsTitleText = getActivity().getResources().getString(R.string.my_trips);
        User user = User.getInstance(getContext());
        if(user != null) {
            myPlacesTripsTitleText = getString(R.string.welcome_comma) + user.getIdent();
        }
        setTitle(myPlacesTripsTitleText);
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {
        // Only RightMenuButton1 is handled, and only the places-locked mode labels it. The call
        // needs myPlacesFragmentV2 to be set already.
        if (ActionButtonEnum.RightMenuButton1 == actionButtonEnum) {
            myPlacesFragmentV2.showCondensedSortDialog();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof MyPlacesFragmentV2) {
            myPlacesFragmentV2 = (MyPlacesFragmentV2) childFragment;
            myPlacesFragmentV2.setMyPlacesMyTripsFragmentCallback(this);
        } else if (childFragment instanceof MyTripsFragmentV2) {
            myTripsFragmentV2 = (MyTripsFragmentV2) childFragment;
            myTripsFragmentV2.setMyPlacesMyTripsFragmentCallback(this);
        }
    }

    /**
     * Depends on the TabLayout layout: its first child is a strip ViewGroup that holds one
     * ViewGroup per tab, and only TextViews inside each tab get the Lato typeface. Other child
     * views are left as they are.
     */
    private void changeTabsFont() {
        Typeface typeFaceLato = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeFaceLato);
                }
            }
        }
    }

    @Override
    protected String getConcreteClassName() {
        return null;
    }

    /**
     * Created with the child fragment manager in onViewCreated. As a state adapter, it builds
     * pages on demand through getItem and can destroy and rebuild them, which is why getItem
     * reassigns the host's fields.
     */
    public class MyPlacesMyTripsPagerAdapter extends FragmentStatePagerAdapter {
        public MyPlacesMyTripsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the places page and any other position gives the trips page. Each
            // call makes a new instance, replaces the host field and registers the host as its
            // callback.
            if (position == 0) {
                myPlacesFragmentV2 = MyPlacesFragmentV2.newInstance();
                myPlacesFragmentV2.setMyPlacesMyTripsFragmentCallback(MyPlacesMyTripsFragmentV2.this);
                return myPlacesFragmentV2;
            } else {
                myTripsFragmentV2 = MyTripsFragmentV2.newInstance();
                myTripsFragmentV2.setMyPlacesMyTripsFragmentCallback(MyPlacesMyTripsFragmentV2.this);
                return myTripsFragmentV2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed English titles for positions 0 and 1. Any other position returns null, which
            // does not happen while getCount is 2.
            if (position == 0) {
                return "My Places";
            } else if (position == 1) {
                return "My Trips";
            }

            return null;
        }

        @Override
        public int getCount() {
            // Returns viewPagerPages, which must match the two branches in getItem and
            // getPageTitle.
            return viewPagerPages;
        }
    }

    @Override
    public void onLoadItinerary(ItineraryV2 itinerary) {
        try {
            ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).setItinerary(getContext(), itinerary);

            Bundle b = new Bundle();
            b.putBoolean(MyPlacesMyTripsFragmentV2.HAS_LOADED_TRIP, true);
            // Forwards the close-app flag so the parent can decide about its main menu after
            // loading the trip.
            b.putBoolean("PARAMETER_ALWAYS_HIDE_MAIN_MENU", shouldCloseMapsApp());
            b.putBoolean(MyPlacesMyTripsFragmentV2.LAUNCHED_IN_MY_TRIPS_MODE, launchInMyTripsMode);
            sendMessageBundleToParentContainer(b);
            if(launchInMyTripsMode) {
                popMeOffBackStack();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<MarkerPoiItem> getMyPlacesList() {
        // Returns the repo's sorted list directly. The flags are passed unchanged to
        // getSortedPOIList.
        return markerPoiItemsRepo.getSortedPOIList(getContext(), true, false, false);
    }

    @Override
    public void setSortSettings(SortSettingsStateRepo.SortListBy sortChoice) {
        // Persists the chosen sort order in the shared sort-settings repo, which getDistanceUnits
        // also reads from.
        sortSettingsStateRepo.setSortListBy(sortChoice, true);
    }

    @Override
    public void launchMoreInfo(MarkerPoiItem mpi) {
        String moreInfoTag =
                getFragmentTagName(AAAMoreInfoFragmentV2.class);
        AAAMoreInfoFragmentV2 aaaMoreInfoFragment =
                AAAMoreInfoFragmentV2.newInstance(moreInfoTag,getResources().getString(R.string.details),
                        mpi.getPoi().getId(),
                        mpi.getPoi().getType(),
                        true,
                        true,
                        false, BaseMapMarkerPoiItemsManager.class.getSimpleName(),
                        false,
                        false, null, "TTPSavedPlaces", null, null,
                        MyPlacesMyTripsFragmentV2.class.getSimpleName());

        addChildBackFragment(aaaMoreInfoFragment, moreInfoTag);
    }

    @Override
    public void launchMapIt(MarkerPoiItem mpi) {
        String poiId = mpi.getPoi().getId();
        String poiType = mpi.getPoi().getType();

        Bundle b = new Bundle();
        b.putBoolean("MAP_POI_ACTION", true);
        b.putString("PoiItemId", poiId);
        b.putString("PoiItemType", poiType);
        sendMessageBundleToParentContainer(b);

        clearAllChildFragments();
    }

    @Override
    public void launchDirections(MarkerPoiItem mpi) {
        if(mpi != null) {
            lastRouteMarkerPoiItem = mpi;
            launchRouteSelectionDialog();
        }
    }

    // storage permission is requested before the routing options are shown
    private void launchRouteSelectionDialog() {
        // 8112 is the request code matched in onRequestPermissionsResult, which shows the route
        // dialog only when READ_EXTERNAL_STORAGE comes back granted. If it is denied, nothing is
        // shown.
        if(!PermissionsUtil.hasStoragePermissions(this.getContext())){
            PermissionsUtil.requestPermissions(this, 8112, false, true, false, false);
        } else {
            showRouteSelectDialog();
        }
    }

    private void showRouteSelectDialog() {
        // Probes whether any app can handle a Google Maps view URL with zero coordinates. Without
        // a handler the list has two entries, route and add to itinerary. With one there are
        // three: route, navigate and add to itinerary.
        boolean showIntentSafeOptions = GlobalUtilities.isIntentSafe(getActivity(), "http://maps.google.com/maps?saddr=0.0,0.0&daddr=0.0,0.0");
        MaterialDialog.ListCallback listCallback;
        int listResourceId;
        if (!showIntentSafeOptions) {
            listResourceId = R.array.route_nav_options_list_map_unsafe_v2;
            listCallback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    // The which indices must follow the order of items in the chosen array
                    // resource. Tagging runs only when a Poi exists, but the action runs anyway
                    // because the action methods do their own null checks.
                    if (which == 0) {
                        if(lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null) {
                            HashMap<String, String> poiExtras = TTPTagHelperV2.getPoiExtras(lastRouteMarkerPoiItem.getPoi());
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                    "logTTPSavedPlacesPageView",
                                    "TTPRouteToHere",
                                    poiExtras);
                        }
                        getDirections();
                    } else if (which == 1) {
                        if(lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null) {
                            HashMap<String, String> poiExtras = TTPTagHelperV2.getPoiExtras(lastRouteMarkerPoiItem.getPoi());
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                    "logTTPSavedPlacesPageView",
                                    "TTPAddToItinerary",
                                    poiExtras);
                        }
                        addToItinerary();
                        // The snackbar is anchored on the root layout found in onViewCreated.
                        ViewUtilsV2.showMessageSnackBar(myPlacesMyTripsFragmentParentV2, R.string.item_added_to_itinerary);
                    }
                }
            };
        } else {
            listResourceId = R.array.route_nav_options_list_map_safe_v2;
            listCallback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    if (which == 0) {
                        if(lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null) {
                            HashMap<String, String> poiExtras = TTPTagHelperV2.getPoiExtras(lastRouteMarkerPoiItem.getPoi());
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                    "logTTPSavedPlacesPageView",
                                    "TTPRouteToHere",
                                    poiExtras);
                        }
                        getDirections();
                    } else if (which == 1) {
                        if(lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null) {
                            HashMap<String, String> poiExtras = TTPTagHelperV2.getPoiExtras(lastRouteMarkerPoiItem.getPoi());
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                    "logTTPSavedPlacesPageView",
                                    "TTPNavigateToHere",
                                    poiExtras);
                        }
                        // Index 1 means navigation only in this three-item list. In the two-item
                        // list, index 1 means adding to the itinerary.
                        launchNavigation();
                    } else if (which == 2) {
                        if(lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null) {
                            HashMap<String, String> poiExtras = TTPTagHelperV2.getPoiExtras(lastRouteMarkerPoiItem.getPoi());
                            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                                    "logTTPSavedPlacesPageView",
                                    "TTPAddToItinerary",
                                    poiExtras);
                        }
                        addToItinerary();
                        ViewUtilsV2.showMessageSnackBar(myPlacesMyTripsFragmentParentV2, R.string.item_added_to_itinerary);
                    }
                }
            };
        }

        // The list resource and callback are chosen together above, so the indices and the actions
        // always come from the same branch.
        new MaterialDialog.Builder(getActivity())
                .items(listResourceId)
                .title(R.string.routing_options)
                .negativeText(R.string.close)
                .itemsCallback(listCallback)
                .show();
    }

    private void getDirections() {
        // Needs the item, its Poi and its LatLng. If any is missing, no message is sent and the
        // children are not cleared.
        if (lastRouteMarkerPoiItem != null && lastRouteMarkerPoiItem.getPoi() != null && lastRouteMarkerPoiItem.getPoi().getLatLng() != null) {

            // from my places we route from our current location to the destination selected

            Poi poi = lastRouteMarkerPoiItem.getPoi();

            LatLng poiLatLng = poi.getLatLng();

            GeocodedLocation destinationGeocodedLocation = new GeocodedLocation();
            destinationGeocodedLocation.setName(poi.getName());
            destinationGeocodedLocation.setSingleLineAddress(poi.getSingleLineAddress());
            // Called after the name and address are set, which the name-from-address step depends
            // on.
            destinationGeocodedLocation.setNameFromAddress();
            // The coordinates are stored as decimal strings, for example latitude 34.05 becomes
            // "34.05".
            destinationGeocodedLocation.setLat(String.valueOf(poiLatLng.latitude));
            destinationGeocodedLocation.setLng(String.valueOf(poiLatLng.longitude));

            Bundle b = new Bundle();
            b.putBoolean("HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT", true);
            b.putSerializable("ROUTE_TO_GEOCODED_LOCATION_DIRECT", destinationGeocodedLocation);
            sendMessageBundleToParentContainer(b);

            // The children are cleared only after the route request has gone out, so this screen
            // closes down to its parent.
            clearAllChildFragments();
        }
    }

    private void launchNavigation() {
        // Returns without doing anything if the app context, the stored item or its Poi is
        // missing. A missing last location, checked below, also skips the launch without any
        // message.
        if (getAAAaaMapsApplicationContext()==null || lastRouteMarkerPoiItem==null || lastRouteMarkerPoiItem.getPoi() == null){
            return;
        }

        MyLocationRepoV2 mlr = (MyLocationRepoV2) getAAAaaMapsApplicationContext().getMyLocationRepoV2();
        Poi poi = lastRouteMarkerPoiItem.getPoi();
        if (mlr != null && mlr.getLastLatLng() != null){
            LatLng latLngOrigin = mlr.getLastLatLng();
            // The origin comes from the live location repo and the destination from the Poi's own
            // lat and long. Example: origin 34.05,-118.24 and Poi 36.17,-115.14 produce the query
            // saddr=34.05,-118.24&daddr=36.17,-115.14.
            String saddr = "saddr=" + latLngOrigin.latitude + "," + latLngOrigin.longitude;
            String daddr = "daddr=" + poi.getLat() + "," + poi.getLong();

            Intent intent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://maps.google.com/maps?" +
                                            saddr + "&" +
                                            daddr
                            )
                    );
            // Hands the URL to whichever app showRouteSelectDialog found able to handle the maps
            // intent.
            startActivity(intent);
        }
    }

    /**
     * A saved itinerary is extended when it can be read. If reading fails, nothing is added and
     * the stored one is kept.
     */
    private void addToItinerary() {
        CurrentItineraryRepoV2 currentItineraryRepoV2 = (CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2();

        ItineraryV2 itinerary;
        // If there is no itinerary file, the item starts a new empty itinerary. If the file exists
        // but cannot be read, the method returns before anything is added or written.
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

        if (lastRouteMarkerPoiItem != null) {

            Poi poi = lastRouteMarkerPoiItem.getPoi();

            try {

                // A MyPlace uses its name as the address text. Any other Poi uses its single-line
                // address. In both cases the new stop is appended and the whole itinerary is
                // written back.
                if(poi instanceof MyPlace) {
                    itinerary.add(new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi.getName(), new LatLong(poi.getLat(), poi.getLong())));

                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                } else {
                    itinerary.add(new AddressLocationV2(false, poi.getName(), poi.getId(), poi.getType(), poi
                            .getSingleLineAddress(), new LatLong(poi.getLat(), poi.getLong())));

                    currentItineraryRepoV2.setItinerary(getActivity(), itinerary);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only 8112 is handled here, and any other code goes to the base class. No dialog is shown
        // unless READ_EXTERNAL_STORAGE is among the granted results.
        switch(requestCode) {
            case 8112:
                if(PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    showRouteSelectDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void launchRemove(MarkerPoiItem mpi) {
        launchSaveUnSave(mpi);
    }

    @Override
    public void onMyPlacesEmpty(boolean isEmpty) {
        // Calls straight into the places page and needs myPlacesFragmentV2 to be set.
        myPlacesFragmentV2.updateIsEmpty(isEmpty);
    }

    @Override
    public void onMyTripsEmpty(boolean isEmpty) {
        // Needs myTripsFragmentV2 to be set, in the same way as the places version.
        myTripsFragmentV2.updateIsEmpty(isEmpty);
    }

    @Override
    public void launchSaveUnSave(MarkerPoiItem mpi) {
        MyPlacesSaveUnsaveDialogFragmentV2 myPlacesSaveUnSaveDialogFragmentV2 =
                MyPlacesSaveUnsaveDialogFragmentV2.newInstance(mpi.getPoi().getId(),
                        mpi.getPoi().getType(), BaseMapMarkerPoiItemsManager.class.getSimpleName(), MyPlacesMyTripsFragmentV2.class.getSimpleName());

        myPlacesSaveUnSaveDialogFragmentV2.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
    }

    @Override
    public void launchSaveUnSave(GeocodedLocation geocodedLocation) {
        MyPlacesSaveUnsaveDialogFragmentV2 myPlacesSaveUnSaveDialogFragmentV2 =
                MyPlacesSaveUnsaveDialogFragmentV2.newInstance(geocodedLocation, BaseMapMarkerPoiItemsManager.class.getSimpleName(), MyPlacesMyTripsFragmentV2.class.getSimpleName());

        myPlacesSaveUnSaveDialogFragmentV2.show(getActivity().getSupportFragmentManager(), "saveUnsave_fragment");
    }

    @Override
    public DistanceUnits getDistanceUnits() {
        // Goes through the application's sort-settings repo getter, not the field set in onCreate.
        return getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
    }

    @Override
    public LatLng getCurrentLocation() {
        // Reads the last map-state location, which is a different source from the MyLocationRepoV2
        // used by launchNavigation.
        return getAAAaaMapsApplicationContext().getLastMapStateRepo().getLastLocationLatLng();
    }

    @Override
    public void loadMyPlacesPOIs() {
        final User myUser = User.getInstance(getApplicationContext());
        final String myCustKey = myUser.getCustKey();
        // Does nothing without a customer key. With one, a user who is not yet registered is
        // registered first, and the places load runs as the registration's post-success action. A
        // registered user loads directly.
        if(Strings.notEmpty(myCustKey)) {
            SharedPreferences sharedPreferences = getAAAaaMapsApplicationContext().getSharedPreferences();
            // Defaults to false when the preference was never written, so the first load for a key
            // registers first.
            Boolean registrationComplete = sharedPreferences.getBoolean("TPT_REGISTRATION_STATUS", false);
            if (!registrationComplete) {

                String clubCode = myUser.getClub().getClubcode();
                // Example: an empty member number gives loyalty flag "N", and any non-empty number
                // gives "Y".
                String loyaltyFlag = Strings.notEmpty(myUser.getMemberNumber()) ? "Y" : "N";

                TPTRegistrationServiceCallback tptServiceCallback = new TPTRegistrationServiceCallback(sharedPreferences);
                tptServiceCallback.setPostSuccessAction(new Action() {
                    @Override
                    public void execute() {
                        MyPlacesAPI.loadMyPlacesAPI(getApplicationContext(), myCustKey);
                    }
                });
                TPTRegistrationAPI.register(myCustKey, loyaltyFlag, clubCode, tptServiceCallback);
            } else {
                MyPlacesAPI.loadMyPlacesAPI(getApplicationContext(), myCustKey);
            }
        }
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_myplaces_mytrips_v2;
    }

    @Override
    protected boolean actionNavigationCallback() {
        // Reports whether the navigation press was consumed by closing the activity.
        return onCloseAction();
    }

    private boolean onCloseAction() {
        // Closes the whole activity only when the close-app flag is set. Otherwise it returns
        // false so normal handling continues.
        if(shouldCloseMapsApp()) {
            closeActivity();
            return true;
        }
        return false;
    }

    private boolean shouldCloseMapsApp() {
        boolean shouldCloseMapsApp = false;
        if(getArguments() != null){
            // getBoolean returns false when the key is absent, so the result is false unless a
            // caller added this argument.
            shouldCloseMapsApp = getArguments().getBoolean("PARAMETER_ALWAYS_HIDE_MAIN_MENU");
        }
        return shouldCloseMapsApp;
    }

    @Override
    public boolean onBackAction() {
        // If the activity was closed, true is returned. Otherwise the base class handles back, for
        // example by popping child fragments.
        boolean onCloseActionResult = onCloseAction();
        return !onCloseActionResult ? super.onBackAction() : onCloseActionResult;
    }

    /**
     * Read by the adapter's getCount. The onViewCreated offscreen limit of 2 relies on this count
     * to keep both pages alive.
     */
    static final int viewPagerPages = 2;

    @Override
    protected int getMenuPosition() {
        return 0;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View view) {
        return null;
    }
}
