/*
 * Saves a route for a customer through RouteManagerAPI as soon as its view is created, using the
 * customer key, route name, client id and route JSON passed as arguments by newInstance. The
 * outcome is shown in a toast, and then the dialog dismisses itself. A retCode of "0" counts as
 * saved; any other code, a null response or an I/O failure shows the generic save error; a string
 * failure shows that message. If the name, JSON or key is null, no request is made and the dialog
 * stays open.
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

public class MyTripsSaveFragment extends FullScreenDialogFragment {
    public static final String MY_TRIPS_SAVE_FRAGMENT_TAG = "mytrips_save_frag";

    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_MYROUTE_NAME = "myroute_name";
    public static final String ARG_MYROUTE_CLIENTID = "myroute_clientid";
    public static final String ARG_MYROUTE_JSON = "myroute_json";

    String custKey;
    String myRouteName;
    String myRouteClientId;
    String myRouteJson;

    public static MyTripsSaveFragment newInstance(String custKey, String myRouteName, String myRouteClientId, String myRouteJson) {
        MyTripsSaveFragment fragment = new MyTripsSaveFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, custKey);
        args.putString(ARG_MYROUTE_NAME, myRouteName);
        args.putString(ARG_MYROUTE_CLIENTID, myRouteClientId);
        args.putString(ARG_MYROUTE_JSON, myRouteJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_save_mytrip;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View view) {
        return null;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Values come from the bundle set in newInstance; the client id may be null, since it is
        // not checked below.
        custKey = getArguments().getString(ARG_CUST_KEY);
        myRouteName = getArguments().getString(ARG_MYROUTE_NAME);
        myRouteClientId = getArguments().getString(ARG_MYROUTE_CLIENTID);
        myRouteJson = getArguments().getString(ARG_MYROUTE_JSON);

        // The client id is not required here. If any of the other three values is null, the save
        // is skipped entirely and the dialog stays open with no message.
        if (myRouteName != null && myRouteJson != null && custKey != null) {
            try {
                RouteManagerAPI.saveRoute(new RouteManagerAPI.RouteSaveDeleteResultListener() {
                    @Override
                    public void success(final MyRouteAddDeleteResponse myRouteAddDeleteResponse) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment may detach between
                                    // posting and running this Runnable; without the check,
                                    // Toast.makeText would get a null context.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (myRouteAddDeleteResponse != null) {
                                        // Both branches dismiss the dialog; only the toast text
                                        // depends on whether retCode is "0".
                                        if ("0".equals(myRouteAddDeleteResponse.getRetCode())) {
                                            Toast.makeText(getActivity(), R.string.route_saved, Toast.LENGTH_LONG).show();
                                            dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.error_saving_mytrip, Toast.LENGTH_LONG).show();
                                            dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.error_saving_mytrip, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void failure(Request request, final IOException e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.error_saving_mytrip, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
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
                                    // A null message shows nothing and leaves the dialog open,
                                    // unlike the other failure path.
                                    if (getActivity() != null && errorMessage != null) {
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                }
                            });
                        }
                    }
                }, custKey, myRouteClientId, myRouteName, myRouteJson);
            } catch (Exception ex) {
                // An exception thrown while starting the request is only logged, and the dialog
                // stays open.
                ex.printStackTrace();
            }
        }
    }
}
