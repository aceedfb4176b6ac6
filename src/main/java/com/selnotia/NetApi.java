package com.selnotia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import selnotia.dbop.SelnotiaDb;
import selnotia.http.HttpAsyn;
import selnotia.http.HttpAsynCallback;

import org.json.JSONObject;

/**
 * Posts key/value pairs through HttpAsyn and hands the JSON reply to a NetApiListener:
 * processResult on the request's thread when processDataOnThread is set, else on the UI thread;
 * then updateUi on the UI thread, whatever processResult returned. The listener set when postApi
 * is called gets that request's reply.
 */
public class NetApi {

	public interface NetApiListener {
		/** Runs on the caller's thread before the request is sent. */
		void preLoad();

		boolean processResult(JSONObject json);

		boolean updateUi(JSONObject json);
	}

	public Handler updateUiHandler = new Handler(Looper.getMainLooper());

	HttpAsyn asyn = null;
	NetApiListener listener = null;
	boolean processDataOnThread = false;

	public NetApi(HttpAsyn asyn) {
		this.asyn = asyn;
	}

	public NetApi(SelnotiaDb db_handler) {
		this(new HttpAsyn(db_handler));
	}

	public NetApi(Context context) {
		this(new SelnotiaDb(context));
	}

	public void setListener(NetApiListener listener) {
		this.listener = listener;
	}

	public void setProcessDataOnThread(boolean processDataOnThread) {
		this.processDataOnThread = processDataOnThread;
	}

	/** kv holds names and values in turn; rid is the R.string id of the path. */
	public void postApi(int rid, Object[] kv) {
		NetApiListener l = listener;
		if (l != null) l.preLoad();
		asyn.getJsonByPostFunc(rid, callback(l), kv);
	}

	public void postApi(String url, Object[] kv) {
		NetApiListener l = listener;
		if (l != null) l.preLoad();
		asyn.getJsonByPostFunc(url, callback(l), kv);
	}

	HttpAsynCallback callback(final NetApiListener l) {
		final boolean onThread = processDataOnThread;
		return new HttpAsynCallback() {
			public void dealWithData(final JSONObject json) {
				if (l == null) return;
				if (onThread) l.processResult(json);
				updateUiHandler.post(new Runnable() {
					public void run() {
						if (!onThread) l.processResult(json);
						l.updateUi(json);
					}
				});
			}
		};
	}
}
