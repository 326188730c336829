/*
 * Shows short messages to the user as centered toasts. Every show method, plus log, error, warn
 * and showMessage, ends in showToastInternal. A null context falls back to the OpenPlatform
 * application, and an empty or null message shows nothing. The last toast made is kept in a static
 * field so cancelToast can dismiss it. logError instead writes to the Android log and shows
 * nothing.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;

public final class LogUtil {
    private static Toast toast = null;

    public static void showFailToast(String message) {
        int drawableResId = R.drawable.framework_snackbar_fail;

        showToastInternal(null, message, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(String message) {
        int drawableResId = R.drawable.framework_snackbar_success;

        showToastInternal(null, message, Toast.LENGTH_SHORT);
    }

    public static void showNoticeToast(String message) {
        int drawableResId = R.drawable.framework_snackbar_success;

        showToastInternal(null, message, Toast.LENGTH_SHORT);
    }

    /**
     * Shows message to the user as a short toast on the application context.
     */
    public static void log(String message) {
        showToastInternal(null, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        showToastInternal(context, message, duration);
    }

    public static void showSuccessToast(Context context, String message, int duration) {
        int drawableResId = R.drawable.framework_snackbar_success;

        showToastInternal(context, message, duration);
    }

    public static void showFailToast(Context context, String message, int duration) {
        int drawableResId = R.drawable.framework_snackbar_fail;

        showToastInternal(context, message, duration);
    }

    private static void showToastInternal(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Context context2 = context;
        if (context2 == null) {
            context2 = OpenPlatform.getApplication();
        }
        // Each call replaces the stored toast, so cancelToast reaches only the most recent one.
        // The duration given to makeText is overridden by setDuration, so the caller's duration
        // applies. Toasts need a thread with a Looper, normally the main thread.
        toast = Toast.makeText(context2, message, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** An error the user should see, as a fail toast. */
    public static void error(String message) {
        showFailToast(message);
    }

    /** A warning the user should see, as a notice toast. */
    public static void warn(String message) {
        showNoticeToast(message);
    }

    public static void showMessage(String message) {
        showToastInternal(null, message, Toast.LENGTH_SHORT);
    }

    /** An error for the log only; nothing is shown. */
    public static void logError(String message) {
        Log.e("LogUtil", String.valueOf(message));
    }

    /**
     * Does nothing until some toast has been shown.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
