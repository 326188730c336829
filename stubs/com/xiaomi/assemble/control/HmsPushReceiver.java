/*
 * Stand-in for MiPush's HMS assemble receiver (vendor push service, can't be had): registered for
 * the HMS push actions; no HMS service exists here, so it is handed nothing and does nothing.
 */
package com.xiaomi.assemble.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HmsPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
