package com.ss.android.socialbase.appdownloader.config;

import androidx.core.app.NotificationCompat;

/**
 * a provider of a notification builder
 */
public interface NotificationBuilderProvider{
    NotificationCompat.Builder createNotificationBuilder();
}
