/*
 * Handles callbacks from the push SDK receiver. A notification click is logged with its message id
 * and skip content, and its params are passed to FTOSPushHelper. A received registration id is
 * logged and uploaded as the token.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.FTOSPushHelper;

public class FTOSPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = FTOSPushMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        String customContentString = message.getSkipContent();
        String notifyString = "通知点击 msgId " + message.getMsgId() + " ;customContent=" + customContentString;
        String content = "vivo push" + notifyString;
        Log.i(TAG, content);
        FTOSPushHelper.notifyFTOSNotificationClicked(context, message.getParams());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.i(TAG, "vivo push onReceiveRegId regId = " + regId);
        // A null or empty id is only logged, never uploaded, the same rule FTOSPushManager applies
        // after a successful bind.
        if (!TextUtils.isEmpty(regId)) {
            FTOSPushHelper.uploadToken(context, regId);
        }
    }
}
