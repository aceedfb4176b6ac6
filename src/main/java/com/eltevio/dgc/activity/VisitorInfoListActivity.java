/*
 * Loads visitors in pages of ten from one of two requests, chosen once in initData from the from
 * extra. The begin offset is shared by the listeners and the callback: refresh resets it to 0,
 * load-more keeps it, and each successful answer advances it by the rows received, so the next
 * request continues where the last one ended.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.VisitorInfoListAdapter;
import com.eltevio.dgc.entity.VisitorInfo;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import org.json.JSONObject;

import selnotia.ixoshop.R;

import java.util.List;

/**
 * Who visited, newest first: a post's visitors (from "lbbs_post", the post id in kind_id) or the
 * visitors of a user's page (from "from_personal_main_visitor", the user in to_uid).
 */
public class VisitorInfoListActivity extends BaseFragmentActivity {

	private static final int PAGE_LEN = 10;

	private OCTitleLayout titleLayout;
	private XListView xListView;
	private VisitorInfoListAdapter adapter;
	/**
	 * True for a post's visitors; it decides the id extra, the parameter name, the URL and the
	 * title.
	 */
	private boolean ofPost;
	private String id;
	/**
	 * Offset of the next row to ask for; it grows by the size of each page received.
	 */
	private int begin = 0;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_support_posted);
	}

	@Override
	protected void initViews() {
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		xListView = (XListView) findViewById(R.id.support_list);
		adapter = new VisitorInfoListAdapter(this, 1);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				begin = 0;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Load-more sends the current begin, which the last answer already moved past its
				// rows.
				requestData();
			}
		});
		titleLayout.setDoubleClickListener(xListView);
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		ofPost = "lbbs_post".equals(i.getStringExtra("from"));
		id = ofPost ? i.getStringExtra("kind_id") : i.getStringExtra("to_uid");
		titleLayout.setTitleText(getString(ofPost ? R.string.lbbs_post_visitors : R.string.lbbs_user_his_visitor));
		requestData();
	}

	void requestData() {
		WRequestParams params = new WRequestParams();
		// The id goes out as post_id or to_uid depending on ofPost.
		params.addBodyParameter(ofPost ? "post_id" : "to_uid", id, "begin", begin, "len", PAGE_LEN);
		String url = UrlApi.getUrl(this, ofPost ? R.string.post_visitors_url : R.string.sns_user_home_visitors_url);
		new OCHttpUtils().send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A refusal leaves begin unchanged, so a retry repeats the same request.
					if (!json.getBoolean("ret")) {
						xListView.setDataError(json.optString("msg"));
						return;
					}
					List<VisitorInfo> list = new Gson().fromJson(json.getJSONArray("list").toString(),
							new TypeToken<List<VisitorInfo>>() {}.getType());
					// At offset 0 the adapter's rows are replaced, on a refresh as well as on the
					// first load.
					if (begin == 0) {
						adapter.clearData(list);
					} else {
						adapter.addData(list);
					}
					// E.g. pages of 10 and then 4 rows move begin from 0 to 10 to 14.
					begin += list.size();
					// A short page ends the list; a full one turns load-more on.
					if (list.size() < PAGE_LEN) {
						xListView.setNotMoreData();
					} else {
						xListView.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					xListView.setDataError(getString(R.string.oc_json_error));
				}
			}

			@Override
			public void onFailure(WHttpException error, String msg) {
				// A network failure only stops the spinner and shows the message; begin is not
				// touched.
				xListView.stopErrorRefresh();
				Toast.makeText(VisitorInfoListActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
