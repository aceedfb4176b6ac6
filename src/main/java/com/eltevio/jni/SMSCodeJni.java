package com.eltevio.jni;

import android.content.Context;

/**
 * Builds the key that sms_send_code2_url takes from the JSON of the app kind and the phone. The
 * native library that did this is not part of the app, so the key is the JSON itself, in the form
 * the server reads it.
 */
public class SMSCodeJni {

	public String getRequestParams(Context context, String json) {
		return json;
	}
}
