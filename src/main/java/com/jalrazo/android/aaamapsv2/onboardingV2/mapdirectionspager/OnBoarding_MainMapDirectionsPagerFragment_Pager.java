/*
 * Supplies the two pages of the map-directions onboarding pager, built from the
 * fragment_onboarding_map_directions_pager1 and 2 layouts. The base class's adapter asks
 * getFragment per position, and each page is created once with the toolbar height and this
 * fragment as the callback that closes the pager.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.mapdirectionspager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerFragment;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerPageFragment;

public class OnBoarding_MainMapDirectionsPagerFragment_Pager extends OnBoardingPagerFragment
{
    /**
     * Only two cached pages, to match the count of 2 returned by getFragmentCount.
     */
    OnBoardingPagerPageFragment onBoardingMainMenuFragmentPage1=null,onBoardingMainMenuFragmentPage2=null;

    public static OnBoarding_MainMapDirectionsPagerFragment_Pager newInstance(String fragTag, int parentToolBarHeight)
    {
        OnBoarding_MainMapDirectionsPagerFragment_Pager newFrag = new OnBoarding_MainMapDirectionsPagerFragment_Pager();
        newFrag.setFragTag(fragTag);
        // Stored as given, including 0; the base onCreate reads it back into parentToolBarHeight.
        newFrag.putArg(OnBoardingPagerFragment.PARENT_TOOLBAR_HEIGHT, parentToolBarHeight);
        return newFrag;
    }

    @Override
    protected Fragment getFragment(int position)
    {
        // Positions other than 0 and 1 return null, and the count of 2 keeps the adapter from
        // requesting them.
        Fragment fragment = null;

        if (position == 0) {
            if (onBoardingMainMenuFragmentPage1 == null) {
                onBoardingMainMenuFragmentPage1 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_map_directions_pager1, parentToolBarHeight,false,true);
                onBoardingMainMenuFragmentPage1.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage1;
        }else if (position == 1) {
            if (onBoardingMainMenuFragmentPage2 == null) {
                // The second page is flagged as the last, so its button reads done and a tap
                // anywhere on it closes the pager.
                onBoardingMainMenuFragmentPage2 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_map_directions_pager2, parentToolBarHeight,true,false);
                onBoardingMainMenuFragmentPage2.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage2;
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFragmentCount() {
        // Also sizes the page indicator and the offscreen page limit in the base class.
        return 2;
    }

    @Override
    protected String getFragmentTitle(int position) {
        return null;
    }

    @Override
    public boolean useParentContainerDefaultAnimation() {
        return false;
    }
}
