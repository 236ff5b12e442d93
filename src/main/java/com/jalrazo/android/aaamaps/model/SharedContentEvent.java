package com.jalrazo.android.aaamaps.model;

/**
 * Content shared into the map from outside (a route or a place).
 */
public interface SharedContentEvent {
}
