/*
 * Checked failure raised when reading components, wrapping a message or a cause.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

public final class ComponentLoadException extends Exception {
    public ComponentLoadException(String s) {
        super(s);
    }

    public ComponentLoadException(Throwable e) {
        super(e);
    }
}
