/*
 * List variant of PoiCardViewBuilder. It asks the app's BusinessCardViewConfig for the list card
 * layout of the selected POI and notifies it when a list card holder has been filled.
 */
package com.jalrazo.android.aaamaps.view.builder;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.google.android.gms.maps.model.LatLng;

public class PoiListCardViewBuilder extends PoiCardViewBuilder {

    public PoiListCardViewBuilder(AAAMapsApplicationContext aaaMapsApplicationContext, LatLng poiLocation, String title) {
        super(aaaMapsApplicationContext, poiLocation, title);
    }

    /**
     * Returns null when the application context or its card config is missing.
     */
    Integer getCardLayoutResId(final MarkerPoiItem selectedPoiItem) {
        if(aaaMapsApplicationContext != null && aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
            return aaaMapsApplicationContext.getBusinessCardViewConfig().getPoiListCardViewLayoutResId(selectedPoiItem);
        }
        return null;
    }

    /**
     * Does nothing unless the holder, the context and its config are all present.
     */
    void onCardViewHolderSetupComplete(PoiCardViewHolder cardViewHolder, MarkerPoiItem selectedPoiItem) {
        if(cardViewHolder != null && aaaMapsApplicationContext != null && aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
            aaaMapsApplicationContext.getBusinessCardViewConfig().onListCardViewHolderSetupComplete(cardViewHolder, selectedPoiItem);
        }
    }

}
