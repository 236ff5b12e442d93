/*
 * Holds a NearMeView and a BaseView under BasePresenter but issues no requests: getObservable
 * yields null whatever the method name, and the failure and success hooks have empty bodies.
 */
package com.renvazo.a.ama_reward.core.presenter;

import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.view.NearMeView;

import java.util.Map;

import rx.Observable;

public class NearMePresenter extends BasePresenter {
    private NearMeView nearView;


    /**
     * Without a Context argument this relies on BasePresenter's no-argument constructor and sets
     * the inherited baseView field itself.
     */
    public NearMePresenter(BaseView baseView, NearMeView nearView) {
        this.baseView = baseView;
        this.nearView = nearView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {

        return null;
    }

    @Override
    protected void onFail(String method, RequestMode mode) {

    }

    @Override
    protected void onAllSuccess(Object data, String method) {

    }
}
