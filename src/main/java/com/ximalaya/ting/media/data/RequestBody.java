/*
 * run creates one per fetch, adds it to requests and updates its Stats as it connects and reads;
 * the listener receives it in onRead and onError.
 */
package com.ximalaya.ting.media.data;

import java.net.HttpURLConnection;

/**
 * One HTTP request of a fetch and its measurements, handed to the FetchListener.
 */
public class RequestBody {
    public String url;
    public Stats stats;

    public static class Stats {
        /** When connecting began and when the response arrived (ms). */
        public long startTime;
        public long endTime;
        /**
         * endTime minus startTime: how long it took to get the response code.
         */
        public long connectedTime;
        public HttpURLConnection connection;
        /** Stream position of the bytes handed on with the current read. */
        public long position;
        /** Time the last read took (ms). */
        public long readTime;
        /** Bytes read so far and the time spent since the first read (ms). */
        public long downloaded;
        public long downloadTime;
    }
}
