/*
 * Robolectric tests of the maps home menu as a club session opens it, each for a customer key and
 * a location. openAt opens the session, waits for the maps activity and checks that the home menu
 * is showing. Tests then click views by id through tap and read results through text,
 * StandIn.texts or showsMessage, which polls the whole window for a string resource. tearDown
 * finishes the session and restores the default locale, so onboarding, settings and language
 * changes made in one test are not carried into the next by this class.
 */
package com.jalrazo.android.aaamapsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import a.renvazo.bcaa.AAAMapsActivityV2HostToolbar;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hotelsv2.HotelsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesMyTripsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.restaurantsv2.RestaurantsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.settingsv2.SettingsFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.onboardingV2.mainmap.OnBoarding_MainMapFragment_Pager;
import com.jalrazo.android.aaamapsv2.onboardingV2.mainmenu.OnBoarding_MainMenuFragment_Pager;
import com.jalrazo.android.common.model.User;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandIn;

/** The maps home menu as the club app opens it: near-me lists, their messages, onboarding, settings, login. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** Whitehorse, Yukon: no POIs near, and the stand-in's Finder engine is down there. */
    private static final LatLng WHITEHORSE = new LatLng(60.7212, -135.0568);
    /** St. John's, Newfoundland: the Finder works, but none of its POIs are within reach. */
    private static final LatLng ST_JOHNS = new LatLng(47.5615, -52.7126);

    @After
    public void tearDown() {
        Maps.finish();
        // Puts the default locale back to US, so a locale changed while a test switches languages
        // does not reach later tests that compare English text.
        Locale.setDefault(Locale.US);
    }

    /**
     * custKey may be null, which opens the session as a guest (see the login test); the visibility
     * assertion means every caller starts from the home menu.
     */
    private static AAAMapsActivityV2 openAt(String custKey, LatLng at) throws Exception {
        Maps.club(custKey, at).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.mainMenuContainer).getVisibility());
        return maps;
    }

    /**
     * Maps.idle(0) follows the click, so work the click posted has run before the caller checks
     * the screen.
     */
    private static void tap(AAAMapsActivityV2 maps, int id) {
        maps.findViewById(id).performClick();
        Maps.idle(0);
    }

    private static String text(Activity maps, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    /** The screen's snackbar, once it shows this message. */
    private static void showsMessage(final AAAMapsActivityV2 maps, final int message) throws Exception {
        // The first callable supplies the screen's text for the failure message, and the second is
        // the condition; reading from the decor view covers the whole window, so a snackbar
        // outside the content view is found.
        Maps.waitFor("the screen shows \"" + maps.getString(message) + "\"; it shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(maps.getWindow().getDecorView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.texts(maps.getWindow().getDecorView()).contains(maps.getString(message));
            }
        });
    }

    @Test
    public void openShowsTheHomeMenuWithTheCityAndItsOnboardingOnlyTheFirstTime() throws Exception {
        final AAAMapsActivityV2 maps = openAt("K-273-1", Maps.VANCOUVER);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(maps, R.id.cityName).equals("Vancouver (BC)");
            }
        });
        // On the first open, the onboarding container holds the home menu's pager.
        Fragment onboarding = maps.getSupportFragmentManager().findFragmentById(R.id.onboardingFragmentContainer);
        assertTrue(onboarding instanceof OnBoarding_MainMenuFragment_Pager);
        // The session is finished and reopened with the same key, so the null check below passes
        // only if the seen onboarding outlives the finished session.
        Maps.finish();

        AAAMapsActivityV2 again = openAt("K-273-1", Maps.VANCOUVER);
        // Waits 1000 ms so any onboarding has had time to appear before asserting that none did.
        Maps.idle(1000);
        assertNull(again.getSupportFragmentManager().findFragmentById(R.id.onboardingFragmentContainer));
    }

    @Test
    public void theMapTileShowsTheMapWithItsOwnOnboarding() throws Exception {
        // the home menu's help was seen on the first visit
        openAt("K-273-1", Maps.VANCOUVER);
        Maps.finish();
        final AAAMapsActivityV2 again = openAt("K-273-1", Maps.VANCOUVER);
        tap(again, R.id.mapSection);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapping the map tile hides the home menu container completely (GONE), not just
                // INVISIBLE.
                return again.findViewById(R.id.mainMenuContainer).getVisibility() == View.GONE;
            }
        });
        Fragment onboarding = again.getSupportFragmentManager().findFragmentById(R.id.onboardingFragmentContainer);
        // Only the map's own pager may show here, since the home menu's help was used up on the
        // first open.
        assertTrue(String.valueOf(onboarding), onboarding instanceof OnBoarding_MainMapFragment_Pager);
    }

    @Test
    public void hotelsNearMeListsTheHotelsAroundTheMember() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", Maps.VANCOUVER);
        tap(maps, R.id.hotelsSection);
        final HotelsFragmentV2 hotels = Maps.screen(maps, HotelsFragmentV2.class);
        Maps.waitFor("the hotels near me; the screen shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(hotels.getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout runs inside the condition, so each poll reads rows built from the latest
                // data.
                Trips.layout(hotels.getView().getRootView());
                String shown = StandIn.texts(hotels.getView());
                return shown.contains("Harbourfront Hotel") && shown.contains("Granville Inn");
            }
        });
        // A restaurant name must not leak into the hotels list; the restaurants test expects that
        // same name.
        assertFalse("no restaurants among the hotels", StandIn.texts(hotels.getView()).contains("Robson Noodle House"));
    }

    @Test
    public void restaurantsNearMeListsTheRestaurantsAroundTheMember() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", Maps.VANCOUVER);
        tap(maps, R.id.restaurantsSection);
        final RestaurantsFragmentV2 restaurants = Maps.screen(maps, RestaurantsFragmentV2.class);
        Maps.waitFor("the restaurants near me; the screen shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(restaurants.getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Trips.layout(restaurants.getView().getRootView());
                return StandIn.texts(restaurants.getView()).contains("Robson Noodle House");
            }
        });
    }

    @Test
    public void hotelsNearMeWithNoneAroundSaysSo() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", ST_JOHNS);
        tap(maps, R.id.hotelsSection);
        showsMessage(maps, R.string.no_hotels_found_near_me);
        // instanceof is also false when the container is empty, so this passes whether the
        // container holds another screen or nothing.
        assertFalse(maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer) instanceof HotelsFragmentV2);
    }

    @Test
    public void whenTheFinderFailsTheNearMeListsSaySo() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", WHITEHORSE);
        tap(maps, R.id.restaurantsSection);
        showsMessage(maps, R.string.no_restaurants_found_near_me);
        tap(maps, R.id.hotelsSection);
        showsMessage(maps, R.string.no_hotels_found_near_me);
        // After both failures, nothing has been put into the container at all.
        assertNull(maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer));
    }

    @Test
    public void theClubsLanguageAndTheSettingsLanguageAreTheScreensLanguage() throws Exception {
        // The language given when opening sets the screen text directly, with no settings step.
        Maps.club("K-273-1", Maps.VANCOUVER).language("fr").open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        assertEquals("Hôtels", text(maps, R.id.hotelsTitle));
        Maps.finish();

        // in English, the member picks French in the settings
        Maps.club("K-273-1", Maps.VANCOUVER).language("en").open();
        maps = Maps.ready(Maps.started());
        assertEquals("Hotels", text(maps, R.id.hotelsTitle));
        tap(maps, R.id.settingsIcon);
        SettingsFragmentV2 settings = Maps.screen(maps, SettingsFragmentV2.class);
        settings.getView().findViewById(R.id.btnSetLanguage).performClick();
        Trips.choose(Maps.dialog(), "Français");
        // the screen is made again in French (Robolectric lays the new one out only with frames running)
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        settings.getView().findViewById(R.id.appOptionsDone).performClick();
        Maps.idle(500);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The activity is recreated, so the old maps reference is stale and Maps.current()
        // supplies the new one.
        final AAAMapsActivityV2 recreated = (AAAMapsActivityV2) Maps.current();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hôtels".equals(text(recreated, R.id.hotelsTitle));
            }
        });
    }

    @Test
    public void helpTurnedOffInTheSettingsIsStillOffWhenTheyOpenAgain() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", Maps.VANCOUVER);
        tap(maps, R.id.settingsIcon);
        View settings = Maps.screen(maps, SettingsFragmentV2.class).getView();
        // Yes then No, so the switch ends on No whatever it started at.
        settings.findViewById(R.id.switchAppHelpYes).performClick();
        settings.findViewById(R.id.switchAppHelpNo).performClick();
        settings.findViewById(R.id.appOptionsDone).performClick();
        Maps.idle(500);
        // Done closes the settings, which leaves the container empty.
        assertNull(maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer));
        tap(maps, R.id.settingsIcon);
        settings = Maps.screen(maps, SettingsFragmentV2.class).getView();
        // The settings are opened afresh, so a checked No shows the choice was kept rather than
        // left on the old view.
        assertTrue(((RadioButton) settings.findViewById(R.id.switchAppHelpNo)).isChecked());
    }

    @Test
    public void theClubsMyTripsOpenTheSavedTripsInItsMapsScreenWithTheToolbar() throws Exception {
        // the club app's own maps screen (DynamicButtonTools: "My Trips")
        Class<AAAMapsActivityV2HostToolbar> clubMaps = AAAMapsActivityV2HostToolbar.class;
        // savedTrips opens the session in the given activity class in place of open(), so
        // Maps.started() returns the host-toolbar subclass.
        Maps.club("K-273-1", Maps.VANCOUVER).savedTrips(clubMaps);
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        assertTrue(clubMaps.isInstance(maps));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.host_toolbar_fragment_container).getVisibility());
        // Maps.screen fetches MyPlacesMyTripsFragmentV2 by type, so the saved trips screen must be
        // shown without any menu tap.
        Maps.screen(maps, MyPlacesMyTripsFragmentV2.class);
    }

    @Test
    public void theProfileAsksAGuestToLogInThroughTheClubsLoginAndThenOffersSavedPlacesAndTrips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null key opens the session as a guest, which makes the profile offer a login.
        AAAMapsActivityV2 maps = openAt(null, Maps.VANCOUVER);
        tap(maps, R.id.profileIcon);
        Trips.choose(Maps.dialog(), maps.getString(R.string.login));
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The login request must carry this action so that the club app's login screen answers it.
        assertEquals("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT", asked.getAction());

        // the member signs in: the club app stores the key and answers OK
        User user = User.getInstance(app);
        user.setCustKey("K-273-2");
        user.setLogingCompleted(true);
        user.persist(app);
        // Delivers RESULT_OK for the login intent to maps, as the club app would after storing the
        // key above.
        shadowOf(maps).receiveResult(asked, Activity.RESULT_OK, new Intent());
        // Picks the first profile entry from home_profile_items_v2, which must then open the saved
        // places and trips screen.
        Trips.choose(Maps.dialog(), maps.getResources().getStringArray(R.array.home_profile_items_v2)[0]);
        Maps.screen(maps, MyPlacesMyTripsFragmentV2.class);
    }

    @Test
    public void aVolumeKeyLeavesTheSettingsOpen() throws Exception {
        AAAMapsActivityV2 maps = openAt("K-273-1", Maps.VANCOUVER);
        tap(maps, R.id.settingsIcon);
        Maps.screen(maps, SettingsFragmentV2.class);
        // onKeyDown is called directly on the activity, bypassing dispatch, so the activity's own
        // key handling is what leaves the settings open.
        maps.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Maps.idle(500);
        Fragment shown = maps.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer);
        assertTrue(String.valueOf(shown), shown instanceof SettingsFragmentV2);
    }
}
