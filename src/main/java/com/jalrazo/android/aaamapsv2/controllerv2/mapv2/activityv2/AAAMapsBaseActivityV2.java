/*
 * Base for the V2 map activities. It builds the image loader and the application context before
 * the superclass is created. In onPostCreate it finds or creates the shared map fragment under a
 * fixed tag, adds it to the subclass's container and checks whether club data exists. Subclasses
 * supply the context, the fragment, the container id and a map-error reset, and can handle extra
 * bundle keys through onDataBundleMessageConcreteClass. The map controller arrives later through
 * the fragment's ready callback.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.activity.MapInitErrorListener;
import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.universalimageloader.core.ImageLoader;
import com.jalrazo.android.aaamaps.universalimageloader.core.ImageLoaderConfiguration;
import com.jalrazo.android.aaamaps.universalimageloader.core.assist.QueueProcessingType;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.AAAMapsControllerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentMainV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;

public abstract class AAAMapsBaseActivityV2 extends BaseParentContainerActivity implements
        DialogFragmentListenerV2, MapInitErrorListener, AAAMapsFragmentMainV2.OnAAAMapsFragmentControllerReadyCallback,
        AAAMapsApplication, AAAMapsControllerV2.LoadingIndicatorView {

    protected static final String LOG_TAG = AAAMapsBaseActivityV2.class.getSimpleName();
    /**
     * Set in onPostCreate. Methods that use it directly, such as closeActivity,
     * onDialogFragmentMessage and getCurrentLocation, need onPostCreate to have run.
     */
    private AAAMapsFragmentMainV2 aaaMapsFragment;
    /**
     * Null until the map fragment reports its controller through onAAAMapsFragmentControllerReady.
     */
    private AAAMapsControllerV2 aaaMapsController;
    private IMapCategoriesRepo mapCategoriesRepo;
    private AAAMapsApplicationContext aaaMapsApplicationContext;
    protected Club club;

    /**
     * Starts as NON_AUTHENTICATED and changes only in checkClubDataAvailable.
     */
    protected AuthenticationFlags authenticationStatus = AuthenticationFlags.NON_AUTHENTICATED;

    /*----------Instance getters specific to V2 activities.-------------*/
    public IMapCategoriesRepo getMapCategoriesRepo() {
        return mapCategoriesRepo;
    }

    public AAAMapsControllerV2 getAaaMapsController() {
        return aaaMapsController;
    }

    public AAAMapsFragmentMainV2 getAaaMapsFragment() {
        return aaaMapsFragment;
    }

    @Override
    public AAAMapsApplicationContext getAAAMapsApplicationContext() {
        return aaaMapsApplicationContext;
    }
    /*-----------------------------------------------------------------*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //Initializes universal ImageLoader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // NORM_PRIORITY is 5, so loader threads run at priority 3. LIFO makes the most recently
        // queued image load run first.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());

        // Both fields are assigned before super.onCreate, so they are already set for anything the
        // superclass reaches through getAAAMapsApplicationContext or getMapCategoriesRepo. The
        // subclass's context must not be null, because it is dereferenced at once.
        aaaMapsApplicationContext = initAAAMapsApplicationContext();
        mapCategoriesRepo = aaaMapsApplicationContext.getIMapCategoriesRepo();

        //Reset the TPT registration status flag
        aaaMapsApplicationContext.getSharedPreferences().edit().putBoolean("TPT_REGISTRATION_STATUS", false).apply();

        // The preference flag above is cleared on every creation, including recreation. apply()
        // saves it in the background.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Get or instantiate the fragment shared with maps views
        aaaMapsFragment = (AAAMapsFragmentMainV2) getSupportFragmentManager().findFragmentByTag("aaa_map_embedded_frag");
        // Looking the fragment up by tag first reuses an instance the fragment manager restored,
        // so a recreation does not add a second map fragment.
        if (aaaMapsFragment == null) {
            aaaMapsFragment = initAaaMapsFragmentInstance();
        }
        // The callback is set on every pass, whether the fragment is reused or new, so the
        // controller is reported to this activity instance.
        aaaMapsFragment.setOnAAAMapsFragmentControllerReadyCallback(this);
        // commit() is asynchronous, so the fragment is not yet attached when this method returns.
        if (!aaaMapsFragment.isAdded()) {
            getSupportFragmentManager()
                .beginTransaction()
                .add(getAAAMapsContainerResId(), aaaMapsFragment, "aaa_map_embedded_frag")
                .commit();
        }

        // The booking provider is refreshed only when a club code exists. Otherwise
        // checkClubDataAvailable has already started login or reported an error.
        if (checkClubDataAvailable(this)) {
            BookingService.refreshBookingProvider(getApplicationContext());
        }
    }

    @Override
    public void sendMessageBundleBroadcast(@NonNull String tag, @NonNull Bundle bundle) {
        sendMessageBundleBroadcastBase(tag, bundle);
    }

    @Override
    public void onDataBundleMessage(Bundle bundle) {
        // A null bundle is ignored entirely. The three flags are independent, so one bundle can
        // refresh layers, show a suggestion and clear the route, in that order. The subclass hook
        // runs even when the map fragment is missing.
        if (bundle != null) {
            AAAMapsFragmentMainV2 aaaMapsFragment = getAaaMapsFragment();

            if (aaaMapsFragment != null) {
                if (bundle.getBoolean("REFRESH_MAP_LAYERS")) {
                    aaaMapsFragment.refreshLayers();
                }

                if (bundle.getBoolean("HAS_SEARCH_SUGGESTION")) {
                    GeocodedLocation geocodedLocation = (GeocodedLocation) bundle.getParcelable("SEARCH_SUGGESTION");
                    if (geocodedLocation != null) {
                        aaaMapsFragment.showGeocodedLocation(geocodedLocation);

                    }
                }
                if (bundle.getBoolean(RoutingFragmentV2.KeyClearRoute)) {
                    aaaMapsFragment.clearRouteOnMap();
                }

            }
            onDataBundleMessageConcreteClass(bundle);

        }
    }

    /**
     * Empty hook that subclasses override to handle bundle keys of their own. It is called after
     * the shared keys are applied.
     */
    protected void onDataBundleMessageConcreteClass(Bundle bundle) {
    }

    @Override
    public void onAAAMapsFragmentControllerReady(AAAMapsControllerV2 mapsController) {
        aaaMapsController = mapsController;
    }

    @Override
    public void onFirstSavedPlacesLoaded() {
    }

    /**
     * Stores the club singleton and decides on its code. With an empty code and a login handler
     * installed, it starts login with request code 1, sets AUTHENTICATING and returns false. With
     * an empty code and no handler, it calls onMapLoadError, shows a toast, leaves the status
     * unchanged and returns false. Any non-empty code sets AUTHENTICATED, calls resetMapLoadError
     * and returns true.
     */
    protected boolean checkClubDataAvailable(Context context) {
        club = Club.getInstance(context);
        // check for club code
        if (Strings.isEmpty(club.getClubcode())) {
            Log.d(LOG_TAG, "Club data not available, please login");
            // Launch login activity via implicit intent
            Intent launchLogin = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
            if (launchLogin.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(launchLogin, 1);
                authenticationStatus = AuthenticationFlags.AUTHENTICATING;
            } else {
                onMapLoadError();
                Log.d(LOG_TAG, "No login providers found");
                Toast.makeText(this, "No login providers found", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        authenticationStatus = AuthenticationFlags.AUTHENTICATED;
        resetMapLoadError();

        return true;
    }

    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        if (bundle != null) {
            // Dialog messages go only to the map fragment, which must already have been set in
            // onPostCreate.
            aaaMapsFragment.onDialogFragmentMessage(bundle);
        }
    }

    @Override
    public void closeActivity() {
        // The fragment is closed first. finish() follows 500 ms later on a handler for the calling
        // thread's looper.
        aaaMapsFragment.close(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    protected LatLng getCurrentLocation() {
        return aaaMapsFragment.getCurrentLocation();
    }

    /**
     * Called in onCreate before super.onCreate, so implementations cannot rely on anything the
     * superclass sets up.
     */
    protected abstract AAAMapsApplicationContext initAAAMapsApplicationContext();

    /**
     * Used only when no fragment tagged aaa_map_embedded_frag exists yet.
     */
    protected abstract AAAMapsFragmentMainV2 initAaaMapsFragmentInstance();

    /**
     * View id of the container the map fragment is added to.
     */
    protected abstract int getAAAMapsContainerResId();

    /**
     * Called when checkClubDataAvailable finds a club code.
     */
    protected abstract void resetMapLoadError();

    @Override
    public void onButtonClicked(int buttonId) {
    }

    @Override
    public void onMenuClicked(int menuId) {
    }

    @Override
    public void onNotify(String keyValue) {
    }

    enum AuthenticationFlags {
        AUTHENTICATING,
        AUTHENTICATED,
        NON_AUTHENTICATED;
    }
}
