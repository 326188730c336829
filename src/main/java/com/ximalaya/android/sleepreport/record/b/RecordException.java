/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.ximalaya.android.sleepreport.record.b;

public final class RecordException extends java.lang.RuntimeException {

    public RecordException(String detailMessage) {
        super(detailMessage);
    }
}
