/*
 * Shows a paged list of posts with pull-to-refresh and load-more, and opens a post's detail screen
 * when a row is tapped. The "home_tab_id" argument read in onCreate picks both the adapter built
 * in initView and the endpoint that initData posts to. onRefresh and onLoadMore set the shared
 * page counter pno and the isRefresh flag, then call initData. Its async callback reads both to
 * decide whether to replace or append rows, and to undo the page step when a request fails. A
 * request is sent only for the tab ids "0", "-1" and "2".
 */
package com.eltevio.dgc.fragment.hot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.CommonPostsAdapter;
import com.eltevio.dgc.adapter.PostsListAdapter;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

public class PictureFragment extends BaseListFragment implements XListView.IXListViewListener {

    /**
     * Intent extra key under which the tapped post's id is passed as a string.
     */
    public static final String POST_ID = "post_id";

    private XListView xListView;
    private BaseAdapter adapter;

    /**
     * Tab id from the fragment arguments; stays null when no arguments are given, and then
     * initData sends nothing.
     */
    private String isFrom;

    /**
     * Set by onRefresh and cleared by the response callbacks; tells the callback whether the
     * result replaces the list or is appended to it.
     */
    private boolean isRefresh = false;
    private final int PAGE_LEN = 20;
    /**
     * Zero-based page index; the request offset is pno * 20, so page 2 starts at item 40. The
     * callbacks lower it again when a load-more request fails.
     */
    int pno = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFrom = getArguments().getString("home_tab_id");
        }
    }

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.posts_collection, container, false);
    }

    @Override
    public void initView(View root) {
        xListView = (XListView) root.findViewById(R.id.posts_collection_lv);
        xListView.setPullRefreshEnable(true);
        // Shows the loading text in the list's status area until the first response replaces it.
        xListView.setDataError(getString(R.string.oc_x_list_view_loading));
        // Tabs "0" and "-1" get a CommonPostsAdapter built with the tab id. Every other value,
        // including null, gets a PostsListAdapter, which initData casts to whenever the adapter is
        // not a CommonPostsAdapter.
        if ("0".equals(isFrom)) {
            adapter = new CommonPostsAdapter(getmContext(), isFrom);
        } else if ("-1".equals(isFrom)) {
            adapter = new CommonPostsAdapter(getmContext(), isFrom);
        } else {
            adapter = new PostsListAdapter(getmContext());
        }
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter the list reports rather than from the field, so
                // the position is resolved by that adapter; a null item opens nothing.
                PostsSimpleInfo simpleInfo = (PostsSimpleInfo) ((Adapter) parent.getAdapter()).getItem(position);
                if (simpleInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(getmContext(), LbbsPostViewActivity.class);
                    intent.putExtra("simpleInfo", simpleInfo);
                    intent.putExtra("page", "simpleInfo_page");
                    // The id is sent as its own string extra alongside the whole post object.
                    intent.putExtra(POST_ID, simpleInfo.getPost_id() + "");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // bbsFlag stays empty except for tab "-1". urlID stays 0 for any other tab value, which
        // skips the request.
        String bbsFlag = "";
        int urlID = 0;
        if (!TextUtils.isEmpty(isFrom)) {
            if (isFrom.equals("0")) {
                urlID = R.string.new_posts_imgs;
            } else if (isFrom.equals("-1")) {
                // Only this tab sends a non-empty flag value.
                bbsFlag = "128";
                urlID = R.string.bbs_flag_posts_url;
            } else if (isFrom.equals("2")) {
                urlID = R.string.new_posts_action2;
            }

            if (urlID != 0) {
                String ibgKind = getActivity().getString(R.string.ibg_kind);
                OCHttpUtils httpUtils = new OCHttpUtils();
                WRequestParams params = new WRequestParams();
                // Arguments alternate name then value. begin is the page offset: pno 3 gives begin
                // 60 with plen 20. Longitude, latitude and address come from the shared
                // preferences.
                params.addBodyParameter("app_kind", ibgKind, "day", 30, "flag", bbsFlag, "gps_lng",
                        SharedPrefUtils.getInstance().getLongitude(), "gps_lat",
                        SharedPrefUtils.getInstance().getLatitude(), "begin", pno * 20, "plen", PAGE_LEN, "need_imgs",
                        "yes", "addr", SharedPrefUtils.getInstance().getAddress(), "need_flag", true, "need_whs", "yes"

                );
                String url = UrlApi.getUrl(getmContext(), urlID);
                httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);

                        PostsCollectionApi collectionApi;
                        Gson gson = new Gson();
                        // A body that Gson cannot parse becomes a failed result with a fixed error
                        // message, so the branches below treat it like a server-reported error.
                        try {
                            collectionApi = gson.fromJson(responseInfo.result, PostsCollectionApi.class);
                        } catch (Exception e) {
                            collectionApi = new PostsCollectionApi();
                            collectionApi.setRet(false);
                            collectionApi.setMsg("服务器返回数据有误,无法解析");
                        }

                        // Re-enabled on every response because onRefresh turns load-more off while
                        // its request is pending.
                        xListView.setPullLoadEnable(true);

                        if (collectionApi.isRet()) {
                            // A refresh replaces the rows with this page; otherwise the page is
                            // appended after the existing rows.
                            if (isRefresh) {
                                xListView.stopRefresh();
                                isRefresh = false;
                                if (adapter instanceof CommonPostsAdapter) {
                                    ((CommonPostsAdapter) adapter).clearData(collectionApi.getList());
                                } else {
                                    ((PostsListAdapter) adapter).clearData(collectionApi.getList(),
                                            collectionApi.getAct_flag());
                                }
                            } else {
                                xListView.stopLoadMore();
                                if (adapter instanceof CommonPostsAdapter) {
                                    ((CommonPostsAdapter) adapter).addData(collectionApi.getList());
                                } else if (adapter instanceof PostsListAdapter) {
                                    ((PostsListAdapter) adapter).addData(collectionApi.getList(),
                                            collectionApi.getAct_flag());
                                }
                            }
                        } else {
                            // On an unsuccessful result the page step is undone. A refresh only
                            // clears its flag, while a load-more moves pno back so the next
                            // load-more asks for the same page again.
                            xListView.stopErrorRefresh();
                            if (isRefresh) {
                                isRefresh = false;
                            } else if (pno > 0) {
                                pno--;
                            }
                            // isNot_have is shown as the list's no-more-data state instead of the
                            // server message.
                            if (collectionApi.isNot_have()) {
                                xListView.setNotMoreData();
                            } else {
                                xListView.setDataError(collectionApi.getMsg() + "");
                            }
                        }

                    }

                    @Override
                    public void onFailure(WHttpException error, String msg) {
                        super.onFailure(error, msg);
                        // Both the refresh and load-more indicators are stopped because either
                        // gesture could have started this request; pno is then stepped back the
                        // same way as for an unsuccessful result.
                        xListView.stopErrorRefresh();
                        xListView.stopLoadMore();
                        if (isRefresh) {
                            isRefresh = false;
                        } else if (pno > 0) {
                            pno--;
                        }
                        xListView.setPullLoadEnable(true);
                        xListView.setDataError(msg + "");
                    }

                });
            }
        }
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0 and blocks load-more until a response re-enables it, so a load-more
        // cannot start while the refresh is pending.
        pno = 0;
        isRefresh = true;
        xListView.setPullLoadEnable(false);
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting; the callbacks step it back if the request fails.
        pno++;
        initData();
    }
}
