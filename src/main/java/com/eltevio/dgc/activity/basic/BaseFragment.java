package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's pages. The context is kept from onAttach on, so it can be used from onCreate,
 * and a toast asked for by a late network answer still has a context to show in.
 */
public class BaseFragment extends Fragment {

	private Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	public Context getmContext() {
		return mContext;
	}

	public void showCustomToast(String msg) {
		BaseFragmentActivity.showCustomToast(mContext, msg);
	}
}
