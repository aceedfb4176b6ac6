/*
 * Wraps one reusable Dialog with a waiting layout and a text line, for showing, updating and
 * closing a progress message. The dialog is built once in the constructor. Every method checks
 * isShowing first, so a repeated show or close does nothing, and any exception from the dialog is
 * logged instead of thrown. closeDlg(String) also shows a short toast at the top of the screen.
 */
package com.eltevio.dgc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

public class LoadingDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView showText;

    public LoadingDialog(Context context) {
        mContext = context;

        mDialog = new Dialog(mContext, R.style.W_WaitingDialog);
        mDialog.setContentView(R.layout.w_dlg_waiting);

        // Touching outside cannot dismiss the dialog, but the back key can cancel it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);

        showText = (TextView) mDialog.findViewById(R.id.dlg_waiting_info_tv);
    }

    /**
     * The text is set only when the dialog is hidden. While it is visible this call is ignored,
     * and changeDlgHint is the way to change the text.
     */
    public void showDlg(String waitingInfo) {
        if (mDialog != null && !mDialog.isShowing()) {
            try {
                showText.setText(waitingInfo);
                mDialog.show();
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Only takes effect while the dialog is visible; otherwise the new text is dropped.
     */
    public void changeDlgHint(String waitingInfo) {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                showText.setText(waitingInfo);
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
    public void closeDlg(String msg) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_tv);
        tv.setText(msg + "");
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        // The waiting dialog is dismissed first, then the custom toast is shown for LENGTH_SHORT.
        closeDlg();
        toast.show();
    }

    public void closeDlg() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }


}
