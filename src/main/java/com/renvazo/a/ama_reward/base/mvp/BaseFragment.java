/*
 * Base fragment that owns a presenter and turns its request callbacks into on-screen feedback: a
 * spinning progress HUD while loading, and a two-button MessageDialog when offline or when a
 * request fails. onCreateView takes the presenter from getChildPresenter and builds the view only
 * once, through loadUI and initData, reusing rootView on later calls. A dialog button press comes
 * back through onDialogClick, which routes to netWorkTryAgain or netWorkCancel for subclasses to
 * override.
 */
package com.renvazo.a.ama_reward.base.mvp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.core.RewardActivity;
import com.renvazo.a.ama_reward.kprogresshud.KProgressHUD;
import com.renvazo.a.ama_reward.listener.OnDialogListener;
import com.renvazo.a.ama_reward.ui.MessageDialog;

import java.util.Map;

public class BaseFragment<T extends BasePresenter> extends Fragment implements
        View.OnClickListener, BaseView, OnDialogListener {


    /**
     * Assigned by the subclass inside loadUI. If loadUI leaves it null, the fragment has no view
     * and the build runs again on the next call.
     */
    protected View rootView;
    /**
     * 是否缓存view
     */
    protected boolean cacheView = true;

    protected T mPresenter;

    protected Map<String, String> params;


    @SuppressLint("ValidFragment")
    public BaseFragment(boolean cacheView) {
        this.cacheView = cacheView;
    }


    public BaseFragment() {
    }


    /**
     * Subclasses inflate their layout here and must assign rootView; this is called only while
     * rootView is still null.
     */
    protected void loadUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getChildPresenter is called twice here, so an override that creates a new presenter on
        // each call hands back the second instance.
        if (getChildPresenter() != null) {
            mPresenter = getChildPresenter();
        }
        if (rootView == null) {
            loadUI(inflater, container, savedInstanceState);
            initData();
        } else {
            // A cached view still attached to its previous container must be detached first,
            // because Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public int getLayoutId() {
        return 0;
    }

    protected T getChildPresenter() {
        return null;
    }

    public void initData() {

    }

    @Override
    public void onDestroy() {
        // Cancels the running requests so no callback reaches this fragment after destruction.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showNoConnectedNetwork(String type, BasePresenter.RequestMode mode) {
        MessageDialog dialog = new MessageDialog(getActivity(), type, MessageDialog.STYLE_HORIZONTAL_2,
                getResources().getString(R.string.No_Inernet_title), getResources().getString(R.string.No_Internet),
                new String[]{getResources().getString(R.string.Try_Again), getResources().getString(R.string.Dismiss)});
        dialog.setOnDialogListener(this);
    }


    @Override
    public void onClick(View v) {

    }

    protected Map<String, String> getRequestParams(String type) {
        return null;
    }

    private Dialog dialog;

    private KProgressHUD hud;

    @Override
    public void showLoading(String type, BasePresenter.RequestMode mode) {
        // LOAD_MORE shows no HUD, while FIRST and REFRESH do; the first call builds a
        // non-cancellable spinner over a dimmed background, and later calls show that same
        // instance again.
        if (!mode.equals(BasePresenter.RequestMode.LOAD_MORE)) {
            if (hud == null) {
                hud = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getActivity().getResources().getString(R.string.dynamic_tiltle_progress_text))
                        .setCancellable(false)
                        .setSize(140, 130)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            } else {
                hud.show();
            }
        }

    }

    @Override
    public void refreshView(String type, BasePresenter.RequestMode mode) {
        // Only FIRST-mode completions dismiss anything; a HUD shown for REFRESH stays open until
        // closeProgressHUD or onDestroy.
        if (mode != BasePresenter.RequestMode.FIRST) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // For the GetCategories and GetOfferTypes requests the HUD is left showing.
        if (!type.equals("GetCategories") && !type.equals("GetOfferTypes"))
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }


    }

    //强制隐藏
    public void closeProgressHUD(){
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    /**
     * The host must be a RewardActivity or the cast throws; a detached fragment, with a null
     * activity, does nothing.
     */
    protected void closeKeyPad(View editText) {
        RewardActivity bank = (RewardActivity) getActivity();
        if (bank != null)
            bank.closeKeyPad(editText);
    }

    @Override
    public void showNetError(String type, String href, BasePresenter.RequestMode mode, String erroMessage) {
        // The HUD is dismissed here whatever the mode, unlike refreshView.
        closeProgressHUD();
        Log.i("http", type + " " + erroMessage + " " + href + " ");
        // The timeout dialog is chosen when href equals TIME_OUT_EXCEPTION, when the message
        // contains "timeout", or when it contains both "failed to connect" and "after 60000ms";
        // e.g. "failed to connect to host after 60000ms" gets the timeout dialog, while "failed to
        // connect to host" alone gets the returned-error dialog.
        if (!href.equals(BasePresenter.TIME_OUT_EXCEPTION) && (!erroMessage.contains("failed to connect") || !erroMessage.contains("after 60000ms")) && !erroMessage.contains("timeout")) {
            MessageDialog dialog = new MessageDialog(getActivity(), type, MessageDialog.STYLE_HORIZONTAL_2,
                    getResources().getString(R.string.Returned_Error_title), getResources().getString(R.string.Returned_Error),
                    new String[]{getResources().getString(R.string.Try_Again), getResources().getString(R.string.Dismiss)});
            dialog.setOnDialogListener(this);
        } else {
            MessageDialog dialog = new MessageDialog(getActivity(), type, MessageDialog.STYLE_HORIZONTAL_2,
                    getResources().getString(R.string.Connected_Time_out_title), getResources().getString(R.string.Connected_Time_out),
                    new String[]{getResources().getString(R.string.Try_Again), getResources().getString(R.string.Dismiss)});
            dialog.setOnDialogListener(this);
        }

    }

    @Override
    public void onDialogClick(String requestType, int index, String clickText) {
        // Index 1 calls netWorkTryAgain and 2 calls netWorkCancel; any other index is ignored.
        // Both hooks are empty here, so subclasses override them to act on the request named by
        // requestType.
        if (index == 1) {
            netWorkTryAgain(requestType);
        } else if (index == 2) {
            netWorkCancel(requestType);
        }
    }


    public void netWorkCancel(String requestType) {
    }

    public void netWorkTryAgain(String requestType) {
    }


}
