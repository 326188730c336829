/*
 * Carries one event as a mutable bean: type and ts go through accessors, props is a public map,
 * and toString joins all three for logs.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import java.util.Map;

/**
 * One XDCS statistics event: its type, time (ms) and string properties.
 */
public class XdcsEvent {
    /**
     * Public and never set here, so it is null until a caller assigns a map; toString then prints
     * props=null.
     */
    public Map<String, String> props;
    private String type;
    private long ts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "XdcsEvent{type='" + type + "', ts=" + ts + ", props=" + props + '}';
    }
}
