/*
 * Holds one itinerary, owned by ItineraryListAdapterV2, and at most one RouteV2 in the route
 * field. Any edit that makes the route stale goes through resetRoute, which clears the field, the
 * stored route file and the leg figures. On creation it restores the stored itinerary and route
 * from the application's repositories and registers a local receiver for search results;
 * onDestroyView unregisters it. Get directions validates the rows, asks the route-exceptions API
 * for vias, stores the itinerary and shows RoutingFragmentV2, whose update message reloads the
 * stored route into both pages. The map hears about route and maneuver changes only through local
 * broadcasts on MapRouteManagerV2.Update_Route.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary.DirectionsExpandableListView;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.adaptersv2.DirectionsExpandableListViewAdapterV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyTripsUpdateFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2.PrintFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routeoptionsv2.RouteOptionsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2.SearchFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.MapRouteManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsBaseActivityV2;
import com.jalrazo.android.aaamapsv2.controlsv2.ToggleButtonLayoutV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.adapterv2.ItineraryListAdapterV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.ItemTouchHelperCallbackV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.OnItineraryListAdapterListenerV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteLocationsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteOptionsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteItineraryPointXYV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteItineraryPointsV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteViaV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;
import com.jalrazo.android.aaamapsv2.servicev2.routingexceptions.RoutingExceptionsAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Directions: the itinerary page (start, stops, vias and destination, which can be searched,
 * dragged, swiped away and reversed; travel mode, route options and departure time) and the
 * directions page (the route's legs and maneuvers). Getting directions applies the route
 * exceptions, then routes the itinerary (RoutingFragmentV2); the route is saved, drawn on the map
 * and listed here. From the directions page the route can be saved to or updated in My Trips,
 * shared, printed, or opened in Google Maps.
 */
public class DirectionsItineraryFragmentV2 extends ToolBarDialogFragment2 implements OnItineraryListAdapterListenerV2,
        DialogFragmentListenerV2, RouteOptionsFragmentV2.RouteOptionsCallbackV2 {

    /**
     * Argument keys; onViewCreated reads each back, and the saved-trips flag goes straight to the
     * itinerary adapter.
     */
    private static final String ARG_IS_FROM_MAP_PREVIEW = "isFromMapPreview";
    private static final String ARG_HIDE_SWITCH_TO_NATIVE = "hideSwitchToNative";
    private static final String ARG_LAUNCHED_FROM_SAVED_TRIPS = "launchedFromSavedTrips";
    private static final String ARG_CURRENT_LAT_LNG = "currentLatLng";

    /**
     * Index i here matches the i-th id, label and icon in setUpTravelModes, so the two orders must
     * agree.
     */
    private static final String[] TRAVEL_MODES = {RouteOptionsV2.MODE_DRIVING, RouteOptionsV2.MODE_BICYCLING,
            RouteOptionsV2.MODE_WALKING};

    private final Gson gson = new Gson();

    private LatLng currentLatLng;
    private boolean isFromMapPreview;
    private boolean hideSwitchToNative;

    private AAAViewPager viewPager;
    private TextView btnItinerary;
    private TextView btnDirectionsPage;
    private TextView totalDistanceTime;
    /**
     * Three slots in TRAVEL_MODES order, filled by setUpTravelModes; until then they are null,
     * which selectTravelMode allows for.
     */
    private ToggleButtonLayoutV2[] travelModeButtons = new ToggleButtonLayoutV2[3];
    private ItineraryListAdapterV2 itineraryAdapter;
    private ItemTouchHelper itemTouchHelper;
    private DirectionsExpandableListView directionsListView;
    private DirectionsExpandableListViewAdapterV2 directionsAdapter;

    /**
     * Non-null only while the shown directions belong to the current itinerary; hasRoute,
     * resetRoute and saveTrip all test it.
     */
    private RouteV2 route;
    /**
     * The itinerary row that opened the search; -1 means none, and onSearchSuggestion ignores
     * results in that case.
     */
    private int selectedPosition = -1;
    private Calendar departureTime;

    /** Search results come back as a broadcast carrying this screen's tag. */
    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Every search screen broadcasts the same action, so the launch tag filters out
            // results meant for other screens.
            if (bundle != null && getFragTag() != null && getFragTag().equals(bundle.getString(SearchFragmentV2.HAS_LAUNCH_TAG))) {
                onSearchSuggestion((GeocodedLocation) bundle.getSerializable(SearchFragmentV2.SEARCH_SUGGESTION));
            }
        }
    };

    public static DirectionsItineraryFragmentV2 newInstance(String tag, boolean isFromMapPreview, boolean hideSwitchToNative,
                                                            boolean launchedFromSavedTrips, LatLng currentLatLng) {
        DirectionsItineraryFragmentV2 fragment = new DirectionsItineraryFragmentV2();
        fragment.setFragTag(tag);
        // Shows the toolbar with its navigation icon and hides the bottom menu.
        fragment.putArg(ARG_SHOW_TOOLBAR, true);
        fragment.putArg(ARG_SHOWNAVICON, true);
        fragment.putArg(ARG_SHOW_BOTTOM_MENU, false);
        fragment.putArg(ARG_IS_FROM_MAP_PREVIEW, isFromMapPreview);
        fragment.putArg(ARG_HIDE_SWITCH_TO_NATIVE, hideSwitchToNative);
        fragment.putArg(ARG_LAUNCHED_FROM_SAVED_TRIPS, launchedFromSavedTrips);
        fragment.putArg(ARG_CURRENT_LAT_LNG, currentLatLng);
        return fragment;
    }

    @Override
    protected String getConcreteClassName() {
        return DirectionsItineraryFragmentV2.class.getSimpleName();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_directions_itinerary_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.directions_title);
        Bundle args = getArguments();
        currentLatLng = args.getParcelable(ARG_CURRENT_LAT_LNG);
        isFromMapPreview = args.getBoolean(ARG_IS_FROM_MAP_PREVIEW);
        hideSwitchToNative = args.getBoolean(ARG_HIDE_SWITCH_TO_NATIVE);

        // One itinerary adapter per view; it owns the itinerary that the rest of this class reads
        // through getItinerary.
        itineraryAdapter = new ItineraryListAdapterV2(getContext(), this, args.getBoolean(ARG_LAUNCHED_FROM_SAVED_TRIPS));
        // The same callback is handed to the adapter and to the ItemTouchHelper, so drags and
        // swipes reach the adapter's rows.
        ItemTouchHelperCallbackV2 touchCallback = new ItemTouchHelperCallbackV2(itineraryAdapter);
        itineraryAdapter.setItemTouchHelperCallback(touchCallback);
        RecyclerView itineraryList = (RecyclerView) view.findViewById(R.id.itineraryList);
        itineraryList.setLayoutManager(new LinearLayoutManager(getContext()));
        itineraryList.setAdapter(itineraryAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(itineraryList);
        totalDistanceTime = (TextView) view.findViewById(R.id.totalDistanceTime);

        directionsListView = (DirectionsExpandableListView) view.findViewById(R.id.directionsExpandableListView);
        // The empty view stays visible while no route is set on the directions adapter.
        directionsListView.setEmptyView(view.findViewById(R.id.emptyDirections));
        directionsAdapter = new DirectionsExpandableListViewAdapterV2(getContext(), getAAAaaMapsApplicationContext(), directionsListView);
        directionsListView.setAdapter(new WrapperExpandableListAdapter(directionsAdapter));
        directionsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child position are turned into the route's overall maneuver index;
                // returning false leaves the list's default click handling in place.
                showManeuverOnMap(directionsAdapter.getChildNarrativeIndex(groupPosition, childPosition));
                return false;
            }
        });

        viewPager = (AAAViewPager) view.findViewById(R.id.directionsItineraryViewPager);
        // A limit of 2 keeps both pages attached, which PagesAdapter relies on, since it hands out
        // views from the layout and never removes them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagesAdapter());
        // Keeps the two page buttons' selected state in step with the page, whether it changed by
        // swipe or by pageClick; the buttons are looked up just below, before any page change can
        // fire.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btnItinerary.setSelected(position == 0);
                btnDirectionsPage.setSelected(position == 1);
            }
        });
        btnItinerary = (TextView) view.findViewById(R.id.btnItinerary);
        btnDirectionsPage = (TextView) view.findViewById(R.id.btnDirectionsPage);
        btnItinerary.setOnClickListener(pageClick(0));
        btnDirectionsPage.setOnClickListener(pageClick(1));

        setUpTravelModes(view);
        click(view, R.id.btnGetDirections, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDirections();
            }
        });
        click(view, R.id.btnReverse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itineraryAdapter.reverseItinerary();
            }
        });
        click(view, R.id.btnOptions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options screen is a child on the back stack and reports back through
                // onRouteOptionsChanged.
                String tag = getFragmentTagName(RouteOptionsFragmentV2.class);
                RouteOptionsFragmentV2 options = RouteOptionsFragmentV2.newInstance(tag, getString(R.string.route_options), true, false);
                options.setRouteOptionsCallback(DirectionsItineraryFragmentV2.this);
                addChildBackFragment(options, tag);
            }
        });
        click(view, R.id.btnDepartureTime, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDepartureTime();
            }
        });
        click(view, R.id.btnClear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearItinerary();
            }
        });
        click(view, R.id.btnSaveTrip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrip();
            }
        });
        click(view, R.id.btnShare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof AAAMapsBaseActivityV2 && ((AAAMapsBaseActivityV2) getActivity()).getAaaMapsFragment() != null) {
                    ((AAAMapsBaseActivityV2) getActivity()).getAaaMapsFragment().shareCurrentRoute();
                }
            }
        });
        click(view, R.id.btnPrint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing runs in its own dialog on the activity's fragment manager.
                PrintFragmentV2.newInstance(false).show(getActivity().getSupportFragmentManager(), PrintFragmentV2.PRINT_FRAGMENT_TAG);
            }
        });
        View navigate = view.findViewById(R.id.btnNavigate);
        // Hidden only on request; when shown it opens Google Maps with the origin and destination.
        navigate.setVisibility(hideSwitchToNative ? View.GONE : View.VISIBLE);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateInGoogleMaps();
            }
        });

        // The itinerary is restored first so the adapter holds its rows and route options before
        // the stored route adds leg figures to it.
        restoreItinerary();
        // Coming from the map preview jumps to the directions page once the stored route loads.
        loadSavedRoute(isFromMapPreview);
        // Registered last and removed in onDestroyView, so results only arrive while the view
        // exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver,
                new IntentFilter(SearchFragmentV2.SEARCH_SUGGESTION));
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so no search result reaches a torn-down adapter.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
        super.onDestroyView();
    }

    private static void click(View view, int id, View.OnClickListener listener) {
        view.findViewById(id).setOnClickListener(listener);
    }

    private View.OnClickListener pageClick(final int page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(page);
            }
        };
    }

    /** The current itinerary, else a start and a destination to fill in. */
    private void restoreItinerary() {
        // A read error is logged and treated as no stored itinerary.
        ItineraryV2 saved = null;
        try {
            saved = ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).getItinerary();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (saved != null && saved.size() > 0) {
            itineraryAdapter.addAll(saved);
            // A single stored point gets a row appended after it, so there is always a start and a
            // destination to fill.
            if (saved.size() == 1) {
                itineraryAdapter.addLastToItinerary();
            }
            itineraryAdapter.notifyDataSetChanged();
        }
        ItineraryV2 itinerary = itineraryAdapter.getItinerary();
        // Options come from the repository only when the itinerary has none; a stored itinerary
        // keeps its own.
        if (itinerary.getRouteOptions() == null) {
            itinerary.setRouteOptions(new RouteOptionsV2());
            copyRouteOptionsFromRepo();
        }
        // The travel mode buttons show the itinerary's mode, or the default of a new
        // RouteOptionsV2.
        selectTravelMode(itinerary.getRouteOptions().getTravelMode());
    }

    private RouteOptionsV2 getRouteOptions() {
        return itineraryAdapter.getItinerary().getRouteOptions();
    }

    private void copyRouteOptionsFromRepo() {
        RouteOptionsRepoV2 repo = (RouteOptionsRepoV2) getAAAaaMapsApplicationContext().getRouteOptionsRepoV2();
        // Each avoid flag is stored as the string "true" or "false"; the travel mode is not
        // touched here.
        getRouteOptions().setAvoidHighways(String.valueOf(repo.isAvoidHighways()));
        getRouteOptions().setAvoidTolls(String.valueOf(repo.isAvoidTolls()));
        getRouteOptions().setAvoidFerries(String.valueOf(repo.isAvoidFerries()));
    }

    private void setUpTravelModes(View view) {
        int[] ids = {R.id.travelModeDriving, R.id.travelModeBiking, R.id.travelModeWalking};
        int[] labels = {R.string.travel_mode_driving, R.string.travel_mode_biking, R.string.travel_mode_walking};
        int[] icons = {R.drawable.directions_itinerary_travel_time_icon, R.drawable.biking_itinerary, R.drawable.walking_itinerary};
        // The arrays run in parallel, so index i wires one button to TRAVEL_MODES[i].
        for (int i = 0; i < ids.length; i++) {
            ToggleButtonLayoutV2 button = (ToggleButtonLayoutV2) view.findViewById(ids[i]);
            button.setTag(TRAVEL_MODES[i]);
            button.setText(getString(labels[i]));
            button.setSelectedImageResId(icons[i]);
            // Both states share one icon; only text and background colours mark the selection.
            button.setUnSelectedImageResId(icons[i]);
            button.setSelectedTextColorResId(R.color.white);
            button.setUnSelectedTextColorResId(R.color.font_blue);
            button.setSelectedBackgroundColorResId(R.color.toolbar_blue);
            button.setUnSelectedBackgroundDrawableResId(R.drawable.category_border);
            button.setOnClickHandler(new ToggleButtonLayoutV2.OnClickHandler() {
                @Override
                public void onClick(Object tag, Boolean isChecked) {
                    // Picking a new mode stores it, reselects the buttons and drops the route with
                    // a message; unchecking the current mode selects it again, so one mode always
                    // stays selected.
                    if (isChecked && !tag.equals(getRouteOptions().getTravelMode())) {
                        getRouteOptions().setTravelMode((String) tag);
                        selectTravelMode((String) tag);
                        resetRoute(true);
                    } else if (!isChecked && tag.equals(getRouteOptions().getTravelMode())) {
                        selectTravelMode((String) tag);
                    }
                }
            });
            // Applies the colours and images set above, so it must follow the setters.
            button.setUpControls();
            travelModeButtons[i] = button;
        }
    }

    /** Exactly the button of the mode shows selected. */
    private void selectTravelMode(String mode) {
        for (ToggleButtonLayoutV2 button : travelModeButtons) {
            // Only buttons whose state differs are changed, and empty slots are skipped.
            if (button != null && button.getIsSelected() != button.getTag().equals(mode)) {
                button.setIsSelected(button.getTag().equals(mode));
            }
        }
    }

    /** Checks the itinerary (with the screen's messages), applies the route exceptions, then routes it. */
    private void getDirections() {
        final ItineraryV2 itinerary = itineraryAdapter.getItinerary();
        // Validation comes first; an invalid itinerary shows a dialog and nothing is sent.
        Integer problem = getItineraryProblem(itinerary);
        if (problem != null) {
            new MaterialDialog.Builder(getActivity()).title(R.string.invalid_itinerary).content(problem)
                    .positiveText(R.string.ok).show();
            return;
        }
        // Runs before the points are read, so they are built from the prepared rows.
        itineraryAdapter.prepareItinerary();
        RouteItineraryPointsV2 points = new RouteItineraryPointsV2();
        for (AddressLocationV2 location : itinerary.getAll()) {
            location.updateNameIfNameMatches(getString(R.string.current_location));
            // Each point is x = longitude, y = latitude, in itinerary order, which
            // applyRouteExceptions relies on to pair exception items with rows by index.
            points.add(new RouteItineraryPointXYV2(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())));
        }
        // Not cancellable; launchRouting hides it on every path.
        showProgressDialog(R.string.checking_route_exceptions, false);
        // Every outcome ends in launchRouting: success applies the vias first, while either
        // failure routes the itinerary unchanged.
        RoutingExceptionsAPIV2.RoutingExceptionsResultListener listener = new RoutingExceptionsAPIV2.RoutingExceptionsResultListener() {
            @Override
            public void success(final RouteExceptionsV2 routeExceptions) {
                // The result can arrive on another thread, so view work moves to the UI thread.
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyRouteExceptions(itinerary, routeExceptions);
                        launchRouting(itinerary);
                    }
                });
            }

            @Override
            public void failure(Request request, IOException e) {
                // A network failure is folded into the string failure, which routes without vias.
                failure(e.getMessage());
            }

            @Override
            public void failure(String error) {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchRouting(itinerary);
                    }
                });
            }
        };
        // If the request cannot even be sent, routing starts at once without exceptions.
        try {
            RoutingExceptionsAPIV2.getRoutingExceptions(listener, points.getJsonObj());
        } catch (Exception e) {
            e.printStackTrace();
            launchRouting(itinerary);
        }
    }

    /**
     * Drops the work when the screen is detached, because there is no activity to run it on.
     */
    private void onUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /** A message resource naming what is wrong with the itinerary, or null when it can be routed. */
    private Integer getItineraryProblem(ItineraryV2 itinerary) {
        // The count only picks the message when both ends are missing.
        int filled = 0;
        for (AddressLocationV2 location : itinerary.getAll()) {
            if (isFilled(location)) {
                filled++;
            }
        }
        // Size guards keep getOrigin and getDestination from being read on a too-short itinerary.
        boolean origin = itinerary.size() > 0 && isFilled(itinerary.getOrigin());
        // Example: rows [empty, A, empty] give origin false, destination false and filled 1, so
        // the single-location message; rows [A] give origin true and destination false (size 1),
        // so the missing destination message.
        boolean destination = itinerary.size() > 1 && isFilled(itinerary.getDestination());
        if (!origin && !destination) {
            return filled == 1 ? R.string.cant_generate_directions_for_single_location : R.string.missing_the_origin_and_destination;
        } else if (!origin) {
            return R.string.missing_the_origin;
        } else if (!destination) {
            return R.string.missing_the_destination;
        } else if (itinerary.size() == 2 && itinerary.getOrigin().getLatitude() == itinerary.getDestination().getLatitude()
                && itinerary.getOrigin().getLongitude() == itinerary.getDestination().getLongitude()
                && Strings.notEmpty(itinerary.getOrigin().getAddress())
                && itinerary.getOrigin().getAddress().equals(itinerary.getDestination().getAddress())) {
            // Only a two-point trip whose coordinates match exactly and whose non-empty addresses
            // are equal is rejected; a round trip with stops between passes.
            return R.string.the_origin_and_destination_are_the_same;
        }
        return null;
    }

    private static boolean isFilled(AddressLocationV2 location) {
        // A row counts as filled when it exists and its address is neither empty nor the EMPTY
        // placeholder.
        return location != null && Strings.notEmpty(location.getAddress()) && !ItineraryV2.EMPTY.equals(location.getAddress());
    }

    /** Each point with an exception gets it; its first via becomes the point routed through ("Via X to name"). */
    private void applyRouteExceptions(ItineraryV2 itinerary, RouteExceptionsV2 routeExceptions) {
        // Items and rows are paired by index and the loop stops at the shorter of the two; a null
        // result changes nothing.
        for (int i = 0; routeExceptions != null && i < routeExceptions.size() && i < itinerary.size(); i++) {
            RouteExceptionItemV2 item = routeExceptions.getRouteExceptionItem(i);
            if (item != null && item.getVias() != null && item.getVias().size() > 0) {
                itinerary.get(i).setRouteExceptionItem(item);
                // The first via is chosen by default; onFerryItemClicked can switch to another
                // later.
                selectVia(itinerary.get(i), item, 0);
            }
        }
        itineraryAdapter.notifyDataSetChanged();
    }

    private void selectVia(AddressLocationV2 location, RouteExceptionItemV2 item, int index) {
        // The via coordinates are strings, so Double.valueOf throws on one that is not numeric.
        RouteViaV2 via = item.getVias().get(index);
        item.setSelectedRouteViaIndex(index);
        // newY is taken as latitude and newX as longitude, matching the x/y order used for the
        // request.
        location.setSpotLocation(new LatLong(Double.valueOf(via.getNewY()), Double.valueOf(via.getNewX())));
        // Built from the original name, so picking another via replaces the prefix instead of
        // adding a second one.
        location.setName(via.getVia() + " " + getString(R.string.to) + " " + location.getNameOrignal(), false);
    }

    private void launchRouting(ItineraryV2 itinerary) {
        // Hidden before the detach check, so the dialog never stays up.
        hideProgressDialog();
        if (getActivity() == null) {
            return;
        }
        // The itinerary is stored before routing; a write error is logged and routing still goes
        // ahead.
        try {
            ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).setItinerary(getActivity(), itinerary);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The routing dialog takes this itinerary and the selected travel mode.
        RoutingFragmentV2 routing = RoutingFragmentV2.newInstance(itinerary, RoutingFragmentV2.DirectionsType.ITINERARY,
                getRouteOptions().getTravelMode());
        routing.setSavedRouteOptions(getRouteOptions());
        // This screen receives the routing dialog's messages, including KeyUpdateRoute.
        routing.setDialogFragmentListener(this);
        routing.show(getActivity().getSupportFragmentManager(), RoutingFragmentV2.ROUTING_FRAGMENT_TAG);
    }

    /** Shows the current route (if there is one) with its legs, and draws it on the map. */
    private void loadSavedRoute(final boolean showDirections) {
        final CurrentItineraryRouteRepoV2 repo = (CurrentItineraryRouteRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepoV2();
        // With no stored route file nothing happens and the directions page keeps its empty view.
        if (!repo.hasRouteFile()) {
            return;
        }
        repo.loadRouteFile(getActivity(), new CurrentItineraryRouteRepoV2.LoadItineraryRouteCallback() {
            @Override
            public void onRouteLoaded(RouteV2 loaded) {
                // The load can finish after the screen is gone, so both a detached screen and a
                // null route are ignored.
                if (getActivity() != null && loaded != null) {
                    showRoute(loaded);
                    if (showDirections) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }

            @Override
            public void onRouteLoadedError() {
            }
        });
    }

    private void showRoute(RouteV2 newRoute) {
        // Setting this field makes hasRoute true and lets resetRoute clear it later.
        route = newRoute;
        directionsAdapter.setRoute(route);
        directionsAdapter.notifyDataSetChanged();
        // Leg lists are cleared first, so repeated loads do not stack duplicate legs.
        itineraryAdapter.getLegDistance().clear();
        itineraryAdapter.getLegTime().clear();
        // The whole-route segment (first, when there are stops) is not a leg.
        int first = route.getSegments().size() > 1 && "0".equals(route.getManeuversForSegment(0)) ? 1 : 0;
        // Example: three segments where segment 0 reports "0" maneuvers give first = 1, so two
        // legs, one per row after the start.
        for (int i = first; i < route.getSegments().size(); i++) {
            itineraryAdapter.addLegDistanceTime(route.getDistanceForSegment(i), route.getTimeForSegment(i));
        }
        itineraryAdapter.setTripDistance(route.getDistance());
        itineraryAdapter.setTripTime(route.getTime());
        itineraryAdapter.notifyDataSetChanged();
        // The total is the route's distance and time joined by a bullet.
        updateTotalDistanceTime(route.getDistance() + " \u2022 " + route.getTime());
        // Tells the map to redraw the route it has stored.
        Intent refresh = new Intent(MapRouteManagerV2.Update_Route);
        refresh.putExtra(MapRouteManagerV2.Refresh_Route, true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(refresh);
    }

    /** Marks the maneuver's point on the map and shows the map. */
    private void showManeuverOnMap(int maneuverIndex) {
        // An index outside the maneuver points does nothing.
        if (route != null && maneuverIndex < route.getManeuverLatLngPts().size()) {
            LatLng point = route.getManeuverLatLngPts().get(maneuverIndex);
            Intent intent = new Intent(MapRouteManagerV2.Update_Route);
            intent.putExtra(MapRouteManagerV2.Refresh_Maneuver_Pt, true);
            intent.putExtra("lat", point.latitude);
            intent.putExtra("lng", point.longitude);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Leaves this screen so the marked point is visible on the map.
            popMeOffBackStack();
        }
    }

    private void clearItinerary() {
        itineraryAdapter.resetItinerary();
        // Reads the options of the itinerary just reset; a new RouteOptionsV2 is used when it has
        // none.
        itineraryAdapter.getItinerary().setRouteOptions(getRouteOptions() != null ? getRouteOptions() : new RouteOptionsV2());
        try {
            ((CurrentItineraryRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRepoV2()).clearItinerary();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also clears the stored route and tells the parent container.
        clearRoute();
    }

    /** The departure time: a day, then a time; a later day is kept for the next route. */
    private void pickDepartureTime() {
        // Both pickers open on today's date and the current time.
        final Calendar now = Calendar.getInstance();
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                // A fresh Calendar keeps the current seconds until the time is set; only day, hour
                // and minute come from the pickers.
                departureTime = Calendar.getInstance();
                departureTime.set(year, month, day);
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        departureTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        departureTime.set(Calendar.MINUTE, minute);
                        itineraryAdapter.setDepartureTime(departureTime);
                        // A new departure time makes the current route stale, and the user is
                        // told.
                        resetRoute(true);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false)
                        .show(getActivity().getFragmentManager(), "departureTime");
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                .show(getActivity().getFragmentManager(), "departureDate");
    }

    /** A trip loaded from My Trips is updated; any other route is saved through the map's save dialog (login first). */
    private void saveTrip() {
        // Without a route and its itinerary there is nothing to save.
        if (route == null || route.getItinerary() == null) {
            showSnackBarMessage(R.string.cannot_retrieve_route_for_selected_itinerary);
            return;
        }
        String custKey = User.getInstance(getActivity()).getCustKey();
        RouteItem routeItem = route.getItinerary().getRouteItem();
        // An update needs both a trip record from My Trips and a logged-in customer key; otherwise
        // the map's save dialog takes over.
        if (routeItem != null && Strings.notEmpty(custKey)) {
            MyTripsUpdateFragmentV2 update = MyTripsUpdateFragmentV2.newInstance(custKey, gson.toJson(routeItem), getMyRouteJson(route));
            update.setDialogFragmentListener(this);
            update.show(getActivity().getSupportFragmentManager(), MyTripsUpdateFragmentV2.MY_TRIPS_UPDATE_FRAGMENT_TAG);
        } else if (getActivity() instanceof AAAMapsBaseActivityV2 && ((AAAMapsBaseActivityV2) getActivity()).getAaaMapsFragment() != null) {
            ((AAAMapsBaseActivityV2) getActivity()).getAaaMapsFragment().showSaveMyRouteDialog();
        }
    }

    /** The route's stops as the trips back end keeps them (myRouteJson), with its route options. */
    private String getMyRouteJson(RouteV2 savedRoute) {
        List<Location> locations = new ArrayList<Location>();
        for (AddressLocationV2 addressLocation : savedRoute.getItinerary().getAll()) {
            Location location = new Location();
            // A row with both id and name is sent with its own id, name and type; any other row
            // sends its address as the name and the fixed type.
            boolean typed = addressLocation.getId() != null && addressLocation.getName() != null;
            location.setId(typed ? addressLocation.getId() : null);
            location.setName(typed ? addressLocation.getName() : addressLocation.getAddress());
            location.setType(typed ? addressLocation.getType() : "ADDRESS");
            location.setSingleLineAddress(addressLocation.getAddress());
            location.setVia(addressLocation.isVia().toString());
            location.setSubType("SLG");
            location.setLat(String.valueOf(addressLocation.getLatitude()));
            location.setLong(String.valueOf(addressLocation.getLongitude()));
            locations.add(location);
        }
        MyRouteLocationsV2 myRouteLocations = new MyRouteLocationsV2();
        myRouteLocations.setLocations(locations);
        myRouteLocations.setRouteOptions(savedRoute.getItinerary().getRouteOptions());
        return GlobalUtilities.replaceAll(gson.toJson(myRouteLocations), "\\n", " ");
    }

    private void navigateInGoogleMaps() {
        ItineraryV2 itinerary = itineraryAdapter.getItinerary();
        // Both ends must be filled before anything is opened.
        if (!isFilled(itinerary.getOrigin()) || !isFilled(itinerary.getDestination())) {
            showSnackBarMessage(R.string.missing_the_origin_and_destination);
            return;
        }
        // Only origin and destination coordinates go into the link; stops and vias are left out.
        String url = "http://maps.google.com/maps?saddr=" + itinerary.getOrigin().getLatitude() + "," + itinerary.getOrigin().getLongitude()
                + "&daddr=" + itinerary.getDestination().getLatitude() + "," + itinerary.getDestination().getLongitude();
        // ACTION_VIEW lets the system pick the app that opens the link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void onSearchSuggestion(GeocodedLocation location) {
        // Results with no selected row, or a row that no longer exists, are ignored.
        if (location == null || selectedPosition < 0 || selectedPosition >= itineraryAdapter.getItemCount()) {
            return;
        }
        // A result with no coordinates is taken as the current location, which needs the position
        // passed at creation.
        if (location.getLat() != null && location.getLng() != null) {
            itineraryAdapter.updateItem(selectedPosition, location.getName(), location.getSingleLineAddress(),
                    new LatLng(Double.valueOf(location.getLat()), Double.valueOf(location.getLng())));
        } else if (currentLatLng != null) {
            String current = getString(R.string.current_location);
            itineraryAdapter.updateItem(selectedPosition, current, current, currentLatLng);
        } else {
            showSnackBarMessage(R.string.current_location_not_found);
        }
        // The itinerary changed, so any route is dropped without a message.
        resetRoute(false);
    }

    @Override
    public void onItemClicked(int position, String address) {
        // Remembered so the broadcast result lands in this row.
        selectedPosition = position;
        String tag = getFragmentTagName(SearchFragmentV2.class);
        // This screen's tag goes to the search, which sends it back with the result for the
        // receiver's filter.
        addChildBackFragment(SearchFragmentV2.newInstance(tag, null, currentLatLng, false, getFragTag()), tag);
    }

    /** A ferry point: the user picks which of its vias to route through. */
    @Override
    public void onFerryItemClicked(final RouteExceptionItemV2 item, final int position) {
        // Via names in list order, so the chosen index maps straight back to item.getVias().
        List<String> vias = new ArrayList<String>();
        for (RouteViaV2 via : item.getVias()) {
            vias.add(via.getVia());
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.ferry_options)
                .items(vias)
                .itemsCallbackSingleChoice(item.getSelectedRouteViaIndex(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Applies the chosen via to the row at that position and drops the route,
                        // which no longer matches.
                        selectVia(itineraryAdapter.getItinerary().get(position), item, which);
                        resetRoute(false);
                        // Returning true accepts the choice.
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    public void updateTotalDistanceTime(String distanceInMi) {
        totalDistanceTime.setText(distanceInMi);
        // A null text hides the total.
        totalDistanceTime.setVisibility(distanceInMi != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearRoute() {
        // A delete error is logged and the in-memory clearing still happens.
        try {
            ((CurrentItineraryRouteRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepoV2()).clearRoute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        route = null;
        // Clears the directions page, the leg figures and the route field together so nothing
        // stale remains.
        directionsAdapter.setRoute(null);
        directionsAdapter.notifyDataSetChanged();
        itineraryAdapter.clearDistanceTime();
        Bundle bundle = new Bundle();
        bundle.putBoolean(RoutingFragmentV2.KeyClearRoute, true);
        // The parent container hears KeyClearRoute so it can drop its own copy of the route.
        sendMessageBundleToParentContainer(bundle);
    }

    /** The itinerary changed: its route no longer holds. */
    @Override
    public void resetRoute(boolean showRouteResetMsg) {
        // With no route nothing happens, and no message is shown.
        if (route != null) {
            clearRoute();
            if (showRouteResetMsg) {
                showSnackBarMessage(R.string.route_reset_message);
            }
        }
    }

    @Override
    public void showSnackBarMessage(int messageId) {
        ViewUtilsV2.showMessageSnackBar(getView(), messageId);
    }

    @Override
    public boolean hasRoute() {
        return route != null;
    }

    @Override
    public void onRouteOptionsChanged() {
        // The options screen writes to the repository, so its values are copied into the itinerary
        // before the route is dropped.
        copyRouteOptionsFromRepo();
        resetRoute(true);
    }

    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        // Checked in order: route update first, then snackbar request, then trip update; a bundle
        // matches at most one branch.
        if (bundle.getBoolean(RoutingFragmentV2.KeyUpdateRoute)) {
            loadSavedRoute(true);
        } else if (bundle.getBoolean(ViewUtilsV2.KeyShowSnackBar)) {
            showSnackBarMessage(bundle.getInt(ViewUtilsV2.KeySnackBarMessageResId));
        } else if (bundle.getString(MyTripsUpdateFragmentV2.Key_Update_Trip_Response) != null && route != null) {
            // The trip's new change id and date, for its next update.
            route.getItinerary().setRouteItem(gson.fromJson(bundle.getString(MyTripsUpdateFragmentV2.Key_Update_Trip_Response), RouteItem.class));
            // The adapter gets the new trip record, and the stored route file is rewritten with
            // it.
            itineraryAdapter.setRouteItem(route.getItinerary().getRouteItem());
            try {
                ((CurrentItineraryRouteRepoV2) getAAAaaMapsApplicationContext().getCurrentItineraryRouteRepoV2()).saveRoute(getActivity(), route, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuId) {
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonId) {
    }

    /** The two pages are in the layout; the pager only shows them. */
    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always two pages: 0 is the itinerary, 1 the directions.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view already in the layout; nothing is added to the container.
            return container.findViewById(position == 0 ? R.id.itineraryPage : R.id.directionsPage);
        }

        /**
         * Nothing is removed, because the pages belong to the layout and must outlive any paging.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
