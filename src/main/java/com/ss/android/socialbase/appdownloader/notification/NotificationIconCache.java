/*
 * Keeps up to eight downloaded notification icons in memory, keyed by an int id. loadIcon fetches
 * the image on the download executor. It first reads only the image bounds, picks a subsampling
 * factor from the platform icon size, then decodes the image and stores the bitmap. getBitmap
 * reads the same map later and yields null until that load has finished. The one shared instance
 * is created lazily with double-checked locking on a volatile field, and calculateInSampleSize is
 * the pure sizing step used between the two decode passes.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.DisplayUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadExecutors;
import com.ss.android.socialbase.downloader.ipc.NetworkTypeChecker;
import com.ss.android.socialbase.downloader.network.DownloadResponse;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationIconCache {
    /**
     * Volatile, so a thread that sees a non-null value also sees the fully constructed cache.
     */
    private static volatile NotificationIconCache instance = null;
    /**
     * Upper bound on cached icons; the map's initial capacity is half of it, 4.
     */
    private static int cacheSize = 8;

    public static NotificationIconCache getInstance() {
        AppMethodBeat.i(21499);
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (NotificationIconCache.class) {
                if (instance == null) {
                    instance = new NotificationIconCache();
                }
            }
        }
        NotificationIconCache notificationIconCache = instance;
        AppMethodBeat.o(21499);
        return notificationIconCache;
    }

    private NotificationIconCache() {
        AppMethodBeat.i(21500);
        this.bitmapCache = null;
        this.bitmapCache = new BitmapLruCache<>(cacheSize, cacheSize / 2);
        AppMethodBeat.o(21500);
    }

    public final Bitmap getBitmap(int id) {
        AppMethodBeat.i(21501);
        // Returns null for an id that was never loaded, was evicted, or is still downloading; a
        // hit moves the id to most recently used.
        Bitmap bitmap = this.bitmapCache.get(id);
        AppMethodBeat.o(21501);
        return bitmap;
    }

    private BitmapLruCache<Integer, Bitmap> bitmapCache;

    public final void loadIcon(final int id, final String url) {
        AppMethodBeat.i(21502);
        // A null or empty url schedules nothing, and any bitmap already cached for the id stays.
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(21502);
            return;
        }
        // Download and decode run off the caller's thread, so loadIcon returns at once.
        DownloadExecutors.getExecutor().submit(new Runnable() {
            // join point metadata reported to the CPU monitor
            private final JoinPoint.StaticPart staticPart;

            {
                AppMethodBeat.i(26827);
                // Builds, once per runnable, the AspectJ static join point describing run, which
                // every run call reuses when recording its call location.
                Factory factory = new Factory("NotificationIconCache.java", getClass());
                staticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "run", "com.ss.android.socialbase.appdownloader.e.c$1", "", "", "", "void"), 74);
                AppMethodBeat.o(26827);
            }

            @Override
            public void run() {
                AppMethodBeat.i(26826);
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this);
                try {
                    // The recorder is cleared before and after recording, so run reports only its
                    // own call location.
                    CallLocationRecorder.clear();
                    CallLocationRecorder.record(joinPoint);
                    InputStream inputStream = null;
                    try {
                        DownloadResponse response;
                        try {
                            response = DownloadExecutors.openConnection(true, 0, url, null);
                            // No response means no icon; the finally blocks still run, closing the
                            // stream variable and clearing the recorder.
                            if (response == null) {
                                return;
                            } else {
                                inputStream = response.getInputStream();
                                // Buffered so that mark and reset are supported across the two
                                // decode passes.
                                inputStream = new BufferedInputStream(inputStream);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Marks the start, with the currently available byte count as read limit,
                        // so the later reset can rewind after the bounds-only pass.
                        inputStream.mark(inputStream.available());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // First pass fills only outWidth and outHeight, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        int maxWidth = DisplayUtils.getIconSize(DownloadExecutors.getAppContext());
                        // The target is a square of the icon size; for example, a 400x300 image
                        // with an icon size of 96 gives a sample size of 3.
                        options.inSampleSize = calculateInSampleSize(maxWidth, maxWidth, options);
                        options.inJustDecodeBounds = false;
                        inputStream.reset();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        // Replaces any bitmap for the id; inserting a ninth id evicts the least
                        // recently used one.
                        bitmapCache.put(id, bitmap);
                    } catch (Exception e) {
                        // Any stream or decode error is logged and leaves the cache unchanged.
                        e.printStackTrace();
                    } finally {
                        NetworkTypeChecker.close(new Closeable[]{inputStream});
                    }
                } finally {
                    CallLocationRecorder.clear();
                    AppMethodBeat.o(26826);
                }
            }
        });
        AppMethodBeat.o(21502);
    }

    /**
     * Returns 1 when the image already fits both bounds. Otherwise it rounds each dimension's
     * ratio to its bound to the nearest integer and takes the smaller one, so scaling goes no
     * further than the less oversized side needs. Example: 400x300 against 96x96 gives ratios 4.17
     * and 3.13, which round to 4 and 3, so the result is 3. For 150x100, the ratios 1.56 and 1.04
     * round to 2 and 1, so the result is 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        int inSampleSize;
        AppMethodBeat.i(21503);
        if (options.outWidth <= reqWidth && options.outHeight <= reqHeight) {
            inSampleSize = 1;
        } else {
            int halfWidth = Math.round(((float) options.outWidth) / ((float) reqWidth));
            int halfHeight = Math.round(((float) options.outHeight) / ((float) reqHeight));
            inSampleSize = Math.min(halfWidth, halfHeight);
        }
        AppMethodBeat.o(21503);
        return inSampleSize;
    }

    /**
     * LinkedHashMap in access order (third constructor argument true), so each get or put moves
     * the key to the end and the head is always the least recently used entry.
     */
    static final class BitmapLruCache<K, T> extends LinkedHashMap<K, T> {
        final int maxSize;

        public BitmapLruCache(int maxSize, int initialCapacity) {
            super(initialCapacity, 0.75f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected final boolean removeEldestEntry(Map.Entry<K, T> entry) {
            AppMethodBeat.i(17586);
            boolean z = size() > this.maxSize;
            AppMethodBeat.o(17586);
            return z;
        }
    }
}
