/*
 * Reads the current process name from /proc and compares it with the application's configured
 * process name to tell whether this is the main process.
 */
package com.ximalaya.ting.android.mm.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;

public final class ProcessNameUtil {

  private static int pid = 0;
  private static String processName = null;

  public static String getProcessName() {
    // Only a non-empty name is cached, so a failed read or a zero-length result is retried on the
    // next call.
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }
    if (pid == 0) {
      pid = android.os.Process.myPid();
    }
    FileInputStream fis = null;
    try {
      byte[] b = new byte[128];
      fis = new FileInputStream("/proc/" + pid + "/cmdline");
      int size = fis.read(b);
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          // Because b[i] is a signed byte, b[i] <= 0 stops at the first NUL and at any byte of
          // 0x80 or above. For example, "com.app:push\0..." gives "com.app:push". Names longer
          // than the 128-byte buffer are cut short.
          if ((b[i] & 0xFF) > 0x80 || b[i] <= 0) {
            size = i;
            break;
          }
        }
        processName = new String(b, 0, size);
      }
    } catch (Exception e) {
      Log.e("GetProcessName", "getProcessNameInternal exception:" + e.getMessage());
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
      }
    }
    return processName;
  }

  public static boolean isMainProcess(Context context) {
    String mainProcessName = null;
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    if (applicationInfo != null) {
      mainProcessName = applicationInfo.processName;
    }
    if (TextUtils.isEmpty(mainProcessName)) {
      // Without a process name in ApplicationInfo, the package name is used, which is also the
      // default name of an app's main process.
      mainProcessName = context.getPackageName();
    }
    String currentProcessName = ProcessNameUtil.getProcessName();
    return mainProcessName.equals(TextUtils.isEmpty(mainProcessName) ? "" : currentProcessName);
  }
}
