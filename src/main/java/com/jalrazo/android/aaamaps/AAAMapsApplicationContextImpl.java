/*
 * Implements the shared maps state for one customer key on top of the application Context. Each
 * repository and file cache is built on the first call to its getter, with this object passed in.
 * The same instance is then returned for the life of this object. Marker managers are built the
 * same way but stored in a map keyed by manager class name. Tuning values are fixed defaults that
 * subclasses may override, and the V2 hooks return null here.
 */
package com.jalrazo.android.aaamaps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalrazo.android.aaamaps.controller.map.MapPoiZoomBasedLevelManager;
import com.jalrazo.android.aaamaps.repository.currentroute.CurrentItineraryRouteRepo;
import com.jalrazo.android.aaamaps.repository.drivetriproute.DriveTripRouteRepo;
import com.jalrazo.android.aaamaps.repository.droppedpin.DroppedPinRepo;
import com.jalrazo.android.aaamaps.repository.itinerary.CurrentItineraryRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.mapcategories.MapCategoriesRepo;
import com.jalrazo.android.aaamaps.repository.maplayers.MapLayersRepo;
import com.jalrazo.android.aaamaps.repository.mapstate.LastMapStateRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.DriveTripsMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.TravelGuideMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.preferences.PreferenceRepo;
import com.jalrazo.android.aaamaps.repository.recentaddresses.RecentAddressesRepo;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.FileManager;
import com.jalrazo.android.aaamaps.view.BusinessCardViewConfig;
import com.jalrazo.android.common.model.User;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared state for one user (by customer key): the repositories are made on first use
 * and kept, the marker managers are kept by key, and the map's tuning values are the SDK's
 * defaults. Subclasses supply the business card look and override what they do differently.
 */
public abstract class AAAMapsApplicationContextImpl implements AAAMapsApplicationContext {

    /**
     * One preferences file name serves every user; only the file caches are separated by customer
     * key.
     */
    private static final String PREFERENCES_NAME = "AAAMapsPreferences";

    /**
     * Managers already built, keyed by simple class name. The map is protected so subclasses can
     * read it or add entries, and getMarkerPoiItemsManager returns any entry found here as it is.
     */
    protected Map<String, MarkerPoiItemsManager> itemsPoiManagers = new HashMap<String, MarkerPoiItemsManager>();

    /**
     * Used only to build the per-user file cache paths.
     */
    private final String currentUserKey;
    private final Context applicationContext;
    private IMapCategoriesRepo mapCategoriesRepo;
    private LastMapStateRepo lastMapStateRepo;
    private CurrentItineraryRepo currentItineraryRepo;
    private CurrentItineraryRouteRepo currentItineraryRouteRepo;
    private DriveTripRouteRepo driveTripRouteRepo;
    private MapLayersRepo mapLayersRepo;
    private RouteOptionsRepo routeOptionsRepo;
    private SortSettingsStateRepo sortSettingsStateRepo;
    private DroppedPinRepo droppedPinRepo;
    private RecentAddressesRepo recentAddressesRepo;
    private PreferenceRepo preferenceRepo;
    private FileManager routeFileCache;
    private FileManager itineraryFileCache;
    private boolean isShowingClusters;

    /**
     * Keeps the application context rather than the one passed in, so a passed-in activity is not
     * held by this long-lived object.
     */
    public AAAMapsApplicationContextImpl(String currentUserKey, Context applicationContext) {
        this.currentUserKey = currentUserKey;
        this.applicationContext = applicationContext.getApplicationContext();
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Looked up on each call rather than stored; Android returns the same SharedPreferences
        // object for the same name within one process.
        return applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Resources getResources() {
        return applicationContext.getResources();
    }

    @Override
    public User getUser() {
        // Delegates to User.getInstance on every call, so no user is cached in this object.
        return User.getInstance(applicationContext);
    }

    /** How the business cards look and move; each host SDK version supplies its own. */
    @Override
    public abstract BusinessCardViewConfig getBusinessCardViewConfig();

    @Override
    public IMapCategoriesRepo getIMapCategoriesRepo() {
        // Every repository getter below follows this pattern. A null field means the repository is
        // not yet built; after the first call the field holds the instance, and later calls return
        // it without rebuilding.
        if (mapCategoriesRepo == null) {
            mapCategoriesRepo = new MapCategoriesRepo(this);
        }
        return mapCategoriesRepo;
    }

    @Override
    public BaseMapMarkerPoiItemsManager getBaseMapMarkerPoiItemsManager() {
        // The cast holds because the main key is BaseMapMarkerPoiItemsManager's simple name, and
        // for that key getMarkerPoiItemsManager builds that class. It would not hold if a subclass
        // stored another type under that key in itemsPoiManagers.
        return (BaseMapMarkerPoiItemsManager) getMainMapMarkerPoiItemsManager();
    }

    @Override
    public MarkerPoiItemsManager getMainMapMarkerPoiItemsManager() {
        return getMarkerPoiItemsManager(BaseMapMarkerPoiItemsManager.class.getSimpleName());
    }

    /** The manager of one map (by its manager's simple class name), made on first use. */
    @Override
    public MarkerPoiItemsManager getMarkerPoiItemsManager(String itemsPoiManagerKey) {
        // Example: the first call with "TravelGuideMapMarkerPoiItemsManager" misses, builds that
        // manager and stores it, and the next call returns the stored one. A null key also misses
        // and matches no name, so it throws just as any other unknown key does. Nothing is stored
        // when it throws.
        MarkerPoiItemsManager manager = itemsPoiManagers.get(itemsPoiManagerKey);
        if (manager == null) {
            if (BaseMapMarkerPoiItemsManager.class.getSimpleName().equals(itemsPoiManagerKey)) {
                manager = new BaseMapMarkerPoiItemsManager(this);
            } else if (TravelGuideMapMarkerPoiItemsManager.class.getSimpleName().equals(itemsPoiManagerKey)) {
                manager = new TravelGuideMapMarkerPoiItemsManager(this);
            } else if (DriveTripsMapMarkerPoiItemsManager.class.getSimpleName().equals(itemsPoiManagerKey)) {
                manager = new DriveTripsMapMarkerPoiItemsManager(this);
            } else {
                throw new IllegalArgumentException("No marker manager " + itemsPoiManagerKey);
            }
            itemsPoiManagers.put(itemsPoiManagerKey, manager);
        }
        return manager;
    }

    @Override
    public MarkerPoiItemsRepo getMarkerPoiItemsRepo(String itemsPoiManagerKey) {
        // Builds the manager first if needed, so an unknown key throws here too.
        return getMarkerPoiItemsManager(itemsPoiManagerKey).getMarkerPoiItemsRepo();
    }

    @Override
    public LastMapStateRepo getLastMapStateRepo() {
        if (lastMapStateRepo == null) {
            lastMapStateRepo = new LastMapStateRepo(this);
        }
        return lastMapStateRepo;
    }

    @Override
    public CurrentItineraryRepo getCurrentItineraryRepo() {
        if (currentItineraryRepo == null) {
            currentItineraryRepo = new CurrentItineraryRepo(this);
        }
        return currentItineraryRepo;
    }

    @Override
    public CurrentItineraryRouteRepo getCurrentItineraryRouteRepo() {
        if (currentItineraryRouteRepo == null) {
            currentItineraryRouteRepo = new CurrentItineraryRouteRepo(this);
        }
        return currentItineraryRouteRepo;
    }

    @Override
    public DriveTripRouteRepo getDriveTripRouteRepo() {
        if (driveTripRouteRepo == null) {
            driveTripRouteRepo = new DriveTripRouteRepo(this);
        }
        return driveTripRouteRepo;
    }

    @Override
    public MapLayersRepo getMapLayersRepo() {
        if (mapLayersRepo == null) {
            mapLayersRepo = new MapLayersRepo(this);
        }
        return mapLayersRepo;
    }

    @Override
    public RouteOptionsRepo getRouteOptionsRepo() {
        if (routeOptionsRepo == null) {
            routeOptionsRepo = new RouteOptionsRepo(this);
        }
        return routeOptionsRepo;
    }

    @Override
    public SortSettingsStateRepo getSortSettingsStateRepo() {
        if (sortSettingsStateRepo == null) {
            sortSettingsStateRepo = new SortSettingsStateRepo(this);
        }
        return sortSettingsStateRepo;
    }

    @Override
    public DroppedPinRepo getDroppedPinRepo() {
        if (droppedPinRepo == null) {
            droppedPinRepo = new DroppedPinRepo(this);
        }
        return droppedPinRepo;
    }

    @Override
    public RecentAddressesRepo getRecentAddressesRepo() {
        if (recentAddressesRepo == null) {
            recentAddressesRepo = new RecentAddressesRepo(this);
        }
        return recentAddressesRepo;
    }

    @Override
    public PreferenceRepo getPreferenceRepo() {
        if (preferenceRepo == null) {
            preferenceRepo = new PreferenceRepo(this);
        }
        return preferenceRepo;
    }

    /** The route cache directory of this user; null when it cannot be made. */
    @Override
    public FileManager getRouteFileCache() {
        // When fileCache returns null the field stays null, so the next call tries to build the
        // directory again.
        if (routeFileCache == null) {
            routeFileCache = fileCache("routes");
        }
        return routeFileCache;
    }

    @Override
    public FileManager getItineraryFileCache() {
        if (itineraryFileCache == null) {
            itineraryFileCache = fileCache("itineraries");
        }
        return itineraryFileCache;
    }

    private FileManager fileCache(String name) {
        try {
            // The path is <files dir>/aaamaps/<customer key>/<name>, for example
            // aaamaps/<key>/itineraries. A null key becomes the text "null" in the path through
            // string concatenation.
            File dir = new File(applicationContext.getFilesDir(), "aaamaps/" + currentUserKey + "/" + name);
            return new FileManager(dir.getPath());
        } catch (IOException e) {
            // On an IOException from FileManager the stack trace is printed and null is returned,
            // so callers of both cache getters have to handle null.
            e.printStackTrace();
            return null;
        }
    }

    /** At this zoom and closer, single POIs are shown. */
    @Override
    public int getZoomCeilingForOnlyPois() {
        // Together with getZoomFloorForOnlyClusters this leaves zoom levels 9, 10 and 11 strictly
        // between the two limits.
        return 12;
    }

    /** At this zoom and farther, only clusters are shown. */
    @Override
    public int getZoomFloorForOnlyClusters() {
        return 8;
    }

    /** Up to this many POIs in the visible area are shown one by one, more as clusters. */
    @Override
    public int getMaxAreaPoiCount() {
        return 100;
    }

    @Override
    public Class getMapPoiManagerClass() {
        // Returns the class itself, not an instance.
        return MapPoiZoomBasedLevelManager.class;
    }

    /** null: the cluster dots keep their own colour. */
    @Override
    public Integer getClusterPoiColor() {
        // Boxed so that null can mean "no colour given"; a subclass can return a colour value
        // instead.
        return null;
    }

    @Override
    public int getAddressSearchRadiusMiles() {
        return 50;
    }

    @Override
    public boolean dontShowMyPlaceBadge() {
        return false;
    }

    @Override
    public boolean getShowsMyPlacesAlways() {
        return true;
    }

    @Override
    public void setIsShowingClusters(boolean isShowingClusters) {
        this.isShowingClusters = isShowingClusters;
    }

    @Override
    public Object getMyLocationRepoV2() {
        // All six V2 hooks return null here, so a subclass that serves v2 screens has to override
        // them.
        return null;
    }

    @Override
    public Object getRouteOptionsRepoV2() {
        return null;
    }

    @Override
    public Object getCurrentItineraryRouteRepoV2() {
        return null;
    }

    @Override
    public Object getCurrentItineraryRepoV2() {
        return null;
    }

    @Override
    public Object getDriveTripRouteRepoV2() {
        return null;
    }

    @Override
    public Object getLastMapStateRepoV2() {
        return null;
    }
}
