/*
 * Fetches the details of one saved trip while a loading text is shown, then passes the result to
 * the host and closes. newInstance stores a customer key and a route id in the arguments, and
 * onViewCreated reads them back and starts RouteManagerAPIV2.getRouteDetails. Each callback first
 * checks that an activity is still attached and then moves its work onto the UI thread. A response
 * with code "0" is turned into a JSON string, sent through sendMessageBundle, and followed by
 * dismiss. A null response, any other code, an I/O failure or a non-null error message shows a
 * toast and dismisses instead.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteDetailsResponseV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MyTripGetDetailsFragmentV2 extends FullScreenDialogFragmentV2
{

    public static final String MY_TRIPS_GET_DETAILS_FRAGMENT_TAG = "mytrips_get_details_frag";

    /**
     * Bundle key for the route-details response, stored as the Gson JSON string of
     * RouteDetailsResponseV2, so a receiver must parse it back into that type.
     */
    public static final String Key_Route_Details = "route_details";

    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_MYROUTE_ID = "myroute_id";

    /**
     * Both are filled from the arguments in onViewCreated, and only then is the request made.
     */
    String custKey;
    String myRouteId;

    Typeface typefaceLatoRegular;
    private TextView progressIndicator;


    /**
     * Keeping the values in the arguments Bundle lets the fragment be rebuilt with them; a null
     * for either one later stops the request from starting.
     */
    public static MyTripGetDetailsFragmentV2 newInstance(String custKey, String myRouteId)
    {
        MyTripGetDetailsFragmentV2 fragment = new MyTripGetDetailsFragmentV2();
        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, custKey);
        args.putString(ARG_MYROUTE_ID, myRouteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId()
    {
        return R.layout.fragment_details_mytrip_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View container)
    {
        return null;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(this.getContext());
        this.progressIndicator = (TextView) view.findViewById(R.id.progressIndicator);
        this.progressIndicator.setTypeface(this.typefaceLatoRegular);

        // Assumes the fragment was built by newInstance; with no arguments set, getArguments()
        // returns null and this call throws.
        this.custKey = getArguments().getString(ARG_CUST_KEY);
        this.myRouteId = getArguments().getString(ARG_MYROUTE_ID);


        // If either value is missing, no request is made and the dialog stays open with only its
        // progress text.
        if (myRouteId != null && custKey != null) {
            try {
                RouteManagerAPIV2.getRouteDetails(new RouteManagerAPIV2.RouteDetailsResultListenerV2() {
                    @Override
                    public void success(final RouteDetailsResponseV2 routeDetailsResponse) {
                        // The host is checked before use because the reply may come after the
                        // fragment has left its activity; the views, toasts and dismiss then run
                        // on the UI thread.
                        if (isActivityAttached()) {
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (routeDetailsResponse != null) {
                                        // The literal comes first so a null return code counts as
                                        // failure rather than throwing; "0" sends the data, while
                                        // for example "1" shows the error toast.
                                        if ("0".equals(routeDetailsResponse.getRetCode())) {
                                            Bundle dialogBundlea = new Bundle();
                                            // The whole response goes as one string, and it is
                                            // handed over before dismiss so it is sent while the
                                            // fragment is still showing.
                                            dialogBundlea.putString(Key_Route_Details, new Gson().toJson(routeDetailsResponse));
                                            MyTripGetDetailsFragmentV2.this.sendMessageBundle(dialogBundlea);
                                            MyTripGetDetailsFragmentV2.this.dismiss();

                                        } else {
                                            Toast.makeText(getActivity(), R.string.error_occurred_mytrip_details, Toast.LENGTH_LONG).show();
                                            MyTripGetDetailsFragmentV2.this.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.error_occurred_mytrip_details, Toast.LENGTH_LONG).show();
                                        MyTripGetDetailsFragmentV2.this.dismiss();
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
                                    MyTripGetDetailsFragmentV2.this.dismiss();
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

                                    // A null message shows nothing and does not dismiss, so the
                                    // dialog stays open.
                                    if (errorMessage != null) {
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                        MyTripGetDetailsFragmentV2.this.dismiss();
                                    }

                                }
                            });
                        }
                    }
                }, custKey, myRouteId);
            }
            catch (Exception e)
            {
                // Only an exception thrown while starting the request lands here; it is printed
                // and the dialog stays open.
                e.printStackTrace();
            }
        }
    }


}
