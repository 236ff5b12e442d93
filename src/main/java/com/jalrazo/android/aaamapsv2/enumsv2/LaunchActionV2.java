/*
 * Enumerates the ten launch actions, from search through travel guides.
 */
package com.jalrazo.android.aaamapsv2.enumsv2;

public enum LaunchActionV2 {
    SEARCH,
    SETTINGS,
    PROFILE,
    MY_PLACES,
    MY_TRIPS,
    MAPS,
    DRIVE_TRIPS,
    HOTELS,
    RESTAURANTS,
    TRAVEL_GUIDES
}
