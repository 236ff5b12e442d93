package com.jalrazo.android.aaamaps.model;

/**
 * Which fuel stations a fuel list shows.
 */
public enum FuelStationType {
    ALL,
    GAS,
    ELECTRIC
}
