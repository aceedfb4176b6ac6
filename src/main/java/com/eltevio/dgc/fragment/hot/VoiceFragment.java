/*
 * Shows a paged list of hot audio posts with pull-to-refresh and load-more, fetched from one
 * endpoint 10 items at a time. onRefresh and onLoadMore set the shared page counter pno and the
 * isRefresh flag before calling initData. The async callback reads them to replace or append rows
 * in VoicePostsAdapter, which the list shows through a MultiItemWrapperadapter. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, and it redraws the rows when a
 * SkinEvent arrives.
 */
package com.eltevio.dgc.fragment.hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.VoicePostsAdapter;
import com.eltevio.dgc.entity.api.HotAudioApi;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.ixmerel.tools.adapter.MultiItemWrapperadapter;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

public class VoiceFragment extends BaseListFragment implements XListView.IXListViewListener {

    public static final String POST_ID = "post_id";

    private XListView xListView;
    /**
     * Holds the rows. The list displays them through the wrapper, so data changes are made on this
     * adapter.
     */
    private VoicePostsAdapter voicePostsAdapter;

    private MultiItemWrapperadapter multiAdapter;

    private boolean isRefresh = false;
    private final int PAGE_LEN = 10;
    /**
     * Zero-based page index; the request offset is pno * 10, so page 3 asks from index 30.
     */
    int pno = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.posts_collection, container, false);
    }

    @Override
    public void initView(View root) {
        xListView = (XListView) root.findViewById(R.id.posts_collection_lv);
        xListView.setPullLoadEnable(true);
        xListView.setDataError(getString(R.string.oc_x_list_view_loading));
        voicePostsAdapter = new VoicePostsAdapter(getmContext());
        // The list is given the wrapper around voicePostsAdapter, not the inner adapter itself.
        multiAdapter = new MultiItemWrapperadapter(getActivity(), voicePostsAdapter, 2, 0);
        xListView.setAdapter(multiAdapter);
        xListView.setXListViewListener(this);
    }

    @Override
    public void initData() {
        String ibgKind = getmContext().getString(R.string.ibg_kind);
        OCHttpUtils httpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        params.addBodyParameter("ibg_kind", ibgKind, "index", pno * 10, "size", PAGE_LEN);
        String url = UrlApi.getUrl(getmContext(), R.string.get_hots_audios_url);
        httpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, new OCRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                HotAudioApi hotAudioApi;
                Gson gson = new Gson();
                // Unparseable JSON becomes a failed result carrying the app's JSON error string,
                // which the else branch below then shows.
                try {
                    hotAudioApi = gson.fromJson(responseInfo.result, HotAudioApi.class);
                } catch (Exception e) {
                    hotAudioApi = new HotAudioApi();
                    hotAudioApi.setRet(false);
                    hotAudioApi.setMsg(getString(R.string.oc_json_error));
                }
                // Logs the ret flag followed by the raw response body at error level.
                LogUtils.e(hotAudioApi.isRet() + "" + responseInfo.result);
                if (hotAudioApi.isRet()) {
                    // A refresh replaces the rows, while a load-more appends the page to them.
                    if (isRefresh) {
                        xListView.stopRefresh();
                        isRefresh = false;
                        voicePostsAdapter.clearData(hotAudioApi.getList());
                    } else {
                        xListView.stopLoadMore();
                        voicePostsAdapter.addData(hotAudioApi.getList());
                    }
                    // A page shorter than PAGE_LEN is treated as the last one: 7 items against
                    // PAGE_LEN 10 marks the list as having no more data. Load-more is re-enabled
                    // in both cases because onRefresh disabled it.
                    if (hotAudioApi.getList().size() < PAGE_LEN) {
                        xListView.setPullLoadEnable(true);
                        xListView.setNotMoreData();
                    } else {
                        xListView.setPullLoadEnable(true);
                    }
                } else {
                    // A server-reported failure stops the refresh indicator, clears the refresh
                    // flag and shows the returned message.
                    xListView.stopRefresh();
                    isRefresh = false;
                    xListView.setPullLoadEnable(true);
                    xListView.setDataError(hotAudioApi.getMsg());
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {
                super.onFailure(error, msg);
                // A failed refresh only clears its flag, while a failed load-more moves pno back
                // so a retry requests the same page.
                if (isRefresh) {
                    isRefresh = false;
                } else if (pno > 0) {
                    pno--;
                }
                xListView.stopErrorRefresh();
                xListView.setPullLoadEnable(true);
                xListView.setDataError(msg + "");
            }

        });
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    @Override
    public void onRefresh() {
        // Restarts at page 0 and disables load-more until a response re-enables it.
        pno = 0;
        isRefresh = true;
        xListView.setPullLoadEnable(false);
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting; onFailure steps it back.
        pno++;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus no longer holds or calls this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted SkinEvent. Redrawing the inner
     * adapter's rows picks up the new skin, and the null check covers events that arrive before
     * initView has run.
     */
    public void onEventMainThread(SkinEvent skinEvent) {
        if (voicePostsAdapter != null) {
            voicePostsAdapter.notifyDataSetChanged();
        }
    }
}
