/*
 * Base for fragments shown inside a ParentContainerCallback host. Every instance gets an arguments
 * bundle when it is constructed. Factories store the back-stack tag and other values there through
 * setFragTag and putArg, and onCreate copies the tag into fragTag. Navigation, messaging and menu
 * actions all delegate to parentContainerCallback, which must be set with
 * setParentContainerCallback; until then they do nothing or return null. Helpers also show
 * progress and message dialogs.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrazo.android.aaamaps.hostcontainer.activity.ParentContainerCallback;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.Serializable;

public abstract class ContainedFragment extends Fragment {

    /**
     * Arguments key under which the back-stack tag is stored.
     */
    protected static String FRAG_TAG = "FRAG_TAG";
    protected ParentContainerCallback parentContainerCallback;
    /**
     * Null until onCreate runs fetchFragmentTag, even when setFragTag was already called.
     */
    private String fragTag; // backStack tag of each fragment
    /**
     * Only the most recent dialog from showProgressDialog; hideProgressDialog dismisses this one
     * alone.
     */
    MaterialDialog progressDialog = null;

    public ContainedFragment() {
        // all ContainedFragment Fragments use these to pass data
        setArguments(new Bundle()); // force this to always be valid
    }

    public String getFragTag() {
        return fragTag;
    }


    // stored in the arguments; the field is filled in onCreate
    public void setFragTag(String fragTag) {
        getArguments().putString(FRAG_TAG, fragTag);
    }


    protected void popMeOffBackStack() {
        // All four checks must pass, so nothing is popped before the view exists, after it is
        // destroyed, or without a callback or tag. A count of 1 removes only this fragment, and
        // exceptions from the container are printed and swallowed.
        if (parentContainerCallback != null
                && getFragmentManager() != null
                && getView() != null
                && getFragTag() != null) {

            try {
                //Remove self
                parentContainerCallback.popChildFromBackStack(getFragmentManager(), getView(), getFragTag(), 1, useParentContainerDefaultAnimation());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    protected void closeActivity() {
        // Needs a view and a tag as well as the callback, so calling this before onCreateView or
        // after the view is destroyed does nothing.
        if (parentContainerCallback != null
                && getFragmentManager() != null
                && getView() != null
                && getFragTag() != null) {

            this.parentContainerCallback.closeActivity();
        }
    }

    // Methods for putting data into the arguments bundle, one for each type.

    public void putArg(String key, Serializable value) {
        getArguments().putSerializable(key, value);
    }

    public void putArg(String key, String value) {
        getArguments().putString(key, value);
    }

    /**
     * The Boolean is unboxed here, so a null value throws NullPointerException.
     */
    public void putArg(String key, Boolean value) {
        getArguments().putBoolean(key, value);
    }

    public void putArg(String key, Parcelable value) {
        getArguments().putParcelable(key, value);
    }

    /**
     * The Integer is unboxed here, so a null value throws NullPointerException.
     */
    public void putArg(String key, Integer value) {
        getArguments().putInt(key, value);
    }

    protected void fetchFragmentTag() {
        fragTag = getArguments().getString(FRAG_TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, so fragTag is restored from the arguments
        // each time.
        fetchFragmentTag();
    }

    public void setParentContainerCallback(@NonNull ParentContainerCallback parentContainerCallback) {
        this.parentContainerCallback = parentContainerCallback;
    }

    public void sendMessageBundleToParentContainer(Bundle bundle) {
        if (this.parentContainerCallback != null) {
            // Same forwarding as onDataBundleMessage below; both send the bundle to the
            // container's onDataBundleMessage.
            this.parentContainerCallback.onDataBundleMessage(bundle);
        }
    }

    public void sendMessageBundleBroadcastToParentContainer(String watchTag, Bundle bundle) {
        if (this.parentContainerCallback != null) {
            this.parentContainerCallback.sendMessageBundleBroadcast(watchTag, bundle);
        }
    }

    public void onDataBundleMessage(Bundle bundle) {
        if (this.parentContainerCallback != null) {
            this.parentContainerCallback.onDataBundleMessage(bundle);
        }
    }

    public void clearAllChildFragments() {
        if (this.parentContainerCallback != null) {
            this.parentContainerCallback.clearAllChildFragments();
        }
    }

    public void sendMenuClickedToParentContainer(int menuItemPosition) {
        if (this.parentContainerCallback != null) {
            this.parentContainerCallback.onMenuClicked(menuItemPosition);
        }
    }

    protected void addChildBackFragment(ContainedFragment fragment, String backStackTag) {
        if (this.parentContainerCallback != null) {
            this.parentContainerCallback.addChildBackFragment(fragment, backStackTag);
        }
    }

    protected String getFragmentTagName(Class<?> clz) {
        if (this.parentContainerCallback != null) {
            return this.parentContainerCallback.getFragmentTagName(clz);
        } else {
            return null;
        }
    }

    /**
     * Default back handling pops this fragment and always reports the action as consumed, even
     * when the pop is skipped.
     */
    public boolean onBackAction() {
        popMeOffBackStack();
        return true;
    }

    protected void showProgressDialog(Integer title, boolean isCancelable) {

        if (title == null) {
            // A null title falls back to the generic loading string.
            title = R.string.loading;
        }

        // Indeterminate progress; each call replaces the stored reference, so an earlier dialog
        // can no longer be dismissed through hideProgressDialog.
        progressDialog = new MaterialDialog.Builder(getContext())
                .title(title)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(isCancelable)
                .show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showMessageDialog(int titleId, int contentId) {
        new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.ok)
                .title(titleId)
                .content(contentId)
                .show();
    }

    protected void showMessageDialog(int contentId) {
        new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.ok)
                .content(contentId)
                .show();
    }

    /**
     * Passed as the last argument of popChildFromBackStack; subclasses override it to change that
     * flag.
     */
    public boolean useParentContainerDefaultAnimation() {
        return true;
    }

}
