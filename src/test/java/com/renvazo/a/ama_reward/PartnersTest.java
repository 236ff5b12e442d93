/*
 * Drives the rewards screen's partner list under Robolectric: letter headers interleaved with
 * partner names, the kind spinner, and a partner's details with its offers and like. The list is
 * reached through the tab_dropdown popup window. partnerDetails starts a fresh app at OTTAWA and
 * finds a partner row by its text, skipping headers. onlineTagFollowsTheOffer checks that a reused
 * row view loses the online tag. Rewards.finish tears down the activities after each test.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.renvazo.a.ama_reward.adapter.PartnerListAdapter;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.PartnerDetailFragment;
import com.renvazo.a.ama_reward.core.fragments.PartnersFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandIn;

/** Partners A-Z by letter, filtered by kind, and a partner's details with its offers and favourite. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /**
     * Destroys every activity Rewards.open built and empties the controller list.
     */
    @After
    public void tearDown() {
        Rewards.finish();
    }

    private static PartnersFragment partners(RewardActivity rewards) throws Exception {
        // Partners sits behind the dropdown tab. The popup it opens is found as the latest popup
        // window on the Robolectric application shadow.
        rewards.findViewById(R.id.tab_dropdown).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.partners).performClick();
        final PartnersFragment partners = Rewards.screen(rewards, PartnersFragment.class);
        // Polls until the screen is visible and the list's adapter exists and has at least one
        // row.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) partners.getView().findViewById(R.id.partner_list);
                return partners.getView().getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return partners;
    }

    /** Opens the details of the named partner from Ottawa's partner list. */
    static PartnerDetailFragment partnerDetails(String name) throws Exception {
        // Each call builds a new rewards screen from a fresh app start.
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        ListView list = (ListView) partners(rewards).getView().findViewById(R.id.partner_list);
        int position = 0;
        // Header rows are not PartnerListAdapter.Item and are skipped. The loop has no upper
        // bound, so the name must be in the list.
        while (!(list.getAdapter().getItem(position) instanceof PartnerListAdapter.Item) || !row(list, position).equals(name)) {
            position++;
        }
        // The row's position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Rewards.screen(rewards, PartnerDetailFragment.class);
    }

    private static String row(ListView list, int position) {
        // Row texts are trimmed, so a header compares as just its letter, e.g. "#".
        return StandIn.texts(list.getAdapter().getView(position, null, list)).trim();
    }

    @Test
    public void partnersAreListedAToZUnderTheirLetters() throws Exception {
        PartnersFragment partners = partners(Rewards.rewards(OTTAWA));
        final ListView list = (ListView) partners.getView().findViewById(R.id.partner_list);
        // "#" heads names starting with a digit, such as 7 Seas Cruises. Letter headers follow in
        // order, e.g. "A" before Aurora Car Rental.
        assertEquals("#", row(list, 0));
        assertEquals("7 Seas Cruises", row(list, 1));
        assertEquals("A", row(list, 2));
        assertEquals("Aurora Car Rental", row(list, 3));
        // 25 rows, headers included. The side index has 27 children.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(27, ((LinearLayout) partners.getView().findViewById(R.id.side_index)).getChildCount());
        Spinner kind = (Spinner) partners.getView().findViewById(R.id.partner_spinner);
        // Kind 2 leaves 16 rows, with Aurora Car Rental right after the first row.
        kind.setSelection(2);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 16;
            }
        });
        assertEquals("Aurora Car Rental", row(list, 1));
    }

    @Test
    public void partnerDetailsShowItsOffersAndItCanBeLiked() throws Exception {
        final PartnerDetailFragment details = partnerDetails("Glow Spa");
        final ListView offers = (ListView) details.getView().findViewById(R.id.partners_offer_list);
        // Glow Spa's offers arrive separately, so the test polls until there are 2.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offers.getAdapter().getCount() == 2;
            }
        });
        String shown = StandIn.texts(details.getView());
        assertTrue(shown.contains("Glow Spa"));
        assertTrue(shown.contains("Massage and spa days."));
        final ImageView like = (ImageView) details.getView().findViewById(R.id.like);
        // One tap should switch the icon to fav_selected once the like is handled.
        like.performClick();
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.fav_selected;
            }
        });
    }

    @Test
    public void aSecondTapOnThePartnerLikeUndoesIt() throws Exception {
        final PartnerDetailFragment details = partnerDetails("Lakeside Cinemas");
        final ImageView like = (ImageView) details.getView().findViewById(R.id.like);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getView().getVisibility() == View.VISIBLE;
            }
        });
        // Two taps, each followed by a wait: the first must show fav_selected, the second
        // fav_unselected.
        for (final int icon : new int[] {R.mipmap.fav_selected, R.mipmap.fav_unselected}) {
            like.performClick();
            Rewards.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(like.getDrawable()).getCreatedFromResId() == icon;
                }
            });
        }
    }

    /** A partner's three offers: the row of the one at online shows the online tag, and hides it once reused for the one at inStore. */
    static void onlineTagFollowsTheOffer(final ListView offers, int online, int inStore) throws Exception {
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offers.getAdapter().getCount() == 3;
            }
        });
        // A fresh row for the online offer shows the tag.
        View row = offers.getAdapter().getView(online, null, offers);
        assertEquals(View.VISIBLE, row.findViewById(R.id.offer_type).getVisibility());
        // Passing that row as convertView makes the adapter rebind it for the in-store offer, and
        // the tag must then be GONE.
        row = offers.getAdapter().getView(inStore, row, offers);
        assertEquals(View.GONE, row.findViewById(R.id.offer_type).getVisibility());
    }

    @Test
    public void aRowReusedForAnInStoreOfferLosesTheOnlineTag() throws Exception {
        PartnerDetailFragment details = partnerDetails("Aurora Car Rental");
        // Aurora Car Rental's offer at index 1 is the online one and the offer at index 0 is in
        // store.
        onlineTagFollowsTheOffer((ListView) details.getView().findViewById(R.id.partners_offer_list), 1, 0);
    }
}
