/*
 * Lottie view whose draw catches any Exception thrown while rendering, logs it and returns. A
 * failing frame is dropped instead of propagating out of the view's draw pass, and the
 * constructors only pass through to the base view.
 */
package com.ximalaya.ting.android.openplatform.view.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

public class LottieAnimationViewCompat extends LottieAnimationView {
    public LottieAnimationViewCompat(Context context) {
        super(context);
    }

    public LottieAnimationViewCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LottieAnimationViewCompat(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void draw(Canvas canvas) {
        AppMethodBeat.i(40585);
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Logger.logException(e);
            AppMethodBeat.o(40585);
            return;
        }
        AppMethodBeat.o(40585);
    }
}
