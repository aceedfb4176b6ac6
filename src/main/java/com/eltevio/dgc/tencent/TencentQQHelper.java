/*
 * Runs QQ login through the Tencent SDK and then links the QQ account to the app's server login.
 * login opens the SDK login when no valid session exists, stores the returned token and chains
 * into getUserInfo, which posts the openid to the relate-login URL. A true ret saves the returned
 * session fields and posts refresh and login events; otherwise BindLoginActivity is opened with
 * the QQ profile. The context must be an Activity, since it is cast for login and finish.
 */
package com.eltevio.dgc.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.BindLoginActivity;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQHelper extends Activity {
	public Context context ;
	public static final String SCOPE = "get_simple_userinfo";
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public Tencent tencent;
	public UserInfo userInfo;
	public TencentQQHelper(Context context) {
		this.context = context;
		// The SDK instance gets the application context, while the passed context is kept for
		// login, toasts and starting activities.
		tencent = Tencent.createInstance(APP_ID,context.getApplicationContext());
	}
	
	/**
	 * With a valid session a call logs out instead, so repeated calls toggle between the two
	 * states.
	 */
	public void login(){
		if (!tencent.isSessionValid())
	    {
			tencent.login((Activity) context, SCOPE, new BaseUIListener() {
				@Override
				protected void doComplete(JSONObject values) {
					TencentQQToken qqToken = new TencentQQToken();
					try {
						// A missing key jumps to the catch, leaving later fields unset while the
						// token is still written below.
						qqToken.setOpenid(values.getString("openid"));
						qqToken.setAccess_token(values.getString("access_token"));
						qqToken.setExpires_in(values.getString("expires_in"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					QQTokenKeeper.writeAccessToken(context,qqToken);
			        // userInfo is only set here, so getUserInfo must not run before a login
			        // completes.
			        userInfo = new UserInfo(context,tencent.getQQToken());
			        getUserInfo();
				}
			});
			
	    }else{
	    	tencent.logout(context);
	    }
	}
	
	/**
	 * Cancel and error show a toast, and completion forwards the result as a JSONObject to
	 * doComplete, which callers override.
	 */
	public class BaseUIListener implements IUiListener {
		@Override
		public void onCancel() {
			Toast.makeText(context, "取消操作", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object arg0) {
			doComplete((JSONObject)arg0);
		}
		protected void doComplete(JSONObject values) {			
		}
		@Override
		public void onError(UiError arg0) {
			Toast.makeText(context, arg0.errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void getUserInfo(){
		userInfo.getUserInfo(new BaseUIListener(){
			@Override
			protected void doComplete(final JSONObject obj) {
				// The token is read back from storage, relying on the write made in login.
				final TencentQQToken qqToken = QQTokenKeeper.readAccessToken(context);
				String relateUrl = UrlApi.getUrl(context, R.string.relate_login_url);
				WHttpUtils utils = new WHttpUtils();
				 WRequestParams params = new WRequestParams();
				params.addBodyParameter("openid", qqToken.getOpenid(), "app_kind",
							context.getString(R.string.ibg_kind), "bind_kind",
							"qq");
				utils.send(WHttpRequest.WHttpMethod.POST, relateUrl, params,
						new RequestCallBack<String>() {
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Gson gson = new Gson();
								LoginAutoApi autoApi = gson
										.fromJson(responseInfo.result,LoginAutoApi.class);
								// When ret is true the response carries the session: its fields
								// are stored, listeners are notified and the calling Activity
								// finishes.
								if (autoApi.isRet()) {
									SharedPrefUtils spu = SharedPrefUtils.getInstance();
									spu.putSUDID(autoApi.getPhone_uid());
									spu.putPhoneNum(autoApi.getPhone());
									spu.putUserName(autoApi.getUser_name());
									spu.putSId(autoApi.getSession_id());
									spu.putSafeMd5(autoApi.getSafe_md5());
									spu.putAppKind(autoApi.getIbg_kind());
									EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
									EventBus.getDefault().post(new LoginStatusEvent());
									((Activity) context).finish();
								} else {
									// Any missing profile key skips both starting
									// BindLoginActivity and finishing; the log line below runs
									// either way.
									try {
										Intent intent =new Intent(context, BindLoginActivity.class);
										Bundle bundle =new Bundle();
										bundle.putString("nickname", obj.getString("nickname"));
										bundle.putString("openid", qqToken.getOpenid());
										bundle.putString("access_token", qqToken.getAccess_token());
										bundle.putString("gender", obj.getString("gender"));
										// Stored under the key locahost as province and city
										// joined by a space, e.g. Guangdong and Shenzhen give
										// "Guangdong Shenzhen".
										bundle.putString("locahost", obj.getString("province")+" "+obj.getString("city"));
										bundle.putString("touxiang", obj.getString("figureurl_qq_2"));
										bundle.putString("bind_kind", "qq");
										intent.putExtras(bundle);
										context.startActivity(intent);
										((Activity) context).finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Log.e("responseInfo.result13", responseInfo.result);
								}
							}
				
							@Override
							public void onFailure(WHttpException error, String msg) {
								// A failed request is only logged; the user sees no message and
								// stays on the current screen.
								LogUtils.e(error.getMessage()+msg);
							}

						});
			}
		});
		
	}
}
