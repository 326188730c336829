/*
 * Renders the next GIF frame and keeps the animation going, running on the drawable's executor and
 * working through fields it shares with its GifDrawable. It renders the frame into the drawable's
 * buffer, which gives a delay. If that delay is valid, the task stores the next render time and
 * schedules itself again. It also tells the invalidation handler when the last frame is done and
 * when the drawable must redraw.
 */
package pl.droidsonroids.gif;

import android.os.SystemClock;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.TimeUnit;

final class FrameTask extends SafeRunnable {

    FrameTask(GifDrawable gifDrawable) {
        super(gifDrawable);
    }

    @Override
    public final void doRun() {
        AppMethodBeat.i(27560);
        // The return value is the delay in milliseconds before the next frame. A negative value
        // stops the animation in the else branch.
        long delay = this.drawable.mNativeInfoHandle.renderFrame(this.drawable.mBuffer);
        if (delay >= 0) {
            // This is an absolute uptime deadline, for example an uptime of 5000 plus a delay of
            // 100 gives 5100.
            this.drawable.mNextFrameRenderTime = SystemClock.uptimeMillis() + delay;
            if (this.drawable.isVisible() && this.drawable.mIsRunning && !this.drawable.mIsRenderingTriggeredOnDraw) {
                // Removing any queued copy first keeps the task from stacking a second pending
                // schedule on the executor.
                this.drawable.mExecutor.remove(this);
                this.drawable.mRenderTaskSchedule = this.drawable.mExecutor.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
            // When the last frame has been rendered and listeners exist, the message's what
            // carries the current loop number, and it is posted at the next render time.
            if (!this.drawable.mListeners.isEmpty() && this.drawable.mNativeInfoHandle.getCurrentFrameIndex() == this.drawable.mNativeInfoHandle.getNumberOfFrames() - 1) {
                this.drawable.mInvalidationHandler.sendEmptyMessageAtTime(this.drawable.getCurrentLoop(), this.drawable.mNextFrameRenderTime);
            }
        } else {
            // Long.MIN_VALUE marks that no next frame is due.
            this.drawable.mNextFrameRenderTime = Long.MIN_VALUE;
            this.drawable.mIsRunning = false;
        }
        // -1 is the invalidation message
        if (this.drawable.isVisible() && !this.drawable.mInvalidationHandler.hasMessages(-1)) {
            // The hasMessages check keeps at most one pending invalidation queued. A time of 0 is
            // already past, so the message is handled as soon as the handler gets to it.
            this.drawable.mInvalidationHandler.sendEmptyMessageAtTime(-1, 0);
        }
        AppMethodBeat.o(27560);
    }
}
