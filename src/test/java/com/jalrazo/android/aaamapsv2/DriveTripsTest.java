/*
 * Robolectric tests that drive the drive-trips section of the maps home menu for a club session
 * opened at VANCOUVER with customer key "K-273-1". The helpers build on one another: harbourLoop
 * opens trip "DT-VAN-1" in the section's web page and waits until it is routed, and childMap taps
 * a POI on that page and builds the activity the tap started for result. The tests then read the
 * routed page, the child map's overlays, the directions itinerary and the POI card from that
 * chain. Each test begins after Trips.freshFiles() and ends with Maps.finish().
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.drivetripsv2.DriveTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAADriveTripsMapActivityV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.Pages;
import standin.StandIn;

/** Drive trips from the SDK's home menu: a trip's legs routed, its POIs and legs on the child map, and directions. */
@RunWith(RobolectricTestRunner.class)
public class DriveTripsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the files Trips.freshFiles() prepares
        // rather than those an earlier test left.
        Trips.freshFiles();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so whatever the Maps session started is
        // finished before the next test opens its own.
        Maps.finish();
    }

    /** The drive trips page with the Vancouver trip open, once its legs are routed (the page shows the trip's length). */
    static WebView harbourLoop(AAAMapsActivityV2 maps) throws Exception {
        // The click is what puts DriveTripsFragmentV2 into the screen; Maps.screen then fetches
        // that fragment by its type.
        maps.findViewById(R.id.driveTripsSection).performClick();
        DriveTripsFragmentV2 driveTrips = Maps.screen(maps, DriveTripsFragmentV2.class);
        final WebView page = (WebView) driveTrips.getView().findViewById(R.id.driveTripsWebView);
        // Lets 100 ms pass so the page has loaded before the trip is opened in it.
        Maps.idle(100);
        Pages.openDriveTrip(page, "DT-VAN-1");
        // Polls the page's last loaded URL; the routed trip shows up as a URL containing
        // "pathCalculated", and returning earlier would hand callers a page with no length yet.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl().contains("pathCalculated");
            }
        });
        return page;
    }

    /** The trip's child map, opened as the page opens it when a trip POI is tapped. */
    static AAADriveTripsMapActivityV2 childMap(AAAMapsActivityV2 maps, WebView page) throws Exception {
        // Taps the first POI (index 0), of type ATTRACTION with id "7001"; the page answers by
        // starting the child map for a result from maps.
        Pages.tapDriveTripPoi(page, 0, "ATTRACTION", "7001");
        Maps.idle(0);
        // Robolectric records activities started for a result without launching them, so the
        // intent is read from maps' shadow; the assertion fails early if the tap started anything
        // other than the child map.
        Intent childMap = shadowOf(maps).getNextStartedActivityForResult().intent;
        assertEquals(AAADriveTripsMapActivityV2.class.getName(), childMap.getComponent().getClassName());
        // The child map is built from the very intent the page sent, and setup() carries it
        // through creation to a resumed, visible state.
        return Robolectric.buildActivity(AAADriveTripsMapActivityV2.class, childMap).setup().get();
    }

    @Test
    public void aTripsLegsAreRoutedAndItsPoisAndLegsShownOnTheChildMap() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        WebView page = harbourLoop(maps);
        // The activity title serves as the failure message; the container's text must include the
        // trip's name.
        assertTrue(maps.getTitle() + "", StandIn.texts(maps.findViewById(R.id.childFragmentContainer)).contains("Vancouver Harbour Loop"));
        String path = shadowOf(page).getLastLoadedUrl();
        // This is the routed URL harbourLoop waited for; its "Kilometers" and "Minutes" parts
        // carry the trip's length.
        assertTrue(path, path.contains("Kilometers") && path.contains("Minutes"));

        final AAADriveTripsMapActivityV2 legs = childMap(maps, page);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both counts are lower bounds, so a map drawing more legs or POIs still passes.
                return Maps.onMap(Maps.map(legs), Polyline.class) >= 2 && Maps.onMap(Maps.map(legs), Marker.class) >= 2;
            }
        });
        legs.finish();
    }

    @Test
    public void theDriveTripsPageIsLoadedOverHttps() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        maps.findViewById(R.id.driveTripsSection).performClick();
        // read at once: once the page has finished, the screen loads its scripts into it
        Fragment driveTrips = maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        String page = shadowOf((WebView) driveTrips.getView().findViewById(R.id.driveTripsWebView)).getLastLoadedUrl();
        // Only the scheme and host prefix are checked, so any path under that host passes.
        assertTrue(page, page.startsWith("https://gis.example/"));
    }

    @Test
    public void aTripIsTurnedIntoDirections() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        WebView page = harbourLoop(maps);
        // Asks the page for directions for the open trip, which must bring
        // DirectionsItineraryFragmentV2 on screen.
        Pages.driveTripDirections(page, null);
        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });
        // The view tree is laid out before its text is read, so list rows that only exist after
        // layout are counted.
        Trips.layout(directions.getView().getRootView());
        String shown = StandIn.texts(directions.getView().findViewById(R.id.directionsPage));
        // Both names must appear in the itinerary.
        assertTrue(shown, shown.contains("Harbourfront Hotel") && shown.contains("Gastown Bistro"));
    }

    @Test
    public void aVolumeKeyLeavesTheCardOnTheChildMapOpen() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        AAADriveTripsMapActivityV2 legs = childMap(maps, harbourLoop(maps));
        // the member taps the trip's aquarium on the map
        Maps.map(legs).tapMap(new LatLng(49.3005, -123.1309));
        // The card is nested: it lives in the child fragment manager of the fragment in
        // aaaMapsChildFragment, not in the activity's own manager.
        final Fragment card = legs.getSupportFragmentManager().findFragmentById(R.id.aaaMapsChildFragment)
                .getChildFragmentManager().findFragmentById(R.id.childPoiSingleCardFragment);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isVisible();
            }
        });
        // the member turns the sound up: no back press
        legs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Gives 1000 ms for any reaction to the key before checking that the card is still
        // visible.
        Maps.idle(1000);
        assertTrue(card.isVisible());
        legs.finish();
    }
}
