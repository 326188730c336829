package com.ximalaya.ting.android.xmlog.action;

/**
 * Loads the log library for {@link com.ximalaya.ting.android.xmlog.manager.Xlog#open}. The
 * file appender here needs no library, so nothing is asked of it.
 */
public interface ILogLibLoader {
}
