package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Stand-in for Tencent's statistics service (it can't be reached here, no network): page visits and
// custom events are logged and kept in memory, where getRecords() reads them.
public class StatService {
	private static final String TAG = "StatService";
	private static final List<String> records = new ArrayList<String>();

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}

	public static void onResume(Context context) {
		record("page_begin " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("page_end " + context.getClass().getName());
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		record("event " + eventId + " " + properties);
	}

	private static synchronized void record(String record) {
		records.add(record);
		Log.d(TAG, record);
	}
}
