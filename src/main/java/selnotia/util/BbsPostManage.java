/*
 * Maps a post's bit-flag integer to HTML-coloured Chinese label markup or to a drawable resource
 * id. Each flag owns one bit, so a post's flag is an OR of several constants. getPostFlagStr picks
 * one label by fixed priority, getPostFlagStrAll concatenates every matching label, and
 * getPostFlagIco lets the last matching check win.
 */
package selnotia.util;

import selnotia.ixoshop.R;

public class BbsPostManage {

	/**
	 * Bits 0 to 8 are distinct, so flags combine with | and are tested with &.
	 */
	public final static int TJ_FLAG = 1 << 0;
	public final static int GOOD_FLAG = 1 << 1;
	public final static int HOT_FLAG = 1 << 2;
	public final static int BAGUA_FLAG = 1 << 3;
	public final static int MAIN_TJ_FLAG = 1 << 4;
	public final static int NETPD_TJ_FLAG = 1 << 5;
	public final static int NO_REPLY = 1 << 6;

	public final static int ACT_FLAG = 1 << 7;

	public final static int TUAN_FLAG = 1 << 8;

	/**
	 * The else-if chain yields at most one label, so ACT_FLAG beats TUAN_FLAG, which beats
	 * TJ_FLAG, and so on down. Example: flag 129 (ACT_FLAG|TJ_FLAG) gives only the [活动] label.
	 * NETPD_TJ_FLAG and NO_REPLY add nothing, and 0 gives an empty string.
	 */
	public static String getPostFlagStr(int flag) {
		String ret = "";
		if( (flag&ACT_FLAG) != 0 ) {
			ret += "<font color=#D9007E>[活动]</font>";
		}else if( (flag&TUAN_FLAG) != 0 ) {
			ret += "<font color=#D9007E>[团购]</font>";
		}else if( (flag&TJ_FLAG) != 0 ) {
			ret += "<font color=red>[置顶]</font>";

		}else if( (flag&GOOD_FLAG) != 0 ){
			ret += "<font color=#FA0799>[精华]</font>";

		}else if( (flag&HOT_FLAG) != 0 ){
			ret += "<font color=#FA7507>[热门]</font>";

		}else if( (flag&BAGUA_FLAG) != 0 ){
			ret += "<font color=#43B443>[八卦]</font>";

		}else if( (flag&MAIN_TJ_FLAG) != 0 ){
			ret += "<font color=red>[首页推荐]</font>";

		}else if( (flag&NETPD_TJ_FLAG) != 0 ){
			ret += "";
		}else if( (flag&NO_REPLY) != 0 ){
			ret += "";
		}
		return ret;
	}

	/**
	 * Labels are appended in the order of the checks. Example: 5 (TJ_FLAG|HOT_FLAG) gives [置顶]
	 * followed by [热门].
	 */
	public static String getPostFlagStrAll( int flag ){
		String ret = "";
		if( (flag&ACT_FLAG) != 0 ) {
			ret += "<font color=#FF9900>[活动]</font>";
		}

		if( (flag&TUAN_FLAG) != 0 ) {
			ret += "<font color=#FF9900>[团购]</font>";
		}

		if( (flag&TJ_FLAG) != 0 ) {
			ret += "<font color=red>[置顶]</font>";
		}

		if( (flag&GOOD_FLAG) != 0 ){
			ret += "<font color=#FA0799>[精华]</font>";
		}

		if( (flag&HOT_FLAG) != 0 ){
			ret += "<font color=#FA7507>[热门]</font>";
		}

		if( (flag&BAGUA_FLAG) != 0 ){
			ret += "<font color=#43B443>[八卦]</font>";
		}

		if( (flag&MAIN_TJ_FLAG) != 0 ){
			ret += "<font color=red>[首页推荐]</font>";
		}

		if( (flag&NETPD_TJ_FLAG) != 0 ){
			ret += "";
		}

		if( (flag&NO_REPLY) != 0 ){
			ret += "";
		}

		return ret;
	}

	/**
	 * Every check runs and overwrites lableIco, so the last matching check in source order wins.
	 * Example: 192 (ACT_FLAG|NO_REPLY) returns R.drawable.pic_4. With no bit set it returns 0.
	 */
	public static int getPostFlagIco( int flag ){
		int lableIco = 0;

		if( (flag&ACT_FLAG) != 0 ) {
			lableIco = R.drawable.o_active_flag_ico;
		}
		if( (flag&TUAN_FLAG) != 0 ) {
			lableIco = R.drawable.tuan;
		}
		if( (flag&TJ_FLAG) != 0 ) {
			lableIco = R.drawable.pic_1;
		}

		if( (flag&GOOD_FLAG) != 0 ){
			lableIco = R.drawable.pic_3;
		}

		if( (flag&HOT_FLAG) != 0 ){
			lableIco = R.drawable.hot;
		}

		if( (flag&BAGUA_FLAG) != 0 ){
			lableIco = R.drawable.bagui;
		}

		if( (flag&MAIN_TJ_FLAG) != 0 ){
			lableIco = R.drawable.pic_1;
		}

		if( (flag&NETPD_TJ_FLAG) != 0 ){
			lableIco = R.drawable.pic_1;
		}

		if( (flag&NO_REPLY) != 0 ){
			lableIco = R.drawable.pic_4;
		}

		return lableIco;
	}
}
