/*
 * Carries custom titles and icon resource ids for the five built-in share destinations, copied
 * field by field from a ShareConfigData. ShareServiceImpl.init reads these fields; a null title,
 * or an icon id of zero or less, leaves that destination's default unchanged.
 */
package com.ximalaya.ting.android.shareservice;

/**
 * 自定义分享文案，或图标
 */
public final class ShareConfig {
    String wxCircleTitle;
    String wxTitle;
    String sinaTitle;
    String qqTitle;
    String qzoneTitle;
    int wxCircleIconResId;
    int wxIconResId;
    int sinaIconResId;
    int qqIconResId;
    int qzoneIconResId;

    /**
     * Source of values for ShareConfig; its title fields are package-private, so only code in this
     * package can set them, while its icon ids are public.
     */
    public static final class ShareConfigData {
        String wxCircleTitle;
        String wxTitle;
        String sinaTitle;
        String qqTitle;
        String qzoneTitle;
        public int wxCircleIconResId;
        public int wxIconResId;
        public int sinaIconResId;
        public int qqIconResId;
        public int qzoneIconResId;

    }

    /**
     * The byte argument is ignored; this constructor delegates to the single-argument one.
     */
    public ShareConfig(ShareConfigData builder, byte unused) {
        this(builder);
    }

    public ShareConfig(ShareConfigData builder) {
        wxCircleTitle = builder.wxCircleTitle;
        wxTitle = builder.wxTitle;
        sinaTitle = builder.sinaTitle;
        qqTitle = builder.qqTitle;
        qzoneTitle = builder.qzoneTitle;
        wxCircleIconResId = builder.wxCircleIconResId;
        wxIconResId = builder.wxIconResId;
        sinaIconResId = builder.sinaIconResId;
        qqIconResId = builder.qqIconResId;
        qzoneIconResId = builder.qzoneIconResId;
    }

}
