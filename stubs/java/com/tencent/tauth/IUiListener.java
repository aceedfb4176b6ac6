package com.tencent.tauth;

// Stand-in for the QQ SDK's answer callback (see Tencent and com.tencent.connect.UserInfo).
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
