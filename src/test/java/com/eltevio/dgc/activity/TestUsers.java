package com.eltevio.dgc.activity;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.sp.SharedPrefUtils;

import org.robolectric.shadows.ShadowToast;

import selnotia.ixoshop.R;

/** The seeded users, and switching between them as the app stores who is logged in. */
final class TestUsers {

	/** A manager (pm 3) with a card. */
	static final String QINGFENG = "10001";
	static final String XIAOCHENG = "10002";
	static final String YEDU = "10003";

	private TestUsers() {
	}

	/** Stores uid and name where the app's screens read the logged-in user. */
	static void loginAs(String uid, String name) {
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		sp.putSUDID(uid);
		sp.putUserName(name);
	}

	/** The text of the last showCustomToast, or null. */
	static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(R.id.custom_toast_tv)).getText().toString();
	}

	/** The rows a pull list shows, without its header and footer. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
