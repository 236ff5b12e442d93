/*
 * Units that GlobalUtilities.getDistanceBetweenPoint can convert meters into.
 */
package com.jalrazo.android.aaamaps.util;

public enum DistanceUnits {
	MILES, KILOMETERS, METERS
}
