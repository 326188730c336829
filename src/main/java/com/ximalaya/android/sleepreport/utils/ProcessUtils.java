/*
 * Answers questions about the running process: whether it is the main process, whether a pid
 * appears among running processes, and whether the app's main process is in the foreground. The
 * current process name comes from a static cache, or else from the running process list matched by
 * pid, then /proc/<pid>/cmdline, then the package name. isMainProcess compares that name to the
 * package name; the other two methods scan ActivityManager's running process list directly.
 */
package com.ximalaya.android.sleepreport.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class ProcessUtils {

    /**
     * Empty until the first lookup with a non-null context, then reused by every later call
     * whatever context is passed.
     */
    private static String processName = "";

    /**
     * 通过对比当前进程名称与包名, 来判断当前进程是否是主进程
     *
     * @param context  任意上下文, 使用 getApplicationContext
     * @return 当前进程是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        AppMethodBeat.i(15427);
        String _processName = getCurrentProcessName(context);
        // A null context yields an empty name, so false is returned before
        // context.getPackageName() is reached. If both lookups fail, the name falls back to the
        // package name and this method reports true.
        if (TextUtils.isEmpty(_processName) || !_processName.equals(context.getPackageName())) {
            AppMethodBeat.o(15427);
            return false;
        }
        AppMethodBeat.o(15427);
        return true;
    }

    private static String getCurrentProcessName(Context context) {
        AppMethodBeat.i(15428);
        if (context == null) {
            AppMethodBeat.o(15428);
            return "";
        }
        if (!TextUtils.isEmpty(processName)) {
            String str = processName;
            AppMethodBeat.o(15428);
            return str;
        }

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = null;
        try {
            // A failure here is only logged; info stays null and the cmdline fallback is tried.
            info = mActivityManager.getRunningAppProcesses();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : info) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        // Reached when the process list was unavailable or held no entry with this pid.
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromCmdline();
        }
        // Last fallback, so a non-null context always leaves a cached name after this call.
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        String str = processName;
        AppMethodBeat.o(15428);
        return str;
    }

    private static String getProcessNameFromCmdline() {
        AppMethodBeat.i(15429);
        try {
            File cmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
            // An empty file makes readLine return null and trim throw; the Throwable catch then
            // returns null and the caller falls back to the package name.
            String str = reader.readLine().trim();
            reader.close();
            AppMethodBeat.o(15429);
            return str;
        } catch (Throwable t) {
            t.printStackTrace();
            AppMethodBeat.o(15429);
            return null;
        }
    }

    public static boolean isProcessAlive(Context context, int pid) {
        AppMethodBeat.i(15430);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = null;
        try {
            processInfoList = am.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the list could not be read, the pid is reported as not alive.
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    AppMethodBeat.o(15430);
                    return true;
                }
            }
        }

        AppMethodBeat.o(15430);
        return false;
    }

    public static boolean isAppInForeground(Context context) {
        AppMethodBeat.i(15431);
        if (context == null) {
            AppMethodBeat.o(15431);
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            AppMethodBeat.o(15431);
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            AppMethodBeat.o(15431);
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly like the package counts, so a secondary process such as
            // "pkg:remote" in the foreground returns false.
            if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                AppMethodBeat.o(15431);
                return true;
            }
        }
        AppMethodBeat.o(15431);
        return false;
    }
}
