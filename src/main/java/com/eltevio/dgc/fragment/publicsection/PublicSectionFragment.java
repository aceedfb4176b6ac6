/*
 * Shows a pageable list of channels, optionally grouped by a side column of channel classes. The
 * from argument picks the mode: 0 gives mode 1, which first fetches the class list and, when it
 * has entries, records a classify flag in shared preferences and shows the class column; any other
 * value gives mode 2, which loads the plain list straight away. Each page request sends begin as
 * pno times PAGE_LEN, and isRefresh decides whether the adapter's data is replaced or appended.
 * Followed channels are read from the local database into a static list that is shared with the
 * adapter and the search page, and reloaded whenever a started screen returns. In mode 1, reaching
 * the last page of a class makes the next load-more switch to the following class.
 */
package com.eltevio.dgc.fragment.publicsection;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.activity.SectionSearchActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.ChannelClassAdapter;
import com.eltevio.dgc.adapter.PublicSectionAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.ChannelClassListApi;
import com.eltevio.dgc.entity.api.PinDaoListApi;
import com.eltevio.dgc.entity.event.ChannelClassInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共频道页面
 * 
 */
public class PublicSectionFragment extends BaseFragment implements XListView.IXListViewListener {
	/** 是否为刷新操作 */
	private boolean isRefresh = true;
	/** true 上拉时加载下一个分类 */
	private boolean isCanLoadNextClass = false;
	/** 默认每页数量 */
	private final int PAGE_LEN = 10;
	/** 请求页码 */
	int pno = 0;
	/** 当前分类栏选中项 */
	int itemPosition = 0;
	private PublicSectionAdapter adapter;
	private XListView xListView;
	private LinearLayout root;
	/**
	 * Class sent in class-mode requests; it is set to the first class once the class list loads
	 * and replaced whenever another class is picked.
	 */
	private String class_id;
	private DbUtils dbUtils;
	/** 参数 from 为 0 时取 1，否则取 2 */
	private int from;
	/**
	 * Static, so it is shared by every instance of this fragment; onDestroy sets it to null, which
	 * is why the title click guards against null.
	 */
	private static List<PindaoInfo> hasFollowList;
	private ListView classListView;
	private ChannelClassAdapter channelClassAdapter;
	private LinearLayout channel_class_layuot;
	/**
	 * Class list from the last successful class request; onLoadMore walks it by itemPosition, and
	 * it stays null when the classes were not loaded.
	 */
	private List<ChannelClassInfo> classFollowList;

	public static PublicSectionFragment getInstance(int from) {
		PublicSectionFragment sectionFragment = new PublicSectionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("from", from);
		// Kept in the arguments so the value survives fragment recreation; onCreate reads it back.
		sectionFragment.setArguments(bundle);
		return sectionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments().getInt("from") == 0) {
			from = 1;
		} else {
			from = 2;
		}
		initDB();
	}

	private void initDB() {
		// The database is keyed by the device id from shared preferences and must exist before
		// onCreateView, because initView reads the followed list from it.
		dbUtils = DBManager.createDb(getActivity(), SharedPrefUtils.getInstance().getsUdid());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
		initView();
		// Mode 1 defers the channel list until the class list answers; every path of that callback
		// ends by calling initData.
		if (from == 1) {
			channelClassRequestData(true);
		}
		return root;
	}

	private void initView() {
		if (getActivity() != null) {
			xListView = (XListView) root.findViewById(R.id.posts_collection_lv);
			xListView.setPullLoadEnable(false);

			List<PindaoInfo> tempList = null;
			try {
				tempList = dbUtils.findAll(PindaoInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// A failed read leaves tempList null, so an empty list is used instead and the adapter
			// and search page always get a non-null list.
			if (tempList == null) {
				tempList = new ArrayList<>();
			}
			hasFollowList = tempList;
			getActivity().findViewById(R.id.custom_title_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (hasFollowList == null) {
						hasFollowList = new ArrayList<>();
					}
					Intent intent = new Intent();
					// 把已关注列表传给搜索页
					intent.setClass(getActivity(), SectionSearchActivity.class);
					intent.putExtra("pin_dao_list", (Serializable) hasFollowList);
					// The item click also uses request code 0, so onActivityResult reloads the
					// followed list after either screen returns.
					startActivityForResult(intent, 0);
				}
			});
			adapter = new PublicSectionAdapter(getActivity(), from, dbUtils, hasFollowList);
			xListView.setAdapter(adapter);
			xListView.setXListViewListener(PublicSectionFragment.this);
			xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
					PindaoInfo kindInfo = (PindaoInfo) ((Adapter) parent.getAdapter()).getItem(position);
					if (kindInfo != null) {
						Intent intent = new Intent();
						intent.putExtra("from", "_section_fragment");
						intent.putExtra("kind_id", kindInfo.getId());
						intent.putExtra("data", kindInfo);
						intent.setClass(getActivity(), SectionMainActivity.class);
						startActivityForResult(intent, 0);
					}

				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Mode 1 starts loading from the class-list callback, so only mode 2 starts here.
		if (from != 1) {
			initData();
		}
	}

	private void visibleClassChannelView(final List<ChannelClassInfo> classFollowList) {
		if (getActivity() != null) {
			xListView.setNotDataButCanLoadMore(true, PAGE_LEN);
			classListView = (ListView) root.findViewById(R.id.channel_class_lv);
			channel_class_layuot = (LinearLayout) root.findViewById(R.id.channel_class_layout);
			channel_class_layuot.setVisibility(View.VISIBLE);
			channelClassAdapter = new ChannelClassAdapter(getActivity(), classFollowList);
			classListView.setAdapter(channelClassAdapter);
			// The first class is highlighted to match class_id, which the caller has already set
			// to the first entry.
			channelClassAdapter.selectorItem(0);
			channelClassAdapter.notifyDataSetInvalidated();
			classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Picking a class restarts paging at the first page and moves itemPosition, so
					// a later load-more continues from this class.
					pno = 0;
					itemPosition = position;
					channelClassAdapter.selectorItem(position);
					channelClassAdapter.notifyDataSetInvalidated();
					classRequestData(classFollowList.get(position).getClass_id());
				}
			});
		}
	}

	private void initData() {
		requestData(true);
	}

	private void requestData(boolean isFirstRun) {
		int url;
		WRequestParams params = new WRequestParams();
		String uid = SharedPrefUtils.getInstance().getsUdid();
		// The class endpoint is used only when the class list loaded successfully, as recorded by
		// channelClassRequestData; otherwise even mode 1 requests the general list. With PAGE_LEN
		// 10, pno 2 asks for begin 20 and plen 10.
		if (from == 1 && SharedPrefUtils.getInstance().getChannelClassify()) {
			url = R.string.bbs_class_api_url;
			params.addBodyParameter("op", "class_kinds",//
					"class_id", class_id,//
					"begin", (pno * PAGE_LEN),//
					"plen", PAGE_LEN);
		} else {
			// The branch depends only on whether arguments exist; instances made by getInstance
			// always have them.
			if (getArguments() != null) {
				url = R.string.bbs_kinds_new2_url;
			} else {
				url = R.string.bbs_kinds_nearby2_url;
			}
			params.addBodyParameter("app_kind", getmContext().getString(R.string.ibg_kind),//
					"uid", uid,//
					"day", 30,//
					"begin", (pno * PAGE_LEN),//
					"plen", PAGE_LEN);
		}
		String url_send = UrlApi.getUrl(getmContext(), url);
		OCHttpCallBack httpHandler = new OCHttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Gson gson = new Gson();
				PinDaoListApi publicSearchListApi;
				try {
					// A parse failure becomes a failed response carrying the JSON error message,
					// so it follows the error branch below.
					publicSearchListApi = gson.fromJson((String) responseInfo.result, PinDaoListApi.class);
				} catch (Exception e) {
					publicSearchListApi = new PinDaoListApi();
					publicSearchListApi.setRet(false);
					publicSearchListApi.setMsg(getString(R.string.oc_json_error));
				}
				LogUtils.e("-1--" + responseInfo.result);
				// Every item whose kind is not huashuo_pd gets its kind copied into the title and
				// is then relabelled huashuo_pd.
				for (int i = 0; publicSearchListApi.getList() != null && i < publicSearchListApi.getList().size(); i++) {
					if (!publicSearchListApi.getList().get(i).getKind().equals("huashuo_pd")) {
						publicSearchListApi.getList().get(i).setTitle(publicSearchListApi.getList().get(i).getKind());
						publicSearchListApi.getList().get(i).setKind("huashuo_pd");
					}
				}
				xListView.setPullLoadEnable(true);
				if (publicSearchListApi.isRet()) { // 请求数据成功
					// isRefresh chooses replace or append; onRefresh and onLoadMore set it, and it
					// starts true.
					if (isRefresh) { // 刷新
						xListView.stopRefresh();
						adapter.clearData(publicSearchListApi.getList());
					} else { // 加载
						xListView.stopLoadMore();
						adapter.addData(publicSearchListApi.getList());
						Log.e("返回api.getList()数据：", String.valueOf(publicSearchListApi.getList()));
					}
					if (publicSearchListApi.isNot_have()) {
						xListView.setNotMoreData();
					}
				} else {
					xListView.stopErrorRefresh();
					if (publicSearchListApi.isNot_have()) {
						xListView.setNotMoreData();
					} else {
						xListView.setDataError(publicSearchListApi.getMsg() + "");
					}
				}
				// In mode 1, a page flagged as the last one arms isCanLoadNextClass, so the next
				// load-more switches class instead of paging; mode 2 never switches.
				if (from == 1) {
					isCanLoadNextClass = publicSearchListApi.isNot_have();
					xListView.setDataError("", true);
				} else {
					isCanLoadNextClass = false;
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				// Undoes the page increment from onLoadMore so a retry requests the same page: a
				// failed load of pno 3 falls back to 2.
				if (!isRefresh && pno > 0) {
					pno--;
				}
				xListView.stopErrorRefresh();
				xListView.stopLoadMore();
				showCustomToast(msg);
			}
		};

		OCHttp ocHttp = new OCHttp(httpHandler);
		ocHttp.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
		ocHttp.send(url_send, params, true);
	}

	private void classRequestData(String class_id) {
		// Callers reset pno to 0 first; the list is emptied before the new class's first page is
		// requested.
		this.class_id = null;
		this.class_id = class_id;
		adapter.clearData(null);
		requestData(true);
	}

	private void channelClassRequestData(boolean isFirstRun) {
		String url = UrlApi.getUrl(getmContext(), R.string.bbs_class_api_url);
		OCHttp ocHttpUtils = new OCHttp(new OCHttpCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Gson gson = new Gson();
				ChannelClassListApi channelClassListApi;
				try {
					channelClassListApi = gson.fromJson((String) responseInfo.result, ChannelClassListApi.class);
				} catch (Exception e) {
					// Any failure to get a usable class list clears the classify flag, so
					// requestData falls back to the general list.
					SharedPrefUtils.getInstance().putChannelClassify(false);
					showCustomToast(getString(R.string.oc_json_error));
					initData();
					return;
				}
				if (channelClassListApi.isRet()) {
					if (channelClassListApi.getList() != null && channelClassListApi.getList().size() > 0) {
						SharedPrefUtils.getInstance().putChannelClassify(true);
						// class_id must be set before initData runs so that the first request
						// targets the first class.
						class_id = channelClassListApi.getList().get(0).getClass_id();
						visibleClassChannelView(channelClassListApi.getList());
						classFollowList = channelClassListApi.getList();
					} else {
						SharedPrefUtils.getInstance().putChannelClassify(false);
						showCustomToast("分类信息为空");
					}

				} else {
					SharedPrefUtils.getInstance().putChannelClassify(false);
				}
				initData();
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				SharedPrefUtils.getInstance().putChannelClassify(false);
				showCustomToast(msg);
				initData();
			}
		});
		ocHttpUtils.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
		// The class list is requested with op class_list and the app kind.
		ocHttpUtils.send(url, true, "op", "class_list", "app_kind", getmContext().getString(R.string.ibg_kind));
	}

	@Override
	public void onRefresh() {
		pno = 0;
		isRefresh = true;
		requestData(false);
	}

	@Override
	public void onLoadMore() {
		if (isCanLoadNextClass && classFollowList != null) {
			itemPosition++;
			// With three classes, itemPosition 2 increments to 3, which is past the end, so the
			// list shows its end state instead of requesting.
			if (itemPosition >= classFollowList.size()) {
				xListView.setDataError("", false);
			} else {
				pno = 0;
				channelClassAdapter.selectorItem(itemPosition);
				channelClassAdapter.notifyDataSetInvalidated();
				classRequestData(classFollowList.get(itemPosition).getClass_id());
				// Scrolls the class column so the newly selected class is visible.
				classListView.setSelection(itemPosition);
			}
		} else {
			pno++;
			isRefresh = false;
			requestData(false);
		}
	}

	@Override
	public void onPause() {
		if (from == 1) {
			// Mode 1 posts a pin_dao_upload event on the default EventBus each time the fragment
			// pauses.
			EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload"));
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the list is static, this clears it for every instance, not only this one.
		hasFollowList = null;
	}

	public void notifyAdaper() {
		if (adapter != null) {
			// Hands the current shared followed list to the adapter so follow states can be
			// redrawn.
			adapter.notifyFollowList(hasFollowList);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			List<PindaoInfo> tempList = null;
			try {
				tempList = dbUtils.findAll(PindaoInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// If the database read fails, the previous list and adapter state are kept.
			if (tempList != null) {
				hasFollowList = tempList;
				notifyAdaper();
			}
			break;
		}

	}
}
