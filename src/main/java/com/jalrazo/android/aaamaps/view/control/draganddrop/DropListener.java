/*
 * Receives the adapter positions a dragged row started from and was dropped on.
 */
package com.jalrazo.android.aaamaps.view.control.draganddrop;

public interface DropListener {
    void onDrop(int from, int to);
}
