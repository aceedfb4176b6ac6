/*
 * A styled alert dialog with a title, a scrollable content area and up to three text buttons. init
 * inflates my_alert_dialog at nearly full screen width and wires the left and right buttons to
 * close by default. setMessage fills the built-in text, while setContentView and setView replace
 * it with a custom view. Both cap the scroll area so the title, buttons and bottom margin stay on
 * screen. Button clicks go through DialogClick, which runs the caller's listener, closes the
 * dialog and then runs the closed callback. show redoes the custom view's sizing every time, and
 * the setters return this for chaining.
 */
package com.eltevio.dgc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerel.tools.utils.ScreenUtil;

import selnotia.ixoshop.R;

public class MyAlertDialog extends Dialog {
    static public String tag = "MyAlertDialog";
    protected TextView contentText = null;
    protected LinearLayout contentArea = null;
    protected MyScrollView  scrollView = null;
    protected View dialogRootView = null;
    protected View contentView = null;
    protected View opAreaView = null;
    protected Context context = null;
    /**
     * Runs only after a button click has closed the dialog; back-key and other dismissals skip it.
     */
    protected Runnable dialogClosedLisenter = null;

    protected TextView titleText = null;
    protected TextView leftBtn = null;
    protected TextView rightBtn = null;
    protected TextView centerBtn = null;

    /**
     * Position codes that the pos-based setBtnLisenter overloads switch on; values outside 1, 2
     * and 4 select no button.
     */
    public static final int LEFT_BTN = 1;
    public static final int CENTER_BTN = 2;
    public static final int RIGHT_BTN = 4;

    /**
     * The constructors are protected, so code outside this package and its subclasses gets
     * instances through getInstance, styled with CustomProgressDialog.
     */
    protected MyAlertDialog(Context context) {
        super(context);
        init(context);
    }

    protected MyAlertDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected MyAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public static MyAlertDialog getInstance(Context c) {
        return new MyAlertDialog(c, R.style.CustomProgressDialog);
    }

    void init(Context c) {
        context = c;

        // The width is the screen width less ScreenUtil.dip(c, 10), and the height follows the
        // content. The root goes in through the inherited two-argument setContentView, because the
        // one-argument override below puts views into the content area instead.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ScreenUtil.SCREEN_WIDTH - ScreenUtil.dip(c, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
        View rootView = getLayoutInflater().inflate(R.layout.my_alert_dialog, null);
        super.setContentView(rootView, param);

        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content_text);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        centerBtn = (TextView) findViewById(R.id.center_btn);
        // A bare dialog shows left and right buttons that only close it, with the center button
        // hidden.
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        centerBtn.setVisibility(View.GONE);

        setBtnLisenter(leftBtn, defaultFinishLisenter);
        setBtnLisenter(rightBtn, defaultFinishLisenter);

        contentArea = (LinearLayout) findViewById(R.id.content_area);// 存放消息message
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        opAreaView = findViewById(R.id.op_area);
        dialogRootView = (View) findViewById(R.id.dialog_root_view);
        // On back release the dialog dismisses and consumes the event, so cancel listeners and
        // dialogClosedLisenter do not run.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    closeDialog();
                    return true;
                }
                return false;
            }
        });
    }

    View.OnClickListener defaultFinishLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDialog();
        }
    };

    /**
     * 设置左右边距
     *
     * @param dip
     */
    public void setLeftRightPadding(int dip) {
        // Converts the value through ScreenUtil.dip and keeps the current top and bottom padding.
        int dip1 = ScreenUtil.dip(context, dip);
        dialogRootView.setPadding(dip1, dialogRootView.getPaddingTop(), dip1, dialogRootView.getPaddingBottom());
    }

    /**
     * 设置是否可以滚动
     *
     * @param bFlag
     */
    public void setScrollViewCanScroll(boolean bFlag) {
        scrollView.setInterceptFlag(bFlag);
    }

    public void setBtnVisibility(int v) {
        // Takes a View visibility constant and applies it to the whole button row at once.
        opAreaView.setVisibility(v);
    }

    public void closeDialog() {
        this.dismiss();
    }

    public MyAlertDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    int getContentMaxHeight() {
        int contentMaxHeightTmp = 0;
        if (context instanceof Activity) {
            contentMaxHeightTmp = ScreenUtil.getScreenHeight((Activity) context);
        }
        // Returns ScreenUtil.SCREEN_HEIGHT minus ScreenUtil.dip(context, 140), the room left for
        // content once the title, buttons and bottom margin are reserved.
        int spaceH = ScreenUtil.dip(context, 140);//title[40] + btn[50] + bottom[50]
        return ScreenUtil.SCREEN_HEIGHT - spaceH;
    }

    public MyAlertDialog setMessage(String msg) {
        if (contentText != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(msg);
            int h = ScreenUtil.getViewHeight(contentText);

            // When that limit is 100 or less, ScreenUtil.dip(context, 200) is used in its place.
            int contentMaxHeight = getContentMaxHeight() > 100 ? getContentMaxHeight() : ScreenUtil.dip(context, 200);
            // If the text measures at least the limit, both the scroll view and the content area
            // are pinned to the limit so the text scrolls. Shorter text keeps the layout's own
            // height.
            if (h >= contentMaxHeight) {
                scrollView.getLayoutParams().height = contentMaxHeight;
                contentArea.getLayoutParams().height = contentMaxHeight;
            }
        }
        return this;
    }

    /**
     * A null listener clears the click handler and hides the button. A non-null listener is
     * wrapped in DialogClick, so every click also closes the dialog.
     */
    void setBtnLisenter(View btn, View.OnClickListener l) {
        if (l != null) {
            btn.setOnClickListener(new DialogClick(l));
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setOnClickListener(null);
            btn.setVisibility(View.GONE);
        }
    }


    /**
     * The caller's listener runs while the dialog is still showing, then the dialog is dismissed,
     * then the closed callback runs.
     */
    class DialogClick implements View.OnClickListener {
        View.OnClickListener lisenter = null;

        public DialogClick(View.OnClickListener l) {
            lisenter = l;
        }

        @Override
        public void onClick(View v) {
            if (lisenter != null) {
                lisenter.onClick(v);
            }
            closeDialog();
            if (dialogClosedLisenter != null) {
                dialogClosedLisenter.run();
            }
        }
    }

    @Override
    public void show() {
        invalidateContentView();
        super.show();
    }

    @Override
    public void setContentView(View v) {
        // A null view is ignored. The built-in message TextView is removed and contentText set to
        // null, so later setMessage calls have no effect. Any earlier custom view is swapped out.
        if (v == null) {
            return;
        }

        if (contentText != null) {
            contentText.setVisibility(View.GONE);
            contentArea.removeView(contentText);
            contentText = null;
        }
        if (contentView != null) {
            contentArea.removeView(contentView);
        }

        // The content area takes the view's measured height, or the full available height
        // (SCREEN_HEIGHT minus dip 140) when that measures 0. The scroll window is capped at the
        // available height. For example, a 2000 px view with 1920 px of screen and 420 px reserved
        // gets a 1500 px scroll window.
        int orignH = ScreenUtil.getViewHeight(v);
        int spaceH = ScreenUtil.dip(context, 140);//title[40] + btn[50] + bottom[50]
        if (orignH == 0) {
            orignH = ScreenUtil.SCREEN_HEIGHT - spaceH;
        }

        //ScrollView 不能有wrap_content or match_parent
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentArea.addView(v, param);
        contentArea.getLayoutParams().height = orignH;
        int i = orignH > ScreenUtil.SCREEN_HEIGHT - spaceH ? ScreenUtil.SCREEN_HEIGHT - spaceH : orignH;
        ViewGroup.LayoutParams scrollParam = scrollView.getLayoutParams();
        scrollParam.height = i;
        contentView = v;
    }

    /**
     * Called by show to repeat setContentView's height sizing for the current custom view, so size
     * changes made after setView are picked up. It returns at once when there is no custom view.
     */
    public void invalidateContentView() {

        if (contentView == null) {
            return;
        }

        int orignH = ScreenUtil.getViewHeight(contentView);
        int spaceH = ScreenUtil.dip(context, 140);//title[40] + btn[50] + bottom[50]
        if (orignH == 0) {
            orignH = ScreenUtil.SCREEN_HEIGHT - spaceH;
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, orignH == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : orignH);
        contentArea.getLayoutParams().height = orignH;

        int i = orignH > ScreenUtil.SCREEN_HEIGHT - spaceH ? ScreenUtil.SCREEN_HEIGHT - spaceH : orignH;
        ViewGroup.LayoutParams scrollParam = scrollView.getLayoutParams();
        scrollParam.height = i;

        contentView.invalidate();
    }

    public TextView getTitleView() {
        return titleText;
    }

    public MyAlertDialog setView(View v) {
        setContentView(v);
        return this;
    }

    /**
     * Only a non-null listener is applied, so unlike the three-argument form this one cannot hide
     * a button.
     */
    public MyAlertDialog setBtnLisenter(int pos, View.OnClickListener l) {
        if (l != null && pos > 0 && pos <= 4) {
            switch (pos) {
                case CENTER_BTN:
                    setBtnLisenter(centerBtn, l);
                    break;
                case LEFT_BTN:
                    setBtnLisenter(leftBtn, l);
                    break;
                case RIGHT_BTN:
                    setBtnLisenter(rightBtn, l);
                    break;
            }
        }
        return this;
    }

    public MyAlertDialog setClosedLisenter(Runnable r) {
        dialogClosedLisenter = r;
        return this;
    }

    /**
     * A null listener hides the chosen button, and a non-null tips replaces its label.
     */
    public MyAlertDialog setBtnLisenter(String tips, int pos, View.OnClickListener l) {
        if (pos > 0 && pos <= 4) {
            TextView btn = null;
            switch (pos) {
                case CENTER_BTN:
                    btn = centerBtn;
                    setBtnLisenter(btn, l);
                    break;
                case LEFT_BTN:
                    btn = leftBtn;
                    setBtnLisenter(btn, l);
                    break;
                case RIGHT_BTN:
                    btn = rightBtn;
                    setBtnLisenter(btn, l);
                    break;
            }

            if (tips != null) {
                btn.setText(tips);
            }
        }
        return this;
    }
}
