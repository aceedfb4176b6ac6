/*
 * initViews sets up the screen, and then initData issues the first load. requestMsgs is the only
 * loader: it posts the adapter's current count as begin with a page length of 20 and appends what
 * comes back, so the adapter's size acts as the paging cursor. Sending, pull-up and pull-down all
 * end in requestMsgs. The isLoading flag allows one load at a time. A pull-down swaps in an empty
 * adapter so that begin restarts at 0.
 */
package com.eltevio.dgc.fragment.chat;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.FriendMsgInfo;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.widget.AudioRecordLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * 私信: the messages with one user ("uid", "name", "tx_id"), oldest first, and sending text or a
 * recording. Each request asks for the messages after the ones shown, so a sent message and the
 * answers that came meanwhile are appended; pulling down reloads them all.
 */
public class FriendMsgActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

	/**
	 * Sent as plen. A reply with 20 items keeps pull-up loading on, while a reply with, say, 7
	 * turns it off.
	 */
	private final int PAGE_LEN = 20;
	/**
	 * toUid comes from the Intent's uid extra and is sent as to_uid on every request. name is used
	 * only to title the screen.
	 */
	private String toUid, name;
	private XListView listView;
	/**
	 * Replaced by a new empty adapter on pull-down, so its count is always the offset of the next
	 * load.
	 */
	private ListAdapter adapter;
	private EditText msgEdit;
	/**
	 * True from when a load is sent until its reply or failure arrives. Two overlapping loads
	 * would send the same begin and append the same messages twice.
	 */
	private boolean isLoading = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_friend_msg);
	}

	@Override
	protected void initViews() {
		toUid = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		// Falls back to a fixed title when no name extra was passed.
		titleLayout.setTitleText(name != null ? name : getString(R.string.oc_friend_personal_letter));
		listView = (XListView) findViewById(R.id.x_list_view);
		titleLayout.setDoubleClickListener(listView);
		// Starts with null data, so the first load asks from begin 0.
		adapter = new ListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Pull-up loading stays off until a reply fills a whole page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		msgEdit = (EditText) findViewById(R.id.msg_edit);
		findViewById(R.id.msg_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = msgEdit.getText().toString().trim();
				// The text is trimmed first, so input made only of whitespace counts as empty and
				// is not sent.
				if (text.length() == 0) {
					showCustomToast(getString(R.string.oc_msg_empty));
					return;
				}
				// Text goes with kind "text", xid "0" and length 0, since there is no recording
				// attached.
				sendMsg(text, "text", "0", 0);
			}
		});

		AudioRecordLayout audioRecord = (AudioRecordLayout) findViewById(R.id.audio_record);
		// Uses the stored udid, the same value that every request sends as uid.
		audioRecord.setInitInfo(SharedPrefUtils.getInstance().getsUdid(), "msg", null);
		audioRecord.setListener(new AudioRecordLayout.AudioRecordLayoutListener() {
			@Override
			public void onPreRecord() {
			}

			@Override
			public boolean onRecordCompleted(boolean bFlag, String msg, long len, String path) {
				// false lets the layout upload the recording; onAudioSended then has its id.
				return !bFlag;
			}

			@Override
			public void onAudioSended(boolean bFlag, String msg, String audioId, long audioLen) {
				// Only a successful upload is sent; a failed one is dropped without any message to
				// the user.
				if (bFlag) {
					// A recording goes with empty text, kind "audio", the uploaded id and its
					// length.
					sendMsg("", "audio", audioId, audioLen);
				}
			}
		});
	}

	@Override
	protected void initData() {
		requestMsgs();
	}

	/** Asks for the messages after the adapter's. */
	private void requestMsgs() {
		// The load already in flight wins, and this call only stops the pull-up indicator it may
		// have started.
		if (isLoading) {
			listView.stopLoadMore();
			return;
		}
		isLoading = true;
		WRequestParams params = new WRequestParams();
		// begin is the number of messages already shown, so with 20 shown the request asks from
		// 20. uid and s_udid both carry the stored udid.
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id", SharedPrefUtils.getInstance().getsId(),
				"s_udid", SharedPrefUtils.getInstance().getsUdid(), "to_uid", toUid, "begin", adapter.getCount(), "plen", PAGE_LEN);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.sns_get_msgs), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before anything else, so every exit below, including the error
						// returns, lets the next load run.
						isLoading = false;
						listView.stopRefresh();
						listView.stopLoadMore();
						List<FriendMsgInfo> msgs;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// When ret is false the list keeps what it showed, and the server's
							// msg is shown as the list's error.
							if (!json.getBoolean("ret")) {
								listView.setDataError(json.optString("msg"));
								return;
							}
							// Any parse failure, including a missing "list" array, lands in the
							// catch and shows a JSON error toast.
							msgs = new Gson().fromJson(json.getJSONArray("list").toString(), new TypeToken<List<FriendMsgInfo>>() {
							}.getType());
						} catch (Exception e) {
							showCustomToast(getString(R.string.oc_json_error));
							return;
						}
						// Appended after the existing messages, because the request began at the
						// current count.
						adapter.addMsgInfos(msgs);
						adapter.notifyDataSetChanged();
						// Selects past the last position, which moves the list to its end where
						// the newest messages arrive.
						listView.setSelection(adapter.getCount());
						// A full page may have more after it; a short one is the end for now.
						listView.setPullLoadEnable(msgs.size() >= PAGE_LEN);
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						// Reset here as well; otherwise one failed request would block every later
						// load.
						isLoading = false;
						listView.stopErrorRefresh();
						// The + "" turns a null msg into the text "null" instead of passing null.
						listView.setDataError(msg + "");
					}
				});
	}

	/** Sends text, or a recording by its uploaded id and length in ms; then shows what is new. */
	private void sendMsg(String msg, String xkind, String xid, long xlen) {
		// Sends the same uid, s_id, s_udid and to_uid as requestMsgs, plus the message text, kind,
		// id and length.
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id", SharedPrefUtils.getInstance().getsId(),
				"s_udid", SharedPrefUtils.getInstance().getsUdid(), "to_uid", toUid, "msg", msg, "xkind", xkind, "xid", xid,
				"xlen", xlen);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.sns_send_msg), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A body that cannot be parsed throws here. An empty body gives a null
							// result, which throws at isRet. Both end in the JSON error toast.
							ResultApi result = new Gson().fromJson(responseInfo.result, ResultApi.class);
							if (result.isRet()) {
								// The box is cleared only after success, so the text stays for
								// another try when sending fails.
								msgEdit.setText("");
								// If a load is already running, this call returns at once, and the
								// sent message appears only with the next load.
								requestMsgs();
							} else {
								// A null msg shows as "null".
								showCustomToast(result.getMsg() + "");
							}
						} catch (Exception e) {
							showCustomToast(getString(R.string.oc_json_error));
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						// The input is kept, so the user can send the same text again.
						showCustomToast(msg + "");
					}
				});
	}

	@Override
	public void onRefresh() {
		// A running load is left alone, and only the pull-down indicator is stopped.
		if (isLoading) {
			listView.stopRefresh();
			return;
		}
		// A new empty adapter makes begin 0, so the whole conversation is reloaded instead of
		// being appended to the old list.
		adapter = new ListAdapter(this, null);
		listView.setAdapter(adapter);
		requestMsgs();
	}

	@Override
	public void onLoadMore() {
		// Continues from the adapter's count through the same path as every other load.
		requestMsgs();
	}
}
