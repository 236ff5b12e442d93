/*
 * Stores points of interest with a name, address, coordinates and a southwest/northeast bounding
 * box, one table per identifier, and rejects a point whose coordinates are already stored.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PoiDTO extends SQLBase {

	public static final String NAME = "name"; 
	public static final String REWARDS = "Rewards"; 
	public static final String TRIPTIK = "Triptik";
	public PoiDTO(Context context, String identifier) {
		super(context);
		
		// A null identifier uses the plain "PoisInformation" table; otherwise the identifier is
		// appended to that name.
		if(identifier == null)
			TABLE_NAME = "PoisInformation"; 
		else
			TABLE_NAME = "PoisInformation"+identifier; 
		TABLE_KEY = new String[]{"name", "address","lat", "lon",
				"southwest_lat","southwest_lon",
				"northeast_lat", "northeast_lon"}; 
		TABLE_MODIFY =  new String[]{" TEXT", " TEXT"," TEXT"," TEXT"," TEXT"," TEXT"," TEXT"," TEXT"};
		SQLiteDatabase myTrackDB = this.getWritableDatabase(); 
		onCreate(myTrackDB);
	}
	
	// Only adds the point if no stored point has the same lat/lon
	@Override
	public void add(String[] poiItems){
		
		String[][] poiList = get(); 
		boolean add = true; 
				
		if(poiList != null){
			for(int i=0; i<poiList.length; i++){
				// Cells 2 and 3 are lat and lon compared as exact strings, so "43.1" and "43.10"
				// count as different points.
				if(poiItems[2].equals(poiList[i][2]) && poiItems[3].equals(poiList[i][3])){
					add = false; 
					break; 
				}						
			}	
		}
		
		if(add){
			super.add(poiItems);
		}
	}

}
