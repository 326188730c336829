/*
 * Collects diagnostic snapshots of the current process: the open file-descriptor count from /proc,
 * one formatted stack-trace string per live thread, and the threads of the system thread group.
 * Failures lead to a fallback, 0, null or empty strings rather than an exception.
 */
package com.ximalaya.ting.android.mm.internal;

import android.os.Process;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ThreadInspector {

  private static int pid = Process.myPid();

  public static int countOpenFds() {
    int fds = 0;
    try {
      if (pid == 0) {
        pid = Process.myPid();
      }
      File fdFile = new File("/proc/" + pid + "/fd");
      if (fdFile.exists() && fdFile.isDirectory()) {
        String[] fileNameList = fdFile.list();
        if (fileNameList != null && fileNameList.length > 0) {
          fds = fileNameList.length;
          return fds;
        }
      }
      // This is reached when fd is missing, cannot be listed or is empty; fdinfo also holds one
      // entry per open descriptor. If both fail, the count stays 0.
      File fdFile2 = new File("/proc/" + pid + "/fdinfo");
      if (fdFile2.exists() && fdFile2.isDirectory()) {
        String[] fileNameList2 = fdFile2.list();
        if (fileNameList2 != null && fileNameList2.length > 0) {
          fds = fileNameList2.length;
          return fds;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fds;
  }

  public static List<String> getAllThreadStackTraces() {
    Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();
    // With no threads, the method returns null rather than an empty list.
    if (allThreads.size() == 0) {
      return null;
    }
    List<String> list = new ArrayList<>(allThreads.size());
    Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = allThreads.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
      // The entry stays empty when the thread or its stack is null, so the list still holds one
      // entry per map entry.
      String data = "";
      Thread thread = entry.getKey();
      StackTraceElement[] stack = entry.getValue();
      if (thread != null) {
        // The format is the name, a space and the state, then '#', then the frames, for example
        // "main RUNNABLE#\tat a.B.c(B.java:1)#".
        StringBuilder sb = new StringBuilder(thread.getName()).append(' ').append(thread.getState());
        if (stack != null) {
          data = sb.append('#').append(formatStackTrace(stack)).toString();
        }
      }
      list.add(data);
    }
    return list;
  }

  static Field systemThreadGroupField = null;
  static ThreadGroup systemThreadGroup = null;

  /**
   * Get the threads of the system thread group, falling back to the threads known to
   * Thread.getAllStackTraces().
   */
  public static Thread[] getSystemThreads() {
    try {
      if (systemThreadGroupField == null) {
        systemThreadGroupField = ThreadGroup.class.getDeclaredField("systemThreadGroup");
        systemThreadGroupField.setAccessible(true);
        systemThreadGroup = (ThreadGroup) systemThreadGroupField.get(null);
      }
      int activeCount = systemThreadGroup.activeCount();
      // enumerate silently drops threads that do not fit, so the array gets 50% headroom for
      // threads started after activeCount. With 20 active threads, 30 slots are offered and copyOf
      // trims the array to the number actually filled.
      Thread[] temp = new Thread[activeCount + activeCount / 2];
      int threadCount = systemThreadGroup.enumerate(temp);
      return Arrays.copyOf(temp, threadCount);
    } catch (Exception ignored) {
    }
    // This fallback is used when the reflective access or enumeration throws.
    Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
    try {
      return map.keySet().toArray(new Thread[0]);
    } catch (Exception ignored) {
    }
    return null;
  }

  private static String formatStackTrace(StackTraceElement[] stackTrace) {
    if (stackTrace == null || stackTrace.length == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (StackTraceElement e : stackTrace) {
      // Every frame ends with '#', so '#' separates the header from the frames and the frames from
      // one another.
      sb.append("\tat ").append(e).append('#');
    }
    return sb.toString();
  }
}
