/*
 * Callback that receives a task id, its new status and percentage progress.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

public interface StatusListener {
    void onStatusChanged(String taskId, int status, int progress);
}
