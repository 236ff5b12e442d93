/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): an area autocomplete prefers.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
