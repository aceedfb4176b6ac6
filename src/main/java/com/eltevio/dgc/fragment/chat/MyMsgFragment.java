/*
 * Lists the user's message conversations with pull-to-refresh and paging. Tapping one opens
 * FriendMsgActivity with its uid, name and tx_id. initData and both pull handlers go through
 * requestData, which sends the offset pno * PAGE_LEN. Its callback then replaces or appends the
 * adapter data according to isRefresh. onResume skips its first call and refreshes from page 0 on
 * every later resume, so each return to this screen reloads the first page.
 */
package com.eltevio.dgc.fragment.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.ChatMsgAdapter;
import com.eltevio.dgc.entity.ChatMsgEntity;
import com.eltevio.dgc.entity.api.ChatMsgApi;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.ixoshop.R;

/**
 * -----------------------------------------
 * describe:我的消息
 * -----------------------------------------
 *
 */
public class MyMsgFragment extends BaseListFragment implements XListView.IXListViewListener {

    private XListView xListView;
    private ChatMsgAdapter adapter;
    /**
     * Set by onRefresh and onLoadMore before each send, and read by the callback when the answer
     * arrives.
     */
    private boolean isRefresh=true;
    private final int PAGE_LEN=10;
    /**
     * Page index: onRefresh resets it, onLoadMore raises it, and a failed load-more lowers it by
     * one.
     */
    int pno=0;

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.posts_collection, container, false);
    }

    @Override
    public void initView(View root) {
        xListView=(XListView) root.findViewById(R.id.posts_collection_lv);
        xListView.setPullRefreshEnable(true);
        // The list shows the loading text until the first answer arrives.
        xListView.setDataError(getString(R.string.oc_x_list_view_loading));
        xListView.setXListViewListener(this);
        adapter = new ChatMsgAdapter(getActivity());
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, so the position is resolved by
                // the adapter the list actually holds. A null entry opens nothing.
                ChatMsgEntity entity=(ChatMsgEntity) parent.getAdapter().getItem(position);
                if (entity!=null){
                    Intent intent=new Intent();
                    intent.putExtra("uid", entity.getUid());
                    intent.putExtra("name", entity.getName());
                    intent.putExtra("tx_id", entity.getTx_id());
                    intent.setClass(getActivity(),FriendMsgActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initData(){
        // Passes the isFirstRun field, declared further down beside onResume, to the cache
        // setting.
        requestData(isFirstRun);
    }

    private void requestData(boolean isFirstRun)  {
        String url = UrlApi.getUrl(getActivity(), R.string.sns_user_msgs);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                ChatMsgApi chatMsgApi = null;
                Gson gson = new Gson();
                LogUtils.e("my msg data"+(String)responseInfo.result);
                try {
                    chatMsgApi = gson.fromJson((String) responseInfo.result, ChatMsgApi.class);
                } catch (Exception e) {
                    // A parse failure stops the indicators but leaves pno and the load-more switch
                    // as they were.
                    showCustomToast("my msg:" + getString(R.string.oc_json_error));
                    xListView.stopErrorRefresh();
                    return;
                }
                // Load-more is switched on after every parsed answer.
                xListView.setPullLoadEnable(true);

                if (chatMsgApi.isRet()){
                    if (isRefresh) {
                        xListView.stopRefresh();
                        adapter.clearData(chatMsgApi.getList());
                    } else {
                        xListView.stopLoadMore();
                        adapter.addData(chatMsgApi.getList());

                    }
                }else{
                    xListView.stopErrorRefresh();
                    if (!isRefresh) {
                        pno--;
                    }
                }
                // Marks the end of the data, for example when 7 items arrive for a page of 10 or
                // when not_have is set. This check also runs after a successful refresh.
                if (chatMsgApi.isNot_have() || (chatMsgApi.getList()!=null && chatMsgApi.getList().size()<PAGE_LEN)) {
                    xListView.setDataError("", false);
                }
            }

            @Override
            public void onFailure(WHttpException e, String s) {
                xListView.stopErrorRefresh();
                // A failed load-more gives its page back, so the next pull repeats the same
                // offset.
                if (!isRefresh) {
                    pno--;
                }
                xListView.setPullLoadEnable(true);
                xListView.setDataError(s + "");
            }
        });
        ocHttp.setCacheOnOff(getActivity(), isFirstRun, isRefresh);
        // With pno 1 the request asks for up to ten items starting at 10.
        ocHttp.send(url, false,"uid",SharedPrefUtils.getInstance().getsUdid(),"begin",pno*PAGE_LEN,"plen",PAGE_LEN);
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    @Override
    public void onRefresh() {
        pno=0;
        isRefresh=true;
        // Load-more is off while the refresh is pending; the answer switches it back on.
        xListView.setPullLoadEnable(false);
        requestData(false);
    }

    @Override
    public void onLoadMore() {
        pno++;
        isRefresh=false;
        requestData(false);
    }
    /**
     * Also read by initData; it stays true only until the first onResume.
     */
    private boolean isFirstRun = true;
    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the flag; every later resume refreshes from page 0.
        if(isFirstRun) {
            isFirstRun = false;
        }else{
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
