/*
 * Built from one Bitmap and shown still, whereas rastermill's drawable takes a FrameSequence and
 * animates its frames.
 */
package android.support.rastermill;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the animated-image drawable of the rastermill library (no artifact): it shows the
 * decoded first frame; start/stop only keep the running state.
 */
public class FrameSequenceDrawable extends BitmapDrawable implements Animatable {
    private final Bitmap firstFrame;
    private boolean running;

    public FrameSequenceDrawable(Bitmap firstFrame) {
        super(Resources.getSystem(), firstFrame);
        this.firstFrame = firstFrame;
    }

    public Bitmap getFirstFrame() {
        return firstFrame;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
