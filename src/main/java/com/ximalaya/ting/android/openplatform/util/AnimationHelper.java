/*
 * Starts a loading animation from a bundled animation resource on a view and clears it again;
 * startLoading and stopLoading act on the same view, and both do nothing for a null view.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Animation helper
 */
public final class AnimationHelper {
    /**
     * The linear interpolator replaces whatever interpolator the resource sets, keeping the
     * animation's rate constant.
     */
    public static void startLoading(Context context, View v) {
        AppMethodBeat.i(40412);
        startLoadingWithInterpolator(context, v, new LinearInterpolator());
        AppMethodBeat.o(40412);
    }

    private static void startLoadingWithInterpolator(Context context, View v, Interpolator interpolator) {
        AppMethodBeat.i(40413);
        if (v == null) {
            AppMethodBeat.o(40413);
            return;
        }

        // A failure while loading or starting the animation, such as a missing resource, is
        // printed and leaves the view unanimated.
        try {
            Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.host_loading_rotate);
            hyperspaceJump.setInterpolator(interpolator);
            hyperspaceJump.setAnimationListener(null);
            v.startAnimation(hyperspaceJump);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(40413);
    }

    public static void stopLoading(View v) {
        AppMethodBeat.i(40414);
        if (v != null) {
            v.clearAnimation();
        }
        AppMethodBeat.o(40414);
    }

}
