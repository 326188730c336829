/*
 * Reports whether the user allows notifications for the app. It asks NotificationManagerCompat on
 * API 19 and above, and on older releases it skips the check and answers true.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class NotificationUtil {
    public static boolean areNotificationsEnabled(Context context) {
        AppMethodBeat.i(40774);
        if (Build.VERSION.SDK_INT >= 19) {
            boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            AppMethodBeat.o(40774);
            return isNotificationEnabled;
        }
        AppMethodBeat.o(40774);
        return true;
    }
}
