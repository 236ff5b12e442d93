/*
 * Stand-in for Google Play services (tasks): told, on the main thread, when a Task succeeds.
 * The real Play services run on the device, which cannot be had here.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
