/*
 * Abstract per-app configuration for business cards shown over the map and in lists. Subclasses
 * supply layout resource ids, hooks that run after a card's view holder is filled, selection
 * animations and selected-marker sizes. The class also remembers the last map card view and its
 * business card. It offers concrete helpers for the card's vertical offset above a marker and for
 * an on-screen test. Optional hooks have no-op or fixed defaults, so a subclass overrides only
 * what it needs.
 */
package com.jalrazo.android.aaamaps.view;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.view.builder.PoiCardViewHolder;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewHolder;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;

public abstract class BusinessCardViewConfig {

    /**
     * Last map card view and business card shown; callers set and read them, and null means none
     * has been recorded yet.
     */
    private View lastMapCardView = null;
    private BusinessCard lastMapBusinessCard = null;

    public View getLastMapCardView() {
        return lastMapCardView;
    }

    public void setLastMapCardView(View lastMapCardview) {
        this.lastMapCardView = lastMapCardview;
    }

    public BusinessCard getLastMapBusinessCard() {
        return lastMapBusinessCard;
    }

    public void setLastMapBusinessCard(BusinessCard lastMapBusinessCard) {
        this.lastMapBusinessCard = lastMapBusinessCard;
    }

    /**
     * The offset is the selected-marker offset plus a share of the icon height chosen by type.
     * With offset 10 and icon height 40, an approved PIN gives 50 and an unapproved PIN gives 10.
     * CENTERED or CLUSTERED give 30 either way, and any other type gives 0.
     */
    public float getVertOffset(BusinessCard.OFFSET_TYPE offsetType, float iconHeight, float selectedMarkerOffsetPercent, boolean approvedPin){
        if(approvedPin) {
            if(offsetType == BusinessCard.OFFSET_TYPE.PIN) {
                return selectedMarkerOffsetPercent + iconHeight;
            } else if(offsetType == BusinessCard.OFFSET_TYPE.CENTERED || offsetType == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                return selectedMarkerOffsetPercent + (iconHeight / 2);
            }
        } else {
            if(offsetType == BusinessCard.OFFSET_TYPE.PIN) {
                return selectedMarkerOffsetPercent;
            } else if(offsetType == BusinessCard.OFFSET_TYPE.CENTERED || offsetType == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                return selectedMarkerOffsetPercent + (iconHeight / 2);
            }
        }
        return 0;
    }

    /**
     * The card centre must lie strictly inside the screen. With a max point of (1080, 1920), a
     * centre at x 0 or x 1080 counts as off-screen, as does any negative coordinate.
     */
    public boolean isCardOnScreen(Point businessCardCenterScreenPoint, Point maxScreenPoint)  {
        if( businessCardCenterScreenPoint.x <= 0 || businessCardCenterScreenPoint.x >= maxScreenPoint.x
                || businessCardCenterScreenPoint.y <= 0 || businessCardCenterScreenPoint.y >= maxScreenPoint.y) {
            return false;
        }
        return true;
    }

    public void onBusinessCardViewComplete(BusinessCard selectedBusinessCard, View selectedBusinessCardView) { }

    public void onBusinessCardViewOnOffScreen(boolean cardOnScreen) { }

    /**
     * The default shows the map bubble; override to return false.
     */
    public boolean showMapBubble(){
        return true;
    }

    public abstract Integer getPoiMapCardViewLayoutResId(MarkerPoiItem selectedBusinessCard);

    public abstract Integer getSearchLocationMapCardViewLayoutResId();

    public abstract Integer getPoiListCardViewLayoutResId(MarkerPoiItem selectedBusinessCard);

    public abstract float screenFlipFactor(MarkerPoiItem markerFocused);


    public abstract void onMapCardViewHolderSetupComplete(PoiCardViewHolder currentHolder, MarkerPoiItem selectedBusinessCard);

    public abstract void onListCardViewHolderSetupComplete(PoiCardViewHolder currentHolder, MarkerPoiItem selectedBusinessCard);

    public abstract void onSearchLocationMapCardViewHolderSetupComplete(SearchLocationCardViewHolder currentHolder, GeocodedLocation selectedSearchLocation);

    public abstract void onMapBusinessCardAction(ViewActionKey viewActionKey, Object additionalData);


    /**
     * Defaults to null; override to supply a bitmap for the cluster overlay marker.
     */
    public Bitmap getClusterOverlayMarkerBitmap() {
        return null;
    }

    public abstract void animateCenteredSelectedMarker(ImageView imageView, Bitmap animationStop, Animator.AnimatorListener animatorListener);

    /**
     * The cluster animation defaults to doing nothing, while subclasses must implement the
     * centered and pin variants because they are abstract.
     */
    public void animateClusterSelectedMarker(ImageView imageView, Bitmap animationStop, Animator.AnimatorListener animatorListener) { }

    public abstract void animatePinSelectedMarker(ImageView imageView, Bitmap animationStop, Animator.AnimatorListener animatorListener);

    public abstract void animateSelectedPinPointer(View relativeLayout, boolean showPointer, Animator.AnimatorListener animatorListener);


    public abstract void animateSelectedBusinessCard(View view, boolean selected, Animator.AnimatorListener animatorListener);

    public abstract float getCenteredSelectedSizeDp();


    public abstract float getPinSelectedSizeDp();

    /**
     * Zero-size selection default; returns 0 unless overridden.
     */
    public float getZeroSelectedSizeDp() { return 0; }
}
