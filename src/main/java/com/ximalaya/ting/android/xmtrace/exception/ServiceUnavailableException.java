/*
 * A trace exception whose retry delay is parsed once from text in the constructor and then only
 * read.
 */
package com.ximalaya.ting.android.xmtrace.exception;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * <p>携带重试等待时间的异常，重试时间无法解析时为0</p>
 */
public final class ServiceUnavailableException extends TraceException {

    private final int mRetryAfter;

    public ServiceUnavailableException(String msg, String retryAfter) {
        super(msg);
        AppMethodBeat.i(5386);
        int retry = 0;
        try {
            // Text such as "abc", an empty string or null throws here and keeps 0; "120" yields
            // 120.
            retry = Integer.parseInt(retryAfter);
        } catch (NumberFormatException ignored) {
        }

        mRetryAfter = retry;
        AppMethodBeat.o(5386);
    }

    public final int getRetryAfter() {
        return mRetryAfter;
    }
}
