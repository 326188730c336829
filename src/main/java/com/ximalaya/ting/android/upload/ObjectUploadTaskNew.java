/*
 * Variant of ObjectUploadTask that uploads through ResumeUploader2 with the config's UploadOptions
 * and reads MkFileResponseNew replies. The constructor lets the superclass set up the shared
 * state, then installs its own completion and progress handlers, which run() passes to each
 * ResumeUploader2. The inherited fileUploader still holds the superclass's progress listener. As
 * in the parent, each run() uploads one pending item, and the completion handler either finishes
 * the object, reports an error, or re-enqueues the task for the next item.
 */
package com.ximalaya.ting.android.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadCallback;
import com.ximalaya.ting.android.upload.listener.UploadOptions;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;
import com.ximalaya.ting.android.upload.model.UploadItem;
import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.upload.util.UploadThreads;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 单个上传任务
 */
public class ObjectUploadTaskNew extends ObjectUploadTask {

    /**
     * UploadOptions taken from the global config and handed to every ResumeUploader2.
     */
    private UploadOptions options;

    public ObjectUploadTaskNew(IToUploadObject object, ObjectUploadManager manager) {
        super(object, manager);
        options = config.uploadOptions;

        completeHandler = (String key, UploadResponse response, JSONObject responseJson) -> onUploadComplete(key, response, responseJson);
        progressHandler = (String key, long uploadBytes, long totalBytes) -> onProgress(key, uploadBytes, totalBytes);
    }

    /**
     * Unlike the parent handler, this one has no 50001 check; a key that matches no item still
     * fails the object.
     */
    private void onUploadComplete(final String key, UploadResponse response, final JSONObject responseJson) {
        UploadItem uploadItem = uploadObject.getUploadItem(key);
        if(uploadItem == null){
            manager.onUploadError(uploadObject, -1, "上传文件丢失！");
            return;
        }

        MkFileResponseNew mkFileResponse = response.mkFileResponseNew;
        if (mkFileResponse != null) {
            if (responseJson != null) {
                uploadObject.setUploadResponse(responseJson);
            }
            // A finished file needs both a positive upload id and a non-empty free file URL, and
            // each missing part gets its own error. By this point the response JSON is already
            // stored on the object.
            if(mkFileResponse.getUploadId() <= 0){
                manager.onUploadError(uploadObject, -1, "服务端返回没有上传id！");
                return;
            }
            if(TextUtils.isEmpty(mkFileResponse.getFreeFileUrl())){
                manager.onUploadError(uploadObject, -1, "服务端返回没有上传后的文件地址！");
                return;
            }
            // Duration stays 0 when the reply has no meta info.
            float duration = 0;
            if (mkFileResponse.getMetaInfo() != null) {
                duration = mkFileResponse.getMetaInfo().getDuration();
            }
            // true from setFileUploadUrl finishes the object; false sends the task back to the
            // queue for the next item.
            if (uploadObject.setFileUploadUrl(key, mkFileResponse.getFreeFileUrl(), mkFileResponse.getUploadId(), duration)) {
                manager.onUploadFinished(uploadObject);
            } else {
                uploadNextFile();
            }
        } else if (response.statusCode == 2000) {// status 2000: finish if every item is uploaded, otherwise go on with the next one
            // Same completeness rule as the parent: dubshowImage items need a file URL, and other
            // items need a non-zero upload id.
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
                uploadNextFile();
            }
        } else {
            // if error
            if(response.isNetworkError()){
                manager.onUploadError(uploadObject, response.statusCode,"网络错误！");
            }else if (!TextUtils.isEmpty(response.message)) {
                manager.onUploadError(uploadObject, response.statusCode,response.message);
            }else if (response.isConnectionError()) {
                manager.onUploadError(uploadObject, response.statusCode,"网络错误！");
            }else{
                manager.onUploadError(uploadObject, response.statusCode, "网络错误！");
            }
        }
    }

    /**
     * Re-enqueuing lets the manager call run() again, which skips finished items and uploads the
     * next one.
     */
    private void uploadNextFile(){
        Logger.e("cf_test", "____uploadNextFile____");
        manager.enqueue(this);
    }

    private void onProgress(String key, long uploadBytes, long totalBytes) {

        // Same whole-object percent as the parent ((4000 + 1000) / 10000 gives 50), but without
        // the 96% byte replacement.
        double percent = ((float) uploadBytes + uploadObject.getHadUploadedSize()) / uploadObject.getTotalSize();
        Logger.e("cf_test", "percent:" + percent + "____bytesWritten:" + uploadBytes + "____mObjectToUpload.getHadUploadedSize():" + uploadObject.getHadUploadedSize() + "____mObjectToUpload.getTotalSize():" + uploadObject.getTotalSize());
        manager.onUploadProgress(uploadObject,(int)(percent*100));

        manager.progressListener.progress(key, uploadBytes, uploadObject.getTotalSize());
    }

    /**
     * Both handlers are assigned in the constructor after super() returns, so they are still null
     * while the superclass constructor runs.
     */
    private UploadCallback completeHandler;
    private ProgressListener progressHandler;

    @Override
    public void run() {
        for (UploadItem uploadItem : uploadObject.getUploadItems()) {
            if (cancelled) {
                return;
            }
            // Stricter than the parent: an item is skipped only when it has both an upload id and
            // a file URL, so an item with only an id is uploaded again.
            if(uploadItem.getUploadId() != 0 && !TextUtils.isEmpty(uploadItem.getFileUrl())){
                continue;
            }
            if(TextUtils.isEmpty(uploadItem.getFilePath()) || !new File(uploadItem.getFilePath()).exists()){
                manager.onUploadError(uploadObject, -1, "上传文件丢失！");
                return;
            }

            File mFile = new File(uploadItem.getFilePath());
            String recorderKey = config.keyGenerator.generateKey(mFile.getAbsolutePath(), mFile);
            Logger.log("cf_test","recorderKey:"+recorderKey+"____file:"+uploadItem.getFilePath());
            WeakCompleteCallbackNew completeCallback = new WeakCompleteCallbackNew(this.completeHandler, mFile.length(), this);
            // audio sent to a voice or dub host gets the "NewDub" upload type
            if(!TextUtils.isEmpty(uploadUrl) && (uploadUrl.contains("upload.voice") || uploadUrl.contains("upload.dub"))
                    && (UploadType.audio.getName().equals(uploadItem.getUploadType()) || UploadType.audioDefault.getName().equals(uploadItem.getUploadType()))){
                // For example, caller type "c" with upload type "track" gives "cNewDubTrack": the
                // type's first letter is upper-cased and appended after "NewDub". In this class,
                // uploadUrl serves only this check; ResumeUploader2 gets options instead of a
                // host.
                uploadItem.setUploadTypeNew(uploadItem.getCallerTypeNew() + "NewDub" + uploadItem.getUploadType().substring(0, 1).toUpperCase() + uploadItem.getUploadType().substring(1));
            }
            // One item per run: the method returns as soon as ResumeUploader2.run() returns.
            new ResumeUploader2(executor, config, uploadItem, completeCallback, progressHandler, fileUploader, recorderKey, options)
                    .run();
            return;
        }

        // With nothing pending, an empty response carrying the last item's key goes through the
        // handler, which decides the outcome without any upload.
        new WeakCompleteCallbackNew(this.completeHandler, uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getFileSize(), this)
                .complete(uploadObject.getUploadItems().get(uploadObject.getUploadItems().size() - 1).getUploadKey(), UploadResponse.empty(), null);
    }

    /**
     * Mirrors WeakCompleteCallback, but is typed to this subclass. A failure sets cancelled on the
     * weakly held task, then the handler runs on UploadThreads, and any exception it throws is
     * printed and swallowed.
     */
    static final class WeakCompleteCallbackNew implements UploadCallback {
        final UploadCallback delegate;
        final long fileSize;
        final WeakReference<ObjectUploadTaskNew> owner;

        WeakCompleteCallbackNew(UploadCallback delegate, long size, ObjectUploadTaskNew owner) {
            this.delegate = delegate;
            this.fileSize = size;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void complete(String key, UploadResponse info, JSONObject response) {
            if (info != null && !info.isSuccess()) {
                ObjectUploadTaskNew task = owner.get();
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
