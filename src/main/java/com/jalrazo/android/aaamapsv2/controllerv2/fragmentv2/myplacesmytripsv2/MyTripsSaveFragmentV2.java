/*
 * Saves a named route for a customer from a full-screen dialog that shows progress, shows an error
 * panel with a retry button, or closes on success. Values packed by newInstance are read back in
 * onViewCreated, which also wires the buttons and starts the first save at once. saveRouteNow
 * passes the stored fields to RouteManagerAPIV2.saveRoute. Its listener moves each outcome onto
 * the main thread, where it either reports success through two message bundles and dismisses, or
 * calls showErrorState. The retry button calls showLoadingState before saving again, so the two
 * state methods toggle the same progress, text and error views.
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

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.FullScreenDialogFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteAddDeleteResponseV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MyTripsSaveFragmentV2 extends FullScreenDialogFragmentV2
{
    public static final String MY_TRIPS_SAVE_FRAGMENT_TAG = "mytrips_save_frag";

    /**
     * Argument keys: newInstance writes each value under these and onViewCreated reads them back,
     * so the pairs must stay matched.
     */
    public static final String ARG_CUST_KEY = "cust_key";
    public static final String ARG_MYROUTE_NAME = "myroute_name";
    public static final String ARG_MYROUTE_CLIENTID = "myroute_clientid";
    public static final String ARG_MYROUTE_JSON = "myroute_json";

    /**
     * Key of the bundle entry that carries the Gson JSON of a successful save response.
     */
    public static final String Key_Saved_Trip_Response = "key_saved_trip_response";

    /*
     * Member Fields
     */
    String custKey;
    /**
     * Copied from the arguments in onViewCreated and read by saveRouteNow; of these, only the
     * client id may be null when a save is sent.
     */
    String myRouteName;
    String myRouteClientId;
    String myRouteJson;

    private LinearLayout errorSectionLayout;

    private ProgressBar loadingProgress;
    private TextView loading;
    private TextView btnBottomLeft;
    private TextView btnBottomRight;

    private Typeface latoRegular, latoHeavy;

    /**
     * Keeps all four values as fragment arguments rather than fields, so onViewCreated reads them
     * again each time it runs. Null values are stored as given; a null name, JSON or customer key
     * makes every save attempt do nothing.
     */
    public static MyTripsSaveFragmentV2 newInstance(String custKey, String myRouteName, String myRouteClientId, String myRouteJson)
    {
        MyTripsSaveFragmentV2 fragment = new MyTripsSaveFragmentV2();

        Bundle args = new Bundle();
        args.putString(ARG_CUST_KEY, custKey);
        args.putString(ARG_MYROUTE_NAME, myRouteName);
        args.putString(ARG_MYROUTE_CLIENTID, myRouteClientId);
        args.putString(ARG_MYROUTE_JSON, myRouteJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId()
    {
        return R.layout.fragment_save_mytrip_v2;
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

        // saveRouteNow depends on these fields, so it is called only after they are set here.
        custKey = getArguments().getString(ARG_CUST_KEY);
        myRouteName = getArguments().getString(ARG_MYROUTE_NAME);
        myRouteClientId = getArguments().getString(ARG_MYROUTE_CLIENTID);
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
                saveRouteNow();
            }
        });

        // The first save starts as soon as the view is built, without calling showLoadingState, so
        // the first attempt shows whatever the layout defines.
        saveRouteNow();
    }

    private void saveRouteNow()
    {
        // If any of these three values is null, no request is made and the views are left
        // unchanged; the client id is passed on even when it is null.
        if (myRouteName != null && myRouteJson != null && custKey != null)
        {
            try
            {
                // saveRoute takes the listener first, then the customer key, client id, name and
                // JSON, in that order.
                RouteManagerAPIV2.saveRoute(new RouteManagerAPIV2.RouteSaveDeleteResultListenerV2()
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
                                        // Only a return code of exactly "0" counts as saved; any
                                        // other code, including null, shows the error state.
                                        if ("0".equals(myRouteAddDeleteResponse.getRetCode()))
                                        {
                                            // show snackbar
                                            Bundle snackBarBundle = new Bundle();
                                            snackBarBundle.putBoolean(ViewUtilsV2.KeyShowSnackBar, true);
                                            snackBarBundle.putInt(ViewUtilsV2.KeySnackBarMessageResId, R.string.trip_saved_my_trips);
                                            sendMessageBundle(snackBarBundle);

                                            // return response to caller
                                            Bundle responseBundle = new Bundle();
                                            // The response goes back as JSON text, so a receiver
                                            // has to parse it back into MyRouteAddDeleteResponseV2
                                            // with Gson.
                                            String myRouteAddDeleteResponseJson = new Gson().toJson(myRouteAddDeleteResponse);
                                            responseBundle.putString(Key_Saved_Trip_Response, myRouteAddDeleteResponseJson);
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
                                    // show error state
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
                                    // show error state
                                    showErrorState();
                                }
                            });
                        }
                    }
                }, custKey, myRouteClientId, myRouteName, myRouteJson);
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
     * Called only before a retry; it hides the error panel, shows the spinner and sets the saving
     * message in the regular face.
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
