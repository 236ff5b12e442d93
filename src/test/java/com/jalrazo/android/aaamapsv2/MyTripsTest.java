/*
 * Drives the saved-trips flow of the maps screens under Robolectric for two member keys, and
 * checks each result both on screen and in the trip list that the back end returns for the member.
 * Each test starts from a member's trip list or from the map. It works through list rows, the
 * directions itinerary and the save button, then reads serverTrips to confirm loads, updates,
 * saves and deletes. Trips.routesReachable(false) makes every request of the routes client fail
 * with a bare IOException, which drives the error tests. tearDown switches the client back, and
 * setUp clears the SDK's stored files so that no route or itinerary carries over from one test to
 * the next.
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import a.renvazo.bcaa.AAAMapsActivityV2HostToolbar;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyTripGetDetailsFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyTripsSaveFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyTripsUpdateFragmentV2;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Pages;
import standin.StandIn;

/** My Trips of a signed-in member, opened as the club app opens them: savedTrips(AAAMapsActivityV2HostToolbar.class). */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Runs before every test so that directions start empty rather than from a route or itinerary
     * that an earlier test stored in the app's files.
     */
    @Before
    public void setUp() {
        Trips.freshFiles();
    }

    /**
     * Reachability is restored here rather than in each failing test because the failing
     * interceptor sits on RouteManagerAPIV2's static OkHttp client, which every later test shares;
     * routesReachable(true) only removes it, so it does nothing when none was added.
     */
    @After
    public void tearDown() throws Exception {
        Maps.finish();
        Trips.routesReachable(true);
    }

    /** The trips the back end keeps for the member. */
    private static JsonObject serverTrips(String custKey) throws Exception {
        // Reads the member's trip list straight from the back end through Pages.get and parses it
        // with Gson, so assertions see what was stored rather than what a screen shows; callers
        // read its myRoutes array.
        return JsonParser.parseString(Pages.get("http://routes-backend.example/servlet/tptserver.Engine?reqType=TPT"
                + "&command=GETMYROUTESLIST&userKey=" + custKey)).getAsJsonObject();
    }

    private static AAAMapsActivityV2 myTrips(String custKey) throws Exception {
        // Opens the maps activity for the member at VANCOUVER through savedTrips with the host
        // toolbar class, and returns it once ready; the tests that follow expect it to land on the
        // My Trips list.
        Maps.club(custKey, VANCOUVER).savedTrips(AAAMapsActivityV2HostToolbar.class);
        return Maps.ready(Maps.started());
    }

    /**
     * Returns the list only after the given trip name shows in it.
     */
    private static RecyclerView tripList(final MyPlacesMyTripsFragmentV2 trips, final String shows) throws Exception {
        final RecyclerView list = (RecyclerView) trips.getView().findViewById(R.id.myTripsList);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A RecyclerView makes no rows until it is measured and laid out, so the whole
                // window is laid out on every poll; without this the text read below would never
                // contain the name.
                Trips.layout(list.getRootView());
                return StandIn.texts(list).contains(shows);
            }
        });
        return list;
    }

    /** Directions asked for and routed: the route is shown. */
    private static void routed(final DirectionsItineraryFragmentV2 directions) throws Exception {
        // Taps Get Directions and waits on hasRoute, so that later steps such as saving act on a
        // computed route and not only on its stops.
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });
    }

    /** The member's first saved trip, opened from My Trips into directions. */
    private static DirectionsItineraryFragmentV2 firstTrip(AAAMapsActivityV2 maps) throws Exception {
        // Waiting for "Downtown errands" first means the tap on row 0 lands on a filled row;
        // Trips.row throws an AssertionError if position 0 has no holder yet.
        RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Downtown errands");
        Trips.row(list, 0).findViewById(R.id.savedTripRow).performClick();
        return Maps.screen(maps, DirectionsItineraryFragmentV2.class);
    }

    /** Directions opened from the map, Stanley Park to Granville Island searched and routed. */
    private static DirectionsItineraryFragmentV2 parkToMarket(AAAMapsActivityV2 maps) throws Exception {
        // Opens directions from the map and fills the start and the destination through search.
        maps.findViewById(R.id.directionsButton).performClick();
        DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        RecyclerView stops = (RecyclerView) directions.getView().findViewById(R.id.itineraryList);
        // Trips.search expects the search screen that this row tap opens, and it returns only
        // after that screen is gone, so row 1 is tapped only once row 0 holds Stanley Park.
        Trips.row(stops, 0).findViewById(R.id.item).performClick();
        Trips.search(maps, "Stanley Park");
        Trips.row(stops, 1).findViewById(R.id.item).performClick();
        Trips.search(maps, "Granville Island");
        routed(directions);
        return directions;
    }

    @Test
    public void aSavedTripLoadsIntoDirectionsAndIsUpdatedWithItsNewRoute() throws Exception {
        // Key K-273-1 has a saved trip named Downtown errands, and both of its stored stops must
        // appear in the loaded itinerary.
        AAAMapsActivityV2 maps = myTrips("K-273-1");
        final DirectionsItineraryFragmentV2 directions = firstTrip(maps);
        RecyclerView stops = (RecyclerView) directions.getView().findViewById(R.id.itineraryList);
        Trips.layout(stops.getRootView());
        String itinerary = StandIn.texts(stops);
        assertTrue(itinerary, itinerary.contains("1133 W Hastings St") && itinerary.contains("1669 Johnston St"));

        routed(directions);
        // Routing must send avoidHighways:true, which shows that the options stored with the trip,
        // not defaults, were used for the route request.
        assertTrue("the trip's own options", Pages.lastRouteRequest.contains("avoidHighways:true"));
        // Saving a trip that was loaded from My Trips updates it: the wait passes once the first
        // stored route's changeId reads "2", and the name check after it shows that the trip kept
        // its own name.
        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2".equals(serverTrips("K-273-1").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("changeId").getAsString());
            }
        });
        assertEquals("Downtown errands", serverTrips("K-273-1").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aRouteIsSavedUnderAGivenNameListedAndDeleted() throws Exception {
        // Member K-273-2 starts on the map with category CAT004 selected; the size checks below
        // count on this member's list holding only the trip saved here.
        Maps.club("K-273-2", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        final DirectionsItineraryFragmentV2 directions = parkToMarket(maps);

        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        // The first save dialog is confirmed with an empty name, which must bring up a new dialog
        // rather than save; the wait tells it apart as a different, showing MaterialDialog whose
        // custom view is an EditText.
        final MaterialDialog name = (MaterialDialog) Maps.dialog();
        name.getActionButton(DialogAction.POSITIVE).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != name && ShadowDialog.getLatestDialog().isShowing()
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof EditText;
            }
        });
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame("an empty name asks again", name, again);
        ((EditText) again.getCustomView()).setText("Park to market");
        // Confirming with "Park to market" saves the trip, and the wait passes once the back end
        // lists exactly one route.
        again.getActionButton(DialogAction.POSITIVE).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverTrips("K-273-2").getAsJsonArray("myRoutes").size() == 1;
            }
        });
        assertEquals("Park to market", serverTrips("K-273-2").getAsJsonArray("myRoutes").get(0).getAsJsonObject().get("name").getAsString());
        // Copied into a final local because the anonymous Callable cannot capture maps, which is
        // reassigned below.
        final AAAMapsActivityV2 saving = maps;
        // The activity is finished only after the fragment tagged mytrips_save_frag is gone, so
        // that the save flow has ended before My Trips is reopened.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saving.getSupportFragmentManager().findFragmentByTag("mytrips_save_frag") == null;
            }
        });
        Maps.finish();

        // Reopening My Trips shows that the new trip is listed from the back end and not from the
        // screen that saved it.
        maps = myTrips("K-273-2");
        RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Park to market");
        Trips.row(list, 0).findViewById(R.id.deleteIcon).performClick();
        // The 4000 ms idle lets any delay before the delete is sent run out; the wait then
        // requires the back end list to be empty.
        Maps.idle(4000);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverTrips("K-273-2").getAsJsonArray("myRoutes").size() == 0;
            }
        });
        // The list is laid out again so that the text read reflects the adapter after the removal.
        Trips.layout(list.getRootView());
        assertFalse(StandIn.texts(list).contains("Park to market"));
    }

    @Test
    public void aTripUpdateThatCannotReachTheServerShowsTheSaveError() throws Exception {
        AAAMapsActivityV2 maps = myTrips("K-273-1");
        DirectionsItineraryFragmentV2 directions = firstTrip(maps);
        routed(directions);
        // Requests are cut only after routing, so the route is computed and only the update
        // request fails; errorShown then waits for the update dialog's error section to be
        // visible.
        Trips.routesReachable(false);
        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        Trips.errorShown(maps, MyTripsUpdateFragmentV2.MY_TRIPS_UPDATE_FRAGMENT_TAG);
    }

    @Test
    public void aNewTripThatCannotReachTheServerShowsTheSaveError() throws Exception {
        Maps.club("K-273-2", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = parkToMarket(maps);
        directions.getView().findViewById(R.id.btnSaveTrip).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() instanceof EditText;
            }
        });
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.getCustomView()).setText("Park to market");
        // The name is typed while requests still work and the back end is cut just before
        // confirming, so the failure comes from the save request itself and the save dialog must
        // show its error section.
        Trips.routesReachable(false);
        name.getActionButton(DialogAction.POSITIVE).performClick();
        Trips.errorShown(maps, MyTripsSaveFragmentV2.MY_TRIPS_SAVE_FRAGMENT_TAG);
    }

    @Test
    public void aSavedTripThatCannotBeLoadedClosesItsDialogAndSaysSo() throws Exception {
        final AAAMapsActivityV2 maps = myTrips("K-273-1");
        RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Downtown errands");
        // Cutting requests after the list has loaded makes only the trip's details request fail;
        // the wait needs both the toast text and the details dialog gone from the fragment
        // manager.
        Trips.routesReachable(false);
        Trips.row(list, 0).findViewById(R.id.savedTripRow).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The trip could not be loaded.".equals(ShadowToast.getTextOfLatestToast()) && maps.getSupportFragmentManager()
                        .findFragmentByTag(MyTripGetDetailsFragmentV2_2.MY_TRIPS_GET_DETAILS_FRAGMENT_TAG) == null;
            }
        });
    }

    @Test
    public void aTripThatCannotBeDeletedComesBackInTheList() throws Exception {
        AAAMapsActivityV2 maps = myTrips("K-273-1");
        final RecyclerView list = tripList(Maps.screen(maps, MyPlacesMyTripsFragmentV2.class), "Downtown errands");
        // With requests cut the delete fails, so after the 4000 ms idle row 0's savedTripRow must
        // be visible again and the latest toast must say the trip could not be removed.
        Trips.routesReachable(false);
        Trips.row(list, 0).findViewById(R.id.deleteIcon).performClick();
        Maps.idle(4000);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Trips.row(list, 0).findViewById(R.id.savedTripRow).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("The trip could not be removed.", ShadowToast.getTextOfLatestToast());
    }
}
