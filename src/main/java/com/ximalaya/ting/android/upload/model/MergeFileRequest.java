/*
 * Write-only holder: it has setters and no getters, so its fields are read only by whatever turns
 * it into the JSON body. Unset fields stay null, and fileSize stays 0.
 */
package com.ximalaya.ting.android.upload.model;

import java.util.List;

/**
 * Body (JSON) of the merge request of the signed upload API.
 */
public class MergeFileRequest {
    private long fileSize;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * up in the request.
     */
    private List<String> ctxList;
    private String fileExtName;
    private String uploadType;
    private String deviceType;
    private String fileName;
    private String appkey;
    private String multipartId;

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCtxList(List<String> ctxList) {
        this.ctxList = ctxList;
    }

    public void setFileExtName(String fileExtName) {
        this.fileExtName = fileExtName;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setMultipartId(String multipartId) {
        this.multipartId = multipartId;
    }
}
