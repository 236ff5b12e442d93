/*
 * Base for managers that show points of interest, splitting the work between a marker sub-manager
 * (single POIs with cards) and a cluster sub-manager. Both are created in setAAAMapsController,
 * which also takes the shared marker-item store from the application context, so it must run
 * before any other call. Count requests go out through MapPoiApiCalls, and their results come back
 * through success/failure and on to the abstract poiCount hooks. A local receiver for
 * "MY_PLACES_CHANGED" is registered in onInitMap and unregistered in onClose, and its events
 * arrive in the onMyPlacesChanged and onGeocodedLocationAddedToMyPlaces overrides. On init, a
 * pending click location with pending categories is applied through a main-thread runnable;
 * otherwise the map is simply updated.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalrazo.android.aaamaps.controller.map.MyPlaceAction;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCountResponse;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.service.poi.MapPoiApiCalls;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesChangedBroadcastReceiverV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2.MyPlacesSaveUnsaveDialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.common.model.Club;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

abstract public class MapPoiBaseManagerV2 extends MapManagerV2 implements MapPoiApiCalls.MarkerCountResultListener, MyPlacesSaveUnsaveDialogFragmentListenerV2 {

	/**
	 * Shared store of marker POI items and of the pending click location and categories. It is
	 * assigned in setAAAMapsController and read by the runnable, onInitMap, onClose and the
	 * my-places callbacks.
	 */
	BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

	abstract protected void poiCountSuccess(PoiCountResponse response);

	abstract protected void poiCountFailure(Request request, IOException retrofitError);

	abstract protected void poiCountFailure(String errorMessage);

	abstract protected void updateMap(Object tag);

	/**
	 * Bound to the main looper, so the deferred location query and its retries run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MapPoiBaseManagerV2() {
		super();
		// The receiver field initializer runs before this constructor body, so the receiver is
		// already non-null here.
		myPlacesChangedBroadcastReceiver.setMyPlacesSaveUnsaveDialogFragmentListener(this);
		myPlacesChangedIntentFilter = new IntentFilter("MY_PLACES_CHANGED");
	}

	protected MapPoiSubMarkerManagerV2 mapPoiSubMarkerManager;

	protected MapPoiSubClusterManagerV2 mapPoiSubClusterManager;

	/**
	 * Set to true when a cluster tap starts a radius fetch. Nothing in this class sets it back to
	 * false.
	 */
	protected boolean wasLastClickAsyncPoiFetch = false;


	/**
	 * The code must be a String category, since a non-String value throws ClassCastException. A
	 * null code does nothing.
	 */
	protected void removePOIsWithCardsInRegionByCategory(Object refreshingCode) {
		if(refreshingCode !=null){
			String category=(String) refreshingCode;
			mapPoiSubMarkerManager.removePOIsWithCardsInRegionByCategory(category);
		}
	}

	// retries every 500 ms until the map view and the route manager are ready
	Runnable mapQueryStartLatLngLocation = new Runnable() {

		@Override
		public void run() {
			if(getAAAMapsController()==null || getAAAMapsController().getFragmentView() ==null || !getAAAMapsController().getFragmentView().isActivityAttached() ||! getAAAMapsController().isManagerLoaded(MapRouteManagerV2.class)) {
				handler.postDelayed(mapQueryStartLatLngLocation, 500L);
				return;
			}
			LatLng latLngClick = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
			String[] pendingCategoriesToOnlyOn = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();

			// Turning every category off before the loop leaves exactly the pending categories on.
			// The state check keeps a duplicate entry from toggling a category back off: for
			// {"A","A"}, the first pass turns A on and the second sees it on and skips it.
			getAAAMapsController().getMapCategoriesRepo().toggleAllCategoriesOff();

			if (pendingCategoriesToOnlyOn != null && pendingCategoriesToOnlyOn.length > 0) {
				for (String pendingCategory : pendingCategoriesToOnlyOn) {
					if (!getAAAMapsController().getMapCategoriesRepo().getCategoryState(pendingCategory)) {
						getAAAMapsController().getMapCategoriesRepo().toggleCategory(pendingCategory);
					}
				}
			}
			getAAAMapsController().moveToLatLngZoom(latLngClick, LastMapStateRepo.MAP_IT_ZOOM_LEVEL, false);
			updateMap(null);

			// Tells local listeners that the pending shared-location flow has finished.
			Intent intent = new Intent("SHARED_POI_COMPLETE");
			LocalBroadcastManager.getInstance(getAAAMapsController().getAaaMapsApplicationContext().getApplicationContext()).sendBroadcast(intent);

		}
	};

	/**
	 * The fetch runs only while at least one category is on. With none on, existing markers are
	 * left as they are, and only clearClustersFlag can clear clusters.
	 */
	protected void getPOIsWithCards(boolean clearClustersFlag, boolean dismissCurrentBusinessCardView, boolean fromSearch) {
		if (clearClustersFlag) {
			mapPoiSubClusterManager.clearClusters();
		}
		if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
			mapPoiSubMarkerManager.getPOIsWithCardsInRegion(dismissCurrentBusinessCardView, fromSearch);
		}
	}
	protected void getClusteredPOIs(boolean async, boolean dismissBusinessCard, boolean clearMarkersAndPois){
		// For an async fetch, any existing card POIs are cleared first so that only clusters
		// remain visible.
		if (async && mapPoiSubMarkerManager.getPoiCount(true) > 0) {
			mapPoiSubMarkerManager.clearAllCardPois();
		}

		if(dismissBusinessCard) {
			getAAAMapsController().dismissBusinessCardView();
		}
		// With no categories on, the clusters are cleared instead of fetched.
		if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
			mapPoiSubClusterManager.getArrayOfClusteredPOIs(clearMarkersAndPois);
		} else {
			mapPoiSubClusterManager.clearClusters();
		}
	}

	protected void dismissVisibleBusinessCardViewIfApplicable(Object tag) {
		// check if the poi on the business card belongs to the category just turned off
		// and no other of its categories is still on; if so dismiss the business card
		if (tag != null && getAAAMapsController() != null
			&& getAAAMapsController().getFragmentView() != null
			&& getAAAMapsController().getFragmentView().isActivityAttached()) {
			// Example: the card's POI has categories [A, B] and tag A was just turned off. If B is
			// still on, the card stays; if the on list is empty, it is dismissed.
			MarkerPoiItem markerPoiItem = getAAAMapsController().getFragmentView().getBusinessCard().getMarkerPoiItem();
			if (markerPoiItem != null) {
				Poi poi = markerPoiItem.getPoi();
				if (poi != null && poi.getCategories().contains(tag)) {
					List<String> onCategories = getAAAMapsController().getMapCategoriesRepo().getOnCategories();
					if (!isAtLeastOneCategoryTurnedOn(poi.getCategories(), onCategories)) {
						getAAAMapsController().dismissBusinessCardView();
					}
				}
			}
		}
	}

	public void getPOIsCountInRegion() {
		if (getAAAMapsController().getMapCategoriesRepo().getOnCategories().size() > 0) {
			try {
				String clubCode = Club.getInstance(context).getClubcode();
				// The loading flag is set before the request and cleared again if starting the
				// call throws. Otherwise the result comes back through success or failure to the
				// poiCount hooks.
				setRequestLoadingFlag(true);
				MapPoiApiCalls.getPOIsCountInRegion(this,
				                                    getAAAMapsController().getMapCategoriesRepo().getOnCategories(),
				                                    getAAAMapsController().getMapCameraBounds(), "TTPMOBILE", clubCode);
			} catch (Exception e) {
				setRequestLoadingFlag(false);
				e.printStackTrace();
			}
		} else {
			// With no categories on, no request is sent and both markers and clusters are cleared.
			mapPoiSubMarkerManager.clearAllCardPois();
			mapPoiSubClusterManager.clearClusters();
		}
	}

	@Override
	public void onRefreshMap(Object tag) {
		// A non-null tag is passed through unchanged. A null tag updates the whole map when some
		// category is on, and clears both layers when none is.
		if (null != tag) {
			updateMap(tag);
		} else if (!getAAAMapsController().getMapCategoriesRepo().getOnCategories().isEmpty()) {
			updateMap(null);
		} else {
			mapPoiSubMarkerManager.clearAllCardPois();
			mapPoiSubClusterManager.clearClusters();
		}
	}

	private boolean nextSearchShouldBeAreaSearchFlag = false;


	public boolean isNextSearchShouldBeAreaSearchFlag() {
		return nextSearchShouldBeAreaSearchFlag;
	}

	public void setNextSearchShouldBeAreaSearchFlag(boolean nextSearchShouldBeAreaSearchFlag) {
		this.nextSearchShouldBeAreaSearchFlag = nextSearchShouldBeAreaSearchFlag;
	}

	@Override
	public void onZoomedToNewLocation(Boolean nextSearchShouldBeAreaSearchFlag) {
		// Reset first, so a null argument leaves the flag false.
		this.nextSearchShouldBeAreaSearchFlag = false;
		if (nextSearchShouldBeAreaSearchFlag != null) {
			this.nextSearchShouldBeAreaSearchFlag = nextSearchShouldBeAreaSearchFlag;
			Log.d("NEXT_SEARCH", "value: " + this.nextSearchShouldBeAreaSearchFlag);
		}
		else {
			Log.d("NEXT_SEARCH", "value: " + this.nextSearchShouldBeAreaSearchFlag);
		}
	}


	@Override
	public void onCameraChange(float zoomLevel, MapCameraBounds mapCameraBounds) {

		super.onCameraChange(zoomLevel, mapCameraBounds);
	}

	/**
	 * Returns on the first shared category; null for either list gives false.
	 */
	private static boolean isAtLeastOneCategoryTurnedOn(List<String> categories, List<String> onCategories) {
		if (categories != null && onCategories != null) {
			for (String category : categories) {
				if (onCategories.contains(category)) {
					return true;
				}
			}
		}
		return false;
	}


	@Override
	public void setAAAMapsController(AAAMapsControllerV2 aaaMapsController) {
		// Super runs first so that the controller and context are set before the sub-managers are
		// built with this manager.
		super.setAAAMapsController(aaaMapsController);
		this.mapPoiSubMarkerManager = new MapPoiSubMarkerManagerV2(this);
		this.mapPoiSubClusterManager = new MapPoiSubClusterManagerV2(this);
		baseMapMarkerPoiItemsManager= aaaMapsController.getAaaMapsApplicationContext().getBaseMapMarkerPoiItemsManager();

	}

	@Override
	public void hideItems(Object tag) {
		// Only the exact String "Markers" hides markers and clusters; any other tag is ignored.
		if(tag instanceof String && tag.equals("Markers")){
			mapPoiSubMarkerManager.hideAllMarkers();
			mapPoiSubClusterManager.hideAllClusters();
		}
	}

	private MyPlacesChangedBroadcastReceiverV2 myPlacesChangedBroadcastReceiver = new MyPlacesChangedBroadcastReceiverV2();
	private IntentFilter myPlacesChangedIntentFilter;

	@Override
	public void loadBlankPois() {
			// Loads cards without clearing clusters or dismissing the current card, and not from a
			// search.
			getPOIsWithCards(false, false, false);
	}
	@Override
	public void onInitMap(Object tag) {
		// Must be paired with the unregister in onClose.
		LocalBroadcastManager.getInstance(context).registerReceiver(myPlacesChangedBroadcastReceiver, myPlacesChangedIntentFilter);

		mapPoiSubMarkerManager.loadMyPlacesPOIs();

		LatLng latLngClick = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingLatLngClick();
		String[] pendingCategoriesOnlyOn = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getPendingCategoriesOnlyOn();
		// Both pending values are needed for the deferred query. Because post runs the runnable
		// after this method returns, setFirstLoadComplete(true) below fires before the pending
		// location is applied.
		if(
				latLngClick != null
						&& pendingCategoriesOnlyOn != null
						) {
			handler.post(mapQueryStartLatLngLocation);
		} else {
			updateMap(null);
		}

		setFirstLoadComplete(true);
	}

	@Override
	public void onClose(boolean switchActivity) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(myPlacesChangedBroadcastReceiver);
		// When switching activity, all card POIs are cleared from the shared store, the cluster
		// sub-manager is released and the area-search flag is reset.
		if (switchActivity) {
			baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
			mapPoiSubClusterManager = null;
			mapPoiSubClusterManager = null;
			nextSearchShouldBeAreaSearchFlag = false;
		}
	}

	@Override
	public ItemDistance getClosestDistanceToLatLng(LatLng clickLatLng, Float zoomLevel, boolean shouldexcludeHiddenMarkers) {
		return getClosestDistanceToLatLngInternal(clickLatLng, zoomLevel, shouldexcludeHiddenMarkers);
	}


	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract ItemDistance getClosestDistanceToLatLngInternal(LatLng clickLatLng, Float zoomLevel, boolean shouldexcludeHiddenMarkers);

	@Override
	public ViewBuilder getMapBubbleViewBuilder(LatLng bubbleLatLngPosition, Float zoomLevel, String action) {
		ViewBuilder viewBuilder = null;
		// A null action returns the marker sub-manager's bubble. "CLUSTER_ACTION" clears the card
		// POIs and fetches POIs within 13.5 around the nearest cluster, then returns null. Any
		// other action also returns null.
		if (action == null) {
			viewBuilder = mapPoiSubMarkerManager.getBubbleViewBuilder(bubbleLatLngPosition, zoomLevel);
		}
		else if ("CLUSTER_ACTION".equals(action)) {
			wasLastClickAsyncPoiFetch = true;
			mapPoiSubMarkerManager.clearAllCardPois();
			LatLng clusterLatLng = mapPoiSubClusterManager.getClosestClusterLatLng(bubbleLatLngPosition, zoomLevel);
			mapPoiSubMarkerManager.getPOIsWithCardsLatLngRadius(false, clusterLatLng, 13.5f, true);
		}

		return viewBuilder;
	}

	@Override
	public void success(PoiCountResponse poiCountResponse) {
		poiCountSuccess(poiCountResponse);
	}

	@Override
	public void failure(Request request, IOException retrofitError) {
		poiCountFailure(request, retrofitError);
	}

	@Override
	public void failure(String errorMessage) {
		poiCountFailure(errorMessage);
	}

	@Override
	public void onMyPlacesChanged(LatLng latLng, String myPlaceCode, String subtype, MyPlaceAction myPlaceAction, String source, String activityName) {
		// Ignored unless the fragment's activity is attached. An item is looked up only when both
		// the code and the subtype are given.
		if(getAAAMapsController()==null || getAAAMapsController().getFragmentView() ==null || !getAAAMapsController().getFragmentView().isActivityAttached()) {
			return;
		}

		if(myPlaceCode != null && subtype != null) {
			MarkerPoiItem markerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().getMarkerPoiItem(myPlaceCode, subtype);
			if (markerPoiItem != null) {
				// Only the first category is checked. Address items are dropped from the store;
				// any other item gets its old marker removed and a new small marker added.
				if (AAAMapsCategories.ADDRESS.code.equals(markerPoiItem.getPoi().getCategories().get(0))) {
					baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().removeMarkerPoiItem(myPlaceCode, subtype);
				} else {
					Marker marker = markerPoiItem.getMarker();

					if (marker != null) {
						marker.remove();
					}

					boolean smallIf = true;
					marker = mapPoiSubMarkerManager.addPoiMarker(markerPoiItem.getPoi(), smallIf);
					markerPoiItem.setMarker(marker);
				}

				// The closest-item query within 5.0 of latLng runs only for changes made in the
				// map activity, either with no source or from the marker-item manager.
				if (AAAMapsActivityV2.class.getSimpleName().equals(activityName)) {
					if (source == null) {
						getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);
					} else {
						if (BaseMapMarkerPoiItemsManager.class.getSimpleName().equals(source)) {
							getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);
						}
					}
				}
			}
		}
	}

	@Override
	public void onMyPlacesChanged(List<MyPlace> myPlaces) {
		// Every my-places item is cleared and rebuilt from the given list. After that, only my
		// places are shown among the categories.
		baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().clearMyPlacesMarkerPoiItems();

		for (Poi poi : myPlaces) {
			mapPoiSubMarkerManager.addMapMarker(poi, true);
		}

		mapPoiSubMarkerManager.showOnlyMyPlacesInCategories();
	}

	@Override
	public void onGeocodedLocationAddedToMyPlaces(LatLng latLng, MyPlace savedMyPlace) {

		// Skipped when detached. Otherwise the new place gets a marker, the dropped pin is cleared
		// and the closest item within 5.0 of latLng is looked up.
		if(getAAAMapsController()!=null && getAAAMapsController().getFragmentView()!=null && getAAAMapsController().getFragmentView().isActivityAttached()){

			mapPoiSubMarkerManager.addMapMarker(savedMyPlace, true);
			getAAAMapsController().clearDroppedPin();
			getAAAMapsController().queryMapManagers(AAAMapsControllerV2.MapMapManagersQueryType.GET_CLOSETS_ITEM, latLng, 5.0f);
		}
	}
}
