/*
 * A configuration group holding its items (serialized as data), a refresh flag and a version. The
 * constructor starts items as an empty list, which stays in place when data is absent, because
 * Gson builds Group through that constructor.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class Group {
    @SerializedName(value = "data")
    public List<Item> items;
    public boolean refresh = false;
    public int version;

    public Group() {
        AppMethodBeat.i(6231);
        items = new ArrayList<>();
        AppMethodBeat.o(6231);
    }
}
