/*
 * Uploads the items of one IToUploadObject one at a time, as a Runnable that the
 * ObjectUploadManager queues. Each run() picks the first item that has neither an upload id nor a
 * file URL, hands it to a ResumeUploader with a WeakCompleteCallback, and returns. The completion
 * handler built in the constructor then does one of three things: it reports the whole object
 * finished, it reports an error to the manager, or it re-enqueues this same task so the next run()
 * takes the next pending item. A response that is not a success sets the shared cancelled flag,
 * which stops a later run() before it starts an upload. Progress is rescaled from per-file bytes
 * to the whole object's bytes before it reaches the manager.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadCallback;
import com.ximalaya.ting.android.upload.model.CallbackData;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.listener.UploadPolicy;
import com.ximalaya.ting.android.upload.util.UploadThreads;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 单个上传任务
 */
public class ObjectUploadTask implements Runnable {

    /**
     * Receives every outcome (progress, finish, error), and is also where the task re-enqueues
     * itself to upload the next item.
     */
    ObjectUploadManager manager;
    private UploadPolicy policy;

    final UploadClient executor;
    final UploadConfig config;
    FileUploader fileUploader;


    private ProgressListener progressCallback;
    private UploadCallback completeCallback;

    private UploadErrors recordStore;
    /**
     * The host handed to ResumeUploader: the object's own upload host when it has one, else
     * config.defaultUploadHost.
     */
    String uploadUrl;
    /**
     * Set by WeakCompleteCallback when a response is not a success, and checked at the top of each
     * loop pass in run(); nothing in this class clears it.
     */
    boolean cancelled;

    final IToUploadObject uploadObject;

    public ObjectUploadTask(IToUploadObject object, ObjectUploadManager manager) {
        // The handler reads uploadObject and the captured manager only when it is invoked, which
        // happens after the constructor has assigned the fields below.
        completeCallback = new UploadCallback() {
            @Override
            public final void complete(final String key, UploadResponse response, final JSONObject responseJson) {

                // The key returned with the response selects the item; if no item matches it, the
                // whole object fails.
                UploadItem uploadItem = uploadObject.getUploadItem(key);
                if(uploadItem == null){
                    manager.onUploadError(uploadObject, -1, "上传文件丢失！");
                    return;
                }
                // Error code 50001 goes straight to the manager with the server's message, before
                // any response body is looked at.
                if(response.errorCode == 50001){
                    manager.onUploadError(uploadObject, response.errorCode, response.message);
                    return;
                }

                // A present mkFileResponse marks a finished file. Its raw JSON is kept on the
                // object, and fileId and duration stay 0 when the callback data or its process
                // result is absent.
                MkFileResponse mkFileResponse = response.mkFileResponse;
                if (mkFileResponse != null) {
                    if (responseJson != null) {
                        uploadObject.setUploadResponse(responseJson);
                    }
                    long fileId = 0;
                    float duration = 0;
                    CallbackData callbackData = response.mkFileResponse.getCallbackData();
                    if (callbackData != null) {
                        if (callbackData.getProcessResult() != null) {
                            duration = callbackData.getProcessResult().getDuration();
                        }
                        fileId = callbackData.getFileId();
                    }
                    String fileUrl = mkFileResponse.getFileUrl();

                    // The reply is accepted when it has either a positive file id or a non-empty
                    // URL; for example, id 0 with a URL set still counts.
                    if (fileId <= 0 && TextUtils.isEmpty(fileUrl)) {
                        manager.onUploadError(uploadObject, -1, "服务端返回没有id和资源链接");
                    } else {
                        // The boolean from setFileUploadUrl decides the next step: true reports
                        // the whole object finished, and false re-enqueues this task so run()
                        // uploads the next pending item.
                        if (uploadObject.setFileUploadUrl(key, fileUrl, fileId, duration)) {
                            manager.onUploadFinished(uploadObject);
                        } else {
                            Logger.e("cf_test", "____uploadNextFile____");
                            manager.enqueue(ObjectUploadTask.this);
                        }
                    }
                } else if (response.statusCode == 2000) {// status 2000: finish if every item is uploaded, otherwise go on with the next one
                    // Completeness rule: a dubshowImage item counts as done only with a file URL,
                    // and any other item only with a non-zero upload id. One item that is not done
                    // is enough to re-enqueue.
                    boolean isUploadAll = true;
                    for (UploadItem mUploadItem : uploadObject.getUploadItems()) {
                        if (mUploadItem.getUploadId() == 0 && !UploadType.dubshowImage.getName().equals(mUploadItem.getUploadType())) {
                            isUploadAll = false;
                        }
                        if (TextUtils.isEmpty(mUploadItem.getFileUrl()) && UploadType.dubshowImage.getName().equals(mUploadItem.getUploadType())) {
                            isUploadAll = false;
                        }
                    }
                    if (isUploadAll) {
                        manager.onUploadFinished(uploadObject);
                    } else {
                        Logger.e("cf_test", "____uploadNextFile____");
                        manager.enqueue(ObjectUploadTask.this);
                    }
                } else {
                    // if error
                    if(response.isNetworkError()){
                        manager.onUploadError(uploadObject, response.statusCode,"网络错误！");
                    }else if (!TextUtils.isEmpty(response.message)) {
                        // Only a response that is not a network error but carries a message passes
                        // that message on; every other failure reports the generic network text
                        // with the status code.
                        manager.onUploadError(uploadObject, response.statusCode,response.message);
                    }else if (response.isConnectionError()) {
                        manager.onUploadError(uploadObject, response.statusCode,"网络错误！");
                    }else{
                        manager.onUploadError(uploadObject, response.statusCode, "网络错误！");
                    }
                }
            }

        };

        progressCallback = new ProgressListener() {
            @Override
            public void progress(String key, long uploadBytes, long totalBytes) {

                // The percent covers the whole object. For example, 4000 bytes from earlier items
                // plus 1000 of this file over a 10000 total gives 0.5, reported as 50.
                double percent = ((float) uploadBytes + uploadObject.getHadUploadedSize()) / uploadObject.getTotalSize();
                Logger.e("cf_test", "percent:" + percent + "____bytesWritten:" + uploadBytes + "____mObjectToUpload.getHadUploadedSize():" + uploadObject.getHadUploadedSize() + "____mObjectToUpload.getTotalSize():" + uploadObject.getTotalSize());
                // At 95% or more, only the byte count forwarded to manager.progressListener is
                // replaced, by 96% of the total (9600 of 10000); the integer percent sent to
                // onUploadProgress is unchanged.
                if (percent >= 0.95) {
                    uploadBytes = (long) (uploadObject.getTotalSize() * 0.96);
                }
                manager.onUploadProgress(uploadObject,(int)(percent*100));

                manager.progressListener.progress(key, uploadBytes, uploadObject.getTotalSize());
            }
        };

        this.manager = manager;
        this.uploadObject = object;

        this.config = ObjectUploadManager.getUploadConfig();
        this.executor = config.uploadClient;
        this.recordStore = manager.errorHolder;
        this.policy = manager.pollChecker;

        this.fileUploader = new FileUploader("", true, progressCallback, this.recordStore, policy);

        if(!TextUtils.isEmpty(object.getUploadHost())){
            uploadUrl = object.getUploadHost();
        }else{
            uploadUrl = config.defaultUploadHost;
        }
    }

    @Override
    public void run() {
        // Each run uploads at most one item and then returns; the loop only steps past items that
        // are already done.
        for (UploadItem uploadItem : uploadObject.getUploadItems()) {
            if (cancelled) {
                return;
            }
            // Here an item counts as done when it has either an upload id or a file URL.
            if(uploadItem.getUploadId() != 0 || !TextUtils.isEmpty(uploadItem.getFileUrl())){
                continue;
            }
            // A missing or empty path fails the whole object rather than skipping the item.
            if(TextUtils.isEmpty(uploadItem.getFilePath()) || !new File(uploadItem.getFilePath()).exists()){
                manager.onUploadError(uploadObject, -1, "上传文件丢失！");
                return;
            }

            File mFile = new File(uploadItem.getFilePath());

            String recorderKey = config.keyGenerator.generateKey(mFile.getAbsolutePath(), mFile);
            Logger.log("cf_test","recorderKey:"+recorderKey+"____file:"+uploadItem.getFilePath());
            // The wrapper holds this task only weakly and moves the handler call onto
            // UploadThreads.
            WeakCompleteCallback completeCallback = new WeakCompleteCallback(this.completeCallback, mFile.length(), this);
            new ResumeUploader(executor, config, uploadItem, completeCallback, progressCallback, fileUploader, recorderKey,uploadUrl)
                    .run();
            return;
        }
        // Reached when no item is pending. A completion with an empty response and the last item's
        // key is fed through the normal handler, so the handler decides the outcome without any
        // upload.
        new WeakCompleteCallback(this.completeCallback, uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getFileSize(), this)
        .complete(uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getUploadKey(), UploadResponse.empty(), null);
    }

    /**
     * Sits between the uploader and the task's completion handler: it marks the task cancelled on
     * failure and runs the handler asynchronously. It keeps only a weak reference, so it does not
     * keep the task reachable.
     */
    static final class WeakCompleteCallback implements UploadCallback {
        final UploadCallback delegate;
        final long fileSize;
        final WeakReference<ObjectUploadTask> owner;

        WeakCompleteCallback(UploadCallback delegate, long size, ObjectUploadTask owner) {
            this.delegate = delegate;
            this.fileSize = size;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void complete(String key, UploadResponse info, JSONObject response) {
            // The flag is set on the caller's thread before the hand-off, so a run() that starts
            // afterwards sees it. A null info is not treated as a failure.
            if (info != null && !info.isSuccess()) {
                ObjectUploadTask task = owner.get();
                if (task != null) {
                    task.cancelled = true;
                }
            }
            UploadThreads.execute(() -> invokeComplete(key, info, response));
        }

        private void invokeComplete(String key, UploadResponse info, JSONObject response) {
            try {
                delegate.complete(key, info, response);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
