/*
 * Pairs a view's data object with the module object it belongs to; both fields are public and may
 * be null.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * A view's data together with the module it belongs to, as a data provider gives them.
 */
public class WrapModuleData {
    public Object module;
    public Object data;

    public WrapModuleData(Object module, Object data) {
        this.module = module;
        this.data = data;
    }
}
