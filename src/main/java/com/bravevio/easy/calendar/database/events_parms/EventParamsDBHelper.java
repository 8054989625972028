/*
 * SQLite store of extra per-event settings, with one small table per setting keyed by the calendar
 * event id and holding one value column. Value carries a setting with its table, column, event id
 * and Type. addValue, getValue, updateValue and deleteValue turn it into rows, converting Boolean
 * to 1 or 0 and back. Callers check getValue for null first, then add or update.
 */
package com.bravevio.easy.calendar.database.events_parms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventParamsDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this runs onUpgrade, which drops every table and loses stored values.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "event_params";

	public static final String TABLE_SILENT_MODE = "event_silent_mode";
	public static final String TABLE_IMAGE = "event_image";

	/**
	 * Created with the same id-plus-one-column layout as the image and silent tables.
	 */
	public static final String TABLE_FUTURE1 = "event_table_3";
	public static final String TABLE_FUTURE2 = "event_table_4";
	public static final String TABLE_FUTURE3 = "event_table_5";
	public static final String TABLE_FUTURE4 = "event_table_6";
	public static final String TABLE_FUTURE5 = "event_table_7";

	public static final String KEY_ID = "id";
	public static final String COLUMN_SILENT_MODE = "silent_mode";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_FUTURE1 = "event_column1";
	public static final String COLUMN_FUTURE2 = "event_column2";
	public static final String COLUMN_FUTURE3 = "event_column3";
	public static final String COLUMN_FUTURE4 = "event_column4";
	public static final String COLUMN_FUTURE5 = "event_column5";
	
	/**
	 * Selects which ContentValues.put overload and which Cursor getter are used; the Value's
	 * content must be of the matching Java type, or the cast throws ClassCastException.
	 */
	public enum Type{
		Integer,Long,String,Boolean
	}

	public EventParamsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// KEY_ID is INTEGER PRIMARY KEY, so each table holds at most one row per event id, and a
		// second insert for the same id fails.
		db.execSQL("CREATE TABLE " + TABLE_SILENT_MODE 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_SILENT_MODE + " INTEGER" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_IMAGE 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_IMAGE + " TEXT" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_FUTURE1 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_FUTURE1 + " TEXT" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_FUTURE2 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_FUTURE2 + " TEXT" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_FUTURE3 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_FUTURE3 + " TEXT" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_FUTURE4 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_FUTURE4 + " INTEGER" + ")");
		
		db.execSQL("CREATE TABLE " + TABLE_FUTURE5 
				+ "(" + KEY_ID		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_FUTURE5 + " INTEGER" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: all tables are dropped and recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SILENT_MODE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUTURE1);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUTURE2);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUTURE3);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUTURE4);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FUTURE5);

		onCreate(db);
	}

	/**
	 * Inserts a new row for the Value's event id. SQLiteDatabase.insert returns -1 rather than
	 * throwing when the id already exists, so a duplicate leaves the old row unchanged; other
	 * errors are printed and swallowed.
	 */
	void addValue(Value value) {
		try{
			SQLiteDatabase db = this.getWritableDatabase();
	
			ContentValues values = new ContentValues();
			values.put(KEY_ID, value.getID());
			if(value.type==Type.String)
				values.put(value.getColumn(), (String)value.getVal());
			else if(value.type==Type.Integer)
				values.put(value.getColumn(), (Integer)value.getVal());
			else if(value.type==Type.Long)
				values.put(value.getColumn(), (Long)value.getVal());
			else if(value.type==Type.Boolean){
				// true is stored as 1 and false as 0, matching the check in getValue.
				if((Boolean)value.getVal())
					values.put(value.getColumn(), 1);
				else
					values.put(value.getColumn(), 0);
			}
			db.insert(value.getTable(), null, values);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row exists for the id. A returned Value can still hold null content
	 * when the column is NULL, and for Boolean any stored number other than 1 reads as false.
	 */
	Value getValue(long e_id, String tab,String col,Type type) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(tab, new String[] { KEY_ID, col },
				KEY_ID + "=?",new String[] { String.valueOf(e_id) }, null, null, null,
				null);
		
		if (cursor != null)
			cursor.moveToFirst();
		
		Value val = null;
		
		// moveToFirst is false when the query matched no row, leaving val null.
		if (cursor.moveToFirst()) {
			
			if(type==Type.String)
				val = new Value(cursor.getString(1), type,tab,col,e_id);
			else if(type==Type.Integer)
				val = new Value(cursor.getInt(1), type,tab,col,e_id);
			else if(type==Type.Long)
				val = new Value(cursor.getLong(1), type,tab,col,e_id);
			else if(type==Type.Boolean){
				if(cursor.getInt(1)==1)
					val = new Value(true, type,tab,col,e_id);
				else
					val = new Value(false, type,tab,col,e_id);
			}
			
			cursor.close();
			return val;
		}
		
		cursor.close();
		return val;
	}

	/**
	 * Overwrites the value column of the row with the Value's event id and returns the number of
	 * rows changed, which is 0 when no row exists.
	 */
	public int updateValue(Value value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(value.type==Type.String)
			values.put(value.getColumn(), (String)value.getVal());
		else if(value.type==Type.Integer)
			values.put(value.getColumn(), (Integer)value.getVal());
		else if(value.type==Type.Long)
			values.put(value.getColumn(), (Long)value.getVal());
		else if(value.type==Type.Boolean){
			if((Boolean)value.getVal())
				values.put(value.getColumn(), 1);
			else
				values.put(value.getColumn(), 0);
		}

		return db.update(value.table, values, KEY_ID + " = ?",
				new String[] { String.valueOf(value.getID()) });
	}

	/**
	 * Removes the row for the event id whatever the Value holds; a missing row is not an error.
	 */
	public void deleteValue(Value val) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(val.table, KEY_ID + " = ?",
				new String[] { String.valueOf(val.getID()) });
		db.close();
	}
	
	/**
	 * The content field has package access and is read directly by EventSilentMode.
	 */
	public static class Value{
		Object val = null;
		private Type type;
		private String table;
		private String column;
		private Long event_id;
		
		public Value(Object val,Type type,String table,String column,long event_id){
			this.val = val;
			this.type = type;
			this.table = table;
			this.column = column;
			this.event_id = event_id;
		}

		public Long getID() {
			return event_id;
		}
		public Object getVal() {
			return val;
		}
		public Type getType() {
			return type;
		}
		public String getTable() {
			return table;
		}
		public void setVal(Object val) {
			this.val = val;
		}
		public void setType(Type type) {
			this.type = type;
		}
		public void setTable(String table) {
			this.table = table;
		}
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}
	}

}
