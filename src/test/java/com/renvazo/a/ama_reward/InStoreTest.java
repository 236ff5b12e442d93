/*
 * Drives the rewards screen's in-store and near-me tabs under Robolectric and checks what they
 * show: offer counts and titles, an offer's locations, the postal-code popup, the map's camera and
 * the filter and address search. Each test starts from Rewards.rewards, with the device's GPS at
 * OTTAWA or switched off. tab and shows are shared with OnlineOffersTest. tab taps a tab through
 * Rewards.tab, which holds the back end's main-thread answers for 600 ms, then advances the looper
 * 600 ms so they land and waits for the count. Rows are read from views the adapter builds afresh.
 * Every activity a test opens is torn down afterwards by Rewards.finish.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.core.fragments.NearMeFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandIn;

/** In-store and near-me offers around the device or a postal code, as a list, on the map and by location. */
@RunWith(RobolectricTestRunner.class)
public class InStoreTest {

    /**
     * Each activity built through Rewards.open is paused, stopped and destroyed, and the
     * controller list is emptied, so the next test starts without this test's screens.
     */
    @After
    public void tearDown() {
        Rewards.finish();
    }

    /** The tab's screen once its location is read (500 ms after it opens) and its first search has answered. */
    static <T extends InStoreFragment> T tab(RewardActivity rewards, int tab, Class<T> type, String count) throws Exception {
        // Rewards.tab sets the release time for answers to the current uptime plus 600 ms before
        // tapping, so the main-thread scheduler keeps every answer queued until then.
        Rewards.tab(rewards, tab);
        // Polls until the fragment in tab_content is of the requested type, and throws
        // AssertionError after 15 s.
        T screen = Rewards.screen(rewards, type);
        // Moving the looper clock 600 ms passes both the 500 ms location read and the 600 ms
        // answer hold. Plain idling leaves the clock where it is, and the answers would stay
        // queued.
        Rewards.idle(600);
        // The count text must match exactly, e.g. "Showing 13 offers".
        shows(screen, count);
        return screen;
    }

    static void shows(final InStoreFragment screen, final String count) throws Exception {
        // Rewards.waitFor idles the main looper before each check and sleeps 20 ms between checks.
        // This version does not check getView for null, so a fragment without a view makes the
        // call throw, and waitFor passes the exception straight out.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) screen.getView().findViewById(R.id.list_count)).getText().toString());
            }
        });
    }

    /**
     * Passing null as convertView makes the adapter build a new row for that position, so the
     * title comes from the adapter's data even when the row is off screen or the list was never
     * laid out.
     */
    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.offer_title)).getText().toString();
    }

    @Test
    public void inStoreListsTheOffersWithin25KmNearestFirst() throws Exception {
        // Around OTTAWA the first in-store search answers 13 offers. Nearest first puts Aurora Car
        // Rental at index 0 and Northern Outfitters at the last index, 12.
        InStoreFragment inStore = tab(Rewards.rewards(OTTAWA), R.id.tab_inStore, InStoreFragment.class, "Showing 13 offers");
        ListView list = (ListView) inStore.getView().findViewById(R.id.instore_offer_list);
        assertEquals("Aurora Car Rental", title(list, 0));
        assertEquals("Northern Outfitters", title(list, 12));
    }

    @Test
    public void nearMeListsTheOffersWithin5Km() throws Exception {
        // Near me answers 8 offers, so Birch Grill at index 7 is the last one.
        NearMeFragment nearMe = tab(Rewards.rewards(OTTAWA), R.id.tab_nearMe, NearMeFragment.class, "Showing 8 offers");
        ListView list = (ListView) nearMe.getView().findViewById(R.id.instore_offer_list);
        assertEquals("Birch Grill", title(list, 7));
    }

    @Test
    public void allLocationsOfAnOfferAreListedWithTheirDistance() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        InStoreFragment inStore = tab(rewards, R.id.tab_inStore, InStoreFragment.class, "Showing 13 offers");
        ListView list = (ListView) inStore.getView().findViewById(R.id.instore_offer_list);
        // The click goes to the view-all-locations link inside a freshly built third row (position
        // 2). Its handler is bound by the adapter, so the click opens the details screen without a
        // laid-out list.
        list.getAdapter().getView(2, null, list).findViewById(R.id.view_all_locations).performClick();
        final OfferDetailsWithMapFragment details = Rewards.screen(rewards, OfferDetailsWithMapFragment.class);
        final ListView pois = (ListView) details.getView().findViewById(R.id.pois);
        // The locations list fills after its own answer, so the test polls until exactly 2 rows
        // are there.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pois.getAdapter().getCount() == 2;
            }
        });
        // The texts of both rows are joined, so the checks hold whichever order the two locations
        // come in. Each assertion gets the joined text as its message, so a failure prints it.
        String shown = StandIn.texts(pois.getAdapter().getView(0, null, pois)) + StandIn.texts(pois.getAdapter().getView(1, null, pois));
        assertTrue(shown, shown.contains("150 Elgin St, Ottawa, ON, K2P 1L4"));
        assertTrue(shown, shown.contains("0.33 KM"));
        assertTrue(shown, shown.contains("50 Rideau St"));
    }

    @Test
    public void withoutLocationAPostalCodeIsAskedAndChecked() throws Exception {
        // A null place disables the GPS provider and simulates no fix, so the in-store tab must
        // ask for a postal code.
        RewardActivity rewards = Rewards.rewards(null);
        // Tapped directly rather than through Rewards.tab, so the answer hold set up at the fresh
        // start (0) stays and nothing is delayed.
        rewards.findViewById(R.id.tab_inStore).performClick();
        Rewards.screen(rewards, InStoreFragment.class);
        // Waits for the latest showing dialog that contains the postal-code field.
        Dialog popup = Rewards.popup(R.id.location_postal_code);
        EditText postalCode = (EditText) popup.findViewById(R.id.location_postal_code);
        postalCode.setText("");
        popup.findViewById(R.id.location_continue).performClick();
        // Waits until the latest dialog is a MessageDialog and is showing.
        Dialog message = Rewards.message();
        assertTrue(Rewards.texts(message).contains("Please enter your postal code."));
        // press searches the dialog's view tree for a Button whose text equals "Dismiss", and
        // throws AssertionError if there is none.
        Rewards.press(message, "Dismiss");
        // A five-digit number is refused with a different message from the empty case.
        postalCode.setText("12345");
        popup.findViewById(R.id.location_continue).performClick();
        message = Rewards.message();
        assertTrue(Rewards.texts(message).contains("Please enter a valid postal code."));
        // After the refusal the popup's field is still visible, so another code can be entered.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.location_postal_code).getVisibility());
    }

    @Test
    public void mapFitsTheLocationsOfAKeywordSearch() throws Exception {
        final InStoreFragment inStore = tab(Rewards.rewards(OTTAWA), R.id.tab_inStore, InStoreFragment.class, "Showing 13 offers");
        View view = inStore.getView();
        // There are 20 locations for 13 offers because one offer can have several locations, as
        // the two-location offer above shows.
        assertEquals("20 locations found", ((TextView) view.findViewById(R.id.map_category_result)).getText().toString());
        // map_callOut switches to the map: the map view becomes VISIBLE and the list view GONE.
        view.findViewById(R.id.map_callOut).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.map_model_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.list_model_view).getVisibility());
        AutoCompleteTextView keyword = (AutoCompleteTextView) view.findViewById(R.id.search_view);
        keyword.setText("movie");
        // Runs the editor action as the keyboard's search key does.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(inStore, "Showing 2 offers");
        assertEquals("4 locations found", ((TextView) view.findViewById(R.id.map_category_result)).getText().toString());
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The camera moves after the answers arrive, so its target is polled until it
                // falls within latitude 45.344 to 45.426 and longitude -75.726 to -75.692.
                LatLng centre = inStore.map.getCameraPosition().target;
                return centre.latitude > 45.344 && centre.latitude < 45.426 && centre.longitude > -75.726 && centre.longitude < -75.692;
            }
        });
    }

    @Test
    public void aPostalCodeSearchesAroundIt() throws Exception {
        RewardActivity rewards = Rewards.rewards(null);
        rewards.findViewById(R.id.tab_inStore).performClick();
        InStoreFragment inStore = Rewards.screen(rewards, InStoreFragment.class);
        Dialog popup = Rewards.popup(R.id.location_postal_code);
        ((EditText) popup.findViewById(R.id.location_postal_code)).setText("M5H2N2");
        // The code is accepted, and the search around it answers 4 offers, in the order checked
        // below.
        popup.findViewById(R.id.location_continue).performClick();
        shows(inStore, "Showing 4 offers");
        ListView list = (ListView) inStore.getView().findViewById(R.id.instore_offer_list);
        assertEquals("Aurora Car Rental", title(list, 0));
        assertEquals("Northern Outfitters", title(list, 2));
        assertEquals("Trillium Inns", title(list, 3));
    }

    @Test
    public void filterRadiusAndAddressMoveTheSearch() throws Exception {
        InStoreFragment inStore = tab(Rewards.rewards(OTTAWA), R.id.tab_inStore, InStoreFragment.class, "Showing 13 offers");
        // Opens the filter popup. The next line waits for the dialog that holds the seek bar.
        inStore.getView().findViewById(R.id.filter).performClick();
        Dialog filter = Rewards.popup(R.id.seekBar);
        ((SeekBar) filter.findViewById(R.id.seekBar)).setProgress(5);
        // Setting progress 5 and applying narrows the 13 offers to 8, the same count as the
        // near-me tab.
        filter.findViewById(R.id.apply).performClick();
        shows(inStore, "Showing 8 offers");
        AutoCompleteTextView address = (AutoCompleteTextView) inStore.getView().findViewById(R.id.search_address_view);
        address.setText("CN Tower");
        // Searching the address moves the search there, and the count drops to 3 with Aurora Car
        // Rental first.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(inStore, "Showing 3 offers");
        ListView list = (ListView) inStore.getView().findViewById(R.id.instore_offer_list);
        assertEquals("Aurora Car Rental", title(list, 0));
    }

    @Test
    public void leavingNearMeAtOnceIsSafe() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        // Rewards.tab holds the near-me answers for 600 ms. Switching to online before they are
        // released leaves them due for a screen that is gone.
        Rewards.tab(rewards, R.id.tab_nearMe);
        Rewards.screen(rewards, NearMeFragment.class);
        Rewards.tab(rewards, R.id.tab_onLine);
        OnlineFragment online = Rewards.screen(rewards, OnlineFragment.class);
        // Advancing 600 ms releases the held answers. The test passes if online still reaches its
        // first page of 20 without a crash.
        Rewards.idle(600);
        OnlineOffersTest.shows(online, "Showing 20 offers");
    }
}
