/*
 * Shows a full-screen dialog that saves a route, passed in as JSON, through the route-save service
 * and, when the save succeeds, offers a link to that route through the system share chooser. The
 * JSON travels in the fragment arguments from newInstance to onViewCreated. onViewCreated wires
 * both buttons and starts the save at once when JSON is present. The save result arrives on a
 * listener callback and is moved to the UI thread before any view is touched. Failures, a null
 * response or a non-zero return code switch the view to the error state, and the right button
 * starts another attempt from the loading state.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2;

import android.content.Intent;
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
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.util.Strings;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class RouteSharingFragmentV2 extends FullScreenDialogFragmentV2 {

    public static final String ROUTE_SHARING_FRAGMENT_TAG="ROUTE_SHARING_FRAGMENT_TAG";
    /**
     * Bundle key under which newInstance stores the route JSON and onViewCreated reads it back.
     */
    public static final String ARG_MYROUTE_JSON = "myroute_json";
    private String myRouteJson;

    /**
     * Route name and user name sent with every save; both are non-final statics, so any code can
     * change them for all later saves.
     */
    public static String SOCIAL_SHARING_ROUTE_NAME = "SharedRoute";
    public static String SOCIAL_SHARING_USER_NAME = "socialShareUser";

    private LinearLayout errorSectionLayout;
    private ProgressBar loadingProgress;
    private TextView loading;
    private TextView btnBottomLeft;
    private TextView btnBottomRight;
    private Typeface latoRegular;
    private Typeface latoHeavy;

    public static RouteSharingFragmentV2 newInstance(String myRouteJson) {

        // Keeping the JSON in the arguments Bundle rather than a field lets it survive the
        // framework recreating the fragment.
        RouteSharingFragmentV2 fragment = new RouteSharingFragmentV2();
        Bundle args = new Bundle();
        args.putString(ARG_MYROUTE_JSON, myRouteJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_share_route_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View parent) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded once here and reused by showLoadingState and showErrorState, which switch the
        // status text between the regular and heavy faces.
        latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        latoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());

        errorSectionLayout = (LinearLayout) view.findViewById(R.id.errorSectionLayout);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        loading = (TextView) view.findViewById(R.id.loading);
        loading.setTypeface(latoRegular);

        btnBottomLeft = (TextView) view.findViewById(R.id.btnBottomLeft);
        btnBottomLeft.setTypeface(latoHeavy);
        btnBottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button closes the dialog without saving anything.
                dismiss();
            }
        });

        btnBottomRight = (TextView) view.findViewById(R.id.btnBottomRight);
        btnBottomRight.setTypeface(latoHeavy);
        btnBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to the loading state first hides the error section before the new save
                // attempt starts.
                showLoadingState();
                shareRouteNow();
            }
        });

        myRouteJson = getArguments().getString(ARG_MYROUTE_JSON);

        // Without JSON no save starts, and the view stays as the layout defines it until the right
        // button is pressed.
        if(myRouteJson != null){
            shareRouteNow();
        }
    }

    /**
     * Starts an asynchronous save and returns at once. The outcome arrives on exactly one of the
     * listener's three methods, possibly off the UI thread, so each method posts its view work
     * through runOnUiThread.
     */
    private void shareRouteNow(){
        try {
            RouteManagerAPIV2.saveRoute(new RouteManagerAPIV2.RouteSaveDeleteResultListenerV2() {
                @Override
                public void success(final MyRouteAddDeleteResponseV2 myRouteAddDeleteResponse) {
                    // UI work is skipped when the fragment is no longer attached, because the
                    // dialog may have closed before the response arrived.
                    if(isActivityAttached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if(myRouteAddDeleteResponse != null) {
                                    // Only a return code of "0" counts as success; any other code,
                                    // like a null response, shows the error state.
                                    if ("0".equals(myRouteAddDeleteResponse.getRetCode())) {
                                        String theID = myRouteAddDeleteResponse.getMyRouteId();
                                        // With an empty route ID no share intent is built, but the
                                        // dialog still dismisses below.
                                        if (Strings.notEmpty(theID)) {
                                            String message = "http://www.club.example/mapshare/?routeid=" + theID;
                                            RouteOptionsRepoV2 theOptions = (RouteOptionsRepoV2) getAAAaaMapsApplicationContext().getRouteOptionsRepoV2();
                                            boolean saveAvoidHighways = theOptions.isAvoidHighways();
                                            boolean saveAvoidFerries = theOptions.isAvoidFerries();
                                            boolean saveAvoidTools = theOptions.isAvoidTolls();
                                            // The avoid options go into the link only when at
                                            // least one is set, as three digits in highway, ferry,
                                            // toll order. For example, avoiding ferries alone
                                            // appends "&ro=010", and no avoid options append
                                            // nothing.
                                            if (saveAvoidHighways || saveAvoidFerries || saveAvoidTools) {
                                                message = message + "&ro=";
                                                message = message + (saveAvoidHighways ? "1" : "0");
                                                message = message + (saveAvoidFerries ? "1" : "0");
                                                message = message + (saveAvoidTools ? "1" : "0");
                                            }

                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                                            shareIntent.setType("text/plain");
                                            // createChooser shows the app picker with the given
                                            // title instead of going straight to a default app.
                                            startActivity(Intent.createChooser(shareIntent, getActivity().getString(R.string.share_this_route_label)));
                                        }
                                        // Dismissing right after starting the chooser closes the
                                        // dialog while the share sheet stays on top.
                                        dismiss();
                                    } else {
                                        showErrorState();
                                    }
                                } else {
                                    showErrorState();
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(Request request, final IOException e) {
                    // These failure paths check only for an activity before posting the error
                    // state.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // show error message
                                showErrorState();
                            }
                        });
                    }
                }

                @Override
                public void failure(final String message) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // show error message
                                showErrorState();
                            }
                        });
                    }
                }
            }, SOCIAL_SHARING_USER_NAME, null, SOCIAL_SHARING_ROUTE_NAME, myRouteJson);


        } catch (Exception e) {
            // An exception thrown while starting the save is only printed, and no callback
            // follows, so the view keeps its current state.
            e.printStackTrace();
        }
    }

    /**
     * Hides the error section, shows the spinner and sets the "creating" message in the regular
     * face; showErrorState is its exact inverse.
     */
    private void showLoadingState(){
        errorSectionLayout.setVisibility(View.GONE);
        loading.setTypeface(latoRegular);
        loading.setText(R.string.creating_share_route_message);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void showErrorState(){
        errorSectionLayout.setVisibility(View.VISIBLE);
        loading.setTypeface(latoHeavy);
        loading.setText(R.string.error_creating_share_route);
        loadingProgress.setVisibility(View.GONE);
    }
}
