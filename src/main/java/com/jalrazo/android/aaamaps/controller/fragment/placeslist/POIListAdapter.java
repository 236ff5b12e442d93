/*
 * Feeds a sticky-header list of place cards, one card per MarkerPoiItem, with headers grouping
 * places by category. Each row is rendered by a fresh PoiListCardViewBuilder, set up from the
 * current SortSettingsStateRepo values (distance origin, units, preferred gas grade) and from
 * whether the place can be booked. Headers show a friendly category name and icon from the map
 * categories repo, and header ids come from the same repo's icon order. The caller supplies items
 * through setMarkerPoiItems and receives card and header actions through the ViewOnActionListener
 * passed in.
 */
package com.jalrazo.android.aaamaps.controller.fragment.placeslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.droppedpin.DroppedPinRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.PoiListCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.PoiListCardViewHeaderBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewOnActionListener;
import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class POIListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private AAAMapsApplicationContext aaaMapsApplicationContext;
    private Context context;
    private ViewOnActionListener viewOnActionListener;

    private List<MarkerPoiItem> markerPoiItems;

    private IMapCategoriesRepo mapCategoriesRepo;
    private LastMapStateRepo lastMapStateRepo;
    private DroppedPinRepo droppedPinRepo;
    private SortSettingsStateRepo sortSettingsStateRepo;
    private boolean bookingEnabled;

    /**
     * The application context and the action listener are both required; a null for either throws
     * IllegalArgumentException. The item list starts empty, so the list can be bound before any
     * items arrive.
     */
    public POIListAdapter(AAAMapsApplicationContext aaaMapsApplicationContext, ViewOnActionListener viewOnActionListener, boolean bookingEnabled) {
        if (aaaMapsApplicationContext == null) {
            throw new IllegalArgumentException("Cannot pass in a null AAAMapsApplicationContext " + "argument");
        }
        if (viewOnActionListener == null) {
            throw new IllegalArgumentException("Cannot pass in a null ViewOnActionListener argument");
        }

        this.aaaMapsApplicationContext = aaaMapsApplicationContext;
        this.context = aaaMapsApplicationContext.getApplicationContext();
        this.viewOnActionListener = viewOnActionListener;

        this.mapCategoriesRepo = this.aaaMapsApplicationContext.getIMapCategoriesRepo();
        this.lastMapStateRepo = this.aaaMapsApplicationContext.getLastMapStateRepo();
        this.droppedPinRepo = aaaMapsApplicationContext.getDroppedPinRepo();
        this.sortSettingsStateRepo = aaaMapsApplicationContext.getSortSettingsStateRepo();
        this.markerPoiItems = new ArrayList<>();
        this.bookingEnabled =  bookingEnabled;
    }

    /**
     * Keeps the caller's list object itself, and its order is the display order; the notify makes
     * the list redraw with the new items.
     */
    public void setMarkerPoiItems(List<MarkerPoiItem> markerPoiItems) {
        this.markerPoiItems = markerPoiItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return markerPoiItems.size();
    }

    @Override
    public Object getItem(int i) {
        return markerPoiItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PoiListCardViewBuilder poiListCardViewBuilder = new PoiListCardViewBuilder(aaaMapsApplicationContext, null, null);
        MarkerPoiItem markerPoiItem = markerPoiItems.get(i);
        // A row is bookable only when booking is enabled for the adapter and the place carries
        // either the lodging category code, or the car category code while the booking provider is
        // not "TST". Otherwise the book button text id is 0.
        boolean isBookableHotel = bookingEnabled && markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code);
        boolean isBookableCar = bookingEnabled && markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)
                && !"TST".equals(BookingService.getProvider());
        boolean isBookable = isBookableHotel || isBookableCar;
        LatLng locationLatLng = null;
        // Chooses the point distances are measured from. For SEARCHED_LOCATION the last dropped
        // pin is used, e.g. lat "40.7" and lng "-74.0" give LatLng(40.7, -74.0), falling back to
        // the last known location when no pin is saved. Any other setting leaves it null.
        SortSettingsStateRepo.DistanceMeasuredFrom distanceMeasuredFrom = sortSettingsStateRepo.getDistanceMeasuredFrom();
        if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
            locationLatLng = lastMapStateRepo.getLastLocationLatLng();
        } else if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
            GeocodedLocation geocodedLocation = droppedPinRepo.loadLastDroppedPin();
            if (geocodedLocation != null) {
                // The pin's coordinates are strings, so they must parse as decimals or parseDouble
                // throws NumberFormatException.
                locationLatLng = new LatLng(Double.parseDouble(geocodedLocation.getLat()), Double.parseDouble(geocodedLocation.getLng()));
            } else {
                locationLatLng = lastMapStateRepo.getLastLocationLatLng();
            }
        }
        DistanceUnits distanceUnits = sortSettingsStateRepo.getDistanceUnits();
        PreferredGasGrade preferredFuelType_en = sortSettingsStateRepo.getPreferredGasGrade();
        // The grade code and its description are both derived from the same stored grade, so the
        // card's code and label refer to one fuel type.
        String preferredFuelTypeCode = sortSettingsStateRepo.getPreferredGasGradeCode(preferredFuelType_en);
        String preferredFuelType = sortSettingsStateRepo.getPreferredGasGradeCodeString(preferredFuelType_en);
        return poiListCardViewBuilder.
                setMarkerPoiItem(markerPoiItem)
                .setConvertView(convertView)
                .setViewParent(viewGroup)
                .setBackGroundButtonBarColorResId(R.color.white)
                .setBtnBookListItemTextResId(isBookable ? R.string.book : 0)
                .setBtnBottomLeft1TextResId(R.string.map_it)
                .setBtnBottomMiddleTextResId(R.string.more_info)
                .setShowSponsoredListingsFlag(true)
                .setLocationLatLng(locationLatLng)
                .setDistanceUnits(distanceUnits)
                .setPreferredGasGradeCode(preferredFuelTypeCode)
                .setPreferredGasGradeDescription(preferredFuelType)
                .setOpenDetailsOnTap(true)
                .buildView(viewGroup, viewOnActionListener);
    }

    /**
     * Builds the header from the row's filtered category name, computed from its categories and
     * whether the place is a MyPlace. That name picks the icon, and getCategoryName turns it into
     * the visible title.
     */
    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        MarkerPoiItem markerPoiItem = markerPoiItems.get(i);

        String catName = mapCategoriesRepo.getFilteredCatName(markerPoiItem.getPoi().getCategories(), markerPoiItem.getPoi()instanceof MyPlace);
        String catNameFriendly = mapCategoriesRepo.getCategoryName(catName);
        // for CAA, AAA offices use the "_CAA" variant of the category for the header icon
        if (GlobalUtilities.isAssociationCAA(context) && AAAMapsCategories.AAA_OFFICES.code.equalsIgnoreCase(catName)) {
            catName += "_CAA";
        }
        int iconResId = mapCategoriesRepo.getCatIconResId(catName);
        PoiListCardViewHeaderBuilder poiListCardViewHeaderBuilder = new PoiListCardViewHeaderBuilder(context, null, null,
                catNameFriendly, iconResId);
        return poiListCardViewHeaderBuilder.
                setConvertView(convertView)
                .setViewParent(viewGroup)
                .setBackGroundColorResId(R.color.white)
                .buildView(viewGroup, viewOnActionListener);
    }

    /**
     * Uses the category name without the "_CAA" suffix, so the CAA icon variant in getHeaderView
     * does not change grouping. Adjacent rows whose categories share an icon order share one
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        return mapCategoriesRepo.getCatIconOrder(
                mapCategoriesRepo.getFilteredCatName(markerPoiItems.get(position).getPoi().getCategories(),
                        markerPoiItems.get(position).getPoi() instanceof MyPlace)
        );
    }
}
