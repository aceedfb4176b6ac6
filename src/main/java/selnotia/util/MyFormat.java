/*
 * Static string and number helpers: checks for integer and decimal text, appends to a StringBuffer
 * that ignore nulls, width measuring and cutting where characters in set ranges count as two
 * units, quote doubling, and rounded labels for distances and byte sizes. GetChineseStrLen and
 * GetSubChineseStr share isChineseCode, while getCountOfChineseChar, getHeadStrFast and getHeadStr
 * each test their own range. The label builders round through getDoubleScaleVal, so their decimals
 * follow HALF_UP on the exact binary double.
 */
package selnotia.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class MyFormat
{

    //统计中文
    public static final int getCountOfChineseChar(String str)
    {
        // Counts one for each char in 0x4e00..0x9fbb and nothing for others, so "ab中" gives 1;
        // null gives 0.
        int count = 0;
        if (str != null) {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                char ch = str.charAt(i);
                count += (ch >= 0x4e00 && ch <= 0x9fbb) ? 1 : 0;
            }
        }
        return count;
    }

    public static final boolean isNumber(String num)
    {
        // Any text BigInteger accepts, with an optional sign and any number of digits, gives true;
        // null, "" and "12.5" throw and give false.
        boolean result = false;
        try {
            BigInteger m = new BigInteger(num);
            result = true;
        } catch (Exception e) {
        }

        return result;

    }

    public static final boolean isDouble(String num)
    {
        // Anything Double parses, such as "1e3" or "-0.5", gives true; null is rejected before
        // parsing.
        boolean result = false;
        if (num != null)
            try {
                Double m = new Double(num);
                result = true;
            } catch (Exception e) {
            }

        return result;

    }

    public static final StringBuffer addStr(StringBuffer buff, String str)
    {
        // Either argument null leaves buff untouched; the same buffer is returned so calls can be
        // chained.
        if (buff != null && str != null) {
            buff.append(str);
        }
        return buff;
    }


    public static final StringBuffer addStr(StringBuffer buff, String... val)
    {
        // Null elements are skipped one by one rather than appended as "null"; a null buff comes
        // back as null.
        if (buff != null && val != null && val.length != 0) {
            for (int i = 0; i < val.length; i++)
                if (val[i] != null)
                    buff.append(val[i]);
        }
        return buff;
    }

    protected static boolean isChineseCode(char ch)
    {
        // Chars in either range weigh two width units in GetChineseStrLen and GetSubChineseStr.
        return (ch >= 19968 && ch <= 40880) || (ch >= 0x3400 && ch <= 19894);
    }

    public static final int GetChineseStrLen(String str)
    {
        int iLen = 0;
        if (str != null) {
            char[] strs = str.toCharArray();
            for (int i = 0; i < strs.length; i++)
                iLen += isChineseCode(strs[i]) ? 2 : 1;

            // Halves the unit total, rounding up: "ab中" is 1+1+2 = 4 units, (4+1)/2 = 2; a lone
            // "a" gives 1.
            iLen = (iLen + 1) / 2;
        }
        return iLen;
    }

    public static final String GetSubChineseStr(String str, int iMaxLen)
    {
        int iLen = 0;
        if (str != null) {
            char strs[] = str.toCharArray();
            // news cannot overflow, because each copied char adds at least one unit and copying
            // stops once iLen reaches iMaxLen; a negative iMaxLen throws here.
            char news[] = new char[iMaxLen];
            int iCount = 0;
            for (int i = 0; i < strs.length; i++) {
                iLen += isChineseCode(strs[i]) ? 2 : 1;
                // A two-unit char that would pass the limit is dropped whole: "a中b" with iMaxLen 2
                // keeps only "a".
                if (iLen > iMaxLen) {
                    break;
                }
                news[iCount++] = strs[i];
                if (iLen == iMaxLen)
                    break;
            }

            return String.valueOf(news, 0, iCount);
        } else {
            return null;
        }
    }

    public static final String GetSqlInsertSafeString(String str)
    {
        if (str != null) {
            // Doubles each single quote, so it's becomes it''s; null passes through.
            str = str.replace("'", "''");
        }
        return str;
    }

    public static final boolean isEmptyStr(String str)
    {
        // Whitespace-only text does not count as empty here.
        return str == null || str.equals("");
    }

    public static final String getEmptyStr(String str)
    {
        return isEmptyStr(str) ? "" : str;
    }

    public static final String getHeadStrFast(String s, int l)
    {
        // Characters in the decimal range 19968..40869 add 2 to j, others 1. Null s or l <= 0
        // returns null.
        if (s != null && l > 0) {
            char[] strs = s.toCharArray();
            int j = 0;
            for (int i = 0; i < strs.length; i++) {
                if (strs[i] <= 40869 && strs[i] >= 19968)
                    j += 2;
                else
                    j += 1;
                // Cuts only when the width reaches l and chars remain after i, keeping the first
                // max(0, i-3) chars plus "...": "abcdefgh" with l 5 reaches 5 at i 4 and gives
                // "a..."; text that fits comes back unchanged.
                if (j >= l && strs.length > i + 1) {
                    s = s.substring(0, Math.max(0, i - 3)) + "...";
                    break;
                }
            }

        } else {
            s = null;
        }
        return s;
    }

    public static final String getHeadStr(String s, int l)
    {
        String temp = s;
        // Width is measured by replacing each char in the class with two letters; s must not be
        // null.
        if (temp.replaceAll("[一-龥]", "zz").length() > l) {
            // Trims one char at a time from the end until the width fits: "中文ab" with l 4 measures
            // 6, 6, 5, then stops at "中文" with 4.
            for (int i = temp.length(); i >= 0; i--) {
                temp = temp.substring(0, i);
                if (temp.replaceAll("[一-龥]", "zz").length() <= l)
                    break;
            }

        }
        return temp;
    }

    public static final double getDoubleScaleVal(double v, int n)
    {
        // The rounding is applied to the exact binary value of v.
        // Example: v = 1.25, n = 1 gives 1.3.
        return new BigDecimal(v).setScale(n, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getFriendlyDistance0(int distance)
    {

        // Under 1000 rounds up to the next 10 m (123 gives 130m); below 10000 shows km with one
        // decimal (1050 gives 1.1km); below 10000000 truncates to whole km (12500 gives 12km);
        // beyond that divides by 10000000 and shows two decimals with the 万km suffix (45123400
        // gives 4.51万km).
        return distance < 1000 ? (((distance + 9) / 10) * 10 + "m") : distance < 10000 ? (getDoubleScaleVal((double) distance / 1000, 1) + "km") : distance < 10000000 ? (distance / 1000 + "km") : (getDoubleScaleVal((double) distance / 10000000, 2) + "万km");
    }

    public static String getFriendlyDistance(int distance)
    {
        // Under 100, negatives included, gives "<100m"; under 1000 rounds to the nearest 100 with
        // halves up (149 gives 100m, 150 gives 200m); then the same km steps as
        // getFriendlyDistance0, and from 10000000 up the fixed text "未知".
        return distance < 100 ? "<100m" : distance < 1000 ? ((100 * ((distance + 50) / 100)) + "m") : distance < 10000 ? (getDoubleScaleVal((double) distance / 1000, 1) + "km") : distance < 10000000 ? (distance / 1000 + "km") : "未知";
    }

    public static void main(String[] argv)
    {
        // Prints each sample distance and its label to standard output.
        int input[] = new int[]{100, 1030, 1050, 1100, 1203, 1501, 2000, 2500, 9650, 9056, 10001, 12000, 13100, 500000, 1530000, 45123400, 81111335};
        for (int i = 0; i < input.length; i++) {
            System.out.println(input[i] + ":\t" + getFriendlyDistance(input[i]));
        }

    }

    public static String getFriendlyMSize(int size)
    {
        // 0 gives "0"; other values under 1024, negatives too, give "<1K"; below 102400 shows K
        // with one decimal (1536 gives 1.5K); below 1048576 truncates to whole K (204800 gives
        // 200K); above that shows M with two decimals (1572864 gives 1.5M).
        return size == 0 ? "0" : size < 1024 ? "<1K" : size < 102400 ? (getDoubleScaleVal(size / 1024.0, 1) + "K") : size < 1024 * 1024 ? ((size / 1024) + "K") : (getDoubleScaleVal(size / (1024.0 * 1024), 2) + "M");
    }

}
