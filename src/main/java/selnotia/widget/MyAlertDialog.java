/*
 * A custom dialog that inflates one fixed layout with a title, a message or custom content area
 * inside a scroll view, and up to three buttons. Setters return the dialog so calls can be
 * chained, then show() re-measures any custom content before displaying. setMessage and
 * setContentView size the scroll view so the content fits the screen height minus
 * ScreenUtil.dip(140). Clicks on buttons given a listener go through DialogClick, which runs that
 * listener, dismisses, then runs the closed runnable. The default buttons and the back key only
 * dismiss.
 */
package selnotia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.ixoshop.R;
import selnotia.util.ScreenUtil;

public class MyAlertDialog extends Dialog {
	protected Context context = null;
	protected TextView titleText = null;

	protected TextView contentText = null;

	// might be other view can be add to content layout
	protected LinearLayout contentArea = null;

	protected TextView leftBtn;
	protected TextView rightBtn;
	protected TextView centerBtn;
	protected View opAreaView = null;

	/**
	 * Its height is capped so long content scrolls inside the dialog instead of pushing the
	 * buttons off screen.
	 */
	protected MyScrollView scrollView = null;
	protected View dialogRootView = null;
	protected View contentView = null; // kept from setContentView for later invalidate

	/**
	 * Runs only after clicks routed through DialogClick, not after the back key or the default
	 * button listener.
	 */
	protected Runnable dialogClosedLisenter = null;

	/**
	 * Values passed as pos to setBtnLisenter to pick a button.
	 */
	public static final int LEFT_BTN = 1;
	public static final int CENTER_BTN = 2;
	public static final int RIGHT_BTN = 4;
	public static String tag = "MyAlertDialog";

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

	/**
	 * The constructors are protected, so this is the public way to build one, always with the
	 * CustomProgressDialog style.
	 */
	public static MyAlertDialog getInstance(Context c) {
		return new MyAlertDialog(c, R.style.CustomProgressDialog);
	}

	void init(Context c) {
		context = c;
		// The width leaves a ScreenUtil.dip(10) margin, and the height follows the content.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ScreenUtil.SCREEN_WIDTH - ScreenUtil.dip(c, 10.0), ViewGroup.LayoutParams.WRAP_CONTENT);
		View rootView = getLayoutInflater().inflate(R.layout.my_alert_dialog, null);
		// Calls super's two-argument version so the whole layout becomes the window content; the
		// one-argument override in this class would put it inside contentArea, which is not found
		// yet at this point.
		super.setContentView(rootView, param);

		titleText = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.content_text);
		leftBtn = (TextView) findViewById(R.id.left_btn);
		rightBtn = (TextView) findViewById(R.id.right_btn);
		centerBtn = (TextView) findViewById(R.id.center_btn);

		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		centerBtn.setVisibility(View.GONE);

		setBtnLisenter(leftBtn, defaultFinishLisenter);
		setBtnLisenter(rightBtn, defaultFinishLisenter);

		contentArea = (LinearLayout) findViewById(R.id.content_area);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		
		opAreaView = findViewById(R.id.op_area);

		dialogRootView = findViewById(R.id.dialog_root_view);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bFlag = false;
				// Handles only the key release of an uncancelled back press, and returning true
				// stops the dialog's own back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_UP &&
						!event.isCanceled()) {
					closeDialog();
					bFlag = true;

				}
				return bFlag;
			}

		});

	}

	/**
	 * Only the horizontal padding changes; the top and bottom padding are kept.
	 */
	public void setLeftRightPadding(int dip) {
		int pad = ScreenUtil.dip(context, dip);
		dialogRootView.setPadding(pad, dialogRootView.getPaddingTop(), pad,
				dialogRootView.getPaddingBottom());

	}
	
	public void setScrollViewCanScroll(boolean bFlag){
		scrollView.setInterceptFlag(bFlag);
	}

	public void setBtnVisibility(int v) {
		opAreaView.setVisibility(v);
	}

	public void closeDialog() {
		this.dismiss();
	}

	/**
	 * Wraps a caller's listener so that a click also dismisses the dialog and then notifies
	 * dialogClosedLisenter.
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
	
	public MyAlertDialog setTitle(String title){
		titleText.setText(title);
		return this;
	}

	/**
	 * Shows text in the built-in message view and fixes the scroll and content heights once the
	 * text is taller than the limit; it does nothing after setContentView has removed that view.
	 */
	public MyAlertDialog setMessage(String msg) {
		if (contentText != null) {
			contentText.setVisibility(View.VISIBLE);
			// Appending "" turns a null message into the text "null".
			contentText.setText(msg + "");

			int h = ScreenUtil.getViewHeight(contentText);
			int max_h = 0;

			// If SCREEN_HEIGHT is 1920 and the dip(140) margin is 420, the limit is 1500; a result
			// of 100 or less falls back to ScreenUtil.dip(200).
			if (getContentMaxHeight() > 100) {
				max_h = getContentMaxHeight();
			} else {
				max_h = ScreenUtil.dip(context, 200.0);
			}

			if (h >= max_h) {
				scrollView.getLayoutParams().height = max_h;
				contentArea.getLayoutParams().height = max_h;
			}

		}
		return this;
	}

	// wraps the listener so that the dialog closes after every button click
	void setBtnLisenter(View btn, View.OnClickListener l) {
		// A null listener hides the button and removes its click handler.
		if (l != null) {
			btn.setOnClickListener(new DialogClick(l));
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setOnClickListener(null);
			btn.setVisibility(View.GONE);
		}

	}

	@Override
	public void show() {
		// adjust the sizes to the current content view before showing
		invalidateContentView();
		super.show();
	}

	/**
	 * Returns SCREEN_HEIGHT minus ScreenUtil.dip(140), the tallest the content may be.
	 */
	int getContentMaxHeight() {
		if (context instanceof Activity) {
			ScreenUtil.getScreenHeight((Activity) context);
		}

		int spaceH = ScreenUtil.dip(context, 140.0);
		return ScreenUtil.SCREEN_HEIGHT - spaceH;
	}

	@Override
	public void setContentView(View v) {
		// Swaps the custom view into contentArea, dropping the message view for good and any
		// earlier custom view.
		if (v != null) {
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
				contentArea.removeView(contentText);
				contentText = null;
			}
			if (contentView != null) {
				contentArea.removeView(contentView);
			}

			int orignH = ScreenUtil.getViewHeight(v);
			int spaceH = ScreenUtil.dip(context, 140.0);
			// A view that measures 0 is sized to the full allowed height.
			if (orignH == 0) {
				orignH = ScreenUtil.SCREEN_HEIGHT - spaceH;
			}

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			contentArea.addView(v, param);
			// The content area takes the full measured height, and only the scroll view is capped.
			// For example, 2000 against a 1500 limit leaves the scroll view 1500 high, and the
			// rest scrolls.
			contentArea.getLayoutParams().height = orignH;
			int preH = orignH;
			
			if (preH > (ScreenUtil.SCREEN_HEIGHT - spaceH)) {
				preH = ScreenUtil.SCREEN_HEIGHT - spaceH;
			}

			ViewGroup.LayoutParams scrollParam = scrollView.getLayoutParams();
			scrollParam.height = preH;
			this.contentView = v;
		}
	}

	/**
	 * Call this func after some update to current content view, so
	 * we can adjust the dialog size to new content view
	 */
	public void invalidateContentView() {
		// Repeats the sizing from setContentView using the view's current measured height. show()
		// calls it, so content changed before showing is sized right.
		if(contentView != null){
			int orignH = ScreenUtil.getViewHeight(contentView);
			int spaceH = ScreenUtil.dip(context, 140.0);
			if (orignH == 0) {
				orignH = ScreenUtil.SCREEN_HEIGHT - spaceH;
			}

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (orignH == 0) {
				param.height = -2;
			} else {
				param.height = orignH;
			}

			contentArea.getLayoutParams().height = orignH;
			int preH = orignH;

			if (preH > (ScreenUtil.SCREEN_HEIGHT - spaceH)) {
				preH = ScreenUtil.SCREEN_HEIGHT - spaceH;
			}

			ViewGroup.LayoutParams scrollParam = scrollView.getLayoutParams();
			scrollParam.height = preH;

			contentView.invalidate();
		}
	}

	public TextView getTitleView() {
		return titleText;
	}

	public MyAlertDialog setView(View v) {
		setContentView(v);
		return this;
	}

	/**
	 * Unlike the overload with tips, a null listener is ignored here and the button keeps its
	 * current handler.
	 */
	public MyAlertDialog setBtnLisenter(int pos, View.OnClickListener l) {
		if (l != null && pos > 0 && pos <= 4) {
			switch (pos) {
			case LEFT_BTN:
				setBtnLisenter(leftBtn, l);
				break;
			case CENTER_BTN:
				setBtnLisenter(centerBtn, l);
				break;
			case RIGHT_BTN:
				setBtnLisenter(rightBtn, l);
				break;
			}
		}
		return this;
	}

	public MyAlertDialog setClosedLisenter(Runnable r) {
		this.dialogClosedLisenter = r;
		return this;
	}

	/**
	 * Same as above, but a null listener hides the chosen button, and non-null tips replaces its
	 * label.
	 */
	public MyAlertDialog setBtnLisenter(String tips, int pos,
			View.OnClickListener l) {
		if (pos > 0 && pos <= 4) {
			TextView btn = null;
			switch (pos) {
			case LEFT_BTN:
				btn = leftBtn;
				setBtnLisenter(btn, l);
				break;
			case CENTER_BTN:
				btn = centerBtn;
				setBtnLisenter(btn, l);
				break;
			case RIGHT_BTN:
				btn = rightBtn;
				setBtnLisenter(btn, l);
				break;
			}
			if (tips != null)
				btn.setText(tips);
		}

		return this;
	}

	/**
	 * Used for the left and right buttons until a caller sets a listener. It dismisses without
	 * running dialogClosedLisenter.
	 */
	View.OnClickListener defaultFinishLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeDialog();
		}

	};

}
