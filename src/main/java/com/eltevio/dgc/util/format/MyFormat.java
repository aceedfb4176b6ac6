/*
 * Static helpers for text and numbers: counting and cutting text by display width, where CJK
 * ideographs weigh 2 and other chars 1; checking whether text parses as an integer or a double;
 * appending to a StringBuffer while tolerating null; doubling quotes; and turning distances and
 * byte sizes into short labels. The width methods do not all use the same ideograph range, so two
 * of them can measure the same text differently. The label formatters share getDoubleScaleVal for
 * half-up rounding, and main prints getFriendlyDistance labels for a fixed set of samples.
 */
package com.eltevio.dgc.util.format;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

	/*
	 * 字符串类型常用的工具类 - 主要针对字符串进行操作
	 *
	 */
	
	public class MyFormat {
		/*
		 * 返回字符串中汉字的数目, str 为 null 时返回 0
		 */
		public static final int getCountOfChineseChar(String str)
		{
			// Each char that falls between the two char literals, bounds included, adds 1. Chars
			// outside that range, including surrogate halves of supplementary characters, add 0.
			int count =0;
			if(str != null)
			{
				// 包含指定字符的数目
				int len = str.length();
				char cb;
				for(int i=0;i<len;i++)
				{
					cb = str.charAt(i);
					count += ( (cb>='一' && cb<= '鿻')?(1):0);
				}
				
			}
			
			return count;
		}
		
		/**
		 * 检查字符串是否为整数 number
		 * num 非数字字符串时返回 false
		 * @param num
		 * @return
		 */
		public static final boolean isNumber(final String num)
		{
			boolean ret = false;
			try
			{
				// BigInteger accepts an optional sign followed by decimal digits of any length, so
				// "-12" gives true while "1.0", "" and " 5" give false. A null num makes the
				// constructor throw, and the catch turns that into false.
				BigInteger bi = new BigInteger(num);
				ret = true;
			}
			catch( Exception e)
			{
				ret = false;
			}
			
			
			return ret;
		}

		/**
		 * 检查字符串是否为 double
		 * num 非数字字符串时返回 false
		 * @param num
		 * @return
		 */
		public static final boolean isDouble(final String num)
		{
			boolean ret = false;
			if(num!=null) {
				try {
					// Double parsing trims surrounding whitespace and accepts exponent forms such
					// as "1e3", as well as "NaN" and "Infinity", so each of these returns true.
					java.lang.Double bi = new java.lang.Double(num);
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
			}

			return ret;
		}

		
		 /**
		  * add string 
		  * buff 或 str 为 null 时直接返回 buff
		  * 
		  * @param buff
		  * @param str
		  */
		public static final StringBuffer addStr( StringBuffer buff, String str)
		{
			// The same buffer object that was passed in is returned, so calls can be chained. A
			// null str leaves the buffer unchanged.
			if( buff == null || str == null )
				return buff;
			
			return buff.append(str);
		}
		
		/**
		 * A call with a single String argument resolves to the two-argument overload above, not to
		 * this varargs one.
		 */
		public static final StringBuffer addStr( StringBuffer buff, String... val)
		{
			if(buff == null || val == null ||val.length == 0 )
				return buff;
			
			// Null entries are skipped one at a time, so addStr(b, "a", null, "b") appends "ab".
			for( int i=0;i< val.length;i++ )
			{
				if( val[i] != null )
					buff.append(val[i]);
			}
			
			return buff;
		}
		
		/**
		 * Width is counted in half units, with ideographs (as judged by isChineseCode) counting 2
		 * and every other char counting 1; the total is then halved.
		 */
		public static final int GetChineseStrLen(String str) {
			int iLen=0;
			if(str!=null) {
				char strs[] = str.toCharArray();
				for (int i = 0; i < strs.length; i++)
					iLen += isChineseCode(strs[i]) ? (2) : (1);

				// Halving rounds up. For "a中" the width is 1+2=3, which gives (3+1)/2 = 2; for
				// "ab" the width is 2, which gives 1.
				return (iLen + 1) / 2;
			}

			return 0;
		}
		
		protected static boolean isChineseCode(final char ch)
		{
			boolean ret=false;
			// Both ranges include their end points. The 0x4E00 range is the main CJK Unified
			// Ideographs block, and the 0x3400 range is its Extension A.
			if(( ch >= 0x4E00  && ch <= 0x9FB0 ) || ( ch >= 0x3400  && ch <= 0x4DB6 ))
				ret = true;
			
			return ret;
		}
		
		
		/**
		 * Returns the longest prefix whose width, counting ideographs as 2, is at most iMaxLen. An
		 * ideograph that would overshoot is dropped: "ab中c" with iMaxLen 3 reaches widths 1, 2, 4
		 * and returns "ab".
		 */
		public static final String GetSubChineseStr(String str,int iMaxLen ) {
			if(str==null)
				return null;

			int iLen=0;
			char strs[] = str.toCharArray();
			// A buffer of iMaxLen chars is large enough, because every kept char adds at least 1
			// to iLen, so iCount never exceeds iMaxLen.
			char news[] = new char[iMaxLen];
			int iCount=0;

			for (int i = 0; i < strs.length; i++) {
				iLen += isChineseCode(strs[i]) ? (2) : (1);

				if (iLen > iMaxLen){
					if (iMaxLen > 0)
						news[iMaxLen - 1] = 0x00;
					break;
				}

				news[iCount++] = strs[i];

				if( iLen == iMaxLen )
					return new String(news, 0, iCount);
			}

			return new String(news, 0, iCount);
		}
		
		/*
		 * 将字符串中的 ' 字符替换成 ''
		 */
		public static final String GetSqlInsertSafeString(String str) {
			// Only single quotes change, for example O'Neil becomes O''Neil. A null input is
			// returned as null.
			return str!=null?str.replace("'", "''"):str;
		}	
		
		public static final boolean isEmptyStr( String str )
		{
			return str==null || str.equals("");
		}
		
		/**
		 * Maps null to "". Any other string, whitespace included, is returned as it is.
		 */
		public static final String getEmptyStr( String str )
		{
			if( isEmptyStr(str) )
				return "";
			
			return str;
		}
		
		/**
		 * Sums widths as it walks the string, counting ideographs from 0x4E00 to 0x9FA5 as 2. When
		 * the width reaches l and chars still remain, it returns the first max(0, i-3) chars
		 * followed by "...". For "abcdefgh" with l=5 the width hits 5 at i=4, giving "a...". A
		 * null s or an l of 0 or less returns null.
		 */
		public static final String getHeadStrFast( String s,int l )
		{
			if( s== null || l<=0 )
				return null;
			
			char strs[] = s.toCharArray();
			int i,j=0;
			
			for( i=0; i< strs.length;i++ )
			{
				if(strs[i] <= 0x9fa5&& strs[i] >= 0x4e00 )
				// 汉字按2计
					j+=2;
				else
					j+=1;
				
				// The check strs.length > i + 1 requires at least one char after position i, so
				// when the limit is reached exactly on the last char the whole string is returned.
				if( j>=l && strs.length > i + 1)
				{
					s = s.substring(0, Math.max(0, i-3))+"...";
					
					return s;
				}
			}
			
			
			return s;
		}
		
		
		/**
		  * s 所需要处理的字符串
		  * l 要求长度
		  * 注意 根据正则算是一个字符，实际为匹配UNICODE字符，
		  * 		汉字却为2个字节
		  * @param s
		  * @param l
		  * @return
		  */
			public static final String getHeadStr( String s,int l )
			{
				// Width is measured by replacing each ideograph with "zz". If the string is too
				// wide, chars are removed from the end one at a time until the width is at most l.
				// For "中文ab" with l=3 the widths go 6, 5, 4, 2, and the result is "中".
				String temps = s;
				
				if( temps.replaceAll("[\u4E00-\u9FA5]","zz").length() > l )
				{
					for( int i=temps.length();i>=0;i-- )
					{
						temps = temps.substring(0, i);
						
						if( temps.replaceAll("[\u4E00-\u9FA5]","zz").length() <= l )
							return temps;
					}
				}
				else
				{
					return temps;
				}
				
				// This line is reached only when l is negative, because the empty prefix at i=0
				// has width 0 and would otherwise be returned inside the loop.
				return "";
			}
			
		
		/**
		 * Rounds v to n decimal places through BigDecimal and converts the result back to a
		 * double, so (1.25, 1) gives 1.3. A NaN or infinite v makes the BigDecimal constructor
		 * throw NumberFormatException.
		 */
		public static final double getDoubleScaleVal(double v,int n){
			double newVal=0;
			BigDecimal bigDecimal=new BigDecimal(v);
			// new BigDecimal(double) keeps the exact binary value, so a decimal stored slightly
			// below a half rounds down.
			BigDecimal bigDecimalsetScale=bigDecimal.setScale(n, RoundingMode.HALF_UP);
			newVal=bigDecimalsetScale.doubleValue();
			
			return newVal;
		}
		

		 /**
		  * Below 1000 the value rounds up to the next 10 m, so 7 gives "10m" and 991 gives
		  * "1000m". Below 10000 it is km with one decimal, so 1050 gives "1.1km". Below 10^7 it is
		  * whole km with the remainder dropped, so 12999 gives "12km". Anything larger is divided
		  * by 10^7 and shown with two decimals, so 45123400 gives "4.51万km".
		  */
		 public static String getFriendlyDistance0(int distance) {
			 String res;
			 
		         if (distance < 1000) {
		                 res = (((distance + 9) / 10) * 10) + "m";
		         } else if (distance < 10000) {
		                 res = getDoubleScaleVal(distance / 1000.0,1) + "km";
		         } else if (distance < 10000000) {
		                 res = (distance / 1000) + "km";
		         } else {
		                 res = getDoubleScaleVal(distance / 10000000.0,2) + "万km";
		         }
		         
		         return res;
		 }

		 /**
		  * Below 100 the label is "<100m". Below 1000 it rounds to the nearest 100 m with halves
		  * going up, so 150 gives "200m" and 960 gives "1000m". Below 10000 it is km with one
		  * decimal, so 2500 gives "2.5km". Below 10^7 it is whole km with the remainder dropped.
		  * Anything larger gets a fixed text label.
		  */
		 public static String getFriendlyDistance(int distance) {
			 String res;
			 
		         if (distance < 100) {
		                 res = "<100m";
		         } else if (distance < 1000) {
		                 res = (((distance + 50) / 100) * 100) + "m";
		         } else if (distance < 10000) {
		                 res = getDoubleScaleVal(distance / 1000.0,1) + "km";
		         } else if (distance < 10000000) {
		                 res = (distance / 1000) + "km";
		         } else {
		        	 	res = "未知";
		         }
		         
		         return res;
		 }

		 /**
		  * Uses factors of 1024. Zero gives "0", below 1024 gives "<1K", and below 100 KiB gives
		  * one-decimal K, so 1536 gives "1.5K". Below 1 MiB it is whole K with the remainder
		  * dropped, so 204900 gives "200K". Larger values give two-decimal M, so 1572864 gives
		  * "1.5M", because the double drops trailing zeros.
		  */
		 public static String getFriendlyMSize(int size) {
			 String res;
			 
		         if (size == 0) {
		        	 	res="0";
		         } else if (size < 1024) {
		                 res = "<1K";
		         } else if (size < 100*1024) {
		                 res = getDoubleScaleVal(size / 1024.0, 1) +"K";
		         } else if (size < 1024*1024) {
		                 res = ((int)(size / 1024.0)) +"K";
		         } else {
		        	 	 res = getDoubleScaleVal(size / 1048576.0, 2) + "M";
		         }
		         
		         return res;
		 }

		 
		 public static void main( String[] argv ) {
			 int[] input={100,1030,1050,1100,1203,1501,2000,2500,9650,9056,10001,12000,13100,500000,1530000,45123400,81111335};
			 
			 for( int i=0;i< input.length; i++ )
				 System.out.println(input[i]+":\t"+
			                            MyFormat.getFriendlyDistance(input[i]));
			 
		 }


	}
