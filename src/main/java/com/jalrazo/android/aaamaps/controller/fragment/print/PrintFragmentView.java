package com.jalrazo.android.aaamaps.controller.fragment.print;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2.PrintFragmentViewV2;

/**
 * View callbacks the print controller uses to report each step of building and fetching the route
 * PDF: the same as its v2 twin.
 */
public interface PrintFragmentView extends PrintFragmentViewV2 {
}
