/*
 * Typed result callback for OCHttpWithApi: onSuccess is required, onFailure is optional, and
 * getType supplies the target type for Gson.
 */
package com.eltevio.dgc.util.http;

import com.ixmerel.tools.exception.WHttpException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Description :OCJSON接口回调
 * 
 */
public abstract class OCHttpWithApiCallBack<D> {
	public abstract void onSuccess(D data);

	public void onFailure(WHttpException error, String msg) {}

	/**
	 * 得到泛型的真实类型
	 * 
	 * @return
	 */
	public Type getType() {
		Type t = getClass().getGenericSuperclass();
		// Reads D from the direct superclass declaration, so it needs a subclass that names D,
		// such as new OCHttpWithApiCallBack<Foo>(){}. A raw subclass makes the ParameterizedType
		// cast throw.
		return ((ParameterizedType) t).getActualTypeArguments()[0];
	}
}
