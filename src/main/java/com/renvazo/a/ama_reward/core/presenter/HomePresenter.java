/*
 * Presenter for the home screen: the "GetHomeScreen" request name maps to mService.getHomeSrceen
 * with the caller's string map, and any HomeScreenBean result is handed to HomeView.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;
import com.renvazo.a.ama_reward.core.view.HomeView;

import java.util.Map;

import rx.Observable;

public class HomePresenter extends BasePresenter {

    private HomeView homeView;

    public HomePresenter(BaseView baseView, Context context, HomeView homeView) {
        super(baseView, context);
        this.homeView = homeView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // equals is called on the argument, so a null method name throws NullPointerException
        // here; other names return null.
        if (method.equals("GetHomeScreen")) {
            return mService.getHomeSrceen(requestBody);
        }
        return null;
    }

    @Override
    protected void onFail(String method, RequestMode mode) {

    }

    @Override
    protected void onAllSuccess(Object data, String method) {
        // Dispatch goes by result type only; the method name is not checked.
        if (data instanceof HomeScreenBean) {
            homeView.actionGetHomeScreenData((HomeScreenBean) data);
        }
    }
}
