/*
 * Keeps server-sent button images as PNG files in two folders of the app's files directory, one
 * for Home and landing buttons and one for menu rows. Each call rebuilds the folder from
 * ApplicationCAA's context and creates it if missing. Save and read find the same file because
 * both name it through fileName.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.ApplicationCAA;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * The images of the server-sent buttons, kept as PNG files in the app's files folder: "dynamic" for Home and
 * landing buttons, "dynamicMenu" for side menu rows, one file per code. New dynamic content empties its folder.
 */
public class FileTools {

	private static final String DYNAMIC = "dynamic";
	private static final String DYNAMIC_MENU = "dynamicMenu";

	private static FileTools instance;

	public static FileTools getInstance() {
		if (instance == null) {
			instance = new FileTools();
		}
		return instance;
	}

	private File folder(String name) {
		File folder = new File(ApplicationCAA.getContext().getFilesDir(), name);
		folder.mkdirs();
		return folder;
	}

	/**
	 * Characters other than letters, digits, dot, underscore and hyphen become underscores, so
	 * "a/b c" gives a_b_c.png.
	 */
	private static String fileName(String code) {
		return code.replaceAll("[^A-Za-z0-9._-]", "_") + ".png";
	}

	private void deleteFolder(String name) {
		File[] files = folder(name).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void deleteDynamicFolder() {
		deleteFolder(DYNAMIC);
	}

	public void deleteDynamicMenuFolder() {
		deleteFolder(DYNAMIC_MENU);
	}

	/** Puts code -> path into cache for every image saved before, buttons and menu rows. */
	public void getDynamicButtonFiles(Hashtable<String, String> cache) {
		// Both folders fill one map, and the menu folder is read second, so its image wins for a
		// shared name. Keys are file names without .png, which are the codes as fileName changed
		// them.
		for (String name : new String[] { DYNAMIC, DYNAMIC_MENU }) {
			File[] files = folder(name).listFiles();
			if (files != null) {
				for (File file : files) {
					String code = file.getName();
					if (code.endsWith(".png")) {
						cache.put(code.substring(0, code.length() - 4), file.getPath());
					}
				}
			}
		}
	}

	private String save(String name, String code, Bitmap bitmap) {
		if (code == null || bitmap == null) {
			return null;
		}
		// Returns the path, or null for a null code or bitmap or a failed write. An existing file
		// of that name is overwritten.
		File file = new File(folder(name), fileName(code));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws, and the exception then goes to
				// the catch.
				out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap read(String name, String code) {
		File file = new File(folder(name), fileName(code));
		// Null when nothing was saved for the code or when decoding fails.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public String saveDynamicButtonImage(String code, Bitmap bitmap) {
		return save(DYNAMIC, code, bitmap);
	}

	public String saveDynamicMenuButtonImage(String code, Bitmap bitmap) {
		return save(DYNAMIC_MENU, code, bitmap);
	}

	public Bitmap getDynamicButtonImage(String code) {
		return read(DYNAMIC, code);
	}

	public Bitmap getDynamicMenuButtonImage(String code) {
		return read(DYNAMIC_MENU, code);
	}
}
