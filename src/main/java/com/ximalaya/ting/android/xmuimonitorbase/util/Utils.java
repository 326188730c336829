/*
 * Finds the current process name in three steps: first from ActivityManager's running processes
 * matched by pid, then from /proc/<pid>/cmdline, and last the package name.
 */
package com.ximalaya.ting.android.xmuimonitorbase.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.util.List;

public final class Utils {

    private Utils() {
    }

    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            // Stops at the first zero byte, which ends the name in cmdline, at end of file (-1),
            // or after 256 bytes. For "app:push" followed by zero bytes it returns "app:push".
            while (length < buffer.length && (read = in.read()) > 0) {
                buffer[length++] = (byte) read;
            }
            if (length > 0) {
                return new String(buffer, 0, length, "UTF-8");
            }
        } catch (Exception ignored) {
        }
        // Reached when both sources fail or cmdline is empty; read errors are ignored.
        return context.getPackageName();
    }
}
