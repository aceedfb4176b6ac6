/*
 * Builds an Apache HttpClient request whose verb comes from the enum rather than a subclass: the
 * constructor decides where the parameters go and sets the URI, and getMethod reports that verb's
 * name to the client.
 */
package com.ixmerel.tools.http.client;

import com.ixmerel.tools.http.WRequestParams;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

import java.net.URI;

/** A GET with the parameters in the query, or a POST with them in the body. */
public class WHttpRequest extends HttpEntityEnclosingRequestBase {

    public enum WHttpMethod {
        GET, POST
    }

    private final WHttpMethod method;

    public WHttpRequest(WHttpMethod method, String url, WRequestParams params) {
        this.method = method;
        if (params != null && method == WHttpMethod.GET && !params.getBodyParams().isEmpty()) {
            // An existing query is extended with "&", so "a?x=1" becomes "a?x=1&k=v"; otherwise
            // "?" starts it.
            url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params.getBodyParams(), "UTF-8");
        } else if (params != null && method == WHttpMethod.POST) {
            setEntity(params.getEntity());
        }
        // URI.create throws IllegalArgumentException on a malformed URL.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return method.name();
    }
}
