/*
 * Shows each onboarding flow at most once, tracking that in OnBoardingStateRepoV2. showOnboard
 * maps a string id to a case number, returns early if the repository says that id was shown, and
 * otherwise adds the matching fragment through the activity's addOnboardingBackFragment. It then
 * stores the shown flag. A null activity, a null id or an unknown id does nothing.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2;

import android.content.Context;

import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.directionsitinerary.OnBoarding_DirectionsItineraryFragment_Pager;
import com.jalrazo.android.aaamapsv2.onboardingV2.mainmap.OnBoarding_MainMapFragment_Pager;
import com.jalrazo.android.aaamapsv2.onboardingV2.mainmenu.OnBoarding_MainMenuFragment_Pager;
import com.jalrazo.android.aaamapsv2.onboardingV2.mapdirectionspager.OnBoarding_MainMapDirectionsPagerFragment_Pager;
import com.jalrazo.android.aaamapsv2.onboardingV2.singlepage.OnBoarding_SinglePageFragment;
import com.jalrazo.android.aaamapsv2.repositoryv2.onboardingv2.OnBoardingStateRepoV2;

/**
 * Each id constant serves both as the showOnboard selector and as the repository key for its shown
 * flag.
 */
public class OnboardingHelper {
    public static final String ONBOARD_MAIN_MENU = "ONBOARD_MAIN_MENU";
    public static final String ONBOARD_MAP = "ONBOARD_MAP";
    public static final String ONBOARD_MAP_POI_CARD = "ONBOARD_MAP_POI_CARD";
    public static final String ONBOARD_MAP_POI_LIST = "ONBOARD_MAP_POI_LIST";
    public static final String ONBOARD_DIRECTIONS_ITINERARY = "ONBOARD_DIRECTIONS_ITINERARY";
    public static final String ONBOARD_MAP_DIRECTIONS_PAGER = "ONBOARD_MAP_DIRECTIONS_PAGER";


    /**
     * Delegates to the repository with the same id string.
     */
    public static boolean wasOnBoardShown(Context context, String onBoardId){
        return OnBoardingStateRepoV2.wasOnBoardShown(context, onBoardId);
    }

    /**
     * Always writes true; nothing here clears a flag.
     */
    public static void setOnBoardShown(Context context, String onBoardId){
        OnBoardingStateRepoV2.setWasOnBoardShown(context, onBoardId, true);
    }

    /**
     * startAtIndex is passed unchanged to whichever fragment factory is chosen.
     */
    public static void showOnboard(BaseParentContainerActivity baseParentContainerActivity, String onBoardingId, int startAtIndex){
        if (baseParentContainerActivity != null){
            // The application context, not the activity, is used for every repository read and
            // write.
            Context context = baseParentContainerActivity.getApplicationContext();
            if(onBoardingId != null){
                String onboardingFragmentToShow = null;
                int onboardingAsInt = -1;
                // An id outside the six constants leaves the value at -1; the next switch has no
                // case for it, so nothing is shown. For example, ONBOARD_MAP maps to 1, which is
                // the main map pager.
                switch (onBoardingId){
                    case ONBOARD_DIRECTIONS_ITINERARY:
                        onboardingAsInt = 4;
                        break;
                    case ONBOARD_MAIN_MENU:
                        onboardingAsInt = 0;
                        break;
                    case ONBOARD_MAP:
                        onboardingAsInt = 1;
                        break;
                    case ONBOARD_MAP_DIRECTIONS_PAGER:
                        onboardingAsInt = 5;
                        break;
                    case ONBOARD_MAP_POI_CARD:
                        onboardingAsInt = 2;
                        break;
                    case ONBOARD_MAP_POI_LIST:
                        onboardingAsInt = 3;
                        break;
                }

                // Every case follows the same order: check the flag, build the tag, add the
                // fragment, then mark it shown. If adding throws, the flag stays unset.
                switch (onboardingAsInt){
                    case 0:
                        //////////////////////////////MAIN MENU PAGER/////////////////////////////
                        if (wasOnBoardShown(context, ONBOARD_MAIN_MENU)){
                            // Already shown, so this returns without adding anything or touching
                            // the flag.
                            return;
                        }

                        // The tag comes from the fragment class and is used both inside the new
                        // fragment and as its back-stack tag.
                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(OnBoarding_MainMenuFragment_Pager.class);
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_MainMenuFragment_Pager.newInstance( onboardingFragmentToShow, startAtIndex ), onboardingFragmentToShow
                        );
                        setOnBoardShown(context, ONBOARD_MAIN_MENU);
                        break;
                    case 1:
                        //////////////////////////////MAIN MAP PAGER/////////////////////////////
                        if (wasOnBoardShown(context, ONBOARD_MAP)){
                            return;
                        }

                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(OnBoarding_MainMapFragment_Pager.class);
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_MainMapFragment_Pager.newInstance(onboardingFragmentToShow, startAtIndex), onboardingFragmentToShow
                        );
                        setOnBoardShown(context,ONBOARD_MAP);
                        break;
                    case 2:
                        //////////////////////////////MAIN MAP CARD SINGLE PAGE/////////////////////////////
                        if (wasOnBoardShown(context,ONBOARD_MAP_POI_CARD)){
                            return;
                        }

                        // The POI card and POI list cases share this fragment class and so the
                        // same tag; only the layout passed in differs.
                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(OnBoarding_SinglePageFragment.class);
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_SinglePageFragment.newInstance( onboardingFragmentToShow, R.layout.fragment_onboarding_main_map_card1, startAtIndex, true, true ), onboardingFragmentToShow
                        );
                        setOnBoardShown(context,ONBOARD_MAP_POI_CARD);
                        break;
                    case 3:
                        //////////////////////////////MAIN MAP LIST SINGLE PAGE/////////////////////////////
                        if (wasOnBoardShown(context,ONBOARD_MAP_POI_LIST)){
                            return;
                        }

                        // This uses the same class, and so the same tag, as the POI card case,
                        // with the list layout instead.
                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(OnBoarding_SinglePageFragment.class);
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_SinglePageFragment.newInstance( onboardingFragmentToShow, R.layout.fragment_onboarding_main_map_list1, startAtIndex, true, true ), onboardingFragmentToShow
                        );
                        setOnBoardShown(context, ONBOARD_MAP_POI_LIST);
                        break;
                    case 4:
                        //////////////////////////////ITINERARY PAGER/////////////////////////////
                        if (wasOnBoardShown(context, ONBOARD_DIRECTIONS_ITINERARY)){
                            return;
                        }

                        // The tag is built from the itinerary pager class, following the same
                        // pattern as the other cases.
                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(
                                OnBoarding_DirectionsItineraryFragment_Pager.class
                        );
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_DirectionsItineraryFragment_Pager.newInstance(
                                        onboardingFragmentToShow,
                                        startAtIndex
                                ),
                                onboardingFragmentToShow
                        );
                        // This is marked only after the fragment has been added.
                        setOnBoardShown(context, ONBOARD_DIRECTIONS_ITINERARY);
                        break;
                    case 5:
                        //////////////////////////////DIRECTIONS/MAIN MAP PAGER/////////////////////////////
                        if (wasOnBoardShown(context, ONBOARD_MAP_DIRECTIONS_PAGER)){
                            return;
                        }

                        // The tag is built from the directions and main map pager class.
                        onboardingFragmentToShow = baseParentContainerActivity.getFragmentTagName(
                                OnBoarding_MainMapDirectionsPagerFragment_Pager.class
                        );
                        baseParentContainerActivity.addOnboardingBackFragment(
                                OnBoarding_MainMapDirectionsPagerFragment_Pager.newInstance(
                                        onboardingFragmentToShow,
                                        startAtIndex
                                ),
                                onboardingFragmentToShow
                        );
                        // This is marked only after the fragment has been added, so a return from
                        // an earlier check leaves the flag as it was.
                        setOnBoardShown(context, ONBOARD_MAP_DIRECTIONS_PAGER);
                        break;
                }
            }
        }
    }
}
