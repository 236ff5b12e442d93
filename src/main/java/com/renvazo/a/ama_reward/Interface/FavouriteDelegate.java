package com.renvazo.a.ama_reward.Interface;

import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;

/**
 * Told when an offer's favourite status was changed on a details screen.
 */
public interface FavouriteDelegate {
    /**
     * Called with the changed offer.
     */
    void setOfferFavouriteStatus(SearchOffersBean.OffersBean item);
}
