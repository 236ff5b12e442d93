/*
 * Ties a MoreView and a BaseView together under BasePresenter without any requests of its own:
 * getObservable returns null for every method name and both result hooks do nothing.
 */
package com.renvazo.a.ama_reward.core.presenter;

import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.view.MoreView;

import java.util.Map;

import rx.Observable;

public class MorePresenter extends BasePresenter {
    private MoreView moreView;


    /**
     * No Context is passed, so the implicit call goes to BasePresenter's no-argument constructor
     * and baseView is assigned here instead.
     */
    public MorePresenter(BaseView baseView, MoreView moreView) {
        this.baseView = baseView;
        this.moreView = moreView;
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
