/*
 * Shows a paged list of hot posts beneath a banner of rotating images, and keeps both in step with
 * the fragment's lifecycle and app events. initData starts two independent requests, requestData
 * for the list and requestImgs for the banner; a pull-down refresh repeats both, while a pull-up
 * load fetches only the next list page. The banner's timer runs only while the fragment is visible
 * and resumed, and it is stopped on a hide or on onStop. EventBus events for login changes or an
 * explicit refresh reload the first page, but only while the fragment is attached.
 */
package com.eltevio.dgc.fragment.hot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.base.BasePostAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.eltevio.dgc.entity.api.HomeImgsApi;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PostsRefreshEvent;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.pager.ImgScrollLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: HotFragment
 * @Description: 热门
 */
public class HotFragment extends BaseListFragment implements XListView.IXListViewListener {

    private XListView xListView;
    /**
     * True for a first load or a pull-down refresh, and false for a load-more. requestData's
     * callback reads this field when the response arrives, not when the request is sent.
     */
    private boolean isRefresh = true;
    private final int PAGE_LEN = 10;
    int pno = 0;

    private ImgScrollLayout scrollLayout;
    private View imgScrollView;
    private BasePostAdapter<PostsSimpleInfo, ActFlag> postAdapter;
    /**
     * Banner height in pixels, derived from 160dp in initView and applied whenever there are
     * images to show.
     */
    private int height;

    /**
     * The pager can call this before initView has run, which is why scrollLayout is null-checked;
     * afterwards it starts or stops the banner timer as the page comes into or out of view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.i("isVisibleToUser:"+isVisibleToUser);
        if (scrollLayout != null) {
            if (isVisibleToUser) {
                scrollLayout.startTime();
            } else {
                scrollLayout.stopTime();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the registration lets the onEventMainThread
        // handlers below receive login and refresh events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_hot, container, false);
    }

    @Override
    public void initView(View viewContent) {
        xListView = (XListView) viewContent.findViewById(R.id.x_list_view);
        imgScrollView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_imgscroll, null);
        scrollLayout = (ImgScrollLayout) imgScrollView.findViewById(R.id.img_scroll_layout);
        // On a screen with density 2.0 this gives 160 * 2 + 0.5 = 320.5, which truncates to 320
        // pixels; density 1.5 gives 240.
        height = dip2px(getContext(), 160);
        // The banner starts collapsed to zero height, so no empty space shows before images
        // arrive; updateImgs expands it.
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0));
        // The header is added before setAdapter because older Android releases reject a ListView
        // header added after an adapter is set.
        xListView.addHeaderView(imgScrollView);

        postAdapter = BasePostAdapter.getWhichAdapter(getActivity(), true);
        xListView.setAdapter(postAdapter);
        xListView.setPullRefreshEnable(true);
        xListView.setDataError(getString(R.string.oc_x_list_view_loading));
        xListView.setXListViewListener(this);
    }

    @Override
    public void initData() {

        // Both requests allow the cache on this first load; later pull gestures pass false.
        requestData(true);
        requestImgs(true);
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    // -------------------------------------------------------------------------
    // 请求数据列表
    private void requestData(boolean isFirstRun) {

        String url = UrlApi.getUrl(getmContext(), R.string.get_hots_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Gson gson = new Gson();
                PostsCollectionApi postsCollectionApi;
                LogUtils.e("hot data" + responseInfo.result);
                try {
                    postsCollectionApi = gson.fromJson((String) responseInfo.result,
                            PostsCollectionApi.class);
                } catch (Exception e) {
                    HotFragment.this.showCustomToast("hots:"+getString(R.string.oc_json_error));
                    xListView.stopErrorRefresh();
                    xListView.setPullLoadEnable(true);
                    return;
                }
                xListView.setPullLoadEnable(true);
                if (postsCollectionApi.isRet()) {
                    if (isRefresh) {
                        xListView.stopRefresh();
                        postAdapter.clearData(postsCollectionApi.getList(),
                                postsCollectionApi.getAct_flag());

                    } else {
                        xListView.stopLoadMore();
                        postAdapter.addData(postsCollectionApi.getList(),
                                postsCollectionApi.getAct_flag());
                    }
                } else {
                    // A not_have reply marks the end of the list, and any other refusal shows the
                    // server's message.
                    xListView.stopErrorRefresh();
                    if (postsCollectionApi.isNot_have()) {
                        xListView.setNotMoreData();
                    } else {
                        xListView.setDataError(postsCollectionApi.getMsg()+"");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                // Steps back the page advanced by onLoadMore so the next pull retries it; the pno
                // > 0 guard keeps the index from going negative.
                if (!isRefresh && pno > 0) {
                    pno--;
                }
                xListView.stopErrorRefresh();
                xListView.setPullLoadEnable(true);
                xListView.setDataError(msg+"");
            }
        });
        ocHttp.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
        // index is an item offset: pno 3 gives index 30 with size 10.
        ocHttp.send(url, false, "ibg_kind", getmContext().getString(R.string.ibg_kind), "need_img",
                true, "need_imgs", true, "need_whs", "yes", "index", PAGE_LEN * pno,
                "size", PAGE_LEN);
    }

    @Override
    public void onResume() {
        // postAdapter is assigned in initView after scrollLayout, so a non-null adapter means the
        // banner view exists.
        if (postAdapter != null) {
            scrollLayout.startTime();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (postAdapter != null) {
            scrollLayout.stopTime();
        }
        super.onStop();
    }

    // -------------------------------------------------------------------------
    // 请求滚动图片
    private void requestImgs(final boolean isFirstRun) {
        String url = UrlApi.getUrl(getmContext(), R.string.huashuo_main_tj_post_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Gson gson = new Gson();
                HomeImgsApi imgsApi;
                LogUtils.e("request imgs:"+responseInfo.result);
                try {
                    imgsApi = gson.fromJson((String) responseInfo.result,
                            HomeImgsApi.class);
                } catch (Exception e) {
                    // A malformed banner reply only raises a toast and leaves the current banner
                    // unchanged.
                    HotFragment.this.showCustomToast("slides:"+getString(R.string.oc_json_error));
                    return;
                }
                if (imgsApi.isRet()) {
                    updateImgs(imgsApi.getList());
                } else {
                    // A refused reply is treated as no images, and updateImgs collapses the
                    // banner.
                    updateImgs(new ArrayList<MainImgsInfo>());
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                LogUtils.e("imgs:"+msg);
            }
        });
        // The current isRefresh is passed along, as for the list request.
        ocHttp.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
        ocHttp.send(url, false, "s_ibg_kind", getmContext().getString(R.string.ibg_kind));
    }

    /**
     * 根据手机的分辨率从px(像素)的单位 转成为dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The inverse of px2dip, with the same rounding; initView uses it to size the banner.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * A null or empty list collapses the banner to zero height; otherwise it is set to height, and
     * two lists whose entries match by index (subjects and image ids) are handed to the banner.
     * Any exception is logged, not rethrown.
     */
    private void updateImgs(List<MainImgsInfo> displayImgs) {
        try {
            if (displayImgs == null || displayImgs.size() == 0) {
                scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 0));
            }else{
                scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, height));

                List<String> imgsList = new ArrayList<String>();
                List<String> imgsIdList = new ArrayList<String>();
                for (int i = 0; i < displayImgs.size(); i++) {
                    // Concatenating with an empty string turns a null subject into text, so the
                    // subject list holds no nulls.
                    imgsList.add(displayImgs.get(i).getSubject() + "");
                    imgsIdList.add(displayImgs.get(i).getImg_id());
                }
                if (displayImgs.size() > 0) {
                    scrollLayout.setData(displayImgs, imgsList, imgsIdList);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onRefresh() {
        pno = 0;
        isRefresh = true;
        xListView.setPullLoadEnable(false);
        // Both requests run on a pull-down, so the banner and the list are reloaded together.
        requestImgs(false);
        requestData(false);
    }

    @Override
    public void onLoadMore() {
        pno++;
        isRefresh = false;
        requestData(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate and stops events from reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    // 登录状态变化时刷新数据
    public void onEventMainThread(LoginStatusEvent statusEvent) {
        // Events can arrive at any time, so requests run only while the fragment is attached. pno
        // is reset here, so the reload starts from the first page.
        if (isAdded() && !isDetached()) {
            pno = 0;
            isRefresh = true;
            // Unlike the pull gestures, this reload allows the cache.
            requestData(true);
        }
    }

    public void onEventMainThread(PostsRefreshEvent refreshEvent) {
        // Only events whose action names this class are handled; pno is reset, and the login
        // handler does the reload if the fragment is attached.
        if (refreshEvent != null && refreshEvent.action.equals(HotFragment.class.getName())) {
            pno = 0;
            onEventMainThread(new LoginStatusEvent());
        }
    }

}
