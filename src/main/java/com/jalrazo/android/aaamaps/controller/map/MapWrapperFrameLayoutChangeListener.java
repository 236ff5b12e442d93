/*
 * Callbacks for marker selection and camera changes on the map wrapper.
 */
package com.jalrazo.android.aaamaps.controller.map;

public interface MapWrapperFrameLayoutChangeListener{

    public void onMarkerSelected();

    public void onCameraChange();

}
