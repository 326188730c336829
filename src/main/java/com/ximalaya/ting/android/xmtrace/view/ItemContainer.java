package com.ximalaya.ting.android.xmtrace.view;

/**
 * Marks a container whose children are items of one kind: their view ids use "[*]" instead of
 * the child index.
 */
public interface ItemContainer {
}
