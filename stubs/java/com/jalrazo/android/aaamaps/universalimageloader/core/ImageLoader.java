/*
 * Renamed copy of Universal Image Loader (package com.jalrazo.android.aaamaps.universalimageloader), handing on to
 * the served original com.nostra13.universalimageloader:universal-image-loader 1.9.5: its ImageLoader singleton.
 */
package com.jalrazo.android.aaamaps.universalimageloader.core;

import android.widget.ImageView;

public class ImageLoader {

	private static ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration.original);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(uri, imageView, options.original);
	}
}
