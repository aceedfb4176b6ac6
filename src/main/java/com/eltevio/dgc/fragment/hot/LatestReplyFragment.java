/*
 * Shows a paged list of posts with recent replies and opens a post's view screen when a row is
 * tapped. initView sets up the list and immediately requests the first page; a pull-down refresh
 * restarts at page 0, and a pull-up load advances pno. Each response goes through initData's
 * callback, which either replaces or appends adapter rows or, on failure, steps pno back. A reply
 * that cannot be parsed is turned into a refused response, so it takes the same path as a server
 * refusal.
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
import com.eltevio.dgc.adapter.base.BasePostAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * @ClassName: LatestReplyFragment
 * @Description: 最新回复
 */
public class LatestReplyFragment extends BaseListFragment implements
        XListView.IXListViewListener {
    private XListView xListView;
    private BasePostAdapter<PostsSimpleInfo, ActFlag> adapter;
    private boolean isRefresh = true;
    /**
     * Twenty rows per request; this sets the begin offset and plen.
     */
    private final int PAGE_LEN = 20;
    /**
     * Zero-based page index; it is advanced by onLoadMore and stepped back when that page's
     * request fails.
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

        adapter = BasePostAdapter.getWhichAdapter(getActivity());
        xListView.setAdapter(adapter);
        // The first page is requested here with the cache allowed, before the pull listener is
        // attached.
        initData(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position counts header rows and the parent's adapter returns null for them, so
                // the null check below ignores taps on a header.
                PostsSimpleInfo mPostSimpleInfo = (PostsSimpleInfo) ((Adapter) parent
                        .getAdapter()).getItem(position);
                if (mPostSimpleInfo == null) {
                    return;
                }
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
        String url = UrlApi.getUrl(getmContext(), R.string.new_posts_action2);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                final Gson gson = new Gson();
                PostsCollectionApi postsCollectionApi;
                try {
                    postsCollectionApi = gson.fromJson((String) responseInfo.result,
                            PostsCollectionApi.class);
                } catch (Exception e) {
                    // A parse failure is turned into a refused response carrying the JSON-error
                    // text, so the else branch below stops the refresh, rolls back pno and shows
                    // the message.
                    postsCollectionApi = new PostsCollectionApi();
                    postsCollectionApi.setRet(false);
                    postsCollectionApi.setMsg(getString(R.string.oc_json_error));
                }
                xListView.setPullLoadEnable(true);
                if (postsCollectionApi.isRet()) {
                    if (isRefresh) {
                        xListView.stopRefresh();
                        adapter.clearData(postsCollectionApi.getList(),
                                postsCollectionApi.getAct_flag());
                    } else {
                        xListView.stopLoadMore();
                        adapter.addData(postsCollectionApi.getList(), postsCollectionApi.getAct_flag());
                    }
                } else {
                    xListView.stopErrorRefresh();
                    // Rollback for a failed load-more only; the pno > 0 guard keeps the index
                    // non-negative, so the next pull retries the same page.
                    if (!isRefresh && pno > 0) {
                        pno--;
                    }
                    if (postsCollectionApi.isNot_have()) {
                        xListView.setNotMoreData();
                    } else {
                        xListView.setDataError(
                                postsCollectionApi.getMsg() + "");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                xListView.stopErrorRefresh();
                // Both the refresh and the load-more indicators are stopped, since either gesture
                // could have sent this request.
                xListView.stopLoadMore();
                if (!isRefresh && pno > 0) {
                    pno--;
                }
            }
        });
        ocHttp.setCacheOnOff(getActivity(), isExecCache, isRefresh);
        // begin is an item offset: pno 2 gives begin 40 with plen 20.
        ocHttp.send(url, true, "app_kind", app_kind, "day", 30, "flag", "", "begin",
                PAGE_LEN * pno, "plen", PAGE_LEN, "need_imgs",
                "yes", "need_flag", true, "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        pno = 0;
        isRefresh = true;
        // Load-more stays off until a successful response re-enables it, so no append can start
        // during the refresh.
        xListView.setPullLoadEnable(false);
        initData(false);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so begin points at the next block of 20.
        pno++;
        isRefresh = false;
        initData(false);
    }
}
