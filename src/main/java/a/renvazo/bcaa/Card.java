/*
 * Shows the signed-in member's card from ProfileTools: first and last name joined by a space, the
 * number and the expiry date. It then draws the member number as a CODE_128 barcode into the image
 * view, or hides that view.
 */
package a.renvazo.bcaa;

import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.ProfileTools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * The virtual membership card as a screen (8): name, membership number, expiry date and, where the club
 * shows it, the number as a CODE_128 barcode. Home shows the same card as a dialog.
 */
public class Card extends ApplicationNavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.start_title_card));
		ProfileTools profile = ProfileTools.getInstance();
		((TextView) findViewById(R.id.card_name)).setText(profile.getFirstName() + " " + profile.getLastName());
		((TextView) findViewById(R.id.card_number)).setText(profile.getMemberNumber());
		((TextView) findViewById(R.id.card_expiry)).setText(profile.getMemberExpiryDate());
		ImageView barcode = (ImageView) findViewById(R.id.card_barcode);
		// The barcode view is removed from the layout when the club's "barcode" setting is off or
		// there is no member number, and onCreate ends here.
		if (!AppInfoTools.isShowBarcode(AppInfoTools.getAppInfoByKey(profile.getClubID(), "barcode")) || profile.getMemberNumber().equals("")) {
			barcode.setVisibility(View.GONE);
			return;
		}
		try {
			// 600 by 180 is only the size asked for; the bitmap below takes the matrix's own width
			// and height.
			BitMatrix matrix = new MultiFormatWriter().encode(profile.getMemberNumber(), BarcodeFormat.CODE_128, 600, 180);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					// Each matrix cell becomes one pixel: set cells black, clear cells white.
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			barcode.setImageBitmap(bitmap);
		} catch (Exception e) {
			// Any failure while encoding or drawing hides the view, and the rest of the card still
			// shows.
			barcode.setVisibility(View.GONE);
		}
	}
}
