/*
 * Extends the share service's content model with one extra field, the image path, set and read
 * through plain accessors.
 */
package com.ximalaya.ting.android.openplatform.share.sina;

import com.ximalaya.ting.android.shareservice.ShareModel;

/**
 * Weibo share model handed from ShareHelper to SinaShareActivity: the share-service model plus the
 * local image path.
 */
public class WeiboShareParams extends ShareModel.ShareContentWithDefault {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
