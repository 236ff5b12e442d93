/*
 * Shows a drive trip on a map by hosting a child map fragment inside a container activity.
 * onCreate reads the trip title, bounds and item id and name from the launching intent, logs a
 * page view and inflates the layout. When the map fragment attaches, onAttachFragment passes those
 * values, the shared application context and the bounds to it. Back presses go first to the top
 * fragment, then to the map fragment, then to default handling. Two bundle flags close the
 * activity and, after a short delay, pass the request on by broadcast so another screen can act on
 * it.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.service.myplaces.MyPlacesAPI;
import com.jalrazo.android.aaamapsv2.AAAMapsApplicationContextImplV2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hosttoolbarv2.HostToolbarFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.DriveTripsMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentChildV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;

public class AAADriveTripsMapActivityV2 extends BaseParentContainerActivity implements AAAMapsApplication {
    /**
     * Holds the map child fragment captured in onAttachFragment, which onKeyDown consults when
     * handling back presses.
     */
    AAAMapsFragmentChildV2 aaaMapsFragmentV2;

    FrameLayout childFragmentContainer;

    public static String TRIP_TITLE;
    /**
     * Extra key under which the launching intent carries the LatLngBounds the map fragment is
     * given.
     */
    public static String LAT_LON_BOUNDS = "LAT_LON_BOUNDS";
    /**
     * Action of the local broadcast sent after this activity closes in response to a SHOW_FULL_MAP
     * bundle.
     */
    public static final String SHOW_FULL_MAP_DRIVE_TRIPS = "SHOW_FULL_MAP_DRIVE_TRIPS";

    String title;
    LatLngBounds latLngBounds;

    String itemId;
    String itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Extras are read only when the intent carries some. The page view is logged only in that
        // case, with whatever item id and name were found, either of which may be null.
        if(intent != null && intent.getExtras()!= null) {
            title = intent.getStringExtra(TRIP_TITLE);
            latLngBounds = intent.getParcelableExtra(LAT_LON_BOUNDS);
            itemId = intent.getStringExtra("itemId");
            itemName = intent.getStringExtra("itemName");
            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(this, "logTTPDriveTripMapPageViewPageView", null, itemId, itemName);
        }

        latLngBounds = intent.getParcelableExtra(LAT_LON_BOUNDS);

        setContentView(R.layout.activity_drive_trips_map_v2);
        // Kept so getChildFragmentContainer can hand it to the base class.
        childFragmentContainer = (FrameLayout) findViewById(R.id.childFragmentContainer);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only the map child fragment is configured. Its values come from fields filled from the
        // intent in onCreate, so they are null when the intent had no extras.
        if (fragment instanceof AAAMapsFragmentChildV2) {
            aaaMapsFragmentV2 = (AAAMapsFragmentChildV2) fragment;
            String aaaMapsFragmentTag = getFragmentTagName(AAAMapsFragmentChildV2.class);
            aaaMapsFragmentV2.setInitialValues(aaaMapsFragmentTag, title, true, true,
                    false, true, true,
                    DriveTripsMapMarkerPoiItemsManagerV2.class.getSimpleName(), "TTPDriveTrips", itemId, itemName);
            aaaMapsFragmentV2.setAaaMapsApplicationContext(getAAAMapsApplicationContext());
            aaaMapsFragmentV2.setLatLngBounds(latLngBounds);
        }
    }

    @Override
    protected FrameLayout getChildFragmentContainer() {
        return childFragmentContainer;
    }

    @Override
    public void sendMessageBundleBroadcast(@NonNull String tag, @NonNull Bundle bundle) {
        sendMessageBundleBroadcastBase(tag, bundle);
    }

    @Override
    public void onDataBundleMessage(Bundle bundle) {
        // The flags are checked in order, so a bundle with both set takes only the route branch,
        // and a bundle with neither is ignored. finish() only schedules the close. The runnable
        // still runs 500 ms later on a handler for the current thread's looper and forwards the
        // same bundle, tagged with AAAMapsActivityV2's simple name.
        if (bundle.getBoolean("HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT")) {
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessageBundleBroadcast(AAAMapsActivityV2.class.getSimpleName(), bundle);
                }
            }, 500);
        } else if (bundle.getBoolean("SHOW_FULL_MAP")) {
            finish();
            // Posted on the main looper after 100 ms. The broadcast carries only the
            // SHOW_FULL_MAP_DRIVE_TRIPS action and no extras.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SHOW_FULL_MAP_DRIVE_TRIPS);
                    LocalBroadcastManager.getInstance(AAADriveTripsMapActivityV2.this).sendBroadcast(intent);
                }
            }, 100);
        }
    }

    @Override
    public void onButtonClicked(int buttonId) {
    }

    @Override
    public void onMenuClicked(int menuId) {
    }

    @Override
    public void onNotify(String keyValue) {
    }

    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * Clears the stored itinerary only when the repository reports a file. An IOException from
     * clearing is printed and not rethrown, so the caller gets no sign of it.
     */
    private void deleteItineraryFromFileIfExists() {
        CurrentItineraryRepoV2 currentItineraryRepoV2 = (CurrentItineraryRepoV2) getAAAMapsApplicationContext().getCurrentItineraryRepoV2();
        if(currentItineraryRepoV2.hasItineraryFile()) {
            try {
                currentItineraryRepoV2.clearItinerary();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public AAAMapsApplicationContext getAAAMapsApplicationContext() {
        // Returns the shared V2 singleton rather than a per-activity object, so this activity and
        // the map fragment it configures use the same context.
        return AAAMapsApplicationContextImplV2.getInstance();
    }

    @Override
    public boolean shouldAnimateOnAdd() {
        return true;
    }

    @Override
    public boolean shouldAnimateOnPop() {
        return true;
    }

    @Override
    protected LinearLayout getHostToolbarFragmentContainer() {
        return  (LinearLayout) findViewById(R.id.host_toolbar_fragment_container);
    }

    @Override
    protected ContainedFragment loadHostToolbarFragment() {
        return HostToolbarFragmentV2.newInstance(getFragmentTagName(HostToolbarFragmentV2.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back skip all interception and go straight to default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Check if the top fragment wants to intercept back pressed...
        boolean result = notifyTopFragmentBackPressed();
        if (result) {
            return result;
        }

        // aaaMapsFragmentV2 is set only in onAttachFragment. A back press before the map fragment
        // attaches throws a NullPointerException here.
        if (aaaMapsFragmentV2.onBackAction()) {
            return true;
        }

        // Reached only when neither the top fragment nor the map fragment consumed the back press,
        // so the default back behaviour applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload My Places once the login request returns successfully
        if (requestCode == 65537) {
            if (resultCode == Activity.RESULT_OK) {
                MyPlacesAPI.loadMyPlacesAPI(getApplicationContext());
            }
        }
    }

}
