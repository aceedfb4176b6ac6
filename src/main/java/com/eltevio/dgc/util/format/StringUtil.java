/*
 * String helpers tied to stored app settings. It fills a format pattern with a display name read
 * from SharedPrefUtils, renders a string's chars as binary, and stores the pm mode together with,
 * for mode 2, the allowed kind ids.
 */
package com.eltevio.dgc.util.format;

import android.content.Context;

import com.eltevio.dgc.entity.KindIds;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.utils.LogUtils;

import java.util.List;

public class StringUtil {
    /**
     * The value is read once, when the class initialises, so a later change to the stored name
     * does not reach this field unless the field is reassigned.
     */
    public static String PIN_DAO_NAME = SharedPrefUtils.getInstance().getAppPinDaoName();


    /**
     * The resource string serves as the format pattern, so a pattern "Open %s" becomes "Open "
     * followed by the stored name.
     */
    public static String formatPinDaoName(Context context, int resId) {
        return String.format(context.getString(resId), PIN_DAO_NAME);
    }

    public static String formatPinDaoName(String str) {
        return String.format(str, PIN_DAO_NAME);
    }


    public static String formatPointsName(Context context, int resId, String pointsName) {
        return String.format(context.getString(resId), pointsName);
    }

    /**
     * 字符串转化为2进制字符串
     *
     * @param str
     * @return
     */
    public static String StrToBinstr(String str) {
        char[] strChar = str.toCharArray();
        String result = "";
        for (int i = 0; i < strChar.length; i++) {
            // Each char becomes its binary code without leading zeros, followed by a space, so
            // "AB" gives "1000001 1000010 ".
            result += Integer.toBinaryString(strChar[i]) + " ";
        }
        return result;
    }

    //c_use_pm: 0客户版(查电话簿),1屏蔽版(不查电话簿),2只开启某些栏目的电话簿

    /**
     * 0客户版(查电话簿),1屏蔽版(不查电话簿),2只开启某些栏目的电话簿
     *
     * @param pm
     * @param kindIdsList
     */
    public static void pm(int pm, List<KindIds> kindIdsList) {//c_use_pm: 0客户版(查电话簿),1屏蔽版(不查电话簿),2只开启某些栏目的电话簿
        // The mode is stored first, so that an id of "0" found below can overwrite it with -2.
        SharedPrefUtils.getInstance().putPm(pm);
        String kinIdTemp="";
        if(pm==2&&kindIdsList!=null) {

            // Ids are joined, each followed by "_", so ids 3 and 7 store "3_7_". An id of "0"
            // stops the loop early, and the ids collected before it are still stored.
            for (KindIds kinId : kindIdsList) {
                if (kinId.getKind_id().equals("0")) {
                    SharedPrefUtils.getInstance().putPm(-2);
                    break;
                } else {
                    kinIdTemp += kinId.getKind_id()+"_";
                }
            }
            LogUtils.i("kinIdTemp:" +kinIdTemp );
            SharedPrefUtils.getInstance().putKindPm(kinIdTemp);
        }

    }


}
