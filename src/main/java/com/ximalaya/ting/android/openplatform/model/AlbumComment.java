/*
 * Holds one album comment and its reply, optionally filled from a JSON object whose keys mostly
 * match the field names. Equality and hashing use only id, so two objects with the same id count
 * as one comment in sets and maps, whatever their other fields hold.
 */
package com.ximalaya.ting.android.openplatform.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class AlbumComment {

    private long album_uid;
    private float album_score;
    private float album_user_score;//the score for user give this album
    private float album_content_score;
    private int id;
    private long uid;
    private String nickname;
    private long album_id;
    private int album_comment_id;
    private int parent_id;
    private int to_uid;
    private String smallHeader;
    private long created_at;
    private long likes;
    private boolean liked;
    private long replyCount;
    private String content;
    private String replyContent;
    private long reply_at;
    private String album_comment_tags;
    /**
     * Public as well as reachable through isVip and setVip; vipExpireTime has no accessor and is
     * not read from JSON.
     */
    public boolean isVip;
    public long vipExpireTime;

    /**
     * Not read from JSON; it changes only through setLookAlled.
     */
    private boolean lookAlled;


    /**
     * Leaves every field at its Java default (zero, false or null) for callers that fill it
     * through setters.
     */
    public AlbumComment() {
    }

    /**
     * Each field is read with an opt call, so absent keys never throw; a null object leaves every
     * field at its Java default. album_uid, album_comment_id, parent_id, to_uid and vipExpireTime
     * are not parsed here.
     */
    public AlbumComment(JSONObject rawAlbum) {
        AppMethodBeat.i(40081);
        if(rawAlbum == null) {
            AppMethodBeat.o(40081);
            return;
        }
        // album_id is set twice and the later call wins, so an absent key ends as -1, not 0.
        setAlbum_id(rawAlbum.optLong("album_id", 0));
        // Scores, likes, replyCount, id, uid and created_at fall back to -1 when absent, while
        // reply_at falls back to 0.
        setAlbum_score((float) rawAlbum.optDouble("album_score", -1));
        setAlbum_user_score((float) rawAlbum.optDouble("album_user_score", -1));
        setAlbum_content_score((float) rawAlbum.optDouble("album_content_score", -1));
        setAlbum_id(rawAlbum.optLong("album_id", -1));
        setCreated_at(rawAlbum.optLong("created_at", -1));
        setId(rawAlbum.optInt("id", -1));
        setUid(rawAlbum.optLong("uid", -1));
        // Text fields, including replyContent and the tags below, end as an empty string rather
        // than null when the key is absent.
        setNickname(rawAlbum.optString("nickname", ""));
        setSmallHeader(rawAlbum.optString("smallHeader", ""));
        setContent(rawAlbum.optString("content", ""));
        setLikes(rawAlbum.optLong("likes", -1));
        setLiked(rawAlbum.optBoolean("liked", false));
        setReplyCount(rawAlbum.optLong("replyCount", -1));
        setReplyContent(rawAlbum.optString("replyContent"));
        setReply_at(rawAlbum.optLong("reply_at", 0));
        setAlbumCommentTags(rawAlbum.optString("album_comment_tags"));

        // Falls back to false when the key is absent or its value cannot be read as a boolean.
        setVip(rawAlbum.optBoolean("isVip"));
        AppMethodBeat.o(40081);
    }

    public long getAlbum_uid() {
        return album_uid;
    }

    public void setAlbum_uid(long album_uid) {
        this.album_uid = album_uid;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }

    public float getAlbum_score() {
        return album_score;
    }

    public void setAlbum_score(float album_score) {
        this.album_score = album_score;
    }

    public float getAlbum_user_score() {
        return album_user_score;
    }

    public void setAlbum_user_score(float album_user_score) {
        this.album_user_score = album_user_score;
    }

    public float getAlbum_content_score() {
        return album_content_score;
    }

    public void setAlbum_content_score(float album_content_score) {
        this.album_content_score = album_content_score;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAlbum_comment_id() {
        return album_comment_id;
    }

    public void setAlbum_comment_id(int album_comment_id) {
        this.album_comment_id = album_comment_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public String getSmallHeader() {
        return smallHeader;
    }

    public void setSmallHeader(String smallHeader) {
        this.smallHeader = smallHeader;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public long getReply_at() {
        return reply_at;
    }

    public void setReply_at(long reply_at) {
        this.reply_at = reply_at;
    }

    public String getAlbumCommentTags() {
        return album_comment_tags;
    }

    public void setAlbumCommentTags(String album_comment_tags) {
        this.album_comment_tags = album_comment_tags;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    @Override
    public boolean equals(Object o) {
        AppMethodBeat.i(40082);
        // The same reference is equal without reading any field.
        if (this == o) {
            AppMethodBeat.o(40082);
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an AlbumComment, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            AppMethodBeat.o(40082);
            return false;
        }

        AlbumComment that = (AlbumComment) o;

        // Only id is compared; for example, two comments both with id 7 but different content and
        // uid are equal.
        if ((int) id != (int) that.id) {
            AppMethodBeat.o(40082);
            return false;
        }
        AppMethodBeat.o(40082);
        return true;
    }

    @Override
    public int hashCode() {
        // Returns id directly, which keeps hashing consistent with equals comparing only id.
        return id;
    }

    public boolean isLookAlled() {
        return lookAlled;
    }

    public void setLookAlled(boolean lookAlled) {
        this.lookAlled = lookAlled;
    }
}
