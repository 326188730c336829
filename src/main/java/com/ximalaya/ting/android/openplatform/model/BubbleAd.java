/*
 * Filled in place by initBubbleAd, which returns the same object so a caller can create and fill
 * it in one expression.
 */
package com.ximalaya.ting.android.openplatform.model;

import org.json.JSONObject;

/** The bubble ad of an album page: its text, image and link. */
public class BubbleAd {
    private String text;
    private String imageUrl;
    private String link;

    /** Fills this from the answer's "bubbleAd"; null input gives null. */
    public BubbleAd initBubbleAd(JSONObject json) {
        // A null answer leaves all three fields as they were, null on a fresh object.
        if (json == null) {
            return null;
        }
        // A missing key yields optString's empty default rather than null.
        text = json.optString("text");
        imageUrl = json.optString("imageUrl");
        link = json.optString("link");
        return this;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
