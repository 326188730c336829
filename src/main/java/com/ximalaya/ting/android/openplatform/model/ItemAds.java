/*
 * Keeps the raw JSON objects of the array without reading any of their keys.
 */
package com.ximalaya.ting.android.openplatform.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The item ads of an album page, one JSON object each. */
public class ItemAds {
    private final List<JSONObject> ads = new ArrayList<>();

    /** Fills this from the answer's "itemAds"; null input gives null. */
    public ItemAds initItemAds(JSONArray json) {
        // Null input adds nothing and leaves the list as it was.
        if (json == null) {
            return null;
        }
        // Entries that are not objects are skipped, so an array of object, 5, object gives two
        // ads. The list is never cleared, so a second call appends.
        for (int i = 0; i < json.length(); i++) {
            JSONObject ad = json.optJSONObject(i);
            if (ad != null) {
                ads.add(ad);
            }
        }
        return this;
    }

    public List<JSONObject> getAds() {
        return ads;
    }
}
