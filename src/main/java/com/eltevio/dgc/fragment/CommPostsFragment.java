/*
 * Shows a paged list of posts for the kind_id taken from the fragment arguments. initData loads
 * page 0, pull-to-refresh resets to page 0, and load-more advances pno. Every request goes through
 * initData(boolean, boolean), which posts to the new_bbs_posts2 URL; the shared callBack then
 * replaces the adapter data on a refresh or appends to it on a load-more. Tapping a row opens
 * LbbsPostViewActivity with that post, and a failed load-more steps pno back so the same page is
 * requested again.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.base.BasePostAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

public class CommPostsFragment extends BaseListFragment implements
		XListView.IXListViewListener {
	private XListView xListView;
	private BasePostAdapter<PostsSimpleInfo, ActFlag> adapter;
	private final int PAGE_LEN = 20;
	/**
	 * True for the first load and for refreshes, false for load-more; callBack reads it to choose
	 * between replacing and appending, and to decide whether to roll back pno.
	 */
	private boolean isRefresh = true;
	int pno = 0;
	private String kind_id;
	public static final String POST_ID = "post_id";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String id_str = getArguments().getString("home_tab_id");
			// kind_id is read only when home_tab_id is non-empty; otherwise it stays null and no
			// request is ever sent.
			if(!TextUtils.isEmpty(id_str)){
				kind_id = getArguments().getString("kind_id");
			}
			
		}
	}
	
	@Override
	public View initContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.posts_collection, container, false);
	}

	@Override
	public void initView(View mRoot) {
		xListView = (XListView) mRoot.findViewById(R.id.posts_collection_lv);
		xListView.setDataError(getString(R.string.oc_x_list_view_loading));
		adapter = BasePostAdapter.getWhichAdapter(getActivity());
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		pno = 0;
	}

	@Override
	public void initData() {
		pno = 0;
		initData(true, true);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is passed straight to the adapter's getItem, and a null item is
				// ignored.
				PostsSimpleInfo posts = (PostsSimpleInfo) ((Adapter)parent.getAdapter()).getItem(position);
				if (posts == null) {
					return;
				}
				Intent intent = new Intent();
				
				intent.setClass(getmContext(),LbbsPostViewActivity.class);
				intent.putExtra("page", "simpleInfo_page");
				intent.putExtra("simpleInfo", posts);
				intent.putExtra(POST_ID, posts.getPost_id());
				startActivity(intent);
			}
		});

		
		
	}

	@Override
	public ListView getListView() {
		return xListView;
	}

	

	private void initData(boolean is_use_cache, boolean is_cache) {
		// Without a kind id the list shows an error hint instead of sending a request.
		if (TextUtils.isEmpty(kind_id)) {
			xListView.setPullRefreshEnable(false);
			xListView.setPullLoadEnable(true);
			xListView.setDataError(getString(R.string.oc_comm_posts_id_error_hint));
			return;
		}

		isRefresh = is_cache;
		WRequestParams params = new WRequestParams();
		// The offset and length select the page, so pno 2 asks for begin 40 with plen 20.
		params.addBodyParameter("id", kind_id, "begin", pno * PAGE_LEN,
				"plen", PAGE_LEN, "need_imgs", "yes", "need_flag", true,
				"need_whs", "yes");
		String url = UrlApi.getUrl(getmContext(), R.string.new_bbs_posts2);
		OCHttp ocHttp = new OCHttp(callBack);
		// The flag pairs used are (true, true) for the first load, (false, true) for a refresh and
		// (false, false) for a load-more.
		ocHttp.setCacheOnOff(getActivity(), is_use_cache, is_cache);
		ocHttp.send(url, params, true);
	}

	@Override
	public void onRefresh() {
		pno = 0;
		// Load-more stays off during a refresh until onSuccess re-enables it.
		xListView.setPullLoadEnable(false);
		initData(false, true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is sent; the failure paths decrement it again.
		pno++;
		initData(false, false);
	}

	OCHttpCallBack callBack = new OCHttpCallBack() {

		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			Gson gson = new Gson();
			PostsCollectionApi api;
			try {
				api = gson.fromJson((String) responseInfo.result,
						PostsCollectionApi.class);
			} catch (Exception e) {
				// An unparseable body is handled like a network failure, with a toast shown only
				// while the fragment is visible.
				xListView.stopErrorRefresh();
				xListView.stopLoadMore();
				if (!isRefresh) {
					pno--;
				}
				if(CommPostsFragment.this.isVisible()){
					BaseFragmentActivity.showCustomToast(CommPostsFragment.this.getActivity(), getString(R.string.oc_json_error));
				}	
				return;
			}
			LogUtils.e(api.isRet()+(String) responseInfo.result);
			xListView.setPullLoadEnable(true);
			if (api.isRet()) {
				if (isRefresh) {
					xListView.stopRefresh();
					xListView.setPullLoadEnable(true);
					adapter.clearData(api.getList(), api.getAct_flag());
				} else {
					xListView.stopLoadMore();
					adapter.addData(api.getList(), api.getAct_flag());
				}
			} else {
				xListView.stopErrorRefresh();
				// not_have shows the no-more-data state instead of the server message.
				if (api.isNot_have()) {
					xListView.setNotMoreData();
					return;
				}
				xListView.setDataError(api.getMsg() + "");
			}
		}

		@Override
		public void onFailure(WHttpException e, String s) {
			xListView.stopErrorRefresh();
			xListView.stopLoadMore();
			if (!isRefresh) {
				pno--;
			}
		}

	};

}
