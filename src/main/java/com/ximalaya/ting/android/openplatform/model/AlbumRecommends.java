/*
 * Holds one page of recommended albums, built from either a paged JSON object or a bare JSON
 * array. Each array element is parsed into an AlbumM.
 */
package com.ximalaya.ting.android.openplatform.model;

import com.ximalaya.ting.android.player.cdn.CdnUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumRecommends {

    /*{
        pageId: 1,
        pageSize: 10,
        maxPageId: 9,
        totalCount: 86,
    }*/
    private int pageId;
    private int pageSize;
    private int maxPageId;
    private int totalCount;

    /**
     * Stays null, not empty, when the JSON has no list or an empty one, so readers must check for
     * null.
     */
    private List<AlbumM> albumRecommends;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getMaxPageId() {
        return maxPageId;
    }

    public void setMaxPageId(int maxPageId) {
        this.maxPageId = maxPageId;
    }

    public List<AlbumM> getAlbumRecommendsList() {
        return albumRecommends;
    }

    public void setAlbumRecommendsList(List<AlbumM> albumRecommendsList) {
        this.albumRecommends = albumRecommendsList;
    }

    /**
     * Leaves the paging values at 0 and the album list null.
     */
    public AlbumRecommends() {
    }

    public AlbumRecommends(JSONObject rawRecommends) {
        AppMethodBeat.i(40172);
        if(rawRecommends == null) {
            AppMethodBeat.o(40172);
            return;
        }

        // Paging values fall back to -1 when a key is absent.
        setPageId(rawRecommends.optInt("pageId", -1));
        setPageSize(rawRecommends.optInt("pageSize", -1));
        setMaxPageId(rawRecommends.optInt("maxPageId", -1));
        setTotalCount(rawRecommends.optInt("totalCount", -1));

        // optJSONArray gives null when list is present but not an array, and the null check below
        // then skips parsing.
        if(rawRecommends.has("list")) {
            JSONArray jsonArray = rawRecommends.optJSONArray("list");
            if(jsonArray != null && jsonArray.length() > 0) {
                albumRecommends = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is parsed in its own try, so an element that is not an object
                    // is logged and skipped. For example, a three-element list whose middle entry
                    // is a string yields a list of two.
                    try {
                        AlbumM rawRecommend = new AlbumM();
                        rawRecommend.parseAlbum(jsonArray.getJSONObject(i));
                        albumRecommends.add(rawRecommend);
                    } catch (JSONException e) {
                        Logger.e("AlbumRecommends", CdnUtil.exception2String(e));
                    }
                }
            }
        }
        AppMethodBeat.o(40172);
    }

    /**
     * Fills only the album list; pageId, pageSize, maxPageId and totalCount stay 0 rather than the
     * -1 that the object constructor uses for absent keys.
     */
    public AlbumRecommends(JSONArray albumRecommendsArray) {
        AppMethodBeat.i(40173);
        if(albumRecommendsArray != null && albumRecommendsArray.length() > 0) {
            albumRecommends = new ArrayList<>();
            for (int i = 0; i < albumRecommendsArray.length(); i++) {
                try {
                    AlbumM rawRecommend = new AlbumM();
                    rawRecommend.parseAlbum(albumRecommendsArray.getJSONObject(i));
                    albumRecommends.add(rawRecommend);
                } catch (JSONException e) {
                    Logger.e("AlbumRecommends", CdnUtil.exception2String(e));
                }
            }
        }
        AppMethodBeat.o(40173);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
