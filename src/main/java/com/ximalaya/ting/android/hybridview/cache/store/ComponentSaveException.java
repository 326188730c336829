/*
 * Checked failure raised when a component cannot be written to a store.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

public final class ComponentSaveException extends Exception {
    public ComponentSaveException() {
    }

    public ComponentSaveException(Throwable e) {
        super(e);
    }
}
