/*
 * Keeps a single dropped pin on the map: it draws a marker for the pin, saves it through
 * DroppedPinRepo, restores the last saved pin when the map starts, and removes it when it is
 * cleared, when the manager closes, or when a My Places change falls within one metre of it.
 * setAAAMapsController must run before onInitMap, because it sets the context, the pin repository
 * and the category repository that onInitMap and marker drawing use. onInitMap registers a local
 * broadcast receiver for "MY_PLACES_CHANGED", and onClose unregisters it. The manager also answers
 * distance queries against the pin and builds its map bubble card with route, clear and save
 * buttons, while its other MapManager callbacks do nothing.
 */
package com.jalrazo.android.aaamaps.controller.map;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.myplaces.MyPlacesSaveUnsaveDialogFragmentListener;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapGeocodedLocationManager extends MapManager implements MyPlacesSaveUnsaveDialogFragmentListener
{
	/**
	 * Created with the instance; the constructor passes this manager to it as its listener, so it
	 * must exist before the constructor body runs.
	 */
	private final MyPlacesChangedBroadcastReceiver myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiver();
	/**
	 * Holds at most one pin. It stays null until a pin is dropped or restored; after removal the
	 * holder is kept but its geocodedLocation is null, and that null is what the other methods
	 * test to treat the pin as absent.
	 */
	private GeocodedLocationMarker currentDroppedPin;
	private IMapCategoriesRepo mapCategoriesRepo;
	private DroppedPinRepo droppedPinRepo;

	public MapGeocodedLocationManager()
	{
		myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
	}

	@Override
	public void setAAAMapsController(AAAMapsController aaaMapsController)
	{
		// The super call comes first because it stores the controller and sets the context from
		// the fragment view; the two repositories are then read from that controller.
		super.setAAAMapsController(aaaMapsController);
		droppedPinRepo = aaaMapsController.getAaaMapsApplicationContext().getDroppedPinRepo();
		mapCategoriesRepo = aaaMapsController.getMapCategoriesRepo();
	}

	@Override
	public void firstLoadComplete()
	{

	}

	@Override
	protected boolean shouldexcludeHiddenMarkers()
	{
		return false;
	}

	@Override
	public void loadBlankPois()
	{

	}

	@Override
	public void onMapSubMarkerManagerLoadComplete(String mySubMarkerType)
	{

	}

	@Override
	public void onMapSubMarkerManagerMessage(String subMarkerManagerMessage)
	{

	}

	@Override
	public void onZoomedOutAreaSearch()
	{

	}

	@Override
	public void onInitMap(Object map)
	{
		IntentFilter mMyPlacesChangedFilter = new IntentFilter("MY_PLACES_CHANGED");
		// Uses the context set in setAAAMapsController; if that call has not happened yet, context
		// is null here.
		LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, mMyPlacesChangedFilter);
		loadLastDroppedPin();
	}

	private void loadLastDroppedPin()
	{
		// A null result means no pin was saved, and nothing is drawn.
		GeocodedLocation lastDroppedPin = droppedPinRepo.loadLastDroppedPin();
		if(lastDroppedPin != null)
		{
			currentDroppedPin = new GeocodedLocationMarker();
			currentDroppedPin.geocodedLocation = lastDroppedPin;
			// The marker can be null when the location has no coordinates or the view's activity
			// is not attached, leaving a holder with a location but no marker.
			currentDroppedPin.marker = addGeocodedLocationMarker(lastDroppedPin);
		}
	}

	@Override
	public void clearDroppedPin()
	{
		// Passing true also deletes the saved pin from the repository, unlike onClose.
		removeCurrentDroppedPinMarker(true);
	}

	@Override
	public void onClose(boolean returnToPreviousWindow)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
		// Passing false removes only the marker and keeps the saved pin, so loadLastDroppedPin can
		// restore it at the next onInitMap.
		removeCurrentDroppedPinMarker(false);
	}

	private void persistCurrentPin()
	{
		if(currentDroppedPin != null && currentDroppedPin.geocodedLocation != null)
		{
			droppedPinRepo.saveDroppedPin(currentDroppedPin.geocodedLocation);
		}
	}

	@Override
	public void onDroppedPin(GeocodedLocation geocodedLocation)
	{
		// Any previous pin is removed and deleted from the repository before the new one is
		// created; for a null argument the old pin is just cleared, and persistCurrentPin then
		// finds no location and saves nothing.
		removeCurrentDroppedPinMarker(true);
		if(geocodedLocation != null)
		{
			currentDroppedPin = new GeocodedLocationMarker();
			currentDroppedPin.geocodedLocation = geocodedLocation;
			currentDroppedPin.marker = addGeocodedLocationMarker(geocodedLocation);
		}
		persistCurrentPin();
	}

	private void removeCurrentDroppedPinMarker(boolean clearPin)
	{
		// Acts only when a marker exists: it removes the marker from the map and nulls the
		// location, and it also deletes the saved pin only when clearPin is true.
		if(currentDroppedPin != null && currentDroppedPin.marker != null)
		{
			currentDroppedPin.marker.remove();
			currentDroppedPin.geocodedLocation = null;
			if(clearPin)
			{
				droppedPinRepo.removeLastDroppedPin();
			}
		}
	}

	@Override
	public ItemDistance getClosestDistanceToLatLng(LatLng searchCenter, Float proximityMeters, boolean includePartialPoisInDistance)
	{
		// Stays null when there is no pin or it is out of range; the ItemDistance is labelled with
		// this class's simple name.
		Float closest = null;

		if(currentDroppedPin != null && currentDroppedPin.geocodedLocation != null)
		{
			float distance = GlobalUtilities.getDistanceBetweenPoint(currentDroppedPin.marker.getPosition(), searchCenter, DistanceUnits.METERS);
			// A result of -1 or less is rejected. For example, with proximityMeters 1.0, a pin 0.6
			// m from searchCenter gives 0.6, and a pin 1.5 m away gives null.
			if(distance > -1 && distance <= proximityMeters)
			{
				closest = distance;
			}
		}
		return new ItemDistance(closest, MapGeocodedLocationManager.class.getSimpleName());
	}

	@Override
	public ViewBuilder getMapBubbleViewBuilder(LatLng bsLatLon, Float searchRadius, String currentMInutesText)
	{
		// Returns null when there is no pin or the fragment view's activity is not attached.
		SearchLocationCardViewBuilder mapBubbleBusinessCardViewBuilder = null;

		if(currentDroppedPin != null && currentDroppedPin.geocodedLocation != null)
		{
			if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
			{
				AAAMapsApplicationContext aaaMapsApplicationContext = getAAAMapsController().getAaaMapsApplicationContext();
				mapBubbleBusinessCardViewBuilder = new SearchLocationCardViewBuilder(aaaMapsApplicationContext, currentDroppedPin.geocodedLocation, null);

				// The "ADDRESS" map POI icon supplies the offset type and the selected bitmap; if
				// it is missing, the builder keeps its own defaults.
				CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
				if(categoryIcon != null)
				{
					mapBubbleBusinessCardViewBuilder.setOffsetType(categoryIcon.getOffsetType());
					mapBubbleBusinessCardViewBuilder.setBitmap(mapCategoriesRepo.getBitmapResource(categoryIcon.getIconResSelected()));
				}

				// Configures the card's colours and its three bottom buttons, labelled route,
				// clear and save.
				mapBubbleBusinessCardViewBuilder.setViewParent(null).setConvertView(null).setBtnBottomLeft2TextResId(R.string.route).setBackGroundButtonBarColorResId(R.color.aaa_light_gray).setBtnBottomMiddleTextResId(R.string.clear).setBtnBottomRightTextResId(R.string.save).setBackGroundColorResId(R.color.white);

				// Attaches the pin's GeocodedLocation to the builder as its tag.
				mapBubbleBusinessCardViewBuilder.setTag(currentDroppedPin.geocodedLocation);
			}
		}

		return mapBubbleBusinessCardViewBuilder;
	}

	public Marker addGeocodedLocationMarker(GeocodedLocation geocodedLocation)
	{
		Marker foundMarker = null;

		// Latitude and longitude are strings; Double.parseDouble below throws
		// NumberFormatException if either is not numeric.
		if(geocodedLocation != null && geocodedLocation.getLat() != null && geocodedLocation.getLng() != null)
		{
			AAAMapsController aaaMapsController = getAAAMapsController();
			if(aaaMapsController != null && aaaMapsController.getFragmentView() != null && aaaMapsController.getFragmentView().isActivityAttached())
			{
				CategoryIcon categoryIcon = mapCategoriesRepo.getCategoryIcon("ADDRESS", IconType.MAP_POI_ICON.name());
				BitmapDescriptor bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(bitmapDescriptor);
				markerOptions.position(new LatLng(Double.parseDouble(geocodedLocation.getLat()), Double.parseDouble(geocodedLocation.getLng())));
				// A CENTERED icon is anchored at its middle; otherwise MarkerOptions keeps its
				// default anchor at the bottom centre of the icon.
				if(categoryIcon != null && categoryIcon.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED)
				{
					markerOptions.anchor(0.5f, 0.5f);
				}

				// The marker is added through the controller, and the returned Marker is what
				// removeCurrentDroppedPinMarker later removes.
				foundMarker = aaaMapsController.addMarker(markerOptions);
			}
		}

		return foundMarker;
	}

	@Override
	public void onMyPlacesChanged(LatLng myPlacesItem, String ignore, String ignore2, MyPlaceAction action, String ignored)
	{
		// Any action counts. If the changed place lies within 1.0 m of the pin (0.4 m, say), the
		// pin is treated as the same place, removed and deleted from the repository; at 2 m the
		// distance is null and the pin stays.
		ItemDistance checkDroppedPinPlaceDistance = getClosestDistanceToLatLng(myPlacesItem, 1.0f, false);
		if(checkDroppedPinPlaceDistance != null && checkDroppedPinPlaceDistance.getDistance() != null)
		{
			removeCurrentDroppedPinMarker(true);
		}
	}

	@Override
	public void onMyPlacesChanged(List<MyPlace> myPlaceList)
	{

	}

	@Override
	public void onGeocodedLocationAddedToMyPlaces(LatLng myPlacesItem, MyPlace myPlace)
	{
		// Uses the same 1.0 m test: a location added to My Places on top of the pin replaces the
		// pin, which is removed and deleted from the repository.
		ItemDistance checkDroppedPinPlaceDistance = getClosestDistanceToLatLng(myPlacesItem, 1.0f, false);
		if(checkDroppedPinPlaceDistance != null && checkDroppedPinPlaceDistance.getDistance() != null)
		{
			removeCurrentDroppedPinMarker(true);
		}
	}

	/**
	 * Pairs the drawn map marker with the location it shows, so both can be cleared together.
	 */
	private static class GeocodedLocationMarker
	{
		Marker marker;
		GeocodedLocation geocodedLocation;
	}
}
