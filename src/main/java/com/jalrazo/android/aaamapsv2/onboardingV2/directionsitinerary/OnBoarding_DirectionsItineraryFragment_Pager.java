/*
 * Supplies the three pages of the directions-itinerary onboarding pager. The base class builds the
 * view pager, and its adapter asks getFragment for each position. getFragment creates each page
 * from its layout only on first use. Each page receives the toolbar height and this fragment as
 * its callback.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.directionsitinerary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerFragment;
import com.jalrazo.android.aaamapsv2.onboardingV2.pager.OnBoardingPagerPageFragment;

public class OnBoarding_DirectionsItineraryFragment_Pager extends OnBoardingPagerFragment
{
    /**
     * Each page is built once and cached here, so repeated getFragment calls return the same
     * instance with its callback already attached.
     */
    OnBoardingPagerPageFragment onBoardingMainMenuFragmentPage1=null,onBoardingMainMenuFragmentPage2=null
            ,onBoardingMainMenuFragmentPage3=null;

    /**
     * The height is stored in the arguments under PARENT_TOOLBAR_HEIGHT, and the base onCreate
     * copies it into parentToolBarHeight before any page is built.
     */
    public static OnBoarding_DirectionsItineraryFragment_Pager newInstance(String fragTag, int parentToolBarHeight)
    {
        OnBoarding_DirectionsItineraryFragment_Pager newFrag = new OnBoarding_DirectionsItineraryFragment_Pager();
        newFrag.setFragTag(fragTag);
        newFrag.putArg(OnBoardingPagerFragment.PARENT_TOOLBAR_HEIGHT, parentToolBarHeight);
        return newFrag;
    }

    @Override
    protected Fragment getFragment(int position)
    {
        // Stays null for positions other than 0 to 2, but the adapter's count of 3 keeps requests
        // inside that range.
        Fragment fragment = null;

        if (position == 0) {
            if (onBoardingMainMenuFragmentPage1 == null) {
                onBoardingMainMenuFragmentPage1 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_directions_itinerary1, parentToolBarHeight,false,true);
                // With this registered, the page's skip or done button calls closeMe here, which
                // pops the pager off the back stack.
                onBoardingMainMenuFragmentPage1.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage1;
        }else if (position == 1) {
            if (onBoardingMainMenuFragmentPage2 == null) {
                onBoardingMainMenuFragmentPage2 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_directions_itinerary2, parentToolBarHeight,false,true);
                onBoardingMainMenuFragmentPage2.setOnBoardingCallback(this);
            }
            fragment = onBoardingMainMenuFragmentPage2;
        }else if (position == 2) {
            if (onBoardingMainMenuFragmentPage3 == null) {
                // The third argument true marks this as the last page, so its button reads done
                // and a tap anywhere on the page closes the pager.
                onBoardingMainMenuFragmentPage3 = OnBoardingPagerPageFragment.newInstance(R.layout.fragment_onboarding_directions_itinerary3, parentToolBarHeight,true,true);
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
