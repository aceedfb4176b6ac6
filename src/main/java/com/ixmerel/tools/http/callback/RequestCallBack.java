package com.ixmerel.tools.http.callback;

import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;

/**
 * Result of a WHttpUtils request. onStart runs on the caller's thread when the request is queued;
 * onSuccess or onFailure, then onFinish, run on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(WHttpException error, String msg);

    public void onFinish() {
    }
}
