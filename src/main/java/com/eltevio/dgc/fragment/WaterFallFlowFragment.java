/*
 * Shows a paged, pull-to-refresh waterfall list of posts for one channel id taken from the
 * fragment arguments. newInstance stores the id, and initView builds the list and adapter and
 * sends the first request. onRefresh and onLoadMore set the shared page counter pno and the
 * isRefresh flag, then call initData. Its callback reads both fields when the answer arrives, to
 * decide whether to replace or append the adapter data and whether to give a page back, so both
 * must be set before each send. rightPhotosClick opens the photo post screen for the same channel
 * id, or the login screen when no phone number is stored.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.PicPostActivity;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.WaterFallFlowAdapter;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XMultiListView;
import com.ixmerel.tools.widget.waterfallflow.PLA_AbsListView;

import selnotia.ixoshop.R;

/**
 * -----------------------------------------
 * describe:瀑布流效果
 * -----------------------------------------
 *
 */
public class WaterFallFlowFragment extends BaseListFragment implements XMultiListView.IXListViewListener {

    /**瀑布流数据适配器*/
    private WaterFallFlowAdapter adapter;
    private XMultiListView xListView;
    /**
     * True while the pending request is a refresh of the first page and false for a load-more. The
     * response callback reads it to choose between replacing and appending the data.
     */
    private boolean isRefresh = true;
    /**
     * Items per page. The request offset is pno * PAGE_LEN, so with pno 2 the list asks for items
     * from 20 on.
     */
    private final int PAGE_LEN = 10;
    /**
     * Zero-based page index. onRefresh resets it to 0 and onLoadMore raises it; a failed load-more
     * lowers it again, but only while it is above 0.
     */
    int pno = 0;
    /**
     * Read from the arguments on every initData call, and checked again by rightPhotosClick.
     */
    String kind_id;

    public static WaterFallFlowFragment newInstance(String kind_id) {
        WaterFallFlowFragment fragment = new WaterFallFlowFragment();
        Bundle bundle = new Bundle();
        // Appending "" turns a null id into the text "null", so the stored argument is never null.
        // The check in initData then only catches an empty string.
        bundle.putString("kind_id", kind_id + "");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        //视觉 XMultiListView
        return inflater.inflate(R.layout.water_fall_flow_layout, container, false);

    }


    @Override
    public void initView(View root) {
        xListView = (XMultiListView) root.findViewById(R.id.x_multi_list_view);
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until the first parsed answer or failure turns it on.
        xListView.setPullLoadEnable(false);
        adapter = new WaterFallFlowAdapter(getmContext());
        xListView.setAdapter(adapter);
        // The first request goes out with isFirstRun true and isRefresh at its initial true, so
        // its result replaces the adapter data.
        initData(true);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // 1: 手指拖动滚动
                if (scrollState == 1) {
                    // Only the dragging state calls the adapter; the other scroll states are
                    // ignored.
                    adapter.notifyOperate();
                }

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public ListView getListView() {
        return null;
    }

    /**
     * 双击标题
     *
     */
    @Override
    public void onTitleDoubleClick() {
        // Acts only while this fragment is the visible page and its list exists. Both calls aim at
        // position 0: setSelection jumps there, then the smooth scroll follows.
        if (getUserVisibleHint()) {
            if (xListView != null) {
                xListView.setSelection(0);
                xListView.smoothScrollToPosition(0);
            }
        }
    }

    private void initData(final boolean isFirstRun) {
        kind_id = getArguments().getString("kind_id");
        // A null or empty id puts an error text into the list and sends no request.
        if (TextUtils.isEmpty(kind_id) || kind_id.equals("")) {
            xListView.setDataError("频道Id存在问题");
            return;
        }

        String url = UrlApi.getUrl(getmContext(), R.string.img_bbs_posts);

        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Gson gson = new Gson();
                PostsCollectionApi postsCompetenceApi = null;
                try {
                    // On a parse failure this returns before any list or indicator state is
                    // touched; only a page that was being added is given back.
                    postsCompetenceApi = gson.fromJson((String) responseInfo.result, PostsCollectionApi.class);
                } catch (Exception e) {
                    if (!isRefresh && pno > 0) {
                        pno--;
                    }
                    showCustomToast("出了点小问题，数据无法解析");
                    return;
                }

                LogUtils.e(postsCompetenceApi.isRet() + (String) responseInfo.result);
                // Load-more is switched on after every parsed answer, whether ret is true or
                // false.
                xListView.setPullLoadEnable(true);
                if (postsCompetenceApi.isRet()) {

                    // A refresh stops the pull indicator and replaces the list; a load-more stops
                    // the footer and appends.
                    if (isRefresh) {
                        xListView.stopRefresh();
                        adapter.clearData(postsCompetenceApi.getList(), postsCompetenceApi.getAct_flag());
                    }else {
                        xListView.stopLoadMore();
                        adapter.addData(postsCompetenceApi.getList(),postsCompetenceApi.getAct_flag());
                    }

                }else {
                    // A false ret gives back the load-more page, so the next pull asks for the
                    // same offset again. For example, pno 3 drops to 2, and the next onLoadMore
                    // sends begin 30 once more.
                    if (!isRefresh && pno > 0) {
                        pno--;
                    }
                    xListView.stopErrorRefresh();
                    // not_have shows the no-more-data state; any other false ret shows the server
                    // message instead.
                    if (postsCompetenceApi.isNot_have()){
                        xListView.setNotMoreData();
                    }else {
                        xListView.setDataError(postsCompetenceApi.getMsg()+"");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException e, String s) {
                super.onFailure(e, s);
                // Same page rollback as for a false ret.
                if (!isRefresh && pno > 0) {
                    pno--;
                }
                // Both indicators are stopped, whichever one was running, and load-more is
                // switched back on so the user can pull again.
                xListView.stopErrorRefresh();
                xListView.stopLoadMore();
                xListView.setPullLoadEnable(true);
                xListView.setDataError(s + "");
            }
        });
        // Whether this is the first load, and whether it is a refresh, are both passed to the
        // cache setting of this request.
        ocHttp.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
        // begin is an item offset, not a page number: with pno 2 the request asks for up to ten
        // items starting at 20.
        ocHttp.send(url, true, "id", kind_id, "begin", pno * PAGE_LEN, "plen", PAGE_LEN, "need_imgs", "yes", "need_flag", true, "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        pno = 0;
        isRefresh = true;
        // Load-more is off while a refresh is pending; the answer switches it back on.
        xListView.setPullLoadEnable(false);
        initData(false);

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is sent; a failed load moves it back.
        pno++;
        // Marks the pending request as an append, so the callback adds to the list instead of
        // replacing it.
        isRefresh = false;
        initData(false);

    }

    /**右上角
     * 发照片响应事件
     */
    public void rightPhotosClick() {
        // Same id check as initData. The list may still be null if this runs before initView.
        if (TextUtils.isEmpty(kind_id) || kind_id.equals("")) {
            if (xListView != null) {
                xListView.setDataError("频道Id存在问题");
            }
            return;
        }
        // A null stored phone number is taken to mean the user is not logged in.
        if (SharedPrefUtils.getInstance().getPhoneNum() == null) {
            showCustomToast("请先登录");//没登陆、需要登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            //有登陆
            Intent intent = new Intent();
            intent.setClass(getActivity(), PicPostActivity.class);
            intent.putExtra("kind_id", kind_id);
            intent.putExtra("activity_action", 2);
            startActivity(intent);
        }
    }

}
