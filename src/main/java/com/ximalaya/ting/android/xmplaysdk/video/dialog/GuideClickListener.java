/*
 * Handles a tap on the guide overlay. onClick packs the listener, the view and a JoinPoint into a
 * GuideDismissAction and gives it to ViewClickAspect.aroundClick. When that closure runs,
 * handleClick reports the click to PluginAgent and dismisses the owning GuidePopupWindow.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GuideClickListener implements android.view.View.OnClickListener {
    /**
     * Describes the onClick execution. It is built once in the static block and shared by every
     * JoinPoint made in onClick.
     */
    private static final JoinPoint.StaticPart clickExecution;
    final GuidePopupWindow window;

    static {
        AppMethodBeat.i(41051);
        Factory factory = new Factory("GuidePopupWindow.java", GuideClickListener.class);
        clickExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmplaysdk.video.view.GuidePopupWindow$1",
                "android.view.View", "view", "", "void"), 27);
        AppMethodBeat.o(41051);
    }

    GuideClickListener(GuidePopupWindow window) {
        this.window = window;
    }

    /**
     * Static, so the closure can call it with the listener passed in as an argument. The window to
     * dismiss is read through the listener's field.
     */
    static final void handleClick(GuideClickListener listener, JoinPoint joinPoint) {
        AppMethodBeat.i(41052);
        PluginAgent.aspectOf().onClick(joinPoint);
        listener.window.dismiss();
        AppMethodBeat.o(41052);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(41050);
            JoinPoint joinPoint = Factory.makeJP(clickExecution, this, this, v);
            ViewClickAspect.getInstance();
            // Slot order matters: GuideDismissAction reads the listener at index 0 and the join
            // point at index 2.
            Object[] args = {this, v, joinPoint};
            ViewClickAspect.aroundClick(new GuideDismissAction(args).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(41050);
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect throws, because onClick cannot declare checked
            // exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
