/*
 * Sends analytics through Firebase. start sets the club user property and must run first, since
 * both log methods drop their event while no instance is held.
 */
package a.renvazo.org.tools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The app's analytics: the club as a user property, screens shown and dynamic buttons pressed. */
public class FireBaseTools {

	private static FirebaseAnalytics analytics;

	public static void start(Context context, int club) {
		analytics = FirebaseAnalytics.getInstance(context);
		analytics.setUserProperty("club", String.valueOf(club));
	}

	public static void logScreenEvent(String screenName) {
		if (analytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screenName);
			analytics.logEvent("screen_view", bundle);
		}
	}

	public static void logDynamicEvent(String screenName, String image, String url) {
		if (analytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screenName);
			bundle.putString("item_name", image);
			// The button's target URL travels in the content_type parameter.
			bundle.putString("content_type", url);
			analytics.logEvent("dynamic_button", bundle);
		}
	}
}
