package com.elrinix.analytics;

import android.content.Context;

/**
 * The statistics agent's static entry: screens report their resume and pause here, and the one
 * CIImediaAgent keeps the session and page times and hands them to NetUpProcess.
 */
public class MobileClickAgent {

	private static final CIImediaAgent agent = new CIImediaAgent();

	public static int onResume(Context context) {
		return agent.onResume(context);
	}

	public static int onPause(Context context) {
		return agent.onPause(context);
	}
}
