/*
 * Draws travel-guide POIs already stored in a shared marker repo as map markers, frames the camera
 * on them, and can jump to one pending POI when the map opens. onInitMap must run first: it
 * fetches the marker-items manager and the category repo that every later method uses, redraws
 * each stored POI through addMapMarker, and registers for "MY_PLACES_CHANGED" broadcasts until
 * onClose. addMapMarker decides whether to add, replace or refresh a repo entry, and addPoiMarker
 * picks the icon and places the marker through the controller. My Places callbacks redraw matching
 * markers so their icons follow saved-place changes.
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

public class MapTravelGuidesPoiManagerV2 extends MapManagerV2 implements
		MapPoiApiCalls.MarkerCountResultListener,
		MyPlacesSaveUnsaveDialogFragmentListenerV2 {

	String TAG = "MapDriveTripsV2";
	/**
	 * Set in onInitMap; each method reads its repo, so none of them works before onInitMap has
	 * run.
	 */
	private TravelGuideMapMarkerPoiItemsManagerV2 markerPoiItems;
	/**
	 * Supplies category icons and bitmaps for addPoiMarker; also set in onInitMap.
	 */
	IMapCategoriesRepo mapCategoriesRepo;
	private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
	private IntentFilter myPlacesChangedIntentFilter;

	/**
	 * Only links the receiver to this manager so its My Places callbacks land here; registration
	 * waits until onInitMap and is undone in onClose.
	 */
	public MapTravelGuidesPoiManagerV2() {

		myPlacesChangedBroadcastReceiver
				.setMyPlacesSaveUnsaveDialogFragmentListener(this);
		myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");

	}

	@Override
	public void onInitMap(Object object) {

		// The manager is looked up by this class's simple name, so it must be stored in the
		// application context under that key.
		markerPoiItems = (TravelGuideMapMarkerPoiItemsManagerV2) getAAAMapsController()
				.getAaaMapsApplicationContext().getMarkerPoiItemsManager(
						TravelGuideMapMarkerPoiItemsManagerV2.class
								.getSimpleName());
		mapCategoriesRepo = getAAAMapsController().getAaaMapsApplicationContext().getIMapCategoriesRepo();

		// Each stored POI goes through addMapMarker; when the repo already holds that POI, it
		// rebuilds the marker instead of adding a second entry.
		List<MarkerPoiItem> markerPoiItemList = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, false);
		for (MarkerPoiItem markerPoiItem : markerPoiItemList) {
			addMapMarker(markerPoiItem.getPoi());
		}

		LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);

		// The padding is given in dp and converted to pixels for the bounds zoom.
		int padding = GlobalUtilities.getPixelsFromDp(context, AAAMapsFragmentChildV2.poiExtendsPadding);
		getAAAMapsController().zoomToLatLngBounds(markerPoiItems.getPoiBounds(context), padding, false);

		// A pending POI is focused only when both its id and its type are set.
		String id = markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickId();
		String type =  markerPoiItems.getMarkerPoiItemsRepo().getPendingPoiClickType();
		if( id != null && type != null) {

			MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(id, type);
			if(markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng() != null){

				final LatLng latLng = markerPoiItem.getPoi().getLatLng();

				// Looks for the closest item at the POI's position with 5.0f as the distance
				// argument. The camera move is posted 500 ms later, so it runs after the bounds
				// zoom issued above.
				getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM,
						latLng, 5.0f);

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getAAAMapsController().moveToLatLngZoom(latLng, LastMapStateRepo.MAP_IT_ZOOM_LEVEL, true);
					}
				}, 500);

			}

			//clear out this data now that we have navigated to the correct poi
			markerPoiItems.getMarkerPoiItemsRepo().setPendingPoiClickIdType(null, null);
		}
	}

	@Override
	protected boolean shouldexcludeHiddenMarkers() {
		return false;
	}

	/**
	 * Calls on this instance are synchronized, so two calls cannot interleave between the hasPoi
	 * check and the add. A new POI gets a new entry. A MyPlace that is already stored replaces its
	 * old entry and keeps the old tag. Any other stored POI keeps its entry and only has its
	 * marker redrawn.
	 */
	public synchronized void addMapMarker(Poi poi) {
		MarkerPoiItem markerPoiItem2;
		if(!markerPoiItems.getMarkerPoiItemsRepo().hasPoi(poi)){

			// When addPoiMarker returns null (no categories, icon or position), nothing is stored.
			Marker marker = addPoiMarker(poi, true);
			if (marker != null) {

				markerPoiItem2 = new MarkerPoiItem(marker, poi);
				// The entry is stored with the camera's current visible bounds, built from its
				// far-left and near-right corners.
				LatLngBounds latLngBound = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(), getAAAMapsController().getMapCameraBounds().getNearRight());
				markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem2, latLngBound);
			}
		} else {

			if(poi instanceof MyPlace) {

				MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().removeMarkerPoiItem(poi.getId(), poi.getType());
				Poi existingPoi = markerPoiItem.getPoi();
				// When the stored POI was not a MyPlace, the MyPlace wraps it, so the base POI's
				// details are kept.
				if(!(existingPoi instanceof  MyPlace)) {
					((MyPlace) poi).setPoi(existingPoi);

				}

				Marker marker = addPoiMarker(poi, true);
				if (marker != null) {
					markerPoiItem2 = new MarkerPoiItem(marker, poi);
					markerPoiItem2.setTag(markerPoiItem.getTag());
					LatLngBounds latLngBound = GlobalUtilities.getLatLngBounds(getAAAMapsController().getMapCameraBounds().getFarLeft(), getAAAMapsController().getMapCameraBounds().getNearRight());
					markerPoiItems.getMarkerPoiItemsRepo().addMarkerPoiItem(markerPoiItem2, latLngBound);
				}

			} else {

				MarkerPoiItem markerPoiItem = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poi.getId(), poi.getType());
				Poi existingPoi = markerPoiItem.getPoi();
				// When the stored POI is a MyPlace, only its wrapped POI is refreshed, so the
				// marker is still drawn as a saved place.
				if(existingPoi instanceof MyPlace) {
					((MyPlace) existingPoi).setPoi(poi);
				}

				// The old marker is removed before the new one is drawn from existingPoi, so the
				// item keeps one marker.
				Marker marker = markerPoiItem.getMarker();
				if (marker != null) {
					marker.remove();
					markerPoiItem.setMarker(addPoiMarker(existingPoi, true));
				} else {
					markerPoiItem.setMarker(addPoiMarker(existingPoi, true));
				}
			}
		}

	}

	/**
	 * Returns null when the POI has no categories, or when no icon or position is found. A MyPlace
	 * with an active category is drawn with that category only. A MyPlace without one uses all of
	 * its categories. Other POIs are stylized or get a blank icon. Example: a POI with the FUEL
	 * category and type "EVCS" is drawn with the CHARGING_STATION icon instead.
	 */
	public Marker addPoiMarker(Poi poi, boolean shouldStylizeMapMarkers) {

		Marker marker = null;

		// POIs with no categories return null without logging.
		if (poi.getCategories().size() > 0) {


			List<String> categoryList = poi.getCategories();

			BitmapDescriptor bitmapDescriptor = null;
			CategoryIcon categoryIcon = null;


			boolean dontShowMyPlaceBadge = getAAAMapsController()
					.getAaaMapsApplicationContext()
					.dontShowMyPlaceBadge();

			if (poi instanceof MyPlace) {

				String activeCat = ((MyPlace) poi).getActiveCat();

				if (activeCat != null) {

					boolean isElectric = false;
					String poiType = poi.getType();
					if (poiType != null) {
						// Both conditions must hold: the FUEL category and the exact type "EVCS".
						if( poi.getCategories().contains(AAAMapsCategories.FUEL.code)  &&
								"EVCS".equals(poiType)){
							isElectric = true;
						}
					}

					if (isElectric) {
						List<String> electricCategoryList = new LinkedList<>();
						electricCategoryList.add(AAAMapsCategories.CHARGING_STATION.code);
						categoryIcon = mapCategoriesRepo.getCategoryIcon(
								electricCategoryList,
								poi.getFeatureType(),
								poi.getDiscounts().size() > 0,
								true,
								dontShowMyPlaceBadge,
								poi.isCANADAPoi(),
								true
						);

						bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);

					} else {
						// Only the active category is passed, so a saved place shows the icon of
						// the category it was saved under.
						List<String> activeCatList = new ArrayList<>(1);
						activeCatList.add(activeCat);
						categoryIcon = mapCategoriesRepo.getCategoryIcon(
								activeCatList,
								poi.getFeatureType(),
								poi.getDiscounts().size() > 0,
								true,
								dontShowMyPlaceBadge,
								poi.isCANADAPoi(),
								true);

						bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
					}


				}
				else {

					// A MyPlace with no active category is drawn from its full category list.
					categoryIcon = mapCategoriesRepo
							.getCategoryIcon(categoryList,
									poi.getFeatureType(),
									poi.getDiscounts().size() > 0, true,
									dontShowMyPlaceBadge,
									poi.isCANADAPoi(),
									true);


					bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
				}

			} else {

				if (shouldStylizeMapMarkers) {

					boolean isElectric = false;

					String poiType = poi.getType();
					if (poiType != null) {
						if( poi.getCategories().contains(AAAMapsCategories.FUEL.code)  &&
								"EVCS".equals(poi.getType())){
							isElectric = true;
						}
					}

					if (isElectric) {
						List<String> electricCategoryList = new LinkedList<>();
						electricCategoryList.add(AAAMapsCategories.CHARGING_STATION.code);
						categoryIcon = mapCategoriesRepo.getCategoryIcon(
								electricCategoryList,
								poi.getFeatureType(),
								poi.getDiscounts().size() > 0,
								poi instanceof MyPlace,
								dontShowMyPlaceBadge,
								poi.isCANADAPoi(),
								shouldStylizeMapMarkers
						);

						bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
					} else {
						categoryIcon = mapCategoriesRepo
								.getCategoryIcon(categoryList,
										poi.getFeatureType(),
										poi.getDiscounts().size() > 0,
										poi instanceof MyPlace,
										dontShowMyPlaceBadge,
										poi.isCANADAPoi(),
										shouldStylizeMapMarkers);


						bitmapDescriptor = mapCategoriesRepo.getMapIcon(categoryIcon);
					}
				} else {


					// Unstyled POIs get the blank descriptor; categoryIcon stays null, so the
					// marker keeps the default anchor.
					bitmapDescriptor = mapCategoriesRepo
							.getMapBlankBitmapDescriptor();

				}
			}


			LatLng latLng = poi.getLatLng();
			if (bitmapDescriptor != null && latLng != null) {
				MarkerOptions options = new MarkerOptions();
				options.title(poi.getName());
				// The snippet carries the POI id rather than display text.
				options.snippet(poi.getId());
				options.icon(bitmapDescriptor);
				options.position(latLng);

				// Centered icons are anchored at their middle; all other icons keep the Maps
				// default anchor at bottom-center.
				if (categoryIcon != null && categoryIcon.getOffsetType() == BusinessCard.OFFSET_TYPE.CENTERED) {
					options.anchor(0.5f, 0.5f);
				}

				marker = getAAAMapsController().addMarker(options);

			} else {
				// Reached when no icon or no position is found; the method then returns null.
				Log.e(TAG, "Failed adding a marker on the map with no icon: ["+bitmapDescriptor+"] or no lat and long: ["+latLng+"], that belongs to poi with id=" + poi.getId());
			}
		}
		return marker;
	}

	@Override
	public void onClose(boolean closingAll) {
		// Pairs with the registration in onInitMap.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
	}

	@Override
	public ItemDistance getClosestDistanceToLatLng(LatLng latLng, Float minDistance, boolean shouldDoSpecificCategory) {
		ItemDistance itemDistance;
		// If the lookup throws a NullPointerException, the result is null instead.
		try {
			//just try this, its possible our repo is empty?
			itemDistance = markerPoiItems.getMarkerPoiItemsRepo().getClosestDistanceToLatLng(latLng, minDistance, shouldDoSpecificCategory, false);
		}catch (NullPointerException e){
			e.printStackTrace();
			itemDistance = null;
		}
		return itemDistance;
	}

	@Override
	public ViewBuilder getMapBubbleViewBuilder(LatLng latLng, Float minDistance, String category) {
		ViewBuilder contentViewBuilder = null;

		// The bubble is built only while the controller and fragment view exist and the activity
		// is attached; otherwise the result is null.
		if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached()) {
			contentViewBuilder = markerPoiItems.getMarkerPoiItemsRepo().getBubbleViewBuilder(getAAAMapsController().getAaaMapsApplicationContext(), latLng, minDistance, false);
		}
		return contentViewBuilder;
	}

	/**
	 * This callback and the ones below do nothing, because the markers here come only from the
	 * repo.
	 */
	@Override
	public void onMapSubMarkerManagerLoadComplete(String tag) {

	}

	@Override
	public void onMapSubMarkerManagerMessage(String message) {

	}

	@Override
	public void onDroppedPin(GeocodedLocation geocodedLocation) {

	}

	@Override
	public void firstLoadComplete() {

	}

	@Override
	public void loadBlankPois() {

	}
	@Override
	public void success(final PoiCountResponse poiCountResponseTmp) {
	}

	@Override
	public void failure(final Request request, final IOException e) {
	}

	@Override
	public void failure(String mLocation) {
	}

	@Override
	public void onMyPlacesChanged(LatLng latLng, String poiId, String type, MyPlaceAction action, String fullAddress, String addTo){

		// Changes are ignored while the view is detached, or when the id or type is missing.
		if(getAAAMapsController() == null || getAAAMapsController().getFragmentView()==null || !getAAAMapsController().getFragmentView().isActivityAttached()
				|| poiId == null || type == null) {
			return;
		}

		// Only POIs already on this map are redrawn. The old marker is removed first, then redrawn
		// from the stored POI so its icon matches the new saved state.
		MarkerPoiItem mpi = markerPoiItems.getMarkerPoiItemsRepo().getMarkerPoiItem(poiId, type);
		if(mpi != null) {
			Marker m = mpi.getMarker();
			if (m != null) {
				m.remove();
			}
			mpi.setMarker(addPoiMarker(mpi.getPoi(), true));
			getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM,
					latLng, 5.0f);
		}
	}

	@Override
	public void onMyPlacesChanged(List<MyPlace> myPlaces) {
		// Matches each MyPlace to stored items by id alone, from a snapshot taken before any
		// redraw. addMapMarker runs once for each matching item. MyPlaces not shown on this map
		// are skipped.
		List<MarkerPoiItem> markerPoiItemList = markerPoiItems.getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, false);
		for(MyPlace myPlace: myPlaces){
			if(myPlace != null && myPlace.getId() != null) {
				for (MarkerPoiItem markerPoiItem : markerPoiItemList) {
					if (markerPoiItem != null && markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getId().equals(myPlace.getId())) {
						addMapMarker(myPlace);
					}
				}
			}
		}
	}
	@Override
	public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace myPlace) {
		// Adds or redraws the saved place, then looks for the closest item at the given position.
		addMapMarker(myPlace);
		getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM,
				latLng, 5.0f);
	}
}
