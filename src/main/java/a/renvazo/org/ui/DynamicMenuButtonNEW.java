/*
 * Builds one side menu row from a DynamicMenuEntry. It inflates the row layout into itself, loads
 * the entry's English or French image through DynamicImageButton.loadImage, and keeps the entry so
 * the click handler can read it back with getEntryMenuBtn.
 */
package a.renvazo.org.ui;

import a.renvazo.bcaa.R;
import a.renvazo.data.DynamicMenuEntry;
import a.renvazo.org.tools.SettingsTools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** One row of the side menu: the entry's image in the app's language; a click goes to the listener. */
public class DynamicMenuButtonNEW extends LinearLayout {

	private final DynamicMenuEntry entry;

	public DynamicMenuButtonNEW(Context context, DynamicMenuEntry entry, View.OnClickListener listener) {
		super(context);
		this.entry = entry;
		LayoutInflater.from(context).inflate(R.layout.dynamic_menu_button, this);
		ImageView image = (ImageView) findViewById(R.id.dynamic_menu_image);
		// The entry id doubles as the image's content description, which accessibility services
		// read.
		image.setContentDescription(entry.getId());
		DynamicImageButton.loadImage(image, SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? entry.getEnglishImage() : entry.getFrenchImage());
		setOnClickListener(listener);
	}

	public DynamicMenuEntry getEntryMenuBtn() {
		return entry;
	}
}
