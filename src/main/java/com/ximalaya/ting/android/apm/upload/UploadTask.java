/*
 * Uploads one local file to the APM service, on whatever thread runs it. run records its own call
 * site, then calls requestTokenAndUpload. That method posts the file size, block count and device
 * details to get a token, server IP and upload key, passes them to BlockUploader for the block and
 * merge requests, and wraps the outcome in an UploadResult. run then reports that result to
 * listener. The uploadKey field is overwritten with the key the server returns before the blocks
 * are sent.
 */
package com.ximalaya.ting.android.apm.upload;

import android.text.TextUtils;

import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.apm.data.ApmInitConfig;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import org.json.JSONObject;

/**
 * 上传任务
 *
 */
public class UploadTask implements Runnable {
    private File file;
    private OkHttpClient client;
    private String uploadKey;
    /**
     * When true, the token comes from the force-upload endpoint, no uploadKey header is sent, and
     * any key the server returns is accepted.
     */
    private boolean forceUpload;
    private ApmInitConfig config;

    /**
     * Set before run is invoked in order to receive the outcome. If it is left null, the upload
     * still happens but nobody is notified.
     */
    public UploadListener listener;

    public UploadTask(OkHttpClient client,String uploadKey,boolean forceUpload,File file, ApmInitConfig config) {
        this.client = client;
        this.file = file;
        this.config = config;
        this.uploadKey = uploadKey;
        this.forceUpload = forceUpload;
    }

    @Override
    public void run() {
        AppMethodBeat.i(5890);
        // Builds an AspectJ join point for this run from runPart and passes it to
        // CallLocationRecorder before the upload starts.
        JoinPoint joinPoint = Factory.makeJP(runPart, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            UploadResult result = null;
            try {
                 // Any exception escaping the upload leaves result null, which is reported below
                 // as a generic failure.
                 result = requestTokenAndUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                // Exactly one callback fires, on this thread: failure with a fixed text for a null
                // result, failure with the result's message, or success.
                if (result == null) {
                    listener.onUploadFailure("upload failure");
                } else  if (!result.success){
                    listener.onUploadFailure(result.message);
                }
                else if (result.success) {
                    listener.onUploadSuccess();
                }
            }
        }finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(5890);
        }
    }

    /**
     * Expected failures don't throw; each step returns an UploadResult whose message names the
     * step that failed. The steps run in this order: validate the file and config, request the
     * token, check the reply, upload the blocks, close the source.
     */
    private UploadResult requestTokenAndUpload(){
        AppMethodBeat.i(5891);
        if (file == null || !file.exists()) {
            UploadResult result = new UploadResult(false, "file not exist!");
            AppMethodBeat.o(5891);
            return result;
        }

        // The same client is reused for the token request and for every block and merge request.
        if (client == null) {
            client = new OkHttpClient();
        }

        if (this.config == null) {
            UploadResult result = new UploadResult(false, "apm config is null");
            AppMethodBeat.o(5891);
            return result;
        }

        //获取token接口
        Request.Builder result = new Request.Builder();
        if (forceUpload) {
            result.url(ApmUrls.getForceUploadTokenUrl());
        } else {
            result.url(ApmUrls.getUploadTokenUrl());
            result.header("uploadKey", uploadKey);
        }
        // The JSON body declares the file size and block count up front, before any block is read.
        String requestBody = buildRequestBody(file, config);

        result.method("POST", RequestBody.create(MediaType.parse("application/json"), requestBody));

        Request r = result.build();
        try {
            Response responses = client.newCall(r).execute();
            if (responses == null) {
                UploadResult result1 = new UploadResult(false, "obtain token fail!");
                AppMethodBeat.o(5891);
                return result1;
            }else {
                String tokenResponseString = responses.body().string();

                if (TextUtils.isEmpty(tokenResponseString)) {
                    UploadResult result1 = new UploadResult(false, "obtain token response empty!");
                    AppMethodBeat.o(5891);
                    return result1;
                }else {
                    String token = null;
                    String serverIp = null;
                    String responseUploadKey = null;

                    JSONObject jsonObject = new JSONObject(tokenResponseString);
                    // A missing status, or any status other than 200, fails with the server's msg
                    // text, or with an empty string when msg is absent.
                    if (!jsonObject.has("status") || jsonObject.getInt("status") != 200) {
                        String msg = jsonObject.optString("msg");
                        UploadResult result1 =  new UploadResult(false, "get token fail ret != 0 , msg : " + msg);
                        AppMethodBeat.o(5891);
                        return result1;
                    }
                    else {
                        // getJSONObject and getString throw when data or a key is missing, and the
                        // outer catch turns that into an "obtain token exception" result.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        token = dataObject.getString("token");
                        responseUploadKey = dataObject.getString("uploadKey");
                        serverIp = dataObject.getString("mermaid_apm_upload_serverIp");
                        Logger.log("UploadTask","responseUploadKey = " + responseUploadKey + ", mermaid_apm_upload_serverIp = "
                                + serverIp);
                    }

                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(responseUploadKey)) {
                        UploadResult result1 =  new UploadResult(false, "token or serverIp or responseUploadKey is empty");
                        AppMethodBeat.o(5891);
                        return result1;
                    }

                    // For a normal upload, the server must echo the key sent in the header; a
                    // forced upload takes whatever key the server issues.
                    if(!forceUpload && !responseUploadKey.equals(uploadKey)){
                        UploadResult result1 =  new UploadResult(false, "uploadKey" + uploadKey +" != responseUploadKey " + responseUploadKey);
                        AppMethodBeat.o(5891);
                        return result1;
                    }

                    // From here on, uploadKey is the server's key, which BlockUploader sends with
                    // every block and with the merge.
                    uploadKey = responseUploadKey;

                    //上传接口
                    try {
                        BlockUploader uploader = new BlockUploader(file, uploadKey);
                        boolean success = uploader.mergeBlocks(client, token, serverIp);
                        try {
                            // BlockUploader leaves its source open, so it is closed here whether
                            // or not the merge succeeded.
                            uploader.source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (success) {
                            UploadResult result1 = new UploadResult(true, "");
                            AppMethodBeat.o(5891);
                            return result1;
                        } else {
                            UploadResult result1 = new UploadResult(false, "file upload failure!");
                            AppMethodBeat.o(5891);
                            return result1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UploadResult result1 = new UploadResult(false, "upload file failure with exception , " + e.getMessage());
                        AppMethodBeat.o(5891);
                        return result1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UploadResult result1 = new UploadResult(false, "obtain token exception : " + e.getMessage());
            AppMethodBeat.o(5891);
            return result1;
        }
    }

    /**
     * Returns an empty string when file or config is null. A JSON put failure is only logged, and
     * whatever was added so far is still sent. blockCount is (fileSize + 512000) / 512000. For
     * example, 1,200,000 bytes give 3, and exactly 512,000 bytes give 2, matching the full block
     * plus the empty last block that UploadBlock then reads.
     */
    private static String buildRequestBody(File file, ApmInitConfig config){
        AppMethodBeat.i(5892);
        if (file == null || config == null) {
            AppMethodBeat.o(5892);
            return "";
        }
        long fileSize = file.length();
        long blockCount = (fileSize + 512000L) / 512000L;
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("fileSize", fileSize);
            postJson.put("blockCount", blockCount);
            postJson.put("sessionId", XmLogger.getSessionId());
            JSONObject configRequestJson = new JSONObject();
            configRequestJson.put("appId", config.appId);
            configRequestJson.put("channel", config.channel);
            configRequestJson.put("os", config.os);
            configRequestJson.put("version", config.version);
            configRequestJson.put("carrierOperator", config.carrierOperator);
            configRequestJson.put("deviceId", config.deviceId);
            configRequestJson.put("deviceName", config.deviceName);
            configRequestJson.put("deviceType", config.deviceType);
            configRequestJson.put("manufacturer", config.manufacturer);
            configRequestJson.put("networkMode", config.networkMode);
            // A uid of zero or less is left out of the request entirely rather than sent.
            if (config.uid > 0) {
                configRequestJson.put("uid", config.uid);
            }
            configRequestJson.put("nsup", config.nsup);
            postJson.put("configRequestV2", configRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = postJson.toString();
        AppMethodBeat.o(5892);
        return json;
    }

    /**
     * Outcome of requestTokenAndUpload. message is empty on success and otherwise explains the
     * failing step.
     */
    final class UploadResult{
        boolean success;
        String message;

        UploadResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * onUploadFailure receives either UploadResult's message or the fixed "upload failure" text.
     */
    public interface UploadListener{
        void onUploadSuccess();
        void onUploadFailure(String msg);
    }
    /**
     * Static descriptor of run's execution, set in the static block below. The class initializer
     * assigns it before any run can execute.
     */
    private static final JoinPoint.StaticPart runPart;

    static {
        AppMethodBeat.i(5893);
        Factory factory = new Factory("UploadTask.java", UploadTask.class);
        runPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.apm.upload.UploadTask", "", "", "", "void"), 44);
        AppMethodBeat.o(5893);
    }
}
