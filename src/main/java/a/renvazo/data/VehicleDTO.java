/*
 * Stores vehicles in one eight-column table and converts between its rows and VehicleEntity
 * objects. addVehicle writes an entity's fields in TABLE_KEY order, getAllVehicles reads them
 * back, and getFormatVehicles builds short year, make and model labels. The status column is
 * stored inverted, so both directions must keep the same mapping.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VehicleDTO extends SQLBase {

	public static final String ID = "id";
	public static final String TIME = "time";

	public VehicleDTO(Context context) {
		super(context);
		TABLE_NAME = "VehiclesInformation";
		TABLE_KEY = new String[] { ID, "type", "year", "make", "model", "color",
				"status", TIME };
		TABLE_MODIFY = new String[] { " TEXT", " TEXT", " TEXT", " TEXT",
				" TEXT", " TEXT", " TEXT", " TEXT" };
		SQLiteDatabase myTrackDB = this.getWritableDatabase();
		onCreate(myTrackDB);
	}

	/**
	 * Returns null, not an empty array, when get() gives null; each label joins cells 2, 3 and 4
	 * with spaces, e.g. year "2015", make "M" and model "X" give "2015 M X".
	 */
	public String[] getFormatVehicles() {

		String[] formatedResults = null;
		String[][] results = get();

		if (results != null) {
			formatedResults = new String[results.length];
			for (int i = 0; i < results.length; i++) {
				formatedResults[i] = results[i][2] + " " + results[i][3] + " "
						+ results[i][4];
			}
		}
		return formatedResults;
	}
	
	/**
	 * 
	 * Method to add Vehicle item into vehicle table
	 * 
	 */

	public void addVehicle(VehicleEntity item) {
		// A null item is ignored and nothing is written.
		if (item != null) {
			// An active vehicle, with isVehicleStauts true, is stored as "0" and an inactive one
			// as "1".
			String asActiveValue = "1";
			if (item.isVehicleStauts())
				asActiveValue = "0";
			add(new String[] { item.getVehicleCategoryID(),
					item.getVehicleType(), item.getVehicleYear(),
					item.getVehicleMake(), item.getVehicleModel(),
					item.getVehicleColor(), asActiveValue,
					item.getVehicleTime() });
		}
	}

	public List<VehicleEntity> getAllVehicles() {
		List<VehicleEntity> allVehicleEntites = new ArrayList<VehicleEntity>();
		String[][] allItems = get();
		// An empty or missing table gives an empty list, and null cells become empty strings.
		if (allItems != null && allItems.length > 0) {
			for (int i = 0; i < allItems.length; i++) {
				VehicleEntity eachEntity = new VehicleEntity();
				if (allItems[i][0] != null)
					eachEntity.setVehicleCategoryID(allItems[i][0]);
				else
					eachEntity.setVehicleCategoryID("");
				if (allItems[i][1] != null)
					eachEntity.setVehicleType(allItems[i][1]);
				else
					eachEntity.setVehicleType("");
				if (allItems[i][2] != null)
					eachEntity.setVehicleYear(allItems[i][2]);
				else
					eachEntity.setVehicleYear("");
				if (allItems[i][3] != null)
					eachEntity.setVehicleMake(allItems[i][3]);
				else
					eachEntity.setVehicleMake("");
				if (allItems[i][4] != null)
					eachEntity.setVehicleModel(allItems[i][4]);
				else
					eachEntity.setVehicleModel("");
				if (allItems[i][5] != null)
					eachEntity.setVehicleColor(allItems[i][5]);
				else
					eachEntity.setVehicleColor("");
				// Only "0" maps back to true, matching addVehicle; "1", null or any other value
				// gives false.
				if (allItems[i][6] != null && allItems[i][6].equals("0"))
					eachEntity.setVehicleStauts(true);
				else
					eachEntity.setVehicleStauts(false);
				if (allItems[i][7] != null)
					eachEntity.setVehicleTime(allItems[i][7]);
				else
					eachEntity.setVehicleTime("");
				allVehicleEntites.add(eachEntity);
			}
		}
		return allVehicleEntites;
	}

}
