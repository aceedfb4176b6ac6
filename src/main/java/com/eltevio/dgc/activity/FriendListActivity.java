/*
 * Shows a three-page pager for private messages, contacts and nearby users, filling each page from
 * POST requests that carry the stored uid and session id. initViews reads the login values first,
 * so every request built afterwards carries them. Each response callback parses JSON into entity
 * lists held in fields, then posts one of three message codes to handler, which builds or extends
 * that page's adapter. The message and contact requests are sent before initUI assigns the list
 * views and loading panels that their callbacks and the handler use. Nearby users load only when
 * the third page is first selected.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.ChartUserAdapter;
import com.eltevio.dgc.adapter.GroupFriendAdapter;
import com.eltevio.dgc.adapter.MyPagerAdapter;
import com.eltevio.dgc.adapter.NearUserAdapter;
import com.eltevio.dgc.entity.ChatMsgEntity;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.fragment.chat.FriendMsgActivity;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.FriendListView;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表界面
 */
public class FriendListActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Message codes for handler: each one names which page's adapter to rebuild or extend.
	 */
	private final static int UploadingChart = 111;// 加载 用户所有 聊天消息
	private final static int UploadingBook = 222;// 加载通讯录
	private final static int UploadingNear = 333;// 加载 附近的好友
	private OCTitleLayout titleLayout;// 标题栏
	private LinearLayout requestLayout;// 好友请求
	private TextView requestNum;
	private TextView chartTextView;// 聊天
	private TextView addrBookTextView;// 通讯录
	private TextView nearTextView;// 附近的人
	private ImageView iv1,iv2,iv3;
	private ViewPager mPager;
	private List<View> mListViews;
	private FriendListView myListView;
	private XListView chartListView;
	private RelativeLayout chartLoading;  //数据加载提示
	private ChartUserAdapter chartUserAdapter;// 聊天界面的adapter
	private GroupFriendAdapter groupFriendAdapter;
	private NearUserAdapter nearUserAdapter;
	private XListView mGroupListView;
	private RelativeLayout nearUserLoading;  //数据加载提示
	private List<NearUser> nearUsers;   //附近的好友数据

	private List<ChatMsgEntity> chatMsgEntities;
	/**
	 * A contact's group number is an index into this array: 0, 1 and 2 pick the first, second and
	 * third name, and initListViewData buckets contacts by that index.
	 */
	private String groupName[] = { "朋友", "网友", "陌生人" };
	private List<GroupFriend> group;// 聊天好友的集合
	private List<FriendInfo> list;// 系统好友集合
	/**
	 * begin counts pages, not rows: the request offset is begin * len, so begin = 2 with len = 20
	 * asks for rows from offset 40.
	 */
	private int begin = 0, len = 20;  //私信列表开始的位置和长度
	/**
	 * Same page counter scheme as begin and len, used for the nearby list.
	 */
	private int begin2 = 0, len2 = 20;// 附近的人开始的位置和长度
	private static final int PAGE1 = 0;
	private static final int PAGE2 = 1;
	private static final int PAGE3 = 2;
	private int currentIndex = 1;// 记录选中 的页
	private String uid = null;//本地用户uid
	private String sessionId = null;
	private String userName = null;//本地用户名；
	private boolean firstLoad = true;
	/**
	 * Set to false after the first nearby load, so later visits to the third page do not request
	 * again; pull-to-refresh still can.
	 */
	private boolean nearUserNeedLoad = true; //是否需要加载附近的好友列表
	/**
	 * Shared client used only by getRequest; the other requests each make their own client.
	 */
	private WHttpUtils httpUtils;

	/**
	 * Loads the user name, uid and session id from shared preferences; an empty or null user name
	 * opens LoginActivity, finishes this activity and returns false.
	 */
	public boolean login() {
		userName = SharedPrefUtils.getInstance().getUserName();
		uid = SharedPrefUtils.getInstance().getsUdid();
		sessionId = SharedPrefUtils.getInstance().getsId();
		Log.e("FriendListActivity", "uid:" + uid + "   username：" + userName);
		if (userName == null || userName.length() <= 0) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chart);
	}

	@Override
	protected void initViews() {
		httpUtils = new WHttpUtils();
		// The result is not checked here, so the remaining setup runs even after login has
		// finished the activity.
		login();

		// 初始化Title 的内容
		titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText(getResources().getString(R.string.oc_friend_chat));
		titleLayout.getRightBtn().setText(R.string.oc_add_friend_title);
		titleLayout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriendOnClick(v);
			}
		});

		// Both data loads start before initUI, so their callbacks write to views that initUI
		// assigns.
		initChartData();
		initGroupData();
		initUI();
	}
	

	// 点击添加好友按钮
	public void addFriendOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AddFriendActivity.class);
		startActivity(intent);
	}

	int i = 0;
	// 初始化通讯录的数据
	private void initGroupData() {
		// A fresh list object marks a new round of requests; callbacks from an older round see
		// that list no longer equals their captured reference and drop their results.
		list = new ArrayList<FriendInfo>();
		String url = null;
		// One request per group, with the loop index passed as the group number that each parsed
		// contact is tagged with.
		for (i = 0; i < groupName.length; i++) {
			WRequestParams params = new WRequestParams();
			// Every group asks for up to 100 entries from offset 0, so the contacts page has no
			// paging.
			params.addBodyParameter("uid", uid, "begin", 0, "len", 100, "s_id", sessionId, "s_udid", uid); // （参数名，参数），（参数名，参数）........
			if (i == 0) { // 好友的URL地址
				url = UrlApi.getUrl(this, R.string.sns_good_friends);
				getFriendInfo(i, url, params);// 发送请求
			} else if (i == 1) {
				url = UrlApi.getUrl(this, R.string.sns_net_friends);
				getNetUnkown(i,url, params);// 发送请求
			} else {
				url = UrlApi.getUrl(this, R.string.sns_unkown_friends);
				getNetUnkown(i, url, params);// 发送请求
			}
		}
		// Runs before any response arrives, so it builds the three groups empty; each successful
		// response later posts UploadingBook, which regroups the whole list.
		initListViewData(list);
	}

	/**
	 * Fetches one group and parses the full profile of each contact: phone, email, address, QQ and
	 * more.
	 */
	public void getFriendInfo(final int groupId,String url, WRequestParams params) {
		final WHttpUtils wHttpUtils = new WHttpUtils();
		// Captures the list current at send time so a reply to an older round can be recognised
		// and ignored.
		final List<FriendInfo> target = list;
		wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException error, String msg) {
				Log.e("请求失败", "请求失败：" + error.getMessage() + " \n " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				if (target != list) return;
				if (groupId==0){
					LogUtils.e("朋友信息列表："+rs.result);
				}else if (groupId==1){
					LogUtils.e("好友信息列表："+rs.result);
				}else if (groupId==2){
					LogUtils.e("陌生人信息列表："+rs.result);
				}
				JSONObject json;
				try {
					json = new JSONObject(rs.result);
					if (json != null) {
						boolean ret = json.getBoolean("ret");
						if (ret) {
							// The list field is read as a string and parsed again as an array.
							JSONArray array = new JSONArray(json.getString("list"));

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								FriendInfo info = new FriendInfo();
								info.setUid(obj.getString("uid"));
								info.setPhone(obj.getString("phone"));
								info.setTime(obj.getLong("time"));
								info.setDesc(obj.getString("desc"));
								info.setNick(obj.getString("nick"));
								info.setEmail(obj.getString("email"));
								info.setHome_addr(obj.getString("home_addr"));
								info.setName(obj.getString("name"));
								info.setShort_num(obj.getString("short_num"));
								info.setQq(obj.getString("qq"));
								info.setTx_id(obj.getString("tx_id"));
								// Tags the contact with its group index, which decides which group
								// it appears under.
								info.setGroup(groupId);
								Log.e("信息",info.getUid()+"\n"+ info.getNick());
								// Contacts go straight into the shared list, so if a later entry
								// lacks a key the JSONException skips the UploadingBook message
								// but the entries already added stay.
								list.add(info);
							}
							// One message per group response; each regroups everything gathered so
							// far.
							handler.sendMessage(handler.obtainMessage(UploadingBook));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Like getFriendInfo, but reads only uid, time, name and tx_id for each entry.
	 */
	public void getNetUnkown(final int groupId,String url,WRequestParams params){
		final WHttpUtils wHttpUtils = new WHttpUtils();
		final List<FriendInfo> target = list;
		wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException error, String msg) {
				LogUtils.e("请求失败：" + error.getMessage() + " \n " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				// Drops replies that belong to an earlier initGroupData round.
				if (target != list) return;
				if (groupId==0){
					LogUtils.e("朋友信息列表："+rs.result);
				}else if (groupId==1){
					LogUtils.e("好友信息列表："+rs.result);
				}else if (groupId==2){
					LogUtils.e("陌生人信息列表："+rs.result);
				}
				JSONObject json;
				try {
					json = new JSONObject(rs.result);
					if (json != null) {
						boolean ret = json.getBoolean("ret");
						if (ret) {
							JSONArray array = new JSONArray(json.getString("list"));

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								FriendInfo info = new FriendInfo();
								info.setUid(obj.getString("uid"));
								info.setTime(obj.getLong("time"));
								info.setName(obj.getString("name"));
								info.setTx_id(obj.getString("tx_id"));
								info.setGroup(groupId);
								Log.e("信息",info.getUid()+"\n"+ info.getNick());
								// Shares the list with getFriendInfo, so all three group responses
								// accumulate in one list before regrouping.
								list.add(info);
							}
							handler.sendMessage(handler.obtainMessage(UploadingBook));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	// 初始化私信列表的数据
	private void initChartData() {
		// Fetches one page of private message threads at offset begin * len; onRefresh resets
		// begin first, onLoadMore keeps it.
		chatMsgEntities = new ArrayList<ChatMsgEntity>();
		final String url = UrlApi.getUrl(this, R.string.sns_user_msgs);
		WHttpUtils wHttpUtils = new WHttpUtils();
		WRequestParams params = new WRequestParams();
		// The page size goes in as plen, while the contacts requests name it len.
		params.addBodyParameter("uid", uid, "s_id", sessionId, "s_udid", uid, "begin", begin * len, "plen", len); // （参数名，参数），（参数名，参数）........
		wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				LogUtils.e("私信列表失败:"+arg1);
				chartListView.stopRefresh();
				chartListView.stopLoadMore();
				chartListView.setPullLoadEnable(false);
				chartLoading.setVisibility(View.GONE);
				chartListView.setDataError("加载数据失败，原因：" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e("begin=" + begin);
				LogUtils.e("json\n" + arg0.result);
				chartLoading.setVisibility(View.GONE);
				JSONObject json;
				// Cleared before parsing, so when ret is false the handler is still notified but
				// chatMsgEntities stays null.
				chatMsgEntities = null;
				boolean ret = true;
				int size = 0;
				try {
					json = new JSONObject(arg0.result);
					if (json != null) {
						ret = json.getBoolean("ret");
						if (ret) {
							size = json.getInt("size");
							JSONArray jsonArray = json.getJSONArray("list");
							chatMsgEntities = new ArrayList<ChatMsgEntity>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
								chatMsgEntity.setUid(obj.getString("uid"));
								chatMsgEntity.setTime(obj.getLong("time"));
								chatMsgEntity.setXkind(obj.getString("xkind"));
								chatMsgEntity.setName(obj.getString("name"));
								chatMsgEntity.setXlen(obj.getLong("xlen"));
								chatMsgEntity.setFrom_uid(obj.getString("from_uid"));
								chatMsgEntity.setTx_id(obj.getString("tx_id"));
								chatMsgEntity.setXid(obj.getInt("xid"));
								chatMsgEntity.setMsg_id(obj.getInt("msg_id"));
								chatMsgEntity.setMsg_new(obj.getInt("msg_new"));
								chatMsgEntity.setMsg(obj.getString("msg"));
								chatMsgEntities.add(chatMsgEntity);
							}
							// A full page (size equal to len, e.g. 20 of 20) advances begin and
							// enables pull-to-load; a shorter page means the end was reached and
							// loading more is switched off.
							if (true && size == len) {
								begin++;
								chartListView.setPullLoadEnable(true);
							} else {
								chartListView.setPullLoadEnable(false);
								chartListView.stopLoadMore();
							}
						} else {
							chartListView.setPullLoadEnable(false);
							chartListView.stopLoadMore();
							chartListView.setDataError((json != null ? json.getString("msg") : "没有更多消息") + "");
						}
					}
					// Refresh and load-more indicators stop in every branch that did not throw,
					// before the adapter update is posted.
					chartListView.stopRefresh();
					chartListView.stopLoadMore();
					handler.sendMessage(handler.obtainMessage(UploadingChart));
				} catch (JSONException e) {
					e.printStackTrace();
					chartListView.stopRefresh();
					chartListView.stopLoadMore();
					chartListView.setPullLoadEnable(false);
					chartListView.setDataError("加载数据失败，原因：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 初始化小组列表的数据
	 * 
	 * @param list
	 */
	private void initListViewData(List<FriendInfo> list) {
		// Rebuilds group from scratch: one GroupFriend per group name, each holding the contacts
		// whose group index matches, in list order; contacts with any other index are left out.
		group = new ArrayList<GroupFriend>();
		for (int i = 0; i < groupName.length; i++) {
			List<FriendInfo> childs = new ArrayList<FriendInfo>();
			GroupFriend gf = new GroupFriend(groupName[i], childs);
			// Scans the whole list once per group, three passes in all.
			for (FriendInfo child : list) {
				if (child.getGroup() == i) {
					childs.add(child);
				}
			}
			group.add(gf);
		}
	}
	
	/**
	 * Fetches one page of nearby users at offset begin2 * len2, sending the stored longitude,
	 * latitude and address read from shared preferences.
	 */
	private void initNearUserData(){
		nearUsers = new ArrayList<NearUser>();
		final String url = UrlApi.getUrl(this, R.string.nearby_users);
		String gps_lng=SharedPrefUtils.getInstance().getLongitude(); //经度
		String gps_lat=SharedPrefUtils.getInstance().getLatitude(); //纬度
		String addr=SharedPrefUtils.getInstance().getAddress();  //地址名称
		WHttpUtils wHttpUtils = new WHttpUtils();
		WRequestParams params = new WRequestParams();
		params.addBodyParameter("uid", uid,"s_id",sessionId,"s_udid",uid,"gps_lng", gps_lng, "gps_lat", gps_lat, "loc_addr", addr,"begin",begin2*len2,"plen",len2,"app_kind",getString(R.string.ibg_kind)); // （参数名，参数），（参数名，参数）........
		wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				LogUtils.e("加载失败，原因：" +arg1);
				nearUserLoading.setVisibility(View.GONE);
				mGroupListView.stopRefresh();  //停止下拉刷新
				mGroupListView.stopLoadMore();
				mGroupListView.setPullLoadEnable(false);
				mGroupListView.setDataError("加载失败，原因：" +arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e("json\n"+arg0.result);
				nearUserLoading.setVisibility(View.GONE);   //加载成功，隐藏提示框
				// Cleared before parsing, so when ret is false the UploadingNear message carries a
				// null list.
				nearUsers = null;
				JSONObject json;
				boolean ret = true;
                int size = 0;
				try {
					json=new JSONObject(arg0.result);
					if (json != null) {
						ret = json.getBoolean("ret");
						if(ret){
							nearUsers = new ArrayList<NearUser>();
                            size=json.getInt("size");  //获取服务器返回数据的行数
							JSONArray jsonArray=json.getJSONArray("list");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj=jsonArray.getJSONObject(i);
								NearUser nearUser=new NearUser();
								nearUser.setUid(obj.getString("uid"));
								nearUser.setSave_time(obj.getLong("save_time"));
								nearUser.setDistance(obj.getInt("distance"));
								nearUser.setUpdate_time(obj.getInt("update_time"));
								nearUser.setName(obj.getString("name"));
								nearUser.setTx_id(obj.getString("tx_id"));
								nearUser.setDynamic(obj.getString("dynamic"));
								nearUsers.add(nearUser);
							}
							// Same paging rule as the message list: a full page of len2 entries
							// advances begin2 and enables pull-to-load.
							if (true && size == len2) {
								begin2++;
								mGroupListView.setPullLoadEnable(true);
							} else {
								mGroupListView.setPullLoadEnable(false);
								mGroupListView.stopLoadMore();
							}
						}else{
							mGroupListView.setPullLoadEnable(false);
							mGroupListView.stopLoadMore();
							mGroupListView.setDataError(json == null? "" :json.getString("msg"));
						}
						// These calls and the UploadingNear post run for both ret values, but not
						// when parsing throws.
						mGroupListView.stopRefresh();
						mGroupListView.stopLoadMore();
						handler.sendMessage(handler.obtainMessage(UploadingNear));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds the friend request banner, the three tab headers with their underline images, and the
	 * pager pages with their list views and listeners.
	 */
	private void initUI() {
		requestLayout = (LinearLayout) findViewById(R.id.friend_request_list);
		// Hidden until onResume or getRequest finds pending requests.
		requestLayout.setVisibility(View.GONE);
		requestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("查看好友请求列表", "查看好友请求列表");
				Intent intent = new Intent();
				intent.setClass(FriendListActivity.this, FriendRequestListActivity.class);
				startActivity(intent);
			}
		});
		requestNum = (TextView) findViewById(R.id.friend_list_size);
		requestNum.setText("");
		chartTextView = (TextView) findViewById(R.id.chart_tab1);
		iv1=(ImageView) findViewById(R.id.chart_iv1);
		iv1.setVisibility(View.VISIBLE);
		// Each underline takes its drawable from the skin package; only the first tab's underline
		// starts visible.
		iv1.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));
		chartTextView.setOnClickListener(this);

		addrBookTextView = (TextView) findViewById(R.id.chart_tab2);
		iv2=(ImageView) findViewById(R.id.chart_iv2);
		iv2.setVisibility(View.INVISIBLE);
		iv2.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));
		addrBookTextView.setOnClickListener(this);

		nearTextView = (TextView) findViewById(R.id.chart_tab3);
		iv3=(ImageView) findViewById(R.id.chart_iv3);
		iv3.setVisibility(View.INVISIBLE);
		iv3.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));
		nearTextView.setOnClickListener(this);

		chartTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
		// Each colour is set twice; the skin colour set second replaces the resource colour. The
		// key ending in an underscore marks the selected tab.
		chartTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
		addrBookTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
		addrBookTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
		nearTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
		nearTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));

		mPager = (ViewPager) findViewById(R.id.viewPager);
		mListViews = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View tab1 = mInflater.inflate(R.layout.chat_tab3, null);
		// ==================聊天的布局=================================================================
		chartLoading = (RelativeLayout) tab1.findViewById(R.id.loading_data);
		chartLoading.setVisibility(View.VISIBLE);//显示加载提示
		// =====================通讯录的布局=============================================================
		View tab2 = mInflater.inflate(R.layout.chart_tab2, null);

		// ===================附近用户的布局==================================
		View tab3 = mInflater.inflate(R.layout.chat_tab3, null);
		// Shown until the first nearby response, success or failure, hides it.
		nearUserLoading = (RelativeLayout) tab3.findViewById(R.id.loading_data);  //加载提示
		nearUserLoading.setVisibility(View.VISIBLE);  //显示提示框

		mListViews.add(tab1);
		mListViews.add(tab2);
		mListViews.add(tab3);

		mPager.setAdapter(new MyPagerAdapter(mListViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(PAGE1);

		// Pull-to-load starts disabled and is turned on only after a full page arrives.
		chartListView = (XListView) tab1.findViewById(R.id.tab3_listView);
		chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Relies on the row view's tag holding the ChatMsgEntity of that row.
				ChatMsgEntity chatMsgEntity = (ChatMsgEntity) arg1.getTag();
				Intent intent = new Intent();
				intent.putExtra("uid", chatMsgEntity.getUid());
				intent.putExtra("name", chatMsgEntity.getName());
				intent.putExtra("tx_id", chatMsgEntity.getTx_id());
				intent.setClass(FriendListActivity.this, FriendMsgActivity.class);
				startActivity(intent);
			}
		});
		chartListView.setPullLoadEnable(false);
		chartListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Nulling the adapter makes the next UploadingChart build a new adapter instead of
				// appending to the old rows.
				chartUserAdapter = null;
				begin = 0;
				initChartData();
			}

			@Override
			public void onLoadMore() {
				initChartData();
			}
		});

		myListView = (FriendListView) tab2.findViewById(R.id.tab2_listView);
		// Bound to the empty groups built by initGroupData; UploadingBook later replaces the
		// adapter.
		groupFriendAdapter = new GroupFriendAdapter(this, group);
		myListView.setAdapter(groupFriendAdapter);
		myListView.setGroupIndicator(null);
		myListView.setDivider(null);

		myListView.setFocusable(true);

		// The nearby page list; its rows are expected to carry a NearUser tag, which is passed
		// whole to PersonalMainActivity along with its uid.
		mGroupListView= (XListView) tab3.findViewById(R.id.tab3_listView);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				NearUser nearUser=(NearUser)arg1.getTag();
				Intent intent=new Intent();
				intent.setClass(getmContext(), PersonalMainActivity.class);
				intent.putExtra("user_id",nearUser.getUid());
				intent.putExtra("user", nearUser);
				startActivity(intent);
			}
		});
		mGroupListView.setPullLoadEnable(false);
		mGroupListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Same reset as the message list: a new adapter, starting from page 0.
				nearUserAdapter = null;
				begin2=0;
				initNearUserData();
			}

			@Override
			public void onLoadMore() {
				initNearUserData();
			}
		});
	}

	/**
	 * Receives the message codes posted by the response callbacks and updates the matching page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UploadingChart:// 聊天记录的更新界面
				// The first page, or the first after a refresh, creates the adapter; later pages
				// are appended through addData.
				if (chartUserAdapter == null) {
					chartUserAdapter = new ChartUserAdapter(FriendListActivity.this, chatMsgEntities);
					chartListView.setAdapter(chartUserAdapter);
				} else {
					chartUserAdapter.addData(chatMsgEntities);
					chartUserAdapter.notifyDataSetChanged();
				}
				break;
			case UploadingBook:// 更新通讯录的适配器
				Log.e("UploadingUI","UploadingUI"+list);
				// Regroups the full contact list, then binds a new adapter rather than updating
				// the old one.
				initListViewData(list);
				groupFriendAdapter = null;
				groupFriendAdapter = new GroupFriendAdapter(FriendListActivity.this, group);
				myListView.setAdapter(groupFriendAdapter);
				groupFriendAdapter.notifyDataSetChanged();
				break;
			case UploadingNear:
				if(nearUserAdapter == null){
					// First page or refresh creates the adapter; further pages are appended with
					// addAdata.
					nearUserAdapter =  new NearUserAdapter(FriendListActivity.this,nearUsers);
					mGroupListView.setAdapter(nearUserAdapter);
				}else{
					nearUserAdapter.addAdata(nearUsers);
					nearUserAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for pending friend requests and shows the banner with the returned size when ret is
	 * true, hiding it otherwise.
	 */
	public void getRequest(){
		final String url=UrlApi.getUrl(this,R.string.get_mkf_reqs);
		WRequestParams params=new WRequestParams();
		params.addBodyParameter("uid",uid,"s_id",sessionId,"s_udid",uid,"begin",0,"len",20);
		httpUtils.send(WHttpRequest.WHttpMethod.POST, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(WHttpException arg0, String arg1) {
				Log.e("好友请求列表失败","好友请求列表失败，原因："+arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("好友请求列表是否成功？？？",""+arg0.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					if(jsonObject != null){
						boolean ret = jsonObject.getBoolean("ret");
						if(ret){  //有好友请求了
							requestLayout.setVisibility(View.VISIBLE);
							requestNum.setText("您有"+jsonObject.getInt("size")+"个好友请求");
						}else{ //没有好友请求
							requestLayout.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 头标点击监听
	 */
	@Override
	public void onClick(View v) {
		// Tab header taps only move the pager; highlighting and loading happen in onPageSelected.
		switch (v.getId()) {
		case R.id.chart_tab1:
			mPager.setCurrentItem(PAGE1);
			break;

		case R.id.chart_tab2:
			mPager.setCurrentItem(PAGE2);
			break;

		case R.id.chart_tab3:
			mPager.setCurrentItem(PAGE3);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换 的 监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// Highlights the selected tab header, shows only its underline, and starts that page's
			// loading where needed.
			switch (arg0) {
			case PAGE1:  //第一个界面
				chartTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
				chartTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
				addrBookTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				addrBookTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				nearTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				nearTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				iv1.setVisibility(View.VISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.INVISIBLE);
				break;
			case PAGE2:
				// Every selection of the contacts page starts a new request round, discarding
				// replies still pending from the previous one.
				initGroupData();
				chartTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				chartTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				addrBookTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
				addrBookTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
				nearTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				nearTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				iv1.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.INVISIBLE);
				break;

			case PAGE3:
				// The flag makes only the first selection of this page trigger the nearby request.
				if(nearUserNeedLoad){//需要加载
					initNearUserData();
					nearUserNeedLoad = !nearUserNeedLoad;
				}
				chartTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				chartTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				addrBookTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
				addrBookTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
				nearTextView.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
				nearTextView.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
				iv1.setVisibility(View.INVISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				iv3.setVisibility(View.VISIBLE);
				break;
			}
			// Records the selected page index.
			currentIndex = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner follows the friend request count stored in shared preferences, showing it
		// when above zero and hiding it otherwise.
		if (SharedPrefUtils.getInstance().getFreqCnt() > 0) {
			requestLayout.setVisibility(View.VISIBLE);
			requestNum.setText("您有" + SharedPrefUtils.getInstance().getFreqCnt() + "个好友请求");
		} else {
			requestLayout.setVisibility(View.GONE);
		}
	}
}
