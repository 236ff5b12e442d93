/*
 * Tests place search from the maps home menu. home() opens a session for K-273-1, starts the
 * activity and taps the search icon. A test then types or searches, and mapShows waits until the
 * menu is hidden and the map's card shows the place. The tests cover a search kept among the
 * recent searches after a new session, a query that matches nothing, and Done pressed on a query
 * cut back to two letters.
 */
package com.jalrazo.android.aaamapsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2.SearchFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandIn;

/** Searching a place from the maps home menu (Places, answered by the stand-in's Google handler), and recent searches. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @After
    public void tearDown() {
        Maps.finish();
    }

    private static AAAMapsActivityV2 home() throws Exception {
        Maps.club("K-273-1", Maps.VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        maps.findViewById(R.id.searchIcon2).performClick();
        // idle(0) lets the search screen come up before a test looks it up.
        Maps.idle(0);
        return maps;
    }

    /** The map, in front of the home menu, once its card shows this text. */
    private static void mapShows(final AAAMapsActivityV2 maps, final String text) throws Exception {
        final Fragment card = maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment);
        // The first callable gives the card's current texts for the failure message. The second is
        // the condition: menu container GONE, card visible, and its texts contain the place.
        Maps.waitFor("the map's card shows " + text + "; it shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(card.getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maps.findViewById(R.id.mainMenuContainer).getVisibility() == View.GONE
                        && card.isVisible() && StandIn.texts(card.getView()).contains(text);
            }
        });
    }

    @Test
    public void aSearchedPlaceIsShownOnTheMapAndKeptInTheRecentSearches() throws Exception {
        AAAMapsActivityV2 maps = home();
        Trips.search(maps, "Stanley Park");
        mapShows(maps, "Stanley Park");
        // Finishing and starting again makes the second home() a fresh activity. Any recent search
        // it lists must have been kept from the first session.
        Maps.finish();

        // next time, the search screen lists it first among the recent searches
        maps = home();
        SearchFragmentV2 search = Maps.screen(maps, SearchFragmentV2.class);
        assertEquals(maps.getString(R.string.recent_searches),
                ((TextView) search.getView().findViewById(R.id.listHeaderLabel)).getText().toString());
        ListView recent = (ListView) search.getView().findViewById(R.id.recentLocations);
        Trips.layout(recent.getRootView());
        assertTrue(recent.getAdapter().getCount() >= 1);
        // The adapter builds row 0 directly. Clicking it with position 0 must show the same place
        // on the map again.
        View first = recent.getAdapter().getView(0, null, recent);
        assertTrue(StandIn.texts(first), StandIn.texts(first).contains("Stanley Park"));
        recent.performItemClick(first, 0, 0);
        mapShows(maps, "Stanley Park");
    }

    @Test
    public void aSearchThatMatchesNothingSuggestsNothing() throws Exception {
        AAAMapsActivityV2 maps = home();
        SearchFragmentV2 search = Maps.screen(maps, SearchFragmentV2.class);
        ((EditText) search.getView().getRootView().findViewById(R.id.locationSearchBox)).setText("Qwxz Zzyzx");
        // Three seconds of idle time give the suggestion lookup time to answer. An empty adapter
        // still comes with the "best matches" header.
        Maps.idle(3000);
        ListView suggestions = (ListView) search.getView().findViewById(R.id.searchSuggestionsLocations);
        assertEquals(0, suggestions.getAdapter().getCount());
        assertEquals(maps.getString(R.string.best_matches),
                ((TextView) search.getView().findViewById(R.id.listHeaderLabel)).getText().toString());
        // the member is still searching: nothing was put on the map
        assertTrue(search.isAdded());
    }

    @Test
    public void doneOnAQueryCutToTwoLettersPutsNoEarlierSuggestionOnTheMap() throws Exception {
        AAAMapsActivityV2 maps = home();
        SearchFragmentV2 search = Maps.screen(maps, SearchFragmentV2.class);
        EditText box = (EditText) search.getView().getRootView().findViewById(R.id.locationSearchBox);
        box.setText("Stanley Park");
        final ListView suggestions = (ListView) search.getView().findViewById(R.id.searchSuggestionsLocations);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getAdapter().getCount() > 0;
            }
        });
        // the member deletes down to "St" (the recent searches show again) and presses Done
        box.setText("St");
        Maps.idle(0);
        // After Done on "St", the search fragment is still added and the box still enabled. No
        // earlier "Stanley Park" suggestion was taken onto the map.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Maps.idle(3000);
        assertTrue(search.isAdded());
        assertTrue(box.isEnabled());
    }
}
