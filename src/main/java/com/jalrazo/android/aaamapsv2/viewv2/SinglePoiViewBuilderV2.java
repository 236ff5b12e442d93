/*
 * Builds the single point-of-interest card view. Callers set the business card, distance units,
 * location and bottom-bar flag through chained calls, then call buildView, which stores the
 * callback and runs the base build down to setUpView. setUpView inflates the card layout and
 * passes every stored value to a PoiCardViewHolderV2, which fills the view. All inputs are read
 * only when setUpView runs, so they must be set before buildView.
 */
package com.jalrazo.android.aaamapsv2.viewv2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poicardholderv2.PoiCardFragmentCallbackV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.google.android.gms.maps.model.LatLng;

public class SinglePoiViewBuilderV2 extends ViewBuilderV2 {
    /**
     * Read when setUpView creates the view holder, so changing it after buildView does not affect
     * a card that is already built.
     */
    private boolean alwaysHideClearButton = false;//flag used to hide the clear button

    Typeface typefaceLatoRegular;

    /**
     * Defaults to true, so the bottom bar is shown unless showBottomBar(false) is called before
     * building.
     */
    boolean showBottomBar = true;
    PoiCardFragmentCallbackV2 poiCardFragmentCallback;

    public SinglePoiViewBuilderV2(Context context, String strTag1, String strTag2) {
        super(context, strTag1, strTag2);
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
    }

    /**
     * Narrows the return type of the base setter, so a chain started here keeps access to
     * showBottomBar and the three-argument buildView.
     */
    public SinglePoiViewBuilderV2 businessCard(BusinessCard businessCard){
        super.businessCard(businessCard);
        return this;
    }

    public SinglePoiViewBuilderV2 setDistanceUnits(DistanceUnits distanceUnit){
        super.setDistanceUnits(distanceUnit);
        return this;
    }

    public SinglePoiViewBuilderV2 setLocationLatLng(LatLng locationLatLng){
        super.setLocationLatLng(locationLatLng);
        return this;
    }

    public View buildView(AAAMapsApplicationContext aaaContext, ViewOnActionListener viewOnActionListener, PoiCardFragmentCallbackV2 poiCardFragmentCallback) {
        // Stored before the base buildView runs, because that call goes straight into setUpView,
        // which passes this field to the view holder.
        this.poiCardFragmentCallback = poiCardFragmentCallback;
        return super.buildView(aaaContext, viewOnActionListener);
    }


    @Override
    public View setUpView(AAAMapsApplicationContext aaaContext) {



        Typeface typefaceLatoRegular =
                TypeFaceHelperV2.getTypeFaceLatoRegular(context);
        Typeface typefaceLatoHeavy =
                TypeFaceHelperV2.getTypeFaceLatoHeavy(context);

        View view = inflater.inflate(R.layout.single_poi_card_v2, null, false);

        PoiCardViewHolderV2 poiCardViewHolder = new PoiCardViewHolderV2(view, alwaysHideClearButton, getStrTag1(), getStrTag2());
        poiCardViewHolder.setDefaultFont(typefaceLatoRegular);
        poiCardViewHolder.setDefaultBoldFont(typefaceLatoHeavy);

        // businessCard is dereferenced here, so businessCard(...) must have been called before
        // building.
        poiCardViewHolder.bindViewHolder(aaaContext, context,
                viewOnActionListener, businessCard.getMarkerPoiItem(),  businessCard.getGeocodedLocation(), distanceUnits,
                locationLatLng, poiCardFragmentCallback, showBottomBar,this.typefaceLatoRegular);

        return view;
    }

    public SinglePoiViewBuilderV2 showBottomBar(boolean showBottomBar){
        this.showBottomBar = showBottomBar;
        return this;
    }

    public boolean isAlwaysHideClearButton() {
        return alwaysHideClearButton;
    }

    public void setAlwaysHideClearButton(boolean alwaysHideClearButton) {
        this.alwaysHideClearButton = alwaysHideClearButton;
    }
}
