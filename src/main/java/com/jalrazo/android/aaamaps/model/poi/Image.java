/*
 * A Serializable holder of two Gson-exposed strings with plain accessors. Both are null until set,
 * and under Gson's default naming their JSON keys are the field names as spelled.
 */
package com.jalrazo.android.aaamaps.model.poi;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Image implements Serializable {
    /** Image category */
    @Expose
    private String category;
    /** Image URL path*/
    @Expose
    private String preferredVariationlUrl;


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPreferredVariationlUrl() {
        return preferredVariationlUrl;
    }

    public void setPreferredVariationlUrl(String preferredVariationlUrl) {
        this.preferredVariationlUrl = preferredVariationlUrl;
    }
}
