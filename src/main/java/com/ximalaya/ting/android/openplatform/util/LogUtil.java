package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;

public final class LogUtil {
    private static final int failBgColor = Color.parseColor("");
    private static final int successBgColor = Color.parseColor("");
    private static final int noticeBgColor = Color.parseColor("");
    private static int currentBgColor = successBgColor;
    private static int currentSuccessColor = noticeBgColor;
    private static int currentFailColor = failBgColor;

    private static final int failTextColor = Color.parseColor("");
    private static final int successTextColor = Color.parseColor("");
    private static final int noticeTextColor = Color.parseColor("");
    private static int currentFailTextColor = successTextColor;
    private static int currentNoticeTextColor = noticeTextColor;
    private static int currentTextFallbackColor = failTextColor;

    private static final int failIconColor = Color.parseColor("");
    private static final int successIconColor = Color.parseColor("");
    private static final int noticeIconColor = Color.parseColor("");
    private static int currentSuccessIconColor = successIconColor;
    private static int currentFailIconColor = noticeIconColor;
    private static int currentNoticeIconColor = failIconColor;

    private static int strokeColor = Color.parseColor("");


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
        toast = Toast.makeText(context2, message, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
