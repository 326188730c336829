/*
 * Handles a tap on the area outside the resolution panel. onClick packs the listener, the view and
 * a JoinPoint into a ChooseResolutionDismissAction and gives it to ViewClickAspect.aroundClick.
 * When that closure runs, handleClick reports the click to PluginAgent and dismisses the owning
 * ChooseResolutionDialog without changing its selection.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class OutsideClickListener implements View.OnClickListener {
    /**
     * Describes the onClick execution. It is built once in the static block and shared by every
     * JoinPoint this listener makes.
     */
    private static final JoinPoint.StaticPart clickExecution;
    /**
     * Package-visible so the static handleClick can reach the dialog through whichever listener it
     * is given.
     */
    final ChooseResolutionDialog dialog;

    static {
        AppMethodBeat.i(41245);
        Factory factory = new Factory("ChooseResolutionDialog.java", OutsideClickListener.class);
        clickExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog$1",
                "android.view.View", "view", "", "void"), 55);
        AppMethodBeat.o(41245);
    }

    OutsideClickListener(ChooseResolutionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Static, so the closure can call it with the listener as an argument. It leaves selectedIndex
     * untouched, so an outside tap keeps the previous choice.
     */
    static final void handleClick(OutsideClickListener listener, JoinPoint joinPoint) {
        AppMethodBeat.i(41246);
        PluginAgent.aspectOf().onClick(joinPoint);
        listener.dialog.dismiss();
        AppMethodBeat.o(41246);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(41244);
            JoinPoint joinPoint = Factory.makeJP(clickExecution, this, this, v);
            ViewClickAspect.getInstance();
            // ChooseResolutionDismissAction reads the listener at index 0 and the join point at
            // index 2, so this order must be kept.
            Object[] args = {this, v, joinPoint};
            ViewClickAspect.aroundClick(new ChooseResolutionDismissAction(args).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(41244);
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
