/*
 * Updates an existing saved route for a customer from a full-screen dialog that shows progress,
 * shows an error panel with a retry button, or closes on success. onViewCreated reads the
 * arguments from newInstance, rebuilds a RouteItem from its JSON argument, wires the buttons and
 * starts the first update at once. saveUpdateNow passes the customer key, the parsed RouteItem and
 * the route JSON to RouteManagerAPIV2.updateRoute. Its listener moves each outcome onto the main
 * thread, where it either reports success through two message bundles and dismisses, or calls
 * showErrorState. The retry button calls showLoadingState before sending again.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteAddDeleteResponseV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MyTripsUpdateFragmentV2 extends FullScreenDialogFragmentV2
{
    public static final String MY_TRIPS_UPDATE_FRAGMENT_TAG = "mytrips_update_frag";

    /**
     * Argument keys: newInstance writes each value under these and onViewCreated reads them back,
     * so the pairs must stay matched.
     */
    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_ROUTE_ITEM_JSON = "route_item_json";
    public static final String ARG_MYROUTE_JSON = "myroute_json";

    /**
     * Key of the bundle entry that carries the Gson JSON of a successful update response.
     */
    public static final String Key_Update_Trip_Response = "key_update_trip_response";

    /*
     * Member Fields
     */
    String custKey;
    /**
     * Parsed from routeItemJson in onViewCreated; it stays null if the JSON is null or fails to
     * parse, and then no update is ever sent.
     */
    RouteItem routeItem;
    String routeItemJson;
    String myRouteJson;

    private LinearLayout errorSectionLayout;

    private ProgressBar loadingProgress;
    private TextView loading;
    private TextView btnBottomLeft;
    private TextView btnBottomRight;

    private Typeface latoRegular, latoHeavy;

    /**
     * The route item travels as JSON text in the arguments and is parsed back only when the view
     * is created. A null route item JSON, route JSON or customer key makes every update attempt do
     * nothing.
     */
    public static MyTripsUpdateFragmentV2 newInstance(String custKey, String routeItemJson, String myRouteJson)
    {
        MyTripsUpdateFragmentV2 fragment = new MyTripsUpdateFragmentV2();

        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, custKey);
        args.putString(ARG_ROUTE_ITEM_JSON, routeItemJson);
        args.putString(ARG_MYROUTE_JSON, myRouteJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId()
    {
        return R.layout.fragment_update_mytrip_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater layoutInflater, View view)
    {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        custKey = getArguments().getString(ARG_CUST_KEY);

        routeItemJson = getArguments().getString(ARG_ROUTE_ITEM_JSON);
        // A parse error is only printed, so a bad route item JSON leaves routeItem null instead of
        // failing view creation.
        try
        {
            routeItem = new Gson().fromJson(routeItemJson, RouteItem.class);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        myRouteJson = getArguments().getString(ARG_MYROUTE_JSON);

        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        latoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());

        errorSectionLayout = (LinearLayout) view.findViewById(R.id.errorSectionLayout);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);

        loading = (TextView) view.findViewById(R.id.loading);
        loading.setTypeface(latoRegular);

        btnBottomLeft = (TextView) view.findViewById(R.id.btnBottomLeft);
        btnBottomLeft.setTypeface(latoHeavy);
        // The left button closes the dialog in any state.
        btnBottomLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        btnBottomRight = (TextView) view.findViewById(R.id.btnBottomRight);
        btnBottomRight.setTypeface(latoHeavy);
        // The right button is the retry path: it first resets the views to the loading state,
        // because a failed attempt left the error panel showing.
        btnBottomRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLoadingState();
                saveUpdateNow();
            }
        });

        // The first update starts as soon as the view is built, without calling showLoadingState,
        // so the first attempt shows whatever the layout defines.
        saveUpdateNow();
    }

    private void saveUpdateNow()
    {
        // If any of these three values is null, no request is made and the views are left
        // unchanged.
        if (routeItem != null && myRouteJson != null && custKey != null)
        {
            try
            {
                // updateRoute takes the listener first, then the customer key, the parsed
                // RouteItem and the route JSON, in that order.
                RouteManagerAPIV2.updateRoute(new RouteManagerAPIV2.RouteSaveDeleteResultListenerV2()
                {
                    @Override
                    public void success(final MyRouteAddDeleteResponseV2 myRouteAddDeleteResponse)
                    {
                        // getActivity returns null once the fragment is detached, so a late reply
                        // is dropped instead of touching views that may be gone.
                        if (getActivity() != null)
                        {
                            // runOnUiThread makes the view changes run on the main thread,
                            // whatever thread the listener is called on.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (myRouteAddDeleteResponse != null)
                                    {
                                        // Unlike the save dialog, return codes "1" and "0" both
                                        // count as success here; any other code, including null,
                                        // shows the error state.
                                        if ("1".equals(myRouteAddDeleteResponse.getRetCode()) || "0".equals(myRouteAddDeleteResponse.getRetCode()))
                                        {
                                            // show snackbar
                                            Bundle snackBarBundle = new Bundle();
                                            snackBarBundle.putBoolean(ViewUtilsV2.KeyShowSnackBar, true);
                                            snackBarBundle.putInt(ViewUtilsV2.KeySnackBarMessageResId, R.string.trip_updated_my_trips);
                                            sendMessageBundle(snackBarBundle);

                                            // return response to caller
                                            Bundle responseBundle = new Bundle();
                                            // The response goes back as JSON text under
                                            // Key_Update_Trip_Response, so a receiver has to parse
                                            // it back into MyRouteAddDeleteResponseV2 with Gson.
                                            String myRouteAddDeleteResponseJson = new Gson().toJson(myRouteAddDeleteResponse);
                                            responseBundle.putString(Key_Update_Trip_Response, myRouteAddDeleteResponseJson);
                                            sendMessageBundle(responseBundle);

                                            // close dialog
                                            dismiss();
                                        }
                                        else
                                        {
                                            // error message
                                            showErrorState();
                                        }
                                    }
                                    else
                                    {
                                        // error message
                                        showErrorState();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(final Request request, final IOException e)
                    {
                        // Both failure overloads end the same way: the request, exception and
                        // error text are ignored and only the error state is shown.
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // show error message
                                    showErrorState();
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(final String error)
                    {
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // show error message
                                    showErrorState();
                                }
                            });
                        }
                    }
                }, custKey, routeItem, myRouteJson);
            }
            catch (Exception ex)
            {
                // An exception thrown while starting the request is only printed, so the views
                // keep whatever state they had.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called only before a retry; it hides the error panel, shows the spinner and sets the same
     * saving message resource that the save dialog uses, in the regular face.
     */
    private void showLoadingState()
    {
        errorSectionLayout.setVisibility(View.GONE);
        loading.setTypeface(latoRegular);
        loading.setText(R.string.save_trip_mytrips);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showLoadingState on the same three views, with the error message set in the
     * heavy face.
     */
    private void showErrorState()
    {
        errorSectionLayout.setVisibility(View.VISIBLE);
        loading.setTypeface(latoHeavy);
        loading.setText(R.string.error_saving_mytrip);
        loadingProgress.setVisibility(View.GONE);
    }
}
