/*
 * Dispatches broadcasts by action: a wake action only logs, and a report action hands the intent's
 * file path to the SleepJNI singleton.
 */
package com.ximalaya.android.sleepreport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.android.sleepreport.SleepJNI;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SleepReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(10721);
        String action = intent.getAction();

        // A null or empty action, or an unrecognised one, does nothing.
        if (!TextUtils.isEmpty(action)){
            switch (action){
                case "wakeAction": // 唤醒消息
                    Log.e("wake!!!!", "wake!!!");
                    break;
                case "handleSleepReport"://处理睡眠报告
                    String filePath = intent.getStringExtra("filePath");
                    // A missing or empty filePath extra skips the report.
                    if (!TextUtils.isEmpty(filePath))
                        SleepJNI.getInstance(context).handleReport(filePath);
                    break;
            }
        }
        // Uses the same id as the opening call and is reached on every path.
        AppMethodBeat.o(10721);
    }
}
