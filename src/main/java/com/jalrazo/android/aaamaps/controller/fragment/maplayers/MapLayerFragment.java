package com.jalrazo.android.aaamaps.controller.fragment.maplayers;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.maplayersv2.MapLayerFragmentV2;

/**
 * The map layers screen (satellite, traffic, construction, scenic byways) as the v1 map opens it;
 * the v2 screen does the work.
 */
public class MapLayerFragment extends MapLayerFragmentV2 {

    /**
     * The toolbar is always shown. Only the title and the bottom menu bar come from the caller.
     */
    public static MapLayerFragment newInstance(String fragTag, String title, boolean showBottomMenuBar) {
        MapLayerFragment fragment = new MapLayerFragment();
        fragment.setFragTag(fragTag);
        fragment.putArg("title", title);
        fragment.putArg("show_bottom_menu_bar", showBottomMenuBar);
        fragment.putArg("show_toolbar", true);
        return fragment;
    }
}
