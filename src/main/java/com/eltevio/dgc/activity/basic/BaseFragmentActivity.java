package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.ixoshop.R;

/**
 * Base of the app's screens. onCreate drops the window title and then runs the template in this
 * order: setContentView(), initViews(), initData(); so views exist before data is asked for.
 */
public abstract class BaseFragmentActivity extends com.ixmerel.tools.activity.BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView();
		initViews();
		initData();
	}

	/** Sets the layout of the screen. */
	protected abstract void setContentView();

	/** Finds and sets up the views. */
	protected abstract void initViews();

	/** Loads what the screen shows. */
	protected abstract void initData();

	public Context getmContext() {
		return this;
	}

	public void showCustomToast(String msg) {
		showCustomToast(this, msg);
	}

	/**
	 * Shows msg in the custom_toast layout at the top of the screen; msg+"" shows a null message
	 * as "null".
	 */
	public static void showCustomToast(Context context, String msg) {
		View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.custom_toast_tv);
		text.setText(msg + "");

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
