/*
 * Tests browsing the map's POIs. spot() opens a session for a club with chosen categories, sets
 * the device fix and waits for a given marker. wider zooms out to bring in a farther POI, and
 * openList opens the tabbed lists. listShows then searches the view tree for the visible POI list
 * and waits until it shows a name, and names joins the row titles so tests can check their order.
 * The tests cover toggling a category in Discover, sorting, the fuel filter, an empty category,
 * the details page URL and a club's booking provider.
 */
package com.jalrazo.android.aaamapsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.categoryv2.CategoryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.moreinfov2.AAAMoreInfoFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.PoiTabListFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2.filtersv2.PoiCategoryListFilterFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandIn;

/** The map's POIs as the member browses them: Discover, the lists with sort and filter, details, booking. */
@RunWith(RobolectricTestRunner.class)
public class PoisTest {

    /**
     * Used both as the spotted place and as the device fix. Distances in the lists are measured
     * from here.
     */
    private static final LatLng HARBOURFRONT_HOTEL = new LatLng(49.2880, -123.1163);

    @After
    public void tearDown() {
        Maps.finish();
    }

    /** The map spotted on a place with these categories, once this POI (TYPE/id) of the server's answer is on it. */
    private static AAAMapsActivityV2 spot(String clubCode, LatLng at, String poi, String... categories) throws Exception {
        // The user key comes from the club code: club 273 gives K-273-1. Category toggles are
        // persisted so the selected categories stay on.
        Maps.club(clubCode, "K-" + clubCode + "-1", at).selectedCategories(categories)
                .persistSelectedCategoryToggleState(true).spot();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // the device's fix, which the lists measure distances from
        Maps.fix(at);
        // "LODGING/1001" is split into the type LODGING and the id 1001.
        Maps.marker(maps, poi.split("/")[0], poi.split("/")[1]);
        // the spotted place's card comes up once the first POIs are in
        Maps.idle(2000);
        return maps;
    }

    /** The POI list's page on screen, laid out, once it shows this text. */
    private static RecyclerView listShows(final PoiTabListFragmentV2 lists, final String text) throws Exception {
        // A one-element array lets the anonymous condition hand the found list back to this
        // method.
        final RecyclerView[] list = new RecyclerView[1];
        Maps.waitFor("the list shows " + text + "; it shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(lists.getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout runs before each search, so freshly bound rows count.
                Trips.layout(lists.getView().getRootView());
                list[0] = shownList(lists.getView());
                return list[0] != null && StandIn.texts(list[0]).contains(text);
            }
        });
        return list[0];
    }

    /**
     * A depth-first search for the first categoryPoiList that is VISIBLE and shown. Any subtree
     * not VISIBLE is skipped, so a tab page that is hidden is never returned. It returns null when
     * no such list exists yet, which listShows treats as not ready.
     */
    private static RecyclerView shownList(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView && view.getId() == R.id.categoryPoiList && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The names of the list's rows, top to bottom. */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Each title is followed by a newline, e.g. "Granville Inn\nHarbourfront Hotel\n", so
        // startsWith checks the order of the first rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(((android.widget.TextView) Trips.row(list, i).findViewById(R.id.txtTitle)).getText()).append('\n');
        }
        return names.toString();
    }

    /** The member zooms the map out a step around the place, and this POI (TYPE/id) comes on it. */
    private static void wider(AAAMapsActivityV2 maps, LatLng at, String poi) throws Exception {
        // Zoom 14 around the place widens the area the map loads POIs for.
        Maps.map(maps).userMoveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(at, 14f));
        Maps.marker(maps, poi.split("/")[0], poi.split("/")[1]);
    }

    private static PoiTabListFragmentV2 openList(AAAMapsActivityV2 maps) throws Exception {
        maps.findViewById(R.id.poiListButton).performClick();
        return Maps.screen(maps, PoiTabListFragmentV2.class);
    }

    /** A tap on a card, as the finger does it. */
    private static void tapCard(View card) {
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Maps.idle(0);
    }

    @Test
    public void discoverTurnsOnACategoryAndTheMapLoadsItsPois() throws Exception {
        AAAMapsActivityV2 maps = spot("273", HARBOURFRONT_HOTEL, "LODGING/1001", "CAT004");
        maps.findViewById(R.id.poiCategoryButton).performClick();
        CategoryFragmentV2 discover = Maps.screen(maps, CategoryFragmentV2.class);
        // The checkboxes are tagged with their category codes.
        CheckBox lodging = (CheckBox) discover.getView().findViewWithTag("CAT004");
        assertTrue("the categories on the map are checked", lodging.isChecked());
        CheckBox fuel = (CheckBox) discover.getView().findViewWithTag("CAT024");
        assertFalse(fuel.isChecked());
        fuel.performClick();
        discover.getView().findViewById(R.id.btnDone).performClick();
        // After Done, an EVCS marker must load for the newly turned-on fuel category CAT024, and
        // the repo lists it as on.
        Maps.marker(maps, "EVCS", "3003");
        assertTrue(maps.getAaaMapsController().getMapCategoriesRepo().getOnCategories().contains("CAT024"));
    }

    @Test
    public void theListOfACategorySortsByNameOrDistance() throws Exception {
        AAAMapsActivityV2 maps = spot("273", HARBOURFRONT_HOTEL, "LODGING/1001", "CAT004", "CAT002");
        wider(maps, HARBOURFRONT_HOTEL, "LODGING/1002");
        PoiTabListFragmentV2 lists = openList(maps);
        RecyclerView hotels = listShows(lists, "Granville Inn");

        Toolbar toolbar = (Toolbar) lists.getView().findViewById(R.id.toolbarHeader);
        toolbar.getMenu().performIdentifierAction(R.id.rightMenuButton1, 0);
        // With the fix at the Harbourfront Hotel, option 1 puts Harbourfront ahead of Granville,
        // as distance would. Option 0 then puts Granville first, as alphabetical name order would.
        Trips.choose(Maps.dialog(), maps.getResources().getStringArray(R.array.sort_list_no_fuel_v2)[1]);
        hotels = listShows(lists, "Granville Inn");
        assertTrue(names(hotels), names(hotels).startsWith("Harbourfront Hotel\nGranville Inn\n"));

        toolbar.getMenu().performIdentifierAction(R.id.rightMenuButton1, 0);
        Trips.choose(Maps.dialog(), maps.getResources().getStringArray(R.array.sort_list_no_fuel_v2)[0]);
        hotels = listShows(lists, "Granville Inn");
        assertTrue(names(hotels), names(hotels).startsWith("Granville Inn\nHarbourfront Hotel\n"));
    }

    @Test
    public void theFuelListFiltersElectricStations() throws Exception {
        LatLng robsonStreet = new LatLng(49.2855, -123.1180);
        AAAMapsActivityV2 maps = spot("273", robsonStreet, "EVCS/3003", "CAT024");
        wider(maps, robsonStreet, "GAS/3001");
        PoiTabListFragmentV2 lists = openList(maps);
        RecyclerView fuel = listShows(lists, "Downtown Fuel");
        // Before filtering, the fuel list holds both the gas station and the EV charger.
        assertTrue(names(fuel), names(fuel).contains("Harbour EV Charging"));

        lists.getView().findViewById(R.id.categoryFilters).performClick();
        PoiCategoryListFilterFragmentV2 filter = Maps.screen(maps, PoiCategoryListFilterFragmentV2.class);
        // With the electric-stations filter applied, the list must hold only the charger: exactly
        // "Harbour EV Charging\n".
        filter.getView().findViewById(R.id.filterElectricStations).performClick();
        filter.getView().findViewById(R.id.btnApplyFilter).performClick();
        Maps.screen(maps, PoiTabListFragmentV2.class);
        fuel = listShows(lists, "Harbour EV Charging");
        assertEquals("Harbour EV Charging\n", names(fuel));
    }

    @Test
    public void aCategoryWithNothingInTheAreaSaysSo() throws Exception {
        AAAMapsActivityV2 maps = spot("273", HARBOURFRONT_HOTEL, "LODGING/1001", "CAT004", "CAT012");
        PoiTabListFragmentV2 lists = openList(maps);
        listShows(lists, "Harbourfront Hotel");
        String shown = StandIn.texts(lists.getView());
        // CAT012 has no POI near the hotel. Its section shows the camping label followed on the
        // next line by the "none in this area" text.
        assertTrue(shown, shown.contains(maps.getString(R.string.menu_camping) + "\n" + maps.getString(R.string.none_in_this_area)));
    }

    @Test
    public void aTapOnAListedPoiOpensItsDetailsPage() throws Exception {
        AAAMapsActivityV2 maps = spot("273", HARBOURFRONT_HOTEL, "LODGING/1001", "CAT004");
        PoiTabListFragmentV2 lists = openList(maps);
        RecyclerView hotels = listShows(lists, "Harbourfront Hotel");
        // Taps whichever of the first two rows is the Harbourfront Hotel, since the order depends
        // on sorting.
        int row = names(hotels).startsWith("Harbourfront Hotel") ? 0 : 1;
        tapCard(Trips.row(hotels, row).findViewById(R.id.parentCardLayout));

        AAAMoreInfoFragmentV2 details = Maps.screen(maps, AAAMoreInfoFragmentV2.class);
        WebView page = (WebView) details.getView().findViewById(R.id.detailsWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The details web view loads a URL carrying the POI's type, its id 1001 and the club 273.
        assertTrue(url, url.contains("detailtype=LODGING") && url.contains("id=1001") && url.contains("club=273"));
    }

    @Test
    public void theClubsBookingProviderBooksAHotelFromItsCard() throws Exception {
        // club 272 books through its travel site (TST), on the domain the booking server gives
        AAAMapsActivityV2 maps = spot("272", HARBOURFRONT_HOTEL, "LODGING/1001", "CAT004");
        // For club 272 the booking provider becomes TST and the domain booking.example. The card's
        // hotel bar is used only once it is shown.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "TST".equals(BookingService.getProvider());
            }
        });
        assertEquals("booking.example", BookingService.getDomain());

        final View card = maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment).getView();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View book = card.findViewById(R.id.hotelParentBar);
                return book != null && book.isShown();
            }
        });
        card.findViewById(R.id.hotelParentBar).performClick();
        HotelReservationFragmentV2_2 reservation = Maps.screen(maps, HotelReservationFragmentV2_2.class);
        reservation.getView().findViewById(R.id.btnDone).performClick();
        Maps.idle(100);
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started activities without data are skipped until one carries the booking URL, which
        // must point at the TripTik search for property 1001.
        while (tab != null && tab.getData() == null) {
            tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        String url = tab != null ? tab.getDataString() : null;
        assertTrue(url, url != null && url.startsWith("https://booking.example/hotel/TripTikSearch?") && url.contains("propID=1001"));
    }
}
