/*
 * Stand-in for Google Play services (common.api): the outcome of a call made through a GoogleApiClient.
 * The real Play services run as a service on the device, which cannot be had here.
 */
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
