/*
 * Keeps pending play-statistics uploaders across process restarts by saving them as JSON in
 * SharedPreferences and replaying them later. newUploader asks each registered factory in turn and
 * returns the first uploader it gets. Its registration is queued on a private background
 * HandlerThread, and onUploadInvoke later removes it there. Each change to the list is written to
 * the stored snapshot by updateUploader, which also repeats every five seconds while audio or
 * video plays. restoreUploaderInBackground rebuilds the stored uploaders through the factories,
 * uploads them and clears the snapshot. init must supply a Context first, or saving and restoring
 * do nothing.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @description 播放埋点统计类
 *
 */
public class PlayStatisticsUploaderManager implements Handler.Callback, IPlayStatisticsUploaderFactory, IUploaderEventListener {

    private static final String TAG = "PlayStatisticsUploaderManager";
    private static final String PREF_FILE_NAME = "uploaders_";
    private static final String PREF_KEY_NAME = "uploaders";
    /**
     * Lazily created singleton; release clears it so the next getInstance starts a new
     * HandlerThread.
     */
    private static PlayStatisticsUploaderManager mInstance;

    private List<IPlayStatisticsUploaderFactory> mFactoryList;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Message code for the periodic snapshot write handled in handleMessage.
     */
    private static final int MSG_DO_UPDATE = 1;


    /**
     * Volatile because the setters may run on any thread, while scheduleNextUpdate also reads
     * these flags on the handler thread.
     */
    private volatile boolean mIsVideoPlaying = false;
    private volatile boolean mIsAudioPlaying = false;

    public static PlayStatisticsUploaderManager getInstance() {
        if (mInstance == null) {
            synchronized (PlayStatisticsUploaderManager.class) {
                if (mInstance == null) {
                    mInstance = new PlayStatisticsUploaderManager();
                }
            }
        }
        return mInstance;
    }

    /** 用于存放未处理完成的上报*/
    private List<IXmPlayStatisticUploader> mUploaders = new ArrayList<>();
    /** 用于存放上下文以便创建SharedPreferences*/
    private WeakReference<Context> mContextRef;

    /**
     * All list changes and snapshot writes run on this thread's Looper, which keeps them in order.
     */
    private PlayStatisticsUploaderManager() {
        mFactoryList = new ArrayList<>();
        mHandlerThread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }


    @Override
    public IXmPlayStatisticUploader newUploader(int uploaderType, Object data) {
        Logger.log(TAG, "newUploader invoked, uploaderType: " + uploaderType);
       // The first factory that returns a non-null uploader wins, and later factories are not
       // asked. With no factories, or when every factory returns null, the result is null.
       for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
           final IXmPlayStatisticUploader uploader = factory.newUploader(uploaderType, data);
           if (uploader == null) {
               Logger.log(TAG, "uploader is null");
               continue;
           }
           Logger.log(TAG, "uploader is not null");
           // Registration is posted, so the caller gets the uploader back before it is in
           // mUploaders and before the snapshot is rewritten.
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   Logger.log(TAG, "run in newUploader invoked, uploaderType: " + uploaderType);
                   uploader.setUploaderType(uploaderType);
                   mUploaders.add(uploader);
                   updateUploader();
               }
           });
           // Makes the uploader call onUploadInvoke, which drops it from the pending list.
           uploader.setEventListener(PlayStatisticsUploaderManager.this);
           return uploader;
       }
       return null;
    }

    public void addUploaderFactory(IPlayStatisticsUploaderFactory factory) {
        if (factory == null) return;
        // Factories share the manager's HandlerThread, so their work lands on the same background
        // Looper.
        factory.setHandlerThread(mHandlerThread);
        mFactoryList.add(factory);
    }

    @Override
    public void setHandlerThread(HandlerThread handlerThread) {
        for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
            factory.setHandlerThread(handlerThread);
        }
    }


    private void doRelease() {
        // quitSafely still runs messages already due; the older quit drops everything still
        // queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }
    }

    /** 释放资源，防止handlerThread及其Looper未正常销毁*/
    public static void release() {
        Logger.log(TAG, "release invoked");
        // Local copy so the null check and release act on the same instance.
        final PlayStatisticsUploaderManager manager = mInstance;
        if (manager == null) return;
        manager.doRelease();
        mInstance = null;
    }

    @Override
    public void onUploadInvoke(IXmPlayStatisticUploader uploader) {
        Logger.log(TAG, "onUploadInvoke invoked");
        asyncRemoveUploader(uploader);
    }

    public void asyncRemoveUploader(final IXmPlayStatisticUploader uploader) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the uploader is not in the list, the list stays unchanged but the snapshot is
                // still rewritten.
                mUploaders.remove(uploader);
                updateUploader();
            }
        });
    }

    public void init(Context context) {
        // Held weakly so the manager does not keep the Context alive; once it is collected, saving
        // and restoring quietly return.
        mContextRef = new WeakReference<>(context);
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate() {
        // Ticks only while something is pending and something is playing. Removing the old message
        // keeps at most one tick queued. For example, two setIsAudioPlaying calls two seconds
        // apart give a single write five seconds after the second call.
        if (mUploaders.size() > 0 && (mIsVideoPlaying || mIsAudioPlaying)) {
            mHandler.removeMessages(MSG_DO_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_DO_UPDATE, DateUtils.SECOND_IN_MILLIS * 5);
        }
    }

    /**
     * 直接恢复上报
     */
    public void restoreUploaderInBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreUploader();
            }
        });
    }

    /**
     * 获取文件存储名称 后缀为运行App当前进程名称
     */
    private  String getPrefFileName(Context context) {
        // The process name keeps each process's snapshot in its own preferences file; if the name
        // is not found, only the prefix is used.
        return PREF_FILE_NAME + getProcessName(context);
    }

    /**
     * 恢复上次未完成的上报并立即上报
     */
    private void restoreUploader() {
        Context context = null;
        if (mContextRef == null || (context = mContextRef.get()) == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(
                getPrefFileName(context), Context.MODE_PRIVATE);
        final String uploadersStr = pref.getString(PREF_KEY_NAME, "");
        // A missing or empty value means there is nothing to restore.
        if (TextUtils.isEmpty(uploadersStr)) {
            return;
        }
        try {
            JSONArray uploaderJSONArray = new JSONArray(uploadersStr);
            for (int i = 0; i < uploaderJSONArray.length(); i++) {
                JSONObject uploaderJSONObject = uploaderJSONArray.getJSONObject(i);
                final int uploaderType = uploaderJSONObject.getInt("uploaderType");
                // Entries of this type are skipped and never rebuilt.
                if (uploaderType == 7) {
                    continue;
                }
                // Each entry needs an int uploaderType and a string xmPlayRecord. A malformed
                // entry throws, and the catch below skips all remaining entries.
                final String dataStr = uploaderJSONObject.getString("xmPlayRecord");
                XmPlayRecord data = new Gson().fromJson(dataStr, XmPlayRecord.class);
                IXmPlayStatisticUploader uploader = null;
                for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
                    uploader = factory.newUploader(uploaderType, data);
                    if (uploader != null) {
                        break;
                    }
                }
                if (uploader != null) {
                    // Restored uploaders upload at once; they are not added to mUploaders and get
                    // no event listener.
                    uploader.upload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored value is cleared even when the loop above stopped on an exception.
        pref.edit().putString(PREF_KEY_NAME, "").apply();
    }

    /**
     * 将未完成的上报保存到SharedPreferences
     */
    private void updateUploader() {
        Context context = null;
        if (mContextRef == null || (context = mContextRef.get()) == null) {
            return;
        }
        SharedPreferences pref = null;
        try {
            pref = context.getSharedPreferences(getPrefFileName(context), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String uploaderStr = null;
        try {
            // Gson writes out the uploaders' fields. If this fails, nothing is stored and no
            // further tick is scheduled.
            uploaderStr = new Gson().toJson(mUploaders);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(TAG, uploaderStr);
        if (uploaderStr == null) {
            return;
        }
        pref.edit().putString(PREF_KEY_NAME, uploaderStr).apply();
        // Rescheduling here turns one MSG_DO_UPDATE into a repeating five-second loop that stops
        // when the list is empty, playback stops or the Context is gone.
        scheduleNextUpdate();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any other message code to the Handler's own handling.
        if (msg.what != MSG_DO_UPDATE) {
            return false;
        }
        updateUploader();
        return true;
    }

    public void setIsVideoPlaying(boolean isVideoPlaying) {
        mIsVideoPlaying = isVideoPlaying;
        scheduleNextUpdate();
    }

    public void setIsAudioPlaying(boolean isAudioPlaying) {
        mIsAudioPlaying = isAudioPlaying;
        scheduleNextUpdate();
    }

    /** 获取当前进程名称*/
    private static String getProcessName(Context context) {
        // 获取当前进程id
        int pid = android.os.Process.myPid();
        // Falls back to an empty name when the service or the process list is unavailable, or when
        // no entry matches this pid.
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (activityManager == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> infos = null;
        try {
            infos = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (infos == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Matches this process by its pid, not by package name, so separate processes of the
            // same app get different names.
            if (info.pid == pid) {
                // 返回当前进程名称
                return info.processName;
            }
        }
        return "";
    }
}
