/*
 * Keeps the on/off state of the map's POI categories, persisted per category code in
 * SharedPreferences, and turns a POI's category codes into marker and list icons. A POI's several
 * codes are first narrowed to one by walking a shared ranking of categories, in which the most
 * recently turned-on category moves to the front. That code, plus any rest-area sub-category or
 * CAA suffix and the savings and pre-trip flags, selects a registered CategoryIcon by code and
 * icon type. The icon's drawable resource is then converted to a Bitmap or BitmapDescriptor and
 * cached by resource id. Icons must be registered through addCategoryIcon first; until then
 * lookups return null or fall back to the dropped-pin resource.
 */
package com.jalrazo.android.aaamapsv2.repositoryv2.mapcategoriesv2;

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
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.mapcategories.IMapCategoriesRepo;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Toggle flags live in toggleCategories and the ranking in toggleCategoriesOrder; after
 * construction toggleCategory and toggleAllCategoriesOff change the flags, but only toggleCategory
 * moves codes in the ranking.
 */
public class MapCategoriesRepoV2 implements IMapCategoriesRepo {

    /**
     * Preference key for the last selected category, stored in the same SharedPreferences as the
     * toggle flags, which are kept under the category codes themselves.
     */
    private static String LAST_SELECTED_CATEGORY = "lastSelectedCategory";
    private static final int BLANK_MAP_MARKER_ICON_RESOURCE = R.drawable.pin_blank;
    /**
     * Category code to on/off flag, filled by loadCategories with twelve codes; toggle methods act
     * only on codes that are keys here.
     */
    protected ConcurrentHashMap<String, Boolean> toggleCategories;
    /**
     * Map markers and list rows use the same dropped-pin resource when no category icon matches.
     */
    private int unknownMapMarkerIcon = R.drawable.dropped_pin_v2;
    private int unknownPoiListIcon = R.drawable.dropped_pin_v2;
    private List<CategoryIcon> categoryIcons;
    private LruCache<String, Bitmap> bitmapIcons;
    private LruCache<String, BitmapDescriptor> bitmapDescriptorIcons;
    private Resources resources;
    private Context applicationContext;
    private SharedPreferences sharedPreferences;
    /**
     * When false, toggles change only the in-memory flags, so a repository built later reloads the
     * last persisted values.
     */
    private boolean persistCategoryToggleState = true;
    private ToggleCategoriesOrder toggleCategoriesOrder;

    public MapCategoriesRepoV2(AAAMapsApplicationContext aaaMapsAppContext) {
        this.sharedPreferences = aaaMapsAppContext.getSharedPreferences();
        this.resources = aaaMapsAppContext.getResources();
        this.applicationContext = aaaMapsAppContext.getApplicationContext();
        // The cap counts entries, not kilobytes, because sizeOf is not overridden; with a 256 MB
        // heap it is 268435456 / 1024 / 8 = 32768 icons.
        bitmapIcons = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        bitmapDescriptorIcons = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        categoryIcons = new ArrayList<>();
        toggleCategories = new ConcurrentHashMap<>();
        // loadCategories replaces this order with one synced to the flags it has just read.
        toggleCategoriesOrder = new ToggleCategoriesOrder();
        loadCategories();
    }

    @Override
    public void setPersistCategoryToggleState(boolean persist) {
        this.persistCategoryToggleState = persist;
    }

    @Override
    public void addCategoryIcon(CategoryIcon categoryIcon) {
        // Duplicates are accepted; lookups scan in insertion order, so the first icon added for a
        // code and type wins.
        if (categoryIcon == null)
            throw new IllegalArgumentException("categoryIcon must no be null");
        this.categoryIcons.add(categoryIcon);
    }

    @Override
    public String getLastSelectedCategory() {
        // Null until setLastSelectedCategory has run at least once.
        return sharedPreferences.getString(LAST_SELECTED_CATEGORY, null);
    }

    @Override
    public void setLastSelectedCategory(String lastSelectedCategory) {
        // apply writes to disk in the background, but later reads from this SharedPreferences
        // already see the new value.
        sharedPreferences.edit().putString(LAST_SELECTED_CATEGORY, lastSelectedCategory).apply();
    }

    @Override
    public BitmapDescriptor getMapIcon(List<String> categoryNames, String subCatCode, boolean savings, boolean savings2Places, boolean preTrip, boolean isCAA) {
        // Resolves via the filtered category and the savings/pre-trip rules; when no icon matches,
        // the dropped-pin descriptor is returned instead.
        CategoryIcon categoryIcon = getCategoryIcon(categoryNames, subCatCode, savings, savings2Places, preTrip, isCAA, true);
        if (categoryIcon != null) {
            return getBitmapDescriptorResource(categoryIcon.getIconRes());
        } else {
            return getUnknownMapPoiIconBitmapDescriptor();
        }
    }

    @Override
    public BitmapDescriptor getMapIcon(CategoryIcon categoryIcon) {
        // A null icon gives the dropped-pin descriptor rather than failing.
        if (categoryIcon != null) {
            return getBitmapDescriptorResource(categoryIcon.getIconRes());
        } else {
            return getUnknownMapPoiIconBitmapDescriptor();
        }
    }

    @Override
    public BitmapDescriptor getMapBlankBitmapDescriptor() {
        // Goes through the same descriptor cache, so the blank pin is converted only once.
        return getBitmapDescriptorResource(BLANK_MAP_MARKER_ICON_RESOURCE);
    }

    @Override
    public Bitmap getUnknownPoiListIconBitmap() {
        return getBitmapResource(unknownPoiListIcon);
    }

    @Override
    public BitmapDescriptor getUnknownMapPoiIconBitmapDescriptor() {
        return getBitmapDescriptorResource(unknownMapMarkerIcon);
    }

    @Override
    public Bitmap getListPoiIcon(List<String> selectedCategoryNames, boolean savings, boolean savings2Places, boolean preTrip, boolean isCAA) {
        // No sub-category is passed, so rest areas resolve to the plain REST_AREA code here.
        CategoryIcon listIcon = getCategoryIcon(selectedCategoryNames, null, savings, savings2Places, preTrip, isCAA, false);
        if (listIcon != null) {
            return getBitmapResource(listIcon.getIconRes());
        } else {
            return getUnknownPoiListIconBitmap();
        }
    }

    @Override
    public Bitmap getBitmapResource(int resourceId) {
        // Keyed by the resource id as text; a conversion that returns null is not cached, so it is
        // retried on every call.
        String key = String.valueOf(resourceId);
        Bitmap bitmap = bitmapIcons.get(key);

        if (bitmap == null) {
            bitmap = UIUtils.drawableToBitmap(applicationContext, resourceId);
            if (bitmap != null)
                bitmapIcons.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptorResource(int resourceId) {
        // A separate cache from bitmapIcons, keyed the same way, so one resource can be held in
        // both forms.
        String key = String.valueOf(resourceId);
        BitmapDescriptor bitmap = bitmapDescriptorIcons.get(key);

        if (bitmap == null) {
            bitmap = UIUtils.drawableToBitmapDescriptor(applicationContext, resourceId);
            if (bitmap != null)
                bitmapDescriptorIcons.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    public CategoryIcon getCategoryIcon(String categoryCode, String iconType) {
        // Both arguments are checked before the scan; a rejected one throws
        // IllegalArgumentException instead of returning null.
        if (Strings.isEmpty(categoryCode))
            throw new IllegalArgumentException("categoryCode must not be null");
        if (Strings.isEmpty(iconType))
            throw new IllegalArgumentException("Icon type must no be null");
        CategoryIcon result = null;
        // Linear scan with case-sensitive matches on code and type; returns null when nothing
        // matches.
        for (int i = 0, size = categoryIcons.size(); i < size; i++) {
            CategoryIcon c = categoryIcons.get(i);
            if (categoryCode.equals(c.getCategory().code) && iconType.equals(c.getType())) {
                result = c;
                break;
            }
        }
        return result;
    }

    @Override
    public CategoryIcon getCategoryIcon(List<String> catCodes, String catSubName, boolean savings, boolean savings2Places, boolean preTrip, boolean isCAA, boolean isMapIcon) {
        CategoryIcon catIconResId = null;
        // Example: with order [LODGGING, DINNING] and codes [DINNING, LODGGING], the code used is
        // LODGGING, the one ranked first.
        String mainCategoryCode = getFilteredCatName(catCodes, savings2Places);
        if (mainCategoryCode != null) {
            // Only rest areas take a sub-category: the code becomes REST_AREA's code, an
            // underscore and the sub-category, so their icons must be registered under that
            // combined code.
            if (Strings.notEmpty(catSubName) && AAAMapsCategories.REST_AREA.code.equals(mainCategoryCode)) {
                if (Strings.notEmpty(catSubName)) {
                    mainCategoryCode += ("_" + catSubName);
                }
            }
            // With isCAA set, code CAT011 is looked up as CAT011_CAA, which needs its own
            // registered icons.
            if (isCAA && "CAT011".equals(mainCategoryCode)) {
                mainCategoryCode += "_CAA";
            }
            // savings2Places without preTrip always gives MAP_POI_ICON_MY_PLACE, ignoring savings;
            // every other case picks MAP_POI_ICON_SAVING when savings is set and MAP_POI_ICON
            // otherwise.
            if (savings2Places) {
                if (preTrip) {
                    if (savings) {
                        catIconResId = getCategoryIcon(mainCategoryCode, IconType.MAP_POI_ICON_SAVING.name());
                    } else {
                        catIconResId = getCategoryIcon(mainCategoryCode, IconType.MAP_POI_ICON.name());
                    }
                } else {
                    catIconResId = getCategoryIcon(mainCategoryCode, IconType.MAP_POI_ICON_MY_PLACE.name());
                }
            } else {
                if (savings) {
                    catIconResId = getCategoryIcon(mainCategoryCode, IconType.MAP_POI_ICON_SAVING.name());
                } else {
                    catIconResId = getCategoryIcon(mainCategoryCode, IconType.MAP_POI_ICON.name());
                }
            }
        }
        return catIconResId;
    }

    @Override
    public int getCatIconResId(String mainCategoryCode) {
        int defaultReturnValue = R.drawable.dropped_pin_v2;
        // Uses the LIST_POI_ICON type; a code rejected by getCategoryIcon's checks throws rather
        // than yielding the default.
        CategoryIcon categoryIcon = getCategoryIcon(mainCategoryCode, IconType.LIST_POI_ICON.name());
        return categoryIcon != null ? categoryIcon.getIconRes() : defaultReturnValue;
    }

    @Override
    public int getCatIconOrder(String categoryCode) {
        // Codes not listed get 100, higher than every listed value (1 to 17); e.g. LODGGING gives
        // 1, DINNING 3. categoryCode must be non-null, since equals is called on it.
        int order = 100;

        if (categoryCode.equals(AAAMapsCategories.AUTOMOTIVE.code))
            order = 10;
        else if (categoryCode.equals(AAAMapsCategories.DINNING.code))
            order = 3;
        else if (categoryCode.equals(AAAMapsCategories.ENTERTAIMENT.code))
            order = 2;
        else if (categoryCode.equals(AAAMapsCategories.LODGGING.code))
            order = 1;
        else if (categoryCode.equals(AAAMapsCategories.SERVICE.code))
            order = 12;
        else if (categoryCode.equals(AAAMapsCategories.HEALTH.code))
            order = 14;
        else if (categoryCode.equals(AAAMapsCategories.SHOPPING.code))
            order = 13;
        else if (categoryCode.equals(AAAMapsCategories.TRAVEL.code))
            order = 11;
        else if (categoryCode.equals(AAAMapsCategories.GAS.code))
            order = 6;
        else if (categoryCode.equals(AAAMapsCategories.CHARGING_STATION.code))
            order = 7;
        else if (categoryCode.equals(AAAMapsCategories.AAA_OFFICES.code))
            order = 5;
        else if (categoryCode.equals(AAAMapsCategories.CAMPGROUNDS.code))
            order = 4;
        else if (categoryCode.equals(AAAMapsCategories.HERTZ_CAR.code))
            order = 8;
        else if (categoryCode.equals(AAAMapsCategories.REST_AREA.code))
            order = 15;
        else if (categoryCode.equals(AAAMapsCategories.ADDRESS.code))
            order = 16;
        else if (categoryCode.equals(AAAMapsCategories.MY_PLACE.code))
            order = 17;
        else if (categoryCode.equals(AAAMapsCategories.AAR.code))
            order = 9;
        return order;
    }

    private ConcurrentHashMap<String, Boolean> getToggleCategories() {
        return toggleCategories;
    }

    // Picks the category to show for a POI that has several categories assigned
    @Override
    public String getFilteredCatName(List<String> categoryNames, boolean savings2Places) {
        // The ranking decides the code; the first listed name is used only when the ranking
        // returns null.
        String filteredCatCodes = toggleCategoriesOrder.getFilteredCatCodes(categoryNames, savings2Places);
        if (filteredCatCodes != null)
            return filteredCatCodes;
        else
            return categoryNames.get(0);
    }

    /**
     * Returns the first code that has a toggle entry, whether on or off, or null when none has.
     */
    private String getCategoryCatName(List<String> categoryCodes) {
        for (String categoryCode : categoryCodes)
            if (toggleCategories.containsKey(categoryCode))
                return categoryCode;
        return null;
    }

    @Override
    public boolean getCategoryState(String categoryCode) {
        try {
            // An unknown code makes get return null, whose unboxing throws inside the try, so
            // unknown and null codes both yield false.
            return categoryCode != null ? toggleCategories.get(categoryCode) : false;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadCategories() {
        // Each flag defaults to false when never persisted, so a first run starts with every
        // category off.
        toggleCategories.put(AAAMapsCategories.AAA_SAVINGS.code, sharedPreferences.getBoolean(AAAMapsCategories.AAA_SAVINGS.code, false));
        toggleCategories.put(AAAMapsCategories.DINNING.code, sharedPreferences.getBoolean(AAAMapsCategories.DINNING.code, false));
        toggleCategories.put(AAAMapsCategories.ATTRACTIONS.code, sharedPreferences.getBoolean(AAAMapsCategories.ATTRACTIONS.code, false));
        toggleCategories.put(AAAMapsCategories.EVENTS.code, sharedPreferences.getBoolean(AAAMapsCategories.EVENTS.code, false));
        toggleCategories.put(AAAMapsCategories.CHARGING_STATION.code, sharedPreferences.getBoolean(AAAMapsCategories.CHARGING_STATION.code, false));
        toggleCategories.put(AAAMapsCategories.LODGGING.code, sharedPreferences.getBoolean(AAAMapsCategories.LODGGING.code, false));
        toggleCategories.put(AAAMapsCategories.FUEL.code, sharedPreferences.getBoolean(AAAMapsCategories.FUEL.code, false));
        toggleCategories.put(AAAMapsCategories.AAA_OFFICES.code, sharedPreferences.getBoolean(AAAMapsCategories.AAA_OFFICES.code, false));
        toggleCategories.put(AAAMapsCategories.CAMPGROUNDS.code, sharedPreferences.getBoolean(AAAMapsCategories.CAMPGROUNDS.code, false));
        toggleCategories.put(AAAMapsCategories.HERTZ_CAR.code, sharedPreferences.getBoolean(AAAMapsCategories.HERTZ_CAR.code, false));
        toggleCategories.put(AAAMapsCategories.REST_AREA.code, sharedPreferences.getBoolean(AAAMapsCategories.REST_AREA.code, false));
        toggleCategories.put(AAAMapsCategories.AAR.code, sharedPreferences.getBoolean(AAAMapsCategories.AAR.code, false));
        // Syncing into an empty order puts on categories first and off ones after, each in the
        // map's iteration order, which need not match the order of these puts.
        toggleCategoriesOrder = new ToggleCategoriesOrder();
        toggleCategoriesOrder.syncCategories(getOffCategories(), getOnCategories());
    }

    @Override
    public void toggleAllCategoriesOff() {
        // Both branches clear every flag; only this one writes them, batched in one editor and one
        // apply. The ranking is left unchanged.
        if (persistCategoryToggleState) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (String key : getToggleCategories().keySet()) {
                getToggleCategories().put(key, false);
                editor.putBoolean(key, false);
            }
            editor.apply();
        } else {
            for (String key : getToggleCategories().keySet()) {
                getToggleCategories().put(key, false);
            }
        }
    }

    @Override
    public boolean toggleCategory(String categoryCode) {
        // Null and unknown codes return false and change nothing.
        boolean state = false;
        if (categoryCode == null)
            return state;
        try {
            Boolean b = getToggleCategories().get(categoryCode);
            if (b != null) {
                state = !b;
                getToggleCategories().put(categoryCode, state);
                // Turning a category off leaves it in place in the ranking, so it still outranks
                // later codes when filtering.
                if (state) {
                    // Add/Switch to the most recently turned on category to the position 0.
                    toggleCategoriesOrder.getOrderedCategories().remove(categoryCode);
                    toggleCategoriesOrder.getOrderedCategories().add(0, categoryCode);
                }
                if (persistCategoryToggleState) {
                    sharedPreferences.edit().putBoolean(categoryCode, state).apply();
                }
            }
        } catch (Exception e) {
            state = false;
        }
        return state;
    }

    @Override
    public boolean areAllCategoriesOff() {
        // Rebuilds the on-list on each call just to test its size.
        return getOnCategories().size() == 0;
    }

    @Override
    public List<String> getOnCategories() {
        // A new list on each call, in the map's iteration order; unboxing cannot fail, as every
        // stored value comes from getBoolean or a literal.
        List<String> categories = new LinkedList<>();
        for (String code : getToggleCategories().keySet()) {
            if (getToggleCategories().get(code))
                categories.add(code);
        }
        return categories;
    }

    @Override
    public List<String> getOffCategories() {
        // Mirrors getOnCategories; together the two split every key into on and off.
        List<String> categories = new LinkedList<>();
        for (String code : getToggleCategories().keySet()) {
            if (!getToggleCategories().get(code))
                categories.add(code);
        }
        return categories;
    }

    @Override
    public String getCategoryName(String categoryCode) {
        String categoryName;
        // Default for any code not matched below, including CHARGING_STATION; categoryCode must be
        // non-null, since equals is called on it.
        categoryName = applicationContext.getString(R.string.addresses);
        if (categoryCode.equals(AAAMapsCategories.DINNING.code)) {
            categoryName = resources.getString(AAAMapsCategories.DINNING.description);
        } else if (categoryCode.equals(AAAMapsCategories.ATTRACTIONS.code)) {
            categoryName = resources.getString(AAAMapsCategories.ATTRACTIONS.description);
        } else if (categoryCode.equals(AAAMapsCategories.EVENTS.code)) {
            categoryName = resources.getString(AAAMapsCategories.EVENTS.description);
        } else if (categoryCode.equals(AAAMapsCategories.FUEL.code)) {
            categoryName = resources.getString(AAAMapsCategories.FUEL.description);
        } else if (categoryCode.equals(AAAMapsCategories.LODGGING.code)) {
            categoryName = resources.getString(AAAMapsCategories.LODGGING.description);
        } else if (categoryCode.equals(AAAMapsCategories.AAA_OFFICES.code)) {
            categoryName = resources.getString(AAAMapsCategories.AAA_OFFICES.description);
        } else if (categoryCode.equals(AAAMapsCategories.CAMPGROUNDS.code)) {
            categoryName = resources.getString(AAAMapsCategories.CAMPGROUNDS.description);
        } else if (categoryCode.equals(AAAMapsCategories.HERTZ_CAR.code)) {
            categoryName = resources.getString(AAAMapsCategories.HERTZ_CAR.description);
        } else if (categoryCode.equals(AAAMapsCategories.REST_AREA.code)) {
            categoryName = resources.getString(AAAMapsCategories.REST_AREA.description);
        } else if (categoryCode.equals(AAAMapsCategories.ADDRESS.code)) {
            categoryName = resources.getString(AAAMapsCategories.ADDRESS.description);
        } else if (categoryCode.equals(AAAMapsCategories.AAR.code)) {
            categoryName = resources.getString(AAAMapsCategories.AAR.description);
        } else if (categoryCode.equals(AAAMapsCategories.AAA_SAVINGS.code)) {
            categoryName = resources.getString(AAAMapsCategories.AAA_SAVINGS.description);
        }
        return categoryName;
    }

    @Override
    public boolean doesHaveThisCategory(List<String> categoryCodes) {
        // True when any of the codes is a category turned on; getFilteredCatCodes cannot tell,
        // as it falls back to ADDRESS and its order also holds the off categories.
        return !Collections.disjoint(categoryCodes, getOnCategories());
    }

    @Override
    public boolean isThisCategoryOn(String categoryCode) {
        // The code must be one of the loaded keys: a null code, or null returned for an unknown
        // one, throws NullPointerException.
        return toggleCategories.get(categoryCode);
    }

    @Override
    public Map<String, Drawable> getBarCategoryIcons() {
        // TreeMap keeps entries sorted by category code; a later bar icon for the same code
        // replaces an earlier one.
        Map<String, Drawable> drawables = new TreeMap<>();
        Resources.Theme theme = applicationContext.getTheme();
        Drawable drawable;
        for (CategoryIcon ci : categoryIcons) {
            // The type is matched ignoring case, unlike getCategoryIcon's exact match.
            if (IconType.BAR_CATEGORY_ICON.name().equalsIgnoreCase(ci.getType())) {
                // A new Drawable is loaded on every call; these are not cached.
                drawable = ResourcesCompat.getDrawable(resources, ci.getIconRes(), theme);
                drawables.put(ci.getCategory().code, drawable);
            }
        }
        return drawables;
    }

    @Override
    public List<String> getOrderedCategoryList() {
        // Returns the live Vector, so a caller's edits change how later POIs are filtered.
        return toggleCategoriesOrder.getOrderedCategories();
    }

    /**
     * Holds the ranking used to pick one code from a POI's several codes; the Vector synchronizes
     * each single call, not a whole walk over it.
     */
    private class ToggleCategoriesOrder {
        private Vector<String> orderedCategories = new Vector<>();

        public ToggleCategoriesOrder() {
        }

        public Vector<String> getOrderedCategories() {
            return orderedCategories;
        }

        public void setOrderedCategories(Vector<String> orderedCategories) {
            // Replaces the ranking wholesale; the next filtering walks the new Vector.
            this.orderedCategories = orderedCategories;
        }

        public void syncCategories(List<String> offCategories, List<String> onCategories) {
            // Example: order [A, B], off [B], on [A, C]: removing gives [A], adding on codes gives
            // [A, C], appending off codes gives [A, C, B].
            orderedCategories.removeAll(offCategories);
            for (String onCat : onCategories) {
                if (!orderedCategories.contains(onCat))
                    orderedCategories.add(onCat);
            }
            orderedCategories.addAll(offCategories);
        }

        public String getFilteredCatCodes(List<String> categoryCodes, boolean savings2Places) {
            // ADDRESS is the result for a null or empty list, a leading ADDRESS code, or codes
            // none of which appear in the ranking.
            String filteredCatName = AAAMapsCategories.ADDRESS.code;
            if (categoryCodes != null && categoryCodes.size() > 0) {
                if (AAAMapsCategories.ADDRESS.code.equals(categoryCodes.get(0)))
                    filteredCatName = AAAMapsCategories.ADDRESS.code;
                else {
                    // When savings2Places is set or the POI carries DISCOUNTS, the DISCOUNTS code
                    // is skipped, so the POI's next ranked code decides its icon.
                    if (savings2Places || categoryCodes.contains(AAAMapsCategories.DISCOUNTS.code)) {
                        for (String activeOrderedCategory : orderedCategories) {
                            if (!activeOrderedCategory.equalsIgnoreCase(AAAMapsCategories.DISCOUNTS.code)) {
                                if (categoryCodes.contains(activeOrderedCategory)) {
                                    filteredCatName = activeOrderedCategory;
                                    break;
                                }
                            }
                        }
                    } else {
                        for (String activeOrderedCategory : orderedCategories) {
                            // The first ranked code the POI carries wins, not the first it lists:
                            // order [LODGGING, DINNING] with codes [DINNING, LODGGING] picks
                            // LODGGING.
                            if (categoryCodes.contains(activeOrderedCategory)) {
                                filteredCatName = activeOrderedCategory;
                                break;
                            }
                        }
                    }
                }
            }
            return filteredCatName;
        }
    }
}
