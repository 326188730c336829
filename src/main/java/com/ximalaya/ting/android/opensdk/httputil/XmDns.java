/*
 * Runs InetAddress.getAllByName on a new daemon thread for each lookup and waits on its FutureTask
 * for at most timeoutMs, turning every outcome into either the address list or the
 * UnknownHostException that OkHttp's Dns contract expects. The daemon flag keeps a lookup stuck in
 * the resolver from holding the process open.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * System DNS lookup that gives up after a timeout (milliseconds) instead of blocking a call.
 */
public class XmDns implements Dns {
    private final long timeoutMs;

    public XmDns(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            }
        });
        Thread thread = new Thread(task, "XmDns");
        thread.setDaemon(true);
        thread.start();
        try {
            // A timeoutMs of 0 or less makes get time out at once unless the lookup has already
            // finished.
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker, but a blocking system lookup may carry on until
            // the resolver returns; the caller is released either way.
            task.cancel(true);
            throw new UnknownHostException("dns lookup of " + hostname + " timed out after " + timeoutMs + " ms");
        } catch (ExecutionException e) {
            // Keeps the resolver's own exception as the cause, so the original reason stays
            // visible.
            UnknownHostException unknown = new UnknownHostException(hostname);
            unknown.initCause(e.getCause());
            throw unknown;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees that it was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new UnknownHostException(hostname);
        }
    }
}
