/*
 * Broadcast receiver that, on each connectivity broadcast, recomputes the shared
 * ImageNetUtils.bNotLoadFromNetWork flag from the user's preference and the current network type.
 * It then re-broadcasts NET_STATS_CHANGE so other components can react. checkNetworkState maps the
 * connectivity service's wifi and mobile states to 0, 1 or 2.
 */
package selnotia.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnotia.img.ImageNetUtils;

import selnotia.util.MyLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static String tag = "ConnectionChangeReceiver-TAG";
	
	/**
	 * Action of the intent sent after every recomputation; listeners must register for this exact
	 * string.
	 */
	public static String NET_STATS_CHANGE = "selnotia.net_status.change"; 
	@Override
	public void onReceive(Context context, Intent intent) {

		if( context != null ) {
			String PREFS_NAME = "selnotia.shuiji.namespace";
			// Start from the stored preference inverted (default true, meaning load). Only mobile
			// (1) keeps this value: wifi forces loading and no network forces not loading.
			// Example: preference false on mobile gives true.
			ImageNetUtils.bNotLoadFromNetWork =  ! context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("net_down_img", true);
			int iFlag = checkNetworkState(context);
			if ( iFlag == 2 ) {
				ImageNetUtils.bNotLoadFromNetWork = false;
			} else if( iFlag == 0 ) {
				ImageNetUtils.bNotLoadFromNetWork = true;
			}
			MyLog.d(tag, "bNotLoadFromNetWork:" + ImageNetUtils.bNotLoadFromNetWork);
			Intent i = new Intent(NET_STATS_CHANGE);
			context.sendBroadcast(i);
		}

		return;
	}
	
	// 0: 无网络, 1: 移动网络, 2: wifi
	public int checkNetworkState(Context aContext) {

		int iRet = 0;

		ConnectivityManager conMan = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing connectivity service counts as no network (0).
		if (conMan != null) {
		} else {
			return iRet;
		}

		// Wifi is checked before mobile, so with both connected the result is 2. If both network
		// infos are null the result is 0; a single null one counts as not connected.
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
		} else {
			return iRet;
		}

		// mobile 3G Data Network
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			iRet = 2;
		} else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			iRet = 1;
		}

		return iRet;
	}

}
