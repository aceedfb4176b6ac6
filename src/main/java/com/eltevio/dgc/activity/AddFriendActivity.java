/*
 * Sends a friend request for the user id typed in the field. Both buttons share makeFriend and
 * differ only in the flag they send. The answer is shown as a toast, except when the server says
 * the sender has no card, which opens a dialog that leads to MyCardActivity.
 */
package com.eltevio.dgc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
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
 * 添加好友: asks the user with the given id to be a friend (flag 0; both then see each other's
 * card) or a net friend (flag 1). The other user answers in FriendRequestListActivity.
 */
public class AddFriendActivity extends BaseFragmentActivity {

	private EditText uidText;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_add_friend);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_add_friend_title));
		uidText = (EditText) findViewById(R.id.add_friend_text);
		findViewById(R.id.add_friend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeFriend(0);
			}
		});
		findViewById(R.id.add_net_friend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeFriend(1);
			}
		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * flag is 0 for a friend and 1 for a net friend; the id is trimmed, so an entry of only spaces
	 * counts as empty and no request is sent.
	 */
	private void makeFriend(int flag) {
		String toUid = uidText.getText().toString().trim();
		if (toUid.length() == 0) {
			showCustomToast(getString(R.string.oc_add_friend_prompt));
			return;
		}
		WRequestParams params = new WRequestParams();
		// The caller's own id goes as both uid and s_udid, with the session id as s_id.
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id", SharedPrefUtils.getInstance().getsId(),
				"s_udid", SharedPrefUtils.getInstance().getsUdid(), "to_uid", toUid, "flag", flag);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.sns_make_friend_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Checked before ret, so a reply flagged have_no_card opens the dialog
							// whatever ret says.
							if (json.optBoolean("have_no_card")) {
								needCardDialog();
							} else if (json.getBoolean("ret")) {
								showCustomToast(getString(R.string.oc_add_friend_success));
								// The field is cleared only on success, so after a refusal the id
								// stays for another try.
								uidText.setText("");
							} else {
								showCustomToast(getString(R.string.oc_add_friend_fail) + json.optString("msg"));
							}
						} catch (JSONException e) {
							showCustomToast(getString(R.string.oc_json_error));
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						// Network errors get their own prefix, apart from a server refusal, which
						// uses the fail text and the server's msg.
						showCustomToast(getString(R.string.oc_add_friend_request_error) + msg);
					}
				});
	}

	/** A friend request needs my card: offers to set it. */
	private void needCardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.oc_hint_text));
		builder.setMessage(getString(R.string.oc_add_friend_need_set_card));
		builder.setPositiveButton(getString(R.string.oc_add_friend_set_card), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(AddFriendActivity.this, MyCardActivity.class));
			}
		});
		// A null listener makes the cancel button just close the dialog.
		builder.setNegativeButton(getString(R.string.oc_add_friend_cancel), null);
		builder.create().show();
	}
}
