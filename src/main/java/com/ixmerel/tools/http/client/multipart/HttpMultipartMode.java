package com.ixmerel.tools.http.client.multipart;

/** How the parts' headers are written; BROWSER_COMPATIBLE writes only name and file name. */
public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}
