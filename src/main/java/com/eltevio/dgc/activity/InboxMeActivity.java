/*
 * Shows three paged activity feeds in a ViewPager: the signed-in user's own entries, friends'
 * entries and everyone's public ones. Each page is an XListView with pull-to-refresh and
 * pull-to-load-more. onCreate sends a user without a stored user name to LoginActivity. Otherwise
 * it builds the widgets, wires the listeners, loads the first tab and asks the server to reset the
 * feed count. The friends and public tabs load on their first selection. Each first load or
 * refresh posts begin 0 and plen 10, parses the JSON reply into TrendsInfo items and sends
 * handlerUI a message whose what (1, 2 or 3) names the tab to redraw.
 */
package com.eltevio.dgc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.adapter.MyPagerAdapter;
import com.eltevio.dgc.adapter.TrendsAdapter;
import com.eltevio.dgc.entity.TrendsInfo;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.activity.BaseFragmentActivity;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WHttpUtils;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.emoji.CSProcessor;
import selnotia.emoji.GlobalEmojiParser;
import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxMeActivity extends BaseFragmentActivity {

    private OCTitleLayout titleLayout;// 标题栏
    /**
     * Tab labels for the own, friends' and public feeds. Tapping one moves the pager to the
     * matching page, and the page listener recolors all three.
     */
    private TextView ITrends, friendTrends, allTrends;
    /**
     * Underline images under each tab. After each page selection only the selected tab's underline
     * is VISIBLE.
     */
    private ImageView iv1, iv2, iv3;
    private XListView listView1, listView2, listView3;
    /**
     * Per-tab data where suffix n means tab n: listViewN shows the Nth list through the Nth
     * adapter. An adapter left null is rebuilt by handlerUI, and each tab's onRefresh sets its
     * adapter to null.
     */
    private List<TrendsInfo> iTrendsList, friendTrendsList, allTrendsList;
    private TrendsAdapter iTrendsAdapter, friendTrendsAdapter, allTrendsAdapter;
    private ViewPager mPager;
    private List<View> mListViews;
    /**
     * ITrendFlag guards the friends tab (page 2), not the own tab, and allTrendFlag guards the
     * public tab. Each flips to true on its first selection and nothing resets it, so those tabs
     * fetch once on selection and afterwards only through pull-to-refresh.
     */
    private boolean ITrendFlag = false, allTrendFlag = false; // 是否刷新-- 切换到响应页面时刷新数据
    /**
     * String ids for the three tab labels, in page order 0, 1, 2.
     */
    private int[] trends = new int[]{R.string.oc_community_me_dynamic,
            R.string.oc_community_friend_dynamic, R.string.oc_community_all_dynamic};
    /**
     * Overwritten with the 0-based position of the selected page at the end of onPageSelected.
     */
    private int currentIndex = 1; // 当前显示的tab
    private int bmpW; // 游标图片宽度
    private int offset = 0; // 动画图片偏移量
    /**
     * Pager positions are 0-based. The tab numbers passed to getRequestInfo, listViewFor and
     * handlerUI messages are 1-based, so PAGE1 pairs with tab 1.
     */
    private static final int PAGE1 = 0; // 页卡时总数之一
    private static final int PAGE2 = 1; // 页卡时总数之一
    private static final int PAGE3 = 2; // 页卡时总数之一
    private RelativeLayout loading1, loading2, loading3; // 加载数据过程中对话框
    private ProgressBar bar1, bar2, bar3; // 加载数据过程中的图标
    private TextView barInfo1, barInfo2, barInfo3; // 加载数据过程中的提示消息
    /**
     * Sent as plen on every request. A reply whose size reaches this value switches load-more on.
     */
    private final int len = 10; // 分页页大小
    /**
     * Number of pages already loaded per tab. Load-more sends begin as that count times len, so a
     * counter of 2 asks for rows starting at 20.
     */
    private int begin1 = 0, begin2 = 0, begin3 = 0; // 分页起始行
    /**
     * Endpoints for tabs 1, 2 and 3, read from resources in onCreate.
     */
    String url1, url2, url3;// 当前接口
    /**
     * Each first-load method replaces this with a new instance, and getRequestInfo reuses it.
     * Load-more therefore depends on one of iTrendsInfo, friendTrends or allTrends having run;
     * onCreate's call to iTrendsInfo does that.
     */
    WHttpUtils wHttpUtils;// 网络帮助类
    /**
     * Filled by login() from SharedPrefUtils. friendTrends and allTrends post these cached values,
     * while iTrendsInfo and the load-more handlers read SharedPrefUtils again on each call.
     */
    private String uid = null, userName = null, sessionId = null;// 用户ID,用户名,会话ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_inbox_me);
        url1 = UrlApi.getUrl(this, R.string.user_feeds_all_me_url); // 默认接口是我的动态
        url2 = UrlApi.getUrl(this, R.string.user_friend_feeds_url);// 朋友的动态
        url3 = UrlApi.getUrl(this, R.string.userfeeds_sec_url);//所有人的公开动态
        // Sets up the emoji parser that CsClickListener uses, before any list item can be clicked.
        GlobalEmojiParser.initParser(this);// 初始化表情

        // finish() does not end this method, so it returns here when login() returns false.
        if (!login()) {
            return;
        }
        // Order matters. initListen attaches to views that initWidget looks up, and iTrendsInfo
        // creates the wHttpUtils that every load-more handler reuses.
        initWidget();
        initListen();
        iTrendsInfo(); // 获取登录用户产生的动态
        setFeedCut(); // 进入页面发请求,要求后台清除动态数量
    }

    // 登录
    public boolean login() {
    	// Caches uid, user name and session id. Only the user name decides whether the user counts
    	// as logged in, so a null or empty name leads to LoginActivity even if an id is stored.
    	uid = SharedPrefUtils.getInstance().getsUdid();
    	userName = SharedPrefUtils.getInstance().getUserName();
    	sessionId = SharedPrefUtils.getInstance().getsId();
        if (userName== null || userName.length() <= 0) {
            Intent intent = new Intent();
            intent.putExtra("flag", "inbox_page");
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            // Closes this screen so Back does not come back to it. The caller still has to check
            // the false result and stop its own setup.
            finish();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks up the title and the three label and underline pairs, and styles tab one as selected.
     * It then inflates fragment_home_hot three times, so each pager page owns its own list and
     * loading views, and hands the three pages to the pager adapter.
     */
    private void initWidget() {
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        titleLayout.setTitleText(getResources().getString(R.string.oc_community_me));

        ITrends = (TextView) findViewById(R.id.inbox_tab1);
        iv1 = (ImageView) findViewById(R.id.inbox_iv1);
        ITrends.setText(getResources().getString(trends[0]));
        // The resource color is applied first and then replaced by the skin color, so the skin
        // value is the one shown. The key ending in an underscore marks the selected tab, and the
        // plain key marks the others, matching onPageSelected.
        ITrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
        ITrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
        iv1.setVisibility(View.VISIBLE);
        iv1.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));

        friendTrends = (TextView) findViewById(R.id.inbox_tab2);
        iv2 = (ImageView) findViewById(R.id.inbox_iv2);
        friendTrends.setText(getResources().getString(trends[1]));
        friendTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
        friendTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
        // Tabs two and three start unselected, with the plain color and a hidden underline.
        // INVISIBLE, unlike GONE, keeps the underline's space in the layout.
        iv2.setVisibility(View.INVISIBLE);
        iv2.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));

        allTrends = (TextView) findViewById(R.id.inbox_tab3);
        iv3 = (ImageView) findViewById(R.id.inbox_iv3);
        allTrends.setText(getResources().getString(trends[2]));
        allTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
        allTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
        iv3.setVisibility(View.INVISIBLE);
        iv3.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_at_me_top_nav_line_color"));

        mPager = (ViewPager) findViewById(R.id.inbox_viewPager);
        mListViews = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // 请注意mListViews中每个view的findViewById，需要先inflater.inflate之后,
        // 才能从其中findViewById,否则得到的是null
        View lay1;
        // Each page inflates its own copy of the same layout, so x_list_view, loading_data and the
        // progress views resolve to separate objects per page.
        lay1 = mInflater.inflate(R.layout.fragment_home_hot, null);
        listView1 = (XListView) lay1.findViewById(R.id.x_list_view);
        // Load-more starts off for all three lists. initListen turns it on for list one, and the
        // replies switch it per tab from the page size.
        listView1.setPullLoadEnable(false);
        listView1.setPullRefreshEnable(true);
        loading1 = (RelativeLayout) lay1.findViewById(R.id.loading_data);
        // The loading overlay stays up until the first reply or failure for that tab hides it.
        loading1.setVisibility(View.VISIBLE);
        bar1 = (ProgressBar) lay1.findViewById(R.id.loading_pro);
        barInfo1 = (TextView) lay1.findViewById(R.id.loading_info);

        View lay2;
        lay2 = mInflater.inflate(R.layout.fragment_home_hot, null);
        listView2 = (XListView) lay2.findViewById(R.id.x_list_view);
        listView2.setPullLoadEnable(false);
        listView2.setPullRefreshEnable(true);
        loading2 = (RelativeLayout) lay2.findViewById(R.id.loading_data);
        loading2.setVisibility(View.VISIBLE);
        bar2 = (ProgressBar) lay2.findViewById(R.id.loading_pro);
        barInfo2 = (TextView) lay2.findViewById(R.id.loading_info);

        View lay3;
        lay3 = mInflater.inflate(R.layout.fragment_home_hot, null);
        listView3 = (XListView) lay3.findViewById(R.id.x_list_view);
        listView3.setPullLoadEnable(false);
        listView3.setPullRefreshEnable(true);
        loading3 = (RelativeLayout) lay3.findViewById(R.id.loading_data);
        loading3.setVisibility(View.VISIBLE);
        bar3 = (ProgressBar) lay3.findViewById(R.id.loading_pro);
        barInfo3 = (TextView) lay3.findViewById(R.id.loading_info);

        mListViews.add(lay1);
        mListViews.add(lay2);
        mListViews.add(lay3);

        mPager.setAdapter(new MyPagerAdapter(mListViews));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The first tab's data comes from the iTrendsInfo call in onCreate, not from this
        // selection.
        mPager.setCurrentItem(PAGE1);
    }

    /**
     * Maps tab taps to pager pages and gives each list refresh and load-more handlers. Refresh
     * restarts a tab at begin 0 with a fresh adapter. Load-more asks getRequestInfo for the next
     * page.
     */
    private void initListen() {
        ITrends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(PAGE1);
            }
        });
        friendTrends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(PAGE2);
            }
        });
        allTrends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(PAGE3);
            }
        });

        // List one offers load-more before any reply arrives, while lists two and three stay off
        // until their first reply switches them.
        listView1.setPullLoadEnable(true);
        listView1.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Hides any error text that a rejected load-more left in barInfo1.
                barInfo1.setVisibility(View.GONE);
                // A null adapter makes handlerUI build a new TrendsAdapter and set it on the list,
                // instead of updating the old one.
                iTrendsAdapter = null;
                begin1 = 0;
                iTrendsInfo();
            }

            @Override
            public void onLoadMore() {
                // begin1 * len skips the pages already shown. After a full first page begin1 is 1,
                // so this request asks for rows from 10.
                WRequestParams requestParams = new WRequestParams();
                requestParams.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id",
                		SharedPrefUtils.getInstance().getsId(), "s_udid", SharedPrefUtils.getInstance().getsUdid(), "begin",
                        begin1 * len, "plen", len);
                getRequestInfo(url1, requestParams, 1);
            }
        });

        listView2.setPullLoadEnable(false);
        listView2.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                barInfo2.setVisibility(View.GONE);
                friendTrendsAdapter = null;
                begin2 = 0;
                friendTrends();
            }

            @Override
            public void onLoadMore() {
                // Same request shape as list one's load-more, paged by begin2.
                WRequestParams requestParams = new WRequestParams();
                requestParams.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id",
                		SharedPrefUtils.getInstance().getsId(), "s_udid", SharedPrefUtils.getInstance().getsUdid(), "begin",
                        begin2 * len, "plen", len);
                getRequestInfo(url2, requestParams, 2);
            }
        });
        listView3.setPullLoadEnable(false);
        listView3.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                barInfo3.setVisibility(View.GONE);
                allTrendsAdapter = null;
                begin3 = 0;
                allTrends();
            }

            @Override
            public void onLoadMore() {
                // Same request shape again, paged by begin3 and sent to url3.
                WRequestParams requestParams = new WRequestParams();
                requestParams.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id",
                		SharedPrefUtils.getInstance().getsId(),"s_udid", SharedPrefUtils.getInstance().getsUdid(),"begin",
                        begin3 * len, "plen", len);
                getRequestInfo(url3, requestParams, 3);
            }
        });
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case PAGE1:
                    ITrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    ITrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
                    friendTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    friendTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
                    allTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    allTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));

                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    break;
                case PAGE2:
                    ITrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    ITrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
                    friendTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    friendTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));
                    allTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    allTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));

                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    if (!ITrendFlag) {
                        // Sets the flag to true, since this line runs only while it is false.
                        ITrendFlag = ITrendFlag ? false : true;
                        friendTrends(); // 获取好友动态
                    }
                    break;
                case PAGE3:
                    ITrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    ITrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
                    friendTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    friendTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color"));
                    allTrends.setTextColor(getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    allTrends.setTextColor(SkinPackageManager.getDIYColor("oc_at_me_top_nav_font_color_"));

                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    if (!allTrendFlag) {
                        // Same one-time switch as ITrendFlag, here for the public tab.
                        allTrendFlag = allTrendFlag ? false : true;
                        allTrends();// 获取所有人的动态
                    }
                    break;

                default:
                    break;
            }
            currentIndex = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * 获取登录用户产生的动态
     */
    public void iTrendsInfo() {
        // Each first-load method builds a new WHttpUtils and keeps it in the shared field that
        // getRequestInfo later sends with.
        wHttpUtils = new WHttpUtils(); // 调用HttpUtils
        WRequestParams requestParams = new WRequestParams();
        // Asks for the first page (begin 0), so a refresh restarts paging whatever begin1 held.
        requestParams.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid(), "s_id",
        		SharedPrefUtils.getInstance().getsId(), "s_udid", SharedPrefUtils.getInstance().getsUdid(), "begin", 0, "plen",
                len);
        wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url1, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(WHttpException arg0, String arg1) {
                        // arg1 is the failure text from the HTTP layer, shown as it is. The list
                        // keeps its previous data, and no handler message is sent.
                        Toast.makeText(InboxMeActivity.this, arg1, Toast.LENGTH_SHORT).show();

                        loading1.setVisibility(View.GONE);
                        listView1.stopRefresh(); // 停止刷新
                        listView1.setPullLoadEnable(false);
                        listView1.setDataError("没有动态信息"); // 没有分页了
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loading1.setVisibility(View.GONE);
                        try {
                            JSONObject ja = new JSONObject(arg0.result);
                            boolean flag = true;
                            // ret true means the server accepted the call. Only then are size and
                            // list read.
                            if (ja != null && ja.getBoolean("ret")) {
                                // Paging restarts here: this reply replaces the whole list, and
                                // begin1 then counts only this page.
                                begin1 = 0;
                                iTrendsList = null;
                                int num = ja.getInt("size");
                                iTrendsList = getTrendsInfo(ja);
                                // The own feed turns load-more on when size is at least len. For
                                // example, size 10 or 14 sets begin1 to 1, while size 7 turns
                                // load-more off.
                                if (flag && len <= num) {
                                    begin1++; // 加一次分页，成功后再调用
                                    listView1.stopLoadMore();
                                    listView1.setPullLoadEnable(false);
                                    listView1.setPullLoadEnable(true);
                                } else {
                                    listView1.setPullLoadEnable(false);
                                    listView1.stopLoadMore();
                                }
                            } else {
                                listView1.setPullLoadEnable(false);
                                listView1.stopLoadMore();
                                // When ret is false, the server's msg is shown in the list's error
                                // area.
                                listView1.setDataError(ja != null ? "" + ja.getString("msg")
                                        : "没有更多动态信息");
                            }
                            listView1.stopRefresh(); // 停止刷新
                        } catch (JSONException e) {
                            listView1.stopRefresh(); // 停止刷新
                            e.printStackTrace();
                        }
                        // Message what 1 makes handlerUI bind iTrendsList to list one. It is sent
                        // on success, on ret false and after parse errors, but not from onFailure.
                        handlerUI.sendMessage(handlerUI.obtainMessage(1));

                    }
                });
    }

    /**
     * 获取朋友动态
     */
    public void friendTrends() {

        wHttpUtils = new WHttpUtils(); // 调用HttpUtils
        WRequestParams requestParams = new WRequestParams();
        // Posts the uid and session id cached by login(), with s_udid repeating uid.
        requestParams.addBodyParameter("uid", uid, "s_id", sessionId, "s_udid", uid, "begin",
                0, "plen", len);
        wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url2, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(WHttpException arg0, String arg1) {
                        Toast.makeText(InboxMeActivity.this, arg1, Toast.LENGTH_SHORT).show();

                        loading2.setVisibility(View.GONE);
                        listView2.stopRefresh(); // 停止刷新
                        listView2.setPullLoadEnable(false);
                        listView2.setDataError("没有动态信息"); // 没有分页了
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loading2.setVisibility(View.GONE);
                        try {
                            JSONObject ja = new JSONObject(arg0.result);
                            boolean flag = true;
                            if (ja != null && ja.getBoolean("ret")) {
                                begin2 = 0;
                                friendTrendsList = null;
                                int num = ja.getInt("size");
                                friendTrendsList = getTrendsInfo(ja);
                                // Unlike the own feed, the friends feed keeps load-more on only
                                // when size equals len. Size 10 enables it, while size 7 or 12
                                // turns it off.
                                if (flag && len == num) {
                                    begin2++; // 加一次分页，成功后再调用
                                    listView2.stopLoadMore();
                                    listView2.setPullLoadEnable(false);
                                    listView2.setPullLoadEnable(true);
                                } else {
                                    listView2.setPullLoadEnable(false);
                                    listView2.stopLoadMore();
                                }
                            } else {
                                listView2.setPullLoadEnable(false);
                                listView2.stopLoadMore();
                                listView2.setDataError(ja != null ? "" + ja.getString("msg")
                                        : "没有更多动态信息");
                            }
                            listView2.stopRefresh(); // 停止刷新
                        } catch (JSONException e) {
                            listView2.stopRefresh(); // 停止刷新
                            e.printStackTrace();
                        }
                        // what 2 redraws list two from friendTrendsList, including after a parse
                        // error.
                        handlerUI.sendMessage(handlerUI.obtainMessage(2));
                    }
                });
    }

    /**
     * 获取所有人的动态
     */
    public void allTrends() {

        wHttpUtils = new WHttpUtils(); // 调用HttpUtils
        WRequestParams requestParams = new WRequestParams();
        // Uses the same cached login values and first-page paging as friendTrends.
        requestParams.addBodyParameter("uid", uid, "s_id", sessionId, "s_udid", uid, "begin",
                0, "plen", len);
        Log.e("user_info", String.valueOf(uid));
        wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url3, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(WHttpException arg0, String arg1) {
                        Toast.makeText(InboxMeActivity.this, arg1, Toast.LENGTH_SHORT).show();

                        loading3.setVisibility(View.GONE);
                        listView3.stopRefresh(); // 停止刷新
                        listView3.setPullLoadEnable(false);
                        listView3.setDataError("没有动态信息"); // 没有分页了
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    	Log.e("json:",arg0.result+"" );
                        loading3.setVisibility(View.GONE);
                        try {
                            JSONObject ja = new JSONObject(arg0.result);
                            boolean flag = true;
                            if (ja != null && ja.getBoolean("ret")) {
                                begin3 = 0;
                                allTrendsList = null;
                                int num = ja.getInt("size");
                                allTrendsList = getTrendsInfo(ja);
                                // Same exact-match rule as the friends feed: load-more stays on
                                // only when size is exactly 10.
                                if (flag && len == num) {
                                    begin3++; // 加一次分页，成功后再调用
                                    listView3.stopLoadMore();
                                    listView3.setPullLoadEnable(false);
                                    listView3.setPullLoadEnable(true);
                                } else {
                                    listView3.setPullLoadEnable(false);
                                    listView3.stopLoadMore();
                                }
                            } else {
                                listView3.setPullLoadEnable(false);
                                listView3.stopLoadMore();
                                listView3.setDataError(ja != null ? "" + ja.getString("msg")
                                        : "没有更多动态信息");
                            }
                        } catch (JSONException e) {
                            // stopRefresh also runs after the try block, so a parse error calls it
                            // twice.
                            listView3.stopRefresh(); // 停止刷新
                            e.printStackTrace();
                        }
                        listView3.stopRefresh(); // 停止刷新
                        handlerUI.sendMessage(handlerUI.obtainMessage(3));
                    }
                });
    }

    /**
     * Fetches the next page for tab 1, 2 or 3 with the shared wHttpUtils. On success the tab's
     * list field is replaced by a new LinkedList holding only this page's items. The page counter
     * advances when size reaches len, and handlerUI redraws that tab. The return value is the
     * tab's list field as it stands when send returns.
     */
    public List<TrendsInfo> getRequestInfo(String url, WRequestParams requestParams,
                                           final int tabNum) {
        wHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(WHttpException arg0, String arg1) {
                        Toast.makeText(InboxMeActivity.this, arg1, Toast.LENGTH_SHORT).show();
                        // Only stops the footer spinner. The page counter and list stay as they
                        // were, so the next load-more repeats the same begin.
                        listViewFor(tabNum).stopLoadMore();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject ja = new JSONObject(arg0.result);
                            boolean flag = true;
                            if (ja != null && ja.getBoolean("ret")) {
                                // The list is replaced, not extended: after this reply the adapter
                                // receives only the newly fetched items.
                                if (tabNum == 1) {
                                    iTrendsList = null;
                                    iTrendsList = new LinkedList<TrendsInfo>();
                                } else if (tabNum == 2) {
                                    friendTrendsList = null;
                                    friendTrendsList = new LinkedList<TrendsInfo>();
                                } else {
                                    allTrendsList = null;
                                    allTrendsList = new LinkedList<TrendsInfo>();
                                }
                                int num = ja.getInt("size");
                                JSONArray jar = ja.getJSONArray("list");
                                // Field parsing matches getTrendsInfo. A missing key throws
                                // JSONException and leaves the items parsed so far in the new
                                // list.
                                for (int i = 0; i < jar.length(); i++) {
                                    JSONObject object = jar.getJSONObject(i);
                                    TrendsInfo trendsInfo = new TrendsInfo();
                                    trendsInfo.setUid(object.getString("uid"));
                                    trendsInfo.setReaded(object.getBoolean("readed"));
                                    trendsInfo.setKind_id(object.getString("kind_id"));
                                    trendsInfo.setFeed_id(object.getString("feed_id"));
                                    trendsInfo.setMsg(object.getString("msg"));
                                    trendsInfo.setKind(object.getString("kind"));
                                    trendsInfo.setCs(object.getString("cs"));
                                    trendsInfo.setContent(object.getString("content"));
                                    trendsInfo.setUser_name(object.getString("user_name"));
                                    trendsInfo.setSave_time(object.getLong("save_time"));
                                    trendsInfo.setTitle(object.getString("title"));
                                    trendsInfo.setLoc_addr(object.getString("loc_addr"));
                                    trendsInfo.setTx_id(object.getString("tx_id"));
                                    trendsInfo.setTips(object.getString("tips"));

                                    if (tabNum == 1) {
                                        iTrendsList.add(trendsInfo);
                                        Log.e("flag && len<=num", flag + "    len:num=" + len
                                                + ":" + num);
                                        // flag limits this check to the first item of each reply.
                                        // With len 10, size 25 advances begin1 by one page, and
                                        // size 4 turns load-more off. An empty list skips the
                                        // check, leaving the counter and load-more as they were.
                                        if (flag && len <= num) {
                                            begin1++; // 加一次分页，成功后再调用
                                            flag = false;
                                            listView1.setPullLoadEnable(false);
                                            listView1.setPullLoadEnable(true);
                                        } else if (flag && len > num) {
                                            flag = false;
                                            listView1.setPullLoadEnable(false);
                                        }
                                    } else if (tabNum == 2) {
                                        friendTrendsList.add(trendsInfo);
                                        if (flag && len <= num) {
                                            begin2++;// 加一次分页，成功后再调用
                                            flag = false;
                                            listView2.setPullLoadEnable(false);
                                            listView2.setPullLoadEnable(true);
                                        } else if (flag && len > num) {
                                            flag = false;
                                            listView2.setPullLoadEnable(false);
                                        }
                                    } else {
                                        allTrendsList.add(trendsInfo);
                                        if (flag && len <= num) {
                                            begin3++;// 加一次分页，成功后再调用
                                            flag = false;
                                            listView3.setPullLoadEnable(false);
                                            listView3.setPullLoadEnable(true);
                                        } else if (flag && len > num) {
                                            flag = false;
                                            listView3.setPullLoadEnable(false);
                                        }
                                    }
                                }
                            } else {
                                // 设置分页处理
                                listViewFor(tabNum).setPullLoadEnable(false);
                                // A ret false reply shows the server's msg in the tab's loading
                                // text, which that tab's onRefresh hides again.
                                if (tabNum == 1) {
                                    barInfo1.setVisibility(View.VISIBLE);
                                    barInfo1.setText(ja != null ? ja.getString("msg")
                                            : "数据加载失败");
                                } else if (tabNum == 2) {
                                    barInfo2.setVisibility(View.VISIBLE);
                                    barInfo2.setText(ja != null ? ja.getString("msg")
                                            : "数据加载失败");
                                } else if (tabNum == 3) {
                                    barInfo3.setVisibility(View.VISIBLE);
                                    barInfo3.setText(ja != null ? ja.getString("msg")
                                            : "数据加载失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, ret false and parse errors alike, so the footer
                        // spinner stops and handlerUI redraws tab tabNum with whatever its list
                        // holds.
                        listViewFor(tabNum).stopLoadMore();
                        handlerUI.sendMessage(handlerUI.obtainMessage(tabNum));
                    }
                });
        return tabNum == 1 ? iTrendsList : (tabNum == 2 ? friendTrendsList : allTrendsList);
    }

    /**
     * Maps the 1-based tab number to its list. Any value other than 1 or 2 gives list three.
     */
    private XListView listViewFor(int tabNum) {
        return tabNum == 1 ? listView1 : (tabNum == 2 ? listView2 : listView3);
    }

    /**
     * Builds an ArrayList of TrendsInfo from the reply's list array. Returns null when ja is null,
     * when ret is false, or when ret itself cannot be read. On a later JSONException it returns
     * the items parsed before the error.
     */
    public List<TrendsInfo> getTrendsInfo(JSONObject ja) {
        List<TrendsInfo> list = null;
        if (ja == null)
            return list;

        try {
            if (ja.getBoolean("ret")) {
                list = new ArrayList<TrendsInfo>();
                JSONArray jar = ja.getJSONArray("list");
                for (int i = 0; i < jar.length(); i++) {
                    JSONObject object = jar.getJSONObject(i);
                    TrendsInfo trendsInfo = new TrendsInfo();
                    trendsInfo.setUid(object.getString("uid"));
                    trendsInfo.setReaded(object.getBoolean("readed"));
                    trendsInfo.setKind_id(object.getString("kind_id"));
                    trendsInfo.setFeed_id(object.getString("feed_id"));
                    trendsInfo.setMsg(object.getString("msg"));
                    trendsInfo.setKind(object.getString("kind"));
                    trendsInfo.setCs(object.getString("cs"));
                    trendsInfo.setContent(object.getString("content"));
                    trendsInfo.setUser_name(object.getString("user_name"));
                    // save_time must be numeric, since it is read as a long, and readed as a
                    // boolean. All other fields are read as strings.
                    trendsInfo.setSave_time(object.getLong("save_time"));
                    trendsInfo.setTitle(object.getString("title"));
                    trendsInfo.setLoc_addr(object.getString("loc_addr"));
                    trendsInfo.setTx_id(object.getString("tx_id"));
                    trendsInfo.setTips(object.getString("tips"));
                    list.add(trendsInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Applies the adapter updates that the HTTP callbacks request, with what selecting the tab.
     * Created while the activity is constructed, it binds to the main thread's looper. A tab's
     * first message, or its first after a refresh nulled the adapter, creates a TrendsAdapter and
     * sets it on the list. Later messages pass in the current list and notify.
     */
    public Handler handlerUI = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what values other than 1, 2 and 3 are ignored.
            switch (msg.what) {
                case 1:
                    if (iTrendsAdapter == null) {
                        iTrendsAdapter = new TrendsAdapter(InboxMeActivity.this,
                                iTrendsList);
                        listView1.setAdapter(iTrendsAdapter);
                    } else {
                        iTrendsAdapter.setTrends(iTrendsList);
                        iTrendsAdapter.notifyDataSetChanged();
                    }

                    break;
                case 2:
                    if (friendTrendsAdapter == null) {
                        friendTrendsAdapter = new TrendsAdapter(InboxMeActivity.this,
                                friendTrendsList);
                        listView2.setAdapter(friendTrendsAdapter);
                    } else {
                        friendTrendsAdapter.setTrends(friendTrendsList);
                        friendTrendsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if (allTrendsAdapter == null) {
                        allTrendsAdapter = new TrendsAdapter(InboxMeActivity.this,
                                allTrendsList);
                        listView3.setAdapter(allTrendsAdapter);
                    } else {
                        allTrendsAdapter.setTrends(allTrendsList);
                        allTrendsAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };

    /**
     * Click handler for an item's cs text. It finds the first processor matching the item's cs
     * string and starts the intent that processor returns. If no processor matches, or the
     * processor gives no intent, it shows a toast instead. It does nothing unless both info and
     * holder were given.
     */
    public class CsClickListener implements View.OnClickListener {
        Context context = null;

        TrendsInfo info = null;
        TrendsAdapter.ViewHolder holder = null;

        public CsClickListener(Context context, TrendsInfo info, TrendsAdapter.ViewHolder holder) {
            super();
            this.context = context;
            this.info = info;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            if (info != null && holder != null) {
                // Initializes the shared parser on demand if csManager is still null, using this
                // listener's context.
                if (GlobalEmojiParser.csManager == null) {
                    GlobalEmojiParser.initParser(context);
                }

                // Turns real line breaks into a backslash followed by n before lookup, and writes
                // the result back into info. A null cs becomes an empty string.
                info.setCs(info.getCs() != null ? info.getCs().replace("\n", "\\n") : "");
                CSProcessor processor = GlobalEmojiParser.csManager.getFirstCSProcessor(
                        holder.cs_text, info.getCs());
                // A null processor means nothing in the cs text was recognized, so no activity is
                // started.
                if (processor == null) {
                    Toast.makeText(context, "未知的传送门", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = processor.getIntent();
                if (i != null) {
                    context.startActivity(i);
                } else {
                    Toast.makeText(context, "无法打开传送门", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Posts the app kind and uid to the status endpoint. On success it stores a feed count of 0.
     * On failure it only logs, leaving the stored count unchanged.
     */
    public void setFeedCut() {
        OCHttpUtils httpUtils = new OCHttpUtils();
        String url = UrlApi.getUrl(getBaseContext(), R.string.user_status_all_url);
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("app", getString(R.string.ibg_kind));
        params.addBodyParameter("uid", SharedPrefUtils.getInstance().getsUdid());

        // Uses its own OCHttpUtils instance rather than the shared wHttpUtils field.
        httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(WHttpException e, String s) {
                LogUtils.e("动态清除失败" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                LogUtils.e("动态清除是否成功？？？" + stringResponseInfo.result);
                SharedPrefUtils.getInstance().putFeedCnt(0);
            }
        });
    }
}
