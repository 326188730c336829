/*
 * Downloads one URL on its own thread and hands the bytes, in chunks tagged with their start
 * offset, to a CacheEntryQueue. Each run first replays what the local VideoCache already holds
 * from readOffset, then makes an HTTP Range request from that offset and writes new bytes to both
 * the cache and the queue. start() stores a path and offset and posts startTask, which stops and
 * joins any fetcher registered for the same query-stripped URL and this fetcher's own thread,
 * reopens the queue, starts run() and registers itself in UrlCacheManager. For HLS, playlist bytes
 * are collected in an HlsSession and parsed when complete, and segment downloads update the
 * session's progress. close() sets stopped and signals both conditions of the shared lock so a
 * blocked run() can exit.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;
import android.util.Log;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmplaysdk.video.cache.CacheEntryQueue;
import com.ximalaya.ting.android.xmplaysdk.video.cache.VideoCache;
import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoCacheDatabase;
import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoCacheRecord;
import com.ximalaya.ting.android.xmplaysdk.video.util.BackgroundRunner;
import com.ximalaya.ting.android.xmplaysdk.video.util.IoUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkUtils2;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import tv.danmaku.ijk.media.player.VideoLogger;

/**
 * Implements Runnable so the instance itself is the body of the download thread,
 * CacheSwitchListener so enabling the cache wakes a thread parked on the mobile-network check, and
 * Observer because it registers itself with ProxyManager before parking after repeated 403
 * responses.
 */
public class DataFetcher implements ProxyManager.CacheSwitchListener, ProxyManager.Observer, Runnable {
    /**
     * Static join point built once and turned into a JoinPoint at the start of run(), which
     * CallLocationRecorder records.
     */
    private static final JoinPoint.StaticPart runJoinPoint;

    static {
        // AppMethodBeat.i and AppMethodBeat.o calls come in matching pairs with the same id; every
        // early return in this class calls o before it leaves.
        AppMethodBeat.i(41269);
        Factory factory = new Factory("DataFetcher.java", DataFetcher.class);
        runJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmplaysdk.video.DataFetcher", "", "", "", "void"), 151);
        AppMethodBeat.o(41269);
    }

    /**
     * The current download thread. startTask joins it before replacing it, so at most one run() of
     * this fetcher is active once startTask finishes.
     */
    Thread thread;

    /**
     * Total byte length of the resource, -1 until known. It is taken from the cache's recorded
     * total or from Content-Range or Content-Length, and a run is complete when readOffset is
     * positive and equals it.
     */
    long contentLength;
    /**
     * Written by close() on another thread and polled by the read loops and waits, hence volatile.
     */
    volatile boolean stopped;
    /**
     * When true, the end of run() drops the HlsSession and clears this flag instead of parsing a
     * playlist.
     */
    volatile boolean clearRequested;
    /**
     * Bytes delivered in the current run from both cache and network; reset to 0 at the start of
     * each run.
     */
    volatile long totalBytesRead;
    /**
     * Position of the next byte to deliver. It starts at -1, is copied from startOffset by
     * startTask, advances after every chunk and can be moved to the start reported in a
     * Content-Range header.
     */
    long readOffset;
    /**
     * HLS state kept across runs, so later start() calls map paths through it and segment
     * downloads find their playlist.
     */
    HlsSession m3u8Manager;
    /**
     * Values handed from start() to startTask; only the last values given before the task runs are
     * used.
     */
    private long startOffset;
    private String pendingPath;
    private boolean started;
    /**
     * condition is awaited in waitForReader and signalled by onCacheEnabledChanged(true) and
     * close(); waitCondition is awaited after repeated 403s and signalled by wakeWaiters and
     * close(). Both belong to lock.
     */
    Condition condition, waitCondition;
    Lock lock;
    /**
     * Decided per run by the proxy config for the current url; controls every cache read and write
     * in the run.
     */
    private boolean cacheEnabled;
    /**
     * Counts 403 responses seen by this fetcher; once it exceeds 3 the fetcher parks instead of
     * refetching the playlist.
     */
    private int retryCount;
    /**
     * Set when a 403 triggers a playlist refetch; the end of the refetch run then resumes the
     * failed URL or switches to a sub-playlist.
     */
    volatile boolean restarting;
    /**
     * URL and offset of the request that got a 403; resumeFromCache restarts from them.
     */
    private ChunkKey cacheEntry;
    /**
     * Only enabling matters: it wakes a thread waiting in waitForReader so it checks the network
     * rules again. Disabling changes nothing here.
     */
    @Override
    public final void onCacheEnabledChanged(boolean enabled) {
        AppMethodBeat.i(41268);
        if (!enabled) {
            AppMethodBeat.o(41268);
            return;
        }
        this.lock.lock();
        try {
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
            AppMethodBeat.o(41268);
        }
    }

    /**
     * One cache per fetcher; opened for the url at the start of each run that caches and closed in
     * that run's finally block.
     */
    private VideoCache cache;

    /**
     * Receives every data and error chunk; it can be null, and each use checks for that.
     */
    CacheEntryQueue dataSink;
    /**
     * URL actually being fetched by the current thread, copied from pendingPath by startTask just
     * before the thread starts.
     */
    String url;

    /**
     * -1 marks offsets and length as not yet known. Both conditions come from the same lock, so
     * close() can signal either wait while holding it.
     */
    public DataFetcher(CacheEntryQueue dataSink) {
        AppMethodBeat.i(41258);
        this.readOffset = -1;
        this.startOffset = -1;
        this.contentLength = -1;
        this.cache = new VideoCache();
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.waitCondition = this.lock.newCondition();
        this.started = true;
        this.dataSink = dataSink;
        AppMethodBeat.o(41258);
    }

    /**
     * Only records the request and defers the work. Removing an already queued startTask first
     * means quick repeated calls collapse into one restart with the newest path and offset.
     */
    public final void start(String path, long offset) {
        AppMethodBeat.i(41259);
        Logger.log("cf_video", this + "______start path:" + path);
        // When an HLS session exists, the path is first mapped through it before it is stored.
        if (this.m3u8Manager != null) {
            path = this.m3u8Manager.mapUrl(path);
        }
        this.pendingPath = path;
        this.startOffset = offset;
        // The handler can be null, in which case there is nothing queued to remove.
        if (BackgroundRunner.handler != null) {
            BackgroundRunner.handler.removeCallbacks(this.startTask);
        }
        BackgroundRunner.postBackground(this.startTask);
        AppMethodBeat.o(41259);
    }

    /**
     * Releases a fetcher thread parked on waitCondition after repeated 403 responses;
     * resumeFromCache calls this after posting its restart.
     */
    final void wakeWaiters() {
        AppMethodBeat.i(41260);
        this.lock.lock();
        try {
            this.waitCondition.signalAll();
        } finally {
            this.lock.unlock();
            AppMethodBeat.o(41260);
        }
    }

    /**
     * Restart sequence run off the caller's thread. Because it closes and joins the old threads
     * first, a previous run's finally block has finished before url, readOffset and the queue
     * state are overwritten.
     */
    private Runnable startTask = new Runnable() {
        private final JoinPoint.StaticPart runJoinPoint;

        {
            AppMethodBeat.i(41157);
            Factory factory = new Factory("DataFetcher.java", getClass());
            runJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmplaysdk.video.DataFetcher$1", "", "", "", "void"), 72);
            AppMethodBeat.o(41157);
        }

        @Override
        public void run() {
            AppMethodBeat.i(41156);
            JoinPoint proceedingJoinPoint = Factory.makeJP(runJoinPoint, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(proceedingJoinPoint);
                UrlCacheManager urlCacheManager = UrlCacheManager.getInstance();
                String path = DataFetcher.this.pendingPath;
                DataFetcher oldDataFetcher = null;
                if (!TextUtils.isEmpty(path)) {
                    // The key is the URL without its query, so the same resource requested with
                    // different query strings maps to one fetcher.
                    String key = UrlCacheManager.stripQuery(path);
                    if (!TextUtils.isEmpty(key)) {
                        oldDataFetcher = urlCacheManager.cache.get(key);
                    }
                }
                // Another fetcher still fetching the same resource is unregistered, stopped and
                // joined, so two threads never download the same resource at once.
                if (oldDataFetcher != null) {
                    urlCacheManager.cache.remove(UrlCacheManager.stripQuery(path));
                    oldDataFetcher.close();
                    if (oldDataFetcher.thread != null && oldDataFetcher.thread.isAlive()) {
                        try {
                            oldDataFetcher.thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This fetcher's own previous run is stopped the same way. close() also resets the
                // queue and removes the listener and observer, which the next steps restore.
                DataFetcher.this.close();
                if (DataFetcher.this.thread != null && DataFetcher.this.thread.isAlive()) {
                    try {
                        DataFetcher.this.thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ProxyManager.Holder.instance.addCacheSwitchListener(DataFetcher.this);
                // Cleared only after the join; clearing it earlier could let the old thread keep
                // looping.
                DataFetcher.this.stopped = false;
                if (DataFetcher.this.dataSink != null) {
                    CacheEntryQueue cacheEntryQueue = DataFetcher.this.dataSink;
                    // Reopens the queue under its own lock after close() reset it: closed goes
                    // back to false and inUse is cleared so the reader accepts chunks for the new
                    // run.
                    cacheEntryQueue.lock.lock();
                    try {
                        Logger.log("cf_video", "open________对象：" + cacheEntryQueue + "________" + Log.getStackTraceString(new Throwable()));
                        cacheEntryQueue.closed = false;
                        cacheEntryQueue.inUse = null;
                    } finally {
                        cacheEntryQueue.lock.unlock();
                    }
                }
                // Pending values are copied into the fields run() reads before Thread.start, so
                // the new thread sees them.
                DataFetcher.this.readOffset = DataFetcher.this.startOffset;
                DataFetcher.this.url = DataFetcher.this.pendingPath;
                DataFetcher.this.thread = new Thread(DataFetcher.this, "Video DataFetcher");
                DataFetcher.this.thread.start();
                // Registered under the query-stripped key so a later start for the same resource
                // finds and stops this fetcher.
                UrlCacheManager urlCacheManager2 = UrlCacheManager.getInstance();
                String path2 = DataFetcher.this.url;
                DataFetcher dataFetcher = DataFetcher.this;
                if (!TextUtils.isEmpty(path2)) {
                    String stripQuery = UrlCacheManager.stripQuery(path2);
                    if (!TextUtils.isEmpty(stripQuery)) {
                        urlCacheManager2.cache.put(stripQuery, dataFetcher);
                    }
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(41156);
            }
        }
    };

    /**
     * Body of the download thread. It prepares HLS state according to the URL, replays cached
     * bytes, then loops over network connections until the end of the resource, a stop, an error
     * or a 403 restart. The finally block handles playlist completion.
     */
    @Override
    public void run() {
        AppMethodBeat.i(41261);
        JoinPoint proceedingJoinPoint = Factory.makeJP(DataFetcher.runJoinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(proceedingJoinPoint);

            // Blocks first if the fetcher is paused.
            waitWhilePaused();
            try {
                // The checks are plain substring tests in this order, so a URL containing both
                // ".m3u8" and ".ts" is handled as a playlist.
                if (this.url.contains(".m3u8")) {
                    if (this.m3u8Manager == null) {
                        this.m3u8Manager = new HlsSession();
                    }

                    HlsSession session = this.m3u8Manager;
                    String str = this.url;
                    // State 1 means playlist bytes are being collected. A new StreamBuffer is made
                    // only when the session was not already in that state, and the URL is kept as
                    // the session's source.
                    if (session.state != 1) {
                        session.buffer = session.new StreamBuffer();
                        session.sourceUrl = str;
                    }
                    session.state = 1;
                    HlsSession.StreamBuffer buffer = session.buffer;
                    // Any previous playlist text is dropped so appendData collects this download
                    // from its first byte.
                    buffer.data = null;
                    // If playlists were parsed earlier, the buffer is tied to the Playlist object
                    // with this URL, so a sub-playlist download is matched to its entry.
                    if (session.playlists != null) {
                        Iterator<HlsSession.Playlist> it = session.playlists.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }

                            HlsSession.Playlist playlist = it.next();
                            if (playlist.url.equals(str)) {
                                buffer.playlist = playlist;
                                break;
                            }
                        }
                    }
                } else if (this.url.contains(".ts")) {
                    // Without a session the segment is still downloaded as plain bytes; only
                    // progress tracking is skipped.
                    if (this.m3u8Manager == null) {
                        VideoLogger.e("DataFetcher", "url contains .ts, but mM3u8Manager is null:____" + this.url);
                    } else {
                        HlsSession session2 = this.m3u8Manager;
                        String str2 = this.url;
                        // State 2 means a segment download. startTime is used here as the
                        // segment's byte length and is set later from contentLength; resetting it
                        // to 0 stops progress updates until that length is known.
                        if (session2.buffer != null) {
                            session2.state = 2;
                            session2.startTime = 0;
                            // Works out currentSegment and progress; leaving the block early
                            // leaves currentSegment null or as set just before.
                            locate:
                            {
                                // 优先判断是否为当前分片的下一个分片
                                if (session2.currentSegment != null && session2.currentSegment.playlist != null) {
                                    ArrayList<HlsSession.Segment> arrayList = session2.currentSegment.playlist.segments;
                                    // Fast path for sequential playback: with the current index at
                                    // 4 of 10 segments, only segment 5's URL is compared. On a
                                    // match, progress is kept and keeps growing as bytes arrive.
                                    if (session2.currentSegment.index < arrayList.size() - 1) {
                                        HlsSession.Segment segment = session2.currentSegment.playlist.getSegment(session2.currentSegment.index + 1);
                                        // A missing next segment clears currentSegment without
                                        // touching progress.
                                        if (segment == null) {
                                            session2.currentSegment = null;
                                            break locate;
                                        }
                                        if (segment.url.equals(str2)) {
                                            session2.currentSegment = segment;
                                            break locate;
                                        }
                                    }
                                }
                                // Slow path after a seek: progress restarts at 0 and every segment
                                // of every playlist is searched for this URL, stopping at the
                                // first match.
                                session2.currentSegment = null;
                                session2.progress = 0.0d;
                                HlsSession.Segment segment2 = null;
                                if (session2.playlists != null) {
                                    search:
                                    for (HlsSession.Playlist playlist2 : session2.playlists) {
                                        for (HlsSession.Segment candidate : playlist2.segments) {
                                            if (candidate.url.equals(str2)) {
                                                segment2 = candidate;
                                                break search;
                                            }
                                        }
                                    }
                                }
                                if (segment2 == null || segment2.playlist == null) {
                                    break locate;
                                }
                                // 累加从该分片起已缓存部分的进度
                                int index = segment2.index;
                                // From the found segment onward, each segment adds the share of
                                // its duration that is on disk, and only a fully cached segment
                                // lets the loop go on. A 10-second segment with record size 1000
                                // and 400 cached bytes adds 4.0 and ends the loop.
                                while (index < segment2.playlist.segments.size()) {
                                    HlsSession.Segment cached = segment2.playlist.getSegment(index);
                                    if (cached == null) {
                                        break locate;
                                    }
                                    // Cache records are looked up by the URL without its query
                                    // string.
                                    VideoCacheRecord record = VideoCacheDatabase.InstanceHolder.getInstance().findByUrl(VideoUtils.stripQuery(cached.url));
                                    if (record == null) {
                                        break;
                                    }
                                    File dir = new File(ProxyManager.Holder.instance.getCacheDir(), record.cacheDir);
                                    if (!dir.exists()) {
                                        break;
                                    }
                                    File[] files = dir.listFiles();
                                    if (files == null) {
                                        break;
                                    }
                                    long cachedBytes = 0;
                                    // Cached size is the sum of the lengths of all files in the
                                    // record's directory.
                                    for (File file : files) {
                                        cachedBytes += file.length();
                                    }
                                    if (record.size > 0) {
                                        session2.progress += (double) cachedBytes * cached.duration / (double) record.size;
                                    }
                                    if (cachedBytes != record.size) {
                                        break;
                                    }
                                    index++;
                                }
                                // Every segment before the found one adds its full duration. For
                                // index 3 with three earlier 6-second segments that adds 18.0.
                                for (int i3 = 0; i3 < segment2.index; i3++) {
                                    HlsSession.Segment segment3 = segment2.playlist.getSegment(i3);
                                    if (segment3 == null) {
                                        break locate;
                                    }
                                    session2.progress += segment3.duration;
                                }
                                // Reached only when neither loop met a missing segment.
                                session2.currentSegment = segment2;
                            }
                        }
                    }
                } else {
                    // A URL that is neither playlist nor segment drops the session, so later
                    // start() calls stop mapping paths.
                    this.m3u8Manager = null;
                }

                this.totalBytesRead = 0;
                // When caching, the cache's recorded total becomes contentLength, and for HLS also
                // the byte length used in progress updates.
                this.cacheEnabled = ProxyManager.Holder.instance.config.shouldCache(this.url);
                if (this.cacheEnabled) {
                    this.cache.open(this.url);
                    this.contentLength = this.cache.totalLength;
                    if (this.m3u8Manager != null) {
                        this.m3u8Manager.startTime = this.contentLength;
                    }
                }
                // Cached bytes from readOffset are delivered before any request. If they reach the
                // end, for example contentLength 5000 fully cached so readOffset becomes 5000, no
                // connection is made. The readOffset > 0 test also keeps an unknown length of -1
                // from matching.
                drainCache();
                if (this.readOffset > 0 && this.readOffset == this.contentLength) {
                    return;
                }
                // Retry state for transient network errors. The limit is checked before the
                // increment, so ten retries are made and the eleventh such failure is reported;
                // two failures less than a second apart cause a one-second sleep.
                long retryAttempts = 0;
                long lastFailureTime = 0;
                while (!this.stopped) {
                    HttpURLConnection httpURLConnection = null;
                    InputStream inputStream = null;
                    try {
                        // Each pair holds a URL to connect to and an optional Host value. With no
                        // DNS data, the plain URL with no host is used.
                        String[][] domainIpPairs = DnsCache.getInstance().getDomainIpPairs(this.url);
                        if (domainIpPairs == null || domainIpPairs.length == 0) {
                            domainIpPairs = new String[][]{{this.url, null}};
                        }
                        httpURLConnection = openConnection3(domainIpPairs);
                        // Null comes after a 403 whose handling has scheduled a playlist refetch,
                        // so this run just ends and its finally block runs.
                        if (httpURLConnection == null) {
                            return;
                        }

                        inputStream = httpURLConnection.getInputStream();
                        while (!this.stopped) {
                            // May block while on a mobile network without permission; a stop
                            // during that wait ends the run.
                            waitForReader();
                            if (this.stopped) {
                                return;
                            }
                            long startTime = System.currentTimeMillis();
                            // A new 204800-byte (200 KiB) array is used for every read.
                            byte[] buffer = new byte[204800];
                            int read = inputStream.read(buffer, 0, 204800);
                            if (read == -1) {
                                return;
                            }
                            // Speed is measured in windows of at least 800 ms of read time. 400000
                            // bytes in 800 ms gives 500 bytes per millisecond, and then both
                            // counters restart.
                            long elapsedMs = System.currentTimeMillis() - startTime;
                            this.intervalBytes += (long) read;
                            this.elapsedMillis += elapsedMs;
                            if (this.elapsedMillis >= 800) {
                                this.speed = ((double) this.intervalBytes) / ((double) this.elapsedMillis);
                                this.elapsedMillis = 0;
                                this.intervalBytes = 0;
                            }

                            // Playlist bytes are appended to the session. For a segment with a
                            // known byte length, progress grows in proportion: reading 204800
                            // bytes of a 1000000-byte, 10-second segment adds about 2.05 seconds.
                            if (!(this.m3u8Manager == null || this.m3u8Manager.state != 1)) {
                                this.m3u8Manager.appendData(buffer, read);
                            } else if (!(this.m3u8Manager == null || this.m3u8Manager.state != 2 || this.m3u8Manager.currentSegment == null || this.m3u8Manager.startTime <= 0)) {
                                HlsSession session3 = this.m3u8Manager;
                                session3.progress += (((double) read) * session3.currentSegment.duration) / ((double) session3.startTime);
                            }

                            this.totalBytesRead += (long) read;
                            if (this.cacheEnabled) {
                                // Written at readOffset before it advances, so cache and queue
                                // both use the chunk's start position.
                                this.cache.write(buffer, this.readOffset, read);
                            }

                            if (this.dataSink != null) {
                                // Each chunk carries the URL and the offset of its first byte.
                                CacheChunk cacheChunk = new CacheChunk(this.url, this.readOffset);
                                cacheChunk.setData(buffer, read);
                                this.dataSink.release(cacheChunk);
                            }

                            this.readOffset += (long) read;
                            // The cache may already hold the bytes that follow, for example from
                            // an earlier run. If they were delivered, the open stream is behind
                            // readOffset, so the loop either finishes at the end of the resource
                            // or breaks to reconnect with a new Range.
                            if (drainCache()) {
                                if (this.readOffset > 0 && this.readOffset == this.contentLength) {
                                    return;
                                }
                                // 从缓存之后的位置重新请求
                                break;
                            }
                        }
                    } catch (SocketException | SocketTimeoutException | SSLException | UnknownHostException e) {
                        // Transient network failures retry with a fresh connection. When the limit
                        // is reached, the error is delivered to the queue as a chunk and the run
                        // ends.
                        if (retryAttempts == 10) {
                            if (this.dataSink != null) {
                                CacheChunk cacheChunk = new CacheChunk(e);
                                this.dataSink.release(cacheChunk);
                            }
                            return;
                        }
                        long now = System.currentTimeMillis();
                        if (now - lastFailureTime < 1000) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                        lastFailureTime = now;
                        retryAttempts++;
                    } catch (IOException e) {
                        // Any other IOException is reported to the queue once and ends the run
                        // without a retry.
                        if (this.dataSink != null) {
                            CacheChunk cacheChunk = new CacheChunk(e);
                            this.dataSink.release(cacheChunk);
                        }
                        return;
                    } finally {
                        // Each connection and stream is released before the next attempt,
                        // including after the break that reconnects past cached data.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        IoUtils.closeQuietly(inputStream);
                    }
                }
            } finally {
                // Unregisters the URL and closes the cache on every exit from the run, including
                // early returns.
                UrlCacheManager.getInstance().removeCache(this.url);
                if (this.cacheEnabled) {
                    this.cache.close();
                }

                // A requested clear wins over playlist completion.
                if (this.clearRequested) {
                    this.m3u8Manager = null;
                    this.clearRequested = false;
                } else if (this.m3u8Manager != null && this.readOffset > 0 && this.readOffset == this.contentLength) {
                    this.m3u8Manager.parseBuffer();
                    // 播放列表下载完成后切换到第一个子播放列表，返回时不再抛出异常
                    if (this.restarting && !this.stopped && this.m3u8Manager.playlists != null && this.m3u8Manager.playlists.size() > 0) {
                        for (final HlsSession.Playlist playlist4 : this.m3u8Manager.playlists) {
                            if (playlist4.segments.size() == 0) {
                                if (playlist4.url.equals(this.cacheEntry.url)) {
                                    resumeFromCache();
                                    return;
                                }
                                BackgroundRunner.postBackground(new Runnable() {
                                    private final JoinPoint.StaticPart runJoinPoint;

                                    {
                                        AppMethodBeat.i(41057);
                                        Factory factory = new Factory("DataFetcher.java", getClass());
                                        runJoinPoint = factory.makeSJP("method-execution",
                                                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmplaysdk.video.DataFetcher$2", "", "", "", "void"), 287);
                                        AppMethodBeat.o(41057);
                                    }

                                    @Override
                                    public void run() {
                                        AppMethodBeat.i(41056);
                                        JoinPoint proceedingJoinPoint = Factory.makeJP(runJoinPoint, this, this);
                                        try {
                                            CallLocationRecorder.getInstance();
                                            CallLocationRecorder.recordCallSite(proceedingJoinPoint);
                                            DataFetcher.this.start(playlist4.url, 0);
                                        } finally {
                                            CallLocationRecorder.getInstance();
                                            AppMethodBeat.o(41056);
                                        }
                                    }

                                });
                                return;
                            }
                        }
                        resumeFromCache();
                        return;
                    }
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(41261);
        }
    }

    /**
     * Ends the refetch cycle. It clears restarting and the session's refreshing flag, posts a
     * restart at the recorded URL and offset (the 403 handling sets that offset to 0), then wakes
     * any thread parked on waitCondition.
     */
    private void resumeFromCache() {
        AppMethodBeat.i(41262);
        this.restarting = false;
        this.m3u8Manager.refreshing = false;
        BackgroundRunner.postBackground(new Runnable() {
            private final JoinPoint.StaticPart runJoinPoint;

            {
                AppMethodBeat.i(41055);
                Factory factory = new Factory("DataFetcher.java", getClass());
                runJoinPoint = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmplaysdk.video.DataFetcher$3", "", "", "", "void"), 308);
                AppMethodBeat.o(41055);
            }

            @Override
            public void run() {
                AppMethodBeat.i(41054);
                JoinPoint proceedingJoinPoint = Factory.makeJP(runJoinPoint, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(proceedingJoinPoint);
                    DataFetcher.this.start(DataFetcher.this.cacheEntry.url, DataFetcher.this.cacheEntry.offset);
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(41054);
                }
            }

        });
        this.wakeWaiters();
        AppMethodBeat.o(41262);
    }

    /**
     * A one-byte array used only as the monitor for pause waits.
     */
    private Object pauseLock = new byte[1];
    private volatile boolean paused;
    /**
     * Loops while paused is true and waits on pauseLock with no timeout, so it resumes only after
     * a notify on that monitor; an interrupt is printed and the flag checked again.
     */
    private void waitWhilePaused() {
        AppMethodBeat.i(41263);
        while (this.paused) {
            synchronized (pauseLock) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        AppMethodBeat.o(41263);
    }

    /**
     * Returns at once when mobile data is allowed or the device is not on a mobile network.
     * Otherwise it waits until the queue is empty or closed, asks ProxyManager for network
     * permission and awaits condition. It then checks everything again, and returns early when
     * stopped.
     */
    private void waitForReader() {
        AppMethodBeat.i(41264);
        while (true) {
            if (ProxyManager.Holder.instance.mobileAllowed)
                break;
            if (!NetworkUtils2.isMobileNetwork()) {
                break;
            }

            if (this.dataSink != null) {
                CacheEntryQueue cacheEntryQueue = this.dataSink;
                cacheEntryQueue.lock.lock();
                try {
                    // Waits on the queue's drained condition while it is open and still holds
                    // entries, so the reader can use buffered data before the fetcher parks.
                    while (!cacheEntryQueue.closed) {
                        if (cacheEntryQueue.entries.size() <= 0) {
                            break;
                        }

                        try {
                            cacheEntryQueue.drained.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    cacheEntryQueue.lock.unlock();
                }
            }

            if (this.stopped) {
                AppMethodBeat.o(41264);
                return;
            }

            ProxyManager.Holder.instance.notifyNetworkAllowed();
            this.lock.lock();
            try {
                // Woken by onCacheEnabledChanged(true) or close().
                this.condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.lock.unlock();
            }

            if (this.stopped) {
                AppMethodBeat.o(41264);
                return;
            }

        }
        AppMethodBeat.o(41264);
    }

    /**
     * Bytes and milliseconds of the current speed window; both are reset after each window of 800
     * ms or more.
     */
    private long intervalBytes;// 实际字节流大小
    private long elapsedMillis;// 下载耗时

    /**
     * Bytes per millisecond from the last complete window; volatile because other threads read it.
     */
    volatile double speed;

    /**
     * Delivers cached bytes starting at readOffset until the cache returns 0 or the fetcher stops,
     * and returns true if any chunk was delivered. Playlist bytes are appended to the session too,
     * but segment progress is not updated here.
     */
    private boolean drainCache() {
        AppMethodBeat.i(41265);
        boolean drained = false;
        if (!this.cacheEnabled) {
            AppMethodBeat.o(41265);
            return false;
        }

        // Zero means nothing is cached at readOffset. Otherwise the amount is added to
        // totalBytesRead up front, before the reads.
        long availableFrom = this.cache.availableFrom(this.readOffset);
        if (availableFrom == 0) {
            AppMethodBeat.o(41265);
            return false;
        }
        this.totalBytesRead += availableFrom;
        while (!this.stopped) {
            byte[] buffer = new byte[204800];
            int read = this.cache.read(buffer, this.readOffset);
            if (read == 0) {
                AppMethodBeat.o(41265);
                return drained;
            }

            if (this.m3u8Manager != null && this.m3u8Manager.state == 1) {
                this.m3u8Manager.appendData(buffer, read);
            }

            if (this.dataSink != null) {
                CacheChunk cacheChunk = new CacheChunk(this.url, this.readOffset);
                cacheChunk.setData(buffer, read);
                this.dataSink.release(cacheChunk);
            }

            this.readOffset += (long) read;
            drained = true;
        }

        AppMethodBeat.o(41265);
        return drained;
    }

    /**
     * Tries each pair in order. It returns the first connection with status 200 to 399, returns
     * null after scheduling a 403 playlist refetch, and rethrows an IOException from the last
     * pair. After other failures it moves to the next pair.
     */
    private HttpURLConnection openConnection3(String[][] array) throws IOException {
        AppMethodBeat.i(41266);
        if (array == null || array.length == 0) {
            AppMethodBeat.o(41266);
            return null;
        }
        int length = array.length;
        HttpURLConnection httpURLConnection = null;
        int i = 0;
        while (i < array.length) {
            try {
                // With a custom factory, only the Range header is added here; timeouts and other
                // headers are left to the factory.
                ConnectionFactory connectionFactory = VideoProxy.getConnectionFactory();
                if (connectionFactory == null) {
                    httpURLConnection = (HttpURLConnection) new URL(array[i][0]).openConnection();
                    httpURLConnection.setConnectTimeout(20000);
                    httpURLConnection.setReadTimeout(20000);
                    httpURLConnection.setUseCaches(true);
                    // When the pair has a second value, it is sent as the Host header and the
                    // request is tagged "ip"; otherwise it is tagged "domain".
                    if (array[i][1] != null) {
                        httpURLConnection.setRequestProperty("Host", array[i][1]);
                        httpURLConnection.setRequestProperty("httpdnsType", "ip");
                    } else {
                        httpURLConnection.setRequestProperty("httpdnsType", "domain");
                    }
                    httpURLConnection.setRequestProperty("User-Agent", VideoProxy.appKey);
                    // Asks for everything from readOffset to the end, for example "bytes=1048576-"
                    // when readOffset is 1048576.
                    httpURLConnection.setRequestProperty("RANGE", "bytes=" + this.readOffset + "-");
                } else {
                    String str = array[i][0];
                    final int tempIndex = i;
                    httpURLConnection = connectionFactory.openConnection(str);
                    httpURLConnection.setRequestProperty("RANGE", "bytes=" + this.readOffset + "-");
                }

                int responseCode = httpURLConnection.getResponseCode();
                // A 403 marks the current URL for resuming at offset 0, zeroes the cache's known
                // length and releases the session. Past three 403s, or with no playlist source to
                // refetch, the thread parks until wakeWaiters or close() and then aborts.
                // Otherwise it resets readOffset to 0, which keeps the ending run's finally block
                // from treating the download as complete, and posts a refetch of the playlist
                // source.
                if (responseCode == 403) {
                    if (this.cacheEntry == null) {
                        this.cacheEntry = new ChunkKey();
                    }
                    this.cacheEntry.offset = 0;
                    this.cacheEntry.url = this.url;
                    Logger.log("cf_video", "cleanCacheM3u8:__" + this.url);
                    if (this.cacheEnabled) {
                        this.cache.totalLength = 0;
                    }
                    if (this.m3u8Manager != null) {
                        this.m3u8Manager.release();
                    }
                    retryCount++;
                    if (retryCount > 3 || this.m3u8Manager == null || TextUtils.isEmpty(this.m3u8Manager.sourceUrl)) {
                        this.lock.lock();
                        try {
                            ProxyManager.Holder.instance.addObserver(this);
                            ProxyManager.Holder.instance.clearPending();
                            this.waitCondition.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.unlock();
                        }

                        throw new CacheAbortException();
                    }
                    // 重新拉取播放列表
                    this.restarting = true;
                    this.readOffset = 0;
                    BackgroundRunner.postBackground(new Runnable() {
                        private final JoinPoint.StaticPart runJoinPoint;

                        {
                            AppMethodBeat.i(41104);
                            Factory factory = new Factory("DataFetcher.java", getClass());
                            runJoinPoint = factory.makeSJP("method-execution",
                                    factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmplaysdk.video.DataFetcher$5", "", "", "", "void"), 459);
                            AppMethodBeat.o(41104);
                        }

                        @Override
                        public void run() {
                            AppMethodBeat.i(41103);
                            JoinPoint proceedingJoinPoint = Factory.makeJP(runJoinPoint, this, this);

                            try {
                                CallLocationRecorder.getInstance();
                                CallLocationRecorder.recordCallSite(proceedingJoinPoint);
                                // The session is read when the task runs and can be null by then.
                                if (null != m3u8Manager)
                                    start(m3u8Manager.sourceUrl, 0);
                            } finally {
                                CallLocationRecorder.getInstance();
                                AppMethodBeat.o(41103);
                            }
                        }

                    });
                    AppMethodBeat.o(41266);
                    return null;
                }
                // Status codes outside 200 to 399 move on to the next pair. If this was the last
                // pair, the loop ends and this connection is returned by the final return.
                if (responseCode < 200 || responseCode >= 400) {
                    i++;
                    continue;
                }
                // For "bytes 1000-4999/5000" the total is 5000. "/5000" is removed, the text
                // before the space is dropped to leave "1000-4999", and readOffset becomes 1000,
                // so the offset follows what the server actually sends.
                String headerField = httpURLConnection.getHeaderField("Content-Range");
                if (headerField != null) {
                    int lastIndexOf = headerField.lastIndexOf('/');
                    this.contentLength = Long.parseLong(headerField.substring(lastIndexOf + 1));
                    if (this.m3u8Manager != null) {
                        this.m3u8Manager.startTime = this.contentLength;
                    }
                    if (this.cacheEnabled) {
                        this.cache.totalLength = this.contentLength;
                    }
                    headerField = headerField.substring(0, lastIndexOf);
                    lastIndexOf = headerField.indexOf(' ');
                    if (lastIndexOf >= 0) {
                        headerField = headerField.substring(lastIndexOf + 1);
                    }
                    lastIndexOf = headerField.indexOf('-');
                    // A positive index requires a non-empty start value before the dash; a value
                    // that does not parse leaves readOffset unchanged.
                    if (lastIndexOf > 0) {
                        try {
                            this.readOffset = Long.parseLong(headerField.substring(0, lastIndexOf));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (this.readOffset == 0) {
                    // Without Content-Range, Content-Length is taken as the total only when the
                    // request started at 0; otherwise contentLength stays as it was.
                    String lengthField = httpURLConnection.getHeaderField("Content-Length");
                    if (lengthField != null) {
                        this.contentLength = Long.parseLong(lengthField);
                        if (this.m3u8Manager != null) {
                            this.m3u8Manager.startTime = this.contentLength;
                        }
                        if (this.cacheEnabled) {
                            this.cache.totalLength = this.contentLength;
                        }
                    }
                }
            } catch (CacheAbortException abort) {
                // Rethrown by its own catch so it skips the DNS refresh and retry of the generic
                // handler.
                AppMethodBeat.o(41266);
                throw abort;
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure refreshes the DNS entry for this pair's host. An IOException
                // on the last pair is rethrown so run() can retry or report it.
                DnsCache.getInstance().updateHostIp(array[i][1], this.url);
                if (i == length - 1 && (e instanceof IOException)) {
                    AppMethodBeat.o(41266);
                    throw (IOException) e;
                }

                // After a non-IO failure on the last pair the loop ends and the last assigned
                // connection, which may be null, is returned.
                i++;
                continue;
            }
            AppMethodBeat.o(41266);
            return httpURLConnection;
        }

        // Reached only when no pair gave a 200 to 399 status and the last pair did not throw an
        // IOException.
        AppMethodBeat.o(41266);
        return httpURLConnection;
    }
    /**
     * Marks the fetcher stopped and wakes a thread in waitForReader or one blocked after repeated
     * 403s. It does not wait for the
     * thread to end, so callers join it.
     */
    public final void close() {
        AppMethodBeat.i(41267);
        // startTask registers the listener again on the next start.
        ProxyManager.Holder.instance.removeCacheSwitchListener(this);
        ProxyManager.Holder.instance.removeObserver(this);
        if (this.dataSink != null) {
            Logger.log("cf_video", "close+++++++++++对象：" + this + "\n" + this.dataSink + "________" + Log.getStackTraceString(new Throwable()));
            this.dataSink.reset();
        }
        // Set before the signals so a thread woken from either await sees the stop when it checks
        // the flag.
        this.stopped = true;
        this.lock.lock();
        try {
            this.condition.signalAll();
            this.waitCondition.signalAll();
        } finally {
            this.lock.unlock();
            AppMethodBeat.o(41267);
        }
    }

}
