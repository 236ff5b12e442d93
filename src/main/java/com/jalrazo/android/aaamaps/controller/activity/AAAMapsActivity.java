/*
 * Hosts the v1 maps screen. It creates the shared maps context for the current customer key, adds
 * the map fragment to the layout once, and opens a child screen above the map for each bottom-menu
 * position. Child screens and dialogs report back through DialogFragmentListener: their messages
 * go to the map fragment, and their menu clicks go through the same onMenuClicked as the bottom
 * bar. When the map's controller becomes ready the launch's menu item is opened, and a map load
 * error closes the activity.
 */
package com.jalrazo.android.aaamaps.controller.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.bottommenubar.BottomMenuFragment;
import com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary.DirectionsItineraryFragment;
import com.jalrazo.android.aaamaps.controller.fragment.drivetrips.DriveTripsFragment2;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesListFragment;
import com.jalrazo.android.aaamaps.controller.fragment.mytrips.MyTripsFragment;
import com.jalrazo.android.aaamaps.controller.fragment.placeslist.PlacesListFragment;
import com.jalrazo.android.aaamaps.controller.fragment.travelguides.TravelGuidesFragment2;
import com.jalrazo.android.aaamaps.controller.map.AAAMapsController;
import com.jalrazo.android.aaamaps.controller.map.AAAMapsFragment;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.AAAMapsApplicationContextImplV2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;

/**
 * The v1 maps screen: the v1 map (AAAMapsFragment) with its bottom bar, whose positions open the
 * v1 screens (1 home closes the maps, 2 map, 3 places list, 4 directions, 5 drive trips, 6 travel
 * guides, 7 my places, 8 my trips).
 */
public class AAAMapsActivity extends BaseParentContainerActivity implements AAAMapsApplication, DialogFragmentListener,
        MapInitErrorListener, AAAMapsFragment.OnAAAMapsFragmentControllerReadyCallback {

    /**
     * Used both to add the map fragment and to find it again after the activity is recreated.
     */
    private static final String MAP_FRAGMENT_TAG = "aaa_map_embedded_frag";
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    /**
     * Null until onAAAMapsFragmentControllerReady runs; onMenuClicked checks for that before using
     * it.
     */
    private AAAMapsController aaaMapsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate because fragments restored there may attach and ask this
        // activity for the context.
        aaaMapsApplicationContext = new AAAMapsApplicationContextImplV2(User.getInstance(this).getCustKey(), getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hostcontainer_activity);
        // After a recreation the fragment manager has already restored the map fragment. It is
        // added only when the tag finds nothing, since adding it again would put a second map in
        // the container.
        AAAMapsFragment mapsFragment = (AAAMapsFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapsFragment == null) {
            mapsFragment = AAAMapsFragment.newInstance(MAP_FRAGMENT_TAG, false, -1, true, true, true, true, false, false, false,
                    null, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.aaa_map_fragment_container, mapsFragment, MAP_FRAGMENT_TAG).commit();
        }
        // Set on both paths, so a new or a restored fragment reports its controller to this
        // activity instance.
        mapsFragment.setOnAAAMapsFragmentControllerReadyCallback(this);
    }

    @Override
    public AAAMapsApplicationContext getAAAMapsApplicationContext() {
        return aaaMapsApplicationContext;
    }

    @Override
    protected FrameLayout getChildFragmentContainer() {
        return (FrameLayout) findViewById(R.id.child_fragment_container);
    }

    @Override
    protected LinearLayout getHostToolbarFragmentContainer() {
        return null;
    }

    /** Opens the screen the launch asked for once the map's controller exists. */
    @Override
    public void onAAAMapsFragmentControllerReady(AAAMapsController aaaMapsController) {
        this.aaaMapsController = aaaMapsController;
        int initialMenuItem = aaaMapsController.getInitialMenuLaunchItem();
        // Only items above MAP_POSITION open something, so a launch item at or below it leaves the
        // plain map showing.
        if (initialMenuItem > BottomMenuFragment.MAP_POSITION) {
            onMenuClicked(initialMenuItem);
        }
    }

    @Override
    public void onFirstSavedPlacesLoaded() {
    }

    @Override
    public void onMenuClicked(int menuItemPosition) {
        ContainedFragment fragment = null;
        // HOME and MAP return early without a fragment, each other listed position builds one, and
        // an unknown position returns through default. So fragment is never null where it is added
        // below.
        switch (menuItemPosition) {
            case BottomMenuFragment.HOME_POSITION:
                closeActivity();
                return;
            case BottomMenuFragment.MAP_POSITION:
                // Going back to the map means removing every child screen that sits over it.
                clearAllChildFragments();
                return;
            case BottomMenuFragment.PLACESLIST_POSITION:
                fragment = PlacesListFragment.newInstance();
                break;
            case BottomMenuFragment.DIRECTIONS_POSITION:
                fragment = DirectionsItineraryFragment.newInstance(getFragmentTagName(DirectionsItineraryFragment.class),
                        getString(R.string.close), true,
                        aaaMapsController != null ? aaaMapsController.getMapCenterLocation() : null, false, true);
                break;
            case BottomMenuFragment.DRIVETRIPS_POSITION:
                fragment = DriveTripsFragment2.newInstance(getFragmentTagName(DriveTripsFragment2.class), getString(R.string.drive_trips2), true);
                break;
            case BottomMenuFragment.TRAVELGUIDES_POSITION:
                fragment = TravelGuidesFragment2.newInstance(getFragmentTagName(TravelGuidesFragment2.class), true);
                break;
            case BottomMenuFragment.MYPLACES_POSITION:
                fragment = MyPlacesListFragment.newInstance();
                break;
            case BottomMenuFragment.MYTRIPS_POSITION:
                fragment = MyTripsFragment.newInstance(getFragmentTagName(MyTripsFragment.class), true,
                        getString(R.string.my_trips), true, true);
                break;
            default:
                return;
        }
        // Only one child screen sits above the map at a time: the old ones are cleared before the
        // new one is added under its class-based tag.
        clearAllChildFragments();
        addChildBackFragment(fragment, getFragmentTagName(fragment.getClass()));
    }

    @Override
    public void onButtonClicked(int buttonId) {
    }

    @Override
    public void onNotify(String message) {
    }

    @Override
    public void onDataBundleMessage(Bundle bundle) {
        AAAMapsFragment mapsFragment = (AAAMapsFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        // The message is dropped when the bundle is null or no map fragment is found under its
        // tag.
        if (bundle != null && mapsFragment != null) {
            mapsFragment.onDialogFragmentMessage(bundle);
        }
    }

    @Override
    public void sendMessageBundleBroadcast(@NonNull String watchTag, @NonNull Bundle bundle) {
        sendMessageBundleBroadcastBase(watchTag, bundle);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        // Dialog messages and dialog menu clicks take the same paths as the activity's own
        // handlers.
        onDataBundleMessage(bundle);
    }

    @Override
    public void onDialogFragmentMenuClicked(int menuId) {
        onMenuClicked(menuId);
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonId) {
    }

    @Override
    public void onMapLoadError() {
        // A map that cannot load ends the whole screen.
        finish();
    }
}
