/*
 * Keeps the map's category state: which point-of-interest categories are switched on, the order
 * they were switched on, and the icons drawn for them. On construction, loadCategories reads one
 * boolean per category from SharedPreferences and restores the saved order list, then reconciles
 * the two. toggleCategory and toggleAllCategoriesOff change the in-memory flags and order, and
 * write them back only while persistCategoryToggleState is true. Icon lookups first reduce a
 * place's category list to one code using that order, then search the CategoryIcon entries added
 * through addCategoryIcon by code and IconType name. Bitmaps and BitmapDescriptors are built from
 * drawable resources once and kept in two LruCaches keyed by resource id.
 */
package com.jalrazo.android.aaamaps.repository.mapcategories;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.LruCache;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.category.CategoryIcon;
import com.jalrazo.android.aaamaps.model.category.IconType;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concrete implementation of IMapCategoriesRepo
 */
public class MapCategoriesRepo implements IMapCategoriesRepo
{
    private static final int BLANK_MAP_MARKER_ICON_RESOURCE = R.drawable.pin_blank;
    /**
     * Appended to the offices code so Canadian results get their own icon entry;
     * getCategoryIcon(List,...) appends the same "_CAA" text when isCaa is set.
     */
    public static final String CANADA_POI_CATEGORIES_SUFFIX = "_CAA";

    /**
     * Category codes used as keys for icon lookup; they match the strings built at lookup time,
     * e.g. rest-area subtypes are the base code plus "_" plus a numeric catCode.
     */
    public static final String CAT_ADDRESS = "ADDRESS";
    public static final String CAT_UNKNOWN = "UNKNOWN";
    public static final String CAT_AUTOMOTIVE = "CAT001";
    public static final String CAT_DINNING = "CAT002";
    public static final String CAT_ENTERTAINMENT = "CAT003";
    public static final String CAT_LODGGING = "CAT004";
    public static final String CAT_SERVICE = "CAT005";
    public static final String CAT_HEALTH = "CAT006";
    public static final String CAT_SHOPPING = "CAT007";
    public static final String CAT_TRAVEL = "CAT008";
    public static final String CAT_GAS = "CAT009";
    public static final String CAT_CHARGING_STATION = "CAT010";
    public static final String CAT_AAA_OFFICES = "CAT011";
    public static final String CAT_CAA_OFFICES = CAT_AAA_OFFICES + CANADA_POI_CATEGORIES_SUFFIX;
    public static final String CAT_CAMPGROUNDS = "CAT012";
    public static final String CAT_HERTZ_CAR = "CAT013";
    public static final String CAT_REST_AREA = "CAT015";
    /**
     * Same shape that getCategoryIcon(List,...) builds for rest areas, e.g. base code "CAT015"
     * with catCode "3325" gives "CAT015_3325".
     */
    public static final String CAT_REST_AREA_FULL = CAT_REST_AREA + "_3325";
    public static final String CAT_REST_AREA_PRIMITIVE_FACILITIES = CAT_REST_AREA + "_3330";
    public static final String CAT_REST_AREA_NO_FACILITIES = CAT_REST_AREA + "_3335";
    public static final String CAT_REST_AREA_SERVICE_PLAZAS = CAT_REST_AREA + "_3338";
    public static final String CAT_REST_AREA_WELCOME_CENTERS = CAT_REST_AREA + "_3415";
    public static final String CAT_MYPLACE = "MY_PLACE";
    public static final String CAT_AAR = "CAT017";
    public static final String CAT_NATIONAL_PARKS = "CAT016";
	public static final String CAT_DISCOUNTS = "CAT018";


    /**
     * Fallback drawables used when no CategoryIcon matches; map and list currently point at the
     * same resource.
     */
    private int unknownMapMarkerIcon = R.drawable.pin_loc;

    private int unknownPoiListIcon = R.drawable.pin_loc;

    /**
     * Defaults to true; when false, toggle states are not written to {@link SharedPreferences}.
     */
    private boolean persistCategoryToggleState = true;
    /**
     * SharedPreferences key holding the Gson-serialized ToggleCategoriesOrder; each category flag
     * is stored separately under its own category code.
     */
    public static final String KEY_TOGGLE_ORDER_V1 = "toggle_order_v1";


    private SharedPreferences sharedPreferences;

    private Resources resources;
    private Context applicationContext;

    /**
     * Both caches are keyed by String.valueOf(resource id), so one drawable yields at most one
     * cached Bitmap and one cached BitmapDescriptor.
     */
    private LruCache<String, Bitmap> bitmapIcons;
    private LruCache<String, BitmapDescriptor> bitmapDescriptorIcons;
    /**
     * Registry filled by addCategoryIcon in insertion order; lookups scan it linearly and take the
     * first match.
     */
    private List<CategoryIcon> categoryIcons;

    /**
     * Category codes in the order they were turned on, newest first; it decides which category
     * wins when a place belongs to several.
     */
    private ToggleCategoriesOrder toggleCategoriesOrder;

    /**
     * Category code to on/off flag; its key set is fixed by loadCategories, and every toggle,
     * on/off listing and state query reads or writes these entries.
     */
    protected ConcurrentHashMap<String, Boolean> toggleCategories;

    public MapCategoriesRepo(AAAMapsApplicationContext applicationContext)
    {
        sharedPreferences = applicationContext.getSharedPreferences();

        resources = applicationContext.getResources();
        this.applicationContext = applicationContext.getApplicationContext();


        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

        // LruCache's sizeOf is not overridden, so each entry counts as one unit and cacheSize caps
        // the number of icons rather than bytes; with a 256 MB heap the cap is 268435456/1024/8 =
        // 32768 entries per cache.
        bitmapIcons = new LruCache<String, Bitmap>(cacheSize);
        bitmapDescriptorIcons = new LruCache<String, BitmapDescriptor>(cacheSize);
        categoryIcons = new ArrayList<>();

        // Must exist before loadCategories runs, because loading fills this map and then derives
        // the on/off lists from it.
        toggleCategories = new ConcurrentHashMap<String, Boolean>();

        toggleCategoriesOrder = new ToggleCategoriesOrder();

        // Runs last so the preferences, map and order object are already assigned.
        loadCategories();

    }

    @Override
    public void setPersistCategoryToggleState(boolean value){
        this.persistCategoryToggleState = value;
    }

    @Override
    public void addCategoryIcon(CategoryIcon categoryIcon)
    {
        if (categoryIcon == null)
        {
            throw new IllegalArgumentException("categoryIcon must no be null");
        }

        // Duplicates are kept, but getCategoryIcon(String,String) returns the first matching
        // entry, so a later icon with the same code and type is never found.
        categoryIcons.add(categoryIcon);
    }


    @Override
    public BitmapDescriptor getMapIcon(List<String> cats, String catCode, boolean isOnload, boolean isSearch, boolean isNoResultSearch, boolean isCaa) {
        // Only this overload passes catCode, which lets rest areas resolve to a subtype icon; with
        // no matching icon the unknown marker is returned instead of null.
        CategoryIcon catIcon = getCategoryIcon(cats, catCode, isOnload, isSearch, isNoResultSearch, isCaa, true);

        if(catIcon != null){
            return getBitmapDescriptorResource(catIcon.getIconRes());
        }
        else {
            return getUnknownMapPoiIconBitmapDescriptor();
        }
    }

    @Override
    public BitmapDescriptor getMapIcon(CategoryIcon catIcon) {
        if(catIcon != null){
            return getBitmapDescriptorResource(catIcon.getIconRes());
        }
        else {
            return getUnknownMapPoiIconBitmapDescriptor();
        }
    }


    @Override
    public BitmapDescriptor getMapBlankBitmapDescriptor(){
        return getBitmapDescriptorResource(BLANK_MAP_MARKER_ICON_RESOURCE);
    }

    @Override
    public Bitmap getUnknownPoiListIconBitmap(){
        return getBitmapResource(unknownPoiListIcon);
    }

    public BitmapDescriptor getUnknownMapPoiIconBitmapDescriptor(){
        return getBitmapDescriptorResource(unknownMapMarkerIcon);
    }

    @Override
    public Bitmap getListPoiIcon(List<String> cats,  boolean isOnload, boolean isSearch, boolean isNoResultSearch, boolean isCaa){
        // catCode is null here, so the rest-area suffix is never added and list icons are looked
        // up by the base category code.
        CategoryIcon catIcon = getCategoryIcon(cats, null, isOnload, isSearch, isNoResultSearch, isCaa, false);

        if(catIcon != null){
            return getBitmapResource(catIcon.getIconRes());
        }
        else {
            return getUnknownPoiListIconBitmap();
        }
    }

	@Override
	public Bitmap getBitmapResource(int iconRes)
    {
		String id = String.valueOf(iconRes);
		Bitmap icon = bitmapIcons.get(id);
		
		if(icon == null){
			icon = UIUtils.drawableToBitmap(applicationContext, iconRes);
			
			if (icon != null){
                bitmapIcons.put(id, icon);
            }
		}

		return icon;
	}

    /**
     * Same cache-or-build pattern as getBitmapResource, using the separate descriptor cache and
     * UIUtils.drawableToBitmapDescriptor.
     */
    public BitmapDescriptor getBitmapDescriptorResource(int iconRes)
    {
        String id = String.valueOf(iconRes);
       BitmapDescriptor icon = bitmapDescriptorIcons.get(id);

        if(icon == null){
            icon = UIUtils.drawableToBitmapDescriptor(applicationContext, iconRes);

            if (icon != null){
                bitmapDescriptorIcons.put(id, icon);
            }
        }

        return icon;
    }


    @Override
    public CategoryIcon getCategoryIcon(String categoryId, String iconType)
    {
        if (Strings.isEmpty(categoryId))
        {
            throw new IllegalArgumentException("categoryCode must not be null");
        }

        if (Strings.isEmpty(iconType))
        {
            throw new IllegalArgumentException("Icon type must no be null");
        }

        CategoryIcon categoryIcon = null;
        for (CategoryIcon currentCatIcon : categoryIcons)
        {
            if (categoryId.equals(currentCatIcon.getCategory().code) && iconType.equals(currentCatIcon.getType()))
            {
                categoryIcon = currentCatIcon;
                break;
            }
        }

        return categoryIcon;
    }

    @Override
    public CategoryIcon getCategoryIcon(List<String> cats, String catCode,  boolean isOnload, boolean isSearch, boolean isNoResultSearch, boolean isCaa, boolean isMarker) {

        // isSearch is passed as the isMyPlace flag, so during search the discounts category is
        // skipped when choosing among the place's categories.
        String cat = this.getFilteredCatName(cats, isSearch);
        CategoryIcon mapPoiIconCat = null;


        if (cat != null){
            // Only the rest-area category gets a subtype suffix; e.g. catCode "3330" turns it into
            // the rest-area code plus "_3330", the same form as
            // CAT_REST_AREA_PRIMITIVE_FACILITIES.
            if (Strings.notEmpty(catCode) && AAAMapsCategories.REST_AREA.code.equals(cat)) {
                if (Strings.notEmpty(catCode))
                    cat = cat + "_" + catCode;

            }

            if (isCaa){
                // Turns "CAT011" into "CAT011_CAA", equal to CAT_CAA_OFFICES; if no icon is
                // registered under a suffixed code, the lookup returns null and callers fall back
                // to the unknown icon.
                if ("CAT011".equals(cat))
                    cat = cat + "_CAA";
            }
            if(isSearch){
                if(isNoResultSearch){
                    if(isOnload){
                        mapPoiIconCat = getCategoryIcon(cat, IconType.MAP_POI_ICON_SAVING.name());
                    }
                    else{
                        mapPoiIconCat = getCategoryIcon(cat, IconType.MAP_POI_ICON.name());
                    }

                }
                else{
                    mapPoiIconCat = getCategoryIcon(cat, IconType.MAP_POI_ICON_MY_PLACE.name());
                }
            }
            else if (isOnload){
                mapPoiIconCat = getCategoryIcon(cat, IconType.MAP_POI_ICON_SAVING.name());
            }
            else {
                mapPoiIconCat = getCategoryIcon(cat, IconType.MAP_POI_ICON.name());
            }
        }

        return mapPoiIconCat;
    }


    /**
     * Uses the LIST_POI_ICON entry for the code and falls back to my_place_l when none is
     * registered.
     */
    public int getCatIconResId(String cat) {

        //get category Icon
        CategoryIcon poiCat = getCategoryIcon(cat, IconType.LIST_POI_ICON.name());

        if(poiCat != null){
            return poiCat.getIconRes();
        }
        else {
            return R.drawable.my_place_l;
        }
    }


    @Override
    public int getCatIconOrder(String cat) {
        int i = 100;

        if (cat.equals(AAAMapsCategories.AUTOMOTIVE.code)) {
            i = 10;
        }
        else if (cat.equals(AAAMapsCategories.DINNING.code)) {
            i = 3;
        }
        else if (cat.equals(AAAMapsCategories.ENTERTAIMENT.code)) {
            i = 2;
        }
        else if (cat.equals(AAAMapsCategories.LODGGING.code)) {
            i = 1;
        }
        else if (cat.equals(AAAMapsCategories.SERVICE.code)) {
            i = 12;
        }
        else if (cat.equals(AAAMapsCategories.HEALTH.code)) {
            i = 14;
        }
        else if (cat.equals(AAAMapsCategories.SHOPPING.code)) {
            i = 13;
        }
        else if (cat.equals(AAAMapsCategories.TRAVEL.code)) {
            i = 11;
        }
        else if (cat.equals(AAAMapsCategories.GAS.code)) {
            i = 6;
        }
        else if (cat.equals(AAAMapsCategories.CHARGING_STATION.code)) {
            i = 7;
        }
        else if (cat.equals(AAAMapsCategories.AAA_OFFICES.code)) {
            i = 5;
        }
        else if (cat.equals(AAAMapsCategories.CAMPGROUNDS.code)) {
            i = 4;
        }
        else if (cat.equals(AAAMapsCategories.HERTZ_CAR.code)) {
            i = 8;
        }
        else if (cat.equals(AAAMapsCategories.REST_AREA.code)) {
            i = 15;
        }
        else if (cat.equals(AAAMapsCategories.ADDRESS.code)) {
            i = 16;
        }
        else if (cat.equals(AAAMapsCategories.MY_PLACE.code)) {
            i = 17;
        }
        else if (cat.equals(AAAMapsCategories.AAR.code)) {
            i = 9;
        }

        return i;
    }

    /**
     * @return A <key, value> pair of category IDs (e.g. CAT001) and a Boolean value.
     * Boolean.TRUE indicates the category is toggled. FALSE, otherwise.
     */
    private ConcurrentHashMap<String, Boolean> getToggleCategories()
    {
        return toggleCategories;
    }

    /**
     * Returns the first toggled category found in the given list, or the list's first entry if none is toggled.
     */
    public String getFilteredCatName(List<String> cats, boolean isMyPlace) {
        // For example, with cats ["CAT001","CAT003"] and order ["CAT003","CAT001"] the result is
        // "CAT003", because the order list is scanned, not cats; only when nothing in cats is on
        // does it take cats.get(0).
        String cat = toggleCategoriesOrder.getFilteredCatCodes(cats, isMyPlace);
        cat = cat == null ? cats.get(0) : cat;
        return cat;
    }

    @Override
    public boolean getCategoryState(String category)
    {
        if (category != null)
        {
            return toggleCategories.get(category);
        }

        return false;
    }

    /**
     * Load the state for each category from {@link SharedPreferences}
     */
    private void loadCategories()
    {
        // Each known category gets an entry, defaulting to off when the preference has never been
        // written; this sets the key set that the toggle and listing methods iterate over.
        toggleCategories.put(AAAMapsCategories.KALPA_DISCOUNTS.code, sharedPreferences.getBoolean(AAAMapsCategories.KALPA_DISCOUNTS.code, false));
        toggleCategories.put(AAAMapsCategories.AUTOMOTIVE.code, sharedPreferences.getBoolean(AAAMapsCategories.AUTOMOTIVE.code, false));
        toggleCategories.put(AAAMapsCategories.DINNING.code, sharedPreferences.getBoolean(AAAMapsCategories.DINNING.code, false));

        toggleCategories.put(AAAMapsCategories.ENTERTAIMENT.code, sharedPreferences.getBoolean(AAAMapsCategories.ENTERTAIMENT.code, false));
        toggleCategories.put(AAAMapsCategories.ATTRACTIONS.code, sharedPreferences.getBoolean(AAAMapsCategories.ATTRACTIONS.code, false));
        toggleCategories.put(AAAMapsCategories.EVENTS.code, sharedPreferences.getBoolean(AAAMapsCategories.EVENTS.code, false));

        toggleCategories.put(AAAMapsCategories.AAA_SAVINGS.code, sharedPreferences.getBoolean(AAAMapsCategories.AAA_SAVINGS.code, false));
        toggleCategories.put(AAAMapsCategories.LODGGING.code, sharedPreferences.getBoolean(AAAMapsCategories.LODGGING.code, false));
        toggleCategories.put(AAAMapsCategories.SERVICE.code, sharedPreferences.getBoolean(AAAMapsCategories.SERVICE.code, false));
        toggleCategories.put(AAAMapsCategories.HEALTH.code, sharedPreferences.getBoolean(AAAMapsCategories.HEALTH.code, false));
        toggleCategories.put(AAAMapsCategories.SHOPPING.code, sharedPreferences.getBoolean(AAAMapsCategories.SHOPPING.code, false));
        toggleCategories.put(AAAMapsCategories.TRAVEL.code, sharedPreferences.getBoolean(AAAMapsCategories.TRAVEL.code, false));
        toggleCategories.put(AAAMapsCategories.GAS.code, sharedPreferences.getBoolean(AAAMapsCategories.GAS.code, false));
        toggleCategories.put(AAAMapsCategories.CHARGING_STATION.code, sharedPreferences.getBoolean(AAAMapsCategories.CHARGING_STATION.code, false));
        toggleCategories.put(AAAMapsCategories.FUEL.code, sharedPreferences.getBoolean(AAAMapsCategories.FUEL.code, false));
        toggleCategories.put(AAAMapsCategories.AAA_OFFICES.code, sharedPreferences.getBoolean(AAAMapsCategories.AAA_OFFICES.code, false));
        toggleCategories.put(AAAMapsCategories.CAMPGROUNDS.code, sharedPreferences.getBoolean(AAAMapsCategories.CAMPGROUNDS.code, false));
        toggleCategories.put(AAAMapsCategories.HERTZ_CAR.code, sharedPreferences.getBoolean(AAAMapsCategories.HERTZ_CAR.code, false));
        toggleCategories.put(AAAMapsCategories.REST_AREA.code, sharedPreferences.getBoolean(AAAMapsCategories.REST_AREA.code, false));
        toggleCategories.put(AAAMapsCategories.AAR.code, sharedPreferences.getBoolean(AAAMapsCategories.AAR.code, false));

        // Reset first so a missing saved order leaves an empty list rather than the instance made
        // in the constructor.
        toggleCategoriesOrder = new ToggleCategoriesOrder();
        String json = sharedPreferences.getString(KEY_TOGGLE_ORDER_V1, null);

        if(json != null) {
            Gson gson = new Gson();
            toggleCategoriesOrder = gson.fromJson(json, ToggleCategoriesOrder.class);
        }

        // Makes the restored order agree with the flags: off categories are dropped, and on
        // categories missing from the saved order are appended at the end.
        toggleCategoriesOrder.syncCategories(getOffCategories(), getOnCategories());
    }

    /**
     * Toggle the each category to OFF state. Then set to the respective value in {@link SharedPreferences}.
     */
    @Override
    public void toggleAllCategoriesOff()
    {


        // Both branches clear the in-memory flags; only the first also writes false for every key
        // in one batched apply(). The in-memory ordered list is cleared as well.
        toggleCategoriesOrder.getOrderedCategories().clear();
        // The saved order key is not rewritten here, but once every flag is stored as false,
        // syncCategories empties that saved list on the next load.
        if (persistCategoryToggleState) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> categories = this.getToggleCategories().keySet();
            for (String key : categories) {
                getToggleCategories().put(key, false);
                editor.putBoolean(key, false);
            }

            editor.apply();
        } else {
            Set<String> categories = this.getToggleCategories().keySet();
            for (String key : categories) {
                getToggleCategories().put(key, false);
            }

        }
    }

    /**
     * Toggle a category ON or OFF.
     * @return true if the category is on after the toggle, false otherwise.
     */
    @Override
    public boolean toggleCategory(String category)
    {

        if (category == null)
        {
            return false;
        }

        // Flips the stored flag; the category must be one of the keys registered in
        // loadCategories.
        Boolean isCategoryOn = !getToggleCategories().get(category);
        getToggleCategories().put(category, isCategoryOn);
        if (isCategoryOn){
            // A newly enabled category goes to index 0, so it becomes the first candidate in
            // getFilteredCatCodes and wins over categories turned on earlier.
            toggleCategoriesOrder.getOrderedCategories().add(0,category);
        }else{
            toggleCategoriesOrder.getOrderedCategories().remove(category);
        }

        if (persistCategoryToggleState) {
            String json = null;
            Gson gson = new Gson();
            json = gson.toJson(toggleCategoriesOrder);

            // The order and the flag are written in two separate apply() calls, order first.
            sharedPreferences.edit().putString(KEY_TOGGLE_ORDER_V1, json).apply();

            sharedPreferences.edit().putBoolean(category, isCategoryOn).apply();
        }

        return isCategoryOn;
    }

    @Override
    public boolean areAllCategoriesOff()
    {
        // Builds the full on-list just to test for emptiness, so the result follows the current
        // map contents.
        return (getOnCategories().size() == 0);
    }

    @Override
    public List<String> getOnCategories()
    {
        // Order follows the ConcurrentHashMap's key iteration, not the toggle order; use
        // getOrderedCategoryList for the newest-first sequence.
        List<String> onCategories = new LinkedList<String>();

        Set<String> categories = this.getToggleCategories().keySet();
        for(String key : categories)
        {
            if (getToggleCategories().get(key))
            {
                onCategories.add(key);
            }
        }
        return onCategories;
    }

    @Override
    public List<String> getOffCategories()
    {
        // Mirror of getOnCategories; loadCategories passes both lists to syncCategories.
        List<String> offCategories = new LinkedList<String>();

        Set<String> categories = this.getToggleCategories().keySet();
        for(String key : categories)
        {
            if (!getToggleCategories().get(key))
            {
                offCategories.add(key);
            }
        }
        return offCategories;
    }

    @Override
    public String getCategoryName(String catCode) {
        // Any code not matched below, including MY_PLACE, keeps this default "addresses" string.
        String name = applicationContext.getString(R.string.addresses);

        if (catCode.equals(AAAMapsCategories.AUTOMOTIVE.code)) {
            name = resources.getString(AAAMapsCategories.AUTOMOTIVE.description);
        }
        else if (catCode.equals(AAAMapsCategories.DINNING.code)) {
            name = resources.getString(AAAMapsCategories.DINNING.description);
        }
        else if (catCode.equals(AAAMapsCategories.ENTERTAIMENT.code)) {
            name = resources.getString(AAAMapsCategories.ENTERTAIMENT.description);
        }
        else if (catCode.equals(AAAMapsCategories.ATTRACTIONS.code)) {
            name = resources.getString(AAAMapsCategories.ATTRACTIONS.description);
        }
        else if (catCode.equals(AAAMapsCategories.EVENTS.code)) {
            name = resources.getString(AAAMapsCategories.EVENTS.description);
        }
        else if (catCode.equals(AAAMapsCategories.FUEL.code)) {
            name = resources.getString(AAAMapsCategories.FUEL.description);
        }
        else if (catCode.equals(AAAMapsCategories.AAA_SAVINGS.code)) {
            name = resources.getString(AAAMapsCategories.AAA_SAVINGS.description);
        }
        else if (catCode.equals(AAAMapsCategories.LODGGING.code)) {
            name = resources.getString(AAAMapsCategories.LODGGING.description);
        }
        else if (catCode.equals(AAAMapsCategories.SERVICE.code)) {
            name = resources.getString(AAAMapsCategories.SERVICE.description);
        }
        else if (catCode.equals(AAAMapsCategories.HEALTH.code)) {
            name = resources.getString(AAAMapsCategories.HEALTH.description);
        }
        else if (catCode.equals(AAAMapsCategories.SHOPPING.code)) {
            name = resources.getString(AAAMapsCategories.SHOPPING.description);
        }
        else if (catCode.equals(AAAMapsCategories.TRAVEL.code)) {
            name = resources.getString(AAAMapsCategories.TRAVEL.description);
        }
        else if (catCode.equals(AAAMapsCategories.GAS.code)) {
            name = resources.getString(AAAMapsCategories.GAS.description);
        }
        else if (catCode.equals(AAAMapsCategories.CHARGING_STATION.code)) {
            name = resources.getString(AAAMapsCategories.CHARGING_STATION.description);
        }
        else if (catCode.equals(AAAMapsCategories.AAA_OFFICES.code)) {
            name = resources.getString(AAAMapsCategories.AAA_OFFICES.description);
        }
        else if (catCode.equals(AAAMapsCategories.CAMPGROUNDS.code)) {
            name = resources.getString(AAAMapsCategories.CAMPGROUNDS.description);
        }
        else if (catCode.equals(AAAMapsCategories.HERTZ_CAR.code)) {
            name = resources.getString(AAAMapsCategories.HERTZ_CAR.description);
        }
        else if (catCode.equals(AAAMapsCategories.REST_AREA.code)) {
            name = resources.getString(AAAMapsCategories.REST_AREA.description);
        }
        else if (catCode.equals(AAAMapsCategories.ADDRESS.code)) {
            name = resources.getString(AAAMapsCategories.ADDRESS.description);
        }
        else if (catCode.equals(AAAMapsCategories.AAR.code)) {
            name = resources.getString(AAAMapsCategories.AAR.description);
        }
        else if (catCode.equals(AAAMapsCategories.KALPA_DISCOUNTS.code)) {
            name = resources.getString(AAAMapsCategories.KALPA_DISCOUNTS.description);
        }

        return name;
    }

    /**
     * True when a category in cats is in the order list, which syncCategories and toggleCategory
     * keep equal to the categories that are on, or when the first entry is the address code;
     * discounts are not skipped here because isMyPlace is false.
     */
    public boolean doesHaveThisCategory(List<String> cats) {
        return toggleCategoriesOrder.getFilteredCatCodes(cats, false) != null;
    }

    @Override
    public boolean isThisCategoryOn(String cat) {
        return toggleCategories.get(cat).booleanValue();
    }


    /**
     * Collects BAR_CATEGORY_ICON entries into a TreeMap, so the result is sorted by category code
     * and a later entry with the same code replaces an earlier one; the type match ignores case,
     * unlike getCategoryIcon.
     */
    public Map<String, Drawable> getBarCategoryIcons(){
        Map<String, Drawable> barCatIcons = new TreeMap<>();
        Resources.Theme theme = applicationContext.getTheme();


        Drawable catIcon;
        for (CategoryIcon ci : categoryIcons)
        {
            if (IconType.BAR_CATEGORY_ICON.name().equalsIgnoreCase(ci.getType())){
                catIcon = ResourcesCompat.getDrawable(resources, ci.getIconRes(), theme);
                barCatIcons.put(ci.getCategory().code, catIcon);

            }
        }

        return barCatIcons;
    }

    @Override
    public List<String> getOrderedCategoryList() {
        // Returns the live Vector, so changes made by the caller change the order this repository
        // uses and later saves.
        return toggleCategoriesOrder.getOrderedCategories();
    }

    @Override
    public String getLastSelectedCategory() {
        return null;
    }

    @Override
    public void setLastSelectedCategory(String category) {

    }

    /**
     * Holds the newest-first list of enabled category codes; Gson turns it to and from JSON under
     * KEY_TOGGLE_ORDER_V1, so its field is the stored format.
     */
    private class ToggleCategoriesOrder{
        private Vector<String>  orderedCategories = new Vector<>();

        public Vector<String> getOrderedCategories() {
            return orderedCategories;
        }

        public void setOrderedCategories(Vector<String> orderedCategories) {
            this.orderedCategories = orderedCategories;
        }

        public void syncCategories(List<String> offCategories, List<String> onCategories){
            // Removing off categories and appending missing on ones keeps the existing relative
            // order of categories that stayed on.
            orderedCategories.removeAll(offCategories);
            for(String onCategory : onCategories){
                if(!orderedCategories.contains(onCategory)){
                    orderedCategories.add(onCategory);
                }
            }
        }

        /**
         * Returns null for a null or empty list or when none of cats is in the order list; the
         * result follows orderedCategories order, so the most recently enabled matching category
         * wins.
         */
        public String getFilteredCatCodes(List<String> cats, boolean isMyPlace) {

            String filteredCat = null;

            if (cats != null && cats.size() > 0) {

                // An address result short-circuits the order lookup, whatever other categories the
                // list contains.
                if(AAAMapsCategories.ADDRESS.code.equals(cats.get(0))){
                    filteredCat = AAAMapsCategories.ADDRESS.code;
                }
                else if (isMyPlace || cats.contains(AAAMapsCategories.DISCOUNTS.code)){

                    for (String s : this.orderedCategories) {
                        // In My Place mode, or when the place carries the discounts code,
                        // discounts is never chosen, so another matching category supplies the
                        // icon; e.g. order [discounts, "CAT002"] with cats containing both gives
                        // "CAT002".
                        if (s.equalsIgnoreCase(AAAMapsCategories.DISCOUNTS.code)){
                            continue;
                        }
                        if (cats.contains(s)) {
                            filteredCat = s;
                            break;
                        }
                    }
                }
                else {
                    for (String s : this.orderedCategories) {
                        if (cats.contains(s)) {
                            filteredCat = s;
                            break;
                        }
                    }
                }
            }
            return filteredCat;
        }

    }
}
