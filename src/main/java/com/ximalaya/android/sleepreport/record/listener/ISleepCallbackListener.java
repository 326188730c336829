/*
 * Callbacks delivering an MP3 file path with its begin and end times, and a list of
 * SleepReportState values.
 */
package com.ximalaya.android.sleepreport.record.listener;

import com.ximalaya.android.sleepreport.SleepReportState;
import com.ximalaya.android.sleepreport.utils.NoProguard;

import java.util.List;

@NoProguard
public interface ISleepCallbackListener {

    void handleMp3Callback(String filePath, long beginTime, long endTime);

    void getState(List<SleepReportState> sleepReportStates);

}
