/*
 * Click listener for the dialog's OK button, which DialogBuilder.setupOkButton installs. Each
 * click is described as an AspectJ join point and handed to ViewClickAspect inside an
 * OkClickClosure. handleClick runs only through that closure; it reports the click to PluginAgent,
 * dismisses the owner's dialog and then calls the owner's okListener.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class OkClickListener implements View.OnClickListener {
    /**
     * Static description of the onClick execution, built once per class and reused for each
     * click's join point.
     */
    private static final JoinPoint.StaticPart CLICK_STATIC_PART;
    final DialogBuilder owner;

    static {
        AppMethodBeat.i(40571);
        Factory factory = new Factory("DialogBuilder.java", OkClickListener.class);
        CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.view.DialogBuilder$3",
                        "android.view.View", "v", "", "void"), 625);
        AppMethodBeat.o(40571);
    }

    OkClickListener(DialogBuilder owner) {
        this.owner = owner;
    }

    /**
     * Dismisses the dialog before the callback, so okListener runs with the dialog already closed.
     * A null dialog, left by an early return in the owner's constructor, is skipped.
     */
    static final void handleClick(OkClickListener listener, JoinPoint joinPoint) {
        AppMethodBeat.i(40572);
        PluginAgent.aspectOf().onClick(joinPoint);
        if (listener.owner.dialog != null) {
            listener.owner.dialog.dismiss();
        }
        if (null != listener.owner.okListener) {
            DialogBuilder.DialogCallback callback = listener.owner.okListener;
            callback.onExecute();
        }
        AppMethodBeat.o(40572);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(40570);
            JoinPoint joinPoint = Factory.makeJP(CLICK_STATIC_PART, this, this, v);
            // Route the click through the click tracking aspect
            ViewClickAspect.getInstance();
            // OkClickClosure.run casts index 0 and index 2, so this order must not change.
            Object[] state = {this, v, joinPoint};
            ViewClickAspect.aroundClick(new OkClickClosure(state).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(40570);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
