/*
 * Holds direct references to the subviews of a POI card, so code that fills a card can reach them
 * without repeated lookups. All fields are public and start out null. setDefaultFont applies one
 * typeface to every text view field that has been set and leaves the image and layout fields
 * alone.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.view.CircularProgressView;

public class PoiCardViewHolder {

    /**
     * Any field may stay null when the card layout lacks that view, so check it before use, as
     * setDefaultFont does.
     */
    public RelativeLayout parentCardLayout;
    public TextView txtTitle;
    public TextView txtDistance;
    public ImageView rightSubTitleIcon;
    public TextView txtSubTitle;
    public TextView ratingText;
    public TextView ratingCount;
    public TextView overallRatingValue;
    public ViewGroup overallRating;
    /**
     * Rating display drawn as a ring by CircularProgressView.
     */
    public CircularProgressView overallRatingView;
    public ImageView imgDiamondRating;
    public ImageView leftSubTitleIcon;
    public TextView txtSavingsDetails;
    public ImageView leftSavingsDetailsIcon;
    public ImageView leftTitleIcon;
    public TextView btnBottomLeft1;
    public TextView btnBottomLeft2;
    public TextView btnBookListItem;
    public TextView btnBottomBook;
    public TextView btnBottomMiddle;
    public TextView txtDiscounts;
    public TextView btnBottomRight;
    public TextView txtSponsoredListing;
    public LinearLayout badgeContainer;
    public LinearLayout btnBar;
    public RelativeLayout topLayoutArea;
    public View optionalTopLayoutAreaPadding;


    /**
     * Each of the fifteen TextView fields is null-checked, so a layout missing some of them causes
     * no error. A new TextView field must be added here to receive the typeface.
     */
    public void setDefaultFont(Typeface defaultTypeface) {

        if (this.txtTitle != null) {
        	this.txtTitle.setTypeface(defaultTypeface);
        }
        if (this.txtDistance != null) {
        	this.txtDistance.setTypeface(defaultTypeface);
        }
        if (this.txtSubTitle != null) {
        	this.txtSubTitle.setTypeface(defaultTypeface);
        }
        if (this.overallRatingValue != null) {
        	this.overallRatingValue.setTypeface(defaultTypeface);
        }
        if (this.ratingCount != null) {
        	this.ratingCount.setTypeface(defaultTypeface);
        }
        if (this.ratingText != null) {
        	this.ratingText.setTypeface(defaultTypeface);
        }
        if (this.txtDiscounts != null) {
        	this.txtDiscounts.setTypeface(defaultTypeface);
        }
        if (this.txtSavingsDetails != null) {
        	this.txtSavingsDetails.setTypeface(defaultTypeface);
        }
        if (this.btnBottomLeft1 != null) {
        	this.btnBottomLeft1.setTypeface(defaultTypeface);
        }
        if (this.btnBottomLeft2 != null) {
        	this.btnBottomLeft2.setTypeface(defaultTypeface);
        }
        if (this.btnBottomBook != null) {
        	this.btnBottomBook.setTypeface(defaultTypeface);
        }
        if (this.btnBookListItem != null) {
        	this.btnBookListItem.setTypeface(defaultTypeface);
        }
        if (this.btnBottomMiddle != null) {
        	this.btnBottomMiddle.setTypeface(defaultTypeface);
        }
        if (this.btnBottomRight != null) {
        	this.btnBottomRight.setTypeface(defaultTypeface);
        }
        if (this.txtSponsoredListing != null) {
        	this.txtSponsoredListing.setTypeface(defaultTypeface);
        }

    }

}
