/*
 * Fetches restaurant points of interest around a given point from a web service and replaces this
 * repository's card POIs with the results. Saved-place data is then laid over them from the base
 * map's marker repository, which is the reference for saved state. The constructor registers a
 * local broadcast receiver for "MY_PLACES_CHANGED" and hands this repo to it as its listener, so
 * saved-place changes reach the callback methods at the end. Fetch results come back
 * asynchronously through RestaurantsNearMeRepoV2Listener with only a count, and the POIs
 * themselves are read from this repository.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.restaurantsv2;

import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.AAAMaps;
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

import java.util.Arrays;
import java.util.List;

/**
 * Restaurants near me data source
 * No data caching between app sessions, fresh data is fetched everytime
 * Allows for live update
 */
public class RestaurantsNearMeRepoV2 extends MarkerPoiItemsRepo implements MyPlacesSaveUnsaveDialogFragmentListenerV2 {


    /**
     * Looked up in the application context by its class's simple name. Its repository supplies the
     * saved version of a POI matched by id and type.
     */
    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

    private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;

    IntentFilter myPlacesChangedIntentFilter;


    public RestaurantsNearMeRepoV2(AAAMapsApplicationContext aaaMapsApplicationContext) {
        super(aaaMapsApplicationContext);
        this.baseMapMarkerPoiItemsManager = (BaseMapMarkerPoiItemsManager) aaaMapsApplicationContext.getMarkerPoiItemsManager(BaseMapMarkerPoiItemsManager.class.getSimpleName());


        /**
         * Listen to System my places recently
         */
        this.myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();

        this.myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);

        // Only local broadcasts sent in this process with exactly this action reach the receiver.
        this.myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

        LocalBroadcastManager.getInstance(aaaMapsApplicationContext.getApplicationContext())
                             .registerReceiver(this.myPlacesChangedBroadcastReceiver, this.myPlacesChangedIntentFilter);
    }


    public void getRestaurantsNearMe(LatLng centerCoordinates,
                                     final RestaurantsNearMeRepoV2.RestaurantsNearMeRepoV2Listener restaurantsNearMeRepoV2Listener) {

        // The category code and the numeric argument are passed to the service as fixed values, so
        // every call asks for the same category and setting around the given center.
        new SimplePOIWebservice().searchAreaForPOIsInCategories(Arrays.asList(new String[]{"CAT002"}),
                                                                centerCoordinates,
                                                                13.5d,
                                                                AAAMaps.LANGUAGE_EN,
                                                                new SimplePOIWebservice.SimplePoiDataServiceResponseCallback() {
                                                                    @Override
                                                                    public void success(@NonNull List<Poi> results) {
                                                                        // All card POIs are cleared before adding, so each
                                                                        // successful fetch replaces the previous results
                                                                        // rather than adding to them. An empty result leaves
                                                                        // the repository empty and reports 0.
                                                                        clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
                                                                        for (Poi poi : results) {
                                                                            // Each result is wrapped with a null first argument
                                                                            // and added with null bounds. It goes through
                                                                            // addMarkerPoiItem1 so that any saved-place state is
                                                                            // applied first.
                                                                            addMarkerPoiItem1(new MarkerPoiItem(null, poi), null);
                                                                        }
                                                                        if (restaurantsNearMeRepoV2Listener != null) {
                                                                            restaurantsNearMeRepoV2Listener.onRestaurantsFetched(results.size());
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void failure(@NonNull SimplePOIWebservice.ErrorResponseCode errorResponseCode,
                                                                                        @Nullable String message) {

                                                                        // A failure reports a count of 0 and leaves the
                                                                        // previously stored POIs as they were.
                                                                        if (restaurantsNearMeRepoV2Listener != null) {
                                                                            restaurantsNearMeRepoV2Listener.onRestaurantsFetched(0);
                                                                        }
                                                                    }
                                                                });

    }

    public interface RestaurantsNearMeRepoV2Listener {
        void onRestaurantsFetched(int restaurantCount);
    }

    /**
     * Forces Saved State from Base Manager First before adding it to repo
     */
    public void addMarkerPoiItem1(@Nullable MarkerPoiItem markerPoiItem, @Nullable LatLngBounds bounds) {

        // A null item, or an item without a Poi, is dropped without notice.
        if (markerPoiItem != null && markerPoiItem.getPoi() != null) {

            MarkerPoiItem baseMarkerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(),
                                                                                                                     markerPoiItem.getPoi().getType());

            if (baseMarkerPoiItem != null && baseMarkerPoiItem.getPoi() instanceof MyPlace) {

                // When the base map holds this place as a MyPlace, the fetched Poi is replaced by
                // a new MyPlace built from it, so the marker carries the saved state. Otherwise
                // the fetched Poi is kept, and both branches add the item in the same way.
                markerPoiItem.setPoi(new MyPlace((MyPlace) baseMarkerPoiItem.getPoi()));

                addMarkerPoiItem(markerPoiItem, bounds);
            } else {
                addMarkerPoiItem(markerPoiItem, bounds);
            }

        }


    }


    /**
     * Utilities for syncing myplacecounterpart with exact server myplace
     */
    public void syncMyPlacesWithBaseMapMarkerPoiItemsManager() {

        // Only items in the same category code used by the fetch are synced.
        List<MarkerPoiItem> restaurantPois = getPOIListByCategory("CAT002", false);

        for (MarkerPoiItem markerPoiItem : restaurantPois) {
            MarkerPoiItem baseMarkerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItem.getPoi().getId(),
                                                                                                                     markerPoiItem.getPoi().getType());
            if (baseMarkerPoiItem != null) {
                // This assigns the base repository's Poi object itself, unlike addMarkerPoiItem1,
                // which builds a new MyPlace. Items with no base counterpart keep their current
                // Poi.
                markerPoiItem.setPoi(baseMarkerPoiItem.getPoi());
            }
        }
    }


    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaces) {
        for (MyPlace myPlace : myPlaces) {
            // Saved places without a stored item of the same id and type are ignored.
            MarkerPoiItem markerPoiItem = getMarkerPoiItem(myPlace.getId(), myPlace.getType());

            if (markerPoiItem != null) {
                // The order matters: the place first takes the item's current Poi, then becomes
                // the item's Poi. Swapping the two lines would make the place take itself.
                myPlace.setPoi(markerPoiItem.getPoi());
                markerPoiItem.setPoi(myPlace);
            }

        }

    }

    /**
     * Does nothing here, so this event leaves the restaurant POIs unchanged.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {

    }


    /**
     * Does nothing here, so this per-place change event leaves the stored restaurant POIs
     * unchanged.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String placeId, String placeType, MyPlaceAction myPlaceAction, String s, String s1) {

    }
}
