/*
 * Resolves named color, integer, string and color-state-list resources by trying
 * MainApplication.getmRes() first and, when that attempt throws, repeating the lookup on the
 * application context's own Resources; drawables are read from the context's Resources directly.
 * getId, getColorStateList and getString share this two-step pattern: getIdentifier turns a name
 * plus a type such as "color" into an id, and a typed getter turns that id into a value.
 * getSkinPath separately keeps a copy of a named asset file in the cache directory's "skin"
 * folder. It reuses that copy only while the version stored for its path in SharedPrefUtils equals
 * the requested version.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.ixmerel.tools.utils.FileIOUtils;
import com.ixmerel.tools.utils.LogUtils;

import java.io.File;
import java.io.InputStream;

public class SkinPackageManager {

	/**
	 * Package name used for the getmRes() lookups; it is read once when the class loads, so
	 * MainApplication's context must already exist by then.
	 */
	public static String mPackageName = MainApplication.getContext().getPackageName();

	private static String TitleDIYColor = "titlecolor";
	/**
	 * These strings are passed as defType to getIdentifier and compared in getId to choose which
	 * typed getter runs.
	 */
	private static String DIYColor = "color";
	private static String DIYString = "string";
	private static String DIYDrawable = "drawable";
	private static String DIYInteger = "integer";

	private static final String THEME_DIR = "skin";
	private static final String CACHE_DIR = MainApplication.getContext().getCacheDir().getPath();

	public static int getDIYColor(String name) {
		return getId(name, DIYColor);
	}

	public static int getTitleDIYColor(String name) {
		return getId(name, DIYColor);
	}

	/**
	 * 获取颜色
	 */
	public static ColorStateList getDIYColorStateList(String name) {
		return getColorStateList(name, DIYColor);
	}

	/**
	 * 获取string
	 */
	public static String getDIYString(String name) {
		return getString(name, DIYString);
	}

	/**
	 * 获取Integer
	 */
	public static int getDIYInteger(String name) {
		return getId(name, DIYInteger);
	}

	/**
	 * 获取背景
	 */
	public static Drawable getDIYDrawable(String name) {
		int id = MainApplication.getContext().getResources()
				.getIdentifier(name, DIYDrawable, MainApplication.getContext().getPackageName());
		return MainApplication.getContext().getResources().getDrawable(id);
	}

	/**
	 * Returns a resolved value, not an id, for the "color" and "integer" types (a color comes back
	 * as its ARGB int); for any other type the resource id itself is returned. If the getmRes()
	 * attempt throws, the lookup is repeated on the context's Resources, and an exception there
	 * reaches the caller.
	 */
	private static int getId(String name, String defType) {
		int id = 0;
		try {
			id = MainApplication.getmRes().getIdentifier(name, defType, mPackageName);
			if (defType.equals(DIYColor)) {
				id = MainApplication.getmRes().getColor(id);
			} else if (defType.equals(DIYInteger)) {
				id = MainApplication.getmRes().getInteger(id);
			} else if (defType.equals(TitleDIYColor)) {
				id = MainApplication.getContext().getResources().getColor(id);
			}
		} catch (Exception e) {
			id = MainApplication.getContext().getResources()
					.getIdentifier(name, defType, MainApplication.getContext().getPackageName());
			if (defType.equals(DIYColor)) {
				id = MainApplication.getContext().getResources().getColor(id);
			} else if (defType.equals(DIYInteger)) {
				id = MainApplication.getContext().getResources().getInteger(id);
			}
		}
		return id;
	}

	private static ColorStateList getColorStateList(String name, String defType) {
		int id = 0;
		ColorStateList colorStateList = null;
		try {
			id = MainApplication.getmRes().getIdentifier(name, defType, mPackageName);
			colorStateList = MainApplication.getmRes().getColorStateList(id);
		} catch (Exception e) {
			id = MainApplication.getContext().getResources()
					.getIdentifier(name, defType, MainApplication.getContext().getPackageName());
			colorStateList = MainApplication.getContext().getResources().getColorStateList(id);
		}
		return colorStateList;
	}

	private static String getString(String name, String defType) {
		int id = 0;
		String str = "";
		try {
			id = MainApplication.getmRes().getIdentifier(name, defType, mPackageName);
			str = MainApplication.getmRes().getString(id);
		} catch (Exception e) {
			id = MainApplication.getContext().getResources()
					.getIdentifier(name, defType, MainApplication.getContext().getPackageName());
			str = MainApplication.getContext().getResources().getString(id);
		}
		return str;
	}

	/**
	 * Returns the path of the cached copy of asset themeName, or null when themeName is null or
	 * empty or the copy throws. If a cached file exists and its stored version equals themeVer,
	 * its path is returned without copying. If the version differs or none is stored, the file is
	 * deleted, copied again from assets, and themeVer is recorded under the new path.
	 */
	public static String getSkinPath(Context context, String themeName, String themeVer) {
		// Creates the skin directory before any file in it is checked or written.
		FileIOUtils.createDir(CACHE_DIR, THEME_DIR);
		String newSkinPath = null;
		if (themeName == null || TextUtils.isEmpty(themeName)) {
			return newSkinPath;
		}
		File themeFile = new File(CACHE_DIR + "/" + THEME_DIR, themeName);
		if (themeFile.exists() && themeFile.isFile()) {
			LogUtils.i(themeName + "exists");
			// 比较回来的版本和已存在的版本号比较，如果相同，则取存在的，如果不相同则要删除,重新拷贝
			String ver = SharedPrefUtils.getInstance().getSkinResVer(themeFile.getPath());
			if (ver != null && themeVer.equals(ver)) {
				newSkinPath = themeFile.getPath();
			} else {
				themeFile.delete();
			}
		}

		// Runs both when no cached copy existed and right after a stale copy was deleted above.
		if (!themeFile.exists()) {
			InputStream is = null;
			try {
				is = context.getResources().getAssets().open(themeName);
				File newFile = FileIOUtils.writezToFileFromInput(themeFile, is);
				if (newFile != null) {
					LogUtils.i(themeName + "copy:" + newFile.getPath());
					newSkinPath = newFile.getPath();
					// The version is keyed by file path, the same key getSkinResVer reads above,
					// so the next call can reuse this copy.
					SharedPrefUtils.getInstance().putSkinResVer(newSkinPath, themeVer);
				}
			} catch (Exception e) {
				newSkinPath = null;
			}
		}
		return newSkinPath;
	}

	/**
	 * Returns only the last path segment, which is the name getSkinPath uses for both the asset
	 * and the cache file.
	 */
	public static String getThemeName(String skinPath) {
		File themeFile = new File(skinPath);
		return themeFile.getName();
	}
}
