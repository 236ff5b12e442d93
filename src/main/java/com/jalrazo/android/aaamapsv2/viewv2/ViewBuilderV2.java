/*
 * Base for card view builders. It holds the inputs set by chained setters, two string tags and a
 * free-form tag object, and fixes the build order in buildView: first it stores the action
 * listener, then it calls the subclass's setUpView to inflate and fill the view. The layout
 * inflater is fetched from the context once, in the constructor.
 */
package com.jalrazo.android.aaamapsv2.viewv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.google.android.gms.maps.model.LatLng;

public abstract class ViewBuilderV2 {
    /**
     * Set at construction; SinglePoiViewBuilderV2 reads them through the getters and passes them
     * to its view holder.
     */
    private String strTag1, strTag2;
    protected BusinessCard businessCard;
    protected DistanceUnits distanceUnits;
    protected LatLng locationLatLng;
    protected Context context;
    protected LayoutInflater inflater;
    protected ViewOnActionListener viewOnActionListener;
    /* you can save anything in the Tag */
    private Object tag;

    public ViewBuilderV2(Context context, String strTag1, String strTag2) {
        this.context = context;
        this.strTag1 = strTag1;
        this.strTag2 = strTag2;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View buildView(AAAMapsApplicationContext aaaContext, ViewOnActionListener viewOnActionListener) {
        // Stored first because setUpView, called next, reads it for the view holder.
        this.viewOnActionListener = viewOnActionListener;
        return setUpView(aaaContext);
    }

    protected abstract View setUpView(AAAMapsApplicationContext aaaContext);

    public abstract SinglePoiViewBuilderV2 showBottomBar(boolean showBottomBar);
    
    public ViewOnActionListener getViewOnActionListener() {
        return viewOnActionListener;
    }

    /**
     * Each setter returns this so calls can be chained; the stored values are read only when
     * setUpView runs.
     */
    public ViewBuilderV2 businessCard(BusinessCard businessCard){
        this.businessCard = businessCard;
        return this;
    }

    public ViewBuilderV2 setDistanceUnits(DistanceUnits distanceUnit){
        this.distanceUnits = distanceUnit;
        return this;
    }

    public ViewBuilderV2 setLocationLatLng(LatLng locationLatLng){
        this.locationLatLng = locationLatLng;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getStrTag1() {
        return strTag1;
    }

    public void setStrTag1(String strTag1) {
        this.strTag1 = strTag1;
    }

    public String getStrTag2() {
        return strTag2;
    }

    public void setStrTag2(String strTag2) {
        this.strTag2 = strTag2;
    }
}
