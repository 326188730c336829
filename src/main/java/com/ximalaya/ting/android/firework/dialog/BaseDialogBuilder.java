/*
 * Holds the context that a concrete builder makes its Dialog from; getDialog returns the built
 * dialog, and onShow is an empty hook a subclass may override.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.Dialog;
import android.content.Context;

/** Base of the app's dialog builders: subclasses build the dialog and call onShow when showing it. */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder> {
    /**
     * Set once in the constructor and kept for the builder's lifetime.
     */
    protected final Context baseContext;

    public BaseDialogBuilder(Context context) {
        this.baseContext = context;
    }

    /** Called by the subclass right before its dialog is shown. */
    public void onShow() {
    }

    public abstract Dialog getDialog();
}
