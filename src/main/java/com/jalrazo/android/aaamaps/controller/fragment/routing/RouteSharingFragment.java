/*
 * Shows a full-screen dialog that saves the route JSON passed in its arguments with
 * RouteManagerAPI.saveRoute and turns the returned route id into a shareable link. The save result
 * comes back through a listener, and each callback reposts its work to the UI thread with
 * runOnUiThread before it shows toasts, starts activities or calls dismiss. A zero return code
 * with a non-empty id opens the system share chooser with a plain-text link. The current avoid
 * options from the route options repository are appended to that link. Other outcomes show an
 * error toast.
 */
package com.jalrazo.android.aaamaps.controller.fragment.routing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.model.mytrips.MyRouteAddDeleteResponse;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.service.myroute.RouteManagerAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class RouteSharingFragment extends FullScreenDialogFragment {
    /**
     * Read from the fragment arguments in onViewCreated; when it is null, no save request is made.
     */
    private String myRouteJson;

    public static final String ROUTE_SHARING_FRAGMENT_TAG = "ROUTE_SHARING_FRAGMENT_TAG";

    /**
     * Bundle key that newInstance writes and onViewCreated reads back.
     */
    public static final String ARG_MYROUTE_JSON = "myroute_json";

    /**
     * Fixed user name and route name sent with every saveRoute call made by this fragment.
     */
    public static String SOCIAL_SHARING_USER_NAME = "socialShareUser";
    public static String SOCIAL_SHARING_ROUTE_NAME = "SharedRoute";

    /**
     * Builds the fragment with the JSON stored in its argument bundle, so the value survives the
     * fragment being recreated by the framework.
     */
    public static RouteSharingFragment newInstance(String myRouteJson ){
        RouteSharingFragment routeSharingFragment = new RouteSharingFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MYROUTE_JSON, myRouteJson );
        routeSharingFragment.setArguments(args);

        return routeSharingFragment;
    }



    /**
     * The dialog content comes from this layout resource; the view-returning variant below
     * supplies nothing (null).
     */
    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_share_route;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View injectedContainer) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myRouteJson = getArguments().getString(ARG_MYROUTE_JSON);

        if ( myRouteJson != null ){
            try {
                // Arguments after the listener are the sharing user name, a null value, the
                // sharing route name and the route JSON to save.
                RouteManagerAPI.saveRoute(new RouteManagerAPI.RouteSaveDeleteResultListener() {
                    @Override
                    public void success(final MyRouteAddDeleteResponse myRouteAddDeleteResponse) {
                        // Checked first because the fragment may have been detached while the save
                        // was in flight, and getActivity would then be unusable.
                        if( isActivityAttached() ){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( myRouteAddDeleteResponse != null){

                                        // A return code of "0" means the save succeeded; putting
                                        // the literal first sends a null code to the error branch
                                        // instead of throwing.
                                        if ( "0".equals(myRouteAddDeleteResponse.getRetCode())) {
                                            String routeId = myRouteAddDeleteResponse.getMyRouteId();

                                            // A null or empty id skips sharing, but the dialog is
                                            // still dismissed below.
                                            if (Strings.notEmpty(routeId)) {

                                                String sharedRouteText = "http://www.maps-club.example/mapshare/?routeid=" + routeId;

                                                RouteOptionsRepo routeOptionsRepo = getAAAaaMapsApplicationContext().getRouteOptionsRepo();
                                                boolean avoidHighways = routeOptionsRepo.isAvoidHighways();
                                                boolean avoidFerries = routeOptionsRepo.isAvoidFerries();
                                                boolean avoidTolls = routeOptionsRepo.isAvoidTolls();
                                                // The suffix is added only when at least one option
                                                // is on, as three digits in the order highways,
                                                // ferries, tolls; for example, avoiding ferries
                                                // alone gives "&ro=010".
                                                if ((avoidHighways) || (avoidFerries) || (avoidTolls)) {
                                                    sharedRouteText += "&ro=";
                                                    sharedRouteText += (avoidHighways) ? "1" : "0";
                                                    sharedRouteText += (avoidFerries) ? "1" : "0";
                                                    sharedRouteText += (avoidTolls) ? "1" : "0";
                                                }

                                                // ACTION_SEND with EXTRA_TEXT and a text/plain type
                                                // lets any app that accepts plain text receive the
                                                // link, picked through a chooser titled with the
                                                // share label.
                                                Intent shareRouteIntent = new Intent();
                                                shareRouteIntent.setAction(Intent.ACTION_SEND);
                                                shareRouteIntent.putExtra(Intent.EXTRA_TEXT, sharedRouteText);
                                                shareRouteIntent.setType("text/plain");
                                                startActivity(Intent.createChooser(shareRouteIntent, getActivity().getString(R.string.share_this_route_label)));
                                            }

                                            // Runs after startActivity, so the chooser is already
                                            // launched when the dialog closes.
                                            dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.error_creating_share_route, Toast.LENGTH_LONG).show();
                                            dismiss();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.error_creating_share_route, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                } // end run()
                            });
                        } // end activity attached
                    } // end success

                    @Override
                    public void failure(final Request request, final IOException e) {
                        // Network-level failure: the request and exception are not inspected, and
                        // a generic error toast is shown.
                        if( getActivity() != null ){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.error_creating_share_route,
                                            Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            });
                        } // end activity attached
                    } // end failure

                    @Override
                    public void failure(final String errorMessage) {
                        if( getActivity() != null ){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server-supplied message is shown verbatim; a null
                                    // message produces no toast and no dismiss.
                                    if ( errorMessage != null ){
                                        Toast.makeText(getActivity(), errorMessage,
                                                Toast.LENGTH_LONG).show();
                                        dismiss();
                                    }
                                }
                            });
                        } // end activity attached
                    } // end failure
                }, RouteSharingFragment.SOCIAL_SHARING_USER_NAME, null, RouteSharingFragment.SOCIAL_SHARING_ROUTE_NAME, myRouteJson);



            } catch ( Exception e){
                // Exceptions thrown synchronously while starting the save are printed and
                // otherwise swallowed.
                e.printStackTrace();
            }
        }


    }
}
