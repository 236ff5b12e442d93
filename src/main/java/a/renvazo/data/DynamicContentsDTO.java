/*
 * Keeps one table of banner rows per screen, with eleven text columns covering order, banner and
 * action type, English and French text, images and URLs, plus request parameters and a banner id;
 * getDynamicContents returns all rows.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * Table helper for accessing the Dynamic Contents.
 */
public class DynamicContentsDTO extends SQLBase {

	public DynamicContentsDTO(Context context, String screenName) {
		super(context);
		// Each screen gets its own table, e.g. screenName "Home" gives "DynamicContentsOfHome".
		TABLE_NAME = "DynamicContentsOf" + screenName;
		TABLE_KEY = new String[] { "order_id", "banner_type", "action_type",
				"bannerTextEnglish", "bannerTextFrench", "bannerImageEnglish",
				"bannerImageFrench", "actionUrlEnglish", "actionUrlFrench",
				"request_params", "bannerId" };
		TABLE_MODIFY = new String[] { " TEXT", " TEXT", " TEXT", " TEXT",
				" TEXT", " TEXT", " TEXT", " TEXT", " TEXT", " TEXT", " TEXT" };

		SQLiteDatabase myTrackDB = this.getWritableDatabase();
		onCreate(myTrackDB);
	}

	public String[][] getDynamicContents() {
		String[][] results = null;
		results = get();
		if (results != null)
			return results;
		else {
			return null;
		}

	}
	
	

}
