/*
 * Uploads one local file in fixed-size blocks and keeps enough state to resume after an
 * interruption. Each call to run() does one step: it fetches a token if none is held, sends the
 * block at uploadOffset, or, once every byte is accepted, sends a merge request carrying every
 * block's server context. The result handlers either complete through the wrapped callback or
 * resubmit this same object to ObjectUploadManager for the next block or a retry, so run()
 * executes once per step. After each accepted block, progress, contexts, token and trace id are
 * saved to config.recordStore under recordKey, and a later uploader for the same key can resume
 * from that offset.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.upload.common.UrlProvider;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.http.ProgressCallback;
import com.ximalaya.ting.android.upload.http.ResultCallback;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadCallback;
import com.ximalaya.ting.android.upload.listener.UploadOptions;
import com.ximalaya.ting.android.upload.model.MergeFileRequest;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;
import com.ximalaya.ting.android.upload.model.PutBlockResponseNew;
import com.ximalaya.ting.android.upload.model.TokenResponse;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.util.DataUtil;
import com.ximalaya.ting.android.upload.util.NetworkUtils2;
import com.ximalaya.ting.android.upload.util.SignKeyProvider;
import com.ximalaya.ting.android.upload.util.SignatureUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class ResumeUploader2 implements Runnable {

    private final UploadClient uploader;
    private final UploadConfig config;
    private final UploadCallback callback;
    private final ProgressListener progressListener;
    /**
     * Supplies the retry policy (errors) passed to every request and the network wait (fallback)
     * used by the result handlers; a default FileUploader replaces null.
     */
    private final FileUploader options;
    private final String recordKey;
    /**
     * Shared by token, block and merge retries and never reset after a success, so
     * config.maxRetries bounds the total number of retries over the whole upload, not per block.
     */
    private int retryCount;
    private final String uploadKey;
    /**
     * Fixed at construction; it sizes blockBuffer and contexts and drives the chunk index math, so
     * it must not change while an upload is in progress.
     */
    private int blockSize;

    private UploadItem uploadItem;
    private UploadOptions reporter;
    /**
     * A new random id is made on each network token request, saved in the record and sent as the
     * x-tId header, so every later request and report of the upload shares it.
     */
    private String traceId;
    /**
     * Taken from the token response or the resumed record and handed to UrlProvider to build the
     * block and merge URLs.
     */
    private String uploadDomain;

    private long startTime;
    private long endTime;//本次上传时间
    private long mkFileStartTime;//makefile请求发起时间。

    //上传文件
    private File file;
    /**
     * Reused for every block; only its first currentChunkSize bytes are sent or hashed.
     */
    private final byte[] blockBuffer;
    /**
     * Offset of the next byte to send, and a multiple of blockSize until it equals fileSize, which
     * triggers the merge step.
     */
    private long uploadOffset;//上传进度
    private final long fileSize;
    private RandomAccessFile randomAccessFile;
    /**
     * MD5 of the block in flight, checked against the md5 echoed by the server before the block is
     * accepted.
     */
    private String chunkMd5;

    /**
     * One slot per block, filled with the server's ctx in block order and sent whole in the merge
     * request.
     */
    private String[] contexts;

    //分片上传建档信息
    private UploadFileRecord fileRecord;
    private PutBlockResponseNew putBlockResponse;

    /**
     * Reads the file length once here; a file that grows or shrinks afterwards is still uploaded
     * with the original size and block count.
     */
    ResumeUploader2(UploadClient uploader, UploadConfig config, UploadItem object, UploadCallback callback,
                    ProgressListener progressListener,
                    FileUploader options, String recordKey, UploadOptions reporter) {
        this.uploader = uploader;
        this.config = config;
        this.uploadItem = object;
        this.recordKey = recordKey;

        this.file = new File(object.getFilePath());
        this.fileSize = this.file.length();
        this.uploadKey = object.getUploadKey();
        this.randomAccessFile = null;

        // Wraps the caller's callback so every completion path first closes the RandomAccessFile
        // that run() keeps open across steps.
        this.callback = (key, response, data) -> ResumeUploader2.this.finish(callback, key, response, data);
        this.options = options != null ? options : new FileUploader();
        this.progressListener = progressListener;

        this.blockSize = config.blockSize;
        this.blockBuffer = new byte[this.blockSize];
        // Ceiling division gives the block count, e.g. fileSize 10,000,000 and blockSize 4,194,304
        // give 14,194,303 / 4,194,304 = 3 slots.
        this.contexts = new String[(int) ((fileSize + (blockSize - 1)) / blockSize)];

        this.reporter = reporter;
        this.startTime = 0;
        this.endTime = 0;
        this.mkFileStartTime = 0;
    }

    /**
     * Closes the open file, logging and ignoring an IOException, then always forwards the result
     * to the caller's callback.
     */
    private void finish(UploadCallback originFinishCallback, String key, UploadResponse resp, JSONObject obj) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        originFinishCallback.complete(key, resp, obj);
    }

    /**
     * A block body counts as accepted only when it parses into a PutBlockResponseNew whose code is
     * the string "000000".
     */
    private static boolean isPutBlockOk(JSONObject obj) {
        PutBlockResponseNew parse = PutBlockResponseNew.parse(obj);
        if (parse != null && "000000".equals(parse.getCode())) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // The stored record is consulted only while this instance has sent nothing, which includes
        // retries of the first block; later resubmitted runs rely on the in-memory offset.
        if (uploadOffset == 0) {
            long offset = 0;
            if (config.recordStore != null) {
                UploadFileRecord record = config.recordStore.getRecord(recordKey);
                if (record == null) {
                    fileRecord = new UploadFileRecord(file);
                } else {
                    offset = record.getOffset();
                    long modifyTime = record.getModifyTime();
                    long fileSize = record.getSize();
                    String[] contexts = record.getContexts();
                    String serverIp = record.getServerIp();
                    // The record is discarded and the upload restarts at zero when its offset is
                    // zero, its size differs from the current file, it has no contexts, it is
                    // older than 604800000 ms (seven days), or its first context is set but no
                    // server IP was saved.
                    if (offset == 0 || fileSize != this.fileSize || contexts == null || contexts.length == 0 ||
                            System.currentTimeMillis() - modifyTime > 604800000L || (
                            !TextUtils.isEmpty(contexts[0]) && TextUtils.isEmpty(serverIp))) {
                        clearRecord();
                        fileRecord = new UploadFileRecord(file);
                        offset = 0;
                    } else {
                        fileRecord = record;
                        // The resumed contexts array replaces the one built in the constructor, so
                        // blocks already sent keep their saved ctx values for the merge.
                        this.contexts = fileRecord.getContexts();
                        if (fileRecord.getTokenResponse() != null) {
                            uploadDomain = fileRecord.getTokenResponse().getUploadDomain();
                        }
                        traceId = fileRecord.getTraceId();
                        // Even an otherwise valid record is dropped when its first context is
                        // empty or the literal text "null".
                        if (TextUtils.isEmpty(contexts[0]) || "null".equals(contexts[0])) {
                            clearRecord();
                            fileRecord = new UploadFileRecord(file);
                            offset = 0;
                        }
                    }
                }
            }
            this.uploadOffset = offset;
        }
        // The file is opened once and stays open across resubmitted runs; only finish() closes it.
        if (randomAccessFile == null) {
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.complete(uploadKey, UploadResponse.fromException(e, getToken3()), null);
                return;
            }
        }

        //STEP 1 拿token
        if(getToken3() == null || TextUtils.isEmpty(getToken3())) {
            int r = updateToken();
            // A negative result means updateToken has already completed the callback with the
            // failure.
            if (r < 0) return;// no need to continue
        }

        // Reports bytes already accepted plus bytes written in the current request, so the total
        // grows across blocks.
        final ProgressCallback progressCallback = (bytesWrite, contentLength) -> {
            progressListener.progress(uploadKey, uploadOffset + bytesWrite, contentLength);
        };

        // The merge step runs only after the last block has moved uploadOffset exactly to
        // fileSize.
        if (uploadOffset == fileSize) {
            //STEP 3 makefile
            final ResultCallback resultCallback = (resp, obj) -> handleMkFileResult(resp, obj);

            UploadErrors maxConcurrentRetry = ResumeUploader2.this.options.errors;

            Map<String, String> headers = buildHeaders();
            String multipartId = "";
            if(fileRecord != null) {
                multipartId = fileRecord.getMultipartId();
            }
            MergeFileRequest mergeFileRequest = new MergeFileRequest();
            mergeFileRequest.setFileSize(fileSize);
            mergeFileRequest.setCtxList(new ArrayList<>(Arrays.asList(contexts)));
            // The extension is the text after the last dot, e.g. "a.b.mp3" gives "mp3"; a name
            // without a dot sends no extension.
            if (!TextUtils.isEmpty(file.getName()) && file.getName().contains(".")) {
                mergeFileRequest.setFileExtName(file.getName().substring(file.getName().lastIndexOf(".") + 1));
            }
            mergeFileRequest.setUploadType(uploadItem.getUploadTypeNew());
            mergeFileRequest.setDeviceType("android");
            mergeFileRequest.setFileName(file.getName());
            mergeFileRequest.setAppkey(uploadItem.getCallerTypeNew());
            mergeFileRequest.setMultipartId(multipartId);
            Gson gson = new Gson();
            String body = gson.toJson(mergeFileRequest);

            // The signature is computed before x-xfm-signature, x-tId and the server-ip header are
            // added to the map, and it covers the JSON body with an empty parameter map.
            String signature = SignatureUtils.sign(headers, new HashMap<>(), "POST", body, SignKeyProvider.getKey(uploadItem.getCallerTypeNew()));
            headers.put("x-xfm-signature", signature);

            if (!TextUtils.isEmpty(traceId)) {
                headers.put("x-tId", traceId);
            }

            // Sends the merge to the server IP recorded from the block responses.
            if(fileRecord != null && !TextUtils.isEmpty(fileRecord.getServerIp())) {
                headers.put("x-xfm-upload-server-ip", fileRecord.getServerIp());
            }

            // Marks a file that fits in one block, e.g. any fileSize up to and including
            // blockSize.
            if (fileSize <= blockSize) {
                headers.put("x-xfm-upload-single", "true");//文件只有一块
            }

            String pathAndQuery = UrlProvider.getMkFileUrl(uploadDomain);

            Logger.info("cf_test", "makeFile:" + pathAndQuery);


            ResultCallback mkFileCallback = (resp, obj) -> handleMergeResult(resultCallback, resp, obj);
            // mkFileStartTime is reported as mkfileTime only when it is later than startTime.
            mkFileStartTime = System.currentTimeMillis();
            endTime = mkFileStartTime;//最后一块，要更新End他时间
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
            // The call returns its response directly, and the handler below runs on the same
            // thread before run() returns.
            UploadResponse resp = uploader.postMultipart(pathAndQuery, requestBody, headers, getToken3(), fileSize, null, maxConcurrentRetry, false);
            // handleMergeResult deletes the stored record if the merge failed, then passes on to
            // handleMkFileResult.
            mkFileCallback.complete(resp, resp.body);

        } else {

            final long remain = fileSize - uploadOffset;
            // Full blocks use blockSize and the last one uses the rest, e.g. 10,000,000 -
            // 8,388,608 = 1,611,392 bytes for the third block of the example above.
            int currentChunkSize = (int) (remain >= blockSize ? blockSize : remain);

            ResultCallback putBlockCallback = (resp, obj) -> handleBlockResult(currentChunkSize, resp, obj);


            //STEP 2  put block
            Map<String, String> headers = buildHeaders();
            Map<String, String> params = new HashMap<>();

            int total = contexts.length;
            // Block index from the byte offset, e.g. offset 8,388,608 with blockSize 4,194,304
            // gives chunk 2 of chunks 3.
            int chunk = (int) (uploadOffset / blockSize);
            params.put("chunks", String.valueOf(total));
            params.put("chunk", String.valueOf(chunk));

            // multipartId is known only after the first accepted block, so the first block goes
            // without it.
            if(fileRecord != null && !TextUtils.isEmpty(fileRecord.getMultipartId())) {
                params.put("multipartId", fileRecord.getMultipartId());
            }

            String key = UrlProvider.getPutBlockUrl(uploadDomain);

            // Block requests are signed over the query parameters with an empty body, unlike the
            // merge request.
            String signature = SignatureUtils.sign(headers, params, "POST", "", SignKeyProvider.getKey(uploadItem.getCallerTypeNew()));
            headers.put("x-xfm-signature", signature);

            if (!TextUtils.isEmpty(traceId)) {
                headers.put("x-tId", traceId);
            }
            if(fileRecord != null && !TextUtils.isEmpty(fileRecord.getServerIp())) {
                headers.put("x-xfm-upload-server-ip", fileRecord.getServerIp());
            }

            long offset = uploadOffset;
            UploadErrors maxConcurrentRetry = options.errors;
            //读本地文件数据
            try {
                // Seeks to the current offset so a retried or resumed block rereads the same
                // bytes.
                randomAccessFile.seek(offset);
                randomAccessFile.read(blockBuffer, 0, currentChunkSize);
            } catch (IOException e) {
                e.printStackTrace();
                callback.complete(uploadKey, UploadResponse.fromException(e, getToken3()), null);
                return;
            }

            // The last, shorter block must be hashed over only its valid bytes, because the
            // buffer's tail still holds data from the previous block.
            if (blockSize != currentChunkSize) {//最后不够一个blockSize的大小
                byte[] lastSizePackage = new byte[currentChunkSize];
                System.arraycopy(blockBuffer, 0, lastSizePackage, 0, currentChunkSize);
                chunkMd5 = DataUtil.md5(lastSizePackage);
                Logger.error("cf_test", "数据不够一个容器");
            } else {
                chunkMd5 = DataUtil.md5(blockBuffer);
                Logger.error("cf_test", "刚刚够:_" + chunkMd5);
            }

            String putBlockUrl = key + "?" + DataUtil.toQueryString(params);

            Logger.info("cf_test", "putBlock:" + putBlockUrl);

            //单位ms
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            endTime = System.currentTimeMillis();

            byte[] requestByte = blockBuffer;
            // The body is a slice of the shared buffer, so the buffer must not be refilled until
            // this synchronous call returns.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), requestByte, 0, currentChunkSize);
            UploadResponse resp = uploader.postMultipart(putBlockUrl, requestBody, headers, getToken3(), fileSize, progressCallback, maxConcurrentRetry, true);
            putBlockCallback.complete(resp, resp.body);
        }
    }

    //没token时请求token，失败返回-1
    private int updateToken() {
        // When a shared token holder is configured, its response is used instead of a network
        // request; on failure the callback gets that response, or an empty one when it is null.
        if (ObjectUploadManager.getUploadConfig() != null &&  ObjectUploadManager.getUploadConfig().tokenHolder != null) {
            UploadResponse tokenResponse = ObjectUploadManager.getUploadConfig().tokenHolder.getResponse();
            int result = parseTokenResponse(tokenResponse);
            if (result < 0) {
                UploadResponse failed = tokenResponse != null ? tokenResponse : UploadResponse.emptyResponse();
                callback.complete(uploadKey, failed, failed.body);
                return -1;
            }
            // On this path the token's ret value is returned, while the network path below returns
            // 0 on success.
            return result;
        }
        // Otherwise the token is requested by a POST with an empty form body and the file name,
        // size, upload type and caller type in the query string.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        Map<String, String> params = new HashMap<>();
        try {
            // If encoding fails the fileName parameter is simply left out.
            params.put("fileName", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("fileSize", file.length() + "");
        params.put("uploadType", uploadItem.getUploadTypeNew());
        if (!TextUtils.isEmpty(uploadItem.getCallerTypeNew())) {
            params.put("callerType", uploadItem.getCallerTypeNew());
        }
        String tokenUrl = UrlProvider.getTokenUrl() + "?" + DataUtil.toQueryString(params);
        Logger.info("cf_test", "updateToken:" + tokenUrl);
        Request.Builder requestBuilder = new Request.Builder().url(tokenUrl).method("POST", requestBody);

        //单位ms
        startTime = System.currentTimeMillis();
        endTime = startTime;
        traceId = UUID.randomUUID().toString();
        UploadResponse tokenResponse = uploader.execute(requestBuilder, null, null, file.length());
        int result = parseTokenResponse(tokenResponse);
        if (result < 0) {
            // Unlike the holder path, this dereferences tokenResponse directly, so it expects
            // execute() to return a response object.
            callback.complete(uploadKey, tokenResponse, tokenResponse.body);
            return -1;
        }
        return 0;
    }

    /**
     * Returns -1 for a missing response or body, reports a non-zero errorCode under "token", and
     * turns a JSON parse failure into a null token, which applyToken rejects.
     */
    private int parseTokenResponse(UploadResponse tokenResponse) {
        if (tokenResponse == null || tokenResponse.body == null) {
            return -1;
        }
        if (tokenResponse.errorCode != 0) {
            reportUpload(tokenResponse, "token");
        }
        Type tokenResType = new TypeToken<TokenResponse>() {
        }.getType();
        TokenResponse tokenRes = null;
        try {
            tokenRes = new Gson().fromJson(tokenResponse.body.toString(), tokenResType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return applyToken(tokenRes);
    }

    private int applyToken(TokenResponse data) {
        // A token is rejected when ret is 50001 or negative or the token text is empty; any other
        // ret is returned as the result.
        if (data == null || data.getRet() == 50001 || data.getRet() < 0 || TextUtils.isEmpty(data.getToken())) {
            return -1;
        }
        // Creates the record on first use so the token is kept in memory for getToken3() and
        // buildHeaders().
        if (fileRecord == null) {
            fileRecord = new UploadFileRecord(file);
        }
        fileRecord.setTokenResponse(data);
        uploadDomain = data.getUploadDomain();
        // saveRecord ignores offset 0, so the token reaches recordStore only with the first
        // accepted block.
        saveRecord(0);
        return data.getRet();
    }

    /**
     * A failed merge deletes the stored record so a later attempt starts again from the first
     * block.
     */
    private void handleMergeResult(ResultCallback originFinishCallback, UploadResponse resp, JSONObject data) {
        if (!resp.isSuccess()) {
            clearRecord();
        }
        originFinishCallback.complete(resp, data);
    }

    /**
     * Reads the token only from fileRecord and falls back to an empty string, never null.
     */
    private String getToken3() {
        if (fileRecord != null) {
            if (fileRecord.getTokenResponse() != null && !TextUtils.isEmpty(fileRecord.getTokenResponse().getToken())) {
                return fileRecord.getTokenResponse().getToken();
            }
        }
        return "";
    }

    private void handleMkFileResult(UploadResponse resp, JSONObject data) {
        // Every merge result is reported, successful or not, before any retry decision.
        reportUpload(resp, "mkfile");
        resp.success = true;
        resp.retryCount = retryCount;
        resp.fileSize = fileSize;
        if (file != null) {
            String filename = file.getName();
            resp.fileName = filename;
            if (!TextUtils.isEmpty(filename) && filename.contains(".")) {
                // Unlike the merge request's extension, fileSuffix keeps the dot, e.g. ".mp3".
                resp.fileSuffix = filename.substring(filename.lastIndexOf("."));
            }
        }

            /*看看是否是网络问题*/
        if (resp.isNetworkError()) {
            // On a network error with no connectivity it waits through options.fallback; it
            // completes only if the network is still unavailable, otherwise it falls through to
            // the checks below.
            if (!NetworkUtils2.isNetworkAvailable()) {
                options.fallback.waitUntilAvailable();
                if (!NetworkUtils2.isNetworkAvailable()) {
                    callback.complete(uploadKey, resp, data);
                    return;
                }
            }
        }

        if (resp.isSuccess()) {
            // On success the record is deleted and the "data" field is parsed into
            // MkFileResponseNew; a parse failure leaves it null but still completes.
            clearRecord();
            MkFileResponseNew mfrn = null;
            try {
                mfrn = new Gson().fromJson(data.optString("data"), MkFileResponseNew.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            resp.mkFileResponseNew = mfrn;
            callback.complete(uploadKey, resp, data);
            return;
        }

        // The merge is retried only when no body came back, the status is not -1001 and retries
        // remain; every other failure completes immediately.
        if (data == null && resp.statusCode != -1001 && retryCount < config.maxRetries) {
            retryCount++;
            ObjectUploadManager.submit(ResumeUploader2.this);
            return;
        }

        callback.complete(uploadKey, resp, data);
    }

    //上传一块的处理
    private void handleBlockResult(int currentChunkSize, UploadResponse resp, JSONObject data) {
        // Handles one block's result: it ends on cancellation or an unrecoverable error, retries
        // the same block, or records the block's ctx and moves on.
        resp.retryCount = retryCount;
        resp.chunkSize = currentChunkSize;

        // Same network wait as in handleMkFileResult; if the network returns, the result is judged
        // by the checks below.
        if (resp.isNetworkError()) {
            if (!NetworkUtils2.isNetworkAvailable()) {
                options.fallback.waitUntilAvailable();
                if (!NetworkUtils2.isNetworkAvailable()) {
                    callback.complete(uploadKey, resp, data);
                    return;
                }
            }
        }

        // A cancelled request ends the upload at once, with no retry and no report.
        if (resp.statusCode == UploadResponse.STATUS_CANCELLED) {
            //被取消，直接结束
            callback.complete(uploadKey, resp, data);
            return;
        }

        // A block fails if the status is not 200, the response code is not "000000", any message
        // is present, or the body does not pass isPutBlockOk.
        if (resp.statusCode != 200 || !"000000".equals(resp.code) || resp.message != null || !isPutBlockOk(data)) {

            // On 401 the token is dropped and the stored record deleted, so the resubmitted run
            // requests a new token and trace id but resends the same block from the in-memory
            // offset.
            if(resp.statusCode == 401  && retryCount < config.maxRetries) {//token过期了。重新拿一次，token
                if (fileRecord != null) {
                    fileRecord.setTokenResponse(null);
                }
                clearRecord();
                retryCount++;
                ObjectUploadManager.submit(ResumeUploader2.this);
                return;
            }

            /*若putBlock和单次上传（500以下返回码）重试*/
            if (!((resp.statusCode < 500 && resp.statusCode >= 200 && !isPutBlockOk(data) && resp.statusCode != 400) || resp.isRetryable()) || retryCount >= config.maxRetries) {
                reportUpload(resp, "blk");
                callback.complete(uploadKey, resp, data);
                return;
            }

            retryCount++;
            ObjectUploadManager.submit(ResumeUploader2.this);
            return;
        } else {

            // A success status with no parsed body is treated as a transient failure and retried
            // while retries remain.
            if (data == null && retryCount < config.maxRetries) {
                retryCount++;
                ObjectUploadManager.submit(ResumeUploader2.this);
                return;
            }

            putBlockResponse = PutBlockResponseNew.parse(data);
            // The block is accepted only with a non-empty ctx and an md5 equal to the locally
            // computed chunkMd5.
            if (putBlockResponse != null && !TextUtils.isEmpty(putBlockResponse.getCtx())  && putBlockResponse.getMd5().equals(chunkMd5)) {//MD5校验

                // The slot index comes from the offset before it is advanced below, so it matches
                // the chunk sent.
                int currentFrame = (int) (uploadOffset / blockSize);
                contexts[currentFrame] = putBlockResponse.getCtx();
                if(fileRecord != null) {
                    // Server and CDN IPs are overwritten by every block, while multipartId keeps
                    // the value from the first block that supplied one.
                    fileRecord.setServerIp(putBlockResponse.getServerIp());
                    fileRecord.setCdnIp(putBlockResponse.getCndIp());
                    if(TextUtils.isEmpty(fileRecord.getMultipartId())) {
                        fileRecord.setMultipartId(putBlockResponse.getMultipartId());
                    }
                }

                // Advancing the offset, saving the record and resubmitting must happen in this
                // order so that a restart resumes after this block and the next run sends the
                // following one.
                uploadOffset += currentChunkSize;

                saveRecord(uploadOffset);
                ObjectUploadManager.submit(ResumeUploader2.this);
                return;
            } else {
                Logger.error("cf_test", "mMd5__错误————————" + (putBlockResponse == null ? "" : putBlockResponse.getMd5()));
            }

            // A missing ctx or an MD5 mismatch retries the same block; once retries run out it
            // completes with an empty response.
            if (retryCount < config.maxRetries) {
                retryCount++;
                ObjectUploadManager.submit(ResumeUploader2.this);
            } else {
                UploadResponse errorResponse = UploadResponse.emptyResponse();
                callback.complete(uploadKey, errorResponse, data);
                return;
            }
        }
    }

    /**
     * Builds a new map for each request because callers add the signature and routing headers to
     * it; the signed-header list names the app key, upload type and encoded file name.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-xfm-signature-headers", "x-xfm-app-key,x-xfm-upload-type,x-xfm-upload-file-name");
        headers.put("x-xfm-app-key", uploadItem.getCallerTypeNew());
        headers.put("x-xfm-upload-type", uploadItem.getUploadTypeNew());
        headers.put("XimaAuthorization", getToken3());
        try {
            headers.put("x-xfm-upload-file-name", URLEncoder.encode(file.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return headers;
    }

    /**
     * Does nothing without a response or a reporter; the shared fields give every report the same
     * trace id, file and timing.
     */
    private void reportUpload(UploadResponse response, String uploadModuleName) {
        if (response == null) {
            return;
        }
        if (reporter == null) {
            return;
        }
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("traceId", traceId);
        reportParams.put("moduleName", uploadModuleName);
        reportParams.put("appKey", uploadItem.getCallerTypeNew());
        reportParams.put("uploadType", uploadItem.getUploadTypeNew());
        reportParams.put("deviceType", "android");
        reportParams.put("httpStatus", response.statusCode);
        reportParams.put("fileName", file.getName());
        reportParams.put("fileSize", fileSize);
        reportParams.put("startTime", startTime);
        reportParams.put("endTime", endTime);
        reportParams.put("projectName", "示例分片上传器");
        if (mkFileStartTime > startTime) {
            reportParams.put("mkfileTime", mkFileStartTime + "");
        }
        // Each step reports its own URL and error fields; the token step reports errorCode rather
        // than the response code.
        switch (uploadModuleName) {
            case "mkfile":
                //makefile
                boolean success = "000000".equals(response.code);
                reportParams.put("currUlr", UrlProvider.getMkFileUrl(uploadDomain));
                if (fileRecord != null) {
                    if (!TextUtils.isEmpty(fileRecord.getServerIp())) {
                        reportParams.put("serverName", fileRecord.getServerIp());
                    }
                    if (!TextUtils.isEmpty(fileRecord.getCdnIp())) {
                        reportParams.put("cdnIp", fileRecord.getCdnIp());
                    }
                }

                reportParams.put("errorcode", response.code + "");
                reportParams.put("errorMsg", success ? "成功" : (response.message + ""));
                break;
            case "blk":
                reportParams.put("currUlr", UrlProvider.getPutBlockUrl(uploadDomain));
                reportParams.put("errorcode", response.code + "");
                reportParams.put("errorMsg", response.message + "");
                // For a failed block, the server and CDN IPs are read from the failing response
                // body when it parses.
                PutBlockResponseNew putBlockResponse = PutBlockResponseNew.parse(response.body);
                if (putBlockResponse != null) {
                    reportParams.put("cdnIp", putBlockResponse.getCndIp());
                    reportParams.put("serverName", putBlockResponse.getServerIp());
                }
                break;
            case "token":
                reportParams.put("currUlr", UrlProvider.getTokenUrl());
                reportParams.put("errorcode", response.errorCode + "");
                reportParams.put("errorMsg", response.message + "");
                break;
            default:
                break;
        }
        reporter.report(reportParams);
    }

    /**
     * Deletes the stored record only; in-memory progress, contexts and token are kept.
     */
    private void clearRecord() {
        if (config.recordStore != null) {
            config.recordStore.delete(recordKey);
        }
    }

    /**
     * Writes nothing for offset 0 or without a record store, so a record exists only once at least
     * one block has been accepted; it stores the current contexts, offset, size, trace id and API
     * type 2.
     */
    private void saveRecord(long offset) {
        if (config.recordStore != null && offset != 0 && fileRecord != null) {
            fileRecord.setContexts(contexts);
            fileRecord.setModifyTime(System.currentTimeMillis());
            fileRecord.setOffset(offset);
            fileRecord.setSize(fileSize);
            fileRecord.setTraceId(traceId);
            fileRecord.setLastUploadApiType(2);
            config.recordStore.put(recordKey, fileRecord);
        }
    }
}
