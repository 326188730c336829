/*
 * Downloads getUrl() into getSaveDir()/getFileName(), resuming from the file's current length with
 * an HTTP Range request and appending each chunk it reads. run() registers the task in
 * DownloadManager's runningTasks and sets status and progress as it goes. It reports start,
 * progress, pause, completion or failure through the overridable on* hooks and the matching
 * manager callbacks. Once the manager is obtained, every exit closes the file, stream and
 * connection and then calls onTaskFinished. Subclasses supply the URL, directory and file name,
 * and stop() from another thread ends the read loop.
 */
package com.ximalaya.ting.android.openplatform.manager.c;

import android.text.TextUtils;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

/**
 * A file download run on DownloadManager's pool: resumes from the bytes already on disk (HTTP
 * Range), reports status and progress (0..100) through the on* hooks and to the manager.
 * Status: 0 new, 1 queued, 2 running, 3 completed, 4 failed, 5 paused.
 */
public abstract class BaseDownloadTask2 implements Runnable {
    /**
     * Bytes held in the target file. It is taken from the file length at start and reset to 0 on a
     * full 200 response. It serves as both the Range start and the write offset.
     */
    protected long downloadedBytes;
    /**
     * Content-Length of this response plus the bytes already on disk; for example, 400 saved plus
     * Content-Length 600 gives 1000.
     */
    protected long totalBytes;
    /**
     * Volatile because getStatus() and getProgress() may be read from threads other than the one
     * running the download.
     */
    protected volatile int status;
    protected volatile int progress;
    /**
     * Checked before connecting and before each read. run() clears it at start, so only a stop()
     * made during the run takes effect.
     */
    protected volatile boolean stopped;

    public abstract String getUrl();

    public abstract String getSaveDir();

    public abstract String getFileName();

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /** Asks a running download to stop; it ends as paused and keeps the bytes already written. */
    public void stop() {
        stopped = true;
    }

    public void onStart() {
    }

    public void onProgress() {
    }

    public void onPaused() {
    }

    /** By default records the finished file (see recordDownloaded). */
    public void onCompleted() {
        recordDownloaded();
    }

    public void onError(Exception e, int code) {
    }

    /** Called by DownloadManager when the task is cancelled. */
    public void onCancel() {
    }

    /** Called by DownloadManager once a run has ended, whatever its outcome. */
    public void onFinish() {
    }

    public void recordDownloaded() {
    }

    @Override
    public void run() {
        // A join point is built for each run and handed to CallLocationRecorder, which records the
        // call site.
        JoinPoint runJoinPoint = Factory.makeJP(joinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(runJoinPoint);
            Thread.currentThread().setName("BaseDownloadTask-" + getFileName());
            HttpURLConnection connection = null;
            DownloadManager downloadManager = null;
            this.status = 2;
            this.stopped = false;
            RandomAccessFile outputFile = null;
            InputStream inputStream = null;

            try {

                downloadManager = DownloadManager.getInstance();
                List<Runnable> list = downloadManager.runningTasks;
                // The list is locked because it is the manager's shared collection, reached from
                // more than one task.
                synchronized (list) {
                    downloadManager.runningTasks.add(this);
                }
                downloadManager.onTaskStarted();
                onStart();

                File file = new File(getSaveDir());
                // A plain file sitting at the directory path is removed so that mkdirs can create
                // the directory.
                if (file.isFile()) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Mode "rw" creates the file if it is absent and keeps any existing content; the
                // file's length becomes the resume offset.
                final RandomAccessFile random = new RandomAccessFile(getSaveDir() + File.separator
                        + getFileName(), "rw");
                outputFile = random;


                Logger.log((Object) ("" + random));
                this.downloadedBytes = random.length();

                HttpService freeflowService = FreeFlowServiceUtil.getFreeFlowService();


                final HttpURLConnection growDnsConnection = FreeFlowServiceUtil.getHttpURLConnection(freeflowService != null ? freeflowService.getConfig() : null, getUrl()
                        , "GET", new HttpService.ConnectionCustomizer() {
                    @Override
                    public final void setHttpUrlConnectAttributes(HttpURLConnection httpURLConnection) {
                        AppMethodBeat.i(40789);
                        httpURLConnection.setRequestProperty("Accept", "*/*");
                        // Asks the server only for the remaining bytes; with 400 bytes saved this
                        // sends "bytes=400-".
                        httpURLConnection.setRequestProperty("Range",
                                String.format(Locale.US, "bytes=%d-", BaseDownloadTask2.this.downloadedBytes));
                        AppMethodBeat.o(40789);
                    }
                });

                connection = growDnsConnection;

                // Stopped before connecting, or no connection available: treated as paused
                if (stopped || growDnsConnection == null) {
                    status = 5;
                    onPaused();
                    downloadManager.onTaskPaused();
                    return;
                }

                growDnsConnection.connect();

                // A 416 reply when bytes are already saved means nothing is left to fetch, so the
                // file counts as complete.
                if (growDnsConnection.getResponseCode() == 416 && downloadedBytes > 0) {
                    progress = 100;
                    status = 3;
                    onCompleted();
                    downloadManager.onTaskCompleted();
                    return;
                }
                // Any other code, such as 206, keeps the saved bytes and appends after them.
                if (growDnsConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The server sent the whole body, so any saved bytes are dropped first.
                    random.setLength(0);
                    this.downloadedBytes = 0;
                }

                // On a ranged reply this counts only the remaining part, not the whole file.
                String contentLength = growDnsConnection.getHeaderField("Content-Length");

                // Without a length no total can be computed, so the download fails with code 0.
                if (TextUtils.isEmpty(contentLength)) {
                    status = 4;
                    onError(null, 0);
                    downloadManager.onTaskFailed(this);
                    return;
                }

                // A non-numeric header throws NumberFormatException, which the catch below turns
                // into a failure.
                long lTotal = Long.parseLong(contentLength);

                // With a zero or negative length, the download counts as complete if data is
                // already saved and as failed if the file is empty.
                if (lTotal <= 0 && random.length() > 0) {
                    progress = 100;
                    status = 3;
                    onCompleted();
                    downloadManager.onTaskCompleted();
                    return;
                }
                if (lTotal <= 0 && random.length() == 0) {
                    status = 4;
                    onError(null, 0);
                    downloadManager.onTaskFailed(this);
                    return;
                }

                this.totalBytes = lTotal + this.downloadedBytes;
                byte[] arrayOfBytes = new byte[8192];
                InputStream inputStream2 = growDnsConnection.getInputStream();

                inputStream = inputStream2;

                long l2 = 0;
                // The threshold is 2% of totalBytes; a total of 1000 gives 20. Below 50 bytes it
                // becomes 0, so the manager is notified after every chunk.
                long incRate10Percent = (long) (this.totalBytes * .02F);
                // The loop ends when stop() is called or when read returns -1 at the end of the
                // stream.
                while (!this.stopped) {
                    int read = inputStream2.read(arrayOfBytes);
                    if (read <= 0) {
                        break;
                    }
                    // Seeks to the running offset so each chunk lands directly after the bytes
                    // already on disk.
                    random.seek(downloadedBytes);
                    random.write(arrayOfBytes, 0, read);
                    downloadedBytes += read;
                    // The multiplication is done in long before dividing, so 500 of 1000 gives 50.
                    progress = (int) ((float) (downloadedBytes * 100L) / totalBytes);
                    onProgress();

                    // onProgress() fires for every chunk, while the manager is told only after
                    // each threshold's worth of new bytes.
                    if (downloadedBytes - l2 >= incRate10Percent) {
                        l2 = downloadedBytes;
                        downloadManager.onTaskProgress();
                    }
                }

                // A stop that arrives after the last byte still ends as completed, not paused.
                if (stopped && downloadedBytes != totalBytes) {
                    status = 5;
                    onPaused();
                    downloadManager.onTaskPaused();
                    return;
                }

                if (downloadedBytes == totalBytes) {
                    progress = 100;
                    status = 3;
                    onCompleted();
                    downloadManager.onTaskCompleted();
                    return;
                }
                // The stream ended short of the total, so the download fails with code 1, distinct
                // from code 0 used for header problems and exceptions.
                status = 4;
                onError(null, 1);
                downloadManager.onTaskFailed(this);

            } catch (Exception exception) {

                exception.printStackTrace();
                status = 4;
                onError(exception, 0);
                if (downloadManager != null) {
                    downloadManager.onTaskFailed(this);
                }

            } finally {

                // Runs on early returns as well, so each exit releases the file, stream and
                // connection before onTaskFinished.
                if (outputFile != null) {
                    try {
                        outputFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (downloadManager != null) {
                    downloadManager.onTaskFinished(this);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
        }
    }

    /**
     * Built once in the static block; it describes execution of run() and is shared by every
     * instance.
     */
    private static final JoinPoint.StaticPart joinPoint;

    static {
        Factory factory = new Factory("BaseDownloadTask.java",
            BaseDownloadTask2.class);
        joinPoint = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.manager.record.BaseDownloadTask", "", "", "",
                "void"), 50);
    }
}
