/*
 * Declares three callbacks that an implementer must provide, two of them receiving a Poi.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2;

import com.jalrazo.android.aaamaps.model.poi.Poi;

public interface PoiCardFragmentCallbackV2 {
    void triggerSaveToMyPlaces();
    void triggerShowYouTubeVideo(Poi poi);
    void triggerChromeTabLaunch(Poi poi);
}
