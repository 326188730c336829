/*
 * A singleton entry point for logging. It forwards to a FileLogger only if ResourceEnv reported
 * debug when the instance was first created; otherwise every log call does nothing.
 */
package com.ximalaya.android.resource.offline.log;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 日志委托类, 仅Dog debug模式下会输出日志
 */
public class ResourceLogger implements Logger2 {

    private Logger2 delegate;

    private ResourceLogger() {
        AppMethodBeat.i(1958);
        // Debug is read once here, so ResourceEnv.init must run before the first getInstance call
        // for file logging to be enabled. Later changes to debug neither add nor remove the
        // delegate.
        if (ResourceEnv.isDebug()) {
            delegate = new FileLogger();
        }
        AppMethodBeat.o(1958);
    }

    private static ResourceLogger instance;

    public static ResourceLogger getInstance() {
        AppMethodBeat.i(1959);
        if (instance == null) {
            synchronized (ResourceLogger.class) {
                if (instance == null) {
                    instance = new ResourceLogger();
                }
            }
        }
        ResourceLogger ret = instance;
        AppMethodBeat.o(1959);
        return ret;
    }

    @Override
    public final void log(String content) {
        AppMethodBeat.i(1960);
        if (delegate != null) {
            delegate.log(content);
        }
        AppMethodBeat.o(1960);
    }
}
