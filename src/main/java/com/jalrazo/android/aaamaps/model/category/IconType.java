package com.jalrazo.android.aaamaps.model.category;

/**
 * Where a category icon is shown.
 */
public enum IconType {
    MAP_POI_ICON,
    MAP_POI_ICON_MY_PLACE,
    MAP_POI_ICON_SAVING,
    LIST_POI_ICON,
    BAR_CATEGORY_ICON
}
