package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;

/**
 * The base of the v2 full-screen dialogs: the v1 one (a DialogFragment showing an injected layout, reporting to
 * the listener that opened it).
 */
public abstract class FullScreenDialogFragmentV2 extends FullScreenDialogFragment {
}
