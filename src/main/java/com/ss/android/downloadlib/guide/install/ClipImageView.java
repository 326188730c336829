/*
 * An ImageView that clips its drawing to its own bounds and can fill that shape with a color
 * before the image is drawn. The shape is a rounded rectangle when eight corner radii are set and
 * a plain rectangle otherwise. The setters only store state (radii, paint, flag), so changes show
 * on the next draw. onDraw rebuilds the path from the current width and height on every pass, so a
 * size change needs no extra call.
 */
package com.ss.android.downloadlib.guide.install;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ClipImageView extends ImageView {
    private Path clipPath;
    private boolean clipEnabled;
    private RectF clipRect;
    private Paint paint;
    /**
     * Eight values, an x and a y radius for each of the four corners, as Path.addRoundRect
     * expects; null means square corners.
     */
    private float[] radii;

    public ClipImageView(Context context) {
        super(context);
        AppMethodBeat.i(20355);
        clipEnabled = true;
        initPaths();
        AppMethodBeat.o(20355);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(20356);
        clipEnabled = true;
        initPaths();
        AppMethodBeat.o(20356);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(20357);
        clipEnabled = true;
        initPaths();
        AppMethodBeat.o(20357);
    }

    private void initPaths() {
        AppMethodBeat.i(20358);
        clipPath = new Path();
        clipRect = new RectF();
        AppMethodBeat.o(20358);
    }

    public void setRadius(float[] radii) {
        // Null or an array of any other length is ignored, and the previous radii stay in place.
        if (radii != null && radii.length == 8) {
            this.radii = radii;
        }
    }

    @Override
    public void setBackgroundColor(int i) {
        AppMethodBeat.i(20359);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. super is not called, so the view's real background is
        // untouched; the color is instead painted inside the clip shape in onDraw.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(i);
        AppMethodBeat.o(20359);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppMethodBeat.i(20360);
        if (clipEnabled) {
            clipPath.reset();
            clipRect.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            if (radii != null) {
                clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);
            } else {
                clipPath.addRect(clipRect, Path.Direction.CW);
            }
            // Flags 3 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG together, added to every paint on
            // this canvas to smooth the clipped edges.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // The clip must come before both the fill and super.onDraw, so that the color and the
            // image are both limited to the shape.
            canvas.clipPath(clipPath);
            Paint currentPaint = this.paint;
            if (currentPaint != null) {
                canvas.drawPath(clipPath, currentPaint);
            }
        }
        super.onDraw(canvas);
        AppMethodBeat.o(20360);
    }

    /**
     * For example, 12 becomes eight 12s, the same radius at every corner. Zero or a negative value
     * leaves radii unchanged, so this cannot return the view to square corners.
     */
    public void setRoundRadius(int i) {
        AppMethodBeat.i(20361);
        if (i > 0) {
            float f = (float) i;
            setRadius(new float[]{f, f, f, f, f, f, f, f});
        }
        AppMethodBeat.o(20361);
    }

    /**
     * With false, onDraw skips both the clip and the fill, so a color from setBackgroundColor is
     * not drawn either.
     */
    public void setClip(boolean clip) {
        this.clipEnabled = clip;
    }
}
