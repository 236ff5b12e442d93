/*
 * Seven constants naming view actions; their declaration order fixes each constant's ordinal.
 */
package com.jalrazo.android.aaamaps.view.builder.event;

public enum ViewActionKey {
    MAP_IT, SHOW_IT, ROUTE_IT, MORE_INFO, CLEAR_IT, SAVE_IT, BOOK_IT
}
