/*
 * Measures frame rate by posting itself again as a Choreographer frame callback after every frame.
 * start resets the counters and posts the first callback, and stop removes the pending one.
 * release stops for good, so any later start is ignored. Each doFrame adds to the current window;
 * once the window reaches the sample interval it builds an FpsUploadItem, logs it and opens a new
 * window at that frame.
 */
package com.ximalaya.ting.android.apm.trace;

import android.util.Log;
import android.view.Choreographer;

import com.ximalaya.ting.android.apmbase.IModuleLogger;

import java.util.concurrent.TimeUnit;

/**
 * Counts the main thread's frames through Choreographer while started. A frame that comes later
 * than one refresh interval (16.6 ms) after the previous one counts the frames it skipped. At the
 * end of each sample window the window's frames, dropped frames and frame rate go to the logger.
 * Runs on the main thread.
 */
final class FpsTrace implements Choreographer.FrameCallback {
    private static final long FRAME_INTERVAL_NANOS = 16_666_667L;
    private static final long MIN_SAMPLE_INTERVAL_MS = 1000L;

    private final long sampleIntervalNanos;
    private final IModuleLogger logger;
    private boolean running;
    private boolean released;
    private long lastFrameNanos;
    private long windowStartNanos;
    private long windowStartTime;
    private int frameCount;
    private int droppedFrames;

    FpsTrace(long sampleIntervalMs, IModuleLogger logger) {
        // Intervals below 1000 ms are raised to 1000 ms; for example, 200 gives a one-second
        // window.
        this.sampleIntervalNanos = TimeUnit.MILLISECONDS.toNanos(Math.max(sampleIntervalMs, MIN_SAMPLE_INTERVAL_MS));
        this.logger = logger;
    }

    void start() {
        if (running || released) {
            return;
        }
        running = true;
        lastFrameNanos = 0;
        windowStartNanos = 0;
        frameCount = 0;
        droppedFrames = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    void stop() {
        if (!running) {
            return;
        }
        running = false;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    void release() {
        stop();
        released = true;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) {
            return;
        }
        // The first frame after start only opens the window and is not counted, because there is
        // no earlier frame to measure from.
        if (windowStartNanos == 0) {
            windowStartNanos = frameTimeNanos;
            windowStartTime = System.currentTimeMillis();
        } else {
            frameCount++;
            // Integer division by one frame interval, minus the frame itself. A 51 ms gap gives
            // 51/16.67 = 3, so 2 frames were skipped; a 16.7 ms gap gives 1, so none were.
            long skipped = (frameTimeNanos - lastFrameNanos) / FRAME_INTERVAL_NANOS - 1;
            if (skipped > 0) {
                droppedFrames += (int) skipped;
            }
        }
        lastFrameNanos = frameTimeNanos;
        long elapsed = frameTimeNanos - windowStartNanos;
        if (elapsed >= sampleIntervalNanos) {
            FpsUploadItem item = new FpsUploadItem();
            item.startTime = windowStartTime;
            item.endTime = System.currentTimeMillis();
            item.frameCount = frameCount;
            item.droppedFrames = droppedFrames;
            // Frames per second over the window's frame time; for example, 58 frames over 1.0 s
            // gives 58.0.
            item.fps = frameCount * 1e9f / elapsed;
            if (FpsDebugSwitch.isDebug()) {
                Log.d("FpsTrace", item.serialize());
            }
            if (logger != null) {
                logger.log(ApmFPSModule.FPS_MODULE_NAME, ApmFPSModule.APM_MODULE_NAME, ApmFPSModule.FPS_MODULE_NAME, item);
            }
            // The closing frame becomes the start of the next window, so windows follow one
            // another without gaps.
            windowStartNanos = frameTimeNanos;
            windowStartTime = item.endTime;
            frameCount = 0;
            droppedFrames = 0;
        }
        // A frame callback fires once, so it is posted again for the next frame; stop removes this
        // pending post.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
