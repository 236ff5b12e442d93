/*
 * Builds the header row for a category group in a POI list, showing the category name and icon. It
 * follows the convert-view pattern: callers may pass a recycled view and a parent through chained
 * setters. setUpView inflates only when no view was given, and it caches the icon and title in a
 * holder stored as the view's tag.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.LatLng;

public class PoiListCardViewHeaderBuilder extends ViewBuilder {
	private int backgroundResId;
	private int catResIcon;
	private String catName;
	private View convertView;
	
	public PoiListCardViewHeaderBuilder(Context context, LatLng coordinate, String title, String category, int resId) {

        // The same coordinate is passed for both coordinate arguments of ViewBuilder.
        super(context, coordinate, coordinate, title);
        
        catName = category;
        
        catResIcon = resId;
    }

    public PoiListCardViewHeaderBuilder setConvertView(View convertView) {
		this.convertView = convertView;
		return this;
    }
    
    public PoiListCardViewHeaderBuilder setViewParent(ViewGroup parent) {
		this.parent = parent;
		return this;
	}
    
    public PoiListCardViewHeaderBuilder setBackGroundColorResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
		return this;
	}
    
    @Override
    public View setUpView() {
    	
    	CardViewHeaderHolder holder;
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// A recycled view must have been built by this class, since its tag is cast to this
    	// holder.
    	if(convertView == null) {
			holder = new CardViewHeaderHolder();
	        convertView = inflater.inflate(R.layout.poi_list_item_group_header, parent, false);
            holder.headerIcon = (ImageView)convertView.findViewById(R.id.imgCatIcon);
            holder.title = (TextView)convertView.findViewById(R.id.txtCatTitle);

            convertView.setTag(holder);
        } else {
        	holder = (CardViewHeaderHolder)convertView.getTag();
        }

    	holder.title.setText(catName);
        // The icon is applied only for a positive resource id and the background only for a
        // non-zero one, so with other values a recycled view keeps what it already had.
        if(catResIcon > 0) {
            holder.headerIcon.setImageResource(catResIcon);
            holder.headerIcon.setSelected(true);
        }

        if(backgroundResId != 0) {
            convertView.setBackgroundResource(backgroundResId);
        }
    	
        return convertView;
    }

    class CardViewHeaderHolder {
        ImageView headerIcon;
    	TextView title;
    }
}
