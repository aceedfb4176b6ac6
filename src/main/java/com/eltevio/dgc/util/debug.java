package com.eltevio.dgc.util;

import com.ixmerel.tools.utils.LogUtils;

/** Debug trace lines of the HTTP helpers. */
public class debug {

	public static void out(String msg) {
		LogUtils.d(msg);
	}
}
