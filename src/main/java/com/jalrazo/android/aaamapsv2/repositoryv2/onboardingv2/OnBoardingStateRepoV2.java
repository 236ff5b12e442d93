/*
 * Keeps one boolean "shown" flag per onboarding key in a private SharedPreferences file named
 * after this class's simple name, which all four static methods open and share. Single keys are
 * read and written by caller-chosen names, while the clear and any-shown methods work only on six
 * fixed key names. Writes use apply, so they are queued rather than written before the call
 * returns.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.onboardingv2;

import android.content.Context;
import android.content.SharedPreferences;

public class OnBoardingStateRepoV2 {

    /**
     * A key that was never written reads as false.
     */
    public static boolean wasOnBoardShown(Context context, String key) {
        return context.getSharedPreferences(OnBoardingStateRepoV2.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean(key, false);

    }

    public static void setWasOnBoardShown(Context context, String key, boolean wasOnBoardShown) {
        context.getSharedPreferences(OnBoardingStateRepoV2.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean(key, wasOnBoardShown).apply();
    }
    //ATMA_TODO2 Should unit test these functions setWasShown then wasShown then clearOnBoardShown then wasShown

    public static void clearOnBoardShown(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(OnBoardingStateRepoV2.class.getSimpleName(), Context.MODE_PRIVATE);

        // Each reset uses its own editor and apply. Keys set through setWasOnBoardShown under
        // names outside these six are not cleared.
        sharedPreferences.edit().putBoolean("ONBOARD_MAIN_MENU", false).apply();
        sharedPreferences.edit().putBoolean("ONBOARD_MAP", false).apply();
        sharedPreferences.edit().putBoolean("ONBOARD_MAP_POI_CARD", false).apply();
        sharedPreferences.edit().putBoolean("ONBOARD_MAP_POI_LIST", false).apply();
        sharedPreferences.edit().putBoolean("ONBOARD_DIRECTIONS_ITINERARY", false).apply();
        sharedPreferences.edit().putBoolean("ONBOARD_MAP_DIRECTIONS_PAGER", false).apply();

    }

    public static boolean wereAnyOnBoardShown(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(OnBoardingStateRepoV2.class.getSimpleName(), Context.MODE_PRIVATE);

        boolean isMainMenuShown = sharedPreferences.getBoolean("ONBOARD_MAIN_MENU", false);

        // Each flag is ORed into the next, so the final value is true when any of the six keys is
        // true. For example, if only ONBOARD_MAP is true, isMapShown becomes true and carries
        // through to the return.
        boolean isMapShown = sharedPreferences.getBoolean("ONBOARD_MAP", false) || isMainMenuShown;

        boolean isMapPoiCardShown = sharedPreferences.getBoolean("ONBOARD_MAP_POI_CARD", false) || isMapShown;

        boolean isMapPoiListShown = sharedPreferences.getBoolean("ONBOARD_MAP_POI_LIST", false) || isMapPoiCardShown;

        boolean isDirectionsItineraryShown = sharedPreferences.getBoolean("ONBOARD_DIRECTIONS_ITINERARY", false) || isMapPoiListShown;

        boolean isMapDirectionsPagerShown = sharedPreferences.getBoolean("ONBOARD_MAP_DIRECTIONS_PAGER", false) || isDirectionsItineraryShown;

        return isMapDirectionsPagerShown;

    }

}
