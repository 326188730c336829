/*
 * Receives errors and events from record threads; each call passes the reporting thread, so one
 * listener can serve several threads.
 */
package com.ximalaya.android.sleepreport.record.listener;

import com.ximalaya.android.sleepreport.record.BaseRecordThread;
import com.ximalaya.android.sleepreport.utils.NoProguard;

@NoProguard
public interface IThreadListener {

    void onThreadError(BaseRecordThread thread, Throwable throwable);

    void onThreadEvent(BaseRecordThread thread, BaseRecordThread.ThreadEvent threadEvent);
}
