/*
 * Root of a checked exception family, so callers must catch or declare it; both constructors pass
 * their arguments unchanged to Exception.
 */
package com.ximalaya.ting.android.xmtrace.exception;

/**
 * <p>一般性的异常，本包中的异常均派生自本类</p>
 */
public class TraceException extends Exception {
    public TraceException(String detailMessage) {
        super(detailMessage);
    }

    public TraceException(String message, Throwable cause) {
        super(message, cause);
    }
}
