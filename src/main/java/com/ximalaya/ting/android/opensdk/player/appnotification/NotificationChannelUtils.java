/*
 * Returns a NotificationCompat builder bound to one fixed channel id, first creating that channel
 * on Android O and later when the system does not have it yet. The channel is named after the
 * app's label with default importance; on older versions the builder is made the same way and the
 * system ignores the channel.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds notifications on the app's notification channel (created on first use from Android O).
 */
public final class NotificationChannelUtils {
    public static final String CHANNEL_ID = "xm_app_channel";

    private NotificationChannelUtils() {
    }

    public static NotificationCompat.Builder newNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With a null notification manager no channel is made, but the builder still names the
            // channel.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
