/*
 * Defines the Claims table of five text columns and counts its rows, either all of them or only
 * those flagged as uploaded; both counts read every row through get().
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ClaimDTO extends SQLBase{

	public ClaimDTO(Context context) {
		super(context);
		
		TABLE_NAME = "Claims"; 
		TABLE_KEY = new String[]{"claim_id","claim_number","claim_status","detail","is_uploaded"};
		TABLE_MODIFY = new String[]{" TEXT"," TEXT"," TEXT"," TEXT"," TEXT"}; 
		
		SQLiteDatabase myTrackDB = this.getWritableDatabase(); 
		onCreate(myTrackDB);
		
	}
	
	public int getSize(){
		String[][] results = get(); 
	
		if(results == null)
			return 0;
		else 
			return results.length;
	}
	
	public int getUploadedSize(){
		String[][] results = get(); 
		int count =0;
		if(results == null)
			return 0;
					
		for(int i=0; i<results.length; i++){
			// Index 4 is is_uploaded in TABLE_KEY order; the match ignores case, so "TRUE" and
			// "true" both count.
			if(results[i][4].equalsIgnoreCase("true"))
				count += 1; 
		}
		return count;
	}

}
