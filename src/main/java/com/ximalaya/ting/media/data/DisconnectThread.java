/*
 * Disconnects a DataFetcher's current connection on its own thread and clears the fetcher's
 * connection field. It holds the fetcher's monitor, so it cannot interleave with run publishing or
 * releasing the same connection. AppMethodBeat.i and o bracket both the static initializer and
 * run. Each run records its call site through CallLocationRecorder, using a join point that is
 * built once.
 */
package com.ximalaya.ting.media.data;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DisconnectThread extends Thread {
    private static final JoinPoint.StaticPart RUN_JOIN_POINT;
    /**
     * The fetcher whose connection this thread drops; its monitor serves as the lock.
     */
    final DataFetcher fetcher;

    static {
        AppMethodBeat.i(44487);
        Factory factory = new Factory("DataFetcher.java", DisconnectThread.class);
        RUN_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.media.data.DataFetcher$2", "", "", "", "void"), 454);
        AppMethodBeat.o(44487);
    }

    public DisconnectThread(DataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        AppMethodBeat.i(44486);
        JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Locking the fetcher keeps the connection from changing between the null check and
            // its release.
            synchronized (this.fetcher) {
                try {
                    if (this.fetcher.connection != null) {
                        // A failed disconnect is ignored so that releaseConnection still runs and
                        // the connection is not left held.
                        try {
                            this.fetcher.connection.disconnect();
                        } catch (Exception e) {
                        }
                        // Clearing the field makes the fetcher's own finally see a different
                        // connection and skip its disconnect.
                        DataFetcher.releaseConnection(this.fetcher);
                    }
                } catch (Throwable th) {
                    AppMethodBeat.o(44486);
                    throw th;
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(44486);
        }
    }
}
