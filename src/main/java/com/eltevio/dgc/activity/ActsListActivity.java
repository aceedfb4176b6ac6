/*
 * Lists the posts a user collected, ten at a time, in an XListView. initViews picks the user (the
 * to_uid extra, else the logged-in user) and wires up the list, and initData asks for the first
 * page. Pull to refresh sets pno back to 0 and load more raises it. Each answer either replaces
 * the rows (page 0) or appends them, and a failed request takes pno back so the same page is asked
 * for again.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.ActsListAdapter;
import com.eltevio.dgc.entity.ActsInfo;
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
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏: the posts the user "to_uid" collected, newest first; a row opens its post, its button
 * drops it (ActsListAdapter).
 */
public class ActsListActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

	/**
	 * Rows per request; it is also the end-of-list test, since a page shorter than this is taken
	 * as the last one.
	 */
	private final int PAGE_LEN = 10;
	/**
	 * Zero-based page number; a request starts at pno * PAGE_LEN, so pno 2 asks from row 20.
	 */
	private int pno = 0;
	private String uid;
	private XListView listView;
	private List<ActsInfo> acts = new ArrayList<ActsInfo>();
	private ActsListAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_main_layout);
	}

	@Override
	protected void initViews() {
		uid = getIntent().getStringExtra("to_uid");
		if (uid == null) {
			uid = SharedPrefUtils.getInstance().getsUdid();
		}
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(R.string.oc_acts_title));
		listView = (XListView) findViewById(R.id.x_list_view);
		titleLayout.setDoubleClickListener(listView);
		adapter = new ActsListAdapter(this, acts);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load more stays off until a page comes back full.
		listView.setPullLoadEnable(false);
		listView.setDataError(getString(R.string.oc_x_list_view_loading));
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header and footer give null.
				ActsInfo info = (ActsInfo) parent.getAdapter().getItem(position);
				if (info != null) {
					Intent intent = new Intent(ActsListActivity.this, LbbsPostViewActivity.class);
					intent.putExtra("page", "acts_page");
					intent.putExtra("acts_info", info);
					intent.putExtra("post_id", info.getPost_id());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		requestData();
	}

	private void requestData() {
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", uid, "s_id", SharedPrefUtils.getInstance().getsId(), "s_udid",
				SharedPrefUtils.getInstance().getsUdid(), "begin", pno * PAGE_LEN, "plen", PAGE_LEN);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, R.string.bbs_get_acts_url), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.stopRefresh();
						listView.stopLoadMore();
						List<ActsInfo> page;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// getBoolean throws when ret is missing, which lands in the catch
							// below as a JSON error; a false ret undoes the page step so the next
							// load more asks for the same page again.
							if (!json.getBoolean("ret")) {
								if (pno > 0) pno--;
								listView.setDataError(json.optString("msg"), false);
								return;
							}
							page = new Gson().fromJson(json.getJSONArray("list").toString(), new TypeToken<List<ActsInfo>>() {
							}.getType());
						} catch (Exception e) {
							listView.setDataError(getString(R.string.oc_json_error), false);
							return;
						}
						// Page 0 is a refresh, so the old rows are dropped; later pages are added
						// after them.
						if (pno == 0) {
							acts.clear();
						}
						acts.addAll(page);
						adapter.notifyDataSetChanged();
						// Fewer than PAGE_LEN rows means the last page: an empty list shows the
						// no-collections hint, otherwise an empty message; a full page of 10 turns
						// load more on.
						if (page.size() < PAGE_LEN) {
							listView.setDataError(acts.isEmpty() ? getString(R.string.oc_acts_no_hint) : "", false);
						} else {
							listView.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						// The failed page is not counted, so pno again names the last page that
						// was shown.
						if (pno > 0) pno--;
						listView.stopErrorRefresh();
						listView.setDataError(msg + "");
					}
				});
	}

	@Override
	public void onRefresh() {
		pno = 0;
		requestData();
	}

	@Override
	public void onLoadMore() {
		pno++;
		requestData();
	}
}
