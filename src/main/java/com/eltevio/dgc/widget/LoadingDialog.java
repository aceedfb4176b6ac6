/*
 * A cancelable dialog built from the loading_progress layout that switches between a progress
 * indicator and a result message with a refresh area. init inflates the layout and caches its
 * views from every constructor, so showLoading and showRetMsg can toggle visibility straight away.
 * Both of those methods call show themselves. getInstance applies the CustomProgressDialog style
 * and can attach one click listener to the root, the refresh area and the message text, so a tap
 * on any of them runs it.
 */
package com.eltevio.dgc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import selnotia.ixoshop.R;

public class LoadingDialog extends Dialog {
    public static String tag = "LoadingDialog-TAG";
    public Context context;


    View rootView = null;
    View loading = null;
    View refreshView = null;
    TextView retText = null;

    public static int sw = 0;
    public static int sh = 0;

    public LoadingDialog(Context context) {
        super(context);
        init(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public void closeDialog() {
        this.dismiss();
    }

    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context, R.style.CustomProgressDialog);
    }

    public static LoadingDialog getInstance(Context context, View.OnClickListener l) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setRefreshLisenter(l);
        return dialog;
    }

    void init(Context context) {
        this.context = context;
        this.setContentView(R.layout.loading_progress);
        rootView = findViewById(R.id.loading_area);

        loading = findViewById(R.id.loading);
        retText = (TextView) findViewById(R.id.retInfo);
        refreshView = findViewById(R.id.refresh_area);

        // Touching outside the dialog cancels it, and so does the back key through the handler
        // below.
        setCanceledOnTouchOutside(true);
        setCancelable(true);


        /**
         * 重写返回键往往是为了执行一条指定的语句
         * 这里重写之后，就不响应普通的返回操作了
         */
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back is acted on at key release only, and not when the press was canceled. Returning
            // true consumes the event, so the dialog closes through dismiss instead of the default
            // cancel path.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    closeDialog();
                    return true;
                }
                return false;
            }
        });

    }


    public void setRefreshLisenter(View.OnClickListener l) {
        // Does nothing if the layout had no loading_area view; otherwise all three views get the
        // same listener.
        if (rootView != null) {
            rootView.setOnClickListener(l);
            refreshView.setOnClickListener(l);
            retText.setOnClickListener(l);
        }
    }

    public void showLoading() {
        super.show();
        loading.setVisibility(View.VISIBLE);
        retText.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * A null message is ignored, and the dialog is then not shown at all.
     */
    public void showRetMsg(String ret) {
        if (ret == null) {
            return;
        }
        super.show();
        loading.setVisibility(View.GONE);
        retText.setText(ret);
        retText.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
    }

}
