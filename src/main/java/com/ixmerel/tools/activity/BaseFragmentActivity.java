package com.ixmerel.tools.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import selnotia.ixoshop.R;

/**
 * Base of the library's screens: a support FragmentActivity whose screens slide in from the right
 * when started and slide out to the right when finished. onCreate sets no content, so subclasses
 * can still request window features after calling super.onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);
	}
}
