package com.jalrazo.android.aaamaps.controller.fragment;

import android.os.Bundle;

/**
 * What a dialog or child screen reports to whoever opened it: a message bundle, a menu item or a
 * button.
 */
public interface DialogFragmentListener {
    void onDialogFragmentMessage(Bundle bundle);

    /**
     * AAAMapsActivity treats menuId as a bottom bar position.
     */
    void onDialogFragmentMenuClicked(int menuId);

    void onDialogFragmentButtonClicked(int buttonId);
}
