/*
 * Lists what a host screen for saved places and trips provides to the code it holds: loading and
 * reading the saved places, the current location and distance units, launching remove, more-info,
 * save/unsave, map and directions actions for an item, storing the sort order, and reporting
 * whether the places or trips lists are empty.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MyPlacesMyTripsFragmentCallbackV2 {

    void loadMyPlacesPOIs();

    void onLoadItinerary(ItineraryV2 itinerary);

    List<MarkerPoiItem> getMyPlacesList();

    LatLng getCurrentLocation();

    DistanceUnits getDistanceUnits();

    void launchRemove(MarkerPoiItem markerPoiItem);

    void launchMoreInfo(MarkerPoiItem markerPoiItem);

    /**
     * Two overloads: this one saves or unsaves a geocoded location, the next one a marker item.
     */
    void launchSaveUnSave(GeocodedLocation geocodedLocation);

    void launchSaveUnSave(MarkerPoiItem markerPoiItem);

    void launchMapIt(MarkerPoiItem markerPoiItem);

    void launchDirections(MarkerPoiItem markerPoiItem);

    void setSortSettings(SortSettingsStateRepo.SortListBy sortList);

    void onMyPlacesEmpty(boolean isEmpty);

    void onMyTripsEmpty(boolean isEmpty);
}
