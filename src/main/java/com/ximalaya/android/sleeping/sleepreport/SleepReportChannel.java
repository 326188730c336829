/*
 * Bridges Flutter method calls to the SleepReport singleton and feeds the recorded audio chunks
 * into the upload pipeline. handle turns each method name into an index. Config, start and stop
 * are posted to the main thread and answered there, while the battery and running queries answer
 * at once on the calling thread. Config installs a listener that stores each chunk's time span,
 * queues the chunk's file for upload and registers this channel as an upload listener. When an
 * upload finishes, the channel reports the file's URL with the stored span through SleepRecordApi,
 * retrying on error, and deletes the local file.
 */
package com.ximalaya.android.sleeping.sleepreport;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.upload.SleepUploadObject;
import com.ximalaya.android.sleeping.upload.UploadDispatcher;
import com.ximalaya.android.sleepreport.SleepReport;
import com.ximalaya.android.sleepreport.SleepReportState;
import com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.upload.ObjectUploadManager;
import com.ximalaya.ting.android.upload.ObjectUploadTask;
import com.ximalaya.ting.android.upload.ObjectUploadTaskNew;
import com.ximalaya.ting.android.upload.key.UploadKeyGenerator;
import com.ximalaya.ting.android.upload.listener.UploadListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class SleepReportChannel implements ChannelHandler, UploadListener {
    /**
     * Bound to the main looper, so every runnable posted from handle runs its SleepReport calls on
     * the main thread, whichever thread handle was called on.
     */
    private Handler mainHandler;
    /**
     * Span of the latest MP3 chunk, written by handleMp3Callback and read by uploadWithRetry; a
     * newer chunk overwrites them, so each report sends the values present when it is built.
     */
    long startTimestamp;
    long endTimestamp;

    @Override // com.ximalaya.android.sleeping.flutter.channels.ChannelHandler
    public final List<String> methodNames() {
        AppMethodBeat.i(1697);
        // These names must match the cases in handle's switch; a name listed here without a case
        // would get no answer.
        List<String> asList = Arrays.asList("sleepReportConfig", "sleepReportStart", "sleepReportStop", "requestIgnoreBatteryOptimization", "isSupportIgnoreBatteryOptimization", "sleepReportIsRunning");
        AppMethodBeat.o(1697);
        return asList;
    }

    @Override // com.ximalaya.android.sleeping.flutter.channels.ChannelHandler
    public final void attach(PluginRegistry.Registrar registrar) {
    }

    public SleepReportChannel() {
        AppMethodBeat.i(1696);
        this.mainHandler = new Handler(Looper.getMainLooper());
        AppMethodBeat.o(1696);
    }

    @Override // com.ximalaya.android.sleeping.flutter.channels.ChannelHandler
    public final void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1698);
        String method = methodCall.method;
        int methodIndex;
        // Maps the method name to an index. An unknown name gets -1, which fails every check
        // below, so handle returns without calling result at all.
        switch (method) {
            case "isSupportIgnoreBatteryOptimization":
                methodIndex = 4;
                break;
            case "requestIgnoreBatteryOptimization":
                methodIndex = 3;
                break;
            case "sleepReportStop":
                methodIndex = 2;
                break;
            case "sleepReportStart":
                methodIndex = 1;
                break;
            case "sleepReportIsRunning":
                methodIndex = 5;
                break;
            case "sleepReportConfig":
                methodIndex = 0;
                break;
            default:
                methodIndex = -1;
                break;
        }
        // Index 0 is config, 1 start, 2 stop, 3 request, 4 isSupport and 5 isRunning. For 0 to 2,
        // handle only posts work and returns at once; result is answered later on the main thread.
        if (methodIndex != 0) {
            if (methodIndex != 1) {
                if (methodIndex != 2) {
                    if (methodIndex != 3) {
                        if (methodIndex != 4) {
                            if (methodIndex == 5) {
                                result.success(Boolean.valueOf(SleepReport.getInstance(MainApplication.getInstance()).sleepReportIsRunning()));
                            }
                            AppMethodBeat.o(1698);
                            return;
                        }
                        // Answers true when the app is still subject to battery optimisation. For
                        // example, on API 23 with optimisation active, isIgnoring returns false
                        // and true is sent. Below API 23, or if the lookup throws, false is sent.
                        boolean notIgnoring = false;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                notIgnoring = !((PowerManager) registrar.context().getApplicationContext().getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(registrar.context().getPackageName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result.success(Boolean.valueOf(notIgnoring));
                        AppMethodBeat.o(1698);
                        return;
                    }
                    // A thrown request is reported as an "error" result carrying the exception
                    // message instead of crashing the channel call.
                    try {
                        result.success(Boolean.valueOf(SleepReport.getInstance(MainApplication.getInstance()).requestIgnoreBatteryOptimization()));
                    } catch (Exception e2) {
                        result.error("error", e2.getMessage(), null);
                        AppMethodBeat.o(1698);
                        return;
                    }
                    AppMethodBeat.o(1698);
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    // Built once when the class loads and passed to the call-site recorder each
                    // time run executes.
                    private static final JoinPoint.StaticPart runStaticPart;

                    static {
                        AppMethodBeat.i(1024);
                        Factory factory = new Factory("SleepReportChannel.java", java.lang.invoke.MethodHandles.lookup().lookupClass());
                        runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.sleepreport.SleepReportChannel$3", "", "", "", "void"), 117);
                        AppMethodBeat.o(1024);
                    }

                    @Override
                    public void run() {
                        AppMethodBeat.i(1023);
                        JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                        try {
                            CallLocationRecorder.getInstance();
                            CallLocationRecorder.recordCallSite(joinPoint);
                            // If stop throws, map stays null and Flutter still gets a success with
                            // no value.
                            Map map = null;
                            try {
                                map = SleepReport.getInstance(MainApplication.getInstance()).stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Success is sent before release, so Flutter gets the stop result even
                            // if release then throws.
                            result.success(map);
                            try {
                                SleepReport.getInstance(MainApplication.getInstance()).release();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } finally {
                            CallLocationRecorder.getInstance();
                            AppMethodBeat.o(1023);
                        }
                    }
                });
                AppMethodBeat.o(1698);
                return;
            }
            this.mainHandler.post(new Runnable() {
                // Built once when the class loads and passed to the call-site recorder each time
                // run executes.
                private static final JoinPoint.StaticPart runStaticPart;

                static {
                    AppMethodBeat.i(698);
                    Factory factory = new Factory("SleepReportChannel.java", java.lang.invoke.MethodHandles.lookup().lookupClass());
                    runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.sleepreport.SleepReportChannel$2", "", "", "", "void"), 106);
                    AppMethodBeat.o(698);
                }

                @Override
                public void run() {
                    AppMethodBeat.i(697);
                    JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                    try {
                        CallLocationRecorder.getInstance();
                        CallLocationRecorder.recordCallSite(joinPoint);
                        // If start throws, the exception leaves run after the finally block, and
                        // result is never answered.
                        SleepReport.getInstance(MainApplication.getInstance()).start(1800L);
                        result.success(null);
                    } finally {
                        CallLocationRecorder.getInstance();
                        AppMethodBeat.o(697);
                    }
                }
            });
            AppMethodBeat.o(1698);
            return;
        }
        this.mainHandler.post(new Runnable() {
            // Built once when the class loads and passed to the call-site recorder each time run
            // executes.
            private static final JoinPoint.StaticPart runStaticPart;

            static {
                AppMethodBeat.i(964);
                Factory factory = new Factory("SleepReportChannel.java", java.lang.invoke.MethodHandles.lookup().lookupClass());
                runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.sleepreport.SleepReportChannel$1", "", "", "", "void"), 63);
                AppMethodBeat.o(964);
            }

            @Override
            public void run() {
                AppMethodBeat.i(963);
                JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // The argument is the model file path. Null or empty is rejected with an
                    // error before anything is initialised.
                    String arguments = (String) methodCall.arguments;
                    if (!TextUtils.isEmpty(arguments)) {
                        // Recording needs mounted external storage; otherwise the call fails with
                        // code -1 and nothing is initialised.
                        if (!"mounted".equals(Environment.getExternalStorageState())) {
                            result.error("-1", "sdcard state error", null);
                        } else {
                            boolean loggedIn = AccountManager.isLoggedIn();
                            // init runs before the setters below, so the flag, model path and
                            // listener are applied to the initialised instance.
                            SleepReport.getInstance(MainApplication.getInstance(), false).init();
                            // The audio switch defaults to on when the preference has never been
                            // written.
                            boolean audioSwitchOn = SharedPreferencesUtil.getInstance(MainApplication.getInstance()).getBoolean("sleep_audio_switch", true);
                            // Only a Wi-Fi connection counts, not mobile data.
                            boolean isConnected = ((ConnectivityManager) registrar.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                            // Reads the sticky battery broadcast through a null receiver. A
                            // plugged value of 0 means on battery. Any other value counts as
                            // charging, including -1 when the extra is missing.
                            boolean isCharging = registrar.context().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("plugged", -1) != 0;
                            // MP3 data is handled only when all four checks hold. For example,
                            // with the switch on, Wi-Fi connected and charging but logged out, the
                            // flag is false.
                            SleepReport.getInstance(MainApplication.getInstance()).setShouldHandleMp3Data(audioSwitchOn && isConnected && isCharging && loggedIn);
                            SleepReport.getInstance(MainApplication.getInstance()).setModelFilePath(arguments);
                            // Called once per finished MP3 chunk; each call queues one upload and
                            // stores that chunk's span for the later report.
                            SleepReport.getInstance(MainApplication.getInstance()).setSleepReportListener(new ISleepCallbackListener() {

                                @Override // com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener
                                public final void handleMp3Callback(String filePath, long startTime, long endTime) {
                                    AppMethodBeat.i(1269);
                                    SleepReportChannel.this.startTimestamp = startTime;
                                    SleepReportChannel.this.endTimestamp = endTime;
                                    UploadDispatcher dispatcher = UploadDispatcher.SingletonHolder.getInstance();
                                    IToUploadObject uploadObject = new SleepUploadObject(filePath);
                                    ObjectUploadManager uploadManager = dispatcher.uploader;
                                    UploadKeyGenerator keyGenerator = uploadManager.config.keyGenerator;
                                    // apiType stays 0 unless an upload record says otherwise. With
                                    // 0 the config's useNewUploadApi flag picks the task, 2 forces
                                    // the new task, and any other nonzero value picks the old one,
                                    // e.g. a record of 1 gives the old task even when the flag is
                                    // set.
                                    int apiType = 0;
                                    // The records are scanned only when a key generator and a
                                    // record store are both configured. The first existing file
                                    // whose record holds a nonzero type decides, and the loop
                                    // stops there.
                                    if (keyGenerator != null && uploadManager.config.recordStore != null) {
                                        for (UploadItem item : uploadObject.getUploadItems()) {
                                            if (item != null && !TextUtils.isEmpty(item.getFilePath())
                                                    && new File(item.getFilePath()).exists()) {
                                                File file = new File(item.getFilePath());
                                                String key = uploadManager.config.keyGenerator.generateKey(file.getAbsolutePath(), file);
                                                UploadFileRecord record = uploadManager.config.recordStore.getRecord(key);
                                                if (record != null && record.getLastUploadApiType() != 0) {
                                                    apiType = record.getLastUploadApiType();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // A file with an earlier upload record keeps the API type it was uploaded with
                                    ObjectUploadTask task = uploadManager.config != null && uploadManager.config.useNewUploadApi && apiType == 0 || apiType == 2
                                            ? new ObjectUploadTaskNew(uploadObject, uploadManager) : new ObjectUploadTask(uploadObject, uploadManager);
                                    try {
                                        // If the thread is interrupted while queueing, the stack
                                        // trace is printed and this chunk is not queued.
                                        uploadManager.taskQueue.put(task);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    UploadDispatcher listenerDispatcher = UploadDispatcher.SingletonHolder.getInstance();
                                    SleepReportChannel channel = SleepReportChannel.this;
                                    // The contains check keeps the channel registered once, so
                                    // each finished upload triggers a single report from it,
                                    // however many chunks were queued.
                                    if (!listenerDispatcher.listeners.contains(channel)) {
                                        listenerDispatcher.listeners.add(channel);
                                    }
                                    AppMethodBeat.o(1269);
                                }

                                @Override // com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener
                                public final void getState(List<SleepReportState> list) {
                                }
                            });
                            // Success is sent only after the listener is set, so Flutter's config
                            // call completes with recording ready to deliver chunks.
                            result.success(null);
                        }
                    } else {
                        // A null or empty model path is answered with an "error" code and an empty
                        // message.
                        result.error("error", "", null);
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(963);
                }
            }
        });
        AppMethodBeat.o(1698);
    }

    @Override // com.ximalaya.ting.android.upload.listener.UploadListener
    public final void onUploadFinished(IToUploadObject iToUploadObject) {
        AppMethodBeat.i(1699);
        // Only the first upload item is reported. Its URL is read inside uploadWithRetry before
        // the first request goes out, so deleting the local file afterwards does not change what
        // is sent.
        UploadItem uploadItem = iToUploadObject.getUploadItems().get(0);
        uploadWithRetry(uploadItem, 0);
        String filePath = uploadItem.getFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        AppMethodBeat.o(1699);
    }

    @Override // com.ximalaya.ting.android.upload.listener.UploadListener
    public final void onUploadProgress(IToUploadObject iToUploadObject, int percent) {
    }

    @Override // com.ximalaya.ting.android.upload.listener.UploadListener
    public final void onUploadError(IToUploadObject iToUploadObject, int code, String message) {
    }

    /**
     * Reports an uploaded file's URL with the current chunk span. Each error retries with
     * attempt + 1, so starting from 0 there are at most three attempts (attempt = 0, 1, 2).
     * Success does nothing further.
     */
    final void uploadWithRetry(UploadItem uploadItem, int attempt) {
        AppMethodBeat.i(1700);
        // Attempt 3 or higher ends the chain without a request, which caps a run started at 0 at
        // three requests.
        if (attempt >= 3) {
            AppMethodBeat.o(1700);
        } else {
            String fileUrl = uploadItem.getFileUrl();
            HashMap hashMap = new HashMap();
            hashMap.put("url", fileUrl);
            // The timestamps are read again on each attempt, so a retry sends the span current at
            // retry time, not the one from the first attempt.
            hashMap.put("startTimestamp", String.valueOf(this.startTimestamp));
            hashMap.put("endTimestamp", String.valueOf(this.endTimestamp));
            SleepRecordApi.uploadSleepRecord(hashMap, new IDataCallBack() {

                @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
                public final void onSuccess(Object obj) {
                }

                @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
                public final void onError(int code, String message) {
                    AppMethodBeat.i(1419);
                    // Each error schedules the next attempt from the callback, so the retries run
                    // one after another rather than in parallel.
                    SleepReportChannel.this.uploadWithRetry(uploadItem, attempt + 1);
                    AppMethodBeat.o(1419);
                }
            });
            AppMethodBeat.o(1700);
        }
    }
}
