/*
 * Shows one web link inside a fragment, in a SuperLinkWebView under a header bar that can be
 * hidden, with an optional floating ball that opens an action menu. newInstance stores the link
 * and two "1"/other flags as arguments. onCreateView builds the view tree once and reuses it,
 * onViewCreated starts the page load, and a delayed task then applies the title flag. The header
 * buttons and the ball share one PopupWindow field whose entries refresh, share, screenshot-share,
 * copy, open externally or report the page. The web view's pause and resume follow the fragment's,
 * and onDestroy frees it and ends the EventBus registration that onCreate began.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.ItemAdapter;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.SkinPackageManager;
import com.eltevio.dgc.util.share.ShareUtils;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.AutoHideHeaderLayout;
import com.eltevio.dgc.widget.custom.HyperlinkTitleLayout;
import com.eltevio.superlink.SuperLinkUtils;
import com.eltevio.superlink.SuperLinkWebView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.ixmerel.tools.utils.FileIOUtils;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.utils.ScreenShot;
import com.ixmerel.tools.utils.SystemUtils;

import de.greenrobot.event.EventBus;

import selnotia.ixoshop.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 超级链
 */
public class SuperLinkFragment extends BaseFragment {

    /**
     * Argument keys. Both flags are strings, and only the exact value "1" turns a feature on.
     */
    private static final String SUPER_LINK_KEY = "super_link_key";
    private static final String SUPER_LINK_SHOW_TITLE = "super_link_show_title";
    private static final String SUPER_LINK_SHOW_BALL = "super_link_show_ball";

    /**
     * These view fields are set once by initView and reused across view re-creations, because root
     * is cached.
     */
    private HyperlinkTitleLayout titleLayout;
    private SuperLinkWebView wv;
    private RelativeLayout root;
    private ProgressBar progressBar;
    private ViewGroup mViewParent;
    private String superLink;
    private ImageView iv;

    /**
     * 创建一个超级链实例
     *
     * @param superLink 超级链地址
     * @param showTitle 是否显示顶部title
     * @param showBall  是否显示右下角的浮动按钮
     */
    public static SuperLinkFragment newInstance(String superLink, String showTitle, String showBall) {
        // Concatenating an empty string means the stored link is never null; a null link is stored
        // as the text null. The title defaults to "1" (shown) and the ball to "0" (hidden).
        SuperLinkFragment fragment = new SuperLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUPER_LINK_KEY, superLink + "");
        showBall = showBall == null ? "0" : showBall;
        showTitle = showTitle == null ? "1" : showTitle;
        bundle.putString(SUPER_LINK_SHOW_TITLE, showTitle);
        bundle.putString(SUPER_LINK_SHOW_BALL, showBall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static flag shared by every SuperLinkWebView. It is set here, before initView creates
        // this fragment's web view.
        SuperLinkWebView.isX5TextDraw = false;
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and wired only on the first call. Later calls return the same
        // tree, so the loaded page and its history survive a view rebuild.
        if (root == null) {
            root = (RelativeLayout) inflater.inflate(R.layout.activity_moreinfo_webview, container, false);
            initView();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    /**
     * Looks up the header widgets, creates the web view in code and places it full size in the
     * webView_fl container, then wires the header and ball buttons. It runs only once per fragment
     * instance, from onCreateView.
     */
    private void initView() {
        titleLayout = (HyperlinkTitleLayout) root.findViewById(R.id.hyper_link_title_layout);
        // The close button starts hidden, and the home page style never shows it.
        titleLayout.closeIV.setVisibility(View.GONE);
        titleLayout.setTitleText("");
        titleLayout.backIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backFragment();
            }
        });
        mViewParent = (ViewGroup) root.findViewById(R.id.webView_fl);
        // The web view is created with the activity as its context rather than through the layout,
        // so onDestroy can remove it and destroy it directly.
        wv = new SuperLinkWebView(getActivity());
        mViewParent.addView(wv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        wv.setActivity(getActivity(), SuperLinkFragment.this);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        progressBar.setProgressDrawable(SkinPackageManager.getDIYDrawable("oc_line_progress_loading"));
        iv = (ImageView) root.findViewById(R.id.super_link_iv);
        // The ball stays GONE unless the show-ball argument is exactly "1", so a default instance
        // never shows it.
        iv.setVisibility(View.GONE);
        String isShowBall = getArguments().getString(SUPER_LINK_SHOW_BALL);
        if (isShowBall != null && isShowBall.equals("1")) {
            iv.setVisibility(View.VISIBLE);
        }
        titleLayout.refreshIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUrl();
            }
        });
        // The listener does nothing, but setting it makes the title area clickable, so taps on it
        // are consumed there.
        titleLayout.titleLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //点击更多，弹出pop_window
        titleLayout.moreIV.setOnClickListener(new OnClickListener() {
            // The more button toggles the menu: a second tap while it shows closes it. Mode 1
            // anchors the menu under this button and leaves out the refresh entry.
            @Override
            public void onClick(View view) {
                if (isShowPop()) {
                    closePopupWindow();
                } else {
                    popWindows(1);
                }
            }
        });
        // Long press flips the static isShowHint flag for every web view, then toasts the new
        // value with X5 Core or Sys Core, depending on whether an X5 extension is present.
        titleLayout.closeIV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (SuperLinkWebView.isShowHint) {
                    SuperLinkWebView.isShowHint = false;
                } else {
                    SuperLinkWebView.isShowHint = true;
                }
                if (wv.getX5WebViewExtension() != null) {
                    showCustomToast("X5 Core - " + SuperLinkWebView.isShowHint);
                } else {
                    showCustomToast("Sys Core - " + SuperLinkWebView.isShowHint);
                }
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after every onCreateView, including reused-root calls, so initData reloads the
        // link each time the view is rebuilt.
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Does nothing when the link argument is missing or empty. Otherwise it wires progress,
     * downloads and the title callback before loading, then sets up the delayed header and the
     * ball handlers.
     */
    private void initData() {
        superLink = getArguments().getString(SUPER_LINK_KEY);
        if (superLink != null && !superLink.equals("")) {
            wv.setProgressBar(progressBar);
            //webview的下载监听
            wv.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // A download is handed to whichever app handles ACTION_VIEW for its URL. The
                    // activity check stops startActivity from running once the fragment is
                    // detached.
                    if (getActivity() != null) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
            //加载界面
            wv.loadUrl(MoreInfoWebViewActivity.class, superLink);
            // On each title report, the header shows the page title. It switches to the next-page
            // style, with the close icon INVISIBLE, when the web view has history to go back to,
            // and to the home style otherwise. A hidden header ignores the report.
            wv.setIwvTitle(new SuperLinkWebView.IWVTitle() {
                @Override
                public void getTitle(String s) {
                    //当标题栏显示时，才更新标题
                    if (titleLayout.getVisibility() == View.VISIBLE) {
                        titleLayout.setTitleText(s + "");
                        if ((wv != null) && wv.canGoBack()) {
                            titleLayout.showNextPageStyle();
                            titleLayout.closeIV.setVisibility(View.INVISIBLE);
                        } else {
                            titleLayout.showHomePageStyle();
                        }
                    }
                }
            });
            // Runs 600 ms after loading starts, on the looper that handler is bound to. Because
            // titleVisible starts true, a "1" flag changes nothing here and any other value
            // collapses the header.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("刷新");
                    String isShowTitle = getArguments().getString(SUPER_LINK_SHOW_TITLE);
                    if (isShowTitle != null && isShowTitle.equals("1")) {
                        showTitleLayout(true);
                    } else {
                        showTitleLayout(false);
                    }
                    // getActivity may be null if the fragment detached during the delay; the
                    // resulting exception is swallowed.
                    try {
                        //重绘整个窗口
                        getActivity().getWindow().getDecorView().postInvalidate();
                    } catch (Exception e) {
                    }
                }
            }, 600);

            // Ball taps use the same toggle as the more button, but in mode 0, which adds the
            // refresh entry and places the menu above the ball.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isShowPop()) {
                        closePopupWindow();
                    } else {
                        popWindows(0);
                    }
                }
            });
        }
    }

    /**
     * 执行回退操作，返回webview是否可以回退
     */
    public boolean backFragment() {
        // Navigates back only when the fragment is added, marked visible to the user, and its web
        // view exists with history. It returns true only when goBack was actually called, so false
        // means nothing moved.
        LogUtils.e(getUserVisibleHint() + "this.getUserVisibleHint()");
        boolean back = false;
        if (isAdded() && getUserVisibleHint() && wv != null) {
            if (wv.canGoBack()) {
                back = true;
                wv.goBack();
            }
        }
        return back;
    }

    /**
     * 刷新网页
     */
    public void refreshUrl() {
        // Skipped when the fragment is detached or the web view has already been destroyed.
        if (isAdded() && wv != null) {
            wv.reload();
        }
    }

    /**
     * 清除webview的缓存
     */
    public void reLoadUrl() {
        // Clears the cache and session cookies and loads the original link again. One second later
        // it clears history, form data and the cache, so the pages loaded before stop being
        // reachable through back. Failures while clearing cookies are logged and the reload still
        // goes ahead.
        try {
            if (isAdded() && wv != null) {
                try {
                    wv.clearCache(true);
                    CookieSyncManager.createInstance(getActivity());
                    CookieSyncManager.getInstance().startSync();
                    CookieManager.getInstance().removeSessionCookie();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
                wv.loadNewZIntentUrl(superLink);
                wv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wv.clearHistory();
                        wv.clearFormData();
                        wv.clearCache(true);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 回到主页
     */
    public void backHomeUrl() {
        // Example: at history index 3 the step is -3, which lands on index 0. At index 0 the step
        // is 0 and nothing moves.
        if (isAdded() && wv != null) {
            // This evaluates to minus the current position, which steps back to the first entry.
            int itemCount = wv.copyBackForwardList().getCurrentIndex();
            int index = -itemCount;
            wv.goBackOrForward(index);
        }
    }

    /**
     * Mirrors the current header state, so repeated calls with the same value do nothing. It
     * starts true.
     */
    boolean titleVisible = true;

    /**
     * 显示或隐藏头部
     */
    public void showTitleLayout(boolean isShow) {
        // titleVisible is updated before the view swap, so it keeps the new value even if the swap
        // throws and is only reported.
        if (titleVisible != isShow) {
            titleVisible = isShow;
            AutoHideHeaderLayout autoHideHeaderLayout = (AutoHideHeaderLayout) root.findViewById(R.id.autohideview);
            try {
                // Child 0 of the auto-hide layout is removed, then titleLayout is set back as its
                // header with new layout params. The hidden state uses a height of 1 pixel rather
                // than removing the header.
                autoHideHeaderLayout.removeViewAt(0);
                if (isShow) {
                    titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 1));
                }
                autoHideHeaderLayout.setHeader(titleLayout);
            } catch (Throwable e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Non-null only while a menu is open; closePopupWindow dismisses it and clears the field.
     */
    private PopupWindow popMenu;

    private boolean isShowPop() {
        return popMenu != null && popMenu.isShowing();
    }

    /**
     * 关闭PopupWindow
     */
    public void closePopupWindow() {
        if (isShowPop()) {
            popMenu.dismiss();
            popMenu = null;
        }
    }

    /**
     * 弹出popwindows
     *
     * @param showPop 0---在悬浮按钮中显示，1---在title右上角显示
     */
    private void popWindows(int showPop) {
        // Builds the menu list, wraps it in a focusable WRAP_CONTENT PopupWindow, and anchors it
        // by mode: 1 drops it below the more button, and any other value places it above the ball
        // with an animation.
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.pop_list_view_layout, null);
        ListView lv = (ListView) v.findViewById(R.id.pop_list_view);
        List<ItemEntity> listItem = new ArrayList<ItemEntity>();
        // Mode 1 leaves out refresh; mode 0 puts it first. The other five entries follow in the
        // same order in both modes.
        if (showPop == 1) {//顶部title显示右上角pop时，  刷新按钮不需要显示
        } else {//悬浮球pop，需要显示刷新
            ItemEntity itemRefresh = new ItemEntity();
            itemRefresh.setDrawableId(R.drawable.super_link_refresh);
            itemRefresh.setItemName(getResources().getString(R.string.oc_title_refresh));
            listItem.add(itemRefresh);
        }
        ItemEntity itemShare = new ItemEntity();
        itemShare.setDrawableId(R.drawable.super_link_post_details_fx);
        itemShare.setItemName(getResources().getString(R.string.oc_me_share));
        listItem.add(itemShare);

        ItemEntity itemScreenShotShare = new ItemEntity();
        itemScreenShotShare.setDrawableId(R.drawable.super_link_cut_share);
        itemScreenShotShare.setItemName(getResources().getString(R.string.oc_title_screen_shot_share));
        listItem.add(itemScreenShotShare);

        ItemEntity itemCopyUrl = new ItemEntity();
        itemCopyUrl.setDrawableId(R.drawable.super_link_copy_link);
        itemCopyUrl.setItemName(getResources().getString(R.string.oc_title_copy_url));
        listItem.add(itemCopyUrl);

        ItemEntity openUrl = new ItemEntity();
        openUrl.setDrawableId(R.drawable.super_link_browser_web);
        openUrl.setItemName(getResources().getString(R.string.oc_title_open_url));
        listItem.add(openUrl);

        ItemEntity adReport = new ItemEntity();
        adReport.setDrawableId(R.drawable.super_link_ad_report);
        adReport.setItemName(getResources().getString(R.string.oc_title_ad_report));
        listItem.add(adReport);

        ItemAdapter adapter = new ItemAdapter(getActivity(), listItem);
        lv.setAdapter(adapter);
        popMenu = new PopupWindow(v,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, together with outside-touchable, lets touches outside the window
        // dismiss it.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setOutsideTouchable(true);
        popMenu.setFocusable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed before the action runs. The chosen entry is then found by
                // comparing its name with the string resources, so each entry name must stay
                // distinct and match its resource.
                closePopupWindow();
                ItemEntity itemEntity = (ItemEntity) ((Adapter) parent.getAdapter()).getItem(position);
                if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_title_refresh))) {
                    refreshUrl();
                } else if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_title_screen_shot_share))) {
                    // Captures the screen into a file first, then shares the page title and the
                    // copied form of the current URL together with that image.
                    String imagePath = screenShotPath().getAbsolutePath();
                    ShareUtils.showOneKeyShare(getActivity(), wv.getTitle(), SuperLinkUtils.CopyUrl(getUrl()), null, null, false, true, imagePath);
                } else if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_title_copy_url))) {
                    String copyUrl = SuperLinkUtils.CopyUrl(getUrl());
                    SystemUtils.copy(copyUrl, getActivity());
                    Toast.makeText(getActivity(), getString(R.string.oc_title_copy_url_success_toast), Toast.LENGTH_SHORT).show();
                } else if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_me_share))) {
                    ShareUtils.showOneKeyShare(getActivity(), wv.getTitle(), SuperLinkUtils.CopyUrl(getUrl()), null, null, false, true, null);
                } else if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_title_open_url))) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(SuperLinkUtils.CopyUrl(getUrl()));
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (itemEntity.getItemName().equals(getResources().getString(R.string.oc_title_ad_report))) {
                    LogUtils.d("Domain:" + wv.getDomain());
                    // The report sends the page domain to Bugly as a caught exception, and sets
                    // the user scene tag before and after the toast.
                    CrashReport.postCatchedException(new Throwable(wv.getDomain()));
                    CrashReport.setUserSceneTag(getActivity(), 6183);
                    Toast.makeText(getActivity(), getString(R.string.oc_is_report), Toast.LENGTH_SHORT).show();//已举报
                    CrashReport.setUserSceneTag(getActivity(), 6184);
                }
            }
        });

        // The title-bar mode quietly shows nothing when the more button is missing.
        if (showPop == 1) {
            if (titleLayout.moreIV == null) {
                return;
            }
            popMenu.showAsDropDown(titleLayout.moreIV);
        } else {
            //获取需要显示位置
            int[] location = new int[2];
            iv.getLocationInWindow(location);
            //测量pop宽高
            v.measure(0, 0);
            LogUtils.e("location[0]:" + location[0] + "location[1]:" + location[1] + "view.getHeight():" + v.getHeight() + "iv.getMeasuredHeight():" + v.getMeasuredHeight());
            //显示动画
            popMenu.setAnimationStyle(
                    R.style.PopupAnimation);
            //showAtLocation(View parent, int gravity, int x, int y) 表示 PopupWindow 相对于 parent 的位置。
            // 第一个参数是一个父控件，第二个参数是控制 PopupWindow 的重力方向，第三个和第四个分别是 x 轴和 y 轴的位移值，该位移是相对于第二个参数来讲的。
            popMenu.showAtLocation(iv, Gravity.NO_GRAVITY, location[0], location[1] - v.getMeasuredHeight() * 5 - 15);
        }
        // Touches that reach the content view itself, rather than being used by the list, drop
        // focus and close the menu.
        popMenu.getContentView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popMenu.setFocusable(false);
                closePopupWindow();
                return true;
            }
        });
    }

    /**
     * 获取截屏文件路径
     */
    private File screenShotPath() {
        // The file name is built from the stored device id, so every capture overwrites the same
        // file. The image is also registered with the media store before the File is returned.
        String screenShot = SharedPrefUtils.getInstance().getsUdid() + "_shot.png";
        File shot = FileIOUtils.createSDFile(screenShot);
        ScreenShot.shoot(getActivity(), shot);//根据Activity产生屏幕截图 并且生成图片文件
        SystemUtils.savePicInfoToMediaStore(getActivity(), FileIOUtils.getFilePath(screenShot));//通知媒体库保存图片
        return shot;
    }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * 获得superlink地址
     */
    private String getUrl() {
        // Falls back to the original argument link once onDestroy has nulled the web view.
        // Otherwise it returns the page currently shown.
        String url = superLink;
        if (wv != null) {
            url = wv.getUrl();
        }
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The web view's public onResume is looked up and called by reflection, then its
            // timers are resumed. A null web view, before the view exists or after destroy, ends
            // in a NullPointerException that is ignored.
            Method onResume = wv.getClass().getMethod("onResume");
            onResume.invoke(wv, (Object[]) null);
            wv.resumeTimers();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Mirrors onResume: pauses the web view through reflection and then pauses its timers,
            // ignoring a null web view in the same way.
            Method onPause = wv.getClass().getMethod("onPause");
            onPause.invoke(wv, (Object[]) null);
            wv.pauseTimers();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }

    }

    @Override
    public void onDestroy() {
        // The web view is detached from its parent before destroy and then nulled, so the null
        // checks in the other methods see that it is gone.
        if (wv != null) {
            ViewGroup wvParent = (ViewGroup) wv.getParent();
            if (wvParent != null) {
                wvParent.removeView(wv);
            }
            wv.destroy();
            wv = null;
        }
        super.onDestroy();
        // Ends the EventBus registration made in onCreate, so skin events stop reaching this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go straight to SuperLinkJS along with the web view, which is null after
        // onDestroy; super is not called.
        SuperLinkJS.onActivityResult(wv, requestCode, resultCode, data);
    }

    /**
     * 改变皮肤事件处理
     */
    public void onEventMainThread(SkinEvent skinEvent) {
        // EventBus calls methods with this name on the main thread. The null check covers events
        // that arrive before initView has run.
        if (titleLayout != null) {
            titleLayout.changeUI();
        }
    }
}
