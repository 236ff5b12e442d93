/*
 * Presenter for the partner list: the "GetAllPartner" request name maps to mService.getPartners. A
 * PartnersBean result is passed to PartnersView after the whole result is printed as JSON.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.view.PartnersView;
import com.google.gson.Gson;

import java.util.Map;

import rx.Observable;

public class PartnersPresenter extends BasePresenter {
    private PartnersView partnersView;


    public PartnersPresenter(BaseView baseView, Context context, PartnersView partnersView) {
        super(baseView, context);
        // baseView is set here as well as being handed to the super constructor.
        this.baseView = baseView;
        this.partnersView = partnersView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // A null method name throws on this equals call; any name other than GetAllPartner returns
        // null.
        if (method.equals("GetAllPartner")) {
            return mService.getPartners(requestBody);
        }
        return null;
    }

    @Override
    protected void onFail(String method, RequestMode mode) {

    }

    @Override
    protected void onAllSuccess(Object data, String method) {
        String json = new Gson().toJson(data);
        System.out.println(json);
        // Dispatch is by type only; the method name is not examined.
        if (data instanceof PartnersBean) {
            partnersView.actionGetPartnerScreenData((PartnersBean) data);
        }
    }
}
