/*
 * Contract between the log writer and the app: the app supplies the cache, file and upload
 * directories, gates uploads, and receives finished files.
 */
package com.ximalaya.ting.android.xmlog.action;

import java.io.File;
import java.util.List;

/**
 * Receives finished log files for upload and names the directories the log is written to.
 */
public interface IUploadHandler {
    String getCacheDir();

    String getFileDir();

    String getUploadDir();

    /** Whether an upload may run now. */
    boolean canUpdate();

    void uploadFileList(List<File> logFiles);
}
