/*
 * Shows the user's stored channels in a fixed, non-scrolling list with a hint header, a footer and
 * a recommendation footer, and overlays per-channel news fetched from the server. Rows come from
 * the PindaoInfo table of a per-user database that initData opens with the stored udid, and the
 * public update and delete methods write back to that same database. initView must run before
 * initData, because initData fills the adapter and adds a footer to the list that initView builds.
 * The fragment is registered with EventBus from onCreate to onDestroy and reacts to channel-list,
 * skin and dynamic-info events on the main thread.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.SectionAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.SectionNewsApi;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.DBManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.SectionFootLayout;
import com.eltevio.dgc.widget.custom.SectionHeadHintLayout;
import com.eltevio.dgc.widget.custom.SectionRecommendFootLayout;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.util.HashMap;
import java.util.List;

/**
 * 频道fragment
 */
public class SectionFragment extends BaseListFragment {

    private XListView xListView;

    private SectionAdapter sectionAdapter;
    private SectionFootLayout footLayout;
    private SectionHeadHintLayout headHintLayout;
    /**
     * 数据库操作类
     */
    private DbUtils dbUtils;
    /**
     * 频道推荐
     */
    private SectionRecommendFootLayout recommendFootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, the onEventMainThread methods
        // below receive events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_section, container, false);
    }

    @Override
    public void initView(View root) {

        xListView = (XListView) root.findViewById(R.id.section_list_view);
        // Pull refresh, pull load and scrolling are all turned off, so the list shows every
        // channel at once with no paging.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setEnableScroll(false);

        headHintLayout = new SectionHeadHintLayout(getActivity());
        xListView.addHeaderView(headHintLayout);
        footLayout = new SectionFootLayout(getActivity());
        xListView.addFooterView(footLayout);
        // a rebuilt view is a new list: initData adds the recommend footer to it again
        recommendFootLayout = null;

        // The adapter is given this fragment and the plain footer, so it can reach both.
        sectionAdapter = new SectionAdapter(this, getActivity(), footLayout);
        xListView.setAdapter(sectionAdapter);

        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger drag makes the adapter call showDeleView; settling
                // and idle states are ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    sectionAdapter.showDeleView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void initData() {

        // Reassigned on every call from the stored udid, so each reload and each later write uses
        // the database of the current user.
        dbUtils = DBManager.createDb(getmContext(), SharedPrefUtils.getInstance().getsUdid());
        try {
            // All stored channels replace the adapter's rows; on a DbException the previous rows
            // stay and only the stack trace is printed.
            sectionAdapter.setData(dbUtils.findAll(PindaoInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Created at most once per built list, and only while attached to an activity; if there is
        // no activity it stays null and the setData step is skipped.
        if (recommendFootLayout == null && getActivity() != null) {
            recommendFootLayout = new SectionRecommendFootLayout(getActivity());
            xListView.addFooterView(recommendFootLayout);
        }
        if (recommendFootLayout != null) {
            recommendFootLayout.setData(dbUtils);
        }
    }

    @Override
    public ListView getListView() {
        return xListView;
    }

    /**
     * 获取频道通知
     */
    private void getSectionNews() {

        // With no adapter or no rows there is nothing to attach news to, so no request is sent.
        if (sectionAdapter == null || sectionAdapter.getCount() <= 0) {
            LogUtils.e("sectionAdapter.getCount():" + sectionAdapter.getCount());
            return;
        }

        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        String uid = SharedPrefUtils.getInstance().getsUdid();
        params.addBodyParameter("uid", uid);

        String url = (UrlApi.getUrl(getmContext(), R.string.pindao_news_user_pindaolist2_url));

        RequestCallBack<String> callBack = new OCRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                LogUtils.e("-news--" + responseInfo.result);
                SectionNewsApi fromJson;
                Gson gson = new Gson();
                try {
                    // Any parse exception becomes a result with ret false, so the callback returns
                    // without touching the adapter.
                    fromJson = gson.fromJson(responseInfo.result, SectionNewsApi.class);
                } catch (Exception ex) {
                    fromJson = new SectionNewsApi();
                    fromJson.setRet(false);
                }

                if (!fromJson.isRet()) {
                    return;
                }

                // News entries are keyed by kind_id, and a repeated kind_id keeps the later entry,
                // e.g. two entries with id 5 leave the second. A null list yields an empty map,
                // which is still passed to the adapter.
                HashMap<String, PindaoInfo> pindaoInfoHashMap = new HashMap<>();
                for (int i = 0; fromJson.getList() != null && i < fromJson.getList().size(); i++) {
                    pindaoInfoHashMap.put(fromJson.getList().get(i).getKind_id(), fromJson.getList().get(i));
                }
                sectionAdapter.notifyNewsData(pindaoInfoHashMap);

            }

            @Override
            public void onFailure(WHttpException ex, String strMsg) {
                LogUtils.e(strMsg + "获取频道通知失败");

            }
        };

        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);
    }


    /**
     * Back in view (from the find page, a channel's home or the search), the page shows the
     * channels as stored now and asks for their news.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user actually sees reloads and fetches; a page hidden in a pager waits
        // until it becomes visible.
        if (getUserVisibleHint()) {
            initData();
            getSectionNews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PindaoListEvent event) {
        // Only the pin_dao_load and pin_dao_upload actions reload the rows; any other action is
        // ignored.
        if (event.action.equals("pin_dao_load") || event.action.equals("pin_dao_upload")) {
            initData();
        }
    }

    public void onEventMainThread(SkinEvent event) {
        // Each part is null-checked because a skin event can arrive before initView or initData
        // has built it.
        if (footLayout != null) {
            footLayout.changeUI();
        }

        if (headHintLayout != null) {
            headHintLayout.changeUI();
        }

        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }

        if (recommendFootLayout != null) {
            recommendFootLayout.changeUI();
        }
    }

    public void updatePindao(PindaoInfo pindaoInfo) {
        try {
            LogUtils.e("update db--:----");
            // Only the listed columns are written, so other columns of the stored row keep their
            // values; a failure is printed and not reported to the caller.
            dbUtils.update(pindaoInfo, "kind", "img_id", "desc", "user_num", "post_num", "cur_post_num", "title", "can_post");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePindao(PindaoInfo pindaoInfo) {
        try {
            dbUtils.delete(pindaoInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updatePindaoTable(List<PindaoInfo> pindaoInfoList) {
        try {
            // The table is cleared before saving, so on success it holds exactly the given
            // channels; a failure during saving leaves the old rows already deleted.
            dbUtils.deleteAll(PindaoInfo.class);
            dbUtils.saveOrUpdateAll(pindaoInfoList);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(DynamicInfoEvent event) {
        LogUtils.d("--SectionFragment 接收广播消息--");
        // News is fetched only while the fragment is attached and visible, matching the guard in
        // onResume.
        if (isAdded() && getUserVisibleHint()) {
            getSectionNews();
        }
    }


}
