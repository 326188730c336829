/*
 * Wraps one TaskDatabase in a final field, so the store always hands out the database it was built
 * with.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

/**
 * Holds the task database that MainApplication hands to DownloadManager.
 */
public class TaskStore {
    public final TaskDatabase database;

    public TaskStore(TaskDatabase database) {
        this.database = database;
    }
}
