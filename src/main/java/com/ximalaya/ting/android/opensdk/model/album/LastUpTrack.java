/*
 * Describes a track by id, title, duration and two timestamps, which Gson can fill through its
 * snake_case SerializedName keys and which travels between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel agree on an order that differs from the field declaration
 * order: the four longs first, then the title string. CREATOR rebuilds instances by calling the
 * Parcel constructor.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LastUpTrack implements Parcelable {
    @SerializedName(value = "track_id")
    private long trackId;

    @SerializedName(value = "track_title")
    private String trackTitle;

    @SerializedName(value = "duration")
    private long duration;

    @SerializedName(value = "created_at")
    private long createdAt;

    @SerializedName(value = "updated_at")
    private long updatedAt;

    public LastUpTrack() {
        
    }
    
    /**
     * Public, unlike the one in IntroVideo, so callers may build from a Parcel directly; it must
     * read trackId, duration, createdAt, updatedAt and then trackTitle, matching writeToParcel, or
     * every later value is misread.
     */
    public LastUpTrack(Parcel in) {
        AppMethodBeat.i(43758);
        trackId = in.readLong();
        duration = in.readLong();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        trackTitle  = in.readString();
        AppMethodBeat.o(43758);
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(43759);
        // With trackId 5, a null title and the other fields at 0, this yields LastUpTrack
        // [trackId=5, trackTitle=null, duration=0, createdAt=0, updatedAt=0], since append writes
        // a null reference as the text null.
        StringBuilder sb = new StringBuilder("LastUpTrack [");
        sb.append("trackId=");
        sb.append(trackId);
        sb.append(", trackTitle=");
        sb.append(trackTitle);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(", createdAt=");
        sb.append(createdAt);
        sb.append(", updatedAt=");
        sb.append(updatedAt);
        sb.append("]");
        AppMethodBeat.o(43759);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(43760);
        // Same order as read by LastUpTrack(Parcel)
        dest.writeLong(trackId);
        // trackTitle is declared second but written last, after all four longs; writeString
        // accepts null, so an unset title comes back from the parcel as null.
        dest.writeLong(duration);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeString(trackTitle);
        AppMethodBeat.o(43760);
    }

    /**
     * Assigned once in the static block below: createFromParcel delegates to the public Parcel
     * constructor, and newArray returns size null slots.
     */
    public static Parcelable.Creator<LastUpTrack> CREATOR;

    static {
        AppMethodBeat.i(43761);
        CREATOR = new Creator<LastUpTrack>() {
        
            @Override
            public LastUpTrack createFromParcel(Parcel source) {
                AppMethodBeat.i(43715);
                LastUpTrack item = new LastUpTrack(source);
                AppMethodBeat.o(43715);
                return item;
            }

            @Override
            public LastUpTrack[] newArray(int size) {
                AppMethodBeat.i(43716);
                LastUpTrack[] result = new LastUpTrack[size];
                AppMethodBeat.o(43716);
                return result;
            }
        };
        AppMethodBeat.o(43761);
    }
    
}
