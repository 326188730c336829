/*
 * Receives layout inflation timings from InflateMonitor and keeps them per layout name on the
 * InflaterMonitor it is given. onInflated runs on the inflating thread. It drops timings outside
 * the window and those without a resolvable resource name, then posts the rest to monitor.handler.
 * On that handler the name is shortened and the cost is appended to monitor.inflateCosts.
 * monitor.upload is then called once the upload interval has passed since lastUploadTime.
 */
package com.ximalaya.ting.android.apm.inflate;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.ximalaya.commonaspectj.InflateMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters inflate timings on the calling thread, then records them on the monitor's handler thread
 * so inflateCosts is changed from one thread.
 */
final class InflateCostListener implements InflateMonitor.InflateListener {
 final InflaterMonitor monitor;

 InflateCostListener(InflaterMonitor monitor){
  this.monitor = monitor;
 }

 @Override
 public final void onInflated(View parent, int viewCreated, long costTime) {

  // only inflations taking between 30 ms and 5 s are recorded
  if (costTime < 30) return;
  if (costTime > 5000) return;

  // A null parent has no Context to resolve the resource name with.
  if (parent == null) return;

  String name=null;
  try {
   // An unknown id throws. The exception is printed and that inflation is skipped.
   name = parent.getContext().getResources().getResourceName(viewCreated);
  }catch (Exception e){
   e.printStackTrace();
  }

  if (name==null) return;
  // name is not effectively final, so it and the cost are copied into finals the Runnable can
  // capture.
  final String finalName = name;
  final long cost = costTime;
  monitor.handler.post(new Runnable() {
   @Override
   public void run() {
    String dest = finalName;
    if (dest != null) {
     // Drops the "package:type/" prefix. For example, "app:layout/item" becomes "item", so entries
     // with the same name share one list.
     if (dest.indexOf("/") > 0) {
      dest = dest.substring(dest.indexOf("/") + 1);
     }
     if (ApmLayoutInflaterModule.DEBUG) {
      Log.d("ApmInflaterMonitor", "onLayoutInflateDone " + dest + " cost " + cost);
     }
     List<Long> longs = monitor.inflateCosts.get(dest);
     if (longs == null) {
      longs = new ArrayList<>();
     }
     longs.add(cost);
     // The put only matters when a new list was just created; an existing list was already changed
     // in place.
     monitor.inflateCosts.put(dest, longs);
     // Uses the uptime clock. lastUploadTime starts at 0, so the first check is measured against
     // time since boot.
     if (SystemClock.uptimeMillis() - monitor.lastUploadTime > monitor.uploadIntervalMillis) {
      monitor.upload();
      // The time is taken after upload returns, so the next interval counts from the end of the
      // upload.
      monitor.lastUploadTime = SystemClock.uptimeMillis();
     }

    }
   }
  });
 }
}
