/*
 * Runs HTTP requests on background threads and hands each outcome to an HttpAsynCallback as a
 * JSONObject or null. The get and post methods reread session_id, ibg_udid and safe_md5 from
 * SelnotiaDb, attach them with device and network fields, and start one of the inner threads. Each
 * thread executes its request, parses the JSON reply and checks it for a session_error. On such an
 * error it fetches a new session synchronously, stores it, and reports a session_failed object
 * instead of the reply. Every thread writes the shared client field, and shutDown closes whichever
 * client was stored last.
 */
package selnotia.http;

import android.content.Context;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.ixmerel.tools.http.client.multipart.HttpMultipartMode;
import com.ixmerel.tools.http.client.multipart.MultipartEntity;
import com.ixmerel.tools.http.client.multipart.content.FileBody;
import com.ixmerel.tools.http.client.multipart.content.StringBody;
import com.ixmerel.tools.http.entity.GZipDecompressingEntity;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.dbop.SelnotiaDb;
import selnotia.ixoshop.R;
import selnotia.util.MyLog;
import selnotia.util.NetStatusUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpAsyn {
	public static final String tag = "HttpAsyn-TAG";
	/**
	 * Connect timeout in milliseconds (60 s); HTTP_DATA_TIMEOUT is the socket read timeout (600
	 * s). Both are read when each thread builds its client, so changes affect only later requests.
	 */
	public int HTTP_TIMEOUT = 60000;
	public int HTTP_DATA_TIMEOUT = 600000;

	/**
	 * Constant true, so full response bodies are always logged.
	 */
	private final boolean DEBUG = true;

	protected SelnotiaDb db_handler = null;
	protected String session_id = null;
	protected String ibg_udid = null;
	protected String safe_md5 = null;

	protected String host = null;
	protected String getSessionUrl = null;
	protected String getUdidUrl = null;
	/**
	 * Reset to null by getSessionInfo and at the start of each GET or POST thread. saveSessionId
	 * sets it to "udid-err" when the server rejects the stored udid and md5.
	 */
	public String errorFlag = null;
	/**
	 * Overwritten by every request thread with its own client, so it refers only to the most
	 * recent one.
	 */
	protected DefaultHttpClient client = null;
	protected String ibg_kind = null;
	protected String ibg_ver = null;
	protected String net_status = null;

	protected HttpUtil httpUtil = null;

	/**
	 * With a null handler every field stays null and no session is loaded. Otherwise the session
	 * values come from the database, and the host, kind, version and session/udid URLs come from
	 * string resources.
	 */
	public HttpAsyn(SelnotiaDb db_handler) {
		this.db_handler = db_handler;
		if (db_handler != null) {
			this.getSessionInfo();

			this.httpUtil = new HttpUtil(db_handler.getContext());
			this.host = db_handler.getContext().getString(
					R.string.shop_service_host);
			this.ibg_kind = db_handler.getContext().getString(R.string.ibg_kind);
			this.ibg_ver = db_handler.getContext().getResources().getString(R.string.version);

			this.getSessionUrl = httpUtil.getUrl(R.string.get_sessionid_url);
			this.getUdidUrl = httpUtil.getUrl(R.string.phone_user_udid_url);

		}
	}

	public SelnotiaDb getDbHandler() {
		return db_handler;
	}

	public Context getContext() {
		if (db_handler == null) {
			return null;
		}

		else {
			return db_handler.getContext();
		}
	}

	protected void getSessionInfo() {
		this.errorFlag = null;
		this.session_id = db_handler.queryOnlyValue("session_id");
		this.ibg_udid = db_handler.queryOnlyValue("ibg_udid");
		this.safe_md5 = db_handler.queryOnlyValue("safe_md5");
	}

	/**
	 * Maps NetStatusUtil's state to the s_net_status value: unknown gives "no", mobile gives
	 * "2G/3G", and any other state gives "wifi". With no handler or context, net_status keeps its
	 * previous value. The DNS property is set process-wide.
	 */
	protected void getNetStatus() {
		// 不缓存DNS解析结果
		Security.setProperty("networkaddress.cache.ttl", "0");
		if (db_handler != null && db_handler.getContext() != null) {
			int iStatus = NetStatusUtil.getNetworkState(db_handler.getContext());
			if (iStatus != NetStatusUtil.UNKOWN_STATUS) {
				this.net_status = iStatus == NetStatusUtil.MOBILE_STATUS ? "2G/3G" : "wifi";
			} else {
				// 无网络
				this.net_status = "no";
			}
		}

	}

	/**
	 * Only the header is set here; gzip bodies are unwrapped later by setRspEntity.
	 */
	protected void setReqHeader(final HttpRequestBase req) {
		 req.setHeader("Accept-Encoding", "gzip, deflate");
	}

	/**
	 * Turns network failures into a reply with ret false and connect_failed true, passed to the
	 * callback on the calling worker thread. The first branch also fires for any exception while
	 * the device has no network, so an offline parse error is reported as a connection failure.
	 * For every other exception it returns false without calling the callback, leaving the caller
	 * to report it.
	 */
	protected boolean dealWithException(Exception ex, HttpAsynCallback callback) {
		boolean handled = false;
		if (ex instanceof HttpHostConnectException || ex instanceof UnknownHostException || NetStatusUtil.getNetworkState(db_handler.getContext()) == NetStatusUtil.UNKOWN_STATUS) {
			handled = true;
			ex.printStackTrace();

			JSONObject json = new JSONObject();
			try {
				json.put("ret", false);
				json.put("connect_failed", true);
				json.put("msg", "无法联网");

			} catch (Exception e_json) {
			}

			callback.dealWithData(json);
		} else if( ex instanceof ConnectTimeoutException ) {
			handled = true;
			ex.printStackTrace();
			JSONObject json = new JSONObject();
			try {
				json.put("ret", false);
				json.put("connect_failed", true);
				json.put("msg", "网络繁忙");

			} catch (Exception e_json) {
			}

			callback.dealWithData(json);
			
		}

		return handled;
	}

	/**
	 * Must run before the entity is read. When Content-Encoding lists gzip, the response entity is
	 * replaced by a decompressing wrapper; other encodings are read as sent.
	 */
	protected void setRspEntity(HttpResponse rsp) {
		 HttpEntity entity = rsp.getEntity();
	    Header ceheader = entity.getContentEncoding();
	    if (ceheader != null) {
	        HeaderElement[] codecs = ceheader.getElements();
	        for (HeaderElement codec : codecs) {
	            if (codec.getName().equalsIgnoreCase("gzip")) {
	                rsp.setEntity(new GZipDecompressingEntity(
	                        entity));
	                MyLog.d(tag, "decode rsp from gzip!");
	            }
	        }
	    }
	}

	/**
	 * Returns false only when the reply has ret false and msg exactly "session_error". A null
	 * reply, or one missing either key (the JSONException is caught and logged), counts as valid.
	 */
	public boolean isSessionSafe(JSONObject json) {
		boolean flag = true;

		if (json == null) {
			return true;
		}

		if (json == null) {
			return flag;
		} else {
			try {

				if (json.getBoolean("ret") == false
						&& json.getString("msg").equals("session_error")) {
					flag = false;
				}
			} catch (Exception e) {
				MyLog.d(tag, "" + (e != null ? e.getLocalizedMessage() : "null"));
			}
		}

		return flag;
	}

	public void getJsonByGetFunc(String get_url, HttpAsynCallback callback) {
		// 每次都要重新获取session,
		// 否则会产生错误
		this.getSessionInfo();
		this.getNetStatus();

		// When either argument is null nothing is sent and the callback is never called.
		if (get_url != null && callback != null) {
			String req_url = null;
			if (get_url.lastIndexOf('?') > 0) {
				req_url = get_url + "&s_id=" + session_id + "&s_udid="
						+ ibg_udid + "&s_ibg_kind=" + ibg_kind + "&s_ibg_ver="
						+ ibg_ver + "&s_net_status=" + net_status;
			} else {
				req_url = get_url + "?s_id=" + session_id + "&s_udid="
						+ ibg_udid + "&s_ibg_kind=" + ibg_kind + "&s_ibg_ver="
						+ ibg_ver + "&s_net_status=" + net_status;
			}

			HttpGetJsonThread getThread = new HttpGetJsonThread(req_url,
					callback);
			getThread.start();
		}
	}

	/**
	 * Resolves the resource id through HttpUtil, then follows the string overload.
	 */
	public void getJsonByGetFunc(int rid, HttpAsynCallback callback) {
		String url = httpUtil.getUrl(rid);
		getJsonByGetFunc(url, callback);
	}

	public void getJsonByPostFunc(final String url, final HttpAsynCallback callback, final Object... value) {
		// 每次都要重新获取session,
		// 否则会产生错误
		this.getSessionInfo();
		this.getNetStatus();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The varargs are read as name/value pairs, so their count must be even. Each is turned
		// into text with "" +, so null becomes "null". Caller-supplied pairs come before the
		// session fields.
		for (int i = 0; i < value.length; i += 2) {
			params.add(new BasicNameValuePair("" + value[i], "" + value[i + 1]));
		}
		params.add(new BasicNameValuePair("testcode", "测试内容编码"));
		params.add(new BasicNameValuePair("s_id", session_id));
		params.add(new BasicNameValuePair("s_udid", ibg_udid));

		params.add(new BasicNameValuePair("s_ibg_kind", ibg_kind));
		params.add(new BasicNameValuePair("s_ibg_ver", ibg_ver));
		params.add(new BasicNameValuePair("s_net_status", net_status));

		HttpPostJsonThread postThread = new HttpPostJsonThread(url, params,
				callback);
		postThread.start();
	}

	/**
	 * Same as the URL overload, except that the URL comes from the resource id and no testcode
	 * field is added.
	 */
	public void getJsonByPostFunc(int rid, HttpAsynCallback callback, Object... value) {
		this.getSessionInfo();
		this.getNetStatus();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for (int i = 0; i < value.length; i += 2) {
			params.add(new BasicNameValuePair("" + value[i], "" + value[i + 1]));
		}
		params.add(new BasicNameValuePair("s_id", session_id));
		params.add(new BasicNameValuePair("s_udid", ibg_udid));
		params.add(new BasicNameValuePair("s_ibg_kind", ibg_kind));
		params.add(new BasicNameValuePair("s_ibg_ver", ibg_ver));
		params.add(new BasicNameValuePair("s_net_status", net_status));
		String url = httpUtil.getUrl(rid);
		HttpPostJsonThread postThread = new HttpPostJsonThread(url, params,
				callback);
		postThread.start();
	}

	/**
	 * Both upload methods start the same multipart thread. No session fields are added, so only
	 * the caller's value pairs, testcode and the file reach the server.
	 */
	public void uploadImgFile(String urlStr, String fileName, File img,
			HttpAsynCallback callback, String... value) {
		new HttpPostImgThread(urlStr, fileName, img, callback, value).start();
	}

	public void uploadFile(String urlStr, String fileName, File file,
			HttpAsynCallback callback, String... value) {
		new HttpPostImgThread(urlStr, fileName, file, callback, value).start();
	}

	// 保存session-id,返回错误
	// 参数错误和密码错误返回false
	boolean saveSessionId(JSONObject json) {
		// Handles the reply of the session request. With ret true, the new session_id goes into
		// the field and is forced into the database, and true is returned. With ret false, the
		// login_phone record (if present), ibg_udid and session_id are deleted and errorFlag
		// becomes "udid-err"; safe_md5 and the in-memory fields are kept. A null reply or a
		// missing key returns false.
		boolean flag = false;
		if (json == null) {
			return flag;
		} else {
			try {
				MyLog.d(tag, "session-id-json:" + json);
				if (json != null && json.getBoolean("ret")) {

					this.session_id = json.getString("session_id");
					this.db_handler.forceSaveKeyValue("session_id",
							this.session_id, "");
					flag = true;
					return flag;
				} else if (json != null && json.getBoolean("ret") == false) {
					// 密码错误
					if (this.db_handler.queryOnlyValue("login_phone") != null) {
						this.db_handler.deleteRecord("login_phone");
					}
					this.db_handler.deleteRecord("ibg_udid");
					this.db_handler.deleteRecord("session_id");
					this.errorFlag = "udid-err";

				}
			} catch (Exception ex) {
				MyLog.e(tag, ""+ (ex != null ? ex.getLocalizedMessage() : "null"));
			}
		}

		return flag;
	}

	/**
	 * Runs one GET. The callback receives the parsed reply, a session_failed object, a
	 * connect_failed object, or null for a non-200 status or any other error.
	 */
	class HttpGetJsonThread extends Thread {
		HttpAsynCallback callback = null;
		String url = null;

		public HttpGetJsonThread(String url, HttpAsynCallback callback) {
			this.callback = callback;
			this.url = url;
		}

		public void run() {
			errorFlag = null;
			if (DEBUG)
				MyLog.d(tag, "into HttpGetJsonThread run");

			HttpGet req = new HttpGet(this.url);
			HttpResponse rsp = null;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						HTTP_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams,
						HTTP_DATA_TIMEOUT);
				// Each run builds a fresh client with the current timeouts and publishes it in the
				// shared field for shutDown.
				client = new DefaultHttpClient(httpParams);

				setReqHeader(req);
				rsp = client.execute(req);
				if (rsp.getStatusLine().getStatusCode() == 200) {

					setRspEntity(rsp);
					
					String ret = EntityUtils.toString(rsp.getEntity());
					MyLog.d(tag, "ret-len:" + ret.length());
					if (DEBUG)
						MyLog.d(tag, "ret-json:" + ret);
					JSONObject json = new JSONObject(ret);

					// 检查session是否有效
					boolean bFlag = isSessionSafe(json);

					// session 无效
					if (!bFlag) {

						// 重新获取session
						JSONObject sessionJson = HttpPostJson.getJson(
								getSessionUrl, "udid", ibg_udid, "safe_md5",
								safe_md5);
						// The refresh runs synchronously on this worker thread. Even when it
						// succeeds the original request is not repeated: the callback gets ret
						// false, session_failed true and the session_refresh text so the caller
						// can retry. When the credentials were rejected it gets the
						// session_timeout text instead.
						bFlag = saveSessionId(sessionJson);

						// 如果是因为用户名和密码错误则提醒用户
						// 否则内部更新session
						String tips = null;
						if (bFlag == false) {
							tips = db_handler.getContext().getString(R.string.session_timeout);
						} else {
							tips = db_handler.getContext().getString(R.string.session_refresh);
						}
						JSONObject newRet = new JSONObject();
						try {
							newRet.put("ret", false);
							newRet.put("session_failed", true);
							newRet.put("msg", tips);

						} catch (Exception e_json) {
						}
						callback.dealWithData(newRet);
					} else {
						callback.dealWithData(json);
					}
				} else {
					MyLog.d(tag, "HttpGetJsonThread-http-status:"
							+ rsp.getStatusLine().getStatusCode());
					// httpStatus 非200,业务逻辑错误
					callback.dealWithData(null);
				}
			} catch (Exception e) {

				// Exceptions that dealWithException does not handle end with a null callback.
				boolean handled = dealWithException(e, callback);
				if ( !handled ) {
					e.printStackTrace();
					MyLog.d(tag, "failed:"
							+ (rsp != null ? rsp.getStatusLine().toString()
									: "null"));
					callback.dealWithData(null);
				}

			}
		}
	}

	/**
	 * Works like the GET thread but sends params form-encoded in UTF-8. A non-200 status yields an
	 * object with ret false and the status code in msg, instead of null.
	 */
	class HttpPostJsonThread extends Thread {
		HttpAsynCallback callback = null;
		String url = null;
		List<NameValuePair> params = null;

		public HttpPostJsonThread(String url, List<NameValuePair> params,
				HttpAsynCallback callback) {

			this.url = url;
			this.params = params;
			this.callback = callback;
		}

		public void run() {
			errorFlag = null;

			if (DEBUG)
				MyLog.d(tag, "into HttpPostJsonThread run");

			HttpPost req = new HttpPost(url);
			HttpResponse rsp = null;
			try {
				// 发出HTTP request
				req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						HTTP_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams,
						HTTP_DATA_TIMEOUT);
				client = new DefaultHttpClient(httpParams);
				setReqHeader(req);

				rsp = client.execute(req);

				if (rsp.getStatusLine().getStatusCode() == 200) {
					// 若状态码为200 ok
					setRspEntity(rsp);

					// 取出回应字串

					String ret = EntityUtils.toString(rsp.getEntity());
					MyLog.d(tag, "ret-len:" + ret.length());
					if (DEBUG)
						MyLog.d(tag, "ret-json:" + ret);

					JSONObject json = new JSONObject(ret);

					// 检查session是否有效
					boolean bFlag = isSessionSafe(json);

					// session 无效
					if (!bFlag) {

						// 重新获取session
						JSONObject sessionJson = HttpPostJson.getJson(
								getSessionUrl, "udid", ibg_udid, "safe_md5",
								safe_md5);
						bFlag = saveSessionId(sessionJson);

						// 如果是因为用户名和密码错误则提醒用户
						// 否则内部更新session
						String tips = null;
						if (bFlag == false) {
							tips = db_handler.getContext().getString(R.string.session_timeout);
						} else {
							tips = db_handler.getContext().getString(R.string.session_refresh);
						}
						JSONObject newRet = new JSONObject();
						try {
							newRet.put("ret", false);
							newRet.put("session_failed", true);
							newRet.put("msg", tips);

						} catch (Exception e_json) {
						}
						callback.dealWithData(newRet);
					} else {

						callback.dealWithData(json);
					}
				} else {
					// httpStatus 非200,无法正常访问网络
					// httpStatus 非200.试图获取原因
					MyLog.d(tag, "HttpPostJsonThread-http-status:" + rsp.getStatusLine().getStatusCode());
					JSONObject newRet = new JSONObject();
					newRet.put("ret", false);
					newRet.put("msg", "请求出了问题:" + rsp.getStatusLine().getStatusCode());
					callback.dealWithData(newRet);
				}
			} catch (Exception e) {
				boolean handled = dealWithException(e, callback);
				if ( !handled ) {
					MyLog.d(tag, "failed:"
							+ (rsp != null ? rsp.getStatusLine().toString()
							: "null"));
					// Unhandled exceptions are reported as a ResultApi serialized with Gson and
					// reparsed, so msg holds the exception's toString. If that conversion throws,
					// the error is only logged and the callback is not called.
					try {
						Gson gson = new Gson();
						ResultApi resultApi = new ResultApi();
						resultApi.setRet(false);
						resultApi.setMsg("" + e);
						String requestError = gson.toJson(resultApi);
						JSONObject jsonObject = new JSONObject(requestError);
						callback.dealWithData(jsonObject);
					}  catch (Exception err) {
						LogUtils.e(e.getMessage(), e);
					}

				}
			}
		}
	}

	/**
	 * Multipart upload thread: the request body is built in the constructor and executed in run,
	 * which uses the same session check and failure handling as the GET thread.
	 */
	class HttpPostImgThread extends Thread {
		MultipartEntity entity = null;
		HttpPost req = null;
		HttpResponse rsp = null;
		HttpAsynCallback callback = null;

		public HttpPostImgThread(String urlStr, String fileName, File img,
				HttpAsynCallback callback, String... value) {
			// 多部件实体
			entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			this.callback = callback;

			req = new HttpPost(urlStr);
			rsp = null;

			// Failures while building the body are only logged; run then executes req as it
			// stands.
			try {

				// 向请求添加普通字符串参数
				for (int i = 0; i < value.length; i += 2) {
					// value is read as name/value pairs, so its count must be even; the file part
					// is added last under fileName.
					entity.addPart(value[i], new StringBody(value[i + 1]));
				}

				entity.addPart("testcode", new StringBody("测试内容编码"));
				// 向请求中添加file类型的参数
				FileBody fileBody = new FileBody(img);
				entity.addPart(fileName, fileBody);
				req.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.e(tag, "failed:"
						+ (rsp != null ? rsp.getStatusLine().toString()
								: "null"));
			}
		}

		public void run() {

			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						HTTP_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams,
						HTTP_DATA_TIMEOUT);
				client = new DefaultHttpClient(httpParams);

				// No Accept-Encoding header is set and setRspEntity is not called, so the body is
				// read as sent.
				rsp = client.execute(req);

				if (rsp.getStatusLine().getStatusCode() == 200) {
					// 若状态码为200 ok
					// 取出回应字串
					String ret = EntityUtils.toString(rsp.getEntity());
					MyLog.d(tag, ret);

					JSONObject json = new JSONObject(ret);
					// 检查session是否有效
					boolean bFlag = isSessionSafe(json);

					// session 无效
					if (!bFlag) {

						// 重新获取session
						JSONObject sessionJson = HttpPostJson.getJson(
								getSessionUrl, "udid", ibg_udid, "safe_md5",
								safe_md5);
						bFlag = saveSessionId(sessionJson);

						// 如果是因为用户名和密码错误则提醒用户
						// 否则内部更新session
						String tips = null;
						if (bFlag == false) {
							tips = db_handler.getContext().getString(R.string.session_timeout);
						} else {
							tips = db_handler.getContext().getString(R.string.session_refresh);
						}
						JSONObject newRet = new JSONObject();
						try {
							newRet.put("ret", false);
							newRet.put("session_failed", true);
							newRet.put("msg", tips);

						} catch (Exception e_json) {
						}
						callback.dealWithData(newRet);
					} else {
						callback.dealWithData(json);
					}
				} else {
					MyLog.d(tag, "HttpPostJsonThread-http-status:" + rsp.getStatusLine().getStatusCode());
					// httpStatus 非200,业务逻辑错误
					callback.dealWithData(null);
				}

			} catch (Exception e) {
				boolean handled = dealWithException(e, callback);
				if ( !handled ) {
					e.printStackTrace();
					MyLog.e(tag, "failed:"
							+ (rsp != null ? rsp.getStatusLine().toString()
									: "null"));
					callback.dealWithData(null);
				}

			}
		}
	}

	/**
	 * Closes only the connection manager of the client stored last; clients of earlier or
	 * concurrent threads are left open. Does nothing before the first request.
	 */
	public void shutDown() {
		if (client != null) {
			client.getConnectionManager().shutdown();
			MyLog.d(tag, "connect shutdown!");
		}
	}

}
