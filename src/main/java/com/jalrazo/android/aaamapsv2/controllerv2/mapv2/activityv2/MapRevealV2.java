package com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2;

/**
 * Shows or hides a map, with or without animation.
 */
public interface MapRevealV2 {
    /**
     * Reveal the map
     * @param isAnimated is the reveal animated
     */
    public void showMap(boolean isAnimated);
    /**
     * hide the map
     * @param isAnimated is the hide animated
     */
    public void hideMap(boolean isAnimated);
}
