/*
 * Supplies the APK's channel name to whoever holds the provider.
 */
package com.ximalaya.ting.android.xmutil;

/**
 * Supplies the channel name built into the APK (set through BaseDeviceUtil.setChannelProvider).
 */
public interface ChannelProvider {
    String getChannel();
}
