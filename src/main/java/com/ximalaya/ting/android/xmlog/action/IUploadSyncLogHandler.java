/*
 * Callback that takes one log record's text to send immediately.
 */
package com.ximalaya.ting.android.xmlog.action;

/**
 * Uploads one log record at once instead of writing it to the log file.
 */
public interface IUploadSyncLogHandler {
    void uploadSyncLog(String logText);
}
