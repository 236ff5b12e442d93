/*
 * Stand-in for Google Play services (maps): the source of a tile overlay's images.
 * The real maps library is a renderer and a service on the device that cannot be had here.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);
}
