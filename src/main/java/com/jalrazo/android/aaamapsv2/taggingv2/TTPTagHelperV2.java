/*
 * Builds analytics tags for screen views and link clicks and sends them through AAATagSender,
 * using TTPTagBuilderV2 to fill each tag's sub-category, page type and page title. Page views
 * enter through AAAMapsContextImplV2LogPageViewHelper, whose switch runs one private builder per
 * screen with sendTag true, so that builder sends the tag itself. Link clicks enter through
 * AAAMapsContextImplV2LogHelperLinkClickAction, which runs the same builders with sendTag false,
 * then adds the click action, LINKCLICK and extra tags before sending the tag once. Static state
 * shared by all calls drops clicks shortly after a POI save or unsave, and a cached check turns
 * off all logging when AAATag cannot be loaded.
 */
package com.jalrazo.android.aaamapsv2.taggingv2;

import android.content.Context;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamapsv2.utilsv2.TimeUtilsV2;
import com.jalrazo.android.aaatagggingcommon.AAATagSender;
import com.jalrazo.android.aaatagggingcommon.models.AAATag;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and there are no instance fields. The shared state is the suppression
 * pair and the canLog cache, and both last as long as the class stays loaded.
 */
public class TTPTagHelperV2 {

/**
 * Extra-tag key that addOnPanelViewParameters fills with TTP_CONTENT, but only when the entry page
 * view is sent directly by its builder.
 */
public static final String TQS1              = "tqs1";
/**
 * Extra-tag key for the campaign value that addOnPanelViewParameters builds for the entry page.
 */
public static final String CAMPAIGN_ID       = "campaignID";
/**
 * Written as the tag's event action by the core link-click method whenever setLinkClickEvent is
 * true, which every overload except the nine-argument one forces.
 */
public static final String LINKCLICK         = "LINKCLICK";
/**
 * Serves as the sub-category for the entry, settings and language screens, and is also spliced
 * into the campaign value in addOnPanelViewParameters.
 */
public static final String TTP_ENTRY         = "TTPEntry";
public static final String TTP_SETTINGS      = "TTPSettings";
public static final String TTP_LANGUAGE      = "TTPLanguage";
public static final String TTP_MAP_LAYERS    = "TTPMapLayers";
public static final String TTP_CONTENT       = "TTPContent";
public static final String TTP_MAP           = "TTPMap";
public static final String TTP_POI_MARKER    = "TTPPOIMarker";
public static final String TTP_POI_LISTING_SWIPE    = "TTPPOIListingSwipe";
public static final String TTP_POI_DETAILS   = "TTPPOIDetails";
public static final String TTP_POI_CARD_VIDEO = "TTPPOICardVideo";
public static final String TTP_PROFILE = "TTPProfile";

public static final String TTP_DESTINATION = "ttpdestination";
public static final String TTP_ADDRESS_SEARCH = "TTPAddressSearch";

public static final String TTP_CLEAR_ADDRESS_MARKER =  "TTPClearAddressMarker";
public static final String TTP_DROP_ADDRESS_MARKER =  "TTPDropAddressMarker";

public static final String TTP_MOVE_LOCATION =  "TTPMoveLocation";
public static final String TTP_CHANGE_TRAVEL_DATE =  "TTPChangeTravelDate";

public static final String TTP_CURRENT_LOCATION = "TTPCurrentLocations";
public static final String TTP_ENGLISH = "TTPEnglish";
public static final String TTP_FRENCH = "TTPFrench";
public static final String TTP_CONSTRUCTION_INFO = "TTPConstructionInfo";
public static final String TTP_ROUTE_TO_HERE = "TTPRouteToHere";
public static final String TTP_NAVIGATE_TO_HERE = "TTPNavigateToHere";
public static final String TTP_CONSTRUCTION_ON = "TTPConstructionOn";
public static final String TTP_CONSTRUCTION_OFF = "TTPConstructionOff";
public static final String TTP_DRIVE_TRIP_MAP = "TTPDriveTripMap";
public static final String TTP_DRIVE_TRIP_SEGMENT = "TTPDriveTripSegment";
public static final String TTP_SCENIC_BYWAY_ON = "TTPScenicBywayOn";
public static final String TTP_SCENIC_BYWAY_OFF = "TTPScenicBywayOff";
public static final String TTP_DRIVE_TRIPS = "TTPDriveTrips";
public static final String TTP_TRAVEL_GUIDES = "TTPTravelGuides";
public static final String TTP_DRIVE_TRIP_REGION = "TTPDriveTripRegion";
public static final String TTP_TRAVEL_GUIDE_REGION = "TTPTravelGuideRegion";
public static final String TTP_DRIVE_TRIP = "TTPDriveTrip";
public static final String TTP_TRAVEL_GUIDE = "TTPTravelGuide";
public static final String TTP_TRAVEL_GUIDE_ITINERARIES = "TTPTravelGuideItineraries";
public static final String TTP_SCENIC_BYWAY_INFO = "TTPScenicBywayInfo";
public static final String TTP_TRAFFIC_ON = "TTPTrafficOn";
public static final String TTP_TRAFFIC_OFF = "TTPTrafficOff";
public static final String TTP_SATELLITE_ON = "TTPSatelliteOn";
public static final String TTP_SATELLITE_OFF = "TTPSatelliteOff";
/**
 * When either of these two values arrives as linkClickAction, the core link-click method starts
 * the suppression window once it has handled that click.
 */
public static final String TTP_SAVE_POI = "TTPSavePOI";
public static final String TTP_UNSAVE_POI = "TTPUnsavePOI";
public static final String TTP_POI_DIRECTIONS = "TTPPOIDirections";
public static final String TTP_POI_HYPERLINK = "TTPPOIHyperlink";
public static final String TTP_OPTIONS = "TTPOptions";
public static final String TTP_POI_LIST = "TTPPOIList";
public static final String TTP_POI_CATEGORIES = "TTPPOICategories";

/**
 * These LOG_ values are only dispatch keys matched by the two switches on their exact string
 * content, and they are not written into tags. Several literals do not mirror their constant
 * names, so callers must pass the constant rather than retyping a string.
 */
public static final String LOG_TTP_ENTRY_PAGE_VIEW 				  			= "logTTPEntryPageView";
public static final String LOG_TTP_SETTINGS_PAGE_VIEW 				  		= "logTTPSettingsPageView";
public static final String LOG_TTP_LANGUAGE_PAGE_VIEW 				  		= "logTTPLanguagePageView";
public static final String LOG_TTP_DRIVE_TRIPS_REGIONS_PAGE_VIEW 			= "logTTPDriveTripsRegionsPageView";
public static final String LOG_TTP_DRIVE_TRIPS_SEARCH_PAGE_VIEW 			= "logTTPDriveTripsSearchPageView";
public static final String LOG_TTP_DRIVE_TRIPS_LIST_PAGE_VIEW 				= "logTTPDriveTripsListPageView";
public static final String LOG_TTP_DRIVE_TRIPS_OVERVIEW_PAGE_VIEW 			= "logTTPDriveTripsOverViewPageView";
public static final String LOG_TTP_DRIVE_TRIPS_SEGMENT_PAGE_VIEW 			= "logTTPDriveTripsSegmentPageView";
public static final String LOG_TTP_TRAVEL_GUIDES_REGIONS_PAGE_VIEW 			= "logTTPTravelGuidesRegionsPageView";
public static final String LOG_TTP_TRAVEL_GUIDES_OVERVIEW_PAGE_VIEW 		= "logTTPTravelGuidesOverviewPageView";
public static final String LOG_TTP_TRAVEL_GUIDES_SEARCH_PAGE_VIEW 			= "logTTPTravelGuidesSearchPageView";
/**
 * Only the link-click switch has a case for this key. Passed to the page-view dispatcher, it
 * matches nothing and no tag is built or sent.
 */
public static final String LOG_TTP_TRAVEL_GUIDES_OVERVIEW_LIST_PAGE_VIEW 	= "logTTPTravelGuidesOverviewListPageView";
public static final String LOG_TTP_MAP_PAGE_VIEW 				  			= "logTTPMapPageView";
public static final String LOG_TTP_DRIVE_TRIP_MAP_PAGE_VIEW 				= "logTTPDriveTripMapPageViewPageView";
public static final String LOG_TTP_POI_CATEGORIES_PAGE_VIEW 				= "logTTPCategoriesPageView";
public static final String LOG_TTP_MAP_LAYERS_PAGE_VIEW 				  	= "logTTPMapLayersPageView";
public static final String LOG_TTP_FUEL_OPTIONS_PAGE_VIEW 				  	= "logTTPFuelOptionsPageView";
public static final String LOG_TTP_POI_LIST_PAGE_VIEW	 				  	= "logTTPPoiListPageView";
public static final String LOG_TTP_POI_DETAILS_PAGE_VIEW 				  	= "logTTPPoiDetailsPageView";
public static final String LOG_TTP_TURN_BY_TURN_PAGE_VIEW 				  	= "logTTPTurnByTurnPageView";
public static final String LOG_TTP_DIRECTIONS_ITINERARY_PAGE_VIEW  			= "logTTPDirectionsItineraryPageView";
public static final String LOG_TTP_TRIP_OPTIONS_PAGE_VIEW  					= "logTTPTripOptionsPageView";
public static final String LOG_TTP_SAVED_PLACES_PAGE_VIEW 					= "logTTPSavedPlacesPageView";
public static final String LOG_TTP_SAVED_TRIPS_PAGE_VIEW 					= "logTTPSavedTripsPageView";
public static final String LOG_TTP_SAVED_TRIP_DIRECTIONS_ITINERARY_PAGE_VIEW = "logTTPSavedTripDirectionsItineraryPageView";
public static final String LOG_TTP_TRAVEL_GUIDES_LIST_PAGE_VIEW 			= "logTTPTravelGuidesListPageView";
public static final String LOG_TTP_TRAVEL_GUIDES_MAP_PAGE_VIEW 				= "logTravelGuidesMapPageView";


//static variables to suppress unwanted POI PageView link clicks
private static Date suppressTimeStamp;
/**
 * Set together with suppressTimeStamp after a save or unsave click, and cleared together by the
 * first later click that finds the window elapsed. The check reads the flag only when the stamp is
 * also non-null.
 */
private static boolean suppressNextClicks;

public static final String TTP_SAVINGS = "TTPSavings";
public static final String TTP_TRAVEL_GUIDE_FOR_KIDS = "TTPTravelGuideForKids";
public static final String TTP_TRAVEL_GUIDE_MUST_DO = "TTPTravelGuideMustDo";
public static final String TTP_TRAVEL_GUIDE_POI_LIST = "TTPTravelGuidePOIList";
public static final String TTP_TRAVEL_GUIDE_MAP = "TTPTravelGuideMap";
public static final String TTP_TRAVEL_GUIDE_POI_MAP = "TTPTravelGuidePOIMap";
public static final String TTP_HOTELS_NEAR_ME = "TTPHotelsNearMe";
public static final String TTP_RESTAURANTS_NEAR_ME = "TTPRestaurantsNearMe";
public static final String TTP_BOOK_RESTAURANT = "TTPBookRestaurant";
public static final String TTP_BOOK_HOTEL = "TTPBookHotel";
public static final String TTP_BOOK_CAR_RENTAL = "TTPBookCarRental";


public static final String TTP_POI_CARD = "TTPPOICard";
public static final String TTP_FUEL = "TTPFuel";
public static final String TTP_ELECTRIC = "TTPElectric";
public static final String TTP_BIODIESEL = "TTPBiodiesel";
public static final String TTP_E85 = "TTPE85";
public static final String TTP_DIESEL = "TTPDiesel";
public static final String TTP_GAS = "TTPGas";
public static final String TTP_REGULAR = "TTPRegular";
public static final String TTP_MID_GRADE = "TTPMidgrade";
public static final String TTP_PREMIUM = "TTPPremium";
public static final String TTP_ALL_FUEL = "TTPAllFuel";
public static final String TTP_FUEL_OPTIONS = "TTPFuelOptions";
public static final String TTP_FUEL_FILTER = "TTPFuelFilter";
public static final String TTP_RESTAURANTS = "TTPRestaurants";
public static final String TTP_HOTELS = "TTPHotels";
public static final String TTP_ATTRACTIONS = "TTPAttractions";
public static final String TTP_OFFICES = "TTPOffices";
public static final String TTP_EVENTS = "TTPEvents";
public static final String TTP_CAMPING = "TTPCamping";
public static final String TTP_FERRY = "TTPFerry";
public static final String TTP_AUTO_REPAIR = "TTPAutoRepair";
public static final String TTP_CAR_RENTAL = "TTPCarRental";
public static final String TTP_AVOID_FERRIES_ON = "TTPAvoidFerriesOn";
public static final String TTP_AVOID_FERRIES_OFF = "TTPAvoidFerriesOff";
public static final String TTP_AVOID_HIGHWAYS_ON = "TTPAvoidHighwaysOn";
public static final String TTP_AVOID_HIGHWAYS_OFF = "TTPAvoidHighwaysOff";
public static final String TTP_AVOID_TOLLS_ON = "TTPAvoidToolsOn";
public static final String TTP_AVOID_TOLLS_OFF = "TTPAvoidToolsOff";


public static final String TTP_SHARE_TRIP = "TTPShareTrip";
public static final String TTP_DOWNLOAD_TRIP_PDF = "TTPDownloadTripPDF";

public static final String TTP_DISTANCE = "ttpdistance";
public static final String TTP_DRIVE_TRIPS_SEARCH = "TTPDriveTripsSearch";
public static final String TTP_TRAVEL_GUIDES_SEARCH = "TTPTravelGuidesSearch";
public static final String TTP_DIRECTIONS = "TTPDirections";
public static final String TTP_SORT = "TTPSort";
public static final String TTP_REMOVE = "TTPRemove";
public static final String TTP_DELETE = "TTPDelete";
public static final String TTP_CLEAR_TRIP = "TTPClearTrip";
public static final String TTP_ADD_TO_ITINERARY = "TTPAddToItinerary";
public static final String TTP_SORT_BY_NAME = "TTPSortByName";
public static final String TTP_SORT_BY_DISTANCE = "TTPSortByDistance";
public static final String TTP_SORT_BY_PRICE = "TTPSortByPrice";
public static final String TTP_SAVED_TRIPS = "TTPSavedTrips";
public static final String TTP_TURN_BY_TURN = "TTPTurnByTurn";
public static final String TTP_TURN_BY_SWIPE = "TTPTurnbySwipe";
public static final String TTP_TURN_BY_TURN_SELECTION = "TTPTurnByTurnSelection";
public static final String TTP_REVERSE_TRIP = "TTPReverseTrip";
public static final String TTP_SAVE_TRIP = "TTPSaveTrip";
public static final String TTP_START_TRIP = "TTPStartTrip";
public static final String TTP_HIDE_LIST = "TTPHideList";
public static final String TTP_ADD_LOCATION = "TTPAddLocation";
public static final String TTP_COMPLETE_ROUTE = "TTPCompleteRoute";
public static final String TTP_SAVED_PLACES = "TTPSavedPlaces";
public static final String TTP_OVERWRITE_TRIP = "TTPOverwriteTrip";
public static final String TTP_LOGIN = "TTPLogin";
public static final String TTP_LOGIN_CANCEL = "TTPLoginCancel";
public static final String TTP_UNITS_MILES = "TTPUnitsMiles";
public static final String TTP_UNITS_KILOMETERS = "TTPUnitsKilometers";
public static final String TTP_TRIP_OPTIONS = "TTPTripOptions";
public static final String TTP_DIRECTIONS_ITINERARY = "TTPDirectionsItinerary";
public static final String TTP_SAVED_TRIP = "TTPSavedTrip";
public static final String TTP_SAVED_TRIP_ITINERARY = "TTPSavedTripItinerary";
public static final String TTP_TRAVEL_MODE_DRIVE = "TTPTravelModeDrive";
public static final String TTP_TRAVEL_MODE_WALK = "TTPTravelModeWalk";
public static final String TTP_TRAVEL_MODE_BIKE = "TTPTravelModeBike";
public static final String TTP_POI_SORT = "TTPPOISort";



	// Overloaded methods

	public static void AAAMapsContextImplV2LogPageViewHelper(Context context
														    ,String action
															)
	{
		// Passes null for every optional field. That suits screens whose builder reads only the
		// context, but for LOG_TTP_POI_LIST_PAGE_VIEW the list type reaches the builder as null.
		AAAMapsContextImplV2LogPageViewHelper(context, action, null, null, null, null);
		
		return;
	}

	/**
	 * Fills subCategory with null, so this overload gives the POI details screen a null
	 * sub-category. listType feeds only the POI list screen, and panelId and panelName feed the
	 * overview, segment, map and details screens.
	 */
	public static void AAAMapsContextImplV2LogPageViewHelper( Context context
															 ,String action
															 ,String listType
															 ,String panelId
															 ,String panelName
															)
	{
		AAAMapsContextImplV2LogPageViewHelper(context
											 ,action
											 ,listType
											 ,null
											 ,panelId
											 ,panelName
											 );
		
		return;
		
	}
	
	/**
	 * Carries only the sub-category, which only the POI details case reads. Java tells this
	 * overload apart from the five-argument one by argument count alone.
	 */
	public static void AAAMapsContextImplV2LogPageViewHelper( Context context
															  ,String action
															  ,String subCategory
															)
	{
		AAAMapsContextImplV2LogPageViewHelper(context
											 ,action
											 ,null
											 ,subCategory
											 ,null
											 ,null
											 );
		return;
		
	}
	
	/**
	 * Sends nothing for a null context, when canLog() is false, or when action matches no case. A
	 * null action makes the String switch throw NullPointerException, so callers must always pass
	 * one of the LOG_ constants.
	 */
	public static void AAAMapsContextImplV2LogPageViewHelper( Context context
															 ,String action
															 ,String listType
															 ,String subCategory
															 ,String panelId
															 ,String panelName
															)
	{
		// The null context short-circuits before canLog(), so the one-time class check waits until
		// the first call that has a context.
		if( context == null || !canLog() )
		{
			return;
		}
		
		// Every case passes sendTag true, so the chosen builder sends its own tag and this method
		// ignores the tag it returns.
		switch( action )
		{
			case LOG_TTP_ENTRY_PAGE_VIEW:
			{ logTTPEntryPageView( context, true ); break; }
			case LOG_TTP_SETTINGS_PAGE_VIEW:
			{ logTTPSettingsPageView( context, true ); break; }
			case LOG_TTP_LANGUAGE_PAGE_VIEW:
			{ logTTPLanguagePageView( context, true ); break; }
			case LOG_TTP_DRIVE_TRIPS_REGIONS_PAGE_VIEW:
			{ logTTPDriveTripsPageRegionsPageView( context, true ); break; }
			case LOG_TTP_DRIVE_TRIPS_SEARCH_PAGE_VIEW:
			{ logTTPDriveTripsSearchPageView( context, true ); break; }
			case LOG_TTP_DRIVE_TRIPS_LIST_PAGE_VIEW:
			{ logTTPDriveTripsListPageView( context, true ); break; }
			case LOG_TTP_DRIVE_TRIPS_OVERVIEW_PAGE_VIEW:
			{ logTTPDriveTripsOverViewPageView( context, true, panelId, panelName ); break; }
			case LOG_TTP_DRIVE_TRIPS_SEGMENT_PAGE_VIEW:
			{ logTTPDriveTripsSegmentPageView( context, true, panelId, panelName ); break; }
			case LOG_TTP_DRIVE_TRIP_MAP_PAGE_VIEW:
			{ logTTPDriveTripsMapPageView( context, true, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_REGIONS_PAGE_VIEW:
			{ logTTPTravelGuidesRegionsPageView( context, true); break; }
			case LOG_TTP_TRAVEL_GUIDES_LIST_PAGE_VIEW:
			{ logTTPTravelGuidesListPageView( context, true ); break; }
			case LOG_TTP_TRAVEL_GUIDES_OVERVIEW_PAGE_VIEW:
			{ logTTPTravelGuidesOverviewPageView( context, true, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_MAP_PAGE_VIEW:
			{ logTTPTravelGuidesMapPageView( context, true, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_SEARCH_PAGE_VIEW:
			{ logTTPTravelGuidesSearchPageView( context, true ); break; }
			case LOG_TTP_MAP_PAGE_VIEW:
			{ logTTPMapPageView( context, true ); break; }
			case LOG_TTP_POI_CATEGORIES_PAGE_VIEW:
			{ logTTPPOICategoriesPageView( context, true ); break; }
			case LOG_TTP_MAP_LAYERS_PAGE_VIEW:
			{ logTTPMapLayersPageView( context, true ); break; }
			case LOG_TTP_FUEL_OPTIONS_PAGE_VIEW:
			{ logTTPFuelOptionsPageView( context, true ); break; }
			// The caller's listType becomes both page type and page title, so each list screen is
			// told apart only by this value.
			case LOG_TTP_POI_LIST_PAGE_VIEW:
			{ logTTPPoiListPageView( context, listType, true ); break; }
			case LOG_TTP_DIRECTIONS_ITINERARY_PAGE_VIEW:
			{ logTTPDirectionsItineraryPageView( context, true ); break; }
			case LOG_TTP_TRIP_OPTIONS_PAGE_VIEW:
			{ logTTPTripOptionsPageView( context, true ); break; }
			case LOG_TTP_TURN_BY_TURN_PAGE_VIEW:
			{ logTTPTurnByTurnPageView( context, true ); break; }
			case LOG_TTP_SAVED_PLACES_PAGE_VIEW:
			{ logTTPSavedPlacesPageView( context, true ); break; }
			case LOG_TTP_SAVED_TRIPS_PAGE_VIEW:
			{ logTTPSavedTripsPageView( context, true ); break; }
			case LOG_TTP_SAVED_TRIP_DIRECTIONS_ITINERARY_PAGE_VIEW:
			{ logTTPSavedTripsDirectionsItineraryPageView( context, true ); break; }
			// Unlike every other screen, POI details takes its sub-category from the caller
			// instead of a constant.
			case LOG_TTP_POI_DETAILS_PAGE_VIEW:
			{ logTTPPoiDetailsPageView( context, true, subCategory, panelId, panelName ); break; }
		} // switch
	}

	/**
	 * Carries only the click action and extra tags; sub-category, list type and both panel values
	 * reach the core method as null.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction(Context context
																   ,String action
																   ,String linkClickAction
																   ,Map<String, String> extraTags
																   )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
													   ,action
													   ,null
													   ,null
													   ,linkClickAction
													   ,null
													   ,null
													   ,extraTags
													   );
		return;
		
	}

	/**
	 * The suffix keeps this group of overloads apart from the ones above. This variant forwards
	 * panel values but no extra tags.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction1(Context context
																    ,String action
																    ,String linkClickAction
																    ,String panelId
																    ,String panelName
																    )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
												    ,action
												    ,null
												    ,null
												    ,linkClickAction
												    ,panelId
												    ,panelName
												    ,null
												    );
		return;
		
	}

	/**
	 * Same as the previous variant, with extra tags merged into the tag just before sending.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction1(Context context
																    ,String action
																    ,String linkClickAction
																    ,String panelId
																    ,String panelName
																    ,Map<String, String> extraTags
																    )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
												    ,action
												    ,null
												    ,null
												    ,linkClickAction
												    ,panelId
												    ,panelName
												    ,extraTags
											    	);
		return;
		
	}
	
	/**
	 * Shortest link-click form: only action and click action, so the tag carries just what its
	 * builder set plus the action and LINKCLICK.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction(Context context
																   ,String action
																   ,String linkClickAction
																   )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
												    ,action
												    ,null
												    ,null
												    ,linkClickAction
												    ,null
												    ,null
												    ,null
												    );
		
		return;
	}

	/**
	 * Forwards listType with panel values and extras. Sub-category is always null here, so a POI
	 * details tag built through this path has a null sub-category.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction1(Context context
																    ,String action
																    ,String listType
																    ,String linkClickAction
																    ,String panelId
																    ,String panelName
																    ,Map<String, String> extraTags
																    )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
												    ,action
												    ,null
												    ,listType
												    ,linkClickAction
												    ,panelId
												    ,panelName
												    ,extraTags
												    );
		return;
		
	}

	/**
	 * List-type variant without panel values; it suits the POI list screen, whose builder reads
	 * listType.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction(Context context
																   ,String action
																   ,String listType
																   ,String linkClickAction
																   ,Map<String, String> extraTags
																   )
	{
		AAAMapsContextImplV2LogHelperLinkClickAction(context
												    ,action
												    ,null
												    ,listType
												    ,linkClickAction
												    ,null
												    ,null
												    ,extraTags
												    );
		
		return;
						
	}
	
	/**
	 * The eight-argument form takes subCategory before listType, both as Strings, so swapping them
	 * compiles but mislabels the tag. It always asks for the LINKCLICK event action.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction(Context context
																   ,String action
																   ,String subCategory
																   ,String listType
																   ,String linkClickAction
																   ,String panelId
																   ,String panelName
																   ,Map<String, String> extraTags
											    				   )
	{		
		AAAMapsContextImplV2LogHelperLinkClickAction(context
													 ,action
													 ,subCategory
													 ,listType
													 ,linkClickAction
													 ,panelId
													 ,panelName
													 ,extraTags
													 ,true);	   
		return;
		
	}
		
	/**
	 * Runs the guard and the suppression window, builds the screen's tag without sending it, adds
	 * the click details, sends it once, and then may open a new window. Only callers of this form
	 * can pass setLinkClickEvent false.
	 */
	public static void AAAMapsContextImplV2LogHelperLinkClickAction(Context context
																   ,String action
																   ,String subCategory
																   ,String listType
																   ,String linkClickAction
																   ,String panelId
																   ,String panelName
																   ,Map<String, String> extraTags
																   ,boolean setLinkClickEvent
																   )
	{
		// Returns before touching the suppression fields, so a click dropped here neither clears
		// nor restarts the window.
		if( context == null || !canLog() )
		{
			return;
		}
			
		// Drop clicks that arrive within 500 ms of a POI save or unsave
		if( suppressNextClicks && suppressTimeStamp != null )
		{
		    // Measures the elapsed time that TimeUtilsV2 reports for the stamp set by the last
		    // save or unsave click.
		    long timeDiff = TimeUtilsV2.getTimeDiffFromNowMilliseconds ( suppressTimeStamp );
		    // For example, with a save at t = 0, a click at 300 ms returns here and leaves the
		    // stamp alone, so the window is not extended. A click at 700 ms goes to the else
		    // branch and is logged.
		    if( timeDiff <= 500 )
		    {
		    	return;
		    }
		    else
		    {
		    	// Clearing both fields means later clicks skip the time check until the next save
		    	// or unsave.
		    	suppressNextClicks = false;
		    	suppressTimeStamp = null;
		    }
		}
				
		// Stays null when action matches no case below, and then nothing is sent.
		AAATag tag = null;
		
		// Each case passes sendTag false, so the builder returns the tag without sending it and
		// this method sends it once after adding the click fields. This switch also handles the
		// travel-guide overview list key.
		switch( action )
		{
			case LOG_TTP_ENTRY_PAGE_VIEW:
			{ tag = logTTPEntryPageView( context, false ); break; }
			case LOG_TTP_SETTINGS_PAGE_VIEW:
			{ tag = logTTPSettingsPageView( context, false ); break; }
			case LOG_TTP_LANGUAGE_PAGE_VIEW:
			{ tag = logTTPLanguagePageView( context, false ); break; }
			case LOG_TTP_DRIVE_TRIPS_REGIONS_PAGE_VIEW:
			{ tag = logTTPDriveTripsPageRegionsPageView( context, false ); break; }
			case LOG_TTP_DRIVE_TRIPS_SEARCH_PAGE_VIEW:
			{ tag = logTTPDriveTripsSearchPageView( context, false ); break; }
			case LOG_TTP_DRIVE_TRIPS_LIST_PAGE_VIEW:
			{ tag = logTTPDriveTripsListPageView( context, false ); break; }
			case LOG_TTP_DRIVE_TRIPS_OVERVIEW_PAGE_VIEW:
			{ tag = logTTPDriveTripsOverViewPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_DRIVE_TRIPS_SEGMENT_PAGE_VIEW:
			{ tag = logTTPDriveTripsSegmentPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_DRIVE_TRIP_MAP_PAGE_VIEW:
			{ tag = logTTPDriveTripsMapPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_REGIONS_PAGE_VIEW:
			{ tag = logTTPTravelGuidesRegionsPageView( context, false); break; }
			case LOG_TTP_TRAVEL_GUIDES_LIST_PAGE_VIEW:
			{ tag = logTTPTravelGuidesListPageView( context, false ); break; }
			case LOG_TTP_TRAVEL_GUIDES_OVERVIEW_PAGE_VIEW:
			{ tag = logTTPTravelGuidesOverviewPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_MAP_PAGE_VIEW:
			{ tag = logTTPTravelGuidesMapPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_OVERVIEW_LIST_PAGE_VIEW:
			{ tag = logTTPTravelGuidesOverviewListPageView( context, false, panelId, panelName ); break; }
			case LOG_TTP_TRAVEL_GUIDES_SEARCH_PAGE_VIEW:
			{ tag = logTTPTravelGuidesSearchPageView( context, false ); break; }
			case LOG_TTP_MAP_PAGE_VIEW:
			{ tag = logTTPMapPageView( context, false ); break; }
			case LOG_TTP_POI_CATEGORIES_PAGE_VIEW:
			{ tag = logTTPPOICategoriesPageView( context, false ); break; }
			case LOG_TTP_MAP_LAYERS_PAGE_VIEW:
			{ tag = logTTPMapLayersPageView( context, false ); break; }
			case LOG_TTP_FUEL_OPTIONS_PAGE_VIEW:
			{ tag = logTTPFuelOptionsPageView( context, false ); break; }
			case LOG_TTP_POI_LIST_PAGE_VIEW:
			{ tag = logTTPPoiListPageView( context, listType, false ); break; }
			case LOG_TTP_DIRECTIONS_ITINERARY_PAGE_VIEW:
			{ tag = logTTPDirectionsItineraryPageView( context, false ); break; }
			case LOG_TTP_TRIP_OPTIONS_PAGE_VIEW:
			{ tag = logTTPTripOptionsPageView( context, false ); break; }
			case LOG_TTP_TURN_BY_TURN_PAGE_VIEW:
			{ tag = logTTPTurnByTurnPageView( context, false ); break; }
			case LOG_TTP_SAVED_PLACES_PAGE_VIEW:
			{ tag = logTTPSavedPlacesPageView( context, false ); break; }
			case LOG_TTP_SAVED_TRIPS_PAGE_VIEW:
			{ tag = logTTPSavedTripsPageView( context, false ); break; }
			case LOG_TTP_SAVED_TRIP_DIRECTIONS_ITINERARY_PAGE_VIEW:
			{ tag = logTTPSavedTripsDirectionsItineraryPageView( context, false ); break; }
			case LOG_TTP_POI_DETAILS_PAGE_VIEW:
			{ tag = logTTPPoiDetailsPageView( context, false, subCategory, panelId, panelName ); break; }
		} // switch
		
		// Only a matched action produces a tag. A non-null action that matches no case is dropped
		// here without error.
		if( tag != null )
		{
			// Sets linkClickAction as the tag's action; it is the value that tells one click apart
			// from another on the same screen.
			tag.setAction( linkClickAction );
			
			if ( setLinkClickEvent )
			{
				// Skipped only when the nine-argument form is called directly with false, leaving
				// whatever event action the builder gave the tag.
				tag.setEventAction( LINKCLICK );
			}
			
			if( extraTags != null )
			{
				// putAll overwrites keys already present. For example, if the builder stored
				// panelId "A" and extraTags holds panelId "B", the sent tag carries "B".
				tag.getExtraTags().putAll(extraTags);
			}
			// This is the only send on the link-click path, because every builder above was told
			// not to send.
			AAATagSender.getInstance(context).sendAAATag( tag);
		}
		
		// Runs after the send and even when no tag was built, so the save or unsave click is
		// logged itself and still opens the window. Calling equals on the constant keeps a null
		// linkClickAction from throwing.
		if( TTP_UNSAVE_POI .equals(linkClickAction) || TTP_SAVE_POI.equals(linkClickAction) )
		{	
			suppressNextClicks = true;
			// Marks the window start as the current time, which the check near the top of this
			// method measures from.
			suppressTimeStamp = new Date() ;
		}
		
		return;
	}

	/**
	 * The only builder that calls addOnPanelViewParameters, so the campaign extra is added only
	 * for the entry screen.
	 */
	private static AAATag logTTPEntryPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_ENTRY).pageType(TTP_ENTRY).pageTitle(TTP_ENTRY).build();
		// Must run before the send below, so the directly sent page view already carries the
		// campaign and tqs1 extras.
		tag = addOnPanelViewParameters(tag, sendTag);
	    
		if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		
		return tag;
	}
	
	/**
	 * Uses TTP_ENTRY as sub-category, grouping settings under the entry screen.
	 */
	private static AAATag logTTPSettingsPageView(Context context, boolean sendTag)
	{
		// This builder sends the tag only when sendTag is true.
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_ENTRY).pageType(TTP_SETTINGS).pageTitle(TTP_SETTINGS).build();
		if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;	
	}
	
	/**
	 * Also filed under the TTP_ENTRY sub-category.
	 */
	private static AAATag logTTPLanguagePageView(Context context, boolean sendTag)
	{
		// This builder also sends the tag only when sendTag is true.
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_ENTRY).pageType(TTP_LANGUAGE).pageTitle(TTP_LANGUAGE).build();
		if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Page type and title are inline literals with no matching constant, so renaming one means
	 * editing this line.
	 */
	private static AAATag logTTPDriveTripsPageRegionsPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType("TTPDriveTripsRegions").pageTitle("TTPDriveTripsRegions").build();
		if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	private static AAATag logTTPDriveTripsSearchPageView(Context context, boolean sendTag)
	{		
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType(TTP_DRIVE_TRIPS_SEARCH).pageTitle(TTP_DRIVE_TRIPS_SEARCH).build();
		if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Public, unlike the other builders, so outside code can call it directly and skip the
	 * null-context and canLog() guards in the dispatchers.
	 */
	public static AAATag logTTPDriveTripsListPageView(Context context, boolean sendTag)
	{
        AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType("TTPDriveTripsList").pageTitle("TTPDriveTripsList").build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * panelId and panelName are stored even when they are null, unlike the POI details builder,
	 * which skips null values.
	 */
	private static AAATag logTTPDriveTripsOverViewPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
        AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType("TTPDriveTripOverview").pageTitle("TTPDriveTripOverview").build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
			
	/**
	 * Same panel handling as the overview builder, with the segment constant as page type and
	 * title.
	 */
	private static AAATag logTTPDriveTripsSegmentPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType(TTP_DRIVE_TRIP_SEGMENT).pageTitle(TTP_DRIVE_TRIP_SEGMENT).build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Reached through LOG_TTP_DRIVE_TRIP_MAP_PAGE_VIEW, and files the drive-trip map under the
	 * drive-trips sub-category.
	 */
	private static AAATag logTTPDriveTripsMapPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DRIVE_TRIPS).pageType(TTP_DRIVE_TRIP_MAP).pageTitle(TTP_DRIVE_TRIP_MAP).build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Literal page type and title, filed under the travel-guides sub-category.
	 */
	private static AAATag logTTPTravelGuidesRegionsPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType("TTPTravelGuidesRegions").pageTitle("TTPTravelGuidesRegions").build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}

	/**
	 * Literal page type and title; the dispatchers reach this builder through
	 * LOG_TTP_TRAVEL_GUIDES_LIST_PAGE_VIEW.
	 */
	private static AAATag logTTPTravelGuidesListPageView(Context context, boolean sendTag)
	{
        AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType("TTPTravelGuidesList").pageTitle("TTPTravelGuidesList").build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Uses TTP_TRAVEL_GUIDE as page type and title for the overview, and stores both panel values
	 * unconditionally.
	 */
	private static AAATag logTTPTravelGuidesOverviewPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
        AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType(TTP_TRAVEL_GUIDE).pageTitle(TTP_TRAVEL_GUIDE).build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Uses the travel-guide map constant as page type and title, with the same unconditional panel
	 * extras.
	 */
	private static AAATag logTTPTravelGuidesMapPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType(TTP_TRAVEL_GUIDE_MAP).pageTitle(TTP_TRAVEL_GUIDE_MAP).build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Reachable only from the link-click switch, so this screen is never sent as a page view on
	 * its own.
	 */
	private static AAATag logTTPTravelGuidesOverviewListPageView(Context context, boolean sendTag, String panelId, String panelName)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType(TTP_TRAVEL_GUIDE_POI_LIST).pageTitle(TTP_TRAVEL_GUIDE_POI_LIST).build();
        tag.getExtraTags().put("panelId", panelId);
        tag.getExtraTags().put("panelName", panelName);
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
		
	/**
	 * Uses its own literal for page type and title rather than TTP_TRAVEL_GUIDES_SEARCH, so
	 * changing that constant leaves this tag unchanged.
	 */
	private static AAATag logTTPTravelGuidesSearchPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_TRAVEL_GUIDES).pageType("TTPTravelGuides Search").pageTitle("TTPTravelGuides Search").build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * The map screen uses TTP_MAP for sub-category, page type and title alike.
	 */
	private static AAATag logTTPMapPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_MAP).pageType(TTP_MAP).pageTitle(TTP_MAP).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * POI categories are filed under the map sub-category.
	 */
	private static AAATag logTTPPOICategoriesPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_MAP).pageType(TTP_POI_CATEGORIES).pageTitle(TTP_POI_CATEGORIES).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}

	/**
	 * Map layers are filed under the map sub-category as well.
	 */
	private static AAATag logTTPMapLayersPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_MAP).pageType(TTP_MAP_LAYERS).pageTitle(TTP_MAP_LAYERS).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Fuel options are filed under the POI categories sub-category, one level below the map
	 * screens.
	 */
	private static AAATag logTTPFuelOptionsPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_POI_CATEGORIES).pageType(TTP_FUEL_OPTIONS).pageTitle(TTP_FUEL_OPTIONS).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * listType becomes both page type and page title, so a null listType reaches the builder for
	 * both.
	 */
	private static AAATag logTTPPoiListPageView(Context context, String listType, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_POI_LIST).pageType(listType).pageTitle(listType).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * This builder and the next two share the TTP_DIRECTIONS sub-category and differ only in page
	 * type and title.
	 */
	private static AAATag logTTPDirectionsItineraryPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DIRECTIONS).pageType(TTP_DIRECTIONS_ITINERARY).pageTitle(TTP_DIRECTIONS_ITINERARY).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	private static AAATag logTTPTripOptionsPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DIRECTIONS).pageType(TTP_TRIP_OPTIONS).pageTitle(TTP_TRIP_OPTIONS).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	private static AAATag logTTPTurnByTurnPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_DIRECTIONS).pageType(TTP_TURN_BY_TURN).pageTitle(TTP_TURN_BY_TURN).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Saved places uses one constant for all three fields.
	 */
	private static AAATag logTTPSavedPlacesPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_SAVED_PLACES).pageType(TTP_SAVED_PLACES).pageTitle(TTP_SAVED_PLACES).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Saved trips uses one constant for all three fields.
	 */
	private static AAATag logTTPSavedTripsPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_SAVED_TRIPS).pageType(TTP_SAVED_TRIPS).pageTitle(TTP_SAVED_TRIPS).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Filed under saved trips, with the saved-trip itinerary constant as page type and title.
	 */
	private static AAATag logTTPSavedTripsDirectionsItineraryPageView(Context context, boolean sendTag)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(TTP_SAVED_TRIPS).pageType(TTP_SAVED_TRIP_ITINERARY).pageTitle(TTP_SAVED_TRIP_ITINERARY).build();
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * The sub-category comes from the caller and may be null on overloads that do not forward it.
	 */
	private static AAATag logTTPPoiDetailsPageView(Context context, boolean sendTag, String subCategory, String panelId, String panelName)
	{
		AAATag tag = new TTPTagBuilderV2(context).subCategory(subCategory).pageType(TTP_POI_DETAILS).pageTitle(TTP_POI_DETAILS).build();
		
		// The panel extras are added only when non-null, so a details tag built without panel
		// values carries neither key.
		if( panelId != null )
		{
			tag.getExtraTags().put("panelId", panelId);
		}
		
		if( panelName != null )
		{
			tag.getExtraTags().put("panelName", panelName);
		}
		
        if( sendTag ) AAATagSender.getInstance(context).sendAAATag(tag);
		return tag;
	}
	
	/**
	 * Becomes false on the first canLog() call, so the class probe runs at most once per class
	 * load.
	 */
	private static boolean needsTested = true;
	/**
	 * Stays true unless the probe throws NoClassDefFoundError, and the dispatchers return early
	 * while it is false.
	 */
	private static boolean canLog = true;
	
	/**
	 * The first call decides and every later call returns the stored answer. Errors other than
	 * NoClassDefFoundError are not caught and reach the caller.
	 */
	private static boolean canLog()
	{
		// test if the AAATag class is implemented in the library in use.
		// remember the result so we don't have to test again during this run.
		
		if( needsTested )
		{
			needsTested = false;
			
			try
			{
				// Constructing an instance forces AAATag to load; the object is discarded.
				new AAATag();
			}
			catch( NoClassDefFoundError err )
			{
				String errMsg = err.getMessage();
				Log.d( "AAATag", errMsg );
				// Turns off every dispatcher for the rest of the run, because needsTested is
				// already false.
				canLog = false;
			}
		}
		
		// Returns the cached result, including on the first call after the probe.
		return canLog;
	}

	// BUILD POI EXTRAS
	public static HashMap<String, String> getPoiExtras( Poi poi )
	{
		// poi must be non-null, because its getters are called without a check. The map starts
		// with room for the three possible entries.
		HashMap<String, String> poiExtras = new HashMap<String, String>(3);
		
		// Each of the three keys is added only when its getter returns non-null, so a POI with no
		// id yields a map without itemId rather than a null value.
		if( poi.getType() != null )
		{
			poiExtras.put("itemType", poi.getType());
		}
		
		if( poi.getId() != null )
		{
			poiExtras.put("itemId", poi.getId());
		}
		
		if( poi.getName() != null )
		{
			poiExtras.put("itemName", poi.getName());
		}
		
		// A new map on each call, suited for passing as extraTags to the link-click methods, where
		// putAll merges it into the tag.
		return poiExtras;
	}
	
	/**
	 * Adds the campaign extra on both paths but tqs1 only when sending as a page view, so a link
	 * click from the entry screen carries campaignID without tqs1.
	 */
	private static AAATag addOnPanelViewParameters(AAATag tag, boolean sendTag){
		
		// Concatenates a fixed prefix, TTP_ENTRY and the tag's app id. For an app id "A" the
		// stored value is "999TTPEntryA".
		tag.getExtraTags().put(CAMPAIGN_ID, "999" + TTP_ENTRY + tag.getAppId());
		if(sendTag){
			// Skipped when the link-click path built the tag, because sendTag is false there.
			tag.getExtraTags().put(TQS1, TTP_CONTENT);

		}
		return tag;
	}
}
