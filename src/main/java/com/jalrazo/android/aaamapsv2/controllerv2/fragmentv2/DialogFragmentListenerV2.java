package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;

/**
 * What a v2 dialog or child screen reports to whoever opened it: a message bundle, a menu item or
 * a button.
 */
public interface DialogFragmentListenerV2 extends DialogFragmentListener {
}
