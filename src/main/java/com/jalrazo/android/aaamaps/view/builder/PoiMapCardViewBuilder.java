/*
 * Map variant of PoiCardViewBuilder. It asks the app's BusinessCardViewConfig for the map card
 * layout of the selected POI and tells it when a map card holder has been filled.
 */
package com.jalrazo.android.aaamaps.view.builder;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.google.android.gms.maps.model.LatLng;

public class PoiMapCardViewBuilder extends PoiCardViewBuilder {

    public PoiMapCardViewBuilder(AAAMapsApplicationContext aaaMapsApplicationContext, LatLng poiLocation, String title) {
        super(aaaMapsApplicationContext, poiLocation, title);
    }

    /**
     * Returns null when the application context or its card config is missing.
     */
    Integer getCardLayoutResId(final MarkerPoiItem selectedPoiItem) {
        if(aaaMapsApplicationContext != null && aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
            return aaaMapsApplicationContext.getBusinessCardViewConfig().getPoiMapCardViewLayoutResId(selectedPoiItem);
        }
        return null;
    }


    /**
     * Forwards only when the holder, the context and its config are all non-null.
     */
    void onCardViewHolderSetupComplete(PoiCardViewHolder cardViewHolder, MarkerPoiItem selectedPoiItem) {
        if(cardViewHolder != null && aaaMapsApplicationContext != null && aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
            aaaMapsApplicationContext.getBusinessCardViewConfig().onMapCardViewHolderSetupComplete(cardViewHolder, selectedPoiItem);
        }
    }
}
