package a.renvazo.bcaa;

import android.app.Application;
import android.content.Context;

/** The club app's Application: hands its context to code that runs without an activity. */
public class ApplicationCAA extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
