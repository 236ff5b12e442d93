/*
 * Runs a toolbar dialog with two swipeable pages: an editable list of trip stops and the turn list
 * of the last stored route. onViewCreated restores the stops from the current-itinerary repository
 * and wires every button. It also starts an asynchronous load of the saved route, which switches
 * to the directions page when it succeeds. Tapping a stop records its row in selectedItemNumber
 * and opens a search screen; the chosen place returns through a local broadcast or a dialog
 * message to handleBundle, which writes it into that row. Getting directions validates the stops,
 * may first ask for storage permission, persists the stops and shows RoutingFragment. Saving a
 * trip needs a customer key, so it may detour through a login activity before asking for a trip
 * title.
 */
package com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary;

import android.Manifest;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.mytrips.MyTripsFragment;
import com.jalrazo.android.aaamaps.controller.fragment.mytrips.MyTripsSaveFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routeoptions.RouteOptionsFragment;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragment;
import com.jalrazo.android.aaamaps.controller.fragment.search.SearchFragmentDeprecated;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.MyRouteLocations;
import com.jalrazo.android.aaamaps.model.routing.Route;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.tagging.TTPTagHelper;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamaps.view.control.draganddrop.DragAndDropListView;
import com.jalrazo.android.aaamaps.view.control.draganddrop.DropListener;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.joanzapata.android.iconify.Iconify;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements DialogFragmentListener so that RoutingFragment, registered in getDirections, can send
 * its result bundles to onDialogFragmentMessage.
 */
public class DirectionsItineraryFragment extends ToolBarDialogFragment implements DialogFragmentListener {
    /**
     * Argument key for the caller's LatLng, written by newInstance and read back as a Parcelable
     * in onViewCreated.
     */
    private static final String ARG_CURRENT_LOCATION = "currentLocation";
    /**
     * Argument key for closeMapOnBack, which decides in onBackAction whether the back action asks
     * the parent to close the map activity or only pops this fragment.
     */
    private static final String ARG_CLOSE_MAP_ON_BACK = "closeMapOnBack";
    public static final String DIRECTIONS_ITINERARY_FRAGMENT_TAG = "directions_itinerary_frag";

    /**
     * Bundle key the parent receives with the one-based index of a tapped maneuver, sent by
     * maneuverIndexListener.
     */
    public static final String KeyManeuverIndex = "maneuverIndex";

    /**
     * Request code passed to PermissionsUtil.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 8112;


    private Button btnDirections;
    private LinearLayout btnClear;
    private LinearLayout btnOptions;
    private LinearLayout btnMyTrips;
    private TextView btnLeft;
    private TextView btnRight;
    private TextView btnReverse;

    private AAAViewPager directionsItineraryViewPager;
    private DragAndDropListView dragAndDropListView;
    private DirectionsExpandableListView directionsExpandableListView;
    private DirectionsExpandableListViewAdapter directionsExpandableListViewAdpater;
    private LinearLayout dragDropFooter;


    private ItineraryAdapter itineraryAdapter;
    private DropListener dropListener;
    private Itinerary itinerary;
    /**
     * Only flipped by the left toolbar button on the itinerary page; it drives the adapter's edit
     * mode, drag mode and the Edit/Done title.
     */
    private boolean editMode = false;
    /**
     * Row of the stop being edited, set by editLocation before the search screen opens.
     * handleBundle unboxes it as a list index, so a search result must arrive after a row was
     * picked.
     */
    private Integer selectedItemNumber = null;

    /**
     * Kept as a field because the positive-button callback reads the title EditText back through
     * md.getCustomView().
     */
    private MaterialDialog md = null;
    private MaterialDialog loginDialog;
    private String custKey;
    /**
     * Last route loaded from the route repository; non-null is what routeAvaliable reports and
     * what enables the Save action on the directions page.
     */
    private Route route;
    /**
     * Starts from the arguments and may be filled from the last map state in showAddressSearch.
     * handleBundle uses it when a suggestion comes back without coordinates.
     */
    private LatLng currentLatLng;
    private boolean closeMapOnBack = false;
    private ManeuverIndexListener maneuverIndexListener;
    /**
     * Registered for the "SEARCH_SUGGESTION" action only between onResume and onPause, so search
     * results are handled only while this fragment is resumed.
     */
    BroadcastReceiver searchedAddressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                handleBundle(bundle);
            }
        }
    };

    public DirectionsItineraryFragment() {

    }

    /**
     * Every value is stored through the base class's argument helpers. The location and the
     * close-on-back flag are read back in onViewCreated; the remaining keys are used by the base
     * class.
     */
    public static DirectionsItineraryFragment newInstance(String dialogTag, String leftButtonText, boolean showBackButton, LatLng latLng, boolean
            closeAaaMapOnBackAction, boolean showBottomMenuBar) {
        DirectionsItineraryFragment fragment = new DirectionsItineraryFragment();
        //Shared arguments
        fragment.setFragTag(dialogTag);
        fragment.putArg("show_toolbar", true);
        fragment.putArg(ARG_CLOSE_MAP_ON_BACK, closeAaaMapOnBackAction);
        fragment.putArg("left_button_text", leftButtonText);
        fragment.putArg("show_nav_icon", showBackButton);
        fragment.putArg(ARG_CURRENT_LOCATION, latLng);
        fragment.putArg("show_bottom_menu_bar", showBottomMenuBar);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before any listener that uses currentLatLng or closeMapOnBack can
        // fire.
        if (getArguments() != null) {
            currentLatLng = getArguments().getParcelable(ARG_CURRENT_LOCATION);
            closeMapOnBack = getArguments().getBoolean(ARG_CLOSE_MAP_ON_BACK);
        }

        // Inflated with no parent and then handed to addCenterView, so the Itinerary/Directions
        // toggle sits in the toolbar rather than in the page layout.
        final View toggle = LayoutInflater.from(getActivity()).inflate(R.layout.title_bar_toggle, null);

        //Setup our custom toggle buttons
        btnLeft = (TextView) toggle.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonToggle(0);
            }
        });

        btnRight = (TextView) toggle.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonToggle(1);
            }
        });

        //Setup our top bar buttons
        btnOptions = (LinearLayout) view.findViewById(R.id.btnOptions);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOptions();
            }
        });

        btnClear = (LinearLayout) view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the stops to two blank rows and drops the stored route, then
                // tells the parent container to clear its route as well.
                resetItinerary();
                resetDirections();

                Bundle bundle = new Bundle();
                bundle.putBoolean(RoutingFragment.KeyClearRoute, true);
                sendMessageBundleToParentContainer(bundle);

            }
        });

        btnMyTrips = (LinearLayout) view.findViewById(R.id.btnMyTrips);
        btnMyTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.my_trips);
                String myTripsFragmentTag = getFragmentTagName(MyTripsFragment.class);
                // Opens the My Trips list as a child back-stack fragment and passes on the
                // inherited showBottomMenu flag.
                MyTripsFragment myTripsFragment = MyTripsFragment.newInstance(myTripsFragmentTag, false, title, true, showBottomMenu);
                addChildBackFragment(myTripsFragment, myTripsFragmentTag);
            }
        });

        addCenterView(toggle);

        directionsItineraryViewPager = (AAAViewPager) view.findViewById(R.id.directionsItineraryViewPager);
        directionsItineraryViewPager.setPagingEnabled(true);
        // With only two pages, a limit of 2 keeps both pages attached. As a result, the pager
        // never calls destroyItem, which DirectionsItineraryPagerAdapter does not override.
        directionsItineraryViewPager.setOffscreenPageLimit(2);
        directionsItineraryViewPager.setAdapter(new DirectionsItineraryPagerAdapter());

        directionsItineraryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toggle colours in step with a swipe, then sets the left toolbar title
                // for the page that is now showing.
                DirectionsItineraryFragment.this.setButtonToggle(position);
                //The selected page is either the Itinerary or Directions
                String title;

                if (position == 0) {

                    TTPTagHelper.AAAMapsContextImplLogHelper(DirectionsItineraryFragment.this.getActivity(),
                            "logDirectionsTabItineraryAction", null, false);

                    if (editMode) {
                        title = getString(R.string.done);
                        setLeftTitle(title);
                    } else {
                        title = getString(R.string.action_edit);
                        setLeftTitle(title);
                    }

                } else {

                    TTPTagHelper.AAAMapsContextImplLogHelper(DirectionsItineraryFragment.this.getActivity(),
                            "logDirectionsTabDirectionsAction", null, false);

                    // On the directions page the left button means Save, which is only offered
                    // once a route has been loaded; otherwise null is passed as the title.
                    if (routeAvaliable()) {
                        title = getString(R.string.save);
                        setLeftTitle(title);
                    } else {
                        setLeftTitle(null);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The itinerary page is the default; loadSavedRoute may move to the directions page later
        // if a saved route loads.
        setButtonToggle(0); //Default

        //Get our itinerary
        itinerary = new Itinerary();
        DirectionsItineraryFragment.this.restoreItinerary();

        ItineraryAdapter.TitleClickCallback titleClickCallback = new ItineraryAdapter.TitleClickCallback() {
            @Override
            public void titleClicked(int position) {
                DirectionsItineraryFragment.this.editLocation(position);
            }
        };

        // The adapter holds the same Itinerary object as the field, so later edits made through
        // the field need only notifyDataSetChanged to show.
        itineraryAdapter = new ItineraryAdapter(getActivity(), R.layout.itinerary_item_row, itinerary, titleClickCallback);

        dropListener = new DropListener() {

            @Override
            public void onDrop(int from, int to) {
                // Reordering by drag is delegated to the adapter, which works on the shared
                // itinerary.
                itineraryAdapter.onDrop(from, to);
            }

        };

        dragAndDropListView = (DragAndDropListView) view.findViewById(R.id.listViewDragAndDrop);
        dragAndDropListView.setDropListener(dropListener);

        //The right side of the button toggle (Direction List)
        directionsExpandableListView = (DirectionsExpandableListView) view.findViewById(R.id.directionsExpandableListView);
        // The emptyDirections view is shown in place of the list while the adapter has no route
        // groups, for example after resetDirections sets the route to null.
        directionsExpandableListView.setEmptyView(view.findViewById(R.id.emptyDirections));

        directionsExpandableListViewAdpater = new DirectionsExpandableListViewAdapter(getActivity(), directionsExpandableListView);

        final WrapperExpandableListAdapter wrapper = new WrapperExpandableListAdapter(directionsExpandableListViewAdpater);
        directionsExpandableListView.setAdapter(wrapper);

        directionsExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter maps the group and child position to the index of that narrative in
                // the route. One is added before it is sent, so narrative 0 reaches the parent as
                // maneuver 1.
                int maneuverIndex = directionsExpandableListViewAdpater.getChildNarrativeIndex(groupPosition, childPosition);
                // maneuverIndexListener is assigned further down in this method, but a child click
                // can only happen after onViewCreated returns, so it is set by then.
                maneuverIndexListener.onManeuverIndex(maneuverIndex + 1);

                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        //Footer for the +
        dragDropFooter = (LinearLayout) getLayoutInflater(getArguments()).inflate(R.layout.drag_drop_footer, null, false);

        TextView iconAdd = (TextView) dragDropFooter.findViewById(R.id.addIcon);
        Iconify.setIcon(iconAdd, Iconify.IconValue.fa_plus_circle);
        dragAndDropListView.addFooterView(dragDropFooter);

        dragDropFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows use the same "Empty" placeholder address that editLocation and
                // isItineraryValid test for, so an untouched added row counts as unfilled.
                itinerary.add(new AddressLocation(false, "Empty"));
                itineraryAdapter.notifyDataSetChanged();
                //Scroll to the new location
                dragAndDropListView.smoothScrollToPosition(itineraryAdapter.getCount());
            }
        });

        dragAndDropListView.setAdapter(itineraryAdapter);

        btnReverse = (TextView) view.findViewById(R.id.btnReverse);
        Iconify.setIcon(btnReverse, Iconify.IconValue.fa_arrows_v);
        btnReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itineraryAdapter.reverse();
            }
        });

        btnDirections = (Button) view.findViewById(R.id.btnDirections);
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes a failed check show a dialog that explains which part of the
                // itinerary is missing.
                if (DirectionsItineraryFragment.this.isItineraryValid(true)) {


                    // Without storage permission the request goes out and getDirections runs later
                    // from onRequestPermissionsResult, and only if the permission is granted.
                    if (!PermissionsUtil.hasStoragePermissions(getContext())) {
                        PermissionsUtil.requestPermissions(DirectionsItineraryFragment.this, REQUEST_STORAGE_PERMISSION, false, true, false, false);
                    } else {
                        getDirections();
                    }


                }
            }
        });

        // Sends the tapped maneuver to the parent and then closes this dialog, so the parent can
        // act on that step.
        maneuverIndexListener = new ManeuverIndexListener() {
            @Override
            public void onManeuverIndex(int maneuverIndex) {
                Bundle bundle = new Bundle();
                bundle.putInt(KeyManeuverIndex, maneuverIndex);
                DirectionsItineraryFragment.this.sendMessageBundleToParentContainer(bundle);
                popMeOffBackStack();
            }
        };

        // The route loads through a callback, so it may finish after the view is set up or not at
        // all; both outcomes are handled in loadSavedRoute.
        loadSavedRoute();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only READ_EXTERNAL_STORAGE is checked among the results; if it is denied, the user
            // is told and no directions are requested.
            case REQUEST_STORAGE_PERMISSION: {
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    getDirections();
                } else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
            }
            break;
            default:
                // Unrecognised request codes go to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onBackAction() {
        // When opened with closeMapOnBack, the back action asks the parent to close the map
        // activity through a bundle flag, and this fragment is not popped here.
        if (closeMapOnBack) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("KeyCloseAAAMapActivity", true);
            sendMessageBundleToParentContainer(bundle);
        } else {
            popMeOffBackStack();
        }

        // Always returns true, so the back action is treated as consumed in both branches.
        return true;
    }

    private void getDirections() {

        //Make sure we enable all locations and remove 'empty' addresses
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper 500 ms later. The Runnable returns early if the fragment has
        // lost its activity during the delay, because every step below needs getActivity().
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // The itinerary is collapsed and rid of empty rows before it is stored, so the
                // stored copy and the list on screen match what is routed.
                DirectionsItineraryFragment.this.itinerary.collapseItinerary();
                DirectionsItineraryFragment.this.itinerary.removeEmptyLocations();
                DirectionsItineraryFragment.this.itinerary.toJson();
                DirectionsItineraryFragment.this.itineraryAdapter.notifyDataSetChanged();

                try {
                    // Stored before RoutingFragment is shown; launchMyTripsSaveDialog later reads
                    // the itinerary from this repository. An IOException is only printed and
                    // routing still goes ahead.
                    getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), itinerary);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, RoutingFragment.DirectionsType.ITINERARY);
                routingFragment.show(getActivity().getSupportFragmentManager(), RoutingFragment.ROUTING_FRAGMENT_TAG);
                // The listener is set after show(), so RoutingFragment's result bundles, such as
                // UpdateRoute or KeyFailedRoute, come back to handleBundle.
                routingFragment.setDialogFragmentListener(DirectionsItineraryFragment.this);

                TTPTagHelper.AAAMapsContextImplLogHelper(DirectionsItineraryFragment.this.getActivity(),
                        "logGetDirectionsAction", null, false);
            }

        }, 500);
    }

    private void editLocation(int position) {

        // Recorded first so that handleBundle knows which row a returning search result belongs
        // to.
        selectedItemNumber = position;
        String address = itineraryAdapter.getLocationString(position);

        // The "Empty" placeholder is turned into null so it is not treated as a real address.
        if (address.equals("Empty")) {
            address = null;
        }

        String departTitle = getActivity().getResources().getString(R.string.traveling_to);
        // Row 0 is the origin and gets the "traveling from" title; every other row, vias and
        // destination alike, gets "traveling to".
        String title = (position == 0) ? getActivity().getResources().getString(R.string.traveling_from) : departTitle;

        showAddressSearch(address, title);
    }

    private void showAddressSearch(String address, String title) {
        // Falls back to the last known map location only when no location was passed in, and only
        // if the application context and its map-state repository are present.
        if (currentLatLng == null && getAAAaaMapsApplicationContext() != null && getAAAaaMapsApplicationContext().getLastMapStateRepo() != null) {
            currentLatLng = getAAAaaMapsApplicationContext().getLastMapStateRepo().getLastLocationLatLng();
        }

        String searchFragmentTag = getFragmentTagName(SearchFragmentDeprecated.class);
        SearchFragment searchFragment = SearchFragment.newInstance(searchFragmentTag, title, null, true, false, showBottomMenu);
        // The search fragment is given the inherited parentContainerCallback before it is added as
        // a child back-stack fragment.
        searchFragment.setParentContainerCallback(parentContainerCallback);
        addChildBackFragment(searchFragment, searchFragmentTag);
    }


    /**
     * Clears and refills the existing Itinerary in place rather than making a new one, so the
     * adapter's reference stays valid. Two "Empty" rows stand for a blank origin and destination.
     */
    private void initItinerary() {
        itinerary.clear();
        itinerary.add(new AddressLocation(false, "Empty"));
        itinerary.add(new AddressLocation(false, "Empty"));
    }

    /**
     * A missing itinerary or a read failure (IOException) falls back to two blank rows. A restored
     * itinerary with two or more rows that fails isItineraryValid(false) is also reset without a
     * dialog. One with a single row gets a blank row appended, and one with no rows is kept as it
     * is.
     */
    private void restoreItinerary() {
        //Attempt to restore
        Itinerary itinerary = null;
        try {
            itinerary = getAAAaaMapsApplicationContext().getCurrentItineraryRepo().getItinerary();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (itinerary != null) {
            this.itinerary = itinerary;
        } else {
            initItinerary();
        }

        //Check to see if the restored itinerary should be default
        if (this.itinerary.size() > 1) {
            if (!isItineraryValid(false)) {
                initItinerary();
            }
        } else if (this.itinerary.size() == 1) {
            this.itinerary.add(new AddressLocation(false, "Empty"));

        }
    }


    /**
     * Returns false without a dialog when there are fewer than two rows. Otherwise a missing
     * origin and destination, a missing origin or a missing destination each get their own
     * message. A row counts as missing when it is null or still has the "Empty" address.
     */
    private Boolean isItineraryValid(boolean display) {
        Boolean valid = false;
        Boolean invalidOrigin = true;
        Boolean invalidDestination = true;

        //Must have at least an origin and a destination
        if (itinerary.size() < 2) {
            return valid;
        }

        AddressLocation origin = itinerary.getOrigin();
        if (origin != null && !origin.getAddress().contentEquals("Empty")) {
            invalidOrigin = false;
        }

        AddressLocation destination = itinerary.getDestination();
        if (destination != null && !destination.getAddress().contentEquals("Empty")) {
            invalidDestination = false;
        }

        if (invalidOrigin && invalidDestination) {
            if (display) {
                showInvalidityDialog(getActivity().getString(R.string.missing_the_origin_and_destination));
            }
            return valid;
        } else if (invalidOrigin) {
            if (display) {
                showInvalidityDialog(getActivity().getString(R.string.missing_the_origin));
            }
            return valid;

        } else if (invalidDestination) {
            if (display) {
                showInvalidityDialog(getActivity().getString(R.string.missing_the_destination));
            }
            return valid;

        } else if (origin.isSameAs(destination) && destination.isSameAs(itinerary.get(1))) {
            if (display) {
                showInvalidityDialog(getActivity().getString(R.string.the_origin_and_destination_are_the_same));
            }
            return valid;
        }

        return true;
    }

    private void showInvalidityDialog(String message) {
        new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.ok)
                .title(R.string.invalid_itinerary)
                .content(message)
                .show();
    }


    /**
     * Resets the list on screen first, then clears the stored itinerary; a failed clear is only
     * printed, and the on-screen reset stays.
     */
    private void resetItinerary() {
        initItinerary();
        itineraryAdapter.notifyDataSetChanged();

        try {
            getAAAaaMapsApplicationContext().getCurrentItineraryRepo().clearItinerary();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter and route field are cleared only after the stored route is cleared; if
     * clearRoute throws, the directions list and the Save option stay as they were.
     */
    private void resetDirections() {
        try {
            getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepo().clearRoute();

            //nullify the data
            directionsExpandableListViewAdpater.setRoute(null);
            directionsExpandableListViewAdpater.notifyDataSetChanged();
            route = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {
        // The left text button does different things by page: on the itinerary page it toggles
        // editing, and on the directions page it saves the trip.
        if (actionButtonEnum.equals(ActionButtonEnum.LeftTextButton)) {
            if (directionsItineraryViewPager.getCurrentItem() == 0) {
                // Toggle edit mode
                editMode = !editMode;
                itineraryAdapter.setEditMode(editMode);

                String title = getString(R.string.action_edit);
                // Drag mode is turned off first and turned back on only when editMode is now true,
                // so leaving edit mode always disables dragging.
                dragAndDropListView.setDragModeEnabled(false);

                if (editMode) {
                    title = getString(R.string.done);
                    dragAndDropListView.setDragModeEnabled(true);
                }
                setLeftTitle(title);

            } else if (directionsItineraryViewPager.getCurrentItem() == 1) {

                if (routeAvaliable()) {

                    // A null customer key means no one is logged in, so the login dialog is
                    // offered instead of the save dialog.
                    String key = User.getInstance(getActivity()).getCustKey();
                    custKey = key;
                    if (custKey != null) {
                        showSaveMyTripDialog();
                    } else {
                        // The login dialog is shown 500 ms later, and only if the fragment is
                        // still added by then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    displayLoginDialog();
                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    @Override
    protected boolean actionNavigationCallback() {
        // Returning false leaves the navigation action to the base class.
        return false;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_directions_itinerary2;
    }

    /**
     * Option 0 highlights the left half and shows the itinerary page. Any other value highlights
     * the right half and shows the directions page.
     */
    private void setButtonToggle(int option) {
        switch (option) {
            case 0:
                btnRight.setTextColor(getResources().getColor(R.color.font_blue));
                btnLeft.setTextColor(getResources().getColor(R.color.white));
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable with the same drawables.
                if (Build.VERSION.SDK_INT > 15) {
                    btnLeft.setBackground(getResources().getDrawable(R.drawable.left_toggle_on));
                    btnRight.setBackground(getResources().getDrawable(R.drawable.right_toggle_off));
                } else {
                    btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_toggle_on));
                    btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_toggle_off));

                }
                directionsItineraryViewPager.setCurrentItem(option);
                break;
            default:
                btnRight.setTextColor(getResources().getColor(R.color.white));
                btnLeft.setTextColor(getResources().getColor(R.color.font_blue));
                if (Build.VERSION.SDK_INT > 15) {
                    btnLeft.setBackground(getResources().getDrawable(R.drawable.left_toggle_off));
                    btnRight.setBackground(getResources().getDrawable(R.drawable.right_toggle_on));
                } else {
                    btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_toggle_off));
                    btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_toggle_on));
                }
                directionsItineraryViewPager.setCurrentItem(1);
                break;
        }
    }

    // Pages for the itinerary and the directions views
    private class DirectionsItineraryPagerAdapter extends PagerAdapter {

        DirectionsItineraryPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem returns the page view itself as its key, a page matches its
            // key only by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;
            switch (position) {
                case 0:
                    view = container.findViewById(R.id.itineraryPage);
                    break;
                case 1:
                    view = container.findViewById(R.id.directionsPage);
                    break;
            }
            // Positions other than 0 and 1 give null; getCount of 2 means the pager never asks for
            // them.
            return view;
        }
    }

    private void getOptions() {
        // The route-options child fragment is added under a tag built from this class, not from
        // RouteOptionsFragment.
        String tag = getFragmentTagName(DirectionsItineraryFragment.class);
        String title = getActivity().getResources().getString(R.string.route_options);

        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logDirectionsOptionsAction", null, false);
        RouteOptionsFragment routeOptionsFragment = RouteOptionsFragment.newInstance(tag, title, false, showBottomMenu);
        addChildBackFragment(routeOptionsFragment, tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("SEARCH_SUGGESTION");
        // Paired with the unregister in onPause so the receiver is never registered twice and
        // stops getting broadcasts once the fragment leaves the resumed state.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchedAddressReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchedAddressReceiver);
    }

    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        // Dialog messages and local broadcasts both end in handleBundle, so search results and
        // routing results are handled the same way whichever way they arrive.
        handleBundle(bundle);
    }

    @Override
    public void onDialogFragmentButtonClicked(int button) {

    }

    @Override
    public void onDialogFragmentMenuClicked(int i) {

    }

    /**
     * A bundle with a SEARCH_SUGGESTION fills the selected row. Otherwise, UpdateRoute is passed
     * up to the parent and the dialog closes, and KeyFailedRoute shows a toast. Any other bundle
     * is ignored.
     */
    private void handleBundle(Bundle bundle) {

        if (bundle != null) {
            GeocodedLocation suggestedDestination = (GeocodedLocation) bundle.getSerializable("SEARCH_SUGGESTION");
            if (suggestedDestination != null) {
                // A suggestion with both coordinates is used as it is. One without them is treated
                // as "current location", which needs currentLatLng; without it a toast is shown
                // and the row is left alone.
                if (suggestedDestination.getLat() != null && suggestedDestination.getLng() != null) {
                    itinerary.get(selectedItemNumber).setAddress(suggestedDestination.getSingleLineAddress());
                    itinerary.get(selectedItemNumber).spotLocation = new LatLong(Double.valueOf(suggestedDestination.getLat()), Double.valueOf(suggestedDestination.getLng()));
                    itineraryAdapter.notifyDataSetChanged();
                } else {
                    if (currentLatLng != null) {
                        itinerary.get(selectedItemNumber).setAddress(getString(R.string.current_location));
                        itinerary.get(selectedItemNumber).spotLocation = new LatLong(currentLatLng.latitude, currentLatLng.longitude);
                        itineraryAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), R.string.current_location_not_found, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (bundle.getBoolean("UpdateRoute")) {
                Bundle b = new Bundle();
                b.putBoolean("UpdateRoute", true);
                sendMessageBundleToParentContainer(b);
                popMeOffBackStack();
            } else if (bundle.getBoolean(RoutingFragment.KeyFailedRoute)) {
                Toast.makeText(getActivity(), R.string.cannot_retrieve_route_for_selected_itinerary, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadSavedRoute() {
        // Both callbacks return early when the fragment has no activity, so a load that finishes
        // after detach changes nothing.
        getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepo().loadRouteFile(getActivity(), new CurrentItineraryRouteRepo.LoadItineraryRouteCallback() {
            @Override
            public void onRouteLoaded(Route route) {
                if (getActivity() != null) {

                    DirectionsItineraryFragment.this.route = route;
                    directionsExpandableListViewAdpater.setRoute(DirectionsItineraryFragment.this.route);
                    directionsExpandableListViewAdpater.notifyDataSetChanged();
                    // A successful load moves straight to the directions page and overrides the
                    // default itinerary page chosen in onViewCreated.
                    directionsItineraryViewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onRouteLoadedError() {
                if (getActivity() != null) {

                    DirectionsItineraryFragment.this.route = null;
                    directionsExpandableListViewAdpater.setRoute(DirectionsItineraryFragment.this.route);
                    directionsExpandableListViewAdpater.notifyDataSetChanged();

                }
            }
        });
    }

    private boolean routeAvaliable() {
        return route != null;
    }

    @Override
    protected String getConcreteClassName() {
        return DirectionsItineraryFragment.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return 4;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }


    //**********************************
    //My Trips button
    private void displayLoginDialog() {
        // Built once and reused. It cannot be cancelled, so the user must pick Login or Cancel,
        // and the isShowing check keeps a second request from stacking another dialog.
        if (loginDialog == null) {
            loginDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.login_alert_dialog_message, getString(R.string.my_trips))
                    .cancelable(false)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Request code 1 is the one onActivityResult checks to continue saving
                            // after a successful login.
                            startActivityForResult(new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT"), 1);
                        }
                    })
                    .build();
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login continues: the customer key is read again and the save dialog
        // opens; any exception is printed and nothing is shown.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                User user = User.getInstance(getActivity());
                custKey = user.getCustKey();

                showSaveMyTripDialog();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the saved-trip payload from the itinerary in the repository, which getDirections last
     * stored. Unsaved edits on screen are not included.
     */
    private void launchMyTripsSaveDialog(String myFavTitle) {
        User user = User.getInstance(getActivity());

        if (user != null) {
            try {

                String title = myFavTitle;
                Itinerary itinerary = getAAAaaMapsApplicationContext().getCurrentItineraryRepo().getItinerary();
                List<Location> locations = new LinkedList<com.jalrazo.android.aaamaps.model.mytrips.Location>();

                for (AddressLocation location : itinerary.getAll()) {

                    Location tempLocation = new Location();

                    // Rows with both an id and a name keep their own id, name and type. Any other
                    // row is saved as type ADDRESS, using its address as the name. Both kinds get
                    // subtype "SLG", the via flag as text, and the coordinates as strings.
                    if (location.getId() != null && location.getName() != null) {
                        tempLocation.setId(location.getId());
                        tempLocation.setName(location.getName());
                        tempLocation.setSingleLineAddress(location.getAddress());
                        tempLocation.setType(location.getType());
                        tempLocation.setVia(location.isVia().toString());
                        tempLocation.setSubType("SLG");

                        tempLocation.setLat(String.valueOf(location.getLatitude()));
                        tempLocation.setLong(String.valueOf(location.getLongitude()));
                    } else {
                        tempLocation.setType("ADDRESS");
                        tempLocation.setName(location.getAddress());
                        tempLocation.setSingleLineAddress(location.getAddress());
                        tempLocation.setVia(location.isVia().toString());
                        tempLocation.setSubType("SLG");
                        tempLocation.setLat(String.valueOf(location.getLatitude()));
                        tempLocation.setLong(String.valueOf(location.getLongitude()));
                    }
                    locations.add(tempLocation);
                }
                MyRouteLocations routeLocations = new MyRouteLocations();
                routeLocations.setLocations(locations);

                String jsonTripListString = new Gson().toJson(routeLocations);
                // The JSON text and the pattern "\\n" are passed to GlobalUtilities.replaceAll
                // with a space as the replacement before the text goes to MyTripsSaveFragment.
                jsonTripListString = GlobalUtilities.replaceAll(jsonTripListString, "\\n", " ");

                MyTripsSaveFragment myTripsSaveFragment = MyTripsSaveFragment.newInstance(user.getCustKey(), title, null, jsonTripListString);
                myTripsSaveFragment.show(getActivity().getSupportFragmentManager(), "mytrips_save_frag");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showSaveMyTripDialog() {
        EditText input = new EditText(getActivity());
        input.setHint(R.string.enter_trip_title);

        // Stored in md because the positive callback fetches the EditText back from the dialog
        // rather than capturing input.
        md = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .title(R.string.save_to_my_trips)
                .customView(input, true)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText editText = (EditText) md.getCustomView();
                        String text = editText.getText().toString();
                        // The trimmed text only decides whether a title was given; a blank title
                        // reopens this dialog, and the untrimmed text is what is passed on.
                        text = text.trim();
                        if (text != null && text.length() > 0) {
                            launchMyTripsSaveDialog(editText.getText().toString());
                        } else {
                            showSaveMyTripDialog();
                        }
                    }
                }).build();
        md.show();
    }

    /**
     * Lets the directions list report a tapped maneuver; this fragment's own implementation passes
     * it to the parent container.
     */
    public interface ManeuverIndexListener {
        public void onManeuverIndex(int index);
    }
}
