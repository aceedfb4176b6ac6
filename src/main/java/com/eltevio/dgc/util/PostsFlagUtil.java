/*
 * Decodes a post's flag bits, one distinct bit per constant, into HTML-colored labels or a
 * drawable id. getPostFlagStr picks one label by priority, getPostFlagStrAll concatenates every
 * match, and getPostFlagIco lets the last match win. NO_REPLY yields no label or icon.
 */
package com.eltevio.dgc.util;

import selnotia.ixoshop.R;

public class PostsFlagUtil {
	
	public static final int TJ_FLAG = 0x0001;//2^0
	public static final int GOOD_FLAG = 0x0002;//2^1
	public final static int HOT_FLAG = 0x0004;//2^2
	public final static int BAGUA_FLAG = 0x0008;//2^3
	public final static int MAIN_TJ_FLAG = 0x0010;//2^4
	public final static int NETPD_TJ_FLAG = 0x0020;//2^5
	public final static int NO_REPLY = 0x0040;//2^6
	public final static int ACT_FLAG = 0x0080;//2^7
	public final static int TUAN_FLAG = 0x0100;//2^8
	
	/*
	 获取Flag的str
	 */
	public static String getPostFlagStr(int flag){
		// The if-else chain means only the first set bit in the order ACT, TUAN, TJ, GOOD, HOT,
		// BAGUA, MAIN_TJ produces text: 0x0003 gives only [置顶], and NETPD_TJ_FLAG alone gives "".
		String ret = "",str_tmp="";
		if( (flag & ACT_FLAG) != 0 ){
			str_tmp = "<font color=#D9007E>[活动]</font>";
			ret = str_tmp;
		}else if((flag & TUAN_FLAG) != 0 ) {
			str_tmp = "<font color=#D9007E>[团购]</font>";
			ret = str_tmp;

		}else if ((flag & TJ_FLAG) != 0){
			str_tmp = "<font color=red>[置顶]</font>";
			ret =str_tmp;
		}else if ((flag & GOOD_FLAG) != 0){
			str_tmp = "<font color=#FA0799>[精华]</font>";
			ret =str_tmp;
		}else if ((flag & HOT_FLAG) != 0){
			str_tmp = "<font color=#FA7507>[热门]</font>";
			ret =str_tmp;
		}else if ((flag & BAGUA_FLAG) != 0){
			str_tmp = "<font color=#43B443>[八卦]</font>";
			ret =str_tmp;
		}else if ((flag & MAIN_TJ_FLAG) != 0){
			str_tmp = "<font color=red>[首页推荐]</font>";
			ret =str_tmp;
		}
		return ret;
	}
	
	/**
	 * Labels are appended in a fixed order, so 0x0081 gives [活动][置顶]. ACT and TUAN use #FF9900
	 * here instead of #D9007E.
	 */
	public static String getPostFlagStrAll(int flag){
		String ret = "",str_tmp="";
		if ((flag & ACT_FLAG) != 0){
			str_tmp = "<font color=#FF9900>[活动]</font>";
			ret =ret+str_tmp;
		}
		if ((flag & TUAN_FLAG) != 0){
			str_tmp = "<font color=#FF9900>[团购]</font>";
			ret =ret+str_tmp;
		}

		if ((flag & TJ_FLAG) != 0){
			str_tmp = "<font color=red>[置顶]</font>";
			ret =ret+str_tmp;
		}
		if ((flag & GOOD_FLAG) != 0){
			str_tmp = "<font color=#FA0799>[精华]</font>";
			ret =ret+str_tmp;
		}
		if ((flag & HOT_FLAG) != 0){
			str_tmp = "<font color=#FA7507>[热门]</font>";
			ret =ret+str_tmp;
		}
		if ((flag & BAGUA_FLAG) != 0){
			str_tmp = "<font color=#43B443>[八卦]</font>";
			ret =ret+str_tmp;
		}
		if ((flag & MAIN_TJ_FLAG) != 0){
			str_tmp = "<font color=red>[首页推荐]</font>";
			ret =ret+str_tmp;
		}
		return ret;
	}


	/*
	 根据Flag获取标签图标
	 */
	public static int getPostFlagIco(int flag){
		// Each check overwrites ret, so the last set flag in sequence decides: 0x0011 (TJ plus
		// MAIN_TJ) gives hot_item_tag4. HOT and BAGUA share one icon, as do MAIN_TJ and NETPD_TJ,
		// and 0 means no icon.
		int lableIco = 0;//默认没有图标
		int ret = 0,str_tmp=0;
		if ((flag & ACT_FLAG) != 0){//活动
			str_tmp = R.drawable.hot_item_tag5;
			ret =str_tmp;
		}
		if ((flag & TUAN_FLAG) != 0){//团购
			str_tmp = R.drawable.hot_item_tag6;
			ret =str_tmp;
		}

		if ((flag & TJ_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag1;
			ret =str_tmp;
		}
		if ((flag & GOOD_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag2;
			ret =str_tmp;
		}
		if ((flag & HOT_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag3;
			ret =str_tmp;
		}
		if ((flag & BAGUA_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag3;
			ret =str_tmp;
		}
		if ((flag & MAIN_TJ_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag4;
			ret =str_tmp;
		}
		if ((flag & NETPD_TJ_FLAG) != 0){
			str_tmp = R.drawable.hot_item_tag4;
			ret =str_tmp;
		}
		lableIco=ret;
		return lableIco;
	}
}
