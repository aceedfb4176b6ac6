/*
 * Shows the user's wallet messages in a paged pull-to-refresh list and lets one be deleted. pno
 * counts pages, and isRefresh is set by onRefresh or onLoadMore before each request. When the
 * reply arrives, isRefresh decides whether it replaces or extends the adapter's data. A failed
 * load-more steps pno back so the same page is requested again, and a successful delete reloads
 * from the first page.
 */
package com.eltevio.dgc.activity.wallet;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.wallet.WalletTipsAdapter;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.entity.api.WalletTipsApi;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;

/**
 * 微钱包消息
 *
 *
 */

public class WalletTipsActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
    private OCTitleLayout titleLayout;
    private XListView xListView;
    private WalletTipsAdapter adapter;
    /**
     * True while the pending request is a first-page load; the callbacks read it when the reply
     * arrives to choose between replacing and appending.
     */
    private boolean isRefresh = true;

    /**
     * Zero-based page number: the request sends index pno * PAGE_LEN, so page 2 asks for rows
     * starting at 20 with size 10.
     */
    int pno = 0;
    private static final int PAGE_LEN = 10;

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_main_layout);
    }

    @Override
    protected void initViews() {
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        xListView = (XListView) findViewById(R.id.x_list_view);

        titleLayout.setTitleText(getString(R.string.oc_wallet_tips));

        adapter = new WalletTipsAdapter(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        requestData(true);
    }

    /**
     * isFirstRun is true only for the initial load from initData, and it is passed together with
     * isRefresh to setCacheOnOff before sending.
     */
    private void requestData(boolean isFirstRun) {
        String url = UrlApi.getCFUrl(getmContext(), R.string.wallet_tips_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("tips:" + responseInfo.result);
                Gson gson = new Gson();
                WalletTipsApi api;
                try {
                    api = gson.fromJson((String) responseInfo.result, WalletTipsApi.class);
                } catch (Exception e1) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }

                // Pull-to-load is turned off while a refresh runs, and it is turned back on by
                // every parsed reply and by onFailure.
                xListView.setPullLoadEnable(true);
                if (api.isRet()) {

                    if (isRefresh) {
                        xListView.stopRefresh();
                        adapter.clearData(api.getList());
                    } else {
                        xListView.stopLoadMore();
                        adapter.addData(api.getList());
                    }
                } else {
                    // A refused refresh empties the list, while a refused load-more undoes the
                    // page step made in onLoadMore.
                    if(isRefresh) {
                        adapter.clearData(null);
                    } else {
                        pno--;
                    }
                    xListView.stopErrorRefresh();
                    // The not_have flag marks the end of the data and is shown as a no-more footer
                    // instead of the server message.
                    if (api.isNot_have()) {
                        xListView.setNotMoreData();
                    } else {
                        xListView.setDataError(api.getMsg() + "");
                    }
                }
            }

            @Override
            public void onFailure(WHttpException e, String msg) {
                // Only a load-more advanced pno, so only a load-more is rolled back; a refresh
                // already sits on page 0.
                if (!isRefresh) {
                    pno--;
                }
                xListView.stopErrorRefresh();
                xListView.setPullLoadEnable(true);
                xListView.setDataError(msg + "");
            }
        });

        ocHttp.setCacheOnOff(this, isFirstRun, isRefresh);
        ocHttp.send(url, false, "app_kind", getString(R.string.ibg_kind), "index", pno * PAGE_LEN, "size", PAGE_LEN);
    }

    /**
     * Deletes one message by id and, on success, reloads from the first page the same way
     * onRefresh does; a refusal or failure only shows a toast.
     */
    public void deleteMsg(String msg_id) {
        String url = UrlApi.getCFUrl(this, R.string.wallet_tips_delete_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Gson gson = new Gson();
                try {
                    ResultApi api = gson.fromJson((String) responseInfo.result, ResultApi.class);
                    if (api.isRet()) {
                        showCustomToast(getString(R.string.oc_posts_details_delete_success));
                        pno = 0;
                        isRefresh = true;
                        xListView.setPullLoadEnable(false);
                        requestData(false);
                    } else {
                        showCustomToast(api.getMsg() + "");
                    }
                } catch (Exception e) {
                    showCustomToast(getString(R.string.oc_json_error));
                }
            }

            @Override
            public void onFailure(WHttpException e, String msg) {
                showCustomToast(msg + "");
            }
        });
        ocHttp.send(url, false, "msg_id", msg_id);
    }

    @Override
    public void onRefresh() {
        pno = 0;
        isRefresh = true;
        xListView.setPullLoadEnable(false);
        requestData(false);
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request; the callbacks undo this step if the page could not
        // be loaded.
        pno++;
        isRefresh = false;
        requestData(false);
    }
}
