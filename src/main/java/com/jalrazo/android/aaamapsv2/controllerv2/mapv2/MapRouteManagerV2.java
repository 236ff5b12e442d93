/*
 * Draws the current route on the map: the saved route's stops become pin markers (intermediate
 * stops numbered) and its path becomes one or more polylines, while a single maneuver-point marker
 * is moved on local broadcasts. onInitMap routes to a pending coordinate if one is stored and
 * otherwise redraws the saved route, then registers the broadcast receiver. onClose removes the
 * map objects, unregisters it and can clear the stored itinerary. A shared-route event is fetched
 * by id, turned into an itinerary, saved and opened in a routing dialog. The marker list, its
 * bitmap cache keyed by marker id, the polyline list and the maneuver marker are shared state that
 * clearRoute resets before each redraw.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.SharedContentEvent;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.geo.MapCameraBounds;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.map.ItemDistance;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.routing.SharedRouteEvent;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewBuilder;
import com.jalrazo.android.aaamaps.view.builder.ViewBuilder;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RouteSharingFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routingv2.RoutingFragmentV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteDetailsResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.RouteV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Route stop markers also answer map hit tests through getClosestDistanceToLatLng and
 * getMapBubbleViewBuilder.
 */
public class MapRouteManagerV2 extends MapManagerV2
{
	private static final String TAG = "MapRouteManagerV2";
	/**
	 * Both repositories are assigned in setAAAMapsController, which has to run before onInitMap
	 * because every load and clear path uses them.
	 */
	private CurrentItineraryRouteRepoV2 currentItineraryRouteRepo;
	private CurrentItineraryRepoV2 currentItineraryRepo;
	/**
	 * Maximum number of kept points placed in one polyline before a new segment is started.
	 */
	private static final int PolyLine_Point_Limit = 1000;
	/**
	 * Refresh_Route and Refresh_Maneuver_Pt are boolean extra keys read from intents whose action
	 * is Update_Route, the only action the receiver is registered for.
	 */
	public static String Refresh_Route = "Refresh_Route";
	public static String Refresh_Maneuver_Pt = "Refresh_Maneuver_Pt";
	public static String Update_Route = "Update_Route";
	/**
	 * Every segment drawn for the current route, so clearRoute can remove all of them.
	 */
	private List<Polyline> routeSegmentPolylines = new LinkedList<>();
	private List<Marker> routePointMarkers = new LinkedList<>();

	/**
	 * The leading A0 byte of the hex colour is alpha, so the route line is drawn partly
	 * transparent.
	 */
	public static int POLYLINE_COLOR = Color.parseColor("#A02b60de");
	public static float POLYLINE_Z_INDEX = 2;
	public static float POLYLINE_WIDTH = 14;
	/**
	 * In dp; converted to pixels before it is passed as the padding of the zoom to the route
	 * bounds.
	 */
	public static int routeExtendsPaddingDp = 120;
	/**
	 * At most one maneuver marker exists; each maneuver message removes the old one before adding
	 * the new one.
	 */
	private Marker maneuverPtMarker;
	/**
	 * Keyed by Marker id and holding the same image as each stop's icon, because the bubble card
	 * needs a Bitmap while the marker was given a BitmapDescriptor.
	 */
	private HashMap<String,Bitmap> routePointMarkerBitmapCache = new HashMap<>();
	

	/**
	 * Created on the first maneuver message and reused by later ones.
	 */
	BitmapDescriptor maneuverPtDescriptor = null;
	@Override
	public void setAAAMapsController(AAAMapsControllerV2 controller)
	{
		// The base class is set up first, then both repositories are read from the controller's
		// application context and cast to their V2 types.
		super.setAAAMapsController(controller);
		currentItineraryRouteRepo = (CurrentItineraryRouteRepoV2) controller.getAaaMapsApplicationContext().getCurrentItineraryRouteRepoV2();
		currentItineraryRepo = (CurrentItineraryRepoV2) controller.getAaaMapsApplicationContext().getCurrentItineraryRepoV2();
	}
	@Override protected boolean shouldexcludeHiddenMarkers(){	return false;}
	
	/**
	 * If clearing the itinerary throws, the later steps are skipped; the exception is printed and
	 * not rethrown.
	 */
	private void clearSavedRouteItineraryIfExists()
	{
		try{
			currentItineraryRepo.clearItinerary(); 
			currentItineraryRouteRepo.clearRoute();
			clearRoute();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns whether a route file exists, not whether it loaded; the route is drawn later in the
	 * asynchronous callback.
	 */
	private boolean displaySavedRouteIfExists()
	{
		boolean hasRouteFile = currentItineraryRouteRepo.hasRouteFile();
		// Cleared before loading so a Refresh_Route broadcast does not stack a second set of
		// markers and polylines on the first.
		clearRoute();
		if (hasRouteFile)
		{
			currentItineraryRouteRepo.loadRouteFile(context,new CurrentItineraryRouteRepoV2.LoadItineraryRouteCallback()
					{
						@Override
						public void onRouteLoaded(RouteV2 route)
						{
							// The load may finish after the fragment has detached, in which case
							// nothing is drawn.
							if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
							{
								if (route != null)
								{
									addMarkers(route);
									addRoutePolyLine(route);
									// Zoom and the first-load flag happen only when the itinerary
									// has more than one location, both ends and the route bounds
									// exist; in other success cases this callback leaves the flag
									// unchanged.
									if (route.getItinerary().size() > 1)
									{
                                        AddressLocationV2 origin = route.getItinerary().getOrigin();
                                        AddressLocationV2 destination = route.getItinerary().getDestination();
										if (origin != null && destination != null)
										{
											LatLngBounds routeBounds = route.getRouteBounds();
											if (routeBounds != null)
											{
												// Converts the 120 dp padding to pixels for the
												// screen's density.
												int scaledDpFromPx = GlobalUtilities.getPixelsFromDp(context,routeExtendsPaddingDp);
												getAAAMapsController().zoomToLatLngBounds(routeBounds,scaledDpFromPx,false);
												setFirstLoadComplete(true);
											}
										}
									}
								}
							}
						}
						@Override
						public void onRouteLoadedError()
						{
							setFirstLoadComplete(true);
						}
					});
		}
		else
		{
			// With no saved route the last shared id is forgotten, so the same shared route can be
			// fetched and opened again.
			lastSharedRouteId = null;
			setFirstLoadComplete(true);
			
		}
		return hasRouteFile;
	}

	@Override
	public void firstLoadComplete()
	{
		
	}
	
	@Override
	public void loadBlankPois(){}
	@Override
	public void onCameraChange(float zoomLevel,MapCameraBounds mapBounds)
	{

	}
	
	@Override
	public void onInitMap(Object object){
		// A pending destination takes priority; the saved route is only shown when there is none.
		if(!routeToPendingLocationIfExists()){
			displaySavedRouteIfExists();
		}
		// The receiver stays registered until onClose calls stopListening.
		startListening(); //while this is active we will load maneuver pts in messages
	}
	
	/**
	 * Retry counter shared across calls; it is reset only when routing succeeds.
	 */
	private int triesCounter = 0;
	private int maxTries = 5;
	/**
	 * Returns true as soon as a pending location exists, even if the routing itself is deferred to
	 * a retry.
	 */
	private boolean routeToPendingLocationIfExists(){
		boolean routeWasMade = false;
		final LatLng pendingRouteToLocation = currentItineraryRouteRepo.getPendingRouteToLocation();
		if(pendingRouteToLocation != null){
			routeWasMade = true;
			routeToPendingLocation(pendingRouteToLocation);
		}
		return routeWasMade;
	}
	private void routeToPendingLocation(final LatLng pendingRouteToLocation){
		try
		{
			boolean hasMyLocation = false;
			MyLocationRepoV2 myLocationRepo = (MyLocationRepoV2) getAAAMapsController().getAaaMapsApplicationContext().getMyLocationRepoV2();
			if(myLocationRepo != null && myLocationRepo.getLastLatLng() != null){
				hasMyLocation = true;
				getAAAMapsController().getFragmentView().mapRouteToCoordinate(pendingRouteToLocation);
				// Clearing the pending location stops the next onInitMap from routing to it again.
				currentItineraryRouteRepo.setPendingRouteToLocation(null);
				triesCounter = 0;
			}
			// LOCATION IS NULL, WAIT AND THEN TRY AGAIN
			if(!hasMyLocation && triesCounter < maxTries){
				triesCounter++;
				// The retry is posted to the main looper, so it runs on the UI thread.
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						routeToPendingLocation(pendingRouteToLocation);
					}
				},500);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClose(boolean clearSaved)
	{
		// Map objects are removed and the receiver unregistered before the optional clearing of
		// the stored itinerary and route.
		clearRoute();
		stopListening();
		if(clearSaved){
			clearSavedRouteItineraryIfExists();	
		}
	}
	
	@Override
	public ItemDistance getClosestDistanceToLatLng(LatLng coordinate, Float maxDistance,boolean exact)
	{
		// Keeps the smallest distance among markers strictly within maxDistance; e.g. markers at
		// 30 m and 80 m with a 50 m limit give 30, and with a 20 m limit give null.
		Float distance = null;
		int mPtSize = routePointMarkers.size();
		if(mPtSize > 0)
		{
			for (Marker marker: routePointMarkers) {
				if(marker != null && marker.getPosition() != null)
				{
					Float distanceBetweenPoint = GlobalUtilities.getDistanceBetweenPoint(marker.getPosition(),coordinate, DistanceUnits.METERS);
					if((distanceBetweenPoint < maxDistance) && (distance == null || (distanceBetweenPoint < distance)))
					{
						distance = distanceBetweenPoint;
					}
				}
			}
		}
		// A null distance means no route marker was in range; the result is labelled with this
		// class's simple name.
		ItemDistance itemDistance = new ItemDistance(distance,MapRouteManagerV2.class.getSimpleName());
		return itemDistance;
	}
	
	/**
	 * Returns the last marker in list order that lies within maxDistance, not necessarily the
	 * nearest: markers at 40 m then 10 m give the 10 m one, but 10 m then 40 m give the 40 m one.
	 */
	private Marker getClosestMarker(LatLng coordinate, Float maxDistance)
	{
		Marker closest = null;
		int mPtSize = routePointMarkers.size();
		if(mPtSize > 0)
		{
			for (Marker marker: routePointMarkers) {
				if(marker != null && marker.getPosition() != null)
				{
					Float distanceBetweenPoint = Float.valueOf(GlobalUtilities.getDistanceBetweenPoint(marker.getPosition(),coordinate, DistanceUnits.METERS));
					if(distanceBetweenPoint < maxDistance)
					{
						closest = marker;
					}
				}
			}
		}
		return closest;
	}
	
	@Override
	public ViewBuilder getMapBubbleViewBuilder(LatLng coordinate, Float maxDistance,String title)
	{
		// Returns null when the fragment is detached or no route marker is within maxDistance.
		if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
		{
			Marker closestMarker = getClosestMarker(coordinate,maxDistance);
			if(closestMarker != null)
			{
				GeocodedLocation closestLocationPoint = new GeocodedLocation();
				// The marker title holds the stop address, which becomes the card's single-line
				// address; the name is then derived from it.
				closestLocationPoint.setSingleLineAddress(closestMarker.getTitle());
				closestLocationPoint.setLat(String.valueOf(closestMarker.getPosition().latitude));
				closestLocationPoint.setLng(String.valueOf(closestMarker.getPosition().longitude));
				closestLocationPoint.setNameFromAddress();
				
				AAAMapsApplicationContext aaaMapsApplicationContext = getAAAMapsController().getAaaMapsApplicationContext();

				SearchLocationCardViewBuilder viewBuilder =  new SearchLocationCardViewBuilder(aaaMapsApplicationContext,closestLocationPoint,null);
				// The card offers route, clear and save buttons and shows the cached pin bitmap,
				// so it carries the same numbered icon as the tapped marker.
				viewBuilder.setViewParent(null)
						.setConvertView(null)
						.setBtnBottomLeft2TextResId(R.string.route)
						.setBtnBottomMiddleTextResId(R.string.clear)
						.setBtnBottomRightTextResId(R.string.save)
						.setBackGroundButtonBarColorResId(R.color.aaa_light_gray)
						.setOffsetType1(BusinessCard.OFFSET_TYPE.PIN)
						.setBitmap1(routePointMarkerBitmapCache.get(closestMarker.getId()))
						.setBackGroundColorResId(R.color.white);
				// The tag carries the location so whoever handles the card's buttons can read it.
				viewBuilder.setTag(closestLocationPoint);
				return viewBuilder;
			}
			
		}
		return null;
	}
	
	@Override
	public void onMapSubMarkerManagerMessage(String combinedMakerKey){}
	@Override
	public void onMapSubMarkerManagerLoadComplete(String combinedMarkerId){}
	
	private void clearRoute()
	{
		if (maneuverPtMarker != null)
		{
			maneuverPtMarker.remove();
		}
		if(routePointMarkers != null)
		{
			for (Marker marker: routePointMarkers) {
				if(marker != null)
				{
					marker.remove();
				}
			}
			routePointMarkers.clear();
			// The cache is cleared together with the markers because its keys are their ids.
			routePointMarkerBitmapCache.clear();
		}
		for (Polyline polyline: routeSegmentPolylines) {
			polyline.remove();
		}
		routeSegmentPolylines.clear();
	}
	
	/**
	 * Points are kept alternately across all paths, since the toggle is not reset between paths,
	 * and each point is stored as [lng, lat].
	 */
	private void addRoutePolyLine(RouteV2 route)
	{
		// only every other point of the route is drawn
		boolean add = true;
		List<LatLng> latLngPath = new LinkedList<>();
		// last point of a flushed segment, repeated at the start of the next one
		Float latToUseIfLatNotNull = null;
		Float lngToUseIfLatNotNull = null;

		for(List<List<Float>> path : route.getRoutePts())
		{
			for(List<Float> pt : path)
			{
				if(add)
				{
					if(latToUseIfLatNotNull != null && lngToUseIfLatNotNull != null)
					{
						// LAT NOT NULL, ADD TO PATH POINTS
						latLngPath.add(new LatLng(latToUseIfLatNotNull, lngToUseIfLatNotNull));
						// CLEAR LAT/LNG FLAG VARIABLES
						latToUseIfLatNotNull = null;
						lngToUseIfLatNotNull = null;
					}
					// Index 1 is latitude and index 0 is longitude.
					float lat = pt.get(1);
					float lng = pt.get(0);
					// ADD TO ALL PATH COORDS
					latLngPath.add(new LatLng(lat, lng));
					//  FLUSH OUT LAT LNG PATH TO POLYLINE
					if(latLngPath.size() % PolyLine_Point_Limit == 0)
					{
						// The flushed segment's last point is carried into the next one so the
						// lines join: 2000 kept points give segments of 1000, 1000 (the carried
						// point plus 999 new) and 2 points.
						latToUseIfLatNotNull = lat;
						lngToUseIfLatNotNull = lng;
						//ADD LINE POINTS TO MAIN FRAGMENTS MAP
						addLinePointsToMap(latLngPath);
					}
				}
				add = !add;
			}
		}
		// Empty only when the last kept point triggered a flush, e.g. exactly 1000 kept points
		// give a single segment.
		if(latLngPath.size() > 0)
		{
			//ADD EXTRA LAT/LNG PAIRS TO MAP
			addLinePointsToMap(latLngPath);
		}
		Log.d(TAG, "Segment Count "+routeSegmentPolylines.size());
	}
	
	private void addLinePointsToMap(List<LatLng> latLngPath)
	{
		// ADD ALL COORDS TO POLYLINE OPTIONS
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(POLYLINE_COLOR);
		polylineOptions.width(POLYLINE_WIDTH);
		polylineOptions.zIndex(POLYLINE_Z_INDEX);

		// ADD ALL PATH COORDINATES TO POLYLINE OPTIONS
		for(LatLng latLng : latLngPath)
		{
			polylineOptions.add(latLng);
		}

		// The returned polyline is recorded so clearRoute can remove it later.
		Polyline addedPolyline = getAAAMapsController().addPolyLine(polylineOptions);
		routeSegmentPolylines.add(addedPolyline);
		// addRoutePolyLine relies on this clear to start the next segment from an empty list.
		latLngPath.clear();
	}
	
	/**
	 * Adds a marker for every non-via location among indexes 0 up to two plus the stopover and via
	 * counts, and returns without adding any when the itinerary has no origin.
	 */
	private void addMarkers(RouteV2 route)
	{
		Log.e(TAG, "syncPins() called");
		if(route != null)
		{
			Boolean showToast = false; // IF TRUE WE WILL SHOW ERROR MESSAGE
			if(route.itinerary.getOrigin() == null)
			{
				Log.e(TAG, "route.getOrigin() == null ");
				return;
			}

			int stopoverCount = route.itinerary.getStopoverCount();
			Log.e(TAG, "stopoverCount is "+stopoverCount);
			int size = 2 + stopoverCount +route.itinerary.getViaCount();
			Log.e(TAG, "stopover + via count is "+(size - 2));
			AddressLocationV2 loc = null;
			for (int i = 0; i < size; i++) {
				loc = route.itinerary.getLocAtIndex(i);
				if(loc != null){
					Log.v(TAG, "loc at index "+i+ " is "+ loc.getAddress());
					if(!loc.isVia()){ //IF THIS IS A VIA POINT THEN DON'T DISPLAY A MARKER!
						// Via points get no marker, which is why stop numbers come from
						// getNoneViaCountOrder rather than the raw index.
						routePointMarkers.add(addMarker(route.itinerary, i));
					}
				}else{
					// Any missing location leads to one toast after the loop, not one per gap.
					showToast = true;
				}
			}
			if(showToast && getAAAMapsController() != null
					&& getAAAMapsController().getFragmentView() != null
					&& getAAAMapsController().getFragmentView().isActivityAttached())
			{
				Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), "One or more markers could not be added to the map.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Builds the pin bitmap twice, once for the marker icon and once for the cache used by the
	 * bubble card.
	 */
	private Marker addMarker(ItineraryV2 itinerary, int index) {
		
		AAAMapsControllerV2 aaaMapsController = getAAAMapsController();
		AddressLocationV2 loc = itinerary.getLocAtIndex(index);
		
		Marker marker = aaaMapsController.addMarker(new MarkerOptions()
	    .position(loc.getSpotLocation().getLatLng())
	    .title(loc.getAddress())
	    .snippet(loc.getName())
	    .zIndex(1)
	    .icon(getIconForRoutePoint(itinerary, index)));
		
		marker.showInfoWindow();
		routePointMarkerBitmapCache.put(marker.getId(),getBitmapForRoutePoint(itinerary, index));
		return marker;
	}
	
	private BitmapDescriptor getIconForRoutePoint(ItineraryV2 itinerary, int index)
	{
		Bitmap bitmap;
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		String pckName = "route_point";
		// Pin type 0 uses the start drawable, 3 the finish drawable, and 1, 2 or any other value
		// the numbered point drawable.
		int pt = itinerary.getPinType(index);
		switch (pt) {
	        case 0:
	        	pckName = "route_start";
	            break;
	        case 1:
	        	pckName = "route_point";
	            break;
	        case 2:
	        	pckName = "route_point";
	            break;
	        case 3:
	        	pckName = "route_finish";
	            break;
        }
		
		
		// The drawable is looked up by name in this app's package.
		int resId = resources.getIdentifier(pckName, "drawable", packageName);
		// Only intermediate stops get their order number drawn on the pin.
		if ("route_point".equals(pckName))
		{
			String countOrder = getNoneViaCountOrder(index,itinerary);
			bitmap = drawTextToBitmap(context, resId, countOrder);
		}
		else
		{
			bitmap = getBitmapFromResourceId(context, resId);
		}
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

    /**
     * Uses the same pin-type selection as getIconForRoutePoint; the two must stay in step or the
     * card image will differ from the marker.
     */
    private Bitmap getBitmapForRoutePoint(ItineraryV2 itinerary, int index)
    {
        Bitmap bitmap;
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        String pckName = "route_point";
        int pt = itinerary.getPinType(index);
        switch (pt) {
            case 0:
                pckName = "route_start";
                break;
            case 1:
                pckName = "route_point";
                break;
            case 2:
                pckName = "route_point";
                break;
            case 3:
                pckName = "route_finish";
                break;
        }
        int resId = resources.getIdentifier(pckName, "drawable", packageName);
        if ("route_point".equals(pckName))
        {
            String countOrder = getNoneViaCountOrder(index,itinerary);
            bitmap = drawTextToBitmap(context, resId, countOrder);
        }
        else
        {
            bitmap = getBitmapFromResourceId(context, resId);
        }
        return bitmap;
    }
	
	/**
	 * Numbers a stop by ignoring via points before it; for [origin, via, stop, destination], index
	 * 2 has one via before it and gives "1", index 3 gives "2".
	 */
	private static String getNoneViaCountOrder(int index, ItineraryV2 itinerary)
	{
		int viaCount = 0;
		for ( int i = 0; i < index; i++)
		{
		    if ( itinerary.get(i).isVia() )
		    {
		    	viaCount++;
		    }
		}
		return String.valueOf(index - viaCount);
	}
	
	private Bitmap getBitmapFromResourceId(Context context, int id)
	{
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), id);
		return icon;
	}
	
	private Bitmap drawTextToBitmap(Context gContext, int resourceId, String gText)
	{
		Resources resources = gContext.getResources();
		// Text size scales with density: 20 dp at density 2.0 is 40 px.
		float density = resources.getDisplayMetrics().density;
		
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null)
		{
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable, so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);
		// With null text the mutable copy is returned without drawing.
		if (gText != null)
		{
			Canvas canvas = new Canvas(bitmap);
			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// text color - white
			paint.setColor(Color.rgb(255, 255, 255));
			// text size in pixels
			paint.setTextSize((int)(20 * density));
			// bold text
			paint.setFakeBoldText(true);
	
			Rect bounds = new Rect();
			paint.getTextBounds(gText, 0, gText.length(), bounds);
	
			// Text sits at 40% of the free width and its baseline at 40% of height plus text
			// height; a 60x80 pin with 12x14 text bounds gives x=round(19.2)=19 and
			// y=round(37.6)=38.
			int x = (int) Math.round((bitmap.getWidth()-bounds.width()) * 0.4);
			int y = (int) Math.round((bitmap.getHeight()+bounds.height()) * 0.4);
	
			canvas.drawText(gText, x, y, paint);
		}
		
		return bitmap;
	}

	/**
	 * Broadcasts are ignored while the fragment is detached; Refresh_Route is checked first, so an
	 * intent carrying both flags only reloads the route.
	 */
	private BroadcastReceiver routeMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getAAAMapsController() == null || getAAAMapsController().getFragmentView() == null || !getAAAMapsController().getFragmentView().isActivityAttached()){
				//DO NOTHING
			}else if (intent.getBooleanExtra(Refresh_Route, false)) {
				displaySavedRouteIfExists();
			}
			else if (intent.getBooleanExtra(Refresh_Maneuver_Pt, false))
			{
				if (maneuverPtDescriptor == null)
				{
					maneuverPtDescriptor = UIUtils.drawableToBitmapDescriptor(MapRouteManagerV2.this.context, R.drawable.maneuver_point);
				}
				if (maneuverPtMarker!= null)
				{
					maneuverPtMarker.remove();
				}
				// Missing lat or lng extras default to 0.
				LatLng position = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
				MarkerOptions options = new MarkerOptions()
				.position(position)
				.title(null)
				.icon(maneuverPtDescriptor)
				.snippet(null);
				// Centres the icon on the maneuver position instead of anchoring its bottom edge
				// there.
				options.anchor(.5f, .5f);
				AAAMapsControllerV2 aaaMapsController = getAAAMapsController();
				if(aaaMapsController != null){
					maneuverPtMarker = aaaMapsController.addMarker(options);
				}
			}
		}
	};

	/**
	 * Registers on the local broadcast manager for Update_Route intents; stopListening removes the
	 * same receiver.
	 */
	public void startListening() {
		LocalBroadcastManager.getInstance(context).registerReceiver((routeMessageReceiver),
		new IntentFilter(Update_Route)
				);
	}

	// Unregister
	public void stopListening() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(routeMessageReceiver);
	}

	/**
	 * Id of the shared route last opened, used to skip repeated events for the same route.
	 */
	private String lastSharedRouteId;
	@Override
	public void onContentShared(SharedContentEvent event) {
		if(event instanceof SharedRouteEvent)
		{
			final SharedRouteEvent sharedRouteEvent = (SharedRouteEvent)event;
			final String routeid = sharedRouteEvent.getRouteid();
			// Only a non-empty id different from the last opened one starts a fetch.
			if(Strings.notEmpty(routeid) && !routeid.equals(lastSharedRouteId))
			{
				
				Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.retrieving_shared_route_message, Toast.LENGTH_LONG).show();

				try {
					// Each callback re-checks that the fragment is attached and posts its UI work
					// with runOnUiThread.
					RouteManagerAPIV2.getRouteDetails(new RouteManagerAPIV2.RouteDetailsResultListenerV2()
					{
						@Override
						public void success(final RouteDetailsResponseV2 routeDetailsResponse)
						{
							if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
							{
								getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Checked again because the activity can detach between
										// posting and running.
										if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
										{
											if (routeDetailsResponse != null)
											{
												// A return code of "0" counts as success; any other
												// code, or a null response, shows the loading-error
												// toast.
												if("0".equals(routeDetailsResponse.getRetCode()))
												{
													ItineraryV2 itinerary = new ItineraryV2();
													for (Location location: routeDetailsResponse.getLocations()) {
														String lat = location.getLat();
														String lng = location.getLong();

														// Only the exact string "true" marks a via point.
														boolean via = "true".equals(location.getVia());
														AddressLocationV2 addressLocation;
														// Coordinates are set only when both strings are
														// non-empty; otherwise the location carries just its
														// address.
														if(Strings.notEmpty(lat) && Strings.notEmpty(lng)){
															addressLocation = new AddressLocationV2(via,location.getSingleLineAddress(),
																	new LatLong(Double.valueOf(lat), Double.valueOf(lng)));
														}else{
															addressLocation = new AddressLocationV2(via,location.getSingleLineAddress());
														}
														addressLocation.updateNameIfNotExists();
														itinerary.add(addressLocation);
													}
													
													itinerary.collapseItinerary();
													itinerary.removeEmptyLocations();
													itinerary.toJson();
													try {
														// A save failure is printed and the dialog still
														// opens with the built itinerary.
														currentItineraryRepo.setItinerary(getAAAMapsController().getFragmentView().getHostActivity(), itinerary);
													} catch (IOException e) {
														e.printStackTrace();
													}
													
													// Recorded only after a successful response, so a
													// failed fetch can be retried by the same event.
													lastSharedRouteId = routeid;
													if(!getAAAMapsController().getFragmentView().getHostActivity().isFinishing())
													{
														RoutingFragmentV2 routingFragmentV2 = RoutingFragmentV2.newInstance(itinerary,RoutingFragmentV2.DirectionsType.ITINERARY);
														routingFragmentV2.setSharedRouteOptions(sharedRouteEvent);
														routingFragmentV2.setDialogFragmentListener(new DialogFragmentListenerV2()
														{
															@Override
															public void onDialogFragmentButtonClicked(int buttonResId)
															{
															
															}
															
															@Override
															public void onDialogFragmentMenuClicked(int menuResId)
															{
															
															}
															
															@Override
															public void onDialogFragmentMessage(Bundle message) {
																// A message with UpdateRoute true is forwarded
																// unchanged as a SHARE_ROUTE_AVALIABLE local
																// broadcast.
																if(message.getBoolean("UpdateRoute") 
																		&& getAAAMapsController() != null 
																		&& getAAAMapsController().getAaaMapsApplicationContext() != null 
																		&& getAAAMapsController().getAaaMapsApplicationContext().getApplicationContext() != null){
																	Intent intent = new Intent("SHARE_ROUTE_AVALIABLE");
																	intent.putExtras(message);
																   LocalBroadcastManager.getInstance(getAAAMapsController().getAaaMapsApplicationContext().getApplicationContext()).sendBroadcast(intent);
																}
																}
														});
														try{
															// An IllegalStateException from show is caught and
															// ignored, and the dialog is simply not shown.
															routingFragmentV2.show(getAAAMapsController().getFragmentView().getHostActivity().getSupportFragmentManager(), RoutingFragmentV2.ROUTING_FRAGMENT_TAG);
														} catch (IllegalStateException e){
															
														}
													}
												}
												else
												{
													Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
												}
											}
											else
											{
												Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
											}
										}
										} // end run
									});
							}
						}

						@Override
						public void failure(Request request,final IOException e) {
							if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
							{
								getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										// A network failure gets the generic loading-error toast.
										Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), R.string.error_loading_route, Toast.LENGTH_LONG).show();
									}
								});
							}
						}

						@Override
						public void failure(final String errorMessage) {
							if(getAAAMapsController() != null && getAAAMapsController().getFragmentView() != null && getAAAMapsController().getFragmentView().isActivityAttached())
							{
								getAAAMapsController().getFragmentView().getHostActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run() 
									{
										// A server-side failure shows the server's message, or
										// nothing when it is null.
										if(errorMessage != null)
										{
											Toast.makeText(getAAAMapsController().getFragmentView().getHostActivity(), errorMessage, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}					
					},RouteSharingFragmentV2.SOCIAL_SHARING_USER_NAME,routeid);
				} catch (Exception error) {
					// Exceptions thrown while starting the request are only logged; no toast is
					// shown.
					error.printStackTrace();
					Log.d(TAG, "Error Getting route details from the server");
				}
			}
		}
	}
	
}
