/*
 * Sends an edited post subject and content to the server and hands the edits back to the caller.
 * initData copies the post id, uid, audio id and length and the old texts from the launching
 * intent. The title's right button calls send, which checks the texts and posts everything with
 * session values from SharedPrefUtils. On a true "ret" it returns RESULT_EDITED with the new texts
 * and the unchanged audio values. The sending flag lets only one request run at a time.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

import org.json.JSONObject;

import selnotia.ixoshop.R;

/**
 * Edits one's own post: its subject and content (pictures stay as their [img:id] tags, the audio
 * as it was). On the server's yes it returns result 89 with subject, content, xid and xlen.
 */
public class EditPostActivity extends BaseFragmentActivity {

	/**
	 * The caller matches this result code; it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_EDITED = 89;

	private EditText subjectEdit, contentEdit;
	private String post_id, uid, audio_id;
	private long audio_len;
	/**
	 * Set to true when a request starts and cleared in both callbacks, so repeated taps while one
	 * is pending send nothing.
	 */
	private boolean sending;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_edit_post_layout);
	}

	@Override
	protected void initViews() {
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_edit_posts_title));
		titleLayout.getRightBtn().setText(getString(R.string.oc_edit_posts_done));
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		subjectEdit = (EditText) findViewById(R.id.edit_post_subject);
		contentEdit = (EditText) findViewById(R.id.edit_post_content);
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		post_id = i.getStringExtra("post_id");
		uid = i.getStringExtra("uid");
		audio_id = i.getStringExtra("audio_id");
		// A missing "audio_len" extra gives 0; missing string extras give null.
		audio_len = i.getLongExtra("audio_len", 0);
		subjectEdit.setText(i.getStringExtra("subject"));
		contentEdit.setText(i.getStringExtra("content"));
	}

	void send() {
		final String subject = subjectEdit.getText().toString().trim();
		final String content = contentEdit.getText().toString().trim();
		// The texts are trimmed first, so a subject of only spaces becomes "" and is refused with
		// a toast, with no request.
		if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(content)) {
			Toast.makeText(this, getString(R.string.oc_edit_posts_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// This check comes after the empty-field check, so the empty-field toast still shows while
		// a send is pending.
		if (sending) return;
		sending = true;
		String udid = SharedPrefUtils.getInstance().getsUdid();
		WRequestParams params = new WRequestParams();
		// The audio id and length go back exactly as received, which keeps the audio unchanged.
		params.addBodyParameter("post_id", post_id, "subject", subject, "content", content, "uid", uid,
				"xid", audio_id, "xlen", audio_len, "s_id", SharedPrefUtils.getInstance().getsId(), "s_udid", udid);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.edit_post_plus_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so every outcome, including a parse error,
						// allows another try.
						sending = false;
						String msg = "";
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getBoolean throws if "ret" is missing or not a boolean; the catch
							// then shows the JSON error text.
							if (json.getBoolean("ret")) {
								Intent data = new Intent();
								data.putExtra("subject", subject);
								data.putExtra("content", content);
								data.putExtra("xid", audio_id);
								data.putExtra("xlen", audio_len);
								setResult(RESULT_EDITED, data);
								finish();
								return;
							}
							// When "ret" is false, the server's "msg" is added to the failure
							// text; optString gives "" if it is absent.
							msg = json.optString("msg");
						} catch (Exception e) {
							msg = getString(R.string.oc_json_error);
						}
						Toast.makeText(EditPostActivity.this, getString(R.string.oc_edit_posts_fail) + msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(WHttpException error, String msg) {
						sending = false;
						Toast.makeText(EditPostActivity.this, getString(R.string.oc_edit_posts_fail) + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
