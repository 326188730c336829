/*
 * Carries one mixed track between components as a Parcelable: its sound URLs, the double keys that
 * address players in the mix, track ids, and display and album details. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so a field added, removed or
 * moved in one must change the same way in the other, or every later field is read from the wrong
 * bytes. Each AppMethodBeat.i call is paired with an o call carrying the same number before the
 * method returns.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public class MixTrack implements Parcelable {

    /**
     * The only named value for kind; a track built with the no-argument constructor keeps kind 0.
     */
    public static final int KIND_WHALE_SLEEP = 1;

    private List<String> urls;
    private double[] keys;
    private long[] trackIds;
    private String coverUrl;
    private int kind;
    private String title;
    private long albumId;
    private int categoryId;
    private String link;

    public MixTrack() {

    }

    protected MixTrack(Parcel in) {
        AppMethodBeat.i(42900);
        // Parcel writes a null list or array as length -1, and these create calls turn it back
        // into null, so a track written with unset urls, keys or trackIds reads back with null
        // ones, not empty ones.
        urls = in.createStringArrayList();
        keys = in.createDoubleArray();
        trackIds = in.createLongArray();
        coverUrl = in.readString();
        kind = in.readInt();
        title = in.readString();
        albumId = in.readLong();
        categoryId = in.readInt();
        link = in.readString();
        AppMethodBeat.o(42900);
    }


    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Returns the stored array itself, so writing into it changes this track.
     */
    public double[] getKeys() {
        return keys;
    }

    public long[] getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(long[] trackIds) {
        this.trackIds = trackIds;
    }

    public void setKeys(double[] keys) {
        this.keys = keys;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(42901);
        dest.writeStringList(urls);
        dest.writeDoubleArray(keys);
        dest.writeLongArray(trackIds);
        dest.writeString(coverUrl);
        dest.writeInt(kind);
        dest.writeString(title);
        dest.writeLong(albumId);
        dest.writeInt(categoryId);
        dest.writeString(link);
        AppMethodBeat.o(42901);
    }

    public static final Creator<MixTrack> CREATOR = new Creator<MixTrack>() {
        @Override
        public MixTrack createFromParcel(Parcel in) {
            AppMethodBeat.i(43232);
            MixTrack mixTrack = new MixTrack(in);
            AppMethodBeat.o(43232);
            return mixTrack;
        }

        @Override
        public MixTrack[] newArray(int size) {
            return new MixTrack[size];
        }
    };
}
