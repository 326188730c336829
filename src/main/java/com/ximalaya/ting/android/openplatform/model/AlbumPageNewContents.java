/*
 * Bundles the pieces of an album page into one mutable holder: several text sections, three
 * CommonTrackList track lists, a paged track list, hot comments and a list of listener logo
 * strings. It has no parsing or logic of its own. Every field starts null, and each getter returns
 * exactly the reference last passed to its setter.
 */
package com.ximalaya.ting.android.openplatform.model;

import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumPageNewContents {

    private String introRich;//AlbumNew的详情信息
    private String suitable;//AlbumNew的适用人群
    private String achieve;//AlbumNew的达到目标
    private String buyNotes;//AlbumNew的购买须知
    private String other_title;//其他标题
    private String other_content;//其他内容
    private String personalDescription;//personal description
    private String detailCoverPath;

    /**
     * The three CommonTrackList fields are independent; filling one does not fill or derive the
     * others.
     */
    private CommonTrackList<Track> freeTrackList;
    private AlbumComments hotComments;
    private CommonTrackList<Track> newContents;
    private CommonTrackList<Track> trailerTracks;
    /**
     * Named tracks but reachable only through getPageListTracks and setPageListTracks, so a search
     * for getTracks will not find it.
     */
    private PageList<Track> tracks;

    /**
     * industryRecommend and staff are each kept as a single string, not a list, so any splitting
     * or parsing is left to the code that reads them.
     */
    private String industryRecommend;//业内巨匠推荐
    private String staff;//Staff列表
    private String campServiceIntro;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter hands back that same
     * list, so a change made through either side shows in both.
     */
    private List<String> listenedUserLogos;

    public List<String> getListenedUserLogos() {
        return listenedUserLogos;
    }

    public void setListenedUserLogos(List<String> listenedUserLogos) {
        this.listenedUserLogos = listenedUserLogos;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getAchieve() {
        return achieve;
    }

    public void setAchieve(String achieve) {
        this.achieve = achieve;
    }

    public String getBuyNotes() {
        return buyNotes;
    }

    public void setBuyNotes(String buyNotes) {
        this.buyNotes = buyNotes;
    }

    public String getOther_title() {
        return other_title;
    }

    public void setOther_title(String other_title) {
        this.other_title = other_title;
    }

    public String getOther_content() {
        return other_content;
    }

    public void setOther_content(String other_content) {
        this.other_content = other_content;
    }

    public CommonTrackList<Track> getFreeTrackList() {
        return freeTrackList;
    }

    public void setFreeTrackList(CommonTrackList<Track> freeTrackList) {
        this.freeTrackList = freeTrackList;
    }

    public AlbumComments getHotComments() {
        return hotComments;
    }

    public void setHotComments(AlbumComments hotComments) {
        this.hotComments = hotComments;
    }

    public CommonTrackList<Track> getNewContents() {
        return newContents;
    }

    public void setNewContents(CommonTrackList<Track> newContents) {
        this.newContents = newContents;
    }

    public String getIntroRich() {
        return introRich;
    }

    public void setIntroRich(String introRich) {
        this.introRich = introRich;
    }

    public String getPersonalDescription() {
        return personalDescription;
    }

    public void setPersonalDescription(String personalDescription) {
        this.personalDescription = personalDescription;
    }

    public String getDetailCoverPath() {
        return detailCoverPath;
    }

    public void setDetailCoverPath(String detailCoverPath) {
        this.detailCoverPath = detailCoverPath;
    }

    public CommonTrackList<Track> getTrailerTracks() {
        return trailerTracks;
    }

    public void setTrailerTracks(CommonTrackList<Track> trailerTracks) {
        this.trailerTracks = trailerTracks;
    }

    public String getIndustryRecommend() {
        return industryRecommend;
    }

    public void setIndustryRecommend(String industryRecommend) {
        this.industryRecommend = industryRecommend;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public PageList<Track> getPageListTracks() {
        return tracks;
    }

    public void setPageListTracks(PageList<Track> tracks) {
        this.tracks = tracks;
    }

    public String getCampServiceIntro() {
        return campServiceIntro;
    }

    public void setCampServiceIntro(String campServiceIntro) {
        this.campServiceIntro = campServiceIntro;
    }
}
