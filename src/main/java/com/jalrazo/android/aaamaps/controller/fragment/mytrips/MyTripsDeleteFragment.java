/*
 * Deletes one saved trip through the route manager service while this full-screen dialog is shown,
 * then reports the result and closes. newInstance stores the customer key, route id and change id
 * as arguments. onViewCreated reads them and, if all three are present, calls
 * RouteManagerAPI.deleteRoute. Results are handled on the UI thread while an activity is still
 * attached. A return code of "0" sends the deleted route id to the listener, other outcomes show
 * an error toast, and each of these paths dismisses the dialog.
 */
package com.jalrazo.android.aaamaps.controller.fragment.mytrips;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.model.mytrips.MyRouteAddDeleteResponse;
import com.jalrazo.android.aaamaps.service.myroute.RouteManagerAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MyTripsDeleteFragment extends FullScreenDialogFragment {
    public static final String ARG_MYROUTE_ID = "myroute_id";
    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_CHANGE_ID = "change_id";
    public static final String MY_TRIPS_DELETE_FRAGMENT_TAG = "mytrips_delete_frag";

    /**
     * Copied from the arguments in onViewCreated and passed to the delete request.
     */
    String custKey;
    String myRouteId;
    String changeId;

    /**
     * All three ids are required; if any one is null, onViewCreated returns without sending the
     * request or dismissing.
     */
    public static MyTripsDeleteFragment newInstance(String customerKey, String myRouteId, String changeId) {
        MyTripsDeleteFragment frag = new MyTripsDeleteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, customerKey);
        args.putString(ARG_MYROUTE_ID, myRouteId);
        args.putString(ARG_CHANGE_ID, changeId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_delete_mytrip;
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
        changeId = getArguments().getString(ARG_CHANGE_ID);

        if (myRouteId == null || changeId == null || custKey == null) {
            return;
        }

        try {
            RouteManagerAPI.deleteRoute(new RouteManagerAPI.RouteSaveDeleteResultListener() {
                @Override
                public void success(final MyRouteAddDeleteResponse myRouteAddDeleteResponse) {
                    // getActivity() is null once the fragment is detached, and the result is then
                    // dropped, since the toast and the UI-thread post both need the activity.
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myRouteAddDeleteResponse != null) {
                                    // Only the exact string "0" means success; the same error
                                    // toast covers any other code and a null response.
                                    if ("0".equals(myRouteAddDeleteResponse.getRetCode())) {
                                        Bundle bundle = new Bundle();

                                        // send the route id back to the listener
                                        bundle.putString("myRouteId", myRouteAddDeleteResponse.getMyRouteId());
                                        // The id sent back under "myRouteId" is taken from the
                                        // service response, not from the argument.
                                        sendMessageBundle(bundle);

                                        dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.error_removing_trip, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_removing_trip, Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(Request request, final IOException e) {
                    // A transport failure shows the generic removal error, whatever the exception
                    // holds.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.error_removing_trip, Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        });
                    }
                }

                @Override
                public void failure(final String errorMessage) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null message shows nothing and the dialog is not dismissed.
                                if (errorMessage != null) {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        });
                    }
                }
            }, custKey, myRouteId, changeId);
        } catch (Exception e) {
            // Exceptions thrown while starting the delete are only printed, and the dialog is left
            // as it is.
            e.printStackTrace();
        }
    }
}
