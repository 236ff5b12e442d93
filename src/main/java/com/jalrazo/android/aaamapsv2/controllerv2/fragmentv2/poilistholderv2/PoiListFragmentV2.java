/*
 * Shows the map items of a business card as a scrolling list inside a collapsible bottom sheet.
 * onCreateView builds ten category sections and the adapter, and reads the sort settings to choose
 * the distance origin and units. setBusinessCard groups the card's items under the first section
 * whose category they carry, flattens the sections in their fixed order, puts leftovers in the
 * address section, and gives the flat list to the adapter. The adapter draws one header at
 * position 0 and then one row per item. Tapping a row sends the item to the listener set through
 * setOnActionCallback.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.poilistholderv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widgetv2.AutofitTextView;

public class PoiListFragmentV2 extends Fragment {
    /**
     * Acts as the bottom sheet itself, so BottomSheetBehavior.from is called on this view rather
     * than on a wrapping container.
     */
    private RecyclerView poiList;
    private BusinessCard businessCard;
    private PoiListAdapterV2 poiListAdapterV2;
    private BottomSheetBehavior bottomSheetBehavior;
    private ViewOnActionListener viewOnActionListener;
    private DistanceUnits distanceUnits;
    /**
     * Origin for every row's distance text. It stays null when the sort setting is neither current
     * location nor searched location.
     */
    private LatLng locationLatLng = null;

    /**
     * Ordered category buckets. setUpSections fills them and setBusinessCard reuses them. Index 9
     * is the address section, which setBusinessCard and getCategoryBackgroundImageResId both use
     * as the catch-all.
     */
    ArrayList<Section> sections = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_list_fragment_v2, container, false);
        // Sections must exist before any setBusinessCard call, because that method indexes
        // sections.get(9) and would fail on an empty list.
        setUpSections();
        poiList = view.findViewById(R.id.poiList);
        poiList.setLayoutManager(new LinearLayoutManager(getContext()));
        poiListAdapterV2 = new PoiListAdapterV2();
        poiList.setAdapter(poiListAdapterV2);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the list's layout params
        // carry a BottomSheetBehavior, as inside a CoordinatorLayout, so the layout must keep that
        // wiring.
        bottomSheetBehavior = BottomSheetBehavior.from(poiList);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Collapsed, the sheet shows 150dp of list, converted to pixels for the current screen
        // density.
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(150f, getResources()));
        SortSettingsStateRepo.DistanceMeasuredFrom distanceMeasuredFrom = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceMeasuredFrom();
        // The distance origin is read once here, so changing the sort settings later has no effect
        // until the view is created again.
        if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
            locationLatLng = ((LastMapStateRepoV2) getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLocationLatLng();
        } else if (distanceMeasuredFrom.equals(
                SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
            GeocodedLocation location = getAAAaaMapsApplicationContext().getDroppedPinRepo().loadLastDroppedPin();
            if (location != null) {
                // The dropped pin stores its coordinates as strings. A value that does not parse
                // as a double throws NumberFormatException here and aborts view creation.
                locationLatLng = new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLng()));
            } else {
                locationLatLng = ((LastMapStateRepoV2) getAAAaaMapsApplicationContext().getLastMapStateRepoV2()).getLastLocationLatLng();
            }
        }
        distanceUnits = getAAAaaMapsApplicationContext().getSortSettingsStateRepo().getDistanceUnits();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Collapses the sheet on hide, so the fragment reopens at peek height rather than
        // expanded.
        if (hidden) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Must be called before the user taps a row. The row click handler dereferences this listener
     * without a null check.
     */
    public void setOnActionCallback(ViewOnActionListener viewOnActionListener1) {
        this.viewOnActionListener = viewOnActionListener1;
    }

    /**
     * Needs onCreateView to have run first, for both the sections and the adapter. A null card, or
     * a card with no item list, only empties the sections and leaves the adapter's previous list
     * in place.
     */
    public void setBusinessCard(BusinessCard businessCard1) {
        clearSections();
        this.businessCard = businessCard1;
        if (businessCard != null && businessCard.getMarkerPoiItems() != null) {
            for (MarkerPoiItem item : businessCard.getMarkerPoiItems()) {
                if (item.getPoi() == null) {
                    continue;
                }
                // Each item goes into the first section, in setUpSections order, whose code
                // appears in its categories. An item tagged both lodging and dining is listed only
                // under lodging.
                for (Section section : sections) {
                    if (item.getPoi().getCategories().contains(section.categoryCode)) {
                        section.pois.add(item);
                        break;
                    }
                }
            }
            // Flattening section by section gives the final order: all lodging first, then dining,
            // and so on down to address.
            List<MarkerPoiItem> items = new ArrayList<>();
            for (Section section : sections) {
                for (MarkerPoiItem item : section.pois) {
                    items.add(item);
                }
            }
            // Collects items the first pass skipped, either because the poi was null or because no
            // category matched, and adds them to the address section. The contains check relies on
            // MarkerPoiItem equality and stops an item listed twice from being added again.
            for (MarkerPoiItem item : businessCard.getMarkerPoiItems()) {
                if (!items.contains(item)) {
                    // Index 9 is the address section created last in setUpSections.
                    sections.get(9).pois.add(item);
                    items.add(item);
                }
            }

            // The adapter keeps this exact list object, so changing it later without notifying the
            // adapter would put the list out of sync with what is shown.
            poiListAdapterV2.setMarkerPoiItems(items);
            poiListAdapterV2.notifyDataSetChanged();
        }
    }

    private void clearSections() {
        for (Section section : sections) {
            section.pois.clear();
        }
    }

    /**
     * Order matters: a section's index is the position that getCategoryBackgroundImageResId
     * returns for that category, and index 9 must stay address.
     */
    private void setUpSections() {
        sections.clear();
        Section lodgging = new Section(R.color.white, R.drawable.poi_list_hotel_inactive_icon, AAAMapsCategories.LODGGING.code);
        sections.add(lodgging);

        Section dinning = new Section(R.color.white, R.drawable.poi_list_restaurant_inactive_icon, AAAMapsCategories.DINNING.code);
        sections.add(dinning);

        Section attraction = new Section(R.color.white, R.drawable.poi_list_attraction_inactive_icon, AAAMapsCategories.ATTRACTIONS.code);
        sections.add(attraction);

        Section fuel = new Section(R.color.white, R.drawable.poi_list_fuel_inactive_icon, AAAMapsCategories.FUEL.code);
        sections.add(fuel);

        Section event = new Section(R.color.white, R.drawable.poi_list_events_inactive_icon, AAAMapsCategories.EVENTS.code);
        sections.add(event);

        Section campground = new Section(R.color.white, R.drawable.poi_list_camping_inactive_icon, AAAMapsCategories.CAMPGROUNDS.code);
        sections.add(campground);

        Section aaaSaving = new Section(R.color.white, R.drawable.poi_list_savings_inactive_icon, AAAMapsCategories.AAA_SAVINGS.code);
        sections.add(aaaSaving);

        Section aar = new Section(R.color.white, R.drawable.poi_list_auto_repair_inactive_icon, AAAMapsCategories.AAR.code);
        sections.add(aar);

        Section hertz = new Section(R.color.white, R.drawable.poi_list_car_rental_icon_2, AAAMapsCategories.HERTZ_CAR.code);
        sections.add(hertz);

        Section address = new Section(R.color.white, R.drawable.generic_off_cat, AAAMapsCategories.ADDRESS.code);
        sections.add(address);
    }

    /**
     * Holds one category's icon, background and collected items. Only the icon and background
     * reach the rows, through getCategoryBackgroundImageResId.
     */
    private class Section {
        int backgroundResId;
        int imageResId;
        String categoryCode;
        ArrayList<MarkerPoiItem> pois = new ArrayList<>();

        public Section(int backgroundResId, int imageResId, String categoryCode) {
            this.backgroundResId = backgroundResId;
            this.imageResId = imageResId;
            this.categoryCode = categoryCode;
        }
    }

    class Header extends RecyclerView.ViewHolder {
        LinearLayout headerParent;

        public Header(View itemView) {
            super(itemView);
            headerParent = itemView.findViewById(R.id.headerParent);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super() but before the constructor body, so the typeface is
         * ready when the constructor applies it to the text views.
         */
        Typeface latoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        RelativeLayout mapItemRow;
        AutofitTextView poiName;
        AutofitTextView poiSingleLineAddress;
        ImageView leftIcon;
        ImageView imgDiamondRating;
        TextView distance;
        LinearLayout rightParent;
        ImageView imgGem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mapItemRow = itemView.findViewById(R.id.mapItemRow);
            poiName = itemView.findViewById(R.id.txtTitle);
            poiName.setTypeface(latoRegular);
            poiSingleLineAddress = itemView.findViewById(R.id.poiSingleLineAddress);
            poiSingleLineAddress.setTypeface(latoRegular);
            leftIcon = itemView.findViewById(R.id.leftIcon);
            imgDiamondRating = itemView.findViewById(R.id.imgDiamondRating);
            imgGem = itemView.findViewById(R.id.imgGem);
            distance = itemView.findViewById(R.id.txtDistance);
            rightParent = itemView.findViewById(R.id.rightParent);

        }
    }

    private class PoiListAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private List<MarkerPoiItem> markerPoiItems;
        /**
         * Captured when the adapter is built, so a locale change later does not alter how names
         * are capitalized.
         */
        Locale locale = Locale.getDefault();

        public PoiListAdapterV2() {
        }

        public void setMarkerPoiItems(List<MarkerPoiItem> markerPoiItems) {
            this.markerPoiItems = markerPoiItems;
        }

        /**
         * Uppercases only the first character and leaves the rest as is. For example, "main st"
         * becomes "Main st", while null or "" gives "".
         */
        private String capitalize(String toCap) {
            if (toCap != null && toCap.length() > 0) {
                return toCap.substring(0, 1).toUpperCase(locale) + toCap.substring(1);
            }
            return "";
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_list_header_v2, parent, false);
                return new Header(itemView);
            } else if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_list_item_v2, parent, false);
                return new ItemViewHolder(itemView);
            }
            // Only reachable if getItemViewType returns a value other than the two constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                // Adapter position 0 is the header, so adapter position 1 maps to list index 0.
                position = position - 1;
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Rows whose item or poi is null are skipped, so the recycled view keeps whatever
                // the previous bind left in it.
                if (markerPoiItems != null && markerPoiItems.get(position) != null && markerPoiItems.get(position).getPoi() != null) {
                    MarkerPoiItem markerPoiItem = markerPoiItems.get(position);
                    Poi poi = markerPoiItem.getPoi();
                    // The item is stored as the view tag so the click handler reads the item bound
                    // now, not one captured from an earlier bind of this recycled view.
                    itemViewHolder.mapItemRow.setTag(markerPoiItem);
                    itemViewHolder.mapItemRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof MarkerPoiItem) {
                                MarkerPoiItem markerPoiItem1 = (MarkerPoiItem) v.getTag();
                                PoiListFragmentV2.this.viewOnActionListener.onAction(ViewActionKey.MAP_IT, markerPoiItem1, PoiListFragmentV2.class.getSimpleName(), null);
                            }
                        }
                    });

                    itemViewHolder.poiName.setText(capitalize(poi.getName()));
                    itemViewHolder.poiSingleLineAddress.setText(capitalize(poi.getSingleLineAddress()));

                    // Looks the section up again from the item's categories, using the same
                    // precedence as setBusinessCard, so the icon matches the section the item was
                    // grouped into.
                    Section section = getCategoryBackgroundImageResId(markerPoiItem);
                    itemViewHolder.leftIcon.setImageResource(section.imageResId);

                    // Fuel items of type "EVCS" replace the section icon with a dedicated one. The
                    // background still comes from the section.
                    if (poi != null && poi.getCategories() != null && poi.getCategories().contains(com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories.FUEL.code) && poi.getType() != null && "EVCS".equals(poi.getType())) {
                        itemViewHolder.leftIcon.setImageResource(R.drawable.poi_list_ecvs_icon);
                    }

                    itemViewHolder.leftIcon.setBackgroundResource(section.backgroundResId);

                    String distanceString = null;
                    if (DistanceUnits.MILES
                            .equals(distanceUnits)) {
                        // The pattern pads to a width of 4 with one decimal. For example, 3.25
                        // miles becomes " 3.3 Mi". It is formatted with the default locale.
                        distanceString = String.format("%4.1f Mi", markerPoiItem.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES));
                    } else if (DistanceUnits.KILOMETERS.equals(distanceUnits)) {
                        distanceString = String.format("%4.1f Km", markerPoiItem.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.KILOMETERS));
                    }

                    // A distance that formats as -1.0 clears the text instead of showing it. The
                    // text is also cleared when no units are set or the units are neither miles
                    // nor kilometers.
                    if (distanceUnits != null && distanceString != null && !distanceString.trim().startsWith("-1.0")) {
                        itemViewHolder.distance.setText(distanceString);
                    } else {
                        itemViewHolder.distance.setText(null);
                    }

                    final String rating = poi.getRating();
                    final String oaInd = poi.getOaInd();
                    final String gemIndicator = poi.getGemInd();
                    // Both badges are reset first because views are recycled, so a previous row's
                    // rating or gem cannot carry over.
                    itemViewHolder.imgGem.setVisibility(View.GONE);
                    itemViewHolder.imgDiamondRating.setVisibility(View.GONE);
                    itemViewHolder.imgDiamondRating.setImageBitmap(null);
                    // A rating that is a whole number makes the diamond view visible. A value
                    // outside 1 to 5 leaves it visible with no image, since the bitmap was cleared
                    // above.
                    if (Strings.notEmpty(rating) && GlobalUtilities.isStringInteger(rating)) {
                        itemViewHolder.imgDiamondRating.setVisibility(View.VISIBLE);
                        final int ratingInt = Integer.parseInt(rating);
                        final boolean outOfAreaInd = "Y".equals(oaInd);
                        if (ratingInt == 5) {
                            if (outOfAreaInd) {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_5_v2);
                            } else {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_5_v2);
                            }
                        } else if (ratingInt == 4) {
                            if (outOfAreaInd) {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_4_v2);
                            } else {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_4_v2);
                            }
                        } else if (ratingInt == 3) {
                            if (outOfAreaInd) {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_3_v2);
                            } else {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_3_v2);
                            }
                        } else if (ratingInt == 2) {
                            if (outOfAreaInd) {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_2_v2);
                            } else {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamonds_2_v2);
                            }
                        } else if (ratingInt == 1) {
                            if (outOfAreaInd) {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamond_1_v2);
                            } else {
                                itemViewHolder.imgDiamondRating.setImageResource(R.drawable.diamond_1_v2);
                            }
                        }
                    } else if (Strings.notEmpty(gemIndicator) && "Y".equals(gemIndicator)) {
                        itemViewHolder.imgGem.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            if (markerPoiItems != null) {
                // One extra slot for the header. With no list yet set, the count is 0, so not even
                // the header is drawn.
                return markerPoiItems.size() + 1; // plus 1 for header
            }
            return 0;
        }

        /**
         * Returns the section for the first matching category in the same order as setUpSections,
         * and falls back to address. It returns null only for a null item or poi, which
         * onBindViewHolder rules out before calling.
         */
        private Section getCategoryBackgroundImageResId(MarkerPoiItem markerPoiItem1) {
            if (markerPoiItem1 != null && markerPoiItem1.getPoi() != null) {
                Poi poi = markerPoiItem1.getPoi();
                if (poi.getCategories().contains(AAAMapsCategories.LODGGING.code)) {
                    return sections.get(0);
                } else if (poi.getCategories().contains(AAAMapsCategories.DINNING.code)) {
                    return sections.get(1);
                } else if (poi.getCategories().contains(AAAMapsCategories.ATTRACTIONS.code)) {
                    return sections.get(2);
                } else if (poi.getCategories().contains(AAAMapsCategories.FUEL.code)) {
                    return sections.get(3);
                } else if (poi.getCategories().contains(AAAMapsCategories.EVENTS.code)) {
                    return sections.get(4);
                } else if (poi.getCategories().contains(AAAMapsCategories.CAMPGROUNDS.code)) {
                    return sections.get(5);
                } else if (poi.getCategories().contains(AAAMapsCategories.AAA_SAVINGS.code)) {
                    return sections.get(6);
                } else if (poi.getCategories().contains(AAAMapsCategories.AAR.code)) {
                    return sections.get(7);
                } else if (poi.getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
                    return sections.get(8);
                } else
                    // fall back to the address section
                    return sections.get(9);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is a header. Every later position is an item row.
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * Throws IllegalStateException when the fragment is detached, so getActivity returns null, or
     * when the host activity does not implement AAAMapsApplication. onCreateView calls this
     * several times and needs an attached, compatible host.
     */
    private AAAMapsApplicationContext getAAAaaMapsApplicationContext()
            throws IllegalStateException {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof AAAMapsApplication)) {
            throw new IllegalStateException(
                    "Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        }
        return ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
    }
}
