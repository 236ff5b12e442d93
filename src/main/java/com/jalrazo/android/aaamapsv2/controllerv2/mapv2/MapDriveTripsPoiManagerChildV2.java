/*
 * Shows the points of interest for one drive-trip segment as map markers and keeps them in sync
 * with the user's saved places. onInitMap must run first: it fetches the shared items manager and
 * category repo, draws the items whose tag matches the segment id, registers for saved-place
 * broadcasts, zooms to the markers' extent and then opens any pending clicked item. addMapMarker
 * decides whether to create, replace or redraw a marker, and addPoiMarker picks the icon and
 * places it on the map. onClose undoes the broadcast registration.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.fragmentv2.AAAMapsFragmentChildV2;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Map manager for drive-trip POIs; it also receives POI count callbacks and saved-place change
 * events from the broadcast receiver.
 */
public class MapDriveTripsPoiManagerChildV2 extends MapManagerV2 implements MapPoiApiCalls.MarkerCountResultListener,
        MyPlacesSaveUnsaveDialogFragmentListenerV2 {
    /**
     * Log tag used when a marker cannot be created.
     */
    String TAG = "MapDriveTripsV2";
    /**
     * Assigned only in onInitMap; the methods that read it expect onInitMap to have run.
     */
    private DriveTripsMapMarkerPoiItemsManagerV2 markerPoiItems;
    /**
     * Forwards saved-place broadcasts to this manager once the constructor has set it as the
     * listener.
     */
    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
    private IntentFilter myPlacesChangedIntentFilter;
    /**
     * Icon lookup source, also assigned only in onInitMap.
     */
    IMapCategoriesRepo mapCategoriesRepo;

    /**
     * Wires the receiver back to this instance and builds the filter for the "MY_PLACES_CHANGED"
     * action; registration itself waits until onInitMap.
     */
    public MapDriveTripsPoiManagerChildV2() {
        super();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");
    }

    /**
     * Answers false on every call, so hidden markers are not excluded.
     */
    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    /**
     * The data argument is not read; all state comes from the application context.
     */
    @Override
    public void onInitMap(Object data) {

        markerPoiItems = (DriveTripsMapMarkerPoiItemsManagerV2) getAAAMapsController().getAaaMapsApplicationContext().getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManagerV2.class.getSimpleName());
        mapCategoriesRepo = getAAAMapsController().getAaaMapsApplicationContext().getIMapCategoriesRepo();
        //add markers
        for (MarkerPoiItem mpi : markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, false)) {
            // With no segment id, no marker is drawn for any item.
            if (markerPoiItems.getSegmentId() != null) {
                String poiRouteId = mpi.getTag();
                // For example, with segment id "A", an item tagged "A" gets a marker and an item
                // tagged "B" is skipped.
                if (markerPoiItems.getSegmentId().equals(poiRouteId))
                    addMapMarker(mpi.getPoi());
            }
        }

        // register for MyPlaces changed events
        LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver,myPlacesChangedIntentFilter);

        // Bound the map view to include all the visible map markers
        int padding = GlobalUtilities.getPixelsFromDp(context, AAAMapsFragmentChildV2.poiExtendsPadding);
        // Fits the camera to the rectangle spanned by the items' locations; no animation is
        // requested.
        getAAAMapsController().zoomToLatLngBounds(getPoiBounds(), padding, false);
        //check for a pending item and show its bubble map if it was clicked on another tab
        String poiId = markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickId();
        String poiType = markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickType();
        if (poiId != null && poiType != null) {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poiId, poiType);
            if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng() != null) {
                final LatLng latLng = markerPoiItem.getPoi().getLatLng();
                // Asks every map manager for the item closest to the pending location within a
                // radius of 5, before the camera moves.
                getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5f);
                // The half-second delay lets the bounds zoom above run first, so the later move to
                // the item's zoom level wins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAAAMapsController().moveToLatLngZoom(latLng, LastMapStateRepo.MAP_IT_ZOOM_LEVEL, true);

                    }
                },500);
            }
            // The pending click is cleared whenever both id and type were set, even if no item was
            // found, so it is handled at most once.
            markerPoiItems.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);
        }
    }


    /**
     * Synchronized so concurrent calls cannot both see a POI as absent and add it twice. New POIs
     * get a fresh item; a saved place replacing an existing item takes over its data and tag; a
     * plain POI that is already stored only refreshes its marker.
     */
    public synchronized void addMapMarker(Poi poi) {
        if(!markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi)) {
            // A null marker means no categories, no icon or no location; in that case nothing is
            // stored.
            Marker marker = addPoiMarker(poi, true);
            if(marker != null) {
                MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                // Items are stored along with the current visible camera rectangle, built from its
                // far-left and near-right corners.
                LatLngBounds llb = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(), getAAAMapsController().getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem, llb);
            }
        } else if (poi instanceof MyPlace) {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().removeMarkerPoiItem(poi.getId(), poi.getType());
            Poi originalPoi = markerPoiItem.getPoi();
            // A plain stored POI is wrapped inside the saved place so its details survive; an
            // existing saved place is not nested inside another one.
            if (!(originalPoi instanceof MyPlace))
                ((MyPlace) poi).setPoi(originalPoi);
            Marker marker = addPoiMarker(poi, true);
            if(marker != null){
                MarkerPoiItem newMarkerPoiItem = new MarkerPoiItem(marker, poi);
                // Carrying the old tag over keeps the replaced item matching the segment filter
                // used in onInitMap.
                newMarkerPoiItem.setTag(markerPoiItem.getTag());
                LatLngBounds llb = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(),getAAAMapsController().getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(newMarkerPoiItem, llb);
            }
        }
        else {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poi.getId(), poi.getType());
            Poi originalPoi = markerPoiItem.getPoi();
            // Updates the data inside a stored saved place with the incoming POI, so the redraw
            // below uses fresh details.
            if (originalPoi instanceof MyPlace)
                ((MyPlace) originalPoi).setPoi(poi);
            Marker marker = markerPoiItem.getMarker();
            if (marker != null) {
                // The old marker is removed before the redraw so the map never shows two markers
                // for one item.
                marker.remove();
                markerPoiItem.setMarker(addPoiMarker(originalPoi, true));
            } else {
                markerPoiItem.setMarker(addPoiMarker(originalPoi, true));
            }
        }
    }

    /**
     * Returns null when the POI has no categories, when no icon can be resolved or when it has no
     * location.
     */
    public Marker addPoiMarker(Poi poi, boolean shouldShowIcon) {
        Marker marker = null;
        if (poi.getCategories().size() > 0) { // if there are no categories on the PoI then this is a partial PoI and we should not proceed.
            BitmapDescriptor bitmapDescriptor = null;
            CategoryIcon ci = null;
            List<String> categoryList = poi.getCategories();
            // Passed through to the icon lookup so saved-place badges can be left off.
            boolean excludeMyPlaceIcons = getAAAMapsController().getAaaMapsApplicationContext().dontShowMyPlaceBadge();
            if (poi instanceof MyPlace) {
                String activeCat = ((MyPlace) poi).getActiveCat();
                if (activeCat != null) {
                    String poiType = poi.getType();
                    // An "EVCS" POI filed under fuel is drawn with the charging station icon
                    // instead of a fuel icon.
                    if(poiType!=null && poi.getCategories().contains(AAAMapsCategories.FUEL.code) && "EVCS".equals(poiType)){
                        List<String> evcsCategoryList = new LinkedList<>();
                        evcsCategoryList.add(AAAMapsCategories.CHARGING_STATION.code);
                        ci = mapCategoriesRepo.getCategoryIcon(evcsCategoryList, poi.getFeatureType(),
                                (poi.getDiscounts().size() > 0), true, excludeMyPlaceIcons, poi.isCANADAPoi(),true);
                        bitmapDescriptor = mapCategoriesRepo.getMapIcon(ci);
                    }else{
                        // A saved place with an active category is drawn with that single
                        // category, not its full list.
                        categoryList =  new ArrayList<>();
                        categoryList.add(activeCat);
                        ci =  mapCategoriesRepo.getCategoryIcon(categoryList, poi.getFeatureType(),
                                (poi.getDiscounts().size() > 0), true, excludeMyPlaceIcons, poi.isCANADAPoi(),true);
                        bitmapDescriptor = mapCategoriesRepo.getMapIcon(ci);
                    }
                }else{
                    ci = mapCategoriesRepo.getCategoryIcon(categoryList, poi.getFeatureType(),
                            (poi.getDiscounts().size() > 0), true, excludeMyPlaceIcons, poi.isCANADAPoi(),true);
                    bitmapDescriptor = mapCategoriesRepo.getMapIcon(ci);
                }
            } else if (shouldShowIcon){
                String poiType = poi.getType();
                if(poiType!=null && poi.getCategories().contains(AAAMapsCategories.FUEL.code) && "EVCS".equals(poiType)){
                    List<String> evcsCategoryList = new LinkedList<>();
                    evcsCategoryList.add(AAAMapsCategories.CHARGING_STATION.code);
                    ci = mapCategoriesRepo.getCategoryIcon(evcsCategoryList, poi.getFeatureType(),
                            (poi.getDiscounts().size() > 0), (poi instanceof  MyPlace), excludeMyPlaceIcons, poi.isCANADAPoi(), true);
                    bitmapDescriptor = mapCategoriesRepo.getMapIcon(ci);
                }else{
                    ci = mapCategoriesRepo.getCategoryIcon(categoryList, poi.getFeatureType(),
                            (poi.getDiscounts().size() > 0), (poi instanceof  MyPlace), excludeMyPlaceIcons, poi.isCANADAPoi(), true);
                    bitmapDescriptor = mapCategoriesRepo.getMapIcon(ci);
                }
            } else {
                //shouldShowIcon is used to create hidden markers, should be blank bitmapDescriptors
                bitmapDescriptor = mapCategoriesRepo.getMapBlankBitmapDescriptor();
            }

            // create marker
            LatLng zLatLng = poi.getLatLng();
            // Both an icon and a position are required; otherwise the failure is logged and null
            // is returned.
            if (bitmapDescriptor != null && zLatLng != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(poi.getName());
                // The snippet carries the POI id so the marker can be traced back to its item.
                markerOptions.snippet(poi.getId());
                markerOptions.icon(bitmapDescriptor);
                markerOptions.position(zLatLng);
                // Centered icons are anchored at their middle; all other icons keep the map's
                // default anchor at the bottom center.
                if(ci!=null && ci.getOffsetType()== BusinessCard.OFFSET_TYPE.CENTERED) {
                    markerOptions.anchor(0.5f, 0.5f);
                }
                marker = getAAAMapsController().addMarker(markerOptions);
            }else{
                Log.e(TAG, "Failed adding a marker on the map with no icon: [" + bitmapDescriptor + "] or no lat and long: [" + zLatLng + "], that belongs to poi with id="+poi.getId() );
            }
        }
        return marker;
    }

    /**
     * Pairs with the registration in onInitMap; markers and stored items are left untouched.
     */
    @Override
    public void onClose(boolean useAnimation) {
        //unregister the broadcast receiver for MyPlaces changes
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
    }

    /**
     * The final false is passed straight through to the repo lookup. Any NullPointerException,
     * such as one raised before onInitMap, is reported as no nearby item.
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latlng, Float pixelRadius, boolean shouldIncludeLatLng) {
        try {
            return markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(latlng, pixelRadius, shouldIncludeLatLng, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latlng, Float pixelRadius, String uid) {
        // A bubble is built only while the controller, its fragment view and the activity are all
        // present; otherwise null is returned.
        return getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached() ? markerPoiItems.getMarkerPoiItemsRepo()
                .getBubbleViewBuilder(getAAAMapsController().getAaaMapsApplicationContext(), latlng, pixelRadius,false) : null;
    }

    /**
     * The POI count callbacks do nothing in this manager.
     */
    @Override
    public void success(PoiCountResponse response) {}

    @Override
    public void failure(Request request, IOException e) {}

    @Override
    public void failure(String criteriaName) {}

    @Override
    public void onDroppedPin(GeocodedLocation geocodedLocation) {
        // Not used
    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String mapManagerName) {
        // Not used
    }

    @Override
    public void firstLoadComplete() {
        // Not used
    }

    @Override
    public void loadBlankPois() {
        // Not used
    }

    @Override
    public void onMapSubMarkerManagerMessage(String msg) {
        // Not used
    }

    /**
     * Ignored unless the map's activity is attached and a POI id is given. The stored POI object
     * is kept and only its marker is rebuilt, and the closest-item query then runs at the changed
     * location.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String poiId, String poiType, MyPlaceAction action, String homeSet, String workSet) {
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached() &&
                poiId != null) {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poiId, poiType);
            if (markerPoiItem != null) {
                Marker m = markerPoiItem.getMarker();
                if (m != null)
                    m.remove();
                markerPoiItem.setMarker(addPoiMarker(markerPoiItem.getPoi(), true));
                getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5f);

            }
        }
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myplaceList) {
        // The list is read once before the loop, and addMapMarker then updates the repo for each
        // matching item.
        List<MarkerPoiItem> markerList = this.markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, false);
        for(MyPlace myPlace : myplaceList){
            if(myPlace != null && myPlace.getId() != null){
                for(MarkerPoiItem markerPoiItem : markerList){
                    // Matching is by id alone, so each stored item that shares the saved place's
                    // id triggers its own addMapMarker call.
                    if(markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getId().equals(myPlace.getId())){
                        addMapMarker(myPlace);
                     }
                 }
            }

        }

    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {
        // Adds or replaces the marker for the new saved place, then looks up the closest item at
        // its location within a radius of 5.
        addMapMarker(myPlace);
        getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5f);
    }

    /**
     * Returns the smallest rectangle holding every item location, or null when no item has one.
     * For example, items at (10, 20) and (12, 18) give a south-west corner of (10, 18) and a
     * north-east corner of (12, 20).
     */
    public LatLngBounds getPoiBounds(){
        LatLngBounds.Builder builder = null;
        Double leftLat = null;
        Double leftLng = null;
        Double rightLat = null;
        Double rightLng = null;
        for (MarkerPoiItem mpi : markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, true)) {
            if (mpi.getPoi() != null && mpi.getPoi().getLatLng() != null) {
                // Each coordinate is checked against the running minimum and maximum, which start
                // out null until the first located item.
                LatLng latLng = new LatLng(mpi.getPoi().getLatLng().latitude, mpi.getPoi().getLatLng().longitude);
                if (leftLat == null)
                    leftLat = latLng.latitude;
                else if (latLng.latitude < leftLat)
                    leftLat = latLng.latitude;

                if (leftLng == null)
                    leftLng = latLng.longitude;
                else if (latLng.longitude < leftLng)
                    leftLng = latLng.longitude;

                if (rightLat == null)
                    rightLat = latLng.latitude;
                else if (latLng.latitude > rightLat)
                    rightLat = latLng.latitude;

                if (rightLng == null)
                    rightLng = latLng.longitude;
                else if (latLng.longitude > rightLng)
                    rightLng = latLng.longitude;
            }
            // Once the first located item has been seen, all four bounds stay set, so the builder
            // is rebuilt from the running extremes on each later pass.
            if (leftLat != null && leftLng != null && rightLat != null && rightLng != null) {
                LatLng leftLatLng = new LatLng(leftLat,leftLng);
                LatLng rightLatLng = new LatLng(rightLat,rightLng);
                builder = LatLngBounds.builder().include(leftLatLng).include(rightLatLng);
            } else{
                builder = null;
            }
        }
        // Null here means no item had a location, and the caller gets null instead of a built
        // rectangle.
        if(builder == null)
            return null;
        return builder.build();
    }

}
