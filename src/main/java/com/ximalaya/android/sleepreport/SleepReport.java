/*
 * Wraps a sleep-recording service as a process-wide singleton and drives it through a bound
 * connection. start() saves the settings and, from the main process only, starts and binds
 * RecorderService. Once the binder arrives, onServiceConnected pushes the mp3 flag, registers
 * callbacks and starts recording with the settings held at that moment. stop() returns the
 * service's result map, and release() unbinds and stops the service. Segment lists and mp3 notices
 * come back from the service and are passed on to the client's ISleepCallbackListener.
 */
package com.ximalaya.android.sleepreport;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.ximalaya.android.sleepreport.log.LogManager;
import com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener;
import com.ximalaya.android.sleepreport.utils.NoProguard;
import com.ximalaya.android.sleepreport.utils.ProcessUtils;
import com.ximalaya.android.sleepreport.utils.SleepReportContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@NoProguard
public class SleepReport {

//    私有字段
    private volatile boolean bindRet = false;
    /**
     * Pid of the process that built this object; it is sent to the service in start(pid, ...).
     */
    private int pid = android.os.Process.myPid();
    private volatile boolean isInit = false;

//    设置的字段
    public boolean isDebug;
    private boolean handledMp3;
    private String modelFilePath;
    private long max;

//    服务间通信相关
    private ISleepReportInterface iSleepReportInterface;
    private final Context appContext;
    /**
     * 客户端监听睡眠事件的接口
     */
    private ISleepCallbackListener iSleepCallbackListener;

    /**
     * 单例
     */
    private static SleepReport instance;

    /**
     * Also sets the static debug flag in SleepReportContext, so the first caller's isDebug applies
     * process-wide.
     */
    private SleepReport(Application application, boolean isDebug) {
        SleepReportContext.init(application);
        SleepReportContext.isDebug = isDebug;
        this.appContext = application;
        this.isDebug = isDebug;
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore their
     * arguments, including isDebug.
     */
    public static SleepReport getInstance(Application application, boolean isDebug){
        if (instance == null) {
            synchronized (SleepReport.class) {
                if (instance == null) {
                    instance = new SleepReport(application, isDebug);
                }
            }
        }
        return instance;
    }

    public static SleepReport getInstance(Application application){
        return getInstance(application, false);
    }

    /**
     * Returns null until getInstance has run, and again after release() clears the instance.
     */
    public static SleepReport getSingleInstance(){
        return instance;
    }

//    设置方法
    /**
     * 是否处理 mp3 数据
     * @param shouldHandleMp3Data 是否需要处理
     */
    public void setShouldHandleMp3Data(boolean shouldHandleMp3Data) {
        this.handledMp3 = shouldHandleMp3Data;
    }

    /**
     * 模型文件
     * @param modelFilePath 模型文件路径
     */
    public void setModelFilePath(String modelFilePath) {
        this.modelFilePath = modelFilePath;
    }

    /**
     * 主动设置报告监听 这里是 mp3 数据做好的回调以及睡眠结果回调
     * @see ISleepCallbackListener#getState(java.util.List)
     * @see ISleepCallbackListener#handleMp3Callback(String, long, long)
     */
    public void setSleepReportListener(ISleepCallbackListener listener){
        this.iSleepCallbackListener = listener;
    }

    public boolean init(){
        LogManager.getInstance().write("init");
        isInit = true;
        return true;
    }

    /**
     * A maxDuration of zero or less becomes 30 * 60 = 1800, e.g. start(0) sends max 1800 to the
     * service. An empty model path returns false after max is set, and nothing is bound.
     */
    public boolean start(long maxDuration){
        LogManager.getInstance().write("start");
        max = maxDuration <=0L ? 30 * 60L : maxDuration;
        if(TextUtils.isEmpty(modelFilePath)) {
            return false;
        }else {
            // Binds only when not yet connected and only from the main process; in any other
            // process this still returns true without binding.
            if(iSleepReportInterface == null && ProcessUtils.isMainProcess(appContext)) {
                bindService();
            }
        }
        return true;

    }

    /**
     * Returns null when no service is connected or the remote call fails. The result is also
     * logged as JSON, and a logging failure does not change the return value.
     */
    public Map stop(){
        LogManager.getInstance().write("stop");
        if (iSleepReportInterface != null) {
            Map ret = null;
            try {
                ret = iSleepReportInterface.stop();
                try {
                    JSONObject toastJson = new JSONObject(ret);
                    LogManager.getInstance().write(toastJson.toString());
                } catch (Exception e) {

                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
            return ret;
        }
        return null;
    }

    /**
     * Tears the connection down in order: drop any pending bind, read the service pid while the
     * interface is still live, stop the service, then kill that pid if one was read.
     */
    public boolean release(){
        LogManager.getInstance().write("release");
        // A bind that is still pending has no interface yet, so it is unbound here.
        if (bindRet && iSleepReportInterface == null) {
            try {
                appContext.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindRet = false;
        int servicePid = 0;
        if (iSleepReportInterface != null) {
            try {
                // The pid must be read before stopService(), because innerStopService sets
                // iSleepReportInterface to null.
                servicePid = iSleepReportInterface.getServicePid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean stopKnownLabelSdkRet = stopService();
        if (stopKnownLabelSdkRet) {
            return true;
        }
        if (servicePid > 0) {
            try {
                android.os.Process.killProcess(servicePid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance = null;
        return false;
    }

    /**
     * Calls innerStopService at most three times: it stops as soon as one call succeeds or when
     * retry reaches 3.
     */
    private boolean stopService(){
        int retry = 0;
        while (retry < 3 && !innerStopService()) {
            retry++;
        }
        return false;
    }

    /**
     * Releases and unbinds the remote side before it stops RecorderService. Any exception in
     * either step marks the attempt as failed, so stopService tries again.
     */
    private boolean innerStopService() {
        // unbind first
        boolean success = true;
        if (iSleepReportInterface != null) {
            try {
                iSleepReportInterface.release();
                appContext.unbindService(serviceConnection);
                iSleepReportInterface = null;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        // stop service
        try {
            Intent intent = new Intent(appContext, RecorderService.class);
            appContext.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Reports false both when nothing is connected and when the remote call throws.
     */
    public boolean sleepReportIsRunning(){
        if (iSleepReportInterface != null) {
            try {
                return iSleepReportInterface.isRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


//    服务连接相关代码
    private void bindService(){
        try {
            boolean autoCreate = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!ProcessUtils.isAppInForeground(appContext)) {
                    return;
                }
                appContext.getApplicationContext().startForegroundService(RecorderService.createStartIntent(appContext, true));
                autoCreate = true;
            } else {
                appContext.startService(RecorderService.createStartIntent(appContext, false));
            }
            // bindRet stays true while a bind is pending or connected, so repeated start() calls
            // do not bind twice.
            if (!bindRet) {
                bindRet = appContext.bindService(RecorderService.createStartIntent(appContext, autoCreate), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settings are read when the connection arrives, so values set after start() but before this
     * callback still reach the service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder service) {
            bindRet = true;
            iSleepReportInterface = ISleepReportInterface.Stub.asInterface(service);
            if (iSleepReportInterface != null) {
                {
                    try {
                        // The mp3 flag and callbacks are sent before start, so the service has
                        // them by the time recording begins.
                        iSleepReportInterface.setShouldHandleMp3Data(handledMp3);
                        registerCallbacks();
                        iSleepReportInterface.start(pid, modelFilePath,isDebug,max);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the interface lets the next start() bind again.
            bindRet = false;
            iSleepReportInterface = null;
        }
    };

    /**
     * Does nothing if no listener was set before the connection arrived; a listener set later is
     * never registered with the service.
     */
    private void registerCallbacks() throws RemoteException {
        LogManager.getInstance().write("注册回调listener");
        if(iSleepCallbackListener == null) {
            return;
        }
        if(iSleepReportInterface!=null) {

            iSleepReportInterface.registerSleepReportListener(new ISleepReportListener.Stub() {
                @Override
                public void setState(List states) throws RemoteException {
                    // Each map needs an Integer under "state" and Floats under "end" and "start".
                    // If a cast fails, for example when "end" holds a Double, that entry is logged
                    // and left out. The listener still gets the rest, or an empty list when states
                    // is null.
                    List<SleepReportState> mList = new ArrayList<>();

                    LogManager.getInstance().write("获取单条数据成功");
                    LogManager.getInstance().write("states is null? :" + (states == null));
                    if (states != null) {
                        LogManager.getInstance().write("states size :" + states.size());
                        for (int i = 0; i < states.size(); i++) {
                            Map temp = (Map) states.get(i);
                            SleepReportState data = new SleepReportState();
                            try {
                                data.setState((Integer) temp.get("state"));
                                data.setEndTimeInSeconds((Float) temp.get("end"));
                                data.setStartTimeInSeconds((Float) temp.get("start"));
                                mList.add(data);

                                JSONObject toastJson = new JSONObject(temp);
                                LogManager.getInstance().write("数据 index:" + i
                                        + "data:" + toastJson.toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogManager.getInstance().write("数据获取失败：" + e.getMessage());
                            }
                        }
                    }
                    iSleepCallbackListener.getState(mList);
                }
            });
            iSleepReportInterface.registerSleepMp3Listener(new ISleepReportMp3Listener.Stub() {
                @Override
                public void handleMp3Callback(String mp3path, long starttime, long endtime) throws RemoteException {
                    iSleepCallbackListener.handleMp3Callback(mp3path, starttime, endtime);
                }
            });
        }
    }

    /**
     * 请求忽略电池优化；返回应用是否已被忽略电池优化
     */
    public boolean requestIgnoreBatteryOptimization() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName());
                if (!isIgnoring) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Context getAppContext() {
        return appContext;
    }
}
