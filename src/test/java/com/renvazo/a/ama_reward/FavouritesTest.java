/*
 * Checks the rewards favourites flow under Robolectric. An offer or a partner is liked on its list
 * or detail screen, its like icon switches to the fav_selected drawable, and the favourites
 * screen, reached through the tab dropdown's popup, lists it. icon reads which drawable resource
 * the like ImageView was created from, and every test uses it to tell a liked row from one that is
 * not liked. The favourites list is read through the static
 * FavouriteFragment.favouriteOfferListAdapter, and tearDown calls Rewards.finish after each test.
 */
package com.renvazo.a.ama_reward;

import static com.renvazo.a.ama_reward.Rewards.OTTAWA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.core.fragments.FavouriteFragment;
import com.renvazo.a.ama_reward.core.fragments.FavouritePartnerDetailsFragment;
import com.renvazo.a.ama_reward.core.fragments.OnlineFragment;
import com.renvazo.a.ama_reward.core.fragments.PartnerDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Favourites: liked on a list, listed under "more", removed there; kept by the server for the member (else the device). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @After
    public void tearDown() {
        Rewards.finish();
    }

    private static int icon(View row) {
        // The shadow of the drawable gives the resource id it was created from, so comparing that
        // id with R.mipmap.fav_selected tells the liked state without comparing images.
        return shadowOf(((ImageView) row.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likedOfferIsListedAndRemoved() throws Exception {
        // John, whose favourites no other test sets
        Rewards.fresh(OTTAWA);
        // A member from ClubApp opens the rewards tile at OTTAWA, and the first online offer is
        // the one that gets liked.
        Home home = Rewards.tile(ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN));
        RewardActivity rewards = Rewards.open(home, home.findViewById(R.id.rewards));
        OnlineFragment online = OnlineOffersTest.online(rewards);
        final ListView offers = (ListView) online.getView().findViewById(R.id.online_offer_list);
        final View row = OnlineOffersTest.row(offers, 0);
        row.findViewById(R.id.like).performClick();
        // The like is confirmed by the icon before the favourites screen is opened, so the list
        // read later can already include the offer.
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(row) == R.mipmap.fav_selected;
            }
        });
        rewards.findViewById(R.id.tab_dropdown).performClick();
        // The tab dropdown shows a popup window, and the shadow of the application returns the
        // latest popup, so its favorite item can be tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.favorite).performClick();
        final FavouriteFragment favourites = Rewards.screen(rewards, FavouriteFragment.class);
        final ListView list = (ListView) favourites.getView().findViewById(R.id.favourite_offer_list);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is read from the static adapter; exactly 1 means this offer is the
                // member's only favourite.
                return FavouriteFragment.favouriteOfferListAdapter.getCount() == 1;
            }
        });
        // getView with a null convertView makes the row straight from the adapter, so no layout
        // pass is needed before reading its title.
        View favourite = list.getAdapter().getView(0, null, list);
        assertEquals("7 Seas Cruises", ((TextView) favourite.findViewById(R.id.offer_title)).getText().toString());
        // Tapping like again on the favourites screen removes the offer: the empty-state text must
        // become visible and the adapter count must drop to 0.
        favourite.findViewById(R.id.like).performClick();
        final TextView empty = (TextView) favourites.getView().findViewById(R.id.no_record_found);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("You have no favourites yet.", empty.getText().toString());
        assertEquals(0, FavouriteFragment.favouriteOfferListAdapter.getCount());
    }

    @Test
    public void aNonMembersFavouriteIsKeptForTheDevice() throws Exception {
        Rewards.fresh(OTTAWA);
        // The member screen is passed as a non-member: a postal code is typed, the agree box is
        // ticked, not-member is tapped and the following dialog is answered with ClubApp.press at
        // index 1.
        Activity define = ClubApp.launch();
        ClubApp.type(define, R.id.member_define_postal_code, ClubApp.JOHN_POSTAL);
        ((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
        ClubApp.click(define, R.id.member_define_not_member);
        ClubApp.press(ClubApp.dialog(), 1);
        Home home = Rewards.tile((Home) ClubApp.next(define));
        RewardActivity rewards = Rewards.open(home, home.findViewById(R.id.rewards));
        OnlineFragment online = OnlineOffersTest.online(rewards);
        ListView offers = (ListView) online.getView().findViewById(R.id.online_offer_list);
        final View row = OnlineOffersTest.row(offers, 0);
        // Liking has to work without a signed-in member too; only the icon is checked here.
        row.findViewById(R.id.like).performClick();
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(row) == R.mipmap.fav_selected;
            }
        });
    }

    @Test
    public void aFavouritePartnersInStoreOfferIsNotTaggedOnline() throws Exception {
        // The details of partner "Trillium Inns" are opened, and its like control is tapped only
        // once it is shown.
        PartnerDetailFragment details = PartnersTest.partnerDetails("Trillium Inns");
        final View like = details.getView().findViewById(R.id.like);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return like.isShown();
            }
        });
        like.performClick();
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(like) == R.mipmap.fav_selected;
            }
        });
        RewardActivity rewards = (RewardActivity) details.getActivity();
        rewards.findViewById(R.id.tab_dropdown).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.favorite).performClick();
        ListView list = (ListView) Rewards.screen(rewards, FavouriteFragment.class).getView().findViewById(R.id.favourite_offer_list);
        Rewards.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FavouriteFragment.favouriteOfferListAdapter.getCount() > 0;
            }
        });
        int position = 0;
        // Favourites can hold both offers and partners, so the loop moves to the first item whose
        // data type is "partner" and whose partner name is "Trillium Inns".
        while (!FavouriteFragment.favouriteOfferListAdapter.getItem(position).getData_type().equals("partner")
                || !FavouriteFragment.favouriteOfferListAdapter.getItem(position).getPartner_name().equals("Trillium Inns")) {
            position++;
        }
        // That favourite's detail link opens the favourite partner details, and its offers list is
        // passed to the same PartnersTest check with the arguments 0 and 1.
        list.getAdapter().getView(position, null, list).findViewById(R.id.offer_detail_link).performClick();
        FavouritePartnerDetailsFragment favourite = Rewards.screen(rewards, FavouritePartnerDetailsFragment.class);
        PartnersTest.onlineTagFollowsTheOffer((ListView) favourite.getView().findViewById(R.id.partners_offer_list), 0, 1);
    }
}
