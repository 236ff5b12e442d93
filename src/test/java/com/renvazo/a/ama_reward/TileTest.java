/*
 * Tests of the rewards tile on the club app's Home. Rewards.home gives Home after a fresh start, a
 * GPS fix at the given place (or location off for null) and 4.1 s of idle main-thread time, by
 * which point the tile has searched. The tests then check the featured pager, the keyword lists
 * kept in RewardActivity, the location warning, and which rewards tab is activated when a tile
 * button or pager page starts RewardActivity.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.renvazo.bcaa.Home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandIn;

/** The rewards tile on the club's home: keywords, the nearest offers, and the way into the module. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {

    @After
    public void tearDown() {
        Rewards.finish();
    }

    /**
     * The tile's featured pager is looked up on Home on each call, so a wait condition always
     * reads the current view.
     */
    private static ViewPager pager(Home host) {
        return (ViewPager) host.findViewById(R.id.featured_pager);
    }

    @Test
    public void tileShowsTheFiveNearestOffersAndLoadsTheKeywords() throws Exception {
        final Home host = Rewards.home(OTTAWA);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the keywords arrive apart from the offers
                return pager(host).getAdapter().getCount() > 0 && RewardActivity.InStorekeywords.contains("movie")
                        && RewardActivity.OnLinePartners.contains("Zest Kitchen");
            }
        });
        // The pager must hold exactly five offers, the nearest ones for the OTTAWA fix.
        assertEquals(5, pager(host).getAdapter().getCount());
        assertEquals("Up to 25% off base rates", ((TextView) host.findViewById(R.id.online_short_desc)).getText().toString());
        // The distance is formatted from the offer's position relative to the OTTAWA fix, to two
        // decimals followed by "km away".
        assertEquals("0.33 km away", ((TextView) host.findViewById(R.id.distance)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.rewards).getVisibility());
    }

    @Test
    public void tileWithoutLocationAsksToShareIt() throws Exception {
        // With null, Rewards.fresh disables the GPS provider and fix reports nothing, so the tile
        // must show its location warning.
        Home host = Rewards.home(null);
        assertEquals(View.VISIBLE, host.findViewById(R.id.location_warning_rr).getVisibility());
        assertTrue(((TextView) host.findViewById(R.id.location_warning)).getText().toString().startsWith("See offers near you."));
        // Rewards.open taps the "don't share" button and builds RewardActivity from the intent
        // Home started, which must open on the home tab.
        RewardActivity rewards = Rewards.open(host, host.findViewById(R.id.btn_not_share_loc));
        assertTrue(rewards.findViewById(R.id.tab_home).isActivated());
    }

    @Test
    public void tappingAnOfferOpensItsLocationsNearMe() throws Exception {
        final Home host = Rewards.home(OTTAWA);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is on child views, not the adapter count, because a page view must
                // exist before it can be tapped.
                return pager(host).getChildCount() > 0;
            }
        });
        RewardActivity rewards = Rewards.open(host, pager(host).getChildAt(0));
        // Starting from a tile offer selects the near-me tab.
        assertTrue(rewards.findViewById(R.id.tab_nearMe).isActivated());
        final OfferDetailsWithMapFragment details = Rewards.screen(rewards, OfferDetailsWithMapFragment.class);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The details fragment's view may still be null or hidden right after
                // Rewards.screen returns, so both are checked.
                return details.getView() != null && details.getView().getVisibility() == View.VISIBLE;
            }
        });
        // The near-me details must name the partner of the first tile offer.
        assertTrue(StandIn.texts(details.getView()).contains("Aurora Car Rental"));
    }
}
