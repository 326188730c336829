/*
 * Plain mutable holder of share data, with public fields and no logic. Producers fill it in and
 * the share code reads it. channel and channels decide whether a choice dialog is shown and which
 * targets it lists.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.graphics.Bitmap;

/**
 * What is to be shared, as the "xm" channel's SharePlugin and the JS-SDK ShareAction fill it in
 * for ShareManager.
 */
public class ShareContent {
    public String title;
    /** Text of the share (summary/description). */
    public String content;
    /** Remote image URL, or an absolute local path starting with "/". */
    public String imageUrl;
    /** Page the share links to. */
    public String linkUrl;
    /** "link", "image" or "music". */
    public String type;
    public String mediaType;
    /** Audio of a "music" share. */
    public String musicUrl;
    /** Chosen target (a share type's English name); empty lets the user pick in the dialog. */
    public String channel;
    /** Targets the dialog offers; null offers all. */
    public String[] channels;
    /** Decoded image of an image share to WeChat. */
    public Bitmap bitmap;
}
