/*
 * Robolectric tests of the rewards home screen. Most tests start a fresh club app with the device
 * at OTTAWA, open the rewards screen through Rewards.rewards and wait for HomeFragment to show.
 * They then check the carousel and spotlight counts and texts, the page a spotlight or the "more"
 * menu loads in OfferWebFragment, and the offline message flow. tearDown closes every activity the
 * test started, so none carries over into the next test.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.Home;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.HomeFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferWebFragment;
import com.renvazo.a.ama_reward.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandIn;

/** Home: the featured, online and in-store carousels and the spotlights; the web pages they and "more" open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Rewards.finish pauses, stops and destroys each controller that Rewards.open recorded,
     * ignores a RuntimeException from one that is already gone, and then clears the list.
     */
    @After
    public void tearDown() {
        Rewards.finish();
    }

    /**
     * Rewards.screen only waits until a HomeFragment sits in tab_content. This also waits until
     * its view exists and is VISIBLE, and the null check covers the time when the fragment is
     * attached but has no view yet.
     */
    private static HomeFragment home(RewardActivity rewards) throws Exception {
        final HomeFragment home = Rewards.screen(rewards, HomeFragment.class);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getView() != null && home.getView().getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    @Test
    public void homeShowsTheCarouselsAndSpotlights() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        View home = home(rewards).getView();
        // The counts are exact, so each carousel's adapter must hold exactly this many items for
        // the answers given at OTTAWA.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_featured_pager)).getAdapter().getCount());
        assertEquals(5, ((ViewPager) home.findViewById(R.id.home_online_pager)).getAdapter().getCount());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_in_store_pager)).getAdapter().getCount());
        assertEquals(2, ((ListView) home.findViewById(R.id.listview_spotlights)).getAdapter().getCount());
        String shown = StandIn.texts(home);
        // The heading's month and year come from DateUtils at run time, so the expected text
        // follows the date the test runs on.
        assertTrue(shown.contains("Featured offers for " + DateUtils.getMonthForEnglish() + " " + DateUtils.getCurrentYear()));
        assertTrue(shown.contains("Aurora Car Rental"));
        assertTrue(shown.contains("Summer travel"));
        // The title lives in the activity's action bar, not in the fragment's view, so it is
        // looked up on the activity.
        assertEquals("CAA REWARDS", ((android.widget.TextView) rewards.findViewById(R.id.actionbar_main_textViewTitle)).getText().toString());
    }

    @Test
    public void spotlightOpensItsPageAndBackReturnsHome() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        ListView spotlights = (ListView) home(rewards).getView().findViewById(R.id.listview_spotlights);
        // A row built by the adapter for position 0 is passed to performItemClick, which fires the
        // list's item listener for the first spotlight without laying the list out.
        spotlights.performItemClick(spotlights.getAdapter().getView(0, null, spotlights), 0, 0);
        OfferWebFragment web = Rewards.screen(rewards, OfferWebFragment.class);
        WebView page = (WebView) web.getView().findViewById(R.id.webview);
        // The shadow records the URL the WebView was asked to load, so this checks which page the
        // spotlight chose.
        assertEquals("https://offers.example/spotlight/summer", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.actionbar_main_btnBack).getVisibility());
        rewards.findViewById(R.id.actionbar_main_btnBack).performClick();
        // Pressing back must bring HomeFragment back into tab_content, or Rewards.screen fails
        // after 15 s.
        Rewards.screen(rewards, HomeFragment.class);
    }

    @Test
    public void moreOpensHowItWorks() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        home(rewards);
        rewards.findViewById(R.id.tab_dropdown).performClick();
        // The dropdown tab opens a PopupWindow, and the application's shadow hands back the latest
        // one so its items can be tapped.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.how_it_work).performClick();
        OfferWebFragment web = Rewards.screen(rewards, OfferWebFragment.class);
        WebView page = (WebView) web.getView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/how_it_works.html", shadowOf(page).getLastLoadedUrl());
        // The dropdown tab stays activated while the page it opened is shown.
        assertTrue(rewards.findViewById(R.id.tab_dropdown).isActivated());
    }

    @Test
    public void offlineHomeSaysSoUntilDismissed() throws Exception {
        // Rewards.home is used here instead of Rewards.rewards, so the network can be switched off
        // after the tile has searched but before the rewards screen opens.
        Home host = Rewards.home(OTTAWA);
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the ConnectivityManager reports that there is no
        // connection.
        shadowOf(network).setActiveNetworkInfo(null);
        RewardActivity rewards = Rewards.open(host, host.findViewById(R.id.rewards));
        HomeFragment home = Rewards.screen(rewards, HomeFragment.class);
        Dialog offline = Rewards.message();
        assertTrue(Rewards.texts(offline).contains("No Internet Connection"));
        Rewards.press(offline, "Try Again");
        Dialog again = Rewards.message();
        // The connection is still off, so "Try Again" must raise a second MessageDialog. Comparing
        // identity shows it is a new dialog and not the first one still showing.
        assertTrue(again != offline);
        Rewards.press(again, "Dismiss");
        assertEquals(View.VISIBLE, home.getView().getVisibility());
        // After "Dismiss" the home screen still shows, with its empty-list text instead of offers.
        assertTrue(StandIn.texts(home.getView()).contains("No offers found."));
    }
}
