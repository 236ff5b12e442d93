/*
 * Adapts the third-party floating action menu to the CloseableView interface, so code that handles
 * closeable views can close it and ask whether it is open; the three constructors just pass their
 * arguments on to the menu.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrazo.android.aaamaps.view.CloseableView;
import com.github.clans.fab.FloatingActionMenu;

public class CloseableFloatActionMenu extends FloatingActionMenu implements CloseableView {

    public CloseableFloatActionMenu(Context context) {
        super(context);
    }

    public CloseableFloatActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseableFloatActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes true so the menu collapses with its animation rather than snapping shut.
     */
    @Override
    public void close() {
        close(true);
    }

    /**
     * Reports whether the menu is expanded, not whether it is on screen, so a collapsed menu that
     * is still displayed returns false.
     */
    @Override
    public boolean isVisible() {
        return isOpened();
    }
}
