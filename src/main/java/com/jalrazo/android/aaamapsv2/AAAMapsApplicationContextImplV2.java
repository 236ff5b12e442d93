/*
 * Application-wide context for the V2 map screens, extending the base context with V2
 * repositories, marker managers and card behaviour. The constructor stores the instance in a
 * static field that getInstance returns, and builds the two near-me repositories at once; every
 * other repository, the category icon registry and the card config are built on their first getter
 * call and then cached. Marker managers are cached in the inherited itemsPoiManagers map, keyed by
 * class simple name, and getMarkerPoiItemsRepo resolves repositories through that map. The inner
 * card config sizes, offsets and animates selected markers and cards, and reports card changes
 * through synchronous local broadcasts.
 */
package com.jalrazo.android.aaamapsv2;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContextImpl;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.model.geo.GeocodedLocation;
import com.jalrazo.android.aaamaps.model.map.BusinessCard;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamaps.view.BusinessCardViewConfig;
import com.jalrazo.android.aaamaps.view.builder.PoiCardViewHolder;
import com.jalrazo.android.aaamaps.view.builder.SearchLocationCardViewHolder;
import com.jalrazo.android.aaamaps.view.builder.event.ViewActionKey;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.DriveTripsMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.TravelGuideMapMarkerPoiItemsManagerV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.LastMapStateRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.currentroutev2.CurrentItineraryRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.drivetriproutev2.DriveTripRouteRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.hotelsv2.HotelsNearMeRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.itineraryv2.CurrentItineraryRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mapcategoriesv2.MapCategoriesRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.restaurantsv2.RestaurantsNearMeRepoV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;

/**
 * Most members are lazy caches: a null field means not built yet, and the first getter call fills
 * it for the rest of this object's life.
 */
public class AAAMapsApplicationContextImplV2 extends AAAMapsApplicationContextImpl {

    /**
     * The static reference is set only in the constructor, so this throws until one context has
     * been built; after that it returns the most recently constructed instance.
     */
    public static AAAMapsApplicationContextImplV2 getInstance() {
        if (aaaMapsV2ApplicationContextImpl == null) {
            throw new IllegalStateException("AAAMapsV2ApplicationContextImpl is not created");
        }

        return aaaMapsV2ApplicationContextImpl;
    }

    // Sent when the main map poi card changes
    public static String MAIN_MAP_POI_CARD_CHANGED = "MAIN_MAP_POI_CARD_CHANGED";

    // Sent when a poi card moves on or off screen
    public static String POI_CARD_ON_OFF_SCREEN = "POI_CARD_ON_OFF_SCREEN";
    /**
     * Extra key on the POI_CARD_ON_OFF_SCREEN intent; its value is the boolean passed to
     * onBusinessCardViewOnOffScreen.
     */
    public static String POI_CARD_SCREEN_STATE = "POI_CARD_SCREEN_STATE";

    // Sent when the show main map screen intent is issued.
    public static String SHOW_MAIN_MAP = "SHOW_MAIN_MAP";

    /**
     * The main map manager is stored in itemsPoiManagers under BaseMapMarkerPoiItemsManager's
     * simple name, the same key that getMarkerPoiItemsManager checks, so both paths share one
     * instance.
     */
    @Override
    public MarkerPoiItemsManager getMainMapMarkerPoiItemsManager() {
        String simpleName = BaseMapMarkerPoiItemsManager.class.getSimpleName();
        BaseMapMarkerPoiItemsManager mapMarkerPoiItemsManager = (BaseMapMarkerPoiItemsManager) itemsPoiManagers
                .get(simpleName);
        if (mapMarkerPoiItemsManager == null) {
            mapMarkerPoiItemsManager = new BaseMapMarkerPoiItemsManager(this);
            itemsPoiManagers.put(simpleName, mapMarkerPoiItemsManager);
        }

        return mapMarkerPoiItemsManager;
    }

    /**
     * Resolves a manager by key, building and caching it on a miss. For example, the first call
     * with "TravelGuideMapMarkerPoiItemsManagerV2" constructs that manager and stores it; later
     * calls find it in the map and return the same object.
     */
    @Override
    public MarkerPoiItemsManager getMarkerPoiItemsManager(String itemsPoiManagerKey) {
        MarkerPoiItemsManager markerPoiItemsManager = itemsPoiManagers
                .get(itemsPoiManagerKey);
        if (markerPoiItemsManager == null) {
            // The main map key is routed to getMainMapMarkerPoiItemsManager so that creation and
            // caching for it stay in one place.
            if (BaseMapMarkerPoiItemsManager.class.getSimpleName().equals(itemsPoiManagerKey)) {
                markerPoiItemsManager = getMainMapMarkerPoiItemsManager();
            } else {
                if (TravelGuideMapMarkerPoiItemsManagerV2.class.getSimpleName().equals(itemsPoiManagerKey)) {
                    markerPoiItemsManager = new TravelGuideMapMarkerPoiItemsManagerV2(this);
                } else if (DriveTripsMapMarkerPoiItemsManagerV2.class.getSimpleName().equals(itemsPoiManagerKey)) {
                    markerPoiItemsManager = new DriveTripsMapMarkerPoiItemsManagerV2(this);
                }
                // Any key other than the two V2 manager names (and the main map key handled above)
                // ends here with a RuntimeException, and nothing is cached for it.
                if (markerPoiItemsManager == null) {
                    throw new RuntimeException("Manager does not exists");
                }

                // Caching here means the constructor for a given key runs once per context.
                itemsPoiManagers.put(itemsPoiManagerKey, markerPoiItemsManager);
            }
        }

        return markerPoiItemsManager;
    }

    /**
     * The restaurant and hotel keys are answered straight from fields built in the constructor and
     * never touch the manager map; every other key goes through getMarkerPoiItemsManager, so an
     * unknown key throws instead of returning null.
     */
    @Override
    public MarkerPoiItemsRepo getMarkerPoiItemsRepo(String itemsPoiManagerKey) {
        MarkerPoiItemsRepo markerPoiItemsRepo = null;

        if (RestaurantsNearMeRepoV2.class.getSimpleName().equals(itemsPoiManagerKey)) {
            markerPoiItemsRepo = restaurantsNearMeRepoV2;
        } else if (HotelsNearMeRepoV2.class.getSimpleName().equals(itemsPoiManagerKey)) {
            markerPoiItemsRepo = hotelsNearMeRepoV2;
        } else {
            MarkerPoiItemsManager markerPoiItemsManager = getMarkerPoiItemsManager(itemsPoiManagerKey);
            // The repository comes from the manager, so its lifetime follows the cached manager
            // for that key.
            markerPoiItemsRepo = markerPoiItemsManager.getMarkerPoiItemsRepo();
        }

        return markerPoiItemsRepo;
    }

    /**
     * Both are built in the constructor, so they are non-null on any constructed instance.
     */
    private RestaurantsNearMeRepoV2 restaurantsNearMeRepoV2;
    private HotelsNearMeRepoV2 hotelsNearMeRepoV2;


    /**
     * Backing field for getInstance; assigned on each construction, so a second context replaces
     * the first.
     */
    private static AAAMapsApplicationContextImplV2 aaaMapsV2ApplicationContextImpl;

    /**
     * Built together on the first getIMapCategoriesRepo call; until then both stay null.
     */
    MapCategoriesRepoV2 mapCategoriesRepoV2 = null;
    MyLocationRepoV2 myLocationRepoV2 = null;
    /**
     * Each is built lazily by its own getter below.
     */
    LastMapStateRepoV2 lastMapStateRepoV2;
    DriveTripRouteRepoV2 driveTripRouteRepoV2;
    CurrentItineraryRepoV2 currentItineraryRepoV2;

    /**
     * The superclass is set up first, then the static reference is assigned before the near-me
     * repositories are created. Because of that order, getInstance already returns this object if
     * those repository constructors call it.
     */
    public AAAMapsApplicationContextImplV2(String currentUserKey, Context applicationContext) {
        super(currentUserKey, applicationContext);
        aaaMapsV2ApplicationContextImpl = this;
        restaurantsNearMeRepoV2 = new RestaurantsNearMeRepoV2(aaaMapsV2ApplicationContextImpl);
        hotelsNearMeRepoV2 = new HotelsNearMeRepoV2(aaaMapsV2ApplicationContextImpl);

    }

    /**
     * Returns null until getIMapCategoriesRepo has run at least once, because that method is the
     * only place this field is assigned.
     */
    @Override
    public Object getMyLocationRepoV2() {
        return myLocationRepoV2;
    }

    /**
     * The first call builds the category repository and registers icons for three icon types:
     * MAP_POI_ICON, MAP_POI_ICON_MY_PLACE and MAP_POI_ICON_SAVING. Each entry pairs a type name
     * and a category with a drawable; later calls skip the block and return the cached repository.
     */
    @Override
    public IMapCategoriesRepo getIMapCategoriesRepo() {

        if (mapCategoriesRepoV2 == null) {
            mapCategoriesRepoV2 = new MapCategoriesRepoV2(this);
            myLocationRepoV2 = new MyLocationRepoV2();

            // Default pin set: one pin drawable per category, using the three-argument
            // CategoryIcon constructor.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.AAA_OFFICES,
                            R.drawable.aaa_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.CAA_OFFICES,
                            R.drawable.caa_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.ATTRACTIONS,
                            R.drawable.attractions_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.EVENTS,
                            R.drawable.events_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.AAR,
                            R.drawable.autorepair_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.CAMPGROUNDS,
                            R.drawable.camping_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.FUEL,
                            R.drawable.fuel_gas_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.CHARGING_STATION,
                            R.drawable.fuel_electric_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.HERTZ_CAR,
                            R.drawable.hertz_pin_v2_2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.LODGGING,
                            R.drawable.hotel_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.DINNING,
                            R.drawable.restaurant_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.AAA_SAVINGS,
                            R.drawable.savings_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.ADDRESS,
                            R.drawable.dropped_pin_v2));

            // ADDRESS, MY_PLACE and NATIONAL_PARKS all share the dropped pin drawable in the
            // default set.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.MY_PLACE,
                            R.drawable.dropped_pin_v2));

            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.NATIONAL_PARKS,
                            R.drawable.dropped_pin_v2));

            // Rest area entries use the five-argument form: the same drawable twice plus a
            // CENTERED offset type. getVertOffset then places their card relative to the marker's
            // middle, not its tip.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA, R.drawable.pin_restarea3325, R.drawable.pin_restarea3325
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA_FULL, R.drawable.pin_restarea3325, R.drawable.pin_restarea3325
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA_PRIMITIVE_FACILITIES, R.drawable.pin_restarea3330, R.drawable.pin_restarea3330
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA_NO_FACILITIES, R.drawable.pin_restarea3335, R.drawable.pin_restarea3335
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA_SERVICE_PLAZAS, R.drawable.pin_restarea3338, R.drawable.pin_restarea3338
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.REST_AREA_WELCOME_CENTERS, R.drawable.pin_restarea3415, R.drawable.pin_restarea3415
                            , BusinessCard.OFFSET_TYPE.CENTERED));

            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON.name(), AAAMapsCategories.NATIONAL_PARKS,
                            R.drawable.dropped_pin_v2));

            // My-place variants of the same categories, registered under the MAP_POI_ICON_MY_PLACE
            // type name so the same category can map to a different drawable per icon type.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.ATTRACTIONS,
                            R.drawable.map_poi_my_place_attractions_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.EVENTS,
                            R.drawable.map_poi_my_place_events_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.AAR,
                            R.drawable.map_poi_my_place_aar_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.CAMPGROUNDS,
                            R.drawable.map_poi_my_place_camping_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.FUEL,
                            R.drawable.map_poi_my_place_fuel_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.CHARGING_STATION,
                            R.drawable.map_poi_my_place_fuel_electric_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.HERTZ_CAR,
                            R.drawable.map_poi_my_place_hertz_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.LODGGING,
                            R.drawable.map_poi_my_place_hotel_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.DINNING,
                            R.drawable.map_poi_my_place_restaurants_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.AAA_SAVINGS,
                            R.drawable.map_poi_my_place_kalpa_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.AAA_OFFICES,
                            R.drawable.map_poi_my_place_aaa_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.CAA_OFFICES,
                            R.drawable.map_poi_my_place_caa_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.ADDRESS,
                            R.drawable.map_poi_my_place_address_v2));

            // My-place rest area entries keep the CENTERED offset type, matching the default set.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA, R.drawable.map_poi_my_place_rest_area_3325_v2, R.drawable.map_poi_my_place_rest_area_3325_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA_FULL, R.drawable.map_poi_my_place_rest_area_3325_v2, R.drawable.map_poi_my_place_rest_area_3325_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA_PRIMITIVE_FACILITIES, R.drawable.map_poi_my_place_rest_area_3330_v2, R.drawable.map_poi_my_place_rest_area_3330_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA_NO_FACILITIES, R.drawable.map_poi_my_place_rest_area_3335_v2, R.drawable.map_poi_my_place_rest_area_3335_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA_SERVICE_PLAZAS, R.drawable.map_poi_my_place_rest_area_3338_v2, R.drawable.map_poi_my_place_rest_area_3338_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.REST_AREA_WELCOME_CENTERS, R.drawable.map_poi_my_place_rest_area_3415_v2, R.drawable.map_poi_my_place_rest_area_3415_v2
                            , BusinessCard.OFFSET_TYPE.CENTERED));

            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_MY_PLACE.name(), AAAMapsCategories.NATIONAL_PARKS,
                            R.drawable.map_poi_my_place_address_v2));

            // Saving variants; this set has no ADDRESS, MY_PLACE or NATIONAL_PARKS entry, and
            // AAA_SAVINGS reuses the default savings pin drawable.
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.ATTRACTIONS,
                            R.drawable.map_poi_savings_attractions_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.EVENTS,
                            R.drawable.map_poi_savings_events_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.AAR,
                            R.drawable.map_poi_savings_aar_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.CAMPGROUNDS,
                            R.drawable.map_poi_savings_camping_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.FUEL,
                            R.drawable.map_poi_savings_fuel_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.CHARGING_STATION,
                            R.drawable.map_poi_savings_fuel_electric_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.HERTZ_CAR,
                            R.drawable.map_poi_savings_hertz_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.LODGGING,
                            R.drawable.map_poi_savings_hotel_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.DINNING,
                            R.drawable.map_poi_savings_restaurants_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.AAA_SAVINGS,
                            R.drawable.savings_pin_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.AAA_OFFICES,
                            R.drawable.map_poi_savings_aaa_v2));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.CAA_OFFICES,
                            R.drawable.map_poi_savings_caa_v2));

            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA, R.drawable.map_poi_savings_rest_area_3325, R.drawable.map_poi_savings_rest_area_3325
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA_FULL, R.drawable.map_poi_savings_rest_area_3325, R.drawable.map_poi_savings_rest_area_3325
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA_PRIMITIVE_FACILITIES, R.drawable.map_poi_savings_rest_area_3330, R.drawable.map_poi_savings_rest_area_3330
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA_NO_FACILITIES, R.drawable.map_poi_savings_rest_area_3335, R.drawable.map_poi_savings_rest_area_3335
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA_SERVICE_PLAZAS, R.drawable.map_poi_savings_rest_area_3338, R.drawable.map_poi_savings_rest_area_3338
                            , BusinessCard.OFFSET_TYPE.CENTERED));
            mapCategoriesRepoV2.addCategoryIcon(
                    new CategoryIcon(IconType.MAP_POI_ICON_SAVING.name(), AAAMapsCategories.REST_AREA_WELCOME_CENTERS, R.drawable.map_poi_savings_rest_area_3415, R.drawable.map_poi_savings_rest_area_3415
                            , BusinessCard.OFFSET_TYPE.CENTERED));
        }

        return mapCategoriesRepoV2;
    }

    /**
     * Built on the first getBusinessCardViewConfig call and reused afterwards.
     */
    private BusinessCardViewConfig businessCardViewConfig;

    @Override
    public BusinessCardViewConfig getBusinessCardViewConfig() {
        if (businessCardViewConfig == null) businessCardViewConfig = new AAAV2BusinessCardViewConfig();

        return businessCardViewConfig;
    }

    /**
     * Non-static inner class, so it can use the outer context for the application context, the
     * category repository and the last card setters. It supplies fixed sizes, offsets, animations
     * and broadcasts for map business cards.
     */
    class AAAV2BusinessCardViewConfig extends BusinessCardViewConfig {

        /** Handy dimension where a size of 0 is needed */
        public float getZeroSelectedSizeDp() {
            return 0f;
        }

        /** Handy dimension for forcing size of pin selected marker */
        public float getPinSelectedSizeDp() {
            return 70f;
        }

        /** Handy dimension for forcing size of centered selected marker */
        public float getCenteredSelectedSizeDp() {
            return 60f;
        }

        /**
         * Calling getIMapCategoriesRepo here also triggers the full icon registration if no
         * earlier call has done it.
         */
        public Bitmap getClusterOverlayMarkerBitmap() {
            return AAAMapsApplicationContextImplV2.this.getIMapCategoriesRepo()
                    .getBitmapResource(R.drawable.cluster_icon_v2);
        }

        /**
         * Returns how far the card sits above the marker point, chosen by offset type and
         * selection. With bubbleHeight 40 and markerHeight 20: selected PIN gives 60, CLUSTERED 40
         * + 30 = 70, ZERO_OFFSET 20; unselected PIN gives 20, CLUSTERED 10, ZERO_OFFSET 40.
         * CENTERED gives 20 + 20 = 40 in both states.
         */
        public float getVertOffset(BusinessCard.OFFSET_TYPE businessCardType, float bubbleHeight, float markerHeight, boolean isSelected) {
            if(isSelected) {
                if (businessCardType == BusinessCard.OFFSET_TYPE.PIN) {
                    return bubbleHeight + markerHeight;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.CENTERED) {
                    return markerHeight + bubbleHeight / 2;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                    return bubbleHeight + markerHeight * 1.5f;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.ZERO_OFFSET) {
                    return markerHeight;
                }
            } else {
                if (businessCardType == BusinessCard.OFFSET_TYPE.PIN) {
                    return markerHeight;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.CENTERED) {
                    return markerHeight + bubbleHeight / 2;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.CLUSTERED) {
                    return markerHeight * .5f;
                } else if (businessCardType == BusinessCard.OFFSET_TYPE.ZERO_OFFSET) {
                    return markerHeight + bubbleHeight / 2;
                }
            }

            // Reached for a null or unlisted offset type, which yields no offset.
            return 0;
        }

        /**
         * Starts the icon at 60% scale and animates it to 70%. The scale set before setImageBitmap
         * means the new bitmap never shows at full size first.
         */
        public void animateCenteredSelectedMarker(ImageView businessImageIcon, Bitmap icon, final Animator.AnimatorListener animatorListener) {
            // Clearing the color filter lets the selected icon show its own colors.
            businessImageIcon.setColorFilter(null);
            businessImageIcon.setScaleX(.6f);
            businessImageIcon.setScaleY(.6f);
            businessImageIcon.setImageBitmap(icon);
            businessImageIcon.animate()
                    .scaleX(.7f)
                    .scaleY(.7f)
                    .start();
        }

        /**
         * Translation is in pixels: the icon starts 15 px low at 80% scale, then moves up by 10 to
         * end 5 px low at full scale, giving a small rise as it grows.
         */
        public void animatePinSelectedMarker(ImageView businessImageIcon, Bitmap icon, final Animator.AnimatorListener animatorListener) {
            businessImageIcon.setScaleX(.8f);
            businessImageIcon.setScaleY(.8f);
            businessImageIcon.setTranslationY(15f);
            businessImageIcon.setImageBitmap(icon);
            businessImageIcon.animate()
                    .translationYBy(-10)
                    .scaleX(1f)
                    .scaleY(1f)
                    .start();
        }

        /**
         * Same as the pin animation but it starts 10 px low, so the upward move of 10 ends at
         * translation 0.
         */
        public void animateClusterSelectedMarker(ImageView businessImageIcon, Bitmap icon, final Animator.AnimatorListener animatorListener) {
            businessImageIcon.setScaleX(.8f);
            businessImageIcon.setScaleY(.8f);
            businessImageIcon.setTranslationY(10f);
            businessImageIcon.setImageBitmap(icon);
            businessImageIcon.animate()
                    .translationYBy(-10)
                    .scaleX(1f)
                    .scaleY(1f)
                    .start();

        }

        /**
         * Fades the pointer from alpha 0 to 1 (alphaBy(1) from 0) while sliding it back to its
         * resting place from 10 dp away. It starts above the icon when aboveIcon is true and below
         * otherwise, with a 100 ms delay and a 200 ms run; the listener gets the animation
         * callbacks.
         */
        public void animateSelectedPinPointer(View mPointer, boolean aboveIcon, final Animator.AnimatorListener animatorListener) {
            mPointer.setAlpha(0);
            final float FALL_HEIGHT_DP = 10F;
            // The dp distance is converted to pixels for this device so the slide covers the same
            // visual distance on any screen density.
            float fallHeightPixels = UIUtils.convertDpToPixel(FALL_HEIGHT_DP,
                    AAAMapsApplicationContextImplV2.this.getApplicationContext());
            if (aboveIcon) {  // we hit from above
                mPointer.setTranslationY(-fallHeightPixels);
                mPointer.animate()
                        .alphaBy(1)
                        .translationY(0).setStartDelay(100)
                        .setDuration(200)
                        .setListener(animatorListener)
                        .start();
            } else {  // from below
                mPointer.setTranslationY(fallHeightPixels);
                mPointer.animate()
                        .alphaBy(1)
                        .translationY(0).setStartDelay(100)
                        .setDuration(200)
                        .setListener(animatorListener)
                        .start();
            }
        }

        /**
         * Same fade and slide as animateSelectedPinPointer, applied to the card itself so both use
         * matching timing and distance.
         */
        public void animateSelectedBusinessCard(View aaaBusinessCard, boolean aboveIcon, final Animator.AnimatorListener animatorListener) {
            aaaBusinessCard.setAlpha(0);
            final float FALL_HEIGHT_DP = 10F;
            float fallHeightPixels = UIUtils.convertDpToPixel(FALL_HEIGHT_DP,
                    AAAMapsApplicationContextImplV2.this.getApplicationContext());
            if (aboveIcon) {  // we hit from above
                aaaBusinessCard.setTranslationY(-fallHeightPixels);
                aaaBusinessCard.animate()
                        .alphaBy(1)
                        .translationY(0).setStartDelay(100)
                        .setDuration(200)
                        .setListener(animatorListener)
                        .start();
            } else {  // from below
                aaaBusinessCard.setTranslationY(fallHeightPixels);
                aaaBusinessCard.animate()
                        .alphaBy(1)
                        .translationY(0).setStartDelay(100)
                        .setDuration(200)
                        .setListener(animatorListener)
                        .start();
            }
        }


        /**
         * Returning false keeps the map bubble hidden for this config.
         */
        public boolean showMapBubble() {
            return false;
        }

        public void onMapBusinessCardAction(ViewActionKey viewActionKey, Object viewActionObject) {
            // No default implementation.
        }

        /**
         * Records the last card and view, then notifies listeners with a synchronous local
         * broadcast. Receivers run before sendBroadcastSync returns, and the setters run first, so
         * receivers read the state just stored.
         */
        @Override
        public void onBusinessCardViewComplete(BusinessCard mapCard, View view) {
            //if the parent activity told us where to stick the poi
            //it should have given us a BusinessCard with an intent filter (isClearCard means you wanna
            //clear out any view after the last one was done)
            if (mapCard != null && mapCard.getMapParentCallbackIntentFilter() != null) {
                // A clear card resets the stored card and view to null instead of storing itself.
                if (mapCard.isClearCard()) {
                    setLastMapBusinessCard(null);
                    setLastMapCardView(null);
                } else {
                    setLastMapBusinessCard(mapCard);
                    setLastMapCardView(view);
                }
                // The intent action is the filter string the card carries, so only the receiver
                // registered for that action hears it.
                Intent intent = new Intent(mapCard.getMapParentCallbackIntentFilter());
                LocalBroadcastManager.getInstance(AAAMapsApplicationContextImplV2.this.getApplicationContext())
                        .sendBroadcastSync(intent);
            } else {  //if parent not set up to listen for intent based map callbacks, assume we want to poke into main map
                // This branch also runs when mapCard is null, storing null and still sending
                // MAIN_MAP_POI_CARD_CHANGED.
                setLastMapBusinessCard(mapCard);
                setLastMapCardView(view);
                Intent intent = new Intent(AAAMapsApplicationContextImplV2.MAIN_MAP_POI_CARD_CHANGED);
                LocalBroadcastManager.getInstance(AAAMapsApplicationContextImplV2.this.getApplicationContext())
                        .sendBroadcastSync(intent);
            }
        }

        /**
         * Strict bounds: a point on the left or top edge (0), or at the full width, counts as off
         * screen. Only the upper 80% of the height counts; with a height of 1000, y must be below
         * 800.
         */
        @Override
        public boolean isCardOnScreen(Point scrPoint, Point screenSize) {
            return scrPoint.x > 0
                    && scrPoint.x < screenSize.x
                    && scrPoint.y > 0
                    && scrPoint.y < screenSize.y * .8;
        }

        /**
         * Sends POI_CARD_ON_OFF_SCREEN with the boolean under POI_CARD_SCREEN_STATE; the
         * synchronous send runs receivers before this returns.
         */
        @Override
        public void onBusinessCardViewOnOffScreen(boolean onScreen) {
            Intent intent = new Intent(AAAMapsApplicationContextImplV2.POI_CARD_ON_OFF_SCREEN);
            intent.putExtra(AAAMapsApplicationContextImplV2.POI_CARD_SCREEN_STATE,
                    onScreen);
            LocalBroadcastManager.getInstance(AAAMapsApplicationContextImplV2.this.getApplicationContext())
                    .sendBroadcastSync(intent);
        }

        /**
         * The same factor, one third, is returned for every poi; the argument is not read.
         */
        @Override
        public float screenFlipFactor(MarkerPoiItem mPoi) {
            return .333f;
        }

        /**
         * The layout for card views of map list pois.
         *
         * @return Return the layout resource id.
         */
        @Override
        public Integer getPoiListCardViewLayoutResId(MarkerPoiItem mapPoi) {
            // The list and map layout getters both return poi_list_item_row, so list and map cards
            // share one layout.
            return R.layout.poi_list_item_row;
        }

        /**
         * The layout for card views of map pois.
         *
         * @return Return the layout resource id.
         */
        @Override
        public Integer getPoiMapCardViewLayoutResId(MarkerPoiItem mapPoi) {
            return R.layout.poi_list_item_row;
        }

        /**
         * The layout for card views of searched locations on the map.
         *
         * @return null, no overriding card view is provided.
         */
        @Override
        public Integer getSearchLocationMapCardViewLayoutResId() {
            return null;
        }

        @Override
        public void onListCardViewHolderSetupComplete(PoiCardViewHolder cardViewHolder, MarkerPoiItem mapPoi) {
            // You could do some configuration of the view here if desired.
        }

        @Override
        public void onMapCardViewHolderSetupComplete(PoiCardViewHolder cardViewHolder, MarkerPoiItem mapPoi) {
            // You could do some configuration of the view here if desired.
        }

        @Override
        public void onSearchLocationMapCardViewHolderSetupComplete(SearchLocationCardViewHolder cardViewHolder, GeocodedLocation geocodedLocation) {
            // You could do some configuration of the view here if desired.
        }
    }

    private RouteOptionsRepoV2 routeOptionsRepoV2;
    /**
     * Built with this context on the first call and cached; the declared return type is Object, so
     * callers cast it.
     */
    @Override
    public Object getRouteOptionsRepoV2() {
        if (routeOptionsRepoV2 == null ) {
            routeOptionsRepoV2 = new RouteOptionsRepoV2(this);
        }
        return routeOptionsRepoV2;
    }

    private CurrentItineraryRouteRepoV2 currentItineraryRouteRepoV2;
    @Override
    public Object getCurrentItineraryRouteRepoV2() {
        // Lazily built and cached like the route options repository.
        if (currentItineraryRouteRepoV2 == null ) {
            currentItineraryRouteRepoV2 = new CurrentItineraryRouteRepoV2(this);
        }
        return currentItineraryRouteRepoV2;
    }

    /**
     * Its field is declared with the other package-level repository fields above; the first call
     * builds it.
     */
    @Override
    public Object getCurrentItineraryRepoV2() {
        if (currentItineraryRepoV2 == null ) {
            currentItineraryRepoV2 = new CurrentItineraryRepoV2(this);
        }
        return currentItineraryRepoV2;
    }

    /**
     * Returns the typed repository, built on the first call with this context.
     */
    @Override
    public DriveTripRouteRepoV2 getDriveTripRouteRepoV2() {
        if (driveTripRouteRepoV2 == null ) {
            driveTripRouteRepoV2 = new DriveTripRouteRepoV2(this);
        }
        return driveTripRouteRepoV2;
    }

    /**
     * Built on the first call and then shared, so every caller sees the same saved map state.
     */
    @Override
    public LastMapStateRepoV2 getLastMapStateRepoV2() {
        if (lastMapStateRepoV2 == null ) {
            lastMapStateRepoV2 = new LastMapStateRepoV2(this);
        }
        return lastMapStateRepoV2;
    }


}
