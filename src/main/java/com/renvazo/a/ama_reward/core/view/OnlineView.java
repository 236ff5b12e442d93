package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;

public interface OnlineView {
    void actionGetOfferType(OfferTypeBean offerTypeBean);

    void actionGetOfferCategories(CategoryBean categoryBean);

    void actionGetSearchOffers(SearchOffersBean searchOffersBean);

    void actionMembershipFavourites(BaseBean baseBean);
}
