/*
 * Measures bytes received over the network and feeds each byte delta, with the time it covered,
 * into the shared SampleRecorder. A SamplingHandler on the DownloadWatchDog looper runs sample()
 * on each message 1 and queues the next one 1000 ms later, which gives a one-second loop.
 * stopSampling() decrements samplingCounter, and when it reaches zero it ends the loop, takes one
 * last sample and clears the byte baseline. The static previousBytes holds the last counter
 * reading, with -1 meaning no baseline, so the first sample after a reset only stores a reading.
 */
package com.ss.android.socialbase.downloader.network;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ss.android.socialbase.downloader.downloader.DownloadExecutors;
import com.ss.android.socialbase.downloader.ipc.NetworkTypeChecker;
import com.ss.android.socialbase.downloader.c.DownloadLogger;
import com.ss.android.socialbase.downloader.task.DownloadWatchDog;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.concurrent.atomic.AtomicInteger;

public class BandwidthSampler {
    public static final String TAG;
    /**
     * Last byte-counter reading taken by sample(); -1 means the next call only sets a baseline and
     * records nothing.
     */
    private static long previousBytes;
    private static volatile BandwidthSampler instance;
    /**
     * Receives (byte delta, elapsed milliseconds) pairs from sample().
     */
    private final SampleRecorder recorder = SampleRecorder.getInstance();
    /**
     * Users of the sampling loop; the loop stops only when a decrement reaches zero. For example,
     * with two users the first stop goes from 2 to 1 and sampling continues, and the second goes
     * from 1 to 0 and stops it.
     */
    public final AtomicInteger samplingCounter = new AtomicInteger();//计数
    /**
     * Bound to the DownloadWatchDog looper, so every periodic sample runs on that one thread.
     */
    public final SamplingHandler handler = new SamplingHandler(DownloadWatchDog.getLooper());
    /**
     * Uptime in milliseconds of the last recorded sample; it is read and updated together under
     * the lock on this in sample().
     */
    public long mLastSampleTime;
    /**
     * Set from NetworkTypeChecker.isWifi on every sample; when true, sample() counts total bytes
     * minus mobile bytes, and otherwise it counts mobile bytes only.
     */
    public static volatile boolean mobileOnly;

    static {
        AppMethodBeat.i(19445);
        TAG = BandwidthSampler.class.getSimpleName();
        previousBytes = -1;
        instance = null;
        AppMethodBeat.o(19445);
    }

    public static BandwidthSampler getInstance() {
        AppMethodBeat.i(19440);
        // Double-checked locking; it relies on instance being volatile so that another thread
        // never sees a partly built object.
        if (instance == null) {
            synchronized (BandwidthSampler.class) {
                try {
                    if (instance == null) {
                        instance = new BandwidthSampler();
                    }
                } catch (Throwable th) {
                    // The exit marker is still emitted before the error is rethrown.
                    AppMethodBeat.o(19440);
                    throw th;
                }
            }
        }
        BandwidthSampler bandwidthSampler = instance;
        AppMethodBeat.o(19440);
        return bandwidthSampler;
    }

    private BandwidthSampler() {
        AppMethodBeat.i(19441);
        AppMethodBeat.o(19441);
    }

    public final void stopSampling() {
        AppMethodBeat.i(19442);
        try {
            DownloadLogger.info(TAG, "stopSampling: mSamplingCounter = " + this.samplingCounter);
            if (this.samplingCounter.decrementAndGet() == 0) {
                // handleMessage requeues message 1 after each sample, so removing the pending one
                // is what ends the loop.
                this.handler.removeMessages(1);
                // The last sample captures the bytes received since the previous tick, before the
                // baseline is discarded.
                sample();
                // Without this reset, the next start would measure one large delta that spans the
                // whole idle gap.
                previousBytes = -1;
            }
            AppMethodBeat.o(19442);
        } catch (Throwable th) {
            AppMethodBeat.o(19442);
        }
    }

    public static void updateNetworkMode() {
        AppMethodBeat.i(19443);
        mobileOnly = NetworkTypeChecker.isWifi(DownloadExecutors.getAppContext());
        AppMethodBeat.o(19443);
    }

    protected final void sample() {
        AppMethodBeat.i(19444);
        long totalRxBytes;
        try {
            updateNetworkMode();
            if (mobileOnly) {
                // Example: total 5,000,000 bytes and mobile 1,200,000 bytes give 3,800,000
                // non-mobile bytes.
                totalRxBytes = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
            } else {
                totalRxBytes = TrafficStats.getMobileRxBytes();
            }
            // Example: previousBytes 3,800,000 and a new reading of 3,900,000 give a delta of
            // 100,000 bytes. When previousBytes is -1, the delta is computed but not used.
            long delta = totalRxBytes - previousBytes;
            if (previousBytes >= 0) {
                synchronized (this) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Example: mLastSampleTime 10,000 and uptime 11,000 record 100,000 bytes over
                    // 1000 ms.
                    this.recorder.addSample(delta, uptimeMillis - this.mLastSampleTime);
                    this.mLastSampleTime = uptimeMillis;
                }
            }
            // Stored even when nothing was recorded, so the first call after a reset sets the
            // baseline.
            previousBytes = totalRxBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(19444);
    }

    public class SamplingHandler extends Handler {
        /**
         * Built once per class load; handleMessage makes a join point from it on each call so that
         * CallLocationRecorder can log the dispatch.
         */
        private static final JoinPoint.StaticPart HANDLE_MESSAGE_JOIN_POINT;

        static {
            AppMethodBeat.i(22681);
            Factory factory = new Factory("DeviceBandwidthSampler.java", SamplingHandler.class);
            HANDLE_MESSAGE_JOIN_POINT = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "handleMessage", "com.ss.android.socialbase.downloader.network.b$a", "android.os.Message",
                            "arg0", "", "void"), 158);
            AppMethodBeat.o(22681);
        }

        public SamplingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AppMethodBeat.i(22680);
            JoinPoint joinPoint = Factory.makeJP(HANDLE_MESSAGE_JOIN_POINT, this, this, msg);
            try {
                CallLocationRecorder.reset();
                CallLocationRecorder.recordHandleMessage(joinPoint);
                // Only message 1 drives sampling. Sampling first and then queuing the next message
                // keeps the ticks about 1000 ms apart plus the time sample() takes.
                if (msg.what == 1) {
                    BandwidthSampler.this.sample();
                    sendEmptyMessageDelayed(1, 1000);
                }
            } finally {
                // Runs in finally so the recorder is cleared even when sample() throws.
                CallLocationRecorder.reset();
                AppMethodBeat.o(22680);
            }
        }
    }
}
