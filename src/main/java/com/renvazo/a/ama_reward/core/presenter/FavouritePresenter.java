/*
 * Presenter for the favourites screen: it turns a request name and a string map into a service
 * Observable, and turns a result plus the same name back into a call on FavouriteView. It handles
 * two names, "SearchMembershipFavourites" and "MembershipFavourites". The name strings in
 * getObservable and onAllSuccess must match for a result to reach the view.
 */
package com.renvazo.a.ama_reward.core.presenter;

import android.content.Context;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.base.mvp.BasePresenter;
import com.renvazo.a.ama_reward.base.mvp.BaseView;
import com.renvazo.a.ama_reward.core.bean.SearchMembershipFavouritesBean;
import com.renvazo.a.ama_reward.core.view.FavouriteView;

import java.util.Map;

import rx.Observable;

public class FavouritePresenter extends BasePresenter {
    private FavouriteView favouriteView;


    /**
     * Context goes to the base constructor; the two-argument form below passes no Context, relies
     * on the base no-argument constructor and sets baseView itself.
     */
    public FavouritePresenter(BaseView baseView, Context context, FavouriteView favouriteView) {
        super(baseView, context);
        this.favouriteView = favouriteView;
    }


    public FavouritePresenter(BaseView baseView, FavouriteView favouriteView) {
        this.baseView = baseView;
        this.favouriteView = favouriteView;
    }

    @Override
    protected Observable getObservable(Map<String, String> requestBody, String method) {
        // Constant-first equals means a null method name does not throw; any other name, null
        // included, yields null.
        if ("SearchMembershipFavourites".equals(method)) {
            return mService.searchMembershipFavourites(requestBody);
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
        if ("SearchMembershipFavourites".equals(method)) {
            // The instanceof check drops a result of an unexpected type silently instead of
            // failing the cast.
            if (data instanceof SearchMembershipFavouritesBean) {
                favouriteView.actionSearchMembershipFavourites((SearchMembershipFavouritesBean) data);
            }
        } else if ("MembershipFavourites".equals(method)) {
            if (data instanceof BaseBean) {
                favouriteView.actionMembershipFavourites((BaseBean) data);
            }
        }
    }
}
