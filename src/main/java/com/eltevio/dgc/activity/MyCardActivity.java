/*
 * Loads and saves the current user's card as eight text fields. keys and fieldIds are parallel
 * arrays: index i pairs a server key with an EditText. initData and saveCard both walk them by
 * index, so the two arrays must keep the same length and order. initData posts the udid and fills
 * the fields from a true "ret" answer. saveCard posts the udid with each trimmed field, shows the
 * server's message and closes on success.
 */
package com.eltevio.dgc.activity;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;

import selnotia.ixoshop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的名片: friends see it in the address book; a friend request needs it.
 */
public class MyCardActivity extends BaseFragmentActivity {

	/** The card's keys on the server, in the order of fieldIds. */
	private final String[] keys = { "name", "nick", "phone", "short_num", "email", "qq", "home_addr", "desc" };
	/**
	 * fields is sized by keys.length, so if this array were longer, initViews would run past the
	 * end of fields.
	 */
	private final int[] fieldIds = { R.id.card_name, R.id.card_nick, R.id.card_phone, R.id.card_short_num,
			R.id.card_email, R.id.card_qq, R.id.card_home_addr, R.id.card_desc };
	private EditText[] fields = new EditText[keys.length];

	@Override
	protected void setContentView() {
		setContentView(R.layout.my_card);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_my_card_title));
		for (int i = 0; i < fieldIds.length; i++) {
			fields[i] = (EditText) findViewById(fieldIds[i]);
		}
		findViewById(R.id.card_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCard();
			}
		});
	}

	@Override
	protected void initData() {
		WRequestParams params = new WRequestParams();
		// The card is fetched by the udid stored in SharedPrefUtils.
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid());
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.query_card_info_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// On a false "ret" nothing is shown and the fields stay empty.
							// optString turns a missing key into "" rather than null.
							if (json.getBoolean("ret")) {
								for (int i = 0; i < keys.length; i++) {
									fields[i].setText(json.optString(keys[i]));
								}
							}
						} catch (JSONException e) {
							// Thrown by a body that is not JSON, or by a missing or non-boolean
							// "ret".
							showCustomToast(getString(R.string.oc_json_error));
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						showCustomToast(msg + "");
					}
				});
	}

	private void saveCard() {
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid());
		for (int i = 0; i < keys.length; i++) {
			// Each value is trimmed; empty fields are still sent, as "", not left out.
			params.addBodyParameter(keys[i], fields[i].getText().toString().trim());
		}
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.save_card_info_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ResultApi result = new Gson().fromJson(responseInfo.result, ResultApi.class);
							showCustomToast(result.getMsg() + "");
							// On failure the screen stays open with the user's input, so the save
							// can be retried.
							if (result.isRet()) {
								finish();
							}
						} catch (Exception e) {
							// This broad catch also covers a null result, which Gson returns for
							// an empty body.
							showCustomToast(getString(R.string.oc_json_error));
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						showCustomToast(msg + "");
					}
				});
	}
}
