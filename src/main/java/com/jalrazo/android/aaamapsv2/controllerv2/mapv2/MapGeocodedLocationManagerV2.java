/*
 * Tracks a single dropped-pin marker on the map and keeps its saved copy in DroppedPinRepo in
 * step. onInitMap registers for local MY_PLACES_CHANGED broadcasts and redraws the last saved pin,
 * and onDroppedPin replaces the pin and saves the new location. clearDroppedPin removes the pin
 * from both map and repo. onClose unregisters the receiver and removes the marker but keeps the
 * repo copy, so the next init restores it. A place saved within 1 m of the pin clears it, and
 * setAAAMapsController must run first, since loading the pin needs both repositories.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.map.MapGeocodedLocationManager;
import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.repository.droppedpin.DroppedPinRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapGeocodedLocationManagerV2 extends MapManagerV2 implements MyPlacesSaveUnsaveDialogFragmentListenerV2
{
    private DroppedPinRepo droppedPinRepo;
    private IMapCategoriesRepo mapCategoriesRepo;

    /**
     * Created once in the constructor with this manager as its listener, so onInitMap and onClose
     * register and unregister the same instance.
     */
    private final MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver;

    private GeocodedLocationMarker currentDroppedPin;

    /**
     * Pairs a pin's location with its marker. A null geocodedLocation marks the pin as cleared
     * even while the holder object remains, and the distance, card and save paths all test that
     * field.
     */
    private static class GeocodedLocationMarker
    {
        GeocodedLocation geocodedLocation;
        Marker marker;
    }

    public MapGeocodedLocationManagerV2()
    {
        super();
        myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
        myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
    }

    @Override
    public void setAAAMapsController(AAAMapsControllerV2 aaaMapsController)
    {
        super.setAAAMapsController(aaaMapsController);
        droppedPinRepo = aaaMapsController.getAaaMapsApplicationContext().getDroppedPinRepo();
        mapCategoriesRepo = aaaMapsController.getMapCategoriesRepo();
    }

    @Override
    public void onInitMap(Object googleMap)
    {
        IntentFilter filter = new IntentFilter("MY_PLACES_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, filter);
        loadLastDroppedPin();
    }

    /**
     * Restores the saved pin, if any, without writing it back to the repo; the marker stays null
     * if addGeocodedLocationMarker cannot add one.
     */
    private void loadLastDroppedPin()
    {
        GeocodedLocation gl = droppedPinRepo.loadLastDroppedPin();
        if(gl != null)
        {
            currentDroppedPin = new GeocodedLocationMarker();
            currentDroppedPin.geocodedLocation = gl;
            currentDroppedPin.marker = addGeocodedLocationMarker(gl);
        }
    }

    @Override
    protected boolean shouldexcludeHiddenMarkers()
    {
        return false;
    }

    @Override
    public void loadBlankPois() {}

    @Override
    public void onMapSubMarkerManagerMessage(String message) {}

    @Override
    public void onMapSubMarkerManagerLoadComplete(String type)
    {

    }

    @Override
    public void firstLoadComplete() {}

    @Override
    public void clearDroppedPin()
    {
        removeCurrentDroppedPinMarker(true);
    }

    /**
     * Passing false keeps the saved pin in the repo, so the next onInitMap redraws it.
     */
    @Override
    public void onClose(boolean rebuild)
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
        removeCurrentDroppedPinMarker(false);
    }

    private void persistCurrentPin()
    {
        if(currentDroppedPin != null && currentDroppedPin.geocodedLocation != null)
        {
            droppedPinRepo.saveDroppedPin(currentDroppedPin.geocodedLocation);
        }
    }

    /**
     * Clears the previous pin from map and repo first, then adds and saves the new one; with a
     * null location the old pin is only cleared, and persistCurrentPin saves nothing.
     */
    @Override
    public void onDroppedPin(GeocodedLocation geocodedLocation)
    {
        removeCurrentDroppedPinMarker(true);
        if(geocodedLocation != null)
        {
            currentDroppedPin = new GeocodedLocationMarker();
            currentDroppedPin.geocodedLocation = geocodedLocation;
            currentDroppedPin.marker = addGeocodedLocationMarker(geocodedLocation);
        }

        persistCurrentPin();
    }

    /**
     * Does nothing unless a marker exists. Otherwise it removes the marker, nulls the location so
     * later lookups treat the pin as gone, and drops the repo copy only when asked.
     */
    private void removeCurrentDroppedPinMarker(boolean removeFromRepo)
    {
        if(currentDroppedPin != null && currentDroppedPin.marker != null)
        {
            currentDroppedPin.marker.remove();
            currentDroppedPin.geocodedLocation = null;

            if(removeFromRepo)
            {
                droppedPinRepo.removeLastDroppedPin();
            }
        }
    }

    /**
     * Measures from the marker's position rather than from the stored coordinates. The distance is
     * kept only if it is above -1 and at most maxDistance, inclusive; e.g. maxDistance 1 keeps 1.0
     * and drops 1.2.
     */
    @Override
    public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float maxDistance, boolean preCalculateAll)
    {
        Float distance = null;

        if(currentDroppedPin != null && currentDroppedPin.geocodedLocation != null)
        {
            distance = GlobalUtilities.getDistanceBetweenPoint(currentDroppedPin.marker.getPosition(), latLng, DistanceUnits.METERS);
            if(!(distance > -1f && distance <= maxDistance))
            {
                distance = null;
            }
        }

        // The result is labelled with the simple name of MapGeocodedLocationManager.
        return new ItemDistance(distance, MapGeocodedLocationManager.class.getSimpleName());
    }

    /**
     * Builds the card for the current pin whenever one exists and the view is attached, whatever
     * latLng or maxDistance is; otherwise returns null.
     */
    @Override
    public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float maxDistance, String tag)
    {
        SearchLocationCardViewBuilder vb = null;

        if(currentDroppedPin != null
                && currentDroppedPin.geocodedLocation != null)
        {
            if(getAAAMapsController() != null
                    && getAAAMapsController().getFragmentView() != null
                    && getAAAMapsController().getFragmentView().isActivityAttached())
            {
                AAAMapsApplicationContext application = getAAAMapsController().getAaaMapsApplicationContext();
                vb = new SearchLocationCardViewBuilder(application, currentDroppedPin.geocodedLocation, null);

                // The ADDRESS map icon, when the categories repo has one, supplies the card's
                // offset type and its selected-state bitmap.
                CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());

                if (categoryIcon != null)
                {
                    vb.setOffsetType(categoryIcon.getOffsetType());
                    vb.setBitmap(mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected()));
                }

                vb.setViewParent(null)
                        .setConvertView(null)
                        .setBtnBottomLeft2TextResId(R.string.route)
                        .setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
                        .setBtnBottomMiddleTextResId(R.string.clear)
                        .setBtnBottomRightTextResId(R.string.save)
                        .setBackGroundColorResId(R.color.white);


                vb.setTag(currentDroppedPin.geocodedLocation);
            }
        }

        return vb;
    }

    /**
     * Returns null if the location lacks coordinates or the fragment view is not attached;
     * otherwise adds a marker with the ADDRESS icon at the parsed coordinates. Double.parseDouble
     * throws NumberFormatException for text that is not a number.
     */
    public Marker addGeocodedLocationMarker(GeocodedLocation gl)
    {
        Marker marker = null;
        if(gl != null && gl.getLat() != null && gl.getLng() != null)
        {
            AAAMapsControllerV2 aaaMapsControllerV2 = getAAAMapsController();

            if (aaaMapsControllerV2 != null && aaaMapsControllerV2.getFragmentView() != null && aaaMapsControllerV2.getFragmentView().isActivityAttached())
            {
                CategoryIcon catIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());

                BitmapDescriptor bitmapDescriptor = mapCategoriesRepo.getMapIcon(catIcon);

                MarkerOptions mo = new MarkerOptions();
                mo.icon(bitmapDescriptor);
                mo.position(new LatLng(Double.parseDouble(gl.getLat()), Double.parseDouble(gl.getLng())));
                // CENTERED icons are anchored at their middle; other icons keep the default anchor
                // at the bottom center of the image.
                if (catIcon != null && catIcon.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED)
                {
                    mo.anchor(0.5f, 0.5f);
                }

                mo.zIndex(1);
                marker = aaaMapsControllerV2.addMarker(mo);
            }
        }
        return marker;
    }

    /**
     * The 1 m limit means only a change at the pin's spot clears it; e.g. a place 0.5 m away
     * removes the pin and its saved copy, while one 3 m away leaves it.
     */
    @Override
    public void onMyPlacesChanged(LatLng latLng, String name, String address, MyPlaceAction myPlaceAction, String custom1, String custom2)
    {
        ItemDistance itemDistance = getClosestDistanceToLatLng(latLng, 1f, false);
        if(itemDistance != null && itemDistance.getDistance() != null)
        {
            removeCurrentDroppedPinMarker(true);
        }
    }

    @Override
    public void onMyPlacesChanged(List<MyPlace> myPlaceList)
    {
        //DO NOT DO Anything here
    }

    /**
     * Uses the same 1 m test as onMyPlacesChanged: a place added within 1 m of the pin clears it
     * from map and repo.
     */
    @Override
    public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace)
    {
        ItemDistance itemDistance = getClosestDistanceToLatLng(latLng, 1f, false);
        if(itemDistance != null && itemDistance.getDistance() != null)
        {
            removeCurrentDroppedPinMarker(true);
        }
    }

}
