/*
 * Supplies the three pages of the main-map onboarding pager, built from the
 * fragment_onboarding_main_map1 to 3 layouts. The base class's adapter calls getFragment per
 * position, and each page is built once with the parent toolbar height and this fragment as its
 * close callback.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.mainmap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerFragment;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerPageFragment;

public class OnBoarding_MainMapFragment_Pager extends OnBoardingPagerFragment
{
    /**
     * Cache for the built pages; a null field means that position has not been requested yet.
     */
    OnBoardingPagerPageFragment onBoardingMainMenuFragmentPage1=null,onBoardingMainMenuFragmentPage2=null
            ,onBoardingMainMenuFragmentPage3=null;

    public static OnBoarding_MainMapFragment_Pager newInstance(String fragTag, int parentToolBarHeight)
    {
        OnBoarding_MainMapFragment_Pager newFrag = new OnBoarding_MainMapFragment_Pager();
        newFrag.setFragTag(fragTag);
        // The base onCreate reads this height back with a default of 0 when the key is absent.
        newFrag.putArg(OnBoardingPagerFragment.PARENT_TOOLBAR_HEIGHT, parentToolBarHeight);
        return newFrag;
    }

    @Override
    protected Fragment getFragment(int position)
    {
        // Any position outside 0 to 2 returns null, which the count of 3 prevents the adapter from
        // asking for.
        Fragment fragment = null;

        if (position == 0) {
            if (onBoardingMainMenuFragmentPage1 == null) {
                onBoardingMainMenuFragmentPage1 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_map1, parentToolBarHeight,false,true);
                // Setting the callback only when the page is first built is enough, because the
                // cached instance is what later calls return.
                onBoardingMainMenuFragmentPage1.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage1;
        }else if (position == 1) {
            if (onBoardingMainMenuFragmentPage2 == null) {
                onBoardingMainMenuFragmentPage2 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_map2, parentToolBarHeight,false,true);
                onBoardingMainMenuFragmentPage2.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage2;
        }else if (position == 2) {
            if (onBoardingMainMenuFragmentPage3 == null) {
                // Only this page is flagged as last, so the first two show skip it and this one
                // shows done. Unlike the others, it also passes false as the last flag.
                onBoardingMainMenuFragmentPage3 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_map3, parentToolBarHeight,true,false);
                onBoardingMainMenuFragmentPage3.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage3;
        }

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFragmentCount() {
        return 3;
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
