/*
 * Gson fills the private fields by name. @SerializedName maps the JSON key isEnable to enable, and
 * accepts either isPreSample or preSample. Only some fields have setters, so after parsing code
 * can change enable, the sample interval, the local file upload flag and the exception map. Fields
 * missing from the JSON keep the Java defaults of false, 0 and null.
 */
package com.ximalaya.ting.android.apmbase;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * One module's entry of the APM config (read by Gson from the config server's answer, the cached
 * copy or XmApm's built-in debug JSON).
 */
public class ModuleConfig {
    @SerializedName("isEnable")
    private boolean enable;
    private long sampleInterval;
    private double sampleRate;
    private long submitInterval;
    @SerializedName(value = "isPreSample", alternate = {"preSample"})
    private boolean preSample;
    private boolean needUploadLocalFile;
    /**
     * getException and getCustomSettings return null when the JSON lacks those keys.
     */
    private Map<String, Object> exception;
    private Map<String, List<String>> customSettings;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getSampleInterval() {
        return sampleInterval;
    }

    public void setSampleInterval(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public long getSubmitInterval() {
        return submitInterval;
    }

    public boolean isPreSample() {
        return preSample;
    }

    public void setNeedUploadLocalFile(boolean needUploadLocalFile) {
        this.needUploadLocalFile = needUploadLocalFile;
    }

    public Map<String, Object> getException() {
        return exception;
    }

    public void setException(Map<String, Object> exception) {
        this.exception = exception;
    }

    public Map<String, List<String>> getCustomSettings() {
        return customSettings;
    }
}
