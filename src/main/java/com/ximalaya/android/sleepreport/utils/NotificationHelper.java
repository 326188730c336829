/*
 * Builds NotificationCompat builders that stay silent on every Android version. Below O the
 * builder has no channel; on O and later the first call also makes sure a silent, low-importance
 * channel named channelName exists with id channelId, replacing a same-named channel that has
 * another id. The static channelCreated flag is shared by all callers, so once a channel has been
 * created later calls skip the lookup. channelId, channelName and channelImportance are public and
 * only take effect if changed before that channel is created.
 */
package com.ximalaya.android.sleepreport.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

/**
 * android 8.0 通知渠道适配
 */
public final class NotificationHelper {

    private static String channelSuffix;

    public static String channelId;

    public static String channelName;

    public static int channelImportance = NotificationManager.IMPORTANCE_LOW;

    /**
     * Set only after this class creates the channel; if a channel with the same name and id
     * already exists it stays false, so the lookup repeats on every later call.
     */
    private static boolean channelCreated = false;

    static {
        AppMethodBeat.i(15561);
        // channelId is the "sleep" prefix followed by this suffix, so both must be set in this
        // order.
        channelSuffix = "#12345";
        channelId = "sleep" + channelSuffix;
        channelName =
                "通知####12345";
        AppMethodBeat.o(15561);
    }

    /**
     * 生成兼容到O版本的Notification构建器
     *
     * @param context 上下文
     * @return 通知构建器
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        AppMethodBeat.i(15560);

        // Below O no channel is needed, so the lookup is skipped and a null context is passed on
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            AppMethodBeat.o(15560);
            return builder;
        }

        /*
         * 查找同名渠道: 不存在则创建; 存在但 id 不同则先删除再创建
         * 遇到空渠道时跳过整个渠道处理
         */
        channelSetup:
        if (context != null && !channelCreated) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The scan stops at the first channel whose name equals channelName; later
                // channels with the same name are not examined.
                NotificationChannel oldChannel = null;
                List<NotificationChannel> list = notificationManager.getNotificationChannels();
                if (list != null && !list.isEmpty()) {
                    for (NotificationChannel element : list) {
                        if (element == null) {
                            break channelSetup;
                        }
                        if (TextUtils.equals(channelName, element.getName())) {
                            oldChannel = element;
                            break;
                        }
                    }
                }
                // A channel is created when no same-named channel exists, or when one exists with
                // another id, which is deleted first. Example: an existing channel named
                // channelName with id "old" is deleted and a new one with channelId is created; if
                // both name and id already match, nothing is created.
                if (oldChannel == null || !TextUtils.equals(channelId, oldChannel.getId())) {
                    if (oldChannel != null && !TextUtils.equals(channelId, oldChannel.getId())) {
                        notificationManager.deleteNotificationChannel(oldChannel.getId());
                    }
                    // The channel turns off vibration, lights, badge and sound and hides itself on
                    // the lock screen, so posts through it stay silent.
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                    channel.setVibrationPattern(new long[]{0L});
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);

                    channelCreated = true;
                }
            }
        }

        // Built with channelId even when context was null, the manager was unavailable or the scan
        // met a null channel, so the channel may not exist at this point.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setVibrate(new long[]{0L});
        builder.setSound(null);
        // Zero clears all default sound, vibration and light flags, so only the explicit silent
        // values set above apply.
        builder.setDefaults(0);
        AppMethodBeat.o(15560);
        return builder;
    }
}
