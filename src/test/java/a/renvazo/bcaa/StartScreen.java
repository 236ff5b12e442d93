package a.renvazo.bcaa;

import a.renvazo.org.tools.Globals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then the manifest's launcher under Robolectric (the app's
 * host here) through start-up to the first screen; prints that screen's title and the texts it shows, and saves a
 * screenshot (start.screenshot, default target/start-screen.png) when Robolectric draws natively
 * (-Drobolectric.graphicsMode=NATIVE, which its native runtime offers on x86-64). Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	/**
	 * Prints rather than asserts; it fails only if something on the way throws.
	 */
	@Test
	public void run() throws Exception {
		ClubApp.fresh();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving MAIN/LAUNCHER within the package finds the manifest's launcher, so a change of
		// launcher activity is followed here.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		System.out.println("Launcher: " + type.getName() + " (stand-in server at " + System.getProperty("stub.running") + ")");
		// next() follows the launcher through start-up to the screen it opens.
		Activity first = ClubApp.next(Robolectric.buildActivity(type, main).setup().get());
		System.out.println("First screen: " + first.getClass().getName());
		System.out.println("Title: " + first.getTitle());
		System.out.println("Shows:");
		for (String text : ClubApp.texts(first)) {
			System.out.println("  " + text);
		}
		System.out.println("Tracking id " + Globals.TrackingID + ", push id " + Globals.EMPPushID);
		// Only native graphics mode draws real pixels; any other mode skips the screenshot.
		if (GraphicsMode.Mode.NATIVE.equals(ConfigurationRegistry.get(GraphicsMode.Mode.class))) {
			View root = first.getWindow().getDecorView();
			// Size comes from the laid-out decor view; createBitmap throws on a zero width or
			// height.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
			// The parent directory is created so the default target/ path works on a clean tree.
			file.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} else {
			System.out.println("No screenshot: Robolectric draws natively only with -Drobolectric.graphicsMode=NATIVE (x86-64)");
		}
	}
}
