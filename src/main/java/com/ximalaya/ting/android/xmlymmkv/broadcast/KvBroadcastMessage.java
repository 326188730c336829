/*
 * Serializable message for one key change, sent as an intent extra; only the timestamp is set by
 * the constructor.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast;

import java.io.Serializable;

/**
 * Description: KV变化的广播消息
 */
public final class KvBroadcastMessage implements Serializable {

    public String key;

    public Object value;

    public long timeStamp;

    public int pid;

    public KvBroadcastMessage(long systemCurrentTimeMillis) {
        this.timeStamp = systemCurrentTimeMillis;
    }
}
