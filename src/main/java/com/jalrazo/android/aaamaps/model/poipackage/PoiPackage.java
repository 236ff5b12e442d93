package com.jalrazo.android.aaamaps.model.poipackage;

import java.util.ArrayList;
import java.util.List;

/**
 * POIs looked up by id list (TDR), grouped by category.
 */
public class PoiPackage {

    /**
     * Starts empty, so an answer without categories gives an empty list.
     */
    private List<Category> categories = new ArrayList<Category>();

    public List<Category> getCategories() {
        return categories;
    }
}
