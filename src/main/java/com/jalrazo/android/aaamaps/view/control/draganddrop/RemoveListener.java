/*
 * Declares a single removal callback that takes one integer argument.
 */
package com.jalrazo.android.aaamaps.view.control.draganddrop;

public interface RemoveListener {
    void onRemove(int which);
}
