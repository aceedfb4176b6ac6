/*
 * Shows a loading message in a PopupWindow that drops below an anchor view, spanning the full
 * width and wrapping its height. The popup and its text view are built once in the constructor and
 * reused. showDlg and closeDlg both check isShowing, so duplicate calls are ignored, and any
 * exception is logged.
 */
package com.eltevio.dgc.widget.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * 以PopupWindow形式显示的加载提示
 */
public class LoadingPopWin {
    private Context mContext;
    private PopupWindow popupWindow;
    private TextView showText;
    private View ll;

    public LoadingPopWin(Context context) {
        mContext = context;
        ll = LayoutInflater.from(mContext).inflate(R.layout.w_popup_loading, null);
        popupWindow = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showText = (TextView) ll.findViewById(R.id.dlg_waiting_info_tv);
    }

    /**
     * While the popup is already showing, neither the text nor the position changes.
     */
    public void showDlg(View anchor, String waitingInfo) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            try {
                showText.setText(waitingInfo);
                // Placed 15 pixels below the anchor's bottom edge, with no horizontal offset.
                popupWindow.showAsDropDown(anchor, 0, 15);
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    public void closeDlg() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
}
