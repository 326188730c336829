/*
 * Counts image loading events (requests, memory and file cache hits, deferred and network loads,
 * failures, images without size) and logs them as percentages of requests when
 * ConstantsOpenSdk.isDebug is set. Each record method only posts a message, and StatsHandler
 * applies the increment on its own thread, so counters change on that one thread only. Everything
 * depends on enabled: when it is false the record methods return before touching handler, which
 * then stays null. A posted MSG_DUMP logs and re-posts itself every 300000 ms, while MSG_DUMP_LOG
 * logs once.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.xmutil.Logger;

public class ImageStats {
    private final static String TAG = ImageStats.class.getSimpleName();
    private int requestCount;
    private int fileCacheHit;
    private int memoryCacheHint;
    private int deferHit;
    private int networkHint;
    private int loadFailCount;
    private int imageNoSizeCount;
    private boolean dumpScheduled;
    boolean enabled;

    private HandlerThread thread;
    StatsHandler handler;

    public ImageStats() {
        enabled = false;
        dumpScheduled = true;
        // The thread and handler exist only when enabled is true; as enabled is set false just
        // above, this block does not run and handler stays null.
        if(enabled){
            // Background priority keeps counting and logging from competing with foreground work.
            thread = new HandlerThread("ImageManager-Stats",Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new StatsHandler(thread.getLooper(),this);
            if(dumpScheduled && enabled){
                dumpScheduled = true;
                // The first dump comes after 300000 ms, five minutes; each dump then schedules the
                // next at the same interval.
                handler.sendEmptyMessageDelayed(MSG_DUMP,300000L);
            }
        }

    }

    /**
     * Each record method is a no-op when disabled and otherwise posts an empty message; the
     * counter changes later on the stats thread, not during the call.
     */
    public final void recordRequest() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_REQUEST);
    }

    public final void recordFileCacheHit() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_FILE_CACHE_HIT);
    }

    public final void recordMemoryCacheHit() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_MEMORY_CACHE_HIT);
    }

    public final void recordNetworkHit() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_NETWORK_HIT);
    }

    public final void recordDeferHit() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_DEFER_HIT);
    }

    public final void recordLoadFail() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_LOAD_FAIL);
    }

    public final void recordNoSize() {
        if(!enabled){
            return;
        }
        handler.sendEmptyMessage(MSG_IMAGE_NO_SIZE);
    }

    /**
     * Message codes for handleMessage; they must stay distinct because the switch dispatches on
     * them, and only MSG_DUMP and MSG_DUMP_LOG leave the counters unchanged.
     */
    private static final int MSG_REQUEST = 5;
    private static final int MSG_MEMORY_CACHE_HIT = 1;
    private static final int MSG_FILE_CACHE_HIT = 0;
    private static final int MSG_NETWORK_HIT = 3;
    private static final int MSG_DEFER_HIT = 2;
    private static final int MSG_LOAD_FAIL = 4;
    private static final int MSG_IMAGE_NO_SIZE = 8;
    private static final int MSG_DUMP = 7;
    private static final int MSG_DUMP_LOG = 6;

    /**
     * Handler on the stats thread's looper that performs every counter update and the periodic
     * dump, reaching the outer instance's private fields through stats.
     */
    static class StatsHandler extends Handler {
        ImageStats stats;
        public StatsHandler(Looper looper, ImageStats stats) {
            super(looper);
            this.stats = stats;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_MEMORY_CACHE_HIT:
                    stats.memoryCacheHint++;
                    break;
                case MSG_DEFER_HIT:
                    stats.deferHit++;
                    break;
                case MSG_FILE_CACHE_HIT:
                    stats.fileCacheHit++;
                    break;
                case MSG_NETWORK_HIT:
                    stats.networkHint++;
                    break;
                // Logs the current totals once and does not schedule another dump.
                case MSG_DUMP_LOG:
                    if(ConstantsOpenSdk.isDebug){
                        // deferHing holds only the scaled count; it is divided by requestCount
                        // when the message is built, like the other percentages.
                        float deferHing = stats.deferHit*100.0f;
                        // Each percentage is count * 100 / requestCount, e.g. 50 file cache hits
                        // out of 200 requests gives 25.0; the division is float, so a zero
                        // requestCount yields NaN or Infinity rather than an exception.
                        float noSizePercent = stats.imageNoSizeCount * 100.0f / (stats.requestCount * 1.0f);
                        float cachePercent =  stats.fileCacheHit*100.0f / (stats.requestCount * 1.0f);
                        float failedPercent =  stats.loadFailCount*100.0f / (stats.requestCount * 1.0f);
                        float memoryPercent =  stats.memoryCacheHint*100.0f / (stats.requestCount * 1.0f);
                        float networkPercent =  stats.networkHint*100.0f / (stats.requestCount * 1.0f);

                        Logger.logMessage(TAG,"\n\n======================ImageManager dumpInfo======================\n"
                                + " loadFailCount:" + stats.loadFailCount
                                + ",imageNoSizeCount:" + stats.imageNoSizeCount
                                + ",deferHit:" + stats.deferHit
                                + ",memoryCacheHint" +
                                ":" + stats.memoryCacheHint
                                + ",fileCacheHit" + "" +
                                ":" + stats.fileCacheHit
                                + ",networkHint" + "" +
                                ":" + stats.networkHint
                                + ",requestCount" + "" +
                                ":" + stats.requestCount
                                + "\n deferPercent:" + deferHing / (stats.requestCount * 1.0f)
                                + "\n noSizePercent:" + noSizePercent
                                + "\n cacheHintPercent:" + cachePercent
                                + "\n memoryHintPercent:" + memoryPercent
                                + "\n failedHintPercent:" + failedPercent
                                + "\n networkHintPercent:" + networkPercent
                                + "\n ======================ImageManager dumpInfo======================\n\n");
                    }
                    break;
                case MSG_REQUEST:
                    stats.requestCount++;
                    break;
                case MSG_DUMP:
                    // Same report as MSG_DUMP_LOG; only the logging needs the debug flag, the
                    // re-post below happens either way.
                    if (ConstantsOpenSdk.isDebug) {
                        float deferHing = stats.deferHit * 100.0f;
                        float noSizePercent = stats.imageNoSizeCount * 100.0f / (stats.requestCount * 1.0f);
                        float cachePercent = stats.fileCacheHit * 100.0f / (stats.requestCount * 1.0f);
                        float failedPercent = stats.loadFailCount * 100.0f / (stats.requestCount * 1.0f);
                        float memoryPercent = stats.memoryCacheHint * 100.0f / (stats.requestCount * 1.0f);
                        float networkPercent = stats.networkHint * 100.0f / (stats.requestCount * 1.0f);

                        Logger.logMessage(TAG,"\n\n======================ImageManager dumpInfo======================\n"
                                + " loadFailCount:" + stats.loadFailCount
                                + ",imageNoSizeCount:" + stats.imageNoSizeCount
                                + ",deferHit:" + stats.deferHit
                                + ",memoryCacheHint" +
                                ":" + stats.memoryCacheHint
                                + ",fileCacheHit" + "" +
                                ":" + stats.fileCacheHit
                                + ",networkHint" + "" +
                                ":" + stats.networkHint
                                + ",requestCount" + "" +
                                ":" + stats.requestCount
                                + "\n deferPercent:" + deferHing / (stats.requestCount * 1.0f)
                                + "\n noSizePercent:" + noSizePercent
                                + "\n cacheHintPercent:" + cachePercent
                                + "\n memoryHintPercent:" + memoryPercent
                                + "\n failedHintPercent:" + failedPercent
                                + "\n networkHintPercent:" + networkPercent
                                + "\n ======================ImageManager dumpInfo======================\n\n");
                    }

                    // Re-posting here keeps the dump periodic; without it only the single dump
                    // from the constructor would ever run.
                    sendEmptyMessageDelayed(MSG_DUMP, 300000L);
                    break;
                case MSG_LOAD_FAIL:
                        stats.loadFailCount++;
                    break;
                case MSG_IMAGE_NO_SIZE:
                    stats.imageNoSizeCount++;
                    break;
            }
        }
    }
}
