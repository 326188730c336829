/*
 * Built straight from a JSONObject. The constructor reads totalCount, then wraps each object entry
 * of the list array in an AlbumComment, skipping entries that are not objects. A null object or a
 * missing list leaves totalCount 0 and the list empty, never null.
 */
package com.ximalaya.ting.android.openplatform.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An album's comments as the album page answer carries them: the total and the listed ones. */
public class AlbumComments {
    private int totalCount;
    private List<AlbumComment> list = new ArrayList<>();

    public AlbumComments(JSONObject json) {
        if (json == null) {
            return;
        }
        totalCount = json.optInt("totalCount");
        JSONArray items = json.optJSONArray("list");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    list.add(new AlbumComment(item));
                }
            }
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the held list itself, so changes made by a caller show here.
     */
    public List<AlbumComment> getList() {
        return list;
    }
}
