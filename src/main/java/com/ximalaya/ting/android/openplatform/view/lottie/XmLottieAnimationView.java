/*
 * Lottie view that keeps animations from running while the view is not visible. wasPlaying records
 * intent: playAnimation on a hidden view only sets it, hiding stores whether an animation was
 * running and pauses it, and showing again resumes it. Explicit pause and cancel clear the flag so
 * a stopped animation stays stopped. The hide and show paths call the base pause and play directly
 * so these overrides do not reset the flag. In debug builds an animator listener logs the view's
 * resource name and animation name on each start and repeat.
 */
package com.ximalaya.ting.android.openplatform.view.lottie;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.openplatform.util.reflect.ReflectUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

public class XmLottieAnimationView extends LottieAnimationViewCompat {
    /**
     * Copied once from ConstantsOpenSdk.isDebug at class load, so later changes to that flag do
     * not reach this class.
     */
    private static boolean debug;
    private static final String TAG;
    /**
     * True when an animation should run as soon as the view becomes visible.
     */
    private boolean wasPlaying = false;

    static {
        AppMethodBeat.i(40959);
        TAG = XmLottieAnimationView.class.getSimpleName();
        debug = ConstantsOpenSdk.isDebug;
        AppMethodBeat.o(40959);
    }

    public XmLottieAnimationView(Context context) {
        super(context);
        AppMethodBeat.i(40948);
        addDebugListener();
        AppMethodBeat.o(40948);
    }

    public XmLottieAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        AppMethodBeat.i(40949);
        addDebugListener();
        AppMethodBeat.o(40949);
    }

    public XmLottieAnimationView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        AppMethodBeat.i(40950);
        addDebugListener();
        AppMethodBeat.o(40950);
    }

    private void addDebugListener() {
        AppMethodBeat.i(40951);
        // The listener is attached only at construction, so views built with debug off never log.
        if (debug) {
            addAnimatorListener(new DebugListener());
        }
        AppMethodBeat.o(40951);
    }

    @Override
    public void setLayerType(int i, Paint paint) {
        AppMethodBeat.i(40952);
        try {
            // Any Exception from the base setLayerType is printed and swallowed, so callers never
            // see it.
            super.setLayerType(i, paint);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(40952);
            return;
        }
        AppMethodBeat.o(40952);
    }

    /**
     * Pauses a running animation while hidden and resumes it once visible again.
     */
    @Override
    protected void onVisibilityChanged(View view, int i) {
        AppMethodBeat.i(40953);
        super.onVisibilityChanged(view, i);
        try {
            // Visibility 0 is View.VISIBLE; i is the visibility of the changed view, which may be
            // this view or an ancestor.
            if (i != 0) {
                this.wasPlaying = isAnimating();
                if (isAnimating()) {
                    // The base pause is used because this class's pauseAnimation would clear
                    // wasPlaying and block the later resume.
                    XmLottieAnimationView.super.pauseAnimation();
                }
            } else if (this.wasPlaying) {
                // The base play skips the visibility check in playAnimation. wasPlaying stays set
                // until the next hide recomputes it.
                XmLottieAnimationView.super.playAnimation();
            }
            AppMethodBeat.o(40953);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(40953);
        }
    }

    @Override
    public void pauseAnimation() {
        AppMethodBeat.i(40954);
        XmLottieAnimationView.super.pauseAnimation();
        this.wasPlaying = false;
        AppMethodBeat.o(40954);
    }

    @Override
    public void playAnimation() {
        AppMethodBeat.i(40955);
        // Not visible: remember the request and let onVisibilityChanged start it later.
        if (getVisibility() != 0) {
            this.wasPlaying = true;
            AppMethodBeat.o(40955);
            return;
        }
        XmLottieAnimationView.super.playAnimation();
        AppMethodBeat.o(40955);
    }

    @Override
    public void cancelAnimation() {
        AppMethodBeat.i(40956);
        XmLottieAnimationView.super.cancelAnimation();
        this.wasPlaying = false;
        AppMethodBeat.o(40956);
    }

    // Reads the private "animationName" field of the Lottie view by reflection.
    private String getAnimationName() {
        AppMethodBeat.i(40957);
        try {
            // Returns null if the field cannot be accessed; the result is used only in debug log
            // lines.
            String str = (String) ReflectUtil.readField(this, "animationName");
            AppMethodBeat.o(40957);
            return str;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppMethodBeat.o(40957);
            return null;
        }
    }

    final class DebugListener implements Animator.AnimatorListener {
        /**
         * Both logging callbacks check debug again, although the listener is only registered when
         * it is true.
         */
        private DebugListener() {
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationCancel(Animator animator) {
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationEnd(Animator animator) {
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationStart(Animator animator) {
            String str;
            AppMethodBeat.i(40582);
            AppMethodBeat.i(40958);
            if (XmLottieAnimationView.debug) {
                try {
                    // getResourceName throws when the id is unset or has no resource name, and the
                    // log then shows null.
                    str = XmLottieAnimationView.this.getResources().getResourceName(XmLottieAnimationView.this.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    str = null;
                }
                String animationName = XmLottieAnimationView.this.getAnimationName();
                Logger.logMessage(XmLottieAnimationView.TAG, "onAnimationStart" + " id: " + str + ", animationName: " + animationName);
            }
            AppMethodBeat.o(40958);
            AppMethodBeat.o(40582);
        }

        @Override // android.animation.Animator.AnimatorListener
        public final void onAnimationRepeat(Animator animator) {
            String str;
            AppMethodBeat.i(40583);
            AppMethodBeat.i(40958);
            if (XmLottieAnimationView.debug) {
                try {
                    str = XmLottieAnimationView.this.getResources().getResourceName(XmLottieAnimationView.this.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    str = null;
                }
                String animationName = XmLottieAnimationView.this.getAnimationName();
                Logger.logMessage(XmLottieAnimationView.TAG, "onAnimationRepeat" + " id: " + str + ", animationName: " + animationName);
            }
            AppMethodBeat.o(40958);
            AppMethodBeat.o(40583);
        }
    }
}
