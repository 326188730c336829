/*
 * Converts the server's track JSON into opensdk Track fields through the private parse, which the
 * String constructor calls. Most fields accept two key spellings, and the album and announcer are
 * built only when their keys appear. The static helpers work on any Track: one marks a list's
 * tracks, and one merges a download-info answer into an existing or new Track.
 */
package com.ximalaya.ting.android.openplatform.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A track as the app's servers describe it: the opensdk Track filled from the server's JSON, plus
 * the album-level purchase fields the track-info answers carry.
 */
public class TrackM extends Track {
    /**
     * parse does not touch these five; callers fill them through the setters below.
     */
    private boolean autoBuy;
    private int vipFreeType;
    private int ageLevel;
    private String templateName;
    private boolean updateStatus;

    public TrackM() {
    }

    public TrackM(String json) throws JSONException {
        // TextUtils.isEmpty covers both null and "", which leave every field at its default. Any
        // other text must be a JSON object, or JSONException is thrown.
        if (!TextUtils.isEmpty(json)) {
            parse(new JSONObject(json));
        }
    }

    private void parse(JSONObject o) {
        setKind(PlayableModel.KIND_TRACK);
        // Where has picks the key, the first spelling wins whenever present: {"trackId":9,"id":3}
        // gives 9 and {"id":3} gives 3.
        setDataId(o.has("trackId") ? o.optLong("trackId") : o.optLong("id"));
        setTrackTitle(o.has("title") ? o.optString("title") : o.optString("trackTitle"));
        setDuration(o.optInt("duration"));
        // The fallback key is read only when the first is absent, so {"coverUrlSmall":"b"} sets
        // the small cover to "b".
        setCoverUrlSmall(o.optString("coverSmall", o.optString("coverUrlSmall")));
        setCoverUrlMiddle(o.optString("coverMiddle", o.optString("coverUrlMiddle")));
        setCoverUrlLarge(o.optString("coverLarge", o.optString("coverUrlLarge")));
        setPlayUrl64M4a(o.optString("playUrl64M4a", o.optString("playPathAacv164")));
        setPlayUrl24M4a(o.optString("playUrl24M4a", o.optString("playPathAacv224")));
        setPaid(o.optBoolean("isPaid"));
        setFree(o.optBoolean("isFree"));
        setAuthorized(o.optBoolean("isAuthorized"));
        setSampleDuration(o.optInt("sampleDuration"));
        setVideo(o.optBoolean("isVideo"));
        setUid(o.optLong("uid"));
        setType(o.optInt("type"));
        // optInt falls back to orderNum when orderNo is missing or not a number.
        setOrderNum(o.optInt("orderNo", o.optInt("orderNum")));
        // Without albumId setAlbum is skipped, leaving whatever album the Track already held.
        if (o.has("albumId")) {
            SubordinatedAlbum album = new SubordinatedAlbum();
            album.setAlbumId(o.optLong("albumId"));
            album.setAlbumTitle(o.optString("albumTitle"));
            album.setCoverUrlMiddle(o.optString("albumImage", o.optString("albumCoverMiddle")));
            setAlbum(album);
        }
        // An object with only a nickname still builds an announcer, with id 0.
        if (o.has("uid") || o.has("nickname")) {
            Announcer announcer = new Announcer();
            announcer.setAnnouncerId(o.optLong("uid"));
            announcer.setNickname(o.optString("nickname"));
            announcer.setAvatarUrl(o.optString("smallLogo"));
            setAnnouncer(announcer);
        }
    }

    /** Marks every track of the list as a track (the kind the player plays it as). */
    public static void setTrackTypeInList(CommonTrackList<? extends Track> list) {
        if (list == null || list.getTracks() == null) {
            return;
        }
        List<? extends Track> tracks = list.getTracks();
        for (Track track : tracks) {
            if (track != null) {
                track.setKind(PlayableModel.KIND_TRACK);
            }
        }
    }

    /**
     * Fills the track (a new one when null) from a download-info answer: the track fields, its
     * album and announcer, and the download url and size. Returns null when the answer holds no
     * track id.
     */
    public static Track parseTrackByGetDownloadInfo(Track track, String response) throws JSONException {
        // Malformed text throws here, before the passed track is touched. The constructor below
        // parses the same text again.
        JSONObject o = new JSONObject(response);
        if (!o.has("trackId") && !o.has("id")) {
            return null;
        }
        TrackM parsed = new TrackM(response);
        if (track == null) {
            track = parsed;
        } else {
            // An existing track takes only the id, the kind, a non-empty title and a non-null
            // album or announcer; duration, covers and play urls keep their old values. Example: a
            // track titled "A" merged with {"id":7} keeps "A" and gets id 7.
            track.setDataId(parsed.getDataId());
            track.setKind(PlayableModel.KIND_TRACK);
            if (!TextUtils.isEmpty(parsed.getTrackTitle())) {
                track.setTrackTitle(parsed.getTrackTitle());
            }
            if (parsed.getAlbum() != null) {
                track.setAlbum(parsed.getAlbum());
            }
            if (parsed.getAnnouncer() != null) {
                track.setAnnouncer(parsed.getAnnouncer());
            }
        }
        // Both paths take url and size from the raw answer, so missing keys overwrite earlier
        // values with an empty string and 0.
        track.setDownloadUrl(o.optString("downloadUrl"));
        track.setDownloadSize(o.optLong("downloadSize"));
        return track;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public int getVipFreeType() {
        return vipFreeType;
    }

    public void setVipFreeType(int vipFreeType) {
        this.vipFreeType = vipFreeType;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }
}
