package com.ximalaya.ting.android.xmtrace.view;

/**
 * Marks a container holding several views of the same kind; its class name becomes part of the
 * view ids inside it.
 */
public interface SubViewContainer {
}
