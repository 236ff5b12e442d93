/*
 * Asks the user to confirm before opening the phone dialer with a number. It also maps integer
 * province codes to phone number strings for two services. dial stores its context and number in
 * static fields that the dialog's click listener reads later. Both lookups return an empty string
 * for codes they do not list.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.ui.MessageDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneTools {
	
	/**
	 * The listener reads these at click time, so a dialog uses whatever the latest dial call
	 * stored.
	 */
	public static Context c;
	public static String phNumber;

	public static final String TEL_JOIN_CAA_QUEBEC = "1-800-555-0101";

	public static final String TEL_CALL_CAA = "1-800-555-0100";

	public static final String TEL_CALL_QUEBEC = "1-800-555-0101";

	public static final String TEL_JOIN_CAA = "1-800-555-0102";

	public static final String TEL_BATTERY_INSTALL = "1-800-555-0100";

	public static final String TEL_911 = "911";
	
	public static void dial(Context context, final String phone) {
		c = context;
		phNumber = phone;
		String btns[] = new String[] { context.getString(R.string.MSG_BTN_YES),
				context.getString(R.string.MSG_BTN_NO) };

		MessageDialog dig = new MessageDialog(context, "88888888",
				MessageDialog.STYLE_HORIZONTAL_2,
				context.getString(R.string.MSG_TTL_CALL_CONFIRMATION),
				context.getString(R.string.MSG_TXT_CALL_CONFIRMATION), btns);
		dig.setOnDialogListener(new OnDialogListener() {

			public void onDialogClick(String dialogId, int buttonIndex, String buttonText) {
				// Only button index 1 opens the dialer, and ACTION_DIAL shows the number without
				// placing the call. Any failure starting it, such as having no dialer app, is
				// silently dropped.
				if (buttonIndex == 1) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + phNumber));
						c.startActivity(callIntent);
					} catch (Exception e) {
					}
				}
			}
		});
		dig.show();
	}
	
	public static String getInsuranceNumber(int province) {
		String temp = "";
		switch (province) {
		case 272:
			temp = "18005550120";
			break;
		case 273:
			temp = "18005550121";
			break;
		case 275:
			temp = "18005550122";
			break;
		case 277:
			temp = "18005550123";
			break;
		case 282:
			temp = "18005550124";
			break;
		case 288:
			temp = "18005550114";
			break;
		case 290:
			temp = "18005550115";
			break;
		case 285:
			temp = "18005550101";
			break;
		case 286:
			temp = "18005550102";
			break;
		}
		return temp;
	}
	
	/**
	 * Code 273 has a case but no number, so it returns the empty string just like an unlisted
	 * code.
	 */
	public static String getClubTravelNumber(int province) {
		String temp = "";
		switch (province) {
		case 272:
			temp = "18005550110";
			break;
		case 273:
			break;
		case 275:
			temp = "18005550111";
			break;
		case 277:
			temp = "18005550112";
			break;
		case 282:
			temp = "18005550113";
			break;
		case 288:
			temp = "18005550114";
			break;
		case 290:
			temp = "18005550115";
			break;
		case 285:
			temp = "18005550116";
			break;
		case 286:
			temp = "18005550102";
			break;
		}
		return temp;
	
	}

	
	
}
