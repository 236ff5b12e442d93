package com.jalrazo.android.aaamaps.tagging;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContextImpl;
import com.jalrazo.android.aaamaps.controller.activity.AAAMapsActivity;
import com.jalrazo.android.aaamaps.model.category.Category;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaatagggingcommon.AAATagSender;
import com.jalrazo.android.aaatagggingcommon.models.AAATag;

/**
 * The purpose of this class is to contain the specific implementation details of our tagging convention.
 */
public class TTPTagHelper {
    /** Inserted here so we don't have to bind the version of AAATag we use to TTP App Releases. */
    private static boolean canLog = true;
    /**
     * The probe result is cached after the first call, so the class-availability check runs at
     * most once per process.
     */
    private static boolean needsTested = true;
    private static String LINKCLICK = "LINKCLICK";

    /**
     * Will return whether tags can be sent or not.
     *
     * @return True - tags can be sent; False - Not able to contact AAATag Library.
     */
    private static boolean canLog() {
        // Not synchronized: two threads making the first call together may both run the probe,
        // which is harmless because each only reads or clears the flag.
        if( needsTested) {
            needsTested = false;
            // Constructing an AAATag forces the class to load; if the tagging library is absent
            // this throws NoClassDefFoundError instead of crashing on a later send.
            try {
                // Test that we can access a AAATag class. Any NoClassDefErrors thrown here means our AAATag Library is not setup correctly for this TTP App Release.
                new AAATag();

            } catch( NoClassDefFoundError error) {
                // Looks like we are not setup in this release to log AAATag's.
                Log.d("AAATag", error.getMessage());
                // Once false, every later call to the dispatch methods returns without logging for
                // the rest of the process.
                canLog = false;
            }
        }
        return canLog;
    }

    /**
     * Main Utility method for logging AAATag's.
     *
     * @param obj Application context implementation the log is sent from.
     * @param methodText String reflecting which type of log should be done.
     * @param data Object containing the needed information to process the log calls.
     * @param boolVal Boolean object needed on some logs to facilitate the boolean check.
     */
    public static void AAAMapsContextImplLogHelper(AAAMapsApplicationContextImpl obj, String methodText, Object data, boolean boolVal) {
        // canLog() runs only after the null check, so a null obj never triggers the one-time
        // probe. methodText must be non-null here, or equals() throws.
        if( obj != null && canLog() ) {
            Context context = obj.getApplicationContext();

            // Only these two method names are handled on this overload; any other name, or data
            // that is not a Poi, is silently ignored.
            if( methodText.equals("logPoiMapClickAction") ) {
                if( data instanceof Poi ) {
                    logPoiMapClickAction(context, (Poi)data);
                }
            } else if( methodText.equals("logMapCardMoreInfoAction")  ) {
                if( data instanceof Poi ) {
                    logMapCardMoreInfoAction(context, (Poi)data);
                }
            }
        }
    }

    /**
     * Main Utility method for logging AAATag's.
     *
     * @param obj Activity specifying which log will be executed.
     * @param methodText String reflecting which type of log should be done.
     * @param data Object containing the needed information to process the log calls.
     * @param boolVal Boolean object needed on some logs to facilitate the boolean check.
     */
    public static void AAAMapsContextImplLogHelper(Activity obj, String methodText, Object data, boolean boolVal) {
        // Any Activity other than an AAAMapsActivity, including null, sends nothing and skips the
        // probe.
        if( obj instanceof AAAMapsActivity && canLog() ) {
            Context context = obj.getApplicationContext();

            // Names are matched exactly and case-sensitively; an unknown name does nothing.
            // boolVal is used only by logCategoryItemAction.
            if( methodText.equals("logTQS1Action") ) {
                logTQS1Action(context);
            } else if (methodText.equals("logListMenuAction")) {
                logListMenuAction(context);

            } else if( methodText.equals("logCategoryItemAction") ) {
                // A non-Category data object is dropped without logging.
                if( data instanceof Category ) {
                    logCategoryItemAction(context, (Category)data, boolVal );
                }

            } else if (methodText.equals("logLegendAction")) {
                logLegendAction(context);

            } else if( methodText.equals("logSearchLocationMenuAction") ) {
                logSearchLocationMenuAction(context);

            } else if( methodText.equals("logMapLayersMenuAction")  ) {
                logMapLayersMenuAction(context);

            } else if( methodText.equals("logLocationOptionMenuAction")  ) {
                logLocationOptionMenuAction(context);

            } else if( methodText.equals("logPlacesMenuAction")  ) {
                logPlacesMenuAction(context);

            } else if( methodText.equals("logDirectionsMenuAction")  ) {
                logDirectionsMenuAction(context);

            } else if( methodText.equals("logGuidesMenuAction")  ) {
                logGuidesMenuAction(context);

            } else if( methodText.equals("logDriveTripsMenuAction")  ) {
                logDriveTripsMenuAction(context);

            } else if( methodText.equals("logMyPlacesMenuAction")  ) {
                logMyPlacesMenuAction(context);

            } else if( methodText.equals("logSavedTripsMenuAction")  ) {
                logSavedTripsMenuAction(context);

            } else if( methodText.equals("logHomeMenuAction")  ) {
                logHomeMenuAction(context);

            } else if( methodText.equals("logMoreMenuAction")  ) {
                logMoreMenuAction(context);

            } else if( methodText.equals("logMapDownloadRoutePDFAction")  ) {
                logMapDownloadRoutePDFAction(context);

            } else if( methodText.equals("logMapClearRouteAction")  ) {
                logMapClearRouteAction(context);

            } else if( methodText.equals("logMapShareRouteAction")  ) {
                logMapShareRouteAction(context);

            } else if( methodText.equals("logMapSaveRouteAction")  ) {
                logMapSaveRouteAction(context);

            } else if( methodText.equals("logMapOptionRouteAction")  ) {
                logMapOptionRouteAction(context);

            } else if( methodText.equals("logMapLayersMenuAction")  ) {
                // This name is already matched earlier in the chain, so this branch is never
                // reached.
                logMapLayersMenuAction(context);

            } else if( methodText.equals("logSearchLocationMenuAction")  ) {
                // This name is already matched earlier in the chain, so this branch is never
                // reached.
                logSearchLocationMenuAction(context);

            } else if( methodText.equals("logSearchAddressLocation")  ) {
                logSearchAddressLocation(context);

                // Logs for Directions Itinerary and Directions tab
            } else if( methodText.equals("logDirectionsTabItineraryAction")  ) {
                logDirectionsTabItineraryAction(context);

            } else if( methodText.equals("logDirectionsTabDirectionsAction")  ) {
                logDirectionsTabDirectionsAction(context);

            } else if( methodText.equals("logGetDirectionsAction")  ) {
                logGetDirectionsAction(context);

            } else if( methodText.equals("logDirectionsOptionsAction")  ) {
                logDirectionsOptionsAction(context);
            }
        }
    }


    //
    // Utility Methods
    //
    private static String catCodeToValue(Category poiCategory) {
        // Throws NullPointerException if poiCategory is null; a null code makes the switch below
        // throw as well.
        return catCodeToValue(poiCategory.code);
    }

    /**
     * Maps a category code to its tag value; null for unknown codes.
     */
    private static String catCodeToValue(String code) {
        String value = null;
        // Switching on a String throws NullPointerException on null. Codes absent from this list,
        // such as "CAT014", fall to default and return null.
        switch (code) {
            case "CAT001":
                value = "Automotive";
                break;
            case "CAT002":
                value = "Restaurants";
                break;
            case "CAT003":
                value = "Things To Do";
                break;
            case "CAT004":
                value = "Hotels";
                break;
            case "CAT005":
                value = "Services";
                break;
            case "CAT006":
                value = "Health";
                break;
            case "CAT007":
                value = "Shopping";
                break;
            case "CAT008":
                value = "Travel";
                break;
            case "CAT009":
                value = "Gas Station";
                break;
            case "CAT010":
                value = "EVCS";
                break;
            case "CAT011":
                value = "Club Offices";
                break;
            case "CAT012":
                value = "Campgrounds";
                break;
            case "CAT013":
                value = "Hertz";
                break;
            case "CAT015":
                value = "Rest Areas";
                break;
            case "CAT016":
                value = "Cities";
                break;
            case "CAT017":
                value = "Approved Auto Repair";
                break;
            default:
                break;
        }

        return value;
    }

    //
    // Methods to log specific events
    //

    /**
     * Handles logging for Tap on TQS1 to change from PDF to TTP.
     *
     * @param context app context
     */
    private static void logTQS1Action(@NonNull Context context) {
        // a sensible tag for ttp content that is accessed by tapping the tqs1 logo
        AAATag tag = new TTPTagBuilder(context)
                .category("TQS1")
                .subCategory("TTP Content")
                .build();
        // Keeps the builder defaults for event type and club, and replaces only category and
        // sub-category.
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Handles logging for Menu Item Selections.
     *
     * @param context app context
     */
    private static void logListMenuAction(@NonNull Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP List View")
                .pageTitle("TTP List View")
                .eventAction(LINKCLICK)
                .action("PoiList")
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Handles logging for Menu Item Selections.
     *
     * @param context app context
     */
    private static void logLocationOptionMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Location Options")
                .pageTitle("TTP Location Options")
                .eventAction(LINKCLICK)
                .action("TTPLocationOption")
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Handles logging for Category Item Selections.
     *
     * @param context app context
     * @param item as Category
     * @param enabled Boolean flag; the log is only sent when true.
     */
    private static void logCategoryItemAction(@NonNull Context context, @NonNull Category item, boolean enabled) {
        // When enabled is false nothing is sent, so only enabling a category is tagged.
        if (enabled) {
            // Category codes with no mapping return null and cause an early return, so no tag is
            // ever sent with a null item type.
            String itemType = catCodeToValue(item);
            if (itemType == null) {
                return;
            }
            // Unlike most tags here, this one sets no event action.
            AAATag tag = new TTPTagBuilder(context)
                    .pageType("TTP Map")
                    .pageTitle("TTP Map")
                    .action("PoiMenu")
                    .itemType(itemType)
                    .build();
            AAATagSender.getInstance(context).sendAAATag(tag);
        }
    }

    /**
     * Legend Tapped.
     * @param context app context
     */
    private static void logLegendAction(@NonNull Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Legend")
                .pageTitle("TTP Legend")
                .eventAction(LINKCLICK)
                .action("PoiLegend")
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Map Layers Tapped.
     * @param context app context
     */
    private static void logMapLayersMenuAction(@NonNull Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Map Layers")
                .pageTitle("TTP Map Layers")
                .action("TTPMapLayer")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Search Location Tapped.
     * @param context app context
     */
    private static void logSearchLocationMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Search")
                .pageTitle("TTP Search")
                .action("TTPSearch")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Places Tapped
     * @param context app context
     */
    private static void logPlacesMenuAction(Context context) {
        // No page title or event action is set, so these fields keep whatever AAATag holds by
        // default.
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Places")
                .action("TTPPlaces")
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Get Directions Tapped.
     * @param context app context
     */
    private static void logDirectionsMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions")
                .action("TTPDirections")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Get Itinerary Tab Tapped.
     * @param context app context
     */
    private static void logDirectionsTabItineraryAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions List")
                .action("TTPItinerary")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Get Directions tab Tapped.
     * @param context app context
     */
    private static void logDirectionsTabDirectionsAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions List")
                .action("TTPDirections")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Get Direction Options Tap.
     * @param context app context
     */
    private static void logDirectionsOptionsAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Route Options")
                .pageTitle("TTP Route Options")
                .action("TTPDirectionsOptionClick")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the GetDirections click on the Search Location Route/Option modal.
     * @param context App Context
     */
    private static void logGetDirectionsAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPDirections")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the Save Route click on the Search Location Route/Option modal.
     * @param context App Context
     */
    private static void logMapSaveRouteAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPSaveRoute")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the Share click on the Search Location Route/Option modal.
     * @param context App Context
     */
    private static void logMapShareRouteAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPShareRoute")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the Download PDF click on Route/Option modal.
     * @param context App Context
     */
    private static void logMapDownloadRoutePDFAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPDownloadRoutePDF")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the Clear Route click on Route/Option modal.
     * @param context App Context
     */
    private static void logMapClearRouteAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPClearRoute")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Logs the Route Option click on Route/Option modal.
     * @param context App Context
     */
    private static void logMapOptionRouteAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Directions")
                .pageTitle("TTP Directions Map")
                .action("TTPOption")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Guides Tapped.
     * @param context app context
     */
    private static void logGuidesMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Guides")
                .pageTitle("TTP Guides")
                .action("TTPGuides")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Drive Trips Tapped.
     * @param context app context
     */
    private static void logDriveTripsMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Drive Trips")
                .pageTitle("TTP Drive Trips")
                .action("TTPDriveTrips")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * More Menu Tapped
     * @param context app context
     */
    private static void logMoreMenuAction(Context context) {
        // No page title is set; the More Options tags differ only by their action value.
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP More Options")
                .action("TTPMore")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * MyPlaces Tapped from the More Menu Options.
     * @param context app context
     */
    private static void logMyPlacesMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP More Options")
                .action("TTPSavedPlaces")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Saved Trips Tapped from the More Menu Options.
     * @param context app context
     */
    private static void logSavedTripsMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP More Options")
                .action("TTPSavedTrips")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Home Tapped from the More Menu Options.
     * @param context app context
     */
    private static void logHomeMenuAction(Context context) {
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP More Options")
                .action("TTPHome")
                .eventAction(LINKCLICK)
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Triggered when tapping a map pin.
     * @param context App Context
     * @param poi Poi
     */
    private static void logPoiMapClickAction(@NonNull Context context,
                                             @NonNull Poi poi) {
        // Only the first category of the POI decides the item type. A POI with no categories, or
        // an unmapped first code, is not logged.
        if(!poi.getCategories().isEmpty()) {
            String itemType = catCodeToValue(poi.getCategories().get(0));
            if (itemType == null) {
                return;
            }
            // Item name and id come straight from the Poi and may be null; they are passed through
            // unchanged.
            AAATag tag = new TTPTagBuilder(context)
                    .pageType("TTP Map")
                    .pageTitle("TTP Map")
                    .action("PoiMarker")
                    .eventAction(LINKCLICK)
                    .itemType(itemType)
                    .itemName(poi.getName())
                    .itemId(poi.getId())
                    .build();
            AAATagSender.getInstance(context).sendAAATag(tag);
        }
    }

    /**
     * Map Location from search.
     * @param context App Context
     */
    private static void logSearchAddressLocation(Context context) {
        // Fixed item type with no item name or id; this tag does not identify which location was
        // mapped.
        AAATag tag = new TTPTagBuilder(context)
                .pageType("TTP Map")
                .action("PoiMarker")
                .itemType("Locations mapped from search box")
                .build();
        AAATagSender.getInstance(context).sendAAATag(tag);
    }

    /**
     * Triggered when tapping MORE INFO on the collapsed footer card.
     * @param context app context
     * @param poi Poi
     */
    private static void logMapCardMoreInfoAction(Context context, Poi poi) {
        // Same first-category rule as logPoiMapClickAction: no categories or an unmapped code
        // means no tag.
        if(!poi.getCategories().isEmpty()) {
            String itemType = catCodeToValue(poi.getCategories().get(0));
            if (itemType == null) {
                return;
            }
            // Matches the map-pin tag except for the action value, so both events can be told
            // apart for the same POI.
            AAATag tag = new TTPTagBuilder(context)
                    .pageType("TTP Map")
                    .pageTitle("TTP Map")
                    .action("PoiMoreDetail")
                    .eventAction(LINKCLICK)
                    .itemType(itemType)
                    .itemName(poi.getName())
                    .itemId(poi.getId())
                    .build();
            AAATagSender.getInstance(context).sendAAATag(tag);
        }
    }
}
