/*
 * Holds a track id, four counters and a cover string, filled in one of three ways: by Gson through
 * the snake_case keys in the SerializedName annotations, by the String constructor, which parses
 * JSON with camelCase keys, or from an Android Parcel. writeToParcel and the Parcel constructor
 * share one fixed field order, and CREATOR rebuilds instances through that constructor. No setter
 * checks its value, so a counter may hold any long, negatives included.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class IntroVideo implements Parcelable {
    /**
     * Gson maps the JSON key track_id here, while the String constructor looks for trackId, so the
     * two paths need differently shaped input.
     */
    @SerializedName(value = "track_id")
    private long trackId;  
    
    @SerializedName(value = "likes")
    private long likes;  
    
    @SerializedName(value = "play_times")
    private long playtimes;  

    @SerializedName(value = "comments")
    private long comments;  
    
    @SerializedName(value = "shares")
    private long shares;  
    
    @SerializedName(value = "video_cover")
    private String videoCover; 
    
    public IntroVideo() {

    }
    
    /**
     * Reads five longs and then one string, in exactly the order writeToParcel writes them;
     * reordering either side shifts values, so swapping the first two reads would put likes into
     * trackId.
     */
    protected IntroVideo(Parcel in) {
        AppMethodBeat.i(43731);
        trackId = in.readLong();  
        likes = in.readLong();
        playtimes = in.readLong();
        comments = in.readLong();
        shares = in.readLong();
        videoCover  = in.readString();
        AppMethodBeat.o(43731);
    }

    /**
     * Any exception thrown while parsing, such as for malformed text, is caught and printed, so
     * the caller still gets an object with every field left at its default of 0 or null.
     */
    public IntroVideo(String jsonStr) {
        this();
        AppMethodBeat.i(43727);
        try {
           JSONObject jsonObject = new JSONObject(jsonStr);
           fillProperties(jsonObject);
        } catch (Exception e) {                    
            e.printStackTrace();
        }
        AppMethodBeat.o(43727);
    }

    /**
     * Each key is copied only when present, so an absent key keeps the current value; a present
     * key with a non-numeric value passes has, and optLong then stores 0, so {"likes":"abc"} sets
     * likes to 0.
     */
    private void fillProperties(JSONObject jsonObject) {
        AppMethodBeat.i(43728);
        if (jsonObject.has("trackId")) {
            setTrackId(jsonObject.optLong("trackId"));
        }
        if (jsonObject.has("likes")) {
            setLikes(jsonObject.optLong("likes"));
        }
        if (jsonObject.has("playtimes")) {
            setPlaytimes(jsonObject.optLong("playtimes"));
        }
        if (jsonObject.has("comments")) {
            setComments(jsonObject.optLong("comments"));
        }
        if (jsonObject.has("shares")) {
            setShares(jsonObject.optLong("shares"));
        }
        if (jsonObject.has("videoCover")) {
            setVideoCover(jsonObject.optString("videoCover"));
        }
        AppMethodBeat.o(43728);
    }

    public long getTrackId() {
        return trackId;
    }
    
    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
        
    public long getLikes() {
        return likes;
    }
    
    public void setLikes(long likes) {
        this.likes = likes;
    }
       
    public long getPlaytimes() {
        return playtimes;
    }
    
    public void setPlaytimes(long playtimes) {
        this.playtimes = playtimes;
    }
         
    public long getComments() {
        return comments;
    }
    
    public void setComments(long comments) {
        this.comments = comments;
    }  
    
    public long getShares() {
        return shares;
    }
    
    public void setShares(long shares) {
        this.shares = shares;
    }  
    
    public String getVideoCover() {
        return videoCover;
    }
    
    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }
    
    @Override
    public String toString() {
        AppMethodBeat.i(43729);
        // A null videoCover prints as null inside the quotes.
        String sb = "IntroVideo{"+
                "trackId=" + trackId +
                ", likes=" + likes +
                ", playtimes=" + playtimes +
                ", comments=" + comments +
                ", shares=" + shares +
                ", videoCover=\'" + videoCover + '\'' +
                "}"; 
        AppMethodBeat.o(43729);
        return sb;
    }
    
    @Override
    public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(43730);
        dest.writeLong(trackId);
        dest.writeLong(likes);
        dest.writeLong(playtimes);
        dest.writeLong(comments);
        dest.writeLong(shares);
        dest.writeString(videoCover);    
        AppMethodBeat.o(43730);
    }       
        
    /**
     * Built in the static block below: createFromParcel relies on the protected Parcel
     * constructor, and newArray returns an array of size null slots.
     */
    public static final Parcelable.Creator<IntroVideo> CREATOR;

    static {
        AppMethodBeat.i(43732);
        CREATOR = new Parcelable.Creator<IntroVideo>() {
        
            @Override
            public IntroVideo createFromParcel(Parcel source) {
                AppMethodBeat.i(43745);
                IntroVideo item = new IntroVideo(source);
                AppMethodBeat.o(43745);
                return item;
            }
        
            @Override
            public IntroVideo[] newArray(int size) {
                AppMethodBeat.i(43746);
                IntroVideo[] result = new IntroVideo[size];
                AppMethodBeat.o(43746);
                return result;
            }
        };
        AppMethodBeat.o(43732);
    }
   
}
