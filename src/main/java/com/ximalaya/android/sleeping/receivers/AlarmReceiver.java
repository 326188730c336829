/*
 * Each received broadcast becomes a notification built from its title, desc and url extras, and
 * tapping it opens the url with a view intent. Afterwards, if the action starts with the alarm
 * prefix and AlarmScheduler still holds a config for that action, the alarm is handed back to
 * AlarmScheduler.restoreAlarm.
 */
package com.ximalaya.android.sleeping.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.util.AlarmScheduler;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 取出通知的标题、描述和跳转地址
        AppMethodBeat.i(1839);
        String title = intent.getStringExtra("title");
        String desc = intent.getStringExtra("desc");
        String url = intent.getStringExtra("url");

        Intent activityIntent = new Intent(Intent.ACTION_VIEW);  //ACTION_VIEW 为意图动作
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);  //类别为默认
        activityIntent.setData(Uri.parse(url));  //设置内容统一资源标志符数据
        // FLAG_UPDATE_CURRENT refreshes an existing matching pending intent rather than keeping
        // its old contents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  //点击通知时打开对应页面
        Notification mNotification;
        mNotification = ToolUtil.buildNotification(context, title,
                desc, desc, pendingIntent);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  //通过通知管理器来管理通知

        // The current time narrowed to int serves as the id, so notifications posted at different
        // moments get separate slots instead of replacing one another.
        int notificationId = (int) System.currentTimeMillis();
        if (mNotification != null) {

            if (nManager != null) {
                nManager.notify(notificationId, mNotification);
            }
        }
        String action = intent.getAction();

        // 由闹钟触发的广播，action 以闹钟前缀开头
        if (!TextUtils.isEmpty(action) && action.startsWith("com.ximalaya.android.sleep.ALARM")) {
            // Without a stored config for this action there is nothing to restore, but the
            // notification has already been posted either way.
            if (AlarmScheduler.getAlarmConfig(context, action) == null) {
                AppMethodBeat.o(1839);
                return;
            }
            // 交给 AlarmScheduler 处理该闹钟
            AlarmScheduler.restoreAlarm(context, action);
        }
        AppMethodBeat.o(1839);
    }

}
