/*
 * Runs one request of WHttpUtils on a pool thread and posts the result to its callback on the main
 * thread. run builds the request, executes it with the client it was given, and reads the body as
 * UTF-8 text. A status below 300 becomes onSuccess, and anything else or any exception becomes
 * onFailure; onFinish follows either. The cancelled flag is checked before the request starts and
 * again on the main thread, so cancel works at any point up to delivery. compareTo sets the order
 * the pool's priority queue starts handlers in.
 */
package com.ixmerel.tools.http;

import android.os.Handler;
import android.os.Looper;

import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.callback.RequestCallBack;
import com.ixmerel.tools.http.client.WHttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One queued request of WHttpUtils. It runs on a pool thread and hands its result to the callback
 * on the main thread, unless it was cancelled first.
 */
public class HttpHandler<T> implements Runnable, Comparable<HttpHandler<?>> {

    /**
     * Numbers every handler as it is created, so handlers of equal priority start in the order
     * they were made.
     */
    private static final AtomicLong SEQ = new AtomicLong();
    private static Handler mainHandler;

    private final HttpClient client;
    private final WHttpRequest.WHttpMethod method;
    private final String url;
    private final WRequestParams params;
    private volatile WHttpRequest request;
    private final RequestCallBack<T> callBack;
    private final int priority;
    private final long seq = SEQ.incrementAndGet();
    private volatile boolean cancelled;

    HttpHandler(HttpClient client, WHttpRequest.WHttpMethod method, String url, WRequestParams params,
                RequestCallBack<T> callBack, int priority) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.priority = priority;
    }

    /** Stops the request; its callback is not called any more. */
    public void cancel() {
        // The flag is set first, so even a result already posted to the main thread is dropped.
        cancelled = true;
        if (request != null) request.abort();
    }

    @Override
    public void run() {
        // A handler cancelled while it waited in the queue never opens a connection.
        if (cancelled) {
            return;
        }
        try {
            request = new WHttpRequest(method, url, params);
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // A reply without an entity gives an empty body rather than null.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status < 300) {
                @SuppressWarnings("unchecked")
                T result = (T) body;
                deliver(new ResponseInfo<T>(response, result, false), null, null);
            } else {
                // The failure text is the status and its reason phrase, for example "404 Not
                // Found".
                String reason = status + " " + response.getStatusLine().getReasonPhrase();
                deliver(null, new WHttpException(reason), reason);
            }
        } catch (Exception e) {
            deliver(null, new WHttpException(e), e.getMessage());
        } finally {
            // Each handler gets its own client from WHttpUtils.send, so this shutdown releases
            // only this request's connections.
            client.getConnectionManager().shutdown();
        }
    }

    private void deliver(final ResponseInfo<T> info, final WHttpException error, final String msg) {
        // The main-thread Handler is created once, under the class lock, by the first handler to
        // deliver.
        synchronized (HttpHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read on the main thread when the post runs, so a cancel made after the post
                // still suppresses every callback.
                if (cancelled || callBack == null) {
                    return;
                }
                if (info != null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, msg);
                }
                callBack.onFinish();
            }
        });
    }

    @Override
    public int compareTo(HttpHandler<?> other) {
        // Lower priority ordinals come first, so BG_TOP before DEFAULT; with equal priorities the
        // smaller seq comes first, so handlers 5 and 7 start in that order.
        return priority != other.priority ? priority - other.priority : Long.compare(seq, other.seq);
    }
}
