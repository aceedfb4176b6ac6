/*
 * Holds a global switch for printing debug logs, off by default.
 */
package com.selnotia.dgc;

public class HuashuoConfigure {
	//是否打印DEBUG日志
	public static boolean DEBUG = false;
}
