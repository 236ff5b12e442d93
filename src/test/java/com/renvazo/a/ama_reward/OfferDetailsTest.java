/*
 * Tests of an offer's details screen, reached from the online offers list. The details helper
 * reuses OnlineOffersTest's helpers to get the list and its row, taps the row's detail link, and
 * waits for OfferDetailsFragment to show. The tests check the details' texts and buttons, and
 * check that the shop link loads a partner URL that carries the signed-in member's number.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferWebFragment;
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** An offer's details: its texts and labels, and its shop link with the member's number where the partner needs it. */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest {

    @After
    public void tearDown() {
        // Closes each activity that Rewards.open started, so the next test begins without them.
        Rewards.finish();
    }

    /** The details of the online list's offer at this position. */
    private static OfferDetailsFragment details(RewardActivity rewards, int position) throws Exception {
        OnlineFragment online = OnlineOffersTest.online(rewards);
        ListView list = (ListView) online.getView().findViewById(R.id.online_offer_list);
        // The tap goes to the row's detail link view, not to the row itself.
        OnlineOffersTest.row(list, position).findViewById(R.id.offer_detail_link).performClick();
        final OfferDetailsFragment details = Rewards.screen(rewards, OfferDetailsFragment.class);
        // Rewards.screen returns once the fragment is in tab_content, and this further waits until
        // its view is VISIBLE before texts are read.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getView().getVisibility() == View.VISIBLE;
            }
        });
        return details;
    }

    @Test
    public void detailsShowTheOfferAndItsLabels() throws Exception {
        OfferDetailsFragment details = details(Rewards.rewards(OTTAWA), 0);
        View view = details.getView();
        assertEquals("7 Seas Cruises", ((TextView) view.findViewById(R.id.tv_partner_name)).getText().toString());
        assertEquals("Onboard credit of $100", ((TextView) view.findViewById(R.id.tv_short_desc)).getText().toString());
        // The expected label keeps its trailing space, because the comparison is exact on the
        // TextView's text.
        assertEquals("NEW ", ((TextView) view.findViewById(R.id.tv_time_message)).getText().toString());
        assertEquals("About 7 Seas Cruises", ((TextView) view.findViewById(R.id.tv_about_partner)).getText().toString());
        assertEquals("Cannot be combined with other offers.", ((TextView) view.findViewById(R.id.tv_restrictions_value)).getText().toString());
        // Position 0 is the first online offer, and its details must show the call button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.call_now).getVisibility());
    }

    @Test
    public void affiliateShopLinkCarriesTheMembershipNumber() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        OfferDetailsFragment details = details(rewards, 0);
        // The shop text must be visible before the shop image is tapped, or the link is not
        // offered.
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.shop_now_text).getVisibility());
        details.getView().findViewById(R.id.img_shop_now).performClick();
        OfferWebFragment web = Rewards.screen(rewards, OfferWebFragment.class);
        String url = shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // ClubApp.JANE is the member that Rewards.home signs in through ClubApp.member, so the
        // loaded URL must embed that number between the partner's address and the src parameter.
        assertEquals("https://www.7seas.example?member=" + ClubApp.JANE + "&src=rewards", url);
    }
}
