/*
 * A full-screen dialog takes a customer key and a route item, fetches that route's details, and
 * passes the result back through sendMessageBundle. newInstance stores the key and the route as
 * Gson JSON in the arguments, and onViewCreated reads both back before calling
 * RouteManagerAPIV2.getRouteDetails. Each listener callback runs its work on the host activity's
 * UI thread, and only while the activity is attached. A response with return code "0" is sent
 * onward and the dialog closes. Most other outcomes show a toast and close the dialog.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteDetailsResponseV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MyTripGetDetailsFragmentV2_2 extends FullScreenDialogFragmentV2 {

    String custKey;
    String myRouteJson;
    Typeface typefaceLatoRegular;
    RouteItem routeItem;

    private TextView progressIndicator;

    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_MYROUTE_JSON = "myroute_json";
    public static final String MY_TRIPS_GET_DETAILS_FRAGMENT_TAG = "mytrips_get_details_frag";

    /**
     * Bundle keys for the message sent on success: the response re-serialised by Gson, and the
     * route JSON exactly as it arrived in the arguments.
     */
    public static final String Key_Route_Details = "route_details";
    public static final String Key_Route_Item = "route_item";

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_details_mytrip_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater layoutInflater, View showHideView) {
        return null;
    }

    public static MyTripGetDetailsFragmentV2_2 newInstance(final String custKeyValue, RouteItem routeItem) {
        MyTripGetDetailsFragmentV2_2 myTripFullDetailsFragmentV2 = new MyTripGetDetailsFragmentV2_2();
        Bundle arguments = new Bundle();

        arguments.putString(ARG_CUST_KEY, custKeyValue);
        // The route travels as a JSON string, so RouteItem never has to be put in the Bundle as an
        // object type; onViewCreated parses it back with the same Gson mapping.
        String myRouteJson = new Gson().toJson(routeItem);
        arguments.putString(ARG_MYROUTE_JSON, myRouteJson);
        myTripFullDetailsFragmentV2.setArguments(arguments);
        return myTripFullDetailsFragmentV2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        progressIndicator.setTypeface(typefaceLatoRegular);

        // Both values come from the arguments that newInstance sets. If either is null, no request
        // is made and the dialog stays open showing only its progress text.
        custKey = getArguments().getString(ARG_CUST_KEY);
        myRouteJson = getArguments().getString(ARG_MYROUTE_JSON);

        if (myRouteJson != null && custKey != null) {
            try {

                // This local parse is what supplies getMyRouteId() to the request; the routeItem
                // field is not set by it.
                RouteItem routeItem = new Gson().fromJson(myRouteJson, RouteItem.class);

                // The request is keyed by the customer key and the route id. Results come back
                // through the three listener methods below.
                RouteManagerAPIV2.getRouteDetails(new RouteManagerAPIV2.RouteDetailsResultListenerV2() {

                    @Override
                    public void success(final RouteDetailsResponseV2 routeDetailsResponseV2) {
                        // Once the fragment has left its activity, getHostActivity() and the UI
                        // work are skipped, so a late callback changes nothing.
                        if(isActivityAttached()) {
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (routeDetailsResponseV2 != null) {
                                        // Putting the literal first means a null return code
                                        // compares false and takes the error branch instead of
                                        // throwing.
                                        if ("0".equals(routeDetailsResponseV2.getRetCode())) {
                                            Bundle messageBundle = new Bundle();
                                            String routeDetails = new Gson().toJson(routeDetailsResponseV2);
                                            messageBundle.putString(Key_Route_Details, routeDetails);
                                            // The route JSON is passed on unchanged, so the
                                            // receiver gets the same route that was requested
                                            // alongside its details.
                                            messageBundle.putString(Key_Route_Item, myRouteJson);
                                            sendMessageBundle(messageBundle);
                                            // Dismissal follows sendMessageBundle, so the bundle
                                            // is handed off before the dialog goes away.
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
                        if(isActivityAttached()) {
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
                    public void failure(final String errorMessage)
                    {
                        if(isActivityAttached()) {
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null error message leaves the dialog open;
                                    // otherwise the server text is shown as-is.
                                    if (errorMessage != null) {
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }

                                }
                            });
                        }
                    }
                }, custKey, routeItem.getMyRouteId());
            }
            catch (Exception e) {
                // A parse failure, or any exception thrown while starting the request, is only
                // logged. No toast is shown and the dialog is not dismissed.
                e.printStackTrace();
            }
        }
    }
}
