/*
 * Hooks that a row's holder implements to react when a drag or swipe on it begins and ends.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2;

public interface ItemTouchHelperViewHolderV2 {

    void onItemSelected();

    void onItemClear();
}
