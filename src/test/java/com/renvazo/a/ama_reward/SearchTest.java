/*
 * Robolectric tests of the search tab, each starting from a RewardActivity built by
 * Rewards.rewards for OTTAWA. The hotels helper runs the path both tests share: it opens the tab,
 * waits for the full list, searches "hotel", waits for the narrowed count, and returns the list.
 * One test checks row contents and which details screen each offer type opens, and the other
 * checks the URL the online offer's shop button loads.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.GlobalSearchFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsWithMapFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferWebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandIn;

/** The search tab: every offer, online and in-store, found by keyword; each opens the details its type needs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        // Runs after every test, so each test starts with its own activity.
        Rewards.finish();
    }

    /**
     * Blocks through Rewards.waitFor until the list_count label equals count exactly, so callers
     * pass the full wording, such as "Showing 3 offers".
     */
    static void shows(final GlobalSearchFragment search, final String count) throws Exception {
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(((TextView) search.getView().findViewById(R.id.list_count)).getText().toString());
            }
        });
    }

    /** The search tab's offers for the keyword "hotel": two in-store ones, nearest first, then one online. */
    static ListView hotels(RewardActivity rewards) throws Exception {
        rewards.findViewById(R.id.tab_search).performClick();
        GlobalSearchFragment search = Rewards.screen(rewards, GlobalSearchFragment.class);
        // Waiting first for the unfiltered count of 20 shows the initial load has finished, so the
        // later count of 3 can only come from the keyword search.
        shows(search, "Showing 20 offers");
        AutoCompleteTextView keyword = (AutoCompleteTextView) search.getView().findViewById(R.id.search_view);
        keyword.setText("hotel");
        // Setting the text does not run the search; delivering IME_ACTION_SEARCH does.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(search, "Showing 3 offers");
        ListView list = (ListView) search.getView().findViewById(R.id.search_offer_list);
        return list;
    }

    @Test
    public void keywordFindsOnlineAndInStoreOffersAndOpensTheirDetails() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        ListView list = hotels(rewards);
        // Passing null as the convertView makes the adapter build a fresh row for position 0, the
        // nearest in-store offer.
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("Trillium Inns", ((TextView) nearest.findViewById(R.id.offer_title)).getText().toString());
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.view_all_locations).getVisibility());
        View online = list.getAdapter().getView(2, null, list);
        // Position 2 is the online offer, which has no link to all locations.
        assertEquals(View.GONE, online.findViewById(R.id.view_all_locations).getVisibility());
        online.findViewById(R.id.offer_detail_link).performClick();
        final OfferDetailsFragment details = Rewards.screen(rewards, OfferDetailsFragment.class);
        // The text check waits until the details view is visible.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getView().getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(StandIn.texts(details.getView()).contains("Fourth night free"));
        rewards.findViewById(R.id.actionbar_main_btnBack).performClick();
        // The earlier list reference is reused after going back to the search fragment, and the
        // in-store row's link must open the map variant of the details.
        Rewards.screen(rewards, GlobalSearchFragment.class);
        list.getAdapter().getView(0, null, list).findViewById(R.id.offer_detail_link).performClick();
        Rewards.screen(rewards, OfferDetailsWithMapFragment.class);
    }

    @Test
    public void shopLinkKeepsASuffixWithoutTheMembershipPlaceholder() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        ListView list = hotels(rewards);
        list.getAdapter().getView(2, null, list).findViewById(R.id.shop_now).performClick();
        OfferWebFragment web = Rewards.screen(rewards, OfferWebFragment.class);
        // The expected link keeps the src query suffix and has no membership placeholder.
        assertEquals("https://www.trillium-inns.example?src=rewards", shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
