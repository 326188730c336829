/*
 * Finds a process name for a PID in the ActivityManager's list of running app processes.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils {

    /**
     * Returns null when the service is missing, the list is null, no entry has the PID, or the
     * lookup throws, so callers must handle null.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            try {
                List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                if (processes != null) {
                    ActivityManager.RunningAppProcessInfo process = null;
                    // The first entry with a matching PID wins.
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            process = info;
                            break;
                        }
                    }
                    if (process != null) {
                        return process.processName;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
