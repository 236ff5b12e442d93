/*
 * Presenter for a partner's detail screen: "GetPartnerDetails" and "MembershipFavourites" pick
 * mService.getPartnerDetails or mService.membershipFavourites. Each result is serialised with Gson
 * and printed to standard output. It is then routed to PartnerDetailsView by type alone: a
 * PartnerDetailsBean to the detail callback and any other BaseBean to the favourites callback.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.PartnerDetailsBean;
import com.renvazo.a.ama_reward.core.view.PartnerDetailsView;
import com.google.gson.Gson;

import java.util.Map;

import rx.Observable;

public class PartnerDetailsPresenter extends BasePresenter {

    private PartnerDetailsView partnersDetailView;

    public PartnerDetailsPresenter(BaseView baseView, Context context, PartnerDetailsView partnersDetailView) {
        super(baseView, context);
        // Sets baseView directly as well as passing it to the super constructor.
        this.baseView = baseView;
        this.partnersDetailView = partnersDetailView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        if (method.equals("GetPartnerDetails")) {
            return mService.getPartnerDetails(requestBody);
        } else if (method.equals("MembershipFavourites")) {
            return mService.membershipFavourites(requestBody);
        }
        return null;
    }

    @Override
    protected void onFail(String method, RequestMode mode) {

    }

    @Override
    protected void onAllSuccess(Object data, String method) {
        // The JSON text is used only for the println below; a null result serialises to the string
        // null.
        String json = new Gson().toJson(data);
        System.out.println(json);
        // PartnerDetailsBean is tested first, so if it is itself a BaseBean it still reaches the
        // detail callback rather than the favourites one.
        if (data instanceof PartnerDetailsBean) {
            partnersDetailView.actionGetPartnerDetailData((PartnerDetailsBean) data);
        } else if (data instanceof BaseBean) {
            partnersDetailView.actionMembershipFavourites((BaseBean) data);
        }
    }
}
