/*
 * Kind of change made to a saved place: added or deleted.
 */
package com.jalrazo.android.aaamaps.controller.map;

public enum MyPlaceAction {
    ADDED,
    DELETED
}
