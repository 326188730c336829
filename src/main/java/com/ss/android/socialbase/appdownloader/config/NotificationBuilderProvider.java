package com.ss.android.socialbase.appdownloader.config;

/**
 * a provider of a notification builder
 */
public interface NotificationBuilderProvider{
    androidx.core.app.g.d createNotificationBuilder();
}
