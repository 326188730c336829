/*
 * Callback set for MiPush events: pass-through messages, notification arrival and click, command
 * results and the register result. Only the two boolean methods can claim an event; the void ones
 * give no such signal.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * The app's receiver of push callbacks. Returning true from onNotificationMessageClicked or
 * onReceiveRegisterResult means it handled the event and DelegatePushReceiver stops there.
 */
public interface IXmPushReceiver {
    void onReceivePassThroughMessage(Context context, MiPushMessage message);

    boolean onNotificationMessageClicked(Context context, MiPushMessage message);

    void onNotificationMessageArrived(Context context, MiPushMessage message);

    void onCommandResult(Context context, MiPushCommandMessage message);

    boolean onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
