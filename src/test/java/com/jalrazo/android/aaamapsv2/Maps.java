package com.jalrazo.android.aaamapsv2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jalrazo.android.aaamaps.AAAMaps;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * Test helper for the maps SDK: the stand-in server, the member the club app signs in, the SDK entered as the club
 * app enters it (AAAMaps.initialize with the club, then manager()...open()/spot()), the map screen that starts, and
 * ways to wait for the server's answers and read what the screens show.
 */
public final class Maps {

    /** Downtown Vancouver (club 273), where most POIs of the stand-in data are. */
    public static final LatLng VANCOUVER = new LatLng(49.2827, -123.1207);

    /**
     * Every screen started() built, in start order; finish() destroys and clears them, and
     * current() reads the last one.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    private Maps() {
    }

    /**
     * The club app's part of the entry (DynamicButtonTools.actionNative): the club and the member are stored, the
     * device may use location and storage and is at the given place, and the SDK is initialized with the club.
     * A null custKey is a member who has not signed in.
     */
    public static AAAMaps.AAAMapsManager club(String custKey, LatLng at) {
        return club("273", custKey, at);
    }

    /** As club(custKey, at), for a member of this club (273: BC, 272: Alberta; the stand-in's booking providers). */
    public static AAAMaps.AAAMapsManager club(String clubCode, String custKey, LatLng at) {
        StandIn.server();
        // Frames come with the clock, as on a device: the map re-places its card on every layout pass.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the SDK finds location and storage allowed without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no place, GPS is off and no fix is given; the SDK's target location then falls back
        // to VANCOUVER below.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, at != null);
        if (at != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(at.latitude);
            location.setLongitude(at.longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(location);
        }
        Club club = Club.getInstance(app);
        club.setClubcode(clubCode);
        club.setPostalCode("V6B 1A1");
        club.setAssociation("caa");
        club.persist(app);
        User user = User.getInstance(app);
        user.setMemberNumber("6202731234567890");
        user.setIdent("Ada");
        user.setClub(club);
        user.setCustKey(custKey);
        // Sign-in counts as complete only when there is a custKey.
        user.setLogingCompleted(custKey != null);
        user.persist(app);
        AAAMaps.initialize(app, club);
        AAAMaps.AAAMapsManager manager = AAAMaps.manager();
        manager.resetValues();
        return manager.language("en").targetLocation(at != null ? at : VANCOUVER)
                .distanceUnits(DistanceUnits.KILOMETERS.name()).memberFeaturesOn(true);
    }

    /** The map screen the SDK started (the intent resolved as the device resolves it), set up and shown. */
    public static AAAMapsActivityV2 started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the next intent the application was asked to start, so each open() or spot() pairs
        // with one call here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolved through the package manager, so the class built is the one the manifest maps
        // the intent to.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends AAAMapsActivityV2> type = (Class<? extends AAAMapsActivityV2>) Class.forName(target.activityInfo.name);
        ActivityController<? extends AAAMapsActivityV2> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The map screen the last started() set up (after a recreate, the new one). */
    public static Activity current() {
        return controllers.get(controllers.size() - 1).get();
    }

    /** The map has shown its first content (the launch loader is gone). */
    public static AAAMapsActivityV2 ready(final AAAMapsActivityV2 maps) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maps.getAreDefaultCategoriesLoaded();
            }
        });
        return maps;
    }

    public static void finish() {
        for (ActivityController<?> controller : controllers) {
            try {
                // A screen that is already destroyed can throw here; the others are still torn
                // down and the list is still cleared.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        controllers.clear();
    }

    /** The stand-in map the map screen shows. */
    public static GoogleMap map(Activity maps) throws Exception {
        // A one-element array, because the callback can only write through a final reference.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) maps.findViewById(R.id.aaaMapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    /** The POI of the main map with this type and id, once the server's answer has put its marker on the map. */
    public static MarkerPoiItem marker(final AAAMapsActivityV2 maps, final String type, final String id) throws Exception {
        final MarkerPoiItem[] found = new MarkerPoiItem[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up anew on every poll, since the repo fills as the server answers.
                found[0] = maps.getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager()
                        .getMarkerPoiItemsRepo().getMarkerPoiItem(id, type);
                // An entry without its marker is not enough: callers tap the marker.
                return found[0] != null && found[0].getMarker() != null;
            }
        });
        return found[0];
    }

    /** How many things of this kind (Marker, Polyline, TileOverlay, ...) are on the stand-in map now. */
    public static int onMap(GoogleMap map, Class<?> kind) {
        int count = 0;
        for (Object item : contents(map)) {
            count += kind.isInstance(item) ? 1 : 0;
        }
        return count;
    }

    /** The points of each polyline on the stand-in map now. */
    public static List<List<LatLng>> lines(GoogleMap map) {
        List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
        for (Object item : contents(map)) {
            if (item instanceof Polyline) {
                lines.add(((Polyline) item).getPoints());
            }
        }
        return lines;
    }

    private static List<Object> contents(GoogleMap map) {
        try {
            // Reads GoogleMap's private "contents" field by reflection, and a missing field fails
            // the test with an AssertionError. The copy lets callers iterate while the map
            // changes.
            Field contents = GoogleMap.class.getDeclaredField("contents");
            contents.setAccessible(true);
            return new ArrayList<Object>((List<?>) contents.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Once the map listens for the device's location, the device reports a fix here. */
    public static void fix(LatLng at) throws Exception {
        final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Simulated locations reach only the listeners registered at that moment, so the
                // fix waits until there is one.
                return !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
            }
        });
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        // 100 ms of main-thread time for the fix to be delivered before returning.
        idle(100);
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due; while frames are paused, this
        // is also what draws frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds (the server's answers come on other threads), 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, unlike the looper time advanced below.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the looper 100 ms but takes at least 20 ms of real time, so a
            // full 15 s wait can move the map's clock up to about 75 s (750 rounds × 100 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a round that ends late still passes
            // if the condition holds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** As waitFor, and on a time-out the message says what the state was. */
    public static void waitFor(String message, Callable<String> state, Callable<Boolean> condition) throws Exception {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            // state is read only on a time-out, and its text is appended to the message.
            throw new AssertionError(message + state.call());
        }
    }

    /** The child screen on top of the map screen, once it is one of this type. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(final FragmentActivity maps, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance is false for null, so an empty container also keeps the wait going.
                return type.isInstance(maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer));
            }
        });
        return (T) maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
    }

    /** The dialog shown last, once one shows. */
    public static Dialog dialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog may be one that was already dismissed; only a showing one
                // counts.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
