package a.renvazo.org.tools;

import android.os.Bundle;

/** Reads screen extras (ApplicationNavigationActivity.changeScreen passes every value as a String). */
public class BundleTools {

	/** The extra's text, or "" when there are no extras or no such extra. */
	public static String getStringValueFromBundleObject(Bundle bundle, String key) {
		if (bundle == null) {
			return "";
		}
		// get reads an extra of any type, so a non-String value still comes back as its text.
		Object value = bundle.get(key);
		return value == null ? "" : value.toString();
	}
}
