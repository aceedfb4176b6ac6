package com.eltevio.dgc;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.eltevio.dgc.util.LanguageUtil;
import com.eltevio.dgc.util.NetStatusUtil;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.superlink.SuperLinkSharePreferUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * The application: opens the preference stores, records the app kind, version and network
 * status that every request sends, and sets the language chosen in the settings.
 */
public class MainApplication extends Application {

	private static Context context;
	private static Resources mRes;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mRes = getResources();

		// The system WebView: the X5 core is not fetched from Tencent.
		QbSdk.forceSysWebView();
		SharedPrefUtils.init(this);
		SuperLinkSharePreferUtil.init(this);
		SharedPrefUtils sp = SharedPrefUtils.getInstance();
		sp.putAppKind(getString(R.string.ibg_kind));
		sp.putNetStatus(NetStatusUtil.getNetStatus(this));
		try {
			sp.putAppVer(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		setLanguage();
	}

	/** Sets the app's locale to the language kept in the settings (简体中文 when none is). */
	public static void setLanguage() {
		Configuration config = new Configuration(mRes.getConfiguration());
		config.setLocale(LanguageUtil.Language.getLocale(SharedPrefUtils.getInstance().getAppLanguage()));
		mRes.updateConfiguration(config, mRes.getDisplayMetrics());
	}

	public static Context getContext() {
		return context;
	}

	/** The resources that skin lookups read: the app's own. */
	public static Resources getmRes() {
		return mRes;
	}
}
