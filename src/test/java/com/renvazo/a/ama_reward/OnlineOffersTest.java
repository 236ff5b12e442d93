/*
 * Drives the rewards screen's online tab under Robolectric: paging with the list footer, keyword
 * search and sorting, the category filter and its empty-selection warning, and a favourite set on
 * an offer's details that shows on return to the list. online opens the tab by a direct tap and
 * waits for the first page of 20. shows is also used by InStoreTest. The last test swaps the
 * thread's uncaught-exception handler to catch failures from answers that arrive after the screen
 * has gone. Rewards.finish tears down the activities after each test.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.InStoreFragment;
import com.renvazo.a.ama_reward.core.fragments.OfferDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;
import com.renvazo.a.ama_reward.switchLibrary.SwitchButton;
import com.renvazo.a.ama_reward.ui.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Online offers: the list and its paging, keyword, sort and filter; a favourite set on the details shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOffersTest {

    /**
     * Pauses, stops and destroys each activity Rewards.open built, and empties the controller
     * list.
     */
    @After
    public void tearDown() {
        Rewards.finish();
    }

    /**
     * A direct tap does not move the answer hold, so on a fresh start the answers reach the screen
     * as soon as the looper idles.
     */
    static OnlineFragment online(RewardActivity rewards) throws Exception {
        rewards.findViewById(R.id.tab_onLine).performClick();
        final OnlineFragment online = Rewards.screen(rewards, OnlineFragment.class);
        shows(online, "Showing 20 offers");
        return online;
    }

    static void shows(final OnlineFragment online, final String count) throws Exception {
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fragment whose view is not yet created, or is already gone, gives false and
                // polling continues instead of throwing.
                return online.getView() != null
                        && count.equals(((TextView) online.getView().findViewById(R.id.list_count)).getText().toString());
            }
        });
    }

    /**
     * null convertView: the adapter builds a new row bound to the data at that position.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.offer_title)).getText().toString();
    }

    @Test
    public void onlineOffersPageByTwenty() throws Exception {
        OnlineFragment online = online(Rewards.rewards(OTTAWA));
        // Cast to XListView to reach its footer view.
        XListView list = (XListView) online.getView().findViewById(R.id.online_offer_list);
        assertEquals("7 Seas Cruises", title(list, 0));
        // The footer loads the next page. The count goes from 20 to 23, so the second page adds 3
        // and the last title is at index 22.
        list.mFooterView.performClick();
        shows(online, "Showing 23 offers");
        assertEquals("Zest Kitchen", title(list, 22));
    }

    @Test
    public void keywordAndSortNarrowAndOrderTheList() throws Exception {
        OnlineFragment online = online(Rewards.rewards(OTTAWA));
        View view = online.getView();
        AutoCompleteTextView keyword = (AutoCompleteTextView) view.findViewById(R.id.search_view);
        // "cruise" narrows the list to 2 offers. An empty keyword brings back the first page of
        // 20.
        keyword.setText("cruise");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(online, "Showing 2 offers");
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(online, "Showing 20 offers");
        Spinner sort = (Spinner) view.findViewById(R.id.sort_dropdown);
        // A touch-down at (1,1) is dispatched to the spinner before option 1 is selected.
        sort.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        sort.setSelection(1);
        final ListView list = (ListView) view.findViewById(R.id.online_offer_list);
        // After sorting, Zest Kitchen, the last of the 23 paged titles, comes first. The list is
        // polled because the reorder arrives after the answers.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title(list, 0).equals("Zest Kitchen");
            }
        });
    }

    @Test
    public void filterNeedsACategory() throws Exception {
        OnlineFragment online = online(Rewards.rewards(OTTAWA));
        online.getView().findViewById(R.id.filter).performClick();
        Dialog filter = Rewards.popup(R.id.categories_list);
        ListView categories = (ListView) filter.findViewById(R.id.categories_list);
        ListAdapter adapter = categories.getAdapter();
        // Every category switch is turned off through row views the adapter builds.
        for (int i = 0; i < adapter.getCount(); i++) {
            ((SwitchButton) adapter.getView(i, null, categories).findViewById(R.id.checkbox)).setChecked(false);
        }
        // With no category on, applying shows the warning message instead of searching.
        filter.findViewById(R.id.apply).performClick();
        Dialog warning = Rewards.message();
        assertTrue(Rewards.texts(warning).contains("Please select at least one category."));
        Rewards.press(warning, "Dismiss");
        ((SwitchButton) adapter.getView(adapter.getCount() - 1, null, categories).findViewById(R.id.checkbox)).setChecked(true);
        // With only the last category on, the search answers 3 offers.
        filter.findViewById(R.id.apply).performClick();
        shows(online, "Showing 3 offers");
    }

    @Test
    public void favouriteSetOnTheDetailsShowsInTheList() throws Exception {
        RewardActivity rewards = Rewards.rewards(OTTAWA);
        OnlineFragment online = online(rewards);
        ListView list = (ListView) online.getView().findViewById(R.id.online_offer_list);
        // Row 1's detail link opens OfferDetailsFragment in tab_content.
        row(list, 1).findViewById(R.id.offer_detail_link).performClick();
        final OfferDetailsFragment details = Rewards.screen(rewards, OfferDetailsFragment.class);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getView().getVisibility() == View.VISIBLE;
            }
        });
        // Liking on the details screen should reach the online list's data while the details
        // screen is on top. The poll below checks offersBeanList item 1 for favourite "1".
        details.getView().findViewById(R.id.like).performClick();
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(online.offersBeanList.get(1).getFavourite());
            }
        });
        // The back key returns to the online tab. Row 1 is then rebuilt from the updated data.
        rewards.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Rewards.screen(rewards, OnlineFragment.class);
        // The like icon's drawable must come from the fav_selected resource, as the Robolectric
        // drawable shadow records it.
        assertEquals(R.mipmap.fav_selected, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) row(list, 1).findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingWithTwoAnswersDueDropsBoth() throws Exception {
        // Collects anything that reaches the main thread's uncaught-exception handler during the
        // scenario.
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // The previous handler is restored in finally, so later tests get the normal handler even
        // if this one fails.
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            RewardActivity rewards = Rewards.rewards(OTTAWA);
            // Rewards.tab holds answers for 600 ms, so both the first page and the "cruise" search
            // below are still due when the tab is left.
            Rewards.tab(rewards, R.id.tab_onLine);
            OnlineFragment online = Rewards.screen(rewards, OnlineFragment.class);
            AutoCompleteTextView keyword = (AutoCompleteTextView) online.getView().findViewById(R.id.search_view);
            keyword.setText("cruise");
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The in-store tab's 600 ms advance releases both held online answers after online is
            // gone.
            InStoreTest.tab(rewards, R.id.tab_inStore, InStoreFragment.class, "Showing 13 offers");
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
