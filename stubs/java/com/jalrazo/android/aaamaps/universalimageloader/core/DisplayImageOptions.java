/*
 * Renamed copy of Universal Image Loader (package com.jalrazo.android.aaamaps.universalimageloader), handing on to
 * the served original com.nostra13.universalimageloader:universal-image-loader 1.9.5: how one image is shown. A
 * displayer given here is called by the original through an adapter that hands it this package's types.
 */
package com.jalrazo.android.aaamaps.universalimageloader.core;

import android.graphics.Bitmap;

import com.jalrazo.android.aaamaps.universalimageloader.core.assist.LoadedFrom;
import com.jalrazo.android.aaamaps.universalimageloader.core.display.BitmapDisplayer;
import com.jalrazo.android.aaamaps.universalimageloader.core.imageaware.ImageAware;

public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions original;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions original) {
		this.original = original;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder delayBeforeLoading(int delayInMillis) {
			builder.delayBeforeLoading(delayInMillis);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder displayer(final BitmapDisplayer displayer) {
			builder.displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware aware,
						com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
					displayer.display(bitmap, new Aware(aware), LoadedFrom.valueOf(loadedFrom.name()));
				}
			});
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}

	/** The original's image target under this package's ImageAware. */
	private static final class Aware implements ImageAware {
		private final com.nostra13.universalimageloader.core.imageaware.ImageAware aware;

		Aware(com.nostra13.universalimageloader.core.imageaware.ImageAware aware) {
			this.aware = aware;
		}

		@Override
		public int getWidth() {
			return aware.getWidth();
		}

		@Override
		public int getHeight() {
			return aware.getHeight();
		}

		@Override
		public com.nostra13.universalimageloader.core.assist.ViewScaleType getScaleType() {
			return aware.getScaleType();
		}

		@Override
		public android.view.View getWrappedView() {
			return aware.getWrappedView();
		}

		@Override
		public boolean isCollected() {
			return aware.isCollected();
		}

		@Override
		public int getId() {
			return aware.getId();
		}

		@Override
		public boolean setImageDrawable(android.graphics.drawable.Drawable drawable) {
			return aware.setImageDrawable(drawable);
		}

		@Override
		public boolean setImageBitmap(Bitmap bitmap) {
			return aware.setImageBitmap(bitmap);
		}
	}
}
