/*
 * Receives list edits from the touch callback: a drag between two row holders, a dismissal by
 * position, and a settle signal.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapterV2 {

    boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    void onItemDismiss(int position);

    void onMoveSettled();

}
