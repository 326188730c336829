package com.ximalaya.android.resource.offline.log;

/**
 * Sink for offline-resource log lines; implementations may drop them.
 */
public interface Logger2 {
    /**
     * @param content 日志内容
     */
    void log(String content);
}
