/*
 * Signals a trace failure tied to configuration, carrying a message and optionally the underlying
 * cause.
 */
package com.ximalaya.ting.android.xmtrace.exception;

public final class ConfigNotUpdatedException extends TraceException {
    public ConfigNotUpdatedException(String msg) {
        super(msg);
    }

    public ConfigNotUpdatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
