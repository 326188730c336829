// Stand-in for the Bugly crash-report SDK (an outside service): keeps the set-up and every
// reported exception in memory and logs them; nothing leaves the process.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final List<Throwable> reported = new ArrayList<>();
    private static String appId;
    private static UserStrategy strategy;
    private static String userId;
    private static boolean developmentDevice;

    public static class UserStrategy {
        private final Context context;
        private boolean uploadProcess = true;
        private String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }

    /**
     * Unlike the Bugly SDK, whose initCrashReport sets up crash capture and report uploading, this
     * stub only stores the id and strategy and logs them, and it ignores the context and debug
     * arguments.
     */
    public static synchronized void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
        Log.i(TAG, "init " + id + " channel=" + (userStrategy == null ? null : userStrategy.appChannel));
    }

    public static synchronized void setIsDevelopmentDevice(Context context, boolean development) {
        developmentDevice = development;
    }

    public static synchronized void setUserId(Context context, String id) {
        userId = id;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void postCatchedException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        reported.add(throwable);
        Log.w(TAG, "caught exception (user " + userId + ")", throwable);
    }

    /** The exceptions posted so far, oldest first. */
    public static synchronized List<Throwable> getReported() {
        return new ArrayList<>(reported);
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getUserId() {
        return userId;
    }
}
