/*
 * Recorder callbacks: interruption, mic open and close, progress for recording, final file and
 * background music, errors, maximum time reached, voice features, headset changes, and a file path
 * for reporting.
 */
package com.ximalaya.android.sleepreport.record.listener;

import com.ximalaya.android.sleepreport.utils.NoProguard;

@NoProguard
public interface IXmRecorderListener {

    void onRecordInterrupt();

    void onMicOpen();

    void onMicClosed();

    void onRecordProgress(int progress);

    void onCreateFinalFileProgress(int progress);

    void onBgMusicPlayProgress(int progress);

    void onRecordError(String err);

    void onMaxRecordTimeArrive();

    void onVoiceFeatureAdded(int code);

    void onHeadsetPluggedIn();

    void onHeadsetPullOut();

    void handleDataToReport(String filePath);

}
