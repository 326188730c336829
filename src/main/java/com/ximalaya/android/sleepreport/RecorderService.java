/*
 * Runs sleep recording in an Android service and exposes it to clients through an AIDL binder. A
 * client starts the service with the intent from createStartIntent, which can make it a foreground
 * service with notification id 301, then binds and calls start, stop and release on the binder.
 * start sets up the native SleepJNI library and queues work on the RecordManager's record thread.
 * stop pauses recording and turns the native sleep stages into a map, while release and
 * onTaskRemoved free both singletons and remove the notification. The running and stopped flags
 * and minDurationMillis are shared between the service and its binder.
 */
package com.ximalaya.android.sleepreport;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.ximalaya.android.sleepreport.record.RecordManager;
import com.ximalaya.android.sleepreport.record.RecordLog;
import com.ximalaya.android.sleepreport.record.RecordThread;
import com.ximalaya.android.sleepreport.record.a.RecordParams;
import com.ximalaya.android.sleepreport.utils.SleepReportContext;
import com.ximalaya.android.sleepreport.utils.NotificationHelper;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecorderService extends Service {
    /**
     * Created lazily by onBind, so every bind after the first receives the same binder instance.
     */
    private SleepReportBinder sleepReportBinder;
    private boolean stopped = false;        // 记录停止录制(外部要求停止录制)
    private boolean foregroundStarted = false;
    /**
     * Set by start and cleared by stop and release; isRunning reports it to clients.
     */
    public boolean running = false;
    private long minDurationMillis = 30 * 60 * 1000; // 默认半个小时，最少，否则不上报数据
    /**
     * The boolean is stored under "set_notification_anyway"; onStartCommand reads it back, and
     * only a true value makes the service go foreground.
     */
    public static final Intent createStartIntent(Context context, boolean isDontShowNofi) {
        // Each AppMethodBeat.i call in this class is matched by an o call with the same number on
        // every return or throw path, so any new early exit needs its own o call first.
        AppMethodBeat.i(15457);
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("set_notification_anyway", isDontShowNofi);
        AppMethodBeat.o(15457);
        return intent;
    }

    @Override
    public void onCreate() {
        AppMethodBeat.i(15458);
        super.onCreate();
        AppMethodBeat.o(15458);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppMethodBeat.i(15459);
        super.onStart(intent, startId);
        AppMethodBeat.o(15459);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppMethodBeat.i(15460);
        // A null intent leaves the flag false, so no notification is shown.
        boolean isDontShowNofi = false;
        if(intent != null) {
            isDontShowNofi = intent.getBooleanExtra("set_notification_anyway", false);
        }

        if(isDontShowNofi) {
            // Channels exist only from API 26, so on older devices the flag has no effect and the
            // service is never made foreground.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    // Creating a channel with an id that already exists does not fail, so repeated
                    // start commands are harmless here.
                    NotificationChannel notificationChannel = new NotificationChannel("睡眠#1", "助眠", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    Notification notification = buildNotification(getApplication().getApplicationContext());
                    // Id 301 is the same id that cancelNotification removes; any exception here is
                    // only printed, and the service keeps running in the background.
                    startForeground(301, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AppMethodBeat.o(15460);
        // START_NOT_STICKY means the system does not recreate the service with a new start command
        // after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Cancels by id 301 only, so it removes the notification posted in onStartCommand and no other
     * notification from this app.
     */
    public static void cancelNotification(Context context) {
        AppMethodBeat.i(15461);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            try {
                manager.cancel(301);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(15461);
    }

    /**
     * Icon lookup failures are caught, so a notification is still returned, just without icons.
     */
    private static Notification buildNotification(Context context) {
        AppMethodBeat.i(15462);
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
        builder.setContentTitle("正在记录睡眠中");
        try {
            // The launcher icon is looked up by name in the mipmap resources of the context's
            // package; getIdentifier returns 0 when it is absent, which skips both icons.
            int icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            if(icon > 0) {
                Drawable drawable = context.getResources().getDrawable(icon);
                // Only a BitmapDrawable can supply the large icon; any other drawable type still
                // sets the small icon.
                if(drawable instanceof BitmapDrawable){
                    Bitmap iconBitmap = ((BitmapDrawable)drawable).getBitmap();
                    builder.setLargeIcon(iconBitmap);
                }

                builder.setSmallIcon(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Priority applies only where channels do not exist; from API 26 the channel importance
        // governs instead.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(true);
        }

        Notification notification = builder.build();
        AppMethodBeat.o(15462);
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppMethodBeat.i(15463);
        if(sleepReportBinder == null){
            sleepReportBinder = new SleepReportBinder(this);
        }
        AppMethodBeat.o(15463);
        return sleepReportBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppMethodBeat.i(15464);
        super.onTaskRemoved(rootIntent);
        try {
            RecordManager.getInstance(getApplicationContext()).pause();
            RecordManager.getInstance(getApplicationContext()).release();
            SleepJNI.getInstance(getApplicationContext()).release();
            stopForeground(true);
            cancelNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(15464);
    }

    /**
     * Every binder call acts on the RecordManager and SleepJNI singletons obtained from the
     * application context, so all bound clients share one recording.
     */
    public class SleepReportBinder extends ISleepReportInterface.Stub {
        private final RecorderService service;

        private SleepReportBinder(RecorderService recordService) {
            this.service = recordService;
        }

        public RecorderService getService() {
            return this.service;
        }
        // 返回服务所在进程的pid
        @Override
        public int getServicePid() throws RemoteException {
            AppMethodBeat.i(15449);
            int pid = android.os.Process.myPid();
            AppMethodBeat.o(15449);
            return pid;
        }

        @Override
        public void setShouldHandleMp3Data(boolean bShouldHandleMp3) throws RemoteException {
            AppMethodBeat.i(15450);
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).setShouldHandleMp3(bShouldHandleMp3);
            AppMethodBeat.o(15450);
        }

        /**
         * Synchronized on the binder like stop and release, so these three never overlap.
         * minDuration is in seconds: 1800 gives minDurationMillis of 1,800,000, the half-hour
         * default. Returns true even when there is no record thread and nothing was queued.
         */
        @Override
        public synchronized boolean start(int type, String path, boolean defaultStage, long minDuration) throws RemoteException {
            AppMethodBeat.i(15451);
            // The result is ignored; the call only makes sure the context singleton exists before
            // its static initialized flag is set.
            SleepReportContext.getInstance(RecorderService.this.getApplicationContext());
            SleepReportContext.initialized = defaultStage;
            stopped = false;
            running = true;
            minDurationMillis = minDuration * 1000;

            // 检查WakeLock
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).checkWakeLock();
            // 设置mp3输出路径（先于nativeInit）
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).setPtOutputPath(path);

            // 初始化录制库
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).nativeInit(type);

            //startRecording任务
            {
                // The same seconds value is also handed to the recorder as maxRecordSeconds.
                RecordManager.getInstance(RecorderService.this.getApplicationContext()).maxRecordSeconds = minDuration;
                RecordManager recordManagerInstance = RecordManager.getInstance(RecorderService.this.getApplicationContext());
                recordManagerInstance.recording = true;
                // A path left from an earlier session is reused; only a null path gets a fresh
                // name built from recordDir, "xmly", a timestamp and ".pcm".
                if (recordManagerInstance.path == null) {
                    String str = "xmly";
                    recordManagerInstance.path = recordManagerInstance.recordDir + str + RecordManager.timestampForFile() + ".pcm";
                }
                if (recordManagerInstance.recordThread != null) {
                    RecordThread recordThread = recordManagerInstance.recordThread;
                    // A task is queued only when the thread has no recorder or its recorder's
                    // state is not 1; the task is an empty-argument RecordParams.
                    if (recordThread.audioRecord == null || recordThread.audioRecord.getState() != 1) {
                        Object[] objArr = new Object[0];
                        synchronized (recordThread.lock) {
                            try {
                                RecordParams recordParams = new RecordParams(objArr);
                                recordThread.taskQueue.offer(recordParams);
                            } catch (Throwable th) {
                                AppMethodBeat.o(15451);
                                throw th;
                            }
                        }
                    }
                    if (recordThread.listener != null) {
                        recordThread.listener.onMicOpen();
                    }
                    // wakeUp runs even when no task was queued, after the listener has been told
                    // the microphone is open.
                    recordThread.wakeUp();
                }
            }
            AppMethodBeat.o(15451);
            return true;
        }

        /**
         * Pauses rather than releases, so the native library still holds the sleep stages that
         * getReportData reads; release must be called afterwards to free resources. Returns null
         * when there is no usable report.
         */
        @Override
        public synchronized Map stop() throws RemoteException {
            AppMethodBeat.i(15452);
            stopped = true;
            running = false;

            RecordManager.getInstance(RecorderService.this.getApplicationContext()).pause();
            Map map = getReportData();
            AppMethodBeat.o(15452);
            return map;
        }

        /**
         * Leaves the stopped flag alone. It clears running and frees the recorder and native
         * library, then drops the foreground state and also cancels id 301 directly.
         */
        @Override
        public synchronized boolean release () throws RemoteException {
            AppMethodBeat.i(15453);
            running = false;

            {
                RecordManager.getInstance(RecorderService.this.getApplicationContext()).release();
                SleepJNI.getInstance(RecorderService.this.getApplicationContext()).release();

            }

            // remove notification
            stopForeground(true);
            cancelNotification(getApplicationContext());

            AppMethodBeat.o(15453);
            return true;
        }

        /**
         * Builds a map with startTime and endTime in milliseconds and data, a list of maps holding
         * start, end in seconds and state for each stage. It is not synchronized itself, but stop
         * calls it while holding the binder lock.
         */
        public Map getReportData () {
            AppMethodBeat.i(15454);
            RecordLog.log("isRunning:"+running);

            Map report = new HashMap();

            SleepReportState[] reportDatas = SleepJNI.getInstance(RecorderService.this.getApplicationContext()).getSleepReport();
            // No stages from the native library means null, not an empty map.
            if(reportDatas == null || reportDatas.length == 0) {
                AppMethodBeat.o(15454);
                return null;
            } else {
                long[] reportTime = SleepJNI.getInstance(RecorderService.this.getApplicationContext()).getSleepStartEndTimeInMilliSeconds();
                if (reportTime != null && reportTime.length == 2) {
                    // Example: start 1,000,000 and end 2,500,000 give 1,500,000 ms, below the
                    // default 1,800,000, so the report is dropped.
                    long duration = reportTime[1] - reportTime[0];
                    if(duration < minDurationMillis) {
                        AppMethodBeat.o(15454);
                        return null;
                    }

                    report.put("startTime", reportTime[0]);
                    report.put("endTime", reportTime[1]);
                }

                // Reached with an empty map when the time array was null or did not hold exactly
                // two values, which also yields null.
                if(!report.containsKey("startTime") || !report.containsKey("endTime")) {
                    AppMethodBeat.o(15454);
                    return null;
                } else {
                    List dataList = new ArrayList();
                    SleepReportState[] states = reportDatas;
                    int count = reportDatas.length;

                    // Stages keep the order of the native array, and each is logged as it is
                    // copied.
                    for(int i = 0; i < count; ++i) {
                        SleepReportState reportData = states[i];
                        Map item = new HashMap();
                        item.put("start", reportData.getStartTimeInSeconds());
                        item.put("end", reportData.getEndTimeInSeconds());
                        item.put("state", reportData.getState());
                        dataList.add(item);
                        RecordLog.log("item: start---" + reportData.getStartTimeInSeconds() + "----end---" + reportData.getEndTimeInSeconds() + "----state----" + reportData.getState());
                    }

                    RecordLog.log("---------------startTime:" + report.get("startTime").toString() + "----endTime-----" + report.get("endTime").toString());
                    report.put("data", dataList);

                    AppMethodBeat.o(15454);
                    return report;
                }
            }
        }

        /**
         * Unlike the other calls, this has no timing pair and reads the field without taking the
         * binder lock.
         */
        @Override
        public boolean isRunning() throws RemoteException {
            return RecorderService.this.running;
        }

        /**
         * The listener is passed straight to SleepJNI; this service keeps no reference to it.
         */
        @Override
        public void registerSleepReportListener(ISleepReportListener listener) throws RemoteException {
            AppMethodBeat.i(15455);
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).setSleepReportListener(listener);
            AppMethodBeat.o(15455);
        }

        @Override
        public void registerSleepMp3Listener(ISleepReportMp3Listener listener) throws RemoteException {
            AppMethodBeat.i(15456);
            SleepJNI.getInstance(RecorderService.this.getApplicationContext()).setSleepReporMp3tListener(listener);
            AppMethodBeat.o(15456);
        }
    }
}
