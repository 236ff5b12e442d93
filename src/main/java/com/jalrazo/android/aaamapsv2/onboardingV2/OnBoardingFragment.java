/*
 * A contained fragment that inflates the fragment_onboarding layout and keeps its root view in
 * parentRelativeLayout. newInstance sets only the fragment tag on a fresh instance, and no
 * argument bundle is set. onCreate and onViewCreated only call their super methods. The fragment
 * answers false when the host container asks whether to use its default animation.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;

public class OnBoardingFragment extends ContainedFragment {


    private RelativeLayout parentRelativeLayout;
    private String onBoardId;

    public OnBoardingFragment() {
    }

    /**
     * Only fragTag is applied; the instance keeps no onboarding id of its own.
     */
    public static OnBoardingFragment newInstance(String fragTag, String onBoardId) {
        OnBoardingFragment f = new OnBoardingFragment();
        f.setFragTag(fragTag);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root must be a RelativeLayout, or the cast throws; it is not attached to
        // the container here.
        parentRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_onboarding, container, false);
        return parentRelativeLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public boolean useParentContainerDefaultAnimation() {
        return false;
    }
}
