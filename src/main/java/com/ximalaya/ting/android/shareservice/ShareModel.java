/*
 * Serializable description of what to share: title, text, description, URL, id, raw image bytes,
 * and a content-type code taken from the SHARE_CONTENT constants. It is passed to
 * AbstractShareType.doShareAction. As ShareContentWithDefault it is also read from an Intent extra
 * by SinaWBShareActivity, which branches on the content type and reads the byte arrays as image
 * data. Three nested subclasses add fields: default text, mini-program details, and a destination
 * type with a Bundle. Getters return the stored arrays and objects as they are.
 */
package com.ximalaya.ting.android.shareservice;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ximalaya.ting.android.shareservice.base.ISDKShareLifeCycleListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Serializable;

public class ShareModel implements Serializable {

    private String title;
    private String serializableContent;
    private String shareUrl;
    private long id;

    /**
     * Values for shareContentType; SinaWBShareActivity treats IMAGE and TEXT specially and sends
     * any other value as text plus a webpage.
     */
    public final static int SHARE_CONTENT_MUSIC = 0;
    public final static int SHARE_CONTENT_IMAGE = 1;
    public final static int SHARE_CONTENT_TEXT = 2;
    public final static int SHARE_CONTETN_WEB = 3;
    public final static int SHATE_CONTENT_APP = 4;
    /**
     * Shares the value 5 with ShareDestContent.SHARE_CONTENT_IMAGE_TEXT, so a stored 5 alone does
     * not tell the two apart.
     */
    public final static int SHATE_CONTENT_MINIPROGRAM = 5; // 小程序

    /**
     * Stays 0, which equals SHARE_CONTENT_MUSIC, unless a setter or a subclass constructor sets
     * it.
     */
    private int shareContentType;

    private String content;
    /**
     * 微博分享内容
     */
    private String description;
    /**
     * Image bytes; SinaWBShareActivity prefers these over thumbData for IMAGE content.
     */
    private byte[] shareBitmap;
    /**
     * Image bytes that the Weibo webpage object prefers over shareBitmap, the reverse of the order
     * used for IMAGE content.
     */
    private byte[] thumbData;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSerializableContent() {
        return serializableContent;
    }

    public void setSerializableContent(String serializableContent) {
        this.serializableContent = serializableContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public byte[] getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(byte[] shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShareContentType() {
        return shareContentType;
    }

    public void setShareContentType(int shareContentType) {
        this.shareContentType = shareContentType;
    }

    /**
     * The field is not transient, so when the model goes through Java serialization, as an Intent
     * extra does, the listener must be null or Serializable.
     */
    private ISDKShareLifeCycleListener sdkShareLifeCycleListener;

    public ISDKShareLifeCycleListener getSdkShareLifeCycleListener() {
        return sdkShareLifeCycleListener;
    }

    public void setSdkShareLifeCycleListener(ISDKShareLifeCycleListener sdkShareLifeCycleListener) {
        this.sdkShareLifeCycleListener = sdkShareLifeCycleListener;
    }

    /**
     * Variant that SinaWBShareActivity reads from its wb_model extra; defaultContent becomes the
     * Weibo webpage object's defaultText.
     */
    public static class ShareContentWithDefault extends ShareModel implements Serializable {
        public ShareContentWithDefault(int shareType) {
            // Every method in these files that calls AppMethodBeat.i calls AppMethodBeat.o with
            // the same number before each return, early returns included.
            AppMethodBeat.i(12469);
            setShareContentType(shareType);
            AppMethodBeat.o(12469);
        }

        /**
         * The no-argument form leaves shareContentType at 0, which SinaWBShareActivity handles in
         * its text-plus-webpage branch.
         */
        public ShareContentWithDefault() {
        }

        private String defaultContent;

        public String getDefaultContent() {
            return defaultContent;
        }

        public void setDefaultContent(String defaultContent) {
            this.defaultContent = defaultContent;
        }
    }

    /**
     * Mini-program share holding a destination type, URLs, a user name, a path, a mini-program
     * type and an in-memory Bitmap; the constructor sets destType and the inherited content type
     * together.
     */
    public static final class ShareMiniProgramContent extends ShareModel {
        private int destType;
        private String audioUrl;
        private String userName;
        private Bitmap imgBmp;
        private String webpageUrl;
        private String path;
        private String musicUrl;
        private int miniprogramType;

        public final int getDestType() {
            return destType;
        }

        public final void setDestType(int destType) {
            this.destType = destType;
        }

        public final String getAudioUrl() {
            return audioUrl;
        }

        public final void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public final String getMusicUrl() {
            return musicUrl;
        }

        public final void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public final String getWebpageUrl() {
            return webpageUrl;
        }

        public final void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public final Bitmap getImgBmp() {
            return imgBmp;
        }

        public final void setImgBmp(Bitmap imgBmp) {
            this.imgBmp = imgBmp;
        }

        public final String getUserName() {
            return userName;
        }

        public final void setUserName(String userName) {
            this.userName = userName;
        }

        public final String getPath() {
            return path;
        }

        public final void setPath(String path) {
            this.path = path;
        }

        public final int getMiniprogramType() {
            return miniprogramType;
        }

        public final void setMiniprogramType(int miniprogramType) {
            this.miniprogramType = miniprogramType;
        }

        public ShareMiniProgramContent(int destType, int shareContentType) {
            AppMethodBeat.i(12476);
            this.destType = destType;
            setShareContentType(shareContentType);
            AppMethodBeat.o(12476);
        }
    }

    /**
     * Destination-specific content carrying a Bundle of extra values; its constructor sets only
     * destType, so shareContentType stays 0 unless it is set later.
     */
    public final static class ShareDestContent extends ShareModel {

        /**
         * 100 lies outside the base codes 0 to 5, so it cannot clash with them.
         */
        public final static int SHARE_CONTENT_DEFAULT = 100;
        public final static int SHARE_CONTENT_IMAGE_TEXT = 5;
        private int destType;
        private Bundle bundle;

        public final int getDestType() {
            return destType;
        }

        public final void setDestType(int destType) {
            this.destType = destType;
        }

        public final Bundle getBundle() {
            return bundle;
        }

        public final void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public ShareDestContent(int destType) {
            this.destType = destType;
        }
    }
}
