package com.alipay.sdk.app;

import android.app.Activity;

// Stand-in for the Alipay payment SDK, a billing service: pay() ALWAYS answers unpaid, as when the
// user leaves the cashier (resultStatus 6001), and never success. Only code among the tests may make
// it answer paid (e.g. a Robolectric shadow of this class, with instrumentedPackages "com.alipay.sdk").
public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return UNPAID;
	}
}
