package com.ixmerel.tools.exception;

/** A failed DbUtils operation; the cause is the SQLite or reflection error. */
public class DbException extends Exception {

    public DbException(String msg) {
        super(msg);
    }

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
