/*
 * Shows one reply with its sub-replies and posts a new sub-reply to the server. initData picks the
 * reply object, preferring the one the open post page holds when the ids match, and builds the
 * adapter on that object's list. send posts the text through NetApi, and on success a locally
 * built sub-reply is given to the adapter. The sending flag is shared between the click handler
 * and the network callback, so a second click is ignored while a post is waiting.
 */
package com.eltevio.dgc.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.util.EmojiFilter;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.bitmap.BitmapUtils;
import com.selnotia.NetApi;

import org.json.JSONObject;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostReplyInfo;
import selnotia.lbbs.LbbsPostSubReplyInfo;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.LbbsSubReplyAdapter;
import selnotia.util.TimeTool;

import java.util.ArrayList;

/**
 * A reply (extra lbbs_posted_reply) with all its sub-replies; adds one (post_sub_reply_url), and
 * LbbsSubReplyAdapter deletes one's own. The sub-replies are the list of the reply that the post
 * page holds (its postReplyInfo), so the page shows the change; result 90 asks it to redraw.
 */
public class SubReplyActivity extends BaseFragmentActivity {

	/**
	 * Result code set after a successful sub-reply, so the caller can tell that the list changed.
	 */
	public static final int RESULT_SUB_REPLIED = 90;

	private LbbsPostReplyInfo info;
	private LbbsSubReplyAdapter adapter;
	private EditText editText;
	private NetApi netApi;
	/**
	 * True from the moment a post is sent until processResult runs; send returns at once while it
	 * is set.
	 */
	private boolean sending;

	@Override
	protected void setContentView() {
		setContentView(R.layout.sub_reply_layout);
	}

	@Override
	protected void initViews() {
		((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.oc_sub_reply_title));
		editText = (EditText) findViewById(R.id.sub_reply_edit);
		findViewById(R.id.sub_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emoji are stripped and then the text is trimmed, so input of only spaces or
				// emoji reaches send as empty and is refused there.
				send(EmojiFilter.filterEmoji(editText.getText().toString()).trim());
			}
		});
		netApi = new NetApi(this);
	}

	@Override
	protected void initData() {
		info = (LbbsPostReplyInfo) getIntent().getSerializableExtra("lbbs_posted_reply");
		LbbsPostViewActivity page = LbbsPostViewActivity.lbbsPostViewActivity;
		// The reply_id check keeps another reply's list from being used when the post page holds a
		// different reply.
		if (page != null && page.postReplyInfo != null && page.postReplyInfo.reply_id.equals(info.reply_id)) {
			info = page.postReplyInfo;
		}
		// A reply without sub-replies can arrive with a null list; an empty one is made so the
		// adapter has a list to work on.
		if (info.list == null) info.list = new ArrayList<LbbsPostSubReplyInfo>();

		((TextView) findViewById(R.id.name)).setText("" + info.user_name);
		((TextView) findViewById(R.id.time)).setText(TimeTool.getFriedlyTimeStr2(info.reply_time * 1000L));
		((TextView) findViewById(R.id.content)).setText("" + info.content);
		// A null tx_id or "0" loads nothing, leaving whatever the layout shows in the avatar view.
		if (info.tx_id != null && !info.tx_id.equals("0")) {
			new BitmapUtils(this).display((ImageView) findViewById(R.id.touxiang),
					UrlApi.getImgUrl(this, R.string.comm_cut_img_url, info.tx_id));
		}
		adapter = new LbbsSubReplyAdapter(this, info.list);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	void send(final String content) {
		// Drops a click while an earlier post is still waiting for its answer.
		if (sending) return;
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, getString(R.string.oc_posts_details_replay_input_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the request goes out, so even a fast double click sends only once.
		sending = true;
		final SharedPrefUtils sp = SharedPrefUtils.getInstance();
		netApi.setListener(new NetApi.NetApiListener() {
			@Override
			public void preLoad() {
			}

			@Override
			public boolean processResult(JSONObject json) {
				// Cleared first, so that every outcome below, including a parse error, lets the
				// user send again.
				sending = false;
				try {
					if (json != null && json.getBoolean("ret")) {
						LbbsPostSubReplyInfo sub = new LbbsPostSubReplyInfo();
						sub.sub_id = json.getString("sub_id");
						sub.reply_id = info.reply_id;
						sub.content = content;
						// The answer carries no time, so the row uses the device clock in seconds,
						// the same unit as reply_time.
						sub.reply_time = System.currentTimeMillis() / 1000;
						sub.uid = sp.getsUdid();
						sub.user_name = sp.getUserName();
						sub.tx_id = sp.getUserImgId();
						sub.bManage = true;
						adapter.addData(sub);
						adapter.notifyDataSetChanged();
						editText.setText("");
						// Set on every success, so one sent sub-reply is enough for the caller to
						// learn of the change.
						setResult(RESULT_SUB_REPLIED);
						Toast.makeText(SubReplyActivity.this, getString(R.string.oc_me_comm_success), Toast.LENGTH_SHORT).show();
					} else {
						// The server's msg is appended to the failure text when there is an
						// answer; a null answer appends nothing.
						Toast.makeText(SubReplyActivity.this, getString(R.string.oc_posts_details_replay_fail)
								+ (json == null ? "" : json.optString("msg")), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(SubReplyActivity.this, getString(R.string.oc_json_error), Toast.LENGTH_SHORT).show();
				}
				return true;
			}

			@Override
			public boolean updateUi(JSONObject json) {
				return true;
			}
		});
		// Sends the reply id, the text, the session ids and the stored location; uid and s_udid
		// both carry getsUdid().
		netApi.postApi(R.string.post_sub_reply_url, new Object[]{"reply_id", info.reply_id, "content", content,
				"uid", sp.getsUdid(), "s_id", sp.getsId(), "s_udid", sp.getsUdid(),
				"gps_lng", sp.getLongitude(), "gps_lat", sp.getLatitude(), "addr", sp.getAddress()});
	}
}
