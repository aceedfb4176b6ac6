package com.elrinix.analytics;

import java.util.UUID;

public class UntilTool {

	/** A new id for a usage session: 32 hex digits, no spaces (records are space separated). */
	public static String getSessionID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
