/*
 * Stand-in for Google Play services (tasks): told, on the main thread, when a Task fails.
 * The real Play services run on the device, which cannot be had here.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

	void onFailure(Exception e);
}
