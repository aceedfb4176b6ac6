/*
 * Sets up the main screen's title bar for the current fragment and routes taps on it. Visibility
 * values are Android View constants; the -1 and 2 first arguments to the view's left and right
 * setters are passed through unchanged. A tap toggles a popup on the Me fragment, does nothing on
 * the waterfall fragment, and elsewhere opens the post composer for a user with a stored name or a
 * login dialog otherwise.
 */
package com.eltevio.dgc.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.SuperLinkFragment;
import com.eltevio.dgc.fragment.WaterFallFlowFragment;
import com.eltevio.dgc.mvp.view.ITitleLayoutView;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.LoginDialog;

public class TitleLayoutPresenter {
    private Context mContext;

    private ITitleLayoutView iTitleLayoutView;

    public TitleLayoutPresenter(Context context, ITitleLayoutView view) {
        this.mContext = context;
        this.iTitleLayoutView = view;
    }

    public void showMainTitleLayout(Fragment currentFragment, String text_title) {
        if (currentFragment instanceof SuperLinkFragment) {
            // The SuperLink fragment hides the whole title bar; every other fragment shows it.
            iTitleLayoutView.showTitleLayout(View.GONE);
        } else {
            iTitleLayoutView.showTitleLayout(View.VISIBLE);
        }
        // Cleared first so the home fragment shows no title while every other fragment gets
        // text_title.
        iTitleLayoutView.setTitleText("");
        if (!(currentFragment instanceof HomeFragment)) {
            iTitleLayoutView.setTitleText(text_title);
        }
        // The left view is made visible by default and hidden only for the Me fragment.
        iTitleLayoutView.setLeftView(-1, View.VISIBLE);
        // The Me branch does not touch the right view; showMeMoreVisible sets it from the login
        // state.
        if (currentFragment instanceof MeFragment) {
            iTitleLayoutView.setLeftView(-1, View.GONE);
        } else if (currentFragment instanceof WaterFallFlowFragment) {
            iTitleLayoutView.setRightView(View.INVISIBLE, View.VISIBLE);
        } else {
            iTitleLayoutView.setRightView(-1, View.VISIBLE);
        }
    }

    public void showMeMoreVisible() {
        String user_name = SharedPrefUtils.getInstance().getUserName();
        int visible;
        // A null or empty stored user name counts as logged out and hides right view 2.
        if (user_name != null && user_name.length() > 0) {
            visible = View.VISIBLE;

        } else {
            visible = View.GONE;
        }
        iTitleLayoutView.setRightView(2, visible);
    }

    /**
     * 点击主页面标题栏中的事件
     */
    public void mainTitleLayoutClick(Fragment currentFragment) {
        // A null fragment makes the tap do nothing.
        if (null != currentFragment) {
            if (currentFragment instanceof MeFragment) {
                // An open popup is closed by the tap; otherwise close is called and then a new
                // popup is shown for this fragment.
                if (iTitleLayoutView.isExistPopupWindow()) {
                    iTitleLayoutView.closePopupWindow();
                } else {
                    iTitleLayoutView.closePopupWindow();
                    iTitleLayoutView.showPopupWindow(currentFragment);
                }
            } else if (currentFragment instanceof WaterFallFlowFragment) {
                return;
            } else {
                String user_name = SharedPrefUtils.getInstance().getUserName();
                // Same logged-in test as showMeMoreVisible: a non-empty stored user name.
                if (user_name != null && user_name.length() > 0) {
                    Intent newActivity = new Intent();
                    newActivity.setClass(mContext, PostedNewActivity.class);
                    mContext.startActivity(newActivity);
                } else {
                    LoginDialog loginDialog = new LoginDialog(mContext);
                    // The login dialog gets the system-alert window type and the post_page flag
                    // before it is shown.
                    loginDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    loginDialog.setFlag("post_page", null, null);
                    loginDialog.show();
                }
            }
        }
    }
}
