/*
 * A Dialog subclass whose three constructors pass straight to Dialog's: a plain one, one with a
 * theme resource, and one with a cancelable flag and cancel listener. Subclasses share this base
 * type and add their own behaviour.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Base of the app's dialogs. */
public class BaseDialog<T extends Dialog> extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Protected like the matching Dialog constructor, so only subclasses can pass the cancel
     * settings.
     */
    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
