/*
 * Declares what every maps screen can reach through its host. That covers Android context,
 * preferences and resources, the signed-in user, one repository per kind of saved map state, the
 * marker managers by key, two file caches and the map's tuning values. Screens get an instance
 * from AAAMapsApplication.getAAAMapsApplicationContext and then call the getters as they need
 * them. The V2 getters return Object, so this interface does not depend on the v2 repository
 * types, and callers must cast what they get.
 */
package com.jalrazo.android.aaamaps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.repository.droppedpin.DroppedPinRepo;
import com.jalrazo.android.aaamaps.repository.itinerary.CurrentItineraryRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.maplayers.MapLayersRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.repository.preferences.PreferenceRepo;
import com.jalrazo.android.aaamaps.repository.recentaddresses.RecentAddressesRepo;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.jalrazo.android.aaamaps.view.BusinessCardViewConfig;
import com.jalrazo.android.common.model.User;

/**
 * The maps SDK's shared state for one signed-in user: preferences, repositories, the marker
 * managers of each map and the map's tuning values. The v2 hooks return Object; v2 casts them to
 * its own repositories.
 */
public interface AAAMapsApplicationContext {

    Context getApplicationContext();

    SharedPreferences getSharedPreferences();

    Resources getResources();

    User getUser();

    BusinessCardViewConfig getBusinessCardViewConfig();

    IMapCategoriesRepo getIMapCategoriesRepo();

    /**
     * Same manager as getMainMapMarkerPoiItemsManager, typed as the base-map class for callers
     * that need that type.
     */
    BaseMapMarkerPoiItemsManager getBaseMapMarkerPoiItemsManager();

    MarkerPoiItemsManager getMainMapMarkerPoiItemsManager();

    /**
     * The key picks which map's manager is returned. In AAAMapsApplicationContextImpl it is a
     * manager class's simple name, and an unknown key throws IllegalArgumentException.
     */
    MarkerPoiItemsManager getMarkerPoiItemsManager(String itemsPoiManagerKey);

    /**
     * Shortcut for the repository held by the manager under the same key.
     */
    MarkerPoiItemsRepo getMarkerPoiItemsRepo(String itemsPoiManagerKey);

    LastMapStateRepo getLastMapStateRepo();

    CurrentItineraryRepo getCurrentItineraryRepo();

    CurrentItineraryRouteRepo getCurrentItineraryRouteRepo();

    DriveTripRouteRepo getDriveTripRouteRepo();

    MapLayersRepo getMapLayersRepo();

    RouteOptionsRepo getRouteOptionsRepo();

    SortSettingsStateRepo getSortSettingsStateRepo();

    DroppedPinRepo getDroppedPinRepo();

    RecentAddressesRepo getRecentAddressesRepo();

    PreferenceRepo getPreferenceRepo();

    /**
     * In AAAMapsApplicationContextImpl either cache can be null when its directory cannot be set
     * up, so callers check before use.
     */
    FileManager getRouteFileCache();

    FileManager getItineraryFileCache();

    int getZoomCeilingForOnlyPois();

    int getZoomFloorForOnlyClusters();

    int getMaxAreaPoiCount();

    Class getMapPoiManagerClass();

    Integer getClusterPoiColor();

    int getAddressSearchRadiusMiles();

    boolean dontShowMyPlaceBadge();

    boolean getShowsMyPlacesAlways();

    /**
     * Only a setter is declared; the value cannot be read back through this interface.
     */
    void setIsShowingClusters(boolean isShowingClusters);

    /**
     * Each V2 getter returns null in AAAMapsApplicationContextImpl, so a subclass has to override
     * it before a v2 caller can cast a result.
     */
    Object getMyLocationRepoV2();

    Object getRouteOptionsRepoV2();

    Object getCurrentItineraryRouteRepoV2();

    Object getCurrentItineraryRepoV2();

    Object getDriveTripRouteRepoV2();

    Object getLastMapStateRepoV2();
}
