/*
 * Holds one trace event in public fields that the queue and upload code read and write directly.
 * The constructor copies the props map, and addProps and removeProps then edit that copy in place.
 * Only uploadAtOnce is private, and it is marked transient, so serializers that skip transient
 * fields leave it out of the uploaded form.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One trace event as it is stored in the queue and uploaded (as JSON).
 */
public class UploadEvent {
    public String serviceId;
    public long clientTime;
    public int dataId;
    public int metaId;
    public Map<String, String> props;
    public long sessionId;
    public List<ConfigModel.GRes> greses;
    public long seq;
    public int cid;
    private transient boolean uploadAtOnce;

    public UploadEvent(String serviceId, long clientTime, int dataId, int metaId, Map<String, String> props,
                       boolean uploadAtOnce, long sessionId, List<ConfigModel.GRes> greses, long seq, int cid) {
        this.serviceId = serviceId;
        this.clientTime = clientTime;
        this.dataId = dataId;
        this.metaId = metaId;
        // Copies props, so later changes to the caller's map do not reach the event. A null map
        // becomes an empty one, so addProps and removeProps never meet null. greses, by contrast,
        // is kept as the caller's list.
        this.props = props == null ? new HashMap<String, String>() : new HashMap<>(props);
        this.uploadAtOnce = uploadAtOnce;
        this.sessionId = sessionId;
        this.greses = greses;
        this.seq = seq;
        this.cid = cid;
    }

    public void addProps(String key, String value) {
        props.put(key, value);
    }

    public void removeProps(String key) {
        props.remove(key);
    }

    public int getDataId() {
        return dataId;
    }

    public boolean isUploadAtOnce() {
        return uploadAtOnce;
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }

    /** A named group of properties. */
    public static class PropsM {
        public String name;
        public Map<String, String> props;
    }
}
