/*
 * Runs a view's network requests with RxJava 1: a subclass supplies the Observable for a request
 * ID, the request runs on the io scheduler, and results come back on the Android main thread.
 * Progress and outcomes go to the BaseView (showLoading before sending, refreshView when the
 * stream ends, showNetError through actionResponseError on failure) and to the subclass hooks
 * onAllSuccess and onFail. Every subscription goes into one CompositeSubscription, so the owning
 * view cancels them all with unSubscribe.
 */
package com.renvazo.a.ama_reward.base.mvp;

import android.content.Context;

import com.renvazo.a.ama_reward.base.retorfitUtils.ConnectService;
import com.renvazo.a.ama_reward.base.retorfitUtils.ConnectServiceBuild;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.utils.NetworkUtils;

import java.net.ConnectException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter {

    protected BaseView baseView;

    /**
     * Overwritten with each request's mode; the callbacks use the mode they captured, not this
     * field.
     */
    protected RequestMode mode = RequestMode.FIRST;


    protected Context context;

    /**
     * Passed as href for a TimeoutException; BaseFragment.showNetError compares href against it to
     * pick the timeout dialog.
     */
    public static final String TIME_OUT_EXCEPTION = "100001";

    public enum RequestMode {
        FIRST, LOAD_MORE, REFRESH
    }

    /**
     * Fetched from the shared ConnectServiceBuild instance when the presenter is constructed.
     */
    public ConnectService mService = ConnectServiceBuild.getConnectServiceBuild().getService();

    public BasePresenter() {

    }

    public BasePresenter(BaseView baseView, Context context) {
        this();
        this.baseView = baseView;
        this.context = context;
    }

    protected ConnectService getService() {
        return mService;
    }

    public void requestData(Map<String, String> params, final RequestMode mode,
                            final String requestID) {
        // getObservable is called here and again at subscribe time, so it must return non-null
        // both times; the base version returns null, so without an override this always throws.
        if (getObservable(params, requestID) == null) {
            throw new IllegalArgumentException("no Observable");
        }

        // When offline, the view is told and nothing is sent: no HUD is shown and mode is left
        // unchanged.
        if (!NetworkUtils.isConnected(context)) {
            if (baseView != null) {
                baseView.showNoConnectedNetwork(requestID, mode);
            }
            return;
        }

        if (baseView != null) {
            baseView.showLoading(requestID, mode);
        }
        this.mode = mode;
        // This writes into the caller's map, so params must be mutable; any existing access_token
        // entry is replaced.
        params.put("access_token", "YOUR_ACCESS_TOKEN");
        // Every request's subscription is kept, so unSubscribe cancels all that are still running.
        mSubscription.add(getObservable(params, requestID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        onFinish(requestID, mode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onFinish runs before the error is reported, so refreshView can dismiss
                        // the HUD before the error dialog appears. The href encodes the cause:
                        // HTTP 404 gives "404", a timeout gives TIME_OUT_EXCEPTION, and connection
                        // or other errors give an empty string.
                        onFinish(requestID, mode);
                        if (e instanceof HttpException) {
                            actionResponseError(requestID, ((HttpException) e).code() + "", mode, ((HttpException) e).message());
                        } else if (e instanceof ConnectException) {
                            actionResponseError(requestID, "", mode, ((ConnectException) e).getMessage());
                        } else if (e instanceof TimeoutException) {
                            actionResponseError(requestID, TIME_OUT_EXCEPTION, mode, ((TimeoutException) e).getMessage());
                        } else {
                            actionResponseError(requestID, "", mode, e.getMessage());
                        }
                        onFail(requestID, mode);
                    }

                    @Override
                    public void onNext(Object obj) {
                        // A null item is reported with empty href and message. A BaseBean with
                        // status 0 is a success; any other status, e.g. 3, is reported with href
                        // "3" and the bean's message. Non-null items that are not BaseBean are
                        // dropped with no callback.
                        if (obj != null) {
                            if (obj instanceof BaseBean) {
                                BaseBean baseBean = (BaseBean) obj;
                                if (baseBean.getStatus() == 0) {
                                    // Favourites results are also posted on the default EventBus
                                    // before onAllSuccess runs.
                                    if (requestID.equals("MembershipFavourites") && obj instanceof FavouriteBean) {
                                        EventBus.getDefault().post((FavouriteBean) obj);
                                    }
                                    onAllSuccess(obj, requestID);
                                } else {
                                    actionResponseError(requestID, baseBean.getStatus() + "", mode, baseBean.getMessage());
                                    onFail(requestID, mode);
                                }
                            }
                        } else {
                            actionResponseError(requestID, "", mode, "");
                            onFail(requestID, mode);
                        }
                    }
                }));
    }

    protected void onFinish(String requestID, RequestMode mode) {
        if (baseView != null) {
            baseView.refreshView(requestID, mode);
        }
    }

    /**
     * Called after each failure has been passed to actionResponseError.
     */
    protected abstract void onFail(String requestID, RequestMode mode);

    protected void onAllSuccess(Object result, String requestID) {

    }

    protected Observable getObservable(Map<String, String> params, String requestID) {
        return null;
    }

    /**
     * The base version shows loading and returns null, so requestDataWithJsonObject throws unless
     * a subclass overrides this.
     */
    protected Observable getObservableWithRequestJsonObject(Map<String, Object> params, String requestID, RequestMode mode) {
        if (baseView != null) {
            baseView.showLoading(requestID, mode);
        }
        return null;
    }

    /**
     * Unlike requestData, this skips the network check and adds no access_token, and in onError
     * only an HttpException keeps its code and message; other errors arrive with an empty href and
     * message.
     */
    public void requestDataWithJsonObject(Map<String, Object> params, final RequestMode mode,
                                          final String requestID) {


        if (getObservableWithRequestJsonObject(params, requestID, mode) == null) {
            throw new IllegalArgumentException("no Observable");
        }
        if (baseView != null) {
            baseView.showLoading(requestID, mode);
        }
        this.mode = mode;

        mSubscription.add(getObservableWithRequestJsonObject(params, requestID, mode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        onFinish(requestID, mode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in requestData, onFinish runs first so refreshView can dismiss the
                        // HUD, and the HTTP code is passed as href.
                        onFinish(requestID, mode);
                        if (e instanceof HttpException) {
                            actionResponseError(requestID, ((HttpException) e).code() + "", mode, ((HttpException) e).message());
                        } else {
                            actionResponseError(requestID, "", mode, "");
                        }

                        onFail(requestID, mode);
                    }

                    @Override
                    public void onNext(Object obj) {
                        if (obj != null) {
                            if (obj instanceof BaseBean) {
                                BaseBean baseBean = (BaseBean) obj;
                                if (baseBean.getStatus() == 0) {
                                    onAllSuccess(obj, requestID);
                                } else {
                                    actionResponseError(requestID, baseBean.getStatus() + "", mode, baseBean.getMessage());
                                    onFail(requestID, mode);
                                }
                            }
                        } else {
                            actionResponseError(requestID, "", mode, "");
                            onFail(requestID, mode);
                        }
                    }
                }));
    }

    /**
     * Once unSubscribe has run, RxJava unsubscribes any later-added subscription at once, so this
     * presenter cannot start new requests afterwards.
     */
    CompositeSubscription mSubscription = new CompositeSubscription();

    public void actionResponseError(String requestID, String href, RequestMode mode, String message) {
        if (baseView != null) {
            baseView.showNetError(requestID, href, mode, message);
        }
    }


    public void unSubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

}
