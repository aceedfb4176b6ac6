/*
 * Shows a paged list of nearby users and opens a user's personal page when a row is tapped.
 * initData loads the first page, a pull-down refresh restarts at page 0, and a pull-up load
 * advances pno; each path calls requestData, whose callback replaces or appends adapter rows. pno
 * and isRefresh are shared between the gesture handlers and the callbacks, so a failed load-more
 * steps pno back only if no newer gesture has moved it since.
 */
package com.eltevio.dgc.fragment.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.NearUsersAdapter;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.entity.api.NearUsersApi;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;

/**
 * 附近用户
 */
public class NearUsersFragment extends BaseListFragment implements
		XListView.IXListViewListener {
	private XListView xListView;
	private NearUsersAdapter adapter;
	/**
	 * Copied when a request is sent, so each response replaces or appends according to the
	 * call that sent it.
	 */
	private boolean isRefresh = true;
	/**
	 * Rows per request; it also sets the begin offset and the short-page check that ends paging.
	 */
	private final int PAGE_LEN = 10;
	/**
	 * Zero-based page index; it is advanced before a load-more request is sent and stepped back if
	 * that request fails.
	 */
	int pno = 0;

	@Override
	public View initContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.posts_collection, container, false);
	}

	@Override
	public void initView(View viewContent) {
		xListView = (XListView) viewContent.findViewById(R.id.posts_collection_lv);
		xListView.setPullRefreshEnable(true);
		xListView.setDataError(getString(R.string.oc_x_list_view_loading));
		xListView.setXListViewListener(this);

		adapter = new NearUsersAdapter(getActivity());
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item is read through the parent's adapter because position counts header
				// rows, and a header row yields null, which the check below skips.
				NearUser nearUser = (NearUser) ((Adapter) parent.getAdapter()).getItem(position);
				if (nearUser != null) {
					Intent intent = new Intent();
					intent.setClass(getmContext(), PersonalMainActivity.class);
					intent.putExtra("user_id", nearUser.getUid());
					intent.putExtra("user", nearUser);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initData() {
		requestData(true);
	}

	/**
	 * isExecCache is true only for the first load from initData; both pull gestures pass false.
	 */
	private void requestData(boolean isExecCache) {
		final String url = UrlApi.getUrl(getActivity(), R.string.nearby_users);
		final boolean refresh = isRefresh;
		// Snapshot of the page this request asks for, compared with pno when the response arrives.
		final int page = pno;
		OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Gson gson = new Gson();
				NearUsersApi nearPostsCollectionApi;
				LogUtils.e("near users data" + responseInfo.result);
				try {
					nearPostsCollectionApi = gson.fromJson((String) responseInfo.result, NearUsersApi.class);
				} catch (Exception e) {
					NearUsersFragment.this.showCustomToast("near users:"+getString(R.string.oc_json_error));
					xListView.stopErrorRefresh();
					xListView.setPullLoadEnable(true);
					return;
				}
				xListView.setPullLoadEnable(true);
				if (nearPostsCollectionApi.isRet()) {
					if (refresh) {
						xListView.stopRefresh();
						adapter.clearData(nearPostsCollectionApi.getList());
					} else {
						xListView.stopLoadMore();
						adapter.addData(nearPostsCollectionApi.getList());
					}
				} else {
					// Rollback only for a load-more whose page is still current: after loading
					// page 1 fails with pno still 1, pno returns to 0, but if a refresh has reset
					// pno to 0 meanwhile it is left alone.
					if (!refresh && pno == page) pno--;
					xListView.stopErrorRefresh();
				}

				// A page shorter than PAGE_LEN (say 7 of 10), or the not_have flag, means no
				// further page is expected, so the view is switched to its end state.
				if (nearPostsCollectionApi.isNot_have()
						|| (nearPostsCollectionApi.getList() != null && nearPostsCollectionApi.getList().size() < PAGE_LEN)) {
					xListView.setDataError("",true);
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				if (!refresh && pno == page) pno--;
				xListView.stopErrorRefresh();
				xListView.setPullLoadEnable(true);
				xListView.setDataError(msg+"");
			}
		});
		ocHttp.setCacheOnOff(getActivity(), isExecCache, isRefresh);
		// begin is an item offset, not a page number: pno 2 gives begin 20 with plen 10.
		ocHttp.send(url, true, "uid", SharedPrefUtils.getInstance().getsUdid(), "app_kind", getString(R.string.ibg_kind)
				, "begin", PAGE_LEN * pno, "plen", PAGE_LEN);
	}

	@Override
	public ListView getListView() {
		return xListView;
	}

	@Override
	public void onRefresh() {
		pno = 0;
		isRefresh = true;
		// Load-more stays off until a response re-enables it, so a page append cannot run during a
		// refresh.
		xListView.setPullLoadEnable(false);
		requestData(false);
	}

	@Override
	public void onLoadMore() {
		pno++;
		isRefresh = false;
		requestData(false);
	}
}
