/*
 * Mutable bean describing one CDN fetch. CdnUtil.statDownLoadCDN serializes it with Gson, so each
 * field name becomes a report key and each value becomes its text. Null fields are left out of the
 * report, and numbers and booleans are written as text, so 1.5 becomes "1.5". Renaming a field
 * changes the key the server receives.
 */
package com.ximalaya.ting.android.player.cdn;

/**
 * What one CDN download (play or download) is reported with.
 */
public class CdnCollectDataForPlay {
    /**
     * Reported under the key "type", separate from the event's own type "CDN" that CdnUtil sets.
     */
    private String type;
    private String requestUUID;
    private String audioUrl;
    private String cdnDomain;
    private String cdnIP;
    private String downloadResult;
    /**
     * A float, unlike the string-typed measures, so its text follows float formatting;
     * CdnUtil.oneDecimal can trim it to one decimal first.
     */
    private float connectedTime;
    private String range;
    private String viaInfo;
    /**
     * Sizes, counts, times and speeds here are strings, reported exactly as the caller formatted
     * them.
     */
    private String fileSize;
    private String statusCode;
    private String downloaded;
    private String downloadTime;
    private String downloadSpeed;
    /**
     * A primitive, so it is reported as 0 even when never set.
     */
    private long audioBytes;
    private String errorType;
    private String exceptionReason;
    /**
     * Goes out as "true" or "false", and is false when never set.
     */
    private boolean timeout;
    /**
     * Separate from the event's own ts; it stays 0 unless the caller sets it.
     */
    private long timestamp;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRequestUUID() { return requestUUID; }
    public void setRequestUUID(String requestUUID) { this.requestUUID = requestUUID; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getCdnDomain() { return cdnDomain; }
    public void setCdnDomain(String cdnDomain) { this.cdnDomain = cdnDomain; }
    public String getCdnIP() { return cdnIP; }
    public void setCdnIP(String cdnIP) { this.cdnIP = cdnIP; }
    public String getDownloadResult() { return downloadResult; }
    public void setDownloadResult(String downloadResult) { this.downloadResult = downloadResult; }
    public float getConnectedTime() { return connectedTime; }
    public void setConnectedTime(float connectedTime) { this.connectedTime = connectedTime; }
    public String getRange() { return range; }
    public void setRange(String range) { this.range = range; }
    public String getViaInfo() { return viaInfo; }
    public void setViaInfo(String viaInfo) { this.viaInfo = viaInfo; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getDownloaded() { return downloaded; }
    public void setDownloaded(String downloaded) { this.downloaded = downloaded; }
    public String getDownloadTime() { return downloadTime; }
    public void setDownloadTime(String downloadTime) { this.downloadTime = downloadTime; }
    public String getDownloadSpeed() { return downloadSpeed; }
    public void setDownloadSpeed(String downloadSpeed) { this.downloadSpeed = downloadSpeed; }
    public long getAudioBytes() { return audioBytes; }
    public void setAudioBytes(long audioBytes) { this.audioBytes = audioBytes; }
    public String getErrorType() { return errorType; }
    public void setErrorType(String errorType) { this.errorType = errorType; }
    public String getExceptionReason() { return exceptionReason; }
    public void setExceptionReason(String exceptionReason) { this.exceptionReason = exceptionReason; }
    public boolean isTimeout() { return timeout; }
    public void setTimeout(boolean timeout) { this.timeout = timeout; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
