/*
 * A single-run producer: run reads from startPosition and puts DataChunks on buffer while a reader
 * takes them, and the two sides share only buffer, contentLength and the stop flag. Readers block
 * in getContentLength until run publishes the length under lock through setContentLength. run
 * publishes the connection under the fetcher's monitor, so DisconnectThread can disconnect it from
 * another thread; run's finally disconnects only a connection that nobody else has released.
 * Listeners in callbacks hear progress and completion, and requests keeps one RequestBody with
 * timing stats per run.
 */
package com.ximalaya.ting.media.data;

import com.ximalaya.ting.media.data.cache.BoundedBlockQueue;
import com.ximalaya.ting.media.data.cache.MediaDiskCache;
import com.ximalaya.ting.media.data.util.NetUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fetches one media url from startPosition on its own thread into the chunk buffer, which the
 * data source reads from. The connection comes from the config's FetchListener when there is one.
 * A failed or finished fetch leaves an error chunk (EOFException at the end) for the reader.
 * With caching on, the disk cache serves what it holds from startPosition on, the rest is fetched
 * from the first byte not cached, and what is fetched is written to the cache.
 */
public class DataFetcher implements Runnable {

    public interface FetchCallback {
        void onComplete();

        void onProgress(int percent);
    }

    private static final int READ_SIZE = 16 * 1024;

    private final CacheConfig config;
    private final MediaDiskCache cache;
    public final BoundedBlockQueue buffer;
    /**
     * Copy-on-write, so listeners can be added or removed while run iterates over them.
     */
    public final List<FetchCallback> callbacks = new CopyOnWriteArrayList<>();
    public final List<RequestBody> requests = new CopyOnWriteArrayList<>();
    /**
     * Guards the publication of contentLength; connectCondition wakes getContentLength's waiters.
     */
    public final Lock lock = new ReentrantLock();
    public final Condition connectCondition = lock.newCondition();
    public final Condition readCondition = lock.newCondition();
    public final Condition writeCondition = lock.newCondition();

    /** Length of the whole resource when known in advance (0 when not). */
    public volatile long totalLength;
    /** Bytes the response holds from startPosition on; -1 until connected, 0 when unknown. */
    public volatile long contentLength = -1;
    /**
     * Read once when run starts, as is url; changing either later does not move a fetch that is
     * already running.
     */
    public volatile long startPosition;
    public volatile String url;
    /**
     * Checked between reads and before the connection is published. Once it is set, run stops
     * producing chunks, and an exception it then hits adds no error chunk.
     */
    public volatile boolean stopRequested;
    public volatile boolean cachingEnabled;
    public volatile boolean released;
    public volatile Thread thread;
    public volatile FetchInfo fetchInfo;
    public volatile HttpURLConnection connection;
    public volatile int responseCode = -1;

    public DataFetcher(CacheConfig config) {
        this.config = config;
        this.buffer = new BoundedBlockQueue(config);
        this.cache = new MediaDiskCache(config);
    }

    /**
     * Waits until the fetch has connected (or failed, or was stopped) and returns contentLength.
     */
    public long getContentLength() {
        lock.lock();
        try {
            // Waits in 100 ms slices and checks again, so it also returns when the fetch thread
            // dies or was never set, possibly still with -1.
            while (contentLength == -1 && !stopRequested && thread != null && thread.isAlive()) {
                connectCondition.await(100, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
        return contentLength;
    }

    /**
     * Drops the fetcher's connection, which its owner has disconnected.
     */
    public static void releaseConnection(DataFetcher fetcher) {
        // Both run and DisconnectThread call this while holding the fetcher's monitor.
        fetcher.connection = null;
    }

    private void setContentLength(long length) {
        lock.lock();
        try {
            contentLength = length;
            connectCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private HttpURLConnection openConnection(String fetchUrl, long position) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fetchUrl).openConnection();
        conn.setConnectTimeout(config.timeoutMs);
        conn.setReadTimeout(config.timeoutMs);
        // Range asks for the bytes from position onward; identity encoding keeps the stream
        // uncompressed, so byte offsets match the resource's own.
        conn.setRequestProperty("Range", "bytes=" + position + "-");
        conn.setRequestProperty("User-Agent", config.userAgent == null ? "XExoMediaPlayer" : config.userAgent);
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }

    @Override
    public void run() {
        final String fetchUrl = url;
        long position = startPosition;
        RequestBody request = new RequestBody();
        request.url = fetchUrl;
        request.stats = new RequestBody.Stats();
        request.stats.position = position;
        request.stats.startTime = System.currentTimeMillis();
        requests.add(request);
        FetchListener listener = config.listener;
        HttpURLConnection conn = null;
        InputStream in = null;
        // Caching needs three approvals: this fetcher's flag, the config, and the listener when
        // there is one, which is asked for this url and position.
        boolean caching = cachingEnabled && config.diskCacheEnabled
                && (listener == null || listener.checkDiskCacheEnable(fetchUrl, position));
        byte[] bytes = new byte[READ_SIZE];
        try {
            if (caching) {
                cache.open(fetchUrl);
                // When prepareRead returns a positive value, the cached bytes are pushed first;
                // e.g. a cache that knows a 1000-byte resource, read from position 200, publishes
                // a content length of 800.
                if (cache.prepareRead(position) > 0) {
                    // the cached part first; the length is known when the cache knows the whole size
                    setContentLength(cache.contentLength > position ? cache.contentLength - position : 0);
                    // Each cache read becomes a chunk at its own position, and position advances,
                    // so a later network fetch starts at the first byte the cache lacked.
                    for (int n; !stopRequested && (n = cache.read(bytes, position)) > 0; position += n) {
                        DataChunk chunk = new DataChunk(fetchUrl, position);
                        chunk.setData(bytes, n);
                        buffer.put(chunk);
                    }
                    if (stopRequested) {
                        return;
                    }
                    // Reaching the cache's known whole size means the resource is complete and no
                    // network request is made; otherwise the cached part fell short and the rest
                    // is fetched.
                    if (position == cache.contentLength) {
                        buffer.put(new DataChunk(fetchUrl, position, new EOFException()));
                        for (FetchCallback callback : callbacks) {
                            callback.onComplete();
                        }
                        return;
                    }
                }
            }
            // When a listener is configured it supplies the connection for this url and position
            // in place of openConnection.
            conn = listener != null ? listener.onConnect(fetchUrl, position) : openConnection(fetchUrl, position);
            // Uses the same monitor as DisconnectThread: a stop requested before this point ends
            // run before the connection is published.
            synchronized (this) {
                if (stopRequested) {
                    return;
                }
                connection = conn;
            }
            request.stats.connection = conn;
            int code = conn.getResponseCode();
            responseCode = code;
            request.stats.endTime = System.currentTimeMillis();
            request.stats.connectedTime = request.stats.endTime - request.stats.startTime;
            // A 4xx or 5xx status is thrown as an IOException and ends as an error chunk through
            // the catch.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + fetchUrl);
            }
            in = conn.getInputStream();
            long length = conn.getContentLengthLong();
            if (code == HttpURLConnection.HTTP_OK && position > 0) {
                // the server sent the whole resource: skip to the requested position
                long skipped = 0;
                // skip may return less than was asked, so it loops; e.g. position 5000 in a
                // 20000-byte body skips 5000 bytes and leaves a length of 15000.
                while (skipped < position) {
                    long n = in.skip(position - skipped);
                    if (n <= 0) {
                        throw new EOFException("position " + position + " past the end of " + fetchUrl);
                    }
                    skipped += n;
                }
                length = length > 0 ? length - position : length;
            }
            long total = NetUtils.getTotalLength(conn);
            // With no usable length, the known totalLength fills in, e.g. totalLength 10000 at
            // position 4000 gives 6000.
            if (length <= 0 && totalLength > position) {
                length = totalLength - position;
            }
            // When NetUtils gives no positive total, it is derived: position 1000 plus length 9000
            // gives 10000, otherwise totalLength is used.
            if (total <= 0) {
                total = length > 0 ? position + length : totalLength;
            }
            // A length already published from the cached part is kept.
            if (contentLength == -1) {
                setContentLength(Math.max(length, 0));
            }
            if (caching && cache.contentLength <= 0 && total > 0) {
                cache.contentLength = total;
            }

            long downloadStart = System.currentTimeMillis();
            while (!stopRequested) {
                long readStart = System.currentTimeMillis();
                int n = in.read(bytes);
                request.stats.readTime = System.currentTimeMillis() - readStart;
                if (n < 0) {
                    buffer.put(new DataChunk(fetchUrl, position, new EOFException()));
                    for (FetchCallback callback : callbacks) {
                        callback.onComplete();
                    }
                    break;
                }
                request.stats.position = position;
                if (listener != null) {
                    // The listener may change the byte count; the number it returns is what gets
                    // cached, buffered and counted.
                    n = listener.onRead(bytes, n, request);
                }
                if (caching) {
                    cache.write(bytes, position, n);
                }
                DataChunk chunk = new DataChunk(fetchUrl, position);
                chunk.setData(bytes, n);
                buffer.put(chunk);
                position += n;
                request.stats.downloaded += n;
                request.stats.downloadTime = System.currentTimeMillis() - downloadStart;
                if (total > 0) {
                    // Percent of the whole resource reached, computed in long arithmetic; e.g.
                    // position 2500 of a total of 10000 gives 25.
                    int percent = (int) (position * 100 / total);
                    for (FetchCallback callback : callbacks) {
                        callback.onProgress(percent);
                    }
                }
            }
        } catch (Exception e) {
            // After a stop, any exception ends the run without an error chunk or a listener call.
            if (!stopRequested) {
                if (listener != null) {
                    listener.onError(e, request);
                }
                buffer.put(new DataChunk(fetchUrl, position, e));
            }
        } finally {
            // Publishing 0 on every exit wakes getContentLength's waiters even when run failed
            // before connecting.
            if (contentLength == -1) {
                setContentLength(0);
            }
            if (caching) {
                cache.close();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            synchronized (this) {
                // Disconnects only while connection still refers to this run's connection; once
                // DisconnectThread has released it, it is left alone.
                if (conn != null && connection == conn) {
                    conn.disconnect();
                    releaseConnection(this);
                }
            }
        }
    }
}
