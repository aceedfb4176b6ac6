/*
 * Lists the users who praised a post, loaded page by page from the server, and shows their count
 * in the title bar. initViews reads post_id from the intent and wires refresh, load-more and row
 * clicks. initData then uses that id to load the first page, so initViews has to run before it.
 * Each response appends to supportPosteds and posts message 1. handlerUI then updates the title,
 * rebuilds the adapter and scrolls to the latest full page. begin is the page counter shared by
 * the requests and the scroll target.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.SupportPostedAdapter;
import com.eltevio.dgc.entity.SupportPosted;
import com.eltevio.dgc.util.http.OCHttpUtils;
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

//觉得帖子好的列表
public class SupportPostedListActivity extends BaseFragmentActivity{
	private OCTitleLayout titleLayout;
	
	private XListView xListView;
	private SupportPostedAdapter adapter;
	/**
	 * Page counter. The offset sent is begin * len, so with len 10, page 3 starts at row 30.
	 */
	private int begin = 0;
	private int len = 10;
	private List<SupportPosted> supportPosteds;
	private OCHttpUtils httpUtils;
	private String post_id;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_support_posted);
	}

	@Override
	protected void initViews() {
		httpUtils = new OCHttpUtils();
		post_id = getIntent().getStringExtra("post_id");
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		
		xListView = (XListView) findViewById(R.id.support_list);
		
		
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				begin = 0;
				// Refresh returns to page 0 and discards the list so the next response starts it
				// again. Load-more keeps both.
				supportPosteds = null;
				requestData();
			}

			@Override
			public void onLoadMore() {
				requestData();
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row data comes from the clicked view's tag, not from the adapter. A row whose
				// tag is null opens nothing.
				SupportPosted supportPosted = (SupportPosted) view.getTag();
				if(supportPosted != null){
					Intent intent = new Intent();
					intent.putExtra("user_id", supportPosted.getUid());
					intent.setClass(getmContext(), PersonalMainActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//设置标题栏双击监听
		titleLayout.setDoubleClickListener(xListView);

	}

	@Override
	protected void initData() {
		Log.e("---post_id---",post_id+"");
		requestData();
		
	}
	
	public void requestData(){
		// 请求数据。
		String url = UrlApi.getUrl(this, R.string.bbs_praise_topn_url);
		WRequestParams params = new WRequestParams();
		// praise_kind is fixed at 1. index is a row offset: begin 2 gives index 20 with size 10.
		params.addBodyParameter("support_id", post_id, "praise_kind", 1,
				"index", begin * len, "size", len);

		httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(WHttpException arg0, String msg) {
						Log.e("请求失败", "数据请求失败，原因：" + msg);
						Toast.makeText(getmContext(), msg, Toast.LENGTH_SHORT).show();
						xListView.stopErrorRefresh();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("arg0.result", arg0.result+"");
						try {
							JSONObject mJSONObject = new JSONObject(arg0.result);
							// The list is created before ret is checked, so a failed response
							// still leaves an empty list and the title shows 0.
							if (supportPosteds == null) {
								supportPosteds = new ArrayList<SupportPosted>();
							}
							if (mJSONObject != null && mJSONObject.getBoolean("ret")) {
								int page_size = mJSONObject.getInt("size");
								boolean isHasNext = true;
								JSONArray arry = mJSONObject.getJSONArray("list");
								for (int i = 0; i < arry.length(); i++) {
									JSONObject mJsonObject = arry.getJSONObject(i);
									SupportPosted  supportPosted= new SupportPosted();
									supportPosted.setUid(mJsonObject.getString("uid"));
									supportPosted.setName(mJsonObject.getString("name"));
									supportPosted.setAddr(mJsonObject.getString("addr"));
									supportPosted.setImg_id(mJsonObject.getString("img_id"));
									supportPosted.setPhone(mJsonObject.getString("phone"));
									supportPosted.setPraise_time(mJsonObject.getString("praise_time"));
									supportPosteds.add(supportPosted);
									// A size of exactly 10 advances begin once per response and
									// re-arms load-more. Any other size, such as 7 or 12, disables
									// load-more and shows the no-more-data footer.
									if (isHasNext && len == page_size) {
										begin++;
										isHasNext = false;
										xListView.setPullLoadEnable(false);
										xListView.setPullLoadEnable(true);
									} else if (len != page_size) {
										xListView.setPullLoadEnable(false);
										xListView.setDataError(getResources().getString(
												R.string.xlistview_footer_not_more_data));
									}
								}
							}else {
								// A false ret shows the no-more-data footer but leaves load-more
								// as it was.
								xListView.setDataError(getResources().getString(
										R.string.xlistview_footer_not_more_data));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after the catch as well, so a JSON error still ends the
						// refresh.
						xListView.stopRefresh();
						handlerUI.sendMessage(handlerUI.obtainMessage(1));
					}
				});
	}
	
	private Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("------------", "有"+(supportPosteds != null ? supportPosteds.size() : 0)+"个人觉得帖子很赞");
				// The title count is the number of rows loaded so far, not a total from the
				// server.
				titleLayout.setTitleText(String.format(getString(R.string.oc_posts_details_zan_num), (supportPosteds != null ? supportPosteds.size() : 0)+""));
				adapter = null;
				adapter = new SupportPostedAdapter(SupportPostedListActivity.this,supportPosteds);
				xListView.setAdapter(adapter);
				// Scrolls to the first row of the last full page: begin 2 gives position 10, and
				// begin 0 or 1 gives 0. The factor 10 matches len.
				xListView.setSelection((begin > 0 ? begin-1 : 0) * 10);
				break;
			}
		};
	};

}
