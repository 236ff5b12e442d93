/*
 * Callbacks for map camera changes and marker selection events.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

public interface MapWrapperFrameLayoutChangeListenerV2 {
    void onCameraChange();

    void onMarkerSelected();
}
