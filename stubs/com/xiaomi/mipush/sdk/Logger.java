/*
 * Stand-in for MiPush's logger hook (vendor push service): keeps the app's log sink and writes
 * the client's log lines to it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }
}
