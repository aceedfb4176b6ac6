/*
 * Shows the posts flagged as activities in a pull-to-refresh list, 20 per page, and opens a post's
 * view when a row is tapped. initView creates the list and adapter, then makes the first request
 * with the cache enabled. Pull-down and load-more set the page number pno and the isRefresh mode,
 * then initData sends the request. The shared response callback reads isRefresh to either replace
 * the adapter's rows or append to them, and on failure steps pno back so the same page is asked
 * for again.
 */
package com.eltevio.dgc.fragment.hot;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.base.BaseActivityAdapter;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.PostsFlagUtil;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * @ClassName: ActivityFragment
 * @Description: 当地活动 (home tab flag "-1"): the posts that carry the activity flag
 */
public class ActivityFragment extends BaseListFragment implements
        XListView.IXListViewListener {
    private XListView xListView;
    private BaseActivityAdapter<PostsSimpleInfo> adapter;
    /**
     * True while the pending request is a refresh; the callback reads it to choose clearData or
     * addData.
     */
    private boolean isRefresh = true;
    private final int PAGE_LEN = 20;
    /**
     * Zero-based page index; the request asks from row PAGE_LEN * pno, so pno 2 asks for rows 40
     * to 59.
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

        // The adapter must be set before initData runs, because its callback fills the adapter.
        adapter = BaseActivityAdapter.getWhichAdapter(getActivity());
        xListView.setAdapter(adapter);
        initData(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = ((Adapter) parent.getAdapter()).getItem(position);
                // Items that are not PostsSimpleInfo open nothing.
                if (!(item instanceof PostsSimpleInfo)) {
                    return;
                }
                PostsSimpleInfo mPostSimpleInfo = (PostsSimpleInfo) item;
                Intent intent = new Intent();
                intent.setClass(getmContext(), LbbsPostViewActivity.class);
                intent.putExtra("simpleInfo", mPostSimpleInfo);
                intent.putExtra("page", "simpleInfo_page");
                intent.putExtra("post_id", mPostSimpleInfo.getPost_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    private void initData(boolean isExecCache) {
        final String app_kind = getActivity().getString(R.string.ibg_kind);
        String url = UrlApi.getUrl(getmContext(), R.string.bbs_flag_posts_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                PostsCollectionApi postsCollectionApi;
                try {
                    postsCollectionApi = new Gson().fromJson((String) responseInfo.result,
                            PostsCollectionApi.class);
                } catch (Exception e) {
                    // Unparsable JSON is handled as a failed reply carrying the json-error
                    // message, so the error path below shows that message.
                    postsCollectionApi = new PostsCollectionApi();
                    postsCollectionApi.setRet(false);
                    postsCollectionApi.setMsg(getString(R.string.oc_json_error));
                }
                // Re-enables load-more, which onRefresh turned off while the refresh ran.
                xListView.setPullLoadEnable(true);
                if (postsCollectionApi.isRet()) {
                    if (isRefresh) {
                        xListView.stopRefresh();
                        adapter.clearData(postsCollectionApi.getList());
                    } else {
                        xListView.stopLoadMore();
                        adapter.addData(postsCollectionApi.getList());
                    }
                } else {
                    // A failed load-more undoes its pno++, so the next load-more asks for the same
                    // page again; e.g. pno 3 fails and falls back to 2, and the next attempt asks
                    // for 3 again.
                    if (!isRefresh && pno > 0) { pno--; }
                    xListView.stopErrorRefresh();
                    // When the reply flags not_have, the list shows its no-more-data state instead
                    // of the message.
                    if (postsCollectionApi.isNot_have()) {
                        xListView.setNotMoreData();
                    } else {
                        xListView.setDataError(postsCollectionApi.getMsg() + "");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                if (!isRefresh && pno > 0) { pno--; }
                xListView.stopErrorRefresh();
                // Both stops are called because the failed request may have been either a refresh
                // or a load-more.
                xListView.stopLoadMore();
            }
        });
        // Only the first load from initView passes true for the cache; refresh and load-more pass
        // false.
        ocHttp.setCacheOnOff(getActivity(), isExecCache, isRefresh);
        ocHttp.send(url, true, "app_kind", app_kind, "day", 30, "flag", PostsFlagUtil.ACT_FLAG + "",
                "begin", PAGE_LEN * pno, "plen", PAGE_LEN, "need_imgs", "yes", "need_flag", true,
                "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        pno = 0;
        isRefresh = true;
        // Load-more stays disabled until the refresh answers, so pages aren't appended while the
        // rows are being replaced.
        xListView.setPullLoadEnable(false);
        initData(false);
    }

    @Override
    public void onLoadMore() {
        pno++;
        isRefresh = false;
        initData(false);
    }
}
