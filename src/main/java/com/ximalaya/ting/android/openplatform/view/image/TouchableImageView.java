/*
 * Image view that shows press feedback and can force a square size. On a down event, types 0 and 1
 * create a translucent black paint. onDraw lays that paint over the image as a full rectangle for
 * type 0 or a centred circle for type 1. Type 2 instead tints the drawable, or the background when
 * there is no drawable, through a grey multiply colour filter. Up or cancel clears the paint or
 * the filter, and every event still reaches the base class.
 */
package com.ximalaya.ting.android.openplatform.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class TouchableImageView extends AppCompatImageView {
    /**
     * Press style read from the image_type attribute, where XML values other than 0, 1 and 2 fall
     * back to 0. setImageType stores any int, and any other value gives no press feedback.
     */
    private int imageType;
    /**
     * Non-null only while a type 0 or 1 press is in progress; onDraw uses it as the overlay flag.
     */
    private Paint paint;
    private boolean square;

    public TouchableImageView(Context context) {
        super(context);
        this.imageType = 0;
        this.square = false;
    }

    public TouchableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        AppMethodBeat.i(40987);
        this.imageType = 0;
        this.square = false;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.TouchableImageView);
        try {
            this.square = obtainStyledAttributes.getBoolean(R.styleable.TouchableImageView_is_square, false);
            int i = obtainStyledAttributes.getInt(R.styleable.TouchableImageView_image_type, 0);
            if (i == 0) {
                this.imageType = 0;
            } else if (i == 1) {
                this.imageType = 1;
            } else if (i == 2) {
                this.imageType = 2;
            } else {
                this.imageType = 0;
            }
        } finally {
            obtainStyledAttributes.recycle();
            AppMethodBeat.o(40987);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        AppMethodBeat.i(40988);
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN; 1 and 3 are ACTION_UP and ACTION_CANCEL, and both end the
        // press.
        if (action != 0) {
            if (action == 1 || action == 3) {
                int i = this.imageType;
                if (i == 0 || i == 1) {
                    this.paint = null;
                    invalidate();
                } else if (i == 2) {
                    Drawable drawable = getDrawable();
                    if (drawable == null) {
                        drawable = getBackground();
                    }
                    if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                }
            }
        } else if (this.imageType != 0 && this.imageType != 1) {
            if (this.imageType == 2) {
                Drawable drawable2 = getDrawable();
                if (drawable2 == null) {
                    drawable2 = getBackground();
                }
                if (drawable2 != null) {
                    drawable2.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY);
                }
            }
        } else {
            // Semi-transparent black overlay drawn in onDraw while pressed.
            this.paint = new Paint();
            // Black with alpha 100 out of 255, so the overlay covers the image at roughly 40
            // percent.
            this.paint.setColor(-16777216);
            this.paint.setAlpha(100);
            invalidate();
        }
        boolean onTouchEvent = super.onTouchEvent(motionEvent);
        AppMethodBeat.o(40988);
        return onTouchEvent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppMethodBeat.i(40989);
        super.onDraw(canvas);
        if (this.paint != null) {
            if (this.imageType == 1) {
                // The radius is half the width whatever the height, for example 50 for a view 100
                // px wide.
                canvas.drawCircle((((float) getWidth()) * 1.0f) / 2.0f, (((float) getHeight()) * 1.0f) / 2.0f, (float) (getWidth() / 2), this.paint);
            } else {
                canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.paint);
            }
        }
        AppMethodBeat.o(40989);
    }

    public int getImageType() {
        return this.imageType;
    }

    public void setImageType(int i) {
        this.imageType = i;
    }

    @Override
    protected void onMeasure(int i, int i2) {
        AppMethodBeat.i(40990);
        if (this.square) {
            // Use the measured width for both dimensions to keep the view square.
            setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
            int measuredWidth = getMeasuredWidth();
            getMeasuredHeight();
            // 1073741824 is MeasureSpec.EXACTLY. For example, an exact 300 px width and an at-most
            // 500 px height measure first as 300 by 500. Both specs then become exactly 300, so
            // super measures 300 by 300. An unspecified width measures as 0.
            i = View.MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824);
            i2 = View.MeasureSpec.makeMeasureSpec(measuredWidth, 1073741824);
        }
        super.onMeasure(i, i2);
        AppMethodBeat.o(40990);
    }
}
