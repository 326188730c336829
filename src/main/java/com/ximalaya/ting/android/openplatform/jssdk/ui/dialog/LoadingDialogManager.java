/*
 * Keeps one shared manager whose public dialog field holds the current Dialog, and lets callers
 * check whether that dialog is showing or dismiss it. The instance is created lazily through a
 * holder class on the first getInstance call.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui.dialog;

import android.app.Dialog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LoadingDialogManager {
    /**
     * Both join points are built once in the static initializer with AspectJ's Factory, and each
     * describes a call to a no-argument show method that returns void.
     */
    public static final JoinPoint.StaticPart dialogShowPoint;
    public static final JoinPoint.StaticPart loadingShowPoint;
    public Dialog dialog;

    static final class SingletonHolder {
        /**
         * The holder class is initialised only on the first getInstance call, so the manager is
         * created at that point, once, under the JVM's class-initialisation guarantee.
         */
        private static LoadingDialogManager instance;

        static {
            AppMethodBeat.i(40167);
            instance = new LoadingDialogManager();
            AppMethodBeat.o(40167);
        }
    }

    private LoadingDialogManager() {
    }

    static {
        AppMethodBeat.i(40396);
        Factory factory = new Factory("LoadingDialogManager.java", LoadingDialogManager.class);
        dialogShowPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 49);
        loadingShowPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "com.ximalaya.ting.android.openplatform.jssdk.actions.ui.dialog.LoadingDialog", "", "", "", "void"), 56);
        AppMethodBeat.o(40396);
    }

    public static LoadingDialogManager getInstance() {
        AppMethodBeat.i(40393);
        LoadingDialogManager instance = SingletonHolder.instance;
        AppMethodBeat.o(40393);
        return instance;
    }

    public final boolean isShowing() {
        boolean z = false;
        AppMethodBeat.i(40394);
        // A null dialog counts as not showing, so callers need no null check of their own.
        if (this.dialog != null && this.dialog.isShowing()) {
            z = true;
        }
        AppMethodBeat.o(40394);
        return z;
    }

    public final void dismiss() {
        AppMethodBeat.i(40395);
        // A showing dialog is dismissed but stays in the field. A dialog that is not showing is
        // cleared to null, so a later dismiss does nothing and isShowing returns false.
        if (isShowing()) {
            this.dialog.dismiss();
            AppMethodBeat.o(40395);
            return;
        }
        this.dialog = null;
        AppMethodBeat.o(40395);
    }
}
