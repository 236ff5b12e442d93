/*
 * Renamed copy of Universal Image Loader (package com.jalrazo.android.aaamaps.universalimageloader), handing on to
 * the served original com.nostra13.universalimageloader:universal-image-loader 1.9.5: the loader's configuration.
 */
package com.jalrazo.android.aaamaps.universalimageloader.core;

import android.content.Context;

import com.jalrazo.android.aaamaps.universalimageloader.core.assist.QueueProcessingType;

public final class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration original;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration original) {
		this.original = original;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			builder.tasksProcessingOrder(type.original());
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
