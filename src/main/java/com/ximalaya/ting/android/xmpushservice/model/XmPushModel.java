/*
 * Plain fields of a push message: its id, its target url, and the recSrc and recTrack values.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * Payload of a push message (the message content as JSON).
 */
public class XmPushModel {
    public String msgId;
    public String url;
    public String recSrc;
    public String recTrack;
}
