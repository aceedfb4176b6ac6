package com.ixmerel.tools.exception;

/** A request that failed: no connection, an error status, or an unreadable reply. */
public class WHttpException extends Exception {

    public WHttpException(String msg) {
        super(msg);
    }

    public WHttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
