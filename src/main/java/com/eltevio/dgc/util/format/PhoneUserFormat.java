/*
 * Input checks for phone-based user accounts: phone number patterns and name and password width
 * limits. It also formats a number into space-separated groups behind a country prefix, and it
 * inherits MyFormat's static helpers, using getCountOfChineseChar from them.
 */
package com.eltevio.dgc.util.format;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

	/*
	 * 手机用户锁需要使用到的相关验证代码
	 */
public class PhoneUserFormat extends MyFormat
{

	/**
	 * 检测手机号码
	 * @param phone
	 * @return
	 */
	public static boolean checkPhoneNum(String phone) {
		// Requires eleven digits in total, a 1 followed by 3, 4, 5, 7 or 8, and matches() demands
		// that the whole string fit the pattern.
		String MOBILE = "^[1](3|5|7|8|4)\\d{9}";
		boolean bb = false;
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		else
		{
			bb = Pattern.compile(MOBILE).matcher(phone).matches();
		}
		return bb;
	}

	
	public static boolean checkPhone(String phone)
	{
		// Accepts any 11 or 12 digits and does not check the prefix.
		return (phone!=null && phone.matches("\\d{11,12}"));
	}
	
	public static boolean checkName( String name )
	{
		// The limit is a width of 32 in which each counted ideograph adds one extra, so 16
		// ideographs already reach it.
		return name != null && name.length() > 0 && name.length()+getCountOfChineseChar(name) <= 32;
	}
	
	public static boolean checkPwd( String pwd )
	{
		return pwd != null && pwd.length() > 0 && pwd.length()+getCountOfChineseChar(pwd) <= 32;
	}
	/**
	 * 在现有的电话号码中,插入空格
	 * @param n
	 * @return
	 */
	public static String splitPhoneNum( String n )
	{
		if( n != null )
		{
			StringBuilder sb = new StringBuilder(n);
			sb.reverse();
			int len = sb.length();
			// Reversing first makes the groups count from the right. The step of 5 skips the space
			// just inserted, and len is fixed before any insert. "13812345678" becomes "+86 138
			// 1234 5678".
			for( int i=4;i< len;i+=5 )
				sb.insert(i, ' ');
			
			sb.reverse();

			return "+86 "+sb.toString();
		}

		return "";
	}
	
 

}
