/*
 * Lets a category list ask its host to open a category's filter.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poitablistv2;

public interface PoiTabListFragmentCallbackV2 {
    void onLaunchFilter(String catCode, String title);
}
