/*
 * Uploads one file to a server in fixed-size blocks and can resume an upload from a saved record.
 * Each call to run does a single step: on the first step it may load a record from
 * config.recordStore to resume at its offset, then it opens the file and makes sure a token is
 * present. After that it either uploads the block at uploadedOffset or, once the offset reaches
 * the file size, posts the list of block contexts to finish the file. Each accepted block and each
 * retry resubmits this same Runnable through ObjectUploadManager.submit, so an upload is a chain
 * of runs. Those runs share uploadedOffset, contexts, fileRecord, retryCount and blockMd5, and
 * every result reaches the wrapped callback.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadCallback;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.http.ProgressCallback;
import com.ximalaya.ting.android.upload.http.ResultCallback;
import com.ximalaya.ting.android.upload.http.TokenHolder;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.PutBlockResponse;
import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.stat.UploadStatReporter;
import com.ximalaya.ting.android.upload.common.UrlProvider;
import com.ximalaya.ting.android.upload.util.DataUtil;
import com.ximalaya.ting.android.upload.util.FileUtil2;
import com.ximalaya.ting.android.upload.util.NetworkUtils2;
import com.ximalaya.ting.android.upload.util.RequestHeaders;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * Not thread-confined by itself: its mutable fields are read and written by successive runs, so
 * one instance should be submitted at most once at a time, which the resubmit-after-finishing
 * pattern in run keeps.
 */
public final class ResumeUploader implements Runnable {
    /**
     * Describes the run method's signature for CallLocationRecorder, which records each execution
     * of run as a call site.
     */
    private static final JoinPoint.StaticPart runJoinPoint;
    private final UploadClient httpClient;
    private final RequestHeaders headers;
    final UploadConfig config;
    /**
     * Key under which this upload's progress record is read, stored and deleted in
     * config.recordStore.
     */
    private final String recordKey;

    /**
     * Captured once in the constructor; every offset, block count and the finishing request use
     * this value, not the file's current length.
     */
    final long fileSize;
    private final long lastModified;
    /**
     * Passed to UrlProvider to build both the block URL and the finishing URL.
     */
    private String authKey;
    File file;
    /**
     * One server context per block, indexed by uploadedOffset / blockSize; joined with commas to
     * finish the file.
     */
    String[] contexts;
    /**
     * Byte offset of the next block to send; equals fileSize when every block has been accepted.
     */
    long uploadedOffset;
    final String uploadKey;
    /**
     * Block length in bytes, copied from config.blockSize; also the length of blockBuffer.
     */
    int blockSize;
    /**
     * Allocated once and reused for every block read; only the first length bytes of it are valid
     * for a short final block.
     */
    private final byte[] blockBuffer;
    /**
     * Wrapper set in the constructor; all results pass through it so the open file is closed
     * before the caller is told.
     */
    final UploadCallback callback;
    final ProgressListener progressListener;
    /**
     * Holds the token, the server IP and the saved progress; created on demand and written back by
     * saveProgress.
     */
    UploadFileRecord fileRecord;
    private RandomAccessFile randomAccessFile;
    private UploadItem uploadItem;
    final FileUploader settings;
    /**
     * Retries consumed by this upload as a whole; this class only increments it, so retries spent
     * on earlier blocks count against later ones.
     */
    int retryCount;
    /**
     * MD5 of the block last read, compared with the MD5 the server returns for that block.
     */
    String blockMd5;
    /**
     * Parsed reply for the last block, read by the block callback to get its context, MD5 and
     * server IP.
     */
    PutBlockResponse putBlockResponse;
    static {
        AppMethodBeat.i(32538);
        // The Factory and the join point built here are what run passes to
        // CallLocationRecorder.recordCallSite.
        Factory factory = new Factory("ResumeUploader.java", ResumeUploader.class);
        runJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.upload.ResumeUploader", "", "", "", "void"), 140);
        AppMethodBeat.o(32538);
    }

    /**
     * Only prepares state; no file is opened and no request is made until run. A null settings2
     * falls back to a new FileUploader.
     */
    public ResumeUploader(final UploadClient httpClient, final UploadConfig config, final UploadItem uploadItem, final UploadCallback callback, final ProgressListener progressListener, FileUploader settings2, String recordKey, String authKey) {
        AppMethodBeat.i(32524);
        this.randomAccessFile = null;
        // closes the file before passing the result on
        this.callback = new UploadCallback() {
            @Override
            public final void complete(String uploadKey, UploadResponse response, JSONObject obj) {
                AppMethodBeat.i(32582);
                // The file is opened lazily in run, so it may still be null when a result is
                // reported early.
                if (ResumeUploader.this.randomAccessFile != null) {
                    try {
                        ResumeUploader.this.randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                callback.complete(uploadKey, response, obj);
                AppMethodBeat.o(32582);
            }
        };
        this.httpClient = httpClient;
        this.config = config;
        this.uploadItem = uploadItem;
        this.recordKey = recordKey;
        // fileSize and lastModified below are read from this File at construction time, so a later
        // change to the file is not seen by size-based logic.
        this.file = new File(uploadItem.getFilePath());
        this.fileSize = this.file.length();
        this.uploadKey = uploadItem.getUploadKey();
        this.headers = new RequestHeaders();
        if (settings2 == null) {
            settings2 = new FileUploader();
        }
        this.settings = settings2;
        this.progressListener = progressListener;
        this.blockSize = config.blockSize;
        // A zero blockSize would make the block-count division below fail, so config.blockSize
        // must be positive.
        this.blockBuffer = new byte[this.blockSize];
        // Rounds up to whole blocks: with fileSize 10 and blockSize 4, (10 + 4 - 1) / 4 = 13 / 4 =
        // 3 slots, the last one for the 2-byte tail; an empty file gives zero slots.
        this.contexts = new String[((int) (((this.fileSize + ((long) this.blockSize)) - 1) / ((long) this.blockSize)))];
        this.lastModified = this.file.lastModified();
        this.authKey = authKey;
        AppMethodBeat.o(32524);
    }

    /**
     * True exactly when PutBlockResponse.parse accepts the body; used both to decide retries and
     * to gate the success path in run.
     */
    private static boolean isValidBlockResponse(JSONObject response) {
        AppMethodBeat.i(32525);
        if (PutBlockResponse.parse(response) == null) {
            AppMethodBeat.o(32525);
            return false;
        }
        AppMethodBeat.o(32525);
        return true;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(32526);
        JoinPoint joinPoint = Factory.makeJP(runJoinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // The saved record is only consulted while nothing has been uploaded in this instance;
            // after a resubmit uploadedOffset is already non-zero and this block is skipped.
            if (this.uploadedOffset == 0) {
                if (this.config.recordStore != null) {
                    long offset = 0;
                    UploadFileRecord record = this.config.recordStore.getRecord(this.recordKey);
                    // No saved record means a fresh start with a new record bound to this file.
                    if (record == null) {
                        this.fileRecord = new UploadFileRecord(this.file);
                    } else {
                        offset = record.getOffset();
                        long lastTime = record.getModifyTime();
                        long recordSize = record.getSize();
                        String[] contexts = record.getContexts();
                        String serverIp = record.getServerIp();
                        // a saved record is only resumed if it fits this file and is at most seven days old
                        if (offset == 0 || recordSize != this.fileSize || contexts == null || contexts.length == 0 || System.currentTimeMillis() - lastTime > 604800000 || (!TextUtils.isEmpty(contexts[0]) && TextUtils.isEmpty(serverIp))) {
                            deleteRecord();
                            this.fileRecord = new UploadFileRecord(this.file);
                            offset = 0;
                        } else {
                            this.fileRecord = record;
                            // Replaces the freshly sized contexts array with the stored one, so
                            // stored slots already uploaded are reused for the finishing request.
                            this.contexts = this.fileRecord.getContexts();
                            // A first context that is empty or the literal text "null" means no
                            // block was really accepted, so the upload restarts from zero.
                            if (TextUtils.isEmpty(this.contexts[0]) || "null".equals(this.contexts[0])) {
                                deleteRecord();
                                this.fileRecord = new UploadFileRecord(this.file);
                                offset = 0;
                            }
                        }
                    }
                    // Without a record store this stays at its current value, so an upload never
                    // resumes across instances.
                    this.uploadedOffset = offset;
                }
            }
            if (this.randomAccessFile == null) {
                try {
                    // Opened read-only once and kept for later runs; the wrapped callback closes
                    // it when a result is delivered.
                    this.randomAccessFile = new RandomAccessFile(this.file, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The failure is reported with whatever token is stored, which is the empty
                    // string when none was obtained yet.
                    this.callback.complete(this.uploadKey, UploadResponse.fromException(e, getToken2()), null);
                    return;
                }
            }
            // Continues with the stored token, or with a freshly requested one. A negative result
            // ends this run; requestUploadToken calls the callback whenever it fails.
            if (!(getToken2() != null && !TextUtils.isEmpty(getToken2()) || requestUploadToken() >= 0)) {
                return;
            } else if (this.uploadedOffset == this.fileSize) {
                // every block is uploaded: send the list of block contexts to finish the file
                final ResultCallback tokenCallback = new ResultCallback() {
                    @Override
                    public final void complete(UploadResponse response, JSONObject data) {
                        AppMethodBeat.i(32557);
                        // Fills the statistics fields before UploadStatReporter sees the response;
                        // the retry count, size, name and suffix describe the whole file.
                        response.success = true;
                        response.retryCount = ResumeUploader.this.retryCount;
                        response.fileSize = ResumeUploader.this.fileSize;
                        if (ResumeUploader.this.file != null) {
                            String fileName = ResumeUploader.this.file.getName();
                            response.fileName = fileName;
                            if (!(TextUtils.isEmpty(fileName) || !fileName.contains("."))) {
                                // The suffix keeps the dot: "song.mp3" gives ".mp3"; a name
                                // without a dot leaves the suffix unset.
                                response.fileSuffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                            }
                        }
                        try {
                            // Reporting errors are swallowed so that statistics can never stop the
                            // upload result from being delivered.
                            UploadStatReporter.report(response);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // Only for a server-IP error while offline: this thread blocks until the
                        // fallback reports the network back, and fails the upload if it is still
                        // down afterwards.
                        if (response.isServerIpError() && !NetworkUtils2.isNetworkAvailable()) {
                            ResumeUploader.this.settings.fallback.waitUntilAvailable();
                            if (!NetworkUtils2.isNetworkAvailable()) {
                                ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, data);
                                AppMethodBeat.o(32557);
                                return;
                            }
                        }
                        if (response.isSuccess()) {
                            // Once the file is finished the record is of no further use, so a
                            // later upload of the same key starts clean.
                            ResumeUploader.this.deleteRecord();
                            MkFileResponse mkFileResponse = null;
                            try {
                                // A malformed body leaves mkFileResponse null, but the success is
                                // still reported.
                                mkFileResponse = (MkFileResponse) new Gson().fromJson(data.toString(), MkFileResponse.class);
                            } catch (JsonSyntaxException e3) {
                                e3.printStackTrace();
                            }
                            response.mkFileResponse = mkFileResponse;
                            ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, data);
                        } else if (response.isRetryable() && ResumeUploader.this.retryCount < ResumeUploader.this.config.maxRetries + 1) {
                            ResumeUploader.this.retryCount = ResumeUploader.this.retryCount + 1;
                            ObjectUploadManager.submit(ResumeUploader.this);
                            AppMethodBeat.o(32557);
                            return;
                        } else {
                            ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, data);
                        }
                        AppMethodBeat.o(32557);
                    }
                };
                UploadErrors ids = this.settings.errors;
                // Body text is the contexts in block order, for three blocks "ctxList=c0,c1,c2";
                // an empty slot would appear as an empty field between commas.
                byte[] contextExtra = ("ctxList=" + DataUtil.join(this.contexts, ",")).getBytes();
                // Large files get the alternate finishing URL; both forms carry the auth key, the
                // current file length and a key derived from the file path.
                String url = FileUtil2.isLargeFile(this.file.getAbsolutePath()) ? UrlProvider.createUrlAlt(this.authKey, this.file.length(), FileUtil2.getFileKey(this.file.getPath())) : UrlProvider.createUrl(this.authKey, this.file.length(), FileUtil2.getFileKey(this.file.getPath()));
                Logger.info("cf_test", "updateToken:" + url);
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public final void complete(UploadResponse response, JSONObject data) {
                        AppMethodBeat.i(32551);
                        if (!response.isSuccess()) {
                            // Any failed finish discards the saved record first, so a retry or a
                            // later upload does not resume from contexts the server refused.
                            ResumeUploader.this.deleteRecord();
                        }
                        tokenCallback.complete(response, data);
                        AppMethodBeat.o(32551);
                    }
                };
                int contextExtraLength = contextExtra.length;
                // The shared headers object is reused; putting these keys overwrites the values
                // left by the previous block request.
                this.headers.put("Content-Type", "text/plain");
                this.headers.put("XimaAuthorization", getToken2());
                // Pins the request to the server that accepted earlier blocks when its IP is
                // known.
                if (!(this.fileRecord == null || TextUtils.isEmpty(this.fileRecord.getServerIp()))) {
                    this.headers.put("x-clamper-server-ip", this.fileRecord.getServerIp());
                }
                // The request is synchronous; its response is handed to the callbacks on this same
                // thread.
                UploadResponse response = this.httpClient.uploadBytes(url, contextExtra, contextExtraLength, this.headers, getToken2(), this.fileSize, null, ids);
                resultCallback.complete(response, response.body);
            } else {
                // upload the next block, starting at the current offset
                long remain = this.fileSize - this.uploadedOffset;
                // The last block is the remainder: with fileSize 10, blockSize 4 and offset 8,
                // remain is 2 so chunkSize is 2; otherwise a full block.
                final int chunkSize = (int) (remain >= ((long) this.blockSize) ? (long) this.blockSize : remain);
                ProgressCallback tmpProgress = new ProgressCallback() {
                    @Override
                    public final void onProgress(long uploaded, long total) {
                        AppMethodBeat.i(32632);
                        // Turns per-request progress into whole-file progress: offset 8 plus 1
                        // byte sent reports 9 of total.
                        progressListener.progress(ResumeUploader.this.uploadKey, ResumeUploader.this.uploadedOffset + uploaded, total);
                        AppMethodBeat.o(32632);
                    }
                };
                // Decides what follows one block request: accept and move on, retry the same
                // block, or end the upload.
                ResultCallback blockCallback = new ResultCallback() {
                    @Override
                    public final void complete(UploadResponse response, JSONObject body) {
                        AppMethodBeat.i(32494);
                        response.retryCount = ResumeUploader.this.retryCount;
                        response.chunkSize = chunkSize;
                        try {
                            UploadStatReporter.report(response);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (response.isServerIpError() && !NetworkUtils2.isNetworkAvailable()) {
                            ResumeUploader.this.settings.fallback.waitUntilAvailable();
                            if (!NetworkUtils2.isNetworkAvailable()) {
                                ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, body);
                                AppMethodBeat.o(32494);
                                return;
                            }
                        }
                        // A terminal response skips all retry logic and goes straight to the
                        // callback at the end.
                        if (!response.isTerminal()) {
                            // A block counts as good only with status 200, no error and a body
                            // PutBlockResponse can parse.
                            if (!(response.statusCode == 200 && response.error == null && ResumeUploader.isValidBlockResponse(body))) {
                                if (response.statusCode == 401 && ResumeUploader.this.retryCount < ResumeUploader.this.config.maxRetries) {
                                    // token rejected: drop it and the saved record, then retry
                                    ResumeUploader.this.fileRecord.setTokenResponse(null);
                                    ResumeUploader.this.deleteRecord();
                                    ResumeUploader.this.retryCount = ResumeUploader.this.retryCount + 1;
                                    ObjectUploadManager.submit(ResumeUploader.this);
                                    AppMethodBeat.o(32494);
                                    return;
                                } else if (((response.statusCode < 500 && response.statusCode >= 200 && !ResumeUploader.isValidBlockResponse(body) && response.statusCode != 400) || response.isRetryable()) && ResumeUploader.this.retryCount < ResumeUploader.this.config.maxRetries) {
                                    ResumeUploader.this.retryCount = ResumeUploader.this.retryCount + 1;
                                    ObjectUploadManager.submit(ResumeUploader.this);
                                    AppMethodBeat.o(32494);
                                    return;
                                } else {
                                    ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, body);
                                    AppMethodBeat.o(32494);
                                    return;
                                }
                            } else if (body == null && ResumeUploader.this.retryCount < ResumeUploader.this.config.maxRetries) {
                                ResumeUploader.this.retryCount = ResumeUploader.this.retryCount + 1;
                                ObjectUploadManager.submit(ResumeUploader.this);
                                AppMethodBeat.o(32494);
                                return;
                            } else {
                                // The reply must carry a non-empty context and an MD5 equal to
                                // blockMd5; otherwise the same block is sent again while retries
                                // remain.
                                ResumeUploader.this.putBlockResponse = PutBlockResponse.parse(body);
                                // the block is accepted only if the server's MD5 matches the one sent
                                if (ResumeUploader.this.putBlockResponse == null || TextUtils.isEmpty(ResumeUploader.this.putBlockResponse.getCtx()) || !ResumeUploader.this.putBlockResponse.getMd5().equals(ResumeUploader.this.blockMd5)) {
                                    Logger.error("cf_test", "mMd5__错误——————————" + (ResumeUploader.this.putBlockResponse == null ? "" : ResumeUploader.this.putBlockResponse.getMd5()));
                                    if (ResumeUploader.this.retryCount < ResumeUploader.this.config.maxRetries) {
                                        ResumeUploader.this.retryCount = ResumeUploader.this.retryCount + 1;
                                        ObjectUploadManager.submit(ResumeUploader.this);
                                        AppMethodBeat.o(32494);
                                        return;
                                    }
                                    // Retries are exhausted, so the failure is reported with an
                                    // empty response rather than the server's reply.
                                    response = UploadResponse.emptyResponse();
                                    ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, body);
                                    AppMethodBeat.o(32494);
                                    return;
                                }
                                // The index is taken before the offset advances: offset 8 with
                                // blockSize 4 stores into slot 2.
                                ResumeUploader.this.contexts[(int) (ResumeUploader.this.uploadedOffset / ((long) ResumeUploader.this.blockSize))] = ResumeUploader.this.putBlockResponse.getCtx();
                                ResumeUploader.this.fileRecord.setServerIp(ResumeUploader.this.putBlockResponse.getServerIp());
                                // Advancing before saving means the stored offset always points
                                // past the last block whose context is stored.
                                ResumeUploader.this.uploadedOffset = ResumeUploader.this.uploadedOffset + ((long) chunkSize);
                                ResumeUploader.this.saveProgress(ResumeUploader.this.uploadedOffset);
                                // Resubmitting schedules the next block, or the finishing request
                                // once the offset equals fileSize.
                                ObjectUploadManager.submit(ResumeUploader.this);
                            }
                        } else {
                            ResumeUploader.this.callback.complete(ResumeUploader.this.uploadKey, response, body);
                        }
                        AppMethodBeat.o(32494);
                    }
                };
                long offset2 = this.uploadedOffset;
                UploadErrors ids2 = this.settings.errors;
                int length;
                try {
                    // Seeks from the start every time, so a retried block rereads exactly the same
                    // bytes.
                    this.randomAccessFile.seek(offset2);
                    length = this.randomAccessFile.read(this.blockBuffer, 0, chunkSize);
                    Logger.error("cf_test", "blockSize:___" + chunkSize + "____length:__" + length);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    this.callback.complete(this.uploadKey, UploadResponse.fromException(e2, getToken2()), null);
                    return;
                }
                // A shorter read, as for the final block, hashes only the bytes read; e.g. a
                // 2-byte tail hashes a 2-byte copy, not the full buffer with stale data.
                if (this.blockSize != length) {
                    byte[] bytes = new byte[length];
                    System.arraycopy(this.blockBuffer, 0, bytes, 0, length);
                    this.blockMd5 = DataUtil.md5(bytes);
                    Logger.error("cf_test", "数据不够一个容器");
                } else {
                    // A full read hashes the whole buffer, which is exactly blockSize bytes.
                    this.blockMd5 = DataUtil.md5(this.blockBuffer);
                    Logger.error("cf_test", "刚刚够:_" + this.blockMd5);
                }
                String blockUrl = UrlProvider.createBlockUrl(this.authKey);
                Logger.info("cf_test", "updateToken:" + blockUrl);
                // The full buffer is passed, but the length argument limits the request to the
                // bytes actually read.
                byte[] bytes2 = this.blockBuffer;
                int length2 = length;
                this.headers.put("Content-Type", "application/octet-stream");
                this.headers.put("XimaAuthorization", getToken2());
                if (!(this.fileRecord == null || TextUtils.isEmpty(this.fileRecord.getServerIp()))) {
                    this.headers.put("x-clamper-server-ip", this.fileRecord.getServerIp());
                }
                // The progress callback is attached only to block requests; the finishing request
                // reports no progress.
                UploadResponse response2 = this.httpClient.uploadBytes(blockUrl, bytes2, length2, this.headers, getToken2(), this.fileSize, tmpProgress, ids2);
                blockCallback.complete(response2, response2.body);
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32526);
        }
    }

    // fetches an upload token; returns a negative value on failure
    private int requestUploadToken() {
        AppMethodBeat.i(32527);
        // A shared token holder, when configured, replaces the network request. Its failure
        // calls the callback and returns -1.
        if (ObjectUploadManager.getUploadConfig() != null) {
            TokenHolder tokenHolder = ObjectUploadManager.getUploadConfig().tokenHolder;
            if (tokenHolder != null) {
                UploadResponse holderResponse = tokenHolder.getResponse();
                int handleCommonTokenResponse = handleTokenResponse(holderResponse);
                if (handleCommonTokenResponse < 0) {
                    // A missing holder response is replaced by an empty one so the callback always
                    // gets a non-null response.
                    UploadResponse failed = holderResponse != null ? holderResponse : UploadResponse.emptyResponse();
                    this.callback.complete(this.uploadKey, failed, failed.body);
                }
                AppMethodBeat.o(32527);
                // On the holder path the token's ret value is returned as is, so success may be
                // any non-negative number, not just 0.
                return handleCommonTokenResponse;
            }
        }
        // The parameters go in the query string; the form body is empty.
        RequestBody empty = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        Map<String, String> params = new HashMap<>();
        try {
            // The name is URL-encoded here, before signing, so the signature covers the encoded
            // form.
            params.put("fileName", URLEncoder.encode(this.file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Uses the file's current length, which can differ from fileSize captured in the
        // constructor.
        params.put("fileSize", "" + this.file.length());
        params.put("uploadType", this.uploadItem.getUploadType());
        if (!TextUtils.isEmpty(this.uploadItem.getCallerType())) {
            params.put("callerType", this.uploadItem.getCallerType());
        }
        if (ObjectUploadManager.appContext != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Logger.info("do_ep", "entry_key:" + ((String) entry.getKey()) + "__entry_value:" + ((String) entry.getValue()));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Signing is applied only when ObjectUploadManager has an app context; it adds
            // signature entries to params, logged before and after.
            EncryptUtil.getInstance().addSignature(params);
            try {
                for (Map.Entry<String, String> entry2 : params.entrySet()) {
                    Logger.info("do_ep", "entry_key:" + ((String) entry2.getKey()) + "__entry_value:" + ((String) entry2.getValue()));
                }
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        }
        String url = UrlProvider.createMkFileUrl() + "?" + DataUtil.toQueryString(params);
        Logger.info("cf_test", "updateToken:" + url);
        Request.Builder request = new Request.Builder().url(url).method("POST", empty);
        UploadResponse response = this.httpClient.execute(request, null, null, this.file.length());
        // Only the sign of the result matters here; any non-negative value becomes 0 for the
        // caller.
        if (handleTokenResponse(response) < 0) {
            this.callback.complete(this.uploadKey, response, response.body);
            AppMethodBeat.o(32527);
            return -1;
        }
        AppMethodBeat.o(32527);
        return 0;
    }

    /**
     * A null response or body gives -1 without parsing; otherwise the body's JSON text is parsed
     * into a TokenResponse.
     */
    private int handleTokenResponse(UploadResponse response) {
        AppMethodBeat.i(32528);
        if (response == null || response.body == null) {
            AppMethodBeat.o(32528);
            return -1;
        }
        TokenResponse tokenResponse = null;
        try {
            tokenResponse = (TokenResponse) new Gson().fromJson(response.body.toString(), new TypeToken<TokenResponse>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // A parse failure leaves tokenResponse null, which applyTokenResponse rejects with -1.
            e.printStackTrace();
        }
        int applyTokenResponse = applyTokenResponse(tokenResponse);
        AppMethodBeat.o(32528);
        return applyTokenResponse;
    }

    /**
     * Returns -1 for a null response, a ret of 50001, a negative ret or an empty token; otherwise
     * stores the response in fileRecord, creating the record if needed, and returns ret.
     */
    private int applyTokenResponse(TokenResponse tokenResponse) {
        AppMethodBeat.i(32529);
        if (tokenResponse == null || tokenResponse.getRet() == 50001 || tokenResponse.getRet() < 0 || TextUtils.isEmpty(tokenResponse.getToken())) {
            AppMethodBeat.o(32529);
            return -1;
        }
        if (this.fileRecord == null) {
            this.fileRecord = new UploadFileRecord(this.file);
        }
        this.fileRecord.setTokenResponse(tokenResponse);
        saveProgress(0);
        int ret = tokenResponse.getRet();
        AppMethodBeat.o(32529);
        return ret;
    }

    /**
     * Returns the stored token or the empty string, never null; callers check emptiness to decide
     * whether a token is still needed.
     */
    private String getToken2() {
        AppMethodBeat.i(32530);
        if (this.fileRecord == null || this.fileRecord.getTokenResponse() == null || TextUtils.isEmpty(this.fileRecord.getTokenResponse().getToken())) {
            AppMethodBeat.o(32530);
            return "";
        }
        String key = this.fileRecord.getTokenResponse().getToken();
        AppMethodBeat.o(32530);
        return key;
    }

    /**
     * Without a record store there is nothing to delete, and the call does nothing.
     */
    final void deleteRecord() {
        AppMethodBeat.i(32531);
        if (this.config.recordStore != null) {
            this.config.recordStore.delete(this.recordKey);
        }
        AppMethodBeat.o(32531);
    }

    /**
     * Stores contexts, the current time, the offset, the file size and API type 1 under recordKey.
     * It stores nothing without a record store, for an offset of 0, or without a record. The
     * stored time is what the seven-day age check in run reads back.
     */
    private void saveProgress(long progress) {
        AppMethodBeat.i(32532);
        if (this.config.recordStore == null) {
            AppMethodBeat.o(32532);
        } else if (progress == 0 || this.fileRecord == null) {
            AppMethodBeat.o(32532);
        } else {
            this.fileRecord.setContexts(this.contexts);
            this.fileRecord.setModifyTime(System.currentTimeMillis());
            this.fileRecord.setOffset(progress);
            this.fileRecord.setSize(this.fileSize);
            this.fileRecord.setLastUploadApiType(1);
            this.config.recordStore.put(this.recordKey, this.fileRecord);
            AppMethodBeat.o(32532);
        }
    }
}
