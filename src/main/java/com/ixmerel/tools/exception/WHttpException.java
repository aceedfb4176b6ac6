package com.ixmerel.tools.exception;

/** A request that failed: no connection, an error status, or an unreadable reply. */
public class WHttpException extends Exception {

    private int exceptionCode;

    public WHttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public WHttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status of an error reply, 0 when no reply came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
