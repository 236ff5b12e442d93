/*
 * Defines the MyAgents table of six text columns, starting with the time column named by
 * CREATE_TIME, and opens a writable database to run onCreate once its schema is set.
 */
package a.renvazo.data;

import a.renvazo.org.tools.SQLBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AgentDTO extends SQLBase{
	public static String CREATE_TIME = "time";
	public AgentDTO(Context context) {
		super(context);
		
		TABLE_NAME = "MyAgents"; 
		TABLE_KEY = new String[]{CREATE_TIME,"title","name","phone_number_1","phone_number_2","email"}; 		
		TABLE_MODIFY = new String[]{" TEXT"," TEXT"," TEXT"," TEXT"," TEXT"," TEXT"}; 
		
		SQLiteDatabase myTrackDB = this.getWritableDatabase(); 
		onCreate(myTrackDB);
		
	}

}
