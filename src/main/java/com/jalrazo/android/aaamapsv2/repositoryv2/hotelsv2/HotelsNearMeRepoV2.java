/*
 * Fetches hotel POIs around a location from SimplePOIWebservice and keeps them as map markers in
 * this repository, replacing the earlier set on each successful search. Before a marker is added,
 * the base-map repository is checked for a marker with the same id and type; if that one is a
 * MyPlace, the hotel takes a MyPlace built from it, so it shows as saved. The constructor
 * registers a local broadcast receiver for "MY_PLACES_CHANGED" that calls back into
 * onMyPlacesChanged, where matching local markers take the changed MyPlace objects. Callers learn
 * the number of hotels returned through HotelsNearMeRepoV2Listener.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.hotelsv2;

import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.poi.SimplePOIWebservice;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A repository to hold {@link MarkerPoiItem} markers that are shown at the "Hotels Near Me" state screen.
 */
public class HotelsNearMeRepoV2 extends MarkerPoiItemsRepo implements MyPlacesSaveUnsaveDialogFragmentListenerV2 {

    /**
     * Looked up by class simple name from the application context. It is the source for the
     * saved-place state of each marker.
     */
    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

    /**
     * Registered in the constructor; its callbacks arrive at this class's
     * MyPlacesSaveUnsaveDialogFragmentListenerV2 methods.
     */
    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;
    IntentFilter myPlacesChangedIntentFilter;

    public HotelsNearMeRepoV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        super(aaaMapsApplicationContext);

        this.baseMapMarkerPoiItemsManager = (BaseMapMarkerPoiItemsManager) aaaMapsApplicationContext.getMarkerPoiItemsManager(BaseMapMarkerPoiItemsManager.class.getSimpleName());

        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        // Registration happens at construction, so each instance starts listening for My Places
        // changes straight away.
        LocalBroadcastManager.getInstance(aaaMapsApplicationContext.getApplicationContext()).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);

    }

    /**
     * Searches one category within a fixed 13.5-mile radius in English. The result arrives
     * asynchronously through the listener, which may be null.
     */
    public void getHotelsNearMe(LatLng location, final HotelsNearMeRepoV2Listener hotelsNearMeRepoV2Listener) {

        double radiusInMiles = 13.5;
        SimplePOIWebservice simplePOIWebservice;
        String language = "en";

        ArrayList<String> categories = new ArrayList<>();
        categories.add("CAT004");

        simplePOIWebservice = new SimplePOIWebservice();

        simplePOIWebservice.searchAreaForPOIsInCategories(categories, location, radiusInMiles, language, new SimplePOIWebservice.SimplePoiDataServiceResponseCallback() {
            @Override
            public void success(@NonNull List<Poi> pois) {
                // Old markers are cleared only on success, so a failed request leaves the previous
                // hotels on the map.
                clearCardPois(ClearCardsCommand.ALL);
                for (Poi poi : pois) {
                    // Each POI gets a null-marker wrapper and null bounds, and goes through
                    // addMarkerPoiItem1 so that saved places are substituted.
                    addMarkerPoiItem1(new MarkerPoiItem(null, poi), null);
                }

                if (hotelsNearMeRepoV2Listener != null) {
                    // Reports the size of the service result, not the number of markers actually
                    // added.
                    hotelsNearMeRepoV2Listener.onHotelsFetched(pois.size());
                }

            }

            @Override
            public void failure(@NonNull SimplePOIWebservice.ErrorResponseCode errorResponseCode, @Nullable String errorResponseText) {
                if (hotelsNearMeRepoV2Listener != null) {
                    // A failure is reported as zero hotels, the same value an empty result gives.
                    hotelsNearMeRepoV2Listener.onHotelsFetched(0);
                }
            }
        });
    }


    /**
     * Ignores a null item or an item with a null POI. When the base map holds a MyPlace with the
     * same id and type, the item's POI is replaced by a new MyPlace built from it. Every other
     * path adds the item unchanged.
     */
    public void addMarkerPoiItem1(MarkerPoiItem markerPoiItem, LatLngBounds newCurrentBounds) {

        if (markerPoiItem == null) {
            return;
        }
        if (markerPoiItem.getPoi() == null) {
            return;
        }

        MarkerPoiItem baseMarker = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());
        if (baseMarker != null) {
            if (baseMarker.getPoi() instanceof MyPlace) {
                MyPlace myPlace = new MyPlace((MyPlace) baseMarker.getPoi());
                markerPoiItem.setPoi(myPlace);
                addMarkerPoiItem(markerPoiItem, newCurrentBounds);
            } else {
                addMarkerPoiItem(markerPoiItem, newCurrentBounds);
            }
        } else {
            addMarkerPoiItem(markerPoiItem, newCurrentBounds);
        }

    }

    /**
     * Covers only the items returned for "CAT002" with a false flag. Each one found on the base
     * map gets the base-map POI object itself, not a new copy.
     */
    public void syncMyPlacesWithBaseMapMarkerPoiItemsManager() {
        // Sync saved items from the basemap to this domain
        List<MarkerPoiItem> localItems = getPOIListByCategory("CAT002", false);

        for (MarkerPoiItem markerPoiItem : localItems) {
            MarkerPoiItem baseMarker = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(), markerPoiItem.getPoi().getType());
            if (baseMarker != null) {
                markerPoiItem.setPoi(baseMarker.getPoi());
            }
        }
    }


    /**
     * Geocoded additions have no effect on this repository.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {

    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces) {

        for (MyPlace myPlace : myPlaces) {
            // Matched by id and type; places with no local marker are skipped.
            MarkerPoiItem localMarkerPoiItem = getMarkerPoiItem(myPlace.getId(), myPlace.getType());
            if (localMarkerPoiItem != null) {
                myPlace.setPoi(localMarkerPoiItem.getPoi()); // Copy everything from prev state
                localMarkerPoiItem.setPoi(myPlace); // Change the local marker POI with My Place
            }
        }
    }

    /**
     * This form of the change notice has no effect here.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String name, String address, MyPlaceAction myPlaceAction, String poiCategory, String myPlaceId) {

    }

    // Listener
    public interface HotelsNearMeRepoV2Listener {
        /**
         * total is the number of POIs the service returned, or 0 on failure.
         */
        void onHotelsFetched(int total);
    }

}
