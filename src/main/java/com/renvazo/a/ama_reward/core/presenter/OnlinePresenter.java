/*
 * Presenter for the online offers screen, with the same four request names as the in-store
 * presenter: "GetOfferTypes", "GetCategories", "SearchOffers" and "MembershipFavourites".
 * getObservable turns each name into the matching mService call on the given string map.
 * onAllSuccess matches the same name, checks the result's bean type and calls the OnlineView
 * method for it. Any other name gets a null Observable and no callback.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.renvazo.a.ama_reward.core.view.OnlineView;

import java.util.Map;

import rx.Observable;

public class OnlinePresenter extends BasePresenter {

    private OnlineView onLineView;

    public OnlinePresenter(BaseView baseView, Context context, OnlineView onLineView) {
        super(baseView, context);
        this.onLineView = onLineView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // Constant-first comparisons tolerate a null method name, which reaches the null return.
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

    @Override
    protected void onFail(String method, RequestMode mode) {
    }

    @Override
    protected void onAllSuccess(Object data, String method) {
        // A result whose type does not match its name's bean, for example a plain BaseBean
        // arriving under "SearchOffers", is ignored rather than cast.
        if ("GetOfferTypes".equals(method)) {
            if (data instanceof OfferTypeBean) {
                onLineView.actionGetOfferType((OfferTypeBean) data);
            }
        } else if ("GetCategories".equals(method)) {
            if (data instanceof CategoryBean) {
                onLineView.actionGetOfferCategories((CategoryBean) data);
            }
        } else if ("SearchOffers".equals(method)) {
            if (data instanceof SearchOffersBean) {
                onLineView.actionGetSearchOffers((SearchOffersBean) data);
            }
        } else if ("MembershipFavourites".equals(method)) {
            if (data instanceof BaseBean) {
                onLineView.actionMembershipFavourites((BaseBean) data);
            }
        }
    }
}
