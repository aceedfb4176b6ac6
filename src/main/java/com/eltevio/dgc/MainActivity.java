package com.eltevio.dgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.activity.basic.BaseListFragment;
import com.eltevio.dgc.adapter.MainFragmentAdapter;
import com.eltevio.dgc.entity.TabsInfo;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.SuperLinkFragment;
import com.eltevio.dgc.fragment.WaterFallFlowFragment;
import com.eltevio.dgc.mvp.SectionController;
import com.eltevio.dgc.mvp.presenter.TitleLayoutPresenter;
import com.eltevio.dgc.mvp.viewimpl.TitleLayoutViewImpl;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.ixoshop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.List;

/**
 * The main screen: the title bar, one page per tab of the tab setting (home, channels and me when
 * there is none) and the tab bar. A page is made when its tab is first chosen. A tap on the title
 * bar does the page's title action, a double tap takes its list to the top. Back closes the home
 * tabs' popup, goes back in a web page, else exits when pressed twice. Each resume with a user
 * logged in fetches the user's new-item counts for the red dots.
 */
public class MainActivity extends SelnotiaBaseActivity {

    /** Offered the key events before the main screen handles them; true when consumed. */
    public interface MykeyListener {
        boolean onKeyEvent(KeyEvent event);
    }

    private static final String DEFAULT_TABS = "[{\"id\":0},{\"id\":1},{\"id\":2}]";

    private ViewPager viewPager;
    private MainFragmentAdapter adapter;
    private List<TabsInfo> tabsList;
    private LinearLayout tabsLL;
    private OCTitleLayout titleLayout;
    private TitleLayoutPresenter titlePresenter;
    private SectionController sectionController;
    private PopupWindow showingPop;
    private MykeyListener keyListener;
    private int lastPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        titlePresenter = new TitleLayoutPresenter(this, new TitleLayoutViewImpl(titleLayout));
        titleLayout.getLeftBtn().setText(R.string.app_name);
        titleLayout.getLeftBtn().setClickable(false);
        final GestureDetector titleGestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                titlePresenter.mainTitleLayoutClick(getCurrentFragment());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Fragment current = getCurrentFragment();
                if (current instanceof HomeFragment) {
                    ((HomeFragment) current).onTitleDoubleClick();
                } else if (current instanceof BaseListFragment) {
                    ((BaseListFragment) current).onTitleDoubleClick();
                }
                return true;
            }
        });
        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return titleGestures.onTouchEvent(event);
            }
        });
        titleLayout.getRightExpandLL().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment current = getCurrentFragment();
                if (current instanceof WaterFallFlowFragment) {
                    ((WaterFallFlowFragment) current).rightPhotosClick();
                } else {
                    titlePresenter.mainTitleLayoutClick(current);
                }
            }
        });

        tabsList = getTabs();
        adapter = new MainFragmentAdapter(getSupportFragmentManager(), tabsList);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setOffscreenPageLimit(tabsList.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        initTabs();
        pageSelected(0);

        sectionController = new SectionController(this);
        sectionController.preInit(true);
        startFromIntent(getIntent());
    }

    /** The tab setting (a JSON list of TabsInfo, which the splash keeps from the server), else home, channels and me. */
    private List<TabsInfo> getTabs() {
        List<TabsInfo> tabs = null;
        try {
            tabs = new Gson().fromJson(SharedPrefUtils.getInstance().getTabs(), new TypeToken<List<TabsInfo>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        if (tabs == null || tabs.isEmpty()) {
            tabs = new Gson().fromJson(DEFAULT_TABS, new TypeToken<List<TabsInfo>>() {
            }.getType());
        }
        return tabs;
    }

    private void initTabs() {
        tabsLL = (LinearLayout) findViewById(R.id.main_tabs_ll);
        String[] names = getResources().getStringArray(R.array.oc_main_tab_names);
        for (int i = 0; i < tabsList.size(); i++) {
            int id = tabsList.get(i).getId();
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_main_bottom_tabs, tabsLL, false);
            tab.setText(id == 1 ? SharedPrefUtils.getInstance().getAppPinDaoName() : id >= 0 && id < names.length ? names[id] : "");
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabsLL.addView(tab);
        }
    }

    /**
     * A tab's page is put in on its first choice. The posting tab is no page: it opens the posting
     * screen (or the login dialog) and the pager goes back where it was.
     */
    private void pageSelected(int position) {
        if (adapter.getNoPageList().contains(position)) {
            viewPager.setCurrentItem(lastPosition, false);
            titlePresenter.mainTitleLayoutClick(adapter.getFragmentList().get(position));
            return;
        }
        lastPosition = position;
        adapter.selected(position);
        Fragment current = getCurrentFragment();
        titlePresenter.showMainTitleLayout(current, ((TextView) tabsLL.getChildAt(position)).getText().toString());
        if (current instanceof MeFragment) {
            titlePresenter.showMeMoreVisible();
        }
        for (int i = 0; i < tabsLL.getChildCount(); i++) {
            tabsLL.getChildAt(i).setSelected(i == position);
        }
    }

    /** The real page of the current tab. */
    private Fragment getCurrentFragment() {
        return adapter.getFragmentList().get(viewPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        startFromIntent(intent);
    }

    /**
     * A link to a post (LbbsPostViewActivity's own scheme) opens the post; a community link
     * (CSSheQun: name, app_kind, desc, logo) opens the home page.
     */
    private void startFromIntent(Intent intent) {
        if (intent.getBooleanExtra("START_POSTS_DETAILS_ACTIVITY", false)) {
            Intent post = new Intent(this, LbbsPostViewActivity.class);
            post.putExtra("post_id", intent.getStringExtra("post_id"));
            startActivity(post);
        } else if (intent.getStringExtra("app_kind") != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /** HomeFragment tells while its tabs' popup shows, so that back closes it. */
    public void showingPop(boolean showing, PopupWindow pop) {
        showingPop = showing ? pop : null;
    }

    public void registerMyTouchListener(MykeyListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null && keyListener.onKeyEvent(event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment current = getCurrentFragment();
            if (showingPop != null && current instanceof HomeFragment) {
                ((HomeFragment) current).closePopupWindow();
            } else if (!(current instanceof SuperLinkFragment && ((SuperLinkFragment) current).backFragment())) {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The followed channels: a log-in or log-out ("pin_dao_refresh") loads the account's list, a
     * change of the list ("pin_dao_upload") is kept and sent to the server.
     */
    public void onEventMainThread(PindaoListEvent event) {
        if ("pin_dao_refresh".equals(event.action)) {
            sectionController.preInit(false);
        } else if ("pin_dao_upload".equals(event.action)) {
            sectionController.saveFollowList();
            sectionController.saveFollowListToNet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(SharedPrefUtils.getInstance().getUserName())) {
            getUserStatus();
        }
    }

    /** The logged-in user's new-item counts, which the red dots show: kept, then DynamicInfoEvent. */
    private void getUserStatus() {
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                try {
                    JSONObject json = new JSONObject((String) responseInfo.result);
                    if (json.optBoolean("ret")) {
                        SharedPrefUtils sp = SharedPrefUtils.getInstance();
                        sp.putUmsgNew(json.optInt("umsg_new"));
                        sp.putWalletNew(json.optInt("wallet_new"));
                        sp.putFreqCnt(json.optInt("freq_cnt"));
                        sp.putFeedCnt(json.optInt("feed_cnt"));
                        EventBus.getDefault().post(new DynamicInfoEvent());
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        });
        ocHttp.send(UrlApi.getUrl(this, R.string.get_user_status_url), false, "app", getString(R.string.ibg_kind),
                "uid", SharedPrefUtils.getInstance().getsUdid());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
