/*
 * Holds a batch diff as a map from group name to DiffData. Each DiffData carries refresh and
 * version flags, an expected itemNum, and its item lists as a JSON string in data. parseDiffItems
 * decodes that string into lists keyed by names; Config.mergeCacheAndLocal then reads the
 * addItems, updateItems and deleteItems entries.
 */
package com.ximalaya.ting.android.configurecenter.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public class Diff {
    public ArrayMap<String, DiffData> diff;

    public static class DiffData {
        @SerializedName(value = "data")
        public String data;
        public boolean refresh = false;
        public int version;
        /**
         * Stays -1 when the server omits it, and the count check treats a negative value as "do
         * not verify".
         */
        public int itemNum = -1;
        public String groupName;
        public ArrayMap<String, List<Item>> diffItems;

        public void parseDiffItems() {
            AppMethodBeat.i(6232);
            // Null or empty data leaves diffItems null, which the merge treats as having no item
            // changes.
            if (TextUtils.isEmpty(data)) {
                AppMethodBeat.o(6232);
                return;
            }
            try {
                diffItems = new Gson().fromJson
                        (
                                data,
                                new TypeToken<ArrayMap<String, List<Item>>>() {
                                }.getType()
                        );
            } catch (Exception e) {
                // If parsing fails, the assignment never happens, so diffItems keeps its previous
                // value instead of failing the whole group.
                e.printStackTrace();
                AppMethodBeat.o(6232);
                return;
            }
            AppMethodBeat.o(6232);
        }
    }
}
