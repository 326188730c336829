/*
 * Adapts the platform AlertDialog.Builder to the DialogBuilder interface: each setter forwards its
 * value to the wrapped builder and returns this so calls can chain, and create() hands the builder
 * to AlertDialogWrapper, which builds the dialog and exposes it as an AppDialog. Because the
 * wrapper shows the dialog as soon as it is built, calling create() already puts it on screen, and
 * a later show() only re-shows that same dialog instance.
 */
package com.ss.android.socialbase.appdownloader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.socialbase.appdownloader.config.AppDialog;
import com.ss.android.socialbase.appdownloader.config.BaseDialogBuilder;
import com.ss.android.socialbase.appdownloader.config.DialogBuilder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * default implementation of dialog builder
 */
public final class AlertDialogBuilder extends BaseDialogBuilder {
    /**
     * Collects the title, message, buttons and cancel listener until create() is called; it is
     * assigned once, in the constructor.
     */
    private AlertDialog.Builder builder;

    public AlertDialogBuilder(Context context) {
        AppMethodBeat.i(26464);
        builder = new AlertDialog.Builder(context);
        AppMethodBeat.o(26464);
    }

    @Override
    public final DialogBuilder setTitle(int titleId) {
        AppMethodBeat.i(26465);
        if (builder != null) {
            builder.setTitle(titleId);
        }
        AppMethodBeat.o(26465);
        return this;
    }

    @Override
    public final DialogBuilder setMessage(String message) {
        AppMethodBeat.i(26466);
        if (builder != null) {
            builder.setMessage(message);
        }
        AppMethodBeat.o(26466);
        return this;
    }

    @Override
    public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        AppMethodBeat.i(26467);
        if (builder != null) {
            builder.setPositiveButton(textId, listener);
        }
        AppMethodBeat.o(26467);
        return this;
    }

    @Override
    public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        AppMethodBeat.i(26468);
        if (builder != null) {
            builder.setNegativeButton(textId, listener);
        }
        AppMethodBeat.o(26468);
        return this;
    }

    @Override
    public final DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        AppMethodBeat.i(26469);
        if (builder != null) {
            builder.setOnCancelListener(listener);
        }
        AppMethodBeat.o(26469);
        return this;
    }

    @Override
    public final AppDialog create() {
        AppMethodBeat.i(26470);
        // The wrapper constructor calls builder.show(), so the dialog is displayed here rather
        // than at a later show() call; calling create() twice builds and shows two separate
        // dialogs.
        AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(builder);
        AppMethodBeat.o(26470);
        return alertDialogWrapper;
    }

    static class AlertDialogWrapper implements AppDialog {
        /**
         * Stays null when the wrapper was given a null builder; show() then does nothing and
         * isShowing() returns false.
         */
        private AlertDialog dialog;

        // Builds the dialog and shows it right away.
        public AlertDialogWrapper(AlertDialog.Builder builder) {
            AppMethodBeat.i(23151);
            if (builder != null) {
                dialog = builder.show();
            }
            AppMethodBeat.o(23151);
        }

        @Override
        public final void show() {
            AppMethodBeat.i(23152);
            if (dialog != null) {
                dialog.show();
            }
            AppMethodBeat.o(23152);
        }

        @Override
        public final boolean isShowing() {
            AppMethodBeat.i(23153);
            // Both return paths call AppMethodBeat.o with the same number as the i call at entry,
            // so the pair stays matched whether or not a dialog exists.
            if (dialog != null) {
                boolean isShowing = dialog.isShowing();
                AppMethodBeat.o(23153);
                return isShowing;
            }
            AppMethodBeat.o(23153);
            return false;
        }
    }
}
