/*
 * Pairs a RewardView with a BaseView under BasePresenter but makes no requests: getObservable
 * returns null for any method name, and onFail and onAllSuccess are empty.
 */
package com.renvazo.a.ama_reward.core.presenter;

import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.view.RewardView;

import java.util.Map;

import rx.Observable;

public class RewardPresenter extends BasePresenter {
    private RewardView rewardView;


    /**
     * Takes no Context, so the implicit super call is BasePresenter's no-argument constructor and
     * the inherited baseView is assigned here.
     */
    public RewardPresenter(BaseView baseView, RewardView rewardView) {
        this.baseView = baseView;
        this.rewardView = rewardView;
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
