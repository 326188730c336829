/*
 * Dialog wrapper whose show does nothing when there is no context, or when the context is an
 * Activity that is finishing or, on API 17 and up, destroyed. In every other case it passes
 * through to the base dialog's show.
 */
package com.ximalaya.ting.android.openplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ximalaya.ting.android.firework.dialog.BaseDialog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SafeDialog<T extends Dialog> extends BaseDialog<T> {
    public SafeDialog(Context context) {
        super(context);
    }

    public SafeDialog(Context context, int i) {
        super(context, i);
    }

    protected SafeDialog(Context context, boolean z, DialogInterface.OnCancelListener onCancelListener) {
        super(context, z, onCancelListener);
    }

    @Override
    public void show() {
        AppMethodBeat.i(40354);
        // A null context returns quietly before any Activity checks or the base show.
        if (getContext() == null) {
            AppMethodBeat.o(40354);
            return;
        } else if (getContext() instanceof Activity) {
            // Skip showing when the hosting activity is finishing or already destroyed.
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                AppMethodBeat.o(40354);
                return;
            } else if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                AppMethodBeat.o(40354);
                return;
            }
        }
        super.show();
        AppMethodBeat.o(40354);
    }
}
