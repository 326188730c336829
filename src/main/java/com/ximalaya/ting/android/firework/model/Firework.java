/*
 * Holds an operations popup ("firework") that Gson builds from server JSON: its id, name, jump
 * target, buttons, animation Resource and timing fields. update refreshes the server-side fields
 * of an instance already held, while id, jump data and the inherited show state stay as they were.
 * compatibility turns older records that have only jumpUrl/jumpType into a single-button list, so
 * later code can rely on fireworkButtons. The Parcel constructor restores only superclass state.
 * Resource carries the media URLs and MD5s, and the other nested types are plain containers for
 * parsed data.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;

/**
 * 官方运营活动
 */
public class Firework extends FireworkShowInfo {
    /**
     * 烟花ID
     */
    protected int id;
    /**
     * 烟花名字
     */
    protected String name;
    /**
     * 跳转的URL
     */
    public String jumpUrl;
    /**
     * 跳转类型
     */
    public int jumpType;
    /**
     * 跳转的按钮
     */
    @SerializedName("buttons")
    public ArrayList<FireworkButton> fireworkButtons;
    /**
     * 资源包
     */
    public Resource resource;
    /**
     * 烟花内部存储开始时间
     */
    public long startAt;
    /**
     * 要求 声明周期到期时间
     */
    public long expireMilliseconds;
    /**
     * 出现的前烟花id
     */
    public int prevFireworkId;
    /**
     * 烟花出现的前延迟时间
     */
    public long preDelayMilliseconds;
    /**
     * resources 接口回调地址
     */
    public String resCallback;
    /**
     * H5 检查地址
     */
    public String httpCheckCallback;

    protected Firework(Parcel in) {
        super(in);
    }

    /**
     * Copies fields by reference, so the buttons list and the Resource object become shared with
     * the source. id, jumpUrl, jumpType and the inherited show state are not touched.
     */
    public void update(Firework firework) {
        contentType = firework.contentType;
        expireMilliseconds = firework.expireMilliseconds;
        httpCheckCallback = firework.httpCheckCallback;
        name = firework.name;
        resource = firework.resource;
        preDelayMilliseconds = firework.preDelayMilliseconds;
        prevFireworkId = firework.prevFireworkId;
        startAt = firework.startAt;
        resCallback = firework.resCallback;
        fireworkButtons = firework.fireworkButtons;
    }

    /**
     * 兼容老版本的广告数据
     */
    public void compatibility() {
        AppMethodBeat.i(5985);
        // For example, a record with jumpUrl set and no "buttons" array ends up with one
        // FireworkButton holding that URL and type, spanning the default corners (0,0) to (1,1).
        if (fireworkButtons == null || fireworkButtons.size() == 0) {
            ArrayList<FireworkButton> fireworkButtons = new ArrayList<>(1);
            fireworkButtons.add(new FireworkButton(jumpUrl, jumpType));
            this.fireworkButtons = fireworkButtons;
        }
        AppMethodBeat.o(5985);
    }

    /**
     * Reads the inherited hasShow flag.
     */
    public boolean isHasShow() {
        return hasShow;
    }

    /**
     * changed is static, so a single flag is shared by every Firework instance.
     */
    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        Firework.changed = changed;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(5986);
        // The text after "id" is the name from getName(), not the numeric id.
        String s = "show:" + hasShow + " id" + getName();
        AppMethodBeat.o(5986);
        return s;
    }

    /**
     * Container that Gson fills when a single firework comes back with a result code in ret.
     */
    public static class PreviewFirework {
        public int ret;
        public Firework firework;
    }


    /**
     * 动画资源信息
     */
    public static class Resource implements Parcelable {
        /**
         * 线上资源
         */
        public static final int RES_ON_LINE = 1;
        /**
         * 离线资源
         */
        public static final int RES_OFF_LINE = 2;

        /**
         * md5 goes with url, and the other MD5 fields go with the URL named beside them.
         */
        public String md5;
        public String url;


        public String previewPictureUrl;
        public String previewPictureMD5;
        public String backgroundPictureUrl;
        public String backgroundPictureMD5;

        /**
         * 1:线上资源
         * 2:离线资源
         */
        public int type;

        //大屏
        public String largeVideoUrl;
        public String largeMD5;
        //中等屏
        public String middleVideoUrl;
        public String middleMD5;
        //小屏
        public String smallVideoUrl;
        public String smallMD5;

        /**
         * Sound settings for the animation, read and written as single bytes in the parcel.
         */
        public boolean music;
        public boolean defaultOpenMusic;

        /**
         * The read order must match writeToParcel exactly. Note that largeMD5 comes before
         * largeVideoUrl, while the middle and small pairs put the URL first.
         */
        protected Resource(Parcel in) {
            AppMethodBeat.i(6114);
            md5 = in.readString();
            url = in.readString();
            type = in.readInt();
            previewPictureUrl = in.readString();
            previewPictureMD5 = in.readString();
            backgroundPictureUrl = in.readString();
            backgroundPictureMD5 = in.readString();
            largeMD5 = in.readString();
            largeVideoUrl = in.readString();
            middleVideoUrl = in.readString();
            middleMD5 = in.readString();
            smallVideoUrl = in.readString();
            smallMD5 = in.readString();
            music = in.readByte() != 0;
            defaultOpenMusic = in.readByte() != 0;
            AppMethodBeat.o(6114);
        }

        public boolean isOffLineRes() {
            // True only when type is RES_OFF_LINE (2). Any other value, including 0 from missing
            // JSON, counts as not offline.
            return RES_OFF_LINE == type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            AppMethodBeat.i(6115);
            dest.writeString(md5);
            dest.writeString(url);
            dest.writeInt(type);
            dest.writeString(previewPictureUrl);
            dest.writeString(previewPictureMD5);
            dest.writeString(backgroundPictureUrl);
            dest.writeString(backgroundPictureMD5);
            dest.writeString(largeMD5);
            dest.writeString(largeVideoUrl);
            dest.writeString(middleVideoUrl);
            dest.writeString(middleMD5);
            dest.writeString(smallVideoUrl);
            dest.writeString(smallMD5);
            dest.writeByte((byte) (music ? 1 : 0));
            dest.writeByte((byte) (defaultOpenMusic ? 1 : 0));
            AppMethodBeat.o(6115);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel in) {
                AppMethodBeat.i(6107);
                Resource resource = new Resource(in);
                AppMethodBeat.o(6107);
                return resource;
            }

            @Override
            public Resource[] newArray(int size) {
                AppMethodBeat.i(6108);
                Resource[] resources = new Resource[size];
                AppMethodBeat.o(6108);
                return resources;
            }
        };
    }

    public static class EventFireworkShowInfo {
        /**
         * Keys map to per-plan, per-action show counters.
         */
        public ArrayMap<String, EventPlanShowInfo> eventPlanShowInfoArrayMap;
    }

}
