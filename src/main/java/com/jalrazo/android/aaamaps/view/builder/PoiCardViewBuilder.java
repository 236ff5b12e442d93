/*
 * Builds or recycles the Android view for one point-of-interest card, fills it from a
 * MarkerPoiItem, and is shared by map and list cards through two abstract hooks. Callers chain the
 * setters to configure the builder, then call setUpView. setUpView reads the configured fields and
 * the item's Poi to set the title, distance, subtitle, badges, offer text and button bar on a
 * PoiCardViewHolder. Each button stores the MarkerPoiItem as its tag, and its listener passes an
 * action key and that tag to the superclass's action listener. Subclasses choose the layout with
 * getCardLayoutResId and can adjust the finished card in onCardViewHolderSetupComplete.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.GasPrice;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.universalimageloader.core.DisplayImageOptions;
import com.jalrazo.android.aaamaps.universalimageloader.core.ImageLoader;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.CircularProgressView;
import com.jalrazo.android.aaamaps.view.builder.event.MapBubbleButtonOnClickListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Fluent configuration base for POI cards; most setters return this so calls can be chained, and
 * each call to setUpView rebinds every view from the current field values.
 */
public abstract class PoiCardViewBuilder extends ViewBuilder {

	
	/**
	 * Number of dollar signs always drawn by setupPriceCodeView; signs past the POI's price code
	 * are drawn in gray.
	 */
	private static final int MAX_PRICE_CODE = 4;
	
	/**
	 * The location used for the distance text. The constructor passes its location only to the
	 * superclass, so this field stays null until setLocationLatLng is called.
	 */
	private LatLng locationLatLng;
	
	/**
	 * Application context from the constructor, used for string, color and dimension lookups.
	 */
	private Context context; 
	/**
	 * Recycled card view; when null, setUpView inflates a new one and stores it here, and later
	 * calls then reuse it.
	 */
	private View convertView;
	private MarkerPoiItem markerPoiItem;
	
	/**
	 * Only MILES and KILOMETERS produce distance text; any other value, including null, leaves the
	 * distance blank.
	 */
	private DistanceUnits distanceUnits;
	private String preferredGasGradeDescription;
	private String preferredGasGradeCode;
	/**
	 * For this and the other resource-id fields, 0 means not set: the background is left as the
	 * layout defines it, and some buttons are hidden.
	 */
	private int backgroundButtonBarResId;
	private int backgroundResId;
	private boolean openDetailsOnTap;

	private int btnBottomLeft1TextResId;
	private int btnBottomLeft2TextResId;
	private int btnBottomBookTextResId;
	private int btnBookListItemTextResId;
	private int btnBottomMiddleTextResId;
	private int btnBottomRightTextResId;
	/**
	 * Sponsored label is shown only when this is true and the POI marks itself as sponsored.
	 */
	private boolean showSponsoredListingFlag;
	
	protected AAAMapsApplicationContext aaaMapsApplicationContext;
	
	
	/**
	 * The location argument is passed to the superclass twice and is not stored in locationLatLng.
	 */
	public PoiCardViewBuilder(AAAMapsApplicationContext aaaMapsApplicationContext, final LatLng locationLatLng, String strTag) {
		super(aaaMapsApplicationContext.getApplicationContext(), locationLatLng, locationLatLng, strTag);
		this.context = aaaMapsApplicationContext.getApplicationContext();
		this.aaaMapsApplicationContext = aaaMapsApplicationContext;
	}

	
	// Builder Methods start here.
	public PoiCardViewBuilder setDistanceUnits(DistanceUnits distanceUnits){
		this.distanceUnits=distanceUnits;
		return this;
	}
	
	public PoiCardViewBuilder setPreferredGasGradeDescription(
			String preferredGasGradeDescription) {
		this.preferredGasGradeDescription = preferredGasGradeDescription;
		return this;
	}
	
	public PoiCardViewBuilder setPreferredGasGradeCode(
			String preferredGasGradeCode) {
		this.preferredGasGradeCode = preferredGasGradeCode;
		return this;
	}
	
	/**
	 * Must be called with a non-null item whose Poi is set, because the Poi is read here at once.
	 * This setter also picks the right button text (unsave for a MyPlace, save otherwise), so a
	 * later setBtnBottomRightTextResId overrides that choice, while calling this setter afterwards
	 * overrides the manual one.
	 */
	public PoiCardViewBuilder setMarkerPoiItem(MarkerPoiItem markerPoiItem) {
		this.markerPoiItem = markerPoiItem;
		this.btnBottomRightTextResId = this.markerPoiItem.getPoi() instanceof MyPlace? R.string.unsave : R.string.save;

		return this;
	}
	
	public PoiCardViewBuilder setConvertView(View convertView) {
		this.convertView = convertView;
		return this;
	}
	
	/**
	 * Stores into the parent field inherited from ViewBuilder; setUpView inflates with a null root
	 * and does not read it.
	 */
	public PoiCardViewBuilder setViewParent(ViewGroup parent) {
		this.parent=parent;
		return this;
	}

	public PoiCardViewBuilder setBackGroundColorResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
		return this;
	}
	
	public PoiCardViewBuilder setShowSponsoredListingsFlag(boolean showSponsoredListingFlag){
		this.showSponsoredListingFlag = showSponsoredListingFlag;
		return this;
	}
	
	public PoiCardViewBuilder setBackGroundButtonBarColorResId(int backgroundButtonBarResId) {
		this.backgroundButtonBarResId = backgroundButtonBarResId;
		return this;
	}

	public PoiCardViewBuilder setBtnBottomLeft1TextResId(int btnBottomLeft1TextResId) {
		this.btnBottomLeft1TextResId = btnBottomLeft1TextResId;
		return this;
	}
	
	public PoiCardViewBuilder setBtnBottomLeft2TextResId(int btnBottomLeft2TextResId) {
		this.btnBottomLeft2TextResId = btnBottomLeft2TextResId;
		return this;
	}
	public PoiCardViewBuilder setBtnBookListItemTextResId(int btnBookListItemTextResId) {
		this.btnBookListItemTextResId = btnBookListItemTextResId;
		return this;
	}
	
	public PoiCardViewBuilder setLocationLatLng(LatLng locationLatLng) {
		this.locationLatLng = locationLatLng;
		return this;
	}

	public PoiCardViewBuilder setBtnBottomBookTextResId(int btnBottomBookTextResId) {
		this.btnBottomBookTextResId = btnBottomBookTextResId;
		return this;
	}
	public PoiCardViewBuilder setBtnBottomMiddleTextResId(int btnBottomMiddleTextResId) {
		this.btnBottomMiddleTextResId = btnBottomMiddleTextResId;
		return this;
	}
	
	public PoiCardViewBuilder setBtnBottomRightTextResId(int btnBottomRightTextResId) {
		this.btnBottomRightTextResId = btnBottomRightTextResId;
		return this;
	}
		
	public PoiCardViewBuilder setOpenDetailsOnTap(boolean openDetailsOnTap) {
		this.openDetailsOnTap = openDetailsOnTap;
		return this;
	}
		
	/**
	 * Chainable wrapper around the superclass setBitmap.
	 */
	public PoiCardViewBuilder setBitmap1(Bitmap bitmap) {
		this.setBitmap(bitmap);
		return this;
	}
	
	/**
	 * Hook called as the last step of setUpView, after all standard binding, so a subclass can
	 * override any visibility or text set here.
	 */
	abstract void onCardViewHolderSetupComplete(PoiCardViewHolder poiCardViewHolder, MarkerPoiItem markerPoiItem);
	
	/**
	 * Chainable wrapper around the superclass setTag.
	 */
	public PoiCardViewBuilder setTag1(Object obj) {
		this.setTag(obj);
		return this;
	}

	// Builder Methods end here.
	
	
	public View setUpView() {
		// TODO: Handle parent parameter. maybe use it with asLayoutParams??
		
		//Poi is needed several places in this method
		final Poi poi = markerPoiItem.getPoi();
		
		// setUpView binds the card in a fixed order: views are inflated or reused, tags are
		// refreshed, content is bound, the book buttons are set, then a club rule and the
		// empty-result rule may hide parts. This listener, like the others, reads the clicked
		// view's tag, which is the current MarkerPoiItem set further down.
		final MapBubbleButtonOnClickListener moreInfoListener = new MapBubbleButtonOnClickListener() {
			@Override
			public void onClick(View v) {
				PoiCardViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.MORE_INFO, 
						v.getTag(),getStrTag(),(String) null);
			}
				
		};		
		
		//It is assumed that if the user is returning to any given category card, the same these views
		//can all be recycled - yeah.
		PoiCardViewHolder poiCardViewHolder;
		if(convertView == null) {
			// set up the view
			
			poiCardViewHolder = new PoiCardViewHolder();
			
			// A null layout id from the subclass selects the default list-row layout.
			Integer cardLayoutResId = getCardLayoutResId(markerPoiItem);
			cardLayoutResId = cardLayoutResId == null ? R.layout.poi_list_item_row : cardLayoutResId;
			
			// The view is inflated with a null root, so layout parameters on the root element of
			// the layout are not applied by a parent.
			convertView = inflater.inflate(cardLayoutResId, null);
			poiCardViewHolder.parentCardLayout=(RelativeLayout)convertView.findViewById(R.id.parentCardLayout);
			poiCardViewHolder.topLayoutArea=(RelativeLayout)convertView.findViewById(R.id.topLayoutArea);
			
			poiCardViewHolder.leftTitleIcon = ((ImageView)convertView.findViewById(R.id.leftTitleIcon));
			poiCardViewHolder.txtTitle = ((TextView)convertView.findViewById(R.id.txtTitle));
			poiCardViewHolder.txtDistance = ((TextView)convertView.findViewById(R.id.txtDistance));
			
			poiCardViewHolder.leftSubTitleIcon = ((ImageView)convertView.findViewById(R.id.leftSubTitleIcon));
			poiCardViewHolder.rightSubTitleIcon = ((ImageView)convertView.findViewById(R.id.rightSubTitleIcon));
			poiCardViewHolder.txtSubTitle = ((TextView)convertView.findViewById(R.id.txtSubTitle));
			
			poiCardViewHolder.badgeContainer = (LinearLayout) convertView.findViewById(R.id.badgeContainer);
			poiCardViewHolder.imgDiamondRating = (ImageView)convertView.findViewById(R.id.imgDiamondRating);
			
			poiCardViewHolder.overallRating = (ViewGroup)convertView.findViewById(R.id.overallRating);
			poiCardViewHolder.overallRatingView = (CircularProgressView)convertView.findViewById(R.id.overallRatingView);
			poiCardViewHolder.overallRatingValue = (TextView)convertView.findViewById(R.id.overallRatingValue);
			poiCardViewHolder.ratingCount = (TextView)convertView.findViewById(R.id.ratingCount);
			poiCardViewHolder.ratingText = (TextView)convertView.findViewById(R.id.ratingText);
			poiCardViewHolder.txtDiscounts = ((TextView)convertView.findViewById(R.id.txtDiscounts));
			
			poiCardViewHolder.leftSavingsDetailsIcon = ((ImageView)convertView.findViewById(R.id.leftSavingsDetailsIcon));
			poiCardViewHolder.txtSavingsDetails = ((TextView)convertView.findViewById(R.id.txtSavingsDetails));
			poiCardViewHolder.optionalTopLayoutAreaPadding = convertView.findViewById(R.id.optionalTopLayoutAreaPadding);
			poiCardViewHolder.btnBar=(LinearLayout)convertView.findViewById(R.id.btnBar);
			poiCardViewHolder.btnBottomLeft1=(TextView)convertView.findViewById(R.id.btnBottomLeft1);
			poiCardViewHolder.btnBottomLeft2=(TextView)convertView.findViewById(R.id.btnBottomLeft2);
			poiCardViewHolder.btnBottomBook=(TextView)convertView.findViewById(R.id.btnBottomBook);
			poiCardViewHolder.btnBookListItem=(TextView)convertView.findViewById(R.id.btnBottomBookListItem);
			poiCardViewHolder.txtSponsoredListing=(TextView)convertView.findViewById(R.id.txtSponsoredListing);
			
			// Listeners are created and attached only when a view is first inflated; a recycled
			// view keeps them and only its tags change.
			MapBubbleButtonOnClickListener mapItListener = new MapBubbleButtonOnClickListener() {
				@Override
				public void onClick(View v) {
					PoiCardViewBuilder.super.getViewOnActionListener()
						.onAction(ViewActionKey.MAP_IT, v.getTag(),getStrTag(),(String) null);
				}
					
			};
			poiCardViewHolder.btnBottomLeft1.setOnClickListener(mapItListener);
			// Only the map-it and route-it listeners are registered with the superclass; book,
			// more-info and save are attached to their buttons only.
			super.registerMapBubbleButtonOnClickListeners(mapItListener);
			
			MapBubbleButtonOnClickListener routeItListener = 
				new MapBubbleButtonOnClickListener() {
				@Override
				public void onClick(View v) {
					PoiCardViewBuilder.super.getViewOnActionListener()
						.onAction(ViewActionKey.ROUTE_IT, v.getTag(),getStrTag(),(String) null);
				}
					
			};
			
			poiCardViewHolder.btnBottomLeft2.setOnClickListener(routeItListener);
			
			MapBubbleButtonOnClickListener bookItListener = new MapBubbleButtonOnClickListener() {
				@Override
				public void onClick(View v) {
					PoiCardViewBuilder.super.getViewOnActionListener()
						.onAction(ViewActionKey.BOOK_IT, v.getTag(),getStrTag(),(String) null);
				}
					
			};
			poiCardViewHolder.btnBottomBook.setOnClickListener(bookItListener);
			// The same booking listener serves both the map-card book button and the list-item
			// book button.
			poiCardViewHolder.btnBookListItem.setOnClickListener(bookItListener);
			
			super.registerMapBubbleButtonOnClickListeners(routeItListener);
			
			poiCardViewHolder.btnBottomMiddle=(TextView)convertView.findViewById(R.id.btnBottomMiddle);
			poiCardViewHolder.btnBottomMiddle.setOnClickListener(moreInfoListener);

			poiCardViewHolder.btnBottomRight=(TextView)convertView.findViewById(R.id.btnBottomRight);
			
			MapBubbleButtonOnClickListener saveItListener = new MapBubbleButtonOnClickListener() {
				@Override
				public void onClick(View v) {
					PoiCardViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.SAVE_IT,
							v.getTag(),getStrTag(),(String) null);
				}
			};
			
			poiCardViewHolder.btnBottomRight.setOnClickListener(saveItListener);
			
			// Stores the holder so a recycled convertView can skip all findViewById lookups on its
			// next bind.
			convertView.setTag(poiCardViewHolder);
			
		} else {			
			poiCardViewHolder = (PoiCardViewHolder) convertView.getTag();
		}
		
		//keep the below on all the time as they support action on click of the different buttons
		//and they will likely be the 'expedient target tag' that will help in single click selects.
		poiCardViewHolder.btnBottomLeft1.setTag(markerPoiItem);
		// Tags are reset on every bind, recycled or not; without this a recycled card's buttons
		// would act on the previously shown item.
		poiCardViewHolder.btnBottomLeft2.setTag(markerPoiItem);
		poiCardViewHolder.btnBottomBook.setTag(markerPoiItem);
		poiCardViewHolder.btnBookListItem.setTag(markerPoiItem);
		poiCardViewHolder.btnBottomMiddle.setTag(markerPoiItem);
		poiCardViewHolder.btnBottomRight.setTag(markerPoiItem);
		poiCardViewHolder.topLayoutArea.setTag(markerPoiItem);
		
		// update information for this view in the holder
		if("Y".equals(poi.getGemInd())) {
			// The title icon appears only for a gem indicator of exactly "Y" (case-sensitive).
			poiCardViewHolder.leftTitleIcon.setVisibility(View.VISIBLE);			
		} else {
			poiCardViewHolder.leftTitleIcon.setVisibility(View.GONE);				
		}
		
		// This view can be absent from the layout a subclass chooses, in which case findViewById
		// returned null.
		if(poiCardViewHolder.rightSubTitleIcon != null){
			// Clearing the bitmap first keeps a recycled card from showing the previous POI's logo
			// while the new one loads, or when there is no logo.
			poiCardViewHolder.rightSubTitleIcon.setImageBitmap(null);			
			if("Y".equals(poi.getTopTierInd())) {
				poiCardViewHolder.rightSubTitleIcon.setVisibility(View.VISIBLE);
				String imgURL = getTopTierCompleteUrl(poi.getTopTierLogoPath());
				// A null or empty logo path gives a null URL, so the icon stays visible but blank.
				if(imgURL != null){
					ImageLoader.getInstance().displayImage(imgURL, poiCardViewHolder.rightSubTitleIcon, getDisplayImageOptions());
				}
			}else{
				poiCardViewHolder.rightSubTitleIcon.setVisibility(View.GONE);		
			}	
		}
		
		
		// Unlike the gem and logo flags, the sponsored flag is compared case-insensitively.
		if(showSponsoredListingFlag && ("Y".equalsIgnoreCase(poi.getSponsoredListing()))){
			poiCardViewHolder.txtSponsoredListing.setVisibility(View.VISIBLE);
		}else{
			poiCardViewHolder.txtSponsoredListing.setVisibility(View.GONE);
		}
					
		// The name is rendered as HTML, so entities and simple markup in it are displayed
		// formatted.
		final String title = poi.getName();
		//TODO: Need to show different text based on whether a Gas place or not
	
		poiCardViewHolder.txtTitle.setText(Html.fromHtml(title));
		
		String distanceText = null;
		// Formats one decimal in a field at least 4 wide, e.g. 3.46 miles becomes " 3.5 Mi" and
		// 12.04 becomes "12.0 Mi".
		if(DistanceUnits.MILES.equals(distanceUnits)) {
			float distance = markerPoiItem.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES);
			distanceText = String.format("%4.1f Mi", distance);
		} else if(DistanceUnits.KILOMETERS.equals(distanceUnits)) {
			 float distance = markerPoiItem.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.KILOMETERS);
			 distanceText = String.format("%4.1f Km", distance);
		}
		
		// The trim drops the padding so a -1 result (formatted "-1.0 Mi") is detected; such a
		// distance, or missing units, leaves the text empty.
		if (distanceText == null || distanceText.trim().startsWith("-1.0")) {
			poiCardViewHolder.txtDistance.setText(null);
		} else {
			poiCardViewHolder.txtDistance.setText(distanceText);
		}
		

		// The subtitle depends on the POI's category; see getPoiDescription.
		displaySubtitleIfAppplicable(poiCardViewHolder);
		
		
		//update ratings, diamond ratings and price code
		setupBadgeContainerViews(poiCardViewHolder, poi);
		
		// An offer that is null or empty hides the savings line; otherwise the offer is shown as
		// HTML.
		String offer = poi.getOffer();
		if(offer == null || offer.length() == 0){
			poiCardViewHolder.txtSavingsDetails.setVisibility(View.GONE);
			poiCardViewHolder.txtSavingsDetails.setText(null);			
		}else{
			poiCardViewHolder.txtSavingsDetails.setVisibility(View.VISIBLE);
			poiCardViewHolder.txtSavingsDetails.setText(Html.fromHtml(offer));
		}
		
		if(backgroundButtonBarResId != 0){
			poiCardViewHolder.btnBar.setBackgroundResource(backgroundButtonBarResId);
		}
			
		// The left buttons are hidden when no text is configured; once hidden they are not made
		// visible again by this method.
		if(btnBottomLeft1TextResId != 0){
			poiCardViewHolder.btnBottomLeft1.setText(btnBottomLeft1TextResId);
		}else{
			poiCardViewHolder.btnBottomLeft1.setVisibility(View.GONE);
		}
		
		if(btnBottomLeft2TextResId != 0){
			poiCardViewHolder.btnBottomLeft2.setText(btnBottomLeft2TextResId);			
		}else{
			poiCardViewHolder.btnBottomLeft2.setVisibility(View.GONE);
		}

	//	hotels setup booking separately because we want diff text values for BOOK IT and BOOK
	//  for the card for map vs the card in list view.
	// for hertz, the booking btn name should be BOOK for both map and List card view.
		if(btnBottomBookTextResId != 0){
			// The HERTZ_CAR category shows the book button whenever booking text is set, whatever
			// its booking id; other POIs need a non-empty getPricelineID() value.
			if(poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)){
				poiCardViewHolder.btnBottomBook.setText(btnBottomBookTextResId);
				 poiCardViewHolder.btnBottomBook.setVisibility(View.VISIBLE);
			}else if(Strings.isEmpty(poi.getPricelineID())){
				poiCardViewHolder.btnBottomBook.setText(null);
				 poiCardViewHolder.btnBottomBook.setVisibility(View.GONE);
			}
			else {
				poiCardViewHolder.btnBottomBook.setText(btnBottomBookTextResId);
				poiCardViewHolder.btnBottomBook.setVisibility(View.VISIBLE);
			}
		}else{
			poiCardViewHolder.btnBottomBook.setVisibility(View.GONE);
		}
		
		// Same three-way rule as the map book button, applied to the list-item book button with
		// its own text.
		if (btnBookListItemTextResId != 0) {
			if (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
				poiCardViewHolder.btnBookListItem.setText(btnBookListItemTextResId);
				poiCardViewHolder.btnBookListItem.setVisibility(View.VISIBLE);
			} else if (Strings.isEmpty(poi.getPricelineID())) {
				poiCardViewHolder.btnBookListItem.setText(null);
				poiCardViewHolder.btnBookListItem.setVisibility(View.GONE);
			} else {
				poiCardViewHolder.btnBookListItem.setText(btnBookListItemTextResId);
				poiCardViewHolder.btnBookListItem.setVisibility(View.VISIBLE);
			}
		} else {
			poiCardViewHolder.btnBookListItem.setVisibility(View.GONE);
		}

		//hide the booking buttons for hertz and lodging items of club 285
		Club club = Club.getInstance(context);
		// Runs after the book-button logic so it can override it: both book buttons are hidden
		// when BookingService.shouldBook() is true, the POI is in the HERTZ_CAR or LODGGING
		// category, and the club code equals "285", ignoring case.
		String unsecuredMonitorCode = club.getClubcode();
		if(poi != null && poi.getCategories()!= null &&
				BookingService.shouldBook() && (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)
				|| poi.getCategories().contains(AAAMapsCategories.LODGGING.code)) &&
				"285".equalsIgnoreCase(unsecuredMonitorCode)){
			poiCardViewHolder.btnBottomBook.setVisibility(View.GONE);
			poiCardViewHolder.btnBookListItem.setVisibility(View.GONE);
		}

		// Middle and right buttons keep the layout's text when no resource id is set; they are
		// never hidden for a missing id.
		if(btnBottomMiddleTextResId != 0){
			poiCardViewHolder.btnBottomMiddle.setText(btnBottomMiddleTextResId); 					
		}
		
		//middle and right are frequently not shown.
		if(AAAMapsCategories.ADDRESS.code.equals(poi.getType()) 
				|| poi.getCategories().contains(AAAMapsCategories.REST_AREA.code)) {
			// INVISIBLE keeps the button's space in the bar, so the right button stays in place
			// for ADDRESS-type POIs and rest areas.
			poiCardViewHolder.btnBottomMiddle.setVisibility(View.INVISIBLE);			
		}else{
			poiCardViewHolder.btnBottomMiddle.setVisibility(View.VISIBLE);						
		}
		
		if(btnBottomRightTextResId != 0){
			poiCardViewHolder.btnBottomRight.setText(btnBottomRightTextResId); 								
		}
		
		if(backgroundResId != 0){
			poiCardViewHolder.topLayoutArea.setBackgroundResource(backgroundResId);
		}
		
		
		// Tapping the top area opens details only when enabled; the same more-info listener as the
		// middle button is used.
		if(openDetailsOnTap) {
			poiCardViewHolder.topLayoutArea.setOnClickListener(moreInfoListener);
		}	

		// for 'None in This Area' item in the Search Result list
		// .. there should not be any option exposed for 'details' or 'Map_it'
		if((markerPoiItem!=null) && (markerPoiItem.getTag()!=null)
				&& markerPoiItem.getTag().equals(context.getString(R.string.none_in_this_area))){
			// A placeholder item whose tag equals the none_in_this_area string gets no button bar
			// or distance; every other item has both made visible again, which undoes this on
			// recycled views.
			poiCardViewHolder.btnBar.setVisibility(View.GONE);
			poiCardViewHolder.txtDistance.setVisibility(View.GONE);
		}else{
			poiCardViewHolder.btnBar.setVisibility(View.VISIBLE);
			poiCardViewHolder.txtDistance.setVisibility(View.VISIBLE);
		}

		if (poiCardViewHolder.txtDistance.getText() == null) {
			poiCardViewHolder.txtDistance.setVisibility(View.GONE);
		}

		// Called last so a subclass sees, and can change, the fully bound card.
		onCardViewHolderSetupComplete(poiCardViewHolder, markerPoiItem);
		
		return convertView;
	}

	/**
	 * Shows the subtitle only when the category description is non-empty; otherwise it is hidden
	 * and cleared, so a recycled view keeps no stale text.
	 */
	private void displaySubtitleIfAppplicable(PoiCardViewHolder aPoiCardViewHolder){
		CharSequence subTitle = getPoiDescription();
		
		if(Strings.notEmpty(subTitle)){
			aPoiCardViewHolder.txtSubTitle.setVisibility(View.VISIBLE);
			aPoiCardViewHolder.txtSubTitle.setText(subTitle);			
		}else{	
			aPoiCardViewHolder.txtSubTitle.setVisibility(View.GONE);
			aPoiCardViewHolder.txtSubTitle.setText(null);
		}
	}
	
	/**
	 * Categories are checked in a fixed order (lodging, dining, campgrounds, rest area, gas), and
	 * the first match wins, e.g. a POI in both lodging and gas gets the hotel description. Null
	 * categories or no match give null.
	 */
	public CharSequence getPoiDescription(){
		Poi poi = markerPoiItem.getPoi();
		List<String> categories = poi.getCategories();
		if(categories != null){

			if(categories.contains(AAAMapsCategories.LODGGING.code)){
				return poi.getHotelDescription();					

			}else if(categories.contains(AAAMapsCategories.DINNING.code)){
				return poi.getCuisine();

			}else if(categories.contains(AAAMapsCategories.CAMPGROUNDS.code)){							
				return getCampgroundsDescription(poi);

			}else if(categories.contains(AAAMapsCategories.REST_AREA.code)){
				return getRestAreaDescription(poi);				

			}else if(categories.contains(AAAMapsCategories.GAS.code)){
				return getGasPrices();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Maps a rest-area code to a localized description, or returns null when the code is unknown.
	 */
	private String getRestAreaDescription(Poi poi){
		String strDesc = null;
		
		String featureType = poi.getFeatureType();
		
		// The feature type takes priority; getFacRating() is used only when the feature type is
		// empty.
		String restAreaCode = (Strings.isEmpty(featureType)) ? 
								poi.getFacRating() : featureType;
		
		// A null result from byCode, for an unknown or missing code, skips the switch and leaves
		// the description null.
		RestAreaDescription restAreaDesc = RestAreaDescription.byCode(restAreaCode);
		
		if(restAreaDesc != null){
			switch(restAreaDesc) {
				case FULL_FACILITIES:
					strDesc = context.getString(R.string.rest_areas_full_poi_desc);
					break;
				case PRIMITIVE_FACILITIES:
					strDesc = context.getString(R.string.rest_areas_primitive_poi_desc);
					break;
				case NO_FACILITIES:
					strDesc = context.getString(R.string.rest_areas_no_poi_desc);
					break;
				case SERVICE_PLAZA:
					strDesc = context.getString(R.string.rest_areas_service_plaza_poi_desc);
					break;
				case WELLCOME_CENTER:
					strDesc = context.getString(R.string.rest_areas_welcome_center_poi_desc);
					break;
			}
		}
		
		return strDesc;
	}

	/**
	 * Joins up to three campground ratings separated by four spaces, e.g. facility "4", restroom
	 * "5" with the perfect flag and appeal "3" give facility-label 4, restroom-label 5 plus the
	 * perfect marker, then appeal-label 3.
	 */
	private String getCampgroundsDescription(Poi poi){
		// getFaclRating() is preferred, with getFacyRating() as the fallback when it is empty.
		String facyRating = poi.getFaclRating();
		if(Strings.isEmpty(facyRating)) facyRating = poi.getFacyRating();
				
		String facyRatingStr = null;
		if(Strings.notEmpty(facyRating)){		
			facyRatingStr = context.getString(R.string.campground_facility_rating) + facyRating;
		}
		
		String rrRating = poi.getRrRating();
		// The restroom part starts a new string when there is no facility part, and adds the
		// separator only when there is one.
		if(Strings.notEmpty(rrRating)){
			if(Strings.notEmpty(facyRatingStr)) facyRatingStr += "    ";
			else facyRatingStr = "";
			facyRatingStr += context.getString(R.string.campground_restroom_rating) + rrRating;
			
			// Either of two string fields equal to exactly "true" adds the perfect-rating marker,
			// and only after a restroom rating.
			boolean showPerfectRatingIndicator = "true".equals(poi.getPerfectRating()) || "true".equals(poi.getPerRating());
			
			if(showPerfectRatingIndicator){
				facyRatingStr += context.getString(R.string.campground_perfect_rating); 
			}
		}

		String vistRating = poi.getAppealRating();
		if(Strings.isEmpty(vistRating)) vistRating = poi.getVisRating();

		// The appeal rating is appended only when a facility or restroom part already exists; on
		// its own it is dropped and the method returns null.
		if(Strings.notEmpty(facyRatingStr) && Strings.notEmpty(vistRating)){
			facyRatingStr += "    " + context.getString(R.string.campground_appeal_rating) + vistRating;			
		}

		return facyRatingStr;
	}
		
	/**
	 * Builds the gas subtitle as the preferred grade's name, a space, the currency prefix, the
	 * price and then the unit, or a price-unavailable text when no usable price is found.
	 */
	private CharSequence getGasPrices(){
		
		final Poi poi = markerPoiItem.getPoi();
		
		SpannableStringBuilder gasPriceSpan = new SpannableStringBuilder();
		int numPrices = poi.getPrices().size();	
		
		String preferredGasGradeText = preferredGasGradeDescription;
		
		String gasUnitOfMeasureString = ((poi.isCANADAPoi()) ?
						 context.getResources().getString(R.string.gas_units_in_lit) : 
						 context.getResources().getString(R.string.gas_units_in_gal));
		// The currency symbol is added only for non-Canada POIs; Canadian prices are shown without
		// it.
		String currencyPrefix = ((!poi.isCANADAPoi()) ?  
								  context.getResources().getString(R.string.currency_symbol) : "");

		CharSequence fromHtmlCS;		
		SpannableStringBuilder priceLinePortion = null;
				
		// With no prices the loop is skipped and the unavailable text is used.
		if(numPrices > 0) {
			
			// Only the configured preferred grade is looked for; prices of other grades are
			// ignored.
			String gasGradeCode = preferredGasGradeCode;
			//linear search for the first price of the preferred grade
			for(GasPrice price : poi.getPrices()) {
				if(price.getGrade().equals(gasGradeCode)) {
					String locWholePrice = price.getPrice();
					
					if(Strings.notEmpty(locWholePrice)) {
						if(poi.isCANADAPoi()){
							//Canada gas prices require no superscript modification
							locWholePrice = new DecimalFormat("#.#").format(Float.parseFloat(locWholePrice) * 100);
							// Canadian prices are scaled by 100 and shown with at most one
							// decimal, e.g. "1.459" becomes "145.9".
							priceLinePortion = new SpannableStringBuilder(locWholePrice);
							
						}else if(!poi.isCANADAPoi()){
							// For other POIs the last character is raised as a small superscript,
							// e.g. "3.599" is shown as "3.59" followed by a superscript "9".
							fromHtmlCS = Html.fromHtml("<sup><small>" +
														locWholePrice.charAt(locWholePrice.length() -1)
							+ "</small></sup>");
							
							priceLinePortion = new SpannableStringBuilder(locWholePrice.substring(0,locWholePrice.length()-1))
									.append(fromHtmlCS);
						}	
					}				
					// The search stops at the first price with a matching grade, even when its
					// price is empty, in which case the unavailable text is shown.
					break;
				}
			}
		}		
		
		// The unit string is appended with no space after the price.
		if(priceLinePortion != null){
			gasPriceSpan.append(preferredGasGradeText)
				.append(" ")
				.append(currencyPrefix)
				.append(priceLinePortion)
				.append(gasUnitOfMeasureString);			
			
		} else {
			String priceUnavailable =  context.getResources().getString(R.string.price_unavailable);
			gasPriceSpan.append(priceUnavailable);
		}
		return gasPriceSpan;

	}
	
	/**
	 * The three badge setups run first because the container's visibility is decided from the
	 * visibilities they leave behind.
	 */
	private void setupBadgeContainerViews(PoiCardViewHolder aPoiCardViewHolder, Poi poi){
		setupDiamondsRatingsView(aPoiCardViewHolder);
		setupPriceLineRatingsAndReviewsViews(aPoiCardViewHolder);
		setupPriceCodeView(aPoiCardViewHolder);
		// The container collapses (GONE) only when all five badge views are INVISIBLE; any single
		// visible badge keeps it shown.
		if(aPoiCardViewHolder.imgDiamondRating.getVisibility() == View.INVISIBLE &&
		aPoiCardViewHolder.overallRating.getVisibility() == View.INVISIBLE &&
		aPoiCardViewHolder.ratingText.getVisibility() == View.INVISIBLE &&
		aPoiCardViewHolder.ratingCount.getVisibility() == View.INVISIBLE &&
		aPoiCardViewHolder.txtDiscounts.getVisibility() == View.INVISIBLE){
			aPoiCardViewHolder.badgeContainer.setVisibility(View.GONE);
		}else{
			aPoiCardViewHolder.badgeContainer.setVisibility(View.VISIBLE);
		}
	}
	
	
	//Shows the price code as dollar signs, graying out those above the code
	private void setupPriceCodeView(PoiCardViewHolder aPoiCardViewHolder){
		// Example: price code "2" gives "$$$$" with the span covering indexes 2 to 4, so the last
		// two signs are gray. Empty, "0", or non-integer codes hide the view but keep its space.
		String priceCode = markerPoiItem.getPoi().getPriceCode();
		
    	if(priceCode != null && priceCode.length() > 0 
    			&& !priceCode.equals("0") && GlobalUtilities.isStringInteger(priceCode)) {
    		
			aPoiCardViewHolder.txtDiscounts.setVisibility(View.VISIBLE);
    		int priceCodeInt = Integer.parseInt(priceCode);    		
    		String priceStr = "";
    		
    		// Always builds MAX_PRICE_CODE signs, whatever the price code is.
    		for (int i = 0; i < MAX_PRICE_CODE; i++) priceStr += "$";    			
    		
    		Spannable spanText = new SpannableString(priceStr);
    		spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.price_code_gray))
    				, priceCodeInt, MAX_PRICE_CODE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		
			aPoiCardViewHolder.txtDiscounts.setText(spanText);
    	}else{

			aPoiCardViewHolder.txtDiscounts.setVisibility(View.INVISIBLE);
			aPoiCardViewHolder.txtDiscounts.setText(null);

    	}
	}
		
	/**
	 * Campgrounds never show a diamond image. For other POIs an integer rating of 1 to 5 picks the
	 * matching image, red when the OA indicator is exactly "Y" and black otherwise.
	 */
	private void setupDiamondsRatingsView(PoiCardViewHolder aPoiCardViewHolder){
		Poi poi = markerPoiItem.getPoi();
				
		if(!poi.getCategories().contains(AAAMapsCategories.CAMPGROUNDS.code)){
			
	    	String ratingStr = poi.getRating();		
	    	String oaStr = poi.getOaInd();	    	
	    	// Size and margins are reset on each bind because setupFYIView shrinks this image and
	    	// moves it, and a recycled card may still carry those values.
	    	int width = (int) UIUtils.convertDpToPixel(100, context);
	    	
	    	aPoiCardViewHolder.imgDiamondRating.getLayoutParams().width = width;
	    	aPoiCardViewHolder.imgDiamondRating.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    	
	    	int margin = (int) UIUtils.convertDpToPixel(10, context);
	    	
	    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) aPoiCardViewHolder.imgDiamondRating.getLayoutParams();
	    	// The right margin is converted from dp while the bottom margin of 5 is passed as raw
	    	// pixels.
	    	layoutParams.setMargins(0, 0, margin, 5);
	    	
	    	if(ratingStr != null && ratingStr.length() > 0 && GlobalUtilities.isStringInteger(ratingStr)){
				aPoiCardViewHolder.imgDiamondRating.setVisibility(View.VISIBLE);

	    		int ratingInt = Integer.parseInt(ratingStr);
	    		boolean isOA = "Y".equals(oaStr) ? true : false;
	    		
	    		if(ratingInt == 5){
	    			if (isOA){
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_red5diamond);;
	    			} else {
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_black5diamond);
	    			}
	    			
	    		}else if(ratingInt == 4){
	    			if (isOA){
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_red4diamond);;
	    			} else {
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_black4diamond);
	    			}

	    		}else if(ratingInt == 3){
	    			if (isOA){
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_red3diamond);;
	    			} else {
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_black3diamond);
	    			}

	    		}else if(ratingInt == 2){
	    			if (isOA){
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_red2diamond);;
	    			} else {
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_black2diamond);
	    			}

	    		}else if(ratingInt == 1){
	    			if (isOA){
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_red1diamond);;
	    			} else {
	    				aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.aaa_black1diamond);
	    			}
	    		}
	    		
	    	}else{
	    		// A rating of "N", in any case, shows the FYI icon instead of diamonds; any other
	    		// non-integer or missing rating hides the image and clears it.
	    		if ("N".equalsIgnoreCase(ratingStr)){
	    			setupFYIView(aPoiCardViewHolder);
	    		}else{
	    			aPoiCardViewHolder.imgDiamondRating.setVisibility(View.INVISIBLE);
	    			aPoiCardViewHolder.imgDiamondRating.setImageBitmap(null);
	    		}
	    	}
		}else{
			aPoiCardViewHolder.imgDiamondRating.setVisibility(View.INVISIBLE);
			aPoiCardViewHolder.imgDiamondRating.setImageBitmap(null);
		}
	}//end setupDiamondsRatingsView()
	
	/**
	 * Switches the diamond image to the FYI icon at 20 by 20 dp with a 90 dp right margin; it does
	 * not change the view's visibility.
	 */
	private void setupFYIView(PoiCardViewHolder aPoiCardViewHolder){
		
		aPoiCardViewHolder.imgDiamondRating.setImageResource(R.drawable.fyi_black_white);
		
		int width = (int) UIUtils.convertDpToPixel(20, context);
    	aPoiCardViewHolder.imgDiamondRating.getLayoutParams().width = width;
    	
    	int height = (int) UIUtils.convertDpToPixel(20, context);
    	aPoiCardViewHolder.imgDiamondRating.getLayoutParams().height = height;
    	
    	int margin = (int) UIUtils.convertDpToPixel(90, context);
    	
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) aPoiCardViewHolder.imgDiamondRating.getLayoutParams();
    	layoutParams.setMargins(0, 0, margin, 5);
    	
	}
	
	/**
	 * Shows the overall-rating circle, rating text and guest count as a group when the count
	 * parses to a positive integer; a zero, negative, null or non-numeric count hides all three.
	 */
	private void setupPriceLineRatingsAndReviewsViews(PoiCardViewHolder aPoiCardViewHolder){
		Poi poi = markerPoiItem.getPoi();		
	  	try{
	    	// Integer.parseInt throws NumberFormatException for a null string as well, so a
	    	// missing count is handled by the outer catch.
	    	int ratingCount = Integer.parseInt(poi.getRatingCount());
	    	
	    	if(ratingCount > 0){
	    		showPriceLineRatingViews(aPoiCardViewHolder);
	    		
				String ratingText = poi.getRatingText();
				
				try {
					// A zero or negative overall rating clears the progress and value, while a
					// missing or non-numeric one hides only the overall rating view.
					float overallRating = Float.parseFloat(poi.getOverallRating());
					if (overallRating > 0) {
						aPoiCardViewHolder.overallRatingView.setProgress(overallRating);
						aPoiCardViewHolder.overallRatingValue.setText(String.valueOf(overallRating));
					} else {
						aPoiCardViewHolder.overallRatingView.setProgress(0f);
						aPoiCardViewHolder.overallRatingValue.setText(null);
					}
				} catch (NumberFormatException | NullPointerException e) {
					aPoiCardViewHolder.overallRating.setVisibility(View.INVISIBLE);
				}
				
				// Setting null for a missing text clears whatever a recycled card displayed.
				if (ratingText != null) {
					aPoiCardViewHolder.ratingText.setText(ratingText);
				} else {
					aPoiCardViewHolder.ratingText.setText(null);
				}
				
				// Example: a count of 12 produces "12" followed by a space and the guest-ratings
				// label.
				aPoiCardViewHolder.ratingCount.setText(String.valueOf(ratingCount) + " " + context.getString(R.string.guest_ratings_text));
	    	}else{
	    		hidePriceLineRatingViews(aPoiCardViewHolder);	    			    		
	    	}
	    	
	  	}
	  	catch(NumberFormatException nfe){
	  		hidePriceLineRatingViews(aPoiCardViewHolder);
	  	}		
	}
	
	
	//Price Line, Ratings and Reviews section is affected as a group
	private void hidePriceLineRatingViews(PoiCardViewHolder aPoiCardViewHolder){
		// INVISIBLE rather than GONE is what setupBadgeContainerViews checks for when deciding to
		// collapse the badge container.
		aPoiCardViewHolder.overallRating.setVisibility(View.INVISIBLE);
		aPoiCardViewHolder.ratingText.setVisibility(View.INVISIBLE);		
		aPoiCardViewHolder.ratingCount.setVisibility(View.INVISIBLE);		
	}

	private void showPriceLineRatingViews(PoiCardViewHolder aPoiCardViewHolder){
		aPoiCardViewHolder.overallRating.setVisibility(View.VISIBLE);
		aPoiCardViewHolder.ratingText.setVisibility(View.VISIBLE);		
		aPoiCardViewHolder.ratingCount.setVisibility(View.VISIBLE);		
	}

	
	/**
	 * A new options object is built on every call: no loading delay, with both memory and disk
	 * caching on.
	 */
	private DisplayImageOptions getDisplayImageOptions(){
		return new DisplayImageOptions.Builder()
			.delayBeforeLoading(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}
	
	/**
	 * Prepends a fixed host prefix to the logo path; a null or empty path returns null, which
	 * makes the caller skip loading.
	 */
	private String getTopTierCompleteUrl(String aPathFragment){
		String completeUrl = null;
		
		if(aPathFragment != null && !aPathFragment.isEmpty()){
			completeUrl = "http://images.example" + aPathFragment;
		}

		return completeUrl;
	}

	/**
	 * Returning null makes setUpView fall back to the default list-row layout.
	 */
	abstract Integer getCardLayoutResId(MarkerPoiItem poiItem);
}
