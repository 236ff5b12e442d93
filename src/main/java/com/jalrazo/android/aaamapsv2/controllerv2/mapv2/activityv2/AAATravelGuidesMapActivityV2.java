/*
 * Hosts a travel-guide map screen. onCreate reads a title, map bounds and item identifiers from
 * the launching Intent into fields, logs a page view and inflates the layout. When the map child
 * fragment attaches, onAttachFragment hands those stored fields to it. Child fragments send
 * messages back through onDataBundleMessage, which either finishes this screen and passes data on
 * in a delayed broadcast, or pushes a directions itinerary fragment. A back press goes first to
 * the top child fragment, then to the map fragment, and only then to the default handling.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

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
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamapsv2.AAAMapsApplicationContextImplV2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hosttoolbarv2.HostToolbarFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.TravelGuideMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentChildV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * @suppress
 */
public class AAATravelGuidesMapActivityV2 extends BaseParentContainerActivity implements AAAMapsApplication {

    /**
     * Looked up in onCreate after the layout is inflated and returned by
     * getChildFragmentContainer, so it is null before onCreate has set the content view.
     */
    FrameLayout childFragmentContainer;

    public static String TRIP_TITLE;
    /**
     * Keys for Intent extras and broadcast bundles; LAT_LON_BOUNDS is used both to read the
     * incoming bounds and to send new bounds in the full-map broadcast.
     */
    public static String LAT_LON_BOUNDS = "LAT_LON_BOUNDS";
    public static String TRAVEL_GUIDE_CATEGORIES = "TRAVEL_GUIDE_CATEGORIES";
    public static String EDGE_PADDING = "EDGE_PADDING";

    /**
     * Action of the local broadcast sent from the SHOW_FULL_MAP branch of onDataBundleMessage.
     */
    public static final String SHOW_FULL_MAP_TRAVEL_GUIDES = "SHOW_FULL_MAP_TRAVEL_GUIDES";

    /**
     * Set to false by tempLockClick and back to true by a delayed Runnable.
     */
    boolean isUnLocked = true;
    String title, itemId, itemType, itemName;
    LatLngBounds latLngBounds;
    AAAMapsFragmentChildV2 aaaMapsFragmentV2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras every field stays null, so the map fragment gets null title, ids and
        // bounds, and no page view is logged.
        if (getIntent() != null && getIntent().getExtras() != null) {
            title = getIntent().getStringExtra(TRIP_TITLE);
            latLngBounds = getIntent().getParcelableExtra(LAT_LON_BOUNDS);
            itemId = getIntent().getStringExtra("itemId");
            itemType = getIntent().getStringExtra("itemType");
            itemName = getIntent().getStringExtra("itemName");

            TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(this, "logTravelGuidesMapPageView", null, itemId, itemName);
        }

        setContentView(R.layout.activity_travel_guides_map_v2);

        childFragmentContainer = findViewById(R.id.childFragmentContainer);
    }

    // lock clicks for the given number of milliseconds
    private void tempLockClick(int milliseconds) {
        // For example, tempLockClick(1000) keeps the flag false for about one second.
        isUnLocked = false;

        // new Handler() uses the Looper of the calling thread, so the reset runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isUnLocked = true;
            }
        }, milliseconds);
    }

    @Override
    protected ContainedFragment loadHostToolbarFragment() {
        return HostToolbarFragmentV2.newInstance(getFragmentTagName(HostToolbarFragmentV2.class));
    }

    @Override
    protected LinearLayout getHostToolbarFragmentContainer() {
        return findViewById(R.id.host_toolbar_fragment_container);
    }

    @Override
    protected FrameLayout getChildFragmentContainer() {
        return childFragmentContainer;
    }

    @Override
    public AAAMapsApplicationContext getAAAMapsApplicationContext() {
        return AAAMapsApplicationContextImplV2.getInstance();
    }

    @Override
    public boolean shouldAnimateOnPop() {
        return true;
    }

    @Override
    public boolean shouldAnimateOnAdd() {
        return true;
    }

    /**
     * Builds the itinerary fragment with the last known position from the location repository and
     * pushes it as a back-stack child under a tag derived from its class. The repository is cast
     * to MyLocationRepoV2, so the application context must return that type.
     */
    private void launchDirectionsItinerary(boolean animate, boolean isFromMapPreview, boolean isHideSwitchToNativeButton) {
        String tag = getFragmentTagName(DirectionsItineraryFragmentV2.class);

        addChildBackFragment(
                DirectionsItineraryFragmentV2.newInstance(
                        tag,
                        isFromMapPreview,
                        isHideSwitchToNativeButton,
                        false,
                        ((MyLocationRepoV2) getAAAMapsApplicationContext().getMyLocationRepoV2()).getLastLatLng()
                ),
                tag,
                animate
        );
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // The stored reference is what onKeyDown later asks to handle back presses.
        if (fragment instanceof AAAMapsFragmentChildV2) {
            aaaMapsFragmentV2 = (AAAMapsFragmentChildV2) fragment;

            // The marker manager key passed here is the simple class name of
            // TravelGuideMapMarkerPoiItemsManagerV2, the same key the SHOW_FULL_MAP branch uses to
            // fetch that manager from the application context.
            String tag = getFragmentTagName(AAAMapsFragmentChildV2.class);
            ((AAAMapsFragmentChildV2) fragment).setInitialValues(tag, title, true, true, true, false, false,
                    TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName(), "TTPTravelGuides", itemId, itemName);
            ((AAAMapsFragmentChildV2) fragment).setAaaMapsApplicationContext(getAAAMapsApplicationContext());
            ((AAAMapsFragmentChildV2) fragment).setLatLngBounds(latLngBounds);
        }
    }

    @Override
    public void sendMessageBundleBroadcast(@NonNull String className, @NonNull Bundle bundle) {
        sendMessageBundleBroadcastBase(className, bundle);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * The flags are checked in order and only the first true one is acted on. The first three
     * branches call finish() and then post delayed work that uses this activity only as a Context.
     * The directions branch keeps the screen open.
     */
    @Override
    public void onDataBundleMessage(final Bundle bundle) {
        if (bundle.getBoolean("HAS_ROUTE_TO_GEOCODED_LOCATION_DIRECT")) {
            finish();

            // After 500 ms, the same incoming bundle is re-sent, addressed to AAAMapsActivityV2 by
            // its simple class name.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessageBundleBroadcast(AAAMapsActivityV2.class.getSimpleName(), bundle);
                }
            }, 500);
        } else if (bundle.getBoolean("SHOW_FULL_MAP")) {
            finish();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This new bundle shadows the parameter, so the broadcast carries only
                    // padding, bounds and categories, not the incoming flags.
                    Bundle bundle = new Bundle();

                    TravelGuideMapMarkerPoiItemsManagerV2 markerPoiItemsManager = (TravelGuideMapMarkerPoiItemsManagerV2)
                            getAAAMapsApplicationContext().getMarkerPoiItemsManager(TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName());
                    ArrayList<String> travelGuideCategories = markerPoiItemsManager.getCategoriesFromPois();

                    // The padding constant is in dp and is converted to pixels for this screen's
                    // density before it is put in the bundle.
                    int edgePaddingInPixels = GlobalUtilities.getPixelsFromDp(AAATravelGuidesMapActivityV2.this, AAAMapsFragmentChildV2.poiExtendsPadding);

                    bundle.putInt(EDGE_PADDING, edgePaddingInPixels);
                    // The bounds and categories both come from the POIs held by the travel-guide
                    // marker manager.
                    bundle.putParcelable(AAATravelGuidesMapActivityV2.LAT_LON_BOUNDS, markerPoiItemsManager.getPoiBounds(AAATravelGuidesMapActivityV2.this));
                    bundle.putSerializable(TRAVEL_GUIDE_CATEGORIES, travelGuideCategories);

                    Intent broadcastIntent = new Intent(SHOW_FULL_MAP_TRAVEL_GUIDES);
                    broadcastIntent.putExtras(bundle);

                    LocalBroadcastManager.getInstance(AAATravelGuidesMapActivityV2.this).sendBroadcast(broadcastIntent);
                }
            }, 100);
        } else if (bundle.getBoolean("UpdateRoute")) {
            finish();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The original bundle is forwarded unchanged under this action string.
                    Intent broadcastIntent = new Intent("SHARE_ROUTE_AVALIABLE");
                    broadcastIntent.putExtras(bundle);

                    LocalBroadcastManager.getInstance(AAATravelGuidesMapActivityV2.this).sendBroadcast(broadcastIntent);
                }
            }, 100);
        } else if ((boolean) bundle.getBoolean(AAAMapsFragmentChildV2.KeyLaunchDirections)) {
            // Logs the click, locks clicks for 1000 ms and pushes the itinerary with animation,
            // marked as coming from the map preview.
            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(this, "logTravelGuidesMapPageView", "TTPDirections");

            tempLockClick(1000);
            launchDirectionsItinerary(true, true, false);
        }
    }

    @Override
    public void onButtonClicked(int id) {

    }

    @Override
    public void onMenuClicked(int id) {

    }

    @Override
    public void onNotify(String message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // The top child fragment gets the first chance. If it declines, the map fragment set in
        // onAttachFragment is asked. Only if both decline does the default back handling run.
        boolean hasChildBackFragment = notifyTopFragmentBackPressed();
        if (hasChildBackFragment) {
            return hasChildBackFragment;
        } else if (aaaMapsFragmentV2.onBackAction()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful result for this request code, My Places data is reloaded with the
        // application context.
        if (requestCode == 65537 && resultCode == RESULT_OK) {
            MyPlacesAPI.loadMyPlacesAPI(getApplicationContext());
        }
    }
}
