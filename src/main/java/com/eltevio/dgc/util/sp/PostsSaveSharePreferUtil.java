/*
 * Stores and reads draft post titles and contents in a private preferences file. Each value is
 * keyed by a post key the caller passes in, so each draft slot, such as the section or water post
 * key, keeps its own title and content. A lazily built singleton owns the shared SharedPreferences
 * handle. init records a context first, and getInstance falls back to the application context when
 * none was given. Writes use commit, so they reach disk before the call returns.
 */
package com.eltevio.dgc.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltevio.dgc.MainApplication;
import com.ixmerel.tools.utils.LogUtils;

/**
 * SharedPreferences,用来存储基本数据.
 */
public class PostsSaveSharePreferUtil {
	private static final String SPF_NAME = "m_spf";
	private static Context SContext;
	private static SharedPreferences ssp = null;
	/**
	 * Volatile, so a thread that sees a non-null instance also sees the ssp assigned before it
	 * inside the lock.
	 */
	private static volatile PostsSaveSharePreferUtil instance = null;
	
	private static final String POST_TITLE = "post_title";
	private static final String POST_CONTENT = "post_content";

	public final static String SECTION_POST_KEY = "section_post_key";
	public final static String WATER_POST_KEY = "water_post_key";

	/**
	 * 初始化
	 * 
	 * @param mCtx
	 */
	public static void init(Context mCtx) {
		SContext = mCtx;
		getInstance();
	}

	/**
	 * 获取单例.
	 * 
	 * @return instance
	 */
	public static PostsSaveSharePreferUtil getInstance() {
		if (instance == null) {
			synchronized (PostsSaveSharePreferUtil.class) {
				if (instance == null) {
					try {
						if (SContext == null) {
							SContext = MainApplication.getContext();
						}
						// If no context can be found, the NullPointerException is only logged and
						// the instance is still created. ssp then stays null, so every later read
						// or write throws NullPointerException.
						ssp = SContext.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
					} catch (NullPointerException e) {
						LogUtils.e(e.getMessage() + "Context", e);
					}
					instance = new PostsSaveSharePreferUtil();
				}
			}
		}
		return instance;
	}

	public void putShareTitle(String title, String post_key) {
		// The key is the prefix joined with the post key. For example, "post_title" +
		// "section_post_key" gives "post_titlesection_post_key", and the content prefix keeps
		// title and content apart.
		putIn(POST_TITLE + post_key, title);
	}

	public String getShareTitle(String post_key) {
		return getOut(POST_TITLE + post_key);
	}

	public void removeShareTitle(String post_key) {
		removeValue(POST_TITLE + post_key);
	}

	public void putShareContent(String content, String post_key) {
		putIn(POST_CONTENT + post_key, content);
	}

	public String getShareContent(String post_key) {
		return getOut(POST_CONTENT + post_key);
	}

	public void removeShareContent(String post_key) {
		removeValue(POST_CONTENT + post_key);
	}
	
	private void putIn(String key, String value) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null");
		}

		SharedPreferences.Editor editor = ssp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getOut(String key) {
		// Returns null when nothing was saved for the key, including after a remove.
		return ssp.getString(key, null);
	}

	private void putInteger(String key, Integer value) {
		SharedPreferences.Editor editor = ssp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private Integer getInteger(String key) {
		return ssp.getInt(key, -1);
	}

	private void removeValue(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null");
		}

		SharedPreferences.Editor editor = ssp.edit();
		editor.remove(key);
		editor.commit();
	}

	@SuppressWarnings("unused")
	private boolean containKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null");
		}

		SharedPreferences spf = ssp;
		return spf.contains(key);
	}
}
