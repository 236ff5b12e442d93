/*
 * Stores menu entries in a single table of eight text columns and turns its rows into
 * DynamicMenuEntry objects, which read each row's cells by position.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DynamicMenuContentsDTO extends SQLBase {

	public DynamicMenuContentsDTO(Context context) {
		super(context);
		TABLE_NAME = "DynamicMenusOf";
		// Column order matters: DynamicMenuEntry maps cells 0 through 7 to order, action type,
		// URLs, id, images and request parameters in exactly this order.
		TABLE_KEY = new String[] { "order_id", "actiontype",
				"actionUrlEnglish", "actionUrlFrench", "id", "frenchImage",
				"englishImage", "req_params", };
		TABLE_MODIFY = new String[] { " TEXT", " TEXT", " TEXT", " TEXT",
				" TEXT", " TEXT", " TEXT", " TEXT" };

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

	public List<DynamicMenuEntry> parseDynamicContents() {
		String[][] array = getDynamicContents();
		List<DynamicMenuEntry> menuList = new ArrayList<DynamicMenuEntry>();
		// With no rows this returns null rather than an empty list, so callers must check for
		// null.
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				menuList.add(new DynamicMenuEntry(array[i]));
			}
			return menuList;
		} else {
			return null;
		}

	}

}
