/*
 * Delivers a finished UploadResponse to its ResultCallback as a Runnable, so UploadCallback can
 * hand completion to TaskRunner instead of calling back from inside the OkHttp callback. Each run
 * records the call site through an AspectJ join point, then calls complete with the response and
 * its body.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class CompletionRunnable implements Runnable
{
    // 织入的 run 方法执行切点
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final ResultCallback callback;
    final UploadResponse response;

    /**
     * Built once at class load; every run reuses this static part and only creates a fresh join
     * point.
     */
    static
    {
        AppMethodBeat.i(32605);
        Factory factory = new Factory("UploadClient.java", CompletionRunnable.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.upload.http.UploadClient$2", "", "", "", "void"),
                165);
        AppMethodBeat.o(32605);
    }

    CompletionRunnable(ResultCallback callback, UploadResponse response)
    {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run()
    {
        AppMethodBeat.i(32604);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            this.callback.complete(this.response, response.body);
        } finally
        {
            // Runs even when complete throws, so the entry mark made at the top of run is always
            // matched.
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32604);
        }
    }
}
