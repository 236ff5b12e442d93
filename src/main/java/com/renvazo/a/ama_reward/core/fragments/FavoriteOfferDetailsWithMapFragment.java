/*
 * Details screen for an offer opened from the favourites list. The like icon stays drawn as
 * selected, and a successful favourite toggle removes the offer's row from the favourites list and
 * closes this screen.
 */
package com.renvazo.a.ama_reward.core.fragments;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.adapter.FavouriteOfferListAdapter;
import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;

public class FavoriteOfferDetailsWithMapFragment extends OfferDetailsWithMapFragment {
    @Override
    public void initData() {
        super.initData();
        like.setImageResource(R.mipmap.fav_selected);
    }

    @Override
    public void actionMembershipFavourites(BaseBean baseBean) {
        // Only status 0 acts. Any other status leaves the list and screen as they are and skips
        // the parent's handling.
        if (baseBean.getStatus() == 0) {
            FavouriteFragment.favouriteOfferListAdapter.remove(FavouriteOfferListAdapter.favouriteOfferPosition);
            FavouriteFragment.favouriteOfferListAdapter.notifyDataSetChanged();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void actionGetOfferDetails(OfferDetailsBean offerDetailsBean) {
        super.actionGetOfferDetails(offerDetailsBean);
        like.setImageResource(R.mipmap.fav_selected);
    }
}
