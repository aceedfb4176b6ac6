/*
 * Local SQLite storage for notes, a key-value table, shop chat messages, life-item keywords and
 * loading-screen image addresses, plus a plan table that is only created here. Each data method
 * opens a database through getReadableDatabase or getWritableDatabase, runs one statement, reads
 * any cursor into ResultMap rows and then closes what it opened. Most methods catch exceptions and
 * report failure as false, null or -1, so callers cannot tell an empty result from an error. The
 * key-value methods send three fixed keys to SharedPrefUtils instead of the system_info table.
 * Some methods are synchronized on this helper and others are not.
 */
package selnotia.dbop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import selnotia.util.MyFormat;
import selnotia.util.MyLog;
import selnotia.util.ResultMap;

import java.util.Calendar;
import java.util.Vector;

/**
 * As a SQLiteOpenHelper subclass, the framework calls onCreate the first time the file is opened
 * and onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class SelnotiaDb extends SQLiteOpenHelper {
	
	/**
	 * File name handed to SQLiteOpenHelper; all tables below live in this single file.
	 */
	private static final String DATABASE_NAME = "selnotia.shuiji.db";
	/**
	 * Raising this makes the next open call onUpgrade, which only reruns the create statements, so
	 * tables that already exist keep their old columns.
	 */
	private static final int DATABASE_VERSION = 10;
	
	static public String tag="SelnotiaDb-TAG";
	
	/**
	 * Length limit passed to MyFormat.getHeadStr when getTitleOnNoteContent derives a note title.
	 */
	public final static int MAX_TITLE_LEN=23;
	
	/**
	 * Kept only so getContext can return it; the same context is also handed to the superclass.
	 */
	protected Context context = null;

	public SelnotiaDb(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    this.context = context;
	}

	/**
	 * The device id, its key and the session id live in SharedPrefUtils, where OCHttp and the
	 * screens read them; the key-value calls for "ibg_udid", "safe_md5" and "session_id" read and
	 * write them there.
	 */
	static boolean isSharedKey(String key) {
		// Exact, case-sensitive match with the literal on the left, so a null key gives false
		// instead of throwing.
		return "ibg_udid".equals(key) || "safe_md5".equals(key) || "session_id".equals(key);
	}

	static String getShared(String key) {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		// Any key other than the first two falls through to the session id getter, so this must
		// only be called after isSharedKey returned true.
		return key.equals("ibg_udid") ? sp.getsUdid() : key.equals("safe_md5") ? sp.getSafeMd5() : sp.getsId();
	}

	static void putShared(String key, String value) {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		// As with getShared, every unmatched key is written as the session id; deleteRecord passes
		// a null value through here.
		if (key.equals("ibg_udid")) sp.putSUDID(value);
		else if (key.equals("safe_md5")) sp.putSafeMd5(value);
		else sp.putSId(value);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	   // Runs only when the database file does not yet exist.
	   createDbAndTables(db);
	}
	
	public Context getContext() {
		return context;
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		MyLog.d("dbg","update:"+oldVersion+" new:"+newVersion);

		// Upgrades do not drop, migrate or alter anything; because every statement uses "if not
		// exists", this only adds tables that are missing.
		createDbAndTables(db); 
   }
	
	public void createDbAndTables(SQLiteDatabase db)
	{
	   //创建通用记事 表
	   String sql="CREATE TABLE if not exists [note_list] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				  "  [title] VARCHAR(30) NOT NULL," +
				  "  [content] TEXT," +
				  "  [create_time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
				  "[edite_time] DATETIME," +
				  " [kind] VARCHAR(12)," +
				  "[level] INTEGER default 0,"+
				  "[json_info] TEXT,"+
				  "[net_id] INTEGER ," +
				  " [md5_value] VARCHAR(32)," +
				  "[etc0] INTEGER default 0," +
				  " [etc1] VARCHAR(20));"+
				  "CREATE INDEX [unique_title] ON [note_list] ([title]);" +
				  "CREATE INDEX [ctime_index] ON [note_list] ([create_time]);" +
				  "CREATE INDEX [net_id_index] ON [note_list] ([net_id]);" ;
	   // getNoteList and queryNoteRecord read note_list by column position (id 0, title 1, content
	   // 2, create_time 3, level 6, json_info 7, net_id 8, md5_value 9), so the column order here
	   // must stay as written.
	   db.execSQL(sql);
	   sql="CREATE TABLE if not exists  [note_list] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
			"  [title] VARCHAR(30) NOT NULL," +
			"  [content] TEXT," +
			"  [create_time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
			"[edite_time] DATETIME," +
			" [kind] VARCHAR(12)," +
			"[level] INTEGER default 0,"+
			"[json_info] TEXT,"+
			"[net_id] INTEGER ," +
			" [md5_value] VARCHAR(32)," +
			"[etc0] INTEGER default 0," +
			" [etc1] VARCHAR(20));"+
			"CREATE INDEX [unique_title] ON [note_list] ([title]);" +
			"CREATE INDEX [ctime_index] ON [note_list] ([create_time]);" +
			"CREATE INDEX [net_id_index] ON [note_list] ([net_id]);" ;
	   db.execSQL(sql);
	   //创建通用 系统键值	表
	   sql="CREATE TABLE if not exists [system_info] ([key_name] VARCHAR(20) NOT NULL PRIMARY KEY ," +
				 			 "  [info_value] VARCHAR(32) NOT NULL," +
				 			 "  [int_value] INTEGER," +
				 			 "  [json_info] TEXT," +
				 			 " [etc0] INTEGER default 0," +
				 			 " [etc1] VARCHAR(10));"+
	   	 					"CREATE INDEX [unique_key_value] ON [note_list] ([key_name],[info_value]);" ;
	   // key_name is the primary key, so inserting a key that already has a row fails.
	   // queryKeyValue reads key_name, info_value, int_value and json_info as columns 0 to 3.
	   db.execSQL(sql);
	   //创建一个计划表
	   sql="create table if not exists [plan_list]([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
	   		"  [begin_time] TIMESTAMP not null,"+
	   		" [next_time]  TIMESTAMP not null,"+
	   		"[dup_style] INTEGER not null , "+//计划周期类型
	   		"[alarm_style] INTEGER not null , "+
	   		"  [content] TEXT not null," +
	   		"  [create_time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
	   		"[level] INTEGER default 0,"+
	   		"[json_info] TEXT,"+
	   		"[net_id] INTEGER );"+
	   		"CREATE INDEX [unique_next_time] ON [plan_list] ([next_time]);" +
	   		"CREATE INDEX [dup_style_index] ON [plan_list] ([dup_style]);"+
	   		"CREATE INDEX [net_id_index] ON [note_list] ([net_id]);";
	   db.execSQL(sql);
	   //商家聊天记录
	   sql="CREATE TABLE if not exists [shop_im_msg] (" +
			   "[msg_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
			   "[shop_id] INTEGER NOT NULL ,"+
			   "  [phone_uid] INTEGER NOT NULL,"+
			   "  [from] varchar(10),"+
			   "[type] varchar(10),"+
			   "[msg] TEXT,"+
			   "[save_time] INTEGER," +
			   "[send_time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))," +
			   "[json_info] TEXT," +
			   " [etc0] INTEGER default 0," +
			   " [etc1] VARCHAR(10));"+
			   "CREATE INDEX [from_to_value] ON [shop_im_msg] ([shop_id],[phone_uid]);" ;
	   // The column name from is an SQL keyword, so it is bracketed here and backtick-quoted in
	   // every query below. msg_id autoincrements unless the eight-argument saveMsg supplies it.
	   db.execSQL(sql);
	   //生活用品常用词
	   sql="CREATE TABLE if not exists [life_items]("
	   		+ "[life_id] INTEGER NOT NULL PRIMARY KEY , "//生活用品id
	   		+ "[sort_id]  INTEGER NOT NULL,"//排序 id
	   		+ "[life_name] varchar(20),"//生活用品名称
	   		+ "[keywords] varchar(60),"//关键词
	   		+ "[img_id] INTEGER NOT NULL,"//图片id
	   		+ "[img_name] varchar(60),"//图片名称
	   		+ "[mod_version] INTEGER NOT NULL,"//频道版本
	   		+ "[save_time] varchar(20),"//最后保存时间
	   		+ "[save_time_i] INTEGER NOT NULL,"//最后保存时间
	   		+ "[del] INTEGER NOT NULL)";
	   // life_id has no autoincrement, so every row's id comes from the caller. A del value of 1
	   // hides the row from getLifeItemList without removing it.
	   db.execSQL(sql);
	   
	   //加载页加载图片表
	   sql = "CREATE TABLE if not exists tb_loading (" +
				"img_id  INT  auto_increment PRIMARY KEY," +
				"img_name varchar( 150 ) NOT NULL," +
				"img_addr varchar( 500 ) NOT NULL," +
				"img_addr2  varchar( 500 ) NOT NULL" +
		   ");";			
		// Maps an image name to two address columns; getSDCardLoadingImage reads back only
		// img_addr2.
		db.execSQL(sql);
		
	   //tj_id编号   pd_id频道标识   pd_name频道名称   pd_img频道图片
		sql = "CREATE TABLE if not exists tb_tjpindao (" +
				"tj_id INTEGER auto_increment PRIMARY KEY," +
				"pd_id varchar(50),"+
				"pd_name varchar( 150 ),"+
				"pd_img varchar( 500 )" + ");";
		db.execSQL(sql);
	}
	
	public boolean saveKeyValue(String key,String info,String json_info)
	{
		// Returns true only after the insert ran, or after a shared key was stored in preferences.
		boolean ans=false;
		SQLiteDatabase db = null;
		try {
			if(key==null||info==null)
				return false;
			// Empty strings are rejected the same way as nulls, so an empty value can never be
			// saved.
			if(key.length()==0||info.length()==0)
				return false;
			// Shared keys never touch system_info; they are written to preferences and reported as
			// saved.
			if(isSharedKey(key)) {
				putShared(key, info);
				return true;
			}
			
			// A missing json_info is stored as an empty string, so queryKeyValue later returns ""
			// for it rather than null.
			if(json_info==null)
				json_info="";
			
			// key and info go through MyFormat.GetSqlInsertSafeString and are placed between
			// quotes, while json_info is bound to the single ? parameter.
			String sql = "insert into system_info(key_name, info_value,json_info) values('"+
										MyFormat.GetSqlInsertSafeString(key)+"','"+
										MyFormat.GetSqlInsertSafeString(info)+"',? );";
			
			// If key already has a row, the primary key makes execSQL throw, and the catch returns
			// false. forceSaveKeyValue chooses between insert and update to avoid this.
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{(json_info==null?"":json_info)});
			if(db!=null)
				db.close();
            
			ans = true;
			
		}catch (Exception e) {
			MyLog.e("error", e.getMessage()+"");
			if(db!=null)
				db.close();
		}
		
		return ans;
	}
	
	public void deleteRecord(String key) {
		// For shared keys the preference is overwritten with null instead of deleting a row.
		if(isSharedKey(key)) {
			putShared(key, null);
			return;
		}
		
		String sql = "delete from system_info where key_name = '"+MyFormat.GetSqlInsertSafeString(key)+"'";
		// Nothing here is wrapped in try, so a database exception reaches the caller. A key with
		// no row deletes nothing and gives no signal.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		if(db!=null)
			db.close();
	}
	
	
	public ResultMap queryKeyValue(String key)
	{
		// Stays null for a null or empty key, a missing row, a missing shared value or any
		// exception.
		ResultMap ans=null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			if(key==null||key.length()==0)
				return null;
			if(isSharedKey(key)) {
				String v = getShared(key);
				if(v==null)
					return null;
				// Shared-key results hold only key_name and info_value; int_value and json_info
				// are absent from the map.
				ans=new ResultMap();
				ans.put("key_name", key);
				ans.put("info_value", v);
				return ans;
			}
			String sql = "select * from system_info where key_name='"+MyFormat.GetSqlInsertSafeString(key)+"'";
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				
				ans=new ResultMap();
				ans.put("key_name", cursor.getString(0));
				ans.put("info_value", cursor.getString(1));
				// No insert in this class writes int_value, so rows saved through saveKeyValue
				// keep it NULL.
				ans.put("int_value",  cursor.getInt(2));
				ans.put("json_info",  cursor.getString(3));
			
			}
			
			if (cursor != null)
				cursor.close();
			if(db!=null)
				db.close();

		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			
			if(db!=null)
				db.close();
			
			Log.e("error", e.getMessage()+"");
			
		}
		
		return ans;
	}
	
	/**
	 * Returns only the info_value text, or null when the key is null or empty, has no row, or the
	 * query fails.
	 */
	public synchronized String queryOnlyValue(String key) {
		
		String ans=null;
		
		Cursor cursor = null;
		try {
			if (key != null && key.length() != 0) {
		// Shared keys return the preference value directly, which may itself be null.
		if (isSharedKey(key)) return getShared(key);
				
		String sql = "select info_value from system_info where key_name='"+MyFormat.GetSqlInsertSafeString(key)+"'";
		// db is declared inside the try, so the catch below can close only the cursor.
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.moveToNext()) {
			ans=cursor.getString(0);
		}	
		if (cursor != null)
			cursor.close();
		if(db!=null)
			db.close();
		}
		}catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e(tag, (e!=null?e.getMessage():"null")+"");
		}
		return ans;
	}
	
	
	/**
	 * true means the UPDATE ran, not that a row changed: a key with no row matches nothing and
	 * still returns true.
	 */
	public synchronized boolean updateKeyValue(String key,String value,String json_info) {
		boolean ans=false;
		SQLiteDatabase db = null;
		try {
			if (key != null && value != null)
				if (key.length() != 0 && value.length() != 0) {
					// Shared keys are written to preferences exactly as in saveKeyValue.
					if(isSharedKey(key)) {
						putShared(key, value);
						return true;
					}

					if(json_info==null)
						json_info="";
					
					// Both strings are reassigned to their GetSqlInsertSafeString form before
					// concatenation, while json_info stays bound as a parameter.
					key=MyFormat.GetSqlInsertSafeString(key);
					value=MyFormat.GetSqlInsertSafeString(value);
					
					String sql = "update system_info set info_value='"+value+"', json_info=?"+
							"  where key_name='"+key+"';" ;
					
					db = this.getWritableDatabase();
				    db.execSQL(sql, new Object[]{(json_info==null?"":json_info)});
				    if(db!=null)
				    	db.close();
					ans = true;
				} else {
					// Reached for null or empty key or value; ans stays false.
					MyLog.d("updateRecord", "input error!");
				}

		} catch (Exception e) {

			MyLog.e("error", e.getMessage()+"");
			if (db != null)
				db.close();
		}
		return ans;
	}
	
	
	/**
	 * Upsert. queryOnlyValue returning null (no row, or a lookup error) leads to an insert,
	 * anything else to an update. For example, the first call with key "x" inserts and a second
	 * call updates the same row. Holding this lock during the check and the write keeps other
	 * synchronized calls from interleaving, although saveKeyValue is not synchronized on its own.
	 */
	public synchronized boolean forceSaveKeyValue(String key,String value,String json_info) {
		return (queryOnlyValue(key)==null?saveKeyValue(key, value, json_info):updateKeyValue(key,value,json_info));
	}
	
	//-------------------笔记相关-----------------------begin------------------------
	
	public boolean saveNoteRecord(String title,String content,String json_info)
	{
		// Inserts one note. create_time takes the table's local-time default and edite_time stays
		// NULL until updateNoteRecord runs.
		boolean ans=false;
		SQLiteDatabase db = null;
		try {
			// A null title or content is rejected, but an empty one is accepted, unlike
			// updateNoteRecord.
			if(title==null||content==null)
				return false;
			
			// All three texts go through GetSqlInsertSafeString and are concatenated inside
			// quotes; no values are bound.
			title=MyFormat.GetSqlInsertSafeString(title);
			content=MyFormat.GetSqlInsertSafeString(content);
			
			if(json_info==null)
				json_info="";
			
			json_info=MyFormat.GetSqlInsertSafeString(json_info);
			
			String sql = "insert into note_list(title, content, json_info) values('"+
										title+"','"+
										content+"','"+
										json_info+"' );";
			
			db = this.getWritableDatabase();
			db.execSQL(sql);
			if(db!=null)
				db.close();
            
			ans = true;
			
		}catch (Exception e) {
			
			MyLog.d("error", e.getMessage()+"");
			
			if(db!=null)
				db.close();
		}
		
		return ans;
	}
	
	/**
	 * 笔记表
	 * 删除记录 
	 * @param id
	 */
	public synchronized void deleteRecord(int id) {
		
		// The int id is concatenated without quotes. A missing id deletes nothing, and exceptions
		// are not caught.
		String sql = "delete from note_list where id = "+id;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		if(db!=null)
			db.close();
	}
	
	/**
	 * 返回记事表的记录（按创建时间倒序）
	 * @param iBegin 开始位置
	 * @param iNum 条数
	 * @return 无记录时返回 null
	 */
	public Vector<ResultMap> getNoteList(int iBegin,int iNum) {
		
		// Returns one page of notes, newest create_time first, or null when the page is empty or
		// the query fails.
		Vector<ResultMap> ans=null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ans = new Vector<ResultMap>();
							
			// SQLite "limit offset,count" form: iBegin=20, iNum=10 skips the 20 newest notes and
			// returns the next 10.
			String sql = "select * from note_list order by create_time desc " +
					" limit  " +iBegin+","+iNum;
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				ResultMap t = new ResultMap();
				
				t.put("id", cursor.getInt(0));
				t.put("title", cursor.getString(1));
				t.put("content", cursor.getString(2));
				t.put("create_time", cursor.getString(3));
				// Columns 4 and 5 (edite_time, kind) and 10 and 11 (etc0, etc1) are not copied
				// into the map.
				t.put("level", cursor.getInt(6));
				t.put("json_info", cursor.getString(7));
				t.put("net_id", cursor.getInt(8));
				t.put("md5_value", cursor.getString(9));
				ans.add(t);
			
			}
			
			// An empty page is turned into null, the same value used for failure, so callers
			// paging forward stop on null.
			if(ans.size()==0)
				ans=null;
			
			if (cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
			
			Log.e("error", e.getMessage()+"");
			ans = null;
		}
		return ans;
	}
	

	/**
	 * id is the primary key, so at most one row matches; the break ends the loop after the first
	 * row. Returns null when no note has that id or the query fails.
	 */
	public ResultMap queryNoteRecord(int id) {
		
		ResultMap t = null;
		
		Cursor cursor = null;
		try {
		String sql = "select * from note_list where id="+id;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		while (cursor != null && cursor.moveToNext()) {
			t = new ResultMap();
			
			t.put("id", cursor.getInt(0));
			t.put("title", cursor.getString(1));
			t.put("content", cursor.getString(2));
			t.put("create_time", cursor.getString(3));
			t.put("level", cursor.getInt(6));
			t.put("json_info", cursor.getString(7));
			t.put("net_id", cursor.getInt(8));
			t.put("md5_value", cursor.getString(9));
			break;
		}
		cursor.close();
		}catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e("error", e.getMessage()+"");
			t=null;
		}
		return t;
	}
	
	/**
	 * 笔记表
	 * 更新记录
	 * @param id
	 * @param title
	 * @param content
	 * @param json_info
	 * @return
	 */
	public boolean updateNoteRecord(int id,String title,String content,String json_info) {
        boolean ans=false;
		
		try {
			
			// Values are passed through GetSqlInsertSafeString before the null checks below, so a
			// null title or content reaches that call first.
			title=MyFormat.GetSqlInsertSafeString(title);
			content=MyFormat.GetSqlInsertSafeString(content);
						
			if(json_info==null)
				json_info="";
			json_info=MyFormat.GetSqlInsertSafeString(json_info);
		
			
			if (title != null && content != null)
				if (title.length() != 0 && content.length() != 0&&id>=0) {

					// create_time=create_time leaves the creation time unchanged, and edite_time
					// is set to the current local time. A nonexistent id matches no row but still
					// returns true.
					String sql = "update note_list set title='"+title+"', content='"+content+"' ," +
							"json_info='"+(json_info==null?"":json_info)+"',create_time=create_time,edite_time= "+
							"(datetime('now','localtime')) where id="+id;
					this.getWritableDatabase().execSQL(sql);
					ans = true;
				} else {
					MyLog.d("updateRecord", "input error!");
				}

		} catch (Exception e) {
			MyLog.d("updateRecord", e.getMessage());
		}
		return ans;
	}
	
	/**
	 * Derives a note title from the first line of content, cut by MyFormat.getHeadStr to
	 * MAX_TITLE_LEN. For example, "Shopping\nmilk" has its newline at 8, so getHeadStr("Shopping",
	 * 23) is returned.
	 */
	public final static String getTitleOnNoteContent(String content)
	{
		 String title=null;
         if(content==null)
        	 title=null;
         else {
             
        	 int iPos=content.indexOf("\n");
        	 // iPos must be above 0: content starting with a newline (iPos 0) or with no newline
        	 // (iPos -1) hands the whole content to getHeadStr.
        	 if(iPos>0)        		 
        		 title=MyFormat.getHeadStr(content.substring(0,iPos), MAX_TITLE_LEN);
        	 else 
        		 title=MyFormat.getHeadStr(content, MAX_TITLE_LEN);
        		 
		}
		return title;
	}
	
  //-------------------聊天相关-----------------------begin------------------------
	
	//保存消息
	public boolean saveMsg(String shop_id,String phone_uid,String msg,String from,String type,String json_info)
	{
		// Requires non-null shop_id and phone_uid and non-empty msg and from; a null type or
		// json_info becomes "". msg_id comes from autoincrement.
		boolean ans=false;
		SQLiteDatabase db = null;
		try {
			
			if(shop_id==null||phone_uid==null||msg==null||msg.length()==0||from==null||from.length()==0)
				return false;
			
			if(json_info==null)
				json_info="";
			if(type==null)
				type="";
			
			// Epoch seconds by integer division; for example, 12,345 ms becomes 12.
			long create_time=Calendar.getInstance().getTimeInMillis()/1000;
			
			// Every value is bound through ?, and from is backtick-quoted because it is a keyword.
			String sql  ="insert into shop_im_msg(shop_id,phone_uid,`from`,msg,type,json_info,save_time) values(?,?,?,?,?,?,?)";
 
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{shop_id, phone_uid, from, msg, type, json_info, create_time});
			if(db!=null)
				db.close();

			ans = true;
			
		}catch (Exception e) {
			MyLog.d("updateRecord", e.getLocalizedMessage()+"");
			
			if(db!=null)
				db.close();
		}
		
		return ans;
	}
	
	public boolean isMsgIdExists(String msgid) {
		boolean ans=false;
		 
		// Only numeric text passes, and that text is then concatenated unquoted into the WHERE
		// clause.
		if(msgid==null||!MyFormat.isNumber(msgid))
			return false;
		 
		SQLiteDatabase db = null;
		try {
		String sql = "select msg_id from shop_im_msg where msg_id="+msgid;
		db= this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		 // true exactly when at least one row with this msg_id exists.
		 ans= (cursor!=null&&cursor.moveToNext())?true:false;
		
		
		if(cursor!=null)
			cursor.close();
		if(db!=null)
			db.close();
		}catch (Exception e) {
			MyLog.d("updateRecord", e.getMessage()+"");
			if(db!=null)
				db.close();
			ans=false;
		}
		return ans;
	}
	
	
	/**
	 * 按指定消息id保存聊天消息
	 * @param msg_id
	 * @param shop_id
	 * @param phone_uid
	 * @param msg
	 * @param from
	 * @param type
	 * @param json_info
	 * @param save_time
	 * @return
	 */
	public boolean saveMsg(String msg_id,String shop_id,String phone_uid,String msg,String from,String type,String json_info,String save_time)
	{
		// Stores a message under a caller-supplied msg_id. If that id already exists, the primary
		// key makes the insert throw and false is returned, which isMsgIdExists can check
		// beforehand. save_time is stored as given, not computed here.
		boolean ans=false;
		SQLiteDatabase db = null;
		try {
			if(msg_id==null||shop_id==null||phone_uid==null||msg==null||msg.length()==0||from==null||from.length()==0)
				return false;
			
			if(json_info==null)
				json_info="";
			if(type==null)
				type="";
			
			String sql  ="insert into shop_im_msg(msg_id,shop_id,phone_uid,`from`,msg,type,json_info,save_time) values(?,?,?,?,?,?,?,?)";
  
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{msg_id, shop_id, phone_uid, from, msg, type, json_info, save_time});
			if(db!=null)
				db.close();
		
			ans = true;
			
		}catch (Exception e) {
			MyLog.d("updateRecord", ""+(e!=null?e.getMessage():"null"));
			
			if(db!=null)
				db.close();
		}
		
		return ans;
	}
	
	/**
	 * 找出房间内某顾客最大聊天消息id
	 * @param phone_uid
	 * @return
	 */
	public int getMaxMsgid(String phone_uid) {
		
		 // Highest msg_id among messages whose from is 'shop' for this phone_uid, across every
		 // shop_id. Returns -1 for non-numeric phone_uid or on error.
		 int ans=-1;
		 
		 if(!MyFormat.isNumber(phone_uid))
			 return -1;
		 
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
		String sql = "select max(msg_id)  from shop_im_msg where phone_uid="+phone_uid+" and `from`='shop'";
		db = this.getReadableDatabase();
		cursor = db.rawQuery(sql, null);
		if (cursor != null&&cursor.moveToNext()) {
			ans=cursor.getInt(0);
		}
		
		if (cursor != null)
			cursor.close();
		if(db!=null)
			db.close();

		}catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e("error", e.getLocalizedMessage()+"");
			
			if(db!=null)
				db.close();
		}
		return ans;
	}
	
	
	/**
	 * 取消息聊天记录（按消息id倒序分页，页内按消息id正序返回）
	 * @param iBegin 开始
	 * @param iNum  条数
	 * @return null 表示已经取完
	 */
	public Vector<ResultMap> getMsgList(String shop_id,String phone_uid,int iBegin,int iNum)
	{
		// Both ids must be numeric text, since they are concatenated unquoted; otherwise null is
		// returned without querying.
		Vector<ResultMap> ans=null;
		
		if(shop_id==null||MyFormat.isNumber(shop_id)==false)
			return null;
		if(phone_uid==null||MyFormat.isNumber(phone_uid)==false)
			return null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ans = new Vector<ResultMap>();
			
		    // The inner query takes a page counting back from the newest msg_id and the outer
		    // query flips it to ascending. With ids 1 to 50, iBegin=0 and iNum=20 return 31..50,
		    // and iBegin=20 returns 11..30.
		    String sql="select `from`,msg,save_time,msg_id  from (select msg_id,`from`,msg,save_time from shop_im_msg where shop_id ="+shop_id+" and phone_uid="+phone_uid+" "+
			     		"order by msg_id desc limit "+iBegin+","+iNum+") a order by msg_id asc";	
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				ResultMap r = new ResultMap();
				r.put("from", cursor.getString(0));
				r.put("msg", cursor.getString(1));
				r.put("save_time", cursor.getString(2));
				// msg_id is selected for ordering but is not put into the returned maps.
				ans.add(r);
			}
			
			// A page with no rows gives null, which signals that older history is exhausted.
			if(ans.size()==0)
				ans=null;
			
			if (cursor != null)
				cursor.close();
			if(db!=null)
				db.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e("error", e.getLocalizedMessage()+"");
			
			if(db!=null)
				db.close();
			ans = null;
		}
		return ans;	
	}
	/**
	 * 返回某房间大于某消息id之间的聊天消息
	 * @return
	 */
	public Vector<ResultMap> getMoreMsgList(String shop_id,String phone_uid,int minMsgId)
	{
		// Returns every message of the shop and phone_uid pair with msg_id above minMsgId,
		// ascending and with no limit. With stored ids up to 50 and minMsgId=40, ids 41..50 come
		// back.
		Vector<ResultMap> ans=null;

		if(shop_id==null||MyFormat.isNumber(shop_id)==false)
			return null;
		if(phone_uid==null||MyFormat.isNumber(phone_uid)==false)
			return null;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ans = new Vector<ResultMap>();
			// The inner descending order has no LIMIT, so only the outer ascending order decides
			// what callers see.
			String sql="select `from`,msg,save_time,msg_id  from (select msg_id,`from`,msg,save_time from shop_im_msg where shop_id ="+shop_id+" and phone_uid="+phone_uid+" "+
		     		"and msg_id>"+minMsgId+" "+
		     		"order by msg_id desc ) a order by msg_id asc";
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				while (cursor != null && cursor.moveToNext()) {
					ResultMap r = new ResultMap();
					r.put("from", cursor.getString(0));
					r.put("msg", cursor.getString(1));
					r.put("save_time", cursor.getString(2));
					ans.add(r);
				}
				
				if(ans.size()==0)
					ans=null;
				
				if (cursor != null)
					cursor.close();
				if(db!=null)
					db.close();
			} catch (Exception e) {
				if (cursor != null)
					cursor.close();
				Log.e("error", e.getLocalizedMessage()+"");
				
				if(db!=null)
					db.close();
				ans = null;
			}
			return ans;	
	}
	
	/**
	 * 获取所有聊天过的商家id 
	 * @param phone_uid 本机用户id
	 * @return
	 */
	public Vector<ResultMap> getMsgShopList(String phone_uid,int iBegin,int iNum)
	{
		// Lists one row per shop_id for this phone_uid, shops with the highest msg_id first, paged
		// with limit iBegin,iNum.
		Vector<ResultMap> ans=null;
		
		if(phone_uid==null||MyFormat.isNumber(phone_uid)==false)
		{
			Log.e(tag, "getShopList  param input error!phone_uid:"+phone_uid);
			return null;
		}
		
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ans = new Vector<ResultMap>();

			// msg, save_time and msg_id are bare columns under GROUP BY shop_id, so SQLite takes
			// them from some row of each group; ordering the inner query by msg_id is what this
			// query relies on to pick that row.
			String sql="select * from (select shop_id, msg, save_time,msg_id from shop_im_msg where phone_uid ="+phone_uid+" "+
								"  order by msg_id asc)a group by shop_id order by  msg_id desc limit "+iBegin+","+iNum;
			
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				ResultMap r = new ResultMap();
				r.put("shop_id", cursor.getString(0));
				r.put("msg", cursor.getString(1));
				r.put("save_time", cursor.getString(2));
				ans.add(r);
			}
			
			// An empty page gives null, the same value used on error and on invalid phone_uid.
			if(ans.size()==0)
				ans=null;
			
			if (cursor != null)
				cursor.close();
			db.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			Log.e("error", e.getMessage());
			if(db!=null)
				db.close();
			ans = null;
		}
		return ans;
	}
	
	//-------------------聊天相关-----------------------end------------------------
	
	
	//-------------------生活用品常用词-----------------------begin------------------------
	
	public boolean isLiteItemExists(String life_id) {
		// true when a row with this life_id exists. Since life_id is the primary key, saveLifeItem
		// with such an id fails and updateLifeItem is the call that changes it.
		boolean ans=false;
		 
		if(life_id==null||!MyFormat.isNumber(life_id))
			return false;
		 
		SQLiteDatabase db = null;
		try {
		String sql = "select life_id from life_items where life_id="+life_id;
		db= this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		
		 ans= (cursor!=null&&cursor.moveToNext())?true:false;
		
		if(cursor!=null)
			cursor.close();
		if(db!=null)
			db.close();
		}catch (Exception e) {
			MyLog.d(tag, (e!=null?e.getMessage():"null")+"");
			if(db!=null)
				db.close();
			ans=false;
		}
		return ans;
	}
	
	/**
	 *  生活用品常用词表 保存生活用品
	 * @param life_id 生活用品id
	 * @param sort_id 排序
	 * @param life_name 生活用品名称
	 * @param keywords 关键词
	 * @param img_id 图片id
	 * @param img_name 图片名称
	 * @param version
	 * @param save_time 最后保存时间
	 * @param save_time_i 最后保存时间int
	 * @param del 是否已删除
	 * @return
	 */
	public boolean saveLifeItem(String life_id,String sort_id,String life_name,String keywords,String img_id, String img_name,String version,String save_time,String save_time_i,boolean del)
	{
		// life_id, sort_id, img_id and version must be numeric text, because they are concatenated
		// unquoted. The three names are passed through GetSqlInsertSafeString and quoted, and
		// save_time and save_time_i are bound.
		boolean ans=false;

		if(MyFormat.isNumber(life_id)==false||MyFormat.isNumber(sort_id)==false||
				MyFormat.isNumber(img_id)==false||MyFormat.isNumber(version)==false) {
			return false;
		}

		life_name=MyFormat.GetSqlInsertSafeString(life_name);
		keywords=MyFormat.GetSqlInsertSafeString(keywords);
		img_name=MyFormat.GetSqlInsertSafeString(img_name);

		SQLiteDatabase db = null;
		try {

			String sql = "insert into life_items(life_id,sort_id,life_name,keywords,img_id,img_name,mod_version,save_time,save_time_i,del) values("+
										life_id+","+sort_id+",'"+life_name+"','"+keywords+"',"+img_id+",'"+img_name+"',"+version+",?,?,"+(del?1:0)+");";
			
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{save_time, save_time_i});
			if(db!=null)
				db.close();
            
			ans = true;
			
		}catch (Exception e) {
			MyLog.d("error", e.getMessage()+"");
			if(db!=null)
				db.close();
		}
		return ans;
	}
	
	/**
	 *  根据id更新数据
	 * @param life_id
	 * @param sort_id
	 * @param life_name
	 * @param keywords
	 * @param img_id
	 * @param img_name
	 * @param version
	 * @param save_time
	 * @param save_time_i
	 * @param del
	 * @return
	 */
	public boolean updateLifeItem(String life_id,String sort_id,String life_name,String keywords,String img_id,String img_name,String version,String save_time,String save_time_i,boolean del) {
		// Same validation and quoting as saveLifeItem, applied by life_id. true means the UPDATE
		// ran, even if no row had that life_id.
		boolean ans=false;
		if(MyFormat.isNumber(life_id)==false||MyFormat.isNumber(sort_id)==false|| MyFormat.isNumber(img_id)==false||MyFormat.isNumber(version)==false)
			return false;
		life_name=MyFormat.GetSqlInsertSafeString(life_name);
		keywords=MyFormat.GetSqlInsertSafeString(keywords);
		img_name=MyFormat.GetSqlInsertSafeString(img_name);

		SQLiteDatabase db = null;
		try {
			String sql = "update life_items set sort_id="+sort_id+",life_name='"+life_name+"',keywords='"+keywords+"',img_id="+img_id+",img_name='"+img_name+"',mod_version="+version+",save_time=?,save_time_i=?,del="+(del?1:0)+" where life_id="+life_id;
			
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{save_time, save_time_i});
			if(db!=null)
				db.close();
		
			ans = true;
		}catch (Exception e) {
			MyLog.d("error", e.getMessage()+"");
			if(db!=null)
				db.close();
		}
		return ans;
	}
	
	/**
	 * 取未删除的生活用品常用词列表
	 * @return
	 */
	public Vector<ResultMap> getLifeItemList()
	{
		 // Rows with del=1 are skipped and duplicate life_name values are collapsed to one row by
		 // GROUP BY. Results are ordered by sort_id, then life_id, and img_id is returned as text.
		 // Returns null when empty or on error.
		 Vector<ResultMap> ans=null;
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		 
		 try{
			 ans=new Vector<ResultMap>();
			 String sql = "select life_name,keywords,img_id,img_name from life_items where del!=1  group by life_name  order by sort_id asc,life_id asc";
			 
			 db=this.getReadableDatabase();
			 cursor=db.rawQuery(sql, null);
			 while(cursor!=null&&cursor.moveToNext()){
				 ResultMap r = new ResultMap();
				 r.put("life_name", cursor.getString(0));
				 r.put("keywords", cursor.getString(1));
				 r.put("img_id", cursor.getString(2));
				 r.put("img_name", cursor.getString(3));
				 ans.add(r);
			 }
			 
			 if(ans.size()==0)
				 ans=null;
			 
			 if(cursor!=null)
				 cursor.close();
			 if(db!=null)
				 db.close();
			 
		}catch (Exception e) {
			if(cursor!=null)
				 cursor.close();
			Log.e("error", e.getLocalizedMessage()+"");
			
			if(db!=null)
				 db.close();
			ans=null;
		}
		return ans;
	}
	
	/**
	 * 返回生活用品频道最高版本，用来下次更新中做参数
	 * @return
	 */
	public int getMaxLifeItemsVersion()
	{
	       // Stays -1 only when the query throws.
	       SQLiteDatabase db = null;
		   Cursor cursor = null;
		   int iMaxVer=-1;
		   try {
				String sql = "select max(mod_version) from life_items ";
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				if (cursor != null&&cursor.moveToNext()) {
					iMaxVer=cursor.getInt(0);
				}
				
				if (cursor != null)
					cursor.close();
				if(db!=null)
					db.close();
    
				
			}catch (Exception e) {
				if (cursor != null)
					cursor.close();
				Log.e("error", e.getLocalizedMessage()+"");
				
				if(db!=null)
					db.close();
			}
		   return iMaxVer;
	}
	
	/**
	 * 删除生活用品
	 * @param lifeId
	 * @return
	 */
	public boolean delLifeItem(String lifeId) {
		
		// Removes the row outright, unlike the del flag. Returns true after the numeric check
		// whether or not a row existed; database exceptions are not caught.
		if(!MyFormat.isNumber(lifeId))
			return false;
		
		String sql = "delete from life_items where life_id = "+lifeId;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql);
		if(db!=null)
			db.close();
		return true;
	}

	//--------------------------加载页加下数据库--------------------------
	public String getSDCardLoadingImage(String img_name){
		// The name is bound as a parameter; String.valueOf turns a null name into the text "null",
		// which is then looked up. Returns img_addr2 of the first matching row, or null.
		Cursor cursor = null;
		String ret = null;
		
		try {
			String sql = "select img_addr2 from tb_loading where img_name=?";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[]{String.valueOf(img_name)});
			if (cursor != null && cursor.moveToNext()) {
				ret = cursor.getString(0);
			}
			if (cursor != null) cursor.close();
			if (db!=null)db.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			Log.e(tag, (e!=null?e.getMessage():"null")+"");
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Each argument goes through String.valueOf, so nulls are stored as the text "null". Nothing
	 * stops repeated names, so saving the same img_name twice adds a second row.
	 */
	public boolean saveSDCard(String img_name,String imgAddr,String img_addr2) {
		
		boolean ans = false;
		SQLiteDatabase db = null;
		try {

			String sql = "insert into tb_loading(img_name,img_addr,img_addr2) values(?,?,?);";
			db = this.getWritableDatabase();
			db.execSQL(sql, new Object[]{String.valueOf(img_name), String.valueOf(imgAddr), String.valueOf(img_addr2)});
			if(db!=null)
				db.close();

			ans = true;

		}catch (Exception e) {
			MyLog.e("error", e.getMessage()+"");
			if(db!=null)
				db.close();
		}

		return ans;
	}
	
}
