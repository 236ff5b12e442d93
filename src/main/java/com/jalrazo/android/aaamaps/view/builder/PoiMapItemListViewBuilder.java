package com.jalrazo.android.aaamaps.view.builder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.view.builder.event.MapBubbleButtonOnClickListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds a scrollable list of POI rows for a map tap that hit several markers; each row reports
 * SHOW_IT with its MarkerPoiItem when tapped.
 */
public class PoiMapItemListViewBuilder extends ViewBuilder {

    List<MarkerPoiItem> markerPoiItems = new LinkedList<MarkerPoiItem>();
    AAAMapsApplicationContext aaaMapsApplicationContext;


    public PoiMapItemListViewBuilder(AAAMapsApplicationContext aaaMapsApplicationContext, LatLng clickLatLng, LatLng centralLatLng, String strTag) {
        super(aaaMapsApplicationContext.getApplicationContext(), clickLatLng, centralLatLng, strTag);
        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
    }

    public PoiMapItemListViewBuilder setMarkerPoiItems(List<MarkerPoiItem> markerPoiItems){
        this.markerPoiItems = markerPoiItems;
        // The list itself becomes the builder's tag, so callers reading getTag() get the same list
        // instance shown in the rows.
        setTag(markerPoiItems);
        return this;
    }

    public PoiMapItemListViewBuilder setViewParent(ViewGroup parent){
        this.parent = parent;
        return this;
    }

    @Override
    protected View setUpView() {

        // use the poi list item row template to determine
        // a uniform height for each of the poi items
        View oneRowView = inflater.inflate(R.layout.poi_list_item_scroller_row, null);
        // The row is measured before any parent exists, so this measured height is the one uniform
        // height used for every row below.
        oneRowView.measure(oneRowView.getWidth(), oneRowView.getHeight());
        int oneRowperHeight = oneRowView.getMeasuredHeight();

        // get a handle on the poi items list scolling view
        View poiItemsListViewHolder = inflater.inflate(R.layout.poi_item_list_scroller, parent, false);

        // adjust the height of the list container to fit the number of
        // rows to be displayed - only maximum of four rows
        ScrollView v = (ScrollView)poiItemsListViewHolder.findViewById(R.id.scrollParent);
        // The scroller shows at most four rows: 2 items give 2 row heights, 7 items give 4 row
        // heights and scroll. An empty list gives a height of zero.
        LinearLayout.LayoutParams listContainerParams = (markerPoiItems.size() < 4) ?
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (oneRowperHeight * markerPoiItems.size()))
                :
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (oneRowperHeight * 4));
        v.setLayoutParams(listContainerParams);

        // obtain a handle on the linear layout give a proper id in the root view
        LinearLayout poiItemsContainer = (LinearLayout) poiItemsListViewHolder.findViewById(R.id.poiListItems);

        // whether the My Places badge should be hidden
        boolean dontShowMyPlacesBadge = aaaMapsApplicationContext.dontShowMyPlaceBadge();
        // inflate one view per list item
        for(MarkerPoiItem eachItem : markerPoiItems){
            // Rows are inflated without a parent, so their root layout params come from addView on
            // the container rather than from the row layout.
            View eachItemView = inflater.inflate(R.layout.poi_list_item_scroller_row, null);

            // assign image icon
            ImageView itemIconView = (ImageView)eachItemView.findViewById(R.id.imgItemIcon);
            Poi poi = eachItem.getPoi();
            String poiType = eachItem.getPoi().getType();
            // fuel pois of type EVCS are shown with the charging station icon
            List<String> poiCategories;
            // A FUEL POI whose type is "EVCS" is drawn with only the charging station icon; its
            // other categories are ignored for the icon choice.
            if(poiType != null && poi.getCategories().contains(AAAMapsCategories.FUEL.code) && "EVCS".equals(poiType)){
                poiCategories = new LinkedList<String>();
                poiCategories.add(AAAMapsCategories.CHARGING_STATION.code);
            } else {
                poiCategories = eachItem.getPoi().getCategories();
            }
            itemIconView.setImageBitmap(
                    aaaMapsApplicationContext.getIMapCategoriesRepo().
                    getListPoiIcon(poiCategories, eachItem.getPoi().getDiscounts().size() > 0,
                            eachItem.getPoi() instanceof MyPlace, dontShowMyPlacesBadge, eachItem.getPoi().isCANADAPoi()));

            // assign name
            TextView itemLabelView = (TextView)eachItemView.findViewById(R.id.txtItemName);
            itemLabelView.setText(eachItem.getPoi().getName());

            // register on click listener for this item
            eachItemView.setOnClickListener(new MapBubbleButtonOnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag read here is the MarkerPoiItem set on the row below, so the row tag
                    // must stay the item for SHOW_IT to carry it.
                    PoiMapItemListViewBuilder.super.getViewOnActionListener().onAction(ViewActionKey.SHOW_IT, v.getTag(), PoiMapItemListViewBuilder.this.getStrTag(), null);
                }
            });

            // assign tag on above view
            eachItemView.setTag(eachItem);
            // add the poi list item row to the container
            poiItemsContainer.addView(eachItemView);
        }

        return poiItemsListViewHolder;
    }
}
