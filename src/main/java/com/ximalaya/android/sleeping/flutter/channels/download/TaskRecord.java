/*
 * A plain holder that TaskDatabase.read fills and QueueHandler reads. It carries only seven of the
 * table's columns.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

/**
 * One row of the task table.
 */
public class TaskRecord {
    public String taskId;
    public String url;
    public int status;
    public int progress;
    public String fileName;
    public String savedDir;
    public String headers;
}
