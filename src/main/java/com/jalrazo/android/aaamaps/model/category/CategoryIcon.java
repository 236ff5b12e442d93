package com.jalrazo.android.aaamaps.model.category;

import com.jalrazo.android.aaamaps.model.map.BusinessCard;

/**
 * The icon a category shows as one IconType (by name): the plain and the selected drawable and how
 * the business card sits over it.
 */
public class CategoryIcon {

    /**
     * The IconType is held as its name in text form, for example "MAP_POI_ICON".
     */
    private final String type;
    private final Category category;
    private final int iconRes;
    private final int iconResSelected;
    /**
     * Sets where the business card is anchored over the icon. The short constructor uses PIN.
     */
    private final BusinessCard.OFFSET_TYPE offsetType;

    /** The selected icon is the plain one, and the card sits over the pin's tip. */
    public CategoryIcon(String type, Category category, int iconRes) {
        this(type, category, iconRes, iconRes, BusinessCard.OFFSET_TYPE.PIN);
    }

    public CategoryIcon(String type, Category category, int iconRes, int iconResSelected, BusinessCard.OFFSET_TYPE offsetType) {
        this.type = type;
        this.category = category;
        this.iconRes = iconRes;
        this.iconResSelected = iconResSelected;
        this.offsetType = offsetType;
    }

    public String getType() {
        return type;
    }

    public Category getCategory() {
        return category;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResSelected() {
        return iconResSelected;
    }

    public BusinessCard.OFFSET_TYPE getOffsetType() {
        return offsetType;
    }
}
