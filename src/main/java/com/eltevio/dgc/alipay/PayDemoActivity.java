package com.eltevio.dgc.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;

import selnotia.ixoshop.R;

/**
 * Pays a wallet order through Alipay's cashier. pay() opens this screen for a result: RESULT_OK
 * when Alipay answers resultStatus 9000 (paid), else RESULT_CANCELED after telling the user that
 * the order was not paid.
 */
public class PayDemoActivity extends Activity {

	public static final int RQ_ALIPAY = 6;
	/** Alipay's resultStatus of a paid order. */
	private static final String PAID = "9000";
	/** The screen now showing, the cashier still open, and a result that came while no screen was showing. */
	private static PayDemoActivity current;
	private static boolean paying;
	private static String pendingResult;

	public static void pay(Activity activity, String order_name, String order_detail, String pay_money, String order_sn) {
		Intent intent = new Intent(activity, PayDemoActivity.class);
		intent.putExtra("order_name", order_name);
		intent.putExtra("order_detail", order_detail);
		intent.putExtra("pay_money", pay_money);
		intent.putExtra("order_sn", order_sn);
		activity.startActivityForResult(intent, RQ_ALIPAY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		if (savedInstanceState != null) {
			if (pendingResult != null) {
				String r = pendingResult;
				pendingResult = null;
				payDone(r);
			} else if (!paying) {
				setResult(RESULT_CANCELED);
				finish();
			}
			return;
		}
		paying = true;
		pendingResult = null;
		Intent i = getIntent();
		final String orderInfo = "out_trade_no=\"" + i.getStringExtra("order_sn") + "\"&subject=\"" + i.getStringExtra("order_name")
				+ "\"&body=\"" + i.getStringExtra("order_detail") + "\"&total_fee=\"" + i.getStringExtra("pay_money") + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		// Alipay's cashier blocks until the user leaves it, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						paying = false;
						if (current != null) {
							current.payDone(result);
						} else {
							pendingResult = result;
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	private void payDone(String result) {
		if (PAID.equals(resultStatus(result))) {
			BaseFragmentActivity.showCustomToast(this, getString(R.string.oc_pay_success));
			setResult(RESULT_OK);
		} else {
			BaseFragmentActivity.showCustomToast(this, getString(R.string.oc_pay_fail));
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The resultStatus of Alipay's answer "resultStatus={9000};memo={...};result={...}". */
	static String resultStatus(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return null;
	}
}
