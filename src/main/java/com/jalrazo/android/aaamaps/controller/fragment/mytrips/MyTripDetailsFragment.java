/*
 * Shows a saved trip's stops as a list and opens directions for them. The route details arrive as
 * Gson JSON in the arguments, and onViewCreated parses them into an Itinerary of AddressLocation
 * stops that an ItineraryAdapter shows in a drag-and-drop list. Tapping the directions button
 * validates the itinerary and asks for storage permission if it is missing. It then runs
 * getDirections, which tidies the itinerary, stores it as the current itinerary and opens a
 * RoutingFragment. When that routing dialog reports an UpdateRoute message, the message goes to
 * the parent container and this fragment leaves the back stack.
 */
package com.jalrazo.android.aaamaps.controller.fragment.mytrips;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary.ItineraryAdapter;
import com.jalrazo.android.aaamaps.controller.fragment.routing.RoutingFragment;
import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.RouteDetailsResponse;
import com.jalrazo.android.aaamaps.view.control.draganddrop.DragAndDropListView;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.io.IOException;

public class MyTripDetailsFragment extends ToolBarDialogFragment implements DialogFragmentListener {
    /**
     * Argument key under which newInstance stores the route details JSON that onViewCreated
     * parses.
     */
    private static String ARG_MYROUTEDETAILSRESPONSEJSON = "ARG_MYROUTEDETAILSRESPONSEJSON";
    private RouteDetailsResponse routeDetailsResponse;
    /**
     * Stops built from routeDetailsResponse, shared by the adapter, the validity checks and
     * getDirections, which edits this list in place.
     */
    private Itinerary itinerary;
    private DragAndDropListView dragAndDropListView;
    private ItineraryAdapter itineraryAdapter;
    private Button btnDirections;

    /**
     * The JSON argument must describe a RouteDetailsResponse, because onViewCreated reads and
     * parses it with no null or format check.
     */
    public static MyTripDetailsFragment newInstance(String fragId, String title, String routeDetailsResponseJSON, boolean showNavIcon) {
        MyTripDetailsFragment f = new MyTripDetailsFragment();
        f.setFragTag(fragId);

        f.putArg("title", title);
        f.putArg("show_toolbar", true);
        f.putArg(ARG_MYROUTEDETAILSRESPONSEJSON, routeDetailsResponseJSON);
        f.putArg("show_nav_icon", showNavIcon);

        return f;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_mytrip_details;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    protected String getConcreteClassName() {
        return MyTripDetailsFragment.class.getSimpleName();
    }

    @Override
    protected int getMenuPosition() {
        return 8;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Gson gson = new Gson();
        routeDetailsResponse = gson.fromJson(getArguments().getString(ARG_MYROUTEDETAILSRESPONSEJSON), RouteDetailsResponse.class);
        itinerary = new Itinerary();

        AddressLocation addrLocation;
        // Each location becomes one stop, in the same order. A stop gets coordinates only when
        // both the latitude and longitude strings are non-empty; otherwise it holds just the
        // address text.
        for (Location location : routeDetailsResponse.getLocations()) {
            String sLat = location.getLat();
            String sLon = location.getLong();

            // Only the exact string "true" marks a via point; null, "TRUE" or any other value
            // gives false.
            boolean bIsVia = "true".equals(location.getVia()) ? true : false;
            // Non-empty coordinates are parsed with Double.valueOf, so a value such as "abc"
            // throws NumberFormatException here.
            if (Strings.notEmpty(sLat) && Strings.notEmpty(sLon))
                addrLocation = new AddressLocation(bIsVia
                        , location.getSingleLineAddress(), new LatLong(Double.valueOf(sLat), Double.valueOf(sLon)));
            else
                addrLocation = new AddressLocation(bIsVia, location.getSingleLineAddress());
            itinerary.add(addrLocation);
        }

        itineraryAdapter = new ItineraryAdapter(getActivity(), R.layout.itinerary_item_row, itinerary, null);
        dragAndDropListView = (DragAndDropListView) view.findViewById(R.id.listViewDragAndDrop);
        dragAndDropListView.setDropListener(null);
        dragAndDropListView.setAdapter(itineraryAdapter);


        btnDirections = (Button) view.findViewById(R.id.btnDirections);
        btnDirections.setOnClickListener(new tvOnClickListener());

    }

    private class tvOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Nothing happens unless the itinerary passes validation, and the check shows its own
            // dialog for each failure it names.
            if (isItineraryValid(true)) {
                if (!PermissionsUtil.hasStoragePermissions(getContext())) {
                    // Request code 8112 is the one matched in onRequestPermissionsResult, which
                    // resumes getDirections once storage access is granted.
                    PermissionsUtil.requestPermissions(MyTripDetailsFragment.this, 8112, false, true, false, false);
                } else {
                    getDirections();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 8112:
                // Directions continue only when READ_EXTERNAL_STORAGE is among the granted
                // results; otherwise the user is told that storage permission is missing.
                if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    getDirections();
                } else {
                    PermissionsUtil.notifyNoStoragePermission(getActivity());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getDirections() {
        // The work is posted to the main looper with a 500 ms delay, so it runs on the UI thread,
        // where the adapter and fragment transactions are touched.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The itinerary is collapsed and cleared of empty stops before it is stored, so
                // the repository and the routing dialog both get the tidied list; the adapter is
                // then notified so the shown rows match.
                itinerary.collapseItinerary();

                // remove empty locations
                itinerary.removeEmptyLocations();

                itinerary.toJson();
                itineraryAdapter.notifyDataSetChanged();

                // put the modified itinerary in the repository
                try {
                    // If storing fails with IOException, the error is only printed and routing
                    // still opens with the in-memory itinerary.
                    getAAAaaMapsApplicationContext().getCurrentItineraryRepo().setItinerary(getActivity(), itinerary );
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RoutingFragment routingFragment = RoutingFragment.newInstance(itinerary, RoutingFragment.DirectionsType.ITINERARY);
                routingFragment.show(getActivity().getSupportFragmentManager(),
                        RoutingFragment.ROUTING_FRAGMENT_TAG);
                // Registering this fragment as the listener lets onDialogFragmentMessage receive
                // the routing dialog's results.
                routingFragment.setDialogFragmentListener(MyTripDetailsFragment.this);
            }
        }, 500);
    }

    /**
     * Checks run in a fixed order so that only one message appears: both ends missing, then the
     * origin, then the destination, then origin equal to destination. An itinerary with fewer than
     * two stops fails without any dialog. A stop counts as missing when it is null or its address
     * text is exactly "Empty".
     */
    private Boolean isItineraryValid(boolean isShowDialog) {
        if (itinerary.size() < 2) return false;

        Boolean isMissingOrigin = false;
        Boolean isMissingDestination = false;
        AddressLocation origin = itinerary.getOrigin();
        if (origin == null || origin.getAddress().contentEquals("Empty")) {
            isMissingOrigin = true;
        }

        AddressLocation destination = itinerary.getDestination();
        if (destination == null || destination.getAddress().contentEquals("Empty")) {
            isMissingDestination = true;
        }

        // if we are missing origin and dest show dialog
        if (isMissingOrigin && isMissingDestination){
            if (isShowDialog) {
                String message = getActivity().getString(R.string.missing_the_origin_and_destination);
                showInvalidityDialog(message);
            }
            return false;
        }

        // if we are missing origin show dialog
        if (isMissingOrigin) {
            if (isShowDialog) {
                String message = getActivity().getString(R.string.missing_the_origin);
                showInvalidityDialog(message);
            }
            return false;
        }

        // if we are missing dest show dialog
        if (isMissingDestination) {
            if (isShowDialog) {
                String message = getActivity().getString(R.string.missing_the_destination);
                showInvalidityDialog(message);
            }
            return false;
        }

        // Reached only when both ends are present. It rejects the trip when the origin matches the
        // destination and the destination also matches the stop at index 1.
        if (origin.isSameAs(destination) && destination.isSameAs(itinerary.get(1))) {
            if (isShowDialog) {
                String message = getActivity().getString(R.string.the_origin_and_destination_are_the_same);
                showInvalidityDialog(message);
            }
            return false;
        }

        return true;
    }

    private void showInvalidityDialog(String message) {
        MaterialDialog.Builder infoDialog = new MaterialDialog.Builder(getActivity());

        infoDialog.positiveText(R.string.ok)
                .title(R.string.invalid_itinerary)
                .content(message)
                .show();
    }

    @Override
    public void onDialogFragmentMessage(Bundle data) {
        // Only messages with UpdateRoute set to true are forwarded. After forwarding, this
        // fragment pops itself off the back stack.
        if (data.getBoolean("UpdateRoute")){
            // pass UpdateRoute on to the parent container
            Bundle bundle = new Bundle();
            bundle.putBoolean("UpdateRoute", true);
            sendMessageBundleToParentContainer(data);
            popMeOffBackStack();
        }

    }

    @Override
    public void onDialogFragmentButtonClicked(int resId) {

    }

    @Override
    public void onDialogFragmentMenuClicked(int resId) {

    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }


}
