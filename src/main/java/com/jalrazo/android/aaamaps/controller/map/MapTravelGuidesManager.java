/*
 * Draws travel-guide POI markers on the map and keeps them in step with saved-place changes
 * delivered by local broadcast. setAAAMapsController must run before any other method, because it
 * fetches the shared marker repository holder and the category icon repository from the
 * application context. onInitMap adds a marker for each preloaded item, registers the receiver,
 * zooms the camera to the items' bounds and resolves any pending POI click; onClose unregisters
 * the receiver. addPoiMarker only builds a map Marker, while addMapMarker also creates or updates
 * the stored marker-to-POI association. The MyPlaces callbacks route through these two methods,
 * and the count-result and sub-manager callbacks do nothing here.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.TravelGuideMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class MapTravelGuidesManager extends MapManager  implements MapPoiApiCalls.MarkerCountResultListener, MyPlacesSaveUnsaveDialogFragmentListener {

    /**
     * Chooses the marker icon from a POI's categories; set in setAAAMapsController.
     */
    private IMapCategoriesRepo mapCategoriesRepo;

    /**
     * Shared holder whose repository stores marker-POI associations, the pending click and the
     * closest-item and bubble lookups; it is looked up by this class's simple name.
     */
    private TravelGuideMapMarkerPoiItemsManager markerPoiItems;

    /**
     * Padding in dp around the POI bounds; onInitMap converts it to pixels before zooming.
     */
    static int poiExtendsPadding = 30;

    /**
     * Registered in onInitMap and unregistered in onClose; it forwards every MyPlaces broadcast to
     * this manager.
     */
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
    private IntentFilter myPlacesChangedIntentFilter;

    public MapTravelGuidesManager(){
        super();
        // The receiver is wired here so that any broadcast arriving after registration reaches
        // this instance.
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter(MyPlacesChangedBroadcastReceiver.MY_PLACES_CHANGED);
    }

    @Override
    public void setAAAMapsController(AAAMapsController AAAMapsController){

        super.setAAAMapsController(AAAMapsController);
        // The cast needs the holder registered under this name to be a
        // TravelGuideMapMarkerPoiItemsManager; any other type throws ClassCastException.
        this.markerPoiItems = (TravelGuideMapMarkerPoiItemsManager)AAAMapsController.getAaaMapsApplicationContext().getMarkerPoiItemsManager(TravelGuideMapMarkerPoiItemsManager.class.getSimpleName());
        this.mapCategoriesRepo = AAAMapsController.getAaaMapsApplicationContext().getIMapCategoriesRepo();

    }

    /*
    This contains the code to add markers
     */
    @Override
    public void onInitMap(Object object) {

        // add markers for the preloaded poi items
        List<MarkerPoiItem> preLoadedMarkerPoiItems = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(this.context, false, false, true);
        // If the repository already holds a POI, addMapMarker rebuilds its marker on this map
        // instead of adding a second association.
        for(MarkerPoiItem markerPoiItem : preLoadedMarkerPoiItems){

            this.addMapMarker(markerPoiItem.getPoi());

        }

        // Registered only after the preloaded markers exist, so a MyPlaces change always finds its
        // association.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.myPlacesChangedBroadcastReceiver, this.myPlacesChangedIntentFilter);

        int padding = GlobalUtilities.getPixelsFromDp(context, poiExtendsPadding); // offset from edges of the map in pixels
        // The bounds span every preloaded POI that has a position.
        this.getAAAMapsController().zoomToLatLngBounds(this.getPoiBounds(), padding, false);

        // handle a pending poi click
        if((markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickId() != null) && (markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickType() != null)){

            // The lookup needs both the id and the type, so a pending click with either missing is
            // left untouched.
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickId(), markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickType());
            if(markerPoiItem != null){

                LatLng latLng = markerPoiItem.getPoi().getLatLng();
                if(latLng != null){
                    // Queries all map managers for the closest item at the clicked POI's position,
                    // using a radius of 5.0f.
                    this.getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);
                }

            }

            // Cleared even when the item was not found, so a pending click is handled by only one
            // init.
            markerPoiItems.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);

        }


    }//onInitMap

    /*
This contains the code to add markers and poiItems
 */
    public synchronized void addMapMarker(Poi poi){

        // New POI: create its marker and store the association, filtered by the region the camera
        // currently shows.
        if (!markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi)) {

            Marker marker = this.addPoiMarker(poi);
            // addPoiMarker returns null when the POI has no categories or no icon matches; in that
            // case nothing is stored.
            if (marker != null) {

                MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                //filter items of particular region
                LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(this.getAAAMapsController().getMapCameraBounds().getFarLeft(), this.getAAAMapsController().getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem, latLngBounds);

            }

        } else {

            // 'poi' and an association is already in 'MarkerPoiItems.poiItems'

            if (poi instanceof MyPlace) {

                // new 'MyPlace'

                // association has a 'MarkerPoiItem' in 'MarkerPoiItems.poiItems', however it
                // 'MarkerPoiItem.poi' should be replaced with this new 'MyPlace'

                MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().removeMarkerPoiItem(poi.getId(), poi.getType());

                // note: 'markerPoiItem' is just the result of the removal, all we really care about is that you now have a
                // association of a new 'marker' to a new 'poi' (MyPlace)
                Poi marPoi = markerPoiItem.getPoi();

                // association was not a my place, so 'marPoi' becomes 'MyPlace.poi'
                if (!(marPoi instanceof MyPlace)) {

                    ((MyPlace)poi).setPoi(marPoi);

                }

                // add a marker for the new 'MyPlace'
                Marker marker = this.addPoiMarker(poi);
                // Without a marker, the association removed above is not put back.
                if (marker != null) {

                    markerPoiItem = new MarkerPoiItem(marker, poi);

                    //filter items of particular region
                    LatLngBounds latLngBounds = GlobalUtilities.getLatLngBounds(this.getAAAMapsController().getMapCameraBounds().getFarLeft(), this.getAAAMapsController().getMapCameraBounds().getNearRight());
                    // The MyPlace, which now wraps the previous plain POI, becomes the stored POI
                    // for this id and type.
                    markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem, latLngBounds);

                }

            } else {

                // existing 'MyPlace'

                // find the original 'poi' or 'MyPlace'
                MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poi.getId(), poi.getType());

                // update the MyPlace.poi used at current
                Poi marPoi = markerPoiItem.getPoi();
                // A plain POI arriving for a stored MyPlace replaces the POI wrapped inside it; a
                // stored plain POI is left as is.
                if (marPoi instanceof MyPlace) {

                    ((MyPlace)marPoi).setPoi(poi);

                }

                // obtain the original 'marker' from 'markerPoiItem'
                Marker oldMarker = markerPoiItem.getMarker();
                // In both branches the marker is rebuilt from marPoi, the stored object, so a
                // stored MyPlace keeps its MyPlace icon.
                if (oldMarker != null) {

                    // remove the 'marker' for the previous my place design
                    oldMarker.remove();
                    Marker marker = this.addPoiMarker(marPoi);
                    // apply the new marker to the existing association
                    markerPoiItem.setMarker(marker);

                } else {

                    // There is no old marker to take off the map, so only a new one is attached.
                    Marker marker = this.addPoiMarker(marPoi);
                    markerPoiItem.setMarker(marker);
                }
            }
        }
    }

    /*
This contains the code to add Marker poiItem
 */
    public synchronized Marker addPoiMarker(Poi poi) {

        // Stays null when the POI has no categories or the icon repository returns no icon;
        // callers check for null.
        Marker marker = null;

        if (poi.getCategories().size() > 0) {

            // This application-wide flag is passed to getMapIcon for both kinds of POI.
            boolean dontShowMyPlaceBadge = this.getAAAMapsController().getAaaMapsApplicationContext().dontShowMyPlaceBadge();

            BitmapDescriptor bitmapDescriptor = null;
            List<String> categoryList = poi.getCategories();
            // The two getMapIcon calls differ only in the fifth argument, which is true just for a
            // MyPlace.
            if(poi instanceof MyPlace){

                // myplace show badge
                bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryList, poi.getFeatureType(), (poi.getDiscounts().size() > 0), dontShowMyPlaceBadge, true, poi.isCANADAPoi());

            }else{

                // aaa regular show badge
                bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryList, poi.getFeatureType(), (poi.getDiscounts().size() > 0), dontShowMyPlaceBadge, false, poi.isCANADAPoi());

            }

            // The discount argument above is true when the POI has at least one discount.
            if(bitmapDescriptor != null) {


                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(poi.getName());
                markerOptions.snippet(poi.getId()); //need id to perform search in map, not name, as not unique

                markerOptions.icon(bitmapDescriptor);
                markerOptions.position(poi.getLatLng());

                // The marker's snippet carries the POI id, which callers use to tell apart POIs
                // that share a name.
                marker = this.getAAAMapsController().addMarker(markerOptions);
            }


        }

        return marker;

    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        return false;
    }

    /*
    cleanup - unregister receiver
     */
    @Override
    public void onClose(boolean inSearchQuery) {

        // Pairs with the registration in onInitMap.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.myPlacesChangedBroadcastReceiver);

    }

    /*
    Get closest poi
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float radiusClosestMetters, boolean addNearestDealItems) {

        // Delegates to the repository with both of its flag arguments set to false.
        return markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(latLng, radiusClosestMetters, false, false);


    }

    /*
    Set bubble information
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng poiLatLng, Float radiusHighlightMeters, String categoryIconAsset) {

        ViewBuilder viewBuilder = null;

        // No bubble is built unless the controller, its fragment view and the activity are all
        // present; otherwise this returns null.
        if((this.getAAAMapsController() != null) && (this.getAAAMapsController().getFragmentView() != null)  && (this.getAAAMapsController().getFragmentView().isActivityAttached())){

            viewBuilder = markerPoiItems.getMarkerPoiItemsRepo().getBubbleViewBuilder(this.getAAAMapsController().getAaaMapsApplicationContext(), poiLatLng, radiusHighlightMeters, false);

        }

        return viewBuilder;

    }


    /*
    This is to show my place change in map
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String id, String type, MyPlaceAction myPlaceAction, String myPoiProvideSource) {

        // Both id and type are needed to find the association; when either is null the broadcast
        // is ignored.
        if((this.getAAAMapsController() != null) && (this.getAAAMapsController().getFragmentView() != null) && (this.getAAAMapsController().getFragmentView().isActivityAttached()) && (id != null) && (type != null)){

            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(id, type);
            if(markerPoiItem != null){

                Marker marker = markerPoiItem.getMarker();

                if(marker != null){
                    // The old marker is removed first so that two icons never show for one place.
                    marker.remove();
                }

                // Rebuilt from the stored POI so that the icon reflects whether that POI is
                // currently a MyPlace; a null result leaves the item with no marker.
                Marker updatedMarker = this.addPoiMarker(markerPoiItem.getPoi());

                // new marker will need to be updated on the 'markerPoiItem'
                markerPoiItem.setMarker(updatedMarker);

                // update infobubble visually on the map
                this.getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);

            }

        }

    }

    /*
    This is to update my place list changes in the map
     */
    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaceList) {

        // MyPlace associations are cleared first and then each MyPlace in the list is added again,
        // so an empty list leaves none.
        markerPoiItems.getMarkerPoiItemsRepo().clearMyPlacesMarkerPoiItems();
        for(Poi poi : myPlaceList){

            this.addMapMarker(poi);

        }

    }


    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {

        // addMapMarker either adds a new association or replaces the POI in an existing one, then
        // the closest item at that point is queried again.
        this.addMapMarker(myPlace);
        this.getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);

    }



    /**
     * These callbacks do nothing here; markers come only from the preloaded repository items and
     * from MyPlaces broadcasts.
     */
    @Override
    public void onZoomedOutAreaSearch() {

    }

    @Override
    public void loadBlankPois() {

    }

    @Override
    public void failure(String s) {

    }

    @Override
    public void success(PoiCountResponse poiCountResponse) {

    }

    @Override
    public void failure(Request request, IOException e) {

    }

    @Override
    public void firstLoadComplete() {

    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {

    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String message) {

    }

    /*
    This is to get poi bounds for map location initiation
     */
    // return LatLngBounds to initiate Map Location:  fine tuning on LatLngBounds
    public LatLngBounds getPoiBounds(){

        // Stays null when no preloaded item has a position.
        LatLngBounds latLngBounds = null;
        // These track the minimum and maximum latitude and longitude seen so far; null means no
        // position has been seen yet.
        Double southWestLatitude  = null, southWestLongitude = null, northEastLatitude = null, northEastLongitude = null;

        List<MarkerPoiItem> preLoadedMarkerPoiItems = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(this.context, false, false, true);
        // Example: POIs at (34, -118) and (36, -115) give a south-west corner of (34, -118) and a
        // north-east corner of (36, -115).
        for(MarkerPoiItem markerPoiItem : preLoadedMarkerPoiItems){

            if((markerPoiItem.getPoi() != null) && (markerPoiItem.getPoi().getLatLng() != null)){

                LatLng latLng = markerPoiItem.getPoi().getLatLng();

                // LatLngBounds southWest latitude  initialization
                if(southWestLatitude == null){
                    southWestLatitude = latLng.latitude;
                }else if(latLng.latitude < southWestLatitude){
                    southWestLatitude = latLng.latitude;
                }

                // LatLngBounds southWest longitude  initialization
                if(southWestLongitude == null){
                    southWestLongitude = latLng.longitude;
                }else if(latLng.longitude < southWestLongitude){
                    southWestLongitude = latLng.longitude;
                }

                // LatLngBounds northEast latitude  initialization
                if(northEastLatitude == null){
                    northEastLatitude = latLng.latitude;
                }else if(latLng.latitude > northEastLatitude){
                    northEastLatitude = latLng.latitude;
                }

                // LatLngBounds northEast longitude  initialization
                if(northEastLongitude == null){
                    northEastLongitude = latLng.longitude;
                }else if(latLng.longitude > northEastLongitude){
                    northEastLongitude = latLng.longitude;
                }

                if(!((southWestLatitude == null)||(southWestLongitude == null)||(northEastLatitude == null)||(northEastLongitude == null))){

                    // The bounds are rebuilt after each POI, so the last build covers every
                    // position seen.
                    LatLng southWest = new LatLng(southWestLatitude, southWestLongitude);
                    LatLng northEast = new LatLng(northEastLatitude, northEastLongitude);

                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    latLngBounds = builder.include(southWest).include(northEast).build();

                }else{
                    latLngBounds = null;
                }

            }

        }

        return latLngBounds;

    }




}
