/*
 * Stand-in for Google Play services (maps): one tile image that a TileProvider hands to the map.
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps.model;

public final class Tile {

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
