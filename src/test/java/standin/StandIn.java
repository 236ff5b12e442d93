package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Test helper: the stand-in server (stubs/server) is started once, before the app makes its first call; texts() is
 * what a screen shows.
 */
public final class StandIn {

	private StandIn() {
	}

	/**
	 * A failure to start becomes an AssertionError carrying the cause.
	 */
	public static void server() {
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new AssertionError("stand-in server did not start", e);
		}
	}

	/** The texts a view shows (its visible text views, one a line). */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view's children are left out as well; a null view is passed over.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
