/*
 * Wraps a native sleep-analysis library as a process-wide singleton. The constructor picks a
 * reportCache directory under the external cache, or the internal cache if there is none, and
 * empties its cache subfolder. It then loads the native library once and creates an MP3 encoder
 * and a single worker thread. handleReport queues a task that runs the native analysis on a PCM
 * file and turns the resulting states into maps for the report listeners. If MP3 handling is on,
 * the task encodes an MP3 and notifies the MP3 listeners with a time window, then deletes the PCM
 * file. A partial wake lock is taken by handleReport, nativeInit and setPtOutputPath, and release
 * tears everything down once.
 */
package com.ximalaya.android.sleepreport;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.PowerManager;
import android.os.RemoteCallbackList;

import com.ximalaya.android.sleepreport.log.LogManager;
import com.ximalaya.android.sleepreport.record.RecordManager;
import com.ximalaya.android.sleepreport.utils.NoProguard;
import com.ximalaya.android.sleepreport.utils.ProcessUtils;
import com.ximalaya.mp3lame.LameMp3Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@NoProguard
public class SleepJNI {
    /**
     * Appended to outputPath to build the default ptOutputPath.
     */
    private static final String PT_FILE_NAME = "sleep.pt";
    /**
     * Static, so the native library is loaded at most once per process, even when a new instance
     * is built after release.
     */
    private static boolean isInit = false;

    /**
     * Set by getInstance(Context) and cleared by release.
     */
    private static SleepJNI instance = null;
    public static boolean isDebug;
    private final File cacheDirPath;
    /**
     * outputPath ends with a separator, so file and folder names can be appended directly;
     * ptOutputPath is the output target handed to the native analysis.
     */
    private String outputPath, ptOutputPath;
    /**
     * Static so getCacheOutputPath works without an instance; each constructor run overwrites it.
     */
    private static String cacheOutputPath;
    private final Context context;
    private AssetManager assetManager;
    private LameMp3Utils mp3Utils;

    private ExecutorService executorService;
    private RemoteCallbackList<ISleepReportListener> mSleepReportCallbacks;
    private RemoteCallbackList<ISleepReportMp3Listener> mSleepMp3Callbacks;
    private PowerManager.WakeLock wakeLock;
    /**
     * Zero until nativeInit stores the pid that checkMainProcessIsAlive later tests.
     */
    private int mainPid = 0;//主进程pid
    private boolean shouldHandleMp3 = true;//是否需要处理mp3文件 默认：true
    /**
     * Lets release run its teardown only once per instance.
     */
    private volatile AtomicBoolean isReleased = new AtomicBoolean(false);//标记是否释放

    public boolean isShouldHandleMp3() {
        return shouldHandleMp3;
    }

    public void setShouldHandleMp3(boolean shouldHandleMp3) {
        this.shouldHandleMp3 = shouldHandleMp3;
    }

    private SleepJNI(Context context) {
        this.context = context;
        this.assetManager = context.getAssets();
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // fallback to internal cache.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // With a cache dir of /c, this gives /c/reportCache/, then /c/reportCache/sleep.pt and
        // /c/reportCache/cache/.
        outputPath = cacheDir.getAbsolutePath() + File.separator + "reportCache" + File.separator;
        ptOutputPath = outputPath + PT_FILE_NAME;
        cacheOutputPath = outputPath + "cache" + File.separator;
        cacheDirPath = new File(cacheOutputPath);
        try {
            // Removes leftover intermediate files before recreating an empty folder; a failure is
            // only printed and construction goes on.
            if (cacheDirPath.exists() && cacheDirPath.isDirectory()) {
                deleteDir(cacheDirPath);
            }
            rebuildCacheDir(cacheDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The library must be loaded before any native method below is called.
        if (!isInit) {
            System.loadLibrary("XMSleepReport");
            isInit = true;
        }
        mp3Utils = new LameMp3Utils();
        //只使用1个线程
        executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "sleep_report_thread");
            }
        });
    }

    /**
     * mkdirs also creates missing parents; its result is not checked.
     */
    private void rebuildCacheDir(File destDir) {
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * The list is created on first registration; listeners stay registered until release kills the
     * list, and RemoteCallbackList drops those whose process dies.
     */
    public void setSleepReportListener(ISleepReportListener callback) {
        if (mSleepReportCallbacks == null) {
            mSleepReportCallbacks = new RemoteCallbackList<ISleepReportListener>();
        }
        mSleepReportCallbacks.register(callback);
    }

    public void setSleepReporMp3tListener(ISleepReportMp3Listener callback) {
        if (mSleepMp3Callbacks == null) {
            mSleepMp3Callbacks = new RemoteCallbackList<ISleepReportMp3Listener>();
        }
        mSleepMp3Callbacks.register(callback);
    }

    public String getPtOutputPath() {
        return ptOutputPath;
    }

    public static String getCacheOutputPath() {
        return cacheOutputPath;
    }

    /**
     * 默认路径：/sdcard/Android/data/包名/cache/reportCache/sleep.pt
     */
    public void setPtOutputPath(String ptOutputPath) {
        //每次设置path，需要重新获取wakelock
        checkWakeLock();
        // The worker task reads this field when it runs, so a new path applies to every queued
        // task that has not yet started.
        this.ptOutputPath = ptOutputPath;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static SleepJNI getInstance(Context context) {
        // Double-checked locking; the context is used only on the first call, and later calls
        // ignore the argument.
        if (instance == null) {
            synchronized (SleepJNI.class) {
                if (instance == null) {
                    instance = new SleepJNI(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取单例
     */
    public static SleepJNI getInstance() {
        // Returns null before the first getInstance(Context) and after release.
        return instance;
    }

    /**
     * Returns at once; all analysis, encoding and deletion happen on the worker thread.
     */
    public void handleReport(final String pcmFile) {
        //每次处理前都获取wakelock
        checkWakeLock();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //确保缓存目录存在
                    rebuildCacheDir(cacheDirPath);
                    //开始处理
                    LogManager.getInstance().write("开始处理：" + pcmFile);
                    // Blocks the worker until native analysis ends; a null result still leads to a
                    // broadcast of an empty list.
                    SleepReportState[] states = nativeSleepReport(pcmFile, ptOutputPath, cacheDirPath.getAbsolutePath());
                    LogManager.getInstance().write("数据state is null ? ：" + (null == states));
                    // Each map holds the keys start, end and state taken from one native state.
                    List<Map> list = new ArrayList<>();
                    if (null != states) {
                        LogManager.getInstance().write("states size :" + states.length);
                        for (SleepReportState state : states) {
                            Map map = new HashMap();
                            map.put("start", state.getStartTimeInSeconds());
                            map.put("end", state.getEndTimeInSeconds());
                            map.put("state", state.getState());
                            list.add(map);
                            try {
                                // The JSON form is only logged, so a failure here leaves the list
                                // unchanged.
                                JSONObject object = new JSONObject(map);
                                LogManager.getInstance().write("数据 : data:" + object.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogManager.getInstance().write(pcmFile + "处理完成！！！");
                    try {
                        if (mSleepReportCallbacks != null) {
                            // beginBroadcast must be matched by finishBroadcast; each listener's
                            // exception is caught, so the rest are still notified.
                            int N = mSleepReportCallbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    mSleepReportCallbacks.getBroadcastItem(i).setState(list);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mSleepReportCallbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File sourceFile = new File(pcmFile);
                    //处理mp3文件
                    if (isShouldHandleMp3()) {
                        File mp3File = getMp3File(pcmFile);
                        if (!mp3File.exists()) {
                            mp3File.createNewFile();
                        }
                        if (mp3Utils != null) {
                            String mp3Path = mp3File.getAbsolutePath();
                            // The MP3 listeners are notified only when the encoder returns 0.
                            int status = mp3Utils.EncodeFloatFile(pcmFile, mp3Path, 16000);
                            if (status == 0) {
                                handleMp3(mp3Path);
                            }
                        }
                    }
                    // The PCM file is deleted whether or not the MP3 step ran or succeeded, but an
                    // exception earlier in the task skips this and leaves the file.
                    if (sourceFile.exists()) {
                        boolean deleteResult = sourceFile.delete();
                        LogManager.getInstance().write(pcmFile + "文件删除" + (deleteResult ? "成功" : "失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(runnable);//线程池
    }

    /**
     * Keeps the directory and replaces ".pcm" in the name, so /a/n1.pcm maps to /a/n1.mp3.
     */
    private File getMp3File(String path) {
        File pcmFile = new File(path);
        String mp3Name = pcmFile.getName().replace(".pcm", ".mp3");
        File mp3File = new File(pcmFile.getParent(), mp3Name);
        return mp3File;
    }

    public void handleMp3(String mp3Path) {
        try {
            // The value is in milliseconds; with maxRecordSeconds of 3600 the window starts
            // 3,600,000 ms before now and ends now.
            long currentTimeSeconds = System.currentTimeMillis();
            long currentMaxRecordTime = currentTimeSeconds - RecordManager.peekInstance().maxRecordSeconds * 1000L;
            if (mSleepMp3Callbacks != null) {
                int N = mSleepMp3Callbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mSleepMp3Callbacks.getBroadcastItem(i).handleMp3Callback(mp3Path, currentMaxRecordTime, currentTimeSeconds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mSleepMp3Callbacks.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first failure, returning false and leaving the
     * remaining entries.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * A new lock is created and acquired only when none is held; acquire has no timeout, so it
     * holds until release.
     */
    public void checkWakeLock() {
        try {
            if (wakeLock == null || !wakeLock.isHeld()) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sleep::Wakelock");
                wakeLock.acquire();
                // Not reference-counted, so the single release() in release frees it.
                wakeLock.setReferenceCounted(false);
                LogManager.getInstance().write("获取wakelock锁成功！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().write("获取wakelock锁失败！" + e.getMessage());
        }
    }

    /**
     * 只初始化native 不send data
     */
    public void nativeInit(int mainPid) {
        // Stores the pid, keeps the CPU awake, then starts the native side without sending data.
        LogManager.getInstance().write("----------------init");
        this.mainPid = mainPid;
        checkWakeLock();
        init();
    }

    /**
     * The result is only meaningful after nativeInit has stored mainPid.
     */
    public boolean checkMainProcessIsAlive() {
        return ProcessUtils.isProcessAlive(context, mainPid);
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        // Nothing is torn down if the library was never loaded.
        if (!isInit) {
            return;
        }
        if (isReleased.get()) {
            return;
        }
        isReleased.set(true);
        // Native state is freed first; shutdownNow then interrupts a running task and discards
        // queued ones.
        nativeRelease();
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (executorService != null) {
            try {
                executorService.shutdownNow();
                executorService = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mSleepReportCallbacks != null) {
            // kill unregisters every listener so no further callbacks reach them.
            mSleepReportCallbacks.kill();
            mSleepReportCallbacks = null;
        }

        if (mSleepMp3Callbacks != null) {
            mSleepMp3Callbacks.kill();
            mSleepMp3Callbacks = null;
        }

        if (instance != null) {
            // Clearing the singleton lets the next getInstance(Context) build a fresh instance;
            // isInit stays true, so the library is not reloaded.
            instance = null;
        }
    }

    /**
     * native 方法
     */
    public native SleepReportState[] nativeSleepReport(String file, String outputPath, String cachePath);

    /**
     * Implemented in the XMSleepReport library loaded by the constructor.
     */
    public native void init();

    public native SleepReportState[] getSleepReport();

    public native long[] getSleepStartEndTimeInMilliSeconds();

    public native void nativeRelease();
}
