package a.renvazo.bcaa;

import a.renvazo.org.tools.CrashReport;
import a.renvazo.org.tools.Globals;

import android.app.Application;
import android.content.Context;

/**
 * The club app's Application: hands its context to code that runs without an activity, opens the app's
 * preferences (Globals.store) before any screen or action reads them, and sends uncaught exceptions to the
 * crash log (CrashReport) before the platform's handler gets them.
 */
public class ApplicationCAA extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Application.onCreate runs before any activity, so every screen finds the store already
		// open.
		Globals.store = getSharedPreferences(Globals.SharedPreferences, Context.MODE_PRIVATE);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// With no default handler nothing is installed. The instanceof check keeps CrashReport
		// from wrapping itself twice.
		if (handler != null && !(handler instanceof CrashReport)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReport(handler));
		}
	}

	public static Context getContext() {
		return context;
	}
}
