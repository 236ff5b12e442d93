/*
 * Builds an image-and-text button from the server's data array: indexes 3 and 4 hold the English
 * and French text, 5 and 6 the English and French image URLs, and 7 the native action. The public
 * constructor also starts a gas lookup, which reports back through onUiChangeFromHandle to fill
 * the info line. Subclasses use the package constructor, which skips the lookup. loadImage is
 * shared with the menu rows.
 */
package a.renvazo.org.ui;

import a.renvazo.actions.GetCheapeastGas;
import a.renvazo.actions.GetNearestGas;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.POI;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ImageTools;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.SettingsTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A server-sent button with an image (bannerType small- or largeThumbnailButton) and its text. The two gas
 * buttons also look up the cheapest or nearest station and show it under the text.
 */
public class DynamicImageButton extends DynamicButton implements OnUIChangeListener {

	private final TextView station;

	public DynamicImageButton(Context context, String screenID, String[] data, View.OnClickListener listener, boolean isGas) {
		this(context, screenID, data, listener, R.layout.dynamic_image_button);
		// Lookups need the navigation activity. Any gas button whose action is not the
		// cheapest-gas one looks up the nearest station.
		if (isGas && context instanceof ApplicationNavigationActivity) {
			ApplicationNavigationActivity activity = (ApplicationNavigationActivity) context;
			if (DynamicButtonTools.NATIVE_FIND_CHEAPEAST_GAS.equals(data[7])) {
				new GetCheapeastGas(activity, this).start();
			} else {
				new GetNearestGas(activity, this).start();
			}
		}
	}

	DynamicImageButton(Context context, String screenID, String[] data, View.OnClickListener listener, int layout) {
		super(context, screenID, data, layout);
		boolean english = SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN;
		((TextView) findViewById(R.id.dynamic_button_text)).setText(english ? data[3] : data[4]);
		station = (TextView) findViewById(R.id.dynamic_button_info);
		loadImage((ImageView) findViewById(R.id.dynamic_button_image), english ? data[5] : data[6]);
		setOnClickListener(listener);
	}

	/** 20000: the cheapest station arrived; 10000: the nearest. */
	@Override
	public boolean onUiChangeFromHandle(int event) {
		// For any other event gas stays null and the info line keeps its state. True is returned
		// either way.
		POI gas = event == 20000 ? MapCategoryTools.cheapeastGas : event == 10000 ? MapCategoryTools.nearestGas : null;
		if (gas != null) {
			// The cheapest station shows its price after the name, and the nearest shows its
			// distance.
			station.setText(gas.getName() + " " + (event == 20000 ? gas.getGasPrice() : gas.getDistance()));
			station.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/** Shows the image at url, from the app's image files when it was fetched before. */
	static void loadImage(final ImageView view, final String url) {
		if (url == null || url.equals("")) {
			return;
		}
		// Images are cached under the decimal text of the URL's hash code, so the same URL finds
		// its earlier file.
		final String code = String.valueOf(url.hashCode());
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = ImageTools.getInstance().getImageFromCache(code);
				// On a cache miss the image is downloaded, and only a successful result is cached,
				// so a failed fetch is tried again next time.
				if (bitmap == null) {
					bitmap = Globals.retrieveImageFromServer(url);
					if (bitmap != null) {
						ImageTools.getInstance().saveImage2Cache(code, bitmap);
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed fetch leaves the view's existing image.
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
