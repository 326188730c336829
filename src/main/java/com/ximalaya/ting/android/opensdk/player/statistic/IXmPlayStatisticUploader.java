/*
 * Made per record by a factory; XmStatisticsManager calls upload right after getting one.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

/**
 * One pending play-statistics upload.
 */
public interface IXmPlayStatisticUploader {

    void setUploaderType(int uploaderType);

    void setEventListener(IUploaderEventListener listener);

    void upload();
}
