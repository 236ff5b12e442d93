/*
 * Contract for a view that can be closed and can report whether it is visible.
 */
package com.jalrazo.android.aaamaps.view;

public interface CloseableView {

    void close();
    boolean isVisible();

}
