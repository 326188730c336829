/*
 * Loads the native mm library when the class initialises. getOpenFdMap returns the map that the
 * native nGetFdMap produces for this process id, or null if that call throws an Exception.
 */
package com.ximalaya.ting.android.mm.internal;

import java.util.HashMap;
import java.util.Map;

public class NativeTool {
    private static int pid = 0;
    static {
        System.loadLibrary("mm");
        pid = android.os.Process.myPid();
    }

    public static Map<String, String> getOpenFdMap() {
        if (pid == 0) {
            pid  = android.os.Process.myPid();
        }
        try {
            return nGetFdMap(pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private native static HashMap<String,String> nGetFdMap(int pid);
}
