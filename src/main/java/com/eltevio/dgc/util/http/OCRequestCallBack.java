/*
 * Serves cached JSON responses before a network request runs and stores fresh successful responses
 * for later calls to the same URL. setCacheOnOff must be called first, since it supplies the
 * context, database helper and URL key; without it onStart does nothing and onSuccess never saves.
 * On a first-run request, onStart looks the URL up in a shared in-memory cache, then in a database
 * table, and passes any hit to onSuccess marked as coming from cache. onSuccess checks cached or
 * non-refresh results for a session error and asks for a new session id when one appears, while
 * fresh refresh responses whose "ret" is true are written to both caches.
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
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.HttpCache;
import com.ixmerel.tools.http.HttpHandler;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRequestCallBack<T> extends RequestCallBack<T> {
	/**
	 * Static, so it is shared by every instance of this callback, and an entry stored by one
	 * request is found by later requests for the same URL.
	 */
	private static final HttpCache httpCache = new HttpCache();

	private DbUtils dbUtils;
	private String url;
	private Context mContext;

	private HttpHandler httpHandler;
	private boolean isFirstRun = false;
	private boolean isRefresh = false;

	/**
	 * Call this before the request starts, because onStart reads url and dbUtils and needs both to
	 * be non-null before it checks any cache.
	 */
	public void setCacheOnOff(Context context, String url, boolean isFirstRun, boolean isRefresh) {
		this.mContext = context;
		this.dbUtils = DbUtils.create(mContext);
		this.url = url;

		this.isFirstRun = isFirstRun;
		this.isRefresh = isRefresh;
	}

	@Override
	public void onStart() {
		String resultFromMem;
		if (isFirstRun && url != null && dbUtils != null) {
			resultFromMem = httpCache.get(url);

			if (resultFromMem != null) {
				if (httpHandler != null) {
					// A memory hit already answers the request, so the pending network call is
					// cancelled; this only happens if setHttpHandler was called beforehand.
					httpHandler.cancel();
				}
				LogUtils.e("get memory cache ---");
				// The cached String is cast unchecked to T, so this callback only works when T is
				// String; the true flag marks it as cached, which keeps onSuccess from saving it
				// again.
				onSuccess(new ResponseInfo<T>(null, (T) resultFromMem, true));
			} else {
				HttpCacheEntity httpCacheEntity;
				try {
					httpCacheEntity = dbUtils.findById(HttpCacheEntity.class, url);
					if (httpCacheEntity != null) {
						String result = httpCacheEntity.getResult();
						Object obj = result;
						ResponseInfo<T> cacheResponseInfo = new ResponseInfo<T>(null, (T) obj, true);
						LogUtils.e("get cache ---+ |");
						onSuccess(cacheResponseInfo);
						// The database hit is copied into the memory cache so the next lookup for
						// this URL is served without a database query.
						httpCache.put(url, (String) cacheResponseInfo.result, 15L);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		JSONObject resultJson = null;
		try {
			// A result that is not valid JSON throws JSONException, which is only logged, so
			// nothing is checked or saved.
			resultJson = new JSONObject((String) responseInfo.result);
			// Only a fresh network response with isRefresh true gets past this point, for example
			// isRefresh false or a cached result just runs the session check and returns.
			if (!isRefresh || responseInfo.resultFormCache) {
				if (!isSessionSafe(resultJson)) {
					getSessionId();
				}
				return;
			}

			// A missing "ret" key throws JSONException into the catch below, so the response is
			// not cached.
			if (url != null && resultJson.getBoolean("ret") && dbUtils != null) {

				httpCache.put(url, (String) responseInfo.result, 20 * 1000);
				HttpCacheEntity httpCacheEntity = new HttpCacheEntity();
				httpCacheEntity.setUrl(url);
				httpCacheEntity.setResult((String) responseInfo.result);
				// onStart looks rows up with the URL as id, so saving here replaces the earlier
				// row for the same URL.
				dbUtils.saveOrUpdate(httpCacheEntity);
				LogUtils.e("|+-  save cache ---+ |");
			}

		} catch (JSONException e) {
			LogUtils.e("" + e);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(WHttpException error, String msg) {
	}

	/**
	 * Returns false only when "ret" is false and "msg" equals "session_error"; a null object or
	 * missing keys count as safe.
	 */
	private boolean isSessionSafe(JSONObject resultJson) {
		boolean isSafe = true;
		if (resultJson != null) {
			try {
				if (!resultJson.getBoolean("ret") && resultJson.getString("msg").equals("session_error")) {
					isSafe = false;
				}
			} catch (Exception e) {
				LogUtils.e("" + e);
			}
		}
		return isSafe;
	}

	/**
	 * Posts the stored udid and safe_md5; on success it saves the new session id and asks the user
	 * to refresh, otherwise it sends them to the splash screen. The original request is not
	 * retried.
	 */
	private void getSessionId() {
		String ibg_udid = SharedPrefUtils.getInstance().getsUdid();
		String safe_md5 = SharedPrefUtils.getInstance().getSafeMd5();
		OCHttpUtils httpUtils = new OCHttpUtils();
		String url = UrlApi.getUrl(MainApplication.getContext(), R.string.get_sessionid_url);
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("udid", ibg_udid, "safe_md5", safe_md5);
		httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson g = new Gson();
				SessionIdApi sessionIdApi = g.fromJson(responseInfo.result, SessionIdApi.class);
				LogUtils.e(responseInfo.result);
				if (sessionIdApi.isRet())
				{// success
					// 保存session_id
					SharedPrefUtils.getInstance().putSId(sessionIdApi.getSession_id());
					Toast.makeText(MainApplication.getContext(), "会话超时，请刷新重试", Toast.LENGTH_SHORT).show();
				}
				else{
					// 去登陆界面重新注册
					try{
						Intent intent = new Intent();
						intent.setClass(MainApplication.getContext(), SplashActivity.class);
						// The start uses the application context rather than an activity, so
						// Android requires the new-task flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainApplication.getContext().startActivity(intent);
						Toast.makeText(MainApplication.getContext(), "会话超时，正在重新登录", Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						
					}
				}
			}
			@Override
			public void onFailure(WHttpException error, String msg) {
				LogUtils.e("无法获取session" + msg);
			}
		});
	}

	/**
	 * Must be set before the request starts for onStart to be able to cancel it on a memory-cache
	 * hit.
	 */
	public void setHttpHandler(HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}
}
