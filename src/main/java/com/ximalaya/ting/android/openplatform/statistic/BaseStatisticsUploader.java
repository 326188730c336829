/*
 * Runs one statistics upload in three steps. upload asks for a nonce, and the nonce callback posts
 * doPost to the handler of the looper given at construction. doPost then builds the params, signs
 * them and posts them. Each path that ends the upload, success or error, calls finished, which
 * tells the event listener. Subclasses supply the params, the URLs and the error hook; onPreDoPost
 * runs just before the params are built.
 */
package com.ximalaya.ting.android.openplatform.statistic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.opensdk.player.statistic.IUploaderEventListener;
import com.ximalaya.ting.android.opensdk.player.statistic.IXmPlayStatisticUploader;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One play-statistics upload: fetches a nonce, builds the subclass's params on the uploader
 * thread, signs and posts them, and then tells the manager it is done. PlayStatisticsUploaderManager
 * keeps pending uploaders as JSON, so only "uploaderType" and "xmPlayRecord" are serialized.
 */
public abstract class BaseStatisticsUploader implements IXmPlayStatisticUploader {
    @SerializedName("uploaderType")
    protected int uploaderType;
    @SerializedName("xmPlayRecord")
    protected XmPlayRecord mXmPlayRecord = new XmPlayRecord();
    /**
     * Holds nonces offered from the request callback. It is a concurrent queue because that
     * callback and the uploader's handler thread may differ.
     */
    protected transient Queue<String> mNonceQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Last params built by doPost, signed in place; transient, so they are not stored with the
     * uploader.
     */
    protected transient Map<String, String> mParams;
    /**
     * Handler on the looper given at construction; doPost always runs on it.
     */
    private transient Handler mHandler;
    private transient IUploaderEventListener mEventListener;

    protected BaseStatisticsUploader(Looper looper) {
        mHandler = new Handler(looper);
    }

    public abstract Map<String, String> getParams();

    public abstract String getPostUrl();

    public abstract String getPostUrlV2();

    public abstract void onError(int errorCode, String errorMsg);

    public void onPreDoPost() {
    }

    /**
     * Does nothing by default and is not called anywhere in this class; subclasses may override
     * it.
     */
    public void saveOfflineData(Map<String, String> params) {
    }

    @Override
    public void setUploaderType(int uploaderType) {
        this.uploaderType = uploaderType;
    }

    @Override
    public void setEventListener(IUploaderEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void upload() {
        CommonRequestM.doGetNonce(new IDataCallBack<String>() {
            @Override
            public void onSuccess(String nonce) {
                // An empty nonce is not queued, but the post still goes ahead.
                if (!TextUtils.isEmpty(nonce)) {
                    mNonceQueue.offer(nonce);
                }
                // Posted rather than run inline, so the params are built and signed on the
                // uploader's looper and not on the thread that delivered the nonce.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPost();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // A nonce failure skips the post entirely; the subclass hook sees the error, and
                // the listener is still told the upload is over.
                BaseStatisticsUploader.this.onError(code, message);
                finished();
            }
        });
    }

    private void doPost() {
        onPreDoPost();
        mParams = getParams();
        // Signs the map in place, since the return value is not used, so the signature is sent
        // along with every param getParams returned.
        SignUtils.sign(mParams);
        String url = getPostUrlV2();
        // The V2 URL wins; an empty or null one falls back to getPostUrl.
        if (TextUtils.isEmpty(url)) {
            url = getPostUrl();
        }
        CommonRequestM.basePostRequest(url, mParams, new IDataCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                finished();
            }

            @Override
            public void onError(int code, String message) {
                BaseStatisticsUploader.this.onError(code, message);
                finished();
            }
        }, new CommonRequestM.ResponseParser<String>() {
            // Returns the raw body unchanged and does not check it, so any response that reaches
            // onSuccess counts as done.
            @Override
            public String success(String response) {
                return response;
            }
        });
    }

    /**
     * With no listener set, the end of the upload goes unreported.
     */
    private void finished() {
        if (mEventListener != null) {
            mEventListener.onUploadInvoke(this);
        }
    }
}
