/*
 * A Gson-filled ad record that extends FireworkShowInfo and can be passed between Android
 * components as a Parcel. The parcel constructor must read fields in exactly the order that
 * writeToParcel writes them, after the superclass has handled its own share of the stream. The
 * nested ShareData type follows the same read/write pairing. Only fields named in writeToParcel
 * cross a parcel: the others, such as bgCover, videoUrl, the MD5 strings, resMd5 and commonPath,
 * come back at their Java defaults. AppMethodBeat.i and AppMethodBeat.o calls bracket method
 * bodies in pairs that share the same id.
 */
package com.ximalaya.ting.android.firework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class AdModel extends FireworkShowInfo implements Parcelable {
    public String adMark;
    public int adType;
    public int adid;
    public String adpr;
    public String apkUrl;
    public boolean auto;
    public String bucketIds;
    public List<String> clickTokens;
    public int clickType;
    public String cover;
    public String dpRealLink;
    public long endAt;
    public int isInternal;
    public boolean isLandScape;
    public boolean isShareFlag;
    public String link;
    public int linkType;
    public int loadingShowTime;
    public int openLinkType;
    public int planId;
    public String realLink;
    public String recSrc;
    public String recTrack;
    public String scheme;
    public ShareData shareData;
    public List<String> showTokens;
    public long startAt;
    public ArrayList<String> thirdClickStatUrls;
    public ArrayList<String> thirdShowStatUrls;
    public String thirdStatUrl;
    public String bgCover;
    public String videoUrl;
    public String h5Link;
    public String bgCoverMD5;
    public String videoMD5;
    public String h5MD5;



    /**
     * Set and read only through the two accessors below, and never written to a parcel, so a copy
     * rebuilt from a Parcel has it as null.
     */
    private String commonPath;
    public void setCommonPath(String commonPath) {
        this.commonPath = commonPath;
    }
    public String getCommonPath() {
        return commonPath;
    }

    /**
     * Gson fills this from the JSON key "music" or from the alternate key "loopVideoHasSound", so
     * either server spelling lands in the same field.
     */
    @SerializedName(value = "music", alternate = {"loopVideoHasSound"})
    public boolean music;

    /**
     * Accepts either "defaultOpenMusic" or "loopVideoDefaultPlay" from the JSON.
     */
    @SerializedName(value = "defaultOpenMusic", alternate = {"loopVideoDefaultPlay"})
    public boolean defaultOpenMusic;

    /**
     * The JSON key "sourceMD5" maps to a field with a different Java name, so search for the key
     * and not the field when tracing server data.
     */
    @SerializedName(value = "sourceMD5")
    public String resMd5;

    @Override
    public int getId() {
        return adid;
    }

    @Override
    public String getName() {
        // An ad has no name here, so any caller of getName must cope with null.
        return null;
    }

    /**
     * Share details for an ad. Its constructor and writeToParcel must keep the same field order:
     * four strings, then one byte.
     */
    public static class ShareData implements Parcelable {
        public String linkUrl;
        public String linkTitle;
        public String linkCoverPath;
        public String linkContent;
        public boolean isExternalUrl;

        protected ShareData(Parcel in) {
            AppMethodBeat.i(6015);
            linkUrl = in.readString();
            linkTitle = in.readString();
            linkCoverPath = in.readString();
            linkContent = in.readString();
            // The boolean travels as one byte: 1 for true, and any nonzero byte reads back as
            // true.
            isExternalUrl = in.readByte() != 0;
            AppMethodBeat.o(6015);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            AppMethodBeat.i(6016);
            dest.writeString(linkUrl);
            dest.writeString(linkTitle);
            dest.writeString(linkCoverPath);
            dest.writeString(linkContent);
            dest.writeByte((byte) (isExternalUrl ? 1 : 0));
            AppMethodBeat.o(6016);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
            @Override
            public ShareData createFromParcel(Parcel in) {
                AppMethodBeat.i(6150);
                ShareData data = new ShareData(in);
                AppMethodBeat.o(6150);
                return data;
            }

            @Override
            public ShareData[] newArray(int size) {
                return new ShareData[size];
            }
        };
    }

    /**
     * Calls super(in) first because writeToParcel calls super.writeToParcel first. Each following
     * read mirrors one write below, so adding a field means adding it at the same position in both
     * methods.
     */
    protected AdModel(Parcel in) {
        super(in);
        AppMethodBeat.i(6101);
        adMark = in.readString();
        adType = in.readInt();
        adid = in.readInt();
        adpr = in.readString();
        apkUrl = in.readString();
        auto = in.readByte() != 0;
        bucketIds = in.readString();
        // createStringArrayList gives null when a null list was written, so clickTokens may be
        // null after unparceling.
        clickTokens = in.createStringArrayList();
        clickType = in.readInt();
        cover = in.readString();
        dpRealLink = in.readString();
        endAt = in.readLong();
        isInternal = in.readInt();
        isLandScape = in.readByte() != 0;
        isShareFlag = in.readByte() != 0;
        link = in.readString();
        linkType = in.readInt();
        loadingShowTime = in.readInt();
        openLinkType = in.readInt();
        planId = in.readInt();
        realLink = in.readString();
        recSrc = in.readString();
        recTrack = in.readString();
        scheme = in.readString();
        // Uses this class's loader to find ShareData's CREATOR, and gives null if a null shareData
        // was written.
        shareData = in.readParcelable(AdModel.class.getClassLoader());
        showTokens = in.createStringArrayList();
        startAt = in.readLong();
        thirdClickStatUrls = in.createStringArrayList();
        thirdShowStatUrls = in.createStringArrayList();
        thirdStatUrl = in.readString();
        // isPreview is inherited but is stored here, near the end of the stream, so its position
        // must stay in step with writeToParcel.
        isPreview = in.readByte() != 0;
        music = in.readByte() != 0;
        defaultOpenMusic = in.readByte() != 0;
        AppMethodBeat.o(6101);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(6102);
        // The superclass data goes first so that the parcel constructor's super(in) reads it back
        // before this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(adMark);
        dest.writeInt(adType);
        dest.writeInt(adid);
        dest.writeString(adpr);
        dest.writeString(apkUrl);
        dest.writeByte((byte) (auto ? 1 : 0));
        dest.writeString(bucketIds);
        dest.writeStringList(clickTokens);
        dest.writeInt(clickType);
        dest.writeString(cover);
        dest.writeString(dpRealLink);
        dest.writeLong(endAt);
        dest.writeInt(isInternal);
        dest.writeByte((byte) (isLandScape ? 1 : 0));
        dest.writeByte((byte) (isShareFlag ? 1 : 0));
        dest.writeString(link);
        dest.writeInt(linkType);
        dest.writeInt(loadingShowTime);
        dest.writeInt(openLinkType);
        dest.writeInt(planId);
        dest.writeString(realLink);
        dest.writeString(recSrc);
        dest.writeString(recTrack);
        dest.writeString(scheme);
        dest.writeParcelable(shareData, flags);
        dest.writeStringList(showTokens);
        dest.writeLong(startAt);
        dest.writeStringList(thirdClickStatUrls);
        dest.writeStringList(thirdShowStatUrls);
        dest.writeString(thirdStatUrl);
        dest.writeByte((byte) (isPreview ? 1 : 0));
        dest.writeByte((byte) (music ? 1 : 0));
        dest.writeByte((byte) (defaultOpenMusic ? 1 : 0));
        AppMethodBeat.o(6102);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android Parcelable contract needs this static CREATOR to rebuild AdModel objects and
     * arrays from a Parcel.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            AppMethodBeat.i(6012);
            AdModel model = new AdModel(in);
            AppMethodBeat.o(6012);
            return model;
        }

        @Override
        public AdModel[] newArray(int size) {
            AppMethodBeat.i(6013);
            AdModel[] models = new AdModel[size];
            AppMethodBeat.o(6013);
            return models;
        }
    };


}
