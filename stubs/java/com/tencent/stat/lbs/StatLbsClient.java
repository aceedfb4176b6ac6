package com.tencent.stat.lbs;

import android.util.Log;

// Stand-in for the location client of Tencent's statistics SDK (it can't be reached here, no
// network), with only what the SDK's LocationHandler calls: each request it hands on is logged.
public class StatLbsClient {
	private static final String TAG = "StatLbsClient";

	/** The SDK's logger. */
	public static final Logger g = new Logger();

	public static class Logger {
		public void d(String msg) {
			Log.d(TAG, msg);
		}

		public void w(Throwable e) {
			Log.w(TAG, e);
		}
	}

	/** Clears what is kept for the option's user. */
	void a(StatLbsClearOption option) {
		record("clear " + option);
	}

	/** Registers the user for location statistics. */
	void a(StatUser user, StatLbsRegisterOption option) {
		record("register " + user + " " + option);
	}

	/** Asks for a location report. */
	void b(StatLbsRequestOption option) {
		record("request " + option);
	}

	void g() {
		record("g");
	}

	void j() {
		record("j");
	}

	private void record(String record) {
		g.d(record);
	}
}
