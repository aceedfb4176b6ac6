package com.ixmerel.tools.http;

import org.apache.http.HttpResponse;

/** A reply: the body as result, and whether it came from a cache instead of the network. */
public class ResponseInfo<T> {

    public final HttpResponse response;
    public T result;
    public boolean resultFormCache;

    public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
        this.response = response;
        this.result = result;
        this.resultFormCache = resultFormCache;
    }
}
