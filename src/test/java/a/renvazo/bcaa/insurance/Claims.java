package a.renvazo.bcaa.insurance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.UploadFileTools;
import a.renvazo.org.ui.DynamicButton;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helper of the insurance tests: the app signed in as an AMA member (ClubApp.ALEX), the way from Home's
 * insurance buttons to the claim and policy screens, and the device's parts the screens use: the camera (answering
 * the screen's request as Robolectric lets a test answer an activity result), the media store, the microphone
 * (MediaRecorder as Robolectric shadows it records nothing: the test writes what was "heard" to the recording's
 * file) and the date and time pickers.
 */
final class Claims {

	private static int media;

	private Claims() {
	}

	/** A fresh start: the app's insurance statics cleared as a process restart clears them (ClubApp.fresh does the rest). */
	static void fresh() throws Exception {
		ClubApp.fresh();
		restart();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the shared storage holds its public directories (DCIM, ...), as on a device (Robolectric keeps them apart)
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
	}

	/** Clears the claim singletons and the file provider's roots, as the end of the app's process would. */
	static void restart() throws Exception {
		for (String name : new String[] { "instance", "uploadingInstance" }) {
			Field field = ClaimTools.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		UploadFileTools.instance = null;
		UploadFileTools.uploadingInstance = null;
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** From the launcher to Home as Alex (AMA, OAuth sign-in), then Home's "Insurance" button. */
	static Activity insuranceLanding() throws Exception {
		Home home = ClubApp.oauthMember(ClubApp.ALEX_POSTAL, ClubApp.ALEX);
		Activity landing = tap(home, R.id.home_dynamic_manager, "Insurance");
		assertEquals(InsuranceLanding.class, landing.getClass());
		return landing;
	}

	/** Waits for the dynamic button with this label among the screen's buttons, presses it, and returns the next screen. */
	static Activity tap(final Activity screen, final int manager, final String label) throws Exception {
		final View[] button = new View[1];
		ClubApp.waitFor("the button " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewGroup buttons = (ViewGroup) screen.findViewById(manager);
				for (int i = 0; i < buttons.getChildCount(); i++) {
					if (buttons.getChildAt(i) instanceof DynamicButton && ClubApp.texts(buttons.getChildAt(i)).contains(label)) {
						button[0] = buttons.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		button[0].performClick();
		return leave(screen);
	}

	/** Presses the button and returns the screen the program opens (the one left is paused, as Android does). */
	static Activity go(Activity screen, int button) throws Exception {
		ClubApp.click(screen, button);
		return leave(screen);
	}

	static Activity leave(Activity screen) throws Exception {
		ClubApp.idle();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		return ClubApp.next(screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the picker has its values, and selects this one. */
	static void choose(final Activity screen, final int picker, final String value) throws Exception {
		ClubApp.waitFor(value + " to choose", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Spinner spinner = (Spinner) screen.findViewById(picker);
				for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
					if (spinner.getAdapter().getItem(i).equals(value)) {
						spinner.setSelection(i);
						return true;
					}
				}
				return false;
			}
		});
		ClubApp.idle();
	}

	/** A day some days ago. */
	static Calendar daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return day;
	}

	/** Taps the date field and picks the day in the date picker it opens. */
	static void pickDate(Activity screen, int field, Calendar day) {
		ClubApp.click(screen, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClubApp.idle();
	}

	static void pickTime(Activity screen, int field, int hour, int minute) {
		ClubApp.click(screen, field);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClubApp.idle();
	}

	/** The camera the screen started takes a photo: it writes the picture where the screen asked, and answers OK; returns the screen's file of it. */
	static File photo(Activity screen, int size) throws Exception {
		ShadowActivity.IntentForResult started = camera(screen);
		OutputStream out = screen.getContentResolver().openOutputStream((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(bytes(size));
		out.close();
		answer(screen, started, Activity.RESULT_OK, null);
		return new File(ClaimTools.getInstance().fileUri.getPath());
	}

	/** The camera the screen started is closed without a photo. */
	static void noPhoto(Activity screen) {
		answer(screen, camera(screen), Activity.RESULT_CANCELED, null);
	}

	/** The camera, another app, is handed a content address for the photo (Android throws on a file address leaving the app). */
	private static ShadowActivity.IntentForResult camera(Activity screen) {
		ShadowActivity.IntentForResult started = started(screen, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
		return started;
	}

	/** The camera records a video: the file goes into the media store, whose address the camera answers with. */
	static File video(Activity screen, int size) throws Exception {
		return stored(screen, started(screen, MediaStore.ACTION_VIDEO_CAPTURE), "video", "VID_", ".mp4", size);
	}

	/** The gallery the screen opened gives back a picture of the media store. */
	static File picked(Activity screen, int size) throws Exception {
		return stored(screen, started(screen, Intent.ACTION_PICK), "images", "IMG_", ".jpg", size);
	}

	/** The gallery gives back a picture of a cloud app, a provider that keeps rows but no files on the device. */
	static void pickedWithoutFile(Activity screen) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "cloud.example");
		answer(screen, started(screen, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/photos/1")));
	}

	private static File stored(Activity screen, ShadowActivity.IntentForResult started, String kind, String prefix, String suffix,
			int size) throws Exception {
		File file = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera/" + prefix + (++media) + suffix), size);
		Uri address = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/media/" + media);
		MediaStoreProvider.paths.put(address.toString(), file.getPath());
		answer(screen, started, Activity.RESULT_OK, new Intent().setData(address));
		return file;
	}

	/** The other app's screen that this one started for a result (and no longer waiting to be started). */
	private static ShadowActivity.IntentForResult started(Activity screen, String action) {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(action, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		return started;
	}

	/** The other app answers, while the screen is paused and resumed around it as Android does. */
	private static void answer(Activity screen, ShadowActivity.IntentForResult started, int result, Intent data) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		shadowOf(screen).receiveResult(started.intent, result, data);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		ClubApp.idle();
	}

	/** A file of this size with varied bytes (its directory made as needed). */
	static File write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(bytes(size));
		out.close();
		return file;
	}

	private static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 31 + size);
		}
		return bytes;
	}

	/** What the upload service holds of a claim's file, by its gateway's getUploadedFileLength (-1: no such claim). */
	static long uploaded(String claimId, String fileName) throws Exception {
		JSONObject answer = gateway("apiName=getUploadedFileLength&fileName=" + URLEncoder.encode(fileName, "UTF-8") + "&claimID="
				+ URLEncoder.encode(claimId, "UTF-8"));
		return answer.getString("status").equals("0") ? Long.parseLong(answer.getString("length")) : -1;
	}

	static JSONObject gateway(String form) throws Exception {
		return new JSONObject(post("https://upload-service.example/svc/gateway", form.getBytes("UTF-8")));
	}

	static String post(String address, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body);
		InputStream in = connection.getInputStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return text;
	}

	/** The device's media store, as far as the screens read it: the file path (_data) of a content address, null for one it has no file of. */
	public static class MediaStoreProvider extends ContentProvider {

		static final Map<String, String> paths = new HashMap<String, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = paths.get(uri.toString());
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? path : null;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
