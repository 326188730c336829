/*
 * Uploads this process's on-disk log files to the log server in multipart batches, with all
 * network work done on one dedicated HandlerThread. Three message codes drive that thread: 8
 * uploads a list the caller passes in, while 16 (sent by the static randomDelayMillis) and 17 (a
 * self-repeating poll) flush the logger and upload everything in logDir. Each uploadFiles call
 * packs files up to about 55 KB and sends them with global info and a pending byte count. It then
 * reads response headers to change the send switch, close types, nextDelay and the poll interval,
 * and on success deletes the files the server names and recurses for the rest. The inherited
 * offsetMillis (last upload time) and nextDelay together decide, in isUploadDue, whether the next
 * upload may start.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.FileUtil;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 补救log的上传方式
 */
public final class LogUploadHandler extends LogUploadPolicy implements IUploadHandler {

    private static String logTag = "LogUploadHandler";
    /**
     * Position in the upload list that uploadFiles counts toward the pending total but never
     * sends; see the loop in uploadFiles.
     */
    private static int maxFileIndex = 10;
    private UploadConfig config;
    private String uploadUrl;
    private String processName;

    private String cacheDir; // 过期缓存目录
    private String fileDir; // log存放目录
    private String uploadDir;
    private String logDir;


    /**
     * Seconds to wait after offsetMillis before the next upload. It is set from the xlog.nextDelay
     * header or the response JSON, and reset to 0 on any failure.
     */
    private int nextDelay = 0; // 手动刷文件(挽救增量日志)的下次默认上传间隔时间
    /**
     * Current poll period in milliseconds for message 17, and 0 until the first scheduleUpload.
     * scheduleUpload compares against it to skip rescheduling the same value.
     */
    private int scheduleInterval = 0;
    private Context context;
    private UploadHandler handler;
    private boolean busy = false;

    /**
     * 55 * 1024 = 56320 bytes, the size at which a batch stops taking more files, except for its
     * first file.
     */
    private static int maxBatchBytes = 55 * 1024;
    private static String uploadDirName = "xmlog_upload";


    /**
     * Most recently constructed handler, read by the static randomDelayMillis to reach its handler
     * thread.
     */
    private static LogUploadHandler instance;

    @Override
    public final String getCacheDir() {
        return cacheDir;
    }

    @Override
    public final String getFileDir() {
        return fileDir;
    }

    @Override
    public final String getUploadDir() {
        return uploadDir;
    }

    public LogUploadHandler(Context context, UploadConfig config) {
        this.config = config;
        this.context = context;
        processName = Util.getProcessName(context);
        uploadUrl = getXlUrl();
        String baseDir = context.getFilesDir().getPath();
        // All three directories are the same path: the files dir joined directly to the process
        // name, with no separator added.
        cacheDir = baseDir + "" + processName;
        fileDir = baseDir + "" + processName;
        logDir = baseDir + "" + processName;
        UploadLogUtils.initDebuggable(context);
        UploadReceiver receiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ximalaya.ting.android.XMLog");
        context.registerReceiver(receiver, intentFilter);
        HandlerThread thread = new HandlerThread("XmLog_upload_thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // Messages are handled on the new thread's looper, so uploads never block the thread that
        // built this object.
        this.handler = new UploadHandler(thread.getLooper());
        // Set after the handler exists, so randomDelayMillis never finds an instance without a
        // handler. The first poll then runs after 20 * 60 * 1000 = 1,200,000 ms, which is 20
        // minutes.
        instance=this;
        scheduleUpload(20 * 60 * 1000);
    }

    /**
     * 是否满足上传条件（上传间隔与网络）
     */
    @Override
    public final boolean canUpdate() {

        return isUploadDue() && UploadLogUtils.isNetworkAvailable(context);
    }

    /**
     * 触发已有日志文件的补偿上传
     */
    static void randomDelayMillis() {
        // Only the nextDelay gate is checked here. The network check happens later, in canUpdate
        // on the handler thread.
        if(instance!=null&&instance.isUploadDue()) {
            if (instance.handler != null) {
                  if(instance.handler != null){
                      instance.handler.sendMessage(instance.handler.obtainMessage(16));
                  }

            }
        }
    }

    /**
     * 自己的文件列表上报
     */
    @Override
    public final synchronized void uploadFileList(List<File> logFiles) {
        // Null or empty lists and a null config are dropped silently. The synchronized block only
        // covers the enqueue, while the upload itself runs later on the handler thread.
        if (logFiles == null || logFiles.size() <= 0)
            return;

        if (config == null)
            return;

        if (handler == null){
            Log.e(logTag, "");
            return;
        }
        handler.sendMessage(handler.obtainMessage(8, logFiles));
    }

    /**
     * Sets the poll period. 0 cancels any pending poll, an unchanged value does nothing, and
     * values under 60 s are raised to 60 s (30000 becomes 60000). Otherwise it replaces the
     * pending poll message with one delayed by the new interval.
     */
    private void scheduleUpload(int newInterval) {
        if (newInterval == 0) {
            handler.removeMessages(17);
            return;
        }
        if (newInterval == scheduleInterval)
            return;
        handler.removeMessages(17);
        // 轮询间隔不低于60s
        if (newInterval < 60 * 1000) {
            scheduleInterval = 60 * 1000;
        } else {
            scheduleInterval = newInterval;
        }
        if (scheduleInterval >= 60 * 1000)
            handler.sendMessageDelayed(handler.obtainMessage(17),
                    scheduleInterval);
    }

    class UploadHandler extends Handler {
        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Errors from any upload are printed and swallowed. The one exception is an
            // UnsupportedCodeException with code 5 in a debuggable build, which is rethrown as a
            // RuntimeException on the upload thread.
            try {
                if (msg.what == 8) {
                    // 上报指定的文件列表
                    if (msg.obj != null){
                        uploadFiles((List<File>) msg.obj, 0);
                        return;
                    }

                } else if (msg.what == 16) {
                    // 已有的日志文件补偿上传
                    if (canUpdate()) {
                        // Flushes buffered entries to disk first, so the file listing that follows
                        // includes them.
                        XmLogger.manualFlushFile();
                        List<File> logFiles = FileUtil.getAllFile(logDir);
                        if (logFiles != null && logFiles.size() > 0) {
                            uploadFiles(logFiles, 0);
                        }
                    }
                } else if (msg.what == 17){
                    if (canUpdate()) {
                        XmLogger.manualFlushFile();
                        List<File> logFiles = FileUtil.getAllFile(logDir);
                        if (logFiles != null && logFiles.size() > 0) {
                            uploadFiles(logFiles, 0);
                        }
                    }
                    // The poll re-posts itself whether or not this round uploaded, which keeps it
                    // running until scheduleUpload(0) removes it.
                    if (scheduleInterval >= 60 * 1000) {
                        handler.sendMessageDelayed(handler.obtainMessage(17),
                                scheduleInterval);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof UnsupportedCodeException) {
                    UnsupportedCodeException ce = (UnsupportedCodeException) e;
                    if (ce.getCode() == 5 && UploadLogUtils.isDebuggable(context)) {
                        throw new RuntimeException(e.getMessage());
                    }
                }

            }
        }
    }

    /**
     * 距上次上传未超过nextDelay秒时不上传
     */
    private boolean isUploadDue() {
        // With no nextDelay or no recorded upload, the inherited canUpload decides. Otherwise, for
        // example with offsetMillis = T and nextDelay = 15, it stays false until T + 15000 ms.
        if (nextDelay <= 0 || offsetMillis <= 0)
            return canUpload();
        if (offsetMillis + (nextDelay * 1000) > System.currentTimeMillis())
            return false;
        return true;
    }

    /**
     * Sends one batch starting at currentIndex and may call itself again for the files that
     * remain. It returns at once while XmLogger reports sending is off.
     */
    private void uploadFiles(List<File> toUploadList, int currentIndex)
            throws Exception {
        if (XmLogger.isNotSend()){
            return;
        }

        boolean needChechDir = true;
        MediaType TEXT = MediaType.parse("application/octet-stream");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        long nRestSize = 0;
        int uploadCount = 0;
        long nFileTotalSize = 0;
        // The loop adds up the size of every existing file and deletes any over 163840 bytes. It
        // adds a file while the batch stays under 56320 bytes, or when the batch is still empty.
        // For files of 30, 20 and 10 KB: 30720 and 51200 bytes are taken, 61440 would reach the
        // limit so the third is skipped, and currentIndex ends at 2.
        for (int i = currentIndex; i < toUploadList.size(); i++) {
            File temp = toUploadList.get(i);
            if (temp.exists() && temp.isFile()) {
                nFileTotalSize += temp.length();
                // The file at this position is not sent, and currentIndex is set to it so that a
                // follow-up call resumes from there.
                if (i == maxFileIndex) {
                    currentIndex = maxFileIndex;
                    continue;
                }
                if (temp.length() > 160 * 1024) {
                    temp.delete();
                    continue;
                }
                if (nRestSize + temp.length() >= maxBatchBytes
                        && (uploadCount > 0)) {
                    // 超出本批大小的文件本次不上传
                    continue;
                } else {
                    nRestSize += temp.length();
                    uploadCount++;
                    currentIndex++;
                }
                RequestBody fileConent = RequestBody.create(TEXT, temp);
                multipartBuilder
                        .addFormDataPart("file", temp.getName(), fileConent);
            }
        }
        // With nothing to send, no request goes out, so no headers are read and the poll interval
        // is left unchanged.
        if (uploadCount == 0) {// 没有可上传的文件
            return;
        }

        Global global = config.getGlobal();
        // Global fields are checked before being serialized. The resulting JSON is encoded with
        // XorCodec into its own form part.
        global.checkAppId();
        global.checkDeviceId();
        global.checkVersion();
        global.checkChannel();
        String global_info = global.createJsonStr();
        if (!TextUtils.isEmpty(global_info)) {
            multipartBuilder.addFormDataPart("", XorCodec.xorString(global_info,""));
        }

        // Bytes seen but not sent in this batch, never negative. In the 30/20/10 KB example, 61440
        // - 51200 gives "10240".
        multipartBuilder.addFormDataPart("pending", ((nFileTotalSize - nRestSize) > 0 ? (nFileTotalSize - nRestSize) + "" : "0"));
        MultipartBody body = multipartBuilder.build();
        Request request = new Request.Builder().url(getXlUrl())
                .header("Content-Type", "text/html; charset=utf-8;").method("POST", body).build();
        try {
            nextAllowedTime = 0;
            okhttp3.OkHttpClient okhttpClient = null;
            okhttp3.OkHttpClient preBuild = null;
            if (config!=null){
                preBuild= config.getOkHttpClient();
            }
            // Builds from the configured client when there is one, so it keeps that client's setup
            // while fixing timeouts at 30 s connect, 60 s write and 20 s read.
            if (preBuild != null) {
                okhttpClient = preBuild.newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            } else {
                okhttpClient = new okhttp3.OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();

            }
            //记录上传时间
            this.offsetMillis = System.currentTimeMillis();

            Response response = okhttpClient.newCall(request).execute();
            // Headers are applied before the status check, so they take effect on non-2xx
            // responses too.
            if ("true".equals(response.header(""))) {
                XmLogger.setNotSend(true);
            } else {
                XmLogger.setNotSend(false);
            }

            String header = response.header(LogUploadHandler.this.switchKey);
            if (!TextUtils.isEmpty(header))
                LogUploadHandler.this.switchState = header;

            String closeTypes = response.header("");
            // "__null__" leaves the current close types unchanged. Any other value is split on
            // commas.
            if (closeTypes != null && !"__null__".equals(closeTypes))
                XmLogger.setCloseTypes(Arrays.asList(closeTypes.split(",")));

            String nextDelayHeader = response.header("xlog.nextDelay");
            if (nextDelayHeader != null) {
                try {
                    // A non-numeric header is ignored, and the previous nextDelay is kept.
                    nextDelay = Integer.valueOf(nextDelayHeader);
                } catch (Exception e) {

                }
            }

            String nextFlushDelay = response.header("");
            if(nextFlushDelay != null){
                try{
                    // Header seconds become milliseconds with a 60 s floor, so "30" gives 60000.
                    // When the header is missing, polling goes back to 20 minutes.
                    final int delay = Integer.valueOf(nextFlushDelay) * 1000;
                    scheduleUpload(delay < (60 *1000) ? (60 *1000) : delay);
                }catch(Exception e){
                }
            }else{
                scheduleUpload(20 * 60 * 1000);
            }


            // The response body's msg holds a comma-separated list of file names, and each
            // matching file in the list is deleted.
            if (response.isSuccessful()) { //请求成功
                backoffLevel = 0;
                String body2 = response.body().string();
                JSONObject json = new JSONObject(body2);
                String msg = json.getString("msg");
                // The JSON value is used only when the header has not already set a positive
                // delay.
                if (nextDelay <= 0)    //服务器如果返回nextDelay,则服务器返回的nextDelay优先
                {
                    nextDelay = json.optInt("nextDelay", 0);
                }
                String[] clearfilenames = msg.split(",");
                for (String clearfilename : clearfilenames) {
                    for (File f : toUploadList) {
                        if (clearfilename.equals(f.getName()) && f.exists()) {// 上报完成后文件已被删除
                            f.delete();
                            break;
                        }
                    }
                }
                // 当前列表已上传完但是还有文件未上传，继续上传
                if (currentIndex < toUploadList.size() && currentIndex > 0 && nextDelay <= 0) {
                    uploadFiles(toUploadList, currentIndex);
                }
                // A small delay n from 1 to 9 becomes 2n + 10, so 5 becomes 20 seconds.
                if (nextDelay > 0 && nextDelay < 10) {
                    nextDelay += nextDelay + 10;
                }
                return;
            }
            //请求失败，恢复nextDelay为默认值
            nextDelay = 0;
            backoffLevel++;
        } catch (UnsupportedCodeException e) {
            // Skips the directory check and, in debuggable builds, passes the exception up to
            // handleMessage.
            needChechDir = false;
            if (UploadLogUtils.isDebuggable(context))
                throw e;
        } catch (IOException e) {
            nextDelay = 0;
            backoffLevel++;
        } catch( Exception e){
            nextDelay = 0;
            backoffLevel++;
            if (e instanceof UnsupportedCodeException)
                throw e;
        }
        // Reached only on failure paths, because a successful response returns earlier.
        if (needChechDir)
            Xlog.checkLogDir();
    }
}
