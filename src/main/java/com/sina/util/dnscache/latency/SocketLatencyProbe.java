/*
 * Measures latency to a host as the milliseconds a TCP connect to port 80 takes, and returns -1 on
 * any failure.
 */
package com.sina.util.dnscache.latency;

import com.sina.util.dnscache.latency.LatencyProbe;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * socket测速器.
 */
public final class SocketLatencyProbe extends LatencyProbe {
    @Override
    public final int measure(String host) {
        AppMethodBeat.i(6486);
        Socket socket = null;
        try {
            int timeout = 5000;
            long start = System.currentTimeMillis();
            socket = new Socket();
            // The address is resolved inside the timed span, so DNS lookup time is counted. The
            // 5000 ms timeout covers only the connect, and a timeout or refusal ends in the catch.
            socket.connect(new InetSocketAddress(host, 80), timeout);
            long elapsed = System.currentTimeMillis() - start;
            return (int) elapsed;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
            AppMethodBeat.o(6486);
        }
    }
}
