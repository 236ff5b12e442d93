/*
 * Builds the map card for a geocoded search result: a title showing the single-line address plus
 * up to three bottom buttons. The buttons report route, clear and save actions through the
 * ViewOnActionListener given to buildView. Setters choose resource ids before building; an id of 0
 * means unset, which hides a button or leaves the layout's background as it is. setUpView inflates
 * a custom or default layout once and caches its views in a SearchLocationCardViewHolder tagged on
 * the view. On every call it then rebinds the current location and visibility, and last hands the
 * holder to the host's card config for styling.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.view.builder.event.MapBubbleButtonOnClickListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;

public class SearchLocationCardViewBuilder extends ViewBuilder {
    protected AAAMapsApplicationContext aaaMapsApplicationContext;
    private GeocodedLocation geocodedLocation;
    /**
     * A card to reuse; when null, setUpView inflates one and stores it here, so later builds on
     * this builder rebind the same view.
     */
    private View convertView;
    /**
     * All resource ids default to 0, which setUpView treats as "not configured".
     */
    private int backgroundResId;
    private int backgroundButtonBarResId;
    private int btnBottomLeft2TextResId;
    private int btnBottomMiddleTextResId;
    private int btnBottomRightTextResId;

    public SearchLocationCardViewBuilder(AAAMapsApplicationContext aaaMapsApplicationContext, GeocodedLocation geocodedLocation, String strTag) {
        // The click and display positions are both set to the geocoded location's own coordinates.
        super(aaaMapsApplicationContext.getApplicationContext(), new LatLng(Double.valueOf(geocodedLocation.getLat()), Double.valueOf(geocodedLocation.getLng())), new LatLng(Double.valueOf(geocodedLocation.getLat()), Double.valueOf(geocodedLocation.getLng())),strTag);
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
        this.geocodedLocation = geocodedLocation;
    }

    /**
     * A view passed here must come from this builder, because setUpView casts its tag to
     * SearchLocationCardViewHolder.
     */
    public SearchLocationCardViewBuilder setConvertView(View convertView){
        this.convertView = convertView;
        return this;
    }

    public SearchLocationCardViewBuilder setViewParent(ViewGroup parent){
        this.parent = parent;
        return this;
    }

    /**
     * Background for topLayoutArea; it is applied only when nonzero.
     */
    public SearchLocationCardViewBuilder setBackGroundColorResId(int btnBottomRightTextResId){
        this.backgroundResId = btnBottomRightTextResId;
        return this;
    }

    public SearchLocationCardViewBuilder setBackGroundButtonBarColorResId(int btnBottomRightTextResId){
        this.backgroundButtonBarResId = btnBottomRightTextResId;
        return this;
    }

    public SearchLocationCardViewBuilder setBtnBottomLeft2TextResId(int btnBottomMiddleTextResId){
        this.btnBottomLeft2TextResId = btnBottomMiddleTextResId;
        return this;
    }

    public SearchLocationCardViewBuilder setBtnBottomMiddleTextResId(int btnBottomMiddleTextResId){
        this.btnBottomMiddleTextResId = btnBottomMiddleTextResId;
        return this;
    }

    public SearchLocationCardViewBuilder setBtnBottomRightTextResId(int btnBottomRightTextResId){
        this.btnBottomRightTextResId = btnBottomRightTextResId;
        return this;
    }

    /**
     * Wraps the base setter with a cast so a chain keeps this builder's type; the cast holds
     * because the base setter returns this.
     */
    public SearchLocationCardViewBuilder setBitmap1(Bitmap pinMarkerBitmap) {
        return (SearchLocationCardViewBuilder) super.setBitmap(pinMarkerBitmap);
    }

    /**
     * Same chaining wrapper for the offset type, which the base setter does not return.
     */
    public SearchLocationCardViewBuilder setOffsetType1(BusinessCard.OFFSET_TYPE offsetType){
        super.setOffsetType(offsetType);
        return this;
    }


    @Override
    public View setUpView() {
        SearchLocationCardViewHolder holder;
        if(convertView == null){
            holder = new SearchLocationCardViewHolder();

            int searchLocationMapCardViewLayoutResId = R.layout.search_location_item_row;

            // The layout comes from the business card config when that config supplies one, and
            // otherwise from search_location_item_row.
            if (aaaMapsApplicationContext != null && aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
                Integer optionalsearchLocationMapCardViewLayoutResId = aaaMapsApplicationContext.getBusinessCardViewConfig().getSearchLocationMapCardViewLayoutResId();
                if(optionalsearchLocationMapCardViewLayoutResId != null){
                    searchLocationMapCardViewLayoutResId = optionalsearchLocationMapCardViewLayoutResId; // if an overriding layout is provided, use that instead
                    convertView = inflater.inflate(searchLocationMapCardViewLayoutResId,parent,false);
                } else {
                    convertView = inflater.inflate(R.layout.search_location_item_row, parent, false); // fall back to the default layout if a custom layout is not defined
                }
            } else {
                convertView = inflater.inflate(R.layout.search_location_item_row, parent, false); // fall back to the default layout if a custom layout is not defined
            }

            holder.topLayoutArea = ((LinearLayout)convertView.findViewById(R.id.topLayoutArea));
            holder.txtTitle = ((TextView)convertView.findViewById(R.id.txtTitle));
            holder.btnBar = ((LinearLayout)convertView.findViewById(R.id.btnBar));
            holder.btnBottomLeft2 = ((TextView)convertView.findViewById(R.id.btnBottomLeft2));
            // Only this listener is registered with the base class, so buildView sets the host
            // activity on it after setUpView returns.
            MapBubbleButtonOnClickListener btnRouteListener  = new MapBubbleButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    // v.getTag() is the GeocodedLocation bound further down, so the action carries
                    // the location currently shown.
                    SearchLocationCardViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.ROUTE_IT, v.getTag(), SearchLocationCardViewBuilder.this.getStrTag(), null);
                }
            };
            holder.btnBottomLeft2.setOnClickListener(btnRouteListener);
            super.registerMapBubbleButtonOnClickListeners(btnRouteListener);

            holder.btnBottomMiddle =  ((TextView)convertView.findViewById(R.id.btnBottomMiddle));
            MapBubbleButtonOnClickListener btnClearListener  = new MapBubbleButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLocationCardViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.CLEAR_IT, v.getTag(), SearchLocationCardViewBuilder.this.getStrTag(), null);
                }
            };
            holder.btnBottomMiddle.setOnClickListener(btnClearListener);

            holder.btnBottomRight = ((TextView)convertView.findViewById(R.id.btnBottomRight));
            MapBubbleButtonOnClickListener saveClearListener  = new MapBubbleButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchLocationCardViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.SAVE_IT, v.getTag(), SearchLocationCardViewBuilder.this.getStrTag(),null);
                }
            };
            holder.btnBottomRight.setOnClickListener(saveClearListener);

            // Caching the holder on the view lets a reused card skip the inflation and the lookups
            // above.
            convertView.setTag(holder);
        }else{
            holder = (SearchLocationCardViewHolder)convertView.getTag();
        }

        // hide the button bar for a dropped pin
        boolean showButtonBar;
        // For example, an address equal to the localized dropped_pin text hides the bar; any other
        // address, including an empty one, shows it.
        if(!Strings.isEmpty(geocodedLocation.getSingleLineAddress()) &&
            context.getResources().getString(R.string.dropped_pin).equals(geocodedLocation.getSingleLineAddress())){
            showButtonBar = false;
        } else {
            showButtonBar = true;
        }
        holder.btnBar.setVisibility(showButtonBar ? View.VISIBLE : View.GONE);

        // The tags are rebound on every call so that a reused card reports its current location,
        // not an earlier one.
        holder.btnBottomLeft2.setTag(geocodedLocation);
        holder.btnBottomMiddle.setTag(geocodedLocation);
        holder.btnBottomRight.setTag(geocodedLocation);

        holder.txtTitle.setText(geocodedLocation.getSingleLineAddress());

        // With 0, the bar keeps whatever background it already has, which on a reused view may be
        // an earlier setting.
        if(backgroundButtonBarResId !=0){
            holder.btnBar.setBackgroundResource(backgroundButtonBarResId);
        }

        // A nonzero text id shows the button with that label, and 0 hides it. Setting VISIBLE
        // explicitly undoes a GONE left by an earlier use of the view.
        if(btnBottomLeft2TextResId !=0){
            holder.btnBottomLeft2.setText(btnBottomLeft2TextResId);
            holder.btnBottomLeft2.setVisibility(View.VISIBLE);
        }else{
            holder.btnBottomLeft2.setVisibility(View.GONE);
        }

	if(btnBottomMiddleTextResId !=0){
            holder.btnBottomMiddle.setText(btnBottomMiddleTextResId);
            holder.btnBottomMiddle.setVisibility(View.VISIBLE);
        }else{
            holder.btnBottomMiddle.setVisibility(View.GONE);
        }

	if(btnBottomRightTextResId !=0){
            holder.btnBottomRight.setText(btnBottomRightTextResId);
            holder.btnBottomRight.setVisibility(View.VISIBLE);
        }else{
            holder.btnBottomRight.setVisibility(View.GONE);
        }

        if(backgroundResId !=0){
            holder.topLayoutArea.setBackgroundResource(backgroundResId);
        }

        // lets the host customize the card views after each setup
        if (aaaMapsApplicationContext.getBusinessCardViewConfig() != null) {
            // Runs after all default binding so that host changes, such as setDefaultFont on the
            // holder, take precedence.
            aaaMapsApplicationContext.getBusinessCardViewConfig().onSearchLocationMapCardViewHolderSetupComplete ( holder ,geocodedLocation);
        }

        return convertView;
    }
}
