package com.jalrazo.android.aaamaps.model.category;

/**
 * A POI category: its code (e.g. "CAT004") and the string resource of its label.
 */
public class Category {

    public final String code;
    /**
     * This holds a string resource id to pass to getString, not the label text itself.
     */
    public final int description;

    public Category(String code, int description) {
        this.code = code;
        this.description = description;
    }
}
