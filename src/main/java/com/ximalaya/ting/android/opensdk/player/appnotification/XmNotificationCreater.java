/*
 * Holds the player's APK channel in a static field and sets a notification's small icon, looking
 * up the app's named drawable at runtime and falling back to the application icon when it is
 * absent.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Player-side notification helpers. mApkChannel is the APK channel the player process is set up
 * with (OpenPlatform).
 */
public final class XmNotificationCreater {
    /**
     * Public and static, and not set in this class, so it is null until assigned.
     */
    public static String mApkChannel;

    private XmNotificationCreater() {
    }

    /** Gives the builder the app's "notification_icon" drawable, or the launcher icon without it. */
    public static NotificationCompat.Builder setSmallIcon(Context context, NotificationCompat.Builder builder) {
        int icon = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
        // getIdentifier returns 0 when the package has no drawable of that name.
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return builder.setSmallIcon(icon);
    }
}
