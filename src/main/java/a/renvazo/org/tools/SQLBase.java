/*
 * Abstract SQLite helper that gives a subclass insert, update, read and delete on one table
 * described by parallel arrays: TABLE_NAME, TABLE_KEY with the column names, and TABLE_MODIFY with
 * each column's type suffix, usually one of the MODIFY_ constants. onCreate joins the two arrays
 * into the table definition, and add, update and get walk TABLE_KEY in the same order. All
 * subclasses share one database file at version 1.
 */
package a.renvazo.org.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Array;

public abstract class SQLBase extends SQLiteOpenHelper {
    public final static String DATA_BASE_NAME = "CAAServiceTracker.db";
    private static final int DATA_BASE_VERSION = 1;
    
    protected String TABLE_NAME = "";
    protected String[] TABLE_KEY;
    protected String[] TABLE_SELECT;
    protected String[] TABLE_MODIFY;
    protected String COLUMNTEXT;
    
    protected final String MODIFY_INTEGER_PRIMARY = " INTEGER PRIMARY KEY AUTOINCREMENT";
    protected final String MODIFY_TEXT = " TEXT";
    protected final String MODIFY_INTEGER = " INTEGER";
    
    public SQLBase(Context context) {
        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // With TABLE_KEY {"id","name"} and TABLE_MODIFY {MODIFY_INTEGER_PRIMARY, MODIFY_TEXT} this
        // builds CREATE TABLE IF NOT EXISTS T(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT).
        // Only the last key adds the closing parenthesis, so TABLE_KEY needs at least one entry.
        String CREATE = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME + "(";
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != TABLE_KEY.length - 1) {
                CREATE += TABLE_KEY[i] + TABLE_MODIFY[i] + ", ";
            } else {
                CREATE += TABLE_KEY[i] + TABLE_MODIFY[i] + ")";
            }
            
        }
        db.execSQL(CREATE);
    }

    /**
     * get key at index
     * @return String  key 
     */
    public String getKey(int index) {
        return TABLE_KEY[index];
    }
    
    public void add(String[] values) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        // For the vehiclesinformation table, an existing row whose id equals values[0] stops the
        // insert and the method returns. An empty first value skips this check.
        if (TABLE_NAME.equalsIgnoreCase("vehiclesinformation")&&!values[0].equals("")) {
            String dupcheck = "select * from vehiclesinformation where id = ?";
            Cursor cursor = db.rawQuery(dupcheck, new String[]{values[0]});
            
            if (cursor.moveToFirst() ) {
                if (db.isOpen()) {
                    db.close();
                }
                return;
            }
        }
        
        
        // values needs one entry per key, in TABLE_KEY order. For keys a and b the statement
        // becomes INSERT INTO T(a, b) VALUES(?, ?), and values fills the placeholders.
        String INSERT = "INSERT INTO " + TABLE_NAME + "(";
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != TABLE_KEY.length - 1) {
                INSERT += TABLE_KEY[i] + ", ";
            } else {
                INSERT += TABLE_KEY[i] + ") VALUES(";
            }
        }
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != TABLE_KEY.length - 1) {
                INSERT += "?, ";
            } else {
                INSERT += "?)";
            }
        }
        
        db.execSQL(INSERT,values);
        if (db.isOpen()) {
            db.close();
        }
    }
    
    public void update(String[] newValues,  String where, String key) {
        // Every column in TABLE_KEY is rewritten, so newValues needs an entry for each key, in the
        // same order.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < TABLE_KEY.length; i++) {
            cv.put(TABLE_KEY[i], newValues[i]);
        }
        String[] whereValue = new String[]{key};
        
        SQLiteDatabase db = this.getWritableDatabase();
        // where is a column name, so the filter reads where = key, and every matching row is
        // updated.
        db.update(TABLE_NAME, cv, where + "=?", whereValue);
        if (db.isOpen()) {
            db.close();
        }
    }
    
    /**
     * Returns null when the table has no rows or when any step throws.
     */
    public String[][] get() {
        String[][] arrays = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null projection returns all columns in their stored order, and cursor column j
            // fills slot j. The table's column order therefore has to match TABLE_KEY.
            Cursor cursor = db.query(TABLE_NAME,
                    null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                int[] dimension = new int[2];
                dimension[0] = cursor.getCount();
                dimension[1] = TABLE_KEY.length;
                arrays = (String[][]) Array.newInstance(String.class, dimension);
                
                cursor.moveToFirst();

                for (int i = 0; i < arrays.length; i++) {
                    for (int j = 0; j < arrays[i].length; j++) {
                        arrays[i][j] = cursor.getString(j);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
        return arrays;
    }
    
    /**
     * Removes the rows whose where column equals key. Any exception is swallowed.
     */
    public void delete(String where, String key) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] keyTemp = new String[1];
            keyTemp[0] = key;
            db.delete(TABLE_NAME, where + "=?", keyTemp);
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
    }
    
    public void deleteTable() {
        // Deletes all rows but keeps the table.
        String REMOVE = "DELETE FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(REMOVE);
    }
    
    /**
     * This is empty, so raising DATA_BASE_VERSION neither alters nor recreates existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

}
