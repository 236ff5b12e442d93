package com.jalrazo.android.aaamaps.model.geo;

import java.util.Locale;

/**
 * A point in the Mercator map units of the Finder engine.
 */
public class MercPoint {

    private double mercX;
    private double mercY;

    public MercPoint() {
    }

    public MercPoint(double mercX, double mercY) {
        this.mercX = mercX;
        this.mercY = mercY;
    }

    public double getMercX() {
        return mercX;
    }

    public void setMercX(double mercX) {
        this.mercX = mercX;
    }

    public double getMercY() {
        return mercY;
    }

    public void setMercY(double mercY) {
        this.mercY = mercY;
    }

    /** Whole map units, as the engine's query parameters take them. */
    public String getMercXStr() {
        // Rounds half up, so 1234.5 becomes "1235". Locale.US keeps the digits ASCII whatever the
        // device locale is.
        return String.format(Locale.US, "%.0f", mercX);
    }

    public String getMercYStr() {
        return String.format(Locale.US, "%.0f", mercY);
    }
}
