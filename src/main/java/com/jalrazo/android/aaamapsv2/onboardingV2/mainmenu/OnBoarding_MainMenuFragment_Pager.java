/*
 * Supplies the three pages of the main-menu onboarding pager. newInstance replaces a zero toolbar
 * height with a 60dp value before storing it. The base class reads the height back in onCreate and
 * builds the pager. Its adapter then calls getFragment, which creates each page on first request
 * and registers this fragment so a page's buttons can close the pager.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.mainmenu;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerFragment;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerPageFragment;
import com.wdullaer.materialdatetimepicker.Utils;

public class OnBoarding_MainMenuFragment_Pager extends OnBoardingPagerFragment
{
    /**
     * Built pages are kept here so the adapter receives the same instance, with its callback set,
     * whenever a position is asked for again.
     */
    OnBoardingPagerPageFragment onBoardingMainMenuFragmentPage1=null,onBoardingMainMenuFragmentPage2=null
            ,onBoardingMainMenuFragmentPage3=null;

    public static OnBoarding_MainMenuFragment_Pager newInstance(String fragTag, int parentToolBarHeight)
    {
        // no height given: fall back to a 60dp toolbar
        if(parentToolBarHeight == 0)
        {
            // Converted with the system Resources, so the result depends on the device's display
            // density. A zero from the caller is treated the same as a missing key, which the base
            // onCreate also turns into 0.
            parentToolBarHeight = Utils.dpToPx(60.0f
                    ,Resources.getSystem());
        }
        OnBoarding_MainMenuFragment_Pager newFrag = new OnBoarding_MainMenuFragment_Pager();
        newFrag.setFragTag(fragTag);
        newFrag.putArg(OnBoardingPagerFragment.PARENT_TOOLBAR_HEIGHT, parentToolBarHeight);
        return newFrag;
    }

    @Override
    protected Fragment getFragment(int position)
    {
        // Positions other than 0, 1 or 2 fall through and return null; getFragmentCount keeps the
        // adapter inside that range.
        Fragment fragment = null;

        if (position == 0) {
            if (onBoardingMainMenuFragmentPage1 == null) {
                onBoardingMainMenuFragmentPage1 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_menu1, parentToolBarHeight,false,true);
                onBoardingMainMenuFragmentPage1.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage1;
        }else if (position == 1) {
            if (onBoardingMainMenuFragmentPage2 == null) {
                // The second page passes false for both flags, so it shows skip it, and only its
                // button closes the pager.
                onBoardingMainMenuFragmentPage2 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_menu2, parentToolBarHeight,false,false);
                onBoardingMainMenuFragmentPage2.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage2;
        }else if (position == 2) {
            if (onBoardingMainMenuFragmentPage3 == null) {
                // As the last page it shows done, and tapping anywhere on it also calls closeMe.
                onBoardingMainMenuFragmentPage3 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_main_menu3, parentToolBarHeight,true,false);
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
