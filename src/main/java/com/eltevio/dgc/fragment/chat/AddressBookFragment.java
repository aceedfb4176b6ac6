/*
 * Shows the user's friends in three expandable groups, each filled by its own request. initData
 * first rebuilds the groups from whatever friendArray already holds and updates the friend-request
 * badge, then sends one request per entry of urlId. Each callback files its answer in friendArray
 * under that resource id, or null on any failure, and then calls setDataToAdapter. That method
 * rebuilds groupList only once all three keys are present. Because friendArray is never cleared,
 * on a later reload each single answer already triggers a rebuild that uses the other groups'
 * earlier lists. The header row opens the friend-request list, and returning from it reloads
 * everything.
 */
package com.eltevio.dgc.fragment.chat;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.FriendRequestListActivity;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.GroupFriendAdapter;
import com.eltevio.dgc.entity.AddressBookApi;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * -----------------------------------------
 * describe:通讯录页面
 * -----------------------------------------
 *
 */
public class AddressBookFragment extends BaseListFragment {

    private ExpandableListView myListView;
    private SwipeRefreshLayout refreshLayout;
    private GroupFriendAdapter groupFriendAdapter;
    private List<GroupFriend> groupList;
    private TextView friendsRequestHint;
    /**
     * Answers per endpoint, keyed by the urlId value. A key that holds null still counts as
     * answered.
     */
    private SparseArray<List<FriendInfo>> friendArray;
    /**
     * The three friend-list endpoints. Each id is also its key in friendArray, and groupName[i] is
     * paired with urlId[i], so the title array is read by the same index.
     */
    private final int urlId[] = {R.string.sns_good_friends, R.string.sns_net_friends, R.string.sns_unkown_friends};

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.chart_tab2, container, false);
    }

    @Override
    public void initView(View root) {
        refreshLayout=(SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        myListView = (ExpandableListView) root.findViewById(R.id.tab2_listView);

        // The header is added before setAdapter, which older platform versions require for list
        // headers.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address_book_head_view,null);
        myListView.addHeaderView(headView);
        // The badge stays hidden until initData finds a stored request count above 0.
        friendsRequestHint=(TextView) headView.findViewById(R.id.head_view_num_text);
        friendsRequestHint.setVisibility(View.GONE);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看申请列表
                Intent intent=new Intent();
                intent.setClass(getActivity(), FriendRequestListActivity.class);
                // Request code 99 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 99);
            }
        });

        // groupList is the same list object the adapter holds, so setDataToAdapter refills it in
        // place rather than replacing it.
        groupList = new ArrayList<>();
        friendArray = new SparseArray<>();
        groupFriendAdapter = new GroupFriendAdapter(getActivity(), groupList);
        myListView.setAdapter(groupFriendAdapter);
        myListView.setGroupIndicator(null);
        myListView.setDivider(null);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {initData();
            }
        });
    }

    @Override
    public void initData() {
        // Passing true forces a rebuild from the current friendArray, so the groups appear at
        // once, with null lists on first open, before any answer arrives.
        setDataToAdapter(true);
        if(SharedPrefUtils.getInstance().getFreqCnt()>0){
            friendsRequestHint.setVisibility(View.VISIBLE);
            friendsRequestHint.setText(SharedPrefUtils.getInstance().getFreqCnt()+"");
        }else{
            friendsRequestHint.setVisibility(View.GONE);
        }
        // Answers may arrive in any order; each one is filed under its own key.
        for (int i = 0; i < urlId.length; i++) {
            requestData(urlId[i]);
        }
    }

    private void requestData(final int urlId) {
        String url = UrlApi.getUrl(getActivity(), urlId);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                LogUtils.e("urlId:" + urlId + responseInfo.result);
                Gson gson = new Gson();
                AddressBookApi addressBookApi = null;
                try {
                    addressBookApi = gson.fromJson((String) responseInfo.result, AddressBookApi.class);
                } catch (Exception e) {
                    // Storing null still counts this slot as answered, and the groups are rebuilt
                    // once all three slots have an entry.
                    friendArray.put(urlId, null);
                    LogUtils.e(e.getMessage(), e);
                    setDataToAdapter(false);
                    return;
                }
                // A null parse result or a false ret is stored as null, the same as a failure.
                if (addressBookApi != null && addressBookApi.isRet()) {
                    // When ret is true but the list is null, null is stored, so this slot still
                    // counts towards the three.
                    if (addressBookApi.getList() != null) {
                        friendArray.put(urlId, addressBookApi.getList());

                    } else {
                        friendArray.put(urlId, null);
                    }
                } else {
                    friendArray.put(urlId, null);
                }
                setDataToAdapter(false);
            }

            @Override
            public void onFailure(WHttpException e, String s) {
                friendArray.put(urlId, null);
                setDataToAdapter(false);
            }
        });
        // Asks for up to 100 friends from offset 0 for the stored user id.
        ocHttp.send(url, true, "uid", SharedPrefUtils.getInstance().getsUdid(), "begin", 0, "len", 100);
    }

    private void setDataToAdapter(boolean isFirstRun) {
        LogUtils.i("isFirstRun:"+isFirstRun);
        // The rebuild runs on the forced call or once every key has an answer, and only while an
        // Activity is attached, because getResources needs one. For example, on first open the
        // first two answers leave size at 2 and change nothing; the third makes it 3 and rebuilds.
        // SparseArray.get returns null for a key not yet stored.
        if ((isFirstRun||friendArray==null ||friendArray.size() == urlId.length)&&getActivity()!=null) {
            String[] groupName = getResources().getStringArray(R.array.oc_address_book_expandable_title);
            groupList.clear();
            for (int i = 0; i < urlId.length; i++) {
                GroupFriend groupFriend = new GroupFriend(groupName[i], friendArray.get(urlId[i]));
                groupList.add(groupFriend);
            }
            // Only rebuilds driven by a response stop the spinner; the forced one at the start of
            // initData leaves it running.
            if(!isFirstRun&&refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            groupFriendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ListView getListView() {
        return myListView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==99) {
            // Reloads after returning from the friend-request list, whatever the result code.
            this.initData();
        }
    }

}
