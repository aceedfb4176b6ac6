/*
 * Sends requests through WHttpUtils, adding session and device fields from SharedPrefUtils and,
 * optionally, GPS fields, then passes the reply to an OCHttpCallBack. When a JSON reply reports
 * session_error, it fetches a new session id and resends the parameters stored for that url, at
 * most once per instance. Successful replies can be cached in memory and in a database, keyed by
 * url, parameters and udid. setCacheOnOff must be called before send for caching to work, and the
 * static httpMap is shared by all instances.
 */
package com.eltevio.dgc.util.http;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SplashActivity;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.entity.api.SessionIdApi;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.core.task.Priority;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OCHttp {
	/**
	 * Holds the caller's body parameters for the latest request to each url, without session
	 * fields, so that getSessionId can resend them. Since the map is static, requests to the same
	 * url from any instance replace each other's entry.
	 */
	private static final HashMap<String, WRequestParams> httpMap = new HashMap<String, WRequestParams>();
	/**
	 * An in-memory cache shared by all instances. It is filled after cached live successes and
	 * after database hits.
	 */
	private static final HttpCache httpCache = new HttpCache();
	private Context mContext;
	private int conn_timeout = DEFAULT_CONN_TIMEOUT;
	/* 超时设置 */
    private static final int DEFAULT_CONN_TIMEOUT = 45000;

	/**
	 * Set by setCacheOnOff. While it is false, goOnSend skips every cache read.
	 */
	private boolean isFirstRun = false;
	/**
	 * When true, send computes cachekey and successful live replies are written to both caches.
	 */
	private boolean isRefresh = false;

	private DbUtils dbUtils;
	
	private OCHttpCallBack callBack;
	/**
	 * Set after the first session_error. From then on every reply on this instance goes to
	 * onSuccess, which is why renewal runs at most once per instance.
	 */
	private boolean isHasGetSession = false;
	/**
	 * Stays null until a send runs with isRefresh true. The response handler uses the value from
	 * the latest such send.
	 */
	private String cachekey;
	
	public OCHttp(OCHttpCallBack callBack) {
		this.callBack = callBack;
	}
	/**
	 * 自定义超时时间
	 * @param time
	 */
	public void setConn_timeout(int time)
	{
		this.conn_timeout = time;
	}
	/**
	 * 开启或关闭缓存
	 * @param context
	 * @param isOnAndOff 开启或关闭缓存,默认为关闭状态
	 * @param isRefresh 刷新缓存或使用已存在的缓存，默认为使用现有缓存
	 */
	public void setCacheOnOff(Context context,boolean isOnAndOff,boolean isRefresh) {
		// A failure to create the database is swallowed and leaves dbUtils null, which turns off
		// both cache reads and cache writes.
		this.mContext = context;
		try {
			dbUtils = DbUtils.create(mContext);
		} catch (Exception e) {}
		this.isFirstRun = isOnAndOff;
		this.isRefresh = isRefresh;
	}
	
	/**
	 * 指定请求方式的请求
	 * 
	 * @param method
	 * @param url
	 */
	public void send(WHttpRequest.WHttpMethod method, String url) {
		// Passing "" gives a value array of length 1, and the private send treats that as meaning
		// no extra parameters.
		send(method, url, null ,false ,"");
	};
	
	/**
	 * http post请求
	 * @param url
	 * @param value defalut null 例如 bodyParameter1, value1, bodyParameter2, value2, ...  
	 */
	public void send(String url,boolean isGps ,Object... value){
		// value holds alternating parameter names and values. Exactly one value is ignored by the
		// private send.
		send(WHttpRequest.WHttpMethod.POST, url, null, isGps, value);
	}
	
	/**
	 * http post请求
	 * @param url
	 * @param params 
	 */
	public void send(String url,WRequestParams params,boolean isGps){
		send(WHttpRequest.WHttpMethod.POST, url, params, isGps, "");
	};
	
	/**
	 * 重新获取session后再次发送请求
	 * @param url
	 * @param params
	 */
	private void send(String url,WRequestParams params){
		// Used to resend after a new session id arrives. The stored parameters lack session
		// fields, which the private send adds back, including the newly stored s_id.
		send(WHttpRequest.WHttpMethod.POST, url, params,false, "");
	};
	
	private void send(WHttpRequest.WHttpMethod method, String url, WRequestParams params,boolean isGps, Object... value) {
		WHttpUtils httpUtils = new WHttpUtils();
		httpUtils.configTimeout(conn_timeout);

		// mapParams copies only the caller's parameters, taken before session, device and GPS
		// fields are added, so the entry placed in httpMap holds caller data only.
		WRequestParams mapParams = new WRequestParams();
		if (params == null) {
			params = new WRequestParams();
		} else {
			mapParams.getBodyParams().addAll(params.getBodyParams());
		}

		// A count of 1 marks the "" placeholder from the other overloads. Any other count,
		// including 0, is passed to addBodyParameter.
		if (value.length != 1) {
			params.addBodyParameter(value);
			mapParams.addBodyParameter(value);
		}
		
		String s_id = SharedPrefUtils.getInstance().getsId();
		String s_udid = SharedPrefUtils.getInstance().getsUdid();
		String s_ibg_kind = SharedPrefUtils.getInstance().getsIbgKind();
		int s_ibg_ver = SharedPrefUtils.getInstance().getsIbgVer();
		String s_net_status = SharedPrefUtils.getInstance().getsNetStatus();

		// Stored before sending so that a session_error reply can resend it. A newer request to
		// the same url replaces this entry.
		httpMap.put(url, mapParams);

		// Session fields and the cache check apply only when an id or udid is stored. Otherwise
		// the request goes out without them.
		if (s_id != null || s_udid != null) {
			 if(isRefresh){
			 // The key is built before session fields are added, so a changed session id does not
			 // change the key.
			 cachekey = HttpCacheEntity.setHttpKey(url, params.getBodyParams().toString()+s_udid);
			 }
			// goOnSend returns false only after answering from the memory cache, which ends the
			// request there. A database hit calls onSuccess but still returns true, so the live
			// request follows and onSuccess runs a second time.
			if (cachekey != null && !goOnSend(cachekey)) {
				return;
			} else {
				params.addBodyParameter("s_id", s_id, "s_udid", s_udid, "s_ibg_kind", s_ibg_kind , "s_ibg_ver", s_ibg_ver , "s_net_status", s_net_status);
			}
		}
		if(isGps) {
			params.addBodyParameter("gps_lng", SharedPrefUtils.getInstance().getLongitude(), "gps_lat", SharedPrefUtils.getInstance().getLatitude(), "addr", SharedPrefUtils.getInstance().getAddress());
		}

		httpUtils.send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException error, String msg) {
				callBack.onFailure(error, msg);
				LogUtils.e(msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				// A body that is not a JSON object is logged and reported to callBack as a failure.
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
				} catch (JSONException ex) {
					LogUtils.e(ex+"");
					callBack.onFailure(null, ex+"");
					return;
				}
				try { 
				
				// A reply counts as a success when it is not a session_error, or when it is any
				// reply after renewal has started on this instance.
				if(isSessionSafe(json) || isHasGetSession) {
					callBack.onSuccess(responseInfo);
					
					// Once the entry is removed, a later renewal for this url shows a toast
					// instead of resending.
					httpMap.remove(url);
					if (isRefresh) {
						// Only live replies whose ret is true are cached. A missing ret throws
						// JSONException, which is caught below after onSuccess has already run.
						if (!responseInfo.resultFormCache) {
							if (json.getBoolean("ret")) {
								if (dbUtils != null && cachekey != null) {
									httpCache.put(cachekey, responseInfo.result, 20000);
									HttpCacheEntity fc = new HttpCacheEntity();
									// The row stores cachekey in its url field, and goOnSend looks
									// rows up by that same key with findById.
									fc.setUrl(cachekey);
									fc.setResult(responseInfo.result);
									try {
										dbUtils.saveOrUpdate(fc);
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
									LogUtils.e("|+-  save cache ---+ |");
								}
							}
						}
					}
				} else {
					// The flag is set before renewal so that the resent request's reply is
					// accepted even if it reports session_error again, which stops an endless
					// renewal loop.
					isHasGetSession = true;
					getSessionId(url);
				}
				} catch (JSONException ex) {
					LogUtils.e(ex+"");
				}
			}
		});
	}
	boolean goOnSend(String key){
		// The memory cache is checked before the database, and both are read only when caching is
		// on and the database has opened.
		if(!isFirstRun)return true;
		if(dbUtils!=null){
			String resultMem = httpCache.get(key);
			if(resultMem != null){
				LogUtils.e( "get memory cache ---");
				// The cached text goes straight to the callback and skips the JSON and session
				// checks.
				callBack.onSuccess(new ResponseInfo<String>(null, resultMem, true));
				return false;
			}
			// 读取缓存
			try {
				HttpCacheEntity fc = dbUtils.findById(HttpCacheEntity.class, key);
				if(fc != null){					
					String result = fc.getResult();
					ResponseInfo<String> responseInfo = new ResponseInfo<String>(null, result, true);
					LogUtils.e("get cache ---+ |");
					callBack.onSuccess(responseInfo);
					httpCache.put(key, responseInfo.result, 15);
				}
			} catch (DbException e) {
				// A database error is only printed, and the live request still goes ahead.
				e.printStackTrace();
			}

		}
		return  true;
	}
	
	/**
	 * A reply is unsafe only when ret is false and msg is exactly session_error. If a key is
	 * missing, the exception is logged and the result stays true.
	 */
	private boolean  isSessionSafe(JSONObject json) {
		boolean safe = true;
		try {
			if(json !=null) {
				if(!json.getBoolean("ret") && json.getString("msg").equals("session_error")) {
					safe = false;
				}
			}
		} catch (Exception ex) {
			LogUtils.e(ex+"");
		}
		return safe;
	}
	
	
	/*
	 * 在请求服务端时,如果请求返回session_error值
	 *  ,则重新向服务请求session_id
	 */
	private void getSessionId(final String url)
	{
		String ibg_udid = SharedPrefUtils.getInstance().getsUdid();
		String safe_md5 = SharedPrefUtils.getInstance().getSafeMd5();
		
		WHttpUtils httpUtils = new WHttpUtils();
		String session_url = UrlApi.getUrl(MainApplication.getContext(), R.string.get_sessionid_url);
		WRequestParams params = new WRequestParams();
		params.setPriority(Priority.BG_TOP);
		// The renewal request carries the stored udid and safe_md5, and it is sent with the top
		// background priority.
		params.addBodyParameter("udid",ibg_udid,"safe_md5",safe_md5);
		httpUtils.send(WHttpRequest.WHttpMethod.POST, session_url, params,
			new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			// 取回新的session_id后重新发送原请求
				Gson gson = new Gson();
				SessionIdApi sessionIdApi = gson.fromJson(responseInfo.result, SessionIdApi.class);
				if (sessionIdApi.isRet()) {
					// The new id is stored before the resend so that the private send reads it
					// from SharedPrefUtils.
					SharedPrefUtils.getInstance().putSId(sessionIdApi.getSession_id());
					if(httpMap.get(url) != null) {
						// Resends through this same instance, so the reply reaches the original
						// callback.
						OCHttp.this.send(url, httpMap.get(url));
						LogUtils.e("---------------------------自动再请求---------------------------------");
					} else {
						// Shown when no parameters remain for the url because an earlier success
						// removed them.
						Toast.makeText(MainApplication.getContext(), "会话超时，请刷新重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					try{
					Toast.makeText(MainApplication.getContext(), "会话超时，正在重新登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(MainApplication.getContext(), SplashActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainApplication.getContext().startActivity(intent);
					} catch (Exception ex) {}
				}
			}
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				LogUtils.e("无法获取session" + arg1);
				// A failed renewal is reported to the original request's callback.
				callBack.onFailure(arg0, arg1);
			}
		});
	}
}
