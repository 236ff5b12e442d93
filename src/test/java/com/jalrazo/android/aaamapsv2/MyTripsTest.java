package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import a.renvazo.bcaa.AAAMapsActivityV2HostToolbar;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.Pages;
import standin.StandIn;

/** My Trips of a signed-in member, opened as the club app opens them: savedTrips(AAAMapsActivityV2HostToolbar.class). */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    @Before
    public void setUp() {
        Trips.freshFiles();
    }

    @After
    public void tearDown() {
        Maps.finish();
    }

    /** The trips the back end keeps for the member. */
    private static JsonObject serverTrips(String custKey) throws Exception {
        // Fetched again on every call, so each read sees the back end's current trips.
        return JsonParser.parseString(Pages.get("http://routes-backend.example/servlet/tptserver.Engine?reqType=TPT"
                + "&command=GETMYROUTESLIST&userKey=" + custKey)).getAsJsonObject();
    }

    private static AAAMapsActivityV2 myTrips(String custKey) throws Exception {
        // Opens My Trips directly, with the host toolbar class the club app passes.
        Maps.club(custKey, VANCOUVER).savedTrips(AAAMapsActivityV2HostToolbar.class);
        return Maps.ready(Maps.started());
    }

    private static RecyclerView tripList(final MyPlacesMyTripsFragmentV2 trips, final String shows) throws Exception {
        final RecyclerView list = (RecyclerView) trips.getView().findViewById(R.id.myTripsList);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Frames are paused, so the list is laid out by hand before its text is read.
                Trips.layout(list.getRootView());
                return StandIn.texts(list).contains(shows);
            }
        });
        return list;
    }

    @Test
    public void aSavedTripLoadsIntoDirectionsAndIsUpdatedWithItsNewRoute() throws Exception {
        AAAMapsActivityV2 maps = myTrips("K-273-1");
        RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Downtown errands");
        // Loading the first trip fills the directions screen with its stops.
        Trips.row(list, 0).findViewById(R.id.savedTripRow).performClick();

        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        RecyclerView stops = (RecyclerView) directions.getView().findViewById(R.id.itineraryList);
        Trips.layout(stops.getRootView());
        String itinerary = StandIn.texts(stops);
        // Both stops of the saved trip must be in the itinerary before a route is asked for.
        assertTrue(itinerary, itinerary.contains("1133 W Hastings St") && itinerary.contains("1669 Johnston St"));

        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });
        // The route request must carry the options saved with the trip, not defaults.
        assertTrue("the trip's own options", Pages.lastRouteRequest.contains("avoidHighways:true"));
        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits until the back end holds the updated trip, with changeId "2".
                return "2".equals(serverTrips("K-273-1").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("changeId").getAsString());
            }
        });
        // Saving an update keeps the trip's name.
        assertEquals("Downtown errands", serverTrips("K-273-1").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aRouteIsSavedUnderAGivenNameListedAndDeleted() throws Exception {
        Maps.club("K-273-2", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        maps.findViewById(R.id.directionsButton).performClick();
        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        RecyclerView stops = (RecyclerView) directions.getView().findViewById(R.id.itineraryList);
        // Row 0 is the start and row 1 the destination. Each is set by a search after its row is
        // clicked.
        Trips.row(stops, 0).findViewById(R.id.item).performClick();
        Trips.search(maps, "Stanley Park");
        Trips.row(stops, 1).findViewById(R.id.item).performClick();
        Trips.search(maps, "Granville Island");
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });

        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        final MaterialDialog name = (MaterialDialog) Maps.dialog();
        // Confirming with an empty name must bring up another dialog with a text field.
        name.getActionButton(DialogAction.POSITIVE).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reference check keeps the first name dialog from matching while it is still
                // the latest one.
                return ShadowDialog.getLatestDialog() != name && ShadowDialog.getLatestDialog().isShowing()
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof EditText;
            }
        });
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame("an empty name asks again", name, again);
        ((EditText) again.getCustomView()).setText("Park to market");
        again.getActionButton(DialogAction.POSITIVE).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Exactly one route is saved for this member.
                return serverTrips("K-273-2").getAsJsonArray("myRoutes").size() == 1;
            }
        });
        assertEquals("Park to market", serverTrips("K-273-2").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("name").getAsString());
        final AAAMapsActivityV2 saving = maps;
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the save screen to close, so tearing the screen down cannot cut the
                // save short.
                return saving.getSupportFragmentManager().findFragmentByTag("mytrips_save_frag") == null;
            }
        });
        // Tears down the first screen and clears the list, so the next started() is the My Trips
        // screen.
        Maps.finish();

        maps = myTrips("K-273-2");
        RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Park to market");
        Trips.row(list, 0).findViewById(R.id.deleteIcon).performClick();
        // Moves main-looper time 4 s ahead before polling; waitFor alone moves it only 100 ms per
        // round.
        Maps.idle(4000);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverTrips("K-273-2").getAsJsonArray("myRoutes").size() == 0;
            }
        });
        // Laid out once more so the list shows its rows without the deleted trip.
        Trips.layout(list.getRootView());
        assertFalse(StandIn.texts(list).contains("Park to market"));
    }
}
