/*
 * Same request routing as the plain offer-details presenter, serving OfferDetailsWithMapView.
 * "GetOfferDetails" maps to mService.getOfferDetails and "MembershipFavourites" to
 * mService.membershipFavourites. Their results come back through actionGetOfferDetails and
 * actionMembershipFavourites.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.view.OfferDetailsWithMapView;

import java.util.Map;

import rx.Observable;

public class OfferDetailsWithMapPresenter extends BasePresenter {

    /**
     * Named offerDetailsView but typed as the map variant of the view.
     */
    private OfferDetailsWithMapView offerDetailsView;

    public OfferDetailsWithMapPresenter(BaseView baseView, Context context, OfferDetailsWithMapView offerDetailsView) {
        super(baseView, context);
        this.offerDetailsView = offerDetailsView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // Calling equals on method means a null name throws; names other than the two listed
        // return null.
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
        // Checked by type before name: an OfferDetailsBean always reaches actionGetOfferDetails,
        // while the favourites branch needs both the matching name and a BaseBean.
        if (data instanceof OfferDetailsBean) {
            offerDetailsView.actionGetOfferDetails((OfferDetailsBean) data);
        } else if ("MembershipFavourites".equals(method)) {
            if (data instanceof BaseBean) {
                offerDetailsView.actionMembershipFavourites((BaseBean) data);
            }
        }
    }
}
