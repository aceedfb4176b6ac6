/*
 * Looks up Android resource ids by name at run time by reflecting on the app's generated R inner
 * classes. getInstance resolves those classes once, from the package name of the first context
 * passed, and caches them in static fields. Every public getter then delegates to getResId for int
 * ids or getAttrsId for int-array styleables.
 */
package com.ixmerel.tools.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 获取资源id
 */
public class ResourceUtils {

	private static volatile ResourceUtils instance = null;

	/**
	 * Overwritten on every getInstance call and used only to build error messages. The R classes
	 * stay bound to the first context's package.
	 */
	private static Context mContext;

	private static Class<?> CDrawable = null;
	private static Class<?> CLayout = null;
	private static Class<?> CId = null;
	private static Class<?> CAnim = null;
	private static Class<?> CStyle = null;
	private static Class<?> CString = null;
	private static Class<?> CArray = null;
	private static Class<?> CAttrs = null;
	private static Class<?> CStyleable = null;

	public static ResourceUtils getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			// Double-checked locking on the volatile instance, so init runs at most once even
			// under concurrent first calls.
			synchronized (ResourceUtils.class) {
				if (instance == null) {
					init(context);
					instance = new ResourceUtils();
				}
			}
		}
		return instance;
	}

	private static void init(Context context) {
		try {
			// All lookups share one try block. If one inner class is missing, for example R$anim,
			// it and every class after it stay null, and getters for those types then throw.
			CDrawable = Class.forName(context.getPackageName() + ".R$drawable");
			CLayout = Class.forName(context.getPackageName() + ".R$layout");
			CId = Class.forName(context.getPackageName() + ".R$id");
			CAnim = Class.forName(context.getPackageName() + ".R$anim");
			CStyle = Class.forName(context.getPackageName() + ".R$style");
			CString = Class.forName(context.getPackageName() + ".R$string");
			CArray = Class.forName(context.getPackageName() + ".R$array");
			CAttrs = Class.forName(context.getPackageName() + ".R$attr");
			CStyleable = Class
					.forName(context.getPackageName() + ".R$styleable");
		} catch (ClassNotFoundException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	public int getDrawableId(String resName) {
		return getResId(CDrawable, resName);

	}

	public int getLayoutId(String resName) {
		return getResId(CLayout, resName);
	}

	public int getIdId(String resName) {
		return getResId(CId, resName);
	}

	public int getAnimId(String resName) {
		return getResId(CAnim, resName);
	}

	public int getStyleId(String resName) {
		return getResId(CStyle, resName);
	}

	public int getStringId(String resName) {
		return getResId(CString, resName);
	}

	public int getArrayId(String resName) {
		return getResId(CArray, resName);
	}

	public int getAttrsId(String resName) {
		return getResId(CAttrs, resName);
	}

	public int[] getCStyleableId(String resName) {
		return getAttrsId(CStyleable, resName);
	}

	/**
	 * 通过反射，获得定义在ResClass中的资源对应的ID
	 * 
	 * @param resClass
	 *            资源类名如(R.drawable.class)
	 * @param resName
	 *            资源名
	 * @return>0 资源ID ，-1 没找到
	 */
	private int getResId(Class<?> resClass, String resName) {

		if (resClass == null) {
			LogUtils.e("getRes(null," + resName + ")");
			// A null class means init never resolved it. That is reported by throwing, unlike a
			// missing field, which returns -1.
			throw new IllegalArgumentException(
					"ResClass is not initialized. Please make sure you have "
							+ // $NON-NLS-1$
							"added neccessary resources. Also make sure you have " + // $NON-NLS-1$
							mContext.getPackageName()
							+ ".R$* configured in obfuscation. field=" + resName); // $NON-NLS-1$
		}

		try {
			Field field = resClass.getField(resName);
			// R fields are static, so the object passed to getInt is ignored and the static value
			// is read.
			return field.getInt(resName);
		} catch (Exception e) {
			LogUtils.e("getRes(" + resClass.getName() + ", " + resName + ")");
			LogUtils.e("Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			LogUtils.e(e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * 通过反射，获得定义在ResClass中的资源对应的ID数组
	 * 
	 * @param resClass
	 *            资源类名如(R.styleable.class)
	 * @param resName
	 *            资源名
	 * @return 资源ID数组，没找到时返回空数组
	 */
	private int[] getAttrsId(Class<?> resClass, String resName) {

		if (resClass == null) {
			LogUtils.e("getRes(null," + resName + ")");
			throw new IllegalArgumentException(
					"ResClass is not initialized. Please make sure you have "
							+ // $NON-NLS-1$
							"added neccessary resources. Also make sure you have " + // $NON-NLS-1$
							mContext.getPackageName()
							+ ".R$* configured in obfuscation. field=" + resName); // $NON-NLS-1$
		}
		// Starts as an empty array, so a missing or mistyped field yields a length-0 array instead
		// of null.
		int[] resIds = {};
		try {
			Field field = resClass.getField(resName);
			resIds = (int[]) field.get(resName);
		} catch (Exception e) {
			LogUtils.e("getRes(" + resClass.getName() + ", " + resName + ")");
			LogUtils.e("Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			LogUtils.e(e.getMessage(), e);
		}
		return resIds;

	}
}
