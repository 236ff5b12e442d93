/*
 * Stand-in for Google Play services (common.api): receives a PendingResult's result on the main thread.
 * The real Play services run as a service on the device, which cannot be had here.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

	void onResult(R result);
}
