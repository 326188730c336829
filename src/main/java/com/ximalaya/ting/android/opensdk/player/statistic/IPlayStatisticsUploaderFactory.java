/*
 * Lets each uploader type have its own maker; data is the record to send, such as a finished
 * XmPlayRecord.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.os.HandlerThread;

/**
 * Makes the uploader for an uploader type and its record; null when the type isn't its own.
 */
public interface IPlayStatisticsUploaderFactory {

    IXmPlayStatisticUploader newUploader(int uploaderType, Object data);

    void setHandlerThread(HandlerThread handlerThread);
}
