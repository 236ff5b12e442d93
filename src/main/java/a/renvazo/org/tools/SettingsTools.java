/*
 * Holds the user's settings in one lazily created instance backed by the preference store
 * Globals.store, along with static flags for the notification switches. The constructor loads
 * language, map units, sort order and distance origin from the store, and each setter writes its
 * value back with commit. Globals.store must therefore be ready before the first getInstance call.
 * Map units are also copied into Globals.distanceUnitsSortBy, both on load and on change.
 */
package a.renvazo.org.tools;

import java.util.Locale;

public class SettingsTools {
    private static SettingsTools instance;

    public static int currentLang;
    
    public final static int LANGUAGE_EN = 0;
    public final static int LANGUAGE_FR = 1;
    
    public final static int MAP_UNITS_KM = 0;
    public final static int MAP_UNITS_MILES = 1;
    
    public final static int SORT_BY_NAME = 0;
    public final static int SORT_BY_DISTANCE = 1;
    public final static int SORT_BY_CATEGORY = 2;
    
    public final static int DISTANCE_FROM_CURRENT = 0;
    public final static int DISTANCE_FROM_SEARCH = 1;
    
    /**
     * 99 marks that no language has been chosen yet. The constructor replaces it with a value
     * based on the device locale.
     */
    private int Language = 99;
    private int MapUnits = 0;
    private int SortBy = 2;
    private int DistanceFrom = 0;
    
    public static boolean pushSwitch = true;

    public static boolean updatePushStatus = true;

    public static boolean amaClaimSwitch = false;
    public static boolean rsUpdateSwitch = false;
    
    public static boolean uniCastSwitch = false;
    public static boolean multiLoginSwitch = false;
    public static boolean broadCastSwitch = false;
    
    private SettingsTools() {
        Language = Globals.store.getInt("language", 99);
        String language = Locale.getDefault().getLanguage();
        String french = Locale.FRENCH.getLanguage();
        
        // This runs only when nothing was saved. A device whose default locale language is French
        // gets LANGUAGE_FR, and any other gets LANGUAGE_EN. setLanguage stores the choice, so
        // later starts read it back from the store.
        if (Language == 99) {
            if (language.equals(french)) {
                this.setLanguage(LANGUAGE_FR);
            } else {
                this.setLanguage(LANGUAGE_EN);
            }
        }
        
        MapUnits = Globals.store.getInt("mapUnits", MAP_UNITS_KM);
        
        if (MapUnits == MAP_UNITS_KM)
            Globals.distanceUnitsSortBy = Globals.DistanceUnits.KM;
        else
            Globals.distanceUnitsSortBy = Globals.DistanceUnits.Miles;
        
        SortBy = Globals.store.getInt("mapSort", SORT_BY_CATEGORY);
        
        DistanceFrom =  Globals.store.getInt("distanceFrom", DISTANCE_FROM_CURRENT);
        
    }
    
    public static SettingsTools getInstance() {
        if (instance == null) {
            instance = new SettingsTools();
        }
        return instance;
    }

    public int getLanguage() {
        return Language;
    }

    public void setLanguage(int language) {
        Language = language;
        Globals.store.edit().putInt("language", Language).commit();
    }

    public int getMapUnits() {
        return MapUnits;
    }

    public void setMapUnits(int mapUnits) {
        MapUnits = mapUnits;
        
        if (mapUnits == MAP_UNITS_KM)
            Globals.distanceUnitsSortBy = Globals.DistanceUnits.KM;
        else
            Globals.distanceUnitsSortBy = Globals.DistanceUnits.Miles;
        
        Globals.store.edit().putInt("mapUnits", MapUnits).commit();
    }

    public int getSortBy() {
        return SortBy;
    }

    public void setSortBy(int sortBy) {
        SortBy = sortBy;
        Globals.store.edit().putInt("mapSort", SortBy).commit();
    }

    public int getDistanceFrom() {
        return DistanceFrom;
    }

    public void setDistanceFrom(int distanceFrom) {
        DistanceFrom = distanceFrom;
        Globals.store.edit().putInt("distanceFrom", DistanceFrom).commit();
    }
    
    /**
     * Changes the origin in memory only. The next load from the store brings back the last saved
     * value.
     */
    public void setDistanceFromWithoutSave(int distanceFrom) {
        DistanceFrom = distanceFrom;
    }
    
    
    public static void saveNotificationPrefs() {
    	Globals.store.edit().putBoolean("notificationAll", pushSwitch).commit();
    }
    
    /**
     * Defaults to true when nothing has been saved under notificationAll.
     */
    public static void getNotificationPrefs() {
    	pushSwitch = Globals.store.getBoolean("notificationAll", true);
    }
}
