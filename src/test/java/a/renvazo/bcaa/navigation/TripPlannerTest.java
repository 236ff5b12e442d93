/*
 * Drives the trip planner of the club app under Robolectric, with Globals.UseAAAMaps off, and
 * checks POI details and photos, directions and spoken steps, a swipe on the route cards, saving a
 * trip, an empty search and the cheapest-gas list. Each test starts from setUp's signed-in member
 * with a GPS fix and reaches the planner through planner() or hotelDetails(), which tap Home's
 * dynamic buttons in order. Searches and page loads finish asynchronously, so the helpers poll
 * with ClubApp.waitFor instead of asserting at once. Results are read from static fields such as
 * TabController.mapType and MapTools.routeDTO. The one test that changes
 * CategoryTabsTools.triptikSelect restores it in a finally block.
 */
package a.renvazo.bcaa.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.roadside.RoadsideTest;
import a.renvazo.model.POI;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.tools.CategoryTabsTools;
import a.renvazo.org.tools.Globals;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.concurrent.Callable;

/** The in-app trip planner (the maps SDK turned off): POI search on the map and list, details, directions, route, trips. */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerTest {

	/**
	 * Home activity of the member that setUp signs in; every test starts its navigation from it.
	 */
	private Home home;

	@Before
	public void setUp() throws Exception {
		// Called before the sign-in and GPS fix below, so both start from ClubApp's fresh state.
		ClubApp.fresh();
		home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		// Reuses RoadsideTest's helper, which gives the location service a fix at the coordinates
		// that helper sets.
		RoadsideTest.gpsFix();
		// Static flag, so it stays false for any later code in the same JVM until something sets
		// it again.
		Globals.UseAAAMaps = false;
	}

	@Test
	public void aPlaceOnTheMapGivesItsDetailsPhotosAndASpokenRoute() throws Exception {
		// Returns the planner already showing the hotel's details.
		TabController planner = hotelDetails();

		final LinearLayout strip = (LinearLayout) planner.findViewById(R.id.map_detail_img_strip);
		// The photo strip fills only after the details arrive, so the test polls until it has at
		// least one thumbnail before clicking the first.
		ClubApp.waitFor("the photo strip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return strip.getChildCount() > 0;
			}
		});
		strip.getChildAt(0).performClick();
		ClubApp.idle();
		// The slideshow opens as the first child of webViewLayout; the WebView shadow records the
		// last URL loaded, which must carry the slideshow type parameter.
		WebView photos = (WebView) ((LinearLayout) planner.findViewById(R.id.webViewLayout)).getChildAt(0);
		assertTrue(shadowOf(photos).getLastLoadedUrl().contains("type=slideshow"));
		// Back leaves the slideshow, so the directions button of the details is reachable again.
		planner.clickBackKey();
		ClubApp.idle();

		ClubApp.click(planner, R.id.map_detail_directions);
		waitShown(planner, R.id.navigation_directions_distance_layout);
		// routeDTO is static, so the destination of the route just computed can be read from it
		// directly.
		assertEquals("1133 W Hastings St", MapTools.routeDTO.getEndLocationName());
		ListView steps = (ListView) planner.findViewById(R.id.navigation_directions_list);
		// The list shows one row more than the route has steps: for example, 7 steps give an
		// adapter count of 8.
		assertEquals(MapTools.routeDTO.getListSteps().size() + 1, steps.getAdapter().getCount());

		ClubApp.click(planner, R.id.navigation_directions_start);
		waitShown(planner, R.id.route_help_box);
		ClubApp.click(planner, R.id.route_voice);
		// Robolectric does not call the TextToSpeech init listener by itself, so the test fires it
		// with SUCCESS. The spoken text must then equal step 0's instruction.
		TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(MapTools.routeDTO.getListSteps().get(0).getStepInstruction(), shadowOf(voice).getLastSpokenText());
	}

	@Test
	public void aSwipeBackOnTheRoutesSummaryCardKeepsIt() throws Exception {
		// Follows the same path as the first test, up to the route's help box.
		TabController planner = hotelDetails();
		ClubApp.click(planner, R.id.map_detail_directions);
		waitShown(planner, R.id.navigation_directions_distance_layout);
		ClubApp.click(planner, R.id.navigation_directions_start);
		waitShown(planner, R.id.route_help_box);

		// a left-to-right swipe over the summary card
		ViewFlipper cards = (ViewFlipper) planner.findViewById(R.id.route_directions);
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A down at
		// x=100 and an up at x=300, both at y=10, make a 200-pixel drag to the right.
		cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));
		ClubApp.idle();
		// The flipper must still show child 0, the card it showed before the swipe.
		assertEquals(0, cards.getDisplayedChild());
	}

	@Test
	public void aSearchedPlaceEndsATripThatIsSavedAndListed() throws Exception {
		TabController planner = planner();
		ClubApp.click(planner, R.id.tab_directions);
		// The destination field opens the search box; onEditorAction with IME_ACTION_SEARCH
		// submits it as the keyboard's search key would.
		ClubApp.click(planner, R.id.navigation_directions_to);
		EditText search = (EditText) planner.findViewById(R.id.map_search);
		search.setText("Stanley Park");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// pick matches rows by contained text, so the postal-code line is enough to choose the
		// result.
		RoadsideTest.pick(planner, R.id.map_search_list, "Vancouver, BC V6G 1Z4");
		waitShown(planner, R.id.navigation_directions_distance_layout);
		// The destination's shown name has ", Canada" after the text of the row that was picked.
		assertEquals("Vancouver, BC V6G 1Z4, Canada", RoadsideTest.text(planner, R.id.navigation_directions_to_name));

		ClubApp.click(planner, R.id.navigation_directions_save);
		EditText title = (EditText) planner.findViewById(R.id.map_save_title);
		String name = title.getText().toString();
		// The title is pre-filled as the current-location string, then " to ", then the
		// destination's name. The test keeps it unchanged so it can find the saved trip by it.
		assertEquals(planner.getString(R.string.TXT_STR_TT_CURRENT_LOC) + " to Vancouver, BC V6G 1Z4, Canada", name);
		ClubApp.click(planner, R.id.map_save);
		ClubApp.click(planner, R.id.navigation_directions_edit);
		ClubApp.click(planner, R.id.navigation_edit_my_trip);
		ListView trips = (ListView) planner.findViewById(R.id.map_trips_list);
		// Exactly one trip is expected. Each adapter item is a String[] whose element 0 is the
		// trip's title.
		assertEquals(1, trips.getAdapter().getCount());
		assertEquals(name, ((String[]) trips.getAdapter().getItem(0))[0]);
	}

	@Test
	public void aSearchWithNoTextLeavesNoProgressBarShowing() throws Exception {
		TabController planner = planner();
		ClubApp.click(planner, R.id.tab_directions);
		ClubApp.click(planner, R.id.navigation_directions_to);
		((EditText) planner.findViewById(R.id.map_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Lets pending work run before the progress-bar check, so a bar left showing by an
		// unfinished search would be seen.
		ClubApp.settle();
		assertFalse("a progress bar shows", ClubApp.progressBarShows());
	}

	@Test
	public void theCheapestGasButtonListsStationsByPriceOrByName() throws Exception {
		RoadsideTest.tap(home, "Cheapest gas nearby");
		// The gas button opens the planner directly in cheapest-gas mode, which the static mapType
		// confirms.
		final TabController planner = (TabController) ClubApp.next(home);
		assertEquals(TabController.TYPE_FIND_CHEAPEST_GAS_STATION, TabController.mapType);
		// Waits until the map's category search has placed this station with a marker.
		poi("GAS", "Shell Hornby");
		ClubApp.click(planner, R.id.tab_list);
		final ListView list = (ListView) planner.findViewById(R.id.map_list_poi);
		ClubApp.waitFor("the stations", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list fills only after the search returns; the test waits for at least 4
				// rows.
				return list.getAdapter() != null && list.getAdapter().getCount() >= 4;
			}
		});
		List<String> rows = ClubApp.texts(list);
		// The station's name must be the second of the list's texts (index 1), not the first. The
		// row texts are printed if the check fails.
		assertEquals(rows.toString(), 1, rows.indexOf("Shell Hornby"));
		// Html.fromHtml drops the small tag, leaving the plain text the price row shows.
		assertTrue(rows.contains(Html.fromHtml("$1.799<small> / litre</small>").toString()));
		// The category list itself must hold the three stations in this order.
		List<POI> stations = CategoryTabsTools.getCategory("GAS", false);
		assertEquals("Shell Hornby", stations.get(0).getName());
		assertEquals("Esso Robson", stations.get(1).getName());
		assertEquals("Chevron Burrard", stations.get(2).getName());

		ClubApp.click(planner, R.id.tab_more);
		// The settings' name option changes the sort; the list tab is opened again to see it.
		ClubApp.click(planner, R.id.settings_name);
		ClubApp.click(planner, R.id.tab_list);
		final ListView byName = (ListView) planner.findViewById(R.id.map_list_poi);
		ClubApp.waitFor("the stations by name", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> shown = ClubApp.texts(byName);
				// Sorted by name, the list must start with the station whose name comes first
				// alphabetically, and the other name must appear after it.
				return !shown.isEmpty() && shown.get(0).equals("Chevron Burrard") && shown.indexOf("Esso Robson") > 0;
			}
		});
	}

	@Test
	public void theGasMapFindsStationsWhenThePlannersCategoriesAreAllOff() throws Exception {
		// triptikSelect is static. A copy is kept here and written back in finally, even if an
		// assertion fails.
		boolean[] chosen = CategoryTabsTools.triptikSelect.clone();
		try {
			TabController planner = planner();
			// Waits for the planner's own search to place the hotel before the categories are
			// toggled.
			poi("LODGING", "Harbourside Hotel");
			// every category the planner shows turned off, then the gas map (its own selection)
			for (int id : new int[] { R.id.map_category_lodging, R.id.map_category_restaurant, R.id.map_category_gas, R.id.map_category_caa }) {
				// Each click toggles one category off, so all four the planner shows end up
				// unselected.
				ClubApp.click(planner, id);
			}
			// Clears the planner's results, so the station found next can only come from the gas
			// map's own search.
			CategoryTabsTools.pois.clear();
			RoadsideTest.tap(home, "Cheapest gas nearby");
			ClubApp.next(home);
			poi("GAS", "Shell Hornby");
		} finally {
			// the planner's selection lives on in this JVM: back to what the other tests start from
			System.arraycopy(chosen, 0, CategoryTabsTools.triptikSelect, 0, chosen.length);
		}
	}

	/** Home's "Travel and TripTik", then the landing page's "Plan a trip": the trip planner on its map tab. */
	/** The planner showing the details of the hotel tapped on its map. */
	private TabController hotelDetails() throws Exception {
		// Opens the trip planner, then waits for the hotel's marker.
		TabController planner = planner();
		POI hotel = poi("LODGING", "Harbourside Hotel");
		// Tapping the marker and then its info window opens the details; the info window needs the
		// marker tapped first.
		NavigationMap.map.tapMarker(hotel.getMarker());
		NavigationMap.map.tapInfoWindow(hotel.getMarker());
		ClubApp.idle();
		// The hotel's description appearing marks the details as loaded.
		waitForText(planner, "Modern rooms with harbour views, steps from the seawall.");
		return planner;
	}

	private TabController planner() throws Exception {
		RoadsideTest.tap(home, "Travel and TripTik");
		// ClubApp.next returns the activity started from the one it is given.
		Activity landing = ClubApp.next(home);
		RoadsideTest.tap(landing, "Plan a trip");
		Activity planner = ClubApp.next(landing);
		// Confirms the landing page opened the planner in trip mode, not in another map type.
		assertEquals(TabController.TYPE_TRIP_TIK, TabController.mapType);
		return (TabController) planner;
	}

	/** Waits for the map's search to have found the POI, and returns it. */
	private static POI poi(final String category, final String name) throws Exception {
		// One-element array, so the anonymous Callable can hand back the result; a captured local
		// must be final.
		final POI[] found = new POI[1];
		ClubApp.waitFor(name + " on the map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (POI poi : CategoryTabsTools.getCategory(category, false)) {
					// A POI counts only once it has a marker, so callers can tap it at once. If
					// several POIs share the name, the last one with a marker is kept.
					if (poi.getName().equals(name) && poi.getMarker() != null) {
						found[0] = poi;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static void waitForText(final Activity screen, final String text) throws Exception {
		ClubApp.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True once any text on the screen equals the expected text.
				return ClubApp.texts(screen).contains(text);
			}
		});
	}

	private static void waitShown(final Activity screen, final int id) throws Exception {
		ClubApp.waitFor("view shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = screen.findViewById(id);
				// isShown also needs every ancestor to be visible. A null view, before the layout
				// holds it, counts as not shown instead of throwing.
				return view != null && view.isShown();
			}
		});
	}
}
