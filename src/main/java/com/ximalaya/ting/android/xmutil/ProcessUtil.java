/*
 * Finds the current process's name by trying three sources in turn: the Application API on API
 * level 28 and up, the process's /proc cmdline, then the ActivityManager's running processes
 * matched by pid. The first non-empty answer is kept in a static field, so later calls return at
 * once. isMainProcess compares that name with the package name.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Process name of the calling process and whether it is the app's main process.
 */
public class ProcessUtil {
    /**
     * Set only to a non-empty name; null means not yet found, so a failed lookup is tried again on
     * the next call.
     */
    private static volatile String processName;

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        String name = null;
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (name == null || name.length() == 0) {
            name = readCmdline();
        }
        if ((name == null || name.length() == 0) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (name != null && name.length() > 0) {
            processName = name;
        }
        return name;
    }

    /** True when the process name equals the package name (or cannot be told). */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getProcessName(context);
        // A null name counts as the main process, so a process that no source can name still gets
        // main-process behaviour.
        return name == null || name.equals(context.getPackageName());
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int len = 0;
            // The cmdline holds NUL-separated arguments, and counting up to the first NUL keeps
            // only the first, e.g. "a.b:remote\0" gives "a.b:remote". When read returns -1, n is
            // negative, len stays 0 and the result is null.
            while (len < n && buf[len] != 0) {
                len++;
            }
            return len > 0 ? new String(buf, 0, len, StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
