package com.eltevio.dgc.util;

import android.os.Handler;
import android.os.Message;

public class MessageHandle {

	/** Hands obj to handler as a message of kind what, to run on the handler's thread. */
	public static void sendMessageToUpdateUI(Handler handler, int what, String obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
}
