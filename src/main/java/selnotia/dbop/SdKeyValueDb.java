/*
 * Stores string values by key in one SQLite table in a database file under the app's storage path,
 * with optional JSON text for each key. Every public operation opens the database through
 * openDatabase, runs one statement and closes it again, so no connection is held between calls.
 * Keys and values are escaped through MyFormat and spliced into the SQL text, while json_info goes
 * in as a bound argument. forceSaveKeyValue uses queryOnlyValue to choose between saveKeyValue and
 * updateKeyValue.
 */
package selnotia.dbop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import selnotia.util.FileIO;
import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.ResultMap;

import java.io.File;

public class SdKeyValueDb {

	public static String tag = "SdKeyValueDb-TAG";

	Context context = null;
	
	private String DATABASE_PATH = "ibg_db";	
	
	private String DATABASE_FILENAME = "ibg_kv.db";	

	String DB_FILE_PATH = null;

	public SdKeyValueDb(Context c) {		
		context = c;		
		// Built once from the FileIO directory and the file name; openDatabase reads it on every
		// call.
		DB_FILE_PATH = new FileIO(c).getSelnotiaPathOnIbgKind(DATABASE_PATH)+"/"+ DATABASE_FILENAME;
	}
	
	/**
	 * Returns an open handle, or null if creating or opening the file throws, and the caller
	 * closes it. Tables are created only when the file is absent on entry, so an existing file is
	 * opened as it is.
	 */
	protected SQLiteDatabase openDatabase() {

		SQLiteDatabase sqliteDb = null;
		
		try {
	
			File db_file = new File(DB_FILE_PATH);
						
			if (db_file!=null && !db_file.exists()) {
				db_file.createNewFile();
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(DB_FILE_PATH,
														null);
				createDbAndTables(sqliteDb);
			} else {
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(DB_FILE_PATH,
				 										null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqliteDb;
		
	}
	
	/**
	 * Column order matters: queryKeyValue reads select * results by position, with key_name at 0,
	 * info_value at 1, int_value at 2 and json_info at 3.
	 */
	public void createDbAndTables(SQLiteDatabase sqliteDb)
	{
		String sql = "CREATE TABLE if not exists [system_info] ([key_name] VARCHAR(20) NOT NULL PRIMARY KEY , "
					+" [info_value] VARCHAR(32) NOT NULL, "
					+" [int_value] INTEGER, "
					+" [json_info] TEXT, "
					+"[etc0] INTEGER default 0, "
					+"[etc1] VARCHAR(10));"
					+"CREATE INDEX [unique_key_value] ON [note_list] ([key_name],[info_value]);";
				
		sqliteDb.execSQL(sql);				
	}
		
	/**
	 * A null or empty key or value returns false without opening the database, and a null
	 * json_info is stored as an empty string. key_name is the primary key, so inserting a key that
	 * already exists throws inside execSQL, is logged and yields false.
	 */
	public boolean saveKeyValue(String key, String value,String json_info) {
		boolean ret = false;
		
		SQLiteDatabase sqliteDb = null;
		
		try {

			if( key != null && value != null && key.length() != 0 
					&& value.length() != 0 ) {				
																
				if(json_info == null)
					json_info = "";
																
				// json_info is passed as a bound argument
				String insertSql =   "insert into system_info(key_name, info_value,json_info) "+
										"values(" +
										"'" +MyFormat.GetSqlInsertSafeString(key) + "'," +
										"'"
										+MyFormat.GetSqlInsertSafeString(value)+ "',"+
										"? );";

				
				sqliteDb = openDatabase();
															
				sqliteDb.execSQL(insertSql, new Object[]{json_info == null ? "" : json_info});				
												
				if (sqliteDb != null)
					sqliteDb.close();												
				
				ret = true;
			}

		} catch (Exception e) {			
			MyLog.d("error", e.getMessage()+"");			
			if (sqliteDb != null)
				sqliteDb.close();
		}
		
		return ret;
	}
	
	/**
	 * The handle is closed in finally even when execSQL throws, and the exception still reaches
	 * the caller.
	 */
	public void deleteRecord(String key) {
	
		String deleteSql =  "delete from system_info where key_name = '" +
							MyFormat.GetSqlInsertSafeString(key) + "'";

		SQLiteDatabase sqliteDb = openDatabase();

		try {
			sqliteDb.execSQL(deleteSql);
		} finally {
			if (sqliteDb != null)
				sqliteDb.close();
		}
	}
			
	/**
	 * Returns null for a null or empty key, no matching row or a failed query. The break keeps
	 * only the first row, and the primary key allows at most one.
	 */
	public ResultMap queryKeyValue(String key) {
		
		ResultMap rm = null;
		
		SQLiteDatabase sqliteDb = null;
		Cursor cursor = null;
		
		try {
						
			if (key != null 
					&& key.length() != 0) {
								
				String selectSql = "select * from system_info where key_name="
									+"'"+MyFormat.GetSqlInsertSafeString(key) + "'";
										
				sqliteDb = openDatabase();
							
				cursor = sqliteDb.rawQuery(selectSql, null);			
				
				if (cursor != null) {
					while (cursor.moveToNext()) {												
							rm = new ResultMap();							
							
							rm.put("key_name",cursor.getString(0));
							rm.put("info_value",cursor.getString(1));
							rm.put("int_value",cursor.getInt(2));
							rm.put("json_info",cursor.getString(3));									
							break;
						}
				}
				
				if (cursor != null)
					cursor.close();
				if (sqliteDb != null)
					sqliteDb.close();
			}
		} catch (Exception e) {
			
			if (cursor != null)
				cursor.close();
			if (sqliteDb != null)
				sqliteDb.close();
			
			Log.e("error",e.getMessage()+"");
		}
				
		return rm;
	}

	/**
	 * Returns null for an empty key, a missing row or an error alike, so a null result cannot tell
	 * these cases apart.
	 */
	public String queryOnlyValue(String key) {
		
		String value = null;
		Cursor cursor = null;
		SQLiteDatabase sqliteDb = null;
		
		try {
			if (key == null 
					|| key.length() == 0) {
				return value;
			}
			String selectSql = "select info_value from system_info where key_name="
								+"'"+MyFormat.GetSqlInsertSafeString(key)+ "'";
			sqliteDb = openDatabase();
			cursor = sqliteDb.rawQuery(selectSql, null);								
			if (cursor != null && cursor.moveToNext()) 
				value = cursor.getString(0);

			if (cursor != null)
				cursor.close();
			if (sqliteDb != null)
				sqliteDb.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			if (sqliteDb != null)
				sqliteDb.close();
			Log.e(tag, e != null ? e.getMessage() : "null");
		}
		
		return value;
	}
	
	/**
	 * Overwrites info_value and json_info and leaves int_value alone. true means the statement
	 * ran, not that a row matched, so an unknown key also returns true and inserts nothing.
	 */
	public boolean updateKeyValue(String key, String info,String json_info) {	
		
		boolean ret = false;
		SQLiteDatabase sqliteDb = null;
		try {		
			if (key != null && info != null
					&& key.length() != 0 && info.length() != 0 ) {

				String updateSql = "";
				
				json_info =   (json_info == null ? "" : json_info);
				
				String key_name = MyFormat.GetSqlInsertSafeString(key);
				
				// json_info is passed as a bound argument
				updateSql = "update system_info " +
						"set info_value='" + MyFormat.GetSqlInsertSafeString(info) +
                        "', " +
						"json_info=? " +
						" where key_name='"
						+ key_name + "';";
				
				sqliteDb = openDatabase();
								
				sqliteDb.execSQL(updateSql, new Object[]{json_info});			
				
				if (sqliteDb != null)
					sqliteDb.close();
				
				ret = true;
			}
			else {
				MyLog.d("updateRecord","input error!");
			}		
		} catch (Exception e) {
			MyLog.d("updateRecord", e.getMessage());
			if (sqliteDb != null)
				sqliteDb.close();
		}
		return ret;
	}

	/**
	 * Saving key k twice inserts on the first call and updates on the second.
	 */
	public boolean forceSaveKeyValue(String key, String value,String json_info) {
		if(queryOnlyValue(key) == null)
			return saveKeyValue(key,value,json_info);
		return updateKeyValue(key,value,json_info);
	}

}
