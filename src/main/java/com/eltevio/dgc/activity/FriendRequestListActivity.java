/*
 * Shows the signed-in user's pending friend requests in a pull-to-refresh list and lets each one
 * be accepted or refused. onCreate reads the user id and session id from shared preferences, then
 * initWidget wires the list and starts the first page load. dataRequset appends parsed requests to
 * friendReqInfos and posts message 1, so handlerUI rebuilds the adapter over that list. rsqRequset
 * answers one request, removes it from the same list and posts message 2 to redraw the rows. begin
 * is the shared page counter: refresh resets it and each full page advances it.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.FriendReqAdapter;
import com.eltevio.dgc.entity.FriendReqInfo;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求列表。
 * 
 */
public class FriendRequestListActivity extends Activity {

	private String uid;
	private String sessionId;
	private String phone;
	OCHttpUtils httpUtils;
	/**
	 * Page counter, not a row offset. Requests send begin * 20 as the offset, and begin grows by
	 * one only when a response reports a full page.
	 */
	private int begin = 0;
	/**
	 * Expected page size. A response whose size is at least this value keeps load-more enabled.
	 */
	private int len = 20;

	private OCTitleLayout titleLayout;
	/**
	 * Backing list shared by the adapter and both response handlers. Null means the next
	 * successful load starts a fresh list.
	 */
	private List<FriendReqInfo> friendReqInfos;
	private FriendReqAdapter adapter;
	private RelativeLayout loadingStatus;
	private ProgressBar bar;
	private TextView barView;
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_friend_req_list);

		httpUtils = new OCHttpUtils();

		uid = SharedPrefUtils.getInstance().getsUdid();
		sessionId = SharedPrefUtils.getInstance().getsId();
		phone = SharedPrefUtils.getInstance().getPhoneNum();

		initWidget();

	}

	private void initWidget() {

		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_friend_request_list_title));

		loadingStatus = (RelativeLayout) findViewById(R.id.loading_data);// 数据加载状态
		loadingStatus.setVisibility(View.VISIBLE);
		bar = (ProgressBar) findViewById(R.id.loading_pro);
		barView = (TextView) findViewById(R.id.loading_info);
		listView = (XListView) findViewById(R.id.x_list_view);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The item is read through the view's adapter, which maps the click position to
				// the request shown at that row.
				final FriendReqInfo info = (FriendReqInfo) parent.getAdapter().getItem(position);
				if (info == null) {
					return;
				}
				Log.e("position", position + "  " + info.getUid() + "  " + info.getUser_name());
				AlertDialog.Builder builder = new AlertDialog.Builder(FriendRequestListActivity.this);
				// flag 1 selects the net-friend confirmation wording, and any other value uses the
				// plain friend wording.
				builder.setMessage(info.getUser_name() + (info.getFlag() == 1 ? getString(R.string.oc_friend_request_net_friend_ensure) : getString(R.string.oc_friend_request_friend_ensure)));

				builder.setTitle(getResources().getString(R.string.oc_hint_text));
				builder.setPositiveButton(getResources().getString(R.string.oc_friend_list_ensure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// check 1 accepts the request; the neutral button below sends 2 to refuse
						// it.
						rsqRequset(1, info.getMf_id(), position);
					}
				});

				builder.setNeutralButton(getResources().getString(R.string.oc_friend_list_refuse), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rsqRequset(2, info.getMf_id(), position);
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.oc_friend_list_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 0 and drops the old list so the response does not
				// append to stale rows. Load-more keeps both and asks for page begin.
				begin = 0;
				friendReqInfos = null;
				dataRequset();
			}

			@Override
			public void onLoadMore() {
				dataRequset();
			}

		});

		dataRequset();

	}

	private void dataRequset() {

		String url = UrlApi.getUrl(this, R.string.get_mkf_reqs);
		WRequestParams params = new WRequestParams();
		// The offset is begin * 20 while the length is fixed at 20. For example, after two full
		// pages begin is 2, so rows 40 to 59 are requested. uid is sent both as the user id and as
		// s_udid.
		params.addBodyParameter("uid", uid, "s_id", sessionId, "s_udid", uid, "begin", begin * 20, "len", 20);

		httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(WHttpException exception, String msg) {
				Log.e("好友请求列表失败", "好友请求列表失败，原因：" + msg);
				listView.stopRefresh();
				bar.setVisibility(View.GONE);
				barView.setText(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("好友请求列表是否成功？？？", responseInfo.result + "");

				try {
					JSONObject mJsonObject = new JSONObject(responseInfo.result);
					// getBoolean throws JSONException when ret is absent, which jumps to the catch
					// without touching the UI.
					if (mJsonObject == null || !mJsonObject.getBoolean("ret")) {
						// 没数据
						bar.setVisibility(View.GONE);
						// The server message replaces the loading text and load-more is turned
						// off, while the loading view stays visible.
						barView.setText(mJsonObject.getString("msg") != null ? (mJsonObject.getString("msg") + "") : "");
						listView.setPullLoadEnable(false);

					} else {

						loadingStatus.setVisibility(View.GONE);
						// size is the server's count for this page. It is compared against len to
						// decide whether more pages exist.
						int page_size = mJsonObject.getInt("size");
						JSONArray jsonArray = mJsonObject.getJSONArray("list");

						if (friendReqInfos == null) {
							friendReqInfos = new ArrayList<FriendReqInfo>();
						}

						// This flag lets begin advance at most once per response, even though the
						// check sits inside the item loop. An empty list never advances it.
						boolean isHasNext = true;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject business = jsonArray.getJSONObject(i);
							FriendReqInfo friendReqInfo = new FriendReqInfo();
							friendReqInfo.setFlag(business.getInt("flag"));
							friendReqInfo.setMf_id(business.getString("mf_id"));
							friendReqInfo.setTime(business.getLong("time"));
							friendReqInfo.setTx_id(business.getString("tx_id"));
							friendReqInfo.setUid(business.getString("uid"));
							friendReqInfo.setUser_name(business.getString("user_name"));

							// With len 20, a size of 20 advances begin to the next page and
							// re-enables load-more. A size of 12 disables load-more, so no further
							// page is requested.
							if (isHasNext && len <= page_size) {
								begin++;
								isHasNext = false;
								// Switching load-more off and then on resets the footer so it can
								// trigger another load.
								listView.setPullLoadEnable(false);
								listView.setPullLoadEnable(true);
							} else if (len > page_size) {
								listView.setPullLoadEnable(false);
							}
							friendReqInfos.add(friendReqInfo);
						}
					}
					// Message 1 is also sent on the no-data branch, so the adapter is rebuilt over
					// whatever list exists at that point.
					handlerUI.sendMessage(handlerUI.obtainMessage(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * check is 1 or 2, coming from the dialog buttons. removeItem is the clicked list position.
	 */
	private void rsqRequset(final int check, String mf_id, final int removeItem) {

		String url = UrlApi.getUrl(this, R.string.rsp_mkf_req);
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", uid, "s_id", sessionId, "s_udid", uid, "mf_id", mf_id, "check", check);

		httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(WHttpException exception, String msg) {
				Log.e("处理好友请求失败", "处理好友请求失败，原因：" + msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("处理好友请求是否成功？？？", responseInfo.result + "");

				try {
					JSONObject mJsonObject = new JSONObject(responseInfo.result);
					if (mJsonObject != null && mJsonObject.getBoolean("ret")) {
						// The click position is one ahead of the list index, so a click on
						// position 1 removes element 0. The friend-request count stored in shared
						// preferences is lowered by one to match.
						friendReqInfos.remove(removeItem - 1);
						SharedPrefUtils.getInstance().putFreqCnt(SharedPrefUtils.getInstance().getFreqCnt() - 1);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// have_no_card is read even after a success. When it is true, the user is
					// offered the card screen instead of the message-2 redraw. A missing key
					// throws into the catch.
					if (mJsonObject != null && mJsonObject.getBoolean("have_no_card")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FriendRequestListActivity.this);
						builder.setMessage(getResources().getString(R.string.oc_add_friend_need_set_card));

						builder.setTitle(getResources().getString(R.string.oc_hint_text));
						builder.setPositiveButton(getResources().getString(R.string.oc_add_friend_set_card), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(FriendRequestListActivity.this, MyCardActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(getString(R.string.oc_add_friend_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						handlerUI.sendMessage(handlerUI.obtainMessage(2));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.stopRefresh();
				adapter = null;
				// Building a new adapter on every load lets it follow a list that refresh may have
				// replaced with a new instance.
				adapter = new FriendReqAdapter(FriendRequestListActivity.this, friendReqInfos);
				listView.setAdapter(adapter);
				break;
			case 2:
				// Only the rows change here; the list object is the same one the adapter already
				// holds.
				adapter.notifyDataSetChanged();
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}

}
