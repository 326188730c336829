// Stand-in for the SVGA player library's view (a renderer; the library is not served on Maven
// Central): an ImageView that shows the movie's drawable and keeps the playing state and callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    /** Whether the animation is running. */
    public boolean a;
    private boolean clearsAfterStop = true;
    private c callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(c callback) {
        this.callback = callback;
    }

    /** Starts the animation. */
    public void e() {
        if (getDrawable() == null) {
            return;
        }
        // Only a flag and the callback change here, and no frames advance, unlike the library's
        // view, so the drawable's single picture stays.
        a = true;
        if (callback != null) {
            callback.a();
        }
    }

    /** Stops the animation, clearing the drawable when set to. */
    public void f() {
        a(clearsAfterStop);
    }

    public void a(boolean clear) {
        a = false;
        if (clear) {
            setImageDrawable(null);
        }
        if (callback != null) {
            callback.b();
        }
    }
}
