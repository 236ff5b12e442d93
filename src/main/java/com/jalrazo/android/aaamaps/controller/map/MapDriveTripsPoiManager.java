/*
 * Places point-of-interest markers for the drive-trips map and keeps them in step with My Places
 * changes. onInitMap must run first, because it assigns markerPoiItems and mapCategoriesRepo,
 * which every later method reads. It then draws markers for the listed items whose tag equals the
 * current segment id, registers a local receiver for "MY_PLACES_CHANGED", zooms to the POI
 * bounding box and replays any pending POI click. Every marker is placed, replaced or rebuilt
 * through addMapMarker, which draws through addPoiMarker. The My Places callbacks redraw markers
 * and then ask the controller for the closest item at the changed point.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.DriveTripsMapMarkerPoiItemsManager;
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

public class MapDriveTripsPoiManager extends MapManager implements MapPoiApiCalls.MarkerCountResultListener, MyPlacesSaveUnsaveDialogFragmentListener {

    /**
     * Assigned in onInitMap and read by addPoiMarker to pick each marker icon, so it is null until
     * onInitMap has run.
     */
    IMapCategoriesRepo mapCategoriesRepo;

    /**
     * The constructor hands this manager to the receiver as its listener; the receiver is
     * registered in onInitMap and unregistered in onClose.
     */
    private MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
    private IntentFilter myPlacesChangedIntentFilter;
    /**
     * Set in onInitMap from the application context; it supplies the marker/POI repository and the
     * current segment id.
     */
    private DriveTripsMapMarkerPoiItemsManager markerPoiItems;

    /**
     * Padding in dp around the POI bounds, converted to pixels in onInitMap before zooming.
     */
    static int poiExtendsPadding = 30;

    public MapDriveTripsPoiManager() {
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
        // The receiver only gets broadcasts sent with exactly this action string.
        myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

    }

    @Override
    public void onInitMap(Object info) {
        // The manager is looked up by this class's simple name, and the cast needs the manager
        // registered under that name to be a DriveTripsMapMarkerPoiItemsManager.
        markerPoiItems = (DriveTripsMapMarkerPoiItemsManager) getAAAMapsController().getAaaMapsApplicationContext().getMarkerPoiItemsManager(DriveTripsMapMarkerPoiItemsManager.class.getSimpleName());
        this.mapCategoriesRepo = getAAAMapsController().getAaaMapsApplicationContext().getIMapCategoriesRepo();

        List<MarkerPoiItem> markerPoiItemssotted = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, true);
        for (MarkerPoiItem markerPoiItem : markerPoiItemssotted) {
            // With a null segment id no item passes this test, so no markers are drawn here.
            if (markerPoiItems.getSegmentId() != null && markerPoiItems.getSegmentId().equals(markerPoiItem.getTag())) {
                addMapMarker(markerPoiItem.getPoi());
            }
        }

        // Registered here rather than in the constructor; onClose undoes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);
        int paddingInPixel = GlobalUtilities.getPixelsFromDp(context, poiExtendsPadding);

        // The bounds come from getPoiBounds over the same sorted list; they can be null when no
        // listed item has a position.
        getAAAMapsController().zoomToLatLngBounds(getPoiBounds(), paddingInPixel, false);

        String markerPoiItemId = markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickId();
        String markerPoiItemType = markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickType();
        // A pending click needs both an id and a type to look up the item.
        if (markerPoiItemId != null && markerPoiItemType != null) {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(markerPoiItemId, markerPoiItemType);
            if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng() != null) {
                LatLng latlng = markerPoiItem.getPoi().getLatLng();
                // Asks every map manager for its closest item within a 5.0 radius of the clicked
                // POI's position.
                getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latlng, 5.0F);

            }
            // Cleared whether or not the item was found, so a pending click is replayed at most
            // once.
            markerPoiItems.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);

        }
    }

    /**
     * Three cases: an unknown POI gets a new item; a known MyPlace replaces the stored item; any
     * other known POI keeps its item and only has its marker rebuilt.
     */
    public synchronized void addMapMarker(Poi poi) {
        // If its new, add new marker
        if (!markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi)) {
            // addPoiMarker returns null when the POI has no categories or no icon, and then
            // nothing is stored.
            Marker marker = addPoiMarker(poi);
            if (marker != null) {
                MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                // The item is stored together with the bounds spanned by the camera's far-left and
                // near-right corners.
                LatLngBounds bounds = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(), getAAAMapsController().getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem,bounds);
            }
        }// If it is already known and is a myPlace, replace the stored item
        else if (poi instanceof MyPlace) {
            // Keep the underlying POI data of the removed item
            Poi mpPoi = markerPoiItems.getMarkerPoiItemsRepo().removeMarkerPoiItem(poi.getId(), poi.getType()).getPoi();
            // When the removed item held plain POI data, that data is attached to the incoming
            // MyPlace so it is not lost.
            if (!(mpPoi instanceof MyPlace)) {
                ((MyPlace) poi).setPoi(mpPoi);
            }
            Marker marker = addPoiMarker(poi);
            if (marker != null) {
                MarkerPoiItem markerPoiItem = new MarkerPoiItem(marker, poi);
                LatLngBounds bounds = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(), getAAAMapsController().getMapCameraBounds().getNearRight());
                markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem,bounds);
            }
        }// Else, update the POI of the existing item
        else {
            MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poi.getId(), poi.getType());
            Poi poiCopy = markerPoiItem.getPoi();
            // Only a stored MyPlace takes the incoming POI as its inner data; otherwise the stored
            // POI stays as it was and only its marker is rebuilt.
            if (poiCopy instanceof MyPlace) {
                ((MyPlace) poiCopy).setPoi(poi);
            }
            // Do not create a new poi item, just rebuild its marker
            if (markerPoiItem.getMarker() != null) {
                // The old marker is removed first so the map does not show two markers for one
                // item.
                markerPoiItem.getMarker().remove();
                markerPoiItem.setMarker(addPoiMarker(poiCopy));
            } else {
                markerPoiItem.setMarker(addPoiMarker(poiCopy));
            }
        }
    }

    /**
     * Returns null when the POI has no categories or the categories repo gives no icon; callers
     * must allow for a null marker.
     */
    public synchronized Marker addPoiMarker(Poi poi) {
        Marker marker = null;
        if (poi.getCategories().size() > 0) {
            boolean dontShowMyPlaceBadge = getAAAMapsController().getAaaMapsApplicationContext().dontShowMyPlaceBadge();
            BitmapDescriptor bitmapDescriptor = null;
            List<String> categories = poi.getCategories();

            // The two calls differ only in the flag passed after dontShowMyPlaceBadge: true for a
            // MyPlace, false otherwise.
            if (poi instanceof MyPlace) {
                bitmapDescriptor = mapCategoriesRepo.getMapIcon(categories, poi.getFeatureType(), poi.getDiscounts().size() > 0, dontShowMyPlaceBadge, true, poi.isCANADAPoi());
            } else {
                bitmapDescriptor = mapCategoriesRepo.getMapIcon(categories, poi.getFeatureType(), poi.getDiscounts().size() > 0, dontShowMyPlaceBadge, false, poi.isCANADAPoi());
            }
            if (bitmapDescriptor != null) {
                MarkerOptions options = new MarkerOptions();
                options.title(poi.getName());
                // The title carries the POI name and the snippet its id.
                options.snippet(poi.getId());
                options.icon(bitmapDescriptor);
                options.position(poi.getLatLng());
                marker = getAAAMapsController().addMarker(options);
            }
        }
        return marker;
    }

    /**
     * The marker-count listener callbacks are empty here, so count results and failures are
     * ignored.
     */
    @Override
    public void failure(Request request, IOException e) {

    }

    @Override
    public void success(PoiCountResponse poiCountResponse) {

    }

    @Override
    public void failure(String error) {

    }

    @Override
    public void onClose(boolean fromOnStop) {
        // Undoes the registration made in onInitMap.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);

    }

    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float distanceInMeters, boolean showPlusIndicatorToLowerIds) {
        ItemDistance itemDistance = null;
        try {
            // A NullPointerException, for example when markerPoiItems is still null because
            // onInitMap has not run, is caught, and null is returned.
            itemDistance = markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(latLng, distanceInMeters, showPlusIndicatorToLowerIds, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return itemDistance;
    }

    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng LatLng, Float distanceInMeters, String itemTypeMarkerSelected) {
        // Returns null unless a controller and fragment view exist and the activity is attached.
        return getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached() ?
                markerPoiItems.getMarkerPoiItemsRepo().getBubbleViewBuilder(getAAAMapsController().getAaaMapsApplicationContext(), LatLng, distanceInMeters, false)
                : null;
    }

    @Override
    public void onMyPlacesChanged(LatLng latLng, String id, String type, MyPlaceAction action, String geocodedLocationAddress) {
        // Changes with a null id, or arriving while the view is detached, are ignored.
        if (getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached() && id != null) {
            MarkerPoiItem markerpoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(id, type);
            if (markerpoiItem != null) {
                if (markerpoiItem.getMarker() != null) {
                    markerpoiItem.getMarker().remove();
                }
                // The marker is rebuilt from the stored POI; if addPoiMarker gives null, the item
                // is left with no marker.
                markerpoiItem.setMarker(addPoiMarker(markerpoiItem.getPoi()));

                // Requeries the closest item at the changed point with a 5.0 radius, as onInitMap
                // does.
                getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0F);
            }
        }
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaceItems) {
        // All My Places items are cleared first, and then each place in the new list is added
        // again through addMapMarker.
        markerPoiItems.getMarkerPoiItemsRepo().clearMyPlacesMarkerPoiItems();
        for (Poi myPlace : myPlaceItems) {
            addMapMarker(myPlace);
        }
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers() {
        // Hidden markers are not excluded for this manager.
        return false;
    }

    @Override
    public void loadBlankPois() {

    }

    @Override
    public void onMapSubMarkerManagerMessage(String message) {

    }

    @Override
    public void onMapSubMarkerManagerLoadComplete(String managerName) {

    }

    @Override
    public void onDroppedPin(GeocodedLocation location) {

    }

    @Override
    public void onZoomedOutAreaSearch() {

    }

    @Override
    public void firstLoadComplete() {

    }

    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {

        // The place is added through addMapMarker, and the closest item at its position is queried
        // afterwards.
        addMapMarker(myPlace);
        getAAAMapsController().queryMapManagers(AAAMapsController.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0F);
    }

    /**
     * Builds the box from the smallest and largest latitude and longitude of the listed items that
     * have positions; for (10, 20) and (12, 18) it spans (10, 18) to (12, 20).
     */
    public LatLngBounds getPoiBounds() {
        List<MarkerPoiItem> markerPoiItemssotted = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, true);

        Double minLat = null;
        Double minLng = null;
        Double maxLat = null;
        Double maxLng = null;

        LatLngBounds bounds = null;

        for (MarkerPoiItem markerPoiItem : markerPoiItemssotted) {
            if (markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng() != null) {
                LatLng latlng = markerPoiItem.getPoi().getLatLng();
                if (minLat == null) {
                    minLat = latlng.latitude;
                } else if (latlng.latitude < minLat) {
                    minLat = latlng.latitude;
                }
                if (minLng == null) {
                    minLng = latlng.longitude;
                } else if (latlng.longitude < minLng) {
                    minLng = latlng.longitude;
                }
                if (maxLat == null) {
                    maxLat = latlng.latitude;
                } else if (latlng.latitude > maxLat) {
                    maxLat = latlng.latitude;
                }

                if (maxLng == null) {
                    maxLng = latlng.longitude;
                } else if (latlng.longitude > maxLng) {
                    maxLng = latlng.longitude;
                }
            }

            // The box is rebuilt on every pass, and the last pass covers all positions seen; an
            // empty list, or one with no positions, gives null.
            if (minLat != null && minLng != null && maxLat != null && maxLng != null) {
                LatLng nearLeft = null;
                LatLng farRight = null;
                nearLeft = new LatLng(minLat, minLng);
                farRight = new LatLng(maxLat, maxLng);
                LatLngBounds.Builder builder = LatLngBounds.builder().include(nearLeft);
                builder.include(farRight);
                bounds = builder.build();
            } else {
                bounds = null;
            }
        }

        return bounds;
    }


}
