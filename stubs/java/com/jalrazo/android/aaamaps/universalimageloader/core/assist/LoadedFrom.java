/*
 * Renamed copy of Universal Image Loader (package com.jalrazo.android.aaamaps.universalimageloader), handing on to
 * the served original com.nostra13.universalimageloader:universal-image-loader 1.9.5: where a shown image came from
 * (the original's values, by name).
 */
package com.jalrazo.android.aaamaps.universalimageloader.core.assist;

public enum LoadedFrom {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
