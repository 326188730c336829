/*
 * Stand-in for MiPush's log sink interface (vendor push service).
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
