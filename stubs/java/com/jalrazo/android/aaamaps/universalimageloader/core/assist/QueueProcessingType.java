/*
 * Renamed copy of Universal Image Loader (package com.jalrazo.android.aaamaps.universalimageloader), handing on to
 * the served original com.nostra13.universalimageloader:universal-image-loader 1.9.5: the order load tasks run in.
 */
package com.jalrazo.android.aaamaps.universalimageloader.core.assist;

public enum QueueProcessingType {
	LIFO;

	/** The original's value of the same name. */
	public com.nostra13.universalimageloader.core.assist.QueueProcessingType original() {
		return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
	}
}
