/*
 * Lists a user's posts in pages of ten, with pull to refresh and loading more at the bottom. The
 * page number pno is shared by onRefresh, onLoadMore and the request callback: the listeners
 * change it before calling requestData, and the callback either adds the page to items or, on
 * failure, steps pno back so the next load asks for the same page again. The three protected
 * getters supply the request, the title and the empty hint, so a subclass can override them and
 * reuse the screen.
 */
package com.eltevio.dgc.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.LastPostsAdapter;
import com.eltevio.dgc.entity.LastPosts;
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

import org.json.JSONObject;

/**
 * 我的话题: the posts of the user "to_uid" (the me page passes the user's own id), newest first;
 * a row opens its post.
 */
public class TopicsActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

	/**
	 * Rows per request; a page shorter than this ends the list.
	 */
	private final int PAGE_LEN = 10;
	/**
	 * Zero-based page index; the request's begin is pno * PAGE_LEN, so page 2 starts at row 20.
	 */
	private int pno = 0;
	private String uid;
	private XListView listView;
	private List<LastPosts> items = new ArrayList<LastPosts>();
	private LastPostsAdapter adapter;

	/** The request that lists the items. */
	protected int getUrlId() {
		return R.string.user_posts_url;
	}

	protected int getTitleId() {
		return R.string.oc_topics_title;
	}

	/** Shown when the user has no items. */
	protected int getNoneHintId() {
		return R.string.oc_topics_no_hint;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_main_layout);
	}

	@Override
	protected void initViews() {
		uid = getIntent().getStringExtra("to_uid");
		// Without to_uid the screen shows the signed-in user's own posts.
		if (uid == null) {
			uid = SharedPrefUtils.getInstance().getsUdid();
		}
		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getString(getTitleId()));
		listView = (XListView) findViewById(R.id.x_list_view);
		titleLayout.setDoubleClickListener(listView);
		adapter = new LastPostsAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Loading more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setDataError(getString(R.string.oc_x_list_view_loading));
		listView.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		requestData();
	}

	private void requestData() {
		WRequestParams params = new WRequestParams();
		// begin is the row offset and plen the page size, both derived from pno.
		params.addBodyParameter("uid", uid, "s_id", SharedPrefUtils.getInstance().getsId(), "s_udid",
				SharedPrefUtils.getInstance().getsUdid(), "begin", pno * PAGE_LEN, "plen", PAGE_LEN);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, UrlApi.getUrl(this, getUrlId()), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both spinners are stopped whatever the answer, since either a refresh or
						// a load-more may be waiting on it.
						listView.stopRefresh();
						listView.stopLoadMore();
						List<LastPosts> page;
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (!json.getBoolean("ret")) {
								// A refused later page is taken back, so the next load-more asks
								// for it again; page 0 stays at 0.
								if (pno > 0) {
									pno--;
								}
								listView.setDataError(json.optString("msg"), false);
								return;
							}
							page = new Gson().fromJson(json.getJSONArray("list").toString(), new TypeToken<List<LastPosts>>() {
							}.getType());
						} catch (Exception e) {
							listView.setDataError(getString(R.string.oc_json_error), false);
							return;
						}
						// Only the first page replaces the rows; later pages are appended.
						if (pno == 0) {
							items.clear();
						}
						items.addAll(page);
						adapter.notifyDataSetChanged();
						// A short page means no more pages: the footer shows the empty hint if
						// nothing has loaded, else blank. E.g. pages of 10 and then 3 rows end
						// after the second request.
						if (page.size() < PAGE_LEN) {
							listView.setDataError(items.isEmpty() ? getString(getNoneHintId()) : "", false);
						} else {
							listView.setPullLoadEnable(true);
						}
					}

					@Override
					public void onFailure(WHttpException e, String msg) {
						// The failed page is taken back, as in the refused case above.
						if (pno > 0) {
							pno--;
						}
						listView.stopErrorRefresh();
						// msg + "" shows a null message as "null".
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
