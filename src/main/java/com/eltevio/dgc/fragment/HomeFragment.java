/*
 * Builds the home screen's tab strip and ViewPager from tab records kept in a local database, then
 * asks the server for the current navigation list and reconciles the stored records with it,
 * rebuilding the pages when anything changed. Each tab's flag picks the child fragment type for
 * its page. A full-screen popup with a draggable grid edits a copy of the tabs (tempList), and its
 * finish button saves that copy and rebuilds. dbUtils is created in onCreate, which must run
 * before onCreateView because every database step relies on it. The EventBus registration in
 * onCreate is paired with the unregister in onDestroy.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.DragAdapter;
import com.eltevio.dgc.adapter.HomeTabAdapter;
import com.eltevio.dgc.adapter.HotFragmentAdapter;
import com.eltevio.dgc.entity.NaviEntity;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.entity.api.NaviApi;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.fragment.hot.ActivityFragment;
import com.eltevio.dgc.fragment.hot.HotFragment;
import com.eltevio.dgc.fragment.hot.LatestReplyFragment;
import com.eltevio.dgc.fragment.hot.PictureFragment;
import com.eltevio.dgc.fragment.hot.VoiceFragment;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.http.OCHttpUtils;
import com.eltevio.dgc.util.http.OCRequestCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.WRequestParams;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.ScrollingTabs;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description:预览首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Ordered tab records; index i is meant to match page i of viewPager. Set by initTabInfos and
     * nulled in onDestroy.
     */
    private List<ScrollTabsEntity> tabsList;

    private ScrollingTabs scrollingTabs;
    private ViewPager viewPager;
    private HotFragmentAdapter hotFA;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * The starting value of 8 is always replaced by tabsList.size() in initTabInfos before
     * initViews reads it.
     */
    private int tabsNum = 8;
    private PopupWindow popupWindow;
    private ImageView popArrow;
    private LinearLayout popLL;
    private LinearLayout root;
    private RelativeLayout popupHintRL;
    private TextView popupFinishTV;
    /**
     * Database named by R.string.ibg_kind with schema version 1.
     */
    private DbUtils dbUtils;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the hint on to the page being shown so it knows whether the home screen is
        // visible. Any lookup error is ignored so that super still runs.
        if (hotFA != null && viewPager != null) {
            try {
                hotFA.getItem(viewPager.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
            } catch (Exception e) {

            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives SkinEvent in onEventMainThread.
        EventBus.getDefault().register(this);
        // The upgrade listener only logs the old version, the new version and the stored version;
        // it migrates nothing.
        dbUtils = DbUtils.create(getmContext(), getmContext().getString(R.string.ibg_kind), 1,
                new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                        LogUtils.e("-->--> oldVer:" + oldVersion + "newVer:" + newVersion + "ver:"
                                + SharedPrefUtils.getInstance().getsIbgVer());

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.fragment_home, container, false);
        // Cached tabs are shown before the server request reconciles them.
        initPop();
        // root must already be inflated, because initPop and initViews look up their views in it.
        // requestTabs runs last so a server reply can rebuild the pages built here.
        initTabInfos();
        requestTabs();
        return root;
    }

    private void requestTabs() {
        OCHttpUtils ocHttpUtils = new OCHttpUtils();
        WRequestParams params = new WRequestParams();
        String s_ibg_kind = getString(R.string.ibg_kind);
        // The server is sent the same kind string that names the local database.
        params.addBodyParameter("s_ibg_kind", s_ibg_kind);
        String url = UrlApi.getUrl(getActivity(), R.string.pindao_navigation_url);

        RequestCallBack<String> callBack = new OCRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                super.onSuccess(response);
                Gson gson = new Gson();
                LogUtils.e("-request tabs--" + response.result);
                // If parsing throws, a toast is shown and the current tabs stay as they are; a
                // reply with ret false also changes nothing.
                NaviApi api;
                try {
                    api = gson.fromJson(response.result, NaviApi.class);
                } catch (Exception e) {
                    showCustomToast("top nav:" + getString(R.string.oc_json_error));
                    return;
                }
                if (api != null && api.isRet()) {
                    updateScrollTabs(api.getList());
                }
            }

            @Override
            public void onFailure(WHttpException error, String msg) {

            }
        };
        ocHttpUtils.send(WHttpRequest.WHttpMethod.POST, url, params, callBack);
    }

    /**
     * 初始化标签页的信息
     */
    private void initTabInfos() {

        try {
            // Creating the table first lets findAll work on a first launch. On DbException
            // tabsList keeps whatever value it had before.
            dbUtils.createTableIfNotExist(ScrollTabsEntity.class);
            tabsList = dbUtils.findAll(ScrollTabsEntity.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

        // With no stored tabs there is one default tab: flag "1", so HotFragment, named by the
        // first entry of oc_home_navigation_tab. The loop runs once, so the array needs at least
        // one entry.
        if (tabsList == null || tabsList.size() <= 0) {

            tabsList = new ArrayList<ScrollTabsEntity>();
            String[] flag = {"1"};
            ScrollTabsEntity entity;
            String[] cls_name = getResources().getStringArray(R.array.oc_home_navigation_tab);

            for (int index = 0; index < flag.length; index++) {
                entity = new ScrollTabsEntity();
                entity.setFlag(flag[index]);
                entity.setTab_name(cls_name[index]);
                tabsList.add(entity);
            }
        }

        LogUtils.e(tabsList.size() + "-------------tabs------------------");
        tabsNum = tabsList.size();

        // 将fraglist依次填入
        fragmentList.clear();
        // fragmentList is cleared first, so rebuilding after a reconcile or a reorder does not
        // append pages twice.
        for (int index = 0; index < tabsNum; index++) {
            Bundle bundle = new Bundle();
            // Flags map "1" to Hot, "2" to LatestReply, "3" to Voice, "0" to Picture and "-1" to
            // Activity. Any other flag gets CommPostsFragment with kind_id equal to the flag; for
            // example flag "17" gives home_tab_id "17" and kind_id "17".
            bundle.putString("home_tab_id", tabsList.get(index).getFlag());
            String flagStr = tabsList.get(index).getFlag();
            // A tab whose flag is null gets no page.
            if (flagStr != null) {
                if (flagStr.equals("1")) {// 热门
                    BaseFragment hotFragment = new HotFragment();
                    hotFragment.setArguments(bundle);
                    fragmentList.add(hotFragment);
                } else if (flagStr.equals("3")) {// 声音
                    fragmentList.add(withArguments(new VoiceFragment(), bundle));

                } else if (flagStr.equals("2")) {// 最新回复
                    fragmentList.add(withArguments(new LatestReplyFragment(), bundle));
                } else if (flagStr.equals("0")) {// 图片
                    fragmentList.add(withArguments(new PictureFragment(), bundle));
                } else if (flagStr.equals("-1")) {// 当地活动
                    fragmentList.add(withArguments(new ActivityFragment(), bundle));
                } else {// 其他
                    bundle.putString("kind_id", tabsList.get(index).getFlag());
                    fragmentList.add(withArguments(new CommPostsFragment(), bundle));
                }

            }

        }

        initViews();
    }

    /**
     * Returns the same fragment so it can be added to the list in one expression.
     */
    private Fragment withArguments(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        return fragment;
    }

    /** 初始化布局控件 */

    private void initViews() {
        // 获得主页view
        scrollingTabs = (ScrollingTabs) root.findViewById(R.id.scrolling_tabs);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);

        // The adapter is created once and reused on every rebuild; setFragments swaps in the new
        // page list.
        if (hotFA == null) {
            hotFA = new HotFragmentAdapter(getChildFragmentManager());
        }
        hotFA.setFragments(fragmentList);
        viewPager.setAdapter(hotFA);

        // 设置页卡之间的距离
        viewPager.setPageMargin(20);

        // 将指示器与viewpager绑定
        // 注意这个viewpager限制了页卡的左右最大数量
        viewPager.setOffscreenPageLimit(1);
        // The tabs are bound to the pager, but their parent row is then set to GONE, so the strip
        // is not shown.
        scrollingTabs.setViewPager(viewPager);
        ViewGroup parent = (ViewGroup) scrollingTabs.getParent();
        parent.setVisibility(View.GONE);

        // 设置标签宽度
        scrollingTabs.setTabWidth(0);

        // 设置标签页否平分屏幕
        scrollingTabs.setEqualWidth(tabsNum <= 3);
        // 设置标签显示的布局效果
        scrollingTabs.setTabAdapter(new HomeTabAdapter(getActivity(), tabsList));
    }

    private void initPop() {
        popupHintRL = (RelativeLayout) root.findViewById(R.id.pop_win_hint);
        popupFinishTV = (TextView) root.findViewById(R.id.pop_win_hint_finish);
        // The same skinned drawable is applied again in onEventMainThread when the skin changes.
        popupFinishTV.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_hot_top_nav_item_selected"));
        popupFinishTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only while the popup is open. It saves the edited tempList, and
                // initTabInfos then reloads tabsList from the database and rebuilds the pages from
                // what is stored.
                if (isShowPop()) {
                    closePopupWindow();
                    try {
                        dbUtils.saveOrUpdateAll(tempList);
                        tabsList.clear();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    initTabInfos();
                }
            }
        });
        popLL = (LinearLayout) root.findViewById(R.id.home_nav_jt_ll);
        popArrow = (ImageView) root.findViewById(R.id.home_nav_jt_iv);

        popLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the popup. The arrow drawable switches between home_tab_pop_jt_ (open)
                // and home_tab_pop_jt (closed), and the hint bar is shown only while the popup is
                // open.
                if (isShowPop()) {// 已经显示了
                    closePopupWindow();
                } else {// 没有显示
                    popArrow.setBackgroundResource(R.drawable.home_tab_pop_jt_);
                    popupHintRL.setVisibility(View.VISIBLE);
                    initPopupWindow();
                }
            }
        });
    }
    /**
     * Working copy for the drag grid. It is refilled from tabsList on each open and saved only by
     * the finish button, so closing through the arrow discards the edits.
     */
    private List<ScrollTabsEntity> tempList = new ArrayList<>();

    private void initPopupWindow() {
        // 设置popwindow显示位置
        View ll = LayoutInflater.from(getmContext()).inflate(R.layout.home_popupwindow_layout, null);
        // The popup covers the whole screen. MainActivity is told through showingPop(true, popup),
        // which closePopupWindow later reverses with showingPop(false, null).
        popupWindow = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((MainActivity) getActivity()).showingPop(true,popupWindow);

        // 设置popwindow的布局
        DragGridView mDragGridView = (DragGridView) ll.findViewById(R.id.dragGridView);
        // Sets the drag response time to 500 ms.
        mDragGridView.setDragResponseMS(500L);
        tempList.clear();
        tempList.addAll(tabsList);
        DragAdapter mDragAdapter = new DragAdapter(getmContext(), tempList, this, mDragGridView);
        mDragGridView.setAdapter(mDragAdapter);


        // 这是下滑出来的效果
        popupWindow.showAsDropDown(scrollingTabs);
    }

    private boolean isShowPop() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Setting popupWindow to null makes isShowPop false, and the next open inflates a fresh popup.
     */
    public void closePopupWindow() {
        if (isShowPop()) {
            popArrow.setBackgroundResource(R.drawable.home_tab_pop_jt);
            popupHintRL.setVisibility(View.GONE);
            popupWindow.dismiss();
            popupWindow = null;
            ((MainActivity) getActivity()).showingPop(false,null);
        }
    }

    /**
     * Moves the pager to the first tab whose flag matches; with no match the current page is kept.
     */
    public void itemClick(String tab_flag) {
        for (int index = 0; index < tabsList.size(); index++) {
            if (tabsList.get(index).getFlag().equals(tab_flag)) {
                viewPager.setCurrentItem(index);
                break;
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void updateScrollTabs(List<NaviEntity> list) {
        boolean isChange = false;
        // Maps server kind_id to tab name; the insertion order keeps the server's order for new
        // tabs. Empty or null names become oc_unknown_name. If a kind_id appears twice, its later
        // name replaces the earlier one.
        LinkedHashMap<String, String> inner_map = new LinkedHashMap<String, String>();
        for (int index = 0; list != null && index < list.size(); index++) {
            String tabName = list.get(index).getKind();
            if (tabName == null || tabName.equals(""))
                tabName = getmContext().getString(R.string.oc_unknown_name);
            inner_map.put(list.get(index).getKind_id(), tabName);
        }

        try {
            dbUtils.createTableIfNotExist(ScrollTabsEntity.class);
            List<ScrollTabsEntity> tempTabs = dbUtils.findAll(ScrollTabsEntity.class);
            // Stored tabs missing from the server list are deleted, and tabs whose name changed
            // are updated. Each matched key is removed from the map, so only new tabs remain
            // afterwards. For example, stored {1:Hot, 5:News} and server {1:Hot, 7:Pics} delete 5,
            // leave 1 as it is, add 7, and set isChange.
            for (int i = 0; tempTabs != null && i < tempTabs.size(); i++) {
                if (inner_map.get(tempTabs.get(i).getFlag()) == null) {// 删除
                    isChange = true;
                    dbUtils.delete(tempTabs.get(i));
                } else {// 更新
                    ScrollTabsEntity entity = tempTabs.get(i);
                    if (inner_map.get(entity.getFlag()).equals(entity.getTab_name())) {
                        inner_map.remove(entity.getFlag());
                    } else {
                        isChange = true;
                        entity.setTab_name(inner_map.get(entity.getFlag()));
                        dbUtils.saveOrUpdate(entity);
                        inner_map.remove(entity.getFlag());
                    }
                }
            }

            // The remaining entries are new tabs and are saved in server order.
            for (Map.Entry<String, String> entry : inner_map.entrySet()) {
                ScrollTabsEntity entity = new ScrollTabsEntity();
                entity.setFlag(entry.getKey());
                entity.setTab_name(entry.getValue());
                dbUtils.saveOrUpdate(entity);
                isChange = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


        if (isChange) {
            // Rebuilds only while the fragment is attached, since initTabInfos needs resources and
            // the context.
            if (isAdded() && getActivity() != null)
                initTabInfos();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null after detach, so a later attach does not reuse the old child manager. Any
            // failure is only logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (Throwable e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        tabsList = null;
    }

    public void onTitleDoubleClick() {
        if (hotFA != null) {
            try {
                // Forwards a title double-tap only to the current page, and only if it is visible
                // and is a BaseListFragment.
                Fragment fragment = hotFA.getItem(viewPager.getCurrentItem());
                if (fragment != null && fragment.getUserVisibleHint() && fragment instanceof BaseListFragment) {
                    ((BaseListFragment) fragment).onTitleDoubleClick();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * After a skin change, the finish button's drawable is fetched again and onPageSelected is
     * replayed for the current page so the tab strip redraws its selected styling.
     */
    public void onEventMainThread(SkinEvent skinEvent) {
        if (popupFinishTV != null)
            popupFinishTV.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_hot_top_nav_item_selected"));
        if (scrollingTabs != null && viewPager != null)
            scrollingTabs.onPageSelected(viewPager.getCurrentItem());

    }
}
