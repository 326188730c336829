/*
 * Serves the player's positioned reads from chunks that a DataFetcher downloads into a shared
 * CacheEntryQueue. readAt restarts the fetcher whenever the requested position differs from where
 * the previous read ended, waits for an HLS restart to finish if needed, then copies bytes from
 * the chunk the queue hands back and advances its own position. getSize copies the fetcher's
 * content length into a field that readAt uses to report end of stream. release stops and closes
 * the fetcher, drops its UrlCacheManager entry and wakes every thread waiting on the fetcher's
 * conditions.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.cache.CacheEntryQueue;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * The interface for streaming media sources to the library.
 */
@SuppressWarnings("WeakerAccess")
public final class CacheDataSource implements ProxyManager.Observer, IMediaDataSource {
    private String uri;
    public final DataFetcher session;
    private boolean released;
    private final CacheEntryQueue store = new CacheEntryQueue();
    private String openUrl;
    private String resolvedUrl;
    /**
     * -1 never equals a real position, so the first readAt always starts the fetcher.
     */
    private long readPosition = -1;
    /**
     * Stays -1 until getSize copies the fetcher's value in; while it is -1, readAt skips the
     * end-of-stream check.
     */
    private long contentLength = -1;

    public CacheDataSource(String uri) {
        AppMethodBeat.i(41046);
        // The fetcher and readAt share store: the fetcher puts chunks into it and readAt acquires
        // them.
        this.session = new DataFetcher(store);
        this.uri = uri;
        ProxyManager.Holder.instance.addObserver(this);
        AppMethodBeat.o(41046);
    }

    @Override
    public final void open(String url, String resolvedUrl) throws IOException {
        this.openUrl = url;
        this.resolvedUrl = url;
        // Resetting both sentinels makes the next readAt restart fetching and skip the end check
        // until getSize runs again.
        readPosition = -1;
        contentLength = -1;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int buffer_size) throws IOException {
        AppMethodBeat.i(41047);
        // Return codes: -3 after release, -1 at or past a known end, 0 when no chunk is available
        // yet, and -2 when the chunk carries a CacheAbortException; any other chunk error is
        // thrown.
        if (released) {
            AppMethodBeat.o(41047);
            return -3;
        }
        if (contentLength > 0 && position >= contentLength) {
            AppMethodBeat.o(41047);
            return -1;
        }

        int bytes_to_read, bytes_in_cache, offset_for_copying;
        CacheChunk chunk;

        // A sequential read arrives at exactly the readPosition left by the previous call, so only
        // seeks restart the fetcher. For example, reading 4096 bytes at 0 leaves readPosition at
        // 4096: a next call at 4096 continues, while a call at 90000 restarts.
        if (readPosition != position) {
            resolvedUrl = openUrl;
            readPosition = position;
            session.start(resolvedUrl, readPosition);
        }

        // stall until restarted session is ready
        if (session.m3u8Manager != null) {
            session.lock.lock();
            try {
                // Only HLS sessions wait here. The loop also exits once released, and release
                // signals waitCondition so a blocked reader wakes.
                while (session.restarting && !released) {
                    session.waitCondition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                session.lock.unlock();
            }
        }
        session.restarting = false;

        chunk = store.acquire(openUrl, readPosition);
        if (chunk == null) {//chunk表示缓冲数据
            AppMethodBeat.o(41047);
            return 0;
        } else if (chunk.error != null) {
            if (chunk.error instanceof CacheAbortException) {
                AppMethodBeat.o(41047);
                return -2;
            }
            IOException error = chunk.error;
            AppMethodBeat.o(41047);
            throw error;
        }

        // The copy assumes the acquired chunk covers readPosition. For example, a chunk at offset
        // 1000 with 500 bytes and a readPosition of 1200 give an offset of 200 and 300 bytes in
        // cache; with a 4096-byte buffer, 300 bytes are copied.
        offset_for_copying = (int) (readPosition - chunk.offset);
        bytes_in_cache = chunk.data.length - offset_for_copying;
        bytes_to_read = Math.min(bytes_in_cache, buffer_size);

        System.arraycopy(chunk.data, offset_for_copying, buffer, 0, bytes_to_read);
        readPosition += bytes_to_read;

        AppMethodBeat.o(41047);
        return bytes_to_read;
    }

    @Override
    public final long getSize() {
        contentLength = session.contentLength;
        return contentLength;
    }

    @Override
    public final void close() throws IOException {
        AppMethodBeat.i(41048);
        ProxyManager.Holder.instance.removeObserver(this);
        AppMethodBeat.o(41048);

    }

    @Override
    public final void release() {
        AppMethodBeat.i(41049);
        // Set before the signals below, so waiters that wake see released and leave their loops.
        this.released = true;
        ProxyManager.Holder.instance.removeCacheSwitchListener(session);
        ProxyManager.Holder.instance.removeObserver(session);
        session.stopped = true;
        if (session.thread != null) {
            session.thread.interrupt();
        }
        session.close();
        UrlCacheManager.getInstance().removeCache(session.url);
        // wake up anything still waiting on the session
        session.lock.lock();
        try {
            session.condition.signalAll();
            session.waitCondition.signalAll();
        } finally {
            session.lock.unlock();
        }
        ProxyManager.Holder.instance.removeObserver(this);
        AppMethodBeat.o(41049);
    }

    @Override
    public final String getUri() {
        return uri;
    }

    @Override
    public final int getBufferPercentage() {
        DataFetcher session = this.session;
        if (session.m3u8Manager != null) {//m3u8类型
            HlsSession s = session.m3u8Manager;
            if (s.currentSegment == null || s.currentSegment.playlist == null)
                return 0;
            if (s.currentSegment.playlist.totalDuration <= 0)
                return 0;
            // For example, progress 30 against a total duration of 120 gives 25.
            return (int) ((s.progress * 100.0) / s.currentSegment.playlist.totalDuration);
        } else {
            if (session.contentLength <= 0)
                return 0;
            // Adds the fetch start offset to the bytes read so far. For example, a 2 MB start plus
            // 3 MB read of a 10 MB length gives 50.
            return (int) ((session.readOffset + session.totalBytesRead) * 100L / session.contentLength);
        }
    }

    @Override
    public final double getNetSpeed() {
        double currentSpeed = this.session.speed;
        // Reading resets the value, so a later call returns 0 unless the fetcher has updated speed
        // in between.
        this.session.speed = 0;
        return currentSpeed;
    }


}
