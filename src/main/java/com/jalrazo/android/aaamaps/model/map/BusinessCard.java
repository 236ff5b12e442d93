package com.jalrazo.android.aaamaps.model.map;

import android.animation.Animator;
import android.graphics.Bitmap;

import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 *
 * This class contains the data we need to display the BusinessCard for a Marker Click
 */
public class BusinessCard {

    /**
     * This enum sets the offset of the map when business card displays
     */
    public enum OFFSET_TYPE{
        /**
         * Each constant tells the map how to shift when the card opens; ZERO_OFFSET relies on the
         * display LatLng being set beforehand.
         */
        PIN, //Set the business card to the middle of the screen  and set latlng under pin
        CENTERED, //Set the business card to the middle of the screen and set latlng is middle screen
        CLUSTERED, //We need to offset the map the display latlng
        ZERO_OFFSET //Do not use any offset assumes you have set businesscardviewcontainerDisplayLatlng appropriately
    }

    private OFFSET_TYPE offsetType;
    /**
     * The display point can differ from the click point, as the CLUSTERED and CENTERED offsets
     * show.
     */
    private LatLng businessCardViewContainerDisplayLatLng; //Lat lng to display businessCardViewContainer at after animation is complete
    private LatLng businessCardViewContainerClickLatLng; //Lat lng of the map click that prompted the display of businessCardViewContainer
    private GeocodedLocation geocodedLocation;
    private Bitmap overlayMarkerBitmap;
    private MarkerPoiItem markerPoiItem; //The PoiSearchResult item that we want to display the businessCardView for
    private List<MarkerPoiItem> markerPoiItems;
    private List<Animator> viewAnimators;
    private String mapParentCallbackIntentFilter;
    /**
     * When true the card is treated as a request to remove the shown card rather than to display
     * one.
     */
    private boolean clearCard;

    public BusinessCard() {
    }

    /**
     * The filter names where map click callbacks for this card are sent, so a card built without
     * it has no target until the setter runs.
     */
    public BusinessCard(final String mapParentCallbackIntentFilter) {
        this.mapParentCallbackIntentFilter = mapParentCallbackIntentFilter;
    }

    public String getMapParentCallbackIntentFilter() {
        return mapParentCallbackIntentFilter;
    }

    /**
     * This is set by the BusinessCardPresenterFragment so we know where to send messages from map click callbacks
     * @param mapParentCallbackIntentFilter
     */
    public void setMapParentCallbackIntentFilter(String mapParentCallbackIntentFilter) {
        this.mapParentCallbackIntentFilter = mapParentCallbackIntentFilter;
    }

    /**
     * Set this to true if you want to remove the existing card from the map without displaying a new card.
     */
    public boolean isClearCard() {
        return clearCard;
    }

    public void setClearCard(boolean clearCard) {
        this.clearCard = clearCard;
    }

    /**
     * Set Offset Type so we can position the Map Accordingly
     * @param type
     */
    public void setOffsetType(OFFSET_TYPE type){
        this.offsetType = type;
    }

    public OFFSET_TYPE getOffsetType(){
        return offsetType;
    }

    public LatLng getBusinessCardViewContainerDisplayLatLng() {
        return businessCardViewContainerDisplayLatLng;
    }

    public void setBusinessCardViewContainerDisplayLatLng(LatLng businessCardViewContainerDisplayLatLng) {
        this.businessCardViewContainerDisplayLatLng = businessCardViewContainerDisplayLatLng;
    }

    public LatLng getBusinessCardViewContainerClickLatLng() {
        return businessCardViewContainerClickLatLng;
    }

    public void setBusinessCardViewContainerClickLatLng(LatLng businessCardViewContainerClickLatLng) {
        this.businessCardViewContainerClickLatLng = businessCardViewContainerClickLatLng;
    }

    public GeocodedLocation getGeocodedLocation() {
        return geocodedLocation;
    }

    /**
    * This will be passed in when the BusinessCard is being triggered due to a DropPin Interaction
    * @param geocodedLocation
    */
    public void setGeocodedLocation(GeocodedLocation geocodedLocation) {
        this.geocodedLocation = geocodedLocation;
    }

    public Bitmap getOverlayMarkerBitmap() {
        return overlayMarkerBitmap;
    }

    /**
     * This will be passed in when the BusinessCard is being triggered due to a DropPin Interaction
     * @param overlayMarkerBitmap
     */
    public void setOverlayMarkerBitmap(Bitmap overlayMarkerBitmap) {
        this.overlayMarkerBitmap = overlayMarkerBitmap;
    }

    public MarkerPoiItem getMarkerPoiItem() {
        return markerPoiItem;
    }

    /**
     * This will be passed in when the BusinessCard is being triggered due to a PoiMarker Interaction.
     * @param markerPoItem
     */
    public void setMarkerPoiItem(MarkerPoiItem markerPoItem) {
        this.markerPoiItem = markerPoItem;
    }

    public List<MarkerPoiItem> getMarkerPoiItems() {
        return markerPoiItems;
    }

    /**
     * This will be passed in when the BusinessCard is being triggered due to passthruDetailsList Interaction
     * where we show a corridor search and display a bunch of name's with icons and want to show a businessCard
     * for them.
     * @param markerPoiItems
     */
    public void setMarkerPoiItems(List<MarkerPoiItem> markerPoiItems) {
        // Holds several POI items for a single card when a list of names from a corridor search is
        // shown, instead of the single item set by setMarkerPoiItem.
        this.markerPoiItems = markerPoiItems;
    }

    public List<Animator> getViewAnimators() {
        return viewAnimators;
    }

    /**
     * Set a series of animations that you want to have run on BusinessCard reveal.
     * @param viewAnimators
     */
    public void setViewAnimators(List<Animator> viewAnimators) {
        // The list is stored as given, so later changes to it by the caller show up when the card
        // is revealed.
        this.viewAnimators = viewAnimators;
    }
}
