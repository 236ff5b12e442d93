/*
 * Tests bookings and links from POI cards reached through a Vancouver travel guide. guideCard
 * opens the guides from the home menu, loads a tab of the TG-VAN guide, shows the POI list and
 * returns the row whose texts contain a name. browserTab then polls for the activity the SDK
 * starts next. The tests cover a hotel reservation for chosen dates, a car rental, a restaurant's
 * booking page, a hotel video in the player, and a repair shop's appointment page.
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.reservationsv2.HotelReservationFragmentV2_2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.travelguidesv2.TravelGuidesFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.youtubeplayerv2.YouTubePlayerActivityV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.controlsv2.daterangepicker.DatePickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import rangedatepicker.CalendarPickerView;

import standin.Pages;
import standin.StandIn;

/**
 * Bookings and links from POI cards: a hotel's reservation page for chosen dates, a Hertz rental, a restaurant's
 * booking page, a hotel's video, a repair shop's appointment page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

    @Before
    public void setUp() {
        Trips.freshFiles();
    }

    @After
    public void tearDown() {
        Maps.finish();
    }

    /** The page the SDK opened last in a browser tab (after its short notice, if any). */
    private static Intent browserTab(final Activity screen) throws Exception {
        // Each poll idles 500 ms, which can let a short notice pass first. It checks the
        // activity's started intents, then the application's, because a tab may be started from
        // either.
        final Intent[] started = new Intent[1];
        final Application app = RuntimeEnvironment.getApplication();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Maps.idle(500);
                started[0] = shadowOf(screen).getNextStartedActivity();
                if (started[0] == null) {
                    started[0] = shadowOf(app).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The card of this POI in the list of a Vancouver guide's tab (the guide opened from the SDK's home menu). */
    private static View guideCard(AAAMapsActivityV2 maps, String tab, final String name) throws Exception {
        maps.findViewById(R.id.travelGuidesSection).performClick();
        final TravelGuidesFragmentV2 guides = Maps.screen(maps, TravelGuidesFragmentV2.class);
        Maps.idle(100);
        // The guide's show-list button is pressed only once shown; it appears after the tab has
        // loaded.
        Pages.openTravelGuide((WebView) guides.getView().findViewById(R.id.travelGuidesWebView), "TG-VAN", tab);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guides.getView().findViewById(R.id.poiShowListBtn).isShown();
            }
        });
        guides.getView().findViewById(R.id.poiShowListBtn).performClick();
        final RecyclerView list = (RecyclerView) guides.getView().findViewById(R.id.travelGuidesPoiList);
        final View[] card = new View[1];
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows are scanned every poll, since the list fills in after the button is
                // pressed.
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    if (StandIn.texts(Trips.row(list, i)).contains(name)) {
                        card[0] = Trips.row(list, i);
                        return true;
                    }
                }
                return false;
            }
        });
        return card[0];
    }

    @Test
    public void aHotelOfAGuideIsBookedForTheChosenNights() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        guideCard(maps, "Must-Do", "Harbourfront Hotel").findViewById(R.id.hotelParentBar).performClick();

        HotelReservationFragmentV2_2 reservation = Maps.screen(maps, HotelReservationFragmentV2_2.class);
        reservation.getView().findViewById(R.id.checkInDateSelector).performClick();
        Maps.idle(0);
        DialogFragment dates = (DialogFragment) reservation.getFragmentManager().findFragmentByTag(DatePickerFragment.class.getSimpleName());
        CalendarPickerView calendar = (CalendarPickerView) dates.getDialog().findViewById(R.id.calendar_view);
        // Check-in is ten days ahead and check-out three nights later. Two selectDate calls on the
        // picker mark the range before Set confirms it.
        Calendar checkIn = Calendar.getInstance();
        checkIn.add(Calendar.DAY_OF_MONTH, 10);
        Calendar checkOut = (Calendar) checkIn.clone();
        checkOut.add(Calendar.DAY_OF_MONTH, 3);
        calendar.selectDate(checkIn.getTime());
        calendar.selectDate(checkOut.getTime());
        dates.getDialog().findViewById(R.id.setDateRange).performClick();
        Maps.idle(0);
        reservation.getView().findViewById(R.id.btnDone).performClick();

        Intent tab = browserTab(maps);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        String url = tab.getDataString();
        assertTrue(url, url.contains("://secure.rezserver.com/hotels/"));
        // The reservation URL carries the club's referral id SRC273 and the hotel id PCL1001.
        assertTrue(url, url.contains("refid=SRC273") && url.contains("hotel_id=PCL1001"));
        // Dates go into the URL as MM/dd/yyyy in US form. Either the raw text or its encoded form,
        // where each slash becomes %2F, is accepted.
        String checkInDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(checkIn.getTime());
        String checkOutDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(checkOut.getTime());
        assertTrue(url, url.contains(android.net.Uri.encode(checkInDay)) || url.contains(checkInDay));
        assertTrue(url, url.contains(android.net.Uri.encode(checkOutDay)) || url.contains(checkOutDay));
    }

    @Test
    public void aCarRentalOfAGuideIsBookedWithHertz() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        guideCard(maps, "Itineraries", "Hertz Downtown Vancouver").findViewById(R.id.hertzParentBar).performClick();
        String url = browserTab(maps).getDataString();
        // The rental link must carry location id 9101 and club 273.
        assertTrue(url, url.contains("9101") && url.contains("273"));
    }

    @Test
    public void aRestaurantOfAGuideIsBookedOnItsBookingPage() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        guideCard(maps, "Itineraries", "Robson Noodle House").findViewById(R.id.openTableParent).performClick();
        assertEquals("https://www.opentable.example/r/robson-noodle-house", browserTab(maps).getDataString());
    }

    @Test
    public void aHotelsVideoPlaysInThePlayer() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        guideCard(maps, "Itineraries", "Granville Inn").findViewById(R.id.youTubeLaunchIcon).performClick();
        Intent video = shadowOf(maps).getNextStartedActivity();
        assertEquals(YouTubePlayerActivityV2.class.getName(), video.getComponent().getClassName());
        // The player activity is built from the intent the tap started. Its view's texts must
        // contain the inn's video key.
        YouTubePlayerActivityV2 player = Robolectric.buildActivity(YouTubePlayerActivityV2.class, video).setup().get();
        assertTrue(StandIn.texts(player.findViewById(R.id.youtubePlayerView)), StandIn.texts(player.findViewById(R.id.youtubePlayerView)).contains("granvilleinn1"));
    }

    @Test
    public void aRepairShopsCardOpensItsAppointmentPage() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        guideCard(maps, "Itineraries", "Broadway Auto Repair").findViewById(R.id.hotelParentBar).performClick();
        // The repair shop's bar opens its appointment-only page for shop id 5001.
        assertEquals("https://www.autoclub.example/autorepair/shop/id-5001?appointmentonly=Y", browserTab(maps).getDataString());
    }
}
