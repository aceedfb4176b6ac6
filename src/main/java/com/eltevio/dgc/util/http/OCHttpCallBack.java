/*
 * Receives OCHttp results. Subclasses must implement onSuccess, and onFailure does nothing unless
 * overridden.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;

/**
 * Description :OCJSON接口回调
 * 
 */
public abstract class OCHttpCallBack {
	public abstract void onSuccess(ResponseInfo responseInfo);

	public void onFailure(WHttpException error, String msg) {
	};
}
