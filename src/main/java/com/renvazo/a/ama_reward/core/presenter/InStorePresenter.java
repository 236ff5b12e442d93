/*
 * Presenter for the in-store offers screen. It routes four request names to matching mService
 * calls on the caller's string map: offer types, categories, offer search and membership
 * favourites. It then routes each result back to the InStoreView callback for that name. The
 * method-name strings must match between getObservable and onAllSuccess, and a name outside the
 * four gets neither an Observable nor a callback.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.view.InStoreView;

import java.util.Map;

import rx.Observable;

public class InStorePresenter extends BasePresenter {

    private InStoreView inStoreView;

    public InStorePresenter(BaseView baseView, Context context, InStoreView inStoreView) {
        super(baseView, context);
        this.inStoreView = inStoreView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // Names are compared constant-first, so a null method falls through to the null return
        // rather than throwing.
        if ("GetOfferTypes".equals(method)) {
            return mService.getOfferTypes(requestBody);
        } else if ("GetCategories".equals(method)) {
            return mService.getCategories(requestBody);
        } else if ("SearchOffers".equals(method)) {
            return mService.searchOffers(requestBody);
        } else if ("MembershipFavourites".equals(method)) {
            return mService.membershipFavourites(requestBody);
        }
        return null;
    }

    /**
     * Failures produce no view callback from this presenter.
     */
    @Override
    protected void onFail(String method, RequestMode mode) {
    }

    @Override
    protected void onAllSuccess(Object data, String method) {
        // Same four names as getObservable; the first three branches each check the exact bean
        // type before casting, so a mismatched result is ignored.
        if ("GetOfferTypes".equals(method)) {
            if (data instanceof OfferTypeBean) {
                inStoreView.actionGetOfferType((OfferTypeBean) data);
            }
        } else if ("GetCategories".equals(method)) {
            if (data instanceof CategoryBean) {
                inStoreView.actionGetOfferCategories((CategoryBean) data);
            }
        } else if ("SearchOffers".equals(method)) {
            if (data instanceof SearchOffersBean) {
                inStoreView.actionGetSearchOffers((SearchOffersBean) data);
            }
        } else if ("MembershipFavourites".equals(method)) {
            if (data instanceof BaseBean) {
                inStoreView.actionMembershipFavourites((FavouriteBean) data);
            }
        }
    }
}
