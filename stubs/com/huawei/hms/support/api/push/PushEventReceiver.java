/*
 * Stand-in for the HMS push event receiver (vendor push service, can't be had): the app
 * registers it for com.huawei.intent.action.PUSH; no HMS service exists here, so it is handed
 * nothing and does nothing.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushEventReceiver extends BroadcastReceiver {
    /**
     * Empty here, unlike the real receiver, which dispatches events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
