/*
 * Mutable resume state for one file. It holds the path and size captured at construction, the
 * upload offset and block contexts so far, the server and CDN hosts, the token, the multipart id
 * and the trace id. Every other field changes only through its setter and stays 0 or null until
 * then.
 */
package com.ximalaya.ting.android.upload.model;

import java.io.File;

/**
 * Progress of the upload of one file, kept so an upload can resume.
 */
public class UploadFileRecord {
    private String filePath;
    private long offset;
    private long modifyTime;
    private long size;
    /**
     * setContexts stores the given array itself, not a copy, so changing that array elsewhere also
     * changes the record.
     */
    private String[] contexts;
    private String serverIp;
    private TokenResponse tokenResponse;
    private int lastUploadApiType;
    private String traceId;
    private String multipartId;
    private String cdnIp;

    public UploadFileRecord(File file) {
        // Path and size are captured here, but the modification time is not, so modifyTime stays 0
        // until setModifyTime is called.
        this.filePath = file.getAbsolutePath();
        // File.length() returns 0 for a missing file, so a record made for a missing file has size
        // 0.
        this.size = file.length();
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String[] getContexts() {
        return contexts;
    }

    public void setContexts(String[] contexts) {
        this.contexts = contexts;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public TokenResponse getTokenResponse() {
        return tokenResponse;
    }

    public void setTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    public int getLastUploadApiType() {
        return lastUploadApiType;
    }

    public void setLastUploadApiType(int lastUploadApiType) {
        this.lastUploadApiType = lastUploadApiType;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getMultipartId() {
        return multipartId;
    }

    public void setMultipartId(String multipartId) {
        this.multipartId = multipartId;
    }

    public String getCdnIp() {
        return cdnIp;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }
}
