/*
 * Fetches one saved trip's route details from the route manager service and reports them to
 * whoever listens to this dialog. onViewCreated reads the customer key and route id from the
 * arguments set by newInstance and starts RouteManagerAPI.getRouteDetails. Each callback does its
 * work on the UI thread, and only while the activity is attached. It then either sends the
 * response as JSON under Key_Route_Details or shows an error toast, and in both cases dismisses
 * itself.
 */
package com.jalrazo.android.aaamaps.controller.fragment.mytrips;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.model.mytrips.RouteDetailsResponse;
import com.jalrazo.android.aaamaps.service.myroute.RouteManagerAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * This is the setup and dismiss fragment for the myTrips Get details API
 */

public class MyTripGetDetailsFragment extends FullScreenDialogFragment {
    public static final String ARG_MYROUTE_ID = "myroute_id";
    public static final String ARG_CUST_KEY = "cust_key";
    public static final String MY_TRIPS_GET_DETAILS_FRAGMENT_TAG = "mytrips_get_details_frag";
    public static final String Key_Route_Item = "route_item";
    public static final String Key_Route_Details = "route_details";

    /**
     * Read from the arguments in onViewCreated and passed to the details request.
     */
    String custKey;
    String myRouteId;

    /**
     * Both values go into the arguments bundle. If either is null, onViewCreated returns before
     * any request is made and the dialog is not dismissed there.
     */
    public static MyTripGetDetailsFragment newInstance(String customerKey, String myRouteId) {
        MyTripGetDetailsFragment frag = new MyTripGetDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, customerKey);
        args.putString(ARG_MYROUTE_ID, myRouteId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_details_mytrip;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        custKey = getArguments().getString(ARG_CUST_KEY);
        myRouteId = getArguments().getString(ARG_MYROUTE_ID);

        if (myRouteId == null || custKey == null) {
            return;
        }

        try {
            // Each callback posts its work with runOnUiThread so that toasts and dismiss run on
            // the UI thread. A callback that arrives after the activity is detached is dropped.
            RouteManagerAPI.getRouteDetails(new RouteManagerAPI.RouteDetailsResultListener() {
                @Override
                public void success(final RouteDetailsResponse routeDetailsResponse) {
                    if (isActivityAttached()) {
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (routeDetailsResponse != null) {
                                    // Only a return code of exactly "0" counts as success; any
                                    // other code, including null, gives the error toast.
                                    if ("0".equals(routeDetailsResponse.getRetCode())) {
                                        Bundle bundle = new Bundle();
                                        Gson gson = new Gson();

                                        // send the route details as JSON to the listener
                                        bundle.putString(Key_Route_Details, gson.toJson(routeDetailsResponse));
                                        // The Gson JSON carries the whole RouteDetailsResponse,
                                        // the same form that MyTripDetailsFragment.newInstance
                                        // takes and parses.
                                        sendMessageBundle(bundle);

                                        dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.error_occurred_mytrip_details, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_occurred_mytrip_details, Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(Request request, final IOException e) {
                    if (isActivityAttached()) {
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.error_occurred_mytrip_details, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                    }
                }

                @Override
                public void failure(final String errorMessage) {
                    if (isActivityAttached()) {
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null message shows nothing and leaves the dialog undismissed.
                                if (errorMessage != null) {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        });
                    }
                }
            }, custKey, myRouteId);
        } catch (Exception e) {
            // Exceptions thrown while starting the request are only printed, and the dialog is not
            // dismissed.
            e.printStackTrace();
        }
    }
}
