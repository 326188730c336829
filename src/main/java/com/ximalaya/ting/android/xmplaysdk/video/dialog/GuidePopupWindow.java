/*
 * Shows a full-window guide overlay that closes on a tap. The constructor inflates the guide
 * layout through LayoutInflaterAspect, with InflateGuideViewAction calling back into inflateView.
 * It then sizes the popup to match its parent and puts a GuideClickListener on the root view, so a
 * tap anywhere on the overlay dismisses it.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GuidePopupWindow extends PopupWindow {
    /**
     * Static description of the inflate call, built once and reused for each JoinPoint the
     * constructor makes.
     */
    private static final JoinPoint.StaticPart inflateCall;

    static {
        AppMethodBeat.i(41256);
        Factory factory = new Factory("GuidePopupWindow.java", GuidePopupWindow.class);
        inflateCall = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "",
                "android.view.View"), 18);
        AppMethodBeat.o(41256);
    }

    public GuidePopupWindow(Context context) {
        try {
            AppMethodBeat.i(41255);
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId = R.layout.video_guide;
            JoinPoint joinPoint = Factory.makeJP(inflateCall, this, inflater, Integer.valueOf(layoutId), null);
            LayoutInflaterAspect.getInstance();
            // InflateGuideViewAction reads the inflater at index 1, the layout id at 2 and the
            // root at 3, so this order must be kept.
            Object[] args = {this, inflater, layoutId, null, joinPoint};
            View view = (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateGuideViewAction(args).linkClosureAndJoinPoint(4112));
            setContentView(view);
            // -1 is MATCH_PARENT for both sizes. With clipping disabled as well, the overlay can
            // cover the full window.
            setWidth(-1);
            setHeight(-1);
            setOutsideTouchable(false);
            setClippingEnabled(false);
            // The listener sits on the root view, so a tap anywhere on the overlay reaches it and
            // closes the popup.
            view.setOnClickListener(new GuideClickListener(this));
            AppMethodBeat.o(41255);
        } catch (Throwable throwable) {
            // Throwables from the aspect escape unchanged, including checked ones the constructor
            // does not declare.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Does the real inflation when the aspect proceeds. With a null root, the view comes back
     * unattached to any parent.
     */
    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root) {
        AppMethodBeat.i(41257);
        View view = inflater.inflate(layoutId, root);
        AppMethodBeat.o(41257);
        return view;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
