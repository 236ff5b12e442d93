/*
 * Map manager whose declared overrides all do nothing except shouldexcludeHiddenMarkers, which
 * returns false; every other behavior comes unchanged from MapManager.
 */
package com.jalrazo.android.aaamaps.controller.map;

@Deprecated
public class MapRouteManagerV2 extends MapManager {

    @Override
    public void loadBlankPois() {
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }


    @Override
    public void onZoomedOutAreaSearch() {
    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String subManagerClassSimpleName) {
    }

    @Override
    public void firstLoadComplete() {
    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {
    }

}
