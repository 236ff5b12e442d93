/*
 * Lets a row ask for a drag to begin on its own holder.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListenerV2 {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
