/*
 * Builds and shows a two-button AlertDialog with a custom layout as soon as it is constructed,
 * then exposes its title, buttons and dialog to the caller. Both buttons dismiss the dialog by
 * default. setSureOnClickListener and setCancelOnClickListener replace those defaults, so a
 * listener the caller supplies has to dismiss the dialog itself. The default cancel listener also
 * sets the dialog field to null, and getDialog then returns null.
 */
package com.eltevio.dgc.widget.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.SkinPackageManager;
import com.ixmerel.tools.utils.ScreenUtil;

import selnotia.ixoshop.R;

public class WAlertDialog {
    private Context mContext;
    private AlertDialog dialog;
    private LinearLayout sureLL;
    private TextView sureTV;
    private LinearLayout cancelLL;
    private TextView cancelTV;
    private TextView title;
    public WAlertDialog(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        dialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView on the window. Every findViewById below looks inside
        // that content view.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_layout_finish);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is the screen width minus a fixed margin, applied through the window
        // attributes.
        params.width = ScreenUtil.getScreenWidth(context) - 80;
        dialog.getWindow().setAttributes(params);
        title = (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        sureLL = (LinearLayout) dialog.getWindow().findViewById(R.id.dialog_sure_ll);
        sureTV = (TextView) dialog.getWindow().findViewById(R.id.dialog_sure_tv);
        sureLL.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        sureLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WAlertDialog.this.dialog.dismiss();
            }
        });
        cancelLL = (LinearLayout) dialog.getWindow().findViewById(R.id.dialog_cancel_ll);
        cancelTV = (TextView) dialog.getWindow().findViewById(R.id.dialog_cancel_tv);
        cancelLL.setBackgroundDrawable(SkinPackageManager.getDIYDrawable("oc_common_btn_selector"));
        cancelLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WAlertDialog.this.dialog.dismiss();
                // From here on, getDialog returns null.
                WAlertDialog.this.dialog = null;
            }
        });
    }

    /**
     * 获取提示框标题
     * @return 标题文本
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * Nothing happens when the view was not found. A null text is displayed as "null" because of
     * the concatenation.
     */
    public void setSureTextView(String text) {
        if (null != sureTV) {
            sureTV.setText(text + "");
        }
    }

    public void setCancelTextView(String text) {
        if (null != cancelTV) {
            cancelTV.setText(text + "");
        }

    }

    /**
     * 获取确定Layout
     * @return 确定Layout
     */
    public  LinearLayout getSureLL() {
        return sureLL;
    }

    /**
     * 获取取消Layout
     * @return 取消Layout
     */
    public LinearLayout getCancelLL() {
        return cancelLL;
    }

    /**
     * 获取Dialog
     * @return Dialog
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * 设置确定事件监听
     * @param l 监听
     */
    public void setSureOnClickListener(View.OnClickListener l) {
        // This replaces the default listener, which only dismissed the dialog.
        sureLL.setOnClickListener(l);
    }

    /**
     * 设置取消事件监听
     * @param l 监听
     */
    public void setCancelOnClickListener(View.OnClickListener l) {
        cancelLL.setOnClickListener(l);
    }
}
