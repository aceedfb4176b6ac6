/*
 * Wraps OCHttp so that a POST reply is parsed by Gson into the type given by the callback's
 * getType and then delivered as that object, while failures pass through unchanged. Each call
 * builds a new OCHttp, so the renewal flag starts cleared and caching stays off, since
 * setCacheOnOff is never called.
 */
package com.eltevio.dgc.util.http;

import com.google.gson.Gson;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

public class OCHttpWithApi<T> {
	public void sendWithApi(final OCHttpWithApiCallBack<T> callBack, String url, boolean isGps, Object... value) {
		OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Gson gson = new Gson();
				LogUtils.i("responseInfo.result" + responseInfo.result);
				T api;
				try {
					// A null result or a parse error ends here without calling callBack.
					if (null == (api = gson.fromJson((String) responseInfo.result, callBack.getType()))) {// 反空检测
						return;
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					return;
				}
				callBack.onSuccess(api);
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		});
		ocHttp.send(url, isGps, value);
	}
}
