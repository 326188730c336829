/*
 * Calls the framework ActivityThread's handleTrimMemory through reflection, with
 * TRIM_MEMORY_COMPLETE. The class, both Method objects and the current ActivityThread are cached
 * in statics, so each lookup repeats only until it succeeds. Any Exception is printed and reported
 * as false.
 */
package com.ximalaya.ting.android.mm.internal;

import android.content.ComponentCallbacks2;

import java.lang.reflect.Method;

public final class ActivityThreadTrimmer {

  private static Class<?> activityThreadClass = null;
  private static Method currentActivityThreadMethod = null;
  private static Object activityThread = null;
  private static Method handleTrimMemoryMethod = null;

  public static boolean trimMemory() {
    try {
      if (activityThreadClass == null) {
        activityThreadClass = Class.forName("android.app.ActivityThread");
      }
      if (currentActivityThreadMethod == null) {
        currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
        currentActivityThreadMethod.setAccessible(true);
      }
      if (activityThread == null) {
        // A null result leaves the field null, so it is fetched again on the next call, and the
        // invoke below then fails and returns false.
        activityThread = currentActivityThreadMethod.invoke(null);
      }
      if (handleTrimMemoryMethod == null) {
        handleTrimMemoryMethod = activityThreadClass.getDeclaredMethod("handleTrimMemory", int.class);
        handleTrimMemoryMethod.setAccessible(true);
      }
      handleTrimMemoryMethod.invoke(activityThread, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
