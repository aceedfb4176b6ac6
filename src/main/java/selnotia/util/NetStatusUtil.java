package selnotia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusUtil {
    public static final int WIFI_STATUS=2;
    public static final int MOBILE_STATUS=1;
    public static final int UNKOWN_STATUS=-1;
    public static int getNetworkState(Context context) 
    {
         ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         if (manager != null) 
         {
             //mobile 3G
             NetworkInfo.State mobile;
             // getNetworkInfo returns null for a network type the device lacks. That case is
             // treated as UNKNOWN.
             NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
             if (mobileInfo != null) {
                 mobile = mobileInfo.getState();
             } else 
             {
                 mobile = NetworkInfo.State.UNKNOWN;
             }

             //wifi
             NetworkInfo.State wifi;
             NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
             if (wifiInfo != null) {
                 wifi = wifiInfo.getState();
             } else {
                 wifi = NetworkInfo.State.UNKNOWN;
             }

             // Wifi is checked first, so when both networks are up, WIFI_STATUS wins.
             // CONNECTING counts the same as CONNECTED.
             if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) 
             {
                 return WIFI_STATUS; // wifi
             } else if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING))
             {
                 return MOBILE_STATUS; // mobile
             } 
         }
         // Also returned when there is no ConnectivityManager or when neither network is up.
         return UNKOWN_STATUS;
    }
}
