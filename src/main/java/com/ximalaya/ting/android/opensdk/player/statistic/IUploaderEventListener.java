/*
 * Callback through which an uploader reports itself once its record is sent.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

/**
 * Told when an uploader has sent its record.
 */
public interface IUploaderEventListener {

    void onUploadInvoke(IXmPlayStatisticUploader uploader);
}
