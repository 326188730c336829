/*
 * Receives push events. On a click it reads the message content as JSON into XmPushModel and opens
 * the model's url as a VIEW intent aimed at this app's own package. Every failing step returns
 * false instead of throwing: no context or content, malformed JSON, no url, or no activity to
 * start. The remaining callbacks only log what they get, with a null message logged as null.
 */
package com.ximalaya.ting.android.openplatform.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.ximalaya.ting.android.xmpushservice.IXmPushReceiver;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * The app's push receiver: a clicked notification opens the page its message links to. The
 * other events are only logged; registration results go on to the push service's own handling.
 */
public final class PushMessageReceiver2 implements IXmPushReceiver {
    private static final String TAG = "PushMessageReceiver2";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.log(TAG, "pass-through message: " + (message == null ? null : message.getContent()));
    }

    /**
     * True when the message carried a link and a page was started for it.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (context == null || message == null || TextUtils.isEmpty(message.getContent())) {
            return false;
        }
        XmPushModel model;
        try {
            // Malformed JSON throws here and is caught, so the click is reported as not handled.
            model = new Gson().fromJson(message.getContent(), XmPushModel.class);
        } catch (Exception e) {
            return false;
        }
        if (model == null || TextUtils.isEmpty(model.url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.url));
        // Restricted to this app's package, so only its own activities can take the link.
        intent.setPackage(context.getPackageName());
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Reached when no activity in the package matches the link, among other start
            // failures; the click then counts as unhandled.
            Logger.log(TAG, "no page for " + model.url);
            return false;
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.log(TAG, "message arrived: " + (message == null ? null : message.getContent()));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.log(TAG, "command result: " + message);
    }

    @Override
    public boolean onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        return false;
    }
}
