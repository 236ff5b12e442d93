package com.renvazo.a.ama_reward;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvazo.a.ama_reward.base.mvp.BaseActivity;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.ui.MessageDialog;
import com.renvazo.a.ama_reward.utils.GPSTools;
import com.renvazo.a.ama_reward.utils.Globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Test helper: starts the stand-in server and the club's part (ClubHost), opens the rewards screen the way the tile
 * does, waits for the answers, and reads what the screens and dialogs show.
 */
public final class Rewards {

    /** Downtown Ottawa, where most partners of the stand-in data are. */
    public static final double[] OTTAWA = {45.4215, -75.6972};

    private static int members;
    private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    private Rewards() {
    }

    /**
     * A fresh start: the stand-in server, no module state left from an earlier test, the device's location on at the
     * given place (null: location off), and the club's home activity.
     */
    public static ClubHost club(double[] at) throws Exception {
        StandIn.server();
        Field instance = GPSTools.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GPSTools.locationLastKnow = null;
        Globals.postalLat = 0;
        Globals.postalLon = 0;
        BaseActivity.nearMeOfferItem = null;
        BaseActivity.currentScreen = 0;
        RewardActivity.offerTypeBean = null;
        RewardActivity.categoryBean = null;
        OfferDetailsWithMapFragment.selectedButton = 0;
        InStoreFragment.poi = null;
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, at != null);
        if (at != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(locations).simulateLocation(location(at));
        }
        return start(ClubHost.class, null);
    }

    public static Location location(double[] at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A new member for each test, so favourites kept by the server do not cross tests. */
    public static String member() {
        members++;
        return "62000000" + members;
    }

    /** The club builds the tile; after 4 s the tile looks for its location and searches near it. */
    public static void tile(ClubHost host, double[] at) throws Exception {
        host.showTile(member(), "T-" + members, 0, at == null ? null : location(at));
        idle(4100);
    }

    public static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** A tap on a tile button, and the rewards screen it starts. */
    public static RewardActivity open(ClubHost host, View button) {
        button.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return start(RewardActivity.class, intent);
    }

    /** The rewards screen from the tile's "view all", after its first answers. */
    public static RewardActivity rewards(double[] at) throws Exception {
        ClubHost host = club(at);
        tile(host, at);
        return open(host, host.findViewById(R.id.rewards));
    }

    public static void finish() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        controllers.clear();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds (the server's answers come on other threads), 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The screen shown under the tabs, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(final RewardActivity activity, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.tab_content));
            }
        });
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    /** The message the app shows last (MessageDialog), once it shows. */
    public static Dialog message() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The popup dialog shown last that holds this view, once it shows. */
    public static Dialog popup(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String texts(Dialog dialog) {
        return StandIn.texts(dialog.getWindow().getDecorView());
    }

    /** Taps the button of the latest dialog that shows this text. */
    public static void press(Dialog dialog, String text) {
        if (!press(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no button " + text);
        }
    }

    private static boolean press(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
