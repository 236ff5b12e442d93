/*
 * Presenter for an offer's detail screen: "GetOfferDetails" fetches the offer and
 * "MembershipFavourites" sends a favourite change, each through mService with the caller's string
 * map. Results go to OfferDetailsView. An OfferDetailsBean goes to actionGetOfferDetails whatever
 * the method name, and a BaseBean under "MembershipFavourites" goes to actionMembershipFavourites.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.view.OfferDetailsView;

import java.util.Map;

import rx.Observable;

public class OfferDetailsPresenter extends BasePresenter {

    private OfferDetailsView offerDetailsView;

    public OfferDetailsPresenter(BaseView baseView, Context context, OfferDetailsView offerDetailsView) {
        super(baseView, context);
        this.offerDetailsView = offerDetailsView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // Unlike the constant-first check below it, this throws NullPointerException on a null
        // method name.
        if (method.equals("GetOfferDetails")) {
            return mService.getOfferDetails(requestBody);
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
        // The type test comes first, so an OfferDetailsBean reaches the details callback even
        // under another name; only otherwise is the name consulted.
        if (data instanceof OfferDetailsBean) {
            offerDetailsView.actionGetOfferDetails((OfferDetailsBean) data);
        } else if ("MembershipFavourites".equals(method)) {
            if (data instanceof BaseBean) {
                offerDetailsView.actionMembershipFavourites((BaseBean) data);
            }
        }
    }
}
