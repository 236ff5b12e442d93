/*
 * Exercises the directions screen of the separate maps module under Robolectric. It covers
 * building an itinerary by search, routing leg by leg, a ferry terminal for an island stop, routes
 * that fail or lack stops, route options and departure time, printing to PDF, and sharing a route
 * link both ways. Each test sets up the launch with Maps.club, waits for the activity with
 * Maps.ready(Maps.started()), then drives DirectionsItineraryFragmentV2 through the private
 * helpers. The route request the page sent is read back from Pages.lastRouteRequest.
 * Trips.routesReachable switches whether route services answer, so tearDown switches them back on
 * and finishes the maps activity.
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.view.View;

import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2.PrintFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routeoptionsv2.RouteOptionsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RouteSharingFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Pages;
import standin.StandIn;

/** Directions as the club app reaches them: from the map it spots, a route to a POI, drawn and listed. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    @Before
    public void setUp() {
        // Gives each test fresh files before it sets up its own launch.
        Trips.freshFiles();
    }

    @After
    public void tearDown() throws Exception {
        // Finishes the maps activity; routes are made reachable again for tests that turned them
        // off.
        Maps.finish();
        Trips.routesReachable(true);
    }

    private static DirectionsItineraryFragmentV2 openDirections(AAAMapsActivityV2 maps) throws Exception {
        // The directions button opens the itinerary screen, which Maps.screen returns once it is
        // the fragment shown.
        maps.findViewById(R.id.directionsButton).performClick();
        return Maps.screen(maps, DirectionsItineraryFragmentV2.class);
    }

    /** Directions opened from the map, their start and destination searched: Stanley Park to this place. */
    private static DirectionsItineraryFragmentV2 fromStanleyPark(AAAMapsActivityV2 maps, String destination) throws Exception {
        DirectionsItineraryFragmentV2 directions = openDirections(maps);
        // Row 0 is the start and row 1 the destination. Clicking a row's item opens the search,
        // and Trips.search fills it with the result for the query.
        Trips.row(stops(directions), 0).findViewById(R.id.item).performClick();
        Trips.search(maps, "Stanley Park");
        Trips.row(stops(directions), 1).findViewById(R.id.item).performClick();
        Trips.search(maps, destination);
        return directions;
    }

    private static RecyclerView stops(DirectionsItineraryFragmentV2 directions) {
        // The itinerary list, whose rows are the stops in order.
        return (RecyclerView) directions.getView().findViewById(R.id.itineraryList);
    }

    private static String directionsShown(final DirectionsItineraryFragmentV2 directions) throws Exception {
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the fragment reports a computed route.
                return directions.hasRoute();
            }
        });
        // Lays out the root view, so list rows exist and are measured before their texts are read.
        Trips.layout(directions.getView().getRootView());
        return StandIn.texts(directions.getView().findViewById(R.id.directionsPage));
    }

    @Test
    public void searchedStartStopAndDestinationAreRoutedLegByLeg() throws Exception {
        // Sets up the club launch with one selected category, then spots the map.
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = fromStanleyPark(maps, "Vancouver International Airport");
        // The plus icon on the start row adds a stop. The ordering check below requires the new
        // stop to come between start and destination.
        Trips.row(stops(directions), 0).findViewById(R.id.plusIcon).performClick();
        Trips.row(stops(directions), 1).findViewById(R.id.item).performClick();
        Trips.search(maps, "Granville Island");
        Trips.layout(directions.getView().getRootView());
        String itinerary = StandIn.texts(stops(directions));
        // The whole itinerary text is printed if the check fails.
        assertTrue(itinerary, itinerary.indexOf("Stanley Park") < itinerary.indexOf("Granville Island")
                && itinerary.indexOf("Granville Island") < itinerary.indexOf("Vancouver International Airport"));

        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        String shown = directionsShown(directions);
        assertTrue(shown, shown.contains("Stanley Park") && shown.contains("Vancouver International Airport"));
        assertTrue(shown, shown.contains("Leg"));
        // Three groups for a route with three stops: one per leg (2) plus one for the whole route.
        assertEquals("two legs and the whole route", 3, directions.getView().<ExpandableListView>findViewById(R.id.directionsExpandableListView)
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aStopOnTheIslandIsRoutedThroughAFerryTerminalTheMemberCanChange() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = fromStanleyPark(maps, "Butchart Gardens");
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        directionsShown(directions);
        // Checks the destination coordinates sent in the route request.
        assertTrue(Pages.lastRouteRequest, Pages.lastRouteRequest.contains("destination:{ lat:49.0069, lng:-123.1319}"));
        View island = Trips.row(stops(directions), 1);
        // Row 1 now shows a ferry terminal before the island destination.
        assertTrue(StandIn.texts(island), StandIn.texts(island).startsWith("Tsawwassen ferry terminal To Butchart Gardens"));

        // The ferry icon opens a dialog of terminals. Choosing one and pressing the positive
        // button changes the itinerary.
        island.findViewById(R.id.ferryIcon).performClick();
        MaterialDialog ferries = (MaterialDialog) Maps.dialog();
        Trips.choose(ferries, "Horseshoe Bay ferry terminal");
        ferries.getActionButton(DialogAction.POSITIVE).performClick();
        Maps.idle(0);
        // The earlier route is dropped once a stop changes, and row 1 shows the newly chosen
        // terminal.
        assertFalse("the itinerary changed", directions.hasRoute());
        island = Trips.row(stops(directions), 1);
        assertTrue(StandIn.texts(island), StandIn.texts(island).startsWith("Horseshoe Bay ferry terminal To Butchart Gardens"));
    }

    @Test
    public void aRouteThatCannotBeMadeShowsTheScreensMessage() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // the itinerary of an earlier visit: two points out in the Pacific, where no road leads
        ItineraryV2 ocean = new ItineraryV2();
        // Two points far out in the ocean; both flags are false and each name is given twice.
        ocean.add(new AddressLocationV2(false, "Ocean A", "Ocean A", new LatLong(30.0, -140.0)));
        ocean.add(new AddressLocationV2(false, "Ocean B", "Ocean B", new LatLong(31.0, -141.0)));
        ((CurrentItineraryRepoV2) maps.getAAAMapsApplicationContext().getCurrentItineraryRepoV2()).setItinerary(maps, ocean);
        // The directions screen opens on the itinerary just stored in the repository.
        DirectionsItineraryFragmentV2 directions = openDirections(maps);
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog must be a MaterialDialog, still showing, with this title.
                // contentEquals compares the title's CharSequence as text.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && "Route not found".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
            }
        });
        // A failed route leaves the fragment with no route.
        assertFalse(directions.hasRoute());
    }

    @Test
    public void anItineraryWithoutStartOrDestinationShowsWhatIsMissing() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = openDirections(maps);
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        // With no stops at all the message asks for both a start and a destination.
        assertEquals("Please enter a start location and a destination.",
                ((MaterialDialog) Maps.dialog()).getContentView().getText().toString());
        // The first dialog is dismissed before the start is searched.
        Maps.dialog().dismiss();
        Trips.row(stops(directions), 0).findViewById(R.id.item).performClick();
        Trips.search(maps, "Stanley Park");
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        // With only the start set, the message asks for the destination alone.
        assertEquals("Please enter a destination.", ((MaterialDialog) Maps.dialog()).getContentView().getText().toString());
    }

    @Test
    public void routeOptionsAndADepartureDayGoIntoTheRoute() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = fromStanleyPark(maps, "Metropolis at Metrotown");

        directions.getView().findViewById(R.id.btnOptions).performClick();
        RouteOptionsFragmentV2 options = Maps.screen(maps, RouteOptionsFragmentV2.class);
        // Turns on avoid-highways and avoid-tolls and leaves ferries as they are; Done returns to
        // directions.
        options.getView().findViewById(R.id.switchAvoidHighwaysYes).performClick();
        options.getView().findViewById(R.id.switchAvoidTollsYes).performClick();
        options.getView().findViewById(R.id.routeOptionsDone).performClick();
        // The directions fragment is looked up again after Done, not reused from the earlier
        // reference.
        directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);

        directions.getView().findViewById(R.id.btnDepartureTime).performClick();
        Maps.idle(0);
        // Tomorrow is computed from now. Calendar.MONTH is zero-based, the same as the month the
        // date callback receives.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picked(maps, "departureDate", "mCallBack", DatePickerDialog.class, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        // The date picker's listener field is mCallBack and the time picker's is mCallback; each
        // is read by its exact name.
        picked(maps, "departureTime", "mCallback", RadialPickerLayout.class, 9, 30);

        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        directionsShown(directions);
        // Sets the expected departure time to 9:30 tomorrow; seconds and milliseconds keep their
        // values from now.
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        String request = Pages.lastRouteRequest;
        // The request must carry both avoid flags as true and ferries as false.
        assertTrue(request, request.contains("avoidHighways:true") && request.contains("avoidTolls:true") && request.contains("avoidFerries:false"));
        Matcher departure = Pattern.compile("departureTime:new Date\\((\\d+)\\)").matcher(request);
        assertTrue(request, departure.find());
        // Both sides are divided by 60000 and compared in whole minutes, so leftover seconds do
        // not matter. For example, 09:30:42.123 and 09:30:00.000 give the same minute count.
        assertEquals(tomorrow.getTimeInMillis() / 60000, Long.parseLong(departure.group(1)) / 60000);
    }

    /** The date or time picker the screen showed is set (its listener hears the member's choice). */
    private static void picked(final AAAMapsActivityV2 maps, final String tag, String listenerField, Class<?> first, int... values) throws Exception {
        // The picker is a platform fragment, found through getFragmentManager by its tag; the test
        // waits until it exists.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maps.getFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        Object picker = maps.getFragmentManager().findFragmentByTag(tag);
        // Reads the picker's listener from a private field by reflection.
        Field field = picker.getClass().getDeclaredField(listenerField);
        field.setAccessible(true);
        Object listener = field.get(picker);
        Object[] args = new Object[values.length + 1];
        // The first argument is the picker itself for the date dialog and null otherwise; the
        // values follow. For the date this gives (picker, year, month, day), 4 arguments; for the
        // time it gives (null, 9, 30), 3 arguments.
        args[0] = first == DatePickerDialog.class ? picker : null;
        for (int i = 0; i < values.length; i++) {
            args[i + 1] = values[i];
        }
        for (java.lang.reflect.Method method : listener.getClass().getDeclaredMethods()) {
            // Calls every declared listener method with that many parameters whose first parameter
            // type is the given class.
            if (method.getParameterTypes().length == args.length && method.getParameterTypes()[0] == first) {
                method.setAccessible(true);
                method.invoke(listener, args);
            }
        }
        // Runs what the listener posted, so the chosen value is on screen before the test goes on.
        Maps.idle(0);
    }

    /** The map the club app spots, with directions routed from Stanley Park to the airport. */
    private static DirectionsItineraryFragmentV2 routed(AAAMapsActivityV2 maps) throws Exception {
        // Searches Stanley Park to the airport, requests directions, and waits for the route.
        DirectionsItineraryFragmentV2 directions = fromStanleyPark(maps, "Vancouver International Airport");
        directions.getView().findViewById(R.id.btnGetDirections).performClick();
        directionsShown(directions);
        return directions;
    }

    @Test
    public void theRouteIsPrintedToAPdfOfItsStops() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = routed(maps);
        directions.getView().findViewById(R.id.btnPrint).performClick();
        final AAAMapsActivityV2 printing = maps;
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The print fragment is found by its tag in the support fragment manager once it
                // is shown.
                return printing.getSupportFragmentManager().findFragmentByTag(PrintFragmentV2.PRINT_FRAGMENT_TAG) != null;
            }
        });
        final PrintFragmentV2 print = (PrintFragmentV2) maps.getSupportFragmentManager().findFragmentByTag(PrintFragmentV2.PRINT_FRAGMENT_TAG);
        // on the phone's data network the screen warns first; the member goes on
        assertTrue(StandIn.texts(print.getView()), StandIn.texts(print.getView()).contains("over the cellular network"));
        // The positive button goes on past the warning, and the PDF download is queued.
        print.getView().findViewById(R.id.btnPositive).performClick();
        final DownloadManager downloads = (DownloadManager) maps.getSystemService(Context.DOWNLOAD_SERVICE);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the download service has at least one request.
                return shadowOf(downloads).getRequestCount() > 0;
            }
        });
        // The first row of the query gives the id of the queued download, and the shadow request
        // is looked up by that id.
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(
                enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertTrue(request.getUri().toString(), request.getUri().toString().startsWith("http://pdf-publishing.example/pdf/"));
        // Marks the download as finished, with 1000 of 1000 bytes, before the file's content is
        // fetched.
        request.setTotalSize(1000);
        request.setBytesSoFar(1000);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The fetched content must start with the PDF header and contain the lettered stops and
        // the city.
        String pdf = Pages.get(request.getUri().toString());
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf, pdf.contains("A. ") && pdf.contains("B. ") && pdf.contains("Vancouver"));
    }

    @Test
    public void aSharedRouteLinkOpensTheRouteInDirections() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = routed(maps);
        directions.getView().findViewById(R.id.btnShare).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] chooser = new Intent[1];
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sharing starts a chooser activity; the test polls until one has been started.
                chooser[0] = shadowOf(app).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        // The chooser wraps the real share intent in EXTRA_INTENT, and the link is its EXTRA_TEXT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://www.club.example/mapshare/?routeid="));
        // Ends this member's session before the link is opened afresh.
        Maps.finish();

        // a friend opens the link
        Maps.club(null, VANCOUVER);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AAAMapsActivityV2 friend = Maps.ready(Maps.started());
        // The link opens straight to the directions screen, which computes the shared route.
        final DirectionsItineraryFragmentV2 shared = Maps.screen(friend, DirectionsItineraryFragmentV2.class);
        String shown = directionsShown(shared);
        assertTrue(shown, shown.contains("Stanley Park") && shown.contains("Vancouver International Airport"));
    }

    @Test
    public void aShareThatCannotReachTheServerShowsItsErrorAndIsRetried() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        DirectionsItineraryFragmentV2 directions = routed(maps);
        // Routes are unreachable only for the share; the route itself was computed before this.
        Trips.routesReachable(false);
        directions.getView().findViewById(R.id.btnShare).performClick();
        // Trips.errorShown returns the sharing fragment once it shows its error.
        Fragment sharing = Trips.errorShown(maps, RouteSharingFragmentV2.ROUTE_SHARING_FRAGMENT_TAG);

        Trips.routesReachable(true);
        // With routes reachable again, the bottom-right button retries the share.
        sharing.getView().findViewById(R.id.btnBottomRight).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The retry counts as done once an activity, the share chooser, has been started.
                return shadowOf(app).getNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void aSharedRouteLinkThatCannotBeLoadedSaysSo() throws Exception {
        Maps.club(null, VANCOUVER);
        // Routes are unreachable before the link is opened, so loading the route fails.
        Trips.routesReachable(false);
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.club.example/mapshare/?routeid=1")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Maps.ready(Maps.started());
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure is reported by a toast with this text.
                return "The route could not be loaded.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void routeToAHotelIsDrawnOnTheMapAndItsManeuversListed() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        final AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // Gives the map a fix at VANCOUVER before the marker is tapped.
        Maps.fix(VANCOUVER);
        // Finds the lodging marker with this id and taps it, which shows the POI card.
        MarkerPoiItem hotel = Maps.marker(maps, "LODGING", "1001");
        Maps.map(maps).tapMarker(hotel.getMarker());
        final Fragment card = maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the card fragment is visible before using its directions button.
                return card.isVisible();
            }
        });
        card.getView().findViewById(R.id.btnDirections).performClick();
        // The directions button offers choices; "Route" opens the directions screen for this POI.
        Trips.choose(Maps.dialog(), "Route");

        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the directions page names the hotel.
                return StandIn.texts(directions.getView().findViewById(R.id.directionsPage)).contains("Harbourfront Hotel");
            }
        });
        String shown = StandIn.texts(directions.getView().findViewById(R.id.directionsPage));
        // The steps must include a "Head" maneuver and distances in kilometres, and the route must
        // be drawn on the map as at least one Polyline.
        assertTrue(shown, shown.contains("Head"));
        assertTrue(shown, shown.contains("Kilometers"));
        assertTrue(Maps.onMap(Maps.map(maps), Polyline.class) > 0);
    }
}
