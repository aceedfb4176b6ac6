/*
 * Sends HTTP requests on a fixed pool of three daemon threads. send builds a client with the
 * current timeout, wraps it in an HttpHandler, calls onStart on the caller's thread and queues the
 * handler. Once all three threads are busy, waiting handlers are ordered by HttpHandler.compareTo.
 */
package com.ixmerel.tools.http;

import com.ixmerel.tools.core.task.Priority;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests off the main thread, three at a time, the rest queued by priority; results come
 * back to the callback on the main thread.
 */
public class WHttpUtils {

    /**
     * Only the first three tasks start threads directly; after that, tasks wait in a priority
     * queue. The zero keep-alive has no effect, because core threads are not timed out.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "WHttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });

    private int timeout = 15000;

    /** Connect and read timeout of later requests, in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> HttpHandler<T> send(WHttpRequest.WHttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(WHttpRequest.WHttpMethod method, String url, WRequestParams params,
                                   RequestCallBack<T> callBack) {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        // Without params a request runs at DEFAULT priority; the ordinal is what HttpHandler
        // compares.
        int priority = (params == null ? Priority.DEFAULT : params.getPriority()).ordinal();
        HttpHandler<T> handler = new HttpHandler<T>(new DefaultHttpClient(httpParams), method, url, params, callBack, priority);
        if (callBack != null) {
            // onStart runs on the thread that calls send, before the request is queued.
            callBack.onStart();
        }
        EXECUTOR.execute(handler);
        return handler;
    }
}
