/*
 * A single callback that takes the url carried by a clicked push message.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * Handles the URL of a clicked push message (set through XmPushManager.setPushMessageHandler).
 */
public interface IPushMessageHandler {
    void handlePushMessage(String url);
}
