package com.jalrazo.android.aaamaps.view.builder;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.view.builder.event.MapBubbleButtonOnClickListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for view builders that build the views shown on the map.
 * These view builders carry with them animations.
 */
public abstract class ViewBuilder {
    /**
     * Base for map view builders: subclasses create the view in setUpView, which buildView calls
     * after storing the parent and action listener.
     */
    protected LayoutInflater inflater;
    protected ViewGroup parent;
    protected Context context;

    private LatLng clickLatLng;
    private LatLng displayLatLng;
    private String strTag;
    private Object tag;
    private Bitmap mapOverlayPoiMarker;
    private BusinessCard.OFFSET_TYPE offsetType;
    private ViewOnActionListener viewOnActionListener;
    private boolean clearCard;
    private List<MapBubbleButtonOnClickListener> mapBubbleButtonOnClickListeners;
    private List<Animator> viewAnimators;

    /**
     * constructor for view builder instances that depend on the latitude, longitude, and the text description of the content (if any)
     * @param context
     * @param clickLatLng
     * @param displayLatLng
     * @param strTag
     */
    public ViewBuilder(Context context, LatLng clickLatLng, LatLng displayLatLng, String strTag) {
        this.context = context;
        this.strTag = strTag;
        this.displayLatLng = displayLatLng;
        this.clickLatLng = clickLatLng;
        // The inflater comes from the context given here; the no-argument constructor leaves it,
        // the context and both lists null.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mapBubbleButtonOnClickListeners = new LinkedList<MapBubbleButtonOnClickListener>();
        this.viewAnimators = new LinkedList<Animator>();
    }

    /**
     * constructor for view builder instances that do not depend on the coordinates to display their content
     */
    public ViewBuilder() {
    }

    public ViewBuilder setBitmap(Bitmap mapOverlayPoiMarker) {
        this.mapOverlayPoiMarker = mapOverlayPoiMarker;
        return this;
    }

    public Bitmap getBitmap() {
        return this.mapOverlayPoiMarker;
    }

    /**
     * Adds an animation for the view built by this view builder
     *
     * @param viewAnimator - an animation intended to animate a view associated with the view builder
     * @return this view builder
     */
    public ViewBuilder add(Animator viewAnimator) {
        this.viewAnimators.add(viewAnimator);
        return this;
    }

    public boolean isClearCard() {
        return clearCard;
    }

    public ViewBuilder setClearCard(boolean clearCard) {
        this.clearCard = clearCard;
        return this;
    }

    /**
     * Stores the parent and listener needed to render a given view and
     * delegates the view set up to its subclass via the setUpView method
     *
     * @param parent             the parent view group
     * @param viewOnActionListener a listener that anchors the subclass of view builder to get a notification of an action event
     * @return view
     */
    public View buildView(ViewGroup parent, ViewOnActionListener viewOnActionListener) {
        // Parent and listener are stored before setUpView so subclasses can inflate into the
        // parent and wire clicks to the listener.
        this.parent = parent;
        this.viewOnActionListener = viewOnActionListener;
        View view = setUpView();
        // Registered button listeners get the host activity only after setup, so a listener
        // registered later misses it.
        for (MapBubbleButtonOnClickListener mapBubbleButtonOnClickListener : getMapBubbleButtonOnClickListeners()) {
            mapBubbleButtonOnClickListener.setActivity(getViewOnActionListener().getHostActivity());
        }
        return view;
    }

    public List<Animator> getViewAnimators() {
        return viewAnimators;
    }

    public ViewOnActionListener getViewOnActionListener() {
        return viewOnActionListener;
    }

    public LatLng getDisplayLatLng() {
        return displayLatLng;
    }

    /**
     * This method delegates the view set up to subclasses
     *
     * @return view
     */
    protected abstract View setUpView();

    private List<MapBubbleButtonOnClickListener> getMapBubbleButtonOnClickListeners() {
        return mapBubbleButtonOnClickListeners;
    }

    private void setMapBubbleButtonOnClickListeners(List<MapBubbleButtonOnClickListener> mapBubbleButtonOnClickListeners) {
        this.mapBubbleButtonOnClickListeners = mapBubbleButtonOnClickListeners;
    }

    public void registerMapBubbleButtonOnClickListeners(MapBubbleButtonOnClickListener mapBubbleButtonOnClickListener) {
        this.mapBubbleButtonOnClickListeners.add(mapBubbleButtonOnClickListener);
    }

    public LatLng getClickLatLng() {
        return clickLatLng;
    }

    public void setClickLatLng(LatLng clickLatLng) {
        this.clickLatLng = clickLatLng;
    }

    public Object getTag() {
        return tag;
    }

    public ViewBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getStrTag() {
        return strTag;
    }

    public void setStrTag(String strTag) {
        this.strTag = strTag;
    }

    public BusinessCard.OFFSET_TYPE getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(BusinessCard.OFFSET_TYPE offsetType) {
        this.offsetType = offsetType;
    }
}
