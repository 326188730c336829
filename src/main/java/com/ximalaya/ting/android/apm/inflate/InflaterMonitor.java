/*
 * Gathers layout inflate costs and reports one average per key through the module logger. The
 * constructor raises the interval to at least 20 seconds and starts a background handler thread.
 * init() registers an InflateCostListener built around this monitor. upload() averages and empties
 * the shared inflateCosts map, then logs one InflateUploadItem. release() unregisters the listener
 * and drops any queued handler work.
 */
package com.ximalaya.ting.android.apm.inflate;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ximalaya.commonaspectj.InflateMonitor;
import com.ximalaya.ting.android.apmbase.IModuleLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InflaterMonitor {
 InflateMonitor.InflateListener callback;

 long uploadIntervalMillis = 0;
 private IModuleLogger logger;
 /**
  * Each list holds the raw costs gathered for its key since the last upload; upload() reduces
  * every list to one average.
  */
 Map<String, List<Long>> inflateCosts = new HashMap<>();
 private HandlerThread handlerThread;
 Handler handler;
 long lastUploadTime = 0;

 public InflaterMonitor(long uploadIntervalMillis, IModuleLogger logger) {
  this.logger = logger;
  this.uploadIntervalMillis = uploadIntervalMillis;
  // upload no more often than every 20 seconds
  if (this.uploadIntervalMillis < 20 * 1000) {
   // For example, an interval of 5000 ms becomes 20000 ms.
   this.uploadIntervalMillis = 20 * 1000;
  }
  handlerThread = new HandlerThread("XmInflateTimeSaveThread");
  handlerThread.start();
  handler = new Handler(handlerThread.getLooper());

 }

 final void init() {
  callback = new InflateCostListener(this);
  InflateMonitor.addListener(callback);
 }

 final void upload() {
  if (inflateCosts.size() > 0) {
   // With no logger nothing is logged and the collected costs are kept rather than cleared.
   if (logger != null) {
    Map<String, String> dropedFrameDetail = new HashMap<>();
    for (String s : inflateCosts.keySet()) {
     long time = average(inflateCosts.get(s));
     dropedFrameDetail.put(s, String.valueOf(time));
    }
    inflateCosts.clear();
    long nowtime = System.currentTimeMillis();
    InflateUploadItem item = new InflateUploadItem();
    // The window start comes from the interval, not from when collection began: with a 20000 ms
    // interval and nowtime 100000, the item spans 80000 to 100000.
    item.setStartTime(nowtime - uploadIntervalMillis);
    item.setEndTime(nowtime);
    item.setDroppedFrameDetail(dropedFrameDetail);
    logger.log("inflate", "apm", "inflate", item);
    if (ApmLayoutInflaterModule.DEBUG) {
     Log.d("ApmInflaterMonitor", "onLayoutInflate upload " + item.toJsonString());
    }
   }

  }
 }

 private static long average(List<Long> longs) {
  if (longs == null || longs.size() == 0) {
   return 0;
  }
  long sum = 0;
  for (Long aLong : longs) {
   sum += aLong;
  }
  // Integer division truncates, so costs 10 and 15 average to 12.
  return sum / longs.size();
 }

 public final void release() {
  if (callback != null) {
   InflateMonitor.removeListener(callback);
  }
  if (handler != null) {
   handler.removeCallbacksAndMessages(null);
  }
 }
}
