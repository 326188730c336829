/*
 * Generic holder for one page of a play list: the items, the paging totals, the request params for
 * further pages, and the start index. All are plain fields with no logic.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;
import java.util.Map;

/**
 * A page of tracks of a play list: the tracks, the paging totals, the request params that load
 * further pages, and the index to play.
 */
public class CommonTrackList<T> {
    private List<T> tracks;
    /**
     * totalCount and totalPage are stored as given and neither is derived from tracks, so
     * tracks.size() may be smaller than totalCount.
     */
    private int totalCount;
    private int totalPage;
    /**
     * The map is stored by reference, so changes made to it after setParams show up through
     * getParams.
     */
    private Map<String, String> params;
    /**
     * Nothing checks that playIndex lies within tracks; with a null or empty list, every index is
     * out of range.
     */
    private int playIndex;

    public List<T> getTracks() {
        return tracks;
    }

    public void setTracks(List<T> tracks) {
        this.tracks = tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }
}
