/*
 * Tests a signed-in member's saved places through Robolectric. Each test opens a club session and
 * starts the maps activity. It then reaches the list through savedPlaces, which taps the profile
 * icon and picks "Saved places". From a listed row the tests route to the place, show it on the
 * map from its details, hand navigation to an external maps app, or unsave it. Saving a dropped
 * pin and turning the screen are also covered. Saves and unsaves are checked against the server's
 * GETMYPLACESLIST answer for the member's key, so the screen and the server must agree.
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

import standin.Pages;
import standin.StandIn;

/** My Places of a signed-in member, from the SDK's home menu (profile, "Saved places"): listed, mapped, routed to, unsaved. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

    @Before
    public void setUp() {
        Trips.freshFiles();
    }

    /**
     * Finishing the activity after each test keeps a later test from finding this one's screen.
     * The default locale is put back to US because the French test may change it, and later tests
     * match English texts.
     */
    @After
    public void tearDown() {
        Maps.finish();
        Locale.setDefault(Locale.US);
    }

    /**
     * Returns the Saved places list only once its texts contain the given name. Trips.layout runs
     * inside every check, so rows bound after the data arrives are laid out before their texts are
     * read. Without it a row could be counted as missing.
     */
    private static RecyclerView savedPlaces(AAAMapsActivityV2 maps, final String shows) throws Exception {
        maps.findViewById(R.id.profileIcon).performClick();
        Trips.choose(Maps.dialog(), "Saved places");
        MyPlacesMyTripsFragmentV2 places = Maps.screen(maps, MyPlacesMyTripsFragmentV2.class);
        final RecyclerView list = (RecyclerView) places.getView().findViewById(R.id.myPlacesList);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Trips.layout(list.getRootView());
                return StandIn.texts(list).contains(shows);
            }
        });
        return list;
    }

    @Test
    public void aSavedPlaceIsListedAndRoutedTo() throws Exception {
        // Key K-273-1 near Vancouver is the member whose saved places include Science World, the
        // first row the tests use.
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // The device fix gives the route its start point.
        Maps.fix(VANCOUVER);
        RecyclerView list = savedPlaces(maps, "Science World");
        Trips.row(list, 0).findViewById(R.id.btnDirections).performClick();
        // The directions button asks how to go. "Route" keeps the member in the app, unlike
        // "Navigate in Google Maps" in the test below.
        Trips.choose(Maps.dialog(), "Route");
        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        // The directions page's text is read only after a route exists; before that it would not
        // yet name the destination.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });
        Trips.layout(directions.getView().getRootView());
        String shown = StandIn.texts(directions.getView().findViewById(R.id.directionsPage));
        assertTrue(shown, shown.contains("Science World"));
    }

    @Test
    public void aSavedPlaceIsShownOnTheMapFromItsDetails() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        final AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        RecyclerView list = savedPlaces(maps, "Science World");
        View card = Trips.row(list, 0).findViewById(R.id.parentCardLayout);
        long now = SystemClock.uptimeMillis();
        // A down then up touch, 50 ms apart at (10,10), goes through the card's own touch
        // handling, which a performClick on the card would skip. idle(0) then runs the work the
        // tap posted.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Maps.idle(0);
        AAAMoreInfoFragmentV2 details = Maps.screen(maps, AAAMoreInfoFragmentV2.class);
        details.getView().findViewById(R.id.btnMap).performClick();
        final Fragment mapCard = maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mapCard.isVisible() && StandIn.texts(mapCard.getView()).contains("Science World");
            }
        });
        // Showing the place on the map hides the home menu container.
        assertEquals(View.GONE, maps.findViewById(R.id.mainMenuContainer).getVisibility());
    }

    @Test
    public void withAMapsAppTheMemberNavigatesToASavedPlaceInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addCategory(Intent.CATEGORY_DEFAULT);
        maps.addDataScheme("http");
        maps.addDataAuthority("maps.google.com", null);
        ComponentName googleMaps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(googleMaps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(googleMaps, maps);
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 screen = Maps.ready(Maps.started());
        Maps.fix(VANCOUVER);
        RecyclerView list = savedPlaces(screen, "Science World");
        Trips.row(list, 0).findViewById(R.id.btnDirections).performClick();
        Trips.choose(Maps.dialog(), "Navigate in Google Maps");
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // saddr is the device fix set from VANCOUVER, 49.2827,-123.1207. daddr, 49.2734,-123.1038,
        // is Science World's location, so the route runs from the member to the saved place.
        assertEquals("http://maps.google.com/maps?saddr=49.2827,-123.1207&daddr=49.2734,-123.1038", navigation.getDataString());
    }

    @Test
    public void aSavedPlaceIsUnsaved() throws Exception {
        // Key K-273-4 has Granville Inn as its first saved place.
        Maps.club("K-273-4", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        final RecyclerView list = savedPlaces(maps, "Granville Inn");
        Trips.row(list, 0).findViewById(R.id.btnSave).performClick();
        // Waits first for the server's myPlaces array for K-273-4 to be empty, then for the list
        // on screen to drop the inn. Both the request and the refresh of the screen have to
        // happen.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return JsonParser.parseString(Pages.get("http://maps-gateway.example/servlet/tptserver.Engine?reqType=TPT"
                        + "&command=GETMYPLACESLIST&userKey=K-273-4")).getAsJsonObject().getAsJsonArray("myPlaces").size() == 0;
            }
        });
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Trips.layout(list.getRootView());
                return !StandIn.texts(list).contains("Granville Inn");
            }
        });
    }

    @Test
    public void aDroppedPinIsSavedInFrench() throws Exception {
        // French language, with only the lodging category CAT004 selected, spotted near Vancouver.
        Maps.club("K-273-1", VANCOUVER).language("fr").selectedCategories(new String[]{"CAT004"}).spot();
        final AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // beside 1055 W Georgia St, as in MapTest's dropped pin
        Maps.map(maps).longPressMap(new LatLng(49.2858, -123.1220));
        final Fragment card = maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isVisible() && StandIn.texts(card.getView()).contains("1055 W Georgia St");
            }
        });
        // Saving from the pin's card must reach the server: the member's list for K-273-1 is
        // polled until it holds the street address.
        card.getView().findViewById(R.id.btnSave).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Pages.get("http://maps-gateway.example/servlet/tptserver.Engine?reqType=TPT"
                        + "&command=GETMYPLACESLIST&userKey=K-273-1").contains("1055 W Georgia St");
            }
        });
    }

    @Test
    public void theSavedPlacesOutliveATurnOfTheScreenAndStillSort() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        savedPlaces(maps, "Science World");
        // the screen turns (Robolectric lays the new one out only with frames running)
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        maps.recreate();
        Maps.idle(500);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Maps.current gives the recreated activity; the earlier reference belongs to the
        // destroyed one.
        AAAMapsActivityV2 turned = (AAAMapsActivityV2) Maps.current();
        MyPlacesMyTripsFragmentV2 places = Maps.screen(turned, MyPlacesMyTripsFragmentV2.class);
        ((Toolbar) places.getView().findViewById(R.id.toolbarHeader)).getMenu().performIdentifierAction(R.id.rightMenuButton1, 0);
        // Picks the first sort option from the sort menu of the recreated screen's toolbar. The
        // places fragment must still be resumed afterwards.
        Trips.choose(Maps.dialog(), turned.getResources().getStringArray(R.array.sort_list_v2)[0]);
        assertTrue(places.isResumed());
    }
}
