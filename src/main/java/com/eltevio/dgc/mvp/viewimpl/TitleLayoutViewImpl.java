/*
 * Controls the shared title bar and its top-right menu. The constructor inflates
 * title_right_layout into the bar's right area and keeps its two icons, which setRightView then
 * shows or hides. popMenu holds the dropdown menu while it exists: showPopupWindow creates it,
 * closePopupWindow dismisses it and sets it to null, and isExistPopupWindow checks whether it is
 * there.
 */
package com.eltevio.dgc.mvp.viewimpl;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eltevio.dgc.activity.LoginActivity;
import com.eltevio.dgc.activity.PersonalInfoActivity;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.mvp.view.ITitleLayoutView;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.ixoshop.R;

/**
 * 设置标题状态
 */
public class TitleLayoutViewImpl implements ITitleLayoutView {

    private OCTitleLayout titleLayout;
    private ImageView secondIv, rightIv;
    private PopupWindow popMenu;

    public TitleLayoutViewImpl(final OCTitleLayout ocTitleLayout) {
        this.titleLayout = ocTitleLayout;
        View view = LayoutInflater.from(ocTitleLayout.getContext()).inflate(R.layout.title_right_layout, null);
        ocTitleLayout.getRightExpandLL().setVerticalGravity(Gravity.CENTER_VERTICAL);
        ocTitleLayout.getRightExpandLL().addView(view);
        ocTitleLayout.getRightExpandLL().setVisibility(View.VISIBLE);
        rightIv = (ImageView) view.findViewById(R.id.right_iv_one);
        secondIv = (ImageView) view.findViewById(R.id.right_iv_two);
    }

    @Override
    public void showTitleLayout(int isShow) {
        titleLayout.setVisibility(isShow);
    }

    @Override
    public void setTitleText(String titleText) {
        titleLayout.setTitleText(titleText);
    }

    @Override
    public void setLeftView(int pageIndex, int isShow) {
        titleLayout.getLeftExpandRL().setVisibility(isShow);
    }


    @Override
    public void setRightView(int pageIndex, int isShow) {
        titleLayout.getRightExpandLL().setVisibility(isShow);
        rightIv.setVisibility(View.GONE);
        switch (pageIndex) {
            case 4:
                secondIv.setBackgroundResource(R.drawable.water_fall_flow_photos_selector);
                break;
            case 2:
                secondIv.setBackgroundResource(R.drawable.title_more_selector);
                break;
            default:
                rightIv.setVisibility(View.GONE);
                secondIv.setVisibility(View.GONE);
                rightIv.setBackgroundResource(R.drawable.scanner_btn_selector);
                secondIv.setBackgroundResource(R.drawable.right_post_btn_selector);
                break;
        }

    }

    @Override
    public boolean isExistPopupWindow() {
        return popMenu != null;
    }

    @Override
    public void closePopupWindow() {
        if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
        }
        popMenu = null;
    }

    @Override
    public void showPopupWindow(final Fragment fragment) {
        View managerMenu = LayoutInflater.from(titleLayout.getContext()).inflate(R.layout.me_right_top, null);
        popMenu = new PopupWindow(managerMenu, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets setOutsideTouchable close the popup when the user
        // taps outside it.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setOutsideTouchable(true);
        popMenu.setFocusable(false);
        RelativeLayout modificationBtn = (RelativeLayout) managerMenu.findViewById(R.id.me_info_btn);
        modificationBtn.setVisibility(View.GONE);
        modificationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
                Intent intent = new Intent();
                intent.setClass(titleLayout.getContext(), PersonalInfoActivity.class);
                titleLayout.getContext().startActivity(intent);
            }
        });

        RelativeLayout qhBtn = (RelativeLayout) managerMenu.findViewById(R.id.me_user_btn);
        qhBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
                Intent intent = new Intent();
                intent.setClass(titleLayout.getContext(), LoginActivity.class);
                titleLayout.getContext().startActivity(intent);
            }
        });
        RelativeLayout exitBtn = (RelativeLayout) managerMenu.findViewById(R.id.me_exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
                // The exit dialog opens only when the fragment passed in is a MeFragment.
                // Otherwise the popup just closes.
                if (fragment != null && fragment instanceof MeFragment)
                    ((MeFragment) fragment).exitDialog();
            }
        });

        // The menu drops down below the title bar's right area.
        popMenu.showAsDropDown(titleLayout.getRightExpandLL());
    }
}
