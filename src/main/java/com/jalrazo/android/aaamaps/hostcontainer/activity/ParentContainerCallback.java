/*
 * Contract a host activity fulfils for ContainedFragment instances. Fragments keep it in
 * parentContainerCallback and call through it to push, pop and clear child fragments on a back
 * stack, to pass data bundles and tagged broadcasts, to report menu and button clicks, and to
 * close the activity or the app.
 */
package com.jalrazo.android.aaamaps.hostcontainer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;

public interface ParentContainerCallback {

    /**
     * Whether adding / popping child fragments should be animated.
     */
    public boolean shouldAnimateOnAdd();
    public boolean shouldAnimateOnPop();

    public void sendMessageBundleBroadcast(@NonNull String watchTag, @NonNull Bundle bundle);

    public void onDataBundleMessage(Bundle bundle);

    public void addChildBackFragment(@NonNull ContainedFragment fragment, @NonNull String backStackTag);

    public void addChildBackFragment(@NonNull ContainedFragment fragment, @NonNull String backStackTag, boolean useParentContainerAnim);

    public void addOnboardingBackFragment(@NonNull ContainedFragment fragment, @NonNull String backStackTag);

    /**
     * ContainedFragment.popMeOffBackStack calls this with its own view and tag, a count of 1, and
     * its useParentContainerDefaultAnimation result as the last flag.
     */
    public void popChildFromBackStack(@NonNull FragmentManager fragmentManager, @NonNull View backStackView, @NonNull String backStackTag, int fragPopCount, boolean shouldClearDestroyedFragment);

    public void clearAllChildFragments();

    public void closeActivity();

    public void closeEntireApp();

    /**
     * Fragments call this to name a new fragment, then pass the same string as its back-stack tag.
     */
    public String getFragmentTagName(@NonNull Class clz);

    public void onNotify(String watchTag);

    public void onMenuClicked(int menuItemPosition);

    public void onButtonClicked(int buttonId);

}
