/*
 * Tracks app usage sessions and page visits in shared preferences, and hands the gathered data to
 * NetUpProcess for upload. onResume does one of three things: it continues the stored session,
 * starts the first one, or closes a stale one. To close a session it packs the session's id,
 * start, end and page list into an upload record and then starts a new session. onPause stamps the
 * session end time. onPageStart and onPageEnd append timestamps to one shared page_list string, so
 * they must be called in pairs, start before end.
 */
package com.elrinix.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.util.Timer;

public class CIImediaAgent 
{
	
	/**
	 * Static, so setting it through any instance changes page tracking for all instances; when
	 * true, onResume and onPause record page start and end themselves.
	 */
	private static boolean    m_auto_page = true;
	
	public void openActivityDurationTrack(boolean auto_page)
	{
		m_auto_page = auto_page;
	}
	
	private  String getCurrentActivityName(Context paramContext)
	{
		String st =  paramContext.toString();
		
		// Takes the text between the last dot and the first @ of the context's toString, so a
		// context printing as com.app.MainActivity@1a2b yields MainActivity.
		st = st.substring(st.lastIndexOf(".")+1 , st.indexOf("@"));
		
		return st;
	}
	
	Timer m_tTimer  = new Timer(true);
	
	private String fileName  = "iimediatimesec.txt";
    FileOutputStream outputStream;
	

	
	private static final String m_session_start_time = "session_start_time";
	private static final String m_session_end_time = "session_end_time";
	private static final String m_session_id = "session_id";
	

	public CIImediaAgent()
	{
		
	}
	
	

	/*******************************************************************************
	*  Description :
	*                 发送的页面参数 ：　访问起始时间戳戳     访问结束的时间戳戳   
	********************************************************************************/
	
	public int onResume(Context context1)
	{
		SharedPreferences pref = PreferencesFactory.GetPreferences(context1);
		pref.getLong(m_session_start_time, 0);
		long session_end_time   = pref.getLong(m_session_end_time, 0);
		

		
		SharedPreferences.Editor editor  = pref.edit();
		long currentTimeSec = System.currentTimeMillis();
		
		// A stored end time of 0 means no session was ever saved, so the new session is seeded
		// with equal start and end times.
		if(0 == session_end_time)// 数据初次安装被读取
		{
			editor.putLong(m_session_start_time, currentTimeSec);
			editor.putString(m_session_id, UntilTool.getSessionID());
			editor.putLong(m_session_end_time, currentTimeSec);
			editor.commit();
			
			////   发一次数据给服务器 
            NetUpProcess.PutDataToServer(true, context1);
		}
        else if(Math.abs(currentTimeSec - session_end_time)>30000)  //session 续期
        {
        	//  发送一次前面的数据给服务器
        	SharedPreferences pref_upload = PreferencesFactory.GetUpLoadPreferences(context1);
            // This branch runs when more than 30000 ms, that is 30 seconds, passed since the
            // stored end time, so the old session is closed here.
            String upload_info = pref_upload.getString("upload_info", "");
            String page_info = pref_upload.getString("page_list", "");
            
            // The closed session is appended to upload_info only when a previous successful upload
            // is recorded; records are joined with # and hold id, start, end and page list
            // separated by spaces, e.g. abc 1000 5000 Main,1000,4000;.
            String last_upload_time_info = pref_upload.getString("last_success_time_info", "");
            if(last_upload_time_info != null && !last_upload_time_info.equals(""))
            {
	            long session_start_time_t = pref.getLong(m_session_start_time, 0);
				long session_end_time_t  = pref.getLong(m_session_end_time, 0);
				String session_id = pref.getString(m_session_id, "");
				
				String addstring = session_id + " "+ Long.toString(session_start_time_t) + " " + Long.toString(session_end_time_t);
				addstring = addstring + " " + page_info;
				
				upload_info = upload_info + "#" + addstring;

				SharedPreferences.Editor editor_updata_info  = pref_upload.edit();
	            editor_updata_info.putString("upload_info", upload_info);
	            editor_updata_info.commit();
            }
            
            NetUpProcess.PutDataToServer(false, context1);
            
            // page_list is cleared only after the upload call, so pages of the closed session do
            // not carry into the new one.
            SharedPreferences.Editor editor_clean_page  = pref_upload.edit();
            editor_clean_page.putString("page_list", "");
            editor_clean_page.commit();
            
            
        	editor.putLong(m_session_start_time, currentTimeSec);
			editor.putString(m_session_id, UntilTool.getSessionID());
			editor.putLong(m_session_end_time, currentTimeSec);
        	editor.commit();
        	
        }
		
		// Page start is recorded after any session rollover, so the current activity's entry lands
		// in the fresh page_list.
		if(m_auto_page)
			this.onPageStart(context1, getCurrentActivityName(context1));
		return 0;
	}
	public int onPause(Context context)
	{
		if(m_auto_page)
			this.onPageEnd(context, context.getPackageName());
		
		// The end time is stamped on every pause; the next onResume measures its gap against this
		// value.
		SharedPreferences pref = PreferencesFactory.GetPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		
		long currentTimeSec = System.currentTimeMillis();
		editor.putLong(m_session_end_time, currentTimeSec);
		editor.commit();
		return 0;
	}
	
	/*******************************************************************************
	*  Description :
	*                 获取的参数   起始和 结束时间戳
	********************************************************************************/
	//记录一个页面开始的信息
	public int onPageStart(Context context, String pageId)
	{	
		SharedPreferences pref = PreferencesFactory.GetUpLoadPreferences(context);
		String page_info = pref.getString("page_list", "");
		long currentTimeSec = System.currentTimeMillis();
		
		// Appends the page id and start time, each followed by a comma; the entry stays open until
		// onPageEnd adds the end time.
		page_info  = page_info + pageId + "," + Long.toString(currentTimeSec) + ",";
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("page_list", page_info);
		editor.commit();
		return 0;
	}
	//记录一个页面消失的信息,结束
	public int onPageEnd(Context context, String pageId)
	{
		SharedPreferences pref = PreferencesFactory.GetUpLoadPreferences(context);
		String page_info = pref.getString("page_list", "");
		long currentTimeSec = System.currentTimeMillis();
		
		// Closes the open entry with the end time and a semicolon, giving for example
		// Main,1000,4000;.
		page_info  = page_info + Long.toString(currentTimeSec) + ";";
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("page_list", page_info);
		editor.commit();
		return 0;
	}
}
