package com.renvazo.a.ama_reward.Interface;

import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;

/**
 * Passes a favourite change from a details screen to the list screen that registered last.
 */
public class FavouriteModel {

    private static FavouriteModel instance;

    private FavouriteDelegate delegate;

    public static FavouriteModel getInstance() {
        if (instance == null) {
            instance = new FavouriteModel();
        }
        return instance;
    }

    public void setOnFavouriteDelegate(FavouriteDelegate delegate) {
        // Passing null unregisters, and setFavourite then drops changes.
        this.delegate = delegate;
    }

    public void setFavourite(SearchOffersBean.OffersBean item) {
        if (delegate != null) {
            delegate.setOfferFavouriteStatus(item);
        }
    }
}
