/*
 * Defines a trips table of eleven text columns holding a title, start and end names, addresses and
 * coordinates, a time and a type, with one table per identifier.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TripsDTO extends SQLBase {

	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String REWARDS = "Rewards";
	public static final String TRIPTIK = "Triptik";

	public TripsDTO(Context context, String identifier) {
		super(context);

		// A null identifier selects "TripsInformation"; any other value is appended, e.g. "A"
		// gives "TripsInformationA".
		if (identifier == null)
			TABLE_NAME = "TripsInformation";
		else
			TABLE_NAME = "TripsInformation" + identifier;

		TABLE_KEY = new String[] { "title", "nameFrom", "addressFrom",
				"latFrom", "lonFrom", "nameTo", "addressTo", "latTo", "lonTo",
				TIME, "type" };
		TABLE_MODIFY = new String[] { " TEXT", " TEXT", " TEXT", " TEXT",
				" TEXT", " TEXT", " TEXT", " TEXT", " TEXT", " TEXT", " TEXT" };
		SQLiteDatabase myTrackDB = this.getWritableDatabase();
		onCreate(myTrackDB);
	}

}
