/*
 * Keeps an in-memory map from image code to saved file path, filled on first use from files
 * FileTools already wrote. Button and menu images share this one map. The save methods record a
 * code only when FileTools returns a path. The get methods use the map only to check the code
 * before asking FileTools to load the bitmap.
 */
package a.renvazo.org.tools;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Keeps a cache of locally saved dynamic button images, keyed by code.
 */
public class ImageTools {
	private Hashtable<String, String> cache = new Hashtable<String, String>();
	private static ImageTools instance;
	public static ImageTools getInstance() {
		if (instance == null)
			instance = new ImageTools();
		return instance;
	}
	
	private ImageTools() {
		/**
		 * fill the cache with the dynamic button files already saved.
		 */
		FileTools.getInstance().getDynamicButtonFiles(cache);
	}
	
	/**
	 * Returns null for a code not in the map.
	 */
	public String getImageCacheURL(String code) {
		String url = null;
		if (cache.containsKey(code)) {
			url = cache.get(code);
		}
		
		return url;
	}
	
	public void saveImage2Cache(String code, Bitmap bitmap) {
		String file = FileTools.getInstance().saveDynamicButtonImage(code, bitmap);
		if (file != null) {
			cache.put(code, file);
		}
	}
	
	public void saveMenuImage2Cache(String code, Bitmap bitmap) {
		String file = FileTools.getInstance().saveDynamicMenuButtonImage(code, bitmap);
		if (file != null) {
			cache.put(code, file);
		}
	}
	public Bitmap getMenuImageFromCache(String code) {
		Bitmap bitmap = null;
		
		if (cache.containsKey(code)) {
			bitmap = FileTools.getInstance().getDynamicMenuButtonImage(code);
		}
		
		return bitmap;
	}
	
	public Bitmap getImageFromCache(String code) {
		Bitmap bitmap = null;
		
		if (cache.containsKey(code)) {
			bitmap = FileTools.getInstance().getDynamicButtonImage(code);
		}
		
		return bitmap;
	}
}
