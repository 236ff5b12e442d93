package com.jalrazo.android.aaamaps.model.poi;

/**
 * The Finder engine's count of POIs in a region.
 */
public class PoiCountResponse {

    private String status;
    private String count;

    public String getStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    /** The count as a number; a missing or non-numeric count is 0. */
    public Integer getCountInt() {
        // Integer.parseInt throws NumberFormatException on null as well, so this one catch also
        // turns a missing count into 0.
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
