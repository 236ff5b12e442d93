/*
 * Keeps the map's POI markers in one concurrent map keyed by a POI's id and type joined with an
 * underscore, and turns that store into marker changes, sorted card lists and popup builders.
 * Items enter through addMarkerPoiItem, which also sets each item's on-screen flag from the
 * visible bounds. cleanStalePois later drops non-My-Place items absent from a fresh POI list and
 * refreshes the flags, which the card-list methods then filter on. Sorting reads user settings
 * from the sort-settings repo and takes its reference point from the last map location or the last
 * dropped pin. The clearing, hiding and filtering methods change the map markers directly
 * alongside the stored entries.
 */
package com.jalrazo.android.aaamaps.repository.markerpoiitems;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.FuelStationType;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.GasPrice;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiClusterPoint;
import com.jalrazo.android.aaamaps.repository.droppedpin.DroppedPinRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.PoiCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.PoiMapCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.PoiMapItemListViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chief data structure holding a list of {@link MarkerPoiItem}, each of which is
 * shown on the map. Each MarkerPoiItem contains a unique Poi object
 * (@see /model/poi/Poi.java), as well as a google map API "Marker" object. POIs are used
 * to retrieve all the info that needs to be displayed by the {@link PoiCardViewBuilder}
 * in the form of a list or the {@link PoiMapCardViewBuilder} in
 * the case of "hovering" over a single item in the map.
 */

public class MarkerPoiItemsRepo {
    /**
     * Log tag, used by getSortedPOIList when it adds an empty-category placeholder.
     */
    private static String TAG = MarkerPoiItem.class.getSimpleName();

    /**
     * Every stored item lives here under the key id + "_" + type of its Poi, so a Poi with id "42"
     * and type "X" is stored as "42_X". getMarkerPoiItem(Marker) looks items up by the marker's
     * snippet, so a marker's snippet has to hold that same key for the lookup to find it.
     */
    private ConcurrentHashMap<String, MarkerPoiItem> concurrentHashMapMarkerPoiItems = new ConcurrentHashMap<String, MarkerPoiItem>();

    /**
     * Set by setHostClass and read back only as its simple name; nothing else in this class acts
     * on it.
     */
    private Class hostClass;
    /**
     * The pending click and category values are stored for other code to read back; within this
     * class they are touched only by their getters and setters.
     */
    private String pendingPoiClickId;
    private String pendingPoiClickType;
    private LatLng pendingLatLngClick;
    private String[] pendingCategoriesOnlyOn;

    /**
     * Returns null until setHostClass has been called with a non-null class.
     */
    public String getHostClassSimpleName() {
        return hostClass != null ? hostClass.getSimpleName() : null;
    }

    private IMapCategoriesRepo mapCategoriesRepo;
    private LastMapStateRepo lastMapStateRepo;
    private SortSettingsStateRepo sortSettingsStateRepo;
    private DroppedPinRepo droppedPinRepo;

    /**
     * Takes the four collaborating repos from the application context once. The icon,
     * sort-setting, last-location and dropped-pin lookups below all go through these references.
     */
    public MarkerPoiItemsRepo(AAAMapsApplicationContext aaaMapsDroid) {
        this.mapCategoriesRepo = aaaMapsDroid.getIMapCategoriesRepo();
        this.lastMapStateRepo = aaaMapsDroid.getLastMapStateRepo();
        this.sortSettingsStateRepo = aaaMapsDroid.getSortSettingsStateRepo();
        this.droppedPinRepo = aaaMapsDroid.getDroppedPinRepo();
    }

    /**
     * Selects what clearCardPois removes: ALL drops every item, while NON_MYPLACES keeps items
     * whose Poi is a MyPlace.
     */
    public enum ClearCardsCommand {
        ALL,
        NON_MYPLACES;
    }

    /**
     * Builds the same id_type key that addMarkerPoiItem uses; returns null when nothing is stored
     * under it.
     */
    public synchronized MarkerPoiItem getMarkerPoiItem(String id, String type) {
        String key = id + "_" + type;
        return concurrentHashMapMarkerPoiItems.get(key);
    }

    /**
     * Looks the key up twice and returns the stored item's Poi, or null when the key is absent;
     * any exception raised during the lookup is printed and also yields null.
     */
    public synchronized Poi getPoi(String id, String type) {
        try {
            String key = id + "_" + type;
            if (concurrentHashMapMarkerPoiItems.get(key) != null) {
                return concurrentHashMapMarkerPoiItems.get(key).getPoi();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public synchronized MarkerPoiItem removeMarkerPoiItem(String id, String type) {
        String key = id + "_" + type;

        // The entry leaves the map first and its marker is then taken off the map view, so later
        // lookups and counts no longer see it. A missing key returns null and touches nothing.
        MarkerPoiItem markerPoiItem = concurrentHashMapMarkerPoiItems.remove(key);

        if (null != markerPoiItem) {
            Marker marker = markerPoiItem.getMarker();

            if (null != marker) {
                marker.remove();
            }
        }

        return markerPoiItem;
    }

    /**
     * Unlike removeMarkerPoiItem, the entry stays stored and still counts in getPoiCount; only its
     * marker icon is swapped for the blank descriptor from the categories repo.
     */
    public synchronized MarkerPoiItem hideMarkerPoiItem(String id, String type) {
        String key = id + "_" + type;
        MarkerPoiItem markerPoiItem = concurrentHashMapMarkerPoiItems.get(key);

        if (null != markerPoiItem) {
            Marker marker = markerPoiItem.getMarker();

            if (null != marker) {
                marker.setIcon(mapCategoriesRepo.getMapBlankBitmapDescriptor());
            }
        }
        return markerPoiItem;
    }

    /**
     * Each MyPlace item either reverts to the Poi it wraps or is deleted outright, and items whose
     * Poi is not a MyPlace are left untouched. Removing entries while iterating is allowed here
     * because ConcurrentHashMap iterators are weakly consistent and do not throw
     * ConcurrentModificationException.
     */
    public synchronized void clearMyPlacesMarkerPoiItems() {
        for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
            MarkerPoiItem markerPoiItem = entry.getValue();
            if (markerPoiItem.getPoi() instanceof MyPlace) {
                MyPlace myPlace = ((MyPlace) markerPoiItem.getPoi());

                Poi poi = myPlace.getPoi();
                if (null != poi) {
                    //It's tied to a POI, so turn the item back into that plain POI
                    markerPoiItem.setPoi(poi);
                    // The reverted item keeps its Marker reference after the marker is removed
                    // from the map view, so it stays stored without a drawn pin until a new marker
                    // is set on it.
                    Marker marker = markerPoiItem.getMarker();
                    if (null != marker) {
                        marker.remove();
                    }
                } else {//There's no POI tied to this "my place" so remove the whole thing
                    this.removeMarkerPoiItem(myPlace.getId(), myPlace.getType());
                }


            }
        }
    }

    /**
     * A null or empty list changes nothing, so My Place markers keep whatever visibility they had.
     * Otherwise each MyPlace marker ends up visible exactly when at least one of its categories is
     * in the list; with active codes [A, B], a place in [B, C] is shown and one in [C] is hidden.
     * Non-MyPlace markers are not touched.
     */
    public synchronized void showOnlyMyPlacesInCategories(List<String> activeCategoryCodes) {
        if (activeCategoryCodes != null && activeCategoryCodes.size() > 0) {
            for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
                MarkerPoiItem markerPoiItem = entry.getValue();
                if (markerPoiItem.getPoi() instanceof MyPlace) {
                    MyPlace myPlace = (MyPlace) markerPoiItem.getPoi();
                    if (myPlace != null) {
                        Marker marker = markerPoiItem.getMarker();
                        if (null != marker) {
                            //Hide it first, show it later if the filter allows
                            marker.setVisible(false);

                            boolean showMyPlace = false;

                            // Stops at the first matching code, so the order of the active list
                            // does not change the outcome.
                            for (String curCatFilter : activeCategoryCodes) {

                                if (myPlace.getCategories().contains(curCatFilter)) {
                                    //Show it if the category matches
                                    showMyPlace = true;
                                    break;
                                }
                            }
                            //Show or hide based on the filter
                            marker.setVisible(showMyPlace);
                        }
                    }
                }

            }
        }
    }

    /**
     * With true this returns the map size directly. With false it walks every key and counts the
     * items whose Poi is not a MyPlace, which costs a full pass over the store.
     */
    public synchronized int getPoiCount(boolean includingMyPlaces) {
        if (includingMyPlaces) {
            return concurrentHashMapMarkerPoiItems.size();
        } else {
            int count = 0;
            for (String key : concurrentHashMapMarkerPoiItems.keySet()) {
                MarkerPoiItem markerPoiItem = concurrentHashMapMarkerPoiItems.get(key);

                if (!(markerPoiItem.getPoi() instanceof MyPlace)) {
                    count++;
                }
            }
            return count;
        }
    }


    /**
     * Uses the key-set iterator's remove, which on a ConcurrentHashMap deletes the mapping itself.
     * Each removed item's marker is taken off the map view first; with NON_MYPLACES, MyPlace items
     * and their markers are kept.
     */
    public synchronized void clearCardPois(ClearCardsCommand command) {


        Iterator<String> iterator = concurrentHashMapMarkerPoiItems.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (command.equals(ClearCardsCommand.NON_MYPLACES)) {
                if (!(concurrentHashMapMarkerPoiItems.get(key).getPoi() instanceof MyPlace)) {
                    Marker marker = concurrentHashMapMarkerPoiItems.get(key).getMarker();
                    if (null != marker) {
                        marker.remove();
                    }
                    iterator.remove();
                }
            } else if (command.equals(ClearCardsCommand.ALL)) {
                Marker marker = concurrentHashMapMarkerPoiItems.get(key).getMarker();
                if (null != marker) {
                    marker.remove();
                }
                iterator.remove();
            }


        }

    }

    /**
     * Gets the items of the given category, sorted by the user sort settings.
     *
     * @param categoryCode the category code to filter by
     * @param onScreenOnly for "My Places", only include items that are on screen
     */
    public ArrayList<MarkerPoiItem> getPOIListByCategory(final String categoryCode, boolean onScreenOnly){
        // Builds the list in three stages: filter by category, sort by the user's settings, then
        // move sponsored items to the front. My Places match on their single active category and
        // other POIs on their full category list, so a MyPlace in category A whose active category
        // is B appears only under B.
        ArrayList<MarkerPoiItem> poiList = new ArrayList<MarkerPoiItem>();

        for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
            MarkerPoiItem curItem = entry.getValue();
            if(curItem!=null && curItem.getPoi()!= null){

                //Filter by category
                if(curItem.getPoi() instanceof MyPlace){
                    if(onScreenOnly) {
                        if(curItem.isOnScreen() && categoryCode.equals(((MyPlace)curItem.getPoi()).getActiveCat())) {
                            poiList.add(curItem);
                        }
                    }else{
                        if(categoryCode.equals(((MyPlace)curItem.getPoi()).getActiveCat())){
                            poiList.add(curItem);
                        }
                    }
                }else if(curItem.getPoi().getCategories().contains(categoryCode)){
                    poiList.add(curItem);
                }


            }
        }

        // For the fuel category with PRICE sorting, the price order replaces the name or distance
        // order below; only one of the two branches runs.
        if(AAAMapsCategories.FUEL.code.equals(categoryCode)
                && sortSettingsStateRepo.getSortGasStations().equals(SortSettingsStateRepo.SortGasStations.PRICE)) {
            Collections.sort(poiList, new Comparator<MarkerPoiItem>(){
                public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                    // The preferred grade is read again on every comparison. An item with no price
                    // in that grade keeps Double.MAX_VALUE and so sorts after every priced item:
                    // prices 3.49, none and 3.19 order as 3.19, 3.49, none. The first matching
                    // grade in an item's price list wins.
                    final PreferredGasGrade preferredGasGrade = sortSettingsStateRepo.getPreferredGasGrade();
                    final String preferredGasGradeCode = sortSettingsStateRepo.getPreferredGasGradeCode(preferredGasGrade);

                    Double priceA = Double.MAX_VALUE;
                    for (GasPrice gasPrice : poia.getPoi().getPrices()) {
                        if (gasPrice.getGrade().equals(preferredGasGradeCode)) {
                            priceA = Double.valueOf(gasPrice.getPrice());
                            break;
                        }
                    }

                    Double priceB = Double.MAX_VALUE;
                    for (GasPrice gasPrice : poib.getPoi().getPrices()) {
                        if (gasPrice.getGrade().equals(preferredGasGradeCode)) {
                            priceB = Double.valueOf(gasPrice.getPrice());
                            break;
                        }
                    }

                    // Returns the sign of the comparison without subtracting. Two items that both
                    // lack a price compare equal and keep their relative order, since
                    // Collections.sort is stable.
                    return priceA < priceB ? -1 : priceA > priceB ? 1 : 0;

                }
            });
        } else {
            // Sort modes other than NAME and DISTANCE leave the list in the order produced by
            // iterating the map.
            SortSettingsStateRepo.SortListBy sortListBy = sortSettingsStateRepo.getSortListBy();

            if (sortListBy == SortSettingsStateRepo.SortListBy.NAME) {
                Collections.sort(poiList, new Comparator<MarkerPoiItem>() {
                    @Override
                    public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                        // Uses String.compareTo, so ordering is case-sensitive and uppercase sorts
                        // before lowercase; "Zoo" comes before "apple".
                        return poia.getPoi().getName().compareTo(poib.getPoi().getName());
                    }
                });
            } else if (sortListBy == SortSettingsStateRepo.SortListBy.DISTANCE) {

                final LatLng locationLatLng;

                // Reference point: CURRENT_LOCATION uses the last known location.
                // SEARCHED_LOCATION parses the last dropped pin's latitude and longitude strings
                // as doubles and falls back to the last location when no pin is saved. Any other
                // setting leaves the point null, and that null is passed straight to
                // getPOIDistanceFromLocation.
                SortSettingsStateRepo.DistanceMeasuredFrom distanceMeasuredFrom = sortSettingsStateRepo.getDistanceMeasuredFrom();
                if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
                    locationLatLng = lastMapStateRepo.getLastLocationLatLng();
                } else if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
                    GeocodedLocation searchedLocation = droppedPinRepo.loadLastDroppedPin();
                    if (null != searchedLocation) {
                        locationLatLng = new LatLng(Double.parseDouble(searchedLocation.getLat()), Double.parseDouble(searchedLocation.getLng()));
                    } else {
                        //No saved dropped pin, just measure from current location
                        locationLatLng = lastMapStateRepo.getLastLocationLatLng();
                    }
                } else {
                    locationLatLng = null;
                }

                Collections.sort(poiList, new Comparator<MarkerPoiItem>() {
                    @Override
                    public int compare(MarkerPoiItem borderItemA, MarkerPoiItem borderItemB) {
                        // Distances in miles are scaled by 1000 and truncated to int before
                        // subtracting, so the resolution is a thousandth of a mile. For example,
                        // 1.2345 and 1.2349 miles both become 1234 and compare equal, while 1.2345
                        // and 1.2355 become 1234 and 1235.
                        return (int) (borderItemA.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES) * 1000) - (int) (borderItemB.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES) * 1000);
                    }
                });
            }
        }

        //Filter by fuel station type if we are viewing this by the fuel category.
        if(AAAMapsCategories.FUEL.code.equals(categoryCode)) {
            // GAS drops items whose Poi type is "EVCS", ELECTRIC keeps only those, and any other
            // station type falls through to the sponsored sort. Both filtered cases return at
            // once, so the sponsored-first sort below is not applied to them; they keep the price
            // or name/distance order from above.
            FuelStationType fuelStationType = sortSettingsStateRepo.getFuelStationType();

            switch(fuelStationType){
                case GAS:
                    ArrayList<MarkerPoiItem> filteredGasItems = new ArrayList<MarkerPoiItem>();
                    for(MarkerPoiItem curItem : poiList){
                        if(curItem!=null && curItem.getPoi()!=null) {
                            if (!"EVCS".equals(curItem.getPoi().getType())) {
                                filteredGasItems.add(curItem);
                            }
                        }
                    }
                    return filteredGasItems;
                case ELECTRIC:
                    ArrayList<MarkerPoiItem> filteredElectricItems = new ArrayList<MarkerPoiItem>();
                    for(MarkerPoiItem curItem : poiList){
                        if(curItem!=null && curItem.getPoi()!=null) {
                            if ("EVCS".equals(curItem.getPoi().getType())) {
                                filteredElectricItems.add(curItem);
                            }
                        }
                    }
                    return filteredElectricItems;
                default:
                    break;
            }

        }

        //Finally, arrange sponsored items to the top
        Collections.sort(poiList, new Comparator<MarkerPoiItem>(){
            // The sort is stable, so this only pulls items whose sponsored flag equals "Y"
            // (case-insensitive) ahead of the rest and keeps the earlier order within each group.
            // When both flags are present, comparing b's Boolean against a's puts true first: with
            // a="Y" and b="N", false.compareTo(true) is -1, so a comes first. A null flag counts
            // as not sponsored.
            public int compare(MarkerPoiItem poia, MarkerPoiItem poib){
                if(poib.getPoi().getSponsoredListing()!=null
                        && poia.getPoi().getSponsoredListing()!=null){
                    return ((Boolean)"Y".equalsIgnoreCase(poib.getPoi().getSponsoredListing()))
                            .compareTo("Y".equalsIgnoreCase(poia.getPoi().getSponsoredListing()));
                } else if (poib.getPoi().getSponsoredListing()!=null
                        && "Y".equalsIgnoreCase(poib.getPoi().getSponsoredListing())
                        ) {
                    return 1;
                } else if (poia.getPoi().getSponsoredListing()!=null
                        && "Y".equalsIgnoreCase(poia.getPoi().getSponsoredListing())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return poiList;
    }


    /**
     * @return true if at least one MarkerPoiItem returns true for its isOnScreen() method
     */
    public boolean hasItemsOnScreen() {

        // Reads the stored on-screen flags, last set by addMarkerPoiItem, cleanStalePois or
        // setAllMarkersOffScreen, rather than testing positions; an empty store gives false.
        boolean hasItemsOnscreen = false;

        for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
            MarkerPoiItem markerPoiItem = entry.getValue();
            if (markerPoiItem.isOnScreen()) {
                hasItemsOnscreen = true;
                break;
            }
        }


        return hasItemsOnscreen;
    }

    /**
     * Unlike the no-argument form, this tests each Poi's position against the given bounds and
     * ignores the stored flags; items whose Poi has no position are skipped.
     */
    public boolean hasItemsOnScreen(LatLngBounds latLngBounds) {
        boolean hasItemsOnscreen = false;

        for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
            MarkerPoiItem markerPoiItem = entry.getValue();
            if (null != markerPoiItem && null != markerPoiItem.getPoi().getLatLng()) {
                LatLng latLng = markerPoiItem.getPoi().getLatLng();
                boolean onScreen = isOnScreen(latLngBounds, latLng);
                if (onScreen) {
                    hasItemsOnscreen = true;
                    break;
                }
            }
        }


        return hasItemsOnscreen;
    }

    /**
     * <B> getSortedPOIList </B> <br/>
     * Gets all POIs (along with empty category "place holders") sorted by user sort settings
     */
    public List<MarkerPoiItem> getSortedPOIList(Context context, boolean myPlacesOnly, boolean addEmpties, boolean onScreenOnly) {
        // The ordering is built in stages that rely on Collections.sort being stable: name or
        // distance first, then gas items moved to the end in price order, then sponsored items to
        // the front, and last a sort by category icon order. The result groups items by category
        // icon order, with sponsored items first within each group and the earlier order kept
        // inside each run.
        List<MarkerPoiItem> sortedItems = new ArrayList();

        // Set from every stored item, including ones later skipped by myPlacesOnly or
        // onScreenOnly, so placeholders can be added even when the filtered list itself holds
        // nothing on screen.
        boolean hasItemsOnscreen = false;

        //First compile a list of all MarkerPoiItems else exclude rest depending on state
        for (Map.Entry<String, MarkerPoiItem> entry : concurrentHashMapMarkerPoiItems.entrySet()) {
            MarkerPoiItem markerPoiItem = entry.getValue();

            if (markerPoiItem.isOnScreen()) {
                hasItemsOnscreen = true;
            }
            if (myPlacesOnly && !(markerPoiItem.getPoi() instanceof MyPlace)) {//Skip poi's in myPlacesOnly mode
                continue;
            }
            if (onScreenOnly) {
                if (markerPoiItem.isOnScreen()) {
                    sortedItems.add(markerPoiItem);
                }
            } else {
                sortedItems.add(markerPoiItem);
            }
        }

        //Now add empty place holders if enabled
        if (hasItemsOnscreen && addEmpties && concurrentHashMapMarkerPoiItems.size() > 0) {

            // Each active category with no matching item in the filtered list gets a placeholder:
            // a new Poi in that category, named by the none_in_this_area string and wrapped in a
            // MarkerPoiItem with a null marker. With active categories [A, B] and items only in A,
            // one placeholder is added for B.
            List<String> activeCats = mapCategoriesRepo.getOnCategories();

            for (String curActiveCat : activeCats) {

                boolean hasPoisForCat = false;

                // Matches on the full category list even for My Places, whereas
                // getPOIListByCategory uses a MyPlace's active category.
                for (MarkerPoiItem poiListing : sortedItems) {
                    //Keep track of whether we have POIs for this category
                    if (poiListing.getPoi().getCategories().contains(curActiveCat)) {
                        hasPoisForCat = true;
                        break;
                    }
                }

                if (!hasPoisForCat) {
                    Log.d(TAG, "No POIs for cat " + curActiveCat);
                    Poi poi = new Poi();
                    poi.getCategories().add(curActiveCat);
                    poi.setName(context.getString(R.string.none_in_this_area));
                    //Add an empty place holder for this category
                    sortedItems.add(new MarkerPoiItem(null, poi, context.getString(R.string.none_in_this_area)));
                }
            }
        }


        SortSettingsStateRepo.SortListBy sortListBy = sortSettingsStateRepo.getSortListBy();

        if (sortListBy == SortSettingsStateRepo.SortListBy.NAME) {
            Collections.sort(sortedItems, new Comparator<MarkerPoiItem>() {
                @Override
                public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                    return poia.getPoi().getName().compareTo(poib.getPoi().getName());
                }
            });
        } else if (sortListBy == SortSettingsStateRepo.SortListBy.DISTANCE) {

            final LatLng locationLatLng;

            // The reference point is chosen as in getPOIListByCategory: the last location, else
            // the last dropped pin with a fallback to the last location, else null.
            SortSettingsStateRepo.DistanceMeasuredFrom distanceMeasuredFrom = sortSettingsStateRepo.getDistanceMeasuredFrom();
            if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
                locationLatLng = lastMapStateRepo.getLastLocationLatLng();
            } else if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
                GeocodedLocation searchedLocation = droppedPinRepo.loadLastDroppedPin();
                if (null != searchedLocation) {
                    locationLatLng = new LatLng(Double.parseDouble(searchedLocation.getLat()), Double.parseDouble(searchedLocation.getLng()));
                } else {
                    //No saved dropped pin, just measure from current location
                    locationLatLng = lastMapStateRepo.getLastLocationLatLng();
                }
            } else {
                locationLatLng = null;
            }

            Collections.sort(sortedItems, new Comparator<MarkerPoiItem>() {
                @Override
                public int compare(MarkerPoiItem borderItemA, MarkerPoiItem borderItemB) {
                    // Uses the same thousandth-of-a-mile truncation as getPOIListByCategory, so
                    // distances within the same thousandth compare equal and keep their earlier
                    // relative order.
                    return (int) (borderItemA.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES) * 1000) - (int) (borderItemB.getPOIDistanceFromLocation(locationLatLng, DistanceUnits.MILES) * 1000);
                }
            });
        }

        // Here the PRICE setting applies on every call, not just to a fuel-category list, and it
        // selects items by the GAS category code. Those items are taken out and appended at the
        // end in price order, so after this step gas items follow all others until the later sorts
        // regroup them.
        if (sortSettingsStateRepo.getSortGasStations().equals(SortSettingsStateRepo.SortGasStations.PRICE)) {
            ArrayList<MarkerPoiItem> gasTypeItems = new ArrayList<>();
            for (MarkerPoiItem item : sortedItems) {
                if (item.getPoi().getCategories().contains(AAAMapsCategories.GAS.code)) {
                    gasTypeItems.add(item);
                }
            }

            for (MarkerPoiItem item : gasTypeItems) {
                sortedItems.remove(item);
            }

            // Same comparator as the fuel price sort: the first price in the preferred grade, with
            // Double.MAX_VALUE for a missing grade so unpriced stations go last.
            Collections.sort(gasTypeItems, new Comparator<MarkerPoiItem>() {
                public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {

                    final PreferredGasGrade preferredGasGrade = sortSettingsStateRepo.getPreferredGasGrade();
                    final String preferredGasGradeCode = sortSettingsStateRepo.getPreferredGasGradeCode(preferredGasGrade);

                    Double priceA = Double.MAX_VALUE;
                    for (GasPrice gasPrice : poia.getPoi().getPrices()) {
                        if (gasPrice.getGrade().equals(preferredGasGradeCode)) {
                            priceA = Double.valueOf(gasPrice.getPrice());
                            break;
                        }
                    }

                    Double priceB = Double.MAX_VALUE;
                    for (GasPrice gasPrice : poib.getPoi().getPrices()) {
                        if (gasPrice.getGrade().equals(preferredGasGradeCode)) {
                            priceB = Double.valueOf(gasPrice.getPrice());
                            break;
                        }
                    }

                    return priceA < priceB ? -1 : priceA > priceB ? 1 : 0;

                }
            });

            sortedItems.addAll(gasTypeItems);
        }

        /*
         * Now sort so that sponsored ("Y") listings appear at the top.
         */
        Collections.sort(sortedItems, new Comparator<MarkerPoiItem>() {
            // Same rule as the sponsored sort in getPOIListByCategory. Because the sort is stable,
            // the gas-price and name/distance order survives within the sponsored and
            // non-sponsored groups.
            public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                if (poib.getPoi().getSponsoredListing() != null
                        && poia.getPoi().getSponsoredListing() != null) {
                    return ((Boolean) "Y".equalsIgnoreCase(poib.getPoi().getSponsoredListing()))
                            .compareTo("Y".equalsIgnoreCase(poia.getPoi().getSponsoredListing()));
                } else if (poib.getPoi().getSponsoredListing() != null
                        && "Y".equalsIgnoreCase(poib.getPoi().getSponsoredListing())
                        ) {
                    return 1;
                } else if (poia.getPoi().getSponsoredListing() != null
                        && "Y".equalsIgnoreCase(poia.getPoi().getSponsoredListing())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Applied last, so category icon order decides the final grouping and every earlier
        // ordering survives only among items of equal icon order. Each item's category name comes
        // from getFilteredCatName with a My Place flag, and the result is the difference of the
        // two orders; orders 3 and 7 give -4, which puts the first item ahead.
        Collections.sort(sortedItems, new Comparator<MarkerPoiItem>() {
            public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                String catA = mapCategoriesRepo.getFilteredCatName(poia.getPoi().getCategories(), poia.getPoi() instanceof MyPlace);
                String catB = mapCategoriesRepo.getFilteredCatName(poib.getPoi().getCategories(), poib.getPoi() instanceof MyPlace);

                return mapCategoriesRepo.getCatIconOrder(catA) - mapCategoriesRepo.getCatIconOrder(catB);
            }
        });

        return sortedItems;
    }

    /**
     * Removes the POIs whose categories include the category code provided and refreshes the
     * markers of the remaining ones, leaves myplaces intact
     *
     * @param categoryCode the category code of poi cards to remove from the list
     */

    public void removePOIsWithCardsInRegionByCategory(AAAMapsApplicationContext context, String categoryCode) {
        // Walks every key: My Places are left as they are, POIs listing the category are deleted
        // along with their markers, and every other POI gets its marker refreshed. Removing
        // through the map while its key-set iterator is live is allowed for a ConcurrentHashMap.
        Iterator<String> iterator = concurrentHashMapMarkerPoiItems.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            //Skip myplaces, only POI backed pins are removed here
            if (concurrentHashMapMarkerPoiItems.get(key).getPoi() instanceof MyPlace) {
                continue;
            }
            Poi poi = concurrentHashMapMarkerPoiItems.get(key).getPoi();


            //Remove POI with categories that include the category we are removing
            if (poi.getCategories().size() > 0 && concurrentHashMapMarkerPoiItems.get(key).getPoi().getCategories().contains(categoryCode)) {

                Marker marker = concurrentHashMapMarkerPoiItems.get(key).getMarker();
                if (null != marker) {
                    marker.remove();
                }
                concurrentHashMapMarkerPoiItems.remove(key);
            } else {
                // Recomputes the marker icon from the POI's categories, feature type, whether it
                // has any discounts, and the badge setting, so each remaining marker reflects the
                // current category state.
                boolean dontShowBadge = context.dontShowMyPlaceBadge();

                BitmapDescriptor bd = mapCategoriesRepo.getMapIcon(poi.getCategories(), poi.getFeatureType(), poi.getDiscounts().size() > 0, poi instanceof MyPlace, dontShowBadge, poi.isCANADAPoi());

                Marker marker = concurrentHashMapMarkerPoiItems.get(key).getMarker();
                //Enable the Poi Marker if its category is in the list of enabled cats
                if (mapCategoriesRepo.doesHaveThisCategory(poi.getCategories())) {
                    if (null != marker && marker.isVisible()) {
                        if (bd != null) {
                            try {
                                marker.setIcon(bd);
                            } catch (NullPointerException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else {
                            marker.remove();
                        }
                    }
                } else if (null != marker) {
                    try {
                        marker.remove();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Finds POIs that aren't part of the POI list passed to method and removes corresponding
     * pins from the map, then removes them from the internal data structure of POIs.
     * Also sets the "on screen" flag for the remaining POIs such that out-of-range POIs will no longer be
     * included in results when performing sort operations.
     */
    public synchronized void cleanStalePois(List<Poi> poiClusterList, LatLngBounds latLngBounds) {
        // For each stored item, a key missing from poiClusterList on a non-MyPlace item means its
        // marker and entry are removed; in every other case only the on-screen flag is recomputed
        // from latLngBounds. Each key check scans the whole list, so one pass costs the number of
        // stored items times the list length.
        Iterator<String> iterator = concurrentHashMapMarkerPoiItems.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            MarkerPoiItem markerPoiItem = concurrentHashMapMarkerPoiItems.get(key);

            //Found a poi in memory that isn't in our current shown list
            if (markerPoiItem != null && markerPoiItem.getPoi() != null && !containsPoiId(poiClusterList, key)) {
                //Remove it unless it's a "My Place"
                if (!(markerPoiItem.getPoi() instanceof MyPlace)) {

                    Marker marker = markerPoiItem.getMarker();
                    if (null != marker) {
                        marker.remove();
                    }

                    iterator.remove();
                } else {
                    //Just set the flag so it wont show up in card lists
                    markerPoiItem.setIsOnScreen(isOnScreen(latLngBounds, markerPoiItem.getPoi().getLatLng()));
                }

            } else {
                //Just set the flag so it shows up in card lists
                markerPoiItem.setIsOnScreen(isOnScreen(latLngBounds, markerPoiItem.getPoi().getLatLng()));
            }
        }
    }


    /**
     * Clears every item's on-screen flag, so hasItemsOnScreen() reports false and onScreenOnly
     * lists from getSortedPOIList come back empty until addMarkerPoiItem or cleanStalePois sets
     * flags again.
     */
    public void setAllMarkersOffScreen() {
        for (String key : concurrentHashMapMarkerPoiItems.keySet()) {
            MarkerPoiItem markerPoiItem = concurrentHashMapMarkerPoiItems.get(key);
            markerPoiItem.setIsOnScreen(false);
        }
    }

    /*
   * Returns true if the latlng passed as param is within
   * the geo bounds of the current map screen
   */
    private boolean isOnScreen(LatLngBounds latLngBounds, LatLng poiLatLng) {
        // The bounds must be non-null here; addMarkerPoiItem checks for null before calling.
        return latLngBounds.contains(poiLatLng);
    }

    /**
     * <B> containsPoiId </B> returns true if the POI list contains a POI
     * with the given key, used to remove stale POI`s
     */
    private synchronized boolean containsPoiId(List<Poi> poiClusterList, String key) {
        // Rebuilds the id_type key for each listed Poi and compares it with the stored key;
        // returns at the first match, and false for an empty list.
        for (Poi poi : poiClusterList) {
            String checkKey = poi.getId() + "_" + poi.getType();
            if (checkKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each cluster point's latlng string for exact equality with the given string; false
     * for an empty list.
     */
    private synchronized boolean containsLatLngId(List<PoiClusterPoint> poiClusterPoints, String latlngStr) {
        for (PoiClusterPoint poiClusterPoint : poiClusterPoints) {
            if (poiClusterPoint.getLatlngStr().equals(latlngStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null bounds mark the item as on screen regardless of its position. The key comes from the
     * item's Poi, so a second item with the same id and type replaces the first in the store.
     */
    public synchronized void addMarkerPoiItem(MarkerPoiItem markerPoiItem, LatLngBounds latLngBounds) {
        if (null != latLngBounds) {
            markerPoiItem.setIsOnScreen(isOnScreen(latLngBounds, markerPoiItem.getPoi().getLatLng()));
        } else {
            markerPoiItem.setIsOnScreen(true);
        }
        String key = markerPoiItem.getPoi().getId() + "_" + markerPoiItem.getPoi().getType();

        concurrentHashMapMarkerPoiItems.put(key, markerPoiItem);


    }

    /**
     * <B> hasPoi </B> <br>
     * Returns true if we already have the poi in memory
     */

    public synchronized boolean hasPoi(Poi poi) {
        // Checks only the id_type key, not the stored Poi's contents, so an updated Poi with the
        // same id and type counts as already present.
        String key = poi.getId() + "_" + poi.getType();

        return concurrentHashMapMarkerPoiItems.containsKey(key);
    }

    /**
     * <B> getMarkerPoiItem </B> <br>
     * Finds corresponding {@link MarkerPoiItem} for a given Marker object, using the Marker's "Snippet" as the key.
     */

    public synchronized MarkerPoiItem getMarkerPoiItem(Marker marker) {
        // The snippet is used directly as a map key, so it must be non-null, because
        // ConcurrentHashMap rejects null keys with NullPointerException. A snippet that is not an
        // id_type key finds nothing and returns null.
        MarkerPoiItem markerPoiItem =
                concurrentHashMapMarkerPoiItems.get(marker.getSnippet());
        return markerPoiItem;
    }


    /**
     * <b> getClosestDistanceToLatLng </b>
     *
     * @param cameraLatLng The current center of the map in {@link LatLng}
     * @param maxDistance  The maximum distance in Meters from a marker on screen.
     *                     Markers above this distance are ignored; the distance is null if none is closer.
     */
    public synchronized ItemDistance getClosestDistanceToLatLng(LatLng cameraLatLng, Float maxDistance,
                                                                boolean onlyMyPlaces, boolean onlyVisible) {
        // Returns an ItemDistance tagged with this class's simple name. Its distance stays null
        // when no qualifying marker lies strictly closer than maxDistance. Each candidate is
        // measured in meters from the marker's own position, not from the Poi's coordinates.
        ItemDistance retval = null;
        Float distanceToClosestMarkerPoiItemInMeters = null;

        if (getPoiCount(true) > 0) {
            for (String key : concurrentHashMapMarkerPoiItems.keySet()) {
                MarkerPoiItem markerPoiItemB = concurrentHashMapMarkerPoiItems.get(key);


                // With onlyMyPlaces, non-MyPlace items are dropped from consideration by nulling
                // the local reference.
                if (null != markerPoiItemB && null != markerPoiItemB.getPoi()
                        && onlyMyPlaces && !(markerPoiItemB.getPoi() instanceof MyPlace)) {
                    markerPoiItemB = null;
                }

                if (onlyVisible && null != markerPoiItemB) {
                    // String.valueOf of a float alpha of exactly 0 gives "0.0", so only fully
                    // transparent markers, such as those faded by hideMarkerPoiItems, are skipped;
                    // an alpha of 0.01 still counts as visible.
                    if ("0.0".equals(String.valueOf(markerPoiItemB.getMarker().getAlpha()))) {
                        markerPoiItemB = null;
                    }
                }
                if (null != markerPoiItemB && null != markerPoiItemB.getMarker()) {
                    LatLng postionOfMarkerPoiItemLatLngB = markerPoiItemB.getMarker().getPosition();
                    Float distanceFromCamToPoint = GlobalUtilities.getDistanceBetweenPoint(postionOfMarkerPoiItemLatLngB, cameraLatLng, DistanceUnits.METERS);

                    // Both comparisons are strict: a marker at exactly maxDistance is ignored, and
                    // on a tie the first marker found keeps the minimum. Only the distance is
                    // returned, not the item.
                    if (distanceFromCamToPoint < maxDistance) {
                        if (distanceToClosestMarkerPoiItemInMeters == null
                                || distanceFromCamToPoint < distanceToClosestMarkerPoiItemInMeters) {
                            distanceToClosestMarkerPoiItemInMeters = distanceFromCamToPoint;
                        }
                    }

                }
            }
        }
        retval = new ItemDistance(distanceToClosestMarkerPoiItemInMeters, MarkerPoiItemsRepo.class.getSimpleName());
        return retval;
    }

    /**
     * <b> (Helper Method) setPoiCardViewBuilderParameters </b><br/>
     * Fills the {@link PoiMapCardViewBuilder} with all info for
     * displaying a single MarkerPoiItem marker.
     *
     * @param retval        The builder to fill
     * @param markerPoiItem The MarkerPoiItem to display
     */
    private void setPoiCardViewBuilderParameters(AAAMapsApplicationContext context, PoiMapCardViewBuilder retval, MarkerPoiItem markerPoiItem) {


        // Picks the same reference point as the list sorts, except that an unmatched setting
        // leaves it null through initialization. The builder gets this point together with the
        // user's distance units and the preferred grade code and description.
        LatLng latLngLocation = null;
        SortSettingsStateRepo.DistanceMeasuredFrom distanceMeasuredFrom = sortSettingsStateRepo.getDistanceMeasuredFrom();
        if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.CURRENT_LOCATION)) {
            latLngLocation = lastMapStateRepo.getLastLocationLatLng();
        } else if (distanceMeasuredFrom.equals(SortSettingsStateRepo.DistanceMeasuredFrom.SEARCHED_LOCATION)) {
            GeocodedLocation droppedPin = droppedPinRepo.loadLastDroppedPin();
            if (null != droppedPin) {
                latLngLocation = new LatLng(Double.parseDouble(droppedPin.getLat()), Double.parseDouble(droppedPin.getLng()));
            } else {
                latLngLocation = lastMapStateRepo.getLastLocationLatLng();
            }
        }
        DistanceUnits distanceUnits = sortSettingsStateRepo.getDistanceUnits();
        PreferredGasGrade preferredGasGrade = sortSettingsStateRepo.getPreferredGasGrade();
        String preferredGasGradeCode = sortSettingsStateRepo.getPreferredGasGradeCode(preferredGasGrade);
        String preferredGasGradeDescription = sortSettingsStateRepo.getPreferredGasGradeCodeString(preferredGasGrade);
        CategoryIcon categoryIcon = null;

        Poi poi = markerPoiItem.getPoi();
        boolean dontShowBadge = context.dontShowMyPlaceBadge();

        // A My Place with an active category is drawn with that category's icon alone; without
        // one, all of its categories are passed. The fourth argument is true for My Places here
        // and false for other POIs.
        if (poi instanceof MyPlace) {

            String activeCat = ((MyPlace) poi).getActiveCat();
            List<String> singleCat = null;
            if (null != activeCat) {
                singleCat = new ArrayList<>();
                singleCat.add(activeCat);
                categoryIcon = mapCategoriesRepo.getCategoryIcon(singleCat, poi.getFeatureType(), poi.getDiscounts().size() > 0, true, dontShowBadge, poi.isCANADAPoi(), true);
            } else {
                categoryIcon = mapCategoriesRepo.getCategoryIcon(poi.getCategories(), poi.getFeatureType(), poi.getDiscounts().size() > 0, true, dontShowBadge, poi.isCANADAPoi(), true);
            }


        } else {
            // A fuel POI whose type is "EVCS" gets the charging-station category for its icon
            // instead of its own categories.
            String poiType = poi.getType();
            if (null != poiType && poi.getCategories().contains(AAAMapsCategories.FUEL.code)
                    && "EVCS".equals(poiType)) {
                List<String> cats = new LinkedList<String>();
                cats.add(AAAMapsCategories.CHARGING_STATION.code);
                categoryIcon = mapCategoriesRepo.getCategoryIcon(cats, poi.getFeatureType(), poi.getDiscounts().size() > 0, false, dontShowBadge, poi.isCANADAPoi(), true);
            } else {
                categoryIcon = mapCategoriesRepo.getCategoryIcon(poi.getCategories(), poi.getFeatureType(), poi.getDiscounts().size() > 0, false, dontShowBadge, poi.isCANADAPoi(), true);
            }
        }

        Bitmap bitmapPoiIcon = null;
        if (null != categoryIcon) {
            // Uses the selected-state icon resource; with no category icon, the builder receives a
            // null bitmap.
            bitmapPoiIcon = mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected());
        }


        // Zero means no book-button text. It becomes R.string.book only for POIs in the lodging or
        // car category, and only when BookingService.shouldBook() returns true.
        int buttonBottomBookTextResId = 0;
        if (markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.LODGGING.code)
                || markerPoiItem.getPoi().getCategories().contains(AAAMapsCategories.HERTZ_CAR.code)) {
            if (BookingService.shouldBook()) {
                buttonBottomBookTextResId = R.string.book;
            }
        }


        // The item is passed both as the builder's item and as its tag. The first left button gets
        // text resource 0 and the second gets the route string.
        retval.setViewParent(null).setConvertView(null)
                .setMarkerPoiItem(markerPoiItem)
                .setBtnBottomLeft1TextResId(0)
                .setLocationLatLng(latLngLocation)
                .setDistanceUnits(distanceUnits)
                .setPreferredGasGradeCode(preferredGasGradeCode)
                .setPreferredGasGradeDescription(preferredGasGradeDescription)
                .setBtnBottomLeft2TextResId(R.string.route)
                .setBtnBottomBookTextResId(buttonBottomBookTextResId)
                .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                .setBitmap1(bitmapPoiIcon)
                .setTag1(markerPoiItem);
    }


    /**
     * Builds a single-item card anchored at refLatLng without any proximity search. The card's
     * fields are filled first, and the icon animation and offset type are added after.
     */
    public synchronized ViewBuilder getBubbleViewBuilder(AAAMapsApplicationContext context, MarkerPoiItem markerPoiItem, LatLng refLatLng) {
        PoiMapCardViewBuilder retval = new PoiMapCardViewBuilder(context, refLatLng, null);
        setPoiCardViewBuilderParameters(context, retval, markerPoiItem);
        setUpSingleMarkerPoiBubble(context, retval, markerPoiItem);

        return retval;
    }

    /**
     * Chooses the selected icon the same way as the card, including the "EVCS" fuel case mapped to
     * the charging-station category, but passes the real MyPlace check as the fourth argument.
     * With no icon, the builder only gets the PIN offset type and no animator.
     */
    private void setUpSingleMarkerPoiBubble(AAAMapsApplicationContext context, final PoiCardViewBuilder retval, MarkerPoiItem markerPoiItemB) {
        Poi poi = markerPoiItemB.getPoi();
        boolean dontShowILoveItBadge = context.dontShowMyPlaceBadge();

        CategoryIcon icon = null;

        String poiType = poi.getType();
        if (null != poiType && poi.getCategories().contains(AAAMapsCategories.FUEL.code)
                && "EVCS".equals(poiType)) {
            List<String> cats = new LinkedList<String>();
            cats.add(AAAMapsCategories.CHARGING_STATION.code);

            icon = mapCategoriesRepo.getCategoryIcon(cats, poi.getFeatureType(), poi.getDiscounts().size() > 0, poi instanceof MyPlace, dontShowILoveItBadge, poi.isCANADAPoi(), true);        } else {
            icon = mapCategoriesRepo.getCategoryIcon(poi.getCategories(), poi.getFeatureType(), poi.getDiscounts().size() > 0, poi instanceof MyPlace, dontShowILoveItBadge, poi.isCANADAPoi(), true);

        }

        if (null != icon) {
            retval.setOffsetType(icon.getOffsetType());
            final Bitmap bitmapResource = mapCategoriesRepo.getBitmapResource(icon.getIconResSelected());
            retval.setBitmap(bitmapResource);

            //Draw the selected icon scaled up onto the marker
            final float scaleFactor = 1.56f;
            // The target bitmap is 1.56 times the icon in each dimension, truncated to int, so a
            // 64x64 icon gives a 99x99 bitmap. The canvas, rectangles and marker are captured once
            // and reused by every animation frame.
            final Bitmap bitmap = Bitmap.createBitmap((int) (bitmapResource.getWidth() * scaleFactor), (int) (bitmapResource.getHeight() * scaleFactor), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Only the update callbacks matter: each frame redraws the whole icon into the
            // enlarged bitmap and sets it as the marker's icon, without reading the animated
            // value. The animator is handed to the builder and is not started here.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

            final Rect srcRect = new Rect(0, 0, bitmapResource.getWidth(), bitmapResource.getHeight());
            final RectF dest = new RectF();
            final Marker selectedPOIMarker = markerPoiItemB.getMarker();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dest.set(0f, 0f, srcRect.right * scaleFactor, srcRect.bottom * scaleFactor);
                    canvas.drawBitmap(bitmapResource, srcRect, dest, null);

                    selectedPOIMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            });

            retval.add(valueAnimator);
        } else {
            retval.setOffsetType(BusinessCard.OFFSET_TYPE.PIN);
        }
    }

    /**
     * Collects every qualifying marker strictly within proximityToCamInMetersToCameraLook meters
     * of the camera and remembers the closest. Returns null when none qualifies or latLngOfCamera
     * is null, a single-item card when exactly one qualifies, and a clustered list card otherwise.
     */
    public synchronized ViewBuilder getBubbleViewBuilder(AAAMapsApplicationContext context, LatLng latLngOfCamera, Float proximityToCamInMetersToCameraLook, boolean checkVisibility) {
        ViewBuilder retval = null;
        MarkerPoiItem mostProximatePOI = null;
        List<MarkerPoiItem> mostProximatePOIAsList = new LinkedList<>();
        Float distanceToMostProximate = null;
        if (getPoiCount(true) > 0) {

            for (String keyB : concurrentHashMapMarkerPoiItems.keySet()) {
                MarkerPoiItem markerPoiItemB = concurrentHashMapMarkerPoiItems.get(keyB);
                if (checkVisibility) {
                    // With checkVisibility, a marker counts only if it is visible and its alpha is
                    // not exactly 0. The Marker is read directly here, so every stored item is
                    // expected to carry one.
                    if (!markerPoiItemB.getMarker().isVisible() || "0.0".equals(String.valueOf(markerPoiItemB.getMarker().getAlpha()))) {
                        markerPoiItemB = null;
                    }
                }
                if (latLngOfCamera != null && null != markerPoiItemB && null != markerPoiItemB.getMarker() && null != markerPoiItemB.getMarker().getPosition()) {
                    LatLng postionOfMarkerPoiItemLatLngB = markerPoiItemB.getMarker().getPosition();
                    Float distanceFromCamToPoint = GlobalUtilities.getDistanceBetweenPoint(postionOfMarkerPoiItemLatLngB, latLngOfCamera, DistanceUnits.METERS);
                    //Collect markers within the given distance of the camera and remember the closest one
                    if (distanceFromCamToPoint < proximityToCamInMetersToCameraLook) {
                        if (distanceToMostProximate == null || distanceFromCamToPoint < (distanceToMostProximate)) {
                            mostProximatePOI = markerPoiItemB;
                            distanceToMostProximate = distanceFromCamToPoint;
                        }
                        mostProximatePOIAsList.add(markerPoiItemB);
                    }
                }
            }
        }

   /*
   * If any marker is close enough, build a single marker popup or a list popup for the nearby markers
   */
        if (null != distanceToMostProximate) {
            // With one candidate, the closest item is that same item, and its card is anchored at
            // the Poi's own position rather than at the camera.
            if (mostProximatePOIAsList.size() == 1) {
                LatLng mostProximateMarkerPoiItemLatLng = mostProximatePOI.getPoi().getLatLng();

                PoiMapCardViewBuilder retvalPimvb = new PoiMapCardViewBuilder(context, mostProximateMarkerPoiItemLatLng, null);
                setPoiCardViewBuilderParameters(context, retvalPimvb, mostProximatePOI);
                setUpSingleMarkerPoiBubble(context, retvalPimvb, mostProximatePOI);
                retval = retvalPimvb;
            } else if (mostProximatePOIAsList.size() > 1) {
                // The list card is centered on the average of the candidates' Poi positions,
                // computed by GlobalUtilities.getAverageLatLng, and the camera position is passed
                // alongside it.
                List<LatLng> edgeMarkerPoiItemLatLngs = new LinkedList<>();
                for (MarkerPoiItem markerPoiItem : mostProximatePOIAsList) {
                    edgeMarkerPoiItemLatLngs.add(markerPoiItem.getPoi().getLatLng());
                }
                LatLng centerOfMarkerPoiItemList = GlobalUtilities.getAverageLatLng(edgeMarkerPoiItemLatLngs);

                //Sort by category icon order
                Collections.sort(mostProximatePOIAsList, new Comparator<MarkerPoiItem>() {
                    // Same category-icon ordering as the final sort in getSortedPOIList.
                    public int compare(MarkerPoiItem poia, MarkerPoiItem poib) {
                        String catA = mapCategoriesRepo.getFilteredCatName(poia.getPoi().getCategories(), poia.getPoi() instanceof MyPlace);
                        String catB = mapCategoriesRepo.getFilteredCatName(poib.getPoi().getCategories(), poib.getPoi() instanceof MyPlace);

                        return mapCategoriesRepo.getCatIconOrder(catA) - mapCategoriesRepo.getCatIconOrder(catB);
                    }
                });

                PoiMapItemListViewBuilder retvalPimvb = new PoiMapItemListViewBuilder(context, latLngOfCamera, centerOfMarkerPoiItemList, null)
                        .setViewParent(null)
                        .setMarkerPoiItems(mostProximatePOIAsList);
                retvalPimvb.setOffsetType(BusinessCard.OFFSET_TYPE.CLUSTERED);
                retval = retvalPimvb;
            }
        }

        return retval;
    }

    public void setHostClass(Class map) {
        this.hostClass = map;
    }

    public String getPendingPoiClickId() {
        return pendingPoiClickId;
    }

    public String getPendingPoiClickType() {
        return pendingPoiClickType;
    }

    /**
     * Sets the id and type in one call so the pair read back through the two getters comes from
     * the same caller.
     */
    public void setPendingPoiClickIdType(String id, String type) {
        this.pendingPoiClickId = id;
        this.pendingPoiClickType = type;
    }

    public LatLng getPendingLatLngClick() {
        return pendingLatLngClick;
    }

    public void setPendingLatLngClick(LatLng pendingLatLngClick) {
        this.pendingLatLngClick = pendingLatLngClick;
    }

    public String[] getPendingCategoriesOnlyOn() {
        return pendingCategoriesOnlyOn;
    }

    public void setPendingCategoriesOnlyOn(String[] pendingCategoriesOnlyOn) {
        this.pendingCategoriesOnlyOn = pendingCategoriesOnlyOn;
    }

    /**
     * Fades every marker to alpha 0 while leaving it visible and stored. Afterwards,
     * getClosestDistanceToLatLng with onlyVisible and getBubbleViewBuilder with checkVisibility
     * skip these markers. Each stored item is expected to have a marker here.
     */
    public void hideMarkerPoiItems() {
        for(Map.Entry<String, MarkerPoiItem> markerPoiItemEntry : concurrentHashMapMarkerPoiItems.entrySet()){
            if(markerPoiItemEntry.getValue() instanceof MarkerPoiItem){
                markerPoiItemEntry.getValue().getMarker().setAlpha(0);
            }
        }
    }
}
