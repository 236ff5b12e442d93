package com.renvazo.a.ama_reward;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;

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

import rx.Scheduler;
import rx.Subscription;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/**
 * Test helper: the club app (a.renvazo.bcaa.ClubApp) from the launcher to Home as a member, whose rewards tile
 * opens the rewards screen; waits for the answers, and reads what the screens and dialogs show.
 */
public final class Rewards {

    /** Downtown Ottawa, where most partners of the stand-in data are. */
    public static final double[] OTTAWA = {45.4215, -75.6972};

    /** Where the device is (null: location off). */
    private static double[] place;
    private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /** Uptime before which the back end's answers do not reach the screens (see tab). */
    private static long answersFrom;

    private Rewards() {
    }

    /**
     * A fresh start of the club app (ClubApp.fresh), no module state left from an earlier test, and the device's
     * location on at the given place (null: location off).
     */
    public static void fresh(double[] at) throws Exception {
        ClubApp.fresh();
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
        place = at;
        answersFrom = 0;
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                final Scheduler main = AndroidSchedulers.from(Looper.getMainLooper());
                return new Scheduler() {
                    @Override
                    public Worker createWorker() {
                        final Worker worker = main.createWorker();
                        return new Worker() {
                            @Override
                            public Subscription schedule(Action0 action) {
                                return worker.schedule(action, Math.max(0, answersFrom - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                            }

                            @Override
                            public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                                return worker.schedule(action, delay, unit);
                            }

                            @Override
                            public void unsubscribe() {
                                worker.unsubscribe();
                            }

                            @Override
                            public boolean isUnsubscribed() {
                                return worker.isUnsubscribed();
                            }
                        };
                    }
                };
            }
        });
        AndroidSchedulers.reset();
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, at != null);
        fix();
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's GPS reports where it is, to the screens listening (and as its last fix). */
    private static void fix() {
        if (place != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(place[0]);
            location.setLongitude(place[1]);
            location.setTime(System.currentTimeMillis());
            shadowOf(locations()).simulateLocation(location);
        }
    }

    /** Home as Jane, with the device at the place (null: location off), once its rewards tile has searched. */
    public static Home home(double[] at) throws Exception {
        fresh(at);
        return tile(ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE));
    }

    /**
     * Home builds the rewards tile, gets a GPS fix, passes it to the tile 3 s later; after 4 s the tile searches
     * near it.
     */
    public static Home tile(Home home) {
        fix();
        idle(4100);
        return home;
    }

    /** A tap on a button of Home's rewards tile, and the rewards screen it starts. */
    public static RewardActivity open(Home home, View button) {
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The rewards screen from the tile's "view all", after its first answers. */
    public static RewardActivity rewards(double[] at) throws Exception {
        Home home = home(at);
        return open(home, home.findViewById(R.id.rewards));
    }

    /**
     * A tap on a tab of the rewards screen. The in-store tabs read the device's location 500 ms after they open and
     * search once their offer types and categories have answered, which on a device takes longer; here the clock
     * stands still while the answers come, so they reach the screen 600 ms after the tap.
     */
    public static void tab(RewardActivity rewards, int tab) {
        answersFrom = SystemClock.uptimeMillis() + 600;
        rewards.findViewById(tab).performClick();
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
