/*
 * Hosts a PaintBoardLayout in a dialog and relays the board's completion callback. Only the theme
 * constructor, which getIntance uses with the CustomProgressDialog style, creates the board and
 * sets it as content. The other two constructors leave paintView null, which is why recycle and
 * onPaintCompleted check for it. When the board reports completion, the dialog first dismisses
 * itself, then forwards the result to the registered listener, then recycles the board.
 */
package com.eltevio.dgc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import selnotia.ixoshop.R;

public class PaintBoardDialog extends Dialog implements PaintBoardLayout.PaintBoardLisenter {
    public static String tag = "PaintBoardDialog-TAG";
    public Context context;

    PaintBoardLayout.PaintBoardLisenter lisenter = null;

    public void setLisenter(PaintBoardLayout.PaintBoardLisenter l) {
        lisenter = l;
    }

    PaintBoardLayout paintView = null;

    public static int sw = 0;
    public static int sh = 0;

    public PaintBoardDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PaintBoardDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        paintView = new PaintBoardLayout(context);
        // The dialog registers itself as the board's listener, so completion comes back through
        // onPaintCompleted below.
        paintView.setLisenter(this);
        this.setContentView(paintView);

        /**
         * 重写返回键往往是为了执行一条指定的语句
         * 这里重写之后，就不响应普通的返回操作了
         */
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            // On back release the board's exit prompt is shown instead of closing the dialog. The
            // event is consumed, so the default cancel does not run.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    paintView.showExitDialog();
                    return true;
                }
                return false;
            }
        });

    }

    public PaintBoardDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void recycle() {
        if (paintView != null) {
            paintView.recycle();
        }
    }

    public static PaintBoardDialog getIntance(Context c) {
        PaintBoardDialog dialog = new PaintBoardDialog(c, R.style.CustomProgressDialog);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onPaintCompleted(boolean bFlag, String msg) {
        // The listener is called after the dismiss and before the board's recycle call.
        super.dismiss();
        if (lisenter != null) {
            lisenter.onPaintCompleted(bFlag, msg);
        }

        if (paintView != null) {
            paintView.recycle();
        }
    }

    @Override
    public void show() {
        super.show();

    }
}
